// Stand-in for ExoPlayer 2 UI: the view that shows subtitle cues (no cues come from this player, so it stays empty).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;

public class SubtitleView extends View {
    public static final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;

    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
    private float fractionalTextSize = DEFAULT_TEXT_SIZE_FRACTION;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style == null ? CaptionStyleCompat.DEFAULT : style;
        invalidate();
    }

    /**
     * Text size as a fraction of the view height.
     */
    public void setFractionalTextSize(float fractionOfHeight) {
        this.fractionalTextSize = fractionOfHeight;
        invalidate();
    }

}
