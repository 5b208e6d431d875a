/*
 * Robolectric tests of HelpActivity against the local stub server that TestSupport starts before
 * and stops after each test. Each test logs a user in, puts parks into the server's store and
 * drives the screen by clicking its views. It then checks what the store recorded. The first test
 * sends a prefilled help request and then finds it in HelpHistoryActivity. The second builds a
 * complaint by picking the plate from a dialog, the park from a returned result and the time
 * through getData.
 */
package cn.com.pelrara.mobilepark.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.park.NearParkListActivity;
import stubserver.Store;

/** Ask for help about a parking record, then see it in the history. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    /**
     * Holds the stub server and the session; it is made anew for each test and stopped afterwards,
     * so no server outlives a test.
     */
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport().start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void helpRequestIsStoredAndListed() throws Exception {
        // login returns the server-side user, whose userID is later matched against the stored
        // request's owner.
        Store.User user = support.login("13800000007");
        Store.Park park = new Store.Park();
        park.parkID = 21;
        park.parkName = "万达广场停车场";
        // Park 21 goes into the server's store so the server knows the park that the intent names.
        support.server.store.parks.put(park.parkID, park);

        // showType 0 with parkID, plate and parkName opens a prefilled form, so the plate shows at
        // once in tv_plate.
        Intent intent = new Intent().putExtra("parkID", 21).putExtra("plate", "苏D12345")
                .putExtra("parkName", park.parkName).putExtra("showType", 0);
        final HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals("苏D12345", ((TextView) help.findViewById(R.id.tv_plate)).getText().toString());
        // Choosing rl_no_parking is what gives the stored request type 3, checked below.
        help.findViewById(R.id.rl_no_parking).performClick();
        help.findViewById(R.id.b_send).performClick();
        // Sending runs in the background; the activity finishes only after the server answers, so
        // the toast and store checks must wait for that.
        TestSupport.waitFor(() -> help.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, support.server.store.helpRequests.size());
        Store.HelpRequest stored = support.server.store.helpRequests.get(0);
        assertEquals(3, stored.type);
        assertEquals(user.userID, stored.userID);
        assertEquals("苏D12345", stored.plate);

        // The title's right image starts the history screen; its intent is taken from the shadow
        // and built into a real activity.
        help.findViewById(R.id.base_title_right_img).performClick();
        Intent history = shadowOf(help).getNextStartedActivity();
        final HelpHistoryActivity list = Robolectric.buildActivity(HelpHistoryActivity.class, history).setup().get();
        final ListView listView = list.findViewById(R.id.xlv_help);
        // The adapter count includes XListView's header and footer views, so both are subtracted;
        // the wait ends once exactly one data row has loaded.
        TestSupport.waitFor(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 1);
        // the XListView's header comes first
        int row = listView.getHeaderViewsCount();
        // A null convertView makes the adapter inflate a fresh row that the checks can read.
        android.view.View view = listView.getAdapter().getView(row, null, listView);
        assertEquals("苏D12345", ((TextView) view.findViewById(R.id.tv_help_plate)).getText().toString());
        assertEquals("万达广场停车场", ((TextView) view.findViewById(R.id.tv_help_park)).getText().toString());
    }

    @Test
    public void complaintWithPickedPlateParkAndTime() throws Exception {
        // The user is created in the store with one car before login, so the plate dialog has an
        // entry to pick.
        Store.User user = support.server.store.newUser("13800000009");
        Store.Car car = new Store.Car();
        car.carID = support.server.store.nextID();
        car.plateNo = "苏D54321";
        user.cars.add(car);
        support.login("13800000009");
        Store.Park stored = new Store.Park();
        stored.parkID = 22;
        stored.parkName = "人民公园停车场";
        support.server.store.parks.put(22, stored);

        // showType 1 brings no park or plate, so the form must get both from the user;
        // parkingSpaceCode A-01 is passed through to the stored request.
        Intent intent = new Intent().putExtra("showType", 1).putExtra("parkingSpaceCode", "A-01");
        final HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        help.findViewById(R.id.rl_plate).performClick();
        // Item 0 of the dialog is the user's only car.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("苏D54321", ((TextView) help.findViewById(R.id.tv_plate)).getText().toString());

        help.findViewById(R.id.rl_park).performClick();
        // The park row starts NearParkListActivity; the test never runs it and instead hands back
        // a Park through receiveResult, as that screen would.
        Intent pick = shadowOf(help).getNextStartedActivity();
        assertEquals(NearParkListActivity.class.getName(), pick.getComponent().getClassName());
        Park park = new Park();
        park.setParkID(22);
        park.setParkName("人民公园停车场");
        shadowOf(help).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("park", park));
        assertEquals("人民公园停车场", ((TextView) help.findViewById(R.id.tv_park)).getText().toString());

        // These two taps come before the time is picked; the stored type is checked as 1 below.
        help.findViewById(R.id.rl_in).performClick();
        help.findViewById(R.id.rl_hadIn_time).performClick();
        // the date picker hands its pick back through DataCallBack
        help.getData("2025-03-01 08:30:00");
        help.findViewById(R.id.b_send).performClick();
        TestSupport.waitFor(() -> help.isFinishing());
        Store.HelpRequest complaint = support.server.store.helpRequests.get(0);
        assertEquals(1, complaint.requestType);
        assertEquals(1, complaint.type);
        assertEquals(22, complaint.parkID);
        assertEquals("A-01", complaint.parkingSpaceCode);
        // The picked time reaches the server without its seconds.
        assertEquals("2025-03-01 08:30", complaint.recordTime);
    }
}
