/*
 * Stand-in for Google Play services' advertising ID service, which these machines lack.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The ID is made at random once per install and kept in the app's preferences; ad tracking is
 * not limited unless a test's own call limits it.
 */
public class AdvertisingIdClient {

    private static boolean limitAdTracking;

    /** A test's own call: the user limits ad tracking. */
    public static void setLimitAdTracking(boolean limited) {
        limitAdTracking = limited;
    }

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AdvertisingId", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).commit();
        }
        return new Info(id, limitAdTracking);
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
