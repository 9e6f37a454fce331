package net.rim.pushsdk.subscription;

import java.io.Serializable;

/**
 * Identifies a subscriber: the push application id and the subscriber id. It is also the key of
 * the subscriber cache.
 */
public class SubscriberPrimaryKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String pushApplicationId;

    private final String id;

    /**
     * @param pushApplicationId the push application id
     * @param id the subscriber id
     */
    public SubscriberPrimaryKey(String pushApplicationId, String id) {
        this.pushApplicationId = pushApplicationId;
        this.id = id;
    }

    public String getPushApplicationId() {
        return pushApplicationId;
    }

    public String getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return 31 * (pushApplicationId == null ? 0 : pushApplicationId.hashCode()) + (id == null ? 0 : id.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SubscriberPrimaryKey)) {
            return false;
        }
        SubscriberPrimaryKey other = (SubscriberPrimaryKey) obj;
        return (pushApplicationId == null ? other.pushApplicationId == null
                : pushApplicationId.equals(other.pushApplicationId))
                && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public String toString() {
        return pushApplicationId + "/" + id;
    }
}
