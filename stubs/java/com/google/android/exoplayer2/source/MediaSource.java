// Stand-in for ExoPlayer 2 (the player API the code calls): a source of media for the player.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
