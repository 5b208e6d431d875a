/*
 * Robolectric tests of the plate entry screens against the in-process stub server. Each test
 * starts ParkSpaceTestSupport and logs in a user with the test phone. It drives the screen by
 * setting fields and clicking submit, then polls with waitFor until the server's store or the
 * latest toast shows the result. tearDown stops the server.
 */
package cn.com.pelrara.mobilepark.account;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.park.ParkAddPlateActivity;
import cn.com.pelrara.mobilepark.park.ParkChangePlateActivity;
import cn.com.pelrara.util.view.InputPlateView;
import stubserver.Store;

/** Add a car (an incomplete plate is refused); add and change a plate at a park. */
@RunWith(RobolectricTestRunner.class)
public class PlateAddTest {
    private ParkSpaceTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ParkSpaceTestSupport().start();
        // No plates are passed, so the user starts without cars, which the first test's emptiness
        // check relies on.
        support.login(ParkSpaceTestSupport.TEL);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void addACar() throws Exception {
        final PlateAddActivity add = Robolectric.buildActivity(PlateAddActivity.class).setup().get();
        InputPlateView plate = (InputPlateView) add.findViewById(R.id.ip_view);
        plate.setPlate("苏D1234");
        add.findViewById(R.id.bSubmit).performClick();
        // The seven-character plate is refused by the screen itself, so the toast is already there
        // without waiting and no car reaches the store.
        assertEquals("车牌号:苏D1234格式错误，请重新填写。", ShadowToast.getTextOfLatestToast());
        assertTrue(support.user.cars.isEmpty());

        plate.setPlate("苏D54321");
        ((EditText) add.findViewById(R.id.et_car_brand)).setText("大众");
        add.findViewById(R.id.bSubmit).performClick();
        // The add request answers asynchronously; waitFor runs the main looper until the store
        // records the car, for up to 10 s.
        waitFor(() -> support.user.cars.size() == 1);
        assertEquals("苏D54321", support.user.cars.get(0).plateNo);
        assertEquals("大众", support.user.cars.get(0).carBrand);
        // The screen closes itself only once the success reply has been handled.
        waitFor(add::isFinishing);
    }

    @Test
    public void bindThePhoneWithATakenPlateThenAddAFreePlate() throws Exception {
        // Another user already holds this plate, so this user is expected to be refused it.
        support.car(support.store.newUser("13900000031"), "苏D66666");
        // The phone is cleared both in the store and in the app's saved user, so the screen asks
        // for a phone and a verification code along with the plate.
        support.user.telNo = null;
        UserBO bo = UserConfig.getUser();
        bo.setTelNo(null);
        UserConfig.setUser(bo);
        final PlateAddActivity add = Robolectric.buildActivity(PlateAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000032");
        add.findViewById(R.id.tv_verification).performClick();
        // Clicking sends the code request; the test then reads back the code the store generated
        // for that phone.
        waitFor(() -> support.store.lastSmsCode("13900000032", "4") != null);
        ((EditText) add.findViewById(R.id.et_verification)).setText(support.store.lastSmsCode("13900000032", "4").code);
        InputPlateView plate = (InputPlateView) add.findViewById(R.id.ip_view);
        plate.setPlate("苏D66666");
        add.findViewById(R.id.bSubmit).performClick();
        waitFor(() -> "该车辆已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
        // The phone ends up bound even though the plate was refused.
        assertEquals("13900000032", support.user.telNo);

        plate.setPlate("苏D54321");
        add.findViewById(R.id.bSubmit).performClick();
        // Waiting for the refusal toast to be replaced shows that the second reply has been
        // handled.
        waitFor(() -> !"该车辆已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("车辆:苏D54321绑定成功。", ShadowToast.getTextOfLatestToast());
        assertEquals("苏D54321", support.user.cars.get(0).plateNo);
    }

    @Test
    public void addThenChangeAPlateAtThePark() throws Exception {
        final ParkAddPlateActivity add = Robolectric.buildActivity(ParkAddPlateActivity.class,
                new Intent().putExtra("parkID", ParkSpaceTestSupport.PARK_ID).putExtra("parkUserID", 0)).setup().get();
        ((InputPlateView) add.findViewById(R.id.ip_view)).setPlate("苏D11111");
        add.findViewById(R.id.bSubmit).performClick();
        // parkUserID 0 with a new plate makes the server create the user's record at the park.
        waitFor(() -> support.store.parkUser(ParkSpaceTestSupport.PARK_ID, support.user.userID) != null);
        final Store.ParkUser parkUser = support.store.parkUser(ParkSpaceTestSupport.PARK_ID, support.user.userID);
        assertEquals("苏D11111", parkUser.plates.get(0));

        ParkChangePlateActivity change = Robolectric.buildActivity(ParkChangePlateActivity.class,
                new Intent().putExtra("plate", "苏D11111").putExtra("parkID", ParkSpaceTestSupport.PARK_ID)).setup().get();
        ((InputPlateView) change.findViewById(R.id.ip_view)).setPlate("苏D22222");
        change.findViewById(R.id.bSubmit).performClick();
        // parkUser is the store object read earlier, so this wait relies on the change request
        // editing that record in place.
        waitFor(() -> "苏D22222".equals(parkUser.plates.get(0)));
        waitFor(change::isFinishing);
    }
}
