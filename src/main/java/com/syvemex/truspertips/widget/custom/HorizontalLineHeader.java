/*
 * Builds one row: a gray line, a padded title, then a second gray line. The title comes from
 * android:text in XML, or from setText later. Both lines get width 0 and weight 1, so they split
 * the width the title leaves equally and the title stays centered.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Section header: a title between two thin lines.
 */
public class HorizontalLineHeader extends LinearLayout {
    private final TextView textView;

    public HorizontalLineHeader(Context context) {
        this(context, null);
    }

    public HorizontalLineHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp converted to pixels; on a density-2 screen this gives 24 px of space on each side
        // of the title.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        textView.setPadding(pad, 0, pad, 0);
        textView.setTextSize(15);
        // Height 1 px, width 0 with weight 1: the line takes only leftover space.
        addView(line(context), new LayoutParams(0, 1, 1));
        addView(textView);
        addView(line(context), new LayoutParams(0, 1, 1));
        if (attrs != null) {
            // Reads only android:text; the TypedArray has to be recycled after reading, as done
            // below.
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            if (text != null) {
                textView.setText(text);
            }
            a.recycle();
        }
    }

    private static View line(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0xffcccccc);
        return line;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }
}
