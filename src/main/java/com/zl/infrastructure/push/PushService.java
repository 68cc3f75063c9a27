/*
 * A sticky started service that puts itself in the foreground when created and starts itself again
 * when destroyed, so the process tends to stay alive for the push timers. Below API 18 it posts an
 * empty Notification. From 18 to 25 it posts an empty Notification and also starts InnerService,
 * which takes the same notification id and then stops. From 26 it posts a blank notification on
 * its own channel, which has no importance.
 */
package com.zl.infrastructure.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zl.infrastructure.Log;

public class PushService extends Service {

    /**
     * The same id is used by PushService, InnerService and the cancel in onDestroy, so they all
     * act on one notification slot.
     */
    private static final int SERVICE_ID = 1000;
    private final String _LogTag = "PushService";

    public PushService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(SERVICE_ID, new Notification());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startForeground(SERVICE_ID, new Notification());
            startService(new Intent(this, InnerService.class));
        } else {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // With no NotificationManager, the service never enters the foreground on API 26+.
            if (manager != null) {
                // Channel "channel" is separate from PushUtil's "Game Push" channel.
                // IMPORTANCE_NONE keeps notifications on it from being shown.
                NotificationChannel channel = new NotificationChannel("channel", "xxx", NotificationManager.IMPORTANCE_NONE);
                manager.createNotificationChannel(channel);
                Notification notification = new NotificationCompat.Builder(PushService.this, "channel").build();
                startForeground(SERVICE_ID, notification);
            }
        }
        Log.info(_LogTag, "执行闹钟");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Removes the foreground notification posted under SERVICE_ID on API 18+.
            manager.cancel(SERVICE_ID);
        }
        Log.debug(_LogTag, "On destroy, restart ...");
        // Starting its own class again creates a fresh instance, which runs onCreate and re-enters
        // the foreground.
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        startService(intent);
    }

    public static class InnerService extends Service {
        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // InnerService claims the notification under SERVICE_ID, the id PushService used.
            // stopForeground(true) then removes that notification, and stopSelf ends this helper.
            startForeground(SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
