// Plain stand-in for the ads SDK's listener (ads are not rebuilt); d() and h() keep the SDK's
// obfuscated names for closed and loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void d() {
    }

    public void h() {
    }
}
