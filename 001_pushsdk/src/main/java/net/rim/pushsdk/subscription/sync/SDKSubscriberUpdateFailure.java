/*
 * Records one subscriber change that a sync could not apply inside the SDK. It is identified by
 * subscription type, push application id and subscriber id rather than by device address. The
 * manager in this package builds one whenever an SDK unsubscribe or suspend call throws while a
 * batch is handled. Equality and hashing cover the same three fields, so they stay consistent.
 */
package net.rim.pushsdk.subscription.sync;

import java.io.Serializable;

import net.rim.pushsdk.subscription.SubscriptionType;

public class SDKSubscriberUpdateFailure implements Serializable {
	
	private static final long serialVersionUID = 4403574333364711144L;

	private SubscriptionType subscriptionType;
	
	private String pushApplicationId;

	private String subscriberId;
	
	/**
	 * Constructor to use if all attributes are being passed in.
	 * @param subType subscription type
	 * @param pushAppId push application ID
	 * @param subId subscriber ID
	 */
	public SDKSubscriberUpdateFailure(SubscriptionType subType, 
		String pushAppId, String subId) {
		// Values are stored unchecked; any of them may be null, and all are null after the empty
		// constructor.
		this.subscriptionType = subType;
		this.pushApplicationId = pushAppId;
		this.subscriberId = subId;
	}
	
	/**
	 * Empty constructor
	 */
	public SDKSubscriberUpdateFailure() {
	}
	
	public SubscriptionType getSubscriptionType() {
		return subscriptionType;
	}
	
	public void setSubscriptionType(SubscriptionType subscriptionType) {
		this.subscriptionType = subscriptionType;
	}
	
	public String getPushApplicationId() {
		return pushApplicationId;
	}
	
	public void setPushApplicationId(String pushApplicationId) {
		this.pushApplicationId = pushApplicationId;
	}
	
	public String getSubscriberId() {
		return subscriberId;
	}
	
	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

    /**
     * Hashes pushApplicationId, subscriberId, then subscriptionType with the multiplier 31, a null
     * adding 0; with all three null the result is 31^3 = 29791.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((pushApplicationId == null) ? 0 : pushApplicationId.hashCode());
        result = prime * result
                + ((subscriberId == null) ? 0 : subscriberId.hashCode());
        result = prime * result
                + ((subscriptionType == null) ? 0 : subscriptionType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // getClass rather than instanceof, so a subclass instance never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SDKSubscriberUpdateFailure other = (SDKSubscriberUpdateFailure) obj;
        // A null field equals only a null field in the other object; otherwise the values' own
        // equals decides.
        if (pushApplicationId == null) {
            if (other.pushApplicationId != null) {
                return false;
            }
        } else if (!pushApplicationId.equals(other.pushApplicationId)) {
            return false;
        }
        if (subscriberId == null) {
            if (other.subscriberId != null) {
                return false;
            }
        } else if (!subscriberId.equals(other.subscriberId)) {
            return false;
        }
        if (subscriptionType == null) {
            if (other.subscriptionType != null) {
                return false;
            }
        } else if (!subscriptionType.equals(other.subscriptionType)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        final String TAB = "    ";
        
        StringBuilder retValue = new StringBuilder();
        
        // The inherited text is the class name and the hex of the overridden hashCode, @745f for
        // an all-null instance, followed by each field with null printed as null.
        retValue.append("SDKSubscriberUpdateFailure ( ")
            .append( super.toString() ).append(TAB)
            .append("subscriptionType = ").append(this.subscriptionType).append(TAB)
            .append("pushApplicationId = ").append(this.pushApplicationId).append(TAB)
            .append("subscriberId = ").append(this.subscriberId).append(TAB)
            .append(" )");
        
        return retValue.toString();
    }

}
