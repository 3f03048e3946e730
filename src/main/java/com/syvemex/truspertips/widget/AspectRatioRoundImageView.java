/*
 * Adds no behaviour of its own: both constructors pass straight to AspectRatioImageView, so the
 * ratio, the fixed width and the height cap work exactly as they do there.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rounded image whose height follows a set aspect ratio (width / height).
 */
public class AspectRatioRoundImageView extends AspectRatioImageView {
    public AspectRatioRoundImageView(Context context) {
        super(context);
    }

    public AspectRatioRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
