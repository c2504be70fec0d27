/*
 * Stand-in for the Play billing library, which no registry here serves: a plain stand-in that
 * answers unpaid (see BillingClient).
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final BillingResult mResult;
        private final List<Purchase> mPurchases;

        PurchasesResult(BillingResult result, List<Purchase> purchases) {
            mResult = result;
            mPurchases = purchases;
        }

        public int getResponseCode() {
            return mResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }

    private final String mSku;
    private final String mToken;
    boolean acknowledged;

    Purchase(String sku, String token) {
        mSku = sku;
        mToken = token;
    }

    /**
     * Always PURCHASED in this stub, unlike the Play billing library, where a purchase can also
     * report a pending or unspecified state.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return mSku;
    }
}
