/*
 * Maps subscriber rows in a relational database to Subscriber, SubscriberPartial and count objects
 * through Spring JDBC. No SQL is written inline; each statement is looked up by key from
 * sqlProperties. Each SubscriberPartial built by the partial row mapper is also put into an
 * Ehcache cache keyed by application ID and subscriber ID, and loadFromCache later serves entries
 * from that cache. The suspend, resume, resubscribe, unsubscribe and delete methods evict that key
 * after their update, so a cached entry does not outlive the change. Paged queries adjust their
 * two limit numbers to the database type from pushSDKProperties, and all timestamps are written
 * and read with a UTC calendar.
 */
package net.rim.pushsdk.subscription;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.rim.pushsdk.commons.LogFactory;
import net.rim.pushsdk.commons.PushSDKBaseDAO;
import net.rim.pushsdk.commons.PushSDKProperties;
import net.rim.pushsdk.commons.SQLProperties;
import net.rim.pushsdk.commons.Validator;
import net.rim.pushsdk.subscription.count.DeviceModelCount;
import net.rim.pushsdk.subscription.count.OsVersionCount;
import net.rim.pushsdk.subscription.web.ResumeRequest;
import net.rim.pushsdk.subscription.web.SubscribeRequest;
import net.rim.pushsdk.subscription.web.SuspendRequest;
import net.rim.pushsdk.subscription.web.UnsubscribeRequest;
import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * RDBMS specific implementation of the subscription DAO layer.
 *
 */
public class SubRDBMSDAOImpl extends PushSDKBaseDAO implements SubscriptionDAO {
    /**
     * Every debug call below is guarded by isDebugEnabled, so the string concatenation only runs
     * when debug logging is on.
     */
    private static final Logger log = LogFactory.getLogger(SubRDBMSDAOImpl.class);

    /**
     * Optional. When it is null, loadFromCache returns null and the save and remove helpers do
     * nothing, so every query and update still runs without caching.
     */
    private Cache cache;
    /**
     * Holds each SQL statement used here, looked up by key. The binding order in every method must
     * match the placeholder order of the statement stored under its key.
     */
    private SQLProperties sqlProperties;
    /**
     * Supplies the database type, which picks the paging arithmetic and the extra Oracle LIKE
     * escape argument. It also supplies the maximum number of values allowed in an IN clause.
     */
    private PushSDKProperties pushSDKProperties;

    /**
     * Sets the SQL properties object
     *
     * @param sqlProperties
     */
    public void setSqlProperties(SQLProperties sqlProperties) {
        this.sqlProperties = sqlProperties;
    }

    /**
     * Sets the SDK properties object
     *
     * @param pushSDKProperties
     */
    public void setPushSDKProperties(PushSDKProperties pushSDKProperties) {
        this.pushSDKProperties = pushSDKProperties;
    }

    /**
     * Sets the cache for storing recently checked subscriber objects
     *
     * @param cache
     */
    public void setCache(Cache cache) {
        // Injected as configuration. Entries put here are SubscriberPartial values under
        // SubscriberPrimaryKey keys, and nothing else is stored by this class.
        this.cache = cache;
    }

    @Override
    public Subscriber findByAppIdAndId(final String pushApplicationId,
            final String subscriberId) throws DataAccessException {

        if (log.isDebugEnabled()) {
            log.debug("pushApplicationId=" + pushApplicationId + ", subscriberId=" + subscriberId);
        }

        // The full mapper reads every column, including dates and the failed push count. Unlike
        // the partial mapper, it never writes to the cache.
        ParameterizedRowMapper<Subscriber> mapper = getSubscriberRowMapper();

        // queryForObject requires exactly one row. Zero rows and more than one row are both caught
        // below and turned into null, so callers must test for null rather than catch these
        // exceptions.
        try {
            return new SimpleJdbcTemplate(getJdbcTemplate()).queryForObject(
                    sqlProperties.getProperty("subscription.find.by.appid.and.id"),
                    mapper, pushApplicationId, subscriberId);
        } catch (EmptyResultDataAccessException e) {
            // EmptyResultDataAccessException is a subclass of
            // IncorrectResultSizeDataAccessException, so its catch has to come first; with the
            // order reversed the second catch would be unreachable and would not compile.
            if (log.isDebugEnabled()) {
                log.debug("EmptyResultDataAccessException caught: ", e);
            }
        } catch (IncorrectResultSizeDataAccessException e) {
            if (log.isDebugEnabled()) {
                log.debug("IncorrectResultSizeDataAccessException caught: ", e);
            }
        }

        // Reached only after one of the two catches, so null here means no single matching row.
        return null;
    }

