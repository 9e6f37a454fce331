package net.rim.pushsdk.pap;

/**
 * Handles the PAP messages that the PPG sends to the SDK.
 */
public interface PapService {

    /**
     * Handles a PAP result notification and gives the PAP answer to send back.
     *
     * @param resultNotification the PAP resultnotification-message
     * @return the PAP resultnotification-response
     */
    public String handleResultNotification(String resultNotification);
}
