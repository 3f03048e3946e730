/*
 * Watches the window's visible frame from a CoordinatorLayout behavior and reports the soft
 * keyboard opening. The first layout of the child registers a global layout listener on the root
 * view. The parent's detach removes that listener and resets the flag, so a later layout registers
 * it again. Each layout pass compares the visible height with the root height and calls the
 * callback only when the height changed and the gap is large.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior of the comment toolbar at the bottom of a CoordinatorLayout: tells its callback when
 * the soft keyboard opens, with the visible height of the window and the display height.
 */
public class ToolbarBehavior extends CoordinatorLayout.Behavior<View> {

    public interface Callback {
        void onKeyboardShow(int visibleHeight, int displayHeight);
    }

    private Callback callback;
    /**
     * Guards against adding a second global layout listener on every layout of the child.
     */
    private boolean listening;
    /**
     * The visible height of the last layout pass. It is kept so the same keyboard state is not
     * reported again on every pass.
     */
    private int lastVisibleHeight;

    public ToolbarBehavior() {
    }

    public ToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        if (!listening) {
            listening = true;
            final View root = parent.getRootView();
            final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    root.getWindowVisibleDisplayFrame(rect);
                    int visibleHeight = rect.height();
                    int displayHeight = root.getHeight();
                    // The keyboard counts as open when it hides more than a quarter of the window.
                    if (visibleHeight != lastVisibleHeight && displayHeight - visibleHeight > displayHeight / 4) {
                        if (callback != null) {
                            callback.onKeyboardShow(visibleHeight, displayHeight);
                        }
                    }
                    lastVisibleHeight = visibleHeight;
                }
            };
            root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    v.removeOnAttachStateChangeListener(this);
                    // Clearing the flag lets the listener be set up again if the parent is
                    // attached and laid out later.
                    listening = false;
                }
            });
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }
}
