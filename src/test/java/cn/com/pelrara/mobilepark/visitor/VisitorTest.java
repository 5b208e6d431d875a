/*
 * Robolectric tests of visitor registration against the stub server. setUp logs a user in and
 * allows park 31 only for that user, with a VisitConfig whose humanVisitFlag the tests switch.
 * With 1 the form asks for a person's name and sex; with 0 it shows seven plate cells filled
 * through the plate keyboard. One test follows a person visit through its pass, the history list
 * and cancelling. The others register vehicles, once after a failed first load and a retry.
 */
package cn.com.pelrara.mobilepark.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.VisitCar;
import stubserver.Store;

/** Register a person visit, its pass with QR code, the history and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {
    private TestSupport support;
    /**
     * Kept so a test can change the parks this user may register visits at.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport().start();
        user = support.login("13800000013");
        Store.Park park = new Store.Park();
        park.parkID = 31;
        park.parkName = "阳光小区";
        park.address = "和平路1号";
        support.server.store.parks.put(31, park);
        // visitorParks maps a userID to the park IDs the user may choose from; with only 31
        // listed, the screen picks it by itself.
        support.server.store.visitorParks.put(user.userID, Arrays.asList(31));
        Store.VisitConfig config = new Store.VisitConfig();
        config.humanVisitFlag = 1;
        config.visitorType = 1;
        // The tests change humanVisitFlag on this same object: 1 here gives the person form, 0
        // gives the plate form.
        config.useSelfParkSpaceFlag = 2;
        support.server.store.visitConfigs.put(31, config);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void registerPassHistoryAndCancel() throws Exception {
        final VisitorRigistActivity rigist = Robolectric.buildActivity(VisitorRigistActivity.class).setup().get();
        final TextView parkName = rigist.findViewById(R.id.tv_selected_park_name);
        // the only allowed park is chosen, and its rules ask for a person's name and sex
        TestSupport.waitFor(() -> "阳光小区".equals(parkName.getText().toString())
                && rigist.findViewById(R.id.rl_sex).getVisibility() == View.VISIBLE);

        // Sending with an empty name is refused with a toast before any request, so the store
        // stays empty here.
        rigist.findViewById(R.id.btn_ok).performClick();
        assertEquals("请填写访客姓名！", ShadowToast.getTextOfLatestToast());
        ((EditText) rigist.findViewById(R.id.car_owner)).setText("张三");
        // The female choice makes the stored visitorsex 2, checked below.
        rigist.findViewById(R.id.ll_female).performClick();
        rigist.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(() -> support.server.store.visits.size() == 1);
        Store.Visit visit = support.server.store.visits.get(0);
        assertEquals(2, visit.visitorsex);
        // A one-element array lets the lambda keep the intent it finds, because a lambda can only
        // capture effectively final locals.
        final Intent[] passIntent = new Intent[1];
        // The pass screen is started only after the server answers, so the started intent is
        // polled for.
        TestSupport.waitFor(() -> (passIntent[0] = shadowOf(rigist).getNextStartedActivity()) != null);
        assertEquals(VisitorPassportActivity.class.getName(), passIntent[0].getComponent().getClassName());

        VisitorPassportActivity pass = Robolectric.buildActivity(VisitorPassportActivity.class, passIntent[0]).setup().get();
        // The code shown must equal the qrcode the server stored; a drawable in the image view
        // shows a QR image was made from it.
        assertEquals(visit.qrcode, ((TextView) pass.findViewById(R.id.tv_passcode)).getText().toString());
        // The greeting pairs the entered name with 女士 from the female choice.
        assertEquals("尊敬的 张三 女士", ((TextView) pass.findViewById(R.id.tv_vistor)).getText().toString());
        assertNotNull(((ImageView) pass.findViewById(R.id.iv_vistor_qrcode)).getDrawable());

        final VisitorHistoryListActivity history = Robolectric.buildActivity(VisitorHistoryListActivity.class).setup().get();
        final ListView list = history.findViewById(R.id.lv_visitor);
        TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // Each row carries its VisitCar as a tag under the key R.string.secondparm, so the test
        // reads the record rather than parsing text.
        VisitCar car = (VisitCar) row.getTag(R.string.secondparm);
        assertEquals(visit.visitID, car.getVisitID());

        // The detail screen gets the VisitCar as an extra, as a tap in the list would pass it.
        Intent detailIntent = new Intent().putExtra("visitCar", car);
        VisitorHistoryDetailActivity detail = Robolectric.buildActivity(VisitorHistoryDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.base_title_right_btn).performClick();
        TestSupport.waitFor(() -> "取消登记成功".equals(ShadowToast.getTextOfLatestToast()));
        // visit is the store's own object, so the cancel shows here as visitState 5 without
        // reading it again.
        assertEquals(5, visit.visitState);
    }

    /** Taps the plate keyboard's key with this text. */
    private static void tapKey(View root, String text) {
        // findViewsWithText matches any view whose text contains the given text, ignoring case, so
        // only a TextView whose text is exactly equal is clicked.
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View key : found) {
            if (key instanceof TextView && text.contentEquals(((TextView) key).getText())) {
                key.performClick();
                return;
            }
        }
        // Fails the test, naming the key, when no key on the keyboard has exactly this text.
        throw new AssertionError("no key " + text);
    }

    @Test
    public void registerVehicleWithThePlateKeyboard() throws Exception {
        // With humanVisitFlag 0 the park's rules give the vehicle form with plate cells.
        support.server.store.visitConfigs.get(31).humanVisitFlag = 0;
        // parkID, parkName and address in the intent fix the park, so no choice is made on the
        // screen.
        Intent intent = new Intent().putExtra("parkID", 31).putExtra("parkName", "阳光小区").putExtra("address", "和平路1号");
        final VisitorRigistActivity rigist = Robolectric.buildActivity(VisitorRigistActivity.class, intent).setup().get();
        final android.widget.LinearLayout cells = rigist.findViewById(R.id.ll_plate_car_num);
        // The seven cells appear only after the park's config has loaded, hence the wait.
        TestSupport.waitFor(() -> cells.getChildCount() == 7);
        // Tapping the first cell opens the keyboard, which then fills the cells in order.
        cells.getChildAt(0).performClick();
        View keyboard = rigist.findViewById(R.id.ll_keyboard);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        for (String key : new String[] {"苏", "D", "1", "2", "3", "4", "5"}) {
            tapKey(keyboard, key);
        }
        // After the seventh key the keyboard hides on its own.
        assertEquals(View.GONE, keyboard.getVisibility());
        rigist.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(() -> "车辆预约成功！".equals(ShadowToast.getTextOfLatestToast()));
        Store.Visit visit = support.server.store.visits.get(0);
        assertEquals("苏D12345", visit.plate);
        // A vehicle visit is stored with visitorType 0 and the plate read from the cells.
        assertEquals(0, visit.visitorType);
        // the form is cleared for the next visitor
        assertEquals("", ((TextView) cells.getChildAt(0)).getText().toString());
    }

    @Test
    public void retryOnAParkJustOpenedRegistersTheVisitThere() throws Exception {
        // Park 32 comes first in the user's list and alone has a config, while park 31, named in
        // the intent, has none, so the first load for 31 ends with the retry view ll_no_net shown.
        Store store = support.server.store;
        Store.Park other = new Store.Park();
        other.parkID = 32;
        other.parkName = "月光小区";
        other.address = "和平路2号";
        store.parks.put(32, other);
        store.visitorParks.put(user.userID, Arrays.asList(32, 31));
        Store.VisitConfig config = store.visitConfigs.remove(31);
        config.humanVisitFlag = 0;
        store.visitConfigs.put(32, config);
        Intent intent = new Intent().putExtra("parkID", 31).putExtra("parkName", "阳光小区").putExtra("address", "和平路1号");
        final VisitorRigistActivity rigist = Robolectric.buildActivity(VisitorRigistActivity.class, intent).setup().get();
        final View retry = rigist.findViewById(R.id.ll_no_net);
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // The config goes back under 31 before the tap, so the retry's load succeeds.
        store.visitConfigs.put(31, config);
        retry.performClick();
        final android.widget.LinearLayout cells = rigist.findViewById(R.id.ll_plate_car_num);
        TestSupport.waitFor(() -> retry.getVisibility() == View.GONE && cells.getChildCount() == 7);
        cells.getChildAt(0).performClick();
        for (String key : new String[] {"苏", "D", "1", "2", "3", "4", "5"}) {
            tapKey(rigist.findViewById(R.id.ll_keyboard), key);
        }
        rigist.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(() -> store.visits.size() == 1);
        // The visit is stored at 31, the intent's park, not at 32, which comes first in the list,
        // and the name shown stays that of park 31.
        assertEquals(31, store.visits.get(0).parkID);
        assertEquals("阳光小区", TestSupport.text(rigist, R.id.tv_selected_park_name));
    }
}
