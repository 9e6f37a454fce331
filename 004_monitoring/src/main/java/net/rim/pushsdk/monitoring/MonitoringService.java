package net.rim.pushsdk.monitoring;

import net.rim.pushsdk.acknowledgement.NotificationListenerService;
import net.rim.pushsdk.acknowledgement.NotificationProcessorService;
import net.rim.pushsdk.push.stats.PushStatsBatchUpdaterService;

/**
 * Monitor acknowledgements and push stats.
 */
public interface MonitoringService {

    /**
     * Gets the Active Thread Count for the Notification Listener Service.
     *
     * @return the Active Thread Count for the Notification Listener Service
     */
    public int getNotificationListenerActiveThreadCount();

    /**
     * Gets the Thread Pool Size for the Notification Listener Service.
     *
     * @return the Thread Pool Size for the Notification Listener Service
     */
    public int getNotificationListenerThreadPoolSize();

    /**
     * Gets the Work Queue Size for the Notification Listener Service.
     *
     * @return the Work Queue Size for the Notification Listener Service
     */
    public int getNotificationListenerWorkQueueSize();

    /**
     * Gets the Active Thread Count for the Notification Processor Service.
     *
     * @return the Active Thread Count for the Notification Processor Service
     */
    public int getNotificationProcessorActiveThreadCount();

    /**
     * Gets the Notifications Queue size for the Notification Processor Service.
     *
     * @return the Notifications Queue size for the Notification Processor Service
     */
    public int getNotificationProcessorQueueSize();

    /**
     * Gets the Thread Pool Size for the Notification Processor Service.
     *
     * @return the Thread Pool Size for the Notification Processor Service
     */
    public int getNotificationProcessorThreadPoolSize();

    /**
     * Gets the Work Queue Size for the Notification Processor Service.
     *
     * @return the Work Queue Size for the Notification Processor Service
     */
    public int getNotificationProcessorWorkQueueSize();

    /**
     * Gets the Queue Size for push stats ready to be batched and persisted.
     *
     * @return Queue Size for push stats ready to be batched and persisted
     */
    public int getPushStatsQueueSize();

    /**
     * Sets the Notification Processor Service.
     *
     * @param notificationProcessorService the new Notification Processor Service
     */
    public void setNotificationProcessorService(NotificationProcessorService notificationProcessorService);

    /**
     * Sets the Notification Listener Service.
     *
     * @param notificationListenerService the new Notification Listener Service
     */
    public void setNotificationListenerService(NotificationListenerService notificationListenerService);

    /**
     * Sets the PushStatsBatchUpdaterService.
     *
     * @param pushStatsBatchUpdaterService the new PushStatsBatchUpdaterService
     */
    public void setPushStatsBatchUpdaterService(PushStatsBatchUpdaterService pushStatsBatchUpdaterService);
}
