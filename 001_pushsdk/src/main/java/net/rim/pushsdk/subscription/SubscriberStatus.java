package net.rim.pushsdk.subscription;

/**
 * Status of a subscriber in the SDK.
 */
public enum SubscriberStatus {
    ACTIVE, INACTIVE, SUSPENDED
}
