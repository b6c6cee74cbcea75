/*
 * Shows live speed, trip distance and a speed-limit status line fed by a bound GpsService, and
 * lets the user change unit, limit, view mode and orientation. onCreate finds the views, starts
 * the service if it is not running and binds to it. On connection the service gets gpsListener,
 * drops its floating view and starts location updates, after which it pushes speed, distance,
 * warnings and permission events through that callback. The callback is reattached in onStart and
 * detached in onStop, onDestroy and stopTracking, so the service only touches the views while they
 * are shown. Preference changes re-render units, the limit text and colors, and back or minimize
 * decide whether the service is stopped, kept in the foreground or shown as a floating view.
 */
package com.ralroza.gpsspeedometer.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralroza.fluidslider.FluidSlider;
import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.service.GpsService;
import com.ralroza.gpsspeedometer.util.Prefs;
import com.ralroza.gpsspeedometer.util.Utils;
import com.ralroza.gpsspeedometer.widget.textclock.DigitalTextClock;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import monitor.RotationMonitor;

import app.storage.PermissionHelper;

import dialogs.ListDialogBuilder;
import dialogs.CustomDialogBuilder;
import dialogs.ConfirmDialogBuilder;

import snackbar.ActionSnackbarBuilder;

/**
 * gpsService is null until the binding connects and again after onServiceDisconnected, onDestroy
 * or stopTracking clears it, so every use below checks it for null first.
 */
public class SpeedDisplay extends BaseActivity {

    private GpsService gpsService;
    private RotationMonitor rotationHelper;
    /**
     * Holds bindService's result so releaseBinding unbinds at most once; calling unbindService for
     * a connection that is not bound throws IllegalArgumentException.
     */
    private boolean isBound;
    private TextView speedText;
    private TextView speedUnitText;
    private TextView distanceText;
    private TextView statusText;
    private ImageButton resetButton;
    private ImageButton rotationButton;
    private ImageButton moreButton;
    private ImageButton minimizeButton;
    private DigitalTextClock clock;
    private ConstraintLayout contentLayout;
    private AlertDialog locationDialog;
    private AlertDialog notificationsDialog;
    private PermissionHelper permissionHelper;
    /**
     * The last distance string from the service, kept so updateDistanceText can rebuild the label
     * when the orientation changes without asking the service again.
     */
    private String formattedDistance;
    /**
     * textColor and warningColor are filled by loadColorsFromPrefs; the low and high speed
     * callbacks switch the whole display between them.
     */
    private int textColor;
    private int warningColor;

    /**
     * Kept in a field so the same listener instance is passed to registerListener in onCreate and
     * to unregisterListener in onDestroy.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            this::onPreferenceChanged;

    /**
     * Receives the service's events and writes straight into the views; it is only attached while
     * the activity is started, so the views exist on every call.
     */
    private final GpsService.StatusCallback gpsListener = new GpsService.StatusCallback() {
        @Override
        public void updateSpeed(String speed) {
            speedText.setText(speed);
        }

        @Override
        public void onGpsDisabled() {
            // The location dialog is built once and reused; the dismiss listener clears the field,
            // so after a dismissal the next event builds a fresh dialog, and a dialog that is
            // still held but hidden is shown again.
            if (locationDialog == null) {
                locationDialog = new ConfirmDialogBuilder(SpeedDisplay.this)
                        .setIcon(R.drawable.ic_dialog_location)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.gps_dialog_message)
                        .setPositiveButton(R.string.ok, this::onLocationSettingsClick)
                        .setNegativeButton(R.string.no, null)
                        .setOnDismissListener(this::onLocationDismiss)
                        .show();
            } else if (!locationDialog.isShowing()) {
                locationDialog.show();
            }
        }

        @Override
        public void showLowSpeedWarning(String speed) {
            // Below the limit the service's status string is shown and all text goes back to the
            // normal color.
            statusText.setText(speed);
            setAllTextColor(textColor);
        }

        @Override
        public void showHighSpeedWarning(String speed) {
            // Above the limit the same status line is used, but everything is drawn in the warning
            // color.
            statusText.setText(speed);
            setAllTextColor(warningColor);
        }

