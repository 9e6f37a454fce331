package net.rim.pushsdk.subscription.sync;

import java.util.ArrayList;
import java.util.List;

/**
 * The updates that a subscriber sync could not apply, in the SDK and on the PPG.
 */
public class SubscriberSyncResult {

    private final List<SDKSubscriberUpdateFailure> sdkSubscriberUpdateFailures
            = new ArrayList<SDKSubscriberUpdateFailure>();

    private final List<PPGSubscriberUpdateFailure> ppgSubscriberUpdateFailures
            = new ArrayList<PPGSubscriberUpdateFailure>();

    /**
     * @param failure an update that failed in the SDK
     */
    public void addSdkSubscriberUpdateFailure(SDKSubscriberUpdateFailure failure) {
        sdkSubscriberUpdateFailures.add(failure);
    }

    /**
     * @param failure an update that failed on the PPG
     */
    public void addPpgSubscriberUpdateFailure(PPGSubscriberUpdateFailure failure) {
        ppgSubscriberUpdateFailures.add(failure);
    }

    public List<SDKSubscriberUpdateFailure> getSdkSubscriberUpdateFailures() {
        return sdkSubscriberUpdateFailures;
    }

    public List<PPGSubscriberUpdateFailure> getPpgSubscriberUpdateFailures() {
        return ppgSubscriberUpdateFailures;
    }
}
