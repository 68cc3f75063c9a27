/*
 * Handles the broadcasts that PushUtil.push attaches to the notification. A click brings
 * PushContext's main activity to the front and broadcasts "NotificationClick", while a dismissal
 * broadcasts "NotificationCancel". After either of these, or after any other non-null action, the
 * badge count is cleared.
 */
package com.zl.infrastructure.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zl.infrastructure.Log;
import com.zl.infrastructure.event.EventUtil;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String LOCAL_NOTIFICATION_CANCELLED = "local_notification_cancelled";
    public static final String LOCAL_NOTIFICATION_CLICKED = "local_notification_clicked";
    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action return here, so the badge is left untouched.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if (action.equals(LOCAL_NOTIFICATION_CLICKED)) {
                Log.info(TAG, "打开通知");
                // The class comes from PushContext.initial and is null if initial has not run in
                // this process; failures to start it are caught inside toTargetActivity.
                toTargetActivity(context, PushContext.getInstance().getMainActivity());
                EventUtil.broadcast("NotificationClick");
            } else if (action.equals(LOCAL_NOTIFICATION_CANCELLED)) {
                Log.info(TAG, "取消通知");
                EventUtil.broadcast("NotificationCancel");
            }
            BadgeManager.clearBadge(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toTargetActivity(Context context, Class<?> cls) {
        try {
            Intent targetIntent = new Intent(context, cls);
            // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance of the activity instead of stacking a second
            // one.
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(targetIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
