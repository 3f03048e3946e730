// Stand-in for ExoPlayer 2 (the player API the code calls): constants.
package com.google.android.exoplayer2;

public final class C {
    /** An unknown time or duration. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final long TIME_END_OF_SOURCE = Long.MIN_VALUE;

    private C() {
    }
}
