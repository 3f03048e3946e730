// Stand-in for ExoPlayer 2 (the player API the code calls): makes container readers (none run in this stand-in).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
