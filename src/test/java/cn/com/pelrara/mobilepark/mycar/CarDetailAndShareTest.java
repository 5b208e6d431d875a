/*
 * Covers car sharing against ParkSpaceTestSupport's stub store. CarShareActivity submits a phone
 * number, and CarDetailInfoActivity shows the resulting shares as child views of ll_share_user.
 * Each row's delete icon removes its share from the store. setUp creates a registered friend, logs
 * in the primary user and sets the first car's carState before any screen opens. The notice test
 * only checks that CarNoticeActivity shows text and finishes on its button.
 */
package cn.com.pelrara.mobilepark.mycar;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.text;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import stubserver.Store;

/** Car detail with its shares; share with a number (registered or not); delete a share; the notice page. */
@RunWith(RobolectricTestRunner.class)
public class CarDetailAndShareTest {
    private ParkSpaceTestSupport support;
    /**
     * Registered user whose number gets the first share; the second share goes to a number with no
     * user behind it.
     */
    private Store.User friend;

    @Before
    public void setUp() throws Exception {
        support = new ParkSpaceTestSupport().start();
        friend = support.store.newUser("13900000023");
        support.login();
        support.user.cars.get(0).carState = 2; // owner certificate passed
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void shareWithTwoNumbersThenDeleteOne() throws Exception {
        // A fresh activity is built for each share, and the plate extra selects the car being
        // shared.
        CarShareActivity share = Robolectric.buildActivity(CarShareActivity.class,
                new Intent().putExtra("plate", ParkSpaceTestSupport.PLATE)).setup().get();
        ((EditText) share.findViewById(R.id.et_phone_num)).setText(friend.telNo);
        share.findViewById(R.id.btn_share_car_submit).performClick();
        // The store records the share with the friend's userID, resolved from the phone number
        // entered.
        waitFor(() -> support.store.carShares.size() == 1);
        assertEquals(friend.userID, support.store.carShares.get(0).shareUserID);

        CarShareActivity invite = Robolectric.buildActivity(CarShareActivity.class,
                new Intent().putExtra("plate", ParkSpaceTestSupport.PLATE)).setup().get();
        ((EditText) invite.findViewById(R.id.et_phone_num)).setText("13900000099");
        invite.findViewById(R.id.btn_share_car_submit).performClick();
        // An unregistered number is still stored as a share, and a dialog is shown afterwards; the
        // test only checks that it is showing.
        waitFor(() -> support.store.carShares.size() == 2);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Only the plate is set on the AppCar passed in, and the share rows appear only after
        // polling, i.e. after the screen has loaded them.
        AppCar car = new AppCar();
        car.setPlateNo(ParkSpaceTestSupport.PLATE);
        final CarDetailInfoActivity detail = Robolectric.buildActivity(CarDetailInfoActivity.class,
                new Intent().putExtra("carInfo", car)).setup().get();
        final LinearLayout users = (LinearLayout) detail.findViewById(R.id.ll_share_user);
        // Two child rows, one per share, with the friend's row first, as the next assertions
        // check.
        waitFor(() -> users.getChildCount() == 2);
        assertEquals("主用户", text(detail, R.id.tv_userType));
        assertEquals(friend.telNo, text(users.getChildAt(0), R.id.tv_share_tel));

        // Deleting the first row leaves only the unregistered number's share in the store.
        users.getChildAt(0).findViewById(R.id.iv_share_delete).performClick();
        waitFor(() -> support.store.carShares.size() == 1);
        assertEquals("13900000099", support.store.carShares.get(0).shareTelNo);
        assertTrue(detail.findViewById(R.id.rl_notice) != null);
    }

    @Test
    public void noticePageShowsTheHelp() {
        CarNoticeActivity notice = Robolectric.buildActivity(CarNoticeActivity.class,
                new Intent().putExtra("showType", 0).putExtra("userType", 1)).setup().get();
        assertTrue(text(notice, R.id.jtv_notice).length() > 0);
        notice.findViewById(R.id.btn_ok).performClick();
        // isFinishing shows that btn_ok closed the notice screen.
        assertTrue(notice.isFinishing());
    }
}
