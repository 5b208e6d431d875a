/*
 * Covers the my-spaces screen and the renewal flow that starts from it, against a stub server
 * started and logged into before each test. One test seeds an owned space and a reservation on a
 * rent, cancels the reservation, and opens the owned space's rent page. The renew tests go through
 * the renewal helper, which seeds an owned space with given rent rules and returns the intent its
 * renew button starts. From there they check the shown price, the bill written to the store and
 * the order screens that follow. The find helper searches inside list rows because the screen
 * fills its lists with inflated child layouts.
 */
package cn.com.pelrara.mobilepark.person;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.text;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkingSpace;
import cn.com.pelrara.mobilepark.parkingspace.ParkSpaceRentActivity;
import stubserver.Store;

/** My spaces: a reservation (cancelled from here) and an owned space (opens its rent page). */
@RunWith(RobolectricTestRunner.class)
public class MyParkSpaceTest {
    private ParkSpaceTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ParkSpaceTestSupport().start();
        support.login();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Returns the first view with the id inside any child row, or null when no row has one; the
     * tests poll with it until rows appear or disappear.
     */
    private static View find(LinearLayout parent, int id) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void cancelAReservationAndOpenMySpace() throws Exception {
        support.space(support.user, "B2-001");
        Store.Rent rent = support.rent(0, "B1-021", 6);
        final Store.Reservation r = new Store.Reservation();
        r.reservationID = support.store.nextID();
        r.rentID = rent.rentID;
        r.userID = support.user.userID;
        r.plate = ParkSpaceTestSupport.PLATE;
        // The reservation is seeded in state 3, where the row offers cancellation; cancelling is
        // expected to set it to 4.
        r.state = 3;
        r.createTime = new Date();
        r.startTime = r.createTime;
        r.endTime = rent.endTime;
        support.store.reservations.add(r);

        final MyParkSpaceActivity my = Robolectric.buildActivity(MyParkSpaceActivity.class).setup().get();
        final LinearLayout reserved = (LinearLayout) my.findViewById(R.id.ll_parkspace_rentInfo);
        final LinearLayout owned = (LinearLayout) my.findViewById(R.id.llyParkSpace);
        // Both lists load asynchronously, so the test waits until each has at least one row.
        waitFor(() -> find(reserved, R.id.btn_operate) != null && find(owned, R.id.tv_parkspaceID) != null);
        assertEquals("取消预约", ((android.widget.TextView) find(reserved, R.id.btn_operate)).getText().toString());

        find(reserved, R.id.btn_operate).performClick();
        waitFor(() -> r.state == 4);
        // After cancelling, the reservation list reloads without that row, so no operate button
        // remains.
        waitFor(() -> find(reserved, R.id.btn_operate) == null);

        // Clicking the left part of the owned row starts the rent page with the space as a
        // serializable extra.
        find(owned, R.id.ll_left).performClick();
        Intent next = shadowOf(my).getNextStartedActivity();
        assertEquals(ParkSpaceRentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B2-001", ((AppParkingSpace) next.getSerializableExtra("parkingSpace")).getParkingSpaceCode());
    }

    /** My own space with these rent rules, and what its renew button in my spaces starts. */
    private Intent renewal(String delayRule) throws Exception {
        Store.Space space = support.space(support.user, "B2-001");
        space.price = 10;
        space.paymentUnit = 3;
        // The rent rules go in as a JSON array string that the renew screen reads.
        space.delayRule = delayRule;
        final MyParkSpaceActivity my = Robolectric.buildActivity(MyParkSpaceActivity.class).setup().get();
        final LinearLayout owned = (LinearLayout) my.findViewById(R.id.llyParkSpace);
        waitFor(() -> find(owned, R.id.btn_parkSpaceRenew) != null);
        find(owned, R.id.btn_parkSpaceRenew).performClick();
        // The started intent is first peeked so it is not consumed while polling, then taken once.
        waitFor(() -> shadowOf(my).peekNextStartedActivity() != null);
        return shadowOf(my).getNextStartedActivity();
    }

    @Test
    public void renewMySpaceUpToThePayment() throws Exception {
        // The rule gives a price of 200 with no member price, and the bill total checked below is
        // 200.00.
        Intent next = renewal("[{\"unit\":3,\"price\":200,\"mprice\":0,\"discount\":\"3,0.9\",\"mdiscount\":\"\"}]");
        assertEquals(MyParkSpaceRenewActivity.class.getName(), next.getComponent().getClassName());

        final MyParkSpaceRenewActivity renew = Robolectric.buildActivity(MyParkSpaceRenewActivity.class, next).setup().get();
        waitFor(() -> text(renew, R.id.tv_total_price).length() > 0); // after the space and its rules arrive
        ((android.widget.CheckBox) renew.findViewById(R.id.cb_zhifubao)).setChecked(true);
        // Alipay is ticked before the title's right button submits, which writes a bill to the
        // store.
        renew.findViewById(R.id.tv_right_button).performClick();
        waitFor(() -> !support.store.bills.isEmpty());
        final Store.Bill bill = support.store.bills.get(0);
        assertEquals(4, bill.type);
        assertEquals(1, bill.status); // the Alipay stand-in answers unpaid
        // toPlainString keeps the stored scale, so the total must be held as 200.00.
        assertEquals("200.00", bill.total.toPlainString());
        // Each poll advances the main looper by one second, so delayed work on the renew screen
        // can run before the next started screen is looked for.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return shadowOf(renew).peekNextStartedActivity() != null;
        });
        Intent order = shadowOf(renew).getNextStartedActivity();
        assertEquals(MyParkSpaceOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(bill.appBillCode, order.getStringExtra("orderCode"));

        // the renewal bill as the bill list opens it
        cn.com.pelrara.mobilepark.bo.AppBill bo = stubserver.StubServer.GSON.fromJson(
                stubserver.StubServer.GSON.toJson(bill), cn.com.pelrara.mobilepark.bo.AppBill.class);
        // The stored bill is converted to the app's bill type through Gson so the extra has the
        // shape the bill list would pass.
        final MyParkSpaceOrderActivity detail = Robolectric.buildActivity(MyParkSpaceOrderActivity.class,
                new Intent().putExtra("showType", 1).putExtra("bill", bo)).setup().get();
        assertEquals(bill.appBillCode, text(detail, R.id.tvSpaceOrderCode));
        assertEquals("200.00", text(detail, R.id.tv_money));

        // paid from its own pay button: the Alipay stand-in answers unpaid and the bill is refreshed
        assertTrue(detail.findViewById(R.id.tv_right_button).isShown());
        detail.findViewById(R.id.tv_right_button).performClick();
        // The refresh progress dialog's message is read from its decor view, which shows the pay
        // attempt ended in a bill refresh.
        waitFor(() -> "正在刷新账单...".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.tv_custom_progress_msg)));
        // The bill stays unpaid, so the button keeps its pay text and the stored status stays 1.
        assertEquals("支付", text(detail, R.id.tv_right_button));
        assertEquals(1, bill.status);
    }

    @Test
    public void renewASpaceWithAMemberPriceButNoMemberDiscountAndSeeTheMemberPrice() throws Exception {
        // A member price of 150 with no member discount is expected to appear as both the total
        // and the amount to pay, instead of the 200 list price.
        final MyParkSpaceRenewActivity renew = Robolectric.buildActivity(MyParkSpaceRenewActivity.class,
                renewal("[{\"unit\":3,\"price\":200,\"mprice\":150}]")).setup().get();
        waitFor(() -> text(renew, R.id.tv_total_price).length() > 0);
        assertEquals("150.00", text(renew, R.id.tv_total_price));
        assertEquals("150.00", text(renew, R.id.tv_money));
    }
}
