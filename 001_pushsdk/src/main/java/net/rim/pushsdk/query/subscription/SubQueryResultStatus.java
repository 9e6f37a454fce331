package net.rim.pushsdk.query.subscription;

/**
 * Status of an address on the PPG.
 */
public enum SubQueryResultStatus {
    ACTIVE, SUSPENDED, UNSUBSCRIBED, UNKNOWN
}
