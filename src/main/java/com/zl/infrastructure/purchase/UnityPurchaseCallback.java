package com.zl.infrastructure.purchase;

/**
 * Implemented by the game (Unity hands in a proxy); PurchaseHelper reports every billing result
 * through it.
 */
public interface UnityPurchaseCallback {

    void OnIabSetupFinish(String code);

    void OnPurchaseSucceed(String productId, String token, String orderId);

    void OnPurchaseFailed(String productId, String code, String message);

    void OnProductConsumeFinished(String productId, String message);

    void OnProductsRetrieved(String json);

    void OnPurchasedRetrieved(String json);
}
