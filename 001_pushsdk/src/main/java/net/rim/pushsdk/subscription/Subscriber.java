/*
 * Holds a subscriber's full row: the key columns inherited from SubscriberPartial, plus device OS
 * version and model, the date of each subscription change, and the count of consecutive failed
 * pushes. It is a plain bean with no checks, so any field may be null or zero until it is set.
 */
package net.rim.pushsdk.subscription;

import java.util.Date;

/**
 * A subscriber with all its columns.
 */
public class Subscriber extends SubscriberPartial {

    /**
     * Subscriber is Serializable through SubscriberPartial, so changing this value makes older
     * serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String osVersion;

    private String model;

    /**
     * Each date is null until set, and the setters keep the given Date object itself rather than a
     * copy.
     */
    private Date subscribeDate;

    private Date unsubscribeDate;

    private Date suspendDate;

    private Date resumeDate;

    /**
     * A plain int, so 0 until set; SubscriptionDAO declares separate increment and reset
     * operations for the stored count.
     */
    private int consecutiveFailedPushCount;

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Date getSubscribeDate() {
        return subscribeDate;
    }

    public void setSubscribeDate(Date subscribeDate) {
        this.subscribeDate = subscribeDate;
    }

    public Date getUnsubscribeDate() {
        return unsubscribeDate;
    }

    public void setUnsubscribeDate(Date unsubscribeDate) {
        this.unsubscribeDate = unsubscribeDate;
    }

    public Date getSuspendDate() {
        return suspendDate;
    }

    public void setSuspendDate(Date suspendDate) {
        this.suspendDate = suspendDate;
    }

    public Date getResumeDate() {
        return resumeDate;
    }

    public void setResumeDate(Date resumeDate) {
        this.resumeDate = resumeDate;
    }

    public int getConsecutiveFailedPushCount() {
        return consecutiveFailedPushCount;
    }

    public void setConsecutiveFailedPushCount(int consecutiveFailedPushCount) {
        this.consecutiveFailedPushCount = consecutiveFailedPushCount;
    }
}
