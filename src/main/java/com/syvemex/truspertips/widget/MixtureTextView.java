/*
 * Reserves room above the text by turning the extra height into the top padding while keeping the
 * other paddings. setTypeFace only forwards to setTypeface.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that flows beside and under a picture placed at its top-left: setExtraHeight reserves the
 * picture's height so the text starts below it when it cannot fit beside.
 */
public class MixtureTextView extends AppCompatTextView {
    private int extraHeight;

    public MixtureTextView(Context context) {
        super(context);
    }

    public MixtureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    public void setExtraHeight(int extraHeight) {
        // Overwrites any existing top padding. For example, 120 makes the first line start 120
        // pixels below the top, plus the text's own line spacing.
        this.extraHeight = extraHeight;
        setPadding(getPaddingLeft(), extraHeight, getPaddingRight(), getPaddingBottom());
    }

}
