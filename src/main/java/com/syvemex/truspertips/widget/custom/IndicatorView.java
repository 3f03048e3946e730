/*
 * Text tab that shows the label of a ProductSpecialAssets and switches between two looks through
 * updateState. Selected is bold, underlined and fully opaque; unselected is normal weight at 60%
 * opacity. The assets object is kept so the tab's owner can read back what the tab stands for with
 * getData.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.syvemex.truspertips.model.marketplace.ProductSpecialAssets;

/**
 * One tab of a product page's picture pager (e.g. "Photos", "Before & After"): the label of its
 * assets, bold and underlined while selected.
 */
public class IndicatorView extends AppCompatTextView {
    private ProductSpecialAssets data;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        // Starts unselected, so a new tab never looks chosen before its owner selects it.
        updateState(false);
    }

    public void setData(ProductSpecialAssets data) {
        this.data = data;
        // Null data clears the label but is still stored and returned by getData.
        setText(data == null ? "" : data.getLabel());
    }

    public ProductSpecialAssets getData() {
        return data;
    }

    public void updateState(boolean selected) {
        setSelected(selected);
        setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
        // Underline is a paint flag, so it is set on the paint rather than through the typeface.
        getPaint().setUnderlineText(selected);
        setAlpha(selected ? 1f : 0.6f);
    }
}
