/*
 * Text view that is always bold while keeping its current font family.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Bold section title.
 */
public class SectionTitleLabel extends AppCompatTextView {
    public SectionTitleLabel(Context context) {
        this(context, null);
    }

    public SectionTitleLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
        // Only views made in code get size 17; views inflated from XML keep the size their
        // attributes or theme give.
        if (attrs == null) {
            setTextSize(17);
        }
    }
}
