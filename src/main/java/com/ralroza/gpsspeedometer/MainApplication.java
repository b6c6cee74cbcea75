/*
 * Sets up app-wide state when the process starts. Preferences are initialized before the theme is
 * applied. The mobile ads SDK starts on a separate thread, and the dialog manager singleton gets
 * an icon configuration keyed by preference keys.
 */
package com.ralroza.gpsspeedometer;

import androidx.multidex.MultiDexApplication;

import com.ralroza.gpsspeedometer.util.Prefs;
import com.ralroza.gpsspeedometer.util.Utils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.HashMap;
import java.util.Map;

public class MainApplication extends MultiDexApplication {

    public static void onAdsInitialized(InitializationStatus initializationStatus) {
        // Nothing to do once ads are initialized
    }

    /**
     * Maps each of three preference keys to a drawable resource and wraps that map in a dialog
     * configuration made with its builder.
     */
    public final dialogconfig.DialogConfig buildConfig() {
        final Map mapDrawables = new HashMap<>();
        mapDrawables.put(Prefs.PrefKeys.appTheme, R.drawable.ic_dialog_style);
        mapDrawables.put(Prefs.PrefKeys.speedUnit, R.drawable.ic_dialog_global);
        mapDrawables.put(Prefs.PrefKeys.warningSound, R.drawable.ic_dialog_audio);
        return new dialogconfig.DialogConfig.Builder().setIcons(mapDrawables).build();
    }

    public final void initAds() {
        // Runs on the thread started in onCreate, so onCreate does not block on this call; the
        // completion status goes to onAdsInitialized, which ignores it.
        MobileAds.initialize(this, MainApplication::onAdsInitialized);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Init preferences
        Prefs.init(this);
        // Comes after Prefs.init, so preferences are set up before the theme step runs.
        Utils.applyTheme();
        // Init AdMob (async)
        new Thread(this::initAds).start();
        // Apply dialog icon configuration
        dialogmanager.DialogManager.getInstance().setConfig(buildConfig());
    }
}
