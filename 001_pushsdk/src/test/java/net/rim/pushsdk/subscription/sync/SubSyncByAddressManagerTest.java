/*
 * Runs the by-address subscriber sync against a PPG stub on a local port. The Spring context
 * reaches the stub through system properties set before the context is created. The stub is seeded
 * with PPG statuses keyed by application and address. Each test builds subscribers s1 to s4 under
 * its own application, runs a sync, and checks the resulting SDK statuses, PPG statuses and
 * reported failures. The sync batch size is set to 1, so each batch holds a single address.
 */
package net.rim.pushsdk.subscription.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Set;

import net.rim.pushsdk.query.subscription.SubscriptionQueryResponse;
import net.rim.pushsdk.query.subscription.SubscriptionQueryService;
import net.rim.pushsdk.subscription.PPGCommunicationFailureException;
import net.rim.pushsdk.subscription.SubRDBMSDAOImpl;
import net.rim.pushsdk.subscription.SubscriberStatus;
import net.rim.pushsdk.subscription.SubscriptionServiceImpl;
import net.rim.pushsdk.subscription.SubscriptionType;
import net.rim.pushsdk.subscription.web.SubscribeRequest;
import net.rim.pushsdk.subscription.web.SuspendRequest;
import net.rim.pushsdk.subscription.web.UnsubscribeRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import ppgstub.PpgSubscriptionStub;

public class SubSyncByAddressManagerTest {

    private static PpgSubscriptionStub ppg;
    private static ClassPathXmlApplicationContext context;
    private static SubRDBMSDAOImpl dao;
    private static JdbcTemplate jdbc;

    @BeforeClass
    public static void start() throws Exception {
        // Each entry is application/address=status. For "sync", a1 is SUSPENDED and a3, a4 and a5
        // are ACTIVE on the PPG, while a2 is absent. For "down", a1 and a2 are absent.
        ppg = new PpgSubscriptionStub(0, "sync/a1=SUSPENDED", "sync/a3=ACTIVE", "sync/a4=ACTIVE", "sync/a5=ACTIVE",
                "gone/a1=SUSPENDED", "down/a3=ACTIVE", "down/a4=ACTIVE");
        ppg.start();
        String base = "http://localhost:" + ppg.getPort() + "/subscription/";
        // These properties are set before the context is created, so that its settings can pick
        // them up.
        System.setProperty("ppg.subscription.query.url", base + "query");
        System.setProperty("ppg.subscription.notify.url", base + "notify");
        System.setProperty("subscription.ppg.sync.batch.size", "1");
        context = new ClassPathXmlApplicationContext("pushsdk-context.xml");
        dao = context.getBean("subscriptionDAO", SubRDBMSDAOImpl.class);
        jdbc = new JdbcTemplate(dao.getDataSource());
    }

    @AfterClass
    public static void stop() {
        context.close();
        ppg.stop();
    }

    /** Subscribes s1 to s4 at a1 to a4: s1 and s2 stay ACTIVE, s3 is SUSPENDED, s4 INACTIVE. */
    private static void subscribers(String app) {
        jdbc.update("DELETE FROM push_subscriber WHERE push_app_id = ?", app);
        for (int i = 1; i <= 4; i++) {
            dao.subscribe(new SubscribeRequest(app, "s" + i, "a" + i, "7.0", "9700"));
        }
        dao.suspend(new SuspendRequest(app, "s3"));
        dao.unsubscribe(new UnsubscribeRequest(app, "s4"));
        // The cache is emptied so the sync reads the rows as they are now.
        dao.removeAllFromCache();
    }

    private static SubSyncByAddressManager manager() {
        return context.getBean("subSyncByAddressManager", SubSyncByAddressManager.class);
    }

    private static SubscriberStatus status(String app, String id) {
        return dao.findByAppIdAndId(app, id).getStatus();
    }

