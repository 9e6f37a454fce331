package net.rim.pushsdk.push.stats;

/**
 * Counts the results of pushes, per push id, in batches.
 */
public interface PushStatsBatchUpdaterService {

    /**
     * Queues one result of a push to be counted with the next batch.
     *
     * @param pushId the push id
     */
    public void addPushId(String pushId);

    /**
     * @return the number of results waiting for the next batch
     */
    public int getPushStatsQueueSize();
}
