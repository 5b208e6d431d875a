/*
 * Exercises the wallet screen, whose tabs switch between coupons, member cards and balance. Each
 * test seeds the stub store, opens the screen, picks a tab and waits until its list or amount
 * matches the store. It then follows the intents the screen starts: scan, history, coupon centre,
 * withdraw and recharge. Results of started activities are fed back with receiveResult, which runs
 * the screen's own onActivityResult handling.
 */
package cn.com.pelrara.mobilepark.card;

import static cn.com.pelrara.mobilepark.CardOrderTestSupport.rows;
import static cn.com.pelrara.mobilepark.CardOrderTestSupport.text;
import static cn.com.pelrara.mobilepark.CardOrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.Date;

import cn.com.pelrara.mobilepark.CardOrderTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.coupon.CouponCenterActivity;
import cn.com.pelrara.mobilepark.qrcode.CaptureActivity;
import stubserver.Store;

/** The wallet's coupons (claim by QR, history, coupon center), cards and balance. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * A new fixture per test, started and logged in by setUp.
     */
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
    public void couponsClaimByQrCodeHistoryAndCenter() throws Exception {
        Store store = support.store;
        // The coupon type is marked for the coupon centre, opened at the end of the test.
        Store.DiscountType type = support.discountType("5元停车券", 5, 1);
        type.inCenter = true;
        stubserver.CardRoutes.issueCoupon(store, type, support.user.userID, CardOrderTestSupport.PLATE);
        // Two coupons of one type; the second is marked used, so the unused list shows one row and
        // the history list shows one.
        stubserver.CardRoutes.issueCoupon(store, type, support.user.userID, CardOrderTestSupport.PLATE).hasused = 1;
        // A printed code for this type that the scan below claims; the store entry is removed once
        // claimed, as the isEmpty check shows.
        store.printedCodes.put("P0001", type.discountID);

        final MyCardCouponActivity activity = Robolectric.buildActivity(MyCardCouponActivity.class).setup().get();
        CardOrderTestSupport.settle();
        activity.findViewById(R.id.ll_my_coupon).performClick();
        final ListView coupons = (ListView) activity.findViewById(R.id.xlistview_coupon);
        waitFor(() -> rows(coupons).getCount() == 1);

        // scan a printed park code
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.ll_scan_qrcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan result is passed as parserInfo: "PID", the park ID, a comma, then the printed
        // code.
        shadowOf(activity).receiveResult(scan.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("parserInfo", "PID" + CardOrderTestSupport.PARK_ID + ",P0001"));
        // Claiming adds the new coupon, so the unused list grows from one row to two.
        waitFor(() -> rows(coupons).getCount() == 2);
        assertTrue(store.printedCodes.isEmpty());

        // history of used coupons
        activity.findViewById(R.id.base_title_right_img).performClick();
        Intent history = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The history screen must get type 1; the default 0 would show that the extra was missing.
        assertEquals(1, history.getIntExtra("type", 0));
        MyCardCouponHistoryActivity historyActivity = Robolectric.buildActivity(MyCardCouponHistoryActivity.class, history)
                .setup().get();
        final ListView used = (ListView) historyActivity.findViewById(R.id.xlistview_coupon);
        waitFor(() -> rows(used).getCount() == 1);

        // coupon center
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.ll_coupon_center).performClick();
        Intent center = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponCenterActivity.class.getName(), center.getComponent().getClassName());
        CouponCenterActivity centerActivity = Robolectric.buildActivity(CouponCenterActivity.class, center).setup().get();
        String url = shadowOf((android.webkit.WebView) centerActivity.findViewById(R.id.wv_coupon_center)).getLastLoadedUrl();
        // The URL is the assertion message, so a failure shows what was loaded; it must point at
        // the stub server and carry the user ID.
        assertTrue(url, url.startsWith(support.server.baseUrl()) && url.contains("coupon_center.html?userID="));
    }

    @Test
    public void cardsBalanceAndAutoPay() throws Exception {
        Store store = support.store;
        support.userCard(support.cardType(CardOrderTestSupport.TEL, 100, 20), CardOrderTestSupport.TEL);
        // 25.5 must appear as 25.50, the balance formatted to two decimals.
        store.wallet(support.user.userID).balance = new BigDecimal("25.5");
        // One balance change for this user, expected as the only row in the balance list.
        Store.BalanceChange change = new Store.BalanceChange();
        change.userID = support.user.userID;
        change.type = 1;
        change.billTime = new Date();
        change.changeBalance = 30;
        store.balanceChanges.add(change);

        // the wallet opens on the balance
        final MyCardCouponActivity activity = Robolectric.buildActivity(MyCardCouponActivity.class).setup().get();
        // The screen opens on the balance, so the amount appears without any tab click.
        waitFor(() -> "25.50".equals(text(activity, R.id.tv_wallet)));

        activity.findViewById(R.id.ll_my_card).performClick();
        final ListView cards = (ListView) activity.findViewById(R.id.listview_card);
        // One card row, the card bound above.
        waitFor(() -> rows(cards).getCount() == 1);

        activity.findViewById(R.id.ll_my_balance).performClick();
        waitFor(() -> "25.50".equals(text(activity, R.id.tv_wallet)));
        final ListView changes = (ListView) activity.findViewById(R.id.xlistview_balance);
        waitFor(() -> rows(changes).getCount() == 1);

        // withdraw and recharge entries
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.ll_withdraw).performClick();
        Intent withdraw = shadowOf(activity).getNextStartedActivity();
        assertEquals(cn.com.pelrara.mobilepark.person.WithdrawCashActivity.class.getName(),
                withdraw.getComponent().getClassName());
        // The withdraw screen receives the balance already formatted as text.
        assertEquals("25.50", withdraw.getStringExtra("balance"));
        activity.findViewById(R.id.ll_recharge).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(cn.com.pelrara.mobilepark.person.RechargeActivity.class.getName(),
                recharge.intent.getComponent().getClassName());
        // back from the recharge, the balance is asked again
        store.wallet(support.user.userID).balance = new BigDecimal("75.5");
        shadowOf(activity).receiveResult(recharge.intent, android.app.Activity.RESULT_CANCELED, null);
        waitFor(() -> "75.50".equals(text(activity, R.id.tv_wallet)));

        // Ticking auto-pay opens a confirmation first; only the positive button sends the change,
        // seen as paymentFlag 1 in the store.
        activity.findViewById(R.id.cb_auto).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> store.wallet(support.user.userID).paymentFlag == 1);
    }
}
