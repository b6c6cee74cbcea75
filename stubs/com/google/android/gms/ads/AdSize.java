// Plain stand-in for the ads SDK's banner size (ads are not rebuilt): the adaptive banner size of
// a width in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /**
     * Ignores the width, unlike the SDK, which sizes from it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
