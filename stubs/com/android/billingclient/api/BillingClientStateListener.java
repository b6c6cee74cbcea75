// Plain stand-in for the billing client's connection listener; b() keeps the client's name for
// "service disconnected".
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void b();
}
