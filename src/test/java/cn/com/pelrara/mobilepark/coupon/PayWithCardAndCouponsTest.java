/*
 * Tests the choices made while paying. Two choosers list a member card's points rules and ticket
 * rules and return the tapped rule as an activity result. The coupon selector, opened from the
 * order-pay screen, can claim a printed code mid-selection and returns the ticked coupons. The
 * last test checks that a scan without a coupon code is refused and the selector stays open. Store
 * records are turned into app objects by a Gson round trip before going into intents.
 */
package cn.com.pelrara.mobilepark.coupon;

import static cn.com.pelrara.mobilepark.CardOrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.pelrara.mobilepark.CardOrderTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppUsedCardRule;
import cn.com.pelrara.mobilepark.bo.AppUserMemberCard;
import cn.com.pelrara.mobilepark.bo.ParkEleDiscount;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.card.ChooseScoreActivity;
import cn.com.pelrara.mobilepark.card.ChooseTicketActivity;
import cn.com.pelrara.mobilepark.order.OrderPayActivity;
import stubserver.CardRoutes;
import stubserver.StubServer;
import stubserver.Store;

/** While paying, pick a member-card points or ticket rule, and choose coupons. */
@RunWith(RobolectricTestRunner.class)
public class PayWithCardAndCouponsTest {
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

    /**
     * Builds a card rule with a new ID from the store; ruleType is the same for every rule built
     * here.
     */
    private static Store.CardRule rule(Store store, int deductionType, double points, double value) {
        Store.CardRule rule = new Store.CardRule();
        rule.ruleID = store.nextID();
        rule.deductionType = deductionType;
        rule.points = points;
        rule.value = value;
        rule.ruleType = 2;
        return rule;
    }

    @Test
    public void chooseScoreAndTicketRules() throws Exception {
        Store.CardType type = support.cardType(CardOrderTestSupport.TEL, 100, 20);
        // The score rule uses deductionType 1 and the ticket rule 2, and each is listed by its own
        // chooser; points 50 and value 5 appear in the row text checked below.
        Store.CardRule score = rule(support.store, 1, 50, 5);
        Store.CardRule ticket = rule(support.store, 2, 10, 3);
        type.memberCardRules.add(score);
        type.memberCardRules.add(ticket);
        Store.UserCard card = support.userCard(type, CardOrderTestSupport.TEL);
        AppUserMemberCard bo = StubServer.GSON.fromJson(StubServer.GSON.toJson(card), AppUserMemberCard.class);

        ChooseScoreActivity chooseScore = Robolectric.buildActivity(ChooseScoreActivity.class,
                new Intent().putExtra("card", bo)).setup().get();
        ListView scores = (ListView) chooseScore.findViewById(R.id.xlv_card_score_rule);
        int first = scores.getHeaderViewsCount();
        View row = scores.getAdapter().getView(first, null, scores);
        assertEquals("使用50积分抵5元",
                ((android.widget.TextView) row.findViewById(R.id.tv_rule_desc)).getText().toString());
        // Tapping a row ends the choice at once: RESULT_OK, the rule with the card's code and ID,
        // and the rule's points, 50 here.
        scores.performItemClick(row, first, first);
        assertEquals(Activity.RESULT_OK, shadowOf(chooseScore).getResultCode());
        AppUsedCardRule used = (AppUsedCardRule) shadowOf(chooseScore).getResultIntent().getSerializableExtra("rule");
        assertEquals(card.cardCode, used.getCardCode());
        assertEquals(score.ruleID, used.getRuleID());
        // The double points extra is compared with a tolerance of 0.001.
        assertEquals(50.0, shadowOf(chooseScore).getResultIntent().getDoubleExtra("points", 0), 0.001);

        ChooseTicketActivity chooseTicket = Robolectric.buildActivity(ChooseTicketActivity.class,
                new Intent().putExtra("card", bo)).setup().get();
        ListView tickets = (ListView) chooseTicket.findViewById(R.id.xlv_card_ticket_rule);
        first = tickets.getHeaderViewsCount();
        row = tickets.getAdapter().getView(first, null, tickets);
        tickets.performItemClick(row, first, first);
        used = (AppUsedCardRule) shadowOf(chooseTicket).getResultIntent().getSerializableExtra("rule");
        assertEquals(ticket.ruleID, used.getRuleID());
    }

