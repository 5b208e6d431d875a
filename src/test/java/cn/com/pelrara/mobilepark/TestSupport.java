package cn.com.pelrara.mobilepark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;
import stubserver.StubServer;
import stubserver.Store;

/**
 * The tests' common ground: the replacement server started in-process on a free port and set as
 * the app's server URL, a user logged in as LoginActivity leaves one, and a wait that runs the main
 * looper until a request's callback has run.
 */
public class TestSupport {

    public final StubServer server = new StubServer();
    public final Store store = server.store;
    /** Screens opened with open(), closed by stop() so that their countdown threads end with the test. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    public TestSupport start() throws Exception {
        server.start(0);
        SharedPrefTool.setValue("SP_SYSCONFIG", "SERVER_URL", server.baseUrl());
        return this;
    }

    public void stop() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** A screen created, started and resumed, as the app opens it (a null intent is the default one). */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** A user the server knows (made if new, with its plates), logged in on the app. */
    public Store.User login(String telNo, String... plates) {
        Store.User user = store.userByTel(telNo);
        if (user == null) {
            user = store.newUser(telNo);
        }
        for (String plate : plates) {
            car(user, plate);
        }
        user.appToken = UUID.randomUUID().toString();
        UserBO bo = StubServer.GSON.fromJson(StubServer.GSON.toJson(user), UserBO.class);
        UserConfig.setLogin(true);
        UserConfig.setUserID(user.userID);
        UserConfig.setToken(user.appToken);
        UserConfig.setUser(bo);
        return user;
    }

    public Store.Car car(Store.User user, String plate) {
        Store.Car car = new Store.Car();
        car.carID = store.nextID();
        car.plateNo = plate;
        car.carBrand = "";
        car.carModel = "";
        user.cars.add(car);
        return car;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, so that requests already sent have answered. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The adapter rows of a list, without the list's header and footer views. */
    public static Adapter rows(ListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
