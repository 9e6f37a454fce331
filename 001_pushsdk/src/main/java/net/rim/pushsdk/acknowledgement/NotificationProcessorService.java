package net.rim.pushsdk.acknowledgement;

import net.rim.pushsdk.push.request.PushRequestDetail;

/**
 * Applies result notifications to the stored push requests and counts them in the push stats.
 */
public interface NotificationProcessorService {

    /**
     * Queues a result notification; a thread of the processor's pool then sets the status code of
     * the matching push request detail and passes the push id to the push stats.
     *
     * @param notification the push id, address and status code that the PPG reported
     */
    public void processNotification(PushRequestDetail notification);

    /**
     * @return the number of the processor's threads that are working
     */
    public int getNotificationProcessorActiveThreadCount();

    /**
     * @return the number of notifications waiting to be processed
     */
    public int getNotificationProcessorQueueSize();

    /**
     * @return the number of threads in the processor's pool
     */
    public int getNotificationProcessorThreadPoolSize();

    /**
     * @return the number of tasks waiting for a processor thread
     */
    public int getNotificationProcessorWorkQueueSize();
}
