/*
 * Gives dialog-style pages a shared frame with cancel buttons, or leaves a subclass's own layout
 * in place. onCreate decides which one to use: the frame is loaded when popupMode is set, or when
 * no setContentView call happened before super.onCreate, which the setContentView override
 * records. After loading the frame, onCreate hands content_layout, or a substitute it creates, to
 * initContentView. initView then runs initWidget, which binds the cancel buttons to close().
 */
package com.syvemex.truspertips.activity.addtip;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;

/**
 * Base of the dialog-like pages. In popup mode (or when the subclass set no layout of its own)
 * the page shows setLayout()'s frame (popupwindows_basic_new: container, content_layout, cancel,
 * cancel2) and initContentView fills content_layout. Otherwise the subclass's own layout is kept.
 * initView runs initWidget; cancel buttons run close().
 */
public abstract class BasicPopupActivity extends BasicActivity implements View.OnClickListener {

    protected Context context;
    protected boolean popupMode;
    protected View container;
    protected LinearLayout contentLayout;
    protected View contentView;
    protected View cancelView;
    protected View cancel2View;

    /**
     * Set by the setContentView override and read in onCreate to tell whether the subclass already
     * chose a layout.
     */
    private boolean contentViewSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // Subclasses must set popupMode, or call setContentView, before super.onCreate for this
        // check to see it; when the frame is loaded, it replaces any layout set before.
        if (popupMode || !contentViewSet) {
            setLayout();
            container = findViewById(R.id.container);
            View layout = findViewById(R.id.content_layout);
            // A content_layout that is not a LinearLayout gets a new vertical LinearLayout added
            // inside it. If content_layout is missing or not a ViewGroup, the new layout goes into
            // the window's content view instead, so initContentView always receives a
            // LinearLayout.
            if (layout instanceof LinearLayout) {
                contentLayout = (LinearLayout) layout;
            } else {
                contentLayout = new LinearLayout(this);
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                ViewGroup parent = layout instanceof ViewGroup ? (ViewGroup) layout : (ViewGroup) findViewById(android.R.id.content);
                parent.addView(contentLayout);
            }
            // Without a container view, contentLayout stands in for it, so container is never null
            // once the frame is shown.
            if (container == null) {
                container = contentLayout;
            }
            initContentView(contentLayout);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Recorded before delegating, so setLayout's own call also counts as a layout having been
        // set.
        contentViewSet = true;
        super.setContentView(layoutResID);
    }

    /** Sets the popup frame; subclasses pick their frame layout. */
    protected void setLayout() {
        setContentView(R.layout.popupwindows_basic_new);
    }

    /** Fills the popup's content layout; called only when the popup frame is shown. */
    protected void initContentView(LinearLayout contentLayout) {
    }

    @Override
    protected void initView() {
        initWidget();
    }

    /** Binds the frame's cancel buttons; subclasses bind their own views after calling super. */
    protected void initWidget() {
        cancelView = findViewById(R.id.cancel);
        cancel2View = findViewById(R.id.cancel2);
        if (cancelView != null) {
            cancelView.setOnClickListener(this);
        }
        if (cancel2View != null) {
            cancel2View.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setEvent() {
    }

    @Override
    public void onClick(View v) {
        // Both cancel buttons close the page; a subclass that overrides onClick has to call super
        // to keep this.
        if (v == cancelView || v == cancel2View) {
            close();
        }
    }

    protected void hideTopCancelView() {
        if (cancelView != null) {
            cancelView.setVisibility(View.GONE);
        }
    }

    /** Closes the popup; subclasses add what must happen on close. */
    protected void close() {
        // The soft keyboard is hidden before the page finishes; subclasses that extend close
        // should call super so the page still ends.
        hideSoftKeyboard();
        finish();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
