/*
 * Robolectric tests that drive the main speed screen and the GpsService behind it by feeding fixes
 * through host.fix, each with a speed in m/s and a position. Each test stores preferences, grants
 * location and switches GPS on through AndroidHost, then launches SpeedDisplay. The asserts read
 * the texts on the screen and in the service's floating view, the vibrator and alarm-player state,
 * started and stopped activities and services, and saved trips. Dialogs, popups and buttons are
 * driven with the Ui helpers, which idle after each tap.
 */
package com.ralroza.gpsspeedometer;

import static com.ralroza.gpsspeedometer.Ui.click;
import static com.ralroza.gpsspeedometer.Ui.clickItem;
import static com.ralroza.gpsspeedometer.Ui.find;
import static com.ralroza.gpsspeedometer.Ui.latestDialog;
import static com.ralroza.gpsspeedometer.Ui.text;
import static com.ralroza.gpsspeedometer.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ralroza.fluidslider.FluidSlider;
import com.ralroza.gpsspeedometer.activity.Histories;
import com.ralroza.gpsspeedometer.activity.PermissionDialog;
import com.ralroza.gpsspeedometer.activity.SpeedDisplay;
import com.ralroza.gpsspeedometer.service.GpsService;
import com.ralroza.gpsspeedometer.util.Prefs;
import com.ralroza.gpsspeedometer.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Locale;

import app.storage.ListLoadTask;

@RunWith(RobolectricTestRunner.class)
public class SpeedScreenTest {
    /**
     * Fixes move north from one point in steps of 0.0045 degrees of latitude, about 500 m each, so
     * two steps add up to about 1 km.
     */
    private static final double LAT = 52.52, LON = 13.405, STEP = 0.0045;

    @Rule
    public final AndroidHost host = new AndroidHost();

    /**
     * Expected distances come from the same Location.distanceBetween, so the asserts do not depend
     * on fixed distance numbers.
     */
    private static float metres(double fromLat, double toLat) {
        float[] result = new float[1];
        Location.distanceBetween(fromLat, LON, toLat, LON, result);
        return result[0];
    }

    private List<?> trips() {
        // Reads the saved trips directly through ListLoadTask.loadList on the test thread, passing
        // null as the second argument.
        return new ListLoadTask(host.app, null).loadList();
    }

    @Test
    public void speedFollowsFixesWithErrorOffsetRoundingAndDistanceUnits() {
        Utils.setSpeedError(3);
        Utils.setRoundDecimal(1);
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        host.fix(10, LAT, LON);
        // 10 m/s is 36 km/h. Adding the error offset of 3 and rounding to one decimal gives 39.0.
        assertEquals("39.0", text(screen, R.id.speed));
        assertEquals("km/h", text(screen, R.id.speed_unit));
        assertEquals("Speed limit 60 km/h", text(screen, R.id.speed_status));
        host.fix(10, LAT + STEP, LON);
        // One step is under a kilometre and shows in metres with one decimal. Two steps, about
        // 1001 m, show in km, both formatted with the default locale.
        assertEquals(String.format(Locale.getDefault(), "%.1f m", metres(LAT, LAT + STEP)),
                text(screen, R.id.distance));
        host.fix(10, LAT + 2 * STEP, LON);
        assertEquals(String.format(Locale.getDefault(), "%.1f km", metres(LAT, LAT + 2 * STEP) / 1000),
                text(screen, R.id.distance));
    }

    @Test
    public void mphShowsMilesAndStoppedFixesAddNoDistance() {
        Prefs.putString2(Prefs.PrefKeys.speedUnit, Prefs.DefaultValues.unitMph);
        Utils.setRoundDecimal(2);
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        host.fix(10, LAT, LON);
        // A zero-speed fix moves the position but adds no distance, so the total stays at 0.00 mi.
        host.fix(0, LAT + STEP, LON);
        assertEquals("0.00 mi", text(screen, R.id.distance));
        host.fix(10, LAT + 2 * STEP, LON);
        // 10 m/s is 22.369 mph, which rounds to 22.37 at two decimals.
        assertEquals("22.37", text(screen, R.id.speed));
        assertEquals("mph", text(screen, R.id.speed_unit));
        // Only the leg from the stopped fix to the third one counts, converted at 0.000621371192
        // miles per metre. The stopped fix's position becomes the new starting point.
        assertEquals(String.format(Locale.getDefault(), "%.2f mi", metres(LAT + STEP, LAT + 2 * STEP) * 0.000621371192),
                text(screen, R.id.distance));
    }

    @Test
    public void negativeErrorLargerThanSpeedShowsRawSpeed() {
        Utils.setSpeedError(-10);
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        host.fix(2, LAT, LON);
        // A 2 m/s fix is 7.2 km/h, and subtracting 10 would go negative, so the raw speed 7 is
        // shown. At 10 m/s (36 km/h) the offset applies and the screen shows 26.
        assertEquals("7", text(screen, R.id.speed));
        host.fix(10, LAT, LON);
        assertEquals("26", text(screen, R.id.speed));
    }

