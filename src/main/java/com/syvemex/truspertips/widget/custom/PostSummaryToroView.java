/*
 * Subclass of PostSummaryView that adds only the protected playSelf flag; both constructors pass
 * straight to the superclass.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PostSummaryView used inside a toro list, where its video post page can play.
 */
public class PostSummaryToroView extends PostSummaryView {
    /** Set by pages that show this view outside a toro list (post detail), before initView runs. */
    protected boolean playSelf;

    public PostSummaryToroView(Context context) {
        super(context);
    }

    public PostSummaryToroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
