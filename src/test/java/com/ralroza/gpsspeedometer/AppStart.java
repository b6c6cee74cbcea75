package com.ralroza.gpsspeedometer;

import android.widget.TextView;

import com.ralroza.gpsspeedometer.activity.SpeedDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, the Android host here, and feeds it GPS fixes given as
 * -Dfixes="speed,lat,lon speed,lat,lon ..." (speed in m/s); prints what the speed screen shows
 * after each. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // No @Rule here, so saved trips are not cleared and the screens are not destroyed at the
        // end.
        AndroidHost host = new AndroidHost().grantLocation().gps(true);
        SpeedDisplay screen = host.launch().get();
        print(screen, "start");
        // For example, -Dfixes="10,52.52,13.405 20,52.5245,13.405" gives two fixes. An unset
        // property splits into one empty entry, which is skipped.
        for (String fix : System.getProperty("fixes", "").trim().split("\\s+")) {
            if (fix.isEmpty()) continue;
            // Each fix needs three numbers; fewer throws ArrayIndexOutOfBoundsException, and a
            // non-number throws NumberFormatException.
            String[] v = fix.split(",");
            host.fix(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]));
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
