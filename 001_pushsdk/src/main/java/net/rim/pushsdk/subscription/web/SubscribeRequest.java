package net.rim.pushsdk.subscription.web;

/**
 * Asks for a subscriber to be subscribed, or subscribed again, with its device's details.
 */
public class SubscribeRequest {

    private final String pushApplicationId;

    private final String subscriberId;

    private final String address;

    private final String osVersion;

    private final String model;

    /**
     * @param pushApplicationId the push application id
     * @param subscriberId the subscriber id
     * @param address the device address
     * @param osVersion the device's OS version
     * @param model the device model
     */
    public SubscribeRequest(String pushApplicationId, String subscriberId, String address, String osVersion,
            String model) {
        this.pushApplicationId = pushApplicationId;
        this.subscriberId = subscriberId;
        this.address = address;
        this.osVersion = osVersion;
        this.model = model;
    }

    public String getPushApplicationId() {
        return pushApplicationId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getAddress() {
        return address;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getModel() {
        return model;
    }

    @Override
    public String toString() {
        return "SubscribeRequest(pushApplicationId=" + pushApplicationId + ", subscriberId=" + subscriberId
                + ", address=" + address + ", osVersion=" + osVersion + ", model=" + model + ")";
    }
}
