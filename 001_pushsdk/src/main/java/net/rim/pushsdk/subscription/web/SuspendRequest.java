package net.rim.pushsdk.subscription.web;

/**
 * Asks for a subscriber to be suspended.
 */
public class SuspendRequest {

    private final String pushApplicationId;

    private final String subscriberId;

    /**
     * @param pushApplicationId the push application id
     * @param subscriberId the subscriber id
     */
    public SuspendRequest(String pushApplicationId, String subscriberId) {
        this.pushApplicationId = pushApplicationId;
        this.subscriberId = subscriberId;
    }

    public String getPushApplicationId() {
        return pushApplicationId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    @Override
    public String toString() {
        return "SuspendRequest(pushApplicationId=" + pushApplicationId + ", subscriberId=" + subscriberId + ")";
    }
}
