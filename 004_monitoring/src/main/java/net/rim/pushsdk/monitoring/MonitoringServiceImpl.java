/*
 * Exposes live gauges from the acknowledgement listener, the acknowledgement processor and the
 * push stats batch updater as JMX attributes. Three services are injected through setters, and
 * every getter forwards to one of them and returns its current value, with no caching or
 * arithmetic. The setters must run before any attribute is read, because each getter dereferences
 * its field directly and an unset service throws a NullPointerException.
 */
package net.rim.pushsdk.monitoring;

import net.rim.pushsdk.acknowledgement.NotificationListenerService;
import net.rim.pushsdk.acknowledgement.NotificationProcessorService;
import net.rim.pushsdk.push.stats.PushStatsBatchUpdaterService;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * When exported through Spring's annotation-driven JMX support, the bean is registered under this
 * object name, and persistPolicy Never keeps attribute values from being persisted. Only the
 * annotated getters become attributes, so they are read-only and the setters are not exposed.
 */
@ManagedResource(
        objectName = "bean:name=BPSSMonitor",
        description = "Monitor acknowledgements and push stats",
        log = false, persistPolicy = "Never")
public class MonitoringServiceImpl implements MonitoringService {

    private NotificationProcessorService notificationProcessorService;
    private NotificationListenerService notificationListenerService;
    private PushStatsBatchUpdaterService pushStatsBatchUpdaterService;

    @Override
    public void setNotificationProcessorService(NotificationProcessorService notificationProcessorService) {
        this.notificationProcessorService = notificationProcessorService;
    }

    @Override
    public void setNotificationListenerService(NotificationListenerService notificationListenerService) {
        this.notificationListenerService = notificationListenerService;
    }

    @Override
    public void setPushStatsBatchUpdaterService(PushStatsBatchUpdaterService pushStatsBatchUpdaterService) {
        this.pushStatsBatchUpdaterService = pushStatsBatchUpdaterService;
    }

    /**
     * The three listener getters all read notificationListenerService, so it must be set before
     * any of them is called.
     */
    @Override
    @ManagedAttribute(description = "Active Thread Count for the Notification Listener Service")
    public int getNotificationListenerActiveThreadCount() {
        return notificationListenerService.getNotificationListenerActiveThreadCount();
    }

    @Override
    @ManagedAttribute(description = "Thread Pool Size for the Notification Listener Service")
    public int getNotificationListenerThreadPoolSize() {
        return notificationListenerService.getNotificationListenerThreadPoolSize();
    }

    @Override
    @ManagedAttribute(description = "Work Queue Size for the Notification Listener Service")
    public int getNotificationListenerWorkQueueSize() {
        return notificationListenerService.getNotificationListenerWorkQueueSize();
    }

    @Override
    @ManagedAttribute(description = "Active Thread Count for the Notification Processor Service")
    public int getNotificationProcessorActiveThreadCount() {
        return notificationProcessorService.getNotificationProcessorActiveThreadCount();
    }

    /**
     * This queue size is reported separately from the work queue size below, and each comes from
     * its own method on the processor service.
     */
    @Override
    @ManagedAttribute(description = "Notifications Queue Size for the Notification Processor Service")
    public int getNotificationProcessorQueueSize() {
        return notificationProcessorService.getNotificationProcessorQueueSize();
    }

    @Override
    @ManagedAttribute(description = "Thread Pool Size for the Notification Processor Service")
    public int getNotificationProcessorThreadPoolSize() {
        return notificationProcessorService.getNotificationProcessorThreadPoolSize();
    }

    @Override
    @ManagedAttribute(description = "Work Queue Size for the Notification Processor Service")
    public int getNotificationProcessorWorkQueueSize() {
        return notificationProcessorService.getNotificationProcessorWorkQueueSize();
    }

    /**
     * This is the only value taken from the batch updater: the count of stats waiting to be
     * batched and persisted.
     */
    @Override
    @ManagedAttribute(description = "Queue Size for push stats ready to be batched and persisted")
    public int getPushStatsQueueSize() {
        return pushStatsBatchUpdaterService.getPushStatsQueueSize();
    }
}
