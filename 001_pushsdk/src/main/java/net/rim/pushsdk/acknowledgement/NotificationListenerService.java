package net.rim.pushsdk.acknowledgement;

import net.rim.pushsdk.push.request.PushRequestDetail;

/**
 * Takes the result notifications that arrive from the PPG and hands each to the notification
 * processor on a thread of its own pool.
 */
public interface NotificationListenerService {

    /**
     * Takes a result notification.
     *
     * @param notification the push id, address and status code that the PPG reported
     */
    public void onNotification(PushRequestDetail notification);

    /**
     * @return the number of the listener's threads that are working
     */
    public int getNotificationListenerActiveThreadCount();

    /**
     * @return the number of threads in the listener's pool
     */
    public int getNotificationListenerThreadPoolSize();

    /**
     * @return the number of tasks waiting for a listener thread
     */
    public int getNotificationListenerWorkQueueSize();
}