    @Test
    public void aboveLimitWarnsVibratesAndRingsUntilBackBelow() {
        Prefs.putBoolean2(Prefs.PrefKeys.ringingWarning, true);
        // ShadowMediaPlayer plays only data sources it has media info for, so the warning sound's
        // URI is registered with a 2000 ms length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app,
                Uri.parse(Utils.getWarningSoundUri(host.app))), new ShadowMediaPlayer.MediaInfo(2000, 0));
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        GpsService service = host.service.get();
        Vibrator vibrator = host.app.getSystemService(Vibrator.class);

        // 20 m/s is 72 km/h, above the default 60 km/h limit. The status, the red speed, vibration
        // and a looping alarm all start on this one fix.
        host.fix(20, LAT, LON);
        assertEquals("Too fast!", text(screen, R.id.speed_status));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.speed)).getCurrentTextColor());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(service.alertPlayer.isPlaying());
        assertTrue(service.alertPlayer.mediaPlayer.isLooping());

        // 36 km/h is back under the limit. The normal text colour returns, and sound and vibration
        // stop.
        host.fix(10, LAT, LON);
        assertEquals("Speed limit 60 km/h", text(screen, R.id.speed_status));
        assertEquals(ContextCompat.getColor(screen, R.color.displayTextColor),
                ((TextView) screen.findViewById(R.id.speed)).getCurrentTextColor());
        assertFalse(service.alertPlayer.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void switchingWarningsOffWhileAlarmingStopsThem() {
        Prefs.putBoolean2(Prefs.PrefKeys.ringingWarning, true);
        host.grantLocation().gps(true).launch();
        GpsService service = host.service.get();
        host.fix(20, LAT, LON);
        assertNotNull(service.alertPlayer);
        // The service reacts to preference changes while alarming: switching ringing off releases
        // the player at once, with no new fix needed.
        Prefs.putBoolean2(Prefs.PrefKeys.ringingWarning, false);
        Prefs.putBoolean2(Prefs.PrefKeys.vibrateWarning, false);
        assertNull(service.alertPlayer);
        assertFalse(shadowOf(host.app.getSystemService(Vibrator.class)).isVibrating());
        // Another fast fix with both warnings off creates neither a player nor a vibrator.
        host.fix(20, LAT, LON);
        assertNull(service.alertPlayer);
        assertNull(service.vibrator);
    }

    @Test
    public void resetSavesTheTripAndStartsAgain() {
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        host.fix(10, LAT, LON);
        host.fix(10, LAT + STEP, LON);
        // Reset saves the trip built from the two fixes, shows a toast, and sets speed and
        // distance back to zero.
        click(screen.findViewById(R.id.btn_reset_display));
        assertEquals(1, trips().size());
        assertEquals("Trip saved to history", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(screen, R.id.speed));
        assertEquals("0 m", text(screen, R.id.distance));
        // a trip with no distance is not saved
        click(screen.findViewById(R.id.btn_reset_display));
        assertEquals(1, trips().size());
    }

    @Test
    public void unitLimitAndViewModeDialogs() {
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        host.fix(10, LAT, LON);

        click(screen.findViewById(R.id.speed_unit));
        // Item 1 of the unit list is mph, so 36 km/h shows as 22 with the default rounding.
        clickItem(latestDialog().getListView(), 1);
        assertEquals("mph", text(screen, R.id.speed_unit));
        assertEquals("22", text(screen, R.id.speed));

        // Tapping the status line opens the limit slider. Its midpoint stores 105 in the current
        // unit, mph.
        click(screen.findViewById(R.id.speed_status));
        AlertDialog slider = latestDialog();
        ((FluidSlider) slider.findViewById(R.id.fluid_slider)).setPosition(0.5f);
        click(slider.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(105, Utils.getSpeedLimit());
        assertEquals("Speed limit 105 mph", text(screen, R.id.speed_status));

        click(screen.findViewById(R.id.speed));
        // Tapping the speed opens a view-mode list; item 1 mirrors the content vertically by
        // setting its scaleY to -1.
        clickItem(latestDialog().getListView(), 1);
        assertEquals(-1f, screen.findViewById(R.id.content).getScaleY(), 0f);
    }

    @Test
    public void moreMenuOpensSettingsAndHistory() {
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        click(screen.findViewById(R.id.btn_more));
        clickItem(popupList(), 0);
        // The full name is needed because Settings in this file refers to
        // android.provider.Settings.
        assertEquals(com.ralroza.gpsspeedometer.activity.Settings.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen.findViewById(R.id.btn_more));
        clickItem(popupList(), 1);
        assertEquals(Histories.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private ListView popupList() {
        // The popup's ListView is found by searching the content view of the app's latest popup
        // window.
        return (ListView) find(shadowOf(host.app).getLatestPopupWindow().getContentView(),
                v -> v instanceof ListView);
    }

    @Test
    public void minimizeAsksOverlayPermissionThenFloatsUntilClosed() {
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        host.fix(10, LAT, LON);
        host.fix(10, LAT + STEP, LON);
        // Without overlay permission, minimizing asks for it through the system settings page.
        // Within 1000 ms it also starts PermissionDialog.
        click(screen.findViewById(R.id.btn_minimize));
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        AndroidHost.idleFor(1000);
        assertEquals(PermissionDialog.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        // With overlay permission granted, the returned result finishes the screen. The floating
        // view then shows the same speed, 36, and the same distance text.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        GpsService service = host.service.get();
        assertTrue(screen.isFinishing());
        assertTrue(service.isFloatingShown());
        assertEquals("36", service.speedText.getText().toString());
        assertEquals(text(screen, R.id.distance), service.distanceText.getText().toString());

        // Expand hides the floating view and starts SpeedDisplay again.
        click(service.expandButton);
        assertFalse(service.isFloatingShown());
        assertEquals(SpeedDisplay.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        // The floating view is shown again directly so that close can be checked. With the
        // background warning off, close makes the service stop itself.
        service.showFloatingView();
        click(service.closeButton);
        assertFalse(service.isFloatingShown());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void closingTheFloatingViewKeepsServiceWhenRunningInBackground() {
        // With the background warning on, closing the floating view leaves the service running.
        Prefs.putBoolean2(Prefs.PrefKeys.backgroundWarning, true);
        ShadowSettings.setCanDrawOverlays(true);
        host.grantLocation().gps(true).launch();
        GpsService service = host.service.get();
        service.showFloatingView();
        click(service.closeButton);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void backPressPromptsThenStopsTracking() {
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        // The first back press only shows the hint and keeps the screen open; idling lets the hint
        // appear. The second press finishes the screen and stops GpsService.
        screen.getOnBackPressedDispatcher().onBackPressed();
        AndroidHost.idle();
        assertFalse(screen.isFinishing());
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Press back again to exit"));
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(GpsService.class.getName(),
                shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backPressAsksFirstWhenRunningInBackground() {
        Prefs.putBoolean2(Prefs.PrefKeys.backgroundWarning, true);
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        // With the background warning on, the second press asks a question instead of exiting, and
        // no service has been stopped yet.
        screen.getOnBackPressedDispatcher().onBackPressed();
        screen.getOnBackPressedDispatcher().onBackPressed();
        AndroidHost.idle();
        AlertDialog ask = latestDialog();
        assertTrue(texts(ask).contains("Keep measuring in the background?"));
        assertNull(shadowOf(host.app).getNextStoppedService());
        assertFalse(screen.isFinishing());
        // Confirming finishes the screen and starts GpsService with extra_command 1. The loop
        // skips any other start intents recorded before it, such as earlier ones with a different
        // or missing command.
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(screen.isFinishing());
        Intent started = shadowOf(host.app).getNextStartedService();
        while (started != null && started.getIntExtra("extra_command", -1) != 1) {
            started = shadowOf(host.app).getNextStartedService();
        }
        assertNotNull(started);
    }

    @Test
    public void deniedLocationShowsTheSettingsDialog() {
        // Location is not granted here, so the denial of both location permissions is delivered by
        // calling the callback directly.
        SpeedDisplay screen = host.gps(true).launch().get();
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        screen.onRequestPermissionsResult(1994, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = latestDialog();
        assertTrue(texts(dialog).contains("Location permission"));
        // The dialog's positive button opens this app's details page in the system settings,
        // started for a result.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // going to settings is no denial: granted there, tracking starts on return
        assertFalse(screen.isFinishing());
        host.grantLocation();
        // Granting before the result arrives means tracking starts on return even with
        // RESULT_CANCELED, as the next fix then shows 36.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        host.fix(10, LAT, LON);
        assertEquals("36", text(screen, R.id.speed));
    }

    @Test
    public void rotationButtonShowsUnlessPortraitWithAutoRotateOff() {
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        View rotation = screen.findViewById(R.id.btn_screen_rotation);
        // the screen handles orientation changes itself, so Android only tells it of them
        Configuration config = new Configuration(screen.getResources().getConfiguration());
        // ACCELEROMETER_ROTATION is the system auto-rotate switch, 1 for on and 0 for off. The
        // button shows in landscape with it on and hides in portrait with it off.
        Settings.System.putInt(host.app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.onConfigurationChanged(config);
        assertEquals(View.VISIBLE, rotation.getVisibility());
        Settings.System.putInt(host.app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        screen.onConfigurationChanged(config);
        assertEquals(View.GONE, rotation.getVisibility());
    }

    @Test
    public void locationOffShowsDialogAndTrackingStartsWhenSwitchedOn() {
        // With GPS off the screen shows the location dialog. Turning GPS on dismisses it without a
        // tap and starts tracking.
        SpeedDisplay screen = host.grantLocation().gps(false).launch().get();
        AlertDialog dialog = latestDialog();
        assertTrue(texts(dialog).contains(screen.getString(R.string.gps_dialog_message)));
        host.gps(true);
        assertFalse(dialog.isShowing());
        host.fix(10, LAT, LON);
        assertEquals("36", text(screen, R.id.speed));
    }
}
