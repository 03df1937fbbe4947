/*
 * Posts and cancels one system notification for a push message. showNotifycationTip parses the
 * message JSON into JPushMessages, uses its title and alert, and attaches a PendingIntent that
 * opens MainUI with the raw JSON and notify=true. clearNotifycationTip cancels the same id.
 */
package com.torrito.wsapp.lyhht.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torrito.wsapp.lyhht.R;
import com.torrito.wsapp.lyhht.entity.JPushMessages;
import com.torrito.wsapp.lyhht.util.FastJsonUtils;

public class NotifycationApi {

    /**
     * Fixed notification id, so each new message replaces the one shown and clearNotifycationTip
     * removes it.
     */
    public static final int APP_ID = 1111;


    public static void clearNotifycationTip(Context pContext) {
        NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(APP_ID);

    }

    /**
     * 显示通知消息
     *
     * @param pContext  上下文
     */
    @SuppressLint("NewApi")
    public static void showNotifycationTip(Context pContext, String msg) {
        JPushMessages message = null;
        // A parse failure is swallowed and leaves message null, so no notification is posted.
        try {
            message = FastJsonUtils.toBean(msg, JPushMessages.class);
        } catch (Exception e) {

        }
        if (message != null) {
            Notification.Builder builder = new Notification.Builder(pContext);
            Intent intent = new Intent(pContext, MainUI.class);
            intent.putExtra("cn.jpush.android.EXTRA", msg);
            intent.putExtra("notify", true);

            String title = message.getTitle();
            String content = message.getAlert();

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so the notification opens MainUI with the latest message.
            PendingIntent appIntent = PendingIntent.getActivity(pContext, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(appIntent);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setAutoCancel(true);
            // 设置通知显示的图标

            builder.setSmallIcon(R.drawable.ic_launcher);
            // Fields assigned after build override what the builder produced.
            Notification notification = builder.build();
            notification.icon = R.drawable.ic_launcher;
            // Pattern of alternating off and on times in ms: wait 1000 ms, then vibrate for 500
            // ms.
            notification.vibrate = new long[]{1000, 500};
            notification.when = System.currentTimeMillis();
            notification.tickerText = content;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = 21;
            // 显示通知
            NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(APP_ID, notification);
        }

    }

}
