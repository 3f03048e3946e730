// Stand-in for ExoPlayer 2 (the player API the code calls): reads media data.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
