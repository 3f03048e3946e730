/*
 * Shows one web page, the neck treatment how-to address read from the app config, in a WebView
 * built in code that stands in for a layout as the fragment's root view.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.utils.AppConfigHelper;

/**
 * The neck treatment's "How It Works" (RxTreatmentComponentsViewHolder.fitForNeckCream opens it without
 * arguments): the server's page for the neck treatment, whose address the app config names.
 */
public class HowItWorksFragment extends BasicFragment {
    protected WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        // rootView is assigned as well as returned, so any base-class code that reads rootView
        // sees this WebView.
        rootView = webView;
        return rootView;
    }

    @Override
    protected void initView() {
        // A plain WebViewClient makes followed links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        setTitle("How It Works");
        webView.loadUrl(AppConfigHelper.getTreatmentNeckRxHowToUrl());
    }

    @Override
    protected void setEvent() {
    }
}
