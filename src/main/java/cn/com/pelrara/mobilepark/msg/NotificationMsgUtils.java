/*
 * Posts one system notification per ServiceItemBO that opens MsgActivity when tapped. The static
 * method builds a shared PendingIntent, chooses a channel-based builder on API 26 and later or the
 * legacy builder before that, and posts under an id drawn from a static counter.
 */
package cn.com.pelrara.mobilepark.msg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ServiceItemBO;

/**
 * 新消息的系统通知，点击打开消息中心。
 */
public class NotificationMsgUtils {
    private static final String CHANNEL_ID = "cn.com.pelrara.changzhoupark";
    private static final String CHANNEL_NAME = "park";
    /**
     * Each post takes the next id, so new messages stack instead of replacing each other; the
     * count restarts with the process.
     */
    private static int notifyID = 100;

    public static void showProjNotification(ServiceItemBO bo) {
        if (bo == null || PelraraApplication.getInstance() == null) {
            return;
        }
        Context context = PelraraApplication.getInstance().getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent intent = new Intent(context, MsgActivity.class);
        intent.putExtra("KEY_FROM_ROUTE_TO_MAIN", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code and intent are the same on every call, so all notifications share one
        // PendingIntent, whose extras FLAG_UPDATE_CURRENT refreshes.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Recreating an existing channel with the same values does nothing, so calling this on
            // every post has no further effect.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(bo.getMsgTitle() == null ? "您有新的消息" : bo.getMsgTitle())
                .setContentText(bo.getMsgContent())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pi);
        manager.notify(notifyID++, builder.build());
    }
}
