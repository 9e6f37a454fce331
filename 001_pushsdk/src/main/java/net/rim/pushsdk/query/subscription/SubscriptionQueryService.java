package net.rim.pushsdk.query.subscription;

import java.util.Set;

import net.rim.pushsdk.subscription.PPGCommunicationFailureException;

/**
 * Asks the PPG for the subscription status of addresses.
 */
public interface SubscriptionQueryService {

    /**
     * Queries the PPG for the status of each address of a push application.
     *
     * @param pushAppId the push application id
     * @param pushAppPassword the push application password
     * @param addresses the addresses to query
     * @return one result per address
     * @throws PPGCommunicationFailureException if the PPG cannot be asked
     */
    public SubscriptionQueryResponse querySubscriptionStatus(String pushAppId, String pushAppPassword,
            Set<String> addresses) throws PPGCommunicationFailureException;
}
