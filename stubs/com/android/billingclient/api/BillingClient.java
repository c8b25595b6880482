/*
 * Stand-in for Google Play Billing, which is not served here. It answers unpaid: it connects,
 * offers no sku details and reports no purchases, and every purchase flow ends with
 * BILLING_UNAVAILABLE. Only a test's own call adds to offeredSkuDetails or ownedPurchases, whose
 * entries it then reports as the store would.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final List<SkuDetails> offeredSkuDetails = new ArrayList<>();
    public static final List<Purchase> ownedPurchases = new ArrayList<>();

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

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

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(result(OK)));
    }

    /**
     * The sku type in params is never read here, unlike Google Play Billing, which looks up only
     * products of that type; any offered entry whose sku is in the list is returned.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : offeredSkuDetails) {
            if (params.getSkusList().contains(details.getSku()))
                found.add(details);
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(result(OK), found));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final List<Purchase> found = "inapp".equals(skuType) ? new ArrayList<>(ownedPurchases)
                : Collections.<Purchase>emptyList();
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(OK), found));
    }

    /** The flow starts; it ends with the owned purchase of that sku, else BILLING_UNAVAILABLE. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getSkus().contains(params.getSkuDetails().getSku()))
                bought.add(purchase);
        }
        handler.post(() -> {
            if (bought.isEmpty())
                listener.onPurchasesUpdated(result(BILLING_UNAVAILABLE), null);
            else
                listener.onPurchasesUpdated(result(OK), bought);
        });
        return result(OK);
    }

    /**
     * Always answers OK but leaves the purchase as it was, unlike Google Play Billing, after which
     * the purchase reads as acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(OK)));
    }

    /**
     * Always answers OK and leaves the purchase in ownedPurchases, so later queryPurchasesAsync
     * calls still report it, unlike Google Play Billing, which stops returning a consumed
     * purchase.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        handler.post(() -> responseListener.onConsumeResponse(result(OK), params.getPurchaseToken()));
    }
}
