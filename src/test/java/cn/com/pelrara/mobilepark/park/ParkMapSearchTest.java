package cn.com.pelrara.mobilepark.park;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.rows;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.home.MapActivity;

/** Issue 11, job 1: the map's first location fix searches the parks around it; a row opens the park. */
@RunWith(RobolectricTestRunner.class)
public class ParkMapSearchTest {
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
    public void firstFixFindsTheNearParks() throws Exception {
        support.park(3003, "远郊停车场", ParkSpaceTestSupport.LON + 0.5, ParkSpaceTestSupport.LAT);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("showType", 0)).setup().get();
        final BaiduMapFragment fragment = (BaiduMapFragment) map.getSupportFragmentManager()
                .findFragmentByTag(BaiduMapFragment.class.getName());

        map.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION")
                .putExtra("latitude", ParkSpaceTestSupport.LAT).putExtra("longitude", ParkSpaceTestSupport.LON));
        final ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        waitFor(() -> rows(list).getCount() == 1);
        Park park = (Park) rows(list).getItem(0);
        assertEquals(ParkSpaceTestSupport.PARK_NAME, park.getParkName());

        list.performItemClick(rows(list).getView(0, null, list), 1, 0);
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(ParkDetailInforActivity.class.getName(), next.getComponent().getClassName());
    }
}
