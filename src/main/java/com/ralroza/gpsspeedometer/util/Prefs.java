/*
 * Wraps the app's default SharedPreferences in static helpers and resolves preference keys and
 * default values from string and integer resources. init must run before anything else: every
 * helper reads the static prefs field, and the PrefKeys and DefaultValues fields stay null or zero
 * until init fills them. Writers use a fresh editor and apply, and readers pass straight to
 * SharedPreferences with a default supplied by the caller.
 */
package com.ralroza.gpsspeedometer.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.ralroza.gpsspeedometer.R;

public abstract class Prefs {
    /**
     * Null until init runs; each call to init replaces it with the default preferences for the
     * given context.
     */
    public static SharedPreferences prefs;

    /**
     * A literal rather than a resource lookup, so the key exists even before init, though reading
     * or writing it still needs prefs.
     */
    public static final String KEY_BILLING_V5_UPDATED = "billing_2_updated";

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Keys
        PrefKeys.appTheme = context.getString(R.string.key_app_theme);
        PrefKeys.keepScreenOn = context.getString(R.string.key_keep_screen_on);
        PrefKeys.speedUnit = context.getString(R.string.key_speed_unit);
        PrefKeys.speedLimit = context.getString(R.string.key_speed_limit);
        PrefKeys.vibrateWarning = context.getString(R.string.key_vibrate_warning);
        PrefKeys.ringingWarning = context.getString(R.string.key_ringing_warning);
        PrefKeys.backgroundWarning = context.getString(R.string.key_background_warning);
        PrefKeys.warningSound = context.getString(R.string.key_warning_sound);
        // Derived from another key rather than read from resources. If the warning sound key were
        // "alarm", the custom sound would be stored under "alarm_custom".
        PrefKeys.warningSoundCustom = PrefKeys.warningSound + "_custom";
        PrefKeys.soundVolume = context.getString(R.string.key_sound_volume);
        PrefKeys.speedometerBackgroundColor = context.getString(R.string.key_speedometer_background_color);
        PrefKeys.speedometerNormalTextColor = context.getString(R.string.key_speedometer_normal_text_color);
        PrefKeys.speedometerUnsafeTextColor = context.getString(R.string.key_speedometer_unsafe_text_color);
        PrefKeys.saveHistory = context.getString(R.string.key_save_history);
        PrefKeys.updateInterval = context.getString(R.string.key_update_interval);
        PrefKeys.speedError = context.getString(R.string.key_speed_error);
        PrefKeys.roundDecimal = context.getString(R.string.key_round_decimal);

        // Default values
        DefaultValues.unitKmh = context.getString(R.string.value_kmh);
        DefaultValues.unitMph = context.getString(R.string.value_mph);
        DefaultValues.themeDark = context.getString(R.string.value_dark);
        DefaultValues.themeLight = context.getString(R.string.value_light);
        DefaultValues.themeSystem = context.getString(R.string.value_system);
        DefaultValues.soundCustom = context.getString(R.string.value_sound_custom);
        DefaultValues.soundDefault = context.getString(R.string.value_sound_default);
        // Integer defaults come from integer resources; the getters in Utils fall back to them
        // when nothing is stored.
        DefaultValues.defaultUpdateInterval = context.getResources().getInteger(R.integer.default_update_interval);
        DefaultValues.defaultSpeedError = context.getResources().getInteger(R.integer.default_speed_error);
        DefaultValues.defaultSpeedLimit = context.getResources().getInteger(R.integer.default_speed_limit);
        DefaultValues.defaultRoundDecimal = context.getResources().getInteger(R.integer.default_round_decimal);
    }

    public static void putBoolean2(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value even before it is saved.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putString2(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void putInt2(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        // SharedPreferences.getInt throws ClassCastException when the key holds a value of another
        // type; Utils.getSpeedLimit catches this to migrate the value.
        return prefs.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void remove(String... keys) {
        // Every key is removed through one editor and committed by a single apply.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds listeners weakly, so the caller must keep its own reference or
        // the listener may stop being called.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Filled only by init from resources, so reading any of these before init gives null keys.
     */
    public static abstract class PrefKeys {
        public static String appTheme;
        public static String keepScreenOn;
        public static String speedUnit;
        public static String speedLimit;
        public static String vibrateWarning;
        public static String ringingWarning;
        public static String backgroundWarning;
        public static String warningSound;
        public static String warningSoundCustom;
        public static String soundVolume;
        public static String speedometerBackgroundColor;
        public static String speedometerNormalTextColor;
        public static String speedometerUnsafeTextColor;
        public static String saveHistory;
        public static String updateInterval;
        public static String speedError;
        public static String roundDecimal;
    }

    /**
     * The strings are stored option values compared with what is saved; for example,
     * isSpeedUnitMph checks the speed unit against unitMph. The ints are fallback numbers for the
     * Utils getters.
     */
    public static abstract class DefaultValues {
        public static String unitKmh;
        public static String unitMph;
        public static String themeDark;
        public static String themeLight;
        public static String themeSystem;
        public static String soundCustom;
        public static String soundDefault;
        public static int defaultUpdateInterval;
        public static int defaultSpeedError;
        public static int defaultSpeedLimit;
        public static int defaultRoundDecimal;
    }
}
