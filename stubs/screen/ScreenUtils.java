// Stand-in for the screen utility library: keeps an activity's screen on.
package screen;

import android.app.Activity;
import android.view.WindowManager;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
