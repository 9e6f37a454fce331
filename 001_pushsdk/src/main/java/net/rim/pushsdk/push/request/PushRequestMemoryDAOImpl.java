/*
 * Keeps push requests in memory, in a map from push id to request taken from the injected
 * PushMemoryDataStore, and answers lookups by scanning that map. Adding a request first checks the
 * injected PushAppMemoryDataStore for its push application, and every delete goes through remove,
 * which also drops the request's detail entries and its count entry. The completed flag on the
 * bulk deletes calls requestCompleted, which counts a request as done once none of its details is
 * still ACCEPTED. Both setters must be called before any DAO method, since every method reads one
 * of the two stores.
 */
package net.rim.pushsdk.push.request;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import net.rim.pushsdk.commons.LogFactory;
import net.rim.pushsdk.pap.StatusCode;
import net.rim.pushsdk.pushappmgmt.PushAppMemoryDataStore;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;

/**
 * Implementation of {@code PushRequestDAO} that uses {@code PushMemoryDataStore} as the repository.
 *
 * @see PushMemoryDataStore
 */
public class PushRequestMemoryDAOImpl implements PushRequestDAO {

    private static final Logger log = LogFactory.getLogger(PushRequestMemoryDAOImpl.class);

    /**
     * Supplies the request store, the detail store and the count store; every DAO method reads at
     * least one of them.
     */
    private PushMemoryDataStore pushMemoryDataStore;

    /**
     * Read only by addPushRequest, to check that the request's push application is present.
     */
    private PushAppMemoryDataStore pushAppMemoryDataStore;

    /**
     * Injects the PushMemoryDataStore.
     *
     * @param pushMemoryDataStore
     *            reference to the push memory data store
     */
    public void setPushMemoryDataStore(PushMemoryDataStore pushMemoryDataStore) {
        this.pushMemoryDataStore = pushMemoryDataStore;
    }

    /**
     * Injects the PushAppMemoryDataStore.
     *
     * @param pushAppMemoryDataStore
     *            reference to the push application memory data store
     */
    public void setPushAppMemoryDataStore(PushAppMemoryDataStore pushAppMemoryDataStore) {
        this.pushAppMemoryDataStore = pushAppMemoryDataStore;
    }

