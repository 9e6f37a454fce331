package net.rim.pushsdk.subscription;

/**
 * Thrown when a subscription change cannot be told to the PPG. It is not a PushSDKException, so
 * callers handle it apart from the SDK's own failures.
 */
public class PPGCommunicationFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     * @param cause the exception that caused this one
     */
    public PPGCommunicationFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