    @Test
    public void chooseCoupons() throws Exception {
        support.parked(CardOrderTestSupport.PLATE, 70, 5, false); // 10.00, covered by two of the four coupons
        Store.DiscountType type = support.discountType("5元停车券", 5, 0);
        for (int i = 0; i < 4; i++) {
            CardRoutes.issueCoupon(support.store, type, support.user.userID, CardOrderTestSupport.PLATE);
        }
        support.store.printedCodes.put("P0001", type.discountID);
        final OrderPayActivity pay = support.open(OrderPayActivity.class, new Intent().putExtra("type", 1)
                .putExtra("plate", CardOrderTestSupport.PLATE).putExtra("parkID", CardOrderTestSupport.PARK_ID));
        // The pay screen applies coupons itself, so nothing is left to pay before the selector is
        // opened.
        waitFor(() -> "0.00".equals(CardOrderTestSupport.text(pay, R.id.tv_order_needpay_jine)));
        pay.findViewById(R.id.order_free_money).performClick();
        Intent intent = shadowOf(pay).getNextStartedActivityForResult().intent;

        final CouponSelectActivity select = Robolectric.buildActivity(CouponSelectActivity.class, intent).setup().get();
        ListView list = (ListView) select.findViewById(R.id.coupon_listview);
        // All four issued coupons are listed.
        assertEquals(4, list.getAdapter().getCount());

        // claim one more by scanning a printed park code: the order's chosen coupons stay listed once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        select.findViewById(R.id.ll_business_discount).performClick();
        // parserInfo is "PID", the park ID, a comma and the printed code, which the selector
        // claims.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("parserInfo", "PID" + CardOrderTestSupport.PARK_ID + ",P0001"));
        waitFor(() -> support.store.printedCodes.isEmpty());
        CardOrderTestSupport.settle();
        // 4 listed + 1 claimed = 5 rows; the four are not repeated after the reload.
        assertEquals(5, list.getAdapter().getCount());

        select.findViewById(R.id.base_title_right_btn).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.cb_discount_select).performClick();
        // After the title button and a tick on row 1, confirming returns exactly that coupon.
        select.findViewById(R.id.btn_coupon_ok).performClick();
        waitFor(() -> select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The chosen coupons come back inside a ResultInfo, under the selectDiscountData key of
        // its data.
        ResultInfo result = (ResultInfo) shadowOf(select).getResultIntent().getSerializableExtra("result");
        assertNotNull(result);
        @SuppressWarnings("unchecked")
        List<ParkEleDiscount> chosen = (List<ParkEleDiscount>) result.getData().get("selectDiscountData");
        assertEquals(1, chosen.size());
        // The returned coupon matches row 1 by discount code.
        assertEquals(((ParkEleDiscount) list.getAdapter().getItem(1)).getDiscountCode(), chosen.get(0).getDiscountCode());
    }

    @Test
    public void scanAParkCodeWithoutACouponCodeAndSeeItHoldsNoCoupon() throws Exception {
        CouponSelectActivity select = Robolectric.buildActivity(CouponSelectActivity.class, new Intent()
                .putExtra("parkID", CardOrderTestSupport.PARK_ID).putExtra("plate", CardOrderTestSupport.PLATE))
                .setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        select.findViewById(R.id.ll_business_discount).performClick();
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("parserInfo", "PID12"));
        assertEquals("扫面的二维码不包含停车券信息!", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
    }
}
