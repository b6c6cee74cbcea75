// Plain stand-in for the store's billing client (billing is not rebuilt). It connects at once and
// answers unpaid: no purchases, and an acknowledgement is refused. The one-letter members keep the
// client's obfuscated names: Builder.b() enables pending purchases, Builder.a() builds, g() queries
// purchases, b() ends the connection.
package com.android.billingclient.api;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;

public class BillingClient {
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int OK = 0;
        int ITEM_NOT_OWNED = 8;
    }

    private boolean connected;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return connected;
    }

    /**
     * Reports setup before returning, while the real client reports it later, asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void g(String productType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                Collections.emptyList());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        // Always ITEM_NOT_OWNED, whatever the token.
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED));
    }

    public void b() {
        connected = false;
    }

    public static class Builder {
        public Builder b() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient a() {
            return new BillingClient();
        }
    }
}
