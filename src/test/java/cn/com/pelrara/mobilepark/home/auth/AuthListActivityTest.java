/*
 * Drives the park identity-kind list screen against the stub server. The test seeds a user, a park
 * and one identity kind in the shared store, then hands the screen that kind the way the park's
 * detail screen would. It checks the rendered row, and that clicking the row starts the identity
 * screen for a result. It then plants an application in the store and delivers RESULT_OK, so the
 * list reloads from the server and shows the new state. TestSupport is started before and stopped
 * after each test, so each test runs on a fresh server and store.
 */
package cn.com.pelrara.mobilepark.home.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.bo.AppParkAuthType;
import cn.com.pelrara.mobilepark.bo.AppUserAuth;
import cn.com.pelrara.mobilepark.person.IdentityAuthActivity;
import stubserver.Store;
import stubserver.StubServer;

/**
 * One park's identity kinds with the user's state (AuthListActivity) against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthListActivityTest {

    TestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new TestSupport().start();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    @Test
    public void listsIdentityKindsAndReloadsAfterApplying() throws Exception {
        // login returns the store's record of the signed-in user; its userID is reused for the
        // application planted below.
        Store.User user = t.login("13900001002");
        Store.Park park = new Store.Park();
        park.parkID = 3201;
        park.parkName = "花园小区停车场";
        t.store.parks.put(park.parkID, park);
        Store.AuthType type = new Store.AuthType();
        type.authTypeID = 51;
        type.parkID = park.parkID;
        type.authTypeName = "业主";
        t.store.authTypes.add(type);

        // the park's kinds as the park's detail screen hands them over
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("parkID", park.parkID);
        m.put("parkName", park.parkName);
        m.put("authTypeID", type.authTypeID);
        m.put("authTypeName", type.authTypeName);
        m.put("state", -1);
        // Round-tripping the map through the stub server's Gson builds an AppParkAuthType from
        // plain field names, the same way a server answer would be parsed.
        AppParkAuthType bo = StubServer.GSON.fromJson(StubServer.GSON.toJson(m), AppParkAuthType.class);
        ArrayList<AppParkAuthType> types = new ArrayList<AppParkAuthType>();
        types.add(bo);
        // No existing identities for the user are passed, so the single row is expected to read
        // 申请认证 (apply for authentication).
        Intent intent = new Intent().putExtra("userAuthOnePark", types)
                .putExtra("userHasAuthOnePark", new ArrayList<AppUserAuth>());
        final AuthListActivity a = Robolectric.buildActivity(AuthListActivity.class, intent).setup().get();
        assertEquals("花园小区停车场", TestSupport.text(a, R.id.base_title_text));

        final LinearLayout list = a.findViewById(R.id.ll_auth);
        assertEquals(1, list.getChildCount());
        assertEquals("业主", TestSupport.text(list, R.id.tv_authname));
        assertEquals("申请认证", TestSupport.text(list, R.id.tv_authstate));

        list.getChildAt(0).performClick();
        // The started intent is kept because it is handed back below as the request that the
        // result answers.
        ShadowActivity.IntentForResult apply = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(IdentityAuthActivity.class.getName(), apply.intent.getComponent().getClassName());
        // The default 0 is what a missing containAuthInfo extra would read as, so a 3 proves the
        // screen set it.
        assertEquals(3, apply.intent.getIntExtra("containAuthInfo", 0));

        // the application the identity screen sent
        Store.AuthApply sent = new Store.AuthApply();
        sent.applyID = t.store.nextID();
        sent.userID = user.userID;
        sent.parkID = park.parkID;
        sent.authTypeID = type.authTypeID;
        sent.state = 1;
        sent.createTime = new Date();
        // The application goes into the store before the result arrives, because the screen's
        // reload reads it from the server.
        t.store.authApplies.add(sent);
        // receiveResult delivers RESULT_OK to the activity's onActivityResult for the request
        // started with this intent.
        shadowOf(a).receiveResult(apply.intent, Activity.RESULT_OK, null);
        // The reload is asynchronous, so the test polls until the row reads 正在审批 (under review). A
        // count of exactly one shows the reload replaced the old row instead of appending to it.
        TestSupport.waitFor(() -> list.getChildCount() == 1
                && "正在审批".equals(TestSupport.text(list, R.id.tv_authstate)));
    }
}
