/*
 * Exercises OrderDetailActivity on single bills kept in CardOrderTestSupport's stub store. open()
 * round-trips a Store.Bill through the stub server's Gson into an AppBill and passes it as the
 * bill extra, so the activity gets the same field names the server's JSON uses. Each test clicks
 * one control and checks the effect on the stored bill or the pending orders. The right-hand
 * button pays or opens a top-up, the title button cancels, and the help popup's menu deletes.
 */
package cn.com.pelrara.mobilepark.order;

import static cn.com.pelrara.mobilepark.CardOrderTestSupport.text;
import static cn.com.pelrara.mobilepark.CardOrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Date;

import cn.com.pelrara.mobilepark.CardOrderTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppAuthPopupBO;
import cn.com.pelrara.mobilepark.bo.AppBill;
import stubserver.StubServer;
import stubserver.Store;

/** A bill's detail: pay (ends at the signature check), late top-up, cancel, delete. */
@RunWith(RobolectricTestRunner.class)
public class BillDetailTest {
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

    private OrderDetailActivity open(Store.Bill bill) {
        // Serializing the store bill and parsing it back as AppBill maps the shared JSON field
        // names onto the client class; Gson ignores fields AppBill lacks.
        AppBill bo = StubServer.GSON.fromJson(StubServer.GSON.toJson(bill), AppBill.class);
        return Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("bill", bo)).setup().get();
    }

    @Test
    public void payEndsAtTheSignatureCheckThenCancel() throws Exception {
        final Store.Bill bill = support.bill(1, 6, new Date(), null);
        // A pending order sharing the bill's code and its amount of 6; the cancel step must remove
        // it, as the last assertion checks.
        Store.PendingOrder pending = new Store.PendingOrder();
        pending.orderCode = bill.appBillCode;
        pending.userID = support.user.userID;
        pending.payType = 1;
        pending.plate = CardOrderTestSupport.PLATE;
        pending.parkID = CardOrderTestSupport.PARK_ID;
        pending.amountPayable = new BigDecimal(6);
        support.store.pendingOrders.add(pending);

        final OrderDetailActivity detail = open(bill);
        // Polling for the bill code on screen waits until the detail has finished loading.
        waitFor(() -> bill.appBillCode.equals(text(detail, R.id.tv_order_code)));
        detail.findViewById(R.id.tv_right_button).performClick();
        // Payment stops at the 验签错误 toast, and the bill's status is still 1 afterwards.
        waitFor(() -> "验签错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, bill.status);

        // The title-bar right button cancels: the bill moves to status 4, the screen finishes and
        // the pending order is removed from the store.
        detail.findViewById(R.id.base_title_right_btn).performClick();
        waitFor(() -> bill.status == 4);
        waitFor(() -> detail.isFinishing());
        assertTrue(support.store.pendingOrders.isEmpty());
    }

    @Test
    public void lateTopUpOpensThePayScreen() throws Exception {
        Store.ParkingRecord record = support.parked(CardOrderTestSupport.PLATE, 150, 4, false);
        // Bill created 30 minutes ago and tied to the parking record's order code; the record is
        // then marked as paid by this bill, with 8 already paid.
        final Store.Bill bill = support.bill(2, 8, new Date(System.currentTimeMillis() - 30 * 60000L),
                record.orderCode);
        record.paidBillID = bill.appBillID;
        record.advPaid = new BigDecimal(8);

        final OrderDetailActivity detail = open(bill);
        // The button label is polled until it reads 补缴, because it only switches after the detail
        // loads.
        waitFor(() -> "补缴".equals(text(detail, R.id.tv_right_button)));
        detail.findViewById(R.id.tv_right_button).performClick();
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        cn.com.pelrara.mobilepark.bo.OrderBO order = (cn.com.pelrara.mobilepark.bo.OrderBO) pay.getSerializableExtra("order");
        assertEquals(4.0, order.getAmountPayable(), 0.001); // 3 started hours × 4 minus the 8 paid
    }

    @Test
    public void deleteAFinishedBill() throws Exception {
        final Store.Bill bill = support.bill(3, 6, new Date(), null);
        OrderDetailActivity detail = open(bill);
        // settle() runs before the help button is clicked, so the load started by setup has
        // finished.
        CardOrderTestSupport.settle();
        detail.findViewById(R.id.ib_bill_help).performClick();
        // The help button shows a PopupWindow; the menu ListView is found inside its content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.popu_listview);
        // Menu entries are matched by AppAuthPopupBO ID 1 rather than by position;
        // performItemClick passes the position as the row id as well.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((AppAuthPopupBO) menu.getAdapter().getItem(i)).getID() == 1) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog sends the delete, and the store's deleted flag on the bill shows
        // that it arrived.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> bill.deleted);
    }
}
