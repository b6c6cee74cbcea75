/*
 * Turns a repeating vibration on or off through the system Vibrator, using the waveform API from
 * Android O and the older pattern call below it; the vibrating flag makes a call with the current
 * state do nothing.
 */
package app.storage;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Repeating vibration for the speed warning: on until it is switched off.
 */
public class VibrationController {
    /**
     * Wait 0 ms, vibrate 500 ms, pause 500 ms; repeat index 0 loops the whole pattern until
     * cancel.
     */
    private static final long[] PATTERN = {0, 500, 500};

    public final Vibrator vibrator;
    public boolean vibrating;

    public VibrationController(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setVibrating(boolean vibrate) {
        if (vibrate == vibrating) return;
        vibrating = vibrate;
        if (!vibrate) {
            vibrator.cancel();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(PATTERN, 0));
        } else {
            vibrator.vibrate(PATTERN, 0);
        }
    }
}
