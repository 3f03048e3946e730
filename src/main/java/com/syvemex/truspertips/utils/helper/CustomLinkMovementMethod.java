/*
 * Intercepts a finger lift on a TextView and finds the character under it. It then tries the
 * registered span types in the order they were set. The first proxy that accepts a span there
 * consumes the touch and clears the selection. Every other touch, and any tap no proxy takes, goes
 * to LinkMovementMethod's normal handling.
 */
package com.syvemex.truspertips.utils.helper;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkMovementMethod that first offers a tapped span to the proxy set for its type; the span's
 * own click runs only when the proxy does not take it.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    public interface SpanProxy {
        /** True when the proxy handled the click. */
        boolean proxySpan(Object span, android.view.View widget);
    }

    /**
     * LinkedHashMap keeps insertion order, which is the order the proxies are tried; setting a
     * type again replaces its proxy but keeps its place.
     */
    private final Map<Class<?>, SpanProxy> proxies = new LinkedHashMap<>();

    public void setSpanProxy(Class<?> spanClass, SpanProxy proxy) {
        if (proxy == null) {
            proxies.remove(spanClass);
        } else {
            proxies.put(spanClass, proxy);
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !proxies.isEmpty()) {
            // Removes padding and adds scroll to make the coordinates relative to the layout, e.g.
            // a tap at x 40 with left padding 16 and no scroll maps to layout x 24.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                for (Map.Entry<Class<?>, SpanProxy> entry : proxies.entrySet()) {
                    Object[] spans = buffer.getSpans(offset, offset, entry.getKey());
                    if (spans.length > 0 && entry.getValue().proxySpan(spans[0], widget)) {
                        Selection.removeSelection(buffer);
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
