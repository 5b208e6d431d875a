/*
 * Tests OrderListActivity's tabs, arrears selection and payment, leaving the screen while it
 * loads, and load-more paging, all against CardOrderTestSupport's stub store. The local bill()
 * helper writes a bill straight into the store with a chosen status and total, so each tab's row
 * count follows from the statuses seeded. A wallet payment of arrears is checked in the store:
 * records flagged paid, balance lowered, a new bill appended and pending orders cleared.
 * Timing-sensitive steps advance Robolectric's main looper or use settle() and waitFor instead of
 * sleeping.
 */
package cn.com.pelrara.mobilepark.order;

import static cn.com.pelrara.mobilepark.CardOrderTestSupport.rows;
import static cn.com.pelrara.mobilepark.CardOrderTestSupport.text;
import static cn.com.pelrara.mobilepark.CardOrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import cn.com.pelrara.mobilepark.CardOrderTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppBill;
import stubserver.Store;

/** The bill list's tabs, and picking roadside arrears and paying them. */
@RunWith(RobolectricTestRunner.class)
public class BillListAndArrearsTest {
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

    /**
     * Builds a parking bill for the logged-in user at the test park and plate, with type fixed at
     * 1 and paid equal to total. The code is ZD followed by the store-issued id, so codes stay
     * distinct as long as nextID returns distinct ids.
     */
    private Store.Bill bill(int status, double total) {
        Store.Bill bill = new Store.Bill();
        bill.appBillID = support.store.nextID();
        bill.appBillCode = "ZD" + bill.appBillID;
        bill.type = 1;
        bill.status = status;
        bill.title = CardOrderTestSupport.PARK_NAME + "停车费";
        // new BigDecimal(double) is exact for the totals used here (0, 5, 6, 8), so later
        // comparisons see no rounding.
        bill.total = new BigDecimal(total);
        bill.paid = bill.total;
        bill.createTime = new Date();
        bill.ps1 = CardOrderTestSupport.PLATE;
        bill.parkID = CardOrderTestSupport.PARK_ID;
        bill.parkName = CardOrderTestSupport.PARK_NAME;
        bill.extra = "{}";
        bill.userID = support.user.userID;
        support.store.bills.add(bill);
        return bill;
    }

    @Test
    public void tabsThenPayArrearsFromTheWallet() throws Exception {
        Store store = support.store;
        // One bill each with status 2, 3 and 4, so every bill tab visited below shows exactly one
        // row.
        bill(2, 6);
        bill(3, 8);
        bill(4, 5);
        // Two arrears records on the plate totalling 3 + 4.5 = 7.50, the amount the footer shows
        // once both are selected.
        final Store.UnpayRecord a = support.unpaid(CardOrderTestSupport.PLATE, 3);
        final Store.UnpayRecord b = support.unpaid(CardOrderTestSupport.PLATE, 4.5);
        Store.Wallet wallet = store.wallet(support.user.userID);
        // A balance of 20 covers the 7.50, leaving 20 - 7.50 = 12.50 after the wallet payment, as
        // asserted later.
        wallet.balance = new BigDecimal("20");
        wallet.paymentFlag = 1;

        final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final ListView bills = (ListView) list.findViewById(R.id.xListView);
        waitFor(() -> rows(bills).getCount() == 1);
        // The arrears tab is visible here, with the two unpaid records in the store.
        waitFor(() -> list.findViewById(R.id.ll_order_unpay).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.ll_order_finished).performClick();
        waitFor(() -> rows(bills).getCount() == 1 && text(list, R.id.tv_order_finished).length() > 0);
        list.findViewById(R.id.ll_order_canceled).performClick();
        // The canceled tab is settled instead of polled, because the previous tab also had one row
        // and a poll for one row would pass at once.
        CardOrderTestSupport.settle();
        assertEquals(1, rows(bills).getCount());

        // the arrears tab: select all, settle both records
        list.findViewById(R.id.ll_order_unpay).performClick();
        final ListView arrears = (ListView) list.findViewById(R.id.xlv_unpay);
        waitFor(() -> rows(arrears).getCount() == 2);
        // The title button is clicked before the select-all box, and checking the box fills in the
        // count 结算(2) and the 7.50 total.
        list.findViewById(R.id.base_title_right_btn).performClick();
        ((CheckBox) list.findViewById(R.id.cb_select)).setChecked(true);
        assertEquals("结算(2)", text(list, R.id.tv_right_button));
        assertEquals("7.50", text(list, R.id.tv_money));
        // Settling records an OrderUnPayActivity start; that activity is then built by hand from
        // the captured intent.
        list.findViewById(R.id.tv_right_button).performClick();
        Intent unpay = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderUnPayActivity.class.getName(), unpay.getComponent().getClassName());

