package net.rim.pushsdk.acknowledgement;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.rim.pushsdk.push.request.PushRequestDetail;

/**
 * Implementation of {@code NotificationListenerService} over a fixed thread pool.
 */
public class NotificationListenerServiceImpl implements NotificationListenerService {

    private NotificationProcessorService notificationProcessorService;

    private int threadPoolSize;

    private ThreadPoolExecutor executor;

    /**
     * Injects the processor that the notifications are handed to.
     *
     * @param notificationProcessorService the notification processor service
     */
    public void setNotificationProcessorService(NotificationProcessorService notificationProcessorService) {
        this.notificationProcessorService = notificationProcessorService;
    }

    /**
     * @param threadPoolSize the number of listener threads
     */
    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    /**
     * Starts the thread pool, once the settings are injected.
     */
    public void init() {
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Stops the thread pool.
     */
    public void shutdown() {
        executor.shutdownNow();
    }

    @Override
    public void onNotification(final PushRequestDetail notification) {
        executor.execute(new Runnable() {
            public void run() {
                notificationProcessorService.processNotification(notification);
            }
        });
    }

    @Override
    public int getNotificationListenerActiveThreadCount() {
        return executor.getActiveCount();
    }

    @Override
    public int getNotificationListenerThreadPoolSize() {
        return executor.getPoolSize();
    }

    @Override
    public int getNotificationListenerWorkQueueSize() {
        return executor.getQueue().size();
    }
}
