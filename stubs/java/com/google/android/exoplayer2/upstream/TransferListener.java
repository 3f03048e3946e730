// Stand-in for ExoPlayer 2 (the player API the code calls): hears of data transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
