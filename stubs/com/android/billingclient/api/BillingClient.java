// Stand-in for Google Play Billing (not served here). It connects at once and, as the real client
// does, delivers every answer later on the main thread. Any product asked for has details with a
// price. Nothing is bought: a billing flow answers USER_CANCELED and no purchases are listed,
// unless a test has called markBoughtForTesting for that product. Then the flow delivers the
// purchase as PURCHASED (unacknowledged until acknowledgePurchase) and the purchases query lists it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** Bought products, each mapped to whether its purchase is acknowledged. Tests alone fill it. */
    private static final Map<String, Boolean> BOUGHT = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>());
    private static final String PRICE = "$0.99";

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the account now owns this product, as if paid in the Play Store. */
    public static void markBoughtForTesting(String productId) {
        BOUGHT.put(productId, false);
    }

    /** For tests only: the account owns nothing again. */
    public static void resetForTesting() {
        BOUGHT.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        later(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, PRICE));
        }
        later(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BOUGHT) {
            for (Map.Entry<String, Boolean> bought : BOUGHT.entrySet()) {
                purchases.add(new Purchase(bought.getKey(), bought.getValue()));
            }
        }
        later(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** The flow opens (OK); its outcome reaches the PurchasesUpdatedListener later. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        final Boolean acknowledged = BOUGHT.get(productId);
        if (acknowledged == null) {
            later(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            final List<Purchase> purchases = Collections.singletonList(new Purchase(productId, acknowledged));
            later(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        String productId = params.purchaseToken.substring("token-".length());
        final int code = BOUGHT.replace(productId, true) != null ? BillingResponseCode.OK : 8; // ITEM_NOT_OWNED
        later(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }
}
