package net.rim.pushsdk.subscription.sync;

import java.sql.SQLException;

import javax.sql.DataSource;

import net.rim.pushsdk.commons.SQLProperties;
import net.rim.pushsdk.subscription.SubscriberPartial;
import net.rim.pushsdk.subscription.SubscriberStatus;

/**
 * Cursor-style access: prepareFindByAppIdAndStatus must run before getNextResult, and close
 * releases what prepare opened.
 */
public interface SubSyncByAddressDAO {
    
    /**
     * Close any connections opened and release.
     */
    public void close();
    
    /**
     * The data source and SQL properties must both be set before a query is prepared.
     */
    public void setDataSource(DataSource dataSource);
    
    public void setSqlProperties(SQLProperties sqlProperties);
    
    /**   
     * Prepares and runs the query for the subscribers of a push application with the given status.
     * @param pushApplicationId pushAppId to search by
     * @param status status to search by
     * @throws SQLException 
     */
    public void prepareFindByAppIdAndStatus(String pushApplicationId, SubscriberStatus status)
            throws SQLException;

    /**
     * 
     * @return the next result or null if finished
     * @throws SQLException
     */
    public SubscriberPartial getNextResult() throws SQLException;
}
