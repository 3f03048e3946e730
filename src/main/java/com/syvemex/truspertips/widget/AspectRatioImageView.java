/*
 * Measures the image from its width alone: the width comes from the fixed width if one is set,
 * otherwise from the parent's spec, and the height is that width divided by the ratio, then
 * capped. The setters only store a field and ask for a new layout, because onMeasure is the one
 * place that reads them. When no width or no ratio can be found, ordinary ImageView measuring
 * takes over.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Image view whose height follows the picture's aspect ratio (or one set with setAspectRadio,
 * width / height) for its width; setFixedWidth gives a width to use before layout. The height is
 * capped by setMaxHeight.
 */
public class AspectRatioImageView extends RoundImageView {
    protected float aspectRatio;
    protected int fixedWidth;
    protected int maxHeightPx = Integer.MAX_VALUE;

    public AspectRatioImageView(Context context) {
        super(context);
        setAdjustViewBounds(true);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field initializer runs after the super constructor, so any cap applied during that
        // constructor is read back here.
        maxHeightPx = getMaxHeight();
        setAdjustViewBounds(true);
    }

    /** Width divided by height; 0 uses the picture's own ratio. */
    public void setAspectRadio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setFixedWidth(int width) {
        this.fixedWidth = width;
        requestLayout();
    }

    public void setImageMaxHeight(int maxHeight) {
        setMaxHeight(maxHeight);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        this.maxHeightPx = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = fixedWidth > 0 ? fixedWidth : MeasureSpec.getSize(widthMeasureSpec);
        float ratio = aspectRatio;
        Drawable d = getDrawable();
        // The drawable's ratio is used only when no positive ratio was set: an 800 by 400 picture
        // gives 2.0. A drawable without an intrinsic size leaves the ratio at 0.
        if (ratio <= 0 && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            ratio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
        }
        if (width > 0 && ratio > 0) {
            // Example: width 1080 and ratio 2 give 540; with a 400 cap the height is 400 while the
            // width stays 1080. The parent's height spec is not consulted on this path.
            int height = Math.min((int) (width / ratio), maxHeightPx);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
