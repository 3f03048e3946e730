/*
 * After the base page's content, adds a full-width WebView as tall as its content that loads the
 * action's target address. With no action or an empty target, no WebView is added.
 */
package com.syvemex.truspertips.fragment.journey;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * A check-up step's web page (a WebPage action, when the local how-to page is off): the action's texts over the
 * page its target names; the button reports the action done.
 */
public class JourneyWebPageFragment extends JourneyPageFragment {

    @Override
    protected void initData() {
        super.initData();
        if (actionData != null && !TextUtils.isEmpty(actionData.getTargetStr())) {
            WebView webView = new WebView(getContext());
            // A plain WebViewClient keeps followed links inside this WebView.
            webView.setWebViewClient(new WebViewClient());
            contentLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            webView.loadUrl(actionData.getTargetStr());
        }
    }
}
