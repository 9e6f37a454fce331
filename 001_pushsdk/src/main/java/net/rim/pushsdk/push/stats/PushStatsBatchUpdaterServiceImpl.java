package net.rim.pushsdk.push.stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.rim.pushsdk.commons.LogFactory;
import net.rim.pushsdk.push.request.PushMemoryDataStore;

import org.apache.log4j.Logger;

/**
 * Implementation of {@code PushStatsBatchUpdaterService}: a bounded queue of push ids that a
 * scheduled task drains at a set interval, adding the counts per push id into the count store of
 * {@code PushMemoryDataStore}.
 */
public class PushStatsBatchUpdaterServiceImpl implements PushStatsBatchUpdaterService {

    private static final Logger log = LogFactory.getLogger(PushStatsBatchUpdaterServiceImpl.class);

    private PushMemoryDataStore pushMemoryDataStore;

    private int queueSize;

    private long batchIntervalMillis;

    private BlockingQueue<String> pushStatsQueue;

    private ScheduledExecutorService scheduler;

    /**
     * Injects the store holding the push counts.
     *
     * @param pushMemoryDataStore the push memory data store
     */
    public void setPushMemoryDataStore(PushMemoryDataStore pushMemoryDataStore) {
        this.pushMemoryDataStore = pushMemoryDataStore;
    }

    /**
     * @param queueSize the number of push ids that may wait; an add past it blocks
     */
    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    /**
     * @param batchIntervalMillis the time between two batches, in milliseconds
     */
    public void setBatchIntervalMillis(long batchIntervalMillis) {
        this.batchIntervalMillis = batchIntervalMillis;
    }

    /**
     * Creates the queue and starts the scheduled batches, once the settings are injected.
     */
    public void init() {
        pushStatsQueue = new LinkedBlockingQueue<String>(queueSize);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                updateCounts();
            }
        }, batchIntervalMillis, batchIntervalMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the scheduled batches; push ids still queued are not counted.
     */
    public void shutdown() {
        scheduler.shutdownNow();
    }

    @Override
    public void addPushId(String pushId) {
        try {
            pushStatsQueue.put(pushId);
        } catch (InterruptedException e) {
            log.error("Interrupted while queueing push id " + pushId, e);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public int getPushStatsQueueSize() {
        return pushStatsQueue.size();
    }

    private void updateCounts() {
        List<String> pushIds = new ArrayList<String>();
        pushStatsQueue.drainTo(pushIds);
        if (pushIds.isEmpty()) {
            return;
        }
        Map<String, Integer> batch = new HashMap<String, Integer>();
        for (String pushId : pushIds) {
            Integer count = batch.get(pushId);
            batch.put(pushId, count == null ? 1 : count + 1);
        }
        ConcurrentMap<String, Integer> countStore = pushMemoryDataStore.getCountStore();
        synchronized (countStore) {
            for (Map.Entry<String, Integer> entry : batch.entrySet()) {
                Integer count = countStore.get(entry.getKey());
                countStore.put(entry.getKey(), count == null ? entry.getValue() : count + entry.getValue());
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Push counts updated: " + batch);
        }
    }
}
