/*
 * Stand-in for the Umeng push SDK (com.umeng.message): registration with Umeng's push service.
 * There is no push server here: register() always succeeds and hands, later on the main thread,
 * the device token to the callback; the token is the system property "umeng.device_token" or a
 * fixed 44-character stand-in token. enable/disable switch the (absent) push channel on and off
 * and report success the same way. Messages reach the app's UmengMessageService subclass when
 * it is started with the message in the "body" extra, as the push service starts it.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {

    private static final String DEFAULT_TOKEN = "AstandinUmengDeviceToken00000000000000000000";
    private static PushAgent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean registered;
    private boolean enabled = true;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void register(final IUmengRegisterCallback callback) {
        registered = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(getRegistrationId());
                }
            }
        });
    }

    public void enable(IUmengCallback callback) {
        enabled = true;
        reportSuccess(callback);
    }

    public void disable(IUmengCallback callback) {
        enabled = false;
        reportSuccess(callback);
    }

    private void reportSuccess(final IUmengCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** The device token once registered, "" before (as the SDK answers). */
    public String getRegistrationId() {
        return registered ? System.getProperty("umeng.device_token", DEFAULT_TOKEN) : "";
    }
}
