// Stand-in for ExoPlayer 2 (the player API the code calls): chooses the tracks the player renders.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
