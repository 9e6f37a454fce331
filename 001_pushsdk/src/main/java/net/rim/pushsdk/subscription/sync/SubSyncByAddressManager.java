/*
 * Brings the SDK's stored subscribers of one push application in line with the status the PPG
 * reports for their addresses. syncSubscribers reads the subscribers one status at a time through
 * the DAO and groups them into batches. For each batch it puts a request on a bounded queue and
 * submits this object to the inherited executor. Each task's call takes one request off the queue,
 * queries the PPG for those addresses and applies the corrections for that status. The inherited
 * future list gathers the batch results, which are then merged. The service, the DAO and the
 * properties must all be set before a sync.
 */
package net.rim.pushsdk.subscription.sync;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import net.rim.pushsdk.commons.LogFactory;
import net.rim.pushsdk.commons.PushSDKException;
import net.rim.pushsdk.commons.PushSDKProperties;
import net.rim.pushsdk.pushappmgmt.InvalidPushAppException;
import net.rim.pushsdk.query.subscription.SubQueryResultStatus;
import net.rim.pushsdk.query.subscription.SubscriptionQueryResponse;
import net.rim.pushsdk.query.subscription.SubscriptionQueryResult;
import net.rim.pushsdk.query.subscription.SubscriptionQueryService;
import net.rim.pushsdk.subscription.InvalidSubStatusException;
import net.rim.pushsdk.subscription.PPGCommunicationFailureException;
import net.rim.pushsdk.subscription.SubDoesNotExistException;
import net.rim.pushsdk.subscription.SubscriberPartial;
import net.rim.pushsdk.subscription.SubscriberStatus;
import net.rim.pushsdk.subscription.SubscriptionType;
import net.rim.pushsdk.subscription.cp.CPSubscriptionFailureException;
import net.rim.pushsdk.subscription.web.SuspendRequest;
import net.rim.pushsdk.subscription.web.UnsubscribeRequest;

import org.apache.log4j.Logger;

/**
 * Handles syncing Subscriptions for a given push application.  In general, the 
 *   subscriptions that will be synced will be obtained using an address and a status.
 *
 */
public class SubSyncByAddressManager extends SubscriberSyncManager {
    
    /**
     * Counts requests for the debug log only; it is incremented only while debug logging is
     * enabled.
     */
    private int count = 0;
       
    private static final Logger log = LogFactory.getLogger(SubSyncByAddressManager.class);
        
    private SubscriptionQueryService subscriptionQueryService;

    private SubSyncByAddressDAO subSyncByAddressDAO;
    
    /**
     * Null until setPushSDKProperties creates it, so that setter must run before any sync.
     */
    private BlockingQueue<SyncRequest> syncByAddressQueue;
    
    /**
     * Carries one batch from the reading loop to a task: the addresses to query, the
     * address-to-subscriber-id map that maps each PPG result back to an SDK subscriber, and the
     * status every subscriber in the batch was read with.
     */
    private class SyncRequest {
        private Set<String> addresses;
        private Map<String,String> addressSubIdMap;
        private SubscriberStatus status;
        
        public SyncRequest() {
        }
        
        public SyncRequest(Set<String> addresses, Map<String,String> addressSubIdMap, 
                SubscriberStatus status) {
            this.addresses = addresses;
            this.addressSubIdMap = addressSubIdMap;
            this.status = status;
        }

        public Set<String> getAddresses() {
            return addresses;
        }

        public void setAddresses(Set<String> addresses) {
            this.addresses = addresses;
        }

        public Map<String, String> getAddressSubIdMap() {
            return addressSubIdMap;
        }

        public void setAddressSubIdMap(Map<String, String> addressSubIdMap) {
            this.addressSubIdMap = addressSubIdMap;
        }

        public void setStatus(SubscriberStatus status) {
            this.status = status;
        }

        public SubscriberStatus getStatus() {
            return status;
        }        
    }
    
    @Override
    public void setPushSDKProperties(PushSDKProperties pushSDKProperties) {
        super.setPushSDKProperties(pushSDKProperties);
        
        // The capacity comes from the properties after the superclass setter has run, and each
        // call replaces the queue with a new, empty one.
        this.syncByAddressQueue = new LinkedBlockingQueue<SyncRequest>(this.pushSDKProperties.getSubscriptionPPGSyncQueueSize());
    }

