/*
 * Checks that saving a nickname updates the stub server's user record, UserConfig's cached user
 * and an already-open home screen. The home activity is built before the edit, so the test can see
 * its my tab change without reopening it.
 */
package cn.com.pelrara.mobilepark.login;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.home.V3HomeActivity;
import stubserver.Store;

/** Change the nickname. */
@RunWith(RobolectricTestRunner.class)
public class ModifyNickNameActivityTest {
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
    public void newNameIsSavedOnServerAndApp() throws Exception {
        Store.User user = support.login("13800000006");
        V3HomeActivity home = Robolectric.buildActivity(V3HomeActivity.class).setup().get();
        final ModifyNickNameActivity activity = Robolectric.buildActivity(ModifyNickNameActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.et_modify_nickName);
        // Before any edit, the hint shows the logged-in number.
        assertEquals("13800000006", name.getHint().toString());
        name.setText("停车达人");
        // Calls the handler directly with null for the view; the screen finishes only after the
        // change succeeds, which the test waits for.
        activity.changeNickName(null);
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals("修改昵称成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("停车达人", user.userName);
        assertEquals("停车达人", UserConfig.getUser().getUserName());
        // home's my tab shows the new name at once
        assertEquals("停车达人", TestSupport.text(home.findViewById(R.id.fl_my), R.id.tv_user_name));
    }
}
