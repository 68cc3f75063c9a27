/*
 * Posts local notifications and starts the timers that trigger them. start stores configuration in
 * PushContext, then starts the job chain, the alarm and the notification channel. When the job
 * fires it calls push(Context), which throttles by a timestamp in SharedPreferences, picks an item
 * from PushContext and hands it to push(Context, PushItem). That method builds click and dismiss
 * broadcasts for NotificationReceiver, posts through generateNotification, adds a badge and
 * broadcasts a "PushMsg" event. Every notification uses one id, so a new one replaces the one
 * still showing.
 */
package com.zl.infrastructure.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zl.infrastructure.Log;
import com.zl.infrastructure.event.EventUtil;

import java.util.List;

public class PushUtil {

    private static final String _LogTag = "PushUtil";
    /**
     * This id names the channel created in createNotificationChannel and the one the builder posts
     * to, so the two must match.
     */
    private static final String PUSH_NOTIFICATION_CHANNEL = "Game Push";
    private static final int PUSH_NOTIFICATION_ID = 561;

    public static void start(Class<?> activity, Context context, int pushIcon, String[][] pushMsgs) {
        // The application's own icon becomes the large icon source stored in PushContext.
        int mainIconId = context.getApplicationContext().getApplicationInfo().icon;
        // Configuration is stored before any timer is started, because the job and push read
        // PushContext later.
        PushContext.getInstance().initial(activity, mainIconId, pushIcon, pushMsgs);
        schedule(context);
        AlarmUtil.start(context);
        createNotificationChannel(context);
    }

    public static void push(Context context) {
        try {
            // The "time" key holds the time of the last posted push in milliseconds. With nothing
            // stored, the default 0 makes the gap the whole current time, so the first call
            // passes.
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("PushData", Context.MODE_MULTI_PROCESS);
            long lastTime = sp.getLong("time", 0);
            long nowTime = System.currentTimeMillis();
            // The 5 ms slack tolerates early firing. With an interval of 3600000, a gap of 3599996
            // is not below 3599995 and posts, while 3599990 is skipped.
            if ((nowTime - lastTime) < PushContext.interWakeupTime - 5) {
                Log.debug(_LogTag, "interval time is not enough,last time is :" + lastTime);
                return;
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("time", nowTime);
            // The timestamp is committed before the item is chosen and posted, so a failure
            // afterwards still counts as a push and the next attempt waits a full interval. commit
            // writes synchronously.
            editor.commit();
            PushItem content = PushContext.getInstance().selectPushItem();
            push(context, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void push(Context context, String title, String desc) {
        PushItem item = PushContext.getInstance().createItem(title, desc);
        Log.info(_LogTag, "appIcon:" + item.appIcon + ",smallIcon:" + item.smallIcon);
        push(context, item);
    }

    public static void push(Context context, PushItem content) {
        try {
            Intent clickIntent = new Intent(context, NotificationReceiver.class);
            clickIntent.setAction(NotificationReceiver.LOCAL_NOTIFICATION_CLICKED);
            // Request code 0 is shared, but the differing actions keep the two PendingIntents
            // distinct. FLAG_IMMUTABLE is required when the app targets API 31+.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent cancelIntent = new Intent(context, NotificationReceiver.class);
            cancelIntent.setAction(NotificationReceiver.LOCAL_NOTIFICATION_CANCELLED);
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            generateNotification(context, content, pendingIntent, cancelPendingIntent);
            // generateNotification returns silently for an empty title or text, but the badge and
            // event still happen here.
            BadgeManager.addBadge(context);
            EventUtil.broadcast("PushMsg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void schedule(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Cancelling first clears any pending job; the io-thread scheduling inside scheduler
            // then installs a fresh one with a full delay.
            LocNotificationJobService.cancelSchedule(context);
            LocNotificationJobService.scheduler(context);
        }
    }

    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(PUSH_NOTIFICATION_CHANNEL,
                    "Common", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(false);
            // VISIBILITY_SECRET hides these notifications on a secure lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void generateNotification(Context context, PushItem content, PendingIntent contentIntent,
                                            PendingIntent deleteIntent) {
        try {
            // isEmpty trims, so whitespace-only text also suppresses the notification.
            if (isEmpty(content.title) || isEmpty(content.desc)) {
                return;
            }
            if (contentIntent == null || deleteIntent == null) {
                return;
            }
            // The channel is recreated on every post; creating an existing channel leaves its
            // settings unchanged apart from name and description.
            createNotificationChannel(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_NOTIFICATION_CHANNEL);
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setOnlyAlertOnce(true)
                    .setDefaults(0)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setNumber(1)
                    .setAutoCancel(true)
                    .setSmallIcon(content.smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), content.appIcon))
                    .setContentTitle(content.title)
                    .setContentText(content.desc)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent)
                    .setWhen(System.currentTimeMillis());
            // Priority only matters before API 26; from then on the channel's default importance
            // applies.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            nm.notify(PUSH_NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查当前app是否正在运行
     */
    public boolean isRun(Context context, String packageName) {
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Up to 100 running tasks are scanned.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            // A task matches if its top or base activity belongs to the package; the first match
            // ends the loop.
            if (info.topActivity.getPackageName().equals(packageName) || info.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;
                Log.debug(_LogTag, info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());
                break;
            }
        }
        Log.debug(_LogTag, packageName + " is running :" + isAppRunning);
        return isAppRunning;
    }

    public static boolean isEmpty(String text) {
        // True for null, empty, or text made only of whitespace.
        return text == null || "".equals(text.trim());
    }

}
