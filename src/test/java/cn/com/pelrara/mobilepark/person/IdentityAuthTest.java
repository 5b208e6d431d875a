/*
 * Exercises the identity application screen in two ways. In the first it is opened with a park's
 * authentication type, whose field names build the form. In the second it is opened with no type,
 * and the screen loads the user's parks and plates itself. ParkSpaceTestSupport sets up the stub
 * server and login for each test, and results are checked in the stub store once the asynchronous
 * requests land.
 */
package cn.com.pelrara.mobilepark.person;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkAuthType;
import cn.com.pelrara.mobilepark.bo.Park;
import stubserver.StubServer;
import stubserver.Store;

/** Apply for a park-user identity with the park's form; the park gets followed too. */
@RunWith(RobolectricTestRunner.class)
public class IdentityAuthTest {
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
    public void fillTheFormAndApply() throws Exception {
        Store.AuthType type = support.authType("业主", "[\"姓名\",\"房号\"]");
        // The store's objects are round-tripped through the server's Gson into the app's own
        // types, so the extras look as they would after a server response.
        AppParkAuthType info = StubServer.GSON.fromJson(StubServer.GSON.toJson(type), AppParkAuthType.class);
        Park park = StubServer.GSON.fromJson(StubServer.GSON.toJson(support.park), Park.class);
        final IdentityAuthActivity auth = Robolectric.buildActivity(IdentityAuthActivity.class,
                new Intent().putExtra("containAuthInfo", 1).putExtra("authinfo", info).putExtra("park", park))
                .setup().get();

        LinearLayout form = (LinearLayout) auth.findViewById(R.id.lly_auth_info);
        // One form row is built per field name in the JSON array, so the two names give two rows.
        assertEquals(2, form.getChildCount());
        ((EditText) form.getChildAt(0).findViewById(R.id.etValue)).setText("张三");
        ((EditText) form.getChildAt(1).findViewById(R.id.etValue)).setText("1-101");
        auth.findViewById(R.id.btnSubmit).performClick();

        waitFor(() -> !support.store.authApplies.isEmpty());
        Store.AuthApply apply = support.store.authApplies.get(0);
        assertEquals(type.authTypeID, apply.authTypeID);
        // The submitted user info joins each field name and its value with a colon and the rows
        // with commas, in form order.
        assertEquals("姓名:张三,房号:1-101", apply.userInfo);
        assertEquals(1, apply.state);
        // Applying also adds the park to the user's favourites, and the screen closes once both
        // requests are done.
        waitFor(() -> support.store.favorites(support.user.userID).contains(ParkSpaceTestSupport.PARK_ID));
        waitFor(auth::isFinishing);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void openFromMyPlatesAtAParkWithoutIdentityKinds() throws Exception {
        // A park-user record linking the logged-in user and the test plate to the test park gives
        // the screen's park and plate spinners something to show.
        Store.ParkUser registered = new Store.ParkUser();
        registered.parkUserID = support.store.nextID();
        registered.parkID = ParkSpaceTestSupport.PARK_ID;
        registered.userID = support.user.userID;
        registered.plates.add(ParkSpaceTestSupport.PLATE);
        support.store.parkUsers.add(registered);
        final IdentityAuthActivity auth = Robolectric.buildActivity(IdentityAuthActivity.class,
                new Intent().putExtra("containAuthInfo", 0)).setup().get();

        final Spinner parks = (Spinner) auth.findViewById(R.id.spn_parks);
        // The park list loads asynchronously, so the selected park is polled until it shows the
        // test park's name.
        waitFor(() -> ParkSpaceTestSupport.PARK_NAME.equals(parks.getSelectedItem()));
        ParkSpaceTestSupport.settle();
        assertEquals(ParkSpaceTestSupport.PLATE, ((Spinner) auth.findViewById(R.id.spn_plates)).getSelectedItem());
        // With containAuthInfo set to 0 and no authentication type passed, no form rows are built.
        assertEquals(0, ((LinearLayout) auth.findViewById(R.id.lly_auth_info)).getChildCount());
    }
}
