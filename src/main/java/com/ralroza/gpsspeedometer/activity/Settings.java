/*
 * Runs the app's settings screen, wiring each preference row to a dialog, another screen or an
 * outside app. Slider dialogs map the stored value to a slider position and back, and save the
 * choice through the Utils setters when OK is pressed. handlePreferenceChanged then refreshes the
 * matching row summary; it is registered only between onResume and onPause. onCreate must find
 * every row before any update or listener method runs, since they read the fields it fills. The
 * warning-sound choice is completed through onActivityResult, and a ConnectionMonitor created in
 * onCreate and released in onDestroy drives the premium row.
 */
package com.ralroza.gpsspeedometer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.ralroza.feedback.FeedbackActivity;
import com.ralroza.fluidslider.FluidSlider;
import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.model.AudioDetail;
import com.ralroza.gpsspeedometer.util.Prefs;
import com.ralroza.gpsspeedometer.util.Prefs.PrefKeys;
import com.ralroza.gpsspeedometer.util.Utils;
import com.ralroza.mp.MaterialChoicePreference;
import com.ralroza.mp.MaterialPreferenceScreen;
import com.ralroza.mp.MaterialStandardPreference;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Collections;
import java.util.List;

import billing.ConnectionMonitor;

import dialogs.ConfirmDialogBuilder;

import rating.RatingPrompt;

/**
 * Settings activity: rows are looked up in onCreate, and the summaries shown are derived from
 * Utils getters rather than stored in the views.
 */
public class Settings extends BaseActivity {
    // Premium Helper
    private ConnectionMonitor premiumHelper;

    // Controls
    private MaterialChoicePreference warningSoundPreference;
    /**
     * Assigned in onCreate; the premium callbacks and setBuyPremiumVisible use it after that.
     */
    private MaterialStandardPreference buyPremiumPreference;
    /**
     * Summary shows the stored interval through the milliseconds_summary format string.
     */
    private MaterialStandardPreference updateIntervalPreference;
    /**
     * Summary shows the signed speed correction in the current speed unit.
     */
    private MaterialStandardPreference speedErrorPreference;
    private MaterialStandardPreference speedLimitPreference;
    /**
     * Summary shows the stored decimal count as a plain integer.
     */
    private MaterialStandardPreference roundDecimalPreference;

    // Events
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = this::handlePreferenceChanged;

    /**
     * Called once from onCreate and again whenever the updateInterval key changes.
     */
    private void updateUpdateIntervalSummary() {
        updateIntervalPreference.setSummary(getString(R.string.milliseconds_summary, Utils.getUpdateInterval()));
    }

    private void setBuyPremiumVisible(boolean visible) {
        if (!visible) {
            buyPremiumPreference.setVisibility(View.VISIBLE);
        } else {
            buyPremiumPreference.setVisibility(View.GONE);
        }
    }

    private void updateRoundDecimalSummary() {
        roundDecimalPreference.setSummary(Integer.toString(Utils.getRoundDecimal()));
    }

    /**
     * The unit format is chosen at call time, so a speed-unit change must call this again, as
     * handlePreferenceChanged does.
     */
    private void updateSpeedErrorSummary() {
        speedErrorPreference.setSummary(getString(
                Utils.isSpeedUnitMph() ? R.string.format_mph : R.string.format_kmh,
                Utils.formatSigned(Utils.getSpeedError())));
    }

    /**
     * Uses the same unit choice as the speed error summary but prints the limit unsigned.
     */
    private void updateSpeedLimitSummary() {
        speedLimitPreference.setSummary(getString(
                Utils.isSpeedUnitMph() ? R.string.format_mph : R.string.format_kmh,
                Utils.getSpeedLimit()));
    }

    /**
     * Shared by three of the four slider dialogs; the round-decimal dialog builds its own because
     * it uses a different layout.
     */
    private AlertDialog showSliderDialog(@DrawableRes int iconResId) {
        // Passing a null listener to the positive button, then replacing it after show, stops OK
        // from closing the dialog by itself; each apply method dismisses it after saving. Cancel
        // keeps the default behaviour and closes without saving.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(R.layout.dialog_fluid_slider)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        // The icon is looked up only after show(), because an AlertDialog's content view is not
        // inflated before it is shown.
        ImageView icon = dialog.findViewById(R.id.ld_icon);
        icon.setImageResource(iconResId);
        return dialog;
    }

