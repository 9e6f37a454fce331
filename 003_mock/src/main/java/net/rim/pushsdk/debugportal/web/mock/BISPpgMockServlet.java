package net.rim.pushsdk.debugportal.web.mock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.pushsdk.commons.LogFactory;
import net.rim.pushsdk.pap.control.AddressList;
import net.rim.pushsdk.pap.control.PushMessageControl;

import org.apache.log4j.Logger;

/**
 * Mock PPG servlet. This servlet receives push messages in PAP format and returns
 * a Push_Response message in PAP format.
 */
public class BISPpgMockServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    
    // Logger
    private static final Logger log = LogFactory.getLogger(BISPpgMockServlet.class);
        
    // Push response template, return code and description
    private static final String PUSH_RESPONSE_MESSAGE = 
        "<?xml version=\"1.0\"?>\n" +
        "<!DOCTYPE pap PUBLIC \"-//WAPFORUM//DTD PAP 2.0//EN\" \"http://www.openmobilealliance.org/tech/DTD/pap_2.0.dtd\">\n" +
        "<pap><push-response push-id=\"%PUSH_ID%\" sender-address=\"http://127.0.0.1:8080/mss/PD_pushRequest\" " +
        "sender-name=\"RIM Push-Data Service\" reply-time=\"2009-08-27T18:53:10Z\">" +
        "<response-result code=\"%CODE%\" desc=\"%DESC%\"></response-result></push-response></pap>";
    private static final String CODE = "1001";
    private static final String DESC = "The request has been accepted for processing.";
    private static String BASE_NOTIFY_URL = null; // Root notification URL
    private static int NUMBER_NOTIFIER_THREADS = 20; // Number of notification threads
        
    protected static BlockingQueue<PushMessageControl> resultNotificationQueue; // Result notification queue (PushMessageControl)
    protected static ThreadPoolExecutor executor; // Thread executor service
        
    /**
     * @throws ServletException
     * @see javax.servlet.GenericServlet#init()
     */
    public void init() throws ServletException {
        super.init();
        // Optional flag; an absent or blank value leaves notifications off and skips all setup
        // below.
        String sendNotificationsParamValue = getServletConfig().getInitParameter("send.notifications");
        if (sendNotificationsParamValue != null && !sendNotificationsParamValue.trim().equals("")) {
            // Boolean.valueOf is true only for "true" in any letter case; any other text disables
            // notifications.
            Boolean sendNotifications = Boolean.valueOf(sendNotificationsParamValue);
            if (sendNotifications) {
                
                // Get the base notify URL (required)
                String baseNotifyURL = getServletConfig().getInitParameter("base.notify.url");
                // The base URL is required only when notifications are on, because every
                // notification URL is built by prefixing it.
                if (baseNotifyURL == null || baseNotifyURL.trim().equals("")) {
                    throw new ServletException("Missing required init param base.notify.url");
                }
                // Static state is shared by every instance of this servlet; it is set only here
                // and stays null while notifications are off.
                BASE_NOTIFY_URL = baseNotifyURL;
                
                // Get the number of notifier threads (optional)
                String numberOfNotifierThreads = getServletConfig().getInitParameter("num.notifier.threads");
                if (numberOfNotifierThreads != null) {
                    // A non-numeric or blank value throws NumberFormatException out of init, so
                    // the servlet fails to start.
                    NUMBER_NOTIFIER_THREADS = Integer.valueOf(numberOfNotifierThreads);
                }
                
                // Initialize result notification queue
                resultNotificationQueue = new LinkedBlockingQueue<PushMessageControl>(200000);
                // Core and maximum sizes are equal, so this is a fixed pool of
                // NUMBER_NOTIFIER_THREADS workers; the 60-second keep-alive never retires core
                // threads.
                executor = new ThreadPoolExecutor(
                    NUMBER_NOTIFIER_THREADS,
                    NUMBER_NOTIFIER_THREADS,
                    60,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            }
        }
    }
    
    /**
     * @see javax.servlet.GenericServlet#destroy()
     */
    public void destroy() {
        super.destroy();
        
        // Empty the result notification queue
        if (resultNotificationQueue != null) {
            // Notifications still waiting are discarded, not sent.
            resultNotificationQueue.clear();
        }
        
        // Shutdown the thread services
        if (executor != null) {
            // shutdownNow interrupts running Notifiers and drops tasks that have not started.
            executor.shutdownNow();
        }
    }
        
    /**
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     * @see javax.servlet.http.HttpServlet#doGet(
     *      javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // GET is answered exactly like POST.
        doPost(request, response);
    }

        
    /**
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String pushMessage = "";
        OutputStream out = null;
        try {
            ServletInputStream inputStream = request.getInputStream();
            if (inputStream != null) {
                ByteArrayOutputStream contentStream = new ByteArrayOutputStream(1024);
                byte[] buf = new byte[1024];
                int read;
                // Reads the whole body; the loop ends when read returns 0 or -1.
                while ((read = inputStream.read(buf)) > 0) {
                    contentStream.write(buf, 0, read);
                }
                inputStream.close();
                // The body is always decoded as UTF-8, whatever charset the request declares.
                pushMessage = contentStream.toString("UTF-8");
                if (log.isDebugEnabled()) {
                    log.debug("Received push message: " + pushMessage);
                }
                
                // Parse pushMessage for Push-Message
                PushMessageControl pushMessageControl = parsePushMessage(pushMessage);
                String pushResponse = generatePushResponse(pushMessageControl);
                                                                
                if (log.isDebugEnabled()) {
                    log.debug("Sending response: " + pushResponse);
                }
                response.setContentType("application/xml");
                out = response.getOutputStream();
                // getBytes() encodes with the platform default charset.
                out.write(pushResponse.getBytes());
                out.flush();
                // The push-response is written and closed before the notification is queued, so
                // the sender gets its response before any result notification is attempted.
                out.close();
                
                // Finally queue the result notification, if configured and requested, and let a Notifier send it asynchronously
                if (BASE_NOTIFY_URL != null && pushMessageControl.getPpgNotifyRequestedTo() != null) {
                    // put blocks while the queue is full. Each Notifier takes exactly one item, so
                    // one put per submit keeps the queue and the tasks matched.
                    resultNotificationQueue.put(pushMessageControl);
                    executor.submit(new Notifier());
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the client may already have its response.
            log.error("Exception caught:" + e);
        }        
    }
        

    /**
     * Extracts the push ID, address list and notification URL from the pushMessage and returns a
     * <code>PushMessageControl</code> object holding them
     * @param pushMessage            Raw push message
     * @return PushMessageControl    Parsed push message data
     */
    private static PushMessageControl parsePushMessage(String pushMessage) {
        
        PushMessageControl control = new PushMessageControl();
        
        // Get the push-id
        String pushIdRegex = "push-id=\"(.*?)\"";
        // Only the first push-id is used; the non-greedy group stops at the next quote. If there
        // is none, the response carries push-id="".
        Pattern p = Pattern.compile(pushIdRegex);
        Matcher m = p.matcher(pushMessage);
        boolean found = m.find();
        String pushId = "";
        if (found) {
            pushId = m.group(1);
        }
        control.setPushId(pushId);

        String addressRegex = "address-value=\"(.*?)\"";
        Pattern addressPattern = Pattern.compile(addressRegex);
        Matcher addressMatcher = addressPattern.matcher(pushMessage);
        
        // Get the address list and add it to the PushMessageControl object
        AddressList addressList = new AddressList();
        // Collects every address-value in document order, e.g. address-value="a" ...
        // address-value="b" gives [a, b].
        while (addressMatcher.find()) {
            String address = addressMatcher.group(1);
            addressList.add(address);
        }
        control.setAddresses(addressList);
        
        // Now get the notification URL
        String notifyRegex = "ppg-notify-requested-to=\"(.*?)\"";
        Pattern notifyPattern = Pattern.compile(notifyRegex);
        Matcher notifyMatcher = notifyPattern.matcher(pushMessage);
        boolean notifyURLFound = notifyMatcher.find();
        String notifyURL = null;
        if (notifyURLFound) {
            notifyURL = notifyMatcher.group(1);
        }
        
        // Now prefix the notifyURL with BASE_NOTIFY_URL; without one, no notification was requested
        String notificationURL = notifyURLFound ? (BASE_NOTIFY_URL + notifyURL).replaceAll("&amp;", "&") : null;
        control.setPpgNotifyRequestedTo(notificationURL);

        return control;
    }
    
    /**
     * Generates the push response (contains push ID)
     * @param pushMessageControl parsed push message data
     * @return the push response XML
     */
    private String generatePushResponse(
        PushMessageControl pushMessageControl) {
        
        String papXml = PUSH_RESPONSE_MESSAGE;
        
        // Replace and return it
        papXml = papXml.replace("%PUSH_ID%", pushMessageControl.getPushId());
        papXml = papXml.replace("%CODE%", CODE);
        papXml = papXml.replace("%DESC%", DESC);
        return papXml;
    }
}
