package com.android.billingclient.api;

/** The tests' own switch on the billing stand-in: the next billing flow is paid. */
public class PaidFlow {

    public static void payNextFlow() {
        BillingClient.nextFlowPaid = true;
    }
}
