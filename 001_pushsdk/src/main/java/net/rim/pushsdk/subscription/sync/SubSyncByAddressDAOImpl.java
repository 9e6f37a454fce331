/*
 * Streams, one row at a time, the subscribers of one push application that have a given status,
 * using a JDBC query whose SQL comes from SQLProperties. The connection, statement and result set
 * are held in fields, so calls must come in order: both setters, then prepareFindByAppIdAndStatus,
 * then getNextResult until it returns null, then close. Because that state is shared, one instance
 * serves one query at a time.
 */
package net.rim.pushsdk.subscription.sync;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import net.rim.pushsdk.commons.LogFactory;
import net.rim.pushsdk.commons.SQLProperties;
import net.rim.pushsdk.subscription.SubscriberPartial;
import net.rim.pushsdk.subscription.SubscriberPrimaryKey;
import net.rim.pushsdk.subscription.SubscriberStatus;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class SubSyncByAddressDAOImpl implements SubSyncByAddressDAO {
    
    private static final Logger log = LogFactory.getLogger(SubSyncByAddressDAOImpl.class);
    
    private SQLProperties sqlProperties;
    
    private DataSource dataSource;
    
    /**
     * Taken through Spring's DataSourceUtils, which hands back a connection already bound to the
     * current transaction when there is one; close releases it the same way.
     */
    private Connection connection = null;
    
    private PreparedStatement statement = null;
    
    private ResultSet resultSet = null;
        
    /**
     * Close the resultSet, statement, and connection.  The connection is
     *   released through Spring's DataSourceUtils.
     */   
    @Override
    public void close() {
        // Each close has its own try so that a failure closing the result set still lets the
        // statement close and the connection be released; errors are logged, not thrown.
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException e) {
            log.error("SQLException caught:",e);
        }
        
        try {          
            if (statement != null) {
                statement.close();
            }         
        } catch (SQLException e) {
            log.error("SQLException caught:",e);
        }
        
        DataSourceUtils.releaseConnection(connection, dataSource);
    }

    @Override
    public SubscriberPartial getNextResult() throws SQLException {
        SubscriberPartial subPartial = null;
        // Moves the cursor one row and returns null once rows run out, which ends the caller's
        // loop; the status column must hold a SubscriberStatus constant name or valueOf throws
        // IllegalArgumentException.
        if (resultSet.next()) {
            subPartial = new SubscriberPartial();
            subPartial.setSubscriberPrimaryKey(new SubscriberPrimaryKey(resultSet.getString("push_app_id"), resultSet.getString("id")));
            subPartial.setAddress(resultSet.getString("address"));
            subPartial.setStatus(SubscriberStatus.valueOf(resultSet.getString("status")));
        }
        return subPartial;
    }

    @Override
    public void prepareFindByAppIdAndStatus(String pushApplicationId, SubscriberStatus status)
            throws SQLException {
        connection = DataSourceUtils.getConnection(dataSource);
        // INACTIVE uses its own statement, which binds four parameters in order: the app id, then
        // the INACTIVE, ACTIVE and SUSPENDED names.
        if (status == SubscriberStatus.INACTIVE) {
            statement = connection.prepareStatement(sqlProperties.getProperty(
                    "subscription.find.by.appid.and.inactive.status"));
            statement.setString(1, pushApplicationId);
            statement.setString(2, SubscriberStatus.INACTIVE.toString());
            statement.setString(3, SubscriberStatus.ACTIVE.toString());
            statement.setString(4, SubscriberStatus.SUSPENDED.toString());
        }
        else {
            // Every other status binds just the app id and that status's name; a null status
            // reaches status.toString() and throws NullPointerException.
            statement = connection.prepareStatement(sqlProperties.getProperty(
                    "subscription.find.by.appid.and.status.noindex"));
            statement.setString(1, pushApplicationId);
            statement.setString(2, status.toString());
        }
        resultSet = statement.executeQuery();
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void setSqlProperties(SQLProperties sqlProperties) {
        this.sqlProperties = sqlProperties;
    }

}
