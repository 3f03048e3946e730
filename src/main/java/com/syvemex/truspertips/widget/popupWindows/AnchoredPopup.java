/*
 * Builds a padded, white, rounded card as the popup's content and places it on screen next to an
 * anchor. The constructor calls initWidget before setContentView, so subclasses fill
 * containerLayout there. showDialog measures the card to learn its size, picks above or below the
 * anchor, clamps the left edge to the screen and re-shows the popup there. isAbove records which
 * side was used.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * White rounded card shown next to an anchor view (below it, or above when there is no room or
 * showAbove is set). Subclasses fill containerLayout in initWidget. Base of the hint popups.
 */
public class AnchoredPopup extends PopupWindow {
    protected Context context;
    protected LinearLayout containerLayout;
    protected boolean showAbove = false;
    /**
     * Written by each showDialog call, so it reflects the last placement.
     */
    public boolean isAbove = false;
    /**
     * WRAP_CONTENT is negative, so showDialog treats it as measure-to-content; only positive
     * values become exact sizes.
     */
    protected int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public AnchoredPopup(Context context) {
        super(context);
        this.context = context;
        containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(12);
        containerLayout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(6));
        bg.setStroke(1, 0xffdddddd);
        containerLayout.setBackground(bg);
        // This runs inside the constructor, before a subclass's own field initializers, so
        // initWidget must not rely on fields the subclass initializes.
        initWidget();
        setContentView(containerLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected int dp(float v) {
        // Rounds to the nearest pixel: at density 1.5, a value of 12 becomes 18.5 and then 18.
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Fills containerLayout. */
    protected void initWidget() {
    }

    protected TextView addText(CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xff333333);
        view.setTextSize(14);
        containerLayout.addView(view);
        return view;
    }

    public void setPopupWidth(int width) {
        this.popupWidth = width;
        setWidth(width);
    }

    public int getPopupWidth() {
        return popupWidth;
    }

    public void setPopupHeight(int height) {
        this.popupHeight = height;
        setHeight(height);
    }

    public void setShowAbove(boolean above) {
        this.showAbove = above;
    }

    public void showDialog(View anchor) {
        showDialog(anchor, 0, 0);
    }

    /** Below the anchor (above when showAbove or no room), moved by xOff and yOff. */
    public void showDialog(View anchor, int xOff, int yOff) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        containerLayout.measure(
                popupWidth > 0 ? View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                popupHeight > 0 ? View.MeasureSpec.makeMeasureSpec(popupHeight, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int h = containerLayout.getMeasuredHeight();
        int w = containerLayout.getMeasuredWidth();
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // Flips above when the card would pass the screen bottom: an anchor top of 1800, anchor
        // height 100 and card height 300 on a 2000-pixel screen give 2200, so y becomes 1800 - 300
        // = 1500.
        isAbove = showAbove || loc[1] + anchor.getHeight() + h > screenHeight;
        // Keeps the card's left edge between 0 and screenWidth - w; a card wider than the screen
        // ends up at 0.
        int x = Math.max(0, Math.min(loc[0] + xOff, screenWidth - w));
        int y = isAbove ? loc[1] - h + yOff : loc[1] + anchor.getHeight() + yOff;
        // Dismissing first lets a popup already on screen be shown again at the new spot.
        if (isShowing()) {
            dismiss();
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /** Ends at the anchor's right edge instead of starting at its left edge. */
    public void showDialogLeft(View anchor) {
        containerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = popupWidth > 0 ? popupWidth : containerLayout.getMeasuredWidth();
        // An offset of anchor width minus card width lines up the right edges: a 200-wide anchor
        // and a 300-wide card shift the card 100 to the left.
        showDialog(anchor, anchor.getWidth() - w, 0);
    }
}
