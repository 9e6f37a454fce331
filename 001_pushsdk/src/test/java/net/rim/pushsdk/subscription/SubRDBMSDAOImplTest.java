/*
 * Exercises the relational subscription DAO from the Spring context. It covers the subscribe,
 * suspend, resume, unsubscribe and resubscribe lifecycle, lookups and pages, failed-push counters,
 * operation and device counts, the subscriber cache, and refusals of missing arguments. Every test
 * uses the application id dao-test. Before each test, that application's rows are deleted with
 * plain SQL and the cache is emptied, because the context and DAO are shared across the class. The
 * expectations also fix behaviour such as addresses being stored in lower case and "_" and "%" in
 * id patterns matching only themselves.
 */
package net.rim.pushsdk.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import net.rim.pushsdk.subscription.count.DeviceModelCount;
import net.rim.pushsdk.subscription.count.OsVersionCount;
import net.rim.pushsdk.subscription.web.ResumeRequest;
import net.rim.pushsdk.subscription.web.SubscribeRequest;
import net.rim.pushsdk.subscription.web.SuspendRequest;
import net.rim.pushsdk.subscription.web.UnsubscribeRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class SubRDBMSDAOImplTest {

    private static final String APP = "dao-test";

    private static ClassPathXmlApplicationContext context;
    private static SubRDBMSDAOImpl dao;

    @BeforeClass
    public static void startContext() {
        context = new ClassPathXmlApplicationContext("pushsdk-context.xml");
        dao = context.getBean("subscriptionDAO", SubRDBMSDAOImpl.class);
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @Before
    public void clear() {
        // Deleting rows behind the DAO's back leaves cached partials in place, so the cache is
        // emptied as well.
        new JdbcTemplate(dao.getDataSource()).update("DELETE FROM push_subscriber WHERE push_app_id = ?", APP);
        dao.removeAllFromCache();
    }

    private static void subscribe(String id, String address, String osVersion, String model) {
        dao.subscribe(new SubscribeRequest(APP, id, address, osVersion, model));
    }

    private static List<String> ids(List<SubscriberPartial> subscribers) {
        List<String> ids = new ArrayList<String>();
        for (SubscriberPartial subscriber : subscribers) {
            ids.add(subscriber.getId());
        }
        return ids;
    }

    @Test
    public void subscriptionLifecycle() {
        subscribe("s1", "ADDR1", "7.0", "9700");
        Subscriber subscriber = dao.findByAppIdAndId(APP, "s1");
        assertEquals(SubscriberStatus.ACTIVE, subscriber.getStatus());
        // The address is stored lower-cased: ADDR1 comes back as addr1.
        assertEquals("addr1", subscriber.getAddress());
        assertNotNull(subscriber.getSubscribeDate());

        dao.suspend(new SuspendRequest(APP, "s1"));
        assertEquals(SubscriberStatus.SUSPENDED, dao.findByAppIdAndId(APP, "s1").getStatus());
        dao.incrementConsecutiveFailedPushCount(APP, "s1");
        // Resuming also resets the failed-push count, which was raised to 1 just above, back to 0.
        dao.resume(new ResumeRequest(APP, "s1"));
        subscriber = dao.findByAppIdAndId(APP, "s1");
        assertEquals(SubscriberStatus.ACTIVE, subscriber.getStatus());
        assertEquals(0, subscriber.getConsecutiveFailedPushCount());

        dao.unsubscribe(new UnsubscribeRequest(APP, "s1"));
        assertEquals(SubscriberStatus.INACTIVE, dao.findByAppIdAndId(APP, "s1").getStatus());
        // Resubscribing an INACTIVE subscriber replaces its device details; Addr2 is again stored
        // as addr2.
        dao.resubscribe(new SubscribeRequest(APP, "s1", "Addr2", "7.1", "9800"));
        subscriber = dao.findByAppIdAndId(APP, "s1");
        assertEquals(SubscriberStatus.ACTIVE, subscriber.getStatus());
        assertEquals("addr2", subscriber.getAddress());
        assertEquals("9800", subscriber.getModel());

        // Only INACTIVE subscribers are deleted, so this first call must leave the ACTIVE s1 in
        // place.
        dao.deleteInactiveSubscription(APP, "s1");
        assertNotNull("an active subscriber is not deleted", dao.findByAppIdAndId(APP, "s1"));
        dao.unsubscribe(new UnsubscribeRequest(APP, "s1"));
        dao.deleteInactiveSubscription(APP, "s1");
        assertNull(dao.findByAppIdAndId(APP, "s1"));
    }

    @Test
    public void lookUpsPagesAndSizes() {
        for (int i = 0; i < 5; i++) {
            // Alternates addresses, so d0, d2 and d4 share addr0, and d1 and d3 share addr1.
            subscribe("d" + i, "addr" + (i % 2), "7.0", "9700");
        }
        subscribe("pat_x1", "addr9", "7.0", "9700");
        // patax1 differs from pat_x1 only where the pattern has "_", so the pattern test shows
        // whether "_" acts as a wildcard.
        subscribe("patax1", "addr9", "7.0", "9700");
        // An apostrophe in an id checks that ids reach the SQL as parameters rather than as quoted
        // text.
        subscribe("o'brien", "addr8", "7.0", "9700");
        dao.suspend(new SuspendRequest(APP, "d4"));

        // The last two arguments act as first and last position, both inclusive, in id order. Of
        // the seven ACTIVE subscribers (d4 is suspended), positions 1 to 2 are d1 and d2.
        assertEquals(Arrays.asList("d1", "d2"), ids(dao.findByAppIdAndStatus(APP, SubscriberStatus.ACTIVE, 1, 2)));
        // In id order the eight subscribers are d0 to d4, o'brien, pat_x1 and patax1, so positions
        // 3 to 5 give d3, d4 and o'brien.
        assertEquals(Arrays.asList("d3", "d4", "o'brien"), ids(dao.findByAppId(APP, 3, 5)));
        assertEquals(8, dao.getSizeByAppId(APP));
        assertEquals(1, dao.getSizeByAppIdAndStatus(APP, SubscriberStatus.SUSPENDED));
        // The lookup address is lower-cased too, so ADDR0 finds d0, d2 and d4.
        assertEquals(3, dao.findByAppIdAndAddress(APP, "ADDR0").size());
        // Excluding d0 and INACTIVE rows leaves d2 and the suspended d4 at addr0.
        assertEquals(Arrays.asList("d2", "d4"),
                ids(dao.findByAddressAndNotIdAndNotStatus("addr0", "d0", SubscriberStatus.INACTIVE)));
        // At addr0, only d4 is not ACTIVE, because it was suspended.
        assertEquals(1, dao.findByAddressAndIdAndNotStatus("addr0", "d4", SubscriberStatus.ACTIVE).size());
        assertEquals(1, dao.findByIdAndStatus("d4", SubscriberStatus.SUSPENDED).size());
        assertEquals(0, dao.findByIdAndNotStatus("d4", SubscriberStatus.SUSPENDED).size());
        // findById is not limited to one application, so the row's application id is checked.
        assertEquals(APP, dao.findById("d3").get(0).getPushApplicationId());
        // d4 is suspended and drops out. The comparison uses sets because this query's order is
        // not asserted.
        assertEquals(new HashSet<String>(Arrays.asList("o'brien", "d1")), new HashSet<String>(
                ids(dao.findByAppIdAndIdsAndStatus(APP, Arrays.asList("d1", "d4", "o'brien"), SubscriberStatus.ACTIVE))));

        // pat_x matches pat_x1 but not patax1, and pat%x matches nothing, so neither character
        // works as a LIKE wildcard.
        assertEquals(Arrays.asList("pat_x1"), ids(dao.findByIdPattern("pat_x", 0, 9)));
        assertEquals(1, dao.getSizeByIdPattern("pat_x"));
        assertEquals(0, dao.getSizeByIdPattern("pat%x"));
    }

    @Test
    public void failedPushCounters() {
        subscribe("s1", "addr1", "7.0", "9700");
        subscribe("s2", "addr2", "7.0", "9700");
        // Positions 0 to 9 return both subscribers, s1 first, which the indexes below rely on.
        List<SubscriberPartial> both = dao.findByAppId(APP, 0, 9);

        dao.incrementConsecutiveFailedPushCount(APP, "s1");
        // s1 has now been raised twice, to 2, and s2 once, to 1.
        dao.batchIncrementConsecutiveFailedPushCount(both);
        assertEquals(2, dao.getConsecutiveFailedPushCount(both.get(0)));
        assertEquals(1, dao.getConsecutiveFailedPushCount(both.get(1)));

        dao.resetConsecutiveFailedPushCount(APP, "s1");
        assertEquals(0, dao.getConsecutiveFailedPushCount(both.get(0)));
        // The single reset cleared only s1, so the batch reset is what brings s2 back to 0.
        dao.batchResetConsecutiveFailedPushCount(both);
        assertEquals(0, dao.getConsecutiveFailedPushCount(both.get(1)));
    }

    @Test
    public void operationAndDeviceCounts() {
        // The window runs from one hour before now to one hour after, so every operation in this
        // test falls inside it.
        Date from = new Date(System.currentTimeMillis() - 3600000);
        Date to = new Date(System.currentTimeMillis() + 3600000);
        subscribe("s1", "addr1", "7.0", "9700");
        subscribe("s2", "addr2", "7.0", "9800");
        subscribe("s3", "addr3", "6.0", "9800");
        dao.suspend(new SuspendRequest(APP, "s2"));
        dao.suspend(new SuspendRequest(APP, "s3"));
        dao.resume(new ResumeRequest(APP, "s3"));
        dao.unsubscribe(new UnsubscribeRequest(APP, "s1"));

        // All three subscribes count. Suspends count 2 (s2 and s3), resumes 1 (s3) and
        // unsubscribes 1 (s1). A window that starts at the end of this range holds none of them.
        assertEquals(3, dao.getSubscribeCount(APP, from, to));
        assertEquals(2, dao.getSuspendCount(APP, from, to));
        assertEquals(1, dao.getResumeCount(APP, from, to));
        assertEquals(1, dao.getUnsubscribeCount(APP, from, to));
        assertEquals(0, dao.getSubscribeCount(APP, to, new Date(to.getTime() + 1000)));

        // Models are 9700 for s1 and 9800 for s2 and s3, and the expected order puts 9800 second
        // with 2.
        List<DeviceModelCount> models = dao.getDeviceModelCount(APP);
        assertEquals("9800", models.get(1).getModel());
        assertEquals(2, models.get(1).getCount());
        // Only s1 is INACTIVE, so a single model entry comes back.
        assertEquals(1, dao.getDeviceModelCount(APP, SubscriberStatus.INACTIVE).size());
        // Versions are 6.0 for s3 and 7.0 for s1 and s2, and the expected order puts 7.0 second
        // with 2.
        List<OsVersionCount> versions = dao.getOsVersionCount(APP);
        assertEquals("7.0", versions.get(1).getOsVersion());
        assertEquals(2, versions.get(1).getCount());
        // Only s2 is still SUSPENDED after s3 was resumed.
        assertEquals(1, dao.getOsVersionCount(APP, SubscriberStatus.SUSPENDED).get(0).getCount());
    }

    @Test
    public void cacheIsFilledByPartialReadsAndDroppedOnChanges() {
        subscribe("s1", "addr1", "7.0", "9700");
        // Subscribing does not fill the cache; only the partial read below does.
        assertNull(dao.loadFromCache(APP, "s1"));
        dao.findByAppIdAndIdPartial(APP, "s1");
        SubscriberPartial cached = dao.loadFromCache(APP, "s1");
        assertEquals(SubscriberStatus.ACTIVE, cached.getStatus());
        // Repeated loads return the same cached instance rather than a fresh copy.
        assertSame(cached, dao.loadFromCache(APP, "s1"));

        // Suspending evicts the cached entry, so the next partial read goes back to the table and
        // sees SUSPENDED.
        dao.suspend(new SuspendRequest(APP, "s1"));
        assertNull(dao.loadFromCache(APP, "s1"));
        assertEquals(SubscriberStatus.SUSPENDED, dao.findByAppIdAndIdPartial(APP, "s1").getStatus());
        dao.removeAllFromCache();
        assertNull(dao.loadFromCache(APP, "s1"));
    }

    @Test
    public void missingArgumentsAndOversizedIdListsAreRefused() {
        subscribe("s1", "addr1", "7.0", "9700");
        // Null arguments yield empty results or 0, not an exception, and an unknown id yields
        // null.
        assertTrue(dao.findByAppIdAndAddress(APP, null).isEmpty());
        assertTrue(dao.findByAppIdAndStatus(APP, null, 0, 9).isEmpty());
        assertTrue(dao.findByAddressAndNotIdAndNotStatus("addr1", "s2", null).isEmpty());
        assertEquals(0, dao.getSizeByAppIdAndStatus(APP, null));
        assertNull(dao.findByAppIdAndIdPartial(APP, "nobody"));

        List<String> ids = new ArrayList<String>();
        // Builds 1001 ids, s0 to s1000, which must be refused with IllegalArgumentException.
        for (int i = 0; i <= 1000; i++) {
            ids.add("s" + i);
        }
        try {
            dao.findByAppIdAndIdsAndStatus(APP, ids, SubscriberStatus.ACTIVE);
            fail("id list past the maximum accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