    /*
     * Preference changes
     */
    private void handlePreferenceChanged(SharedPreferences preferences, String key) {
        // Each key refreshes only the rows that display it. Keep-screen-on and theme changes are
        // applied at once instead.
        if (PrefKeys.keepScreenOn.equals(key)) {
            Utils.applyKeepScreenOn(this);
        } else if (PrefKeys.appTheme.equals(key)) {
            Utils.applyTheme();
        } else if (PrefKeys.updateInterval.equals(key)) {
            updateUpdateIntervalSummary();
        } else if (PrefKeys.speedError.equals(key)) {
            updateSpeedErrorSummary();
        } else if (PrefKeys.speedLimit.equals(key)) {
            updateSpeedLimitSummary();
        } else if (PrefKeys.speedUnit.equals(key)) {
            updateSpeedErrorSummary();
            updateSpeedLimitSummary();
        } else if (PrefKeys.roundDecimal.equals(key)) {
            updateRoundDecimalSummary();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All rows must be found before the summary and listener calls below, which read those
        // fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        MaterialPreferenceScreen preferenceScreen = findViewById(R.id.preference_screen);
        warningSoundPreference = findViewById(R.id.warning_sound);
        buyPremiumPreference = findViewById(R.id.pref_buy_premium);
        updateIntervalPreference = findViewById(R.id.pref_update_interval);
        speedErrorPreference = findViewById(R.id.pref_speed_error);
        speedLimitPreference = findViewById(R.id.pref_speed_limit);
        roundDecimalPreference = findViewById(R.id.pref_round_decimal);
        MaterialStandardPreference notificationPreference = findViewById(R.id.pref_notifications);

        // The notification-settings row appears only on API 33 and up, which matches the
        // @RequiresApi level of openNotificationSettings. On older versions the row is hidden and
        // gets no click handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPreference.setVisibility(View.VISIBLE);
            notificationPreference.setOnClickListener(this::openNotificationSettings);
        } else {
            notificationPreference.setVisibility(View.GONE);
        }

        updateIntervalPreference.setOnClickListener(this::showUpdateIntervalDialog);
        speedErrorPreference.setOnClickListener(this::showSpeedErrorDialog);
        speedLimitPreference.setOnClickListener(this::showSpeedLimitDialog);
        roundDecimalPreference.setOnClickListener(this::showRoundDecimalDialog);

        // Category Help
        findViewById(R.id.pref_help).setOnClickListener(this::onHelpClick);
        findViewById(R.id.pref_custom_colors).setOnClickListener(this::onCustomColorsClick);

        // Category Premium
        buyPremiumPreference.setOnClickListener(this::onBuyPremiumClick);

        // Category More Apps
        findViewById(R.id.pref_more_apps).setOnClickListener(this::openMoreApps);

        findViewById(R.id.pref_send_feedback).setOnClickListener(this::sendFeedback);
        findViewById(R.id.pref_rate_app).setOnClickListener(this::rateApp);
        findViewById(R.id.pref_share_app).setOnClickListener(this::shareApp);
        findViewById(R.id.pref_privacy_policy).setOnClickListener(this::openPrivacyPolicy);

        // Category Ringing Warning
        List<Integer> dependentIds = Collections.singletonList(R.id.warning_sound);
        // Makes the ringing_warning row control whether warning_sound shows; the call below does
        // the same for sound_volume, one dependent list per call.
        preferenceScreen.setVisibilityController(R.id.ringing_warning, dependentIds, true);
        dependentIds = Collections.singletonList(R.id.sound_volume);
        preferenceScreen.setVisibilityController(R.id.ringing_warning, dependentIds, true);
        // Summaries are filled once here; after this they change only through the preference
        // listener.
        updateUpdateIntervalSummary();
        updateSpeedErrorSummary();
        updateSpeedLimitSummary();
        updateRoundDecimalSummary();

        // Custom Warning Sound
        String currentPref = Prefs.getString(PrefKeys.warningSound, Prefs.DefaultValues.soundDefault);
        if (currentPref.equals(Prefs.DefaultValues.soundCustom)) {
            String previousSoundUriString = Prefs.getString(PrefKeys.warningSoundCustom, "");
            // If the stored URI cannot be read back into an AudioDetail, the custom entry is
            // deleted and the choice falls back to the default sound, so the summary never names a
            // sound that cannot be found.
            AudioDetail detail = Utils.readAudioDetail(this, Uri.parse(previousSoundUriString));
            if (detail != null) {
                warningSoundPreference.setSummary(detail.getTitle());
            } else {
                Prefs.remove(PrefKeys.warningSoundCustom);
                warningSoundPreference.setValue(Prefs.DefaultValues.soundDefault);
            }
        }

        // The input listener is set after the fallback above, so the setValue call made during
        // onCreate is not routed through onWarningSoundInput.
        warningSoundPreference.setOnInputListener(this::onWarningSoundInput);

        // Check if user buy premium feature
        setBuyPremiumVisible(ConnectionMonitor.isPremium(this));
        premiumHelper = new ConnectionMonitor(this, new ConnectionMonitor.RotationListener() {

            @Override
            public void onConnected() {
                setAdsEnabled(true);
                checkPremium();
                applyPremiumState(Settings.this, false);
            }

            @Override
            public void onDisconnected() {
                setAdsEnabled(false);
                applyPremiumState(Settings.this, true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Releasing the monitor before super.onDestroy frees it while the activity is still valid.
        premiumHelper.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Restoring defaults needs confirmation first; the actual reset runs only from the
        // dialog's Yes button.
        if (item.getItemId() == R.id.action_restore_default_settings) {
            new ConfirmDialogBuilder(this)
                    .setIcon(R.drawable.ic_dialog_info)
                    .setTitle(R.string.confirm)
                    .setMessage(R.string.msg_confirm_restore_default_settings)
                    .setPositiveButton(R.string.yes, this::restoreDefaultSettings)
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering with the same field instance registered in onResume matters: a fresh
        // this::handlePreferenceChanged would be a different object and would not match.
        Prefs.unregisterListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so summaries refresh for changes made while this screen
        // is in the foreground.
        Prefs.registerListener(preferenceListener);
    }

    /*
     * Restore default settings
     */
    private void restoreDefaultSettings(DialogInterface dialog, int which) {
        // Removing the keys makes later reads fall back to their defaults; keys not listed here
        // keep their values.
        Prefs.remove(
                PrefKeys.appTheme,
                PrefKeys.keepScreenOn,
                PrefKeys.speedUnit,
                PrefKeys.speedLimit,
                PrefKeys.vibrateWarning,
                PrefKeys.ringingWarning,
                PrefKeys.backgroundWarning,
                PrefKeys.warningSound,
                PrefKeys.warningSoundCustom,
                PrefKeys.soundVolume,
                PrefKeys.saveHistory,
                PrefKeys.updateInterval,
                PrefKeys.speedError,
                PrefKeys.roundDecimal,
                PrefKeys.speedometerBackgroundColor,
                PrefKeys.speedometerNormalTextColor,
                PrefKeys.speedometerUnsafeTextColor
        );
        // The theme is reapplied before the screen restarts, so the new instance starts with the
        // default theme.
        Utils.applyTheme();
        // Rather than refreshing each row, the activity relaunches itself so every control is
        // rebuilt from the restored values. Together with finish, NO_ANIMATION and
        // overridePendingTransition(0, 0) make the swap happen without a visible transition.
        Intent intent = new Intent(this, Settings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /*
     * Open notification settings of this app
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void openNotificationSettings(View view) {
        // Opens the system notification page for this package, using the package name as the
        // extra.
        startActivity(new Intent()
                .setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName()));
    }

    /*
     * Update Interval Dialog
     */
    private void showUpdateIntervalDialog(View view) {
        AlertDialog dialog = showSliderDialog(R.drawable.ic_dialog_timer);
        FluidSlider fluidSlider = dialog.findViewById(R.id.fluid_slider);

        // The slider works in relative positions, so the stored value is scaled by the span
        // between the resource bounds, which must satisfy max > min.
        int maxUpdateInterval = getResources().getInteger(R.integer.max_update_interval);
        int minUpdateInterval = getResources().getInteger(R.integer.min_update_interval);
        int differUpdateInterval = maxUpdateInterval - minUpdateInterval;

        // The bubble tracks the slider live. The lambda returns null because the listener
        // interface expects a return value.
        fluidSlider.setPositionListener(pos -> {
            updateUpdateIntervalBubble(fluidSlider, minUpdateInterval, differUpdateInterval, pos);
            return null;
        });
        // The factor 1f forces float division; without it, integer division would put any value
        // below the maximum at position 0. Example: with bounds 0 and 1000, a stored 250 gives 250
        // / 1000 = 0.25.
        fluidSlider.setPosition(
                1f * (Utils.getUpdateInterval() - minUpdateInterval)
                        / differUpdateInterval);
        fluidSlider.setStartText(Integer.toString(minUpdateInterval));
        fluidSlider.setEndText(Integer.toString(maxUpdateInterval));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> applyUpdateInterval(minUpdateInterval, differUpdateInterval, fluidSlider, dialog, v));
    }

    private static void updateUpdateIntervalBubble(FluidSlider fluidSlider, int minUpdateInterval,
                                                   int differUpdateInterval, float pos) {
        // The reverse mapping of setPosition: min + pos * span, cast to int, which truncates
        // toward zero.
        fluidSlider.setBubbleText(Integer.toString((int) (minUpdateInterval + pos * differUpdateInterval)));
    }

    private static void applyUpdateInterval(int min, int diff,
                                            FluidSlider fluidSlider,
                                            AlertDialog dialog, View view) {
        // The value is read from the slider's final position, not from the bubble text, though
        // both use the same formula.
        Utils.setUpdateInterval((int) (min + fluidSlider.getPosition() * diff));
        dialog.dismiss();
    }

    /*
     * Speed Error Dialog
     */
    private void showSpeedErrorDialog(View view) {
        AlertDialog dialog = showSliderDialog(R.drawable.ic_dialog_exposure);
        FluidSlider fluidSlider = dialog.findViewById(R.id.fluid_slider);
        Resources resources = getResources();

        int maxSpeedError = resources.getInteger(R.integer.max_speed_error);
        int minSpeedError = resources.getInteger(R.integer.min_speed_error);
        int differSpeedError = maxSpeedError - minSpeedError;

        fluidSlider.setPositionListener(pos -> {
            updateSpeedErrorBubble(fluidSlider, minSpeedError, differSpeedError, pos);
            return null;
        });
        // Same mapping as the update interval. Example: with bounds -10 and 10, a stored -5 gives
        // (-5 + 10) / 20 = 0.25.
        fluidSlider.setPosition(1f * (Utils.getSpeedError() - minSpeedError) / differSpeedError);
        // formatSigned is used for the end labels so that they match the bubble and the row
        // summary.
        fluidSlider.setStartText(Utils.formatSigned(minSpeedError));
        fluidSlider.setEndText(Utils.formatSigned(maxSpeedError));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> applySpeedError(minSpeedError, differSpeedError, fluidSlider, dialog, v));
    }

    private static void updateSpeedErrorBubble(FluidSlider fluidSlider, int minSpeedError,
                                               int differSpeedError, float pos) {
        // The int cast truncates toward zero, so negative values round up. Example: with bounds
        // -10 and 10 and pos 0.37, -10 + 7.4 = -2.6 becomes -2.
        fluidSlider.setBubbleText(Utils.formatSigned((int) (minSpeedError + pos * differSpeedError)));
    }

    private static void applySpeedError(int minSpeedError, int differSpeedError,
                                        FluidSlider fluidSlider,
                                        AlertDialog dialog, View view) {
        // This is the same truncation as the bubble, so the saved value equals the number the user
        // last saw.
        Utils.setSpeedError((int) (minSpeedError + fluidSlider.getPosition() * differSpeedError));
        dialog.dismiss();
    }

    /*
     * Speed Limit Dialog
     */
    private void showSpeedLimitDialog(View view) {
        AlertDialog dialog = showSliderDialog(R.drawable.ic_dialog_bike);
        FluidSlider fluidSlider = dialog.findViewById(R.id.fluid_slider);

        int maxSpeedLimit = getResources().getInteger(R.integer.max_speed_limit);
        int minSpeedLimit = getResources().getInteger(R.integer.min_speed_limit);
        int differSpeedLimit = maxSpeedLimit - minSpeedLimit;

        fluidSlider.setPositionListener(pos -> {
            updateSpeedLimitBubble(fluidSlider, minSpeedLimit, differSpeedLimit, pos);
            return null;
        });
        // The limit is stored in whatever unit is active, and the bounds come from resources
        // independent of the unit.
        fluidSlider.setPosition(
                1f * (Utils.getSpeedLimit() - minSpeedLimit) / differSpeedLimit);
        fluidSlider.setStartText(Integer.toString(minSpeedLimit));
        fluidSlider.setEndText(Integer.toString(maxSpeedLimit));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> applySpeedLimit(minSpeedLimit, differSpeedLimit, fluidSlider, dialog, v));
    }

    private static void updateSpeedLimitBubble(FluidSlider fluidSlider, int minSpeedLimit,
                                               int differSpeedLimit, float pos) {
        fluidSlider.setBubbleText(Integer.toString((int) (minSpeedLimit + pos * differSpeedLimit)));
    }

    private static void applySpeedLimit(int minSpeedLimit, int differSpeedLimit,
                                        FluidSlider fluidSlider,
                                        AlertDialog dialog, View view) {
        // Saving goes through Utils.setSpeedLimit; the row summary then updates through the
        // speedLimit key in handlePreferenceChanged.
        Utils.setSpeedLimit((int) (minSpeedLimit + fluidSlider.getPosition() * differSpeedLimit));
        dialog.dismiss();
    }

    /*
     * Round Decimal
     */
    private void showRoundDecimalDialog(View view) {
        // This dialog uses its own layout, which adds a preview text under the slider, so it does
        // not go through showSliderDialog.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(R.layout.dialog_round_decimal)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        FluidSlider fluidSlider = dialog.findViewById(R.id.fluid_slider);
        TextView roundDecimalText = dialog.findViewById(R.id.tv_round_decimal);

        int maxRoundDecimal = getResources().getInteger(R.integer.max_round_decimal);
        int minRoundDecimal = getResources().getInteger(R.integer.min_round_decimal);
        int differRoundDecimal = maxRoundDecimal - minRoundDecimal;

        fluidSlider.setPositionListener(pos -> {
            updateRoundDecimalBubble(minRoundDecimal, differRoundDecimal, fluidSlider, roundDecimalText, pos);
            return null;
        });
        fluidSlider.setPosition(
                1f * (Utils.getRoundDecimal() - minRoundDecimal) / differRoundDecimal);
        fluidSlider.setStartText(Integer.toString(minRoundDecimal));
        fluidSlider.setEndText(Integer.toString(maxRoundDecimal));
        // The preview first shows the sample 6.8888 formatted with the stored decimal count; it is
        // replaced as soon as the slider moves.
        roundDecimalText.setText(Utils.formatDecimal(6.8888));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> applyRoundDecimal(minRoundDecimal, differRoundDecimal, fluidSlider, dialog, v));
    }

    private static void updateRoundDecimalBubble(int minRoundDecimal, int differRoundDecimal,
                                                 FluidSlider fluidSlider, TextView roundDecimalText,
                                                 float pos) {
        // The same value goes into the bubble and into the preview's digit count, so the user sees
        // the sample at exactly the count that would be saved.
        int roundDecimal = (int) (minRoundDecimal + pos * differRoundDecimal);
        fluidSlider.setBubbleText(Integer.toString(roundDecimal));
        roundDecimalText.setText(Utils.format(6.8888, roundDecimal));
    }

    private static void applyRoundDecimal(int minRoundDecimal, int differRoundDecimal,
                                          FluidSlider fluidSlider,
                                          AlertDialog dialog, View view) {
        // Saves the truncated count; the row summary updates through the roundDecimal key.
        Utils.setRoundDecimal((int) (minRoundDecimal + fluidSlider.getPosition() * differRoundDecimal));
        dialog.dismiss();
    }

    /*
     * Help
     */
    private void openHelp(boolean isRewarded) {
        startActivity(new Intent(this, Help.class));
    }

    private void onHelpClick(View view) {
        // Help opens only through BaseActivity.addListenerWithFlag, which receives openHelp as its
        // callback.
        addListenerWithFlag(true, this::openHelp);
    }

    /*
     * Custom Colors
     */
    private void openCustomColors(boolean isRewarded) {
        startActivity(new Intent(this, CustomColor.class));
    }

    private void onCustomColorsClick(View view) {
        // Custom colors use the same addListenerWithFlag path as Help.
        addListenerWithFlag(true, this::openCustomColors);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //noinspection deprecation
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 13 matches the one pickWarningSound passes to startActivityForResult.
        if (requestCode == 13) {
            AudioDetail detail = Utils.getAudioDetailExtra(data);
            // A returned sound replaces the stored custom URI and its title becomes the summary.
            // With no result, the choice reverts to default only when no earlier custom URI
            // exists, so a cancelled pick keeps the previous custom sound. TextUtils.isEmpty
            // treats null and empty alike.
            if (detail != null) {
                Prefs.putString2(PrefKeys.warningSoundCustom, detail.getUri().toString());
                warningSoundPreference.setSummary(detail.getTitle());
            } else if (TextUtils.isEmpty(Prefs.getString(PrefKeys.warningSoundCustom, null))) {
                Prefs.remove(PrefKeys.warningSoundCustom);
                warningSoundPreference.setValue(Prefs.DefaultValues.soundDefault);
            }
        }
    }

    private void onWarningSoundInput(String value) {
        // Choosing custom does not save anything yet; the URI is stored only when the picker
        // returns a sound in onActivityResult.
        if (value.equals(Prefs.DefaultValues.soundCustom)) {
            addListenerWithFlag(true, this::pickWarningSound);
        } else {
            // Any other choice drops the stored custom URI so it cannot outlive the selection.
            Prefs.remove(PrefKeys.warningSoundCustom);
            warningSoundPreference.setSummary(R.string.sound_default);
        }
    }

    /*
     * Warning Sound
     */
    private void pickWarningSound(boolean isRewarded) {
        // Started for a result so that onActivityResult receives the chosen AudioDetail under code
        // 13.
        startActivityForResult(new Intent(this, AudioSelector.class), 13);
    }

    /*
     * Buy Premium
     */
    private static void applyPremiumState(Settings activity, boolean visible) {
        // Static helper given the activity explicitly, so the anonymous monitor callbacks pass
        // Settings.this.
        activity.setBuyPremiumVisible(visible);
    }

    private void onBuyPremiumClick(View view) {
        // The purchase flow runs entirely inside ConnectionMonitor; this screen only starts it.
        premiumHelper.purchase();
    }

    /*
     * More Apps
     */
    private void openMoreApps(View view) {
        // First tries the store app by setting its package on the intent. If starting it throws,
        // for example because no activity can handle the intent, the same page opens through the
        // web URL, and that second start is not guarded.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://dev?id=DEVELOPER_ID"))
                    .setPackage("com.android.vending"));
        } catch (Exception ex) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
        }
    }

    /*
     * Send Feedback
     */
    private void sendFeedback(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    /*
     * Rate App
     */
    private void rateApp(View view) {
        // The rating flow is handed over to RatingPrompt with this activity as context.
        RatingPrompt.show(this);
    }

    /*
     * Share App
     */
    private void shareApp(View view) {
        try {
            // A chooser is used so the user picks the target app. The shared text includes a store
            // link built from this app's package name.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                            .putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: "
                                    + "https://play.google.com/store/apps/"
                                    + "details?id=" + getPackageName())
                            .setType("text/plain"),
                    getString(R.string.share_via)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Privacy Policy
     */
    private void openPrivacyPolicy(View view) {
        // Any failure to open the page is printed and otherwise ignored, so the screen stays open.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://publisher.example/smart-mobile-tools/")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
