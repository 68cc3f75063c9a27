/*
 * Drives PurchaseHelper, a singleton, against the products the tests put into BillingClient, and
 * records each UnityPurchaseCallback call as one line. setUp ends any earlier connection, restocks
 * four products and configures a and b as consumable and remove_ads as non-consumable, leaving
 * other unconfigured. The tests cover setup's product and purchase queries, consuming paid
 * consumables and acknowledging the rest, and finishing only purchases signed with the game's key.
 * They also cover the delayed consume of remove_ads and the error code of each failed buy.
 */
package com.zl.infrastructure.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PaidFlow;
import com.unity3d.player.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    /** What the game's callback was told, one "Name|arg|arg" line a call. */
    private final List<String> calls = new ArrayList<>();
    private final PurchaseHelper helper = PurchaseHelper.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        // The helper is shared across tests, so a connection left by an earlier test is ended
        // before the store is reset.
        helper.destory();
        BillingClient.resetStore();
        BillingClient.addProduct("a", "$0.99", 990000, "USD");
        BillingClient.addProduct("b", "$1.99", 1990000, "USD");
        BillingClient.addProduct("remove_ads", "$2.99", 2990000, "USD");
        BillingClient.addProduct("other", "$9.99", 9990000, "USD");
        helper.setUnityCallback(new UnityPurchaseCallback() {
            public void OnIabSetupFinish(String code) { calls.add("OnIabSetupFinish|" + code); }
            public void OnPurchaseSucceed(String id, String token, String orderId) { calls.add("OnPurchaseSucceed|" + id); }
            public void OnPurchaseFailed(String id, String code, String message) { calls.add("OnPurchaseFailed|" + id + "|" + code + "|" + message); }
            public void OnProductConsumeFinished(String id, String message) { calls.add("OnProductConsumeFinished|" + id + "|" + message); }
            public void OnProductsRetrieved(String json) { calls.add("OnProductsRetrieved|" + json); }
            public void OnPurchasedRetrieved(String json) { calls.add("OnPurchasedRetrieved|" + json); }
        });
        helper.setConsumableSkus("a,b");
        helper.setUnconsumableSkus("remove_ads");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static KeyPair rsa() throws Exception {
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    private static String base64(KeyPair keyPair) {
        // The public key reaches init as Base64 of its standard encoded form, the form init is
        // given in these tests.
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.DEFAULT);
    }

    /**
     * Returns the text after the first recorded call with this name, or null when that callback
     * was never called.
     */
    private String json(String callback) {
        for (String call : calls)
            if (call.startsWith(callback + "|"))
                return call.substring(callback.length() + 1);
        return null;
    }

    @org.junit.Test
    public void setupRetrievesConfiguredProductsAndFinishesOwnedPurchases() throws Exception {
        // A purchase whose signature failed is left owned and unfinished.
        BillingClient.setSigningKey(rsa().getPrivate());
        // The helper checks against a key from a different pair than the signing one, so the paid
        // purchase of a fails verification and stays owned.
        helper.init(activity, base64(rsa()));
        PaidFlow.payNextFlow();
        helper.buyProduct("a");
        helper.destory();
        calls.clear();

        // The new setup, with an empty key, finds the owned purchase of a, reports it through
        // OnPurchasedRetrieved and finishes it with OnPurchaseSucceed.
        helper.init(activity, "");

        assertEquals("OnIabSetupFinish|0", calls.get(0));
        JSONArray products = new JSONArray(json("OnProductsRetrieved"));
        // Three products come back, with b second; other is in the store but not configured, so it
        // is not queried.
        assertEquals(3, products.length());
        assertEquals("b", products.getJSONObject(1).getString("productId"));
        assertEquals(1990000, products.getJSONObject(1).getLong("price_amount_micros"));
        assertEquals("$1.99", products.getJSONObject(1).getString("price"));
        assertEquals("USD", products.getJSONObject(1).getString("price_currency_code"));
        assertTrue(calls.contains("OnPurchaseSucceed|a"));
        assertEquals("a", new JSONArray(json("OnPurchasedRetrieved")).getJSONObject(0).getString("productId"));

        // Finished: nothing is owned any more.
        calls.clear();
        helper.queryPurchases();
        // With nothing owned, OnPurchasedRetrieved is not called at all, so json returns null.
        assertNull(json("OnPurchasedRetrieved"));
    }

    @org.junit.Test
    public void buyConsumesConsumablesAcknowledgesOthersAndReportsUnpaid() throws Exception {
        helper.init(activity, "");
        calls.clear();

        PaidFlow.payNextFlow();
        helper.buyProduct("a");
        PaidFlow.payNextFlow();
        helper.buyProduct("remove_ads");
        // No paid flow was set for b, so it fails with -1005 and "User canceled".
        helper.buyProduct("b");

        assertEquals(Arrays.asList("OnPurchaseSucceed|a", "OnPurchaseSucceed|remove_ads",
                "OnPurchaseFailed|b|-1005|User canceled"), calls);
        calls.clear();
        helper.queryPurchases();
        JSONArray owned = new JSONArray(json("OnPurchasedRetrieved"));
        // Only remove_ads is still owned: a was consumed, while acknowledging finishes remove_ads
        // but keeps it owned.
        assertEquals(1, owned.length());
        assertEquals("remove_ads", owned.getJSONObject(0).getString("productId"));
        // An already acknowledged purchase is not finished again by the query, so there is no
        // second OnPurchaseSucceed.
        assertFalse("acknowledged once only", calls.contains("OnPurchaseSucceed|remove_ads"));
    }

    @org.junit.Test
    public void onlyPurchasesSignedWithTheGameKeyAreFinished() throws Exception {
        KeyPair gameKey = rsa();
        helper.init(activity, base64(gameKey));
        calls.clear();

        // The store signs a with a key from another pair, so verifying it against gameKey fails
        // with -30008; b is signed with the game's own private key and succeeds.
        BillingClient.setSigningKey(rsa().getPrivate());
        PaidFlow.payNextFlow();
        helper.buyProduct("a");
        BillingClient.setSigningKey(gameKey.getPrivate());
        PaidFlow.payNextFlow();
        helper.buyProduct("b");

        assertEquals(Arrays.asList("OnPurchaseFailed|a|-30008|signature verification failed",
                "OnPurchaseSucceed|b"), calls);
    }

    @org.junit.Test
    public void consumeProductConsumesRemoveAdsThirtySecondsLater() {
        helper.init(activity, "");
        PaidFlow.payNextFlow();
        helper.buyProduct("remove_ads");
        calls.clear();

        // The consume runs on the main looper 30 seconds later: after 29 seconds nothing has been
        // reported, and the last second brings the report.
        Test.consumeProduct();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(calls.isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("OnProductConsumeFinished|remove_ads|success"), calls);
        calls.clear();
        helper.queryPurchases();
        assertNull(json("OnPurchasedRetrieved"));
    }

    @org.junit.Test
    public void destoryEndsTheConnection() {
        helper.init(activity, "");
        helper.destory();
        calls.clear();

        // After destory, buying fails with -30002, the same code as before any init.
        helper.buyProduct("a");

        assertEquals(Arrays.asList("OnPurchaseFailed|a|-30002|activity is null or service is unavailable"), calls);
    }

    @org.junit.Test
    public void buyReportsEachErrorCode() {
        // Each buy hits one check in turn: no init gives -30002, an Application instead of an
        // Activity gives -30003, an empty ID gives -30001 with the empty ID in the line, and an ID
        // the store lacks gives -30004.
        helper.buyProduct("a");
        helper.init(RuntimeEnvironment.getApplication(), "");
        helper.buyProduct("a");
        helper.destory();
        helper.init(activity, "");
        helper.buyProduct("");
        helper.buyProduct("unknown");

        // Setup callbacks are dropped so that only the failures are compared.
        calls.removeIf(call -> !call.startsWith("OnPurchaseFailed"));
        assertEquals(Arrays.asList("OnPurchaseFailed|a|-30002|activity is null or service is unavailable",
                "OnPurchaseFailed|a|-30003|activity is null or service is unavailable",
                "OnPurchaseFailed||-30001|productid can not be null",
                "OnPurchaseFailed|unknown|-30004|the product is unavailable"), calls);
    }
}
