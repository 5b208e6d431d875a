/*
 * Stand-in for the Bestpay (翼支付) SDK (com.bestpay.app): pays through the Bestpay client, which
 * is not here. As when the user backs out of the client, pay() ends, later on the main thread, with
 * the activity's onActivityResult(1000, RESULT_CANCELED, null) (1000 is the request code the SDK
 * starts its client with). Nothing is paid.
 */
package com.bestpay.app;

import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PaymentTask {

    private static final String TAG = "PaymentTask";
    private static final int REQUEST_CODE = 1000;

    private final Activity activity;

    public PaymentTask(Activity activity) {
        this.activity = activity;
    }

    public void pay(String params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, null);
                } catch (Exception e) {
                    Log.e(TAG, "result not delivered", e);
                }
            }
        });
    }
}
