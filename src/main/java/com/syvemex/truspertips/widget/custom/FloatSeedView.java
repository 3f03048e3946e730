/*
 * Builds a floating pill badge that shows a value and, when unfolded, a message beside it. It is
 * added by one of the embedInWindow overloads and starts GONE until showOnce makes it visible.
 * unfold and fold only toggle the message, and the unfolded flag remembers which state is shown.
 * foldRunnable is posted on the view's queue for auto-folding, and only one fold stays pending
 * because autoFold removes the earlier one.
 */
package com.syvemex.truspertips.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Floating coin badge at the screen edge. It unfolds to show a message (e.g. coins just earned)
 * and folds back to the coin count after the auto-fold delay. With setShowOnce, showOnce shows
 * its message only the first time.
 */
public class FloatSeedView extends LinearLayout {
    private final TextView valueView;
    private final TextView textView;
    private boolean unfolded;
    private boolean showOnce;
    /**
     * Set on the first showOnce call. Together with showOnce it blocks every later message.
     */
    private boolean shown;
    /**
     * Default 5 seconds. Values of zero or less turn auto-folding off.
     */
    private int autoFoldDelaySeconds = 5;
    /**
     * Kept in a field so that autoFold can remove the exact pending instance.
     */
    private final Runnable foldRunnable = this::fold;

    public FloatSeedView(Context context) {
        this(context, null);
    }

    public FloatSeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        // 8dp is converted to pixels and used for the horizontal padding, with half of it
        // vertically. Three times it becomes the corner radius.
        setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xeeffffff);
        bg.setCornerRadius(pad * 3);
        setBackground(bg);
        valueView = new TextView(context);
        valueView.setTextSize(14);
        textView = new TextView(context);
        textView.setTextSize(13);
        textView.setPadding(pad, 0, 0, 0);
        textView.setVisibility(GONE);
        addView(valueView);
        addView(textView);
        // Tapping the badge switches between folded and unfolded.
        setOnClickListener(v -> toggleShow());
    }

    /** Adds a FloatSeedView over the activity's content (bottom-right unless params say else). */
    public static FloatSeedView embedInWindow(Activity activity, View anchor, ViewGroup.LayoutParams params) {
        FloatSeedView view = new FloatSeedView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // By default the badge sits at the bottom right with 16dp margins and 80dp (16dp × 5)
        // above the bottom edge.
        if (params == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
            int margin = (int) (16 * activity.getResources().getDisplayMetrics().density);
            lp.setMargins(margin, margin, margin, margin * 5);
            params = lp;
        }
        // If the activity has no content view, the badge is built but never added.
        if (content != null) {
            content.addView(view, params);
        }
        // Added hidden, so nothing shows until showOnce is called.
        view.setVisibility(GONE);
        return view;
    }

    /** Adds a FloatSeedView to container (bottom-right unless params say else). */
    public static FloatSeedView embedInWindow(ViewGroup container, View anchor, ViewGroup.LayoutParams params) {
        FloatSeedView view = new FloatSeedView(container.getContext());
        if (params == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
            int margin = (int) (16 * container.getResources().getDisplayMetrics().density);
            lp.setMargins(margin, margin, margin, margin * 5);
            params = lp;
        }
        // Unlike the activity overload, this one always adds the badge to the given container.
        container.addView(view, params);
        view.setVisibility(GONE);
        return view;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setShowOnce(boolean showOnce) {
        this.showOnce = showOnce;
    }

    /** Seconds before an unfolded message folds again; 0 keeps it open. */
    public void setAutoFoldDelay(int seconds) {
        this.autoFoldDelaySeconds = seconds;
    }

    /** Shows text with value unfolded (only the first time when showOnce is set). */
    public void showOnce(String text, String value) {
        // With showOnce off, every call shows the message again.
        if (showOnce && shown) {
            return;
        }
        shown = true;
        setVisibility(VISIBLE);
        valueView.setText(value);
        textView.setText(text);
        unfold();
        // For example, a delay of 5 posts a fold after 5000 ms. A delay of 0 leaves the message
        // open until the user taps.
        if (autoFoldDelaySeconds > 0) {
            autoFold(autoFoldDelaySeconds * 1000L);
        }
    }

    public void toggleShow() {
        if (unfolded) {
            fold();
        } else {
            unfold();
        }
    }

    public boolean canAutoFold() {
        return unfolded && autoFoldDelaySeconds > 0;
    }

    public void autoFold(long delayMillis) {
        // Any pending fold is removed first, so a new message restarts the countdown.
        removeCallbacks(foldRunnable);
        postDelayed(foldRunnable, delayMillis);
    }

    private void unfold() {
        unfolded = true;
        // An empty message stays hidden even when unfolded, so only the value shows.
        textView.setVisibility(textView.length() > 0 ? VISIBLE : GONE);
    }

    private void fold() {
        unfolded = false;
        // Folding hides only the message, and the badge itself stays visible.
        textView.setVisibility(GONE);
    }
}
