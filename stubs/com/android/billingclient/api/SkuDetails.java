/*
 * Stand-in for the billing library, which no registry here serves: only what AboutActivity calls.
 * It plays a device without the store (see BillingClient).
 */
package com.android.billingclient.api;

/** A product the store lists: its id and type (BillingClient.SkuType). */
public final class SkuDetails {
    final String sku;
    final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
