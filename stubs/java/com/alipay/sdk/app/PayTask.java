/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app): pays an order through the Alipay client, which
 * is not here. pay() answers at once what Alipay answers when the user cancels:
 * resultStatus 6001, memo 用户取消, no result. Nothing is paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
