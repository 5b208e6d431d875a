/*
 * Drives the member-card screens in Robolectric against a stub server, then reads its in-memory
 * store to check what each screen sent. Each test builds its own support fixture, starts it and
 * logs in, and stops it afterwards. Screens are chained by hand: a click only records the intent
 * an activity started, and the test takes that intent from the activity's shadow and builds the
 * next activity from it. waitFor guards every step whose result depends on a server reply rather
 * than appearing at once.
 */
package cn.com.pelrara.mobilepark.card;

import static cn.com.pelrara.mobilepark.CardOrderTestSupport.rows;
import static cn.com.pelrara.mobilepark.CardOrderTestSupport.text;
import static cn.com.pelrara.mobilepark.CardOrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import cn.com.pelrara.mobilepark.CardOrderTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppUserMemberCard;
import stubserver.StubServer;
import stubserver.Store;

/** Bind a member card, its rules, detail, use history, disable, delete and exchange. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {
    /**
     * Fixture holding the server, its store and the logged-in user; a new one is created for every
     * test.
     */
    private CardOrderTestSupport support;

    @Before
    public void setUp() throws Exception {
        // start() returns the fixture itself, so it can be assigned and logged in on one path
        // before any screen is built.
        support = new CardOrderTestSupport().start();
        support.login();
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the server never outlives its test.
        support.stop();
    }

    /**
     * Turns a store record into the app's card object by a Gson round trip with the server's own
     * Gson, matching the shape the app parses from a reply. Gson builds a new object, so later
     * changes to the store record do not show in the result, which is why the disabled card is
     * converted again before reopening the detail screen.
     */
    private static AppUserMemberCard bo(Store.UserCard card) {
        return StubServer.GSON.fromJson(StubServer.GSON.toJson(card), AppUserMemberCard.class);
    }

    @Test
    public void bindByPhoneAndSmsCode() throws Exception {
        Store store = support.store;
        // The bound card is later expected to hold 80 points, the value passed here.
        support.cardType(CardOrderTestSupport.TEL, 80, 10);
        // The agreement text is keyed by park ID; the rule screen must show it.
        store.cardSoftDescs.put(CardOrderTestSupport.PARK_ID, "会员卡服务协议正文");

        AddCardParkListActivity parks = Robolectric.buildActivity(AddCardParkListActivity.class).setup().get();
        final ListView parkList = (ListView) parks.findViewById(R.id.xlv_park);
        // The park list fills from a reply, so the test waits for its single park row.
        waitFor(() -> rows(parkList).getCount() == 1);
        // Position getHeaderViewsCount() is the first data row, past any header views the list
        // adds.
        View row = parkList.getAdapter().getView(parkList.getHeaderViewsCount(), null, parkList);
        parkList.performItemClick(row, parkList.getHeaderViewsCount(), 0);
        Intent next = shadowOf(parks).getNextStartedActivity();
        assertEquals(AddMyCardActivity.class.getName(), next.getComponent().getClassName());

        final AddMyCardActivity add = Robolectric.buildActivity(AddMyCardActivity.class, next).setup().get();
        assertEquals(CardOrderTestSupport.PARK_NAME, text(add, R.id.tv_park_name));
        final LinearLayout cards = (LinearLayout) add.findViewById(R.id.ll_card_support_cards);
        // One child means the park's only card type has been loaded into the support-cards row.
        waitFor(() -> cards.getChildCount() == 1);

        // the service rules screen ticks the agreement
        add.findViewById(R.id.tv_soft_rule).performClick();
        // Started for a result, but the test builds the rule screen only to check its text and
        // ticks the add screen's checkbox directly instead of returning a result.
        Intent rules = shadowOf(add).getNextStartedActivityForResult().intent;
        CardServiceRuleActivity ruleActivity = Robolectric.buildActivity(CardServiceRuleActivity.class, rules).setup().get();
        waitFor(() -> text(ruleActivity, R.id.jtv_rule_desc).startsWith("会员卡服务协议正文"));
        ((CheckBox) add.findViewById(R.id.cb_is_read_rule)).setChecked(true);

        ((EditText) add.findViewById(R.id.et_phone_num)).setText(CardOrderTestSupport.TEL);
        add.findViewById(R.id.btn_fetch_code).performClick();
        // The SMS code is read back from the store under the phone and the type string given here,
        // then typed into the form.
        waitFor(() -> store.lastSmsCode(CardOrderTestSupport.TEL, "3") != null);
        ((EditText) add.findViewById(R.id.et_sms_code)).setText(store.lastSmsCode(CardOrderTestSupport.TEL, "3").code);
        add.findViewById(R.id.btn_ok).performClick();
        // Submitting binds the card, so the store gains exactly one user card, owned by the
        // logged-in user.
        waitFor(() -> store.userCards.size() == 1);
        Store.UserCard card = store.userCards.get(0);
        assertEquals(support.user.userID, card.userID);
        // compareTo is used because BigDecimal.equals also compares scale, so 80 and 80.00 would
        // not be equal.
        assertEquals(0, new BigDecimal(80).compareTo(card.memberPoints));
        waitFor(() -> add.isFinishing());
    }

    @Test
    public void detailHistoryExchangeDisableAndDelete() throws Exception {
        Store store = support.store;
        // A card type with 100 points, shown as 100.00 on the detail screen below.
        Store.CardType type = support.cardType(CardOrderTestSupport.TEL, 100, 0);
        Store.DiscountType coupon = support.discountType("2小时停车券", 10, 0);
        // An exchange rule trading 30 points for one coupon of the type above; after one exchange
        // 100 - 30 = 70 points remain.
        Store.ExchangeRule rule = new Store.ExchangeRule();
        rule.ruleID = store.nextID();
        rule.discountName = "2小时停车券";
        rule.points = new BigDecimal(30);
        rule.discountID = coupon.discountID;
        type.exchangeRules.add(rule);
        final Store.UserCard card = support.userCard(type, CardOrderTestSupport.TEL);

        CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class,
                new Intent().putExtra("card", bo(card))).setup().get();
        assertEquals(card.cardCode, text(detail, R.id.tv_cardNum));
        assertEquals("100.00", text(detail, R.id.tv_scoreNum));

        // exchange 30 points for a coupon
        detail.findViewById(R.id.ll_exchange_coupon).performClick();
        Intent exchangeIntent = shadowOf(detail).getNextStartedActivity();
        final CardExchangeActivity exchange = Robolectric.buildActivity(CardExchangeActivity.class, exchangeIntent)
                .setup().get();
        final ListView ruleList = (ListView) exchange.findViewById(R.id.lv_coupon_rule);
        waitFor(() -> rows(ruleList).getCount() == 1);
        View ruleRow = ruleList.getAdapter().getView(0, null, ruleList);
        ruleRow.findViewById(R.id.chk_coupon_check).performClick();
        // Ticking the rule updates the remaining points on screen before anything is sent: 100.00
        // - 30 = 70.00.
        assertEquals("70.00", text(exchange, R.id.tv_credit_overplus));
        ((CheckBox) exchange.findViewById(R.id.cb_read)).setChecked(true);
        exchange.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> exchange.isFinishing());
        // The exchange changes the store's own card object, so the captured card shows 70 points.
        assertEquals(0, new BigDecimal(70).compareTo(card.memberPoints));
        assertEquals(1, store.coupons.size());
        assertEquals(support.user.userID, store.coupons.get(0).userID);

        // the use history shows the exchange
        detail.findViewById(R.id.rl_use_history).performClick();
        // The detail screen is still open, so its next started intent is the use-history screen.
        Intent historyIntent = shadowOf(detail).getNextStartedActivity();
        CardUseHistoryActivity history = Robolectric.buildActivity(CardUseHistoryActivity.class, historyIntent)
                .setup().get();
        final ListView logs = (ListView) history.findViewById(R.id.xlv_card_use_history);
        // A single log row, the exchange just made.
        waitFor(() -> rows(logs).getCount() == 1);

        // disable, then delete the disabled card
        detail.findViewById(R.id.ll_card_disable).performClick();
        // Disabling first changes the stored card's flag and then closes the detail screen, so
        // both are awaited in turn.
        waitFor(() -> card.enableFlag == 0);
        waitFor(() -> detail.isFinishing());
        // A new detail screen is built from a new bo() copy so that it shows the disabled card,
        // whose delete entry is used next.
        CardDetailActivity disabled = Robolectric.buildActivity(CardDetailActivity.class,
                new Intent().putExtra("card", bo(card))).setup().get();
        disabled.findViewById(R.id.ll_card_delete).performClick();
        // Deletion is seen through the record's removed flag, not through the size of the card
        // list.
        waitFor(() -> card.removed);
    }
}
