// Stand-in for ExoPlayer 2 (the player API the code calls): the device's audio output capabilities.
package com.google.android.exoplayer2.audio;

import android.content.Context;
import android.media.AudioFormat;

import java.util.Arrays;

public final class AudioCapabilities {
    public static final AudioCapabilities DEFAULT_AUDIO_CAPABILITIES =
            new AudioCapabilities(new int[]{AudioFormat.ENCODING_PCM_16BIT}, 8);

    private final int[] supportedEncodings;
    private final int maxChannelCount;

    public AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        this.supportedEncodings = supportedEncodings == null ? new int[0] : supportedEncodings.clone();
        Arrays.sort(this.supportedEncodings);
        this.maxChannelCount = maxChannelCount;
    }

    public static AudioCapabilities getCapabilities(Context context) {
        // The context is ignored here. ExoPlayer reads the device's HDMI audio state through it.
        return DEFAULT_AUDIO_CAPABILITIES;
    }

}
