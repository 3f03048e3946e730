// Stand-in for ExoPlayer 2 (the player API the code calls): the default bandwidth meter.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    public DefaultBandwidthMeter() {
    }

    @Override
    public long getBitrateEstimate() {
        // Always NO_ESTIMATE in this stub, whereas ExoPlayer's meter measures transfers to give
        // its estimate.
        return NO_ESTIMATE;
    }
}
