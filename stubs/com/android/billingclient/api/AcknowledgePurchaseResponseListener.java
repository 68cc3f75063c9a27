/*
 * Stand-in for the Play Billing client (3.x surface) and the Play Store billing service behind it;
 * the real one needs the Play Store app. See BillingClient.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
