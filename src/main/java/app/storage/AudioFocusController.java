package app.storage;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

/**
 * Requests and abandons audio focus and reads or sets stream 3's volume, using the request object
 * on API 26+ and the listener-based calls on older versions.
 */
public class AudioFocusController {
    public final AudioManager audioManager;
    public final AudioManager.OnAudioFocusChangeListener focusListener;
    public AudioFocusRequest focusRequest;

    public AudioFocusController(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.audioManager = audioManager;
        this.focusListener = listener;
        // focusRequest is built only on API 26+, and every use of it sits behind the same version
        // check.
        if (Build.VERSION.SDK_INT >= 26) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(1)
                    .setContentType(2)
                    .build();
            this.focusRequest = AudioFocusRequests
                    .createBuilder(1)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener, new Handler())
                    .build();
        }
    }

    public void setVolume(int volumeIndex) {
        // Flags 0 change the volume with no UI or sound feedback.
        this.audioManager.setStreamVolume(3, volumeIndex, 0);
    }

    public void requestFocus() {
        if (Build.VERSION.SDK_INT >= 26) {
            this.audioManager.requestAudioFocus(this.focusRequest);
        } else {
            // On API below 26 this requests gain 1 on stream 3 with no delayed gain.
            this.audioManager.requestAudioFocus(this.focusListener, 3, 1);
        }
    }

    public void abandonFocus() {
        if (Build.VERSION.SDK_INT >= 26) {
            this.audioManager.abandonAudioFocusRequest(this.focusRequest);
        } else {
            this.audioManager.abandonAudioFocus(this.focusListener);
        }
    }

    public int getVolume() {
        return this.audioManager.getStreamVolume(3);
    }

    public int getMaxVolume() {
        return this.audioManager.getStreamMaxVolume(3);
    }
}
