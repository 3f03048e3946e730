/*
 * RelativeLayout that reports every size change to an optional OnResizeListener, after the normal
 * size handling has run.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CusRelativeLayout extends RelativeLayout {
    private OnResizeListener mListener;

    public void setOnResizeListener(OnResizeListener listener) {
        mListener = listener;
    }

    public CusRelativeLayout(Context context) {
        super(context);
    }

    public CusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        if (mListener != null) {
            // Arguments are passed in the order new width, new height, old width, old height.
            mListener.OnResize(xNew, yNew, xOld, yOld);
        }
    }

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }
}
