package cn.com.pelrara.mobilepark.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把 errCode（0 成功，-1 失败，-2 取消）以 extra "result" 广播给支付页面。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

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
