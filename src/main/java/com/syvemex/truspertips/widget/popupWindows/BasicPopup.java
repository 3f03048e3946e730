/*
 * Provides a full-screen, transparent popup shell whose content area sits inside one of three
 * inflated layouts. Each constructor calls selectRootView, which inflates rootView and then
 * initIds. initIds looks up the optional cancel, container, content and shadow views and calls the
 * initWidget hook. Subclasses fill contentLayout, for example through inflateContentView, and can
 * adjust things in setBeforeShow just before show displays the window. Touches outside the
 * content's vertical span dismiss the popup unless touchOutsideDismiss is cleared.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syvemex.truspertips.R;

public class BasicPopup extends PopupWindow implements View.OnClickListener {
    protected Context context;

    protected View rootView;

    protected View cancelView, cancel2View, container, shadow;
    protected LinearLayout contentLayout;

    /**
     * When false, the root touch listener consumes touches without dismissing, so only the cancel
     * views or code can close the popup.
     */
    protected boolean touchOutsideDismiss = true;

    @SuppressWarnings("deprecation")
    public BasicPopup(Context context) {
        super(context);
        this.context = context;
        selectRootView(0);
    }

    public BasicPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        selectRootView(0);
    }

    public BasicPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        selectRootView(0);
    }

    public BasicPopup(Context context, boolean useNewLayout) {
        super(context);
        this.context = context;
        selectRootView(useNewLayout ? 1 : 0);
    }

    /**
     * The constructors here only pass 0 or 1. Type 2, the bottom layout, must come from a subclass
     * or a direct call, and any other value falls back to the default layout.
     */
    protected void selectRootView(int type) {
        if (type == 1) {
            useNewLayout();
        } else if (type == 2) {
            useBottomLayout();
        } else {
            useDefaultLayout();
        }
    }

    /**
     * Each looked-up view may be null when the chosen layout lacks it. initWidget runs from the
     * superclass constructor, so a subclass override runs before the subclass's own field
     * initializers.
     */
    protected void initIds() {
        cancelView = findViewById(R.id.cancel);
        cancel2View = findViewById(R.id.cancel2);
        container = findViewById(R.id.container);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        if (cancelView != null) {
            cancelView.setOnClickListener(this);
        }
        if (cancel2View != null) {
            cancel2View.setOnClickListener(this);
        }
        shadow = findViewById(R.id.shadow);
        initWidget();
    }

    protected void useDefaultLayout() {
        rootView = LayoutInflater.from(context).inflate(R.layout.popupwindows_basic, null);
        initIds();
    }

    /**
     * 使用新样式
     */
    public void useNewLayout() {
        rootView = LayoutInflater.from(context).inflate(R.layout.popupwindows_basic_new, null);
        initIds();
    }

    /**
     * 使用底部显示样式
     */
    public void useBottomLayout() {
        rootView = LayoutInflater.from(context).inflate(R.layout.popupwindows_basic_new_bottom, null);
        initIds();
        // Only the bottom layout sets an animation style; the other two keep the window's default.
        setAnimationStyle(R.style.AnimBottom);
    }

    /**
     * Ids of 0 or below are ignored, and any inflation exception is swallowed, which leaves
     * contentLayout unchanged.
     */
    protected void inflateContentView(int id) {
        if (id <= 0) {
            return;
        }
        try {
            LayoutInflater.from(context).inflate(id, contentLayout);
        } catch (Exception e) {

        }
    }

    public void show(View v) {
        // Showing while already visible closes the window first, so show can be called again to
        // re-display with fresh settings.
        if (isShowing()) {
            dismiss();
        }
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (!touchOutsideDismiss)
                    return true;
                // The content's on-screen top is compared with the touch's y taken from rootView.
                // For example, with a top of 600 and a height of 400, a release at 500 or 1100
                // dismisses, while one at 800 does not.
                int[] position = new int[2];
                contentLayout.getLocationOnScreen(position);
                int height = position[1];
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > height + contentLayout.getHeight()) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        if (cancelView != null) {
            cancelView.setOnClickListener(this);
        }
        setBeforeShow(v);
        // Full-size width and height with NO_GRAVITY at 0,0 make the transparent window cover the
        // area anchored by v.
        showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Both cancel views go through close, so a subclass can override close to change what
        // cancelling does.
        if (v == cancelView || v == cancel2View) {
            close();
        }
    }

    protected void close() {
        dismiss();
    }

    public void hideCancelView() {
        if (cancelView != null) {
            cancelView.setVisibility(View.GONE);
        }
        if (cancel2View != null) {
            cancel2View.setVisibility(View.GONE);
        }
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public void setTouchOutsideDismiss(boolean disMiss) {
        this.touchOutsideDismiss = disMiss;
    }

    /**
     * Only acts when the root has exactly one child. It assumes that child's layout params are
     * FrameLayout params and changes them in place.
     */
    public void setPopupGravity(int gravity) {
        if (rootView instanceof ViewGroup) {
            if (((ViewGroup) rootView).getChildCount() == 1) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((ViewGroup) rootView)
                        .getChildAt(0).getLayoutParams();
                params.gravity = gravity;
            }
        }
    }

    public void setShadowVisible(boolean isVisible) {
        if (shadow != null) {
            shadow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setBeforeShow(View v) {

    }

    protected void initWidget() {

    }

    /**
     * The cast is unchecked, so a wrong type parameter fails at the caller. Before a layout is
     * inflated this returns null.
     */
    protected <V extends View> V findViewById(int id) {
        if (rootView != null) {
            return (V) rootView.findViewById(id);
        }
        return null;
    }
}
