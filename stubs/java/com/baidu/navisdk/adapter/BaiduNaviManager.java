/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk.adapter): turn-by-turn navigation needs
 * Baidu's engine and data, which are not here, so the navigator is never initialised:
 * isNaviInited() is false and launchNavigator reports the route plan failed.
 */
package com.baidu.navisdk.adapter;

import java.util.List;

import android.app.Activity;

public class BaiduNaviManager {

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return false;
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
            boolean isGPSNav, RoutePlanListener listener) {
        if (listener != null) {
            listener.onRoutePlanFailed();
        }
        return false;
    }
}
