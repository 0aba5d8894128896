/*
 * Stand-in for the billing library, which no registry here serves: only what AboutActivity calls.
 * It plays a device without the store (see BillingClient).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers every call on the main thread, as the store would, from the three fields below. By
 * default the store is unavailable: setup finishes with BILLING_UNAVAILABLE, no product is listed
 * and nothing is bought. Only a test's own call changes them.
 */
public final class BillingClient {

    public static int storeResponse = BillingResponseCode.BILLING_UNAVAILABLE;
    public static final List<SkuDetails> storeProducts = new ArrayList<>();
    /** What the purchase flow reports for a product; with none for it, the user cancels. */
    public static final List<Purchase> storePurchases = new ArrayList<>();

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; in the library it turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; the library uses it to connect to the store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, responseCode == BillingResponseCode.OK ? "" : "the store is not available");
    }

    public void startConnection(final BillingClientStateListener listener) {
        final BillingResult result = result(storeResponse);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = result(storeResponse);
        final List<SkuDetails> found = new ArrayList<>();
        if (storeResponse == BillingResponseCode.OK) {
            for (SkuDetails product : storeProducts) {
                if (params.skus.contains(product.sku) && product.type.equals(params.type)) {
                    found.add(product);
                }
            }
        }
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, found);
            }
        });
    }

    /**
     * No purchase screen opens and the activity is ignored here, unlike the library, which shows
     * the store's purchase dialog in that activity; the outcome comes only from storeResponse and
     * storePurchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : storePurchases) {
            if (purchase.sku.equals(params.skuDetails.sku)) {
                bought.add(purchase);
            }
        }
        int code = storeResponse;
        if (code == BillingResponseCode.OK && bought.isEmpty()) {
            code = BillingResponseCode.USER_CANCELED;
        }
        final BillingResult result = result(code);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, result.getResponseCode() == BillingResponseCode.OK ? bought : null);
            }
        });
        return result(storeResponse);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = result(storeResponse);
        if (storeResponse == BillingResponseCode.OK) {
            for (Purchase purchase : storePurchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                }
            }
        }
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }
}
