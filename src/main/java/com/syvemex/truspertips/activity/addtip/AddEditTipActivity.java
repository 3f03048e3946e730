/*
 * Builds a new multi-page tip or edits an existing one, keeping its pages as an ordered list of
 * MediaIdentifier entries in mMediaIdentifierList, which is also handed to mMessageData and to
 * both adapters. onCreate decides between add and edit mode, forwards video tips to
 * AddEditVideoTipActivity, and maps loaded media keys to local page types. initView, initData and
 * setEvent then wire a three-column grid (tipAdapter) or a caption list (captionAdapter);
 * changeMode swaps between them. Tapping a page opens a sub-editor through startActivityForResult,
 * and onActivityResult writes each result back at its list index, where -1 means a new page
 * inserted before the trailing placeholders. Preview, draft and publish all run prepareForPreview,
 * and publishTip hands the message to UploadIntentService.
 */
package com.syvemex.truspertips.activity.addtip;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CaptureVideoActivity;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.helpout.PickPhotoActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.addtip.AddTipPageAdapter;
import com.syvemex.truspertips.adpater.addtip.AddTipPageCaptionAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.addtip.BookItem;
import com.syvemex.truspertips.api.netbean.addtip.ItunesSearchMusic;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.api.netbean.addtip.YoutubeSearchVideo;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.base.TrimVideoBean;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.MessageInfo;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.base.UploadIntentService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.db.manager.TempTipDBManager;
import com.syvemex.truspertips.model.MovieAndTvModel;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.addtip.ImageSource;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AssetUploadUtils;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.FileUtils;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TaskType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow2;
import com.syvemex.truspertips.widget.popupWindows.GuideToHotTipPopupWindow;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;
import com.syvemex.truspertips.widget.recycler.moveSwipeItem.SimpleItemTouchHelperCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Handles its own button clicks through onClick, which switches on the view id: title bar back and
 * right, preview, draft, topic name, rearrange, and the discard-draft button inside the guide
 * popup.
 */
public class AddEditTipActivity extends BasicActivity implements View.OnClickListener {


    //***** from business ********
    private MessageData mMessageData;
    private int fromType;

    /**
     * Ordered pages shown by both adapters. Content pages come first and the placeholder entries
     * sit at the end, so getLastInsertedPosition can count them off the size. List indexes differ
     * from adapter positions by the header row, which index2Position converts.
     */
    private List<MediaIdentifier> mMediaIdentifierList;

    /**
     * Single "add a page" placeholder instance. contains and remove locate it by this reference,
     * and checkHasVideoMedia adds it to or removes it from the list.
     */
    private MediaIdentifier addMedia = new MediaIdentifier(TipPageType.TYPE_ADD);
    /**
     * Second placeholder, appended only on the video-tip path of onCreate. It is also subtracted
     * in getLastInsertedPosition.
     */
    private MediaIdentifier addProductMedia = new MediaIdentifier(TipPageType.TYPE_ADD_PRODUCT);
    /**
     * Starts from the "vt" intent extra and is replaced by the loaded message's own flag in edit
     * mode.
     */
    private boolean isVideoTip;

    /**
     * Created in initData for the first page's large URL. The video-tip click path reuses this one
     * instance for every download, setting its intent before each thread start.
     */
    private DownloadRunnable downloadRunnable;
    /**
     * Message code the download thread sends to handler once the video file has been written.
     */
    public static final int DOWNLOAD_VIDEO = 0;

    /**
     * True when the launching intent carried an existing MessageData, whether serialized or looked
     * up by key.
     */
    private boolean editMode;
    /**
     * Set only by addNewPage. It decides whether leaving through the back button first offers to
     * save a draft.
     */
    private boolean isModified;

    private TopicModel topic;

    /**
     * Passed to updateMediaIdentifierListByLocalSearchList for product, movie, music and book
     * results. publishTip joins the set into a comma-separated string on the message.
     */
    private HashSet<Integer> deletedAssetIds = new HashSet<>();
    /**
     * When true, the note field is treated as the first page's caption rather than a separate
     * MessageInfo. prepareForPreview then clears mInfo, and returning to grid mode copies that
     * caption back into the note.
     */
    private boolean info2FirstCaption;

    //****** views *********
    private TitleBarViewHolder titleBar;
    private RecyclerView mRecyclerView;
    /**
     * The adapter currently attached to the recycler, either tipAdapter or captionAdapter. The
     * span lookup, header handling and all item notifications go through this field, so it must be
     * updated before the recycler is rebound.
     */
    private BasicAdvancedAdapter adapter;
    private AddTipPageAdapter tipAdapter;
    private AddTipPageCaptionAdapter captionAdapter;
    /**
     * Toggles between grid and caption mode. It is hidden for video tips, and
     * checkShowCaptionGuide treats a hidden button as a reason not to show the caption guide.
     */
    private ImageView reArrangeButton;
    private View reArrangeLayout;

    /**
     * Popup opened from the title bar's right button. It also hosts the discard-draft button whose
     * click comes back to onClick.
     */
    private GuideToHotTipPopupWindow guide2HotTipPopup;
    /**
     * Overlay added to the window by either guide. While it is non-null checkShowCaptionGuide will
     * not add another one.
     */
    private View guideView;

    private View noteLayout;
    private EditText addInfo;
    private TextView noteLimitNumberView;

    private EditText editTitleView;
    private TextView titleLimitNumberView;
    private TextView hintText;
    private TextView topicNameView;
    private TextView previewView;
    private TextView draftView;
    private View headerView;

    //***** popupwindow ******
    private BottomPopupWindow cameraPopupWindow, saveDraftPopupWindow;
    /**
     * Three-option menu (add clip, edit clips, delete clips) shown when a video page of a video
     * tip is tapped.
     */
    private BottomPopupWindow2 editVideoPopupWindow;//video tip

    /**
     * Drag-to-reorder support. The callback starts on tipAdapter and changeMode retargets it, so
     * reordering acts on whichever adapter is showing.
     */
    private ItemTouchHelper mItemTouchHelper;
    private SimpleItemTouchHelperCallback itemTouchHelperCallback;

    private TextView titleTextView;

