/*
 * Feeds push payloads to MsgPushService.onMessage and then runs the MyNotificationService that it
 * asks to start. The tests check that the message lands in MsgDAO, that the stub server sees it as
 * read, and that a notification is posted or, for exitMsg, that the user ends up logged out.
 * deliver builds the payload as an outer JSON holding msg_id and body.custom, where custom is
 * itself a JSON string holding MsgType, MsgData, MsgID and any extra fields. setUp logs in and
 * sets a device token before each test, and the server's read flag is polled with waitFor rather
 * than checked once.
 */
package cn.com.pelrara.mobilepark.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.bo.ServiceItemBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import stubserver.Store;

/**
 * A pushed message goes from the Umeng service to MyNotificationService and MsgProcessor,
 * is stored, reported read to the server and notified; exitMsg logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Harness and logged-in user, both recreated in setUp; pushed messages are addressed to this
     * user's userID.
     */
    private TestSupport support;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport().start();
        user = support.login("13800000011");
        UserConfig.setDeviceToken("device-token-1");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** The custom JSON a Umeng push carries, handed to MsgPushService as the "body" extra. */
    private void deliver(Store.PushMsg msg, JSONObject extra) throws Exception {
        // Callers pass null for plain messages; a non-null extra object is changed in place by the
        // puts below.
        JSONObject custom = extra == null ? new JSONObject() : extra;
        // MsgID is sent as a string, converted from the stub message's numeric id with
        // String.valueOf.
        custom.put("MsgType", msg.msgType).put("MsgData", msg.msgData).put("MsgID", String.valueOf(msg.msgID));
        // custom is embedded as a serialized string, not a nested object, so the receiving side
        // has to parse JSON twice to reach MsgType.
        JSONObject body = new JSONObject().put("msg_id", "u" + msg.msgID)
                .put("body", new JSONObject().put("custom", custom.toString()));
        Context context = RuntimeEnvironment.getApplication();
        // Called directly instead of through a broadcast; the service start it requests is only
        // recorded by Robolectric and does not run.
        new MsgPushService().onMessage(context, new Intent().putExtra("body", body.toString()));
        // getNextStartedService removes the recorded intent from the queue, so each delivery picks
        // up only the intent its own onMessage call produced.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyNotificationService.class.getName(), started.getComponent().getClassName());
        // create followed by startCommand with flags 0 and startId 1 runs the service once as an
        // ordinary start with the captured intent.
        Robolectric.buildService(MyNotificationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void topicMessageIsStoredAckedAndNotified() throws Exception {
        final Store.PushMsg msg = support.server.store.push(user.userID, "normalMsg",
                "{\"title\":\"停车场通知\",\"content\":\"本周六停车场检修\",\"msgTime\":\"2025-03-01 10:00:00\"}");
        deliver(msg, null);
        TestSupport.waitFor(() -> msg.read);
        List<ServiceItemBO> rows = MsgDAO.getServiceItem(0);
        assertEquals(1, rows.size());
        assertEquals("停车场通知", rows.get(0).getMsgTitle());
        assertEquals(42, rows.get(0).getMsgType());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void stickyRestartWithoutIntentStoresNothing() {
        // Only create() runs here, so no start intent is queued before the manual onStartCommand
        // call.
        MyNotificationService service = Robolectric.buildService(MyNotificationService.class).create().get();
        // A null intent with START_FLAG_RETRY mimics the system restarting the service without an
        // intent; the test requires that nothing is stored in that case.
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertTrue(MsgDAO.getServiceItem(0).isEmpty());
    }

    @Test
    public void structuredMessageIsStored() throws Exception {
        final Store.PushMsg msg = support.server.store.push(user.userID, "normalMsg", "{\"plate\":\"苏D12345\"}");
        // Title, content and time travel as extra custom fields beside MsgData, which holds only
        // the plate, so the stored title comes from msgTitle.
        deliver(msg, new JSONObject().put("msgTypeFlag", 1).put("msgTitle", "车辆入场")
                .put("msgContent", "您的车辆已入场").put("msgTime", "2025-03-01 10:00:00"));
        TestSupport.waitFor(() -> msg.read);
        List<ServiceItemBO> rows = MsgDAO.getServiceItem(0);
        assertEquals(1, rows.size());
        assertEquals("车辆入场", rows.get(0).getMsgTitle());
        assertEquals(1, rows.get(0).getVersion());
        // stored under the plate, so unbinding the plate removes it
        MsgDAO.deleteServiceItemByPlate("苏D12345");
        assertTrue(MsgDAO.getServiceItem(0).isEmpty());
    }

    @Test
    public void exitMessageLogsOut() throws Exception {
        final Store.PushMsg msg = support.server.store.push(user.userID, "exitMsg", "{}");
        deliver(msg, null);
        // Logout is polled, and the read flag is asserted only once the user is no longer logged
        // in.
        TestSupport.waitFor(() -> !UserConfig.isLogin());
        assertTrue(msg.read);
    }
}
