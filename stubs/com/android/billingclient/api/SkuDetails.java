// Stand-in for the Play Billing client's product details; made only by a test (see BillingClient.addSkuDetails).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String description;

    /**
     * Built from separate fields here, whereas Play Billing's SkuDetails is built from a JSON
     * string it parses.
     */
    public SkuDetails(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    /** The price in millionths of the currency unit. */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /** The currency code. */
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /** The description. */
    public String getDescription() {
        return description;
    }
}
