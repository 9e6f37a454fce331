/*
 * Boots the web application in an embedded Jetty on a free port and drives it over HTTP. It sends
 * a PAP push to the mock PPG, posts a result notification straight to the notification servlet,
 * and sends a push without a push id. A temporary override descriptor gives the mock servlet this
 * server's base URL. The in-memory push store is taken from the web app's Spring context, so a
 * test can seed request details before posting and then read the count store. The first test polls
 * for that count instead of reading it once.
 */
package net.rim.pushsdk.acknowledgement.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.rim.pushsdk.commons.http.HttpClientImpl;
import net.rim.pushsdk.pap.StatusCode;
import net.rim.pushsdk.push.request.PushMemoryDataStore;
import net.rim.pushsdk.push.request.PushMemoryDataStore.PushRequestDetailPrimaryKey;
import net.rim.pushsdk.push.request.PushRequestDetail;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Starts the web app from its own web.xml, with the mock PPG notifying this server's port.
 */
public class NotificationEndToEndTest {

    private static Server server;
    private static String baseUrl;
    private static PushMemoryDataStore store;

    @BeforeClass
    public static void startWebApp() throws Exception {
        // The port is chosen before anything starts, because the override descriptor must already
        // contain the base URL built from it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        baseUrl = "http://localhost:" + port;
        File override = File.createTempFile("override-web", ".xml");
        override.deleteOnExit();
        FileWriter writer = new FileWriter(override);
        // The override adds the base.notify.url init parameter to the mock servlet declared in the
        // app's own web.xml.
        writer.write("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\"><servlet>"
                + "<servlet-name>BISPpgMockServlet</servlet-name><init-param><param-name>base.notify.url</param-name>"
                + "<param-value>" + baseUrl + "</param-value></init-param></servlet></web-app>");
        writer.close();

        server = new Server(port);
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
        webApp.setOverrideDescriptor(override.getPath());
        // With parent-first loading, classes the test shares with the app, such as
        // PushMemoryDataStore, come from one loader, so the lookup by class below matches the
        // app's bean.
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        // The store can only be fetched after start, once the web app's Spring context exists.
        store = WebApplicationContextUtils.getRequiredWebApplicationContext(webApp.getServletContext())
                .getBean(PushMemoryDataStore.class);
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        server.stop();
    }

    private static String post(String path, String body) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(body.getBytes("UTF-8"));
        return new HttpClientImpl().transmitPOST(baseUrl + path, data, "application/xml", null, null, null);
    }

    private static PushRequestDetail detail(String address) {
        PushRequestDetail detail = new PushRequestDetail();
        detail.setId("push-1");
        detail.setAddress(address);
        // The key pairs the push id with an address, matching the push-id and address values in
        // the posted PAP body.
        store.getRequestDetailStore().put(new PushRequestDetailPrimaryKey("push-1", address), detail);
        return detail;
    }

    @Test
    public void mockPushIsAcknowledgedProcessedCountedAndMonitored() throws Exception {
        PushRequestDetail first = detail("2100000a");
        PushRequestDetail second = detail("2100000b");

        // The ppg-notify-requested-to path, /notification, points the mock's notifications for
        // this push at the notification servlet.
        String answer = post("/mock/pap", "<?xml version=\"1.0\"?><pap><push-message push-id=\"push-1\" "
                + "ppg-notify-requested-to=\"/notification\"><address address-value=\"2100000a\"/>"
                + "<address address-value=\"2100000b\"/></push-message></pap>");
        assertTrue(answer, answer.contains("<push-response push-id=\"push-1\""));

        // Polls at most 100 times, 100 ms apart (about ten seconds), until the count for push-1
        // reaches 2, one per address.
        for (int i = 0; i < 100 && !Integer.valueOf(2).equals(store.getCountStore().get("push-1")); i++) {
            Thread.sleep(100);
        }
        assertEquals(Integer.valueOf(2), store.getCountStore().get("push-1"));
        // Both seeded details end with status ACCEPTED.
        assertEquals(StatusCode.ACCEPTED, first.getStatusCode());
        assertEquals(StatusCode.ACCEPTED, second.getStatusCode());

        MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
        ObjectName monitor = new ObjectName("bean:name=BPSSMonitor");
        assertTrue((Integer) mbeans.getAttribute(monitor, "NotificationListenerThreadPoolSize") > 0);
        assertTrue((Integer) mbeans.getAttribute(monitor, "NotificationProcessorThreadPoolSize") > 0);
        // The statistics queue must be empty once both notifications have been processed.
        assertEquals(0, mbeans.getAttribute(monitor, "PushStatsQueueSize"));
    }

    @Test
    public void notificationServletAnswersAResultNotification() throws Exception {
        // No details are seeded for push-2; the test only checks that the push id and code 1000
        // come back in the response.
        String answer = post("/notification", "<pap><resultnotification-message push-id=\"push-2\" code=\"1000\">"
                + "<address address-value=\"2100000c\"/></resultnotification-message></pap>");
        assertTrue(answer, answer.contains("<resultnotification-response push-id=\"push-2\" code=\"1000\""));
    }

    @Test
    public void pushWithoutPushIdAnswersAnEmptyPushId() throws Exception {
        // A push-message without a push-id is still answered, with an empty push-id attribute.
        String answer = post("/mock/pap", "<pap><push-message></push-message></pap>");
        assertTrue(answer, answer.contains("push-id=\"\""));
    }
}
