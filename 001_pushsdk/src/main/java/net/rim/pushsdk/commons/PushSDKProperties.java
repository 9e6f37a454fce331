package net.rim.pushsdk.commons;

/**
 * Settings of the SDK, injected from pushsdk.properties by the Spring context.
 */
public class PushSDKProperties {

    private String databaseType;

    private int maxInClauseValues;

    private int subscriptionPPGSyncQueueSize;

    private int subscriptionPPGSyncBatchSize;

    /**
     * Gets the type of the database holding the subscribers (e.g. mysql), which picks the paging
     * and LIKE escaping of the SQL.
     *
     * @return the database type
     */
    public String getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    /**
     * Gets the largest number of values allowed in one SQL IN clause.
     *
     * @return the maximum IN clause size
     */
    public int getMaxInClauseValues() {
        return maxInClauseValues;
    }

    public void setMaxInClauseValues(int maxInClauseValues) {
        this.maxInClauseValues = maxInClauseValues;
    }

    /**
     * Gets how many batches of a subscriber sync may wait for a thread.
     *
     * @return the sync queue size
     */
    public int getSubscriptionPPGSyncQueueSize() {
        return subscriptionPPGSyncQueueSize;
    }

    public void setSubscriptionPPGSyncQueueSize(int subscriptionPPGSyncQueueSize) {
        this.subscriptionPPGSyncQueueSize = subscriptionPPGSyncQueueSize;
    }

    /**
     * Gets how many addresses one status query of a subscriber sync asks the PPG about.
     *
     * @return the sync batch size
     */
    public int getSubscriptionPPGSyncBatchSize() {
        return subscriptionPPGSyncBatchSize;
    }

    public void setSubscriptionPPGSyncBatchSize(int subscriptionPPGSyncBatchSize) {
        this.subscriptionPPGSyncBatchSize = subscriptionPPGSyncBatchSize;
    }
}
