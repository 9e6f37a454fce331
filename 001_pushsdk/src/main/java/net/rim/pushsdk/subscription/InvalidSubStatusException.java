package net.rim.pushsdk.subscription;

import net.rim.pushsdk.commons.PushSDKException;

/**
 * Thrown when a subscriber's status does not allow the change asked for.
 */
public class InvalidSubStatusException extends PushSDKException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public InvalidSubStatusException(String message) {
        super(message);
    }
}
