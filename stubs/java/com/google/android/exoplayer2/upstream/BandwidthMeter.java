// Stand-in for ExoPlayer 2 (the player API the code calls): estimates bandwidth (nothing is transferred here, so the estimate stays unknown).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    long NO_ESTIMATE = -1;

    long getBitrateEstimate();
}