    @Override
    public List<SubscriberPartial> findByAppIdAndAddress(final String pushApplicationId,
            final String address) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushApplicationId=" + pushApplicationId + ", address=" + address);
        }

        // A null address returns a fresh empty list without querying, which also avoids calling
        // toLowerCase on null below.
        if (address == null) {
            return new ArrayList<SubscriberPartial>();
        }

        ParameterizedRowMapper<SubscriberPartial> mapper = getSubPartialRowMapper();

        // The address is lower-cased before binding, as subscribe and resubscribe lower-case it
        // when storing, so lookups compare lower-case against lower-case.
        return new SimpleJdbcTemplate(getJdbcTemplate()).query(sqlProperties
                .getProperty("subscription.find.by.appid.and.address"),
                mapper, pushApplicationId, address.toLowerCase());
    }

    @Override
    public List<SubscriberPartial> findByAddressAndNotIdAndNotStatus(final String address,
            final String subscriberId, final SubscriberStatus status) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("address=" + address + ", subscriberId=" + subscriberId + ", status=" + status);
        }

        // The query needs both address and status. If either is null, an empty list comes back.
        // subscriberId is bound as given, even if null.
        if ((address != null) && (status != null)) {
           ParameterizedRowMapper<SubscriberPartial> mapper = getSubPartialRowMapper();

           // Binding order is address, subscriberId, then the status enum name. Each mapped row is
           // also cached by the partial mapper.
           return new SimpleJdbcTemplate(getJdbcTemplate()).query(sqlProperties
                   .getProperty("subscription.find.by.address.and.not.id.and.not.status"), mapper,
                   address.toLowerCase(), subscriberId, status.toString());

        } else {
            return new ArrayList<SubscriberPartial>();
        }
    }

    @Override
    public List<SubscriberPartial> findByAddressAndIdAndNotStatus(final String address,
            final String subscriberId, final SubscriberStatus status) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("address=" + address + ", subscriberId=" + subscriberId + ", status=" + status);
        }

        // Same guard and binding as findByAddressAndNotIdAndNotStatus; only the SQL key differs.
        if ((address != null) && (status != null)) {
           ParameterizedRowMapper<SubscriberPartial> mapper = getSubPartialRowMapper();

           return new SimpleJdbcTemplate(getJdbcTemplate()).query(sqlProperties
                   .getProperty("subscription.find.by.address.and.id.and.not.status"), mapper,
                   address.toLowerCase(), subscriberId, status.toString());

        } else {
            return new ArrayList<SubscriberPartial>();
        }
    }

    @Override
    public List<SubscriberPartial> findByAppIdAndStatus(final String pushApplicationId,
            final SubscriberStatus status, final int startIndex, final int endIndex)
            throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushApplicationId=" + pushApplicationId + ", status=" + status
                    + ", startIndex=" + startIndex + ", endIndex=" + endIndex);
        }

        // A null status cannot be bound by name, so an empty list is returned without querying.
        if (status == null) {
            return new ArrayList<SubscriberPartial>();
        }

        ParameterizedRowMapper<SubscriberPartial> mapper = getSubPartialRowMapper();
        JdbcTemplate jdbcTemplate = getJdbcTemplate();

        // The fetch size is the page length, counting both ends: indices 0 to 9 give 10.
        jdbcTemplate.setFetchSize(endIndex - startIndex + 1);

        // For any type other than MySQL or Oracle, the upper and then the lower zero-based index
        // are bound as given. For example, start 0 and end 9 bind 9 and 0.
        int firstNumber = endIndex;
        int secondNumber = startIndex;
        // MySQL takes a row count then an offset, so start 20 and end 29 bind 10 and 20. Oracle
        // shifts both indices to one-based, so start 0 and end 9 bind 10 and 1. The type is
        // compared ignoring case.
        if (pushSDKProperties.getDatabaseType().equalsIgnoreCase("mysql")) {
            // For MySQL, the first value is the number of rows to fetch
            firstNumber = endIndex - startIndex + 1; // startIndex based at 0
            secondNumber = startIndex;
        } else if (pushSDKProperties.getDatabaseType().equalsIgnoreCase("oracle")) {
            // Oracle doesn't take 0 based arrays
            firstNumber++;
            secondNumber++;
        }

        // The last two placeholders of the stored SQL take firstNumber then secondNumber, so the
        // arithmetic above decides which rows come back.
        return new SimpleJdbcTemplate(jdbcTemplate).query(sqlProperties
                .getProperty("subscription.find.by.appid.and.status"),
                mapper, pushApplicationId, status.toString(), firstNumber, secondNumber);
    }

    @Override
    public List<SubscriberPartial> findByIdAndStatus(final String subscriberId,
            final SubscriberStatus status) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("subscriberId=" + subscriberId + ", status=" + status);
        }

        // A null status short-circuits to an empty list, since status is bound by its enum name.
        if (status == null) {
            return new ArrayList<SubscriberPartial>();
        }

        ParameterizedRowMapper<SubscriberPartial> mapper = getSubPartialRowMapper();

        // Binds the subscriber ID and the status name. The rows returned also refresh the cache
        // through the partial mapper.
        return new SimpleJdbcTemplate(getJdbcTemplate()).query(sqlProperties
                .getProperty("subscription.find.by.id.and.status"),
                mapper, subscriberId, status.toString());
    }

    @Override
    public List<SubscriberPartial> findByIdAndNotStatus(final String subscriberId,
            final SubscriberStatus status) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("subscriberId=" + subscriberId + ", status=" + status);
        }

        // Same null guard as findByIdAndStatus, which this method otherwise mirrors except for the
        // SQL key.
        if (status == null) {
            return new ArrayList<SubscriberPartial>();
        }

        ParameterizedRowMapper<SubscriberPartial> mapper = getSubPartialRowMapper();

        return new SimpleJdbcTemplate(getJdbcTemplate()).query(sqlProperties
                .getProperty("subscription.find.by.id.and.not.status"),
                mapper, subscriberId, status.toString());
    }

    @Override
    public List<SubscriberPartial> findByAppId(final String pushApplicationId,
            final int startIndex, final int endIndex) throws DataAccessException {

        if (log.isDebugEnabled()) {
            log.debug("pushApplicationId=" + pushApplicationId + ", startIndex="
                    + startIndex + ", endIndex=" + endIndex);
        }

        // Uses the same paging arithmetic as findByAppIdAndStatus, with no status filter and no
        // null checks before querying.
        ParameterizedRowMapper<SubscriberPartial> mapper = getSubPartialRowMapper();
        JdbcTemplate jdbcTemplate = getJdbcTemplate();

        // The fetch size is again the inclusive page length, endIndex minus startIndex plus one.
        jdbcTemplate.setFetchSize(endIndex - startIndex + 1);

        int firstNumber = endIndex;
        int secondNumber = startIndex;
        // MySQL binds count and offset, and Oracle binds both indices plus one. With start 5 and
        // end 14, MySQL binds 10 and 5, and Oracle binds 15 and 6.
        if (pushSDKProperties.getDatabaseType().equalsIgnoreCase("mysql")) {
            // For MySQL, the first value is the number of rows to fetch
            firstNumber = endIndex - startIndex + 1; // startIndex based at 0
            secondNumber = startIndex;
        } else if (pushSDKProperties.getDatabaseType().equalsIgnoreCase("oracle")) {
            // Oracle doesn't take 0 based arrays
            firstNumber++;
            secondNumber++;
        }

        // pushApplicationId comes before the two paging numbers in the stored SQL.
        return new SimpleJdbcTemplate(jdbcTemplate).query(sqlProperties
                .getProperty("subscription.find.by.appid"),
                mapper, pushApplicationId, firstNumber, secondNumber);
    }

    @Override
    public List<SubscriberPartial> findById(final String subscriberId)
            throws DataAccessException {

        if (log.isDebugEnabled()) {
            log.debug("subscriberId=" + subscriberId);
        }

        // There is no null guard here. Every row found for the ID, across whatever applications
        // the SQL returns, is cached.
        ParameterizedRowMapper<SubscriberPartial> mapper = getSubPartialRowMapper();

        return new SimpleJdbcTemplate(getJdbcTemplate()).query(sqlProperties
                .getProperty("subscription.find.by.id"),
                mapper, subscriberId);
    }

    @Override
    public void suspend(final SuspendRequest suspRequest) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("suspendRequest=" + suspRequest);
        }

        // Sets the row's status to SUSPENDED and stamps the time, matched by application ID and
        // subscriber ID in the last two placeholders.
        getJdbcTemplate().update(sqlProperties.getProperty("subscription.suspend"), new PreparedStatementSetter() {
            public void setValues(PreparedStatement stmt) throws SQLException {
                // The time is taken when the statement values are set and written with a UTC
                // calendar. The mappers read dates with a UTC calendar too, so the same instant
                // comes back.
                Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis()); // Use current time as the date/time

                stmt.setString(1, SubscriberStatus.SUSPENDED.toString());
                stmt.setTimestamp(2, currentTimeStamp, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                stmt.setString(3, suspRequest.getPushApplicationId());
                stmt.setString(4, suspRequest.getSubscriberId());
            }
        });

        // Eviction follows the update, so the next loadFromCache misses and a fresh read picks up
        // the new status. If the update throws, this line is not reached and any cached entry
        // stays.
        removeFromCache(suspRequest.getPushApplicationId(), suspRequest.getSubscriberId());
    }

    @Override
    public void resume(final ResumeRequest resumeRequest) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("resumeRequest=" + resumeRequest);
        }

        // Sets status ACTIVE and the time, and writes 0 as the third value, so resuming also
        // clears the consecutive failed push count.
        getJdbcTemplate().update(sqlProperties.getProperty("subscription.resume"), new PreparedStatementSetter() {
            public void setValues(PreparedStatement stmt) throws SQLException {
                Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis()); // Use current time as the date/time

                stmt.setString(1, SubscriberStatus.ACTIVE.toString());
                stmt.setTimestamp(2, currentTimeStamp, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                stmt.setInt(3, 0);
                stmt.setString(4, resumeRequest.getPushApplicationId());
                stmt.setString(5, resumeRequest.getSubscriberId());
            }
        });

        // Evicts after the update, as suspend does.
        removeFromCache(resumeRequest.getPushApplicationId(), resumeRequest.getSubscriberId());
    }

    @Override
    public void resubscribe(final SubscribeRequest subRequest) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("subscribeRequest=" + subRequest);
        }

        // Updates the existing row in place. It stores the lower-cased address, status ACTIVE, OS
        // version, model, the time and a failed count of 0, matched by application ID and
        // subscriber ID as the seventh and eighth values.
        getJdbcTemplate().update(sqlProperties.getProperty("subscription.resubscribe"), new PreparedStatementSetter() {
            public void setValues(PreparedStatement stmt) throws SQLException {
                Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis()); // Use current time as the date/time

                // The address is lower-cased before storing, so the address finders, which also
                // lower-case their input, can match it.
                stmt.setString(1, subRequest.getAddress().toLowerCase());
                stmt.setString(2, SubscriberStatus.ACTIVE.toString());
                stmt.setString(3, subRequest.getOsVersion());
                stmt.setString(4, subRequest.getModel());
                stmt.setTimestamp(5, currentTimeStamp, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                stmt.setInt(6, 0);
                stmt.setString(7, subRequest.getPushApplicationId());
                stmt.setString(8, subRequest.getSubscriberId());
            }
        });

        // Evicts so the cached address and status, which may both have changed, are not served
        // again.
        removeFromCache(subRequest.getPushApplicationId(), subRequest.getSubscriberId());
    }

    @Override
    public void subscribe(final SubscribeRequest subRequest) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("subscribeRequest=" + subRequest);
        }

        // Inserts a new row with eight values. The subscriber ID and application ID come first
        // here, while in the update statements they come last as the match keys.
        getJdbcTemplate().update(sqlProperties.getProperty("subscription.subscribe"), new PreparedStatementSetter() {
            public void setValues(PreparedStatement stmt) throws SQLException {
                Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis()); // Use current time as date/time

                stmt.setString(1, subRequest.getSubscriberId());
                stmt.setString(2, subRequest.getPushApplicationId());
                // Stored lower-cased, like every address written and searched in this class.
                stmt.setString(3, subRequest.getAddress().toLowerCase());
                stmt.setString(4, SubscriberStatus.ACTIVE.toString());
                stmt.setString(5, subRequest.getOsVersion());
                stmt.setString(6, subRequest.getModel());
                stmt.setTimestamp(7, currentTimeStamp, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                // A new subscription starts with zero consecutive failed pushes.
                stmt.setInt(8, 0);
            }
        });
    }

    @Override
    public void unsubscribe(final UnsubscribeRequest unsubRequest) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("unsubscribeRequest=" + unsubRequest);
        }

        // Marks the row INACTIVE with a timestamp rather than deleting it.
        // deleteInactiveSubscription removes such rows later.
        getJdbcTemplate().update(sqlProperties.getProperty("subscription.unsubscribe"), new PreparedStatementSetter() {
            public void setValues(PreparedStatement stmt) throws SQLException {
                Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis()); // Use current time as the date/time

                stmt.setString(1, SubscriberStatus.INACTIVE.toString());
                stmt.setTimestamp(2, currentTimeStamp, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                stmt.setString(3, unsubRequest.getPushApplicationId());
                stmt.setString(4, unsubRequest.getSubscriberId());
            }
        });

        // Evicts, so a later loadFromCache cannot return the earlier ACTIVE status.
        removeFromCache(unsubRequest.getPushApplicationId(), unsubRequest.getSubscriberId());
    }

    @Override
    public int getSizeByAppId(final String pushApplicationId) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushApplicationId=" + pushApplicationId);
        }

        // Counts rows for the application whatever their status, with one bound value.
        return new SimpleJdbcTemplate(getJdbcTemplate()).queryForInt(sqlProperties
                .getProperty("subscription.get.size.by.appid"), pushApplicationId);
    }

    @Override
    public int getSizeByAppIdAndStatus(final String pushApplicationId,
            final SubscriberStatus status) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushApplicationId=" + pushApplicationId + ", status=" + status);
        }

        // A null status gives 0 without querying.
        if (status == null) {
            return 0;
        }

        return new SimpleJdbcTemplate(getJdbcTemplate()).queryForInt(sqlProperties
                .getProperty("subscription.get.size.by.appid.and.status"), pushApplicationId,
                status.toString());
    }

    @Override
    public List<SubscriberPartial> findByAppIdAndIdsAndStatus(final String pushApplicationId,
            final List<String> subscriberIds, final SubscriberStatus status) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushApplicationId=" + pushApplicationId + ", subscriberIds=" + subscriberIds);
        }

        if (status == null) {
            return new ArrayList<SubscriberPartial>();
        }

        // The ID list size is checked against the configured maximum before any SQL is built, with
        // the given message for an oversized list.
        int maxInClauseValue = pushSDKProperties.getMaxInClauseValues();
        Validator.assertSizeLessThanEqual(subscriberIds, maxInClauseValue,
                "List size of subscriberIds to find exceeds the maximum");

        // Builds a comma-separated list of quoted IDs, each passed through encodeSQLText first.
        // For example, IDs a and b give 'a','b'. The IDs are placed in the SQL text, not bound as
        // parameters.
        StringBuilder idsInClause = null;
        for (String subscriberId : subscriberIds) {
            if (idsInClause == null) {
                // Enclose in single quotations for SQL
                idsInClause = new StringBuilder("'" + encodeSQLText(subscriberId) + "'");
            } else {
                idsInClause.append(",").append("'" + encodeSQLText(subscriberId) + "'");
            }
        }

        // Only a closing parenthesis is appended, so the stored text must end where the ID list
        // begins. With IDs a and b the statement ends in 'a','b').
        String sql = sqlProperties.getProperty("subscription.find.by.appid.and.status.and.ids") + idsInClause + ")";

        if (log.isDebugEnabled()) {
            log.debug("sql=" + sql);
        }

        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        // The fetch size is the number of requested IDs.
        jdbcTemplate.setFetchSize(subscriberIds.size());

        ParameterizedRowMapper<SubscriberPartial> mapper = getSubPartialRowMapper();

        // Only the application ID and the status name are bound; they fill the placeholders in the
        // stored part of the statement.
        return new SimpleJdbcTemplate(jdbcTemplate).query(sql, mapper, pushApplicationId,
                status.toString());
    }

    @Override
    public void incrementConsecutiveFailedPushCount(final String pushApplicationId,
            final String subscriberId) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushApplicationId=" + pushApplicationId + ", subscriberId=" + subscriberId);
        }

        // Binds only the application ID and subscriber ID, so the stored statement itself must do
        // the increment.
        getJdbcTemplate().update(sqlProperties
                .getProperty("subscription.increment.failed.push.count"), new PreparedStatementSetter() {
            public void setValues(PreparedStatement stmt) throws SQLException {
                stmt.setString(1, pushApplicationId);
                stmt.setString(2, subscriberId);
            }
        });
    }

    @Override
    public void resetConsecutiveFailedPushCount(final String pushApplicationId,
            final String subscriberId) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushApplicationId=" + pushApplicationId + ", subscriberId=" + subscriberId);
        }

        // Writes an explicit 0 as the first value. The batch reset below uses a different key that
        // binds no value.
        getJdbcTemplate().update(sqlProperties
                .getProperty("subscription.update.failed.push.count"), new PreparedStatementSetter() {
            public void setValues(PreparedStatement stmt) throws SQLException {
                stmt.setInt(1, 0);
                stmt.setString(2, pushApplicationId);
                stmt.setString(3, subscriberId);
            }
        });
    }

    @Override
    public void batchIncrementConsecutiveFailedPushCount(
            final List<SubscriberPartial> subscribers)
            throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("subscribers=" + subscribers);
        }

        // Runs the increment statement once per list element as one JDBC batch. setValues is
        // called with i from 0 to size minus 1, so an empty list issues no statements.
        getJdbcTemplate().batchUpdate(sqlProperties.getProperty("subscription.increment.failed.push.count"), new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement stmt, int i) throws SQLException {
                // Index i comes from the batch loop and is always below getBatchSize, so get(i)
                // stays in range.
                SubscriberPartial subscriber = subscribers.get(i);
                stmt.setString(1, subscriber.getPushApplicationId());
                stmt.setString(2, subscriber.getId());
            }
            public int getBatchSize() {
                return subscribers.size();
            }
        });
    }

    @Override
    public void batchResetConsecutiveFailedPushCount(
            final List<SubscriberPartial> subscribers)
            throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("subscribers=" + subscribers);
        }

        // Uses the reset.failed.push.count key, which binds only application ID and subscriber ID,
        // unlike the single reset that binds a value of 0.
        getJdbcTemplate().batchUpdate(sqlProperties.getProperty("subscription.reset.failed.push.count"), new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement stmt, int i) throws SQLException {
                SubscriberPartial subscriber = subscribers.get(i);
                stmt.setString(1, subscriber.getPushApplicationId());
                stmt.setString(2, subscriber.getId());
            }
            public int getBatchSize() {
                return subscribers.size();
            }
        });
    }

    @Override
    public int getConsecutiveFailedPushCount(final SubscriberPartial subscriber)
            throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("subscriber=" + subscriber);
        }

        // queryForInt reads the failed count for the subscriber's application ID and ID. The
        // subscriber object must be non-null for its getters to be called.
        return new SimpleJdbcTemplate(getJdbcTemplate()).queryForInt(sqlProperties
                .getProperty("subscription.get.failed.push.count"), subscriber.getPushApplicationId(),
                subscriber.getId());
    }

    @Override
    public void deleteInactiveSubscription(final String pushApplicationId,
            final String subscriberId) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushApplicationId=" + pushApplicationId + ", subscriberId=" + subscriberId);
        }

        // Binds INACTIVE as the third value, so the stored SQL can limit deletion to unsubscribed
        // rows.
        getJdbcTemplate().update(sqlProperties
                .getProperty("subscription.delete.inactive.subscription"), new PreparedStatementSetter() {
            public void setValues(PreparedStatement stmt) throws SQLException {
                stmt.setString(1, pushApplicationId);
                stmt.setString(2, subscriberId);
                stmt.setString(3, SubscriberStatus.INACTIVE.toString());
            }
        });

        // Evicts whether or not a row was actually deleted, which is harmless for a key that was
        // not cached.
        removeFromCache(pushApplicationId, subscriberId);
    }

    @Override
    public List<SubscriberPartial> findByIdPattern(String subscriberIdPattern,
            final int startIndex, final int endIndex) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("IdPattern=" + subscriberIdPattern + ", startIndex=" + startIndex
                    + ", endIndex=" + endIndex);
        }

        // A null pattern returns an empty list, since a LIKE clause cannot be built from it.
        if (subscriberIdPattern == null) {
            return new ArrayList<SubscriberPartial>();
        }

        ParameterizedRowMapper<SubscriberPartial> mapper = getSubPartialRowMapper();
        JdbcTemplate jdbcTemplate = getJdbcTemplate();

        // The page length again sets the fetch size, and the same per-database adjustment of the
        // two limit numbers follows.
        jdbcTemplate.setFetchSize(endIndex - startIndex + 1);

        int firstNumber = endIndex;
        int secondNumber = startIndex;
        // As in the other paged finders: MySQL gets count and offset, and Oracle gets both indices
        // plus one.
        if (pushSDKProperties.getDatabaseType().equalsIgnoreCase("mysql")) {
            // For MySQL, the first value is the number of rows to fetch
            firstNumber = endIndex - startIndex + 1; // startIndex based at 0
            secondNumber = startIndex;
        } else if (pushSDKProperties.getDatabaseType().equalsIgnoreCase("oracle")) {
            // Oracle doesn't take 0 based arrays
            firstNumber++;
            secondNumber++;
        }

        // Enclose in % for SQL LIKE
        StringBuilder likeClause = new StringBuilder("%");
        // The pattern is passed through encodeSQLText with a backslash as the escape character and
        // wrapped in percent signs for a contains-match. For example, ab becomes %ab%.
        likeClause.append(encodeSQLText(subscriberIdPattern, '\\', false)).append('%'); // Escape backslash in case there is one in the pattern
        List<SubscriberPartial> subscriberList;

        // Oracle uses different syntax for escaping special chars
        if (pushSDKProperties.getDatabaseType().equalsIgnoreCase("oracle")) {
            // For Oracle, a single backslash is bound between the pattern and the paging numbers,
            // so the stored Oracle SQL carries a placeholder for the LIKE escape character.
            subscriberList = new SimpleJdbcTemplate(jdbcTemplate).query(sqlProperties
                .getProperty("subscription.find.by.id.pattern"), mapper,
                likeClause.toString(), "\\", firstNumber, secondNumber);
        } else {
            // Other databases bind only the pattern and the two paging numbers, so their stored
            // SQL has one placeholder fewer.
            subscriberList = new SimpleJdbcTemplate(jdbcTemplate).query(sqlProperties
                    .getProperty("subscription.find.by.id.pattern"), mapper,
                    likeClause.toString(), firstNumber, secondNumber);
        }

        return subscriberList;
    }

    @Override
    public int getSizeByIdPattern(String subscriberIdPattern) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("IdPattern=" + subscriberIdPattern);
        }

        // A null pattern counts as 0 without querying.
        if (subscriberIdPattern == null) {
            return 0;
        }

        // Enclose in % for SQL LIKE
        StringBuilder likeClause = new StringBuilder("%");
        // Built the same way as in findByIdPattern, so the count and the paged list match the same
        // rows.
        likeClause.append(encodeSQLText(subscriberIdPattern, '\\', false)).append('%'); // Escape backslash in case there is one in the pattern
        int size = 0;

        // Oracle uses different syntax for escaping special chars
        if (pushSDKProperties.getDatabaseType().equalsIgnoreCase("oracle")) {
            // Oracle again receives the backslash escape as an extra bound value after the
            // pattern.
            size = new SimpleJdbcTemplate(getJdbcTemplate()).queryForInt(sqlProperties
                .getProperty("subscription.get.size.by.id.pattern"),
                likeClause.toString(), "\\");
        } else {
            size = new SimpleJdbcTemplate(getJdbcTemplate()).queryForInt(sqlProperties
                    .getProperty("subscription.get.size.by.id.pattern"), likeClause.toString());
        }

        return size;
    }

    @Override
    public SubscriberPartial findByAppIdAndIdPartial(String pushApplicationId, String subscriberId)
            throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushApplicationId=" + pushApplicationId + ", subscriberId=" + subscriberId);
        }

        // Uses the same SQL key as findByAppIdAndId but reads it with the partial mapper, so the
        // single row found is also cached.
        ParameterizedRowMapper<SubscriberPartial> mapper = getSubPartialRowMapper();

        try {
            // Zero or several rows are caught below and give null, as in findByAppIdAndId.
            return new SimpleJdbcTemplate(getJdbcTemplate()).queryForObject(
                    sqlProperties.getProperty("subscription.find.by.appid.and.id"),
                    mapper, pushApplicationId, subscriberId);
        } catch (EmptyResultDataAccessException e) {
            if (log.isDebugEnabled()) {
                log.debug("EmptyResultDataAccessException caught: ", e);
            }
        } catch (IncorrectResultSizeDataAccessException e) {
            if (log.isDebugEnabled()) {
                log.debug("IncorrectResultSizeDataAccessException caught: ", e);
            }
        }

        return null;
    }

    @Override
    public SubscriberPartial loadFromCache(String pushApplicationId, String subscriberId) {

       // The cache and both IDs must be present. Otherwise null is returned, the same as a cache
       // miss.
       if ((cache != null) && (pushApplicationId != null) && (subscriberId != null)) {

            // A new key object is built for each lookup, so a hit depends on SubscriberPrimaryKey
            // instances with the same two IDs comparing equal.
            Element element = cache.get(new SubscriberPrimaryKey(pushApplicationId, subscriberId));

            if (element != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Found and returning object from cache with appId=" + pushApplicationId
                            + ", subscriberId=" + subscriberId);
                }

                // The cast holds because saveToCache stores only SubscriberPartial values. The
                // entry holds just the key, address and status as they were when the row was last
                // mapped.
                return (SubscriberPartial) element.getValue();
            }
       }

      return null;
    }

    @Override
    public int getSubscribeCount(String pushApplicationId, Date fromDate, Date toDate)
            throws DataAccessException {
        // The four operation counts differ only in the SQL key passed to the shared helper.
        return getSubscriptionOperationCount(pushApplicationId, fromDate, toDate, "subscription.get.subscribe.count");
    }

    @Override
    public int getUnsubscribeCount(String pushApplicationId, Date fromDate, Date toDate)
            throws DataAccessException {
        return getSubscriptionOperationCount(pushApplicationId, fromDate, toDate, "subscription.get.unsubscribe.count");
    }

    @Override
    public int getResumeCount(String pushApplicationId, Date fromDate, Date toDate)
            throws DataAccessException {
        return getSubscriptionOperationCount(pushApplicationId, fromDate, toDate, "subscription.get.resume.count");
    }

    @Override
    public int getSuspendCount(String pushApplicationId, Date fromDate, Date toDate)
            throws DataAccessException {
        return getSubscriptionOperationCount(pushApplicationId, fromDate, toDate, "subscription.get.suspend.count");
    }

    @Override
    public List<DeviceModelCount> getDeviceModelCount(String pushApplicationId)
            throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushAppId=" + pushApplicationId);
        }

        // Each row gives one model and its count from the model_count column.
        ParameterizedRowMapper<DeviceModelCount> mapper = getDeviceModelCountRowMapper();

        return new SimpleJdbcTemplate(getJdbcTemplate()).query(sqlProperties
                .getProperty("subscription.get.devicemodel.count"), mapper, pushApplicationId);
    }

    @Override
    public List<DeviceModelCount> getDeviceModelCount(String pushApplicationId, SubscriberStatus status)
            throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushAppId=" + pushApplicationId + ", status=" + status);
        }

        ParameterizedRowMapper<DeviceModelCount> mapper = getDeviceModelCountRowMapper();

        // The status is bound by its enum name after the application ID.
        return new SimpleJdbcTemplate(getJdbcTemplate()).query(sqlProperties
                .getProperty("subscription.get.model.count.by.status"), mapper, pushApplicationId,
                status.toString());
    }

    @Override
    public List<OsVersionCount> getOsVersionCount(String pushApplicationId)
            throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushAppId=" + pushApplicationId);
        }

        // Each row gives one OS version and its count from the os_count column.
        ParameterizedRowMapper<OsVersionCount> mapper = getOsVersionCountRowMapper();

        return new SimpleJdbcTemplate(getJdbcTemplate()).query(sqlProperties
                .getProperty("subscription.get.osversion.count"), mapper, pushApplicationId);
    }

    @Override
    public List<OsVersionCount> getOsVersionCount(String pushApplicationId,
            SubscriberStatus status) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushAppId=" + pushApplicationId + ", status=" + status);
        }

        ParameterizedRowMapper<OsVersionCount> mapper = getOsVersionCountRowMapper();

        // Same as the one-argument form, with the status name as a second bound value.
        return new SimpleJdbcTemplate(getJdbcTemplate()).query(sqlProperties
                .getProperty("subscription.get.osversion.count.by.status"), mapper,
                pushApplicationId, status.toString());
    }

    public void removeAllFromCache() {
        if (log.isDebugEnabled()) {
            log.debug("Removing all from cache");
        }

        // Clears every cached subscriber; does nothing when no cache is configured.
        if (cache != null) {
            cache.removeAll();
        }
    }

    /**
     * Helper method to count the number of subscription operations of one kind
     * in a date range.
     * @param pushApplicationId the application ID
     * @param fromDate the start date to search from
     * @param toDate the last date to search to
     * @param sql the SQL property key for the operation (e.g. subscription.get.suspend.count)
     * @return the number of matching subscription operations
     * @throws DataAccessException
     */
    private int getSubscriptionOperationCount(final String pushApplicationId,
            final Date fromDate, final Date toDate, final String sql)
            throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("pushAppId=" + pushApplicationId + ", fromDate=" + fromDate + ", toDate="
                    + toDate);
        }
        // query with a raw ResultSetExtractor returns Object, so the result is cast to Integer,
        // and the suppression covers the raw type.
        @SuppressWarnings("rawtypes")
        Integer count = (Integer) getJdbcTemplate().query(sqlProperties.getProperty(sql), new PreparedStatementSetter() {
                public void setValues(PreparedStatement stmt) throws SQLException {
                    // One UTC calendar converts both range bounds, matching the UTC used when the
                    // operation dates were written. Whether each end is inclusive depends on the
                    // stored SQL.
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    stmt.setString(1, pushApplicationId);
                    stmt.setTimestamp(2, new Timestamp(fromDate.getTime()), calendar);
                    stmt.setTimestamp(3, new Timestamp(toDate.getTime()), calendar);
                }
            }, new ResultSetExtractor() {
                // Reads only the first column of the first row, since a count query yields a
                // single row.
                public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
                    // Expecting 1 row
                    if (resultSet.next()) {
                         return Integer.valueOf(resultSet.getInt(1));
                        }

                     // A missing row throws with an expected size of 1 instead of returning null,
                     // so count is never null when it is unboxed below.
                     throw new EmptyResultDataAccessException(1);
                }
            });

        return count.intValue();
    }

    /**
     * Gets the Subscriber row mapper with UTC as the time zone for reading dates.
     * @return the row mapper for getting a Subscriber
     */
    private ParameterizedRowMapper<Subscriber> getSubscriberRowMapper() {
        // A fresh mapper is built on each call. Its mapRow creates a UTC calendar per row to read
        // the four date columns.
        ParameterizedRowMapper<Subscriber> mapper = new ParameterizedRowMapper<Subscriber>() {
            @Override
            public Subscriber mapRow(ResultSet rs, int rowNum) throws SQLException {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Subscriber subscriber = new Subscriber();
                subscriber.setSubscriberPrimaryKey(new SubscriberPrimaryKey(rs.getString("push_app_id"), rs.getString("id")));
                subscriber.setAddress(rs.getString("address"));
                // Enum valueOf requires the stored status to match a SubscriberStatus constant
                // name exactly; any other string throws IllegalArgumentException.
                subscriber.setStatus(SubscriberStatus.valueOf(rs.getString("status")));
                subscriber.setOsVersion(rs.getString("os_version"));
                subscriber.setModel(rs.getString("model"));
                // Dates are read with the UTC calendar to match how they were written. A NULL
                // column yields a null date.
                subscriber.setSubscribeDate(rs.getTimestamp("subscribe_date", calendar));
                subscriber.setUnsubscribeDate(rs.getTimestamp("unsubscribe_date", calendar));
                subscriber.setSuspendDate(rs.getTimestamp("suspend_date", calendar));
                subscriber.setResumeDate(rs.getTimestamp("resume_date", calendar));
                // JDBC getInt returns 0 for a NULL failed_push_count.
                subscriber.setConsecutiveFailedPushCount(rs.getInt("failed_push_count"));
                return subscriber;
            }
        };

        return mapper;
    }

    /**
     * Gets the row mapper for partial subscriber column requests. Each mapped
     * subscriber is also saved to the cache.
     * @return the row mapper for getting a SubscriberPartial
     */
    private ParameterizedRowMapper<SubscriberPartial> getSubPartialRowMapper() {
        // Used by almost every list finder, so any query through it, including paged lists, fills
        // the cache as a side effect.
        ParameterizedRowMapper<SubscriberPartial> mapper = new ParameterizedRowMapper<SubscriberPartial>() {
            @Override
            public SubscriberPartial mapRow(ResultSet rs, int rowNum) throws SQLException {
                SubscriberPartial subPartial = new SubscriberPartial();
                // Only the key, address and status are read, so the stored SQL behind these
                // finders needs just these four columns.
                subPartial.setSubscriberPrimaryKey(new SubscriberPrimaryKey(rs.getString("push_app_id"), rs.getString("id")));
                subPartial.setAddress(rs.getString("address"));
                subPartial.setStatus(SubscriberStatus.valueOf(rs.getString("status")));
                // Caching happens per row during mapping, before the list is returned. An earlier
                // entry with the same key is replaced.
                saveToCache(subPartial);

                return subPartial;
            }
        };

        return mapper;
    }

    /**
     * Gets the row mapper for a subscriber device model count
     * @return the row mapper for a {@link DeviceModelCount}
     */
    private ParameterizedRowMapper<DeviceModelCount> getDeviceModelCountRowMapper() {
        // Maps one model per row. The field names model and model_count must match the column
        // labels of the count SQL.
        ParameterizedRowMapper<DeviceModelCount> mapper = new ParameterizedRowMapper<DeviceModelCount>() {
            @Override
            public DeviceModelCount mapRow(ResultSet rs, int rowNum) throws SQLException {
                DeviceModelCount deviceModelCount = new DeviceModelCount();
                deviceModelCount.setModel(rs.getString("model"));
                deviceModelCount.setCount(rs.getInt("model_count"));
                return deviceModelCount;
            }
        };

        return mapper;
    }

    /**
     * Gets the row mapper for an OS version count
     * @return the row mapper for an {@link OsVersionCount}
     */
    private ParameterizedRowMapper<OsVersionCount> getOsVersionCountRowMapper() {
        // Maps one OS version per row from the os_version and os_count columns.
        ParameterizedRowMapper<OsVersionCount> mapper = new ParameterizedRowMapper<OsVersionCount>() {
            @Override
            public OsVersionCount mapRow(ResultSet rs, int rowNum) throws SQLException {
                OsVersionCount osVersionCount = new OsVersionCount();
                osVersionCount.setOsVersion(rs.getString("os_version"));
                osVersionCount.setCount(rs.getInt("os_count"));
                return osVersionCount;
            }
        };

        return mapper;
    }

    /**
     * Removes a matching Subscriber (or SubscriberPartial) from the cache
     * @param appId the application ID of the subscriber to be removed.
     * @param subscriberId the subscriber ID to be removed.
     */
    private void removeFromCache(String appId, String subscriberId) {
        if ((cache != null) && (appId != null) && (subscriberId != null)) {
            // remove reports whether the key was present; the result only controls the debug
            // message.
            boolean wasRemovedFromCache = cache.remove(new SubscriberPrimaryKey(appId, subscriberId));

            if (wasRemovedFromCache) {
                if (log.isDebugEnabled()) {
                    log.debug("Removed from cache with appId=" + appId + ", subscriberId=" + subscriberId);
                }
            }
       }
    }

    /**
     * Saves the {@link SubscriberPartial} to the cache
     * @param subPartial the subscriber (partial) to be cached
     */
    private void saveToCache(SubscriberPartial subPartial) {
        // Skips caching when the cache is unset or the partial is null.
        if ((cache != null) && subPartial != null) {
            String appId = subPartial.getPushApplicationId();
            String subscriberId = subPartial.getId();

            // Both IDs must be non-null to form a key, so rows with a missing ID are returned to
            // callers but never cached.
            if ((appId != null) && (subscriberId != null)) {
                if (log.isDebugEnabled()) {
                    log.debug("Adding to cache with appId=" + appId + ", subscriberId=" + subscriberId);
                }

                // put replaces any element already held under an equal key, so the newest mapped
                // row wins.
                Element element = new Element(new SubscriberPrimaryKey(appId, subscriberId), subPartial);
                cache.put(element);
            }
        }
    }

}
