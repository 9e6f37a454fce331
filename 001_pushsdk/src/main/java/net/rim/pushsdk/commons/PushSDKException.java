package net.rim.pushsdk.commons;

/**
 * Base of the checked exceptions thrown by the SDK.
 */
public class PushSDKException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public PushSDKException(String message) {
        super(message);
    }

    /**
     * @param cause the exception that caused this one
     */
    public PushSDKException(Throwable cause) {
        super(cause);
    }
}
