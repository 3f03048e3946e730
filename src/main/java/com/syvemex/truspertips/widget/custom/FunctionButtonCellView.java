/*
 * Builds a menu cell as a vertical stack: a 40×36dp frame holding a 28dp icon, a red dot and a
 * count badge, then a text below it. When the cell is inflated from XML, the constructor fills the
 * icon and text from android:src and android:text. The red dot and the badge both sit at the
 * frame's top-right corner and are switched separately by showBadgeRed and setBadgeCount, so
 * callers choose which one to show.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.widget.BadgeView;

/**
 * A menu cell: an icon with a count badge or a red dot, and a text under it. In XML it reads
 * android:src and android:text.
 */
public class FunctionButtonCellView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;
    private final View redDotView;
    private final BadgeView badgeView;

    public FunctionButtonCellView(Context context) {
        this(context, null);
    }

    public FunctionButtonCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The density converts the dp sizes below into pixels.
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout iconLayout = new FrameLayout(context);
        iconView = new ImageView(context);
        iconLayout.addView(iconView, new FrameLayout.LayoutParams((int) (28 * density), (int) (28 * density), Gravity.CENTER));
        redDotView = new View(context);
        // The dot is drawn as an oval filled with a fixed color and starts hidden.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffd3321b);
        redDotView.setBackground(dot);
        redDotView.setVisibility(GONE);
        iconLayout.addView(redDotView, new FrameLayout.LayoutParams((int) (8 * density), (int) (8 * density), Gravity.TOP | Gravity.RIGHT));
        badgeView = new BadgeView(context);
        // The badge is added after the dot, so if both are shown it is drawn on top of the dot.
        iconLayout.addView(badgeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(13);
        addView(iconLayout, new LayoutParams((int) (40 * density), (int) (36 * density)));
        addView(textView);
        if (attrs != null) {
            // The array order gives the indices read below: 0 is src and 1 is text.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
            Drawable icon = a.getDrawable(0);
            // Attributes that are missing leave the icon empty and the text blank.
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
            CharSequence text = a.getText(1);
            if (text != null) {
                textView.setText(text);
            }
            // recycle returns the TypedArray for reuse, so it must not be read after this point.
            a.recycle();
        }
    }

    /**
     * Exposed so that callers can restyle the parts directly.
     */
    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTextView() {
        return textView;
    }

    public View getRedDotView() {
        return redDotView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void makeTextSmaller() {
        // The size is in sp, smaller than the default of 13.
        textView.setTextSize(11);
    }

    /** Count on the icon; 0 or less hides it. */
    public void setBadgeCount(int count) {
        badgeView.setBadgeCount(count);
    }

    public void showBadgeRed(boolean show) {
        redDotView.setVisibility(show ? VISIBLE : GONE);
    }
}
