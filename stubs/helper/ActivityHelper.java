// Plain stand-in for the ad helper (interstitial and rewarded ads are not rebuilt): it shows no
// ad and runs each action at once.
package helper;

import android.app.Activity;

public class ActivityHelper {
    public interface Listener {
        void onResult(boolean granted);
    }

    private boolean ready;

    public ActivityHelper(Activity activity) {
    }

    public boolean isReady() {
        return ready;
    }

    public void prepare() {
        ready = true;
    }

    /**
     * Runs the action at once, as after an ad that was not shown; a null action does nothing.
     */
    public void addListener(Listener listener) {
        if (listener != null) listener.onResult(false);
    }

    public void addListenerWithFlag(boolean isCreation, Listener listener) {
        addListener(listener);
    }
}
