// Plain stand-in for the ads SDK (ads are not rebuilt): initialization completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import adinit.AdInitStatus;

public final class MobileAds {
    public interface InitListener {
        void onInitializationComplete(AdInitStatus status);
    }

    private MobileAds() {
    }

    public static void initialize(Context context, InitListener listener) {
        listener.onInitializationComplete(new AdInitStatus());
    }
}