    public void setSubscriptionQueryService(
            SubscriptionQueryService subscriptionQueryService) {
        this.subscriptionQueryService = subscriptionQueryService;
    }

    /**
     * Injects the DAO that reads the subscribers to sync.
     *
     * @param subSyncByAddressDAO the sync DAO
     */
    public void setSubSyncByAddressDAO(SubSyncByAddressDAO subSyncByAddressDAO) {
        this.subSyncByAddressDAO = subSyncByAddressDAO;
    }

    /**
     * Syncs the subscribers of one push application with the PPG. For each status the subscribers
     * are read in batches of the configured size, each batch is queued with processSyncRequest,
     * and once every batch has run their failures are merged into one result.
     *
     * @param pushAppId the push application id
     * @param pushAppPassword the push application password, for the PPG
     * @return the updates that could not be applied
     * @throws PushSDKException if the subscribers cannot be read or a batch fails as a whole
     */
    public SubscriberSyncResult syncSubscribers(String pushAppId, String pushAppPassword) throws PushSDKException {
        // Kept in inherited fields because tasks get no arguments; call and the result handlers
        // read the id and password from here.
        this.pushAppId = pushAppId;
        this.pushAppPassword = pushAppPassword;
        // A batch is sent as soon as its map reaches this size: with 100 and 250 matching
        // subscribers, batches of 100 and 100 go from inside the loop and the last 50 from the
        // check after it.
        int batchSize = pushSDKProperties.getSubscriptionPPGSyncBatchSize();
        try {
            // Each status gets its own query and is closed before the next, so the DAO never holds
            // two result sets at once.
            for (SubscriberStatus status : SubscriberStatus.values()) {
                try {
                    subSyncByAddressDAO.prepareFindByAppIdAndStatus(pushAppId, status);
                    // A batch's addresses are the keys of its address -> subscriber id map; each
                    // batch gets a new map, so the key set handed on is never changed afterwards.
                    Map<String, String> addressSubIdMap = new HashMap<String, String>();
                    SubscriberPartial subscriber;
                    while ((subscriber = subSyncByAddressDAO.getNextResult()) != null) {
                        // A later subscriber with an address already in the map replaces the
                        // earlier id, so only the last one read for that address is synced, and
                        // the batch fills more slowly.
                        addressSubIdMap.put(subscriber.getAddress(), subscriber.getId());
                        // Size after a put is at least 1, so a batch size of 0 or less never
                        // matches and every row of that status goes out in the single batch after
                        // the loop.
                        if (addressSubIdMap.size() == batchSize) {
                            processSyncRequest(addressSubIdMap.keySet(), addressSubIdMap, status);
                            addressSubIdMap = new HashMap<String, String>();
                        }
                    }
                    if (!addressSubIdMap.isEmpty()) {
                        processSyncRequest(addressSubIdMap.keySet(), addressSubIdMap, status);
                    }
                } finally {
                    // Runs whether reading succeeded or threw, so each status's resources are
                    // released before the next status is prepared.
                    subSyncByAddressDAO.close();
                }
            }

            // Merging starts only after every batch has been queued; future.get blocks on each
            // batch in submission order.
            SubscriberSyncResult syncResult = new SubscriberSyncResult();
            for (Future<SubscriberSyncResult> future : futureList) {
                SubscriberSyncResult batchResult = future.get();
                syncResult.getSdkSubscriberUpdateFailures().addAll(batchResult.getSdkSubscriberUpdateFailures());
                syncResult.getPpgSubscriberUpdateFailures().addAll(batchResult.getPpgSubscriberUpdateFailures());
            }
            return syncResult;
        } catch (SQLException e) {
            throw new PushSDKException(e);
        } catch (InterruptedException e) {
            throw new PushSDKException(e);
        } catch (ExecutionException e) {
            // Passes on the exception the batch task threw rather than the executor's wrapper
            // around it.
            throw new PushSDKException(e.getCause());
        } finally {
            // Clears the inherited list on success and on failure, so a later sync never waits on
            // or merges futures from this one.
            futureList.clear();
        }
    }
    
