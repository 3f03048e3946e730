/*
 * Gives subclasses a ready-made vertical box of a 16 sp title over a 14 sp text line, built once
 * by the constructors. Subclasses call show from their bindData to set both lines at once.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the small data views built in code: a vertical box with a title line and a text
 * line. Subclasses fill them in bindData.
 */
public abstract class SimpleTextDataView<T> extends BasicDataView<T> {
    protected TextView titleView;
    protected TextView textView;

    public SimpleTextDataView(Context context) {
        super(context);
        build(context);
    }

    public SimpleTextDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(VERTICAL);
        // 12 dp of side padding and half that at top and bottom, e.g. 36 and 18 px at density 3.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad / 2, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        textView = new TextView(context);
        textView.setTextSize(14);
        box.addView(titleView);
        box.addView(textView);
        setRootView(box);
    }

    @Override
    protected void initView() {
    }

    /**
     * Sets both lines and hides each one whose text is null or empty, so show("Price", null)
     * leaves only the title taking space.
     */
    protected void show(CharSequence title, CharSequence text) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
        textView.setText(text);
        textView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }
}
