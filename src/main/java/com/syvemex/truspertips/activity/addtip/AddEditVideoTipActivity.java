/*
 * Lets the user create a new video tip or edit a saved or published one, and then save it as a
 * draft or publish it. The static EditVideoBundle is the state shared with the capture and
 * video-editing screens. onCreate fills it from the incoming MessageData, and onStart and onResume
 * read it back when those screens return. When an edited tip's video lives at a network URL,
 * DownloadRunnable copies it to a local file on a worker thread and reports through
 * downloadHandler. Publishing runs in order: validation, a quota check, a tags or share screen,
 * then onActivityResult. That result calls publishTip, which fills mMessageData through
 * prepareForPreview and hands it to UploadIntentService.
 */
package com.syvemex.truspertips.activity.addtip;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CaptureVideoActivity;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.share.SynchronousShareActivity;
import com.syvemex.truspertips.activity.tip.EditVideoTipSummaryActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.addtip.TipQuotaData;
import com.syvemex.truspertips.api.netbean.base.EditVideoBundle;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.base.TrimVideoBean;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.MessageInfo;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.base.UploadIntentService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.db.manager.TempTipDBManager;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.AssetUploadUtils;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.FFmpegUtil;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TaVideoHelper;
import com.syvemex.truspertips.utils.TaskType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds a new video tip or edits an existing one (video, title, topic, description and products).
 */
public class AddEditVideoTipActivity extends BasicActivity implements View.OnClickListener {

    protected ImageView videoThumbImageView;
    protected View videoThumbLayout;
    protected View editButton;
    protected View playButton;

    protected EditText editTitleView;
    protected TextView editTitleHintView;
    protected TextView titleLimitNumberView;

    protected View topicLayout;
    protected TextView topicNameView;
    protected TextView topicNameHintView;

    protected TextView saveDraftButton;
    protected TextView discardDraftButton;

    protected View descLayout;
    protected EditText editDescView;
    protected TextView descLimitNumberView;

    private BottomPopupWindow saveDraftPopupWindow;

    private BottomPopupWindow2 editVideoPopupWindow;

    /**
     * Media list of the tip, either taken from mMessageData or created and set into it, so changes
     * here change what the message carries. After onCreate it holds the video identifier at index
     * 0 and the product container at index 1.
     */
    protected List<MediaIdentifier> mMediaIdentifierList;

    protected MediaIdentifier videoMediaIdentifier;

    /**
     * Product media read from an edited message. They become the children of
     * productMediaIdentifier.
     */
    protected List<MediaIdentifier> productMediaIdentifierList;

    /**
     * Container identifier whose children are the product media. prepareForPreview keeps it in
     * mMediaIdentifierList only while the bundle has products.
     */
    protected MediaIdentifier productMediaIdentifier;

    protected TextView publishButton;

    /**
     * Passed to the HTTP response handlers for the delete and quota calls.
     */
    private Handler mHandler = new Handler();

    /**
     * Drives only the remaining-characters counter under the title. The title field itself gets
     * just the emoji filter.
     */
    public static final int titleMaxLength = 100;

    public static final int descMaxLength = 300;

    protected TopicModel topic;

    public MessageData mMessageData;

    /**
     * True only when the incoming message had at least one media item. A message without media is
     * handled like a new tip.
     */
    protected boolean editMode;

    /**
     * Created only when editing a tip whose first video has a network URL. It stays null
     * otherwise, and startAfterDownloaded then runs its follow-up at once.
     */
    private DownloadRunnable downloadRunnable;

    public static final int DOWNLOAD_VIDEO = 0;

    /**
     * Local file the remote video is downloaded into. prepareForPreview compares the bundle's
     * video path with it to tell a freshly recorded video from the unchanged downloaded one.
     */
    protected String originalLocalVideo;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. So this message handling, and the pending follow-up it runs, happen on the
     * UI thread even though the download finished on a worker.
     */
    Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_VIDEO:
                    EditVideoBundle.setVideoPath((String) msg.obj);
                    TrusperUtils.dismissProgress();
                    if (downloadRunnable != null && downloadRunnable.getPostRunnable() != null) {
                        downloadRunnable.getPostRunnable().run();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_edit_video_tip);
        // The message comes either directly as a serializable extra or, when that is absent,
        // through a key lookup for a large message.
        mMessageData = (MessageData) getIntent().getSerializableExtra(Constants.INTENT_DATA);