    public void processSyncRequest(Set<String> addresses, Map<String,String> addressSubIdMap, SubscriberStatus status) throws PushSDKException {
        try {            
            // put blocks while the queue is full, so reading waits until running tasks take
            // requests off it; an interrupt during that wait ends the sync as a PushSDKException.
            syncByAddressQueue.put(new SyncRequest(addresses, addressSubIdMap, status));
        } catch (InterruptedException e) {
            throw new PushSDKException(e);
        } 
        
        // One task is submitted for each request put, which is what lets call rely on the queue.
        Future<SubscriberSyncResult> future = executor.submit(this);
        futureList.add(future);
    }

    @Override
    public SubscriberSyncResult call() throws Exception {

        // Takes the head request without waiting. Every task is submitted only after a put, so a
        // request is always there, though it may be a different batch from the one put just before
        // this task.
        SyncRequest req = syncByAddressQueue.poll();
        if (log.isDebugEnabled()) {
            count++;
            log.debug("New Sync Request " + count + ": addressCount=" + req.getAddresses().size());               
        }
  
        // One PPG query covers the whole batch, and its results are matched back to subscribers by
        // address.
        SubscriptionQueryResponse subQueryResponse = subscriptionQueryService.querySubscriptionStatus(
                pushAppId, pushAppPassword, req.getAddresses());

        // The status the batch was read with picks the handler; any status other than ACTIVE or
        // SUSPENDED takes the last branch, which needs only the addresses.
        if (req.getStatus() == SubscriberStatus.ACTIVE) {
            return processActiveSyncResults(req.getAddressSubIdMap(), subQueryResponse.getResults());
        }
        else if (req.getStatus() == SubscriberStatus.SUSPENDED) {
            return processSuspendedSyncResults(req.getAddressSubIdMap(), subQueryResponse.getResults());
        }
        else { // INACTIVE
            return processInactiveSyncResults(subQueryResponse.getResults());
        }
    }

    /**
     * Handles subscribers the SDK holds as active. An UNKNOWN or UNSUBSCRIBED result on the PPG
     * leads to an SDK unsubscribe, and SUSPENDED leads to an SDK suspend. Any other result needs
     * no change. When an SDK call throws, the error is logged and recorded as an SDK failure, and
     * the loop goes on with the next result.
     */
    private SubscriberSyncResult processActiveSyncResults(Map<String,String> addressSubIdMap, Set<SubscriptionQueryResult> results) {
        
        SubscriberSyncResult subscriberSyncResult = new SubscriberSyncResult();
                
        for (SubscriptionQueryResult result : results) {
            // Null when the PPG returns an address that is not a key of this batch's map.
            String subscriberId = addressSubIdMap.get(result.getAddress());
            // Set just before each SDK call, so a recorded failure names the action that was being
            // attempted.
            SubscriptionType subscriptionType = null;
            try {
                // the address is unknown by the PPG so the subscriber needs to be unsubscribed from the SDK
                if (result.getStatus() == SubQueryResultStatus.UNKNOWN) {
                    log.warn(new StringBuilder().append("The address ").append(result.getAddress())
                        .append(" could not be found on the PPG during a subscriber sync for the push application ")
                        .append(pushAppId).append(".  Subscriber with id ").append(subscriberId)
                        .append(" will be unsubscribed from the SDK.  Deletion of the subscriber is recommended ")
                        .append("using the deleteInactiveSubscription method.")
                        .toString());
                    subscriptionType = SubscriptionType.UNSUBSCRIBE;                        
                    subscriptionService.unsubscribe(new UnsubscribeRequest(pushAppId, subscriberId));
                }
                // suspend the subscriber
                else if (result.getStatus() == SubQueryResultStatus.SUSPENDED) {
                    subscriptionType = SubscriptionType.SUSPEND;
                    subscriptionService.suspendSubscription(new SuspendRequest(pushAppId, subscriberId));
                }
                // the address has been unsubscribed and the subscriber needs to be unsubscribed from the SDK
                else if (result.getStatus() == SubQueryResultStatus.UNSUBSCRIBED) {
                    subscriptionType = SubscriptionType.UNSUBSCRIBE;
                    subscriptionService.unsubscribe(new UnsubscribeRequest(pushAppId, subscriberId));
                }
            }
            catch (InvalidPushAppException e) {
                // Every catch here records the same SDK failure and goes on to the next result;
                // only the exception name in the log differs.
                subscriberSyncResult.addSdkSubscriberUpdateFailure(
                        new SDKSubscriberUpdateFailure(subscriptionType, pushAppId, subscriberId));  
                log.error("InvalidPushAppException caught for appId=" + pushAppId + ", subId=" + subscriberId 
                        + ", subType=" + subscriptionType + ": ", e);
            }
            catch (SubDoesNotExistException e) {
                subscriberSyncResult.addSdkSubscriberUpdateFailure(
                        new SDKSubscriberUpdateFailure(subscriptionType, pushAppId, subscriberId));  
                log.error("SubDoesNotExistException caught for appId=" + pushAppId + ", subId=" + subscriberId 
                        + ", subType=" + subscriptionType + ": ", e);
            } catch (InvalidSubStatusException e) {
                subscriberSyncResult.addSdkSubscriberUpdateFailure(
                        new SDKSubscriberUpdateFailure(subscriptionType, pushAppId, subscriberId));  
                log.error("InvalidSubStatusException caught for appId=" + pushAppId + ", subId=" + subscriberId 
                        + ", subType=" + subscriptionType + ": ", e);
            }
            catch (CPSubscriptionFailureException e) {
                subscriberSyncResult.addSdkSubscriberUpdateFailure(
                        new SDKSubscriberUpdateFailure(subscriptionType, pushAppId, subscriberId));  
                log.error("CPSubscriptionFailureException caught for appId=" + pushAppId + ", subId=" + subscriberId 
                        + ", subType=" + subscriptionType + ": ", e);
            }
            catch (PushSDKException e) {
                subscriberSyncResult.addSdkSubscriberUpdateFailure(
                        new SDKSubscriberUpdateFailure(subscriptionType, pushAppId, subscriberId));  
                log.error("PushSDKException caught for appId=" + pushAppId + ", subId=" + subscriberId 
                        + ", subType=" + subscriptionType + ": ", e);                
            }            
        }
        
        return subscriberSyncResult;
    }

