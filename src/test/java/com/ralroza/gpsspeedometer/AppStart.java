package com.ralroza.gpsspeedometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.ralroza.gpsspeedometer.activity.SpeedDisplay;
import com.ralroza.gpsspeedometer.service.GpsService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the app under Robolectric, the Android host here, and feeds it GPS fixes given as
 * -Dfixes="speed,lat,lon speed,lat,lon ..." (speed in m/s); prints what the speed screen shows
 * after each. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        // The user grants location, the GPS is on
        host.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Android starts the service and hands its binder to whoever binds it
        Intent intent = new Intent(app, GpsService.class);
        GpsService service = Robolectric.buildService(GpsService.class, intent).create().get();
        host.setComponentNameAndServiceForBindService(
                new ComponentName(app, GpsService.class), service.onBind(intent));

        SpeedDisplay screen = Robolectric.buildActivity(SpeedDisplay.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(screen, "start");
        for (String fix : System.getProperty("fixes", "").trim().split("\\s+")) {
            if (fix.isEmpty()) continue;
            String[] v = fix.split(",");
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setSpeed(Float.parseFloat(v[0]));
            location.setLatitude(Double.parseDouble(v[1]));
            location.setLongitude(Double.parseDouble(v[2]));
            location.setAccuracy(5);
            // one fix a second, as the GPS device gives them
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idle();
            print(screen, "fix " + fix);
        }
    }

    private static void print(SpeedDisplay screen, String label) {
        System.out.printf("%s -> speed: %s %s | distance: %s | status: %s | clock: %s%n", label,
                text(screen, R.id.speed), text(screen, R.id.speed_unit),
                text(screen, R.id.distance), text(screen, R.id.speed_status),
                text(screen, R.id.text_clock));
    }

    private static CharSequence text(SpeedDisplay screen, int id) {
        return ((TextView) screen.findViewById(id)).getText();
    }
}
