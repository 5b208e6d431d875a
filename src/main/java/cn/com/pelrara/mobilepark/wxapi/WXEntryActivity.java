/*
 * Receives WeChat SDK callbacks and forwards login authorization results as a broadcast limited to
 * this app's package, carrying the error code and the authorization code. The activity has no
 * layout: it hands each incoming intent to IWXAPI, which calls onReq or onResp, and it finishes
 * after a response or when the intent is not handled.
 */
package cn.com.pelrara.mobilepark.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录授权回调：把 errCode 和授权 code 广播给登录页面。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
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
        // setIntent keeps getIntent current when this instance is reused for a later callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_COMMAND_SENDAUTH");
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("KEY_WX_ERRCODE", resp.errCode);
            intent.putExtra("KEY_WX_CODE", ((SendAuth.Resp) resp).code);
            sendBroadcast(intent);
        }
        finish();
    }
}
