/*
 * Opens ParkDetailInforActivity for the seeded park and checks two kinds of value. Some it shows
 * at once from the passed park: the name and the total and idle counts. Others arrive later from
 * the server: the identity state and the long-rent spaces. The test then applies for identity by
 * tapping the identity row, and follows the more-long-rent link to the space list.
 */
package cn.com.pelrara.mobilepark.park;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.text;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceListActivity;
import stubserver.StubServer;
import stubserver.Store;

/** Park detail: counts, rentable spaces, identity application. */
@RunWith(RobolectricTestRunner.class)
public class ParkDetailTest {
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

    static Park bean(Store.Park park) {
        // Converts the Store's park into the app's Park bean by a GSON round trip, so fields that
        // the two classes name alike carry over. The screen receives the result as its "park"
        // extra.
        return StubServer.GSON.fromJson(StubServer.GSON.toJson(park), Park.class);
    }

    @Test
    public void showsTheParkAndAppliesForIdentity() throws Exception {
        Store.AuthType type = support.authType("月租用户", "");
        // Two offers of rent type 1 make the long-rent line count 2, and B1-008, the first of
        // them, is shown as the sample space.
        support.rent(1, "B1-008", 300);
        support.rent(1, "B1-009", 300);
        final ParkDetailInforActivity detail = Robolectric.buildActivity(ParkDetailInforActivity.class,
                new Intent().putExtra("park", bean(support.park))).setup().get();

        assertEquals(ParkSpaceTestSupport.PARK_NAME, text(detail, R.id.tv_park_name));
        // The total and idle counts are asserted without waitFor because they come from the park
        // extra, not from a server answer.
        assertEquals("200", text(detail, R.id.tv_total_park));
        assertEquals("35", text(detail, R.id.tv_idle_park));
        waitFor(() -> "申请认证".equals(text(detail, R.id.tv_authstate)));
        waitFor(() -> "B1-008".equals(text(detail, R.id.tv_longspace_name)));
        assertEquals("共有2个长租车位", text(detail, R.id.tv_long_num_info));

        // The click creates one application in the Store for the only identity type, with state 1,
        // and the screen's state text then changes to the pending caption.
        detail.findViewById(R.id.ll_parkauth_layout).performClick();
        waitFor(() -> !support.store.authApplies.isEmpty());
        assertEquals(type.authTypeID, support.store.authApplies.get(0).authTypeID);
        assertEquals(1, support.store.authApplies.get(0).state);
        waitFor(() -> "正在审批".equals(text(detail, R.id.tv_authstate)));

        // The link opens the space list with rentType 1, the same type as the two offers seeded
        // above, and the shared park's ID.
        detail.findViewById(R.id.tv_param_more_long).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ParkingSpaceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("rentType", -1));
        assertTrue(next.getIntExtra("parkID", 0) == ParkSpaceTestSupport.PARK_ID);
    }
}