    /**
     * Checks run in order: an unknown push application fails first, then a duplicate push id, and
     * both throw DataIntegrityViolationException before anything is stored. Created and modified
     * dates come from two separate new Date() calls, so they can differ if the clock ticks between
     * them.
     */
    @Override
    public void addPushRequest(PushRequest pushRequest) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("PushRequestMemoryDAOImpl.addPushRequest, pushRequest=" + pushRequest);
        }

        // Is this pushRequest associated to an existing push application?
        if (pushAppMemoryDataStore.getAppStore().get(pushRequest.getPushApplicationId()) == null) {
            throw new DataIntegrityViolationException("Push application could not be found with id: "
                    + pushRequest.getPushApplicationId());
        }

        // if the pushRequest already exists, add will fail
        if (pushMemoryDataStore.getRequestStore().get(pushRequest.getId()) != null) {
            throw new DataIntegrityViolationException("Push request already exists with id: " + pushRequest.getId());
        }

        // set created and modified time before calling add
        pushRequest.setCreatedDate(new Date());
        pushRequest.setModifiedDate(new Date());
        // The caller's own object is stored, so later changes the caller makes to it show in the
        // store.
        pushMemoryDataStore.getRequestStore().put(pushRequest.getId(), pushRequest);
    }

    /**
     * Only an existing push id can be updated; the stored entry is swapped for the argument rather
     * than changed field by field.
     */
    @Override
    public void updatePushRequest(PushRequest pushRequest) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("PushRequestMemoryDAOImpl.updatePushRequest, pushRequest=" + pushRequest);
        }
        PushRequest pushRequestToUpdate = pushMemoryDataStore.getRequestStore().get(pushRequest.getId());
        if (pushRequestToUpdate == null) {
            throw new DataIntegrityViolationException("Push request to update does not exist: pushRequest="
                    + pushRequest);
        }
        // The stored object is replaced by the caller's, so the stored created date is carried
        // over to it and only the modified date is set anew.
        pushRequest.setCreatedDate(pushRequestToUpdate.getCreatedDate());
        pushRequest.setModifiedDate(new Date());

        // put will overwrite any existing request with the same push id
        pushMemoryDataStore.getRequestStore().put(pushRequest.getId(), pushRequest);
    }

    /**
     * Removes requests of one application created strictly before toDate, so one created exactly
     * at toDate stays. A null application id or null toDate matches nothing and deletes nothing.
     * With completed true, a request is kept while requestCompleted finds any ACCEPTED detail for
     * it; deletedBy is used only in log messages.
     */
    @Override
    public void deletePushRequestsByPushAppIdAndDate(String pushApplicationId, Date toDate, boolean completed,
            String deletedBy) throws DataAccessException {
        log.info("PushRequestMemoryDAOImpl.deletePushRequestsByPushAppIdAndDate, pushApplicationId: "
                + pushApplicationId + ", toDate: " + toDate + ", deletedBy: " + deletedBy);
        ConcurrentMap<String, PushRequest> requestStore = pushMemoryDataStore.getRequestStore();
        Set<String> keySet = requestStore.keySet();
        for (String key : keySet) {
            PushRequest pushRequest = requestStore.get(key);
            if (pushApplicationId != null && toDate != null
                    && pushRequest.getPushApplicationId().equals(pushApplicationId)
                    && pushRequest.getCreatedDate().before(toDate)) {
                if (!completed || requestCompleted(key)) {
                    remove(requestStore, key, deletedBy);
                }
            }
        }
    }

    /**
     * Determines if all of a push request's detail (subrequest) entries are completed.
     *
     * @param id
     *            the push request id
     * @return true if completed, false otherwise
     */
    private boolean requestCompleted(String id) {
        ConcurrentMap<PushMemoryDataStore.PushRequestDetailPrimaryKey, PushRequestDetail> detailStore
                = pushMemoryDataStore.getRequestDetailStore();
        Set<PushMemoryDataStore.PushRequestDetailPrimaryKey> keys = detailStore.keySet();
        for (PushMemoryDataStore.PushRequestDetailPrimaryKey key : keys) {
            PushRequestDetail detail = detailStore.get(key);
            if (key.getId().equals(id)
                    && detail.getStatusCode() == StatusCode.ACCEPTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same filter as the date variant without the date test; a null application id deletes
     * nothing.
     */
    @Override
    public void deletePushRequestsByPushAppId(String pushApplicationId, boolean completed, String deletedBy)
            throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("Deleting push requests for push application id: " + pushApplicationId
                    + ", deletedBy: " + deletedBy);
        }
        ConcurrentMap<String, PushRequest> requestStore = pushMemoryDataStore.getRequestStore();
        Set<String> keySet = requestStore.keySet();
        for (String key : keySet) {
            PushRequest pushRequest = requestStore.get(key);
            if (pushApplicationId != null
                    && pushRequest.getPushApplicationId().equals(pushApplicationId)) {
                if (!completed || requestCompleted(key)) {
                    remove(requestStore, key, deletedBy);
                }
            }
        }
    }

    /**
     * Applies to requests of every application; a null toDate deletes nothing.
     */
    @Override
    public void deletePushRequestsByDate(Date toDate, boolean completed, String deletedBy) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("PushRequestMemoryDAOImpl.deletePushRequestsByDate, toDate: " + toDate
                    + ", deletedBy: " + deletedBy);
        }
        ConcurrentMap<String, PushRequest> requestStore = pushMemoryDataStore.getRequestStore();
        Set<String> keySet = requestStore.keySet();
        for (String key : keySet) {
            PushRequest pushRequest = requestStore.get(key);
            if (toDate != null && pushRequest.getCreatedDate().before(toDate)) {
                if (!completed || requestCompleted(key)) {
                    remove(requestStore, key, deletedBy);
                }
            }
        }
    }

    /**
     * With completed false every stored request goes; with completed true only those
     * requestCompleted accepts.
     */
    @Override
    public void deletePushRequests(boolean completed, String deletedBy) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("PushRequestMemoryDAOImpl.deletePushRequests, deletedBy: " + deletedBy);
        }
        ConcurrentMap<String, PushRequest> requestStore = pushMemoryDataStore.getRequestStore();
        Set<String> keySet = requestStore.keySet();
        for (String key : keySet) {
            if (completed && !requestCompleted(key)) {
                continue;
            }
            remove(requestStore, key, deletedBy);
        }
    }

    /**
     * Each id is handled on its own; an id that is absent, or repeated after its first removal, is
     * a no-op because remove ignores ids the store no longer holds.
     */
    @Override
    public void deletePushRequests(List<String> pushIds) throws DataAccessException {
        for (String pushId : pushIds) {
            deletePushRequest(pushId);
        }
    }

    @Override
    public void deletePushRequest(String pushId) throws DataAccessException {
        log.info("Deleting push requests for push id: " + pushId);
        // An empty deletedBy is passed because the value only appears in remove's log lines.
        remove(pushMemoryDataStore.getRequestStore(), pushId, "");
    }

    /**
     * The list holds the stored instances themselves in key-set iteration order, so changing an
     * element changes the stored request.
     */
    @Override
    public List<PushRequest> findAll() throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("PushRequestMemoryDAOImpl.findAll");
        }
        List<PushRequest> pushRequests = new ArrayList<PushRequest>();
        Set<String> keySet = pushMemoryDataStore.getRequestStore().keySet();
        for (String key : keySet) {
            PushRequest pushRequest = pushMemoryDataStore.getRequestStore().get(key);
            pushRequests.add(pushRequest);
        }
        return pushRequests;
    }

    /**
     * Matches by calling equals on each request's application id; a null argument matches nothing.
     */
    @Override
    public List<PushRequest> findByAppId(String id) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("PushRequestMemoryDAOImpl.findByAppId, id=" + id);
        }

        List<PushRequest> pushRequests = new ArrayList<PushRequest>();
        Set<String> keySet = pushMemoryDataStore.getRequestStore().keySet();
        for (String key : keySet) {
            PushRequest pushRequest = pushMemoryDataStore.getRequestStore().get(key);
            if (pushRequest.getPushApplicationId().equals(id)) {
                pushRequests.add(pushRequest);
            }
        }
        return pushRequests;
    }

    /**
     * Both date bounds are inclusive, and startIndex and endIndex are zero-based inclusive
     * positions among the matches. For example, 0 to 9 returns the first ten matches and 10 to 19
     * the next ten. Positions follow key-set iteration order, not creation date, and the loop
     * keeps scanning past endIndex.
     */
    @Override
    public List<PushRequest> findByDateRange(Date fromDate, Date toDate, int startIndex, int endIndex)
            throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("PushRequestMemoryDAOImpl.findByDateRange, fromDate=" + fromDate + ", toDate="
                    + toDate + ", startIndex=" + startIndex + ", endIndex=" + endIndex);
        }

        List<PushRequest> pushRequests = new ArrayList<PushRequest>();
        Set<String> keySet = pushMemoryDataStore.getRequestStore().keySet();
        // Starts at -1 so that the first match is numbered 0 after the increment.
        int rnum = -1;
        for (String key : keySet) {
            PushRequest pushRequest = pushMemoryDataStore.getRequestStore().get(key);
                if (pushRequest.getCreatedDate().compareTo(fromDate) >= 0 && pushRequest.getCreatedDate().compareTo(toDate) <= 0) {
                    rnum++;
                    if (rnum >= startIndex && rnum <= endIndex) {
                        pushRequests.add(pushRequest);
                    }
                }
            }
        return pushRequests;
    }

    /**
     * Uses the same inclusive bounds as findByDateRange, so the count is the number of matches
     * that paging can return.
     */
    @Override
    public int getSizeByDateRange(Date fromDate, Date toDate) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("PushRequestMemoryDAOImpl.getSizeByDateRange, fromDate=" + fromDate + ", toDate=" + toDate);
        }

        Set<String> keySet = pushMemoryDataStore.getRequestStore().keySet();
        int count = 0;
        for (String key : keySet) {
            PushRequest pushRequest = pushMemoryDataStore.getRequestStore().get(key);
            if (pushRequest.getCreatedDate().compareTo(fromDate) >= 0 && pushRequest.getCreatedDate().compareTo(toDate) <= 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public PushRequest findById(String id) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("PushRequestMemoryDAOImpl.findById, id=" + id);
        }
        // Returns null when no request has this push id.
        return pushMemoryDataStore.getRequestStore().get(id);
    }

    /**
     * Compares with equals on each request's status code, so a null argument matches nothing.
     */
    @Override
    public List<PushRequest> findByStatusCode(StatusCode statusCode) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("PushRequestMemoryDAOImpl.findByStatusCode, statusCode=" + statusCode);
        }

        List<PushRequest> pushRequests = new ArrayList<PushRequest>();
        Set<String> keySet = pushMemoryDataStore.getRequestStore().keySet();
        for (String key : keySet) {
            PushRequest pushRequest = pushMemoryDataStore.getRequestStore().get(key);
            if (pushRequest.getStatusCode().equals(statusCode)) {
                pushRequests.add(pushRequest);
            }
        }
        return pushRequests;
    }

    /**
     * A request is incomplete when at least one detail with the same id is still ACCEPTED. For
     * each request of the application, the whole detail store is scanned until the first such
     * detail. The result comes from a HashSet, so its order is not the store's order.
     */
    @Override
    public List<PushRequest> findIncomplete(String applicationId) throws DataAccessException {
        if (log.isDebugEnabled()) {
            log.debug("PushRequestMemoryDAOImpl.findIncomplete");
        }

        Set<PushRequest> pushRequests = new HashSet<PushRequest>();
        Set<String> keySet = pushMemoryDataStore.getRequestStore().keySet();
        for (String key : keySet) {
            PushRequest pushRequest = pushMemoryDataStore.getRequestStore().get(key);

                if (pushRequest.getPushApplicationId().equals(applicationId)) {

                    for (PushRequestDetail detail : pushMemoryDataStore.getRequestDetailStore().values()) {

                        // determine if all sub-requests have attempted to send
                        if (detail.getStatusCode().equals(StatusCode.ACCEPTED)
                                && pushRequest.getId().equals(detail.getId())) {
                            pushRequests.add(pushRequest);
                            // One ACCEPTED detail is enough to mark the request, so the rest of
                            // the details need not be checked.
                            break;
                        }

                    }
                }
            }
        return new ArrayList<PushRequest>(pushRequests);
    }

    /**
     * Deletes the push request with the given id from the push request data store.
     *
     * @param requestStore the store of push requests.
     * @param pushId       the push id associated with the push request
     * @param deletedBy    the username of the owner that invoked this
     */
    private void remove(ConcurrentMap<String, PushRequest> requestStore, String pushId, String deletedBy) {
        PushRequest pushRequest = requestStore.remove(pushId);
        if (pushRequest != null) {
            log.info("Deleting all push request details from store associated with push id: " + pushId
                    + ", deletedBy: " + deletedBy);
            Set<PushMemoryDataStore.PushRequestDetailPrimaryKey> pushReqDetailPrimaryKeys = pushMemoryDataStore.getRequestDetailStore()
                    .keySet();
            // Detail keys hold the push id, so every sub-request entry of this push is found by a
            // full scan of the detail key set.
            for (PushMemoryDataStore.PushRequestDetailPrimaryKey pushReqDetailPrimaryKey : pushReqDetailPrimaryKeys) {
                if (pushReqDetailPrimaryKey.getId().equals(pushId)) {
                    pushMemoryDataStore.getRequestDetailStore().remove(pushReqDetailPrimaryKey);
                }
            }

            log.info("Deleting the push count associated with push id: " + pushId + ", deletedBy: " + deletedBy);
            // The count entry is removed while holding the count store object's monitor, so it
            // waits for any other block synchronized on that same object.
            synchronized (pushMemoryDataStore.getCountStore()) {
                pushMemoryDataStore.getCountStore().remove(pushId);
            }
        }
    }

}
