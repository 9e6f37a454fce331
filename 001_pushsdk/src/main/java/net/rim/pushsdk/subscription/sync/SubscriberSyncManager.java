package net.rim.pushsdk.subscription.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import net.rim.pushsdk.commons.PushSDKProperties;
import net.rim.pushsdk.subscription.SubscriptionService;

/**
 * Base of the managers that sync the SDK's subscribers of one push application with the PPG. Each
 * batch of a sync runs as a task of the executor, and the futures of the tasks are kept until the
 * sync collects their results.
 */
public abstract class SubscriberSyncManager implements Callable<SubscriberSyncResult> {

    protected PushSDKProperties pushSDKProperties;

    protected SubscriptionService subscriptionService;

    protected ExecutorService executor;

    protected List<Future<SubscriberSyncResult>> futureList = new ArrayList<Future<SubscriberSyncResult>>();

    protected String pushAppId;

    protected String pushAppPassword;

    /**
     * Injects the SDK settings.
     *
     * @param pushSDKProperties the SDK settings
     */
    public void setPushSDKProperties(PushSDKProperties pushSDKProperties) {
        this.pushSDKProperties = pushSDKProperties;
    }

    /**
     * Injects the subscription service that applies the changes.
     *
     * @param subscriptionService the subscription service
     */
    public void setSubscriptionService(SubscriptionService subscriptionService) {
        this.subscriptionService = subscriptionService;
    }

    /**
     * Injects the executor that runs the batches.
     *
     * @param executor the executor
     */
    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }
}
