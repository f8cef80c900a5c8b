/*
 * Creates the app's high-importance notification channel and builds three kinds of notifications:
 * a plain low-battery one, a big-picture alarm with an extra action and a dismiss broadcast, and a
 * group summary. The alarm and summary notifications share one group key, so Android can bundle
 * the alarm notifications under the summary.
 */
package com.ai.guard.vicohome.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.belvovia.common.utils.GlobalNotificationBuilder;
import com.belvovia.common.utils.LogUtils;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.SplashActivity;
import com.ai.guard.vicohome.notification.NotificationActionReceiver;
import com.ai.guard.vicohome.notification.NotifyBean;
import com.ai.guard.vicohome.notification.NotifyClickActivity;

import java.util.Random;

public class NotificationUtil {


    /**
     * Used as the group key by the alarm and summary notifications, which puts them in one bundle.
     */
    public static final String GROUP_KEY_LIBRRARY = "GROUP_KEY_WORK_EMAIL";
    public static final int NOTIFY_GROUP_ID = 10241024;
    /**
     * 取消意图请求码倍数
     **/
    public static final int DELETE_INTENT_RATIO = 3;
    /**
     * 通知按钮意图请求码倍数
     **/
    public static final int ACTION_INTENT_RATIO = 2;

    public static String getChannelName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Returns null below Android O, where no channel is created. NotificationCompat.Builder does
     * not use the channel id on those versions.
     */
    public static String createNotificationChannel(Context context) {
        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is built from the app name string plus a fixed suffix, and the
            // channel name is that same app name.
            channelId = context.getString(R.string.app_name) + "channel_id";
            String channelName = getChannelName(context);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationChannel.setShowBadge(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return channelId;
    }


    public static Notification generateLowBatteryNotification(Context context, String title, String descr, String channelId) {
        int notifyIcon = getNotifyIcon();
        // A random request code gives each notification its own PendingIntent; with
        // FLAG_UPDATE_CURRENT, an equal intent under the same code would reuse and overwrite an
        // earlier one.
        int notifyId = new Random().nextInt();
        Intent intent = new Intent(context, SplashActivity.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent activity = PendingIntent.getActivity(context, notifyId, intent, flags);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);

        // The builder is also handed to GlobalNotificationBuilder before it is configured and
        // built.
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(notificationBuilder);
        notificationBuilder.setContentTitle(title)
                .setContentText(descr)
                .setSmallIcon(notifyIcon)
                .setContentIntent(activity)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setPriority(NotificationCompat.PRIORITY_HIGH) // 设置该通知优先级
                .setColor(context.getResources().getColor(R.color.notification_color))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return notificationBuilder.build();
    }


    public static Notification generateBigPictureStyleNotification(Context context, NotifyBean notifyEntity, Bitmap generalAlarmBitmap) {
        String title = notifyEntity.getTitle();
        String content = notifyEntity.getContent();
        // notifyId is the base of three request codes: the content intent uses it as is, the alert
        // action multiplies it by 2 and the delete intent by 3. For example, 7 gives 7, 14 and 21;
        // products that overflow wrap around as int arithmetic.
        int notifyId = new Random().nextInt();
        int notifyIcon = getNotifyIcon();

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                .bigPicture(generalAlarmBitmap)
                .bigLargeIcon(generalAlarmBitmap);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // The same notification opens NotifyClickActivity with flag false on tap and true from the
        // alert button.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId,
                NotifyClickActivity.buildPlayerIntent(context, notifyEntity, false), flags);
        PendingIntent alertIntent = PendingIntent.getActivity(context, notifyId * ACTION_INTENT_RATIO,
                NotifyClickActivity.buildPlayerIntent(context, notifyEntity, true), flags);
        // 添加通知的action
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.notification_icon,
                context.getString(R.string.alert), alertIntent)
                .build();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), notifyEntity.getChannelId());
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(notificationBuilder);

        Intent deleteIntent = new Intent(context, NotificationActionReceiver.class);
        // The traceId extra lets NotificationActionReceiver know which alarm was dismissed.
        deleteIntent.putExtra("traceId", notifyEntity.getTraceId());
        notificationBuilder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(notifyIcon)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .addAction(action)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH) // 设置该通知优先级
                .setColor(context.getResources().getColor(R.color.notification_color))
                .setGroup(GROUP_KEY_LIBRRARY)
                .setDeleteIntent(PendingIntent.getBroadcast(context, notifyId * DELETE_INTENT_RATIO, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        LogUtils.d("XGMessageReceiver", "bitmap = " + generalAlarmBitmap);
        // With a null bitmap the notification stays a plain text notification with no large icon.
        if (generalAlarmBitmap != null) {
            notificationBuilder.setStyle(bigPictureStyle);
            notificationBuilder.setLargeIcon(generalAlarmBitmap);
        }
        return notificationBuilder.build();
    }

    /**
     * 创建消息组通知栏
     */
    public static Notification createSummaryNotification(Context context, String channelId) {
        // setGroupSummary together with the shared group key makes this notification the header
        // that collapses the alarm notifications.
        Notification summaryNotification = new NotificationCompat.Builder(context, channelId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSubText(context.getString(R.string.num_new_message))
                .setSmallIcon(getNotifyIcon())
                .setColor(context.getResources().getColor(R.color.notification_color))
                .setGroup(GROUP_KEY_LIBRRARY)
                .setGroupSummary(true)
                .setAutoCancel(true).build();
        return summaryNotification;
    }

    /**
     * Every notification built here uses this icon as its small icon.
     */
    protected static int getNotifyIcon() {
        return R.drawable.notification_icon;
    }
}
