// Stand-in for the Play Billing client: a local store that connects OK and answers unpaid. It sells only
// what a test adds (addSkuDetails), and a purchase exists only when a test completes an open flow (completePurchase).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static final Map<String, BillingClient> openFlows = new HashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final Set<String> consumed = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks here, and the context is ignored. Play Billing's build throws when
         * the listener is missing or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** For tests: the store sells this product from now on. */
    public static void addSkuDetails(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    /** For tests: the buyer pays in the flow open for this product; false when no flow is open for it. */
    public static boolean completePurchase(final Purchase purchase) {
        final BillingClient client = openFlows.remove(purchase.getSku());
        if (client == null || !client.ready) {
            return false;
        }
        purchases.add(purchase);
        post(() -> client.listener.onPurchasesUpdated(result(0), new ArrayList<>(Collections.singletonList(purchase))));
        return true;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(0));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // The feature name is ignored: while connected, every feature is reported supported,
        // whereas Play Billing can answer FEATURE_NOT_SUPPORTED.
        return result(code());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (!ready || !products.containsKey(sku)) {
            return result(ready ? 4 : -1);
        }
        // No purchase screen opens, and an abandoned flow never reports USER_CANCELED to the
        // listener as Play Billing does. A later flow for the same product replaces this one.
        openFlows.put(sku, this);
        return result(0);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        final int code = code();
        post(() -> responseListener.onSkuDetailsResponse(result(code), code == 0 ? found : null));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final int code = ready ? (owned(params.purchaseToken) ? 0 : 8) : -1;
        if (code == 0) {
            consumed.add(params.purchaseToken);
        }
        post(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final int code = ready ? (owned(params.purchaseToken) ? 0 : 8) : -1;
        // Nothing is recorded, so isAcknowledged keeps its JSON value, whereas Play Billing would
        // then list the purchase as acknowledged.
        post(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (ready && ofType(purchase, skuType) && owned(purchase.getPurchaseToken())) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(result(code()), list);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener responseListener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (ofType(purchase, skuType)) {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
            }
        }
        final int code = code();
        post(() -> responseListener.onPurchaseHistoryResponse(result(code), code == 0 ? records : null));
    }

    private int code() {
        return ready ? 0 : -1;
    }

    private static boolean ofType(Purchase purchase, String skuType) {
        SkuDetails details = products.get(purchase.getSku());
        return details != null && details.getType().equals(skuType);
    }

    private static boolean owned(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return !consumed.contains(purchaseToken);
            }
        }
        return false;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == 0 ? "" : code == 4 ? "Item unavailable"
                : code == 8 ? "Item not owned" : "Service disconnected");
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