        @Override
        public void showPermissionRequired() {
            // The request goes through permissionHelper, which reports back through
            // permissionCallback: granted restarts updates, denied stops the service and closes
            // the screen.
            permissionHelper.requestPermissions(permissionCallback,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }

        @Override
        public void hidePermissionWarning() {
            // Only a showing dialog is dismissed; its dismiss listener then clears locationDialog.
            if (null != locationDialog && locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
        }

        @Override
        public void showNotificationWarning() {
            // Notification permission is only requested while the prompt preference is still on
            // and both location permissions are already granted; request code 15 is answered in
            // onRequestPermissionsResult.
            if (Prefs.getBoolean("check_notifications_permission", true)
                    && PermissionHelper.areAllGranted(SpeedDisplay.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(SpeedDisplay.this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        15);
            }
        }

        @Override
        public void updateDistance(String distance) {
            // Stored first so a later orientation change can re-render the same value with or
            // without its label.
            formattedDistance = distance;
            updateDistanceText();
        }

        private void onLocationSettingsClick(DialogInterface d, int w) {
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }

        private void onLocationDismiss(DialogInterface d) {
            // Clearing the field lets the next onGpsDisabled create a new dialog instead of
            // re-showing a dismissed one.
            locationDialog = null;
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return its LocalBinder from onBind; any other
            // binder throws ClassCastException here.
            GpsService.LocalBinder binder = (GpsService.LocalBinder) service;
            gpsService = binder.getService();
            // The callback is set before location updates start so the first fix already reaches
            // the views, and the floating overlay is removed because the full screen is now
            // showing the same data.
            gpsService.setCallback(gpsListener);
            gpsService.removeFloatingView();
            gpsService.startLocationUpdates();
            // Fills the views from the service's current values instead of waiting for the next
            // fix.
            updateSpeedFromService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service process goes away unexpectedly, not on
            // unbindService, so this is not the normal teardown path.
            if (gpsService != null) {
                gpsService.setCallback(null);
                gpsService = null;
            }
        }
    };

    private final PermissionHelper.PermissionCallback permissionCallback =
            new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    // After a grant, updates are only restarted when the binding has already
                    // connected; otherwise onServiceConnected starts them.
                    if (gpsService != null) gpsService.startLocationUpdates();
                }

                @Override
                public void onDenied() {
                    if (gpsService != null) {
                        // Without location the screen cannot work, so the service is unbound and
                        // stopped before the activity finishes.
                        unbindAndStop();
                    }
                    finish();
                }
            };

