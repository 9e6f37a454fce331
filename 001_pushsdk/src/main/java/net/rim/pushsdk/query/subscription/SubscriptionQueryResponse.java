package net.rim.pushsdk.query.subscription;

import java.util.HashSet;
import java.util.Set;

/**
 * The PPG's answer to a subscription status query: one result per address.
 */
public class SubscriptionQueryResponse {

    private final Set<SubscriptionQueryResult> results = new HashSet<SubscriptionQueryResult>();

    /**
     * @return the results, one per address
     */
    public Set<SubscriptionQueryResult> getResults() {
        return results;
    }
}
