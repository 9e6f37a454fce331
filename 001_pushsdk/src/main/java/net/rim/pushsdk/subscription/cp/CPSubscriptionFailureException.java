package net.rim.pushsdk.subscription.cp;

import net.rim.pushsdk.commons.PushSDKException;

/**
 * Thrown when the content provider's side of a subscription change fails.
 */
public class CPSubscriptionFailureException extends PushSDKException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public CPSubscriptionFailureException(String message) {
        super(message);
    }
}