    /**
     * Handles subscribers the SDK holds as suspended. UNKNOWN or UNSUBSCRIBED on the PPG
     * unsubscribes them in the SDK. ACTIVE on the PPG is corrected on the PPG side, by sending it
     * a suspend for that address.
     */
    private SubscriberSyncResult processSuspendedSyncResults(Map<String,String> addressSubIdMap, Set<SubscriptionQueryResult> results) {
        
        SubscriberSyncResult subscriberSyncResult = new SubscriberSyncResult();
                
        for (SubscriptionQueryResult result : results) {
            String subscriberId = addressSubIdMap.get(result.getAddress());
            SubscriptionType subscriptionType = null;

            try {
                // the address is unknown by the PPG so the subscriber needs to be unsubscribed from the SDK
                if (result.getStatus() == SubQueryResultStatus.UNKNOWN) {
                    log.warn(new StringBuilder().append("The address ").append(result.getAddress())
                        .append(" could not be found on the PPG during a subscriber sync for the push application ")
                        .append(pushAppId).append(".  Subscriber with id ").append(subscriberId)
                        .append(" will be unsubscribed from the SDK.  Deletion of the subscriber is recommended ")
                        .append("using the deleteInactiveSubscription method.")
                        .toString());
                    subscriptionType = SubscriptionType.UNSUBSCRIBE;
                    subscriptionService.unsubscribe(new UnsubscribeRequest(pushAppId, subscriberId));
                }
                // the address is active but needs to be suspended
                else if (result.getStatus() == SubQueryResultStatus.ACTIVE) {
                    subscriptionType = SubscriptionType.SUSPEND;
                    // Here the SDK record is left unchanged and only the PPG is notified, so a
                    // failure is recorded with the password and address that this call was given.
                    subscriptionService.notifyPPG(SubscriptionType.SUSPEND, pushAppId, pushAppPassword, result.getAddress());
                } 
                // the address has been unsubscribed and the subscriber needs to be unsubscribed from the SDK
                else if (result.getStatus() == SubQueryResultStatus.UNSUBSCRIBED) {
                    subscriptionType = SubscriptionType.UNSUBSCRIBE;
                    subscriptionService.unsubscribe(new UnsubscribeRequest(pushAppId, subscriberId));
                }
            }
            catch (InvalidPushAppException e) {
                subscriberSyncResult.addSdkSubscriberUpdateFailure(
                        new SDKSubscriberUpdateFailure(subscriptionType, pushAppId, subscriberId));  
                log.error("InvalidPushAppException caught for appId=" + pushAppId + ", subId=" + subscriberId 
                        + ", subType=" + subscriptionType + ": ", e);
            }
            catch (SubDoesNotExistException e) {
                subscriberSyncResult.addSdkSubscriberUpdateFailure(
                        new SDKSubscriberUpdateFailure(subscriptionType, pushAppId, subscriberId));  
                log.error("SubDoesNotExistException caught for appId=" + pushAppId + ", subId=" + subscriberId 
                        + ", subType=" + subscriptionType + ": ", e);
            }
            catch (CPSubscriptionFailureException e) {
                subscriberSyncResult.addSdkSubscriberUpdateFailure(
                        new SDKSubscriberUpdateFailure(subscriptionType, pushAppId, subscriberId));  
                log.error("CPSubscriptionFailureException caught for appId=" + pushAppId + ", subId=" + subscriberId 
                        + ", subType=" + subscriptionType + ": ", e);
            }
            catch (PushSDKException e) {
                subscriberSyncResult.addSdkSubscriberUpdateFailure(
                        new SDKSubscriberUpdateFailure(subscriptionType, pushAppId, subscriberId));  
                log.error("PushSDKException caught for appId=" + pushAppId + ", subId=" + subscriberId 
                        + ", subType=" + subscriptionType + ": ", e);                
            }
            catch (PPGCommunicationFailureException e) {
                // Only this catch yields a PPG failure; every other catch records an SDK failure
                // keyed by subscriber id.
                subscriberSyncResult.addPpgSubscriberUpdateFailure(
                        new PPGSubscriberUpdateFailure(subscriptionType, pushAppId, pushAppPassword, result.getAddress()));  
                log.error("PPGCommunicationFailureException caught for appId=" + pushAppId + ", address=" 
                        + result.getAddress() + ", subType=" + subscriptionType + ": ", e);                
            }            
        }
        
        return subscriberSyncResult;
    }
    
