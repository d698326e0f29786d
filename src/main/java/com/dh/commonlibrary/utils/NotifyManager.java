/*
 * Builds and posts the app's notifications through a lazily created singleton. On Android 8 and
 * later the constructor registers two channels once: a minimal one for the running-state
 * notification from getNotification2, and a vibrating default one for message notifications. Older
 * systems get sound and vibration set on each notification instead. Every posted notification
 * takes the current value of a static counter as both its id and its PendingIntent request code,
 * and tapping it sends the ACTION_NOTIFY_CLICK broadcast.
 */
package com.dh.commonlibrary.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dh.commonlibrary.BaseApplication;
import com.dh.commonlibrary.R;
import com.dh.commonutilslib.SystemUtil;

public class NotifyManager {

    private static NotifyManager instance;
    private final String APPLICATION_ID = "com.tx.app.txapp";
    private NotificationManager manager;
    private String importantChannelId = APPLICATION_ID + "_c_2";
    private String defaultChannelId = APPLICATION_ID + "_c_1";

    public static final String ACTION_NOTIFY_CLICK = "com.txapp.notify.click";

    /**
     * Starts at 1 and is shared by sendNotification and sendTimNotification; each post uses the
     * value and then advances it, so successive posts get distinct ids.
     */
    private static int count = 1;

    /**
     * Channels are registered here and nowhere else, so the singleton must exist before a post on
     * Android 8+ can use them; since every send method is an instance method, that always holds.
     */
    private NotifyManager() {
        if (SystemUtil.isAndroid8()) {
            // 默认通知渠道
            {
                String name = APPLICATION_ID + "_name_1";
                // defaultChannelId is the low-importance channel, used only by getNotification2.
                NotificationChannel channel = new NotificationChannel(defaultChannelId, name, NotificationManager.IMPORTANCE_MIN);
                getManager().createNotificationChannel(channel);
            }

            // 重要通知渠道
            {
                String name = APPLICATION_ID + "_name_2";
                // importantChannelId is the channel used by sendNotification and sendTimNotification.
                NotificationChannel channel = new NotificationChannel(importantChannelId, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                getManager().createNotificationChannel(channel);
            }
        }
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null.
     */
    public static NotifyManager getInstance() {
        if (instance == null) {
            synchronized (NotifyManager.class) {
                if (instance == null) {
                    instance = new NotifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds, but does not post, an ongoing notification on the minimal channel that reopens the
     * app's launch activity. It returns null when SystemUtil.isAndroid8() is false, so callers
     * must handle null.
     */
    public Notification getNotification2(Context context) {
        Notification notification = null;
        if (SystemUtil.isAndroid8()) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels the PendingIntent from any earlier
            // call before making a new one, so only the latest notification's tap target stays
            // live.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification.Builder builder = new Notification.Builder(context, defaultChannelId);
            builder.setSmallIcon(R.drawable.icon_push)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("正在运行")
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(true);
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Fetched from the application object on first use and cached for later calls.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public void sendNotification(String title, String content) {
        Intent intent = new Intent(ACTION_NOTIFY_CLICK);
        // Intents with the same action would otherwise match, so a distinct request code per post
        // keeps FLAG_CANCEL_CURRENT from cancelling the tap intent of notifications still on
        // screen.
        PendingIntent pIntent = PendingIntent.getBroadcast(BaseApplication.getInstance(), count, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification;

        if (SystemUtil.isAndroid8()) {
            Notification.Builder builder = new Notification.Builder(BaseApplication.getInstance(), importantChannelId);
            builder.setSmallIcon(R.drawable.icon_push)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);
            notification = builder.build();
        } else {
            // Below Android 8 no channel exists, so the compat builder is used, and sound and
            // vibration are added as defaults on the built notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getContext())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.icon_push)
                    .setContentIntent(pIntent)
                    .setContentTitle(title)
                    .setContentText(content);
            notification = builder.build();

            // 设置notification的属性
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

        }

        // Posting reuses the current count as the id; a repeated id would replace the earlier
        // notification.
        getManager().notify(count, notification);

        count++;
    }

    public void sendTimNotification(String title, String content, boolean isGroup, String groupId) {
        Intent intent = new Intent(ACTION_NOTIFY_CLICK);
        // These extras let the receiver of the click broadcast tell which conversation, group or
        // not, the tap belongs to.
        intent.putExtra("groupId", groupId);
        intent.putExtra("isGroup", isGroup);
        PendingIntent pIntent = PendingIntent.getBroadcast(BaseApplication.getInstance(), count, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification;

        if (SystemUtil.isAndroid8()) {
            Notification.Builder builder = new Notification.Builder(BaseApplication.getInstance(), importantChannelId);
            builder.setSmallIcon(R.drawable.icon_push)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getContext())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.icon_push)
                    .setContentIntent(pIntent)
                    .setContentTitle(title)
                    .setContentText(content);
            notification = builder.build();

            // 设置notification的属性
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        getManager().notify(count, notification);

        // Advanced as in sendNotification, so a later notification does not replace this one.
        count++;
    }
}
