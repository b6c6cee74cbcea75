/*
 * Plays an alarm sound with one MediaPlayer. It holds audio focus while playing and raises the
 * music stream to full volume, then on stop abandons focus and restores the saved stream volume.
 * playUri resets the player, applies looping and per-player volume, and starts asynchronous
 * preparation; onPrepared then requests focus and starts playback. If a source is rejected it
 * falls back through three other sounds, and an error retries the original uri if all four were
 * rejected. Losing focus pauses playback, and a later gain resumes only a pause caused by focus
 * loss.
 */
package app.storage;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.ralroza.gpsspeedometer.R;

public class RingtonePlayer implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public final Context context;
    public final AudioFocusController focusController;
    public MediaPlayer.OnCompletionListener completionListener;
    public boolean looping;
    /**
     * Replaced by a fresh player from initPlayer whenever reset throws.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Set only when all four sources were rejected. onError retries it and onPrepared clears it.
     */
    public Uri pendingUri;
    /**
     * True only while playback is paused by a focus loss, so a focus gain cannot restart a player
     * that was stopped.
     */
    public boolean pausedByFocus;
    // -1 while no volume is saved, so a stop without a play leaves the stream alone.
    public int previousVolume = -1;
    /**
     * Per-player volume on a 0 to 100 scale, divided by 100 for MediaPlayer.setVolume. For
     * example, 40 gives 0.4 on both channels. It is 0 until setVolume is called.
     */
    public int volume;

    public RingtonePlayer(Context context) {
        this.context = context;
        this.focusController = new AudioFocusController(context, this);
        initPlayer();
    }

    /**
     * Registers this object for prepared, completion and error events, so each new player reports
     * back here.
     */
    public final void initPlayer() {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
    }

    /**
     * True only means the source was accepted and preparation began. Preparation errors arrive
     * later through onError. Any exception returns false so that playUri tries the next source.
     */
    public final boolean setSource(Uri uri) {
        try {
            this.mediaPlayer.setDataSource(this.context, uri);
            this.mediaPlayer.prepareAsync();
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Shared by stop and release. Focus is abandoned and the saved stream volume restored before
     * the player is stopped or released.
     */
    public final void stopPlayer(boolean isRelease) {
        this.focusController.abandonFocus();
        if (this.previousVolume >= 0) {
            this.focusController.setVolume(this.previousVolume);
            this.previousVolume = -1;
        }
        this.pausedByFocus = false;
        if (isRelease) {
            this.mediaPlayer.release();
        } else {
            this.mediaPlayer.stop();
        }
    }

    /**
     * isPlaying can throw in some player states, and that case is reported as not playing.
     */
    public boolean isPlaying() {
        try {
            return this.mediaPlayer.isPlaying();
        } catch (Exception unused) {
            return false;
        }
    }

    public void release() {
        stopPlayer(true);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * The value is stored for the next playUri and applied at once only while the player is
     * playing.
     */
    public void setVolume(int progress) {
        this.volume = progress;
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.setVolume(progress / 100.0f, progress / 100.0f);
        }
    }

    public void playUri(Uri soundUri) {
        // Saves the stream volume so stopPlayer can restore it, then raises the stream to its
        // maximum. A play or retry before the stop keeps the volume saved first.
        if (this.previousVolume < 0) {
            this.previousVolume = this.focusController.getVolume();
        }
        this.focusController.setVolume(this.focusController.getMaxVolume());
        try {
            // reset returns the player to the idle state so setDataSource can be called again. If
            // it throws, a new player replaces it.
            this.mediaPlayer.reset();
        } catch (Exception unused) {
            initPlayer();
        }
        this.mediaPlayer.setLooping(this.looping);
        this.mediaPlayer.setVolume(this.volume / 100.0f, this.volume / 100.0f);
        // Fall back to the bundled sound, the default alarm ringtone and the system alarm in turn
        if (setSource(soundUri)) {
            return;
        }
        // The bundled sound's uri is built from the package name and the raw resource id.
        if (setSource(Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.alarm_sound))) {
            return;
        }
        if (setSource(RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALARM))) {
            return;
        }
        if (setSource(Settings.System.DEFAULT_ALARM_ALERT_URI)) {
            return;
        }
        this.pendingUri = soundUri;
    }

    public void stop() {
        stopPlayer(false);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus-loss codes are zero or negative and gain codes are positive, so any loss pauses
        // playback that is running.
        if (focusChange <= 0) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                this.pausedByFocus = true;
                return;
            }
            return;
        }
        // Resumes only a pause this class made on focus loss. The isPlaying check avoids a second
        // start.
        if (this.pausedByFocus) {
            this.pausedByFocus = false;
            if (this.mediaPlayer.isPlaying()) {
                return;
            }
            this.mediaPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // stop runs first, so focus and stream volume are already restored when the outside
        // listener is called. A looping player does not complete, so this does not run for it.
        stop();
        if (this.completionListener != null) {
            this.completionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returns true in both branches. This tells MediaPlayer the error is handled, so
        // onCompletion is not called for it.
        if (this.pendingUri != null) {
            playUri(this.pendingUri);
            return true;
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation succeeded, so no retry is pending. Focus is requested just before playback
        // starts.
        this.pendingUri = null;
        this.focusController.requestFocus();
        this.pausedByFocus = false;
        this.mediaPlayer.start();
    }
}
