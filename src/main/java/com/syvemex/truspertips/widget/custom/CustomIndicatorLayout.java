/*
 * Draws page-indicator dots as ImageViews in a centered row. The setters only store settings.
 * prepare then rebuilds the dots from num and maxNumbers and reapplies the stored selection, so
 * settings changed after prepare take effect only at the next prepare call. setSelected can be
 * called at any time to move the highlight among the existing dots.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Page dots: setNum dots (at most setMaxNumbers), the selected one drawn with the first drawable
 * of setStateDrawable and the others with the second. prepare builds them.
 */
public class CustomIndicatorLayout extends LinearLayout {
    private int num;
    /**
     * Unlimited by default, so num alone decides the count until a cap is set.
     */
    private int maxNumbers = Integer.MAX_VALUE;
    private int selected;
    private Pair<Drawable, Drawable> stateDrawable;

    public CustomIndicatorLayout(Context context) {
        this(context, null);
    }

    public CustomIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setMaxNumbers(int max) {
        this.maxNumbers = max;
    }

    public void setStateDrawable(Pair<Drawable, Drawable> drawables) {
        this.stateDrawable = drawables;
    }

    public void prepare() {
        removeAllViews();
        // For example, num 8 with maxNumbers 5 builds 5 dots. A num of zero or less builds none.
        int count = Math.min(num, maxNumbers);
        // 3dp is converted to pixels, which gives 6dp of space between neighbouring dots.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = margin;
            addView(dot, lp);
        }
        // Restores the highlight that was stored before the rebuild.
        setSelected(selected);
    }

    public void setSelected(int index) {
        // An index outside 0..childCount-1 is still stored, but then no dot is highlighted.
        this.selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            // Without drawables the dots only change their selected state, which a state-list
            // drawable set on them elsewhere could use.
            if (stateDrawable != null) {
                dot.setImageDrawable(i == index ? stateDrawable.first : stateDrawable.second);
            }
            dot.setSelected(i == index);
        }
    }
}
