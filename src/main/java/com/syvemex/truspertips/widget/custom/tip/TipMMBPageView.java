/*
 * Same picture-and-caption page as the image page, reported as the movie, music or book kind; its
 * constructors run the image page's constructor first and then replace its type.
 */
package com.syvemex.truspertips.widget.custom.tip;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A movie, music or book page of a tip: its cover picture and caption.
 */
public class TipMMBPageView extends TipImagePageView {
    public TipMMBPageView(Context context) {
        super(context);
        type = TipPageFactory.TYPE_MMB;
    }

    public TipMMBPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        type = TipPageFactory.TYPE_MMB;
    }
}
