/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics): page and session statistics sent to
 * Umeng's servers. Nothing is collected or sent here; every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
