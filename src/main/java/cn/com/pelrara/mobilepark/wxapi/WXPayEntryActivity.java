/*
 * Reuses WXEntryActivity's intent handling and overrides only the response step: every response,
 * whatever its type, is rebroadcast as its error code under two payment actions, then the screen
 * closes.
 */
package cn.com.pelrara.mobilepark.wxapi;

import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付结果回调：把 errCode（0 成功，-1 失败，-2 取消）以 extra "result" 广播给支付页面。
 * 接收回调的部分与登录授权回调 WXEntryActivity 相同。
 */
public class WXPayEntryActivity extends WXEntryActivity {
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "[onResp]errCode=" + resp.errCode);
        // 停车缴费和购券都监听支付结果，广播里不区分，两个都发
        Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH");
        intent.putExtra("result", resp.errCode);
        sendBroadcast(intent);
        Intent buy = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_WX_BUY_PAY_FINISH");
        buy.putExtra("result", resp.errCode);
        sendBroadcast(buy);
        finish();
    }
}
