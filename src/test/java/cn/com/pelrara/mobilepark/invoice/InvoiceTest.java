/*
 * Walks the invoice screens end to end on a stub server through CardOrderTestSupport, which seeds
 * bills and logs in before each test. The first test goes from the invoice hub to the roadside
 * bill list and selects all bills. It then fills the request form, including data returned from
 * the more-info screen, submits it, and opens the history and the bills held by the invoice. The
 * second test follows the temporary parking path to a web page whose URL carries the park and
 * plate. The third checks that a refresh clears a selection and that continuing with none selected
 * is refused. Each screen is built by Robolectric from the intent the previous one started.
 */
package cn.com.pelrara.mobilepark.invoice;

import static cn.com.pelrara.mobilepark.CardOrderTestSupport.rows;
import static cn.com.pelrara.mobilepark.CardOrderTestSupport.text;
import static cn.com.pelrara.mobilepark.CardOrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import cn.com.pelrara.mobilepark.CardOrderTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.util.view.XListView;
import stubserver.Store;

/** My invoices → roadside bills → request form with more info → history; temporary parking. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    /**
     * Started and logged in before each test and stopped after; the tests read its store to check
     * what the screens sent.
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
    public void invoiceRoadsideBillsAndSeeTheHistory() throws Exception {
        // Both seeded bills get type 9, and both must appear as rows and count towards the 10.00
        // total checked after select-all.
        final Store.Bill a = support.bill(2, 6, new Date(), null);
        a.type = 9;
        final Store.Bill b = support.bill(3, 4, new Date(), null);
        b.type = 9;

        MyInvoiceActivity hub = Robolectric.buildActivity(MyInvoiceActivity.class).setup().get();
        hub.findViewById(R.id.rl_roadside_invoice).performClick();
        Intent billsIntent = shadowOf(hub).getNextStartedActivity();
        final InvoiceBillListActivity bills = Robolectric.buildActivity(InvoiceBillListActivity.class, billsIntent)
                .setup().get();
        final ListView list = (ListView) bills.findViewById(R.id.xlv_bill);
        // Rows arrive after an asynchronous server call, so the test polls instead of asserting at
        // once.
        waitFor(() -> rows(list).getCount() == 2);
        ((CheckBox) bills.findViewById(R.id.cb_select)).setChecked(true);
        // Ticking the select-all box sums every listed bill into tv_money, formatted with two
        // decimals.
        assertEquals("10.00", ((android.widget.TextView) bills.findViewById(R.id.tv_money)).getText().toString());
        bills.findViewById(R.id.tv_right_button).performClick();
        Intent requestIntent = shadowOf(bills).getNextStartedActivity();
        assertEquals(InvoiceRequestActivity.class.getName(), requestIntent.getComponent().getClassName());

        final InvoiceRequestActivity request = Robolectric.buildActivity(InvoiceRequestActivity.class, requestIntent)
                .setup().get();
        request.findViewById(R.id.rl_more_info).performClick();
        // The more-info screen is started for a result, so its answer has to be fed back to the
        // request screen by hand below.
        Intent more = shadowOf(request).getNextStartedActivityForResult().intent;
        InvoiceMoreInfoActivity moreInfo = Robolectric.buildActivity(InvoiceMoreInfoActivity.class, more).setup().get();
        ((EditText) moreInfo.findViewById(R.id.et_invoice_address)).setText("解放大道1号");
        ((EditText) moreInfo.findViewById(R.id.et_invoice_bank)).setText("工商银行");
        moreInfo.findViewById(R.id.btn_ok).performClick();
        // Passes the more-info screen's own result code and data to the request screen, as the
        // framework would when that screen finishes.
        shadowOf(request).receiveResult(more, shadowOf(moreInfo).getResultCode(), shadowOf(moreInfo).getResultIntent());

        ((EditText) request.findViewById(R.id.et_invoice_head)).setText("某某科技有限公司");
        ((EditText) request.findViewById(R.id.et_invoice_nsrsbh)).setText("91420100MA4K00000X");
        ((EditText) request.findViewById(R.id.et_invoice_telno)).setText(CardOrderTestSupport.TEL);
        // Submission is asynchronous, so the test waits until the store holds exactly one invoice
        // before reading it.
        request.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> support.store.invoices.size() == 1);
        Store.Invoice invoice = support.store.invoices.get(0);
        assertEquals("某某科技有限公司", invoice.invoiceTitle);
        assertEquals(2, invoice.bills.size());
        // After submission, the bill record seeded above must read isPrintInvoice 1, as the server
        // sets it.
        assertEquals(1, a.isPrintInvoice);
        waitFor(() -> request.isFinishing());

        // the history shows the invoice and the bills it holds
        shadowOf(bills).clearNextStartedActivities();
        // The started-intent queue was cleared just before this click, so the intent read next
        // belongs to this click and not to the earlier request screen.
        bills.findViewById(R.id.base_title_right_img).performClick();
        Intent historyIntent = shadowOf(bills).getNextStartedActivity();
        InvoiceHistoryActivity history = Robolectric.buildActivity(InvoiceHistoryActivity.class, historyIntent)
                .setup().get();
        final ListView records = (ListView) history.findViewById(R.id.xlv_invoice_history);
        waitFor(() -> rows(records).getCount() == 1);
        // Header views come before the data rows, so the first record's position equals the header
        // count rather than 0.
        int first = records.getHeaderViewsCount();
        // performItemClick needs a row view, so one is built from the adapter for that position.
        View row = records.getAdapter().getView(first, null, records);
        records.performItemClick(row, first, first);
        Intent held = shadowOf(history).getNextStartedActivity();
        // The held-bills intent reopens InvoiceBillListActivity with showType 1 and the invoice's
        // two bills as a serializable list; the last assertion checks that list renders as two
        // rows.
        assertEquals(1, held.getIntExtra("showType", 0));
        assertEquals(2, ((List<?>) held.getSerializableExtra("invoiceBillList")).size());
        InvoiceBillListActivity heldList = Robolectric.buildActivity(InvoiceBillListActivity.class, held).setup().get();
        assertEquals(2, rows((ListView) heldList.findViewById(R.id.xlv_bill)).getCount());
    }

    @Test
    public void temporaryParkingOpensTheInvoicePage() throws Exception {
        support.bill(2, 8, new Date(), null);
        MyInvoiceActivity hub = Robolectric.buildActivity(MyInvoiceActivity.class).setup().get();
        hub.findViewById(R.id.rl_temp_invoice).performClick();
        Intent selectorIntent = shadowOf(hub).getNextStartedActivity();
        final InvoiceTempBillSelectorActivity selector = Robolectric.buildActivity(
                InvoiceTempBillSelectorActivity.class, selectorIntent).setup().get();
        // Park name and plate are filled after a server call, so the test waits on the park name
        // before reading the plate.
        waitFor(() -> CardOrderTestSupport.PARK_NAME.equals(
                ((android.widget.TextView) selector.findViewById(R.id.tv_park_name)).getText().toString()));
        assertEquals(CardOrderTestSupport.PLATE,
                ((android.widget.TextView) selector.findViewById(R.id.tv_plate)).getText().toString());
        selector.findViewById(R.id.btn_ok).performClick();
        Intent web = shadowOf(selector).getNextStartedActivity();
        assertEquals(InvoiceTempBillWebActivity.class.getName(), web.getComponent().getClassName());
        InvoiceTempBillWebActivity page = Robolectric.buildActivity(InvoiceTempBillWebActivity.class, web).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_invoice)).getLastLoadedUrl();
        // Only the start of the plate parameter is checked; the park ID must follow the page name,
        // and the whole URL must begin with the stub server's base URL.
        assertTrue(url, url.contains("normal_invoice.html?parkid=" + CardOrderTestSupport.PARK_ID + "&plate="));
        assertTrue(url.startsWith(support.server.baseUrl()));
    }

    @Test
    public void checkABillRefreshAndNextAsksToChooseABill() throws Exception {
        support.bill(2, 4, new Date(), null).type = 9;
        support.bill(2, 6, new Date(), null).type = 9;
        // Built without an intent, the bill list still loads both seeded type 9 bills.
        final InvoiceBillListActivity bills = Robolectric.buildActivity(InvoiceBillListActivity.class).setup().get();
        final XListView list = (XListView) bills.findViewById(R.id.xlv_bill);
        waitFor(() -> rows(list).getCount() == 2);
        int first = list.getHeaderViewsCount();
        ((CheckBox) list.getAdapter().getView(first, null, list).findViewById(R.id.cb_bill_select)).setChecked(true);
        // Ticking one row alone sets the total to that bill's amount, 6.00.
        assertEquals("6.00", text(bills, R.id.tv_money));

        // A refresh rebuilds the rows, so the same row read afterwards must come back unchecked.
        list.startRefresh();
        CardOrderTestSupport.settle();
        assertFalse(((CheckBox) list.getAdapter().getView(first, null, list).findViewById(R.id.cb_bill_select)).isChecked());
        // With nothing selected, the next button starts no screen and shows the toast 请选择开票账单
        // (please choose a bill to invoice).
        bills.findViewById(R.id.tv_right_button).performClick();
        assertNull(shadowOf(bills).getNextStartedActivity());
        assertEquals("请选择开票账单", ShadowToast.getTextOfLatestToast());
    }

}
