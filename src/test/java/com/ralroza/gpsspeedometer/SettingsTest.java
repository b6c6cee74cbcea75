/*
 * Robolectric tests that drive the settings screen the way a user would and then check two
 * results: the stored value, read back through Utils or Prefs, and the summary text the row shows.
 * They tap rows, pick list items in dialogs, move sliders and confirm. Each test opens a fresh
 * Settings activity through the AndroidHost rule, and any values stored before opening set the
 * starting state. The Ui helpers do every tap and text lookup, and each tap is followed by an idle
 * step before the asserts run.
 */
package com.ralroza.gpsspeedometer;

import static com.ralroza.gpsspeedometer.Ui.click;
import static com.ralroza.gpsspeedometer.Ui.clickItem;
import static com.ralroza.gpsspeedometer.Ui.find;
import static com.ralroza.gpsspeedometer.Ui.latestDialog;
import static com.ralroza.gpsspeedometer.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.ralroza.fluidslider.FluidSlider;
import com.ralroza.gpsspeedometer.activity.AudioSelector;
import com.ralroza.gpsspeedometer.activity.Settings;
import com.ralroza.gpsspeedometer.ads.BannerAds;
import com.ralroza.gpsspeedometer.util.Prefs;
import com.ralroza.gpsspeedometer.util.Prefs.PrefKeys;
import com.ralroza.gpsspeedometer.util.Utils;
import com.ralroza.mp.MaterialPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit makes one test-class instance per test method, so each test gets its own AndroidHost.
     */
    @Rule
    public final AndroidHost host = new AndroidHost();

    private Settings open() {
        // Opens Settings with no intent and keeps only the activity, dropping the controller. A
        // test that needs lifecycle steps calls host.open itself.
        return host.open(Settings.class, null).get();
    }

    private static String summary(Activity activity, int id) {
        // A row's visible texts list the title first and the summary second, so index 1 is the
        // summary. A row with fewer than two visible texts makes get(1) throw.
        return texts(activity.findViewById(id)).get(1);
    }

    /** Taps the row, slides its dialog's slider to the position and confirms. */
    private static void slide(Activity activity, int rowId, float position) {
        click(activity.findViewById(rowId));
        AlertDialog dialog = latestDialog();
        ((FluidSlider) dialog.findViewById(R.id.fluid_slider)).setPosition(position);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The row whose title is given. */
    private static View row(Activity activity, int titleId) {
        String title = activity.getString(titleId);
        // Rows without ids are found by title: this is the first MaterialPreference under the
        // screen whose first visible text equals the title. It is null if none matches, and the
        // caller's click then throws.
        return find(activity.findViewById(R.id.preference_screen),
                v -> v instanceof MaterialPreference && texts(v).get(0).equals(title));
    }

    @Test
    public void rowsStoreValuesAndSummariesFollow() {
        Settings settings = open();
        // These are the values before any change: a 1000 ms update interval and a 60 km/h limit.
        assertEquals("1000 ms", summary(settings, R.id.pref_update_interval));
        assertEquals("60 km/h", summary(settings, R.id.pref_speed_limit));

        click(row(settings, R.string.speed_unit));
        // Item 1 of the unit list is mph. The stored limit keeps its number, 60, and only the unit
        // in its summary changes, so changing unit does not convert the limit.
        clickItem(latestDialog().getListView(), 1);
        assertTrue(Utils.isSpeedUnitMph());
        assertEquals("60 mph", summary(settings, R.id.pref_speed_limit));
        assertEquals("0 mph", summary(settings, R.id.pref_speed_error));

        slide(settings, R.id.pref_speed_limit, 0.5f);
        // The slider's midpoint stores a limit of 105, and the summary shows it at once without
        // reopening the screen.
        assertEquals(105, Utils.getSpeedLimit());
        assertEquals("105 mph", summary(settings, R.id.pref_speed_limit));

        slide(settings, R.id.pref_update_interval, 0.25f);
        // A quarter of the way along the interval slider stores 1325 ms.
        assertEquals(1325, Utils.getUpdateInterval());
        assertEquals("1325 ms", summary(settings, R.id.pref_update_interval));

        slide(settings, R.id.pref_speed_error, 0.75f);
        assertEquals(5, Utils.getSpeedError());
        // A positive error gets a plus sign in its summary, while the zero error above showed as
        // "0 mph" without one.
        assertEquals("+5 mph", summary(settings, R.id.pref_speed_error));

        click(settings.findViewById(R.id.pref_round_decimal));
        AlertDialog round = latestDialog();
        TextView preview = round.findViewById(R.id.tv_round_decimal);
        // With the default rounding the preview shows its sample speed with no decimals. Moving
        // the slider updates the preview before any confirm: at two thirds it shows two decimals,
        // 6.89.
        assertEquals("7", preview.getText().toString());
        FluidSlider slider = round.findViewById(R.id.fluid_slider);
        slider.setPosition(2 / 3f);
        assertEquals("6.89", preview.getText().toString());
        slider.setPosition(1f);
        click(round.getButton(AlertDialog.BUTTON_POSITIVE));
        // The slider's far end stores 3 decimal places once confirmed.
        assertEquals(3, Utils.getRoundDecimal());
        assertEquals("3", summary(settings, R.id.pref_round_decimal));
    }

    @Test
    public void ringingSwitchShowsSoundRowsAndThemeAndScreenOnApply() {
        Settings settings = open();
        View sound = settings.findViewById(R.id.warning_sound);
        View volume = settings.findViewById(R.id.sound_volume);
        // The sound and volume rows stay hidden while the ringing warning is off, and they appear
        // as soon as its switch is tapped.
        assertEquals(View.GONE, sound.getVisibility());
        assertEquals(View.GONE, volume.getVisibility());
        click(settings.findViewById(R.id.ringing_warning));
        assertTrue(Prefs.getBoolean(PrefKeys.ringingWarning, false));
        assertEquals(View.VISIBLE, sound.getVisibility());
        assertEquals(View.VISIBLE, volume.getVisibility());

        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The keep-screen-on flag is set on Settings' own window by default. Tapping the row
        // clears it from that same window at once.
        assertTrue((settings.getWindow().getAttributes().flags & keepOn) != 0);
        click(row(settings, R.string.keep_screen_on));
        assertFalse((settings.getWindow().getAttributes().flags & keepOn) != 0);

        click(row(settings, R.string.app_theme));
        clickItem(latestDialog().getListView(), 0);
        // Theme item 0 sets the app-wide default night mode to MODE_NIGHT_NO.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void restoreDefaultsRemovesTheKeys() {
        // Non-default values are stored before opening, so restoring has keys to remove.
        Utils.setSpeedLimit(90);
        Prefs.putString2(PrefKeys.speedUnit, Prefs.DefaultValues.unitMph);
        Utils.setRoundDecimal(2);
        Settings settings = open();
        // The restore action comes from the options menu and asks for confirmation first; it
        // proceeds on the positive button.
        shadowOf(settings).clickMenuItem(R.id.action_restore_default_settings);
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Restoring removes the keys rather than writing default values, so later reads fall back
        // to each key's default.
        assertFalse(Prefs.prefs.contains(PrefKeys.speedLimit));
        assertFalse(Prefs.prefs.contains(PrefKeys.speedUnit));
        assertFalse(Prefs.prefs.contains(PrefKeys.roundDecimal));
        // After restoring, Settings finishes and starts a new Settings, so the new screen shows
        // the restored values.
        assertTrue(settings.isFinishing());
        assertEquals(Settings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customWarningSoundIsPickedInAudioSelector() {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // AsyncTask background work runs on the calling thread, so the audio list is loaded within
        // the test's own steps.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The sound row is shown only while the ringing warning is on, so the warning is switched
        // on before opening.
        Prefs.putBoolean2(PrefKeys.ringingWarning, true);
        Settings settings = open();
        click(settings.findViewById(R.id.warning_sound));
        // Item 1 of the sound dialog is the custom choice, and picking it starts AudioSelector for
        // a result.
        clickItem(latestDialog().getListView(), 1);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(AudioSelector.class.getName(), pick.getComponent().getClassName());

        // The selector is opened with the exact intent Settings sent, so it receives the same
        // extras.
        ActivityController<AudioSelector> selector = host.open(AudioSelector.class, pick);
        AndroidHost.idle();
        androidx.recyclerview.widget.RecyclerView list = selector.get().findViewById(R.id.recycler_view);
        // RecyclerView creates its child rows only when laid out, so the list is measured and laid
        // out at a fixed size to have a row to tap.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Tapping a row finishes the selector with a result. The test hands that result code and
        // intent back to Settings itself.
        click(list.getChildAt(1));
        assertTrue(selector.get().isFinishing());
        shadowOf(settings).receiveResult(pick, shadowOf(selector.get()).getResultCode(),
                shadowOf(selector.get()).getResultIntent());

        // The picked row's content URI becomes the custom sound. Its title becomes the row
        // summary, and Utils returns that same URI as the warning sound.
        assertEquals("content://media/external/audio/media/7",
                Prefs.getString(PrefKeys.warningSoundCustom, null));
        assertEquals("Siren", summary(settings, R.id.warning_sound));
        assertEquals("content://media/external/audio/media/7", Utils.getWarningSoundUri(settings));
    }

    @Test
    public void freeUsersGetTheBuyRowAndBannerAdsPremiumHidesBoth() {
        ActivityController<Settings> screen = host.open(Settings.class, null);
        Settings free = screen.get();
        BannerAds banner = free.findViewById(R.id.banner_ads);
        assertEquals(View.VISIBLE, free.findViewById(R.id.pref_buy_premium).getVisibility());
        // Free users get the buy row shown and ads enabled on the banner.
        assertTrue(banner.showAds);
        // the stand-in has no ad: the banner asks when made and when the free state is reported,
        // and retries once after a failure
        assertEquals(3, banner.adView.requests);
        // With no ad loaded, the ad view stays hidden.
        assertEquals(View.GONE, banner.adView.getVisibility());
        // after a pause and resume the banner asks again
        screen.pause().resume();
        // Pause, resume and this report together add just one request, taking the total from 3 to
        // 4.
        free.setAdsEnabled(true);
        assertEquals(4, banner.adView.requests);

        // The premium flag is checked on a new screen, so a second Settings is opened after
        // setting it.
        Prefs.putBoolean2(billing.ConnectionMonitor.KEY_PREMIUM, true);
        Settings premium = open();
        BannerAds noAds = premium.findViewById(R.id.banner_ads);
        assertEquals(View.GONE, premium.findViewById(R.id.pref_buy_premium).getVisibility());
        assertFalse(noAds.showAds);
        // Premium users get no ad view at all, not merely a hidden one.
        assertNull(noAds.adView);
    }
}
