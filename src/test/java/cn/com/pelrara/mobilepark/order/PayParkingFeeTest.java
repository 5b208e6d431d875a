package cn.com.pelrara.mobilepark.order;

import static cn.com.pelrara.mobilepark.CardOrderTestSupport.text;
import static cn.com.pelrara.mobilepark.CardOrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.mobilepark.CardOrderTestSupport;
import cn.com.pelrara.mobilepark.R;
import stubserver.CardRoutes;
import stubserver.Store;

/** Issue 13, job 3: pay the current parking fee: covered by coupons, through Alipay, or apply to leave. */
@RunWith(RobolectricTestRunner.class)
public class PayParkingFeeTest {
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

    private OrderPayActivity open() {
        return Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("type", 1)
                .putExtra("plate", CardOrderTestSupport.PLATE)
                .putExtra("parkID", CardOrderTestSupport.PARK_ID)).setup().get();
    }

    @Test
    public void couponsCoverTheFeeAndTheServerSettlesIt() throws Exception {
        final Store.ParkingRecord record = support.parked(CardOrderTestSupport.PLATE, 50, 5, false);
        final Store.Coupon coupon = CardRoutes.issueCoupon(support.store, support.discountType("5元停车券", 5, 0),
                support.user.userID, CardOrderTestSupport.PLATE);

        final OrderPayActivity pay = open();
        waitFor(() -> "0.00".equals(text(pay, R.id.tv_order_needpay_jine)));
        assertEquals(CardOrderTestSupport.PARK_NAME, text(pay, R.id.tvPark));
        pay.findViewById(R.id.tv_right_button).performClick();
        waitFor(() -> record.paidBillID > 0);
        assertEquals(1, coupon.hasused);
        waitFor(() -> "支付完成".equals(text(pay, R.id.tv_right_button)));
        Store.Bill bill = support.store.billByCode(record.orderCode);
        assertEquals(2, bill.status);
        assertEquals(5.0, bill.freeMoney, 0.001);
    }

    @Test
    public void alipayEndsAtTheSignatureCheck() throws Exception {
        support.parked(CardOrderTestSupport.PLATE, 70, 5, false);
        final OrderPayActivity pay = open();
        waitFor(() -> "10.00".equals(text(pay, R.id.tv_order_needpay_jine)));
        pay.findViewById(R.id.tv_right_button).performClick();
        waitFor(() -> "验签错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, support.store.pendingOrders.size());
    }

    @Test
    public void aFreeRoadsideStayAppliesToLeave() throws Exception {
        final Store.ParkingRecord record = support.parked(CardOrderTestSupport.PLATE, 10, 0, true);
        final OrderPayActivity pay = open();
        waitFor(() -> "申请离场".equals(text(pay, R.id.tv_right_button)));
        pay.findViewById(R.id.tv_right_button).performClick();
        waitFor(() -> record.isApplyLeave == 1);
        assertTrue(support.store.bills.isEmpty());
    }
}
