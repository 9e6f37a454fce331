package net.rim.pushsdk.subscription.web;

/**
 * Asks for a subscriber to be resumed.
 */
public class ResumeRequest {

    private final String pushApplicationId;

    private final String subscriberId;

    /**
     * @param pushApplicationId the push application id
     * @param subscriberId the subscriber id
     */
    public ResumeRequest(String pushApplicationId, String subscriberId) {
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
        return "ResumeRequest(pushApplicationId=" + pushApplicationId + ", subscriberId=" + subscriberId + ")";
    }
}
