package com.syvemex.truspertips.widget.basic;

import android.graphics.Typeface;
import android.widget.TextView;

import com.syvemex.truspertips.utils.TypefaceFactory;

/** Shared set-up of the Basic* views. */
final class BasicViews {
    private BasicViews() {
    }

    /** Content font, keeping a bold style the view already has. */
    static void applyDefaultTypeface(TextView view) {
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
