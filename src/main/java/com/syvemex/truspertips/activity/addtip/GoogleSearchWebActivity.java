/*
 * Shows the web page named in the intent and, when OK is tapped, captures what the WebView
 * currently draws into a temp image file. A background thread then builds 640- and 160-pixel-wide
 * copies and wraps all three in a PhotoModel. A main-thread handler receives the outcome: message
 * 1 returns the model and the current URL as a RESULT_OK result, and message 2 shows a failure
 * toast. url follows navigation so the result names the page that was captured.
 */
package com.syvemex.truspertips.activity.addtip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.File;

public class GoogleSearchWebActivity extends BasicActivity implements View.OnClickListener {

    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private Button btnOk;
    private WebView webView;
    private ImageView imgWebBack, imgWebGo;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_google_search_web);
        // Read before super.onCreate so url is already set if the base setup runs initData, whose
        // loadUrl uses it.
        url = getIntent().getStringExtra(Constants.INTENT_WEB_URL);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
        comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
        webView = (WebView) findViewById(R.id.webView);
        // Wide viewport with overview mode fits pages to the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        imgWebBack = (ImageView) findViewById(R.id.imgWebBack);
        imgWebGo = (ImageView) findViewById(R.id.imgWebGo);
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    @Override
    protected void initData() {
        comment_title_right.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    @Override
    protected void setEvent() {
        comment_title_left.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        imgWebGo.setOnClickListener(this);
        imgWebBack.setOnClickListener(this);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Records each link target. Returning the default lets the WebView load the page
                // itself.
                GoogleSearchWebActivity.this.url = url;
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.imgWebBack:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.imgWebGo:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.btnOk:
                // Taken from the WebView at tap time, because back and forward navigation change
                // the page without passing through shouldOverrideUrlLoading.
                url = webView.getUrl();
                // The snapshot is saved at quality 70 on the UI thread. If saving yields no file,
                // nothing further happens and no progress is shown.
                final File file = TrusperUtils.getFilePathByBitmap(getDrawing(),
                        TrusperUtils.getTempImageFileName(), 70);
                if (file != null) {
                    TrusperUtils.showEmptyProgress(getContext());
                    // Resizing runs off the main thread, and the outcome goes back through handler
                    // as message 1 with the model or message 2.
                    new Thread() {
                        @Override
                        public void run() {
                            PhotoModel photoModel = getPhotoModel(file.getAbsolutePath());
                            if (photoModel == null) {
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendMessage(handler.obtainMessage(1, photoModel));
                            }
                        }
                    }.start();
                }

                break;
        }
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread.
     * Progress is dismissed for either code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TrusperUtils.dismissProgress();
            if (msg.what == 1) {
                PhotoModel photoModel = (PhotoModel) msg.obj;
                Intent intent = new Intent();
                intent.putExtra(Constants.INTENT_WEB_URL, url);
                intent.putExtra(Constants.INTENT_PHOTO, photoModel);

                setResult(RESULT_OK, intent);
                finish();
            } else if (msg.what == 2) {
                Toast.makeText(getContext(), "get picture fail!", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Returns the drawing cache, which holds only what the WebView currently displays, not the
     * whole page.
     */
    private Bitmap getDrawing() {
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        return webView.getDrawingCache();
    }

    /**
     * Produces three sizes: l is the full capture, m is 640 wide at quality 70, t is 160 wide at
     * quality 90. It returns null if either resized bitmap is null.
     */
    private PhotoModel getPhotoModel(final String path) {
        //get photo model
        String path640 = TrusperUtils.getTempImageFileName(640);
        String path160 = TrusperUtils.getTempImageFileName(160);

        Bitmap bitmap640 = TrusperUtils.getSmallPhotoByWidth(path, 640);
        // The save result is ignored; only the bitmaps' nullness decides success.
        TrusperUtils.getFilePathByBitmap(bitmap640, path640, 70);
        Bitmap bitmap160 = TrusperUtils.getSmallPhotoByWidth(path, 160);
        TrusperUtils.getFilePathByBitmap(bitmap160, path160, 90);

        if (bitmap640 != null && bitmap160 != null) {
            PhotoModel model = new PhotoModel();
            model.lPath = path;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the bounds are decoded, giving the full capture's size without loading its
            // pixels.
            opts.inJustDecodeBounds = true;
            TrusperUtils.decodeFile(path, opts);
            model.lHeight = opts.outHeight;
            model.lWidth = opts.outWidth;

            model.mPath = path640;
            model.mHeight = bitmap640.getHeight();
            model.mWidth = bitmap640.getWidth();

            model.tPath = path160;
            model.tHeight = bitmap160.getHeight();
            model.tWidth = bitmap160.getWidth();
            return model;
        }
        return null;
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
