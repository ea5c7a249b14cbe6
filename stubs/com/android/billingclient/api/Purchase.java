// Stand-in for the Play Billing client's purchase: read from the purchase's JSON and its signature.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    /** 1 purchased, 2 pending. */
    public int getPurchaseState() {
        // Returns the raw JSON value, or 0 when absent, whereas Play Billing maps a raw 4 to 2 and
        // any other value to 1.
        return json.optInt("purchaseState");
    }

    /** The package the purchase was made in. */
    public String getPackageName() {
        return json.optString("packageName");
    }

    /** Whether the purchase was acknowledged. */
    public boolean isAcknowledged() {
        // Gives false when the field is absent, whereas Play Billing defaults to true.
        return json.optBoolean("acknowledged");
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
