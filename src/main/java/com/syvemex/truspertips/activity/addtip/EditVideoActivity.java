/*
 * Previews one chosen video, either a local file shown as its extracted thumbnail or a web URL
 * loaded into a WebView, with an editable caption, and hands the outcome back to the calling
 * screen. Intent extras supply the paths, the caption, the position index and an optional YouTube
 * search result. initData picks the display mode and extracts a local thumbnail on a worker
 * thread. On Done, a second worker thread builds a PhotoModel, and the main-thread Handler packs
 * it with the video path, caption, YouTube item, local id and index into a RESULT_OK intent.
 * Delete returns only the index, and onActivityResult swaps in a newly captured, picked or YouTube
 * video and reruns initData.
 */
package com.syvemex.truspertips.activity.addtip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.addtip.YoutubeSearchVideo;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.FileUtils;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.io.File;

public class EditVideoActivity extends BasicAddTipPageActivity implements View.OnClickListener {
    private long localId;
    private String photoPath, videoPath, textContent;
    private RelativeLayout layoutImage;
    private ImageView imgContent;
    /**
     * Written by the thumbnail worker thread and read by the Handler, by the Done check and by
     * getPhotoModel; it stays null for web videos.
     */
    private Bitmap OriginalBitmap;
    private View layoutTextContent;
    private EditText editTextContent;
    private TextView txtNumber;
    private YoutubeSearchVideo youtubeSearchVideo;
    private ImageView imgSaveText;
    private WebView webView;
    /**
     * Defaults to -1 when the extra is absent, and is echoed back unchanged in both the Done
     * result and the delete result.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_video);
        // The extras are read before super.onCreate, so videoPath and photoPath are already set if
        // the base class runs initData from there.
        localId = getIntent().getLongExtra(Constants.INTENT_LOCAL_ID, -1);
        photoPath = getIntent().getStringExtra(Constants.INTENT_PHOTO_PATH);
        videoPath = getIntent().getStringExtra(Constants.INTENT_VIDEO_PATH);
        textContent = getIntent().getStringExtra(Constants.INTENT_TEXT_CONTENT);
        index = getIntent().getIntExtra(Constants.INTENT_INDEX, -1);

        youtubeSearchVideo = (YoutubeSearchVideo) getIntent().getSerializableExtra(Constants.INTENT_YOUTUBE);
        // A YouTube item replaces any photo path from the intent with its high-resolution
        // thumbnail URL.
        if (youtubeSearchVideo != null) {
            photoPath = youtubeSearchVideo.getThumbnails_high_url();
        }

        super.onCreate(savedInstanceState);
        // editTextContent is assigned in initView, so the caption can only be filled in after
        // super.onCreate.
        editTextContent.setText(textContent);
    }

    @Override
    protected void initView() {
        super.initView();
        layoutTextContent = findViewById(R.id.layoutTextContent);
        layoutImage = (RelativeLayout) findViewById(R.id.layoutImage);
        imgContent = (ImageView) findViewById(R.id.imgContent);
        imgSaveText = (ImageView) findViewById(R.id.imgSaveText);
        editTextContent = (EditText) findViewById(R.id.editTextContent);
        txtNumber = (TextView) findViewById(R.id.txtNumber);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Every link is loaded inside this WebView and true is returned, so navigation stays
        // within the preview instead of going to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Resources resources = getResources();
        // The title reads as an edit page or as a media preview, depending on the edit flag; the
        // title is then disabled and the trash icon and Done button are shown.
        if (getIntent().getBooleanExtra(Constants.INTENT_IS_EDIT, false)) {
            comment_title_text.setText(getString(R.string.edit_page));
        } else {
            comment_title_text.setText(getString(R.string.media_preview));
        }
        topDerection.setVisibility(View.GONE);
        topDerection.setEnabled(false);
        comment_title_text.setEnabled(false);
        comment_title_text.setTextColor(resources.getColor(R.color.txt_white));
        comment_title_left.setVisibility(View.VISIBLE);
        comment_title_left.setImageResource(R.drawable.trash);
        comment_title_right.setVisibility(View.GONE);
        comment_title_left_text.setVisibility(View.GONE);
        comment_title_right_text.setVisibility(View.VISIBLE);
        comment_title_right_text.setText(getString(R.string.done));
        comment_title_right_text.setTextColor(resources.getColor(R.color.musely_green));
        comment_title_right_text.setBackgroundDrawable(resources.getDrawable(R.drawable.round_white_bg));


        // With no video path, only a toast is shown, and neither the WebView nor the image layout
        // is switched on.
        if (TextUtils.isEmpty(videoPath)) {
            // error handle
            Toast.makeText(getActivity(), R.string.video_loading_failure, Toast.LENGTH_SHORT).show();
            return;
        }

        // Any http or https URL is played in the WebView, and returning here skips thumbnail
        // extraction, so OriginalBitmap is not set by this path.
        if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
            layoutImage.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(videoPath);
            return;
        } else {
            File file = new File(videoPath);
            // A local path that does not point to an existing file gets the same failure toast as
            // an empty path.
            if (!file.exists()) {
                // error handle
                Toast.makeText(getActivity(), R.string.video_loading_failure, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        layoutImage.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        TrusperUtils.showEmptyProgress(getActivity());
        // Extracting a frame and writing it to disk can be slow, so it runs off the main thread;
        // the progress shown just above is dismissed by the Handler.
        new Thread() {
            @Override
            public void run() {
                OriginalBitmap = TrusperUtils.getVideoThumbnail(videoPath);
                // The frame is saved as a temp JPEG at quality 70, and photoPath is replaced only
                // if that file really exists; otherwise it keeps the value from the intent.
                File f = TrusperUtils.getFilePathByBitmap(OriginalBitmap, TrusperUtils.getTempImageFileName(), 70);
                if (f != null && f.exists())
                    photoPath = f.getAbsolutePath();
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Created on the main thread, so handleMessage runs there and can touch views. Every message
     * first dismisses the progress indicator; what 1 means the thumbnail is ready, and what 2
     * carries the finished PhotoModel in obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            TrusperUtils.dismissProgress();
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    imgContent.setImageBitmap(OriginalBitmap);
                    break;
                case 2:
                    PhotoModel photoModel = (PhotoModel) msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra(Constants.INTENT_VIDEO_PATH, videoPath);
                    intent.putExtra(Constants.INTENT_PHOTO, photoModel);
                    // The caption is read when Done completes, so edits made while the model was
                    // being built are included.
                    intent.putExtra(Constants.INTENT_TEXT_CONTENT, editTextContent.getText().toString());
                    intent.putExtra(Constants.INTENT_YOUTUBE, youtubeSearchVideo);
                    intent.putExtra(Constants.INTENT_LOCAL_ID, localId);
                    intent.putExtra(Constants.INTENT_INDEX, index);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void setEvent() {
        comment_title_left.setOnClickListener(this);
        comment_title_right_text.setOnClickListener(this);
        findViewById(R.id.imgStart).setOnClickListener(this);
        imgSaveText.setOnClickListener(this);
        editTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 300 characters remain; for example, 12 typed characters
                // display 288.
                txtNumber.setText((300 - editTextContent.length()) + "");
            }
        });
    }

    @Override
    protected Activity getActivity() {
        return EditVideoActivity.this;
    }

    @Override
    protected Context getContext() {
        return EditVideoActivity.this;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.comment_title_left:
                hideSoftKeyboard();
                // Only the YES button finishes the screen, returning RESULT_OK with just the index
                // and no video path. Either button dismisses the dialog.
                final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
                dlg.setContent(getString(R.string.you_sure_wanna_delete));
                dlg.setDialogMode(2);
                dlg.setBtnYesText(getString(R.string.yes));
                dlg.setBtnCancelText(getString(R.string.no));
                dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClickListener(int type) {
                        if (type == CommonAlertDialog.BUTTON_YES) {
                            Intent intent = new Intent();
                            intent.putExtra(Constants.INTENT_INDEX, index);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        dlg.dismiss();
                    }
                });
                dlg.show();
                break;
            case R.id.comment_title_right_text:
                // Done is accepted only for a URL (the scheme may appear anywhere in the path) or
                // for a local video whose thumbnail has already arrived. A local file still being
                // processed has a null OriginalBitmap and gets the error toast.
                if (TextUtils.isEmpty(videoPath) || !(videoPath.contains("http://") || videoPath.contains("https://") || OriginalBitmap != null)) {
                    Toast.makeText(getActivity(), "Video file error", Toast.LENGTH_LONG).show();
                    return;
                }

                // Stops the page load so the video does not keep loading while the screen is
                // closing.
                if (webView.getVisibility() == View.VISIBLE) {
                    // do not load video when touch done
                    webView.stopLoading();
                }
                TrusperUtils.showEmptyProgress(this);
                // getPhotoModel decodes and writes bitmaps, so it runs on a worker thread and
                // posts its result to the Handler as message 2.
                new Thread() {
                    @Override
                    public void run() {
                        PhotoModel photoModel = getPhotoModel();
                        handler.sendMessage(handler.obtainMessage(2, photoModel));
                    }
                }.start();
                break;
            // Toggles the caption panel, and closing it also hides the keyboard and the save icon.
            case R.id.imgEditText:
            case R.id.txtEditText:
                if (layoutTextContent.getVisibility() == View.VISIBLE) {
                    layoutTextContent.setVisibility(View.GONE);
                    hideSoftKeyboard();
                    imgSaveText.setVisibility(View.GONE);
                } else {
                    layoutTextContent.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imgStart://play
                TrusperUtils.doPlayVideoIntent(getActivity(), videoPath);
                break;
            // Saving only closes the panel; the text itself is read from the EditText when Done
            // completes.
            case R.id.imgSaveText://text save
                hideSoftKeyboard();
                layoutTextContent.setVisibility(View.GONE);
                imgSaveText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the image sizes sent back with the video. For a URL, the large, medium and small
     * paths are YouTube thumbnail URLs when a search item exists; otherwise only lPath, set to
     * photoPath, is filled, and no sizes are given. For a local video, three JPEGs are produced
     * from photoPath.
     */
    private PhotoModel getPhotoModel() {
        PhotoModel photoModel = new PhotoModel();
        photoModel.lPath = photoPath;
        if (videoPath.contains("http://") || videoPath.contains("https://")) {
            if (youtubeSearchVideo != null) {
                photoModel.lPath = youtubeSearchVideo.getThumbnails_high_url();
                photoModel.mPath = youtubeSearchVideo.getThumbnails_medium_url();
                photoModel.tPath = youtubeSearchVideo.getThumbnails_default_url();
            }
        } else {
            String localPath;
            String thumPath;
            // The 640 and 160 arguments match the widths the bitmaps below are scaled to for the
            // medium and small copies.
            localPath = TrusperUtils.getTempImageFileName(640);
            thumPath = TrusperUtils.getTempImageFileName(160);

            Bitmap btmMid = TrusperUtils.getSmallPhotoByWidth(photoPath, 640);
            // The medium copy is saved at quality 70 and the small one at quality 90.
            TrusperUtils.getFilePathByBitmap(btmMid, localPath, 70);

            Bitmap btmThm = TrusperUtils.getSmallPhotoByWidth(photoPath, 160);
            TrusperUtils.getFilePathByBitmap(btmThm, thumPath, 90);

            // The large size is taken from the extracted frame, which the Done check guarantees is
            // non-null on this branch, and not from re-decoding photoPath.
            photoModel.lHeight = OriginalBitmap.getHeight();
            photoModel.lWidth = OriginalBitmap.getWidth();

            photoModel.mPath = localPath;
            photoModel.mHeight = btmMid.getHeight();
            photoModel.mWidth = btmMid.getWidth();

            photoModel.tPath = thumPath;
            photoModel.tHeight = btmThm.getHeight();
            photoModel.tWidth = btmThm.getWidth();
        }

        return photoModel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed sub-activities leave the current video in place.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Camera capture and gallery pick are handled alike: the returned URI is resolved to a
            // file path, and initData re-runs its existence check and thumbnail extraction.
            case Constants.CAMERA_VIDEO_WITH_DATA:
                if (data != null) {
                    Uri uri = data.getData();
                    videoPath = FileUtils.getPath(getContext(), uri);
                    initData();
                }
                break;
            case Constants.VIDEO_PICKED_WITH_DATA:
                if (data != null) {
                    Uri uri = data.getData();
                    videoPath = FileUtils.getPath(getContext(), uri);
                    initData();
                }
                break;
            case Constants.YOUTUBE_VIDEO_WITH_DATA:
                // The video URL is built from the YouTube constant plus the video id, so initData
                // takes the WebView branch, and photoPath becomes the high-resolution thumbnail.
                youtubeSearchVideo = (YoutubeSearchVideo) data.getSerializableExtra(Constants.INTENT_YOUTUBE);

                videoPath = Constants.YOUTUBE_VIDEO_URL + youtubeSearchVideo.getId_videoId();
                photoPath = youtubeSearchVideo.getThumbnails_high_url();
                LogUtils.log("edit_ideo", "videoPath = " + videoPath);
                initData();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed and paused along with the activity, and any exception from it is
        // printed rather than allowed to escape the lifecycle callback.
        try {
            webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            webView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
