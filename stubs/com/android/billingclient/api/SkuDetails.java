// Stand-in for Google Play Billing's SkuDetails: a listed product (see BillingClient.addListing).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    private final String type;

    /**
     * Takes the fields directly; Play Billing builds this from a JSON string.
     */
    SkuDetails(String sku, String price, String priceCurrencyCode, String type) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getType() {
        return type;
    }
}
