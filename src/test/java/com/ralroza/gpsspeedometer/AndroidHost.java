package com.ralroza.gpsspeedometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.ralroza.gpsspeedometer.activity.SpeedDisplay;
import com.ralroza.gpsspeedometer.service.GpsService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.storage.HistoryDatabase;

/**
 * Does the Android host's part under Robolectric: permissions, the GPS switch, starting GpsService
 * and handing its binder to bindService, and GPS fixes. As a test rule it starts each test with no
 * saved trips and closes the test's screens after it.
 */
public class AndroidHost extends ExternalResource {
    public final Application app = RuntimeEnvironment.getApplication();
    public final LocationManager locationManager = app.getSystemService(LocationManager.class);
    public ServiceController<GpsService> service;
    /**
     * Every screen opened is kept so that close() can destroy it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    public AndroidHost grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return this;
    }

    public AndroidHost gps(boolean on) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // Idling lets provider-change callbacks run before the test goes on.
        idle();
        return this;
    }

    /**
     * Starts GpsService as Android does for the first startService/bindService.
     */
    public GpsService startService() {
        Intent intent = new Intent(app, GpsService.class);
        // Only onCreate runs; no start command is sent.
        service = Robolectric.buildService(GpsService.class, intent).create();
        // Registers the binder so that bindService from a screen connects to this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GpsService.class), service.get().onBind(intent));
        return service.get();
    }

    public ActivityController<SpeedDisplay> launch() {
        // The service is created first, so the screen's bind finds the binder.
        if (service == null) startService();
        return open(SpeedDisplay.class, null);
    }

    public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        idle();
        return screen;
    }

    /**
     * The trip database is one per process, so trips of earlier tests would still be there.
     */
    @Override
    protected void before() {
        // A null where clause deletes every row.
        HistoryDatabase.getInstance(app).getWritableDatabase().delete("histories", null, null);
    }

    @Override
    protected void after() {
        close();
    }

    /**
     * Destroys the screens the test opened, as Android does when their task ends: AppCompat keeps
     * every live screen in a static list and recreates them all when the theme changes.
     */
    public void close() {
        for (ActivityController<?> screen : opened) screen.destroy();
    }

    /**
     * One GPS fix, a second after the last one.
     */
    public void fix(double speed, double latitude, double longitude) {
        // Advances the looper's clock 1000 ms, which elapsed realtime follows. setTime takes wall
        // time, which idleFor does not move.
        idleFor(1000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed((float) speed);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Lets the service handle the fix before the call returns.
        idle();
    }

    public static void idle() {
        // Runs every task due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
