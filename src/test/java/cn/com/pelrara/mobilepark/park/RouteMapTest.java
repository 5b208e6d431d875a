/*
 * Opens RouteMapActivity for a route from the current location to the shared park, without logging
 * in, and sends one location broadcast as the start point. The route search answers with no
 * result, shown as a toast. The navigation button then refuses with a prompt to pick both start
 * and end. That toast is asserted straight after the click, without waitFor.
 */
package cn.com.pelrara.mobilepark.park;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;
import stubserver.StubServer;

/** The driving route to a park on the Baidu stand-in, whose route search finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {
    private ParkSpaceTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ParkSpaceTestSupport().start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void routeToAParkFindsNoRouteOnTheStandIn() throws Exception {
        // The Store's park becomes the app's Park bean by a GSON round trip before it is passed as
        // the "park" extra.
        Park park = StubServer.GSON.fromJson(StubServer.GSON.toJson(support.park), Park.class);
        RouteMapActivity route = Robolectric.buildActivity(RouteMapActivity.class,
                new Intent().putExtra("searchType", RouteMapActivity.TYPE_MYLOC2PARK).putExtra("park", park)).setup().get();
        // The start point lies 0.01 north of the park.
        route.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION")
                .putExtra("latitude", ParkSpaceTestSupport.LAT + 0.01).putExtra("longitude", ParkSpaceTestSupport.LON));
        waitFor(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
        route.findViewById(R.id.navigation).performClick();
        assertEquals("请选好起点和终点", ShadowToast.getTextOfLatestToast());
    }
}