    /**
     * Shared by both buttons of cameraPopupWindow. Button 1 records a new video after two
     * permission stages; button 2 opens the library picker. The popup is dismissed after either,
     * and the recording result returns as CAMERA_VIDEO_WITH_DATA.
     */
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PermissionCheckUtils ut = new PermissionCheckUtils(getContext());
            switch (v.getId()) {
                case R.id.dialogButton1:
                    ut.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // Runs only after PermissionCheckUtils reports TAKE_CAMERA_PERMISSION
                            // granted. It then asks for camera and storage permissions at runtime
                            // before launching the recorder.
                            PermissionManager.doWithPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.SimpleCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    // MediaStore's duration limit is given in seconds, so
                                    // recording stops at 60 seconds.
                                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                                    intent.putExtra("EXTRA_VIDEO_QUALITY", 0);
                                    // onActivityResult turns this result into an EditVideoActivity
                                    // launch with the recorded file path.
                                    startActivityForResult(intent, Constants.CAMERA_VIDEO_WITH_DATA);
                                }
                            });
                        }
                    });
                    // The callback above is registered before the check runs, so it can fire as
                    // soon as permission is known.
                    ut.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
                    break;
                case R.id.dialogButton2:
                    go2MyVideo();
                    break;
            }
            cameraPopupWindow.dismiss();
        }
    };
    /**
     * Thumbnail path used for a newly captured video page in edit mode, in the
     * EDIT_CAPTURE_VIDEO_WITH_DATA branch of onActivityResult.
     */
    private String filePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_edit_tip);
        // An existing tip arrives either serialized under INTENT_DATA or, when that extra is null,
        // as a key string resolved through getLargeMessageDataOnce.
        mMessageData = (MessageData) getIntent().getSerializableExtra(Constants.INTENT_DATA);
        if (mMessageData == null && !TextUtils.isEmpty(getIntent().getStringExtra(Constants.INTENT_TIP_KEY))) {
            mMessageData = getLargeMessageDataOnce(getIntent().getStringExtra(Constants.INTENT_TIP_KEY));
        }
        isVideoTip = getIntent().getBooleanExtra("vt", false);

        // No message means add mode: a blank MessageData is created and the topic, if any, comes
        // from the intent.
        if (mMessageData == null) {
            mMessageData = new MessageData();
            topic = (TopicModel) getIntent().getSerializableExtra(Constants.INTENT_TOPIC);
        } else {
            editMode = true;
            // Dummy media are handled with removeDummyMedia(null) before the list is taken over,
            // because this activity appends its own placeholder below.
            mMessageData.removeDummyMedia(null);
            mMediaIdentifierList = mMessageData.getMediaIdentifierList();
            isVideoTip = mMessageData.isVTip();
            // Records the privacy state at load time on the message.
            mMessageData.previousPrivate = mMessageData.isPrivate();
        }
        // A new tip, or a loaded one without media, gets a fresh list that is also set on the
        // message. mMediaIdentifierList must be non-null and hold the placeholder before initView
        // builds both adapters over it.
        if (mMediaIdentifierList == null) {
            mMediaIdentifierList = new ArrayList<>();
            mMessageData.setMediaIdentifierList((ArrayList<MediaIdentifier>) mMediaIdentifierList);
        }
        // The placeholder goes last; every later page is inserted in front of it through
        // addMediaBehind.
        mMediaIdentifierList.add(addMedia);

        // Video tips continue in AddEditVideoTipActivity with the same extras. super.onCreate is
        // still called first because Android requires it from every onCreate, and the early return
        // skips all setup below.
        if (isVideoTip) {//video tips are handled by AddEditVideoTipActivity
            mMediaIdentifierList.add(addProductMedia);
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(getContext(), AddEditVideoTipActivity.class);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        // Add mode applies the intent topic, any product searches passed in the intent, and a
        // pending product left in ChajiApplication.tempData.
        if (!editMode) {
            if (topic != null) {
                // The topic's parent ID goes into topicID and its own ID into lTopicID; saveDraft
                // and checkValid test lTopicID.
                mMessageData.setTopicID(topic.getParentID());
                mMessageData.setlTopicID(topic.getTopicID());
                setTopicName(topic.getShortName(false));
                mMessageData.setDeprecated(topic.getShortName(false));
            }
            List<ProductSearch> searches = (List<ProductSearch>) getIntent().getSerializableExtra(Constants.INTENT_PRODUCTS);
            addProductSearchToTip(searches);

            // tempData is cleared as soon as it is read, so the pending product is applied once
            // even if another screen checks the same static slot later.
            if (ChajiApplication.tempData instanceof Bundle) {
                Bundle bl = (Bundle) ChajiApplication.tempData;
                ChajiApplication.tempData = null;
                String productID = bl.getString(Constants.INTENT_PRODUCT_ID, "");
                String promotion = bl.getString(Constants.INTENT_PROMOTER_ID, "");
                if (!TextUtils.isEmpty(productID)) {
                    // The product detail arrives asynchronously. Its page is added when the
                    // response comes in, before the placeholders that exist at that moment, which
                    // can be after pages the user has already added.
                    ProductService.getInstance().getProductDetail(productID, promotion, new BasicHttpResponseHandler(new Handler()) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object addition) {
                            if (addition instanceof Product) {
                                ProductSearch search = TrusperUtils.convertMPProductToProductSearch((Product) addition);
                                List<ProductSearch> searches = new ArrayList<>();
                                searches.add(search);
                                addProductSearchToTip(searches);
                            }
                        }
                    });
                }
            }

            if (isVideoTip) {
                addNewPage();
            }
        } else {
            // Edit mode copies title, topic name and note text from the loaded message into the
            // views.
            editTitleView.setText(mMessageData.getTitle());
            setTopicName(mMessageData.getDeprecated());
            MessageInfo messageInfo = mMessageData.getmInfo();
            if (messageInfo != null && !TextUtils.isEmpty(messageInfo.getInfoStr())) {
                addInfo.setText(messageInfo.getInfoStr());
            }

            // Each loaded page and each nested page gets a local pageType and display fields.
            // convertToLocal skips entries whose type is already set, such as the placeholder
            // appended above.
            for (MediaIdentifier identifier : mMediaIdentifierList) {
                convertToLocal(identifier);
                List<MediaIdentifier> list = identifier.getMediaIdentifierList();
                if (list != null && !list.isEmpty()) {
                    for (MediaIdentifier inner : list) {
                        convertToLocal(inner);
                    }
                }
            }
            // Recolors the preview button now, because the title text was set before any user
            // edit.
            updatePreviewButton();
        }
        // For non-video tips this returns true at once without touching the list.
        checkHasVideoMedia();
    }

    /**
     * Maps a loaded page's lMediaType key to a local page type and fills the typed fields the
     * editors read. Keys "ab", "is", "tm", "tp" and "mp" also build a typed search object through
     * AssetUploadUtils.
     */
    private void convertToLocal(MediaIdentifier identifier) {
        if (identifier == null) {
            return;
        }
        // An already-typed page is left untouched, including its imgContent and textContent.
        if (identifier.pageType != null) {//pageType already set, return.
            return;
        }
        String key = identifier.getlMediaType();
        if ("ab".equals(key)) {
            identifier.pageType = TipPageType.TYPE_BOOK;
            identifier.bookItem = AssetUploadUtils.convertToBookItem(identifier);
        } else if ("is".equals(key)) {
            identifier.pageType = TipPageType.TYPE_MUSIC;
            identifier.itunesSearchMusic = AssetUploadUtils.convertToMusicSearch(identifier);
        } else if ("m".equals(key)) {
            // "m" media keeps its page type unset here
        } else if ("tm".equals(key)) {
            identifier.pageType = TipPageType.TYPE_MOVIES;
            identifier.movieTv = AssetUploadUtils.convertToMovieSearch(identifier);
        } else if ("v".equals(key)) {
            identifier.pageType = TipPageType.TYPE_VIDEO;
            identifier.videoContent = identifier.getLargeURL();
        } else if ("y".equals(key)) {
            identifier.pageType = TipPageType.TYPE_YOUTUBE;
            identifier.videoContent = identifier.getLargeURL();
        } else if ("tp".equals(key) || "mp".equals(key)) {
            identifier.pageType = TipPageType.TYPE_PRODUCT;
            if (identifier.productSearch == null) {
                identifier.productSearch = AssetUploadUtils.convertToProductSearch(identifier);
            }
        } else if ("su".equals(key)) {
            identifier.pageType = TipPageType.TYPE_PRODUCT_URL;
        } else if (identifier.isMediaTypeImage(key)) {
            identifier.pageType = TipPageType.TYPE_IMAGE;
        } else if (identifier.getAssetID() <= 0) {
            identifier.pageType = TipPageType.TYPE_TEXT;
        }

        // Image pages show the large URL and every other type the main URL. A "v" page, for
        // example, gets videoContent from getLargeURL and its thumbnail from getMainURL.
        if (identifier.pageType == TipPageType.TYPE_IMAGE){
            identifier.imgContent = identifier.getLargeURL();
        } else {
            identifier.imgContent = identifier.getMainURL();
        }
        // The rich caption becomes the editable text shown and sent to the text and caption
        // editors.
        identifier.textContent = identifier.getRichCaption();
    }

    @Override
    protected void initView() {
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));

        guide2HotTipPopup = new GuideToHotTipPopupWindow(getContext());
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // 10dp between cells, with no spacing at the outer edges.
        int relaySpaceSpace = TrusperUtils.dip2px(getContext(), 10);
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(relaySpaceSpace);
        decoration.setHideBoundarySpace(true);
        mRecyclerView.addItemDecoration(decoration);

        // Both adapters wrap the same list, so a page edited in one mode is already current when
        // changeMode switches to the other.
        tipAdapter = new AddTipPageAdapter(getContext(), mMediaIdentifierList);
        captionAdapter = new AddTipPageCaptionAdapter(getContext(), mMediaIdentifierList);
        adapter = tipAdapter;
        // Three columns where the header row spans all three and each page takes one cell. A
        // header plus four pages lays out as the header row, then three cells, then one.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? 3 : 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);

        titleTextView = titleBar.title;
        // back is a field inherited from the base activity and is reassigned here to the title
        // bar's back button.
        back = titleBar.back;

        editTitleView = (EditText) findViewById(R.id.edit_title);
        // Every title edit passes through EmojiFilter.
        editTitleView.setFilters(new InputFilter[]{new EmojiFilter()});
        titleLimitNumberView = (TextView) findViewById(R.id.title_limit_number);
        topicNameView = (TextView) findViewById(R.id.topic_name);
        previewView = (TextView) findViewById(R.id.preview);
        draftView = (TextView) findViewById(R.id.draft);
        hintText = (TextView) findViewById(R.id.hint_text);
        headerView = findViewById(R.id.header);
        noteLayout = findViewById(R.id.note_layout);
        addInfo = (EditText) findViewById(R.id.add_note);
        noteLimitNumberView = (TextView) findViewById(R.id.note_limit);
        reArrangeLayout = findViewById(R.id.re_arrange_layout);
        reArrangeButton = (ImageView) findViewById(R.id.re_arrange_button);
        // Video tips have no separate note and cannot switch to caption mode.
        if (isVideoTip) {
            noteLayout.setVisibility(View.GONE);
            reArrangeButton.setVisibility(View.GONE);
        }


        // The header is moved out of the static layout into the adapter so it scrolls with the
        // pages. A view may have only one parent, so it must be detached before being added.
        // RecyclerView children also need RecyclerView.LayoutParams, hence the replaced params.
        if (headerView != null && headerView.getParent() != null) {
            ViewGroup group = (ViewGroup) headerView.getParent();
            group.removeView(headerView);
            headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            adapter.addHeaderView(headerView);
        }
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Entry source read from the launching intent, defaulting to 0.
        fromType = getIntent().getIntExtra(Constants.TYPE, 0);

        titleTextView.setText(R.string.add_a_tip);
        back.setImageResource(R.drawable.close_icon);
        titleBar.rightText.setVisibility(View.GONE);
        titleBar.right.setImageResource(R.drawable.block_from_tip);
        titleBar.right.setVisibility(View.VISIBLE);
        // The drag callback starts bound to tipAdapter, matching the adapter attached in initView.
        itemTouchHelperCallback = new SimpleItemTouchHelperCallback(tipAdapter);
        mItemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Shown for the MY_VIDEOS choice; both of its buttons route through cameraClickListener.
        cameraPopupWindow = new BottomPopupWindow(getContext());
        cameraPopupWindow.setButtonText2(getString(R.string.from_library));
        cameraPopupWindow.setButtonText1(getString(R.string.take_video));
        cameraPopupWindow.setTitleVisibility(View.GONE);

        editVideoPopupWindow = new BottomPopupWindow2(getContext());
        editVideoPopupWindow.setButtonText1("Add new clip");
        editVideoPopupWindow.setButtonText2("Edit Existing Clips");
        editVideoPopupWindow.setButtonText3("Delete Clips");
        editVideoPopupWindow.setButton4Visibility(View.GONE);
        editVideoPopupWindow.setTitleVisibility(View.GONE);

        // The download target is the first page's large URL, saved to a new time-named video file
        // from TrusperUtils. The runnable is started only from the video-page menu, when that URL
        // is not local.
        if (mMessageData != null && mMediaIdentifierList != null && mMediaIdentifierList.size() > 0) {
            downloadRunnable = new DownloadRunnable(mMediaIdentifierList.get(0).getLargeURL(), TrusperUtils.getVideoFileNameTime().getAbsolutePath());
        }

        // Used by the back button when the tip has content pages and isModified is set.
        saveDraftPopupWindow = new BottomPopupWindow(getContext());
        saveDraftPopupWindow.setTitleText("Save this tip as a draft?");
        saveDraftPopupWindow.setButtonText1("Yes");
        saveDraftPopupWindow.setButtonText2("No");

        // The creating-tip guide runs first. Its overlay sets guideView, which then blocks the
        // caption guide until dismissed.
        checkAndShowCreatingTipGuide();
        checkShowCaptionGuide();
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        titleBar.right.setOnClickListener(this);
        previewView.setOnClickListener(this);
        draftView.setOnClickListener(this);
        topicNameView.setOnClickListener(this);
        reArrangeButton.setOnClickListener(this);
        guide2HotTipPopup.setDiscardDraftButtonClickListener(this);
        // Touches outside the title and note fields hide the keyboard.
        setupHideKeyboardOnTouchListener(mRecyclerView.getRootView(), editTitleView, addInfo);
        addInfo.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Counts down the remaining title characters and revalidates the preview button on every
        // change. A 37-character title shows "63"; an empty one shows "100" and the hint.
        editTitleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text != null && text.length() > 0) {
                    titleLimitNumberView.setText(100 - text.length() + "");
                    hintText.setVisibility(View.GONE);
                } else {
                    hintText.setVisibility(View.VISIBLE);
                    titleLimitNumberView.setText("100");
                }
                // Called per keystroke, so its checkValid runs as often as the title changes.
                updatePreviewButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining note characters: a 120-character note shows "380".
                noteLimitNumberView.setText(String.valueOf(500 - s.length()));
            }
        });

        // Routes a tapped page to the editor for its type. The position is used directly as an
        // index into mMediaIdentifierList and is put into the intent as INTENT_INDEX, so each
        // editor result can update that same page.
        tipAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Out-of-range positions, such as a header tap, are ignored.
                if (position < 0 || position >= mMediaIdentifierList.size()){
                    return;
                }
                final MediaIdentifier mediaIdentifier = mMediaIdentifierList.get(position);
                if (mediaIdentifier == null) {
                    return;
                }

                Intent i = new Intent();
                i.putExtra(Constants.INTENT_INDEX, position);
                final String txt = mediaIdentifier.textContent;

                TipPageType pageType = mediaIdentifier.pageType;
                // Untyped pages, such as "m" media from convertToLocal, have no editor.
                if (pageType == null) {
                    return;
                }
                switch (pageType) {
                    // The placeholder starts a new page: video capture for video tips, the photo
                    // picker otherwise.
                    case TYPE_ADD:
                        addNewPage();
                        break;
                    case TYPE_ADD_PRODUCT:
                        go2Products();
                        break;
                    case TYPE_TEXT:
                        // Editing the text page sets info2FirstCaption, so the note is no longer
                        // sent as a separate MessageInfo.
                        info2FirstCaption = true;
                        i.setClass(getActivity(), EditTextActivity.class);
                        i.putExtra(Constants.INTENT_TEXT_CONTENT, txt);
                        i.putExtra(Constants.INTENT_IS_EDIT, true);
                        startActivityForResult(i, Constants.EDIT_TEXT_WITH_DATA);
                        break;
                    // The image editor's result comes back as EDIT_IMAGE_WITH_DATA, which replaces
                    // the page at this index with the returned list.
                    case TYPE_IMAGE:
                        i.setClass(getActivity(), EditPhotoTagProductsActivity.class);
                        i.putExtra(Constants.MEDIAIDENTIFIER, mediaIdentifier);
                        i.putExtra(Constants.INTENT_IS_EDIT, true);
                        i.putExtra(Constants.INTENT_INDEX, position);
                        startActivityForResult(i, Constants.EDIT_IMAGE_WITH_DATA);
                        break;
                    // Products, movies, music and books pass their current search lists, so the
                    // editor opens with the page's existing selections.
                    case TYPE_PRODUCT:
                        i.setClass(getActivity(), EditProductsHomeActivity.class);
                        i.putExtra(Constants.INTENT_PRODUCTS, mediaIdentifier.getProductSearchList());
                        i.putExtra(Constants.INTENT_TEXT_CONTENT, mediaIdentifier.textContent);
                        i.putExtra(Constants.INTENT_IS_EDIT, true);
                        startActivityForResult(i, Constants.EDIT_PRODUCT_WITH_DATA);
                        break;
                    case TYPE_MOVIES:
                        i.setClass(getActivity(), EditMMBActivity.class);
                        i.putExtra(Constants.INTENT_MOVIE_TV_LIST, mediaIdentifier.getMovieTVSearchList());
                        i.putExtra(Constants.INTENT_TEXT_NAME, mediaIdentifier.getName());
                        i.putExtra(Constants.INTENT_TEXT_CONTENT, mediaIdentifier.textContent);
                        i.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_MOVIE_TV);
                        i.putExtra(Constants.INTENT_IS_EDIT, true);
                        startActivityForResult(i, Constants.EDIT_MOVIE_TV_WITH_DATA);
                        break;
                    case TYPE_MUSIC:
                        i.setClass(getActivity(), EditMMBActivity.class);
                        i.putExtra(Constants.INTENT_MUSIC_LIST, mediaIdentifier.getItunesMusicSearchList());
                        i.putExtra(Constants.INTENT_TEXT_NAME, mediaIdentifier.getName());
                        i.putExtra(Constants.INTENT_TEXT_CONTENT, mediaIdentifier.textContent);
                        i.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_MUSIC);
                        i.putExtra(Constants.INTENT_IS_EDIT, true);
                        startActivityForResult(i, Constants.EDIT_MUSIC_WITH_DATA);
                        break;
                    case TYPE_BOOK:
                        i.setClass(getActivity(), EditMMBActivity.class);
                        i.putExtra(Constants.INTENT_BOOK_LIST, mediaIdentifier.getBookItemSearchList());
                        i.putExtra(Constants.INTENT_TEXT_NAME, mediaIdentifier.getName());
                        i.putExtra(Constants.INTENT_TEXT_CONTENT, mediaIdentifier.textContent);
                        i.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_BOOK);
                        i.putExtra(Constants.INTENT_IS_EDIT, true);
                        startActivityForResult(i, Constants.EDIT_BOOK_WITH_DATA);
                        break;
                    // Video and YouTube pages share one editor. A video tip instead offers the
                    // three-option clip menu and uses CaptureVideoActivity.
                    case TYPE_VIDEO:
                    case TYPE_YOUTUBE:
                        i.putExtra(Constants.MEDIAIDENTIFIER, mediaIdentifier);
                        i.putExtra(Constants.INTENT_TEXT_CONTENT, mediaIdentifier.textContent);
                        i.putExtra(Constants.INTENT_VIDEO_PATH, mediaIdentifier.videoContent);
                        i.putExtra(Constants.INTENT_PHOTO_PATH, mediaIdentifier.imgContent);
                        i.putExtra(Constants.INTENT_YOUTUBE, mediaIdentifier.youtubeSearchVideo);
                        i.putExtra(Constants.INTENT_IS_EDIT, true);
                        // The same intent object i is captured by all three listeners, so extras
                        // set here and "edit_video" added later travel with it into the capture
                        // screen.
                        if (isVideoTip) {
                            i.putExtra("videoList", mediaIdentifier.videoList);
                            i.putExtra("subtitles", (ArrayList) mediaIdentifier.getVideoAnnotationList());
                            i.setClass(getActivity(), CaptureVideoActivity.class);
                            // The fourth listener is null because button 4 is hidden in initData.
                            editVideoPopupWindow.showDialog(view, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {//add new clip
                                    editVideoPopupWindow.dismiss();
                                    // A remote video must be downloaded first. The progress stays
                                    // up until handler receives DOWNLOAD_VIDEO or the runnable
                                    // reports failure, and the download happens on its own thread.
                                    if (!FileUtils.isLocal(mediaIdentifier.getLargeURL())) {
                                        TrusperUtils.showEmptyProgress(getContext());
                                        downloadRunnable.setIntent(i);
                                        new Thread(downloadRunnable).start();
                                    } else {
                                        go2CaptureVideo(i);
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {//edit existing clip
                                    editVideoPopupWindow.dismiss();
                                    // Marks the capture screen to open the existing clips for
                                    // editing rather than add a new one.
                                    i.putExtra("edit_video", true);
                                    if (!FileUtils.isLocal(mediaIdentifier.getLargeURL())) {
                                        TrusperUtils.showEmptyProgress(getContext());
                                        downloadRunnable.setIntent(i);
                                        new Thread(downloadRunnable).start();
                                    } else {
                                        go2CaptureVideo(i);
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {//delete clip
                                    editVideoPopupWindow.dismiss();
                                    // Removes the first TYPE_VIDEO page. removeIndex starts at 0,
                                    // so index 0 is the target when no video page exists. The loop
                                    // variable i shadows the captured intent inside this listener.
                                    int removeIndex = 0;
                                    for (int i = 0; i < mMediaIdentifierList.size(); i++) {
                                        MediaIdentifier identifier = mMediaIdentifierList.get(i);
                                        if (identifier.pageType == TipPageType.TYPE_VIDEO) {
                                            removeIndex = i;
                                            break;
                                        }
                                    }
                                    mMediaIdentifierList.remove(removeIndex);
                                    // Deleting the only video makes checkHasVideoMedia put the
                                    // placeholder back.
                                    checkHasVideoMedia();
                                    adapter.notifyDataSetChanged();
                                }
                            }, null);
                        } else {
                            i.setClass(getActivity(), EditVideoActivity.class);
                            startActivityForResult(i, Constants.EDIT_VIDEO_WITH_DATA);
                        }
                        break;
                }
            }
        });
        // Caption mode reuses the grid's click handler, so tapping a page there opens the same
        // editor.
        captionAdapter.setOnItemClickLitener(tipAdapter.getOnItemClickListener());
        // Caption taps carry the row's BasicViewHolder as the view tag. The placeholder starts a
        // new text page, a text page opens its full text editor, and any other page edits only its
        // caption.
        captionAdapter.setCaptionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof BasicViewHolder) {
                    BasicViewHolder holder = (BasicViewHolder) tag;
                    Object object = holder.getData();
                    if (object instanceof MediaIdentifier) {
                        MediaIdentifier identifier = (MediaIdentifier) object;
                        // The holder's index is used as a list index and returned unchanged as
                        // INTENT_INDEX from the caption editor.
                        int position = holder.getIndex();

                        TipPageType type = identifier.pageType;
                        if (type == TipPageType.TYPE_ADD) {
                            go2TextOnly();
                        } else if (type == TipPageType.TYPE_TEXT) {
                            if (captionAdapter.getOnItemClickListener() != null) {
                                captionAdapter.getOnItemClickListener().onItemClick(v, position);
                            }
                        } else {
                            // Any caption edit makes the first caption the note's home, as with
                            // text pages.
                            info2FirstCaption = true;
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), EditTextActivity.class);
                            intent.putExtra(Constants.INTENT_INDEX, position);
                            intent.putExtra(Constants.INTENT_TEXT_CONTENT, identifier.textContent);
                            startActivityForResult(intent, Constants.EDIT_MEDIA_CAPTION);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results update pages. Common extras are read once up front: index
        // defaults to -1, which the branches below treat as "append a new page", and model stays
        // null when no INTENT_PHOTO was returned.
        if (resultCode == RESULT_OK) {
            PhotoModel model = null;
            int index = -1;
            String text = "", name = "", webUrl = "";
            if (data != null) {
                model = (PhotoModel) data.getSerializableExtra(Constants.INTENT_PHOTO);
                text = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                name = data.getStringExtra(Constants.INTENT_TEXT_NAME);
                index = data.getIntExtra(Constants.INTENT_INDEX, -1);
                data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                webUrl = data.getStringExtra(Constants.INTENT_WEB_URL);
            }
            switch (requestCode) {
                // Photo and web-image picks both go through a second editor before becoming pages.
                // A count above 1 opens the collage editor with the raw photos; a count of 0 or 1
                // wraps each photo in an image page for the tag editor. Both return
                // EDIT_IMAGE_LIST_WITH_DATA.
                case Constants.PHOTO_PICKED_WITH_DATA:
                case Constants.GOOGLE_IMAGE_WITH_DATA:
                    int count = data.getIntExtra("count", 0);
                    // used by google image
                    List<PhotoModel> photoModels = (ArrayList<PhotoModel>) data.getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
                    if (count > 1) {
                        Intent intent = new Intent(getActivity(), ImageCollageTagProductsActivity.class);
                        intent.putExtra(Constants.INTENT_GOOGLE_IMAGE, (ArrayList<PhotoModel>) photoModels);
                        intent.putExtra("count", count);
                        startActivityForResult(intent, Constants.EDIT_IMAGE_LIST_WITH_DATA);
                    } else {
                        List<MediaIdentifier> mediaIdentifiers = new ArrayList<>();
                        for (PhotoModel p : photoModels) {
                            MediaIdentifier mIdentifier = new MediaIdentifier(TipPageType.TYPE_IMAGE);
                            mIdentifier.imgContent = p.lPath;
                            mIdentifier.setPhotoModel(p);
                            mediaIdentifiers.add(mIdentifier);
                        }

                        Intent intent = new Intent(getActivity(), EditPhotoTagProductsActivity.class);
                        intent.putExtra(Constants.PHOTO_LIST, (ArrayList<MediaIdentifier>) mediaIdentifiers);
                        startActivityForResult(intent, Constants.EDIT_IMAGE_LIST_WITH_DATA);
                    }
                    break;
                // Result of the preview launched from onClick with ADD_TIP_WITH_DATA; the tip is
                // published with visibility "p".
                case Constants.ADD_TIP_WITH_DATA:
                    publishTip("p", data);
                    break;
                // Updates both the stored rich caption and the displayed text of the captioned
                // page. The position is bounds-checked, so a -1 or stale index changes nothing.
                case Constants.EDIT_MEDIA_CAPTION: {
                    int pos = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    String content = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                    if (pos >= 0 && pos < mMediaIdentifierList.size()) {
                        MediaIdentifier touchedItem = mMediaIdentifierList.get(pos);
                        touchedItem.setRichCaption(content);
                        touchedItem.textContent = content;

                        // This overload takes the page object rather than a position.
                        adapter.notifyItemChanged(touchedItem);
                    }

                    break;
                }
                // A recorded video's content URI is resolved to a file path and passed to
                // EditVideoActivity. Without data or a URI the editor opens with no path.
                case Constants.CAMERA_VIDEO_WITH_DATA://__Camera__create video
                    Intent intent = new Intent(getActivity(), EditVideoActivity.class);
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String videoPath = FileUtils.getPath(getContext(), uri);
                            intent.putExtra(Constants.INTENT_VIDEO_PATH, videoPath);
                        }
                    }
                    startActivityForResult(intent, Constants.EDIT_VIDEO_WITH_DATA);
                    break;
                // Picked videos follow the same route as recorded ones, ending in
                // EDIT_VIDEO_WITH_DATA.
                case Constants.VIDEO_PICKED_WITH_DATA: {//choose from __Camera Roll__
                    if (data == null) {
                        break;
                    }
                    Uri uri = data.getData();
                    String videoPath = FileUtils.getPath(getContext(), uri);
                    Intent intent2 = new Intent(getActivity(), EditVideoActivity.class);
                    intent2.putExtra(Constants.INTENT_VIDEO_PATH, videoPath);
                    startActivityForResult(intent2, Constants.EDIT_VIDEO_WITH_DATA);
                    break;
                }
                // In edit mode a YouTube pick goes through EditVideoActivity. In add mode it
                // becomes a YouTube page directly, with the three thumbnail sizes taken from the
                // search result.
                case Constants.YOUTUBE_VIDEO_WITH_DATA: {//from youtube search
                    YoutubeSearchVideo youtubeSearchVideo = (YoutubeSearchVideo) data.getSerializableExtra(Constants.INTENT_YOUTUBE);
                    String videoPath = data.getStringExtra(Constants.INTENT_VIDEO_PATH);
                    if (editMode) {
                        Intent intent3 = new Intent(getActivity(), EditVideoActivity.class);
                        intent3.putExtra(Constants.INTENT_VIDEO_PATH, videoPath);
                        intent3.putExtra(Constants.INTENT_YOUTUBE, youtubeSearchVideo);
                        startActivityForResult(intent3, Constants.EDIT_VIDEO_WITH_DATA);
                    } else {
                        // An empty video path adds nothing.
                        if (!TextUtils.isEmpty(videoPath)) {
                            MediaIdentifier iden = new MediaIdentifier(TipPageType.TYPE_YOUTUBE, "", youtubeSearchVideo.getThumbnails_high_url());
                            iden.videoContent = videoPath;
                            iden.setLargeURL(videoPath);
                            iden.videoContent = videoPath;
                            iden.youtubeSearchVideo = youtubeSearchVideo;
                            PhotoModel p = new PhotoModel();
                            p.lPath = youtubeSearchVideo.getThumbnails_high_url();
                            p.mPath = youtubeSearchVideo.getThumbnails_medium_url();
                            p.tPath = youtubeSearchVideo.getThumbnails_default_url();
                            iden.setPhotoModel(p);
                            addMediaBehind(iden);
                            // The new page sits one before the placeholders. For [img, addMedia],
                            // insertion at 1 gives [img, yt, addMedia], getLastInsertedPosition
                            // returns 2, and 2 - 1 = 1 is the new page.
                            adapter.notifyItemInserted(adapter.index2Position(getLastInsertedPosition() - 1));
                        }
                    }
                    break;
                }
                case Constants.EDIT_IMAGE_LIST_WITH_DATA: {
                    List<MediaIdentifier> mediaIdentifiers = (ArrayList<MediaIdentifier>) data.getSerializableExtra(Constants.PHOTO_LIST);
                    if (mediaIdentifiers != null && mediaIdentifiers.size() > 0) {
                        // Captures the insert index before insertion so the range notification
                        // starts where the new pages were placed.
                        int oldSize = getLastInsertedPosition();
                        // Each insert lands after the previous one because getLastInsertedPosition
                        // grows by one each time. For [a, addMedia] plus two photos, oldSize is 1,
                        // the list becomes [a, x, y, addMedia], and the range reported is 2 items
                        // from index2Position(1).
                        for (MediaIdentifier mIdentifier : mediaIdentifiers) {
                            addMediaBehind(mIdentifier);
                        }
                        adapter.notifyItemRangeInserted(adapter.index2Position(oldSize), mediaIdentifiers.size());
                    }
                    break;
                }
                // The tag editor can split one page into several or delete it. The old page is
                // removed and the returned list is inserted at the same index unless the page was
                // deleted.
                case Constants.EDIT_IMAGE_WITH_DATA: {
                    boolean pageDeleted = data.getBooleanExtra(Constants.INTENT_DEL_TIP, false);
                    index = data.getIntExtra(Constants.INTENT_INDEX, -1);

                    List<MediaIdentifier> mediaIdentifiers = (ArrayList<MediaIdentifier>) data.getSerializableExtra(Constants.PHOTO_LIST);

                    // A missing index returns from the whole method, so the preview button and
                    // caption guide are not refreshed for this result.
                    if (index == -1) {
                        return;
                    }
                    mMediaIdentifierList.remove(index);
                    if (!pageDeleted) {
                        mMediaIdentifierList.addAll(index, mediaIdentifiers);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                // An empty text removes the page, which is a no-op for a new page at -1. Otherwise
                // the page at the index is updated, or a new text page is appended when the index
                // is -1.
                case Constants.EDIT_TEXT_WITH_DATA: { //text page
                    String content = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                    index = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    if (TextUtils.isEmpty(content)) {
                        removeMediaAtPosition(index);
                    } else {
                        MediaIdentifier parameter = getOrAddMedia(index, TipPageType.TYPE_TEXT);
                        parameter.setRichCaption(content);
                        parameter.textContent = content;

                        notifyItemChangedOrInserted(index);
                    }
                    break;
                }
                // A newly chosen topic replaces the stored IDs and the shown name the same way
                // onCreate applies an intent topic.
                case Constants.EDIT_TOPIC_WITH_DATA: //select topic
                    topic = (TopicModel) data.getSerializableExtra(Constants.INTENT_TOPIC);
                    if (topic != null) {
                        mMessageData.setTopicID(topic.getParentID());
                        mMessageData.setlTopicID(topic.getTopicID());
                        setTopicName(topic.getShortName(false));
                        mMessageData.setDeprecated(topic.getShortName(false));
                    }
                    break;
                // Video edits and captures share this branch and use the index from the common
                // extras. Here -1 appends a new video page, and an empty path removes the page at
                // index.
                case Constants.EDIT_VIDEO_WITH_DATA:
                case Constants.EDIT_CAPTURE_VIDEO_WITH_DATA:
                    String videoPath = data.getStringExtra(Constants.INTENT_VIDEO_PATH);
                    YoutubeSearchVideo youtubeSearchVideo = (YoutubeSearchVideo) data.getSerializableExtra(Constants.INTENT_YOUTUBE);
                    List<TrimVideoBean> videoList = (List<TrimVideoBean>) data.getSerializableExtra("videoList");
                    if (TextUtils.isEmpty(videoPath)) {
                        removeMediaAtPosition(index);
                    } else {
                        // model is read without a null check, so these editors must return
                        // INTENT_PHOTO whenever they return a video path.
                        MediaIdentifier identifier = getOrAddMedia(index, TipPageType.TYPE_VIDEO);
                        identifier.pageType = TipPageType.TYPE_VIDEO;
                        identifier.imgContent = model.lPath;
                        // A brand-new capture in edit mode takes its thumbnail from filePath
                        // instead of the returned photo.
                        if (index == -1 && requestCode == Constants.EDIT_CAPTURE_VIDEO_WITH_DATA) {
                            if (editMode) {
                                identifier.imgContent = filePath;
                            } else {
                                identifier.imgContent = model.lPath;
                            }
                        }
                        // Video tips prefer the medium-size thumbnail when the returned photo has
                        // one.
                        if (isVideoTip && !TextUtils.isEmpty(model.getmPath())) {
                            identifier.imgContent = model.getmPath();
                        }
                        identifier.videoList = (ArrayList<TrimVideoBean>) videoList;
                        identifier.setVideoAnnotationList((ArrayList) data.getSerializableExtra("subtitles"));
                        identifier.textContent = text;
                        identifier.videoContent = videoPath;
                        identifier.setLargeURL(videoPath);
                        identifier.youtubeSearchVideo = youtubeSearchVideo;
                        identifier.setPhotoModel(model);
                        // -1 reports an insert before the placeholders; any other index reports a
                        // change in place.
                        notifyItemChangedOrInserted(index);
                    }

                    // For video tips, moves the first video page to the front and shows or hides
                    // the placeholder depending on whether a video exists.
                    checkHasVideoMedia();
                    break;
                case Constants.EDIT_PRODUCT_WITH_DATA:
                    // A product result that returns a photo becomes an image page with a product
                    // URL. It is added as a new page before the placeholders.
                    if (model != null) {
                        MediaIdentifier iden = new MediaIdentifier(TipPageType.TYPE_IMAGE, "", model.lPath);
                        iden.productUrl = webUrl;
                        addMediaBehind(iden);
                        notifyItemChangedOrInserted(-1);
                    } else {
                        // The product-list result re-reads INTENT_INDEX. An empty list deletes the
                        // page at that index, while a non-empty one updates or appends a product
                        // page whose thumbnail is the first product's main URL.
                        index = data.getIntExtra(Constants.INTENT_INDEX, -1);
                        List<ProductSearch> productSearchList = (ArrayList<ProductSearch>) data.getSerializableExtra(Constants.INTENT_PRODUCTS);
                        if (productSearchList != null && productSearchList.size() > 0) {

                            MediaIdentifier iden = getOrAddMedia(index, TipPageType.TYPE_PRODUCT);
                            iden.updateMediaIdentifierListByLocalSearchList(productSearchList, deletedAssetIds);
                            iden.imgContent = productSearchList.get(0).getMainURL();
                            iden.textContent = text;
                            notifyItemChangedOrInserted(index);
                        } else {
                            removeMediaAtPosition(index);
                        }
                    }
                    break;
                // The thumbnail comes from the first result: its movie image if set, otherwise its
                // TV image.
                case Constants.EDIT_MOVIE_TV_WITH_DATA: {
                    List<MovieAndTvModel> localSearch = (ArrayList<MovieAndTvModel>) data.getSerializableExtra(Constants.INTENT_MOVIE_TV_LIST);
                    String titleName = data.getStringExtra(Constants.INTENT_TEXT_NAME);
                    if (localSearch != null && localSearch.size() > 0) {
                        MediaIdentifier iden = getOrAddMedia(index, TipPageType.TYPE_MOVIES);
                        iden.updateMediaIdentifierListByLocalSearchList(localSearch, deletedAssetIds);
                        iden.setName(titleName);
                        iden.textContent = text;
                        MovieAndTvModel mod = localSearch.get(0);
                        if (mod.movie != null) {
                            iden.imgContent = mod.movie.getPage_img_url();
                        } else {
                            iden.imgContent = mod.tv.getPage_img_url();
                        }
                        notifyItemChangedOrInserted(index);
                    } else {
                        removeMediaAtPosition(index);
                    }
                    break;
                }
                // Music pages use the first track's 100px artwork; the title comes from the common
                // INTENT_TEXT_NAME extra.
                case Constants.EDIT_MUSIC_WITH_DATA: {
                    List<ItunesSearchMusic> localSearch = (ArrayList<ItunesSearchMusic>) data.getSerializableExtra(Constants.INTENT_MUSIC_LIST);
                    if (localSearch != null && localSearch.size() > 0) {
                        MediaIdentifier iden = getOrAddMedia(index, TipPageType.TYPE_MUSIC);
                        iden.updateMediaIdentifierListByLocalSearchList(localSearch, deletedAssetIds);
                        iden.setName(name);
                        iden.textContent = text;
                        iden.imgContent = localSearch.get(0).getArtworkUrl100();
                        notifyItemChangedOrInserted(index);
                    } else {
                        removeMediaAtPosition(index);
                    }
                    break;
                }
                // Book pages use the first book's medium image.
                case Constants.EDIT_BOOK_WITH_DATA: {//book
                    List<BookItem> localSearch = (ArrayList<BookItem>) data.getSerializableExtra(Constants.INTENT_BOOK_LIST);
                    if (localSearch != null && localSearch.size() > 0) {
                        MediaIdentifier iden = getOrAddMedia(index, TipPageType.TYPE_BOOK);
                        iden.updateMediaIdentifierListByLocalSearchList(localSearch, deletedAssetIds);
                        iden.setName(name);
                        iden.textContent = text;
                        iden.imgContent = localSearch.get(0).getMediumImageURL();
                        notifyItemChangedOrInserted(index);
                    } else {
                        removeMediaAtPosition(index);
                    }
                    break;
                }
            }
            // Every successful result can change validity or the page count, so the button color
            // and caption guide are re-evaluated.
            updatePreviewButton();
            checkShowCaptionGuide();
        }

        // A sub-editor asking for a different page source returns this code with the chosen
        // ImageSource type under "source", and the matching picker is opened in its place.
        if (resultCode == Constants.CHOICE_OTHER_TIP_TYPE) {
            ImageSource.TipPageType pageType = (ImageSource.TipPageType) data.getSerializableExtra("source");
            switch (pageType) {
                case TEXT_ONLY:
                    go2TextOnly();
                    break;
                case IMAGE_FROM_GOOGLE:
                    go2GoogleImage();
                    break;
                case IMAGE_FROM_CAMERA:
                    go2CameraRoll();
                    break;
                case PRODUCT:
                    go2Products();
                    break;
                case YOUTUBE_VIDEOS:
                    go2Youtube();
                    break;
                case MUSICS:
                    go2Music();
                    break;
                case MOVIES:
                    go2Movies();
                    break;
                case BOOKS:
                    go2Books();
                    break;
                case MY_VIDEOS:
                    // The camera popup is posted to the title view, so it is shown after this
                    // result callback has returned rather than during it.
                    titleTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            cameraPopupWindow.showDialog(titleTextView, cameraClickListener, cameraClickListener);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Leaving always opens the main page before finishing, whether the tip was published, saved or
     * abandoned.
     */
    private void close() {
        startActivity(IntentManager.MainPage.generateMainIntent(getActivity()));
        finish();
    }

    /**
     * Marks the tip modified so the back button offers a draft save.
     */
    private void addNewPage() {
        isModified = true;
        if (isVideoTip) {
            go2CaptureVideo(null);
        } else {
            go2CameraRoll();
        }
    }

    /**
     * An empty topic clears the label; otherwise it reads "Topic: " followed by the name.
     */
    private void setTopicName(String value) {
        if (TextUtils.isEmpty(value)) {
            topicNameView.setText("");
        } else {
            topicNameView.setText("Topic: " + value);
        }
    }

    /**
     * Each go2 method logs ADD_TIP_ADD_A_PAGE with its source as "Type", then starts a picker or
     * editor. Its request code picks the onActivityResult branch, and no INTENT_INDEX is sent, so
     * results append a page.
     */
    private void go2CameraRoll() {
        Map<String, String> params = new HashMap<>();
        params.put("Type", "My Photos");
        GlobalAnalytics.getInstance().log("ADD_TIP_ADD_A_PAGE", params);
        Intent it = new Intent(getContext(), PickPhotoActivity.class);
        it.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.IMAGE_FROM_CAMERA);
        it.putExtra("hasCollage", true);
        startActivityForResult(it, Constants.PHOTO_PICKED_WITH_DATA);
    }

    private void go2GoogleImage() {
        Map<String, String> params = new HashMap<>();
        params.put("Type", "Google Images");
        GlobalAnalytics.getInstance().log("ADD_TIP_ADD_A_PAGE", params);
        Intent it = new Intent(getContext(), GoogleSearchActivity.class);
        it.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.IMAGE_FROM_GOOGLE);
        startActivityForResult(it, Constants.GOOGLE_IMAGE_WITH_DATA);
    }

    private void go2Products() {
        Map<String, String> params = new HashMap<>();
        params.put("Type", "Products");
        GlobalAnalytics.getInstance().log("ADD_TIP_ADD_A_PAGE", params);
        Intent it = new Intent(getContext(), EditProductsHomeActivity.class);
        it.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.PRODUCT);
        // The product editor is told whether this is a video tip.
        it.putExtra("videoTip", isVideoTip);
        startActivityForResult(it, Constants.EDIT_PRODUCT_WITH_DATA);
    }

    private void go2Youtube() {
        Map<String, String> params = new HashMap<>();
        params.put("Type", "YouTube");
        GlobalAnalytics.getInstance().log("ADD_TIP_ADD_A_PAGE", params);
        Intent it = new Intent(getContext(), YouTubeActivity.class);
        it.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.YOUTUBE_VIDEOS);
        startActivityForResult(it, Constants.YOUTUBE_VIDEO_WITH_DATA);
    }

    private void go2MyVideo() {
        Map<String, String> params = new HashMap<>();
        params.put("Type", "My Videos");
        GlobalAnalytics.getInstance().log("ADD_TIP_ADD_A_PAGE", params);
        // TrusperUtils starts the picker; its result is expected as VIDEO_PICKED_WITH_DATA.
        TrusperUtils.doPickVideoIntent(getActivity());
    }

    private void go2TextOnly() {
        // Starting a text page moves the note into the first caption, as editing one does.
        info2FirstCaption = true;
        Map<String, String> params = new HashMap<>();
        params.put("Type", "Text");
        GlobalAnalytics.getInstance().log("ADD_TIP_ADD_A_PAGE", params);
        Intent it = new Intent(getContext(), EditTextActivity.class);
        it.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.TEXT_ONLY);
        startActivityForResult(it, Constants.EDIT_TEXT_WITH_DATA);
    }

    private void go2Music() {
        Map<String, String> params = new HashMap<>();
        params.put("Type", "Music");
        GlobalAnalytics.getInstance().log("ADD_TIP_ADD_A_PAGE", params);
        Intent it = new Intent(getContext(), EditMMBActivity.class);
        it.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_MUSIC);
        it.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.MUSICS);
        startActivityForResult(it, Constants.EDIT_MUSIC_WITH_DATA);
    }

    private void go2Movies() {
        Map<String, String> params = new HashMap<>();
        params.put("Type", "Movie");
        GlobalAnalytics.getInstance().log("ADD_TIP_ADD_A_PAGE", params);
        Intent it = new Intent(getContext(), EditMMBActivity.class);
        it.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_MOVIE_TV);
        it.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.MOVIES);
        startActivityForResult(it, Constants.EDIT_MOVIE_TV_WITH_DATA);
    }

    private void go2Books() {
        Map<String, String> params = new HashMap<>();
        params.put("Type", "Books");
        GlobalAnalytics.getInstance().log("ADD_TIP_ADD_A_PAGE", params);
        Intent it = new Intent(getContext(), EditMMBActivity.class);
        it.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_BOOK);
        it.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.BOOKS);
        startActivityForResult(it, Constants.EDIT_BOOK_WITH_DATA);
    }

    /**
     * Opens CaptureVideoActivity after the camera check and the camera, audio and storage runtime
     * permissions. A supplied intent keeps its extras, including INTENT_INDEX, so the result
     * updates that page; without one, a fresh intent adds a new page.
     */
    private void go2CaptureVideo(final Intent data) {
        PermissionCheckUtils utils = new PermissionCheckUtils(getActivity());
        utils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionManager.doWithPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.SimpleCallback() {
                    @Override
                    public void onPermissionGranted() {
                        // The intent passed in from the clip menu or the download handler already
                        // targets CaptureVideoActivity.
                        Intent intent = data != null ? data : new Intent(getContext(), CaptureVideoActivity.class);
                        startActivityForResult(intent, Constants.EDIT_CAPTURE_VIDEO_WITH_DATA);
                    }
                });
            }
        });
        utils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
    }


    /**
     * Handles the title bar buttons, preview, draft, topic, rearrange and the popup's
     * discard-draft button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_name:
                goToTopicPage();
                break;
            case R.id.comment_title_left:
                // A size above 1 means at least one page besides the placeholder. The draft prompt
                // also needs isModified, so a tip whose pages were only loaded or edited closes
                // straight away.
                if (mMediaIdentifierList != null && mMediaIdentifierList.size() > 1 && isModified) {
                    saveDraftPopupWindow.showDialog(titleTextView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDraftPopupWindow.dismiss();
                            // Declining a draft that fails validation leaves the screen open,
                            // because saveDraft returns false after showing its alert.
                            if (saveDraft()) {
                                close();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDraftPopupWindow.dismiss();
                            close();
                        }
                    });
                } else {
                    close();
                }
                break;
            // Preview needs a title, a topic and at least one page. The results return under
            // ADD_TIP_WITH_DATA, which publishes the tip.
            case R.id.preview:
                if (!checkValid(true)) {
                    return;
                }
                // Copies the title, note and page fields into mMessageData before it is passed to
                // the preview.
                prepareForPreview();

                Bundle b = new Bundle();
                b.putInt(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_ADD); // is for preview
                b.putInt("type", 1);
                IntentManager.Tip.preview(getContext(), mMessageData, isVideoTip, getContext(), Constants.ADD_TIP_WITH_DATA, b);
                break;
            case R.id.re_arrange_button:
                changeMode();
                break;
            case R.id.comment_title_right:
                // The discard button shows only when editing a tip whose original visibility is
                // "o", the value saveDraft publishes with.
                guide2HotTipPopup.setDiscardDraftButtonVisibility(editMode && "o".equals(mMessageData.getOriginalVisibility()) ? View.VISIBLE : View.GONE);
                guide2HotTipPopup.showDialog(titleBar.right);
                break;
            case R.id.draft:
                saveDraft();
                break;
            case R.id.discard_draft_layout:
                guide2HotTipPopup.dismiss();
                // Only a tip with a server ID is deleted. On success the local temp copy is
                // removed and the screen finishes; the progress is dismissed in onFinish whatever
                // the outcome.
                if (mMessageData.getMessageID() > 0) {
                    TrusperUtils.showEmptyProgress(getContext());
                    TipsService.getInstance().deleteTip(mMessageData.getMessageID(), new BasicUIHttpResponseHandler(getActivity(), new Handler()) {

                        @Override
                        public void onSucceed(HttpResponseResult result, Object addition) {
                            TempTipDBManager.getManager().deleteTempTip();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult result, Object addition) {
                            TrusperUtils.dismissProgress();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Swaps between the grid and the caption list and moves the note text between the note field
     * and the first page's caption. The header is handed to the new adapter and the recycler is
     * rebound so the layout manager and adapter match.
     */
    private void changeMode() {
        hideSoftKeyboard();
        // Grid to caption mode: the note field is hidden and its text becomes the first page's
        // caption, unless it already equals that caption with HTML removed.
        if (adapter == tipAdapter) {
            reArrangeButton.setImageResource(R.drawable.simple_tip_icon);
            adapter = captionAdapter;
            itemTouchHelperCallback.setAdapter(captionAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            noteLayout.setVisibility(View.GONE);
            String noteText = addInfo.getText().toString();
            MediaIdentifier firstPage = getFirstValidPage();
            if (firstPage != null && !TextUtils.isEmpty(noteText) && !noteText.equals(TrusperUtils.removeHtml(firstPage.getRichCaption()))) {
                firstPage.setRichCaption(noteText);
                firstPage.textContent = noteText;
            }

            // If any content page already has a caption, the note is treated as the first caption
            // from now on.
            if (!info2FirstCaption) {
                boolean hasCaption = false;
                for (MediaIdentifier identifier : mMediaIdentifierList) {
                    TipPageType type = identifier.pageType;
                    if (type != TipPageType.TYPE_ADD && type != TipPageType.TYPE_ADD_PRODUCT) {
                        if (!TextUtils.isEmpty(identifier.getRichCaption())
                                || !TextUtils.isEmpty(identifier.textContent)) {
                            hasCaption = true;
                            break;
                        }
                    }
                }
                if (hasCaption) {
                    info2FirstCaption = true;
                }
            }
        } else {
            // Caption to grid mode: the three-column layout is rebuilt and, when the note holds
            // the first caption, the caption is shown in the note field again.
            reArrangeButton.setImageResource(R.drawable.pro_tip_icon);
            adapter = tipAdapter;
            itemTouchHelperCallback.setAdapter(tipAdapter);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.isHeader(position) ? 3 : 1;
                }
            });
            mRecyclerView.setLayoutManager(layoutManager);
            noteLayout.setVisibility(View.VISIBLE);

            if (info2FirstCaption) {
                MediaIdentifier mediaIdentifier = getFirstValidPage();
                if (mediaIdentifier != null) {
                    String caption = TrusperUtils.removeHtml(mediaIdentifier.getRichCaption());
                    if (!TextUtils.isEmpty(caption)) {
                        addInfo.setText(caption);
                    }
                }
            }
        }
        // The header row belongs to whichever adapter is attached, so it is added before the
        // recycler is rebound.
        adapter.addHeaderView(headerView);

        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the message's first media entry, or null when it is absent or is a placeholder. Only
     * that first entry is checked; later pages are not searched.
     */
    private MediaIdentifier getFirstValidPage() {
        MediaIdentifier identifier = null;
        if (mMessageData != null) {
            identifier = mMessageData.getFirstMedia();
        }

        if (identifier != null) {
            if (identifier.pageType != TipPageType.TYPE_ADD
                    && identifier.pageType != TipPageType.TYPE_ADD_PRODUCT) {
                return identifier;
            }
        }
        return null;
    }

    /**
     * The caption guide needs at least one real page, a visible rearrange button, the preference
     * still asking for it, and no guide overlay already showing.
     */
    private void checkShowCaptionGuide() {
        if (mMediaIdentifierList.size() <= 1) {
            return;
        }
        if (reArrangeButton.getVisibility() == View.GONE) {
            return;
        }
        if (!TaUserPreference.getInstance(getContext()).needShowCaptionGuilde()) {
            return;
        }
        if (guideView != null) {
            return;
        }
        showCaptionGuide();
    }

    private void showCaptionGuide() {
        // The preference is updated before the delayed post, so the guide is not scheduled twice.
        TaUserPreference.getInstance(getContext()).setShowCaptionGuide(true);
        // Delayed 200ms so the rearrange button has been laid out when its screen location is
        // read.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideView = LayoutInflater.from(getContext()).inflate(R.layout.layout_caption_mode_guide, null);
                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getParent() instanceof ViewGroup) {
                            ((ViewGroup) v.getParent()).removeView(v);
                        }
                    }
                });

                View contentLayout = guideView.findViewById(R.id.content_layout);
                guideView.findViewById(R.id.circle);
                int[] location = new int[2];
                reArrangeButton.getLocationOnScreen(location);
                // Places the guide content 39dp above the button's vertical center. A 48px-high
                // button at y 600 on a 3x screen gives 600 + 24 - 117 = 507.
                int y = location[1] + reArrangeButton.getHeight() / 2 - TrusperUtils.dip2px(getContext(), 39);
                ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin = y;

                // The overlay covers the whole window until tapped, and a tap removes it from its
                // parent.
                getWindow().addContentView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, 200);

    }

    /**
     * Shown once: the preference is updated before the overlay is posted 100ms later.
     */
    private void checkAndShowCreatingTipGuide() {
        if (TaUserPreference.getInstance(getContext()).needShowFinger2HotTipGuilde()) {
            TaUserPreference.getInstance(getContext()).setShowFinger2HotTipGuide(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideView = LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_show_finger_about_creating_a_tip, null);
                    TextView textView = (TextView) guideView.findViewById(R.id.text);
                    textView.setText(TrusperUtils.highlightText(null, textView.getText().toString(), "Tip", getResources().getColor(R.color.white), TypefaceFactory.getNormalSemiBoldType(getContext())));
                    guideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getParent() instanceof ViewGroup) {
                                ((ViewGroup) v.getParent()).removeView(v);
                            }
                            // Clearing guideView lets checkShowCaptionGuide show its guide
                            // afterwards.
                            guideView = null;
                        }
                    });
                    getWindow().addContentView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }, 100);
        }
    }


    /**
     * A draft needs a title and a topic; a missing topic also opens the topic picker. It is then
     * published with visibility "o" and returns true.
     */
    private boolean saveDraft() {
        if (TextUtils.isEmpty(editTitleView.getText().toString().trim())) {
            TrusperUtils.showAlertDialog("Please enter a title for the draft", getContext());
            return false;
        }


        if (mMessageData != null && mMessageData.getlTopicID() <= 0) { // check topic id
            TrusperUtils.showAlertDialog(getString(R.string.please_choose_a_topic), getContext());
            goToTopicPage();
            return false;
        }

        prepareForPreview();
        publishTip("o", null);
        return true;
    }

    /**
     * Saves the tip locally and hands it to UploadIntentService with the given visibility, then closes.
     */
    private void publishTip(String visid, Intent data) {

        // Sets the visibility, deleted asset IDs, tags and share targets on the message, stores it
        // as the local temp tip, and starts the upload service with it before closing. data is
        // null for drafts, so tag fields are left as they are.
        Intent it = new Intent(getActivity(), UploadIntentService.class);
        it.putExtra("taskName", TaskType.ADD_TIP_TYPE);
        if (!TextUtils.isEmpty(visid)) {
            it.putExtra("visid", visid);
            mMessageData.setVisibility(visid);
        }

        // Joins the IDs with commas and drops the trailing one: {12, 40} becomes "12,40" or
        // "40,12", since HashSet order is not fixed.
        if (!deletedAssetIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Object o : deletedAssetIds) {
                sb.append(o).append(",");
            }
            String str = sb.substring(0, sb.length() - 1);
            mMessageData.toDeletedAssetIdsStr = str;
        }

        if (data != null) {
            String tags = data.getStringExtra("tags");
            if (!TextUtils.isEmpty(tags)) {
                tags = tags.trim();
                if (tags.length() > 0) {
                    // "none" clears the tag. Any other value gets the "hab:" prefix unless it
                    // already has one, so "cooking" becomes "hab:cooking".
                    if ("none".equals(tags)) {
                        mMessageData.setTag("");
                    } else {
                        if (!tags.startsWith("hab:")) {
                            tags = "hab:" + tags;
                        }
                        mMessageData.setTag(tags);
                    }
                }
            }

            ArrayList hashTags = (ArrayList) data.getSerializableExtra("hashtags");
            if (hashTags != null) {
                mMessageData.setHashTags(hashTags);
            }
            mMessageData.synchronousShareTypes = (ArrayList) data.getSerializableExtra("shares");
        }
        // The temp copy is saved before the service starts, so the message also exists locally
        // while uploading.
        TempTipDBManager.getManager().saveTempTip(mMessageData);
        it.putExtra("message", mMessageData);
        // The same intent serves as the activity result and as the service start request.
        setResult(RESULT_OK, it);
        startService(it);
        close();
    }

    /**
     * Back goes through the back button's handler, so it gets the same draft prompt.
     */
    @Override
    public void onBackPressed() {
        back.performClick();
    }

    /**
     * Copies the editable state into mMessageData for preview, draft or publish. The body is
     * cleared, and the note becomes MessageInfo only when it is not being used as the first
     * caption; otherwise mInfo is cleared.
     */
    private void prepareForPreview() {
        String title = editTitleView.getText().toString().trim();
        mMessageData.setTitle(title);
        if (mMessageData.getUserData() == null) {
            mMessageData.setUserData(TrusperUtils.getUserData(getContext()));
        }

        String infoText = addInfo.getText().toString().trim();
        mMessageData.setBody("");
        // With info2FirstCaption set, the note text is already in the first page's caption and is
        // not sent twice.
        if (!TextUtils.isEmpty(infoText) && !info2FirstCaption) {
            MessageInfo info;
            if (mMessageData.getmInfo() != null) {
                info = mMessageData.getmInfo();
            } else {
                info = new MessageInfo();
            }
            info.setInfoStr(infoText);
            mMessageData.setmInfo(info);
        } else {
            mMessageData.setmInfo(null);
        }

        //video flag
        mMessageData.setvTipFlag(isVideoTip ? 1 : 0);

        // Every entry, placeholders included, is prepared through convertToPreview.
        for (MediaIdentifier identifier : mMediaIdentifierList) {
            identifier.convertToPreview();
        }
    }

    /**
     * The topic picker returns as EDIT_TOPIC_WITH_DATA.
     */
    private void goToTopicPage() {
        Intent intent = new Intent(getActivity(), AddTipByChooseTopicActivity.class);
        intent.putExtra(Constants.INTENT_IS_EDIT, true);
        intent.putExtra("from", "AddTip");
        startActivityForResult(intent, Constants.EDIT_TOPIC_WITH_DATA);
    }


    /**
     * 增加页面 - 添加在后面.
     */
    private void addMediaBehind(MediaIdentifier media) {
        // Inserts at getLastInsertedPosition, in front of the placeholders: [a, b, addMedia]
        // receives the new page at index 2.
        if (mMediaIdentifierList != null) {
            mMediaIdentifierList.add(getLastInsertedPosition(), media);
        }
    }

    /**
     * Inserts the whole batch in front of the placeholders in one call.
     */
    private void addAllMediaBehind(List<MediaIdentifier> media) {
        if (mMediaIdentifierList != null) {
            mMediaIdentifierList.addAll(getLastInsertedPosition(), media);
        }
    }

    /**
     * 获得最后插入元素的position
     */
    private int getLastInsertedPosition() {
        // List size minus each placeholder present, clamped at 0. [a, b, addMedia,
        // addProductMedia] gives 4 - 2 = 2. This assumes the placeholders sit at the end of the
        // list.
        int pos = mMediaIdentifierList.size();
        if (mMediaIdentifierList.contains(addMedia)) {
            pos--;
        }
        if (mMediaIdentifierList.contains(addProductMedia)) {
            pos--;
        }
        return pos < 0 ? 0 : pos;
    }

    /**
     * 删除 position 对应的项目
     */
    private void removeMediaAtPosition(int pos) {
        // An index below 0, including -1 for a page that was never added, or past the end is
        // ignored.
        if (pos < 0) {
            return;
        } else if (pos >= mMediaIdentifierList.size()) {
            return;
        }
        mMediaIdentifierList.remove(pos);

        // The header row shifts adapter positions, so the list index is converted before
        // notifying.
        adapter.notifyItemRemoved(adapter.index2Position(pos));
    }

    private void notifyItemChangedOrInserted(int pos) {
        // A pos of -1 means getOrAddMedia just appended a page, which now sits directly before the
        // placeholders. So the insert is reported one before getLastInsertedPosition, converted to
        // an adapter position to account for the header row.
        if (pos != -1) {
            // An existing page keeps its list index, converted to an adapter position.
            adapter.notifyItemChanged(adapter.index2Position(pos));
        } else {
            adapter.notifyItemInserted(adapter.index2Position(getLastInsertedPosition() - 1));
        }
    }

    /**
     * 根据位置,查找媒体.如果没有,就添加一个.
     *
     * @param pos  如果pos == -1, 内部会添加一个新的位置在最后
     * @param type 不能为空
     */
    private MediaIdentifier getOrAddMedia(int pos, TipPageType type) {
        // pos must be -1 or a valid index, since get throws for anything else. A new page takes
        // the current time in milliseconds as its local ID and is inserted before the
        // placeholders.
        MediaIdentifier iden;
        if (pos != -1) {
            iden = mMediaIdentifierList.get(pos);
        } else {
            iden = new MediaIdentifier(type);
            iden.setLocalid(System.currentTimeMillis());
            addMediaBehind(iden);
        }
        return iden;
    }

    /**
     * Validity requires a trimmed title, a positive lTopicID and at least one entry besides the
     * placeholder. Video tips also need a video page. Messages, and the jump to the topic picker,
     * appear only when isPreview is true.
     */
    private boolean checkValid(boolean isPreview) {
        if (TextUtils.isEmpty(editTitleView.getText().toString().trim())) {
            if (isPreview) {
                Toast.makeText(getActivity(), R.string.please_input_tip_title, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (mMessageData != null && mMessageData.getlTopicID() <= 0) { // check topic id
            if (isPreview) {
                Toast.makeText(getActivity(), R.string.please_choose_a_topic, Toast.LENGTH_SHORT).show();
                goToTopicPage();
            }
            return false;
        }

        // For video tips checkHasVideoMedia also reorders the list and adjusts the placeholder, so
        // validation has side effects, including from updatePreviewButton on each title change.
        if (mMediaIdentifierList.size() <= 1 || (isVideoTip && !checkHasVideoMedia())) {
            if (isPreview) {
                Toast.makeText(getActivity(), R.string.please_add_at_least_one_page, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Coral when the tip passes checkValid, gray otherwise; the check runs silently.
     */
    private void updatePreviewButton() {
        if (checkValid(false)) {
            previewView.setBackgroundColor(getResources().getColor(R.color.musely_coral));
        } else {
            previewView.setBackgroundColor(getResources().getColor(R.color.grayCC));
        }
    }

    /**
     * Non-video tips return true at once. For video tips it keeps the first video page at index 0
     * and shows the placeholder only while no video exists, then returns whether one does.
     */
    private boolean checkHasVideoMedia() {
        if (!isVideoTip) {
            return true;
        }
        boolean hasVideo = false;
        MediaIdentifier targetItem = null;
        for (MediaIdentifier item : mMediaIdentifierList) {
            if (item.pageType == TipPageType.TYPE_VIDEO) {
                targetItem = item;
                hasVideo = true;
                break;
            }
        }
        // Moves the found video to the front so the video page leads the tip.
        if (targetItem != null && targetItem != mMediaIdentifierList.get(0)) {
            mMediaIdentifierList.remove(targetItem);
            mMediaIdentifierList.add(0, targetItem);
            tipAdapter.notifyDataSetChanged();
        }
        // Acts only when the state is inconsistent: a video with the placeholder present removes
        // it, and no video without the placeholder adds it back before any product placeholder.
        if (hasVideo == mMediaIdentifierList.contains(addMedia)) {
            if (hasVideo) {
                mMediaIdentifierList.remove(addMedia);
            } else {
                addMediaBehind(addMedia);
            }
            tipAdapter.notifyDataSetChanged();
        }
        return hasVideo;
    }

    public boolean isVideoTip() {
        return isVideoTip;
    }

    /**
     * Background download of a remote video to a local file. The result goes to handler as
     * DOWNLOAD_VIDEO with the file path, and failures show a toast on the main thread.
     */
    class DownloadRunnable implements Runnable {
        /**
         * Remote source, fixed when the runnable is created in initData.
         */
        String urlString;
        String videoPath;
        Intent intent;

        /**
         * videoPath is the destination file, chosen once in initData and reused by later
         * downloads.
         */
        public DownloadRunnable(String urlString, String videoPath) {
            this.urlString = urlString;
            this.videoPath = videoPath;
        }

        public Intent getIntent() {
            return intent;
        }

        /**
         * Must be set before the thread starts, because handler reads it to continue into the
         * capture screen.
         */
        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        /**
         * Posted through handler because the progress and the toast must be handled on the main
         * thread.
         */
        private void onFailed() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    TrusperUtils.dismissProgress();
                    Toast.makeText(getActivity(), "Failed to download the video", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void run() {
            URL url = null;
            OutputStream os = null;
            InputStream is = null;
            try {
                // Both a malformed URL and an I/O error lead to onFailed.
                url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                File f = new File(videoPath);
                is = conn.getInputStream();
                os = new FileOutputStream(f);
                // Copies the response in 4KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024 * 4];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                // The message carries the local file path in obj.
                Message msg = handler.obtainMessage();
                msg.obj = videoPath;
                msg.what = DOWNLOAD_VIDEO;
                // The message is sent only after the file is fully written and flushed. On an
                // exception the progress is dismissed instead.
                handler.sendMessage(msg);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                onFailed();
            } catch (IOException e) {
                e.printStackTrace();
                onFailed();
            } finally {
                // The output file is closed whether or not the copy succeeded.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor during activity construction, so it runs on
     * the main looper. Besides download results it runs the delayed guide overlays and the failure
     * toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Finds the first video page in the message's list and points its large URL at the
            // downloaded file. It appends the file as a new clip, passes the clips and subtitles
            // into the stored intent, and reopens the capture flow.
            if (msg.what == DOWNLOAD_VIDEO) {
                String videoPath = (String) msg.obj;
                // The message's list is used here, set on mMessageData in onCreate together with
                // mMediaIdentifierList.
                List<MediaIdentifier> mediaIdentifierList = mMessageData.getMediaIdentifierList();
                for (int i = 0; i < mediaIdentifierList.size(); i++) {
                    MediaIdentifier media = mediaIdentifierList.get(i);
                    if (media.pageType == TipPageType.TYPE_VIDEO) {
                        // The progress is dismissed inside the loop, so it stays up if no video
                        // page is found.
                        TrusperUtils.dismissProgress();
                        media.setLargeURL(videoPath);
                        Intent it = downloadRunnable.getIntent();
                        TrimVideoBean bean = new TrimVideoBean(videoPath);
                        ArrayList<TrimVideoBean> trim = media.videoList;
                        if (trim == null) {
                            trim = new ArrayList<>();
                        }
                        // A page without clips gets a new list holding just the downloaded file.
                        trim.add(bean);
                        media.videoList = trim;
                        it.putExtra("videoList", trim);
                        it.putExtra("subtitles", (ArrayList) media.getVideoAnnotationList());
                        it.setClass(getActivity(), CaptureVideoActivity.class);
                        go2CaptureVideo(it);
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * A non-empty search list becomes a new product page before the placeholders, with the first
     * product's image as thumbnail and an empty caption. Null or empty input adds nothing.
     */
    private void addProductSearchToTip(List<ProductSearch> searches) {
        if (searches != null && searches.size() > 0) {
            MediaIdentifier iden = getOrAddMedia(-1, TipPageType.TYPE_PRODUCT);
            // No deleted-asset set is passed, since a new page has no existing assets to track.
            iden.updateMediaIdentifierListByLocalSearchList(searches, null);
            iden.imgContent = searches.get(0).getMainURL();
            iden.textContent = "";
            notifyItemChangedOrInserted(-1);
        }
    }
}
