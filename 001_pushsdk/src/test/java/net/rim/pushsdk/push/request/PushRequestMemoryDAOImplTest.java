/*
 * Exercises the push request DAO from the Spring context against its in-memory store. It covers
 * adding, updating, finding, paging and deleting requests, the integrity errors the DAO raises,
 * and how deletes treat request details and counts. The context, DAO and store are static and
 * shared by every test, so each test begins by clearing requests through the DAO. The detail
 * helper writes details straight into the store, bypassing the DAO. A request is only accepted
 * once its application id "app" is registered in the application store.
 */
package net.rim.pushsdk.push.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;

import net.rim.pushsdk.pap.StatusCode;
import net.rim.pushsdk.pushappmgmt.PushAppMemoryDataStore;
import net.rim.pushsdk.pushappmgmt.PushApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.dao.DataIntegrityViolationException;

public class PushRequestMemoryDAOImplTest {

    private static ClassPathXmlApplicationContext context;
    private static PushRequestDAO dao;
    private static PushMemoryDataStore store;

    @BeforeClass
    public static void startContext() {
        context = new ClassPathXmlApplicationContext("pushsdk-context.xml");
        dao = context.getBean("pushRequestDAO", PushRequestDAO.class);
        store = context.getBean(PushMemoryDataStore.class);
        // Registers "app" so addPushRequest accepts the requests built by the helper; an
        // unregistered id such as "nobody" makes addPushRequest throw
        // DataIntegrityViolationException.
        context.getBean(PushAppMemoryDataStore.class).getAppStore().put("app", new PushApplication());
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @Before
    public void clear() {
        // The store lives as long as the shared context, so without this, requests left by an
        // earlier test would change the sizes asserted in later ones.
        dao.deletePushRequests(false, "test");
    }

    private static PushRequest request(String id, StatusCode statusCode) {
        PushRequest request = new PushRequest();
        request.setId(id);
        request.setPushApplicationId("app");
        request.setStatusCode(statusCode);
        return request;
    }

    /**
     * Keys the detail by request id plus address, so one request can hold a detail for each of
     * several addresses.
     */
    private static void detail(String id, String address, StatusCode statusCode) {
        PushRequestDetail detail = new PushRequestDetail();
        detail.setId(id);
        detail.setAddress(address);
        detail.setStatusCode(statusCode);
        store.getRequestDetailStore().put(new PushMemoryDataStore.PushRequestDetailPrimaryKey(id, address), detail);
    }

    @Test
    public void addsUpdatesFindsAndDeletesPushRequests() {
        dao.addPushRequest(request("p1", StatusCode.ACCEPTED));
        dao.addPushRequest(request("p2", StatusCode.ACCEPTED));
        dao.addPushRequest(request("p3", StatusCode.ACCEPTED));
        detail("p1", "a", StatusCode.ACCEPTED);
        // Moving p2 to OK leaves p1 and p3 as the two ACCEPTED requests counted below.
        dao.updatePushRequest(request("p2", StatusCode.OK));

        assertEquals(StatusCode.OK, dao.findById("p2").getStatusCode());
        assertEquals(3, dao.findByAppId("app").size());
        assertEquals(2, dao.findByStatusCode(StatusCode.ACCEPTED).size());
        assertEquals("p1", dao.findIncomplete("app").get(0).getId());
        Date from = new Date(System.currentTimeMillis() - 60000);
        Date to = new Date(System.currentTimeMillis() + 60000);
        assertEquals(3, dao.getSizeByDateRange(from, to));
        // Reading from position 1 among the three requests in the range leaves two.
        assertEquals(2, dao.findByDateRange(from, to, 1, 5).size());

        // The unknown id does not make the delete fail, and removing p1 also removes its one
        // detail, which empties the detail store.
        dao.deletePushRequests(Arrays.asList("p1", "unknown"));
        assertNull(dao.findById("p1"));
        assertEquals(0, store.getRequestDetailStore().size());
        dao.deletePushRequestsByDate(to, false, "test");
        assertEquals(0, dao.findAll().size());
    }

    @Test
    public void refusesUnknownApplicationAndDuplicateId() {
        PushRequest unknownApp = request("p1", StatusCode.ACCEPTED);
        unknownApp.setPushApplicationId("nobody");
        try {
            dao.addPushRequest(unknownApp);
            fail("unknown application accepted");
        } catch (DataIntegrityViolationException expected) {
        }
        dao.addPushRequest(request("p1", StatusCode.ACCEPTED));
        try {
            // The duplicate add must fail and leave the first p1 untouched, as the final assertion
            // checks.
            dao.addPushRequest(request("p1", StatusCode.OK));
            fail("duplicate id accepted");
        } catch (DataIntegrityViolationException expected) {
        }
        try {
            dao.updatePushRequest(request("p2", StatusCode.OK));
            fail("update of a missing request accepted");
        } catch (DataIntegrityViolationException expected) {
        }
        assertEquals(StatusCode.ACCEPTED, dao.findById("p1").getStatusCode());
    }

    @Test
    public void completedOnlyDeleteKeepsRequestsWithAnAcceptedDetail() {
        dao.addPushRequest(request("open", StatusCode.ACCEPTED));
        dao.addPushRequest(request("done", StatusCode.ACCEPTED));
        detail("open", "a", StatusCode.ACCEPTED);
        detail("open", "b", StatusCode.OK);
        detail("done", "a", StatusCode.OK);
        // Seeds a count entry for "done", so the test can check that deleting the request also
        // drops its count.
        store.getCountStore().put("done", 1);

        // With the completed-only flag true, "open" is kept because one of its details is still
        // ACCEPTED. "done" goes together with its one detail and its count, so the detail store
        // falls from 3 to 2.
        dao.deletePushRequestsByPushAppIdAndDate("app", new Date(System.currentTimeMillis() + 60000), true, "test");

        assertNotNull(dao.findById("open"));
        assertNull(dao.findById("done"));
        assertEquals(2, store.getRequestDetailStore().size());
        assertNull(store.getCountStore().get("done"));

        // With the flag false, "open" and both of its details are removed too.
        dao.deletePushRequestsByPushAppId("app", false, "test");
        assertEquals(0, store.getRequestDetailStore().size());
    }

    @Test
    public void updateFromANewObjectKeepsTheCreatedDate() throws InterruptedException {
        dao.addPushRequest(request("p1", StatusCode.ACCEPTED));
        Date created = dao.findById("p1").getCreatedDate();
        // The pause makes the modified date differ from the created date, so the range check below
        // spans a real interval.
        Thread.sleep(5);

        // The update uses a fresh object with no created date, yet the stored created date must
        // survive it.
        dao.updatePushRequest(request("p1", StatusCode.OK));

        PushRequest updated = dao.findById("p1");
        assertEquals(created, updated.getCreatedDate());
        assertEquals(1, dao.findByDateRange(created, updated.getModifiedDate(), 0, 9).size());
    }
}
