/*
 * Runs as a started service that parses a custom push payload and hands it to MsgProcessor. On API
 * 26 and above, onCreate builds a low-importance notification that opens MsgActivity.
 * onStartCommand briefly enters the foreground with that notification and then reads the "msg"
 * extra. doWithMsg picks one of two MsgProcessor calls, depending on whether the payload has
 * msgTypeFlag.
 */
package cn.com.pelrara.mobilepark.msg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppMsg;
import cn.com.pelrara.util.DateUtils;
import cn.com.pelrara.util.TypeConvert;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyNotificationService extends Service {
    private static final String TAG = MyNotificationService.class.getName();
    private Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // NotificationChannel and the channel-id Builder exist only from API 26. Below that,
        // notification stays null and onStartCommand skips the foreground step.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ONE_ID = "cn.com.pelrara.changzhoupark";
            String CHANNEL_ONE_NAME = "park";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second channel, so
            // repeating this on each onCreate leaves one channel.
            manager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this, CHANNEL_ONE_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setContentText("您有新的消息")
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MsgActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startForegroundService call needs its own startForeground, also when this
        // instance is still running from an earlier push and onCreate is not called again. The
        // notification id must not be 0. stopForeground(true) then removes the notification at
        // once, so the foreground state only lasts long enough to meet the start contract.
        if (notification != null) {
            startForeground(2, notification);
            stopForeground(true);
        }
        // A sticky restart after the process was killed brings no intent and no message.
        if (intent != null) {
            String message = intent.getStringExtra("msg");
            doWithMsg(message);
        }
        // The Service default return asks for a sticky restart, which is why the null intent above
        // has to be handled.
        return super.onStartCommand(intent, flags, startId);
    }

    public static UMessage oldMessage = null;

    /**
     * Keys of the payload. When a key is missing, the type and data default to "" and the id to 0.
     */
    private static final String MSG_TYPE = "MsgType";
    private static final String MSG_DATA = "MsgData";
    private static final String MSG_ID = "MsgID";

    private void doWithMsg(String msg) {
        try {
            Log.d(TAG, msg);
            JSONObject json = new JSONObject(msg);
            String msgType = json.has(MSG_TYPE) ? json.getString(MSG_TYPE) : "";
            String msgData = json.has(MSG_DATA) ? json.getString(MSG_DATA) : "";
            // MsgID is read as a string and converted with 0 as the fallback argument.
            int msgID = json.has(MSG_ID) ? TypeConvert.parseInt(json.getString(MSG_ID), 0) : 0;
            // With msgTypeFlag the payload becomes an AppMsg. MsgData must then hold a JSON object
            // string, because an empty or non-object value makes getAsJsonObject throw, and the
            // catch drops the whole message.
            if (json.has("msgTypeFlag")) {
                JsonObject jsonObject = new JsonParser().parse(msgData).getAsJsonObject();
                AppMsg appMsg = new AppMsg();
                if (jsonObject != null) {
                    appMsg.setMsgData(jsonObject);
                }
                appMsg.setMsgID(msgID);
                appMsg.setMsgType(msgType);
                if (json.has("msgTypeFlag"))
                    appMsg.setMsgTypeFlag(json.getInt("msgTypeFlag"));
                if (json.has("msgTime"))
                    appMsg.setMsgTime(DateUtils.strToDateTime(json.getString("msgTime")));
                if (json.has("msgTitle"))
                    appMsg.setMsgTitle(json.getString("msgTitle"));
                if (json.has("msgContent"))
                    appMsg.setMsgContent(json.getString("msgContent"));
                if (json.has("imgUrls"))
                    appMsg.setImgUrls(json.getString("imgUrls"));
                if (json.has("detailContents"))
                    appMsg.setDetailContents(json.getString("detailContents"));
                // Only the presence of localShowType is checked; the value stored is always 0.
                if (json.has("localShowType"))
                    appMsg.setLocalShowType(0);
                new MsgProcessor().process(appMsg, true);
            } else {
                // The plain path needs a positive MsgID; for example, a missing MsgID yields 0 and
                // the message is dropped here.
                if (msgType == null || msgData == null || msgID <= 0) {
                    return;
                }
                Log.d(TAG, "MSG_TYPE:" + msgType + ";MSG_DATA:" + msgData);
                new MsgProcessor().process(msgType, msgData, msgID, true);
            }
        } catch (Exception e) {
            // Any parse or processing failure is logged, and that message is not processed.
            Log.e(TAG, e.getMessage());
        }
    }

}
