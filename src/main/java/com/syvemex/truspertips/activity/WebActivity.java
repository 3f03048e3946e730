/*
 * Hosts a WebView that loads the URL, title, layout type and optional request headers from the
 * starting intent, and turns certain links tapped in the page into native screens. initView finds
 * the views. initData loads the page, sets up the title bar by type, and configures the WebView
 * with JavaScript, DOM storage, the app's user agent and cookies. setEvent attaches the click
 * handlers and the chrome client. MyWebViewClient checks each navigation against app schemes and
 * deep links before handing it to other apps or the WebView, and MyWebChromeClient mirrors the
 * page title, load progress and location requests.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addfriend.MLMAddFriendsActivity;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.http.BaseHttpHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.popupWindows.GeneralSharePopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebActivity extends BasicActivity implements View.OnClickListener {

    private WebView webView;
    /**
     * The title-bar layout from the "type" extra: 1 shows a white close label with a browser-style
     * back image, 2 shows the close label and hides back, and any other value keeps the default
     * bar.
     */
    private int type;
    private ProgressBar progressBar;
    /**
     * The caller's class name from the intent; the addfriend link uses it to tell whether
     * MLMAddFriendsActivity opened this page.
     */
    private String fromClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webactivity);
        super.onCreate(savedInstanceState);
        fromClass = getIntent().getStringExtra(Constants.INTENT_CLASS_NAME);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        title = (TextView) findViewById(R.id.comment_title_text);
        rightText = (TextView) findViewById(R.id.comment_title_right_text);
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        right.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        String weburl = getIntent().getStringExtra("weburl");
        title.setText(getIntent().getStringExtra("title"));
        type = getIntent().getIntExtra("type", 0);
        // An optional map of headers sent with this initial load; without it the URL loads
        // plainly, and a missing or empty URL loads nothing.
        Map<String, String> extraHeaders = (Map<String, String>) getIntent().getSerializableExtra("extraHeaders");
        if (!TextUtils.isEmpty(weburl)) {
            if (extraHeaders != null) {
                webView.loadUrl(weburl, extraHeaders);
            } else {
                webView.loadUrl(weburl);
            }
        }
        if (type == 1) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(R.string.close);
            rightText.setTextColor(Color.WHITE);
            rightText.setBackgroundColor(Color.TRANSPARENT);
            back.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.back_button_for_mobile_browser));
        } else if (type == 2) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(R.string.close);
            back.setVisibility(View.GONE);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());

        TrusperUtils.setWebViewUserAgent(webView);
        TrusperUtils.setWebViewCookiesFromToken(getContext());
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        webView.setWebChromeClient(new MyWebChromeClient());
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and the left label always close the page. The right label closes it only while it
        // shows the close string, compared ignoring case, so any other text on it does nothing
        // here.
        if (v == back || v == leftText) {
            finish();
        }
        if (v == rightText) {
            if (getString(R.string.close).equalsIgnoreCase(rightText.getText().toString())) {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        callHiddenWebViewMethod("onPause");
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it, so the
     * WebView pauses and resumes with the activity. Lookup and invocation failures are only
     * logged, and the activity carries on.
     */
    private void callHiddenWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        callHiddenWebViewMethod("onResume");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key is handled. A page with history steps back and
        // consumes the key; otherwise the activity finishes and the key still goes to the base
        // handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {// 表示按返回键
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Checks the URL against the app's own links in a fixed order. Each branch that returns
         * true keeps the WebView from loading the URL, and a branch that cannot use its data falls
         * through to the deep-link and external-app checks below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme.equals("trusper") && "contest".equals(uri.getHost())) {
                String title = uri.getQueryParameter("title");
                String weburl = uri.getQueryParameter("url");

                Intent intent = new Intent();
                intent.setClass(getActivity(), WebActivity.class);
                HashMap<String, String> headers = new HashMap<>();
                Configuration config = getResources().getConfiguration();
                Locale en = config.locale;
                BaseHttpHelper.setRequestHeader(headers);
                headers.put("Authorization", "Bearer " + SystemApi.TOKEN_STR);
                intent.putExtra("weburl", weburl);
                intent.putExtra("title", title);
                startActivity(intent);
                return true;
            } else if (scheme.equals("trusper") && "share".equals(uri.getHost())) {
                GeneralSharePopupWindow window = new GeneralSharePopupWindow(getActivity());
                window.setSharedContentType(0);
                window.setShareContent(uri.getQueryParameter("u"));
                window.setShareImageLink(uri.getQueryParameter("i"));
                window.setShareTitle(uri.getQueryParameter("t"));
                window.showDialog(webView);
                return true;
            } else if (scheme.equals("trusper") && "addfriend".equals(uri.getHost())) {

                // If this page was opened from the add-friends screen, the link logs both
                // analytics events with From set to Link and returns to that screen by finishing;
                // otherwise it opens the add-friends screen with from set to Link.
                if (!TextUtils.isEmpty(fromClass) && fromClass.equalsIgnoreCase(MLMAddFriendsActivity.class.getName())) {

                    Map<String, String> params = new HashMap<>();
                    params.put("From", "Link");
                    GlobalAnalytics.getInstance().log("CLICK_INVITE_FRIEND_BUTTON", params);

                    Map<String, String> params2 = new HashMap<>();
                    params2.put("From", "Link");
                    GlobalAnalytics.getInstance().log("ADD_FRIEND_VIEW_SHOWN", params2);

                    finish();
                } else {
                    Intent intent = new Intent(getActivity(), MLMAddFriendsActivity.class);
                    intent.putExtra("from", "Link");
                    getActivity().startActivity(intent);
                }

                return true;
            } else if (scheme.equals("trusper") && "profile2".equals(uri.getHost())) {
                long userId = -1;
                try {
                    String path = uri.getPath();
                    userId = Long.parseLong(path.substring(1));
                } catch (Exception e) {

                }
                if (userId > -1) {
                    IntentManager.User.viewUserProfile(getContext(), userId);
                    return true;
                }
            } else if (scheme.equals("com.syvemex.trusper") && !TextUtils.isEmpty(uri.getQuery())) {
                // Every non-digit in the query is dropped, so a query of tipId=4521 gives 4521 and
                // opens that tip; a query with no digits gives -1 and falls through.
                String tipDigits = uri.getQuery().replaceAll("\\D+", "");
                long tipId = TextUtils.isEmpty(tipDigits) ? -1 : Long.parseLong(tipDigits);
                if (tipId > -1) {
                    Intent intent = IntentManager.Tip.generateNormalViewTipIntent(getActivity());
                    intent.putExtra("tipId", tipId);
                    startActivity(intent);
                    return true;
                }
            }

            // Other links are mapped to a local deep link. Only app schemes are acted on, and the
            // original uri, not the converted one, is passed to the starter.
            Uri target = DeepLinkHelper.convertToLocalDeepLink(uri, true);
            if (target != null) {
                LogUtils.d(TAG, "Convert from " + uri + " to local: " + target.toString());
                String targetScheme = target.getScheme();
                String targetHost = target.getHost();
                if ("trusper".equalsIgnoreCase(targetScheme) || "com.syvemex.truspertips".equalsIgnoreCase(targetScheme)) {
                    // PayPal approval and cancellation results close this page even when no screen
                    // was started for them.
                    boolean isPaypalResult = "PAYPALAPPROVED".equalsIgnoreCase(targetHost) || "PAYPALCANCELED".equalsIgnoreCase(targetHost);
                    if (DeepLinkHelper.getInstance().startActivitiesWithDeepLink(getContext(), uri, false) || isPaypalResult) {
                        WebActivity.this.finish();
                        return true;
                    }
                }

            }

            // Links with a scheme other than http or https, such as intent: links, are parsed as
            // intents and handed to other apps.
            if (!TextUtils.isEmpty(url) && !URLUtil.isNetworkUrl(url)) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding the browsable category and clearing the component and selector keeps
                    // the page from naming a specific component, so the intent resolves only to
                    // activities that accept browsable links. A failure to parse or start it, such
                    // as no matching app, falls through to the WebView.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // no-op
                }
            }

            view.loadUrl(url);
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

    }

    private class MyWebChromeClient extends WebChromeClient {

        /**
         * Sets the activity's window title; the title text view keeps the title from the intent.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            getActivity().setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides when loading reaches 100 and shows the current value again for any
            // later load.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The dialog cannot be dismissed without a choice. OK grants location to that origin
            // and Cancel denies it, and the false third argument means the decision is not kept,
            // so the page asks again next time.
            new AlertDialog.Builder(getActivity())
                    .setMessage(origin + " wants to use your location.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }
    }

    /**
     * Both accessors return this activity for the helpers and intents above.
     */
    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

}
