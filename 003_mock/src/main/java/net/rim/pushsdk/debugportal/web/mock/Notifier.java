/*
 * Runs as one background task per queued notification: each run takes one PushMessageControl from
 * the servlet's static resultNotificationQueue and POSTs one PAP result-notification per address
 * to that control's notify URL. BISPpgMockServlet.doPost puts an entry into the queue and then
 * submits a new Notifier, so tasks and queue entries are created in matching numbers.
 */
package net.rim.pushsdk.debugportal.web.mock;

import java.io.ByteArrayOutputStream;
import java.util.List;

import net.rim.pushsdk.commons.CommonsBeanLocator;
import net.rim.pushsdk.commons.http.HttpClient;
import net.rim.pushsdk.pap.MessageState;
import net.rim.pushsdk.pap.control.AddressList;
import net.rim.pushsdk.pap.control.PushMessageControl;

/**
 * This class takes <code>PushMessageControl</code> data from the internal
 * resultNotificationQueue and sends a notification via HTTP to the URL listed as
 * part of the PushMessageControl.
 */
public class Notifier implements Runnable {
       
    // Template	
    private static final String NOTIFICATION_MESSAGE = "<?xml version=\"1.0\"?>\n" +
        "<!DOCTYPE pap PUBLIC \"-//WAPFORUM//DTD PAP 2.0//EN\" \"http://www.openmobilealliance.org/tech/DTD/pap_2.0.dtd\">\n" +
        "<pap><resultnotification-message push-id=\"%PUSH_ID%\" sender-address=\"http://127.0.0.1:8080/mss/PD_pushRequest\" " +
        "sender-name=\"RIM Push-Data Service\" received-time=\"2009-08-27T18:53:10Z\" event-time=\"2009-08-27T18:53:10Z\" " +
        "message-state=\"" + MessageState.DELIVERED + "\" code=\"%CODE%\" desc=\"%DESC%\">\n" +
        "<address address-value=\"%ADDRESS%\"/><quality-of-service delivery-method=\"confirmed\" network=\"\" " +
        "network-required=\"false\" bearer=\"\" bearer-required=\"false\"/></resultnotification-message></pap>";
    
    /**
     * These fill the code and desc attributes and match the values in the servlet's push response.
     */
    private static final String CODE = "1001";
    private static final String DESC = "The request has been accepted for processing.";
    	
    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            HttpClient client = CommonsBeanLocator.getHttpClient();
            // poll does not wait. Because it takes the queue head, this task may handle an entry
            // queued by a different request. On an empty queue it returns null, and the resulting
            // exception is caught below.
            PushMessageControl pushMessageControl = BISPpgMockServlet.resultNotificationQueue.poll();
            
            // Create a result-notification message for each address
            AddressList addresses = pushMessageControl.getAddresses();
            List<String> addressList = addresses.toList();
            // An empty address list sends nothing. Since the catch is outside the loop, one failed
            // send skips all remaining addresses.
            for (String address : addressList) {
                String papXml = NOTIFICATION_MESSAGE;
                
                // Add data to response
                papXml = papXml.replace("%PUSH_ID%", pushMessageControl.getPushId());
                papXml = papXml.replace("%CODE%", CODE);
                papXml = papXml.replace("%DESC%", DESC);
                papXml = papXml.replace("%ADDRESS%", address);
                
                // Send the result-notification for this address
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // getBytes uses the platform default charset.
                output.write(papXml.getBytes());
                // The URL is the servlet's base notify URL plus the requested path, with &amp;
                // already turned into &.
                client.transmitPOST(
                    pushMessageControl.getPpgNotifyRequestedTo(), // URL
                    output,
                    "application/xml",
                    null,
                    null,
                    null);
            }
        } catch (Throwable e) {
            // Failures go to standard error, not to the logger.
            e.printStackTrace();
        }
	}
}