    /**
     * Handles inactive subscribers without changing anything in the SDK. An address the PPG still
     * lists as ACTIVE or SUSPENDED is sent an unsubscribe, UNKNOWN only logs a warning, and other
     * results are ignored. No subscriber ids are needed, which is why call passes this handler
     * only the results.
     */
    private SubscriberSyncResult processInactiveSyncResults(Set<SubscriptionQueryResult> results) {
        
        SubscriberSyncResult subscriberSyncResult = new SubscriberSyncResult();
                
        for (SubscriptionQueryResult result : results) {

            // the address is unknown by the PPG; only a warning is logged
            if (result.getStatus() == SubQueryResultStatus.UNKNOWN) {
                log.warn(new StringBuilder().append("The address ").append(result.getAddress())
                    .append(" could not be found on the PPG during a subscriber sync for the push application ")
                    .append(pushAppId)
                    .append(".  It is recommended that subscribers in the SDK using this address should be deleted ")
                    .append("using the deleteInactiveSubscription method.")
                    .toString());
            } else if (result.getStatus() == SubQueryResultStatus.ACTIVE || result.getStatus() == SubQueryResultStatus.SUSPENDED) {
                try {
                    // Only a PPG communication failure is caught here; it is recorded as an
                    // UNSUBSCRIBE failure for the address, and the loop continues with the next
                    // result.
                    subscriptionService.notifyPPG(SubscriptionType.UNSUBSCRIBE, pushAppId, pushAppPassword, result.getAddress());
                }
                catch (PPGCommunicationFailureException e) {
                    subscriberSyncResult.addPpgSubscriberUpdateFailure(
                            new PPGSubscriberUpdateFailure(SubscriptionType.UNSUBSCRIBE, pushAppId, pushAppPassword, result.getAddress()));  
                    log.error("PPGCommunicationFailureException caught for appId=" + pushAppId + ", address=" 
                            + result.getAddress() + ", subType=" + SubscriptionType.UNSUBSCRIBE + ": ", e);                
                }        
            }
        }
        
        return subscriberSyncResult;
    }
}
