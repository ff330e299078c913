// Stand-in for Play Billing 2.x BillingClient: its catalogue is the SkuDetails JSON array in the file of setting
// dormefen.storeCatalog (default stubs/data/store-catalog.json). It sells nothing: a purchase flow ends unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {}
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {}
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored, whereas the library binds to the Play Store service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here and build does not require it, whereas Play Billing 2.x's build throws
         * unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        final BillingResult result = readCatalogue() != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "no store catalogue");
        connected = result.getResponseCode() == BillingResponseCode.OK;
        main.post(() -> listener.onBillingSetupFinished(result));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> catalogue = readCatalogue();
        final List<SkuDetails> found = new ArrayList<>();
        if (catalogue != null) {
            for (SkuDetails item : catalogue) {
                if (params.skus.contains(item.getSku()) && item.getType().equals(params.type)) found.add(item);
            }
        }
        main.post(() -> {
            if (catalogue == null) listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR, "no store catalogue"), null);
            else listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        if (params.skuDetails == null) return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "no item");
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Every token is answered ITEM_NOT_OWNED because no purchase is ever made, whereas the library
     * would consume an owned purchase and answer OK.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        main.post(() -> listener.onConsumeResponse(
                new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase"), params.purchaseToken));
    }

    /** The catalogue's items, or null when the file can't be read. */
    private static List<SkuDetails> readCatalogue() {
        File file = new File(System.getProperty("dormefen.storeCatalog", "stubs/data/store-catalog.json"));
        try {
            JSONArray items = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            List<SkuDetails> list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) list.add(new SkuDetails(items.getJSONObject(i).toString()));
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
