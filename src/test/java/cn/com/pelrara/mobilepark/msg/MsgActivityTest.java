/*
 * Drives the message list and message detail screens under Robolectric against the stub server
 * that TestSupport starts. The list test seeds two messages in the server store and opens
 * MsgActivity. It then waits until the server marks both messages read and inspects rows through
 * the ListView's adapter. Finally it empties the list with the title, select-all and delete
 * controls. The detail test checks the URL the WebView loaded from the intent extras, and that the
 * copy-link action puts that URL on the clipboard.
 */
package cn.com.pelrara.mobilepark.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.UserConfig;
import stubserver.Store;

/** The message centre pulls unread messages, lists and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {
    /**
     * Harness for the running test; a new one is started in each setUp and stopped in tearDown.
     */
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        // start() returns the harness itself, so the field holds a started instance whose server
        // and store the tests read.
        support = new TestSupport().start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void pullListAndDelete() throws Exception {
        // The returned user's userID is the recipient the seeded messages are addressed to.
        Store.User user = support.login("13800000012");
        UserConfig.setDeviceToken("device-token-2");
        // The second message has the later msgTime, which is what the newest-first assertion below
        // depends on.
        final Store.PushMsg first = support.server.store.push(user.userID, "normalMsg",
                "{\"title\":\"通知一\",\"content\":\"内容一\",\"msgTime\":\"2025-03-01 10:00:00\"}");
        final Store.PushMsg second = support.server.store.push(user.userID, "normalMsg",
                "{\"title\":\"通知二\",\"content\":\"内容二\",\"msgTime\":\"2025-03-02 10:00:00\"}");

        // setup() runs create, start and resume, and the pull on open happens during this call.
        ActivityController<MsgActivity> controller = Robolectric.buildActivity(MsgActivity.class).setup();
        final MsgActivity activity = controller.get();
        // opening the screen pulls the unread messages, which are stored and reported read
        TestSupport.waitFor(() -> first.read && second.read);
        // A second resume comes after both messages are marked read; the row count is still polled
        // below, because the list may fill after this returns.
        controller.pause().resume();
        final ListView list = activity.findViewById(R.id.lstv_service);
        // The adapter count includes header and footer views, so both are subtracted to get
        // message rows, e.g. 1 header + 2 messages + 1 footer gives 4 - 1 - 1 = 2.
        TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // Position getHeaderViewsCount() is the first data row; passing a null convertView makes
        // the adapter build a fresh row view.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // newest first
        assertEquals("通知二", ((TextView) row.findViewById(R.id.msg_other_info_title)).getText().toString());

        // The title-bar image is clicked before select-all and delete, so those two controls act
        // on the listed rows.
        activity.findViewById(R.id.base_title_right_img).performClick();
        activity.findViewById(R.id.tv_select_all).performClick();
        activity.findViewById(R.id.tv_delete).performClick();
        // The empty-state view turning visible marks the delete as done; the local store is then
        // checked through MsgDAO.
        TestSupport.waitFor(() -> activity.findViewById(R.id.ll_no_msg).getVisibility() == View.VISIBLE);
        assertTrue(MsgDAO.getServiceItem(0).isEmpty());
    }

    @Test
    public void detailPageLoadsAndOffersSharing() {
        // The extras carry the page title and URL, and the URL is compared with what the WebView
        // last loaded.
        android.content.Intent intent = new android.content.Intent()
                .putExtra("contentTittle", "活动详情").putExtra("contentUrl", "http://127.0.0.1/msg/1.html");
        MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, intent).setup().get();
        android.webkit.WebView web = detail.findViewById(R.id.wv_content);
        // Robolectric's WebView shadow records the requested URL without fetching it, so no route
        // for the page is needed.
        assertEquals("http://127.0.0.1/msg/1.html", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // The title-bar image opens the share panel; the ll_link entry inside it copies the page
        // URL to the clipboard.
        detail.findViewById(R.id.base_title_right_img).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_detail_share).getVisibility());
        detail.findViewById(R.id.ll_link).performClick();
        android.content.ClipboardManager cmb = (android.content.ClipboardManager) detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/msg/1.html", cmb.getText().toString());
    }
}
