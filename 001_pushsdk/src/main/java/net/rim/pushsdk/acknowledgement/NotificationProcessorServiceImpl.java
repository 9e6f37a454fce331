package net.rim.pushsdk.acknowledgement;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.rim.pushsdk.commons.LogFactory;
import net.rim.pushsdk.push.request.PushMemoryDataStore;
import net.rim.pushsdk.push.request.PushRequestDetail;
import net.rim.pushsdk.push.stats.PushStatsBatchUpdaterService;

import org.apache.log4j.Logger;

/**
 * Implementation of {@code NotificationProcessorService}: a bounded queue of notifications and a
 * fixed thread pool. Each put is followed by one task that polls one notification.
 */
public class NotificationProcessorServiceImpl implements NotificationProcessorService {

    private static final Logger log = LogFactory.getLogger(NotificationProcessorServiceImpl.class);

    private PushMemoryDataStore pushMemoryDataStore;

    private PushStatsBatchUpdaterService pushStatsBatchUpdaterService;

    private int threadPoolSize;

    private int queueSize;

    private BlockingQueue<PushRequestDetail> notificationsQueue;

    private ThreadPoolExecutor executor;

    /**
     * Injects the store holding the push request details.
     *
     * @param pushMemoryDataStore the push memory data store
     */
    public void setPushMemoryDataStore(PushMemoryDataStore pushMemoryDataStore) {
        this.pushMemoryDataStore = pushMemoryDataStore;
    }

    /**
     * Injects the push stats service that counts the processed notifications.
     *
     * @param pushStatsBatchUpdaterService the push stats batch updater service
     */
    public void setPushStatsBatchUpdaterService(PushStatsBatchUpdaterService pushStatsBatchUpdaterService) {
        this.pushStatsBatchUpdaterService = pushStatsBatchUpdaterService;
    }

    /**
     * @param threadPoolSize the number of processor threads
     */
    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    /**
     * @param queueSize the number of notifications that may wait; a put past it blocks
     */
    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    /**
     * Creates the queue and starts the thread pool, once the settings are injected.
     */
    public void init() {
        notificationsQueue = new LinkedBlockingQueue<PushRequestDetail>(queueSize);
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Stops the thread pool; notifications still queued are dropped.
     */
    public void shutdown() {
        executor.shutdownNow();
        notificationsQueue.clear();
    }

    @Override
    public void processNotification(PushRequestDetail notification) {
        try {
            notificationsQueue.put(notification);
        } catch (InterruptedException e) {
            log.error("Interrupted while queueing " + notification, e);
            Thread.currentThread().interrupt();
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                process(notificationsQueue.poll());
            }
        });
    }

    private void process(PushRequestDetail notification) {
        PushRequestDetail detail = pushMemoryDataStore.getRequestDetailStore().get(
                new PushMemoryDataStore.PushRequestDetailPrimaryKey(notification.getId(), notification.getAddress()));
        if (detail == null) {
            log.warn("No push request detail matches the notification: " + notification);
            return;
        }
        detail.setStatusCode(notification.getStatusCode());
        pushStatsBatchUpdaterService.addPushId(notification.getId());
    }

    @Override
    public int getNotificationProcessorActiveThreadCount() {
        return executor.getActiveCount();
    }

    @Override
    public int getNotificationProcessorQueueSize() {
        return notificationsQueue.size();
    }

    @Override
    public int getNotificationProcessorThreadPoolSize() {
        return executor.getPoolSize();
    }

    @Override
    public int getNotificationProcessorWorkQueueSize() {
        return executor.getQueue().size();
    }
}
