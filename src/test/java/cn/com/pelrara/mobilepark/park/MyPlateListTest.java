/*
 * Checks MyPlateListActivity, which draws the logged-in user's cars and, under each car, the
 * followed parks with their identity types. Tapping a type starts IdentityAuthActivity for that
 * car, and a confirmed long press deletes the car in the Store. The shared park is added to the
 * user's favorites before the screen is built, so its identity section is drawn from the first
 * load.
 */
package cn.com.pelrara.mobilepark.park;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.text;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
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
import cn.com.pelrara.mobilepark.person.IdentityAuthActivity;
import stubserver.Store;

/** The older plate list: a car with the identities of a followed park; apply from it; long press deletes. */
@RunWith(RobolectricTestRunner.class)
public class MyPlateListTest {
    private ParkSpaceTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ParkSpaceTestSupport().start();
        support.login();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void listApplyAndDelete() throws Exception {
        // An identity type whose second argument is a JSON array of one field name; it becomes the
        // first type button under the park, which the click below presses.
        Store.AuthType type = support.authType("业主", "[\"姓名\"]");
        support.store.favorites(support.user.userID).add(ParkSpaceTestSupport.PARK_ID);
        final MyPlateListActivity plates = Robolectric.buildActivity(MyPlateListActivity.class).setup().get();
        final LinearLayout cars = (LinearLayout) plates.findViewById(R.id.ll_car);
        // One child is the single car of the logged-in user, whose plate must be PLATE.
        waitFor(() -> cars.getChildCount() == 1);
        assertEquals(ParkSpaceTestSupport.PLATE, text(cars.getChildAt(0), R.id.tv_my_plate));

        LinearLayout auth = (LinearLayout) cars.getChildAt(0).findViewById(R.id.ll_auth);
        assertEquals(ParkSpaceTestSupport.PARK_NAME, text(auth.getChildAt(0), R.id.tv_identify_park_name));
        LinearLayout types = (LinearLayout) auth.getChildAt(0).findViewById(R.id.ll_identify_auth_types);
        types.getChildAt(0).performClick();
        // The started intent carries containAuthInfo 2 and the car's plate, so the identity screen
        // applies for that car.
        Intent apply = shadowOf(plates).getNextStartedActivity();
        assertEquals(IdentityAuthActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(2, apply.getIntExtra("containAuthInfo", 0));
        assertEquals(ParkSpaceTestSupport.PLATE, apply.getStringExtra("plate"));

        // The long press only opens a confirmation dialog; the deletion is sent when its positive
        // button is pressed, and the user's car list in the Store then empties.
        cars.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> support.user.cars.isEmpty());
    }
}
