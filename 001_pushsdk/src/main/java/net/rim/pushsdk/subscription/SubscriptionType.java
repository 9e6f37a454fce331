package net.rim.pushsdk.subscription;

/**
 * Kinds of subscription change.
 */
public enum SubscriptionType {
    UNSUBSCRIBE, SUSPEND
}
