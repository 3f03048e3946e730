/*
 * Consumes every ACTION_DOWN so that later events of the gesture reach this view. On ACTION_UP it
 * reports the touch point relative to its own size, but only when both its canDrag flag and the
 * listener's canDrag() are true. Other events go to FrameLayout handling.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Area of a photo on which products can be tagged: a tap (when AddTagProductListener.canDrag
 * allows editing) reports the tapped point as fractions of the area's width and height.
 */
public class TaggedProductContainer extends FrameLayout {

    public interface AddTagProductListener {
        void addTagProduct(TaggedProductContainer parentView, double relativeX, double relativeY);

        boolean canDrag();
    }

    protected AddTagProductListener addTagProductListener;
    /**
     * false by default, so taps report nothing until setCanDrag(true) is called.
     */
    protected boolean canDrag;

    public TaggedProductContainer(Context context) {
        super(context);
    }

    public TaggedProductContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAddTagProductListener(AddTagProductListener listener) {
        this.addTagProductListener = listener;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Without claiming the down event, no ACTION_UP would be delivered to this view.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && canDrag && addTagProductListener != null
                && addTagProductListener.canDrag() && getWidth() > 0 && getHeight() > 0) {
            // Example: a tap at (300, 150) in a 600 by 600 area reports 0.5 and 0.25.
            addTagProductListener.addTagProduct(this, event.getX() / getWidth(), event.getY() / getHeight());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
