/*
 * Runs the library the way the game would and prints each callback it gets with a "[game]" prefix
 * instead of checking it. The activity's onCreate registers the event handlers and starts push
 * with two title/text pairs. It also wires the purchase callback and product lists before init and
 * starts the advertising ID lookup. play then posts a push, reads it back, buys a product, asks
 * for an in-app review and waits for the ID.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.zl.infrastructure.AdUtil;
import com.zl.infrastructure.AppRate;
import com.zl.infrastructure.CommonUtil;
import com.zl.infrastructure.event.EventUtil;
import com.zl.infrastructure.purchase.PurchaseHelper;
import com.zl.infrastructure.purchase.UnityPurchaseCallback;
import com.zl.infrastructure.push.PushUtil;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity game's part, with Robolectric as the Android host; it asserts nothing and the
 * default test run leaves it out. Start it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    /** Stands where the game's main activity stands. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each event name the push code broadcasts gets a handler that only prints the name.
            EventUtil.register("PushMsg", obj -> print("event PushMsg"));
            EventUtil.register("NotificationClick", obj -> print("event NotificationClick"));
            EventUtil.register("NotificationCancel", obj -> print("event NotificationCancel"));
            // Each inner array is one title and its text; the activity class passed here is what a
            // tapped notification opens.
            PushUtil.start(GameActivity.class, this, android.R.drawable.ic_dialog_info, new String[][]{
                    {"Daily puzzle", "A new word puzzle is waiting"}, {"Come back", "Your letters miss you"}});

            PurchaseHelper helper = PurchaseHelper.getInstance();
            helper.setUnityCallback(new UnityPurchaseCallback() {
                public void OnIabSetupFinish(String code) { print("OnIabSetupFinish " + code); }
                public void OnPurchaseSucceed(String id, String token, String orderId) { print("OnPurchaseSucceed " + id + " " + orderId); }
                public void OnPurchaseFailed(String id, String code, String message) { print("OnPurchaseFailed " + id + " " + code + " " + message); }
                public void OnProductConsumeFinished(String id, String message) { print("OnProductConsumeFinished " + id + " " + message); }
                public void OnProductsRetrieved(String json) { print("OnProductsRetrieved " + json); }
                public void OnPurchasedRetrieved(String json) { print("OnPurchasedRetrieved " + json); }
            });
            // Product IDs are comma-separated and set before init, because setup queries the
            // configured products; coins_500 has no store entry, so it is not among the products
            // retrieved.
            helper.setConsumableSkus("coins_100,coins_500");
            helper.setUnconsumableSkus("remove_ads");
            // The store's part: what its console offers.
            BillingClient.addProduct("coins_100", "$0.99", 990000, "USD");
            BillingClient.addProduct("remove_ads", "$2.99", 2990000, "USD");
            // With an empty key, as in PurchaseHelperTest, purchases are reported as succeeded
            // whatever key signed them.
            helper.init(this, "");

            AdUtil.getInstance().initial(this);
        }
    }

    @org.junit.Test
    public void play() throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        PushUtil.push(game, "Daily puzzle", "Today's word is waiting");
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // 561 is the ID that push notifications are posted under, and PushTest reads them back by
        // the same ID.
        Notification posted = shadowOf(notifications).getNotification(561);
        print("posted push: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                + posted.extras.getString(Notification.EXTRA_TEXT));

        // No paid flow was set beforehand, so this purchase ends unpaid and the callback prints
        // OnPurchaseFailed with -1005.
        PurchaseHelper.getInstance().buyProduct("coins_100");
        AppRate.rateInApp(game, (code, message) -> print("AfterRateCompleted " + code + " " + message));

        // The ID is set later on the main thread, so the loop idles the main looper every 50 ms
        // until the ID is not empty, for at most 100 rounds or about five seconds.
        for (int i = 0; i < 100 && AdUtil.getInstance().getAdvertisingId().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("advertising ID: " + AdUtil.getInstance().getAdvertisingId());
        print("country code: " + CommonUtil.getCountryCode(game));
        print("app channel: " + CommonUtil.getAppChannel(game));
    }
}
