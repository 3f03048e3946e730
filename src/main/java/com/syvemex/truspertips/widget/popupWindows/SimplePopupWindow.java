/*
 * Tooltip popup made of a vertical rootLayout that holds the rounded bubble (containerLayout) and
 * a TriangleView, in an order set by aboveMode. The constructor builds the bubble, calls
 * initWidget for the content and then layoutTriangle, and every setter that moves the pointer
 * calls layoutTriangle again. showPopupAtLocation measures the content itself, computes a screen
 * position from the anchor, clamps it to the side margins and shows the window there. The width
 * comes from popupWidth, or after fitFullWidth from the screen width less marginOffset on each
 * side.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Tooltip bubble with a small triangle pointing at the anchor view. By default it shows above the
 * anchor (setAboveMode(false) puts it below) and holds one text; subclasses put their own
 * content into containerLayout in initWidget. A touch outside closes it unless
 * setNotOutSideDismiss was called.
 */
public class SimplePopupWindow extends PopupWindow {
    /**
     * Shared by the bubble background and the triangle, so the two read as one shape.
     */
    private static final int BUBBLE_COLOR = 0xff333333;

    protected Context context;
    protected LinearLayout rootLayout;
    protected LinearLayout containerLayout;
    protected TextView contentTextView;
    protected TriangleView triangleView;
    protected boolean aboveMode = true;
    /**
     * In pixels; 0 lets the bubble reach the screen edges.
     */
    protected int marginOffset;
    /**
     * Extra horizontal shift of the pointer in pixels, added to its margin.
     */
    protected int triangleXOff;
    protected int triangleGravity = Gravity.CENTER_HORIZONTAL;
    protected int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected boolean fullWidth;

    public SimplePopupWindow(Context context) {
        super(context);
        this.context = context;
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(10);
        containerLayout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(BUBBLE_COLOR);
        bg.setCornerRadius(dp(4));
        containerLayout.setBackground(bg);
        triangleView = new TriangleView(context);
        // initWidget runs inside this constructor, before a subclass's field initializers and
        // constructor body, so overrides may use only what is built above this line.
        initWidget();
        // Adds the bubble and pointer to rootLayout only after initWidget has filled the bubble.
        layoutTriangle();
        setContentView(rootLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Rounds to the nearest pixel. At density 2.625, dp(10) is 26.25 + 0.5 = 26.75, truncated to
     * 26.
     */
    protected int dp(float v) {
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Builds the bubble's content; the default is one white text. */
    protected void initWidget() {
        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(14);
        containerLayout.addView(contentTextView);
    }

    private void layoutTriangle() {
        // A child that is still attached would make addView throw, so both views are removed
        // before being re-added in the order aboveMode needs.
        rootLayout.removeAllViews();
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(dp(14), dp(7));
        tlp.gravity = triangleGravity;
        // LEFT and RIGHT keep the pointer 12dp plus triangleXOff from that edge of the bubble.
        // When centred, triangleXOff alone is a left margin that pushes the pointer right.
        if (triangleGravity == Gravity.LEFT) {
            tlp.leftMargin = dp(12) + triangleXOff;
        } else if (triangleGravity == Gravity.RIGHT) {
            tlp.rightMargin = dp(12) + triangleXOff;
        } else {
            tlp.leftMargin = triangleXOff;
        }
        // Above the anchor the pointer sits under the bubble and points down; below it, the
        // pointer sits on top and points up.
        triangleView.pointUp = !aboveMode;
        if (aboveMode) {
            rootLayout.addView(containerLayout);
            rootLayout.addView(triangleView, tlp);
        } else {
            rootLayout.addView(triangleView, tlp);
            rootLayout.addView(containerLayout);
        }
    }

    public void setAboveMode(boolean above) {
        this.aboveMode = above;
        layoutTriangle();
    }

    public void setNotOutSideDismiss() {
        // Clears both flags so a touch outside the window no longer closes it.
        setOutsideTouchable(false);
        setFocusable(false);
    }

    public void setContentText(CharSequence text) {
        // Null when a subclass's initWidget does not create the default text, in which case the
        // call does nothing.
        if (contentTextView != null) {
            contentTextView.setText(text);
        }
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

    public LinearLayout getContainerLayout() {
        return containerLayout;
    }

    public void setPopupWidth(int width) {
        this.popupWidth = width;
        // Also stored, because showPopupAtLocation sets the width again from popupWidth.
        setWidth(width);
    }

    /** Space kept between the screen edges and the bubble. */
    public void setMarginOffset(int offset) {
        this.marginOffset = offset;
    }

    public void setTriangleXOff(int xOff) {
        this.triangleXOff = xOff;
        layoutTriangle();
    }

    public void setTriangleGravity(int gravity) {
        this.triangleGravity = gravity;
        layoutTriangle();
    }

    /** Full screen width less the margins. */
    public void fitFullWidth() {
        // Read only in showPopupAtLocation, so it takes effect on the next show.
        fullWidth = true;
    }

    public void showPopupAtLocation(View anchor) {
        showPopupAtLocation(anchor, 0, 0);
    }

    /** Shows the bubble centred on anchor, above or below it, moved by xOff and yOff. */
    public void showPopupAtLocation(View anchor, int xOff, int yOff) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example: with a 1080 screen and marginOffset 20, full width gives 1040.
        int width = fullWidth ? screenWidth - 2 * marginOffset : popupWidth;
        setWidth(width);
        // Measured by hand because the position depends on the bubble's size before it is on
        // screen. A positive width is measured exactly; WRAP_CONTENT and other non-positive widths
        // are measured at most the screen width less the margins; height is unbounded.
        rootLayout.measure(
                width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * marginOffset, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = rootLayout.getMeasuredWidth();
        int h = rootLayout.getMeasuredHeight();
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // Centres on the anchor, then clamps into [marginOffset, screenWidth − marginOffset − w].
        // An anchor at x 100 that is 80 wide, a 300-wide bubble, a 1080 screen and margin 20 give
        // 100 + 40 − 150 = −10, clamped to 20.
        int x = loc[0] + anchor.getWidth() / 2 - w / 2 + xOff;
        x = Math.max(marginOffset, Math.min(x, screenWidth - marginOffset - w));
        // Above, the bubble's bottom meets the anchor's top; below, its top meets the anchor's
        // bottom; yOff shifts either.
        int y = aboveMode ? loc[1] - h + yOff : loc[1] + anchor.getHeight() + yOff;
        // A window that is already showing is closed first, so showAtLocation places it anew.
        if (isShowing()) {
            dismiss();
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /** The bubble's pointer. */
    protected static class TriangleView extends View {
        /**
         * Set by layoutTriangle from aboveMode.
         */
        boolean pointUp;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        TriangleView(Context context) {
            super(context);
            paint.setColor(BUBBLE_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth(), h = getHeight();
            // One Path is reset and reused on every draw instead of allocating a new one.
            path.reset();
            // Pointing up, the base runs along the bottom edge with the tip at top centre;
            // pointing down, the base runs along the top with the tip at bottom centre.
            if (pointUp) {
                path.moveTo(0, h);
                path.lineTo(w / 2f, 0);
                path.lineTo(w, h);
            } else {
                path.moveTo(0, 0);
                path.lineTo(w / 2f, h);
                path.lineTo(w, 0);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
