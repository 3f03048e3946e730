/*
 * Reuses MMBBookAdapter's row binding unchanged for movie media items.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;

/**
 * The movies and TV shows attached to a tip, shown like the books: poster, title and caption.
 */
public class MMBMovieAdapter extends MMBBookAdapter {

    public MMBMovieAdapter(Context context) {
        super(context);
    }
}
