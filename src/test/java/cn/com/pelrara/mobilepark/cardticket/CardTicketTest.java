/*
 * Covers buying card tickets: from the user's ticket list to the market, ticking tickets and
 * paying. The first test walks the whole path and ends on the failure toast, with nothing saved in
 * UserConfig. The second checks that ticking one ticket in the park tab passes only that one to
 * the pay screen. The third replaces the pay route to capture the amount the pay screen sends.
 */
package cn.com.pelrara.mobilepark.cardticket;

import static cn.com.pelrara.mobilepark.CardOrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.com.pelrara.mobilepark.CardOrderTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.CardTicket;
import cn.com.pelrara.mobilepark.config.UserConfig;
import stubserver.StubServer;

/** My tickets → the ticket market → pay with Alipay, whose stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CardTicketTest {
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
    public void buyFromTheMarketEndsUnpaid() throws Exception {
        MyCardTicketActivity mine = Robolectric.buildActivity(MyCardTicketActivity.class).setup().get();
        // The title's right button leads from the user's tickets to the market.
        mine.findViewById(R.id.base_title_right_btn).performClick();
        Intent marketIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals(CardTicketMarketActivity.class.getName(), marketIntent.getComponent().getClassName());

        CardTicketMarketActivity market = Robolectric.buildActivity(CardTicketMarketActivity.class, marketIntent)
                .setup().get();
        ListView tickets = (ListView) market.findViewById(R.id.xlv_coupon);
        // The rows are read without waiting, so they must be present once setup returns; first
        // skips any header views.
        android.widget.ListAdapter adapter = tickets.getAdapter();
        int first = tickets.getHeaderViewsCount();
        assertTrue(adapter.getCount() > first);
        adapter.getView(first, null, tickets).findViewById(R.id.cb_ticket_check).performClick();
        market.findViewById(R.id.btn_pay).performClick();
        Intent payIntent = shadowOf(market).getNextStartedActivity();
        assertEquals(CardTicketPayActivity.class.getName(), payIntent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<CardTicket> chosen = (List<CardTicket>) payIntent.getSerializableExtra("tickets");
        assertTrue(chosen.size() >= 1);

        CardTicketPayActivity pay = Robolectric.buildActivity(CardTicketPayActivity.class, payIntent).setup().get();
        // The title's right button on the pay screen starts payment.
        pay.findViewById(R.id.tv_right_button).performClick();
        // The toast comes after an asynchronous reply, so the test waits for any failure text,
        // then checks the exact message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("购买失败"));
        assertEquals("购买失败:用户取消", ShadowToast.getTextOfLatestToast());
        // A failed purchase must leave the tickets saved in UserConfig empty.
        assertTrue(UserConfig.getCardTickets().isEmpty());
    }

    @Test
    public void checkingOneOfTwoParkTicketsBuysThatOneAlone() throws Exception {
        CardTicketMarketActivity market = Robolectric.buildActivity(CardTicketMarketActivity.class).setup().get();
        // Switches the market to the park-ticket tab.
        market.findViewById(R.id.ll_park_coupon).performClick();
        ListView tickets = (ListView) market.findViewById(R.id.xlv_coupon);
        // Walks every row, skipping those that are not CardTicket such as headers, and ticks only
        // the one coded CCQ0003.
        for (int i = 0; i < tickets.getAdapter().getCount(); i++) {
            Object row = tickets.getAdapter().getItem(i);
            if (row instanceof CardTicket && "CCQ0003".equals(((CardTicket) row).getDiscountCode())) {
                tickets.getAdapter().getView(i, null, tickets).findViewById(R.id.cb_ticket_check).performClick();
            }
        }
        market.findViewById(R.id.btn_pay).performClick();
        @SuppressWarnings("unchecked")
        List<CardTicket> chosen = (List<CardTicket>) shadowOf(market).getNextStartedActivity()
                .getSerializableExtra("tickets");
        // Only the ticked ticket is passed on, not the other park ticket.
        assertEquals(1, chosen.size());
        assertEquals("CCQ0003", chosen.get(0).getDiscountCode());
    }

    @Test
    public void ticketsOfTenAndTwentyFenAreChargedThirtyFen() throws Exception {
        final AtomicReference<String> paid = new AtomicReference<>();
        // The pay route records the paid parameter and answers with a failure, so the amount is
        // captured without completing a purchase.
        support.server.route("/home/ticketPay", request -> {
            paid.set(request.param("paid"));
            return StubServer.Reply.fail("");
        });
        ArrayList<CardTicket> tickets = new ArrayList<>();
        // In double, 0.1 + 0.2 is 0.30000000000000004, so the screen must round to two places to
        // get 0.30.
        for (double price : new double[] {0.1, 0.2}) {
            CardTicket ticket = new CardTicket();
            ticket.setPrice(price);
            tickets.add(ticket);
        }
        CardTicketPayActivity pay = Robolectric.buildActivity(CardTicketPayActivity.class,
                new Intent().putExtra("tickets", tickets)).setup().get();
        // The total shown before paying is the rounded sum.
        assertEquals("0.30", CardOrderTestSupport.text(pay, R.id.tv_money));
        pay.findViewById(R.id.tv_right_button).performClick();
        waitFor(() -> paid.get() != null);
        // The server receives the same rounded text, not the raw double sum.
        assertEquals("0.30", paid.get());
    }
}
