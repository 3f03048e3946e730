/*
 * Base for the content part of a feed post; subclasses set their own root view. setData stores the
 * post before calling bindData, so subclass click handlers can read it from mData. Root taps go to
 * onRootViewClick, and the width fields tell subclasses how much space they may lay out in.
 */
package com.syvemex.truspertips.widget.custom.postpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.widget.custom.BasicDataView;

/**
 * Base of the content part of a post in the feed (a shared tip, images, a vote, a product). The
 * post is kept as mData and as the root view's tag; bindData gets what PostPageFactory found for
 * the post. A tap on the root calls onRootViewClick.
 */
public class PostPageView extends BasicDataView<Object> {
    protected int viewWidth;
    /**
     * Screen width in pixels, read once at construction; subclasses fall back to it when no view
     * width was set.
     */
    protected int screenWidth;

    public PostPageView(Context context) {
        super(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public PostPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Width available to the page, in pixels. */
    public void setViewWidth(int width) {
        this.viewWidth = width;
    }

    /** Binds the post and the content found for it. */
    public void setData(MessageData messageData, Object content) {
        mData = messageData;
        // Subclasses set the root in their constructors; the check covers a page that never set
        // one.
        if (mRootView != null) {
            mRootView.setTag(messageData);
        }
        // Runs after mData is set, so bindData and the listeners it creates see the new post.
        bindData(content);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void bindData(Object content) {
    }

    protected void onRootViewClick() {
    }

    @Override
    public void onClick(View v) {
        // Clicks on other views keep the base class's handling.
        if (v == mRootView) {
            onRootViewClick();
        } else {
            super.onClick(v);
        }
    }
}
