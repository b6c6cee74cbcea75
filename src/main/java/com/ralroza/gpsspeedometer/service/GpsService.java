/*
 * A started and bound Android service that turns location fixes into a displayed speed and a
 * running trip distance, and warns when the speed limit is passed by changing colour, vibrating
 * and playing a looping sound. Each fix goes through the location listener, which updates the trip
 * statistics. It pushes formatted text to a draggable overlay window when that window is shown and
 * to a registered StatusCallback, and it refreshes an ongoing notification while in the
 * foreground. Binding takes the service out of the foreground and unbinding puts it back, so
 * onCreate builds a notification before any unbind can need one. onDestroy undoes the
 * registrations made in onCreate and saves the trip to history.
 */
package com.ralroza.gpsspeedometer.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.activity.SpeedDisplay;
import com.ralroza.gpsspeedometer.model.History;
import com.ralroza.gpsspeedometer.receiver.GpsSwitchStateReceiver;
import com.ralroza.gpsspeedometer.util.Prefs;
import com.ralroza.gpsspeedometer.util.Utils;

import java.util.Calendar;
import java.util.Locale;

import app.storage.HistoryDatabase;
import app.storage.PermissionHelper;
import app.storage.RingtonePlayer;
import app.storage.VibrationController;

public class GpsService extends Service {
    /**
     * Returned from onBind; an in-process client calls getService on it to reach this instance
     * directly and then sets its callback.
     */
    public final LocalBinder binder = new LocalBinder();
    /**
     * Re-picks the location provider whenever the receiver reports a GPS switch change; registered
     * in onCreate and unregistered in onDestroy with this service as the context.
     */
    public final GpsSwitchStateReceiver gpsSwitchReceiver = new GpsSwitchStateReceiver() {
        @Override
        protected void onGpsStateChanged() {
            startLocationUpdates();
        }
    };
    public NotificationManager notificationManager;
    public LocationManager locationManager;
    public WindowManager.LayoutParams layoutParams;
    public TextView distanceText;
    public TextView speedText;
    public TextView speedUnitText;
    public ImageView expandButton;
    public ImageView closeButton;
    public View floatingView;
    public Notification notification;
    public VibrationController vibrator;
    public RingtonePlayer alertPlayer;
    /**
     * Set by a bound client through setCallback; every use checks for null, so with no client the
     * UI messages are simply skipped.
     */
    public StatusCallback callback;
    /**
     * Previous fix and start point of the next distance segment; resetTrip nulls it so the first
     * fix after a reset adds no distance.
     */
    public Location lastLocation;
    public int textColor;
    public int highSpeedColor;
    /**
     * True while startForeground is in effect; it keeps startForeground and stopForeground from
     * being called twice in a row and decides whether each fix refreshes or cancels notification
     * 13.
     */
    public boolean foreground;
    /**
     * Set only after addView succeeds and cleared only after removeView succeeds; the overlay's
     * text views are written only while it is true.
     */
    public boolean floatingShown;
    /**
     * Metres summed from distanceTo; zero also marks a fresh trip, both for setting startTime and
     * for skipping the history save.
     */
    public double totalDistance;
    /**
     * Latest speed in m/s as reported by the fix; for maxSpeed and minSpeed, zero means no nonzero
     * reading yet.
     */
    public double speed;
    public double maxSpeed;
    public double minSpeed;
    /**
     * speedSum and speedCount grow only for nonzero readings, so the average in saveHistory leaves
     * out standstill fixes.
     */
    public double speedSum;
    public long startTime;
    public int speedCount;
    public WindowManager windowManager;
    public ContextThemeWrapper themedContext;
    /**
     * Held in a field so that the same listener object is passed to registerListener in onCreate
     * and to unregisterListener in onDestroy.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            (sharedPreferences, key) -> onPreferenceChanged(sharedPreferences, key);
    public final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            // totalDistance stays zero until a moving fix follows an earlier fix, so until then
            // startTime is reset on every fix and the trip starts at the last fix before distance
            // first grows.
            if (totalDistance == 0) {
                startTime = Calendar.getInstance().getTimeInMillis();
            }
            speed = location.getSpeed();
            if (speed != 0) {
                // Zero readings are skipped. Example: readings 0, 5, 3 give max 5, min 3, sum 8,
                // count 2.
                if (maxSpeed == 0 || speed > maxSpeed)
                    maxSpeed = speed;
                if (minSpeed == 0 || speed < minSpeed)
                    minSpeed = speed;
                speedSum += speed;
                speedCount++;
            }
            // formatSpeed includes the user's speed correction, while the limit check below uses
            // the uncorrected speed converted to the user's unit.
            String updatedSpeed = formatSpeed();
            if (floatingShown) {
                speedText.setText(updatedSpeed);
            }
            if (callback != null) {
                callback.updateSpeed(updatedSpeed);
            }
            // Current speed in user's unit of speed
            double currentSpeed = Utils.isSpeedUnitMph() ? Utils.msToMph(speed) : Utils.msToKmh(speed);
            int maximum = Utils.getSpeedLimit();
            // The warning fires only when the speed is strictly above the limit; a speed equal to
            // the limit counts as within it.
            if (currentSpeed > maximum) { // Above the speed limit
                // Vibrate / make sound
                if (floatingShown) {
                    applyTextColors(highSpeedColor);
                }
                if (callback != null) {
                    callback.showHighSpeedWarning(getString(R.string.high_speed));
                }
                // The player is created once and reused; looping keeps it sounding across fixes
                // until the speed drops back within the limit. Turning the ringing preference off
                // releases it, either here or in onPreferenceChanged.
                if (Prefs.getBoolean(Prefs.PrefKeys.ringingWarning, false)) {
                    if (alertPlayer == null) {
                        alertPlayer = new RingtonePlayer(getApplicationContext());
                        alertPlayer.setVolume(Prefs.getInt(Prefs.PrefKeys.soundVolume, 50));
                        alertPlayer.setLooping(true);
                    }
                    // Start the ringtone
                    if (!alertPlayer.isPlaying()) {
                        alertPlayer.playUri(Uri.parse(Utils.getWarningSoundUri(getApplicationContext())));
                    }
                } else if (alertPlayer != null) {
                    alertPlayer.release();
                    alertPlayer = null;
                }
                // Make the phone vibrate
                if (Prefs.getBoolean(Prefs.PrefKeys.vibrateWarning, true)) {
                    if (vibrator == null) {
                        vibrator = new VibrationController(getApplicationContext());
                    }
                    vibrator.setVibrating(true);
                } else if (vibrator != null) {
                    vibrator.setVibrating(false);
                    vibrator = null;
                }
            } else { // Within the speed limit
                if (floatingShown) {
                    applyTextColors(textColor);
                }
                if (callback != null) {
                    callback.showLowSpeedWarning(String.format(Locale.getDefault(),
                            "%1$s %2$s",
                            getString(R.string.low_speed),
                            getString(Utils.isSpeedUnitMph() ? R.string.format_mph : R.string.format_kmh, maximum)));
                }
                // Within the limit the player is only stopped, not released, so the next overspeed
                // fix reuses it with its volume and looping already set.
                if (alertPlayer != null && alertPlayer.isPlaying()) {
                    alertPlayer.stop();
                }
                if (vibrator != null) {
                    vibrator.setVibrating(false);
                }
            }
            // Handle getting distances
            if (lastLocation != null && speed > 0) {
                totalDistance += lastLocation.distanceTo(location);
                String updatedDistance = formatDistance();
                if (floatingShown) {
                    distanceText.setText(updatedDistance);
                }
                if (callback != null) {
                    callback.updateDistance(updatedDistance);
                }
            }
            // In the foreground, notification 13 is rebuilt on every fix with the current distance
            // and speed. The Stop action appears only while no callback is set and sends
            // extra_command 2, which onStartCommand turns into stopSelf. The notification field is
            // replaced each time, so later startForeground calls show the latest content.
            if (foreground) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On Android 13 and later this first post happens only when the user allows
                    // notifications.
                    if (getNotificationManager().areNotificationsEnabled()) {
                        // Update notification
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "com.ralroza.gpsspeedometer.channel")
                                .setOngoing(true)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setSmallIcon(R.drawable.ic_menu_distance)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText(formatDistance()
                                        + " - " + formatSpeed()
                                        + " " + getString(Utils.isSpeedUnitMph() ? R.string.speed_unit_mph : R.string.speed_unit_kmh))
                                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 13, createSpeedDisplayIntent(),
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                        if (callback == null) {
                            builder.addAction(R.drawable.ic_menu_stop, getString(R.string.stop),
                                    PendingIntent.getService(getApplicationContext(), 2, new Intent(getApplicationContext(), GpsService.class)
                                            .putExtra("extra_command", 2), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                        }
                        // PendingIntent request codes 13 and 2 with FLAG_UPDATE_CURRENT reuse the
                        // same pending intents across rebuilds instead of creating new ones.
                        notification = builder.build();
                        getNotificationManager().notify(13, notification);
                    }
                } else {
                    // Update notification
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "com.ralroza.gpsspeedometer.channel")
                            .setOngoing(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setSmallIcon(R.drawable.ic_menu_distance)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(formatDistance()
                                    + " - " + formatSpeed()
                                    + " " + getString(Utils.isSpeedUnitMph() ? R.string.speed_unit_mph : R.string.speed_unit_kmh))
                            .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 13, createSpeedDisplayIntent(),
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
                    if (callback == null) {
                        builder.addAction(R.drawable.ic_menu_stop, getString(R.string.stop),
                                PendingIntent.getService(getApplicationContext(), 2, new Intent(getApplicationContext(), GpsService.class)
                                        .putExtra("extra_command", 2), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                    notification = builder.build();
                    getNotificationManager().notify(13, notification);
                }
                // Post the notification again, whatever the notification settings
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "com.ralroza.gpsspeedometer.channel")
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.ic_menu_distance)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(formatDistance()
                                + " - " + formatSpeed()
                                + " " + getString(Utils.isSpeedUnitMph() ? R.string.speed_unit_mph : R.string.speed_unit_kmh))
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 13, createSpeedDisplayIntent(),
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
                if (callback == null) {
                    builder.addAction(R.drawable.ic_menu_stop, getString(R.string.stop),
                            PendingIntent.getService(getApplicationContext(), 2, new Intent(getApplicationContext(), GpsService.class)
                                    .putExtra("extra_command", 2), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
                }
                notification = builder.build();
                getNotificationManager().notify(13, notification);
            } else {
                getNotificationManager().cancel(13);
            }
            // Stored after the distance step so the next fix measures its segment from this one.
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Ignore
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            // Provider enabled
            startLocationUpdates();
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            // Provider disabled
            if (callback != null) {
                callback.onGpsDisabled();
            }
        }
    };

    /**
     * Compares class names of running services with this class; the Integer.MAX_VALUE limit means
     * the whole list returned by getRunningServices is checked.
     */
    public static boolean isServiceRunning(Context context) {
        String name = GpsService.class.getName();
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (name.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a copy of the application configuration whose night bits follow the AppCompat default
     * night mode. For example, MODE_NIGHT_YES clears UI_MODE_NIGHT_MASK and sets
     * UI_MODE_NIGHT_YES, so views inflated from themedContext pick night resources even if the
     * system is in day mode. Any other mode keeps the system's uiMode as is.
     */
    public final void initThemedContext() {
        Resources resources = getApplication().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        switch (AppCompatDelegate.getDefaultNightMode()) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                configuration.uiMode = (resources.getConfiguration().uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_NO;
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                configuration.uiMode = (resources.getConfiguration().uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
                break;
            default:
                configuration.uiMode = resources.getConfiguration().uiMode;
                break;
        }
        themedContext =
                new ContextThemeWrapper(getApplication().createConfigurationContext(configuration), R.style.AppTheme);
    }

    /**
     * Shows miles whenever the mph unit is chosen. Otherwise it shows metres below the value of
     * kmToM(1.0) and kilometres from that value up, always as the formatted number, a space and
     * the unit string.
     */
    public String formatDistance() {
        double distance = totalDistance;
        String unit;
        if (Utils.isSpeedUnitMph()) {
            distance = Utils.mToMiles(distance);
            unit = getString(R.string.distance_unit_mi);
        } else if (distance >= Utils.kmToM(1.0)) {
            unit = getString(R.string.distance_unit_km);
            distance = Utils.mToKm(distance);
        } else {
            unit = getString(R.string.distance_unit_m);
        }
        return String.format(Locale.getDefault(), "%1$s %2$s", Utils.formatDecimal(distance), unit);
    }

    /**
     * Lazily caches the system service; the notification and window getters below follow the same
     * pattern.
     */
    public final LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
        return locationManager;
    }

    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Converts the user's speed correction from their unit to m/s and adds it to the current
     * speed, falling back to the raw speed when the sum is zero or negative. Example: at a
     * standstill with a negative correction the sum is below zero, so 0 is shown rather than a
     * negative speed. The result is then converted back to the user's unit.
     */
    public String formatSpeed() {
        double speed = Utils.isSpeedUnitMph() ? Utils.mphToMs(Utils.getSpeedError()) : Utils.kmhToMs(Utils.getSpeedError());
        if (speed + this.speed > 0) {
            speed += this.speed;
        } else {
            speed = this.speed;
        }
        speed = Utils.isSpeedUnitMph() ? Utils.msToMph(speed) : Utils.msToKmh(speed);
        return Utils.formatDecimal(speed);
    }

    public final WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Saves the position before removing the view, so the next showFloatingView reopens the
     * overlay at the same place. If removeView throws, floatingShown stays true.
     */
    public void removeFloatingView() {
        if (!floatingShown) {
            return;
        }
        // Save last position
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) floatingView.getLayoutParams();
        Prefs.putInt2("floating_last_position_x", lp.x);
        Prefs.putInt2("floating_last_position_y", lp.y);
        try {
            getWindowManager().removeView(floatingView);
            floatingShown = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFloatingShown() {
        return floatingShown;
    }

    /**
     * Turning vibration or ringing off releases that warning at once. Changing the volume applies
     * to a live player. Changing the sound releases the player only while ringing is on, so the
     * next overspeed fix creates a new player that plays the newly chosen URI.
     */
    public final void onPreferenceChanged(SharedPreferences preferences, String key) {
        if (Prefs.PrefKeys.vibrateWarning.equals(key)) {
            if (!Prefs.getBoolean(key, true)) {
                if (vibrator != null) {
                    vibrator.setVibrating(false);
                    vibrator = null;
                }
            }
        } else if (Prefs.PrefKeys.ringingWarning.equals(key)) {
            if (!Prefs.getBoolean(key, false)) {
                if (alertPlayer != null) {
                    alertPlayer.release();
                    alertPlayer = null;
                }
            }
        } else if (Prefs.PrefKeys.soundVolume.equals(key)) {
            if (alertPlayer != null) {
                alertPlayer.setVolume(Prefs.getInt(key, 50));
            }
        } else if (Prefs.PrefKeys.warningSound.equals(key)) {
            if (Prefs.getBoolean(Prefs.PrefKeys.ringingWarning, false)) {
                if (alertPlayer != null) {
                    alertPlayer.release();
                    alertPlayer = null;
                }
            }
        } else if (Prefs.PrefKeys.updateInterval.equals(key)) {
            // Restarting updates is what makes a new interval take effect, since the interval is
            // read only when updates are requested.
            startLocationUpdates();
        } else if (Prefs.PrefKeys.appTheme.equals(key)) {
            Utils.applyTheme();
            // Rebuilds themedContext, which only affects views inflated or colours read after this
            // call.
            initThemedContext();
        }
    }

    /**
     * A bound client is showing the speed, so the service leaves the foreground but keeps the
     * notification (false) until the next fix cancels it. The permission message reaches a client
     * only if a callback is already set at bind time.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (foreground) {
            stopForeground(false);
            foreground = false;
        }
        if (!PermissionHelper.areAllGranted(this, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (callback != null) {
                callback.showPermissionRequired();
            }
        }
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        if (foreground) {
            stopForeground(false);
            foreground = false;
        }
        super.onRebind(intent);
    }

    /**
     * Going back to the foreground on unbind keeps updates running with the UI gone. Returning
     * true makes the system call onRebind instead of onBind for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (!foreground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(13, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(13, notification);
            }
            foreground = true;
        }
        return true;
    }

    /**
     * Command 1 enters the foreground and command 2 stops the service; a missing extra (-1) or any
     * other value does nothing. START_STICKY lets the system recreate the service with a null
     * intent, which is why the intent is checked for null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra("extra_command", -1)) {
                case 1: // Start foreground
                    if (!foreground) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            startForeground(13, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                        } else {
                            startForeground(13, notification);
                        }
                        foreground = true;
                    }
                    break;
                case 2: // Stop service
                    stopSelf();
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an overlay that has already been inflated needs its colours recomputed for the new
        // configuration.
        if (floatingView == null) return;
        // Current config has changed
        initThemedContext();
        applyThemeColors();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist on Android 8 and later before any notification is posted on it;
        // IMPORTANCE_LOW keeps the frequent per-fix updates quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create notification channel
            NotificationChannel channel =
                    new NotificationChannel("com.ralroza.gpsspeedometer.channel", getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(channel);
        }
        // Build notification
        notification = new NotificationCompat.Builder(this, "com.ralroza.gpsspeedometer.channel")
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_menu_distance)
                .setContentIntent(PendingIntent.getActivity(this, 13, createSpeedDisplayIntent(),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE :
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.welcome_dialog_message))
                .build();
        // Start receiving location updates
        startLocationUpdates();
        // Register receivers and listeners
        gpsSwitchReceiver.registerReceiver(this);
        Prefs.registerListener(preferenceListener);
    }

    /**
     * The listeners are removed first, so a preference change or GPS switch during teardown cannot
     * restart updates. The trip is saved to history while its counters are still intact, and
     * location updates are removed last.
     */
    @Override
    public void onDestroy() {
        Prefs.unregisterListener(preferenceListener);
        gpsSwitchReceiver.unregisterReceiver(this);
        saveHistory(Prefs.getBoolean(Prefs.PrefKeys.saveHistory, true));
        if (alertPlayer != null) {
            alertPlayer.release();
        }
        if (vibrator != null) {
            vibrator.setVibrating(false);
        }
        removeFloatingView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager().deleteNotificationChannel("com.ralroza.gpsspeedometer.channel");
        }
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        getNotificationManager().cancel(13);
        getLocationManager().removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Hides the overlay and opens the full speed screen from the service context.
     */
    public final void onExpandClick(View view) {
        removeFloatingView();
        startActivity(createSpeedDisplayIntent());
    }

    /**
     * The service keeps running after the overlay closes only when the background warning
     * preference is on.
     */
    public final void onCloseClick(View view) {
        removeFloatingView();
        if (!Prefs.getBoolean(Prefs.PrefKeys.backgroundWarning, false)) {
            stopSelf();
        }
    }

    /**
     * Saves the trip whatever the saveHistory preference says, though saveHistory still skips a
     * trip with zero distance. Then every statistic is zeroed so the next fix starts a new trip.
     */
    public void resetTrip() {
        saveHistory(true);
        totalDistance = 0;
        speed = 0;
        maxSpeed = 0;
        minSpeed = 0;
        speedSum = 0;
        speedCount = 0;
        startTime = 0;
        lastLocation = null;
        if (floatingShown) {
            distanceText.setText(formatDistance());
            updateSpeedUnit();
            applyTextColors(textColor);
        }
    }

    /**
     * Max, min and average each get the same correction as formatSpeed and fall back to the raw
     * value when the corrected one is not positive. Example: maxSpeed 10 m/s with a correction of
     * -12 m/s gives -2, so 10 is stored. The stored speeds are in m/s and the distance is in
     * metres, and the end time is the moment of saving.
     */
    public final void saveHistory(boolean save) {
        if (save && totalDistance != 0) {
            History history = new History();
            long endTime = Calendar.getInstance().getTimeInMillis();
            history.setStartTime(startTime);
            history.setEndTime(endTime);
            double localMaxSpeed = Utils.isSpeedUnitMph() ? Utils.mphToMs(Utils.getSpeedError()) : Utils.kmhToMs(Utils.getSpeedError());
            localMaxSpeed += maxSpeed;
            history.setMaxSpeed(localMaxSpeed > 0 ? localMaxSpeed : maxSpeed);
            double localMinSpeed = Utils.isSpeedUnitMph() ? Utils.mphToMs(Utils.getSpeedError()) : Utils.kmhToMs(Utils.getSpeedError());
            localMinSpeed += minSpeed;
            history.setMinSpeed(localMinSpeed > 0 ? localMinSpeed : minSpeed);
            double aveSpeed = speedCount == 0 ? 0 : speedSum / speedCount;
            double localAveSpeed = Utils.isSpeedUnitMph() ? Utils.mphToMs(Utils.getSpeedError()) : Utils.kmhToMs(Utils.getSpeedError());
            localAveSpeed += aveSpeed;
            history.setAvgSpeed(localAveSpeed > 0 ? localAveSpeed : aveSpeed);
            history.setDistance(totalDistance);

            HistoryDatabase.getInstance(this).insertHistory(history);
            Toast.makeText(this, R.string.msg_history_saved, Toast.LENGTH_SHORT).show();
        }
    }

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }

    public void showFloatingView() {
        // Without the overlay permission on Android 6 and later, the method returns before
        // touching any view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        if (floatingShown) {
            return;
        }
        // Create layout params
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams(getResources()
                    .getDimensionPixelSize(R.dimen.floating_view_width),
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.TOP | Gravity.START;
        }
        // Restores the position saved by removeFloatingView, defaulting to (100, 100) on first
        // use.
        layoutParams.x = Prefs.getInt("floating_last_position_x", 100);
        layoutParams.y = Prefs.getInt("floating_last_position_y", 100);

        // The overlay is inflated once and reused for later shows, so keepScreenOn and the
        // listeners are set only on first inflation.
        if (floatingView == null) {
            // Inflate layout
            initThemedContext();
            floatingView = LayoutInflater.from(themedContext).inflate(R.layout.floating_view, null, false);
            floatingView.setKeepScreenOn(Prefs.getBoolean(Prefs.PrefKeys.keepScreenOn, true));
            expandButton = floatingView.findViewById(R.id.btn_expand);
            closeButton = floatingView.findViewById(R.id.btn_close);
            distanceText = floatingView.findViewById(R.id.distance);
            speedText = floatingView.findViewById(R.id.speed);
            speedUnitText = floatingView.findViewById(R.id.speed_unit);
            // Attach listeners
            expandButton.setOnClickListener(this::onExpandClick);
            closeButton.setOnClickListener(this::onCloseClick);
            // Dragging adds the finger's raw offset since touch-down to the window position
            // recorded at touch-down. Example: the window is at (100,100) and the finger goes down
            // at (300,400); moving to (350,380) places the window at (150,80). Other actions
            // return false.
            floatingView.setOnTouchListener(new View.OnTouchListener() {
                public int initialX;
                public int initialY;
                public float touchX;
                public float touchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = layoutParams.x;
                            initialY = layoutParams.y;
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            layoutParams.x = initialX + (int) (event.getRawX() - touchX);
                            layoutParams.y = initialY + (int) (event.getRawY() - touchY);
                            getWindowManager().updateViewLayout(floatingView, layoutParams);
                            return true;
                    }
                    return false;
                }
            });
        }
        // If addView throws, floatingShown stays false, but the texts and colours below are still
        // written to the inflated view.
        try {
            getWindowManager().addView(floatingView, layoutParams);
            floatingShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Show current saved info
        speedText.setText(formatSpeed());
        distanceText.setText(formatDistance());
        updateSpeedUnit();
        // Apply theme color
        applyThemeColors();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service context
     * rather than an activity.
     */
    public final Intent createSpeedDisplayIntent() {
        return new Intent(GpsService.this, SpeedDisplay.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Both location permissions must be granted, otherwise the method returns without requesting
     * updates. GPS is preferred and the network provider is the fallback. The listener is removed
     * before each request so a new provider or interval replaces the old one. A minimum distance
     * of 0 means updates are driven only by the interval.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        if (!PermissionHelper.areAllGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (callback != null) {
                callback.showPermissionRequired();
            }
            return;
        } else {
            if (callback != null) {
                callback.hidePermissionWarning();
            }
        }
        if (getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getLocationManager().removeUpdates(locationListener);
            getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Utils.getUpdateInterval(), 0, locationListener);
            // Check notification permission
            if (callback != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !getNotificationManager().areNotificationsEnabled()) {
                    callback.showNotificationWarning();
                }
            }
        } else if (getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            getLocationManager().removeUpdates(locationListener);
            getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    Utils.getUpdateInterval(), 0, locationListener);
            // Check notification permission
            if (callback != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !getNotificationManager().areNotificationsEnabled()) {
                    callback.showNotificationWarning();
                }
            }
        } else {
            if (callback != null) {
                callback.onGpsDisabled();
            }
        }
    }

    public final void updateSpeedUnit() {
        speedUnitText.setText(Utils.isSpeedUnitMph() ? R.string.speed_unit_mph : R.string.speed_unit_kmh);
    }

    /**
     * Used both for theme colours and for switching between the normal and high-speed colour on
     * each fix; it requires the overlay to have been inflated.
     */
    public final void applyTextColors(int textColor) {
        distanceText.setTextColor(textColor);
        speedText.setTextColor(textColor);
        speedUnitText.setTextColor(textColor);
        expandButton.setColorFilter(textColor);
        closeButton.setColorFilter(textColor);
    }

    // Apply theme colors
    public final void applyThemeColors() {
        // Colours chosen in preferences override the theme defaults, which are read through
        // themedContext so day or night resources match the current mode; the high-speed colour
        // defaults to red.
        textColor = Prefs.getInt(Prefs.PrefKeys.speedometerNormalTextColor, ContextCompat.getColor(themedContext,
                R.color.displayTextColor));
        highSpeedColor = Prefs.getInt(Prefs.PrefKeys.speedometerUnsafeTextColor, Color.RED);
        floatingView.setBackgroundColor(Prefs.getInt(Prefs.PrefKeys.speedometerBackgroundColor, ContextCompat.getColor(themedContext,
                R.color.mainBackground)));
        applyTextColors(textColor);
    }

    /**
     * Implemented by the bound UI; the service calls it for every fix and for permission,
     * notification and provider status.
     */
    public interface StatusCallback {

        void updateSpeed(String s);

        void showHighSpeedWarning(String s);

        void showLowSpeedWarning(String s);

        void updateDistance(String s);

        void showPermissionRequired();

        void hidePermissionWarning();

        void showNotificationWarning();

        void onGpsDisabled();
    }

    /**
     * Works only for clients in the same process, because getService hands back the service object
     * itself.
     */
    public class LocalBinder extends Binder {
        public GpsService getService() {
            return GpsService.this;
        }
    }
}