        if (mMessageData == null) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra(Constants.INTENT_TIP_KEY))) {
                mMessageData = getLargeMessageDataOnce(getIntent().getStringExtra(Constants.INTENT_TIP_KEY));
            }
        }

        // No message at all means a brand-new tip. Only in this case is the preset topic read from
        // the intent.
        if (mMessageData == null) {
            mMessageData = new MessageData();
            topic = (TopicModel) getIntent().getSerializableExtra(Constants.INTENT_TOPIC);
        }
        else {
            editMode = true;

            mMessageData.removeDummyMedia(null);
            mMediaIdentifierList = mMessageData.getMediaIdentifierList();

            if (mMediaIdentifierList == null || mMediaIdentifierList.isEmpty()) editMode = false;
            // Records whether the tip was private when loaded. checkPublishTipQuota then demands a
            // quota check when such a tip is published, just as for a new tip.
            mMessageData.previousPrivate = mMessageData.isPrivate();
        }

        //mediaIdentifierList must not be null.
        if (mMediaIdentifierList == null) {
            mMediaIdentifierList = new ArrayList<>();
            mMessageData.setMediaIdentifierList((ArrayList) mMediaIdentifierList);
        }


        // Called only after mMessageData and the media list are ready. The view fields are used
        // only after this call.
        super.onCreate(savedInstanceState);

        // A new tip starts by sending the user straight to video capture.
        if (!editMode) {
            setTopic(topic);
            go2CaptureVideo(null);
        }
        else {

            editTitleView.setText(mMessageData.getTitle());
            setTopicName(mMessageData.getDeprecated());
            MessageInfo info = mMessageData.getmInfo();

            if (info != null && !TextUtils.isEmpty(info.getInfoStr())) {
                editDescView.setText(info.getInfoStr());
            }

            videoMediaIdentifier = mMessageData.getFirstVideoMedia();

            if (videoMediaIdentifier != null) {
                videoMediaIdentifier.pageType = TipPageType.TYPE_VIDEO;
                String largeURL = videoMediaIdentifier.getLargeURL();

                // For a remote video, the URL is kept as the video content and a download into a
                // local file is prepared. The target path is fixed now so originalLocalVideo can
                // be compared later.
                if (URLUtil.isNetworkUrl(largeURL)) {
                    videoMediaIdentifier.videoContent = largeURL;

                    downloadRunnable = new DownloadRunnable(largeURL, downloadHandler);
                    originalLocalVideo = downloadRunnable.getVideoPath();
                }

                // The bundle first points at the remote URL. If no local file overrides it below,
                // startAfterDownloaded sees a network path and starts the download.
                EditVideoBundle.setVideoPath(largeURL);
                EditVideoBundle.setCoverImagePath(videoMediaIdentifier.getMainURL());
                EditVideoBundle.setSubtitles(videoMediaIdentifier.getVideoAnnotationList());

                // Only clips whose files still exist on the device are kept. For example, if 3
                // stored clips remain but 1 file was deleted, 2 are set. If none survive,
                // setVideoList is not called.
                ArrayList<TrimVideoBean> videoList = videoMediaIdentifier.videoList;
                //if has video list, need to set to the edit bundle
                if (videoList != null) {
                    ArrayList<TrimVideoBean> vList = new ArrayList<>();
                    for (TrimVideoBean trimVideoBean : videoList) {
                        if (trimVideoBean.video != null) {
                            File file = new File(trimVideoBean.video);
                            if (file.exists()) {
                                vList.add(trimVideoBean);
                            }
                        }
                    }

                    if (vList.size() > 0)
                        EditVideoBundle.setVideoList(vList);
                }

                PhotoModel photoModel = videoMediaIdentifier.getPhotoModel();

                // A local recording on the device overrides the URL and cover. The bundle path is
                // then not a network URL, so startAfterDownloaded below starts no download.
                if (photoModel != null && photoModel.lPath != null) {
                    //there is the local video file
                    EditVideoBundle.setVideoPath(photoModel.lPath);
                    EditVideoBundle.setCoverImagePath(photoModel.mPath);
                }
                EditVideoBundle.updateVideoListInCase();

                // With a null follow-up, this only starts the download in the background when the
                // bundle still holds a network path.
                startAfterDownloaded(null);
            }

            productMediaIdentifierList = mMessageData.getAllProductsMedia();
        }

        // New tips, and edited tips without a video, get a fresh empty video identifier.
        if (videoMediaIdentifier == null) {
            videoMediaIdentifier = new MediaIdentifier(TipPageType.TYPE_VIDEO);
        }

        productMediaIdentifier = new MediaIdentifier(TipPageType.TYPE_PRODUCT);

        // This product list is handed to the bundle and then filled from the edited tip's product
        // media in the loop below.
        ArrayList<Product> mpProducts = new ArrayList<>();
        EditVideoBundle.setProductList(mpProducts);

        if (productMediaIdentifierList == null) {
            productMediaIdentifierList = new ArrayList<>();
        }
        else {
            for (MediaIdentifier mediaIdentifier : productMediaIdentifierList) {
                String lMediaType = mediaIdentifier.getlMediaType();
                // Only media typed "tp" or "mp" are marked as product pages and get a product
                // search built if missing. Only those with a marketplace product add to the
                // bundle's product list. All of the media still become children of the product
                // container.
                if ("tp".equals(lMediaType) || "mp".equals(lMediaType)) {
                    mediaIdentifier.pageType = TipPageType.TYPE_PRODUCT;
                    if (mediaIdentifier.productSearch == null) {
                        mediaIdentifier.productSearch = AssetUploadUtils.convertToProductSearch(mediaIdentifier);
                    }
                    if (mediaIdentifier.productSearch != null && mediaIdentifier.productSearch.mpProduct != null) {
                        Product p = mediaIdentifier.productSearch.mpProduct;
                        mpProducts.add(p);
                    }
                }
            }

            productMediaIdentifier.setMediaIdentifierList(productMediaIdentifierList);
        }

        // Resets the message's media list to exactly the video identifier followed by the product
        // container. Any other media the edited message carried are dropped from it.
        mMediaIdentifierList.clear();
        mMediaIdentifierList.add(videoMediaIdentifier);
        mMediaIdentifierList.add(productMediaIdentifier);

    }


    @Override
    protected void initView() {
        videoThumbLayout = findViewById(R.id.video_thumb_layout);
        // Gives the thumbnail a 3:2 box from the screen width. For example, 1080 px wide gives
        // Math.round(1080 / 1.5) = 720 px high.
        videoThumbLayout.getLayoutParams().height = Math.round(getResources().getDisplayMetrics().widthPixels / 1.5f);
        videoThumbImageView = (ImageView) findViewById(R.id.video_thumb);
        editButton = findViewById(R.id.edit);
        playButton = findViewById(R.id.play);
        back = (ImageButton) findViewById(R.id.back);
        publishButton = (TextView) findViewById(R.id.publish);

        editTitleView = (EditText) findViewById(R.id.edit_title);
        editTitleView.setFilters(new InputFilter[]{new EmojiFilter()});
        editTitleHintView = (TextView) findViewById(R.id.edit_title_hint);
        titleLimitNumberView = (TextView) findViewById(R.id.title_limit_number);

        topicLayout = findViewById(R.id.topic_layout);
        topicNameView = (TextView) findViewById(R.id.topic_name);
        topicNameHintView = (TextView) findViewById(R.id.topic_name_hint);

        saveDraftButton = (TextView) findViewById(R.id.save_draft);
        discardDraftButton = (TextView) findViewById(R.id.discard_draft);

        saveDraftButton.getPaint().setUnderlineText(true);
        discardDraftButton.getPaint().setUnderlineText(true);

        descLayout = findViewById(R.id.tip_desc_layout);
        editDescView = (EditText) findViewById(R.id.edit_desc);
        descLimitNumberView = (TextView) findViewById(R.id.tip_desc_limit_number);

        saveDraftPopupWindow = new BottomPopupWindow(getContext());
        saveDraftPopupWindow.setTitleText("Save this tip as a draft?");
        saveDraftPopupWindow.setButtonText1("Yes");
        saveDraftPopupWindow.setButtonText2("No");

        editVideoPopupWindow = new BottomPopupWindow2(getContext());
        editVideoPopupWindow.setButtonText1("Edit video");
        editVideoPopupWindow.setButtonText2("Record new clips");
        editVideoPopupWindow.setButton3Visibility(View.GONE);
        editVideoPopupWindow.setButton4Visibility(View.GONE);
        editVideoPopupWindow.setTitleVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Only a published tip under edit shows the close icon and the button that offers to edit
        // or re-record the video.
        if (isPublished()) {
            //if in the edit mode, only allowed for the published video tips.
            back.setImageResource(R.drawable.x_icon_gray);
            editButton.setVisibility(View.VISIBLE);
        }
        else {
            editButton.setVisibility(View.GONE);
        }

        // Discard is offered only for edited tips whose original visibility is "o", the same
        // visibility that saveDraft writes.
        if (editMode && "o".equals(mMessageData.getOriginalVisibility())) {
            discardDraftButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPublished() {
        // Published means in edit mode with a positive server message id. New tips and drafts that
        // were never uploaded have an id of 0 or less.
        return editMode && mMessageData.getMessageID() > 0;
    }

    @Override
    protected void setEvent() {

        editButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        back.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        saveDraftButton.setOnClickListener(this);
        discardDraftButton.setOnClickListener(this);

        setupHideKeyboardOnTouchListener(getWindow().getDecorView().findViewById(android.R.id.content),
                new EditText[]{this.editTitleView, this.editDescView});

        // The counter shows characters left. For example, 37 typed gives 100 - 37 = 63. The hint
        // shows only when the field is empty.
        editTitleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    titleLimitNumberView.setText(String.valueOf(titleMaxLength - s.length()));
                    editTitleHintView.setVisibility(View.GONE);
                }
                else {
                    titleLimitNumberView.setText(String.valueOf(titleMaxLength));
                    editTitleHintView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same countdown for the description against 300. For example, 250 typed gives 50.
        editDescView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    descLimitNumberView.setText(String.valueOf(descMaxLength - s.length()));
                }
                else {
                    descLimitNumberView.setText(String.valueOf(descMaxLength));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The thumbnail uses the bundle cover, falls back to the video path, and is replaced by
        // the YouTube media's image when one is set. Running in onStart refreshes it whenever the
        // edit or capture screens return.
        String imagePath = EditVideoBundle.getCoverImagePath();
        if (TextUtils.isEmpty(imagePath)) imagePath = EditVideoBundle.getVideoPath();
        if (!TextUtils.isEmpty(imagePath)) {
            if (EditVideoBundle.getYoutubeMedia() != null && EditVideoBundle.getYoutubeMedia().getPhotoModel() != null) {
                imagePath = EditVideoBundle.getYoutubeMedia().getPhotoModel().getmPath();
            }

            TaImageLoader.load(getContext(), imagePath, videoThumbImageView, ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen can leave a save-draft decision in the bundle. True saves a draft, which
        // still has to pass validation and keeps the page open if it fails. False closes the page,
        // and finish clears the bundle.
        if (EditVideoBundle.getSaveDraft() != null) {
            //Save the draft from the edit video bundle. close the page
            if (EditVideoBundle.getSaveDraft()) {
                saveDraft();
            }
            else {
                finish();
            }
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                GlobalAnalytics.getInstance().log("PREVIEW_VIDEO_TIP");

                if (TextUtils.isEmpty(EditVideoBundle.getVideoPath())) {
                    Toast.makeText(getActivity(), "Need a video", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Copies the form and bundle into mMessageData so the preview shows the current
                // edits.
                prepareForPreview();
                Bundle previewBundle = new Bundle();
                previewBundle.putInt(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_ADD);
                previewBundle.putInt("type", 1);
                previewBundle.putString("from", "VideoPreview");
                //Hide top right text.
                previewBundle.putBoolean("hideTopRight", true);
                IntentManager.Tip.preview(getContext(), mMessageData, null, getContext(),
                        null, previewBundle);
                break;
            case R.id.back: {
                onBackPressed();
                break;
            }
            case R.id.topic_layout: {
                go2TopicPage();
                break;
            }
            case R.id.save_draft: {
                GlobalAnalytics.getInstance().log("SAVE_AS_DRAFT_VIDEO_TIP");
                saveDraft();
                break;
            }
            // Deletes on the server only for tips with a positive id. Success also removes the
            // local temp tip and closes the page, and onFinish hides the progress indicator
            // whatever the outcome.
            case R.id.discard_draft: {
                if (mMessageData.getMessageID() > 0) {
                    TipsService.getInstance().deleteTip(mMessageData.getMessageID(), new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                        @Override
                        public void onSucceed(HttpResponseResult response, Object retObject) {
                            TempTipDBManager.getManager().deleteTempTip();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult response, Object retObject) {
                            TrusperUtils.dismissProgress();
                        }
                    });
                }
                break;
            }
            case R.id.edit: {
                EditVideoBundle.getVideoPath();
                editVideoPopupWindow.showDialog(back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //case1: edit the existing video
                        editVideoPopupWindow.dismiss();

                        // Both choices first wait for any remote video download, so the edit and
                        // capture screens receive a local file. updateVideoListInCase runs only
                        // inside the follow-up.
                        startAfterDownloaded(new Runnable() {
                            @Override
                            public void run() {
                                //in case of not change.
                                EditVideoBundle.updateVideoListInCase();
                                go2EditVideo();
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //case2: use the camera to reload video to this
                        editVideoPopupWindow.dismiss();

                        startAfterDownloaded(new Runnable() {
                            @Override
                            public void run() {
                                //in case of not change.
                                EditVideoBundle.updateVideoListInCase();
                                go2CaptureVideo(new Intent(getContext(), CaptureVideoActivity.class));
                            }
                        });
                    }
                }, null, null);

                break;
            }
            case R.id.publish: {

                GlobalAnalytics.getInstance().log("PUBLISH_VIDEO_TIP");

                // Publishing runs validation, then the quota check, then the tags or share screen.
                // The actual upload starts only from onActivityResult.
                if (!checkValidBeforePublished()) return;

                checkPublishTipQuota(new Runnable() {
                    @Override
                    public void run() {
                        prepareForPreview();

                        if (AppConfigHelper.isAddTipTaggingAbilityEnabled()) {
                            IntentManager.Tip.addEditTipTags(getContext(), 0, mMessageData != null ? mMessageData.getTagList() : null, mMessageData != null ? mMessageData.getHashTags() : null);
                        }
                        else {
                            // The share screen's result is handled in onActivityResult, which
                            // forces public visibility for it before calling publishTip.
                            startActivityForResult(new Intent(getActivity(), SynchronousShareActivity.class), IntentManager.RequestCode.General.INTENT_REQUEST_SYNCHRONOUS_SHARE);
                        }

                    }
                });
            }
            default: {
                break;
            }
        }
    }

    /**
     * Validation is repeated because drafts reach this without the publish button's checks. A
     * non-empty type becomes the tip's visibility. The tip is saved as a local temp copy, sent to
     * UploadIntentService and set as this page's result, then the main page opens.
     */
    private void publishTip(String type) {
        if (!checkValidBeforePublished()) return;
        prepareForPreview();
        Intent intentService = new Intent(getActivity(), UploadIntentService.class);
        intentService.putExtra("taskName", TaskType.ADD_TIP_TYPE);
        if (!TextUtils.isEmpty(type)) {
            intentService.putExtra("visid", type);
            mMessageData.setVisibility(type);
        }
        TempTipDBManager.getManager().saveTempTip(mMessageData);
        intentService.putExtra("message", mMessageData);
        setResult(RESULT_OK, intentService);
        startService(intentService);
        close();
    }

    private void checkPublishTipQuota(final Runnable runnable) {
        // A quota check is needed only for tips never uploaded (id 0 or less) or tips that were
        // private when loaded. Other edits continue at once.
        if ((mMessageData != null && (mMessageData.getMessageID() <= 0 || mMessageData.previousPrivate))) {
            TrusperUtils.showEmptyProgress(getContext());
            TipsService.getInstance().getTipQuota(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                @Override
                public void onSucceed(HttpResponseResult response, Object retObject) {
                    if (retObject instanceof TipQuotaData) {
                        TipQuotaData data = (TipQuotaData) retObject;
                        // A positive remaining quota runs the continuation. Otherwise an alert
                        // shows the limit. A result of another type does nothing.
                        if (data.getPtq() > 0) {
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                        else {
                            TrusperUtils.showAlertDialog(getString(R.string.reached_daily_tip_limit, data.getPublicTipQuotaLimit()), getContext());
                        }
                    }
                }

                @Override
                public void onFinish(HttpResponseResult response, Object retObject) {
                    TrusperUtils.dismissProgress();
                }
            });
        }
        else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Checks run in a fixed order: title, topic, then video. A missing topic also opens the topic
     * picker. A YouTube media skips the video checks.
     */
    private boolean checkValidBeforePublished() {
        if (TextUtils.isEmpty(editTitleView.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.please_input_tip_title, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mMessageData != null && mMessageData.getlTopicID() <= 0) {
            Toast.makeText(getActivity(), R.string.please_choose_a_topic, Toast.LENGTH_SHORT).show();
            go2TopicPage();
            return false;
        }

        if (EditVideoBundle.getYoutubeMedia() != null) return true;

        if (TextUtils.isEmpty(EditVideoBundle.getVideoPath())) {
            Toast.makeText(getActivity(), "Need a valid video", Toast.LENGTH_SHORT).show();
            return false;
        }
        int duration = TaVideoHelper.getVideoDuration(EditVideoBundle.getVideoPath());
        // Duration is in milliseconds and must lie within 5000 to 180000 inclusive. For example,
        // 4200 fails as too short, 180000 passes, and 180001 fails as too long.
        if (duration < 5000) {
            TrusperUtils.showAlertDialog(getContext(), null, getString(R.string.make_sure_video_longer_than, 5), "Okay", null);
            return false;
        }
        else if (duration > 180000) {
            TrusperUtils.showAlertDialog(getContext(), null, getString(R.string.final_video_length_should_be_no_longer_than), "Okay", null);
            return false;
        }
        return true;
    }


    /**
     * A draft is a publish with visibility "o". It passes through the same validation, so a draft
     * without a title or topic is refused.
     */
    private void saveDraft() {
        publishTip("o");
    }

    /**
     * Builds the message from the form and the bundle. It is used before preview, before the tags
     * or share screen, and in publishTip.
     */
    private void prepareForPreview() {

        String title = editTitleView.getText().toString().trim();

        mMessageData.setTitle(title);

        if (mMessageData.getUserData() == null) {
            mMessageData.setUserData(TrusperUtils.getUserData(getContext()));
        }

        //store data to the mediaIdentifier.
        if (EditVideoBundle.getYoutubeMedia() != null) {
            mMediaIdentifierList.clear();
            mMediaIdentifierList.add(0, EditVideoBundle.getYoutubeMedia());
            mMessageData.setvTipFlag(0);
        }
        else {
            // Keeps the video identifier first. If index 0 holds another object, that one entry is
            // removed, and the video identifier is inserted at the front when absent.
            if (mMediaIdentifierList.size() > 0) {
                if (videoMediaIdentifier != mMediaIdentifierList.get(0)) {
                    mMediaIdentifierList.remove(0);
                }
            }

            if (!mMediaIdentifierList.contains(videoMediaIdentifier)) {
                mMediaIdentifierList.add(0, videoMediaIdentifier);
            }

            String videoPath = EditVideoBundle.getVideoPath();

            String coverPath = EditVideoBundle.getCoverImagePath();
            // Remote covers are not written into the photo model. The main URL further down still
            // falls back to the bundle cover.
            if (URLUtil.isNetworkUrl(coverPath)) {
                coverPath = null;
            }
            PhotoModel photoModel = videoMediaIdentifier.getPhotoModel();
            // A local path that differs from the downloaded copy means a newly recorded or edited
            // video. The asset id resets to 0 and the photo model points at the new file. A path
            // equal to originalLocalVideo counts as unchanged, and the server asset id stays.
            if (videoPath != null && !URLUtil.isNetworkUrl(videoPath) && !videoPath.equals(originalLocalVideo)) {
                //The video never save to server. edit mode it will not be change.
                videoMediaIdentifier.setAssetID(0);
                videoMediaIdentifier.videoContent = videoPath;
                if (photoModel == null) {
                    photoModel = TrusperUtils.createLocalPhotoModelFromVideo(videoPath);
                    videoMediaIdentifier.setPhotoModel(photoModel);
                }
                else {
                    photoModel.setlPath(videoPath);
                }

                if (!TextUtils.isEmpty(coverPath)) {
                    photoModel.setmPath(coverPath);
                    photoModel.settPath(coverPath);
                }
            }
            else if (!TextUtils.isEmpty(coverPath)) {
                if (photoModel == null) {
                    photoModel = new PhotoModel();
                    videoMediaIdentifier.setPhotoModel(photoModel);
                }
                photoModel.setmPath(coverPath);
                photoModel.settPath(coverPath);
            }

            videoMediaIdentifier.videoList = EditVideoBundle.getVideoList();

            videoMediaIdentifier.setLargeURL(videoPath);
            if (coverPath == null) coverPath = EditVideoBundle.getCoverImagePath();
            videoMediaIdentifier.setMainURL(coverPath);
            videoMediaIdentifier.setVideoAnnotationList(EditVideoBundle.getSubtitles());
            mMessageData.setvTipFlag(1);

            ArrayList<Product> productList = EditVideoBundle.getProductList();

            // With products, the container's children are rebuilt from the bundle and the
            // container is re-added if missing. Without products, the container is removed from
            // the tip.
            if (productList != null && productList.size() > 0) {
                productMediaIdentifier.updateMediaIdentifierListByLocalSearchList(TrusperUtils.convertMPProductsToProductSearchList(productList), null);
                if (!mMediaIdentifierList.contains(productMediaIdentifier)) {
                    mMediaIdentifierList.add(productMediaIdentifier);
                }
            }
            else {
                mMediaIdentifierList.remove(productMediaIdentifier);
            }
        }


        // Every remaining media item is converted with convertToPreview, whichever branch built
        // the list.
        for (MediaIdentifier mediaIdentifier : mMediaIdentifierList) {
            mediaIdentifier.convertToPreview();
        }

        MessageInfo info;
        if (mMessageData.getmInfo() == null) {
            info = new MessageInfo();
        }
        else {
            info = mMessageData.getmInfo();
        }

        info.setInfoStr(editDescView.getText().toString());
        if (!TextUtils.isEmpty(EditVideoBundle.getMusicName())) {
            info.setMusicName(EditVideoBundle.getMusicName());
        }
        info.setMuteAudio(EditVideoBundle.getIsMuteAudio());

        ArrayList<TrimVideoBean> videoList = EditVideoBundle.getVideoList();
        // Per-clip durations are stored only for multi-clip videos, as "0,<seconds>". For example,
        // a 3500 ms clip gives "0,3.5". DownloadRunnable later reads the second field back as a
        // split point.
        if (videoList.size() > 1) {
            String[] durations = new String[videoList.size()];
            for (int i = 0; i < videoList.size(); i++) {
                durations[i] = "0," + TaVideoHelper.getVideoDuration(videoList.get(i).getValidVideo()) / 1000f;
            }
            info.setDuration(durations);
        }
        mMessageData.setmInfo(info);
    }


    /**
     * Opens the main page and then finishes, which also clears the shared bundle.
     */
    private void close() {
        Intent intent = IntentManager.MainPage.generateMainIntent(getActivity());
        startActivity(intent);
        finish();
    }

    /**
     * The topic's parent id goes to topicID and its own id to lTopicID, which validation checks.
     * The short name both labels the field and is stored in the deprecated field that onCreate
     * reads back.
     */
    private void setTopic(TopicModel topic) {
        if (topic != null) {
            mMessageData.setTopicID(topic.getParentID());
            mMessageData.setlTopicID(topic.getTopicID());
            setTopicName(topic.getShortName(false));
            mMessageData.setDeprecated(topic.getShortName(false));
        }
    }

    private void setTopicName(String topicName) {
        if (TextUtils.isEmpty(topicName)) {
            topicNameView.setText("");
            topicNameHintView.setVisibility(View.VISIBLE);
        }
        else {
            topicNameView.setText(topicName);
            topicNameHintView.setVisibility(View.GONE);
        }
    }

    private void go2TopicPage() {
        Intent intent = new Intent(getActivity(), AddTipByChooseTopicActivity.class);
        intent.putExtra(Constants.INTENT_IS_EDIT, true);
        intent.putExtra("from", "AddTip");
        startActivityForResult(intent, Constants.EDIT_TOPIC_WITH_DATA);
    }

    /**
     * Two permission layers run before capture: the camera check first, then camera, audio and
     * storage. The given intent is used, or a default capture intent when it is null.
     */
    private void go2CaptureVideo(final Intent intent) {
        PermissionCheckUtils checkUtils;
        checkUtils = new PermissionCheckUtils(getActivity());
        checkUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionManager.doWithPermissions(getActivity(), new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        new PermissionManager.SimpleCallback() {
                            @Override
                            public void onPermissionGranted() {
                                Intent localintent = intent;
                                if (localintent == null) {

                                    localintent = new Intent(getContext(), CaptureVideoActivity.class);
                                }

                                startActivityForResult(localintent, Constants.EDIT_CAPTURE_VIDEO_WITH_DATA);
                            }
                        });
            }
        });
        checkUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
    }

    private void go2EditVideo() {
        Intent intent = new Intent(getContext(), EditVideoTipSummaryActivity.class);
        startActivity(intent);
    }

    /**
     * Runs the follow-up after the remote video is local. If there is no download, or the bundle
     * path is not a network URL, it runs at once. Otherwise the follow-up is stored, replacing any
     * earlier one, so only the latest runs when DOWNLOAD_VIDEO arrives.
     */
    private void startAfterDownloaded(Runnable runnable) {
        String videoPath = EditVideoBundle.getVideoPath();
        if (downloadRunnable == null || !(URLUtil.isValidUrl(videoPath) && URLUtil.isNetworkUrl(videoPath))) {
            if (runnable != null) runnable.run();
            return;
        }

        if (URLUtil.isNetworkUrl(videoPath)) {
            //start download
            int progress = downloadRunnable.getProgress();
            downloadRunnable.setPostRunnable(runnable);
            // Progress is only ever -1 (not started), 0 (running) or 100 (ended). At -1, or at 100
            // after a failed download whose file was deleted, a new thread starts. At 100 with the
            // file present, the follow-up runs now. At 0, only the progress indicator shows while
            // the running download finishes.
            if (progress <= -1 || (progress == 100 && !new File(downloadRunnable.getVideoPath()).exists())) {
                TrusperUtils.showEmptyProgress(getContext());
                new Thread(downloadRunnable).start();
            }
            else if (progress == 100) {
                if (runnable != null) runnable.run();
            }
            else {
                TrusperUtils.showEmptyProgress(getContext());
            }
        }
    }


    @Override
    public void finish() {
        // The bundle is static and shared between screens, so every exit through finish clears it
        // and the next tip starts empty.
        EditVideoBundle.clear();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Unpublished tips go back to the video editor and this page stays open.
        if (!isPublished()) {
            //Go to edit page
            go2EditVideo();
        }
        else {
            // A list of one entry or fewer arises after prepareForPreview dropped the product
            // container or put in the single YouTube media, and then the page just closes.
            // Otherwise the user is asked whether to save a draft.
            if (mMediaIdentifierList == null || mMediaIdentifierList.size() <= 1) {
                close();
            }
            else {
                saveDraftPopupWindow.showDialog(back,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveDraftPopupWindow.dismiss();
                                GlobalAnalytics.getInstance().log("SAVE_AS_DRAFT_VIDEO_TIP");
                                saveDraft();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //close, and clear cache
                                saveDraftPopupWindow.dismiss();
                                close();
                            }
                        }
                );
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Cancelled screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.EDIT_TOPIC_WITH_DATA: {
                    //select topic
                    TopicModel selectedTopic = (TopicModel) data.getSerializableExtra(Constants.INTENT_TOPIC);
                    setTopic(selectedTopic);
                    topic = selectedTopic;
                    break;
                }
                // When the share screen returns, public visibility is forced. In both cases
                // nothing happens unless a save type is present.
                case 5000:
                case IntentManager.RequestCode.General.INTENT_REQUEST_SYNCHRONOUS_SHARE: {
                    if (requestCode == IntentManager.RequestCode.General.INTENT_REQUEST_SYNCHRONOUS_SHARE) {
                        if (data != null) {
                            data.putExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE, Constants.MESSAGE_VISIBILITY_PUBLIC);
                        }
                    }

                    if (data != null && data.hasExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE)) {
                        String type = data.getStringExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE);
                        String tag = data.getStringExtra("tags");

                        // A tag of "none" clears the tag. Any other tag gets the "hab:" prefix if
                        // missing, so "cooking" becomes "hab:cooking". Blank tags leave the
                        // current tag untouched.
                        if (!TextUtils.isEmpty(tag)) {
                            tag = tag.trim();
                            if (tag.length() > 0) {
                                if ("none".equals(tag)) {
                                    mMessageData.setTag("");
                                }
                                else {
                                    if (!tag.startsWith("hab:")) {
                                        tag = "hab:" + tag;
                                    }
                                    mMessageData.setTag(tag);
                                }
                            }
                        }

                        ArrayList<String> tags = (ArrayList<String>) data.getSerializableExtra("hashtags");

                        if (tags != null) {
                            mMessageData.setHashTags(tags);
                        }

                        mMessageData.synchronousShareTypes = (ArrayList<String>) data.getSerializableExtra("shares");

                        publishTip(type);
                    }
                    break;
                }
                // Capture returned without any video path or clips, so the page closes.
                case Constants.EDIT_CAPTURE_VIDEO_WITH_DATA: {
                    //No video was recorded, so there is nothing to publish.
                    if (TextUtils.isEmpty(EditVideoBundle.getVideoPath()) && EditVideoBundle.getVideoList().isEmpty()) {
                        finish();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Downloads one remote video into a timestamped local file on a worker thread. It then
     * optionally cuts the file into clips and hands the local path to the main-thread handler.
     */
    private class DownloadRunnable implements Runnable {

        String urlString;

        String videoPath;

        Handler handler;

        /**
         * Starts at -1 (not started). run sets 0 on entry and 100 in its finally block, whether
         * the download succeeded or failed.
         */
        int progress = -1;

        Runnable postRunnable;

        public DownloadRunnable(String urlString, Handler handler) {
            this.urlString = urlString;
            this.handler = handler;
            File videFile = TrusperUtils.getVideoFileNameTime();
            this.videoPath = videFile.getAbsolutePath();
        }

        public String getVideoPath() {
            return videoPath;
        }

        public int getProgress() {
            return progress;
        }

        public Runnable getPostRunnable() {
            return postRunnable;
        }

        public void setPostRunnable(Runnable postRunnable) {
            this.postRunnable = postRunnable;
        }

        /**
         * Removes the partial file so a later call to startAfterDownloaded sees it missing and
         * retries. The UI work is posted to the handler because this runs on the worker thread.
         */
        private void onFailed() {
            new File(this.videoPath).delete();
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TrusperUtils.dismissProgress();
                        Toast.makeText(AddEditVideoTipActivity.this, "Failed to download the video", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void run() {

            // Marks the download as running, so startAfterDownloaded only shows progress instead
            // of starting a second thread.
            progress = 0;

            OutputStream os = null;
            try {

                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                //read out to file.

                String filename = this.videoPath;

                File file = new File(filename);

                InputStream in = conn.getInputStream();

                os = new FileOutputStream(file);
                // Copies the response body to the file in 4 KiB chunks until end of stream.
                byte[] b = new byte[1024 * 4];
                int len;
                while ((len = in.read(b)) != -1) {
                    os.write(b, 0, len);
                }
                os.flush();

                //split the video into clips
                List<String> videos = new ArrayList<>();

                // Cuts the download back into clips when the message stores per-clip durations.
                // Each entry's second comma field is a split point in seconds. Clip files replace
                // ".ext" with "_i.mp4", so /v/a.mp4 gives /v/a_0.mp4 and /v/a_1.mp4. Entries
                // without a comma leave a split point of 0.
                if (mMessageData.getmInfo() != null && mMessageData.getmInfo().getDuration() != null) {
                    String[] durations = mMessageData.getmInfo().getDuration();
                    double[] sp = new double[durations.length];
                    String ext = TrusperUtils.getFileExtension(this.videoPath);
                    for (int i = 0; i < durations.length; i++) {
                        String d = durations[i];
                        String[] split = d.split(",");
                        videos.add(this.videoPath.replace("." + ext, "_" + i + ".mp4"));
                        if (split.length > 1) {
                            sp[i] = Double.parseDouble(split[1]);
                        }
                    }

                    //split
                    FFmpegUtil.splitClips(this.videoPath, videos, sp, false, null);
                }

                ArrayList<TrimVideoBean> videoList = new ArrayList<>();
                for (int i = 0; i < videos.size(); i++) {
                    videoList.add(new TrimVideoBean(videos.get(i)));
                }

                // Set from the worker thread. Without stored durations, the bundle receives an
                // empty clip list.
                EditVideoBundle.setVideoList(videoList);

                // The result is posted to the main-thread handler, which updates the bundle path
                // and runs the follow-up there. On an exception the partial file is removed and
                // the progress is dismissed instead.
                if (this.handler != null) {
                    Message msg = this.handler.obtainMessage();
                    msg.obj = this.videoPath;
                    msg.what = AddEditVideoTipActivity.DOWNLOAD_VIDEO;
                    this.handler.sendMessage(msg);
                }
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
                onFailed();
            }
            catch (IOException e) {
                e.printStackTrace();
                onFailed();
            }
            finally {
                // Set to 100 even after a failure, so together with the deleted file the next
                // startAfterDownloaded call restarts the download.
                progress = 100;
                try {
                    if (os != null) os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
