package net.rim.pushsdk.subscription;

import java.util.Date;
import java.util.List;

import net.rim.pushsdk.subscription.count.DeviceModelCount;
import net.rim.pushsdk.subscription.count.OsVersionCount;
import net.rim.pushsdk.subscription.web.ResumeRequest;
import net.rim.pushsdk.subscription.web.SubscribeRequest;
import net.rim.pushsdk.subscription.web.SuspendRequest;
import net.rim.pushsdk.subscription.web.UnsubscribeRequest;

import org.springframework.dao.DataAccessException;

/**
 * Stores the subscribers of push applications. Page bounds are indexes from 0, both inclusive.
 */
public interface SubscriptionDAO {

    /** @return the full subscriber, or null if there is none */
    public Subscriber findByAppIdAndId(String pushApplicationId, String subscriberId) throws DataAccessException;

    /** @return the subscriber, or null if there is none */
    public SubscriberPartial findByAppIdAndIdPartial(String pushApplicationId, String subscriberId)
            throws DataAccessException;

    /** @return the application's subscribers with this address */
    public List<SubscriberPartial> findByAppIdAndAddress(String pushApplicationId, String address)
            throws DataAccessException;

    /** @return the subscribers with this address, another id and another status */
    public List<SubscriberPartial> findByAddressAndNotIdAndNotStatus(String address, String subscriberId,
            SubscriberStatus status) throws DataAccessException;

    /** @return the subscribers with this address and id, and another status */
    public List<SubscriberPartial> findByAddressAndIdAndNotStatus(String address, String subscriberId,
            SubscriberStatus status) throws DataAccessException;

    /** @return one page of the application's subscribers with this status */
    public List<SubscriberPartial> findByAppIdAndStatus(String pushApplicationId, SubscriberStatus status,
            int startIndex, int endIndex) throws DataAccessException;

    /** @return the subscribers with this id and status */
    public List<SubscriberPartial> findByIdAndStatus(String subscriberId, SubscriberStatus status)
            throws DataAccessException;

    /** @return the subscribers with this id and another status */
    public List<SubscriberPartial> findByIdAndNotStatus(String subscriberId, SubscriberStatus status)
            throws DataAccessException;

    /** @return one page of the application's subscribers */
    public List<SubscriberPartial> findByAppId(String pushApplicationId, int startIndex, int endIndex)
            throws DataAccessException;

    /** @return the subscribers with this id, in any application */
    public List<SubscriberPartial> findById(String subscriberId) throws DataAccessException;

    /** @return the application's subscribers with this status among the given ids */
    public List<SubscriberPartial> findByAppIdAndIdsAndStatus(String pushApplicationId, List<String> subscriberIds,
            SubscriberStatus status) throws DataAccessException;

    /** @return one page of the subscribers whose id contains the pattern, taken literally */
    public List<SubscriberPartial> findByIdPattern(String subscriberIdPattern, int startIndex, int endIndex)
            throws DataAccessException;

    /** @return the number of subscribers whose id contains the pattern, taken literally */
    public int getSizeByIdPattern(String subscriberIdPattern) throws DataAccessException;

    /** @return the number of the application's subscribers */
    public int getSizeByAppId(String pushApplicationId) throws DataAccessException;

    /** @return the number of the application's subscribers with this status */
    public int getSizeByAppIdAndStatus(String pushApplicationId, SubscriberStatus status)
            throws DataAccessException;

    /** Adds an ACTIVE subscriber. */
    public void subscribe(SubscribeRequest subRequest) throws DataAccessException;

    /** Makes an existing subscriber ACTIVE again with new details. */
    public void resubscribe(SubscribeRequest subRequest) throws DataAccessException;

    /** Makes a subscriber SUSPENDED. */
    public void suspend(SuspendRequest suspRequest) throws DataAccessException;

    /** Makes a subscriber ACTIVE again after a suspension. */
    public void resume(ResumeRequest resumeRequest) throws DataAccessException;

    /** Makes a subscriber INACTIVE. */
    public void unsubscribe(UnsubscribeRequest unsubRequest) throws DataAccessException;

    /** Deletes a subscriber if it is INACTIVE. */
    public void deleteInactiveSubscription(String pushApplicationId, String subscriberId)
            throws DataAccessException;

    /** Adds one to a subscriber's consecutive failed push count. */
    public void incrementConsecutiveFailedPushCount(String pushApplicationId, String subscriberId)
            throws DataAccessException;

    /** Sets a subscriber's consecutive failed push count to zero. */
    public void resetConsecutiveFailedPushCount(String pushApplicationId, String subscriberId)
            throws DataAccessException;

    /** Adds one to the consecutive failed push count of each subscriber. */
    public void batchIncrementConsecutiveFailedPushCount(List<SubscriberPartial> subscribers)
            throws DataAccessException;

    /** Sets the consecutive failed push count of each subscriber to zero. */
    public void batchResetConsecutiveFailedPushCount(List<SubscriberPartial> subscribers)
            throws DataAccessException;

    /** @return the subscriber's consecutive failed push count */
    public int getConsecutiveFailedPushCount(SubscriberPartial subscriber) throws DataAccessException;

    /** @return the cached subscriber, or null if it is not cached */
    public SubscriberPartial loadFromCache(String pushApplicationId, String subscriberId);

    /** @return the number of the application's subscribers subscribed in the date range */
    public int getSubscribeCount(String pushApplicationId, Date fromDate, Date toDate) throws DataAccessException;

    /** @return the number of the application's subscribers unsubscribed in the date range */
    public int getUnsubscribeCount(String pushApplicationId, Date fromDate, Date toDate)
            throws DataAccessException;

    /** @return the number of the application's subscribers resumed in the date range */
    public int getResumeCount(String pushApplicationId, Date fromDate, Date toDate) throws DataAccessException;

    /** @return the number of the application's subscribers suspended in the date range */
    public int getSuspendCount(String pushApplicationId, Date fromDate, Date toDate) throws DataAccessException;

    /** @return the number of the application's subscribers per device model */
    public List<DeviceModelCount> getDeviceModelCount(String pushApplicationId) throws DataAccessException;

    /** @return the number of the application's subscribers with this status per device model */
    public List<DeviceModelCount> getDeviceModelCount(String pushApplicationId, SubscriberStatus status)
            throws DataAccessException;

    /** @return the number of the application's subscribers per OS version */
    public List<OsVersionCount> getOsVersionCount(String pushApplicationId) throws DataAccessException;

    /** @return the number of the application's subscribers with this status per OS version */
    public List<OsVersionCount> getOsVersionCount(String pushApplicationId, SubscriberStatus status)
            throws DataAccessException;
}
