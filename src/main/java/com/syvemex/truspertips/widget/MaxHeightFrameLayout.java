/*
 * Caps the measured height before FrameLayout measures. The cap is either a fixed pixel limit or,
 * once setMaxRatio has a positive value, width times that ratio. The height spec becomes AT_MOST,
 * so content can still be shorter than the cap.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout no taller than a maximum height (in XML android:maxHeight; by default half the
 * screen).
 */
public class MaxHeightFrameLayout extends FrameLayout {
    private int maxHeight;

    public MaxHeightFrameLayout(Context context) {
        this(context, null);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The display height at construction time; later screen changes do not update it.
        maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        if (attrs != null) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
            maxHeight = a.getDimensionPixelSize(0, maxHeight);
            a.recycle();
        }
    }

    /**
     * 0 by default, which means the fixed maxHeight is used.
     */
    private float maxRatio;

    /** Caps the height at width * ratio instead of a fixed height. */
    public void setMaxRatio(float ratio) {
        this.maxRatio = ratio;
        requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: width 1080 and ratio 0.5 give a limit of 540 pixels, regardless of maxHeight.
        int limit = maxRatio > 0 ? (int) (MeasureSpec.getSize(widthMeasureSpec) * maxRatio) : maxHeight;
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // An UNSPECIFIED spec, or any size above the limit, becomes AT_MOST limit. An EXACTLY spec
        // below the limit is left as it is.
        if (mode == MeasureSpec.UNSPECIFIED || size > limit) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
