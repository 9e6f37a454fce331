package net.rim.pushsdk.subscription;

import net.rim.pushsdk.commons.PushSDKException;
import net.rim.pushsdk.subscription.web.SuspendRequest;
import net.rim.pushsdk.subscription.web.UnsubscribeRequest;

/**
 * Changes subscriptions, in the SDK and on the PPG.
 */
public interface SubscriptionService {

    /**
     * Unsubscribes a subscriber in the SDK.
     *
     * @param unsubRequest the subscriber to unsubscribe
     * @throws SubDoesNotExistException if there is no such subscriber
     * @throws InvalidSubStatusException if the subscriber is already INACTIVE
     * @throws PushSDKException on any other failure of the SDK
     */
    public void unsubscribe(UnsubscribeRequest unsubRequest) throws PushSDKException;

    /**
     * Suspends a subscriber in the SDK.
     *
     * @param suspRequest the subscriber to suspend
     * @throws SubDoesNotExistException if there is no such subscriber
     * @throws InvalidSubStatusException if the subscriber is not ACTIVE
     * @throws PushSDKException on any other failure of the SDK
     */
    public void suspendSubscription(SuspendRequest suspRequest) throws PushSDKException;

    /**
     * Tells the PPG of a subscription change for an address.
     *
     * @param type the change
     * @param pushAppId the push application id
     * @param pushAppPassword the push application password
     * @param address the address that changes
     * @throws PPGCommunicationFailureException if the PPG cannot be told
     */
    public void notifyPPG(SubscriptionType type, String pushAppId, String pushAppPassword, String address)
            throws PPGCommunicationFailureException;
}