    @Test
    public void syncBringsTheSdkAndThePpgIntoLine() throws Exception {
        subscribers("sync");
        // an INACTIVE subscriber whose address an ACTIVE one still uses is left alone
        dao.subscribe(new SubscribeRequest("sync", "s5", "a5", "7.0", "9700"));
        dao.unsubscribe(new UnsubscribeRequest("sync", "s5"));
        dao.subscribe(new SubscribeRequest("sync", "s6", "a5", "7.0", "9700"));

        // s1 is ACTIVE here but SUSPENDED on the PPG, so it becomes SUSPENDED. s2's a2 is unknown
        // to the PPG, so s2 goes INACTIVE. The suspended s3 suspends a3 on the PPG, and the
        // inactive s4 unsubscribes a4. a5 stays ACTIVE because s6 still uses it.
        SubscriberSyncResult result = manager().syncSubscribers("sync", "secret");

        assertTrue(result.getSdkSubscriberUpdateFailures().isEmpty());
        assertTrue(result.getPpgSubscriberUpdateFailures().isEmpty());
        assertEquals(SubscriberStatus.SUSPENDED, status("sync", "s1"));
        assertEquals(SubscriberStatus.INACTIVE, status("sync", "s2"));
        assertEquals("SUSPENDED", ppg.getStatus("sync", "a3"));
        assertEquals("UNSUBSCRIBED", ppg.getStatus("sync", "a4"));
        assertEquals("ACTIVE", ppg.getStatus("sync", "a5"));
        assertEquals(SubscriberStatus.ACTIVE, status("sync", "s6"));
    }

    @Test
    public void subscriberDeletedBeforeItsBatchGivesAnSdkFailure() throws Exception {
        subscribers("gone");
        // Wraps the real query so that s1's row is deleted while the PPG is being queried. The
        // sync then finds no s1 when it applies the suspend that the PPG reported for a1.
        final SubscriptionQueryService ppgQuery = context.getBean(SubscriptionQueryService.class);
        SubSyncByAddressManager manager = manager();
        manager.setSubscriptionQueryService(new SubscriptionQueryService() {
            public SubscriptionQueryResponse querySubscriptionStatus(String pushAppId, String pushAppPassword,
                    Set<String> addresses) throws PPGCommunicationFailureException {
                jdbc.update("DELETE FROM push_subscriber WHERE push_app_id = ? AND id = ?", pushAppId, "s1");
                return ppgQuery.querySubscriptionStatus(pushAppId, pushAppPassword, addresses);
            }
        });

        SubscriberSyncResult result = manager.syncSubscribers("gone", "secret");

        assertEquals(1, result.getSdkSubscriberUpdateFailures().size());
        SDKSubscriberUpdateFailure failure = result.getSdkSubscriberUpdateFailures().get(0);
        assertEquals(SubscriptionType.SUSPEND, failure.getSubscriptionType());
        assertEquals("s1", failure.getSubscriberId());
        // The failed s1 batch does not stop s2, whose address is unknown to the PPG, from being
        // made INACTIVE.
        assertEquals(SubscriberStatus.INACTIVE, status("gone", "s2"));
    }

    @Test
    public void unreachablePpgGivesPpgFailures() throws Exception {
        subscribers("down");
        // Binding to port 0 and closing the socket yields a port with nothing listening, so
        // notifications sent there fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        SubscriptionServiceImpl service = context.getBean(SubscriptionServiceImpl.class);
        // The subscription service is a bean shared through the context, so the finally block
        // restores the notify URL for the other tests.
        service.setPpgNotifyUrl("http://localhost:" + closed.getLocalPort() + "/subscription/notify");
        SubscriberSyncResult result;
        try {
            result = manager().syncSubscribers("down", "secret");
        } finally {
            service.setPpgNotifyUrl(System.getProperty("ppg.subscription.notify.url"));
        }

        // The two PPG changes are suspending a3 for s3 and unsubscribing a4 for s4. Both fail,
        // each carrying the application password, and the stub keeps a3 ACTIVE.
        assertEquals(2, result.getPpgSubscriberUpdateFailures().size());
        for (PPGSubscriberUpdateFailure failure : result.getPpgSubscriberUpdateFailures()) {
            assertEquals(failure.getAddress().equals("a3") ? SubscriptionType.SUSPEND : SubscriptionType.UNSUBSCRIBE,
                    failure.getSubscriptionType());
            assertEquals("secret", failure.getPushApplicationPassword());
        }
        assertEquals("ACTIVE", ppg.getStatus("down", "a3"));
    }
}
