/*
 * Shows the page named by the "url" extra in a WebView under a title bar whose back button walks
 * the page history and whose right button closes the screen. Clicked links are routed in
 * shouldOverrideUrlLoading: mailto links open an email chooser, the starting URL is reloaded in
 * place, links that resolve to the app's own deep-link scheme start app screens, http and https
 * links load normally, and other schemes are tried as intent URIs. If the layout cannot be set up
 * and the error mentions a WebView, the URL opens in an external browser instead and the activity
 * closes. Debug tools add copy-current-link and load-from-clipboard actions to the title bar.
 */
package com.syvemex.truspertips.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.TitleBarViewHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingWebBrowoseActivity extends BasicActivity{
    // 定义WebView组件
    private WebView webView;

    //webview 相关属性
    private WebSettings ws;
    //use as webview back button.
    private TitleBarViewHolder titleBar;
    public String title;
    public String url;

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
        }

        // Setting the layout can throw when the WebView cannot be created; any exception here
        // closes the activity, and only one whose message contains "webview" in any case also
        // sends the URL to an external browser.
        try {
            setContentView(R.layout.settingweb);
        } catch (Exception e) {
            if (e.getMessage()!=null && e.getMessage().toLowerCase().contains("webview")){
                if (!TextUtils.isEmpty(url)){
                    IntentManager.openExternalWebBrowser(getContext(),url);
                }
            }
            finish();
            // Returning skips the view lookups below, which would fail without the layout.
            return;
        }

        webView = findViewById(R.id.webView);
        titleBar=new TitleBarViewHolder(findViewById(R.id.title_bar));
        if (!TextUtils.isEmpty(title)){
            titleBar.title.setText(title);
        }else{
            // Left blank on purpose so onPageFinished() can fill it from the page's own title.
            titleBar.title.setText("");
        }

        titleBar.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        titleBar.right.setImageResource(R.drawable.close_icon);
        titleBar.right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.right.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by the back button and the system back key: steps back through WebView history and
     * closes the screen only when there is no earlier page.
     */
    protected void goBack(){
        if (webView!=null && webView.canGoBack()){
            webView.goBack();
        }else {
            finish();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setEvent() {
        //获取webView的配置
        ws = webView.getSettings();
        ws.setAllowFileAccess(false);// 设置禁止访问文件数据
        // 设置支持javascript脚本(取决于页面的显示效果，如果没有js渲染，可以不开，浪费资源)
        ws.setJavaScriptEnabled(true);
        // 设置支持缩放
        ws.setBuiltInZoomControls(true);
        //设置缓存模式
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置启用或禁用浏览器 DOM 储存 API
        ws.setDomStorageEnabled(true);
        //设置 WebViewClient 为重写了shouldOverrideUrlLoading()的 WebViewClient，从而我们可以拦截 URL
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String weburl) {
                // The address after "mailto:" must match the email pattern to open a send chooser;
                // if it does not match, nothing opens, and the final return true keeps the WebView
                // from loading it.
                if (weburl.startsWith("mailto:")) {
                    String content = weburl.replace("mailto:", "");
                    Pattern pattern = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
                    Matcher mc = pattern.matcher(content);
                    if (mc.matches()) {
                        Intent data = new Intent(Intent.ACTION_SEND);
                        data.setType("message/rfc822");
                        data.putExtra(Intent.EXTRA_EMAIL, new String[]{content});
                        startActivity(Intent.createChooser(data, "send"));
                    }
                }else{
                    // A link equal to the starting URL, ignoring case, is loaded explicitly in
                    // this WebView and reported as handled.
                    if (!TextUtils.isEmpty(weburl) && weburl.equalsIgnoreCase(url)) {
                        loadurl(view, weburl);
                        return true;
                    }
                    Uri uri=Uri.parse(weburl);
                    // The link may be converted to a local deep link first; the activity closes
                    // only if the result uses the app's scheme and DeepLinkHelper reports that it
                    // started a screen, otherwise the checks below continue.
                    uri = DeepLinkHelper.convertToLocalDeepLink(uri, true);
                    if (uri!=null && "trusper".equalsIgnoreCase(uri.getScheme())){
                        if (DeepLinkHelper.getInstance().startActivitiesWithDeepLink(getContext(), uri, false)){
                            finish();
                            return true;
                        }
                    }
                    if (!TextUtils.isEmpty(weburl) ){
                        // Returning false lets the WebView load http and https links itself.
                        if (URLUtil.isNetworkUrl(weburl)){
                            return false;
                        }

                        try {
                            // Any other scheme is parsed as an intent URI; adding
                            // CATEGORY_BROWSABLE and clearing the component and selector limits it
                            // to apps that accept browsable links rather than a named target. If
                            // parsing or starting fails, false hands the link back to the WebView.
                            Intent intent=Intent.parseUri(weburl, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }else{
                        // Reached only for an empty link, which goes to loadurl() unchanged.
                        loadurl(view, weburl);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String weburl) {
                super.onPageFinished(view, weburl);
                String title=view.getTitle();
                LogUtils.d(TAG,String.format("Web onPageFinished - %s - %s",title, weburl) );
                // The page title is used only while the bar is still empty, so a title from the
                // intent is kept.
                if (!TextUtils.isEmpty(title) && titleBar!=null && titleBar.title.getText().toString().isEmpty()){
                    titleBar.title.setText(title);
                }
            }

        });
        // WebChromeClient 类用于处理 JavaScript 的对话框、网站图标、网站标题以及网页加载进度等
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }

        });
        // User agent and cookies are set before the first load below so that request already
        // carries them.
        TrusperUtils.setWebViewUserAgent(webView);
        TrusperUtils.setWebViewCookiesFromToken(getContext());

        // 加载一个网页
        if (this.url!=null){
            loadurl(webView, this.url);
        }

        // Debug-only actions: the title copies the current page URL, and the right button loads a
        // link from the clipboard only when it is an http or https address.
        DebugTools.setViewDebug(titleBar.title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrusperUtils.copy(webView.getUrl(), getContext());
            }
        }, "Copied current link");

        DebugTools.setViewDebug(titleBar.right, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url=TrusperUtils.paste(getContext());
                if (URLUtil.isNetworkUrl(url)){
                    webView.loadUrl(url);
                }else{
                    TrusperUtils.showDebugToast("Not valid link: " + url);
                }
            }
        }, "load from clipboard");
    }

    public void loadurl(final WebView view, final String url) {
        view.loadUrl(url);
    }

    //设置回退
    @Override
    public void onBackPressed() {
        goBack();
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
