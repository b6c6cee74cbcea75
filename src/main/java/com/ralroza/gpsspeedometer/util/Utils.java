/*
 * Static helpers shared across the app: unit conversions between metres per second, km/h and mph,
 * locale-aware number formatting, applying the theme and keep-screen-on settings, and typed
 * getters and setters over Prefs. Every preference helper relies on Prefs.init having run, since
 * it reads Prefs.prefs and the resource-derived keys and defaults. The audio helpers read media
 * details from a content URI and carry an AudioDetail in an Intent extra.
 */
package com.ralroza.gpsspeedometer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatDelegate;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.model.AudioDetail;

import java.util.Locale;

import screen.ScreenUtils;

@SuppressWarnings("unused")
public class Utils {
    public static final String PREMIUM_PRODUCT_ID = "com.ralroza.gpsspeedometer.pro";

    /**
     * An unset speed unit counts as km/h, so this returns false until mph has been chosen.
     */
    public static boolean isSpeedUnitMph() {
        return Prefs.DefaultValues.unitMph.equals(Prefs.getString(
                Prefs.PrefKeys.speedUnit, Prefs.DefaultValues.unitKmh));
    }

    public static double msToKmh(double ms) {
        // For example, 10 m/s gives 36 km/h.
        return 3.6 * ms;
    }

    public static double msToMph(double ms) {
        // For example, 10 m/s gives about 22.37 mph.
        return 2.23693629 * ms;
    }

    public static double mphToMs(double mph) {
        // The inverse of msToMph: 60 mph gives about 26.82 m/s.
        return 0.44704 * mph;
    }

    public static double kmhToMs(double kmh) {
        return 0.277777778 * kmh;
    }

    public static double kmToM(double km) {
        return 1000 * km;
    }

    public static double mToKm(double m) {
        return m * 0.001;
    }

    public static double mToMiles(double m) {
        return m * 0.000621371192;
    }

    public static String formatDecimal(double d) {
        return format(d, getRoundDecimal());
    }

    public static String format(double d, int roundDecimal) {
        // Builds a pattern such as "%.2f", so 3.14159 with roundDecimal 2 prints 3.14 in an
        // English locale and 3,14 where the default locale uses a decimal comma. roundDecimal must
        // be zero or more, because a negative value makes a pattern that String.format rejects.
        return String.format(Locale.getDefault(), "%." + roundDecimal + "f", d);
    }

    public static void applyTheme() {
        // An unset theme counts as dark. A stored value that matches neither light nor dark, such
        // as the system option, falls through to the version check below.
        String appTheme = Prefs.getString(Prefs.PrefKeys.appTheme, Prefs.DefaultValues.themeDark);
        if (Prefs.DefaultValues.themeLight.equals(appTheme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (Prefs.DefaultValues.themeDark.equals(appTheme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
        }
    }

    public static void applyKeepScreenOn(Activity activity) {
        ScreenUtils.setKeepScreenOn(activity, Prefs.getBoolean(
                Prefs.PrefKeys.keepScreenOn, true));
    }

    public static AudioDetail readAudioDetail(Context context, Uri uri) {
        try {
            try (Cursor cursor = context.getContentResolver()
                    .query(uri, null, null,
                            null, null)) {
                // A null cursor, an empty result or any exception all lead to a null return, and
                // the try-with-resources closes the cursor in each case.
                if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                    int id = cursor.getInt(
                            cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String artist = cursor.getString(
                            cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String name = cursor.getString(
                            cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    long duration = cursor.getLong(
                            cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    return new AudioDetail(id, artist, name, duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getWarningSoundUri(Context context) {
        String warningSound = Prefs.getString(Prefs.PrefKeys.warningSound,
                Prefs.DefaultValues.soundDefault);
        if (warningSound.equals(Prefs.DefaultValues.soundCustom)) {
            // When the custom option is chosen, the stored custom URI string is returned as is, or
            // an empty string if none was saved.
            return Prefs.getString(Prefs.PrefKeys.warningSoundCustom, "");
        }
        // Otherwise builds an android.resource URI to the bundled raw alarm sound from the package
        // name and the resource id.
        return "android.resource://" + context.getPackageName() + "/" + R.raw.alarm_sound;
    }

    public static AudioDetail getAudioDetailExtra(Intent intent) {
        try {
            // Reads the same "extra_audio" key that createAudioIntent writes; any exception gives
            // null.
            return intent.getParcelableExtra("extra_audio");
        } catch (Exception e) {
            return null;
        }
    }

    public static Intent createAudioIntent(AudioDetail audioDetail) {
        return new Intent().putExtra("extra_audio", audioDetail);
    }

    public static String formatSigned(int n) {
        // 5 gives "+5", 0 gives "0" and -3 gives "-3", because only positive values get a sign
        // added.
        return (n > 0 ? "+" : "") + n;
    }

    public static void setSpeedLimit(int speedLimit) {
        try {
            // If the write throws, the key is cleared and the value is written once more.
            Prefs.putInt2(Prefs.PrefKeys.speedLimit, speedLimit);
        } catch (Exception e) {
            // migrate old accident
            Prefs.remove(Prefs.PrefKeys.speedLimit);
            Prefs.putInt2(Prefs.PrefKeys.speedLimit, speedLimit);
        }
    }

    public static int getSpeedLimit() {
        int speedLimit = Prefs.DefaultValues.defaultSpeedLimit;
        try {
            // getInt throws when the stored value is a String, which sends control to the
            // migration below.
            speedLimit = Prefs.getInt(Prefs.PrefKeys.speedLimit, speedLimit);
        } catch (Exception e) {
            // migrate old accident (save number as string)
            try {
                String speedLimitStr = Integer.toString(speedLimit);
                // The default is passed as text, so an absent key parses back to the default. The
                // parsed number then replaces the string entry as an int; for example, a stored
                // "80" becomes the int 80.
                speedLimitStr = Prefs.getString(
                        Prefs.PrefKeys.speedLimit, speedLimitStr);
                speedLimit = Integer.parseInt(speedLimitStr);

                Prefs.remove(Prefs.PrefKeys.speedLimit);
                Prefs.putInt2(Prefs.PrefKeys.speedLimit, speedLimit);
            } catch (Exception e1) {
                // If parsing fails, the method returns the resource default and leaves the stored
                // string in place.
                e1.printStackTrace();
            }
        }
        return speedLimit;
    }

    public static void setRoundDecimal(int decimal) {
        Prefs.putInt2(Prefs.PrefKeys.roundDecimal,
                decimal);
    }

    public static void setSpeedError(int speedError) {
        Prefs.putInt2(Prefs.PrefKeys.speedError,
                speedError);
    }

    public static void setUpdateInterval(int updateInterval) {
        Prefs.putInt2(Prefs.PrefKeys.updateInterval,
                updateInterval);
    }

    public static int getUpdateInterval() {
        return Prefs.getInt(Prefs.PrefKeys.updateInterval,
                Prefs.DefaultValues.defaultUpdateInterval);
    }

    public static int getRoundDecimal() {
        return Prefs.getInt(Prefs.PrefKeys.roundDecimal,
                Prefs.DefaultValues.defaultRoundDecimal);
    }

    public static int getSpeedError() {
        return Prefs.getInt(Prefs.PrefKeys.speedError,
                Prefs.DefaultValues.defaultSpeedError);
    }
}
