package net.rim.pushsdk.subscription;

import java.io.Serializable;

/**
 * The key columns of a subscriber: its primary key, address and status.
 */
public class SubscriberPartial implements Serializable {

    private static final long serialVersionUID = 1L;

    private SubscriberPrimaryKey subscriberPrimaryKey;

    private String address;

    private SubscriberStatus status;

    public SubscriberPrimaryKey getSubscriberPrimaryKey() {
        return subscriberPrimaryKey;
    }

    public void setSubscriberPrimaryKey(SubscriberPrimaryKey subscriberPrimaryKey) {
        this.subscriberPrimaryKey = subscriberPrimaryKey;
    }

    /**
     * @return the push application id of the primary key
     */
    public String getPushApplicationId() {
        return subscriberPrimaryKey.getPushApplicationId();
    }

    /**
     * @return the subscriber id of the primary key
     */
    public String getId() {
        return subscriberPrimaryKey.getId();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public SubscriberStatus getStatus() {
        return status;
    }

    public void setStatus(SubscriberStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Subscriber(" + subscriberPrimaryKey + ", address=" + address + ", status=" + status + ")";
    }
}
