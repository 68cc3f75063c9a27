/*
 * Stand-in for the Play Billing client (3.x surface) and the Play Store billing service behind it;
 * the real one needs the Play Store app. See BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the billing client with the store's side held in memory: a catalogue that
 * starts empty and is filled by addProduct, as a store console would hold it, and the purchases
 * the user owns. Every flow answers unpaid (USER_CANCELED); only the tests make one paid.
 * Callbacks run at once, on the calling thread.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static boolean nextFlowPaid;
    private static PrivateKey signingKey;

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** The store console's part: offers a product at a price. */
    public static void addProduct(String sku, String price, long priceAmountMicros, String currencyCode) {
        catalogue.put(sku, new SkuDetails(sku, price, priceAmountMicros, currencyCode));
    }

    /** A test's own call: purchases made from now on are signed with this key. */
    public static void setSigningKey(PrivateKey key) {
        signingKey = key;
    }

    /** A test's own call: an empty store, nothing owned, unpaid, unsigned. */
    public static void resetStore() {
        catalogue.clear();
        owned.clear();
        nextFlowPaid = false;
        signingKey = null;
    }

    /**
     * The context is ignored here; the real client binds to the Play Store's billing service
     * through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!connected) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (catalogue.containsKey(sku))
                details.add(catalogue.get(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected)
            return disconnected();
        if (!nextFlowPaid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            return new BillingResult(BillingResponseCode.OK, "");
        }
        nextFlowPaid = false;
        Purchase purchase = newPurchase(params.skuDetails.getSku());
        owned.put(purchase.getPurchaseToken(), purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * The skuType argument is ignored here, so every owned purchase is returned; the real client
     * returns only purchases of the given type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected)
            return new Purchase.PurchasesResult(disconnected(), null);
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned.values()));
    }

    /**
     * Unlike querySkuDetailsAsync, this and acknowledgePurchase skip the connection check; the
     * real client answers SERVICE_DISCONNECTED when it is not connected.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = owned.remove(params.purchaseToken);
        responseListener.onConsumeResponse(result(purchase), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = owned.get(params.purchaseToken);
        if (purchase != null)
            purchase.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(result(purchase));
    }

    private static BillingResult result(Purchase purchase) {
        if (purchase == null)
            return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }

    private static Purchase newPurchase(String sku) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", UUID.randomUUID().toString());
            String originalJson = json.toString();
            String signature = "";
            // With no key set, the signature stays empty; purchases from the real store always
            // carry one.
            if (signingKey != null) {
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(signingKey);
                signer.update(originalJson.getBytes(StandardCharsets.UTF_8));
                signature = Base64.getEncoder().encodeToString(signer.sign());
            }
            return new Purchase(originalJson, signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build checks nothing here, and enablePendingPurchases does nothing; the real builder
         * throws IllegalArgumentException when the listener is missing or pending purchases were
         * not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
