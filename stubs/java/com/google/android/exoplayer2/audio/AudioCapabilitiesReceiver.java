// Stand-in for ExoPlayer 2 (the player API the code calls): reports the audio capabilities; with no HDMI audio watched here they never change after register.
package com.google.android.exoplayer2.audio;

import android.content.Context;

public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private AudioCapabilities audioCapabilities;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the current capabilities; the listener hears only of later changes.
     */
    public AudioCapabilities register() {
        audioCapabilities = AudioCapabilities.getCapabilities(context);
        return audioCapabilities;
    }

    public void unregister() {
        audioCapabilities = null;
    }
}
