/*
 * Drives OrderPayActivity through four ways of settling a parked car's fee, each against the Store
 * of a stub server that the support object starts and logs in to before every test. Each test
 * seeds a parking record for the shared plate, and adds coupons, a member card, arrears or a
 * wallet where the case needs them. It then opens the pay screen and presses the right-hand title
 * button. Afterwards it checks the Store objects the server changed. Screen changes arrive after
 * server answers, so every read of updated UI goes through waitFor.
 */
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

/** Pay the current parking fee: covered by coupons, through Alipay, or apply to leave. */
@RunWith(RobolectricTestRunner.class)
public class PayParkingFeeTest {
    private CardOrderTestSupport support;

    @Before
    public void setUp() throws Exception {
        // start() returns the support object itself, so the chain both builds and starts it; login
        // follows because the coupon, card and wallet below all belong to the logged-in user's
        // userID.
        support = new CardOrderTestSupport().start();
        support.login();
    }

    @After
    public void tearDown() {
        // Each test gets a new support object, and stop() ends the one started for it.
        support.stop();
    }

    private OrderPayActivity open() {
        // Every test opens the pay screen with type 1 for the shared plate and park, so the record
        // that parked() seeds for that plate is the one the screen loads.
        return support.open(OrderPayActivity.class, new Intent().putExtra("type", 1)
                .putExtra("plate", CardOrderTestSupport.PLATE)
                .putExtra("parkID", CardOrderTestSupport.PARK_ID));
    }

    @Test
    public void couponsCoverTheFeeAndTheServerSettlesIt() throws Exception {
        // The coupon is issued to the same user and plate from a discount type created with 5, and
        // this record's fee is also 5, so the amount due falls to 0.00 and the bill later records
        // 5.0 as free money.
        final Store.ParkingRecord record = support.parked(CardOrderTestSupport.PLATE, 50, 5, false);
        final Store.Coupon coupon = CardRoutes.issueCoupon(support.store, support.discountType("5元停车券", 5, 0),
                support.user.userID, CardOrderTestSupport.PLATE);

        final OrderPayActivity pay = open();
        waitFor(() -> "0.00".equals(text(pay, R.id.tv_order_needpay_jine)));
        CardOrderTestSupport.settle(); // the coupon answer asks for the order twice; both answers land first
        assertEquals(CardOrderTestSupport.PARK_NAME, text(pay, R.id.tvPark));
        // With nothing left to pay, the button settles the order: the record gets a positive
        // paidBillID, the coupon is marked used (hasused 1) and the bill reaches status 2.
        pay.findViewById(R.id.tv_right_button).performClick();
        waitFor(() -> "支付完成".equals(text(pay, R.id.tv_right_button)));
        assertTrue(record.paidBillID > 0);
        assertEquals(1, coupon.hasused);
        Store.Bill bill = support.store.billByCode(record.orderCode);
        assertEquals(2, bill.status);
        assertEquals(5.0, bill.freeMoney, 0.001);
    }

