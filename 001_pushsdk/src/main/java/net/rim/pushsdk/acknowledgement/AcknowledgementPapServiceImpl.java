package net.rim.pushsdk.acknowledgement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.pushsdk.commons.LogFactory;
import net.rim.pushsdk.pap.PapService;
import net.rim.pushsdk.pap.StatusCode;
import net.rim.pushsdk.push.request.PushRequestDetail;

import org.apache.log4j.Logger;

/**
 * The acknowledgement PAP service: reads the push id, address and status code of a result
 * notification, hands them to the notification listener and answers the PPG. The message is read
 * with regular expressions, so its DTD is never fetched.
 */
public class AcknowledgementPapServiceImpl implements PapService {

    private static final Logger log = LogFactory.getLogger(AcknowledgementPapServiceImpl.class);

    private static final Pattern PUSH_ID = Pattern.compile("push-id=\"(.*?)\"");
    private static final Pattern ADDRESS = Pattern.compile("address-value=\"(.*?)\"");
    private static final Pattern CODE = Pattern.compile("\\scode=\"(\\d+)\"");

    private static final String RESPONSE_MESSAGE = "<?xml version=\"1.0\"?>\n"
        + "<!DOCTYPE pap PUBLIC \"-//WAPFORUM//DTD PAP 2.0//EN\" \"http://www.openmobilealliance.org/tech/DTD/pap_2.0.dtd\">\n"
        + "<pap><resultnotification-response push-id=\"%PUSH_ID%\" code=\"" + StatusCode.OK.getCode()
        + "\" desc=\"The request succeeded.\"><address address-value=\"%ADDRESS%\"/>"
        + "</resultnotification-response></pap>";

    private NotificationListenerService notificationListenerService;

    /**
     * Injects the listener that the notifications are handed to.
     *
     * @param notificationListenerService the notification listener service
     */
    public void setNotificationListenerService(NotificationListenerService notificationListenerService) {
        this.notificationListenerService = notificationListenerService;
    }

    /**
     * @throws IllegalArgumentException if the message is not a result notification
     */
    @Override
    public String handleResultNotification(String resultNotification) {
        if (!resultNotification.contains("<resultnotification-message")) {
            throw new IllegalArgumentException("Not a result notification: " + resultNotification);
        }
        PushRequestDetail notification = new PushRequestDetail();
        notification.setId(find(PUSH_ID, resultNotification));
        notification.setAddress(find(ADDRESS, resultNotification));
        notification.setStatusCode(StatusCode.fromCode(Integer.parseInt(find(CODE, resultNotification))));
        log.info("Result notification received: " + notification);

        notificationListenerService.onNotification(notification);

        return RESPONSE_MESSAGE.replace("%PUSH_ID%", notification.getId())
                .replace("%ADDRESS%", notification.getAddress());
    }

    private static String find(Pattern pattern, String message) {
        Matcher matcher = pattern.matcher(message);
        if (!matcher.find()) {
            throw new IllegalArgumentException("No " + pattern + " in the result notification: " + message);
        }
        return matcher.group(1);
    }
}
