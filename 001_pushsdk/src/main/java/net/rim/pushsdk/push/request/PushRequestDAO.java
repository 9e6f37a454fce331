package net.rim.pushsdk.push.request;

import java.util.Date;
import java.util.List;

import net.rim.pushsdk.pap.StatusCode;

import org.springframework.dao.DataAccessException;

/**
 * Stores push requests.
 */
public interface PushRequestDAO {

    /**
     * Adds a push request of a known push application, setting its created and modified dates.
     *
     * @param pushRequest the push request to add
     * @throws DataAccessException if the push application is unknown or the id is taken
     */
    public void addPushRequest(PushRequest pushRequest) throws DataAccessException;

    /**
     * Updates a stored push request, keeping its created date.
     *
     * @param pushRequest the new state of the push request
     * @throws DataAccessException if no push request has this id
     */
    public void updatePushRequest(PushRequest pushRequest) throws DataAccessException;

    /**
     * Deletes the push requests of an application created before a date.
     *
     * @param pushApplicationId the push application id
     * @param toDate requests created before this date are deleted
     * @param completed true to keep requests with a detail still ACCEPTED
     * @param deletedBy who deletes them
     * @throws DataAccessException on a store failure
     */
    public void deletePushRequestsByPushAppIdAndDate(String pushApplicationId, Date toDate, boolean completed,
            String deletedBy) throws DataAccessException;

    /**
     * Deletes the push requests of an application.
     *
     * @param pushApplicationId the push application id
     * @param completed true to keep requests with a detail still ACCEPTED
     * @param deletedBy who deletes them
     * @throws DataAccessException on a store failure
     */
    public void deletePushRequestsByPushAppId(String pushApplicationId, boolean completed, String deletedBy)
            throws DataAccessException;

    /**
     * Deletes the push requests created before a date.
     *
     * @param toDate requests created before this date are deleted
     * @param completed true to keep requests with a detail still ACCEPTED
     * @param deletedBy who deletes them
     * @throws DataAccessException on a store failure
     */
    public void deletePushRequestsByDate(Date toDate, boolean completed, String deletedBy)
            throws DataAccessException;

    /**
     * Deletes all push requests.
     *
     * @param completed true to keep requests with a detail still ACCEPTED
     * @param deletedBy who deletes them
     * @throws DataAccessException on a store failure
     */
    public void deletePushRequests(boolean completed, String deletedBy) throws DataAccessException;

    /**
     * Deletes the push requests with the given ids.
     *
     * @param pushIds the push ids
     * @throws DataAccessException on a store failure
     */
    public void deletePushRequests(List<String> pushIds) throws DataAccessException;

    /**
     * Deletes one push request with its details and count.
     *
     * @param pushId the push id
     * @throws DataAccessException on a store failure
     */
    public void deletePushRequest(String pushId) throws DataAccessException;

    /**
     * @return all push requests
     * @throws DataAccessException on a store failure
     */
    public List<PushRequest> findAll() throws DataAccessException;

    /**
     * @param id the push application id
     * @return the push requests of the application
     * @throws DataAccessException on a store failure
     */
    public List<PushRequest> findByAppId(String id) throws DataAccessException;

    /**
     * Finds one page of the push requests created in a date range.
     *
     * @param fromDate the first created date, inclusive
     * @param toDate the last created date, inclusive
     * @param startIndex the first match returned, from 0
     * @param endIndex the last match returned, inclusive
     * @return the page of push requests
     * @throws DataAccessException on a store failure
     */
    public List<PushRequest> findByDateRange(Date fromDate, Date toDate, int startIndex, int endIndex)
            throws DataAccessException;

    /**
     * @param fromDate the first created date, inclusive
     * @param toDate the last created date, inclusive
     * @return the number of push requests created in the range
     * @throws DataAccessException on a store failure
     */
    public int getSizeByDateRange(Date fromDate, Date toDate) throws DataAccessException;

    /**
     * @param id the push id
     * @return the push request, or null if none has this id
     * @throws DataAccessException on a store failure
     */
    public PushRequest findById(String id) throws DataAccessException;

    /**
     * @param statusCode the status code
     * @return the push requests with this status code
     * @throws DataAccessException on a store failure
     */
    public List<PushRequest> findByStatusCode(StatusCode statusCode) throws DataAccessException;

    /**
     * @param applicationId the push application id
     * @return the application's push requests that have a detail still ACCEPTED
     * @throws DataAccessException on a store failure
     */
    public List<PushRequest> findIncomplete(String applicationId) throws DataAccessException;
}
