/*
 * Reuses MMBBookAdapter's row binding unchanged for music media items.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;

/**
 * The songs attached to a tip, shown like the books: artwork, title and caption.
 */
public class MMBMusicAdapter extends MMBBookAdapter {

    public MMBMusicAdapter(Context context) {
        super(context);
    }
}
