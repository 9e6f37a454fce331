package net.rim.pushsdk.pushappmgmt;

import net.rim.pushsdk.commons.PushSDKException;

/**
 * Thrown when a push application is unknown or cannot be used.
 */
public class InvalidPushAppException extends PushSDKException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public InvalidPushAppException(String message) {
        super(message);
    }
}
