/*
 * Records one subscriber update that a sync meant to send to the PPG but could not: the
 * subscription type, the push application's id and password, and the device address. The manager
 * in this package builds one when a PPG notification fails, and the four fields are the arguments
 * that notification call was given. Equality and hashing both cover all four fields, so two
 * failures with the same values compare equal and hash alike, as hash-based collections need.
 */
package net.rim.pushsdk.subscription.sync;

import java.io.Serializable;

import net.rim.pushsdk.subscription.SubscriptionType;

public class PPGSubscriberUpdateFailure implements Serializable {

	/**
	 * Fixed so the serialized form does not depend on an id the compiler would otherwise derive
	 * from the class shape; serializing an instance also needs the SubscriptionType value to be
	 * serializable.
	 */
	private static final long serialVersionUID = -7316548256783849042L;

	private SubscriptionType subscriptionType;

	private String pushApplicationId;

	private String pushApplicationPassword;

	private String address;

	/**
	 * Constructor to use if all attributes are being passed in.
	 * @param subType subscription type
	 * @param pushAppId push application ID
	 * @param pushAppPassword push application password
	 * @param address the address the update failed for
	 */
	public PPGSubscriberUpdateFailure(SubscriptionType subType, 
			String pushAppId, String pushAppPassword, String address) {
		// Values are stored as given with no checks, so any field may be null, as all of them are
		// after the empty constructor.
		this.subscriptionType = subType;
		this.pushApplicationId = pushAppId;
		this.pushApplicationPassword = pushAppPassword;
		this.address = address;
	}
	
	/**
	 * Empty constructor
	 */
	public PPGSubscriberUpdateFailure() {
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

	public String getPushApplicationPassword() {
		return pushApplicationPassword;
	}

	public void setPushApplicationPassword(String pushApplicationPassword) {
		this.pushApplicationPassword = pushApplicationPassword;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

    /**
     * Folds address, id, password and type in that order with the multiplier 31, a null field
     * adding 0; with all four null the result is 31^4 = 923521.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result
                + ((pushApplicationId == null) ? 0 : pushApplicationId.hashCode());
        result = prime * result
                + ((pushApplicationPassword == null) ? 0 : pushApplicationPassword.hashCode());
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
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to one
        // of this class even when every field matches.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PPGSubscriberUpdateFailure other = (PPGSubscriberUpdateFailure) obj;
        // Each field is compared null-safely: two nulls count as equal, and a null against a
        // non-null counts as unequal.
        if (address == null) {
            if (other.address != null) {
                return false;
            }
        } else if (!address.equals(other.address)) {
            return false;
        }
        if (pushApplicationId == null) {
            if (other.pushApplicationId != null) {
                return false;
            }
        } else if (!pushApplicationId.equals(other.pushApplicationId)) {
            return false;
        }
        if (pushApplicationPassword == null) {
            if (other.pushApplicationPassword != null) {
                return false;
            }
        } else if (!pushApplicationPassword.equals(other.pushApplicationPassword)) {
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
        
        // super.toString() gives the class name plus the hex of the overridden hashCode, so an
        // all-null instance begins with
        // net.rim.pushsdk.subscription.sync.PPGSubscriberUpdateFailure@e1781; each null field then
        // prints as null.
        retValue.append("PPGSubscriberUpdateFailure ( ")
            .append( super.toString() ).append(TAB)
            .append("subscriptionType = ").append(this.subscriptionType).append(TAB)
            .append("pushApplicationId = ").append(this.pushApplicationId).append(TAB)
            .append("pushApplicationPassword = ").append(this.pushApplicationPassword).append(TAB)
            .append("address = ").append(this.address).append(TAB)
            .append(" )");
        
        return retValue.toString();
	}

}
