package net.rim.pushsdk.subscription;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import net.rim.pushsdk.commons.LogFactory;
import net.rim.pushsdk.commons.PushSDKException;
import net.rim.pushsdk.commons.http.HttpClient;
import net.rim.pushsdk.subscription.web.SuspendRequest;
import net.rim.pushsdk.subscription.web.UnsubscribeRequest;

import org.apache.log4j.Logger;

/**
 * Implementation of {@code SubscriptionService} over the subscription DAO and, for the PPG, an
 * {@code HttpClient}. A change is told to the PPG as a form POST of its type and address,
 * authenticated as the push application.
 */
public class SubscriptionServiceImpl implements SubscriptionService {

    private static final Logger log = LogFactory.getLogger(SubscriptionServiceImpl.class);

    private SubscriptionDAO subscriptionDAO;

    private HttpClient httpClient;

    private String ppgNotifyUrl;

    /**
     * Injects the subscription DAO.
     *
     * @param subscriptionDAO the subscription DAO
     */
    public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO) {
        this.subscriptionDAO = subscriptionDAO;
    }

    /**
     * Injects the HTTP client used to reach the PPG.
     *
     * @param httpClient the HTTP client
     */
    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Sets the PPG URL that subscription changes are posted to.
     *
     * @param ppgNotifyUrl the URL
     */
    public void setPpgNotifyUrl(String ppgNotifyUrl) {
        this.ppgNotifyUrl = ppgNotifyUrl;
    }

    @Override
    public void unsubscribe(UnsubscribeRequest unsubRequest) throws PushSDKException {
        SubscriberPartial subscriber = findSubscriber(unsubRequest.getPushApplicationId(),
                unsubRequest.getSubscriberId());
        if (subscriber.getStatus() == SubscriberStatus.INACTIVE) {
            throw new InvalidSubStatusException("Subscriber is already inactive: " + subscriber);
        }
        subscriptionDAO.unsubscribe(unsubRequest);
    }

    @Override
    public void suspendSubscription(SuspendRequest suspRequest) throws PushSDKException {
        SubscriberPartial subscriber = findSubscriber(suspRequest.getPushApplicationId(),
                suspRequest.getSubscriberId());
        if (subscriber.getStatus() != SubscriberStatus.ACTIVE) {
            throw new InvalidSubStatusException("Only an active subscriber can be suspended: " + subscriber);
        }
        subscriptionDAO.suspend(suspRequest);
    }

    @Override
    public void notifyPPG(SubscriptionType type, String pushAppId, String pushAppPassword, String address)
            throws PPGCommunicationFailureException {
        log.info("Notifying the PPG: type=" + type + ", pushAppId=" + pushAppId + ", address=" + address);
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("type=" + type + "&address=" + URLEncoder.encode(address, "UTF-8")).getBytes("UTF-8"));
            httpClient.transmitPOST(ppgNotifyUrl, body, "application/x-www-form-urlencoded", pushAppId,
                    pushAppPassword, null);
        } catch (IOException e) {
            throw new PPGCommunicationFailureException("Could not notify the PPG at " + ppgNotifyUrl, e);
        }
    }

    private SubscriberPartial findSubscriber(String pushAppId, String subscriberId) throws SubDoesNotExistException {
        SubscriberPartial subscriber = subscriptionDAO.findByAppIdAndIdPartial(pushAppId, subscriberId);
        if (subscriber == null) {
            throw new SubDoesNotExistException("Subscriber does not exist: pushAppId=" + pushAppId
                    + ", subscriberId=" + subscriberId);
        }
        return subscriber;
    }
}
