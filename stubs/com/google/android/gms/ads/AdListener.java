// Plain stand-in for the ads SDK's listener (ads are not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
