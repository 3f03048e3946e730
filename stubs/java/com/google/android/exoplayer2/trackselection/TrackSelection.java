// Stand-in for ExoPlayer 2 (the player API the code calls): a selection of tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
