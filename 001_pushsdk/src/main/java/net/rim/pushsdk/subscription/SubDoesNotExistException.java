package net.rim.pushsdk.subscription;

import net.rim.pushsdk.commons.PushSDKException;

/**
 * Thrown when a subscriber cannot be found.
 */
public class SubDoesNotExistException extends PushSDKException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public SubDoesNotExistException(String message) {
        super(message);
    }
}
