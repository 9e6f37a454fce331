package net.rim.pushsdk.pap;

/**
 * States of a pushed message reported in a PAP result notification.
 */
public enum MessageState {

    /** The message reached the device. */
    DELIVERED
}
