/*
 * Gives a listener first look at every touch event heading for the children. If it returns true
 * the layout intercepts: the children get a cancel and the rest of the gesture goes to this
 * layout's own onTouchEvent. Otherwise normal LinearLayout interception applies.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout inside a horizontal scroller that offers its touches to a listener first; a
 * listener returning true takes the touch from the children.
 */
public class LinearLayoutForHorizontalScrollView extends LinearLayout {

    /**
     * Return true to claim the touch from the children.
     */
    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    private MyOnTouchListener myOnTouchListener;

    public LinearLayoutForHorizontalScrollView(Context context) {
        super(context);
    }

    public LinearLayoutForHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyOnTouchListener(MyOnTouchListener listener) {
        this.myOnTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (myOnTouchListener != null && myOnTouchListener.onTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
