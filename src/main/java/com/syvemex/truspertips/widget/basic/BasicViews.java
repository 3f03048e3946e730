/*
 * Holds the one set-up routine that every Basic* view calls from its constructors. It swaps in the
 * app's content font while keeping bold, then copies the bv_a_title and bv_d_textColor XML
 * attributes onto the view. The font step is skipped in the layout editor. A runtime failure while
 * loading the font leaves the current font in place.
 */
package com.syvemex.truspertips.widget.basic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TypefaceFactory;

/** Shared set-up of the Basic* views. */
final class BasicViews {
    private BasicViews() {
    }

    /** Content font, then the BasicView attributes: bv_a_title as text, bv_d_textColor as text colour. */
    static void init(TextView view, Context context, AttributeSet attrs) {
        // isInEditMode is true in the layout preview, where the font lookup through
        // TypefaceFactory is not attempted.
        if (!view.isInEditMode()) {
            applyDefaultTypeface(view);
        }
        if (attrs != null) {
            // Only attributes actually present are applied, so a view without bv_a_title keeps any
            // text set by its own android attributes.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BasicView);
            try {
                if (a.hasValue(R.styleable.BasicView_bv_a_title)) {
                    view.setText(a.getString(R.styleable.BasicView_bv_a_title));
                }
                if (a.hasValue(R.styleable.BasicView_bv_d_textColor)) {
                    view.setTextColor(a.getColorStateList(R.styleable.BasicView_bv_d_textColor));
                }
            } finally {
                // Recycling in finally returns the TypedArray even if a getter throws; the array
                // must not be read after this.
                a.recycle();
            }
        }
    }

    /** Content font, keeping a bold style the view already has. */
    private static void applyDefaultTypeface(TextView view) {
        Typeface current = view.getTypeface();
        boolean bold = current != null && current.isBold();
        try {
            Typeface typeface = TypefaceFactory.get(view.getContext(), TypefaceFactory.Type.CONTENT,
                    bold ? TypefaceFactory.Thickness.BOLD : TypefaceFactory.Thickness.REGULAR);
            if (typeface != null) {
                view.setTypeface(typeface);
            }
        } catch (RuntimeException e) {
            // Fonts missing from the build leave the system font in place.
        }
    }
}
