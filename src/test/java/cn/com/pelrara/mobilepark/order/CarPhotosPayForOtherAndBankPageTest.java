/*
 * Covers three screens. CarViewActivity's report action, PayForOtherActivity's plate lookup, which
 * leads to OrderPayActivity or OrderUnPayActivity, and YiWangTongWebViewActivity posting to the
 * address stored under SP_SYSCONFIG. Screens are driven by clicks and checked through requests the
 * stub store records and intents Robolectric captures. In payForAnotherCar the ask-order route is
 * swapped for a handler blocked on a latch, so the pay screen's state before that reply can be
 * checked. The normal order routes are registered again afterwards.
 */
package cn.com.pelrara.mobilepark.order;

import static cn.com.pelrara.mobilepark.CardOrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

import cn.com.pelrara.mobilepark.CardOrderTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.constance.Constant;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.util.view.InputPlateView;
import stubserver.OrderRoutes;
import stubserver.StubServer;
import stubserver.Store;

/** Car photos and the "not my car" report, paying for another car, the bank page. */
@RunWith(RobolectricTestRunner.class)
public class CarPhotosPayForOtherAndBankPageTest {
    private CardOrderTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new CardOrderTestSupport().start();
        support.login();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void notMyCarIsReportedOnce() throws Exception {
        // Two comma-separated image URLs plus the stay's details; recordTime is copied into the
        // help request unchanged.
        Intent intent = new Intent().putExtra("imgUrls", "http://127.0.0.1/a.jpg,http://127.0.0.1/b.jpg")
                .putExtra("plate", CardOrderTestSupport.PLATE).putExtra("parkID", CardOrderTestSupport.PARK_ID)
                .putExtra("isRoadside", 1).putExtra("parkingSpaceCode", "A01")
                .putExtra("recordTime", "2026-12-01 08:00:00");
        CarViewActivity view = Robolectric.buildActivity(CarViewActivity.class, intent).setup().get();
        // rl_tip opens a confirmation dialog, and confirming it adds one help request to the
        // store.
        view.findViewById(R.id.rl_tip).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> support.store.helpRequests.size() == 1);
        Store.HelpRequest help = support.store.helpRequests.get(0);
        assertEquals("不是我的车", help.content);
        assertEquals("2026-12-01 08:00:00", help.recordTime);

        // A second tap must not send again: the test waits for a dialog other than the confirmed
        // one, settles, and still finds a single request.
        view.findViewById(R.id.rl_tip).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        CardOrderTestSupport.settle();
        assertEquals(1, support.store.helpRequests.size());
    }

    @Test
    public void payForAnotherCar() throws Exception {
        support.parked("鄂C12345", 70, 5, false);
        // showType 1 is passed on to the pay screen's intent, as asserted below.
        PayForOtherActivity other = Robolectric.buildActivity(PayForOtherActivity.class,
                new Intent().putExtra("showType", 1)).setup().get();
        ((InputPlateView) other.findViewById(R.id.ip_view)).setPlate("鄂C12345");
        // A plate with a current stay starts OrderPayActivity with an OrderBO for that plate and
        // an amount payable of 10.
        other.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        Intent pay = shadowOf(other).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("showType", 0));
        OrderBO order = (OrderBO) pay.getSerializableExtra("order");
        assertEquals("鄂C12345", order.getPlate());
        assertEquals(10.0, order.getAmountPayable(), 0.001);
        final CountDownLatch answered = new CountDownLatch(1);
        // The ask-order route is replaced by one that blocks on the latch and then fails; the
        // latch is released only after the pay screen is open.
        support.server.route(Constant.URL_ASK_ORDER, request -> {
            answered.await(); // held: the pay screen shows before the order's answer comes
            return StubServer.Reply.fail("");
        });
        // Because the route is still held, the check on the next line sees the screen before any
        // order reply.
        OrderPayActivity payActivity = support.open(OrderPayActivity.class, pay);
        assertFalse(payActivity.findViewById(R.id.tv_card_free_money).isShown()); // no cards known yet
        answered.countDown();
        // Registers the normal order routes again once the held handler is released, so later
        // requests in this test get normal replies.
        OrderRoutes.register(support.server);
        assertEquals("停车缴费(代客)",
                ((android.widget.TextView) payActivity.findViewById(R.id.base_title_text)).getText().toString());

        // a plate with arrears and no stay opens the arrears screen
        support.unpaid("鄂C54321", 3);
        ((InputPlateView) other.findViewById(R.id.ip_view)).setPlate("鄂C54321");
        // Same screen with a new plate: a plate with only arrears starts OrderUnPayActivity,
        // carrying the 3.00 total as a string extra.
        other.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        Intent unpay = shadowOf(other).getNextStartedActivity();
        assertEquals(OrderUnPayActivity.class.getName(), unpay.getComponent().getClassName());
        assertEquals("3.00", unpay.getStringExtra("unpayTotal"));
    }

    @Test
    public void bankWebPaymentPostsToTheConfiguredAddress() throws Exception {
        // The bank page's post address comes from shared preferences, pointed here at the stub
        // server's base URL.
        SharedPrefTool.setValue("SP_SYSCONFIG", "YIWANGTONG_URL",
                support.server.baseUrl() + "NetPayment/BaseHttp.dll?MB_EUserPay");
        // yiwangtongPayString is itself a JSON string nested inside the order JSON, hence the
        // doubled escaping; its 10.00 amount is expected in the posted jsonRequestData.
        OrderBO order = StubServer.GSON.fromJson("{\"orderCode\":\"DD1\",\"yiwangtongPayString\":\"{\\\"amount\\\":\\\"10.00\\\"}\","
                + "\"paySign\":\"unsigned\"}", OrderBO.class);
        Robolectric.buildActivity(YiWangTongWebViewActivity.class, new Intent().putExtra("order", order)).setup();
        // The stub store records each form post; exactly one is awaited, and its sign field must
        // equal the order's paySign unchanged.
        waitFor(() -> support.store.cmbPayRequests.size() == 1);
        assertTrue(support.store.cmbPayRequests.get(0).get("jsonRequestData").contains("10.00"));
        assertEquals("unsigned", support.store.cmbPayRequests.get(0).get("sign"));
    }
}
