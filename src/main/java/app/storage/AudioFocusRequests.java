/*
 * Creates a fresh AudioFocusRequest.Builder for the given focus gain; that class exists only from
 * API 26.
 */
package app.storage;

import android.media.AudioFocusRequest;

public abstract class AudioFocusRequests {
    public static AudioFocusRequest.Builder createBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }
}
