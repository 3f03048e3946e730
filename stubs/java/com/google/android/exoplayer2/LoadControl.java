// Stand-in for ExoPlayer 2 (the player API the code calls): controls buffering (nothing is buffered by this stand-in).
package com.google.android.exoplayer2;

public interface LoadControl {
}
