/*
 * Runs a one-time purchase check after an update replaces the app package. It connects a
 * BillingClient, and purchase results go through processPurchases, whether they arrive at the
 * listener or come back from the query started after setup. A verified, purchased premium item is
 * acknowledged when needed. The KEY_BILLING_V5_UPDATED preference flag is then set, so later
 * updates skip the check.
 */
package com.ralroza.gpsspeedometer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import com.ralroza.gpsspeedometer.util.Prefs;
import com.ralroza.gpsspeedometer.util.Utils;

import java.util.List;

import billing.ConnectionMonitor;

public class AppUpdateReceiver extends BroadcastReceiver {
    public BillingClient billingClient;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other broadcast is ignored; only the action for this app's own package being
        // replaced goes on.
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            return;
        }

        // Re-check the in-app purchase once after the app is updated
        Prefs.init(context);
        // Prefs.init comes first because getBoolean reads the static prefs field, which is null
        // until init runs in this process.
        if (!Prefs.getBoolean(Prefs.KEY_BILLING_V5_UPDATED, false)) {
            billingClient = BillingClient.newBuilder(context)
                    .b()
                    .setListener(this::onPurchasesResponse)
                    .a();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult responseCode) {
                    // Only a successful setup starts the purchase query; on any other setup result
                    // nothing further happens.
                    if (responseCode.b() == BillingResponseCode.OK) {
                        billingClient.g("inapp", AppUpdateReceiver.this::queryPurchases);
                    }
                }

                @Override
                public void b() {

                }
            });
        }
    }

    public final void onPurchasesResponse(BillingResult responseCode, List<Purchase> purchases) {
        processPurchases(responseCode.b(), purchases);
    }

    /**
     * The flag is set only when acknowledgement succeeded, so a failed acknowledgement leaves the
     * check to run after a later update. billingClient.b() is called either way.
     */
    public final void onAcknowledged(BillingResult responseCode) {
        if (responseCode.b() == BillingResponseCode.OK) {
            Prefs.putBoolean2(Prefs.KEY_BILLING_V5_UPDATED, true);
        }
        billingClient.b();
    }

    private void queryPurchases(BillingResult responseCode, List<Purchase> purchases) {
        processPurchases(responseCode.b(), purchases);
    }

    public final void processPurchases(@BillingResponseCode int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingResponseCode.OK) {
            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    // A purchase qualifies only when purchase.f() contains PREMIUM_PRODUCT_ID,
                    // ConnectionMonitor.verifyPurchase returns true and its state is PURCHASED.
                    if (purchase.f().contains(Utils.PREMIUM_PRODUCT_ID)
                            && ConnectionMonitor.verifyPurchase(purchase)
                            && purchase.c() == Purchase.PurchaseState.PURCHASED) {
                        // acknowledge
                        if (!purchase.g()) {
                            billingClient.acknowledgePurchase(
                                    AcknowledgePurchaseParams.b()
                                            .b(purchase.d()).a(),
                                    billingResult -> onAcknowledged(billingResult));
                        } else {
                            Prefs.putBoolean2(Prefs.KEY_BILLING_V5_UPDATED, true);
                            billingClient.b();
                        }
                        // Stops at the first qualifying purchase. If no purchase in a non-empty
                        // list qualifies, the flag stays unset.
                        break;
                    }
                }
            } else {
                // An OK result with a null or empty list also marks the check done, since there is
                // nothing to acknowledge.
                Prefs.putBoolean2(Prefs.KEY_BILLING_V5_UPDATED, true);
                billingClient.b();
            }
        } else {
            // A non-OK result leaves the flag unset, so a later package replacement repeats the
            // check.
            billingClient.b();
        }
    }

}
