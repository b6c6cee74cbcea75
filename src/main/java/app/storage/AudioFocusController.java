/*
 * Keeps one AudioManager and one focus listener for its lifetime. On API 26+ the listener is
 * handed to the system inside a prebuilt AudioFocusRequest, and below that it is passed directly
 * on each request and abandon call. requestFocus and abandonFocus branch on the same SDK check, so
 * abandon always receives the object that the request used. The volume methods act on the music
 * stream only and do not depend on focus.
 */
package app.storage;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

/**
 * Requests and abandons audio focus and reads or sets the music stream's volume, using the request object
 * on API 26+ and the listener-based calls on older versions.
 */
public class AudioFocusController {
    public final AudioManager audioManager;
    public final AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Left null below API 26. It is read only on the API 26+ branches, so it is never passed while
     * null.
     */
    public AudioFocusRequest focusRequest;

    public AudioFocusController(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.focusListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            // Asks for full focus gain. Accepting delayed gain lets the system answer with a
            // delayed result and grant focus later through the listener. new Handler() binds the
            // callbacks to the constructing thread's Looper, so the constructor must run on a
            // thread that has one.
            this.focusRequest = AudioFocusRequests
                    .createBuilder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener, new Handler())
                    .build();
        }
    }

    public void setVolume(int volumeIndex) {
        // Flag 0 changes the index without showing the system volume UI or playing a sound. The
        // index uses the same scale as getVolume and getMaxVolume.
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex, 0);
    }

    public void requestFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The result of requestAudioFocus is ignored, so the caller is not told about a denied
            // or delayed grant.
            this.audioManager.requestAudioFocus(this.focusRequest);
        } else {
            // Below API 26 this requests focus gain on the music stream with no delayed gain.
            this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.audioManager.abandonAudioFocusRequest(this.focusRequest);
        } else {
            this.audioManager.abandonAudioFocus(this.focusListener);
        }
    }

    public int getVolume() {
        return this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
