/*
 * Logs every broadcast action it receives and shows a short toast for two of them, the map SDK's
 * permission check error and its network error, saying map features are unavailable; any other
 * action gets no message.
 */
package cn.com.pelrara.mobilepark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * 百度地图 SDK 初始化出错（key 校验失败、网络出错）时提示用户。
 */
public class BaiduSDKReceiver extends BroadcastReceiver {
    private static final String TAG = BaiduSDKReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.w(TAG, "[onReceive]" + action);
        if ("permission check error".equals(action)) {
            Toast.makeText(context, "地图key验证出错，地图功能暂不可用", Toast.LENGTH_SHORT).show();
        } else if ("network error".equals(action)) {
            Toast.makeText(context, "网络出错，地图功能暂不可用", Toast.LENGTH_SHORT).show();
        }
    }
}
