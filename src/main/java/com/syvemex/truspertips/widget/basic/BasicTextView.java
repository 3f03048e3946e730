/*
 * Adds the shared BasicViews set-up after each super constructor, plus helpers that build a
 * SpannableString and set it as the text. One helper emphasises regex matches chosen by their
 * order. The other emphasises one clamped character range. Both always make the text bold and
 * apply colour and size only when given. A third helper scales the compound drawables to the line
 * height.
 */
package com.syvemex.truspertips.widget.basic;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the app's content font. In XML it reads the BasicView attributes: bv_a_title as its
 * text and bv_d_textColor as its text colour.
 */
public class BasicTextView extends AppCompatTextView {
    public BasicTextView(Context context) {
        super(context);
        BasicViews.init(this, context, null);
    }

    public BasicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BasicViews.init(this, context, attrs);
    }

    public BasicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BasicViews.init(this, context, attrs);
    }

    /**
     * Sets text and emphasises the matches of regex whose order (0 for the first match) is in
     * matchIndexes: bold, in color unless it is -1, at textSizeSp unless it is -1 or less.
     */
    public void setText(String text, String regex, int[] matchIndexes, int color, int textSizeSp) {
        // Null text becomes empty, so no match is found and the view is simply cleared.
        SpannableString span = new SpannableString(text == null ? "" : text);
        Matcher m = Pattern.compile(regex).matcher(span);
        // order counts every match, chosen or not: with text "a1b22", regex "\\d+" and
        // matchIndexes {1}, "1" is match 0 and "22" is match 1, so only "22" is emphasised; a null
        // matchIndexes picks every match.
        int order = 0;
        while (m.find()) {
            boolean chosen = matchIndexes == null;
            if (matchIndexes != null) {
                for (int index : matchIndexes) {
                    chosen |= index == order;
                }
            }
            if (chosen) {
                span.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (color != -1) {
                    span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (textSizeSp > 0) {
                    span.setSpan(new AbsoluteSizeSpan(textSizeSp, true), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            order++;
        }
        setText(span);
    }

    /** With true, compound drawables are scaled to the text's line height. */
    public void setFitDrawable(boolean fit) {
        if (!fit) {
            return;
        }
        int size = getLineHeight();
        android.graphics.drawable.Drawable[] d = getCompoundDrawables();
        for (android.graphics.drawable.Drawable drawable : d) {
            if (drawable != null && drawable.getIntrinsicHeight() > 0) {
                // The width keeps the drawable's aspect ratio: with line height 40 and a 24 by 48
                // drawable, w = 40 * 24 / 48 = 20. Drawables without an intrinsic height keep
                // their bounds, which also avoids dividing by zero.
                int w = size * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, w, size);
            }
        }
        // setCompoundDrawables uses each drawable's own bounds, so passing the array back in left,
        // top, right, bottom order applies the new sizes.
        setCompoundDrawables(d[0], d[1], d[2], d[3]);
    }

    /**
     * Sets text with the range start..end emphasised: bold, in color unless it is 0 or -1, at
     * textSizeSp unless it is not positive. styles is kept for the callers' form.
     */
    public void setText(String text, int start, int end, int[] styles, int color, float textSizeSp) {
        String t = text == null ? "" : text;
        SpannableString span = new SpannableString(t);
        // Both ends are clamped to the text: on "hello", start -3 and end 100 give 0..5, and an
        // end before start gives an empty range at start.
        int s = Math.max(0, Math.min(start, t.length()));
        int e = Math.max(s, Math.min(end, t.length()));
        span.setSpan(new StyleSpan(Typeface.BOLD), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (color != 0 && color != -1) {
            span.setSpan(new ForegroundColorSpan(color), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (textSizeSp > 0) {
            // The float size is truncated, so 14.7 becomes 14; the true flag makes
            // AbsoluteSizeSpan treat it as density-independent.
            span.setSpan(new AbsoluteSizeSpan((int) textSizeSp, true), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(span);
    }
}
