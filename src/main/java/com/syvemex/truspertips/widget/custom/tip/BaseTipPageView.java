/*
 * Builds, in the constructor, a vertical root holding the subclass's content view and a hidden
 * caption line, and hands it to setRootView. Binding goes through setData, which stores the tip in
 * mData and the page's media item before calling the two-argument bindData. Subclasses override
 * that bindData, call super to update the caption, then fill their own content. The parent class's
 * one-argument bindData routes to the same path using the stored media item.
 */
package com.syvemex.truspertips.widget.custom.tip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.widget.custom.BasicDataView;

/**
 * Base of one page of a tip (a picture, a video, a product...): the subclass's content view
 * (getContentView) with the page's caption under it. The tip is mData; bindData gets the tip and
 * the page's media item.
 */
public abstract class BaseTipPageView extends BasicDataView<Object> {
    protected MediaIdentifier mediaIdentifier;
    /** The item a page shows when it differs from the page's own media (e.g. the first product). */
    protected MediaIdentifier identifier;
    protected TextView captionView;
    protected WebView captionWebView;
    /**
     * Page kind, assigned by each subclass constructor after this class's constructor has run.
     */
    protected int type;

    public BaseTipPageView(Context context) {
        super(context);
        buildRoot(context);
    }

    public BaseTipPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildRoot(context);
    }

    private void buildRoot(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Called from this constructor, before any subclass constructor body or field initializer
        // runs: subclass fields are still null or zero inside getContentView, and a subclass field
        // assigned there must have no initializer or the initializer would reset it afterwards.
        View content = getContentView();
        // A null content leaves only the caption in the page.
        if (content != null) {
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        captionView = new TextView(context);
        // 12dp in pixels on the sides and half of it above and below: at density 3 that is 36 px
        // and 18 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        captionView.setPadding(pad, pad / 2, pad, pad / 2);
        captionView.setVisibility(GONE);
        root.addView(captionView);
        setRootView(root);
    }

    /** The page's own content; inflated once, before initView. */
    protected abstract View getContentView();

    @Override
    protected void initView() {
    }

    /** Page kind, as in TipPageFactory. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TextView getCaptionView() {
        return captionView;
    }

    public WebView getCaptionWebView() {
        return captionWebView;
    }

    public MediaIdentifier getMediaIdentifier() {
        return mediaIdentifier;
    }

    /** Binds the tip and this page's media item. */
    public void setData(MessageData data, MediaIdentifier mediaIdentifier) {
        mData = data;
        // Stored before binding so later one-argument bindData calls use the same item.
        this.mediaIdentifier = mediaIdentifier;
        bindData(data, mediaIdentifier);
    }

    /** As setData, for the vertical tip page. */
    public void setDataInVerticalTip(MessageData data, MediaIdentifier mediaIdentifier) {
        setData(data, mediaIdentifier);
    }

    @Override
    protected void bindData(Object data) {
        // Data of any other type is ignored.
        if (data instanceof MessageData) {
            bindData((MessageData) data, mediaIdentifier);
        }
    }

    protected void bindData(MessageData data, MediaIdentifier mediaIdentifier) {
        String caption = mediaIdentifier == null ? null : mediaIdentifier.getCaption();
        captionView.setText(caption);
        // Hidden when the item or its caption is missing or empty, so an absent caption takes no
        // space.
        captionView.setVisibility(TextUtils.isEmpty(caption) ? GONE : VISIBLE);
    }
}
