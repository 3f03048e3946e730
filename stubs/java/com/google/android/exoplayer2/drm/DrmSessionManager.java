// Stand-in for ExoPlayer 2 (the player API the code calls): protected content sessions (none are used).
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
