/*
 * Keeps an unread badge count in the private "BadgeData" preferences and broadcasts each change to
 * the launcher. addBadge reads the stored count and adds one, and clearBadge sets zero. Both go
 * through setBadge, which stores the count first and then sends it with the package name and the
 * class of the app's main activity.
 */
package com.zl.infrastructure.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zl.infrastructure.Log;

public class BadgeManager {

    private static final String _LogTag = "BadgeManager";
    private static final String BADGE_DATA = "BadgeData";
    private static final String BADGE_COUNT = "count";

    public static void addBadge(Context context) {
        // An absent count reads as 0, so the first addBadge sends 1 and the next one sends 2.
        setBadge(context, preferences(context).getInt(BADGE_COUNT, 0) + 1);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }

    /**
     * Keeps the unread count and hands it to the launcher with the badge broadcast.
     */
    private static void setBadge(Context context, int count) {
        // commit writes synchronously, so an addBadge that follows reads this count.
        preferences(context).edit().putInt(BADGE_COUNT, count).commit();
        String packageName = context.getPackageName();
        String className = null;
        // The class comes from the activity PushContext was given; without one it falls back to
        // the package's launch activity, and it stays null when neither exists.
        if (PushContext.getInstance().getMainActivity() != null) {
            className = PushContext.getInstance().getMainActivity().getName();
        } else {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            ComponentName component = launchIntent == null ? null : launchIntent.getComponent();
            if (component != null)
                className = component.getClassName();
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", className);
        context.sendBroadcast(intent);
        Log.info(_LogTag, "Badge count:" + count);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(BADGE_DATA, Context.MODE_PRIVATE);
    }
}
