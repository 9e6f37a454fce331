package net.rim.pushsdk.query.subscription;

/**
 * The PPG's status of one address.
 */
public class SubscriptionQueryResult {

    private final String address;

    private final SubQueryResultStatus status;

    /**
     * @param address the address
     * @param status its status on the PPG
     */
    public SubscriptionQueryResult(String address, SubQueryResultStatus status) {
        this.address = address;
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public SubQueryResultStatus getStatus() {
        return status;
    }
}
