// Stand-in for ExoPlayer 2 (the player API the code calls): the default buffering control.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
    public DefaultLoadControl() {
    }
}
