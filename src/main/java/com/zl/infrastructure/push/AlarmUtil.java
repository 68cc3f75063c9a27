/*
 * Schedules PushService to be started again and again through AlarmManager, waking the device,
 * first one PushContext.interWakeupTime from now and then every interval after that.
 */
package com.zl.infrastructure.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zl.infrastructure.Log;

public class AlarmUtil {

    private static final String _LogTag = "AlarmUtil";

    /**
     * Sets the repeating alarm that starts PushService every PushContext.interWakeupTime. The
     * PendingIntent is the same on each call, so a new call replaces the alarm.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PushService.class);
        PendingIntent pendingIntent;
        // From Android O a background app may not start an ordinary service, so the alarm starts
        // PushService as a foreground service; earlier versions start it as an ordinary service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts from wall-clock time and wakes a sleeping device; with an interval of,
        // say, 60000 ms, the first start comes a minute from now and each next one a minute after
        // the last.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PushContext.interWakeupTime,
                PushContext.interWakeupTime, pendingIntent);
        Log.info(_LogTag, "Alarm set for PushService");
    }
}
