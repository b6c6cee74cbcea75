// Stand-in for the orientation library: reports when the device turns to landscape or portrait.
package monitor;

import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

public class RotationMonitor {
    public interface RotationListener {
        void onLandscape();

        void onPortrait();
    }

    private final OrientationEventListener orientationListener;
    private Boolean landscape;

    public RotationMonitor(Context context, RotationListener listener) {
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) return;
                // 60..120 and 240..300 degrees count as landscape, 330..30 and 150..210 as portrait.
                int d = degrees % 180;
                Boolean nowLandscape = d >= 60 && d <= 120 ? Boolean.TRUE
                        : d <= 30 || d >= 150 ? Boolean.FALSE : landscape;
                if (nowLandscape == null || nowLandscape.equals(landscape)) return;
                landscape = nowLandscape;
                if (nowLandscape) listener.onLandscape();
                else listener.onPortrait();
            }
        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void disable() {
        orientationListener.disable();
    }

    public static boolean isAutoRotationEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