        OrderUnPayActivity pay = Robolectric.buildActivity(OrderUnPayActivity.class, unpay).setup().get();
        // The label changing to 支付完成 marks the payment as done, after which both records are paid
        // and the balance is 12.50.
        pay.findViewById(R.id.tv_right_button).performClick();
        waitFor(() -> "支付完成".equals(text(pay, R.id.tv_right_button)));
        assertTrue(a.paid && b.paid);
        assertEquals(0, new BigDecimal("12.50").compareTo(wallet.balance));
        // The last stored bill is the one the payment wrote, with type 8 and status 2.
        Store.Bill paid = store.bills.get(store.bills.size() - 1);
        assertEquals(8, paid.type);
        assertEquals(2, paid.status);
        assertTrue(store.pendingOrders.isEmpty());

        // the detail that opens is the arrears bill just written
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent detail = shadowOf(pay).getNextStartedActivity();
        OrderDetailActivity shown = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        waitFor(() -> paid.appBillCode.equals(text(shown, R.id.tv_order_code)));
    }

    @Test
    public void longPressOnAFinishedBillAsksToDeleteItAndOpensNothing() throws Exception {
        bill(3, 6);
        final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final ListView bills = (ListView) list.findViewById(R.id.xListView);
        CardOrderTestSupport.settle();
        list.findViewById(R.id.ll_order_finished).performClick();
        // The test also waits for a laid-out child past the headers, because the touch events
        // below go to a real row view, not to the adapter.
        waitFor(() -> rows(bills).getCount() == 1 && bills.getChildCount() > bills.getHeaderViewsCount());
        View row = bills.getChildAt(bills.getHeaderViewsCount());
        long down = SystemClock.uptimeMillis();
        // ACTION_DOWN at (1,1), then one second of looper time so the long-press timeout passes
        // before ACTION_UP. The up event reuses down as its downTime, so both form one gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press leaves the delete dialog showing, and the release starts no activity.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void leaveTheBillListBeforeItLoads() throws Exception {
        bill(3, 6);
        ActivityController<OrderListActivity> controller;
        // The whole lifecycle runs while this thread holds the store's monitor, so a server
        // handler that synchronizes on the store cannot answer until the activity is destroyed;
        // settle() then lets any late reply through.
        synchronized (support.store) {
            controller = Robolectric.buildActivity(OrderListActivity.class).setup();
            controller.pause().stop().destroy();
        }
        CardOrderTestSupport.settle();
        // The test passes if a late reply reaching the destroyed activity does not throw.
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void loadMoreFinishedBillsShowsEachBillOnce() throws Exception {
        // Sixteen status-3 bills, the one at i == 10 with total 0; the counts asserted below are
        // 14 after the first load and 15 after loading more, not 16.
        for (int i = 0; i < 16; i++) {
            bill(3, i == 10 ? 0 : 6);
        }
        final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final ListView bills = (ListView) list.findViewById(R.id.xListView);
        CardOrderTestSupport.settle();
        list.findViewById(R.id.ll_order_finished).performClick();
        waitFor(() -> rows(bills).getCount() == 14);

        // The wrapped adapter's last position, past the data rows, is clicked to request the next
        // page.
        bills.getAdapter().getView(bills.getAdapter().getCount() - 1, null, bills).performClick();
        waitFor(() -> rows(bills).getCount() >= 15);
        CardOrderTestSupport.settle();
        // A set of codes catches a bill shown twice: 15 rows with 15 distinct codes means the page
        // boundary produced no duplicate.
        Set<String> codes = new HashSet<String>();
        for (int i = 0; i < rows(bills).getCount(); i++) {
            codes.add(((AppBill) rows(bills).getItem(i)).getAppBillCode());
        }
        assertEquals(15, rows(bills).getCount());
        assertEquals(15, codes.size());
    }
}
