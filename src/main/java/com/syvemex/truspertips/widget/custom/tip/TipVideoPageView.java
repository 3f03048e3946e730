/*
 * Plays a tip's video by loading the media item's large URL into a WebView built as the page
 * content, with the base page's caption line below it.
 */
package com.syvemex.truspertips.widget.custom.tip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;

/**
 * A video page of a tip, played in a web view (a YouTube page or the video file).
 */
public class TipVideoPageView extends BaseTipPageView {
    protected WebView webView;

    public TipVideoPageView(Context context) {
        super(context);
        type = TipPageFactory.TYPE_VIDEO;
    }

    public TipVideoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        type = TipPageFactory.TYPE_VIDEO;
    }

    @Override
    protected View getContentView() {
        webView = new WebView(getContext());
        // JavaScript is on so script-driven player pages can run; the plain WebViewClient keeps
        // link navigation inside this view, and the WebChromeClient lets the page use browser
        // features such as dialogs and full-screen requests.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        int height = getContext().getResources().getDisplayMetrics().widthPixels * 9 / 16;
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return webView;
    }

    @Override
    protected void bindData(MessageData data, MediaIdentifier mediaIdentifier) {
        super.bindData(data, mediaIdentifier);
        // No item or no large URL leaves whatever the view loaded last.
        if (mediaIdentifier != null && mediaIdentifier.getLargeURL() != null) {
            webView.loadUrl(mediaIdentifier.getLargeURL());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
