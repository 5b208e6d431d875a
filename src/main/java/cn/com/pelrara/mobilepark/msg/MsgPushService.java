/*
 * Receives Umeng push messages, records a click for each one with UTrack, and passes the message's
 * custom payload to MyNotificationService as the "msg" extra.
 */
package cn.com.pelrara.mobilepark.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MsgPushService extends UmengMessageService {
    private static final String TAG = MsgPushService.class.getName();

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("body");
            // The "body" extra holds the message as JSON. A missing or malformed body throws and
            // is logged by the catch below, and nothing is forwarded.
            UMessage msg = new UMessage(new JSONObject(message));
            UTrack.getInstance(context).trackMsgClick(msg);
            String customMessage = msg.custom;
            // 将自定义消息交给通知Service处理
            Intent callInfoService = new Intent();
            callInfoService.setClass(context, MyNotificationService.class);
            callInfoService.putExtra("msg", customMessage);
            // From Android O, a service started from the background must go through
            // startForegroundService. MyNotificationService calls startForeground for each start
            // for this reason.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(callInfoService);
            } else {
                context.startService(callInfoService);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
