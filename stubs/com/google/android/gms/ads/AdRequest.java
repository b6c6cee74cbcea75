// Plain stand-in for the ads SDK's request (ads are not rebuilt); g() keeps the SDK's name for build.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest g() {
            return new AdRequest();
        }
    }
}
