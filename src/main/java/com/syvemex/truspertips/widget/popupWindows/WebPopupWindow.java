/*
 * Shows a web page in a popup with a title row above it. initWidget puts the title and a
 * JavaScript-enabled WebView, half the screen tall, into contentLayout. setUrl, setTitleStr and
 * setType adjust them, and showDialog loads the stored address before showing the popup.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A web page in a popup, with an optional title; type 2 makes the page fill most of the screen.
 */
public class WebPopupWindow extends BasicPopup {
    protected WebView webView;
    protected TextView titleText;
    protected String url;
    protected int type;

    public WebPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        titleText = new TextView(context);
        titleText.setTextSize(17);
        titleText.setPadding(30, 30, 30, 10);
        webView = new WebView(context);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (contentLayout != null) {
            contentLayout.addView(titleText);
            // The height is half the screen height in pixels, so a 1920 px screen gives 960 px.
            contentLayout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (context.getResources().getDisplayMetrics().heightPixels * 0.5f)));
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleStr(String title) {
        titleText.setText(title);
        titleText.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setType(int type) {
        this.type = type;
        // Only type 2 changes the height, to three quarters of the screen (1920 px gives 1440).
        // Other values leave the height as it is, even after a 2.
        if (type == 2) {
            webView.getLayoutParams().height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.75f);
        }
    }

    public void showDialog(View parent) {
        // With no address set, the popup shows whatever the WebView last loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
        show(parent);
    }
}