    private void onRotationClick(View v) {
        // Switches the locked orientation to the opposite of the current one, for example from
        // portrait to a fixed landscape.
        setRequestedOrientation(isLandscape()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        performAction(null);
    }

    /**
     * Only the listed keys trigger work; any other key is ignored. A unit change re-renders the
     * unit label, the limit status and the distance text.
     */
    private void onPreferenceChanged(SharedPreferences prefs, String key) {
        // A theme change applies the theme and then reapplies colors, whose defaults follow the
        // theme.
        if (Prefs.PrefKeys.appTheme.equals(key)) {
            Utils.applyTheme();
            loadColorsFromPrefs();
        } else if (Prefs.PrefKeys.speedUnit.equals(key)) {
            updateSpeedUnitText();
            updateSpeedStatus();
            updateDistanceText();
        } else if (Prefs.PrefKeys.speedLimit.equals(key)) {
            updateSpeedStatus();
        } else if (Prefs.PrefKeys.speedometerBackgroundColor.equals(key)) {
            loadColorsFromPrefs();
        } else if (Prefs.PrefKeys.speedometerNormalTextColor.equals(key)
                || Prefs.PrefKeys.speedometerUnsafeTextColor.equals(key)) {
            loadColorsFromPrefs();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // permissionHelper gets the first chance at the result; if it owns the request code,
        // nothing below runs.
        if (permissionHelper.handleSettingsResult(requestCode)) {
            return;
        }
        switch (requestCode) {
            // Code 14 comes from checkOverlayAndMinimize; once overlay drawing is allowed and the
            // service is bound, the floating view replaces this screen, otherwise a toast reports
            // the denial.
            case 14:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (android.provider.Settings.canDrawOverlays(this)) {
                        if (gpsService != null) {
                            gpsService.showFloatingView();
                            finish();
                        }
                    } else {
                        Toast.makeText(this, R.string.msg_permission_denied, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Code 16 comes back from the app notification settings opened by
            // onAllowNotifications; if notifications are still off while the prompt preference is
            // on, the permission is requested again with code 15.
            case 15:
            case 16:
                boolean askChecked = Prefs.getBoolean("check_notifications_permission", true);
                if (askChecked) {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (!manager.areNotificationsEnabled()) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                15);
                    }
                }
                break;
        }
    }

    /**
     * Runs on any dismissal of the welcome dialog, so OK, Help and back all stop it from appearing
     * again.
     */
    private static void disableWelcomeDialog(DialogInterface dialog) {
        Prefs.putBoolean2("show_welcome_dialog", false);
    }

    /**
     * Dialog.cancel also fires the dismiss listener, so both Skip and Allow reach this and turn
     * the notification prompt off.
     */
    private static void disableNotificationsPrompt(DialogInterface dialog) {
        Prefs.putBoolean2("check_notifications_permission", false);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes are re-read from dimension resources because they may differ between portrait and
        // landscape resource folders.
        clock.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.clock_text_size));
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.speed_text_size));
        speedUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.speed_unit_text_size));
        distanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.distance_text_size));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.speed_status_text_size));
        // Re-rendered because the distance label appears only in landscape.
        updateDistanceText();
        int orientation = newConfig.orientation;
        boolean autoRotation = RotationMonitor.isAutoRotationEnabled(this);
        // The rotation button is shown when auto-rotation is on or the new orientation is not
        // portrait; in portrait with auto-rotation off it is hidden.
        applyLayoutMode(autoRotation || orientation != Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_display);

        contentLayout = findViewById(R.id.content);
        moreButton = findViewById(R.id.btn_more);
        rotationButton = findViewById(R.id.btn_screen_rotation);
        resetButton = findViewById(R.id.btn_reset_display);
        clock = findViewById(R.id.text_clock);
        speedText = findViewById(R.id.speed);
        speedUnitText = findViewById(R.id.speed_unit);
        distanceText = findViewById(R.id.distance);
        statusText = findViewById(R.id.speed_status);
        minimizeButton = findViewById(R.id.btn_minimize);

        rotationButton.setOnClickListener(this::onRotationClick);
        resetButton.setOnClickListener(this::onResetClick);
        moreButton.setOnClickListener(this::showMoreMenu);
        minimizeButton.setOnClickListener(this::onMinimizeClick);
        statusText.setOnClickListener(this::showSpeedLimitDialog);
        speedUnitText.setOnClickListener(this::showSpeedUnitDialog);
        speedText.setOnClickListener(this::showViewModeDialog);

        // Landscape shows the rotation button and asks for a new layout pass; portrait only hides
        // the button.
        rotationHelper = new RotationMonitor(this, new RotationMonitor.RotationListener() {
            @Override
            public void onLandscape() {
                applyLayoutMode(true);
                refreshLayout();
            }

            @Override
            public void onPortrait() {
                applyLayoutMode(false);
            }
        });

        Prefs.registerListener(preferenceListener);

        // The welcome dialog appears on each start until it has been dismissed once.
        boolean showWelcome = Prefs.getBoolean("show_welcome_dialog", true);
        if (showWelcome) {
            new ConfirmDialogBuilder(this)
                    .setIcon(R.drawable.ic_dialog_flag)
                    .setTitle(R.string.welcome_dialog_title)
                    .setMessage(R.string.welcome_dialog_message)
                    .setPositiveButton(R.string.ok, null)
                    .setNeutralButton(R.string.help, this::openHelp)
                    .setOnDismissListener(SpeedDisplay::disableWelcomeDialog)
                    .show();
        }
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setDeniedTitle(R.string.location_permission);

        Intent intent = new Intent(this, GpsService.class);
        // Starting the service before binding makes it a started service, so it keeps running
        // after this activity unbinds.
        if (!GpsService.isServiceRunning(this)) startService(intent);
        // bindService's return value records whether there is a binding that releaseBinding must
        // later undo.
        isBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The first back press may only show a confirm snackbar. Tracking stops and the
                // activity finishes only if the prompt did not take over. stopTracking keeps
                // gpsService while its choice dialog is open; that dialog finishes on dismiss.
                if (showExitPrompt()) return;
                stopTracking();
                if (gpsService == null) finish();
            }
        });
    }

    /**
     * entries and values are parallel arrays; the stored value comes from values at the chosen
     * index, not from the displayed entry text.
     */
    private void onSpeedUnitSelected(String[] values, int which, String entry) {
        Prefs.putString2(Prefs.PrefKeys.speedUnit, values[which]);
        updateSpeedFromService();
    }

    private void showSpeedUnitDialog(View v) {
        String[] entries = getResources().getStringArray(R.array.speed_unit_entries);
        String[] values = getResources().getStringArray(R.array.speed_unit_values);
        new ListDialogBuilder(this)
                .setIcon(R.drawable.ic_dialog_global)
                .setTitle(R.string.speed_unit)
                .setItems(entries, (which, entry) -> onSpeedUnitSelected(values, which, entry))
                .show();
    }

    private void onViewModeSelected(int which, String entry) {
        // Index 0 is the normal view; index 1 mirrors the content vertically with scaleY -1. The
        // choice only changes the view and is not saved.
        contentLayout.setScaleY(which == 0 ? 1 : -1);
    }

    private void showViewModeDialog(View v) {
        String[] entries = new String[]{getString(R.string.normal_view), getString(R.string.hud_view)};
        new ListDialogBuilder(this)
                .setIcon(R.drawable.ic_dialog_car)
                .setTitle(R.string.view_mode)
                .setItems(entries, this::onViewModeSelected)
                .show();
    }

    private void openHelp(DialogInterface d, int w) {
        startActivity(new Intent(this, Help.class));
    }

    @Override
    public void onDestroy() {
        // The binding is released, but the started service is not stopped here.
        rotationHelper.disable();
        // The callback is detached and the binding released. The started service is left
        // running, so tracking can continue after destroy.
        if (gpsService != null) {
            gpsService.setCallback(null);
            gpsService = null;
        }
        releaseBinding();

        Prefs.unregisterListener(preferenceListener);
        super.onDestroy();
    }

    private void onResetClick(View v) {
        if (gpsService != null) {
            // After resetTrip the views are refreshed from the service's fresh values.
            gpsService.resetTrip();
            updateSpeedFromService();
        }
        updateDistanceText();
        updateSpeedStatus();
        updateSpeedUnitText();
        // A reset also drops any high-speed warning color and returns to the normal color.
        setAllTextColor(textColor);
    }

    private void openSettings(boolean granted) {
        startActivity(new Intent(this, Settings.class));
    }

    private void openHistories(boolean granted) {
        startActivity(new Intent(this, Histories.class));
    }

    /**
     * Returns true for the two handled items so the popup treats the click as consumed, and false
     * for any other item.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            performAction(this::openSettings);
            return true;
        } else if (itemId == R.id.action_history) {
            performAction(this::openHistories);
            return true;
        }
        return false;
    }

    private void showMoreMenu(View t) {
        PopupMenu menu = new PopupMenu(this, t);
        menu.inflate(R.menu.speed_display);
        // Force the popup to show the menu item icons
        try {
            // Looks up PopupMenu's private mPopup field and calls setForceShowIcon(true) on it by
            // reflection; if the field or method is missing, the exception is logged and the menu
            // shows without icons.
            for (Field field : PopupMenu.class.getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        menu.setOnMenuItemClickListener(this::onMenuItemSelected);
        menu.show();
    }

    private void openPermissionDialog() {
        Intent intent = new Intent(this, PermissionDialog.class);
        startActivity(intent);
    }

    private void checkOverlayAndMinimize(boolean granted) {
        // Before Android M there is no runtime overlay permission, so the floating view is shown
        // right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!android.provider.Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The settings result comes back as code 14 in onActivityResult, and 1000 ms later
                // PermissionDialog is started as well.
                startActivityForResult(intent, 14);
                minimizeButton.postDelayed(this::openPermissionDialog, 1000);
            } else {
                if (gpsService != null) {
                    gpsService.showFloatingView();
                    finish();
                }
            }
        } else {
            if (gpsService != null) {
                gpsService.showFloatingView();
                finish();
            }
        }
    }

    private void onMinimizeClick(View v) {
        performAction(this::checkOverlayAndMinimize);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results owned by permissionHelper stop here; only the remaining code 15 reaches the
        // notification dialog.
        if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        boolean askChecked = Prefs.getBoolean("check_notifications_permission", true);
        if (askChecked && requestCode == 15) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (!manager.areNotificationsEnabled()) {
                // Built once and reused. It is not cancelable, so only its two buttons close it,
                // and they are looked up after show() because the custom view exists only once the
                // dialog is shown.
                if (notificationsDialog == null) {
                    notificationsDialog = new CustomDialogBuilder(this)
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_dialog_notifications)
                            .setMessage(R.string.allow_notifications)
                            .setView(R.layout.dialog_notifications)
                            .setOnDismissListener(SpeedDisplay::disableNotificationsPrompt)
                            .show();
                    notificationsDialog.findViewById(R.id.btn_skip)
                            .setOnClickListener(this::onSkipNotifications);
                    notificationsDialog.findViewById(R.id.btn_allow)
                            .setOnClickListener(this::onAllowNotifications);
                } else if (!notificationsDialog.isShowing()) {
                    notificationsDialog.show();
                }
            }
        }
    }

    private void onSkipNotifications(View v) {
        // Cancelling triggers the dismiss listener, which turns the notification prompt off.
        notificationsDialog.cancel();
    }

    private void onAllowNotifications(View v) {
        // Opens this app's notification settings; returning from there arrives as code 16 in
        // onActivityResult.
        startActivityForResult(
                new Intent().setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName()),
                16);
        notificationsDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the binding has not connected yet, so gpsService is null and
        // onServiceConnected attaches the callback instead.
        if (gpsService != null) {
            gpsService.setCallback(gpsListener);
            updateSpeedFromService();
        }
    }

    @Override
    protected void onStop() {
        if (gpsService != null) {
            // Detached while the activity is not visible, so the service stops writing into hidden
            // views.
            gpsService.setCallback(null);
        }
        super.onStop();
    }

    /**
     * If background warnings are enabled or the floating view is showing, a non-cancelable dialog
     * asks whether to keep tracking; accept moves the service to the foreground, reject stops it,
     * and either one finishes the activity on dismiss. Otherwise the service is stopped at once
     * and gpsService is cleared, which the back handler checks.
     */
    private void stopTracking() {
        if (gpsService != null) {
            gpsService.setCallback(null);
            if (Prefs.getBoolean(Prefs.PrefKeys.backgroundWarning, false)
                    || gpsService.isFloatingShown()) {
                new ConfirmDialogBuilder(this)
                        .setIcon(R.drawable.ic_dialog_location)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.background_location_warning)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, this::onStartServiceConfirmed)
                        .setNegativeButton(R.string.reject, this::onBackgroundLocationReject)
                        .setOnDismissListener(this::onBackgroundLocationDismiss)
                        .show();
            } else {
                unbindAndStop();
                gpsService = null;
            }
        }
    }

    private void unbindAndStop() {
        // Both steps are needed: a service that is both started and bound is destroyed only after
        // it is stopped and every client has unbound.
        releaseBinding();
        stopService(new Intent(SpeedDisplay.this, GpsService.class));
    }

    private void releaseBinding() {
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
    }

    // Returns true when the prompt took over the back press
    private boolean showExitPrompt() {
        // Confirming the snackbar's action runs stopTracking.
        return new ActionSnackbarBuilder(this)
                .setActionColor(0xFFFBC02D)
                .setOnConfirm(this::stopTracking)
                .show();
    }

    private void updateDistanceText() {
        // Landscape puts the distance label in front of the value, for example "<label> 1.2 km";
        // portrait shows only "1.2 km".
        if (isLandscape()) {
            distanceText.setText(String.format(Locale.getDefault(), "%1$s %2$s",
                    getString(R.string.distance), formattedDistance));
        } else {
            distanceText.setText(formattedDistance);
        }
    }

    private void updateSpeedFromService() {
        if (gpsService != null) {
            // Pulls the current values from the service so the screen is filled without waiting
            // for the next callback, then reapplies the normal colors.
            speedText.setText(gpsService.formatSpeed());
            formattedDistance = gpsService.formatDistance();
            updateDistanceText();
            updateSpeedStatus();
            updateSpeedUnitText();
            loadColorsFromPrefs();
        }
    }

    // Landscape mode (true) shows the screen-rotation button; the compact portrait mode hides it.
    private void applyLayoutMode(boolean show) {
        rotationButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void refreshLayout() {
        contentLayout.requestLayout();
    }

    private boolean isLandscape() {
        // Orientations other than landscape, including undefined, count as portrait here.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void updateSpeedStatus() {
        // The format depends on the unit, for example "Low speed 30 km/h". Utils.getSpeedLimit() is
        // filled into the unit's format string.
        statusText.setText(String.format(Locale.getDefault(), "%1$s %2$s",
                getString(R.string.low_speed), getString(Utils.isSpeedUnitMph()
                        ? R.string.format_mph
                        : R.string.format_kmh, Utils.getSpeedLimit())));
    }

    private void updateSpeedUnitText() {
        // The label shows mph when Utils reports mph and km/h otherwise.
        speedUnitText.setText(Utils.isSpeedUnitMph() ? R.string.speed_unit_mph : R.string.speed_unit_kmh);
    }

    /**
     * Every text and icon tint gets the same color, so the normal and warning states switch the
     * whole display at once.
     */
    private void setAllTextColor(int color) {
        distanceText.setTextColor(color);
        statusText.setTextColor(color);
        speedText.setTextColor(color);
        speedUnitText.setTextColor(color);
        clock.setTextColor(color);
        rotationButton.setColorFilter(color);
        moreButton.setColorFilter(color);
        resetButton.setColorFilter(color);
        minimizeButton.setColorFilter(color);
    }

    private void loadColorsFromPrefs() {
        // Stored colors override the defaults: the theme's display text color, red for the warning
        // color and the theme's main background.
        textColor = Prefs.getInt(Prefs.PrefKeys.speedometerNormalTextColor, ContextCompat.getColor(this, R.color.displayTextColor));
        warningColor = Prefs.getInt(Prefs.PrefKeys.speedometerUnsafeTextColor, Color.RED);
        contentLayout.setBackgroundColor(Prefs.getInt(Prefs.PrefKeys.speedometerBackgroundColor,
                ContextCompat.getColor(this, R.color.mainBackground)));
        setAllTextColor(textColor);
    }

    private static void updateSliderBubble(FluidSlider slider, int minValue, int range, float p) {
        // Maps slider position p in [0,1] to a whole speed; with a minimum of 10 and a range of
        // 110, p = 0.5 gives 10 + 55 = 65, and the int cast truncates fractions.
        int speedValue = (int) (minValue + range * p);
        slider.setBubbleText(Integer.toString(speedValue));
    }

    private static void onSliderConfirm(int minValue, int range, FluidSlider slider, AlertDialog dialog, View v) {
        // Uses the same mapping as the bubble, so the saved limit matches the number the user last
        // saw.
        Utils.setSpeedLimit((int) (minValue + range * slider.getPosition()));
        dialog.dismiss();
    }

    private void showSpeedLimitDialog(View v) {
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(R.layout.dialog_fluid_slider)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        ((ImageView) dialog.findViewById(R.id.ld_icon)).setImageResource(R.drawable.ic_dialog_bike);
        FluidSlider slider = dialog.findViewById(R.id.fluid_slider);
        int maxValue = getResources().getInteger(R.integer.max_speed_limit);
        int minValue = getResources().getInteger(R.integer.min_speed_limit);
        // The slider works on a 0 to 1 fraction of this range rather than on raw speeds.
        int range = maxValue - minValue;
        slider.setPositionListener(p -> {
            updateSliderBubble(slider, minValue, range, p);
            return null;
        });
        // The inverse of the bubble mapping: with a minimum of 10, a range of 110 and a saved
        // limit of 65, the start position is (65 - 10) / 110 = 0.5.
        slider.setPosition((float) (Utils.getSpeedLimit() - minValue) / range);
        slider.setStartText(Integer.toString(minValue));
        slider.setEndText(Integer.toString(maxValue));
        // Replacing the positive button's listener after show() removes its automatic dismiss,
        // which is why onSliderConfirm dismisses the dialog itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v2 ->
                onSliderConfirm(minValue, range, slider, dialog, v2));
    }

    private void onStartServiceConfirmed(DialogInterface dialogInterface, int which) {
        // Restarting the service in the foreground with a command extra keeps it running after the
        // binding is released.
        Intent intent = new Intent(this, GpsService.class)
                .putExtra("extra_command", 1);
        ContextCompat.startForegroundService(this, intent);
        releaseBinding();
    }

    private void onBackgroundLocationReject(DialogInterface dialogInterface, int which) {
        unbindAndStop();
    }

    /**
     * The warning dialog is not cancelable, so it can only be dismissed through accept or reject,
     * and the activity finishes after either choice.
     */
    private void onBackgroundLocationDismiss(DialogInterface dialogInterface) {
        finish();
    }
}
