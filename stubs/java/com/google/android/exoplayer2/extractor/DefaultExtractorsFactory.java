// Stand-in for ExoPlayer 2 (the player API the code calls): the default container readers.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
