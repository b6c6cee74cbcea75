// Plain stand-in for the ads SDK's load error (ads are not rebuilt).
package com.google.android.gms.ads;

public class LoadAdError {
    public String getMessage() {
        return "No ad: ads are not available in this build";
    }
}
