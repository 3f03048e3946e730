/*
 * Wraps a View.OnClickListener in a ClickableSpan, passing it the widget that holds the tapped
 * text.
 */
package com.syvemex.truspertips.listener;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span for links inside text that hands the tap to a plain click listener and draws
 * the link without an underline.
 */
public class SpanClickable extends ClickableSpan {

    private final Context context;
    private final View.OnClickListener listener;

    public SpanClickable(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes a tap on the span do nothing.
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link color and underline first; the underline is then turned off,
        // leaving only the color.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
