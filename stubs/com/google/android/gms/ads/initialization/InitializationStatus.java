// Plain stand-in for the ads SDK's initialization status (ads are not rebuilt).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
