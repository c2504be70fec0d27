/*
 * Stand-in for the Play billing library, which no registry here serves: a plain stand-in that
 * answers unpaid (see BillingClient).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
