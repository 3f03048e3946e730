/*
 * NestedScrollView that tells a listener both when the scroll position changes and when scrolling
 * stops after the finger lifts. It detects the stop by rereading getScrollY every delay ms until
 * two readings match. When quick scroll-to-top is enabled and the content is scrolled down,
 * touches in the top strip of the view are taken from the children, and lifting the finger there
 * scrolls back to the top. IllegalArgumentException from the base touch handling is caught and
 * treated as an unhandled event. The view can also ask its parent not to intercept touches.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import com.syvemex.truspertips.utils.TrusperUtils;

public class CustomNestedScrollView extends NestedScrollView {
    private static final String TAG = "CustomNestedScrollView";
    private OnScrollChangedListener onScrollChangedListener;
    /**
     * Polling interval, in milliseconds, between scroll-position readings in checkScrollState.
     */
    private long delay = 100;
    /**
     * Last scroll position read; shared by checkScrollState and its runnable to decide whether
     * scrolling has stopped.
     */
    private int lastY;
    private Runnable stateCheckRunnable;
    private boolean enableQuickScrollToTop;
    /**
     * Scroll distance in pixels beyond which the top-strip shortcut is active; computed lazily
     * from 60dp, because it needs the context's density.
     */
    private int skipScrollY;
    private boolean disallowParentIntercept;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    public OnScrollChangedListener getOnScrollChangedListener() {
        return onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        /**
         * @param view     {@link CustomNestedScrollView}
         * @param leftX    See {@code ScrollView#onScrollChanged(int, int, int, int)}
         * @param topY     See {@code ScrollView#onScrollChanged(int, int, int, int)}
         * @param oldLeftX See {@code ScrollView#onScrollChanged(int, int, int, int)}
         * @param oldTopY  See {@code ScrollView#onScrollChanged(int, int, int, int)}
         */
        void onScrollChanged(CustomNestedScrollView view, int leftX, int topY,
                             int oldLeftX, int oldTopY);

        void onScrollStopped(CustomNestedScrollView scrollView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stop detection starts on every finger lift, even when the top-strip shortcut then takes
        // the event.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            checkScrollState();
        }
        // Consuming the whole gesture, including ACTION_DOWN, makes sure this view also gets the
        // ACTION_UP. Posting the scroll runs it after the current touch event has been handled.
        if (shouldInterceptTopBarClick(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                post(() -> scrollToTop());
            }
            return true;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ie) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (shouldInterceptTopBarClick(ev)) {
            return true;
        }
        // The request is made on every intercept call, because a parent clears the flag when a new
        // gesture begins.
        if (disallowParentIntercept) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ie) {
            return false;
        }
    }

    /**
     * Start rechecking the scroll state until the scroll position stops changing.
     */
    protected void checkScrollState() {
        // The runnable is created once and reused. Example: the finger lifts at 500, the next
        // reading is 620 so it polls again, then two readings of 650 in a row call
        // onScrollStopped.
        if (stateCheckRunnable == null)
            stateCheckRunnable = new Runnable() {
                @Override
                public void run() {
                    final int scrollY = getScrollY();
                    if (lastY == scrollY) {
                        if (onScrollChangedListener != null)
                            onScrollChangedListener
                                    .onScrollStopped(CustomNestedScrollView.this);
                    } else {
                        lastY = scrollY;
                        postDelayed(this, delay);
                    }
                }
            };
        lastY = getScrollY();
        postDelayed(stateCheckRunnable, delay);
    }

    public void setEnableQuickScrollToTop(boolean enable) {
        enableQuickScrollToTop = enable;
    }

    /**
     * Replaces any running fling with a zero-velocity one, then animates back to the top.
     */
    public void scrollToTop() {
        fling(0);
        smoothScrollTo(0, 0);
    }

    /**
     * True when quick scroll-to-top is enabled, the view is scrolled past skipScrollY, and the
     * touch falls within the top 40dp of the visible area. The touch's raw coordinates are
     * compared with the view's global visible rect. Example: at density 3 the strip is 120px tall
     * and becomes active after 180px of scroll.
     */
    protected boolean shouldInterceptTopBarClick(MotionEvent ev) {
        if (enableQuickScrollToTop) {
            if (skipScrollY <= 0) {
                skipScrollY = TrusperUtils.dip2px(getContext(), 60);
            }
            if (getScrollY() >= skipScrollY) {
                final int x = (int) ev.getRawX();
                final int y = (int) ev.getRawY();
                Rect rect = new Rect();
                getGlobalVisibleRect(rect);
                // only the top 40dp of the visible area counts as the top bar
                rect.bottom = rect.top + TrusperUtils.dip2px(getContext(), 40);
                if (rect.contains(x, y))
                    return true;
            }
        }
        return false;
    }

    public void setDisallowParentIntercept(boolean disallowParentIntercept) {
        this.disallowParentIntercept = disallowParentIntercept;
    }
}