    @Test
    public void memberCardPointsAndArrearsPaidFromTheWallet() throws Exception {
        Store store = support.store;
        // This record's fee of 5 plus the arrears of 3 make the 8.00 total checked after the
        // screen opens.
        final Store.ParkingRecord record = support.parked(CardOrderTestSupport.PLATE, 50, 5, false);
        final Store.UnpayRecord arrears = support.unpaid(CardOrderTestSupport.PLATE, 3);
        Store.CardType type = support.cardType(CardOrderTestSupport.TEL, 100, 0);
        // A points rule on the card type; choosing it on the card screen takes 5 off the total
        // (8.00 becomes 3.00) and leaves the card at 50 points.
        Store.CardRule rule = new Store.CardRule();
        rule.ruleID = store.nextID();
        rule.deductionType = 1;
        rule.points = 50;
        rule.value = 5;
        rule.ruleType = 2;
        type.memberCardRules.add(rule);
        final Store.UserCard card = support.userCard(type, CardOrderTestSupport.TEL);
        // The wallet holds 10, enough for the 3 still due, so paying leaves 7 in it and marks the
        // arrears record paid.
        Store.Wallet wallet = store.wallet(support.user.userID);
        wallet.balance = new java.math.BigDecimal("10");
        wallet.paymentFlag = 1;

        final OrderPayActivity pay = open();
        // The amount is read only once the card-pay section is visible, so the member card answer
        // has been applied first.
        waitFor(() -> pay.findViewById(R.id.ll_card_pay_layout).getVisibility() == android.view.View.VISIBLE);
        assertEquals("8.00", text(pay, R.id.tv_money)); // 5 fee + 3 arrears

        // the member card screen picks the points rule
        pay.findViewById(R.id.tv_card_free_money).performClick();
        // Robolectric records a started activity instead of running it. The test therefore builds
        // CardPayActivity from the captured intent and acts in it. It then hands that screen's
        // result code and intent back to the pay screen with receiveResult.
        org.robolectric.shadows.ShadowActivity.IntentForResult cardPay =
                org.robolectric.Shadows.shadowOf(pay).getNextStartedActivityForResult();
        final cn.com.pelrara.mobilepark.card.CardPayActivity cardActivity = Robolectric.buildActivity(
                cn.com.pelrara.mobilepark.card.CardPayActivity.class, cardPay.intent).setup().get();
        // settle lets the card screen finish its loading before the rule checkbox is ticked and
        // confirmed.
        CardOrderTestSupport.settle();
        ((android.widget.CheckBox) cardActivity.findViewById(R.id.chk_card_use_rule)).setChecked(true);
        cardActivity.findViewById(R.id.btn_ok).performClick();
        org.robolectric.Shadows.shadowOf(pay).receiveResult(cardPay.intent,
                org.robolectric.Shadows.shadowOf(cardActivity).getResultCode(),
                org.robolectric.Shadows.shadowOf(cardActivity).getResultIntent());
        waitFor(() -> "3.00".equals(text(pay, R.id.tv_money)));

        pay.findViewById(R.id.tv_right_button).performClick();
        waitFor(() -> "支付完成".equals(text(pay, R.id.tv_right_button)));
        assertTrue(record.paidBillID > 0);
        assertEquals(0, new java.math.BigDecimal(50).compareTo(card.memberPoints));
        assertTrue(arrears.paid);
        assertEquals(0, new java.math.BigDecimal("7").compareTo(wallet.balance));
    }

    @Test
    public void alipayEndsAtTheSignatureCheck() throws Exception {
        // With 70 here instead of the 50 used by the other tests, the pay screen shows 10.00 due
        // rather than 5.00, so no coupon or card covers it.
        support.parked(CardOrderTestSupport.PLATE, 70, 5, false);
        final OrderPayActivity pay = open();
        waitFor(() -> "10.00".equals(text(pay, R.id.tv_order_needpay_jine)));
        pay.findViewById(R.id.tv_right_button).performClick();
        // The payment stops with the signature-check toast. By then the server holds exactly one
        // pending order, which shows that the order was placed before payment failed.
        waitFor(() -> "验签错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, support.store.pendingOrders.size());
    }

    @Test
    public void aFreeRoadsideStayAppliesToLeave() throws Exception {
        // For this record the button offers to apply to leave instead of paying. Once applied, the
        // record's isApplyLeave becomes 1 and no bill at all is created.
        final Store.ParkingRecord record = support.parked(CardOrderTestSupport.PLATE, 10, 0, true);
        final OrderPayActivity pay = open();
        waitFor(() -> "申请离场".equals(text(pay, R.id.tv_right_button)));
        pay.findViewById(R.id.tv_right_button).performClick();
        waitFor(() -> record.isApplyLeave == 1);
        assertTrue(support.store.bills.isEmpty());
    }
}
