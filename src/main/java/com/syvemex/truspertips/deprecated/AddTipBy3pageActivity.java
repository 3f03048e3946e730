/*
 * Runs a multi-page tip editor that keeps two views of one tip in step. The grid's page list holds
 * the title page first, the content pages next, and the add-page and add-info items last. A
 * MessageModel holds one media entry per content page, so a page at list index i maps to media
 * index i-1. Each page kind is edited in a separate activity started for a result.
 * onActivityResult folds each result back into the page list, rebuilds that page's media entry and
 * upload entries with the get...MediaIdentifierModel builders, and saves them through
 * AddTipService as temporary tip data. Preview and publish first send the page order as local IDs,
 * then pass the temporary tip's local ID to a preview call or to UploadIntentService.
 */
package com.syvemex.truspertips.deprecated;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.AddInfoActivity;
import com.syvemex.truspertips.activity.addtip.EditMMBActivity;
import com.syvemex.truspertips.activity.addtip.EditProductsHomeActivity;
import com.syvemex.truspertips.activity.addtip.EditTextActivity;
import com.syvemex.truspertips.activity.addtip.EditVideoActivity;
import com.syvemex.truspertips.activity.tip.TipsDetailActivity;
import com.syvemex.truspertips.api.netbean.addtip.BookItem;
import com.syvemex.truspertips.api.netbean.addtip.ItunesSearchMusic;
import com.syvemex.truspertips.api.netbean.addtip.Product;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.api.netbean.addtip.YoutubeSearchVideo;
import com.syvemex.truspertips.api.netbean.base.ExternalLink;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.business.addtip.AddTipService;
import com.syvemex.truspertips.business.addtip.EditTipService;
import com.syvemex.truspertips.business.base.UploadIntentService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.AddInfoModel;
import com.syvemex.truspertips.model.AddPageModel;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.model.MovieAndTvModel;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.addtip.AssetBookModel;
import com.syvemex.truspertips.model.addtip.AssetMovieModel;
import com.syvemex.truspertips.model.addtip.AssetProductModel;
import com.syvemex.truspertips.model.addtip.AssetProductUrlModel;
import com.syvemex.truspertips.model.addtip.AssetSongModel;
import com.syvemex.truspertips.model.addtip.Graphicinfo;
import com.syvemex.truspertips.model.addtip.InfoModel;
import com.syvemex.truspertips.model.addtip.MediaIdentifierModel;
import com.syvemex.truspertips.model.addtip.MessageModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TaskType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.DragGridView;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PublishPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 旧添加页面
 */
@Deprecated
public class AddTipBy3pageActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Handler-backed service for saving the temp tip and its assets and for deleting assets. Its
     * handler dismisses the progress indicator on every reply. Only a message whose what is 5000
     * also opens the main page and closes this editor.
     */
    private AddTipService addTipService;
    /**
     * Pages shown by the grid, in display order. Index 0 is the title page (type 0). The last two
     * entries are the add-page item (type -1) and the add-info item (type -2). Content pages,
     * types 1 to 7, sit between them. A size of 3 therefore means no content page has been added
     * yet.
     */
    private ArrayList<AddPageModel> list;
    private TextView comment_title_right_text, comment_title_left_text, comment_title_text, txtDup1, txtDup2;
    private ImageButton comment_title_left, comment_title_right;
    private AddTipBy3pageAdapter adapter;
    private DragGridView gridView;
    private AddTipBottomPopupWindow2 addTipBottomPopupWindow;
    private BottomPopupWindow bottomPopupWindow;
    private PublishPopupWindow publishPopupWindow;
    /**
     * Path reported by the add-page popup's file-select listener. It is read only when the camera
     * result arrives, and is then passed to the photo editor as the new page's image.
     */
    private String filePath;
    /**
     * Topic of the tip. It is copied to the title page at list index 0, and its parent ID and own
     * ID go into messageModel's topic fields.
     */
    private TopicModel topic;
    private String tipTitle;
    /**
     * Temporary tip under construction. Its local ID is taken from the clock once, in onCreate,
     * and keys every temp save, preview and upload. Its media identifier list is kept in the same
     * order as the content pages.
     */
    private MessageModel messageModel;
    /**
     * Stays -1 for a new tip. It is read from INTENT_TIP_ID only when a page list arrives in the
     * intent, and any other value sends title edits through editTipService instead of re-saving
     * the temp tip.
     */
    private long tipId = -1;
    /**
     * Used only for title and topic edits of an existing tip. Its handler takes no action on any
     * reply.
     */
    private EditTipService editTipService;
    /**
     * Recreated on each preview request, so the handler attached to it decides where the preview
     * result goes: the detail screen or the caller.
     */
    private AddTipService preViewTipService;
    /**
     * Preview result kept from the Preview button. When fromType is 3048 it is attached to the
     * upload intent built in the ADD_TIP_WITH_DATA branch.
     */
    private MessageData helpOutTip;
    /**
     * Read from the Constants.TYPE extra, defaulting to 0. The value 3048 makes publishing return
     * the previewed tip to the caller, instead of starting the upload and opening the main page.
     */
    private int fromType;

    private LinearLayout layoutDup;
    private View tipsOnTips;
    /**
     * Fetches the tip quota once from onCreate. A successful reply sets the number shown in the
     * publish popup.
     */
    private TipsService tipsService;
    /**
     * Last value handed out by nextLocalId, so IDs created in one quick batch stay strictly
     * increasing.
     */
    private long lastLocalId;

    /**
     * Reads topic, title and any existing page list before super.onCreate runs. It then creates
     * the services and saves an initial temp tip. topic must be non-null by the end of this
     * method, because its IDs are read when messageModel is filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_tip_by_3page);
        // When a page list is passed in, the tip ID and pages come from the intent, and topic and
        // title come from the first type-0 page. Otherwise topic and title come from their own
        // extras, and initData builds a fresh three-item list.
        if (getIntent().hasExtra(Constants.INTENT_ADD_PAGE_LIST)) {
            tipId = getIntent().getLongExtra(Constants.INTENT_TIP_ID, -1);
            list = (ArrayList<AddPageModel>) getIntent().getSerializableExtra(Constants.INTENT_ADD_PAGE_LIST);
            // type 0 is the title page
            for (AddPageModel addPageModel : list) {
                // Stops at the first title page. If the passed list has none, topic stays null and
                // the messageModel setup at the end of onCreate throws on topic.getParentID().
                if (addPageModel.type == 0) {
                    topic = addPageModel.topic;
                    tipTitle = addPageModel.tipTitle;
                    break;
                }
            }
        } else {
            topic = (TopicModel) getIntent().getSerializableExtra(Constants.INTENT_TOPIC);
            tipTitle = getIntent().getStringExtra(Constants.INTENT_TIP_TITLE);
        }

        // Called only after topic, tipTitle and list are assigned, so any setup the base class
        // starts from here already sees them.
        super.onCreate(savedInstanceState);

        // Only RESPONSE_SUCCESS is handled. The quota value from tipQuotaData.getPtq() goes into
        // the publish popup, which initView creates, so the popup must exist by the time the reply
        // arrives.
        tipsService = new TipsService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.RESPONSE_SUCCESS:
                        publishPopupWindow.setPublicNumber(tipsService.tipQuotaData.getPtq());
                        break;
                }
            }
        });

        // The quota request carries the device's local time zone under the key ltz.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ltz", TrusperUtils.getLocalTimeZone());
        tipsService.gettipQuotat(params);

        // Replies to editTipContent are received here, but no case does anything, so the edit is
        // not confirmed in the UI.
        editTipService = new EditTipService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Constants.RESPONSE_SUCCESS:
                        break;
                }
            }
        });

        // The progress indicator is dismissed before the switch, so any reply hides it, including
        // replies that are not handled.
        addTipService = new AddTipService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TrusperUtils.dismissProgress();
                switch (msg.what) {
                    case 5000:
                        Intent mainIntent = IntentManager.MainPage.generateMainIntent(getActivity());
                        startActivity(mainIntent);
                        finish();
                        break;
                }
            }
        });

        // Builds the temporary tip. The clock gives its local ID, the topic's parent ID becomes
        // its topic ID and the topic's own ID its lTopicID, and createTempTip stores it. Later
        // title and info edits call createTempTip again with this same object.
        messageModel = new MessageModel();
        messageModel.setLocalID(System.currentTimeMillis());
        messageModel.setTitle(tipTitle);
        messageModel.setTopicID(topic.getParentID());
        messageModel.setlTopicID(topic.getTopicID());
        addTipService.createTempTip(messageModel);
    }

    /**
     * Binds the title bar, the duplicate-rules banner, the tips-on-tips link and the drag grid,
     * and creates the three popups. initData and setEvent dereference these fields, so this must
     * run before both.
     */
    @Override
    protected void initView() {
        layoutDup = (LinearLayout) findViewById(R.id.layoutDup);
        tipsOnTips = findViewById(R.id.tipsOnTips2);

        txtDup1 = (TextView) findViewById(R.id.txtDup1);
        txtDup2 = (TextView) findViewById(R.id.txtDup2);

        comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
        comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
        comment_title_right_text = (TextView) findViewById(R.id.comment_title_right_text);
        comment_title_left_text = (TextView) findViewById(R.id.comment_title_left_text);
        comment_title_text = (TextView) findViewById(R.id.comment_title_text);
        gridView = (DragGridView) findViewById(R.id.gridView);
        addTipBottomPopupWindow = new AddTipBottomPopupWindow2(getActivity());
        bottomPopupWindow = new BottomPopupWindow(getActivity());
        publishPopupWindow = new PublishPopupWindow(getActivity());
    }

    /**
     * Styles the title bar with a transparent background and a Preview button, builds the default
     * list when none came in the intent, attaches the grid adapter and labels the save prompt.
     */
    @Override
    protected void initData() {
        // 3048 is the only value checked for, in the publish and ADD_TIP_WITH_DATA paths; 0 and
        // every other value take the normal upload-and-go-home path.
        fromType = getIntent().getIntExtra(Constants.TYPE, 0);
        Resources res = getResources();
        findViewById(R.id.title_bar).setBackgroundColor(res
                .getColor(R.color.transparent));
        comment_title_right.setVisibility(View.GONE);
        comment_title_right_text.setVisibility(View.VISIBLE);
        comment_title_text.setText(getString(R.string.add_tip));
        comment_title_text.setTextColor(res.getColor(R.color.black));
        comment_title_right_text.setText(getString(R.string.preview));
        comment_title_right_text
                .setTextColor(res.getColor(R.color.white));
        // list is still null here for a new tip. updateRightButton treats null as having no pages
        // and shows the gray style.
        updateRightButton();

        comment_title_left.setImageResource(R.drawable.close_icon);

        // A new tip starts with exactly three fixed items, each with local ID -1: the title page
        // (type 0) holding the title and topic, the add-page item (type -1) and the add-info item
        // (type -2). Content pages are later inserted at list.size() - 2, just before the two add
        // items.
        if (list == null) {
            list = new ArrayList<>();
            // title page, "add page" item and "add info" item
            AddPageModel textTitleModel = new AddPageModel(-1, 0, "", "");
            textTitleModel.tipTitle = tipTitle;
            textTitleModel.topic = topic;
            list.add(textTitleModel);
            AddPageModel addPageModel1 = new AddPageModel(-1, -1, "", "");
            list.add(addPageModel1);
            AddPageModel addPageModel2 = new AddPageModel(-1, -2, "", "");
            list.add(addPageModel2);
        }
        // The adapter wraps this same list object. Later changes show up through adapter.updata or
        // by setting a new adapter, as the result branches do.
        adapter = new AddTipBy3pageAdapter(getContext(), list);
        gridView.setAdapter(adapter);

        // The save prompt offers Save, handled as dialogButton1, and Don't save, handled as
        // dialogButton2, in onClick.
        bottomPopupWindow.setTitleText(getString(R.string.do_you_want_to));
        bottomPopupWindow.setButtonText1(getString(R.string.save));
        bottomPopupWindow.setButtonText2(getString(R.string.do_not_save));
    }

    /**
     * Routes every click source to onClick, records the file the add-page popup selects,
     * dispatches grid taps by page type, and moves messageModel's media entries along with dragged
     * pages.
     */
    @Override
    protected void setEvent() {
        layoutDup.setOnClickListener(this);
        tipsOnTips.setOnClickListener(this);
        findViewById(R.id.guidelines).setOnClickListener(this);
        comment_title_left.setOnClickListener(this);
        comment_title_right_text.setOnClickListener(this);
        // Only stores the path. Nothing opens until the camera result arrives and reads filePath.
        addTipBottomPopupWindow
                .setOnSelectFileListener(new AddTipBottomPopupWindow2.OnSelectFileListener() {

                    @Override
                    public void onResult(String path) {
                        filePath = path;
                    }
                });
        // Each page type opens its editor with the page's current content, its grid position as
        // INTENT_INDEX and its local ID. When the editor returns these, onActivityResult updates
        // or removes that same page. The request code decides which result branch runs.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The model comes from the adapter, which holds the list's own objects, so it is
                // the same entry the result branches later change by index.
                AddPageModel clickModel = (AddPageModel) parent.getItemAtPosition(position);
                Intent intent;
                switch (clickModel.type) {
                    // title page
                    case 0:
                        // Opens the title and topic editor with the current values. Its result is
                        // handled under EDIT_TOPIC_WITH_DATA, which also serves the Preview button
                        // when no title is set.
                        intent = new Intent(getActivity(),
                                EditTipActivity.class);
                        intent.putExtra(Constants.INTENT_TIP_TITLE, tipTitle);
                        intent.putExtra(Constants.INTENT_TOPIC, topic);
                        startActivityForResult(intent, Constants.EDIT_TOPIC_WITH_DATA);
                        break;
                    // photo page
                    case 1:
                        // Sends the image path, caption and product URL, plus INTENT_IS_EDIT. The
                        // camera and picker results open the same editor with only a path and no
                        // index, so their results are added as new pages.
                        intent = new Intent(getActivity(), EditPhotoActivity.class);
                        intent.putExtra(Constants.INTENT_PHOTO_PATH, clickModel.imgContent);
                        intent.putExtra(Constants.INTENT_TEXT_CONTENT, clickModel.textContent);
                        intent.putExtra(Constants.INTENT_WEB_URL, clickModel.productUrl);
                        intent.putExtra(Constants.INTENT_INDEX, position);
                        intent.putExtra(Constants.INTENT_LOCAL_ID, clickModel.localId);
                        intent.putExtra(Constants.INTENT_IS_EDIT, true);
                        startActivityForResult(intent, Constants.EDIT_IMAGE_WITH_DATA);
                        break;
                    // text page
                    case 2:
                        // Text pages send only their text, position and local ID. An empty text
                        // coming back deletes the page.
                        intent = new Intent(getActivity(), EditTextActivity.class);
                        intent.putExtra(Constants.INTENT_TEXT_CONTENT, clickModel.textContent);
                        intent.putExtra(Constants.INTENT_INDEX, position);
                        intent.putExtra(Constants.INTENT_LOCAL_ID, clickModel.localId);
                        startActivityForResult(intent, Constants.EDIT_TEXT_WITH_DATA);
                        break;
                    // "add info" item
                    case -2:
                        // Passes the AddInfoModel last stored on the add-info item. It is null
                        // until info has been saved once, or after it has been cleared.
                        intent = new Intent(getActivity(), AddInfoActivity.class);
                        intent.putExtra(Constants.INTENT_ADD_INFO, clickModel.addInfo);
                        startActivityForResult(intent, Constants.EDIT_INFO_WITH_DATA);
                        break;
                    // video page
                    case 3:
                        // The YouTube search result and the thumbnail path are sent too, so a
                        // YouTube page can be edited without searching again.
                        intent = new Intent(getActivity(), EditVideoActivity.class);
                        intent.putExtra(Constants.INTENT_TEXT_CONTENT, clickModel.textContent);
                        intent.putExtra(Constants.INTENT_VIDEO_PATH, clickModel.videoContent);
                        intent.putExtra(Constants.INTENT_PHOTO_PATH, clickModel.imgContent);
                        intent.putExtra(Constants.INTENT_YOUTUBE, clickModel.youtubeSearchVideo);
                        intent.putExtra(Constants.INTENT_INDEX, position);
                        intent.putExtra(Constants.INTENT_LOCAL_ID, clickModel.localId);
                        intent.putExtra(Constants.INTENT_IS_EDIT, true);
                        startActivityForResult(intent, Constants.EDIT_VIDEO_WITH_DATA);
                        break;
                    // "add page" item
                    case -1:
                        // The add-page item opens no editor. It shows the popup of page sources,
                        // anchored to the title text view.
                        addTipBottomPopupWindow.showDialog(comment_title_text);
                        break;
                    // product page
                    case 4:
                        // Product pages pass their whole search result list. An empty list coming
                        // back deletes the page.
                        intent = new Intent(getActivity(), EditProductsHomeActivity.class);
                        intent.putExtra(Constants.INTENT_PRODUCTS, clickModel.productList);
                        intent.putExtra(Constants.INTENT_TEXT_CONTENT, clickModel.textContent);
                        intent.putExtra(Constants.INTENT_INDEX, position);
                        intent.putExtra(Constants.INTENT_LOCAL_ID, clickModel.localId);
                        startActivityForResult(intent, Constants.EDIT_PRODUCT_WITH_DATA);
                        break;
                    // movie / tv page
                    case 5:
                        // Movie/TV, music and book pages share EditMMBActivity. INTENT_MMB_TYPE
                        // tells it which list it received, and each kind uses its own request code
                        // so its result lands in the matching branch.
                        intent = new Intent(getActivity(), EditMMBActivity.class);
                        intent.putExtra(Constants.INTENT_MOVIE_TV_LIST, clickModel.movieTvList);
                        intent.putExtra(Constants.INTENT_TEXT_NAME, clickModel.textName);
                        intent.putExtra(Constants.INTENT_TEXT_CONTENT, clickModel.textContent);
                        intent.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_MOVIE_TV);
                        intent.putExtra(Constants.INTENT_INDEX, position);
                        intent.putExtra(Constants.INTENT_LOCAL_ID, clickModel.localId);
                        startActivityForResult(intent, Constants.EDIT_MOVIE_TV_WITH_DATA);
                        break;
                    // music page
                    case 6:
                        intent = new Intent(getActivity(), EditMMBActivity.class);
                        intent.putExtra(Constants.INTENT_MUSIC_LIST, clickModel.musicList);
                        intent.putExtra(Constants.INTENT_TEXT_NAME, clickModel.textName);
                        intent.putExtra(Constants.INTENT_TEXT_CONTENT, clickModel.textContent);
                        intent.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_MUSIC);
                        intent.putExtra(Constants.INTENT_INDEX, position);
                        intent.putExtra(Constants.INTENT_LOCAL_ID, clickModel.localId);
                        startActivityForResult(intent, Constants.EDIT_MUSIC_WITH_DATA);
                        break;
                    // book page
                    case 7:
                        intent = new Intent(getActivity(), EditMMBActivity.class);
                        intent.putExtra(Constants.INTENT_BOOK_LIST, clickModel.bookList);
                        intent.putExtra(Constants.INTENT_TEXT_NAME, clickModel.textName);
                        intent.putExtra(Constants.INTENT_TEXT_CONTENT, clickModel.textContent);
                        intent.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_BOOK);
                        intent.putExtra(Constants.INTENT_INDEX, position);
                        intent.putExtra(Constants.INTENT_LOCAL_ID, clickModel.localId);
                        startActivityForResult(intent, Constants.EDIT_BOOK_WITH_DATA);
                        break;
                }
            }
        });

        gridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            // Moves the dragged page by swapping neighbours one step at a time. For example,
            // from=1 and to=3 swaps (1,2) then (2,3), so the page ends at index 3 and the pages
            // that were at 2 and 3 shift down to 1 and 2.
            @Override
            public void onChange(int from, int to) {
                // The media list in messageModel is moved in step, keeping the index-1 mapping. Page
                // order reaches the service only through pagePositionAdjustment when previewing or
                // publishing.
                AddPageModel temp = list.get(from);

                // For from > to the loop walks downward instead. From=4 and to=2 swaps (4,3) then
                // (3,2).
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(list, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(list, i, i - 1);
                    }
                }
                // After the swaps the dragged page already sits at to, so this writes the same
                // object back to that slot.
                list.set(to, temp);
                // The media move is skipped when either end is index 0, or when the media list is
                // too short for both media indices. For example, from=3 and to=1 need at least 3
                // entries, and they move media index 2 to index 0.
                if (messageModel.getMediaIdentifierModelList() != null && from > 0 && to > 0
                        && messageModel.getMediaIdentifierModelList().size() >= Math.max(from, to)) {
                    messageModel.getMediaIdentifierModelList().add(to - 1, messageModel.getMediaIdentifierModelList().remove(from - 1));
                }
                // updata refreshes the existing adapter instead of building a new one, which keeps
                // the grid's current scroll state. Nothing is saved to the service here.
                adapter.updata(list);
            }
        });
    }

    /**
     * Central click handler for the title bar, the two help links, the save prompt's buttons and
     * the publish popup's public and private choices. The popup buttons reach this method because
     * this activity is passed to showDialog as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //跳转
            case R.id.guidelines:
            // The guidelines link and the duplicate banner both open the tip whose ID the app
            // config holds for duplicate-tip rules. An empty ID does nothing, and a non-numeric
            // one makes Long.parseLong throw.
            case R.id.layoutDup: {
                String dupId = AppConfigHelper.getTipIdOfDuplicateTipsRules();
                if (TextUtils.isEmpty(dupId)) {
                    return;
                }
                Intent intent0 = new Intent(getActivity(), TipsDetailActivity.class);
                intent0.putExtra("tipId", Long.parseLong(dupId));
                intent0.putExtra("type", 0);
                startActivity(intent0);
                break;
            }
            // Opens the tip whose ID the app config holds for tips on tips, with the same empty-ID
            // and parse rules as the duplicate rules link.
            case R.id.tipsOnTips2: {
                String tipOnTipId = AppConfigHelper.getTipIdOfTipsOnTips();
                if (TextUtils.isEmpty(tipOnTipId)) {
                    return;
                }
                Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
                intent.putExtra("tipId", Long.parseLong(tipOnTipId));
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            }
            // With only the three fixed items there is nothing to keep, so close goes straight to
            // the main page. Otherwise the save or don't-save prompt opens, and this activity
            // handles both of its buttons.
            case R.id.comment_title_left: {
                if (list.size() <= 3) {
                    Intent mainIntent = IntentManager.MainPage.generateMainIntent(getActivity());
                    startActivity(mainIntent);
                    finish();
                } else {
                    bottomPopupWindow.showDialog(comment_title_text, this,
                            this);
                }
                break;
            }
            // Preview needs a title and at least one content page. Without a title, the title
            // editor opens exactly as a tap on the title page would open it.
            case R.id.comment_title_right_text: {
                if (TextUtils.isEmpty(tipTitle)) {
                    Toast.makeText(this, R.string.please_input_tip_title,
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(),
                            EditTipActivity.class);
                    intent.putExtra(Constants.INTENT_TIP_TITLE, tipTitle);
                    intent.putExtra(Constants.INTENT_TOPIC, topic);
                    startActivityForResult(intent, Constants.EDIT_TOPIC_WITH_DATA);
                    return;
                }
                // A size of 3 or less means only the fixed items remain, so a toast asks for a
                // page and nothing is sent.
                if (list.size() <= 3) {
                    Toast.makeText(this, R.string.please_add_at_least_one_page,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The preview handler below dismisses this progress indicator on any reply.
                TrusperUtils.showEmptyProgress(getContext());
                // Collects the local IDs of the content pages only: index 0 is skipped, and the
                // loop stops at size-2. With [title, A, B, add, info] (size 5) it adds A and B,
                // then breaks at i=3.
                List<Long> sequences = new ArrayList<Long>();
                for (int i = 0; i < list.size(); i++) {
                    if (i == 0) {
                        continue;
                    }
                    if (i == list.size() - 2) {
                        break;
                    }
                    sequences.add(list.get(i).getLocalId());

                }
                // A service without a handler sends the new page order, so no reply from that call
                // is observed. The preview request that follows uses the same messageModel local
                // ID.
                AddTipService addTipService = new AddTipService();
                addTipService.pagePositionAdjustment(sequences);
                // On MSG_SUCCESS with a MessageData object, the preview opens in the detail
                // screen. Other replies only dismiss the progress indicator.
                preViewTipService = new AddTipService(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        TrusperUtils.dismissProgress();
                        switch (msg.what) {
                            case ServiceRequest.MSG_SUCCESS:
                                if (msg.obj != null) {
                                    Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
                                    // Stored so the ADD_TIP_WITH_DATA branch can attach it to the
                                    // upload intent when fromType is 3048.
                                    helpOutTip = (MessageData) msg.obj;
                                    intent.putExtra("message", helpOutTip);
                                    intent.putExtra(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_ADD);
                                    intent.putExtra("type", 1);

                                    // The detail screen's result returns under ADD_TIP_WITH_DATA.
                                    // There, INTENT_ADD_TIP_SAVE_TYPE is read as the visibility
                                    // for the upload.
                                    startActivityForResult(intent, Constants.ADD_TIP_WITH_DATA);
                                }
                                break;
                        }
                    }
                });
                preViewTipService.preViewTip(messageModel.getLocalID());
                break;
            }
            // Don't save leaves for the main page without starting any upload. Nothing saved as
            // temp data is deleted here.
            case R.id.dialogButton2:
                Intent mainIntent2 = IntentManager.MainPage.generateMainIntent(getActivity());
                startActivity(mainIntent2);
                finish();
                break;
            // Save opens the publish popup, with this activity as listener for its choices, and
            // closes the save prompt behind it.
            case R.id.dialogButton1:
                publishPopupWindow.showDialog(comment_title_text, this,
                        this, this);
                bottomPopupWindow.dismiss();
                break;
            // Public and private differ only in the visibility sent as visid. Both clear
            // ChajiApplication.tempTipTitle and close the popup first.
            case R.id.layoutPublic: {
                ChajiApplication.tempTipTitle = "";
                publishPopupWindow.dismiss();
                Intent intent =
                        new Intent(getActivity(), UploadIntentService.class);
                // With fromType 3048 the tip is previewed and handed back to the caller by
                // previewMessageData. In that case the upload intent built above is not started.
                if (fromType == 3048) {
                    previewMessageData();
                } else {
                    // UploadIntentService receives the temp tip's local ID, the ADD_TIP_TYPE task
                    // name and public visibility. The editor then opens the main page and finishes
                    // while the upload runs in the service.
                    intent.putExtra("localID", messageModel.getLocalID());
                    intent.putExtra("taskName", TaskType.ADD_TIP_TYPE);
                    intent.putExtra("visid", Constants.MESSAGE_VISIBILITY_PUBLIC);
                    startService(intent);
                    Intent mainIntent3 = IntentManager.MainPage.generateMainIntent(getActivity());
                    startActivity(mainIntent3);
                    finish();
                }
                break;
            }
            // Same sequence as layoutPublic, with private visibility sent as visid.
            case R.id.layoutPrivate: {
                ChajiApplication.tempTipTitle = "";
                publishPopupWindow.dismiss();
                Intent intent1 =
                        new Intent(getActivity(), UploadIntentService.class);
                if (fromType == 3048) {
                    previewMessageData();
                } else {
                    intent1.putExtra("localID", messageModel.getLocalID());
                    intent1.putExtra("taskName", TaskType.ADD_TIP_TYPE);
                    intent1.putExtra("visid", Constants.MESSAGE_VISIBILITY_PRIVATE);
                    startService(intent1);
                    Intent mainIntent = IntentManager.MainPage.generateMainIntent(getActivity());
                    startActivity(mainIntent);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Runs the same order-then-preview sequence as the Preview button. On success it returns the
     * preview MessageData to the caller under the key message with RESULT_OK and finishes. Any
     * other reply only dismisses the progress indicator and leaves the editor open.
     */
    private void previewMessageData() {
        TrusperUtils.showEmptyProgress(getContext());
        // Content-page local IDs are collected exactly as for the Preview button: index 0 is
        // skipped and the loop stops at size-2.
        List<Long> sequences = new ArrayList<Long>();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                continue;
            }
            if (i == list.size() - 2) {
                break;
            }
            sequences.add(list.get(i).getLocalId());

        }
        AddTipService addTipService = new AddTipService();
        addTipService.pagePositionAdjustment(sequences);
        preViewTipService = new AddTipService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TrusperUtils.dismissProgress();
                switch (msg.what) {
                    case ServiceRequest.MSG_SUCCESS:
                        if (msg.obj != null) {
                            Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
                            intent.putExtra("message", (MessageData) msg.obj);
                            // The result intent is addressed to TipsDetailActivity, but it is only
                            // delivered back to whichever activity started this one for a result.
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        }
                        break;
                }
            }
        });
        preViewTipService.preViewTip(messageModel.getLocalID());
    }

    /**
     * Results other than RESULT_OK are ignored. Every branch except the video picker reads data
     * without a null check, so editors must return an intent. New pages go in at list.size() - 2
     * and their media is appended, while edits at position index touch media index index-1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //编辑Tip页面
                case Constants.EDIT_TOPIC_WITH_DATA:
                    // The returned topic and title overwrite both the fields and the title page at
                    // index 0.
                    topic = (TopicModel) data.getSerializableExtra(Constants.INTENT_TOPIC);
                    tipTitle = data.getStringExtra(Constants.INTENT_TIP_TITLE);
                    list.get(0).topic = topic;
                    list.get(0).tipTitle = tipTitle;
                    // A new tip (tipId -1) re-saves the whole temp tip with the new title and
                    // topic IDs. An existing tip sends only title, topic IDs and tip ID through
                    // editTipContent.
                    if (tipId == -1) {
                        messageModel.setTitle(tipTitle);
                        messageModel.setTopicID(topic.getParentID());
                        messageModel.setlTopicID(topic.getTopicID());
                        addTipService.createTempTip(messageModel);
                    } else {
                        editTipService.editTipContent(tipTitle, topic.getParentID(), topic.getTopicID(), tipId);
                    }
                    // A fresh adapter is set so the title page redraws with the new values.
                    adapter = new AddTipBy3pageAdapter(getContext(), list);
                    gridView.setAdapter(adapter);
                    break;
                case Constants.EDIT_INFO_WITH_DATA:
                    // A non-null info is mapped into an InfoModel and saved with the temp tip. A
                    // null info clears the info in both places.
                    if (data.getSerializableExtra(Constants.INTENT_ADD_INFO) != null) {
                        AddInfoModel addInfoModel = (AddInfoModel) data.getSerializableExtra(Constants.INTENT_ADD_INFO);
                        // The info is stored on the last item, the add-info entry, so reopening it
                        // shows the saved values.
                        list.get(list.size() - 1).addInfo = addInfoModel;
                        InfoModel infoModel = new InfoModel();
                        // Seller details fill location, email, name, phone and more-info from the
                        // website. geo is set only when both coordinates are non-empty, joined as
                        // lat,lng: 40.7 and -74.0 give 40.7,-74.0. Notes become the info title
                        // even without seller details.
                        if (addInfoModel.googleSellerDetail != null) {
                            if (!TextUtils.isEmpty(addInfoModel.googleSellerDetail.getLocation_lat()) &&
                                    !TextUtils.isEmpty(addInfoModel.googleSellerDetail.getLocation_lng())) {
                                infoModel.setGeo(addInfoModel.googleSellerDetail.getLocation_lat() + "," + addInfoModel.googleSellerDetail.getLocation_lng());
                            }
                            infoModel.setLocation(addInfoModel.googleSellerDetail.getAddress());
                            infoModel.setEmail(addInfoModel.googleSellerDetail.getEmail());
                            infoModel.setName(addInfoModel.googleSellerDetail.getName());
                            infoModel.setPhone(addInfoModel.googleSellerDetail.getPhone());
                            infoModel.setMoreinfo(addInfoModel.googleSellerDetail.getWebsite());
                        }
                        infoModel.setTitle(addInfoModel.notes);
                        messageModel.setInfoModel(infoModel);
                        addTipService.createTempTip(messageModel);
                    } else {
                        // Clears the info from the add-info item and from messageModel, then
                        // re-saves the temp tip.
                        list.get(list.size() - 1).addInfo = null;
                        messageModel.setInfoModel(null);
                        addTipService.createTempTip(messageModel);
                    }
                    // Only item contents changed, so the existing adapter is refreshed instead of
                    // replaced.
                    adapter.updata(list);

                    break;
                // back from the preview page: upload the tip
                case Constants.ADD_TIP_WITH_DATA: {
                    // Runs when the preview screen returns OK. The save type it sends becomes
                    // visid only when non-empty, so otherwise the upload intent carries no
                    // visibility.
                    String saveType = data.getStringExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE);
                    Intent uploadIntent = new Intent(getActivity(), UploadIntentService.class);
                    // With fromType 3048 the previewed MessageData is added as well. The same
                    // intent is set as this activity's result and also started as the upload
                    // service, so the caller receives the extras that were uploaded.
                    if (fromType == 3048) {
                        uploadIntent.putExtra("message", helpOutTip);
                        uploadIntent.putExtra("localID", messageModel.getLocalID());
                        uploadIntent.putExtra("taskName", TaskType.ADD_TIP_TYPE);
                        if (!TextUtils.isEmpty(saveType)) {
                            uploadIntent.putExtra("visid", saveType);
                        }
                        setResult(Activity.RESULT_OK, uploadIntent);
                        startService(uploadIntent);
                    } else {
                        // Otherwise only the local ID, task name and optional visibility are sent,
                        // and the main page is opened.
                        uploadIntent.putExtra("localID", messageModel.getLocalID());
                        uploadIntent.putExtra("taskName", TaskType.ADD_TIP_TYPE);
                        if (!TextUtils.isEmpty(saveType)) {
                            uploadIntent.putExtra("visid", saveType);
                        }
                        startService(uploadIntent);
                        startActivity(IntentManager.MainPage.generateMainIntent(getActivity()));
                    }
                    // Both paths finish the editor, so returning from preview with OK always ends
                    // editing.
                    finish();
                    break;
                }
                //编辑Text页面
                case Constants.EDIT_TEXT_WITH_DATA:
                    // Index -1 marks a new text page, because a new text editor is started without
                    // INTENT_INDEX.
                    String textContent = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                    int textIndex = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    long textLocalId = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    // An empty new text is dropped. A non-empty one gets a clock-based local ID, a
                    // type t media entry with the text as caption, and a temp asset with a null
                    // upload list, since there is no file. Its page is inserted before the two add
                    // items.
                    if (textIndex == -1) {
                        if (!TextUtils.isEmpty(textContent)) {
                            long imgLocalId = System.currentTimeMillis();
                            MediaIdentifierModel media = new MediaIdentifierModel();
                            media.setCaption(textContent);
                            media.setLocalid(imgLocalId);
                            media.setType("t");
                            messageModel.getMediaIdentifierModelList().add(media);
                            addTipService.createTempAssetData(null, messageModel, imgLocalId);
                            list.add(list.size() - 2, new AddPageModel(imgLocalId, 2, textContent, ""));
                        }
                    } else {
                        // Clearing an existing text removes its page, removes media index
                        // textIndex-1 when the media list is long enough, and deletes the temp
                        // asset by local ID. For example, textIndex 2 removes media index 1 if
                        // there are at least 2 media entries.
                        if (TextUtils.isEmpty(textContent)) {
                            list.remove(textIndex);
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= textIndex) {
                                messageModel.getMediaIdentifierModelList().remove(textIndex - 1);
                            }
                            addTipService.deleteTempAsset(textLocalId);
                        } else {
                            // Changed text replaces media index textIndex-1 with a fresh type t
                            // entry that keeps the page's local ID, then re-saves that asset.
                            list.get(textIndex).textContent = textContent;
                            MediaIdentifierModel media = new MediaIdentifierModel();
                            media.setCaption(textContent);
                            media.setLocalid(textLocalId);
                            media.setType("t");
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= textIndex) {
                                messageModel.getMediaIdentifierModelList().set(textIndex - 1, media);
                            }
                            addTipService.createTempAssetData(null, messageModel, textLocalId);
                        }
                    }
                    // The adapter is rebuilt after any text result, even when an empty new text
                    // changed nothing.
                    adapter = new AddTipBy3pageAdapter(getContext(), list);
                    gridView.setAdapter(adapter);
                    break;
                //编辑Alimage页面
                case Constants.EDIT_IMAGE_WITH_DATA:
                    // The photo editor returns the chosen PhotoModel, caption and web URL. A null
                    // PhotoModel for an existing page means the photo was removed.
                    PhotoModel photoModel = (PhotoModel) data.getSerializableExtra(Constants.INTENT_PHOTO);
                    String photoContent = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                    int index = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    long localId = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    // A new photo becomes a type 1 page with the caption and web URL. Its media is
                    // built with an empty web URL, so no metadata upload entry is added and the
                    // URL is kept only on the page model.
                    if (index == -1) {
                        if (photoModel != null) {
                            String webUrl = data.getStringExtra(Constants.INTENT_WEB_URL);
                            long localID = System.currentTimeMillis();
                            AddPageModel addPageModel = new AddPageModel(localID, 1, photoContent, photoModel.lPath);
                            addPageModel.productUrl = webUrl;
                            list.add(list.size() - 2, addPageModel);
                            ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                            MediaIdentifierModel media = getPhotoMediaIdentifierModel(uploadModelList, localID, photoContent, photoModel, "");
                            messageModel.getMediaIdentifierModelList().add(media);
                            addTipService.createTempAssetData(uploadModelList, messageModel, localID);
                        }
                    } else {
                        // Editing keeps the page's local ID and replaces the image path, caption,
                        // URL and media entry at index-1, then re-saves the asset with its new
                        // upload entries.
                        if (photoModel != null) {
                            String webUrl = data.getStringExtra(Constants.INTENT_WEB_URL);
                            list.get(index).productUrl = webUrl;
                            list.get(index).imgContent = photoModel.lPath;
                            list.get(index).textContent = photoContent;
                            ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                            MediaIdentifierModel media = getPhotoMediaIdentifierModel(uploadModelList, localId, photoContent, photoModel, "");
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                messageModel.getMediaIdentifierModelList().set(index - 1, media);
                            }
                            addTipService.createTempAssetData(uploadModelList, messageModel, localId);
                        } else {
                            // Removes the page, its media entry at index-1 when present, and its
                            // temp asset.
                            list.remove(index);
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                messageModel.getMediaIdentifierModelList().remove(index - 1);
                            }
                            addTipService.deleteTempAsset(localId);
                        }
                    }
                    adapter = new AddTipBy3pageAdapter(getContext(), list);
                    gridView.setAdapter(adapter);
                    break;
                //拍照照获得图片
                case TrusperUtils.REQUEST_CODE_CAMERA:
                    // The captured image path comes from filePath. No index or local ID is sent,
                    // so unless the editor adds one, the result reads index -1 and is added as a
                    // new page.
                    Intent intent1 = new Intent(getActivity(), EditPhotoActivity.class);
                    intent1.putExtra(Constants.INTENT_PHOTO_PATH, filePath);
                    startActivityForResult(intent1, Constants.EDIT_IMAGE_WITH_DATA);
                    break;
                // one or more selected images
                case Constants.PHOTO_PICKED_WITH_DATA:
                    // A single picked image goes to the photo editor first. Several images are
                    // added at once as captionless type 1 pages, each with its own media entry and
                    // temp asset save.
                    ArrayList<PhotoModel> photoModelList = (ArrayList<PhotoModel>) data.getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
                    if (photoModelList != null) {
                        if (photoModelList.size() == 1) {
                            Intent intent3 = new Intent(getActivity(), EditPhotoActivity.class);
                            intent3.putExtra(Constants.INTENT_PHOTO_PATH, photoModelList.get(0).lPath);
                            startActivityForResult(intent3, Constants.EDIT_IMAGE_WITH_DATA);
                        } else {
                            for (PhotoModel photoModelTemp : photoModelList) {
                                // nextLocalId keeps IDs distinct when the loop runs within one
                                // millisecond. Three photos at clock 1000 with lastLocalId 0 get
                                // 1000, 1001 and 1002.
                                long imgLocalId = nextLocalId();
                                list.add(list.size() - 2, new AddPageModel(imgLocalId, 1, "", photoModelTemp.lPath));
                                ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                                MediaIdentifierModel media = getPhotoMediaIdentifierModel(uploadModelList, imgLocalId, "", photoModelTemp, "");
                                messageModel.getMediaIdentifierModelList().add(media);
                                addTipService.createTempAssetData(uploadModelList, messageModel, imgLocalId);
                            }
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                        }
                    }
                    break;
                // one or more selected images
                case Constants.GOOGLE_IMAGE_WITH_DATA:
                    // Handled exactly like PHOTO_PICKED_WITH_DATA, and reads the same
                    // INTENT_GOOGLE_IMAGE extra.
                    ArrayList<PhotoModel> photoModelList1 = (ArrayList<PhotoModel>) data.getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
                    if (photoModelList1 != null) {
                        if (photoModelList1.size() == 1) {
                            Intent intent3 = new Intent(getActivity(), EditPhotoActivity.class);
                            intent3.putExtra(Constants.INTENT_PHOTO_PATH, photoModelList1.get(0).lPath);
                            startActivityForResult(intent3, Constants.EDIT_IMAGE_WITH_DATA);
                        } else {
                            for (PhotoModel photoModelTemp : photoModelList1) {
                                // Each image gets its own temp asset call with its own upload
                                // list, so one batch makes one save per image.
                                long imgLocalId = nextLocalId();
                                list.add(list.size() - 2, new AddPageModel(imgLocalId, 1, "", photoModelTemp.lPath));
                                ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                                MediaIdentifierModel media = getPhotoMediaIdentifierModel(uploadModelList, imgLocalId, "", photoModelTemp, "");
                                messageModel.getMediaIdentifierModelList().add(media);
                                addTipService.createTempAssetData(uploadModelList, messageModel, imgLocalId);
                            }
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                        }
                    }
                    break;
                // Resolves the chosen video to a file path before opening the video editor. On API
                // 19 and above, document URIs are handled per provider; content URIs are queried
                // for their data column, and file URIs give their path directly. Any other scheme
                // opens nothing.
                case Constants.VIDEO_PICKED_WITH_DATA:
                    if (data != null) {
                        //获取视频的路径
                        Uri uri = data.getData();
                        String path = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(getActivity(), uri)) {
                            String docId = DocumentsContract.getDocumentId(uri);
                            String authority = uri.getAuthority();
                            // Document IDs are read as type:rest. The external storage branch uses
                            // the part after the colon: an ID of primary:Movies/clip.mp4 gives the
                            // external storage directory plus /Movies/clip.mp4. An ID without a
                            // colon throws there, outside any try.
                            String[] idArray = docId.split(":");
                            if ("com.android.externalstorage.documents".equals(authority)) {
                                path = Environment.getExternalStorageDirectory() + "/" + idArray[1];
                            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                                Cursor cursor = null;
                                try {
                                    // The downloads document ID is parsed as a number. A
                                    // non-numeric ID throws inside the try, is printed, and leaves
                                    // path null.
                                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                                    cursor = getContentResolver().query(contentUri, null, null, null, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            } else if ("com.android.providers.media.documents".equals(authority)) {
                                // Only media documents of the video type are looked up, by _ID in
                                // the external video table. Other media types leave path null.
                                if ("video".equals(idArray[0])) {
                                    Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                    String[] projection = new String[]{MediaStore.Video.Media.DATA};
                                    String selection = MediaStore.Video.Media._ID + "=?";
                                    String[] selectionArgs = new String[]{idArray[1]};
                                    Cursor cursor = null;
                                    try {
                                        cursor = getContentResolver().query(videoUri, projection, selection, selectionArgs, null);
                                        if (cursor != null && cursor.moveToFirst()) {
                                            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                }
                            }
                            // For any document URI the editor opens even if no path was found, so
                            // EditVideoActivity can receive a null path.
                            Intent videoData = new Intent(getActivity(), EditVideoActivity.class);
                            videoData.putExtra(Constants.INTENT_VIDEO_PATH, path);
                            startActivityForResult(videoData, Constants.EDIT_VIDEO_WITH_DATA);
                        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                            String[] projection = {MediaStore.Images.ImageColumns.DATA};
                            Cursor cursor = null;
                            try {
                                cursor = getContentResolver().query(uri, projection, null, null, null);
                                // For content URIs the editor opens only when the query returns a
                                // row. A null cursor or an empty result opens nothing.
                                if (cursor != null) {
                                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                                    if (cursor.moveToFirst()) {
                                        path = cursor.getString(columnIndex);
                                        Intent videoData = new Intent(getActivity(), EditVideoActivity.class);
                                        videoData.putExtra(Constants.INTENT_VIDEO_PATH, path);
                                        startActivityForResult(videoData, Constants.EDIT_VIDEO_WITH_DATA);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                            // File URIs already carry the path, so no query is needed.
                            path = uri.getPath();
                            Intent videoData = new Intent(getActivity(), EditVideoActivity.class);
                            videoData.putExtra(Constants.INTENT_VIDEO_PATH, path);
                            startActivityForResult(videoData, Constants.EDIT_VIDEO_WITH_DATA);
                        }
                    }
                    break;
                case Constants.CAMERA_VIDEO_WITH_DATA:
                    // The recorder returns a ready path, which is sent to the editor as a new
                    // video with no index.
                    String videoPath = data.getStringExtra(Constants.INTENT_VIDEO_PATH);
                    Intent videoData = new Intent(getActivity(), EditVideoActivity.class);
                    videoData.putExtra(Constants.INTENT_VIDEO_PATH, videoPath);
                    startActivityForResult(videoData, Constants.EDIT_VIDEO_WITH_DATA);
                    break;
                // YouTube video chosen from search
                case Constants.YOUTUBE_VIDEO_WITH_DATA: {
                    // A YouTube pick adds a page directly, without the video editor. Nothing
                    // happens when the returned path is empty, and a non-empty path needs a
                    // non-null YouTube result.
                    YoutubeSearchVideo youtubeVideo = (YoutubeSearchVideo) data.getSerializableExtra(Constants.INTENT_YOUTUBE);
                    String youtubePath = data.getStringExtra(Constants.INTENT_VIDEO_PATH);
                    if (!TextUtils.isEmpty(youtubePath)) {
                        long youtubeLocalId = System.currentTimeMillis();
                        // The three YouTube thumbnail URLs fill the large, main and thumbnail
                        // paths of a PhotoModel so the shared video builder can read them. No
                        // heights or widths are set on this model.
                        PhotoModel thumbModel = new PhotoModel();
                        thumbModel.lPath = youtubeVideo.getThumbnails_high_url();
                        thumbModel.mPath = youtubeVideo.getThumbnails_medium_url();
                        thumbModel.tPath = youtubeVideo.getThumbnails_default_url();
                        AddPageModel youtubePage = new AddPageModel(youtubeLocalId, 3, "", youtubeVideo.getThumbnails_high_url());
                        youtubePage.videoContent = youtubePath;
                        youtubePage.youtubeSearchVideo = youtubeVideo;
                        list.add(list.size() - 2, youtubePage);
                        ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                        // With isOnline true the builder uploads only the large entry, whose value
                        // is the text after the path's last slash.
                        MediaIdentifierModel media = getVeidoMediaIdentifierModel(uploadModelList, youtubeLocalId, "", thumbModel, youtubePath, true);
                        messageModel.getMediaIdentifierModelList().add(media);
                        addTipService.createTempAssetData(uploadModelList, messageModel, youtubeLocalId);
                        adapter = new AddTipBy3pageAdapter(getContext(), list);
                        gridView.setAdapter(adapter);
                    }
                    break;
                }
                case Constants.EDIT_VIDEO_WITH_DATA:
                    // index and localId reuse the variables declared in the image branch, which
                    // Java allows within one switch block.
                    PhotoModel photoModel1 = (PhotoModel) data.getSerializableExtra(Constants.INTENT_PHOTO);
                    String videoContent = data.getStringExtra(Constants.INTENT_VIDEO_PATH);
                    String videotextContent = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                    index = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    localId = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    YoutubeSearchVideo youtubeSearchVideo = (YoutubeSearchVideo) data.getSerializableExtra(Constants.INTENT_YOUTUBE);
                    if (index == -1) {
                        // A new video needs a non-empty path and a non-null PhotoModel, whose
                        // large path becomes the page image.
                        if (!TextUtils.isEmpty(videoContent)) {
                            long localID = System.currentTimeMillis();
                            AddPageModel addPageModel = new AddPageModel(localID, 3, videotextContent, photoModel1.lPath);
                            addPageModel.videoContent = videoContent;
                            addPageModel.youtubeSearchVideo = youtubeSearchVideo;
                            list.add(list.size() - 2, addPageModel);
                            ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                            MediaIdentifierModel media;
                            if (videoContent.startsWith("http://") || videoContent.startsWith("https://")) {
                                media = getVeidoMediaIdentifierModel(uploadModelList, localID, videotextContent, photoModel1, videoContent, true);
                            } else {
                                media = getVeidoMediaIdentifierModel(uploadModelList, localID, videotextContent, photoModel1, videoContent, false);
                            }
                            messageModel.getMediaIdentifierModelList().add(media);
                            addTipService.createTempAssetData(uploadModelList, messageModel, localID);
                        }
                    } else {
                        // An empty path for an existing page removes the page, its media at
                        // index-1 and its temp asset.
                        if (TextUtils.isEmpty(videoContent)) {
                            list.remove(index);
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                messageModel.getMediaIdentifierModelList().remove(index - 1);
                            }
                            addTipService.deleteTempAsset(localId);
                        } else {
                            // The page keeps its local ID. Path, YouTube result, image and caption
                            // are replaced, and so is media index index-1.
                            list.get(index).videoContent = videoContent;
                            list.get(index).youtubeSearchVideo = youtubeSearchVideo;
                            list.get(index).imgContent = photoModel1.lPath;
                            list.get(index).textContent = videotextContent;
                            ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                            MediaIdentifierModel media;
                            if (videoContent.startsWith("http://") || videoContent.startsWith("https://")) {
                                media = getVeidoMediaIdentifierModel(uploadModelList, localId, videotextContent, photoModel1, videoContent, true);
                            } else {
                                media = getVeidoMediaIdentifierModel(uploadModelList, localId, videotextContent, photoModel1, videoContent, false);
                            }
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                messageModel.getMediaIdentifierModelList().set(index - 1, media);
                            }
                            addTipService.createTempAssetData(uploadModelList, messageModel, localId);
                        }
                    }
                    adapter = new AddTipBy3pageAdapter(getContext(), list);
                    gridView.setAdapter(adapter);
                    break;
                case Constants.EDIT_PRODUCT_WITH_DATA:
                    // The product editor returns one of two shapes. A PhotoModel means a captured
                    // product URL, which is always added as a new type 1 page. Otherwise a product
                    // list creates, updates, or (when empty) removes a type 4 page.
                    photoModel = (PhotoModel) data.getSerializableExtra(Constants.INTENT_PHOTO);
                    localId = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    // The PhotoModel shape ignores INTENT_INDEX, so even when an existing product
                    // page was being edited, a new page is added instead of replacing it.
                    if (photoModel != null) {
                        String productUrl = data.getStringExtra(Constants.INTENT_WEB_URL);
                        long localID = System.currentTimeMillis();
                        AddPageModel addPageModel = new AddPageModel(localID, 1, "", photoModel.lPath);
                        addPageModel.productUrl = productUrl;
                        list.add(list.size() - 2, addPageModel);
                        adapter = new AddTipBy3pageAdapter(getContext(), list);
                        gridView.setAdapter(adapter);
                        ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                        MediaIdentifierModel media = getProductUrlMediaIdentifierModel(uploadModelList, localID, "", photoModel, productUrl);
                        messageModel.getMediaIdentifierModelList().add(media);
                        addTipService.createTempAssetData(uploadModelList, messageModel, localID);
                    } else {
                        // INTENT_INDEX is read only for the list shape, where -1 means a new page.
                        index = data.getIntExtra(Constants.INTENT_INDEX, -1);
                        ArrayList<ProductSearch> productList = (ArrayList<ProductSearch>) data.getSerializableExtra(Constants.INTENT_PRODUCTS);
                        // The first product's main URL is the page image, both when adding and
                        // when updating.
                        if (productList != null && productList.size() > 0) {
                            String productContent = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                            if (index == -1) {
                                long localID = System.currentTimeMillis();
                                AddPageModel addPageModel = new AddPageModel(localID, 4, productContent, productList.get(0).getMainURL());
                                addPageModel.productList = productList;
                                list.add(list.size() - 2, addPageModel);
                                ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                                MediaIdentifierModel media = getProductMediaIdentifierModel(uploadModelList, localID, productContent, productList);
                                messageModel.getMediaIdentifierModelList().add(media);
                                addTipService.createTempAssetData(uploadModelList, messageModel, localID);
                            } else {
                                // The update keeps the page's local ID and replaces its image,
                                // text, product list and media entry at index-1.
                                list.get(index).imgContent = productList.get(0).getMainURL();
                                list.get(index).textContent = productContent;
                                list.get(index).productList = productList;
                                ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                                MediaIdentifierModel media = getProductMediaIdentifierModel(uploadModelList, localId, productContent, productList);
                                if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                    messageModel.getMediaIdentifierModelList().set(index - 1, media);
                                }
                                addTipService.createTempAssetData(uploadModelList, messageModel, localId);
                            }
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                        } else {
                            // An empty or missing list for an existing page deletes it. For a new
                            // page (index -1) nothing happens.
                            if (index > -1) {
                                list.remove(index);
                                adapter = new AddTipBy3pageAdapter(getContext(), list);
                                gridView.setAdapter(adapter);
                                if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                    messageModel.getMediaIdentifierModelList().remove(index - 1);
                                }
                                addTipService.deleteTempAsset(localId);
                            }
                        }
                    }
                    break;
                // The first item sets the page image: its movie's page image when movie is set,
                // otherwise its tv's. Each item needs one of the two.
                case Constants.EDIT_MOVIE_TV_WITH_DATA:
                    index = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    localId = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    ArrayList<MovieAndTvModel> movieTvList = (ArrayList<MovieAndTvModel>) data.getSerializableExtra(Constants.INTENT_MOVIE_TV_LIST);
                    if (movieTvList != null && movieTvList.size() > 0) {
                        String movieContent = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                        String movieName = data.getStringExtra(Constants.INTENT_TEXT_NAME);
                        if (index == -1) {
                            long localID = System.currentTimeMillis();
                            AddPageModel addPageModel;
                            // The movie/TV editor's name text is kept on the page as textName and
                            // on the media entry as its name.
                            if (movieTvList.get(0).movie != null) {
                                addPageModel = new AddPageModel(localID, 5, movieContent, movieTvList.get(0).movie.getPage_img_url());
                            } else {
                                addPageModel = new AddPageModel(localID, 5, movieContent, movieTvList.get(0).tv.getPage_img_url());
                            }
                            addPageModel.movieTvList = movieTvList;
                            addPageModel.textName = movieName;
                            list.add(list.size() - 2, addPageModel);
                            ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                            MediaIdentifierModel media = getMovieTvMediaIdentifierModel(uploadModelList, localID, movieContent, movieName, movieTvList);
                            messageModel.getMediaIdentifierModelList().add(media);
                            addTipService.createTempAssetData(uploadModelList, messageModel, localID);
                        } else {
                            // The update keeps the page's local ID and replaces its text, name,
                            // list, image and media entry at index-1.
                            list.get(index).textContent = movieContent;
                            list.get(index).textName = movieName;
                            list.get(index).movieTvList = movieTvList;
                            if (movieTvList.get(0).movie != null) {
                                list.get(index).imgContent = movieTvList.get(0).movie.getPage_img_url();
                            } else {
                                list.get(index).imgContent = movieTvList.get(0).tv.getPage_img_url();
                            }
                            ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                            MediaIdentifierModel media = getMovieTvMediaIdentifierModel(uploadModelList, localId, movieContent, movieName, movieTvList);
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                messageModel.getMediaIdentifierModelList().set(index - 1, media);
                            }
                            addTipService.createTempAssetData(uploadModelList, messageModel, localId);
                        }
                        adapter = new AddTipBy3pageAdapter(getContext(), list);
                        gridView.setAdapter(adapter);
                    } else {
                        if (index > -1) {
                            list.remove(index);
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                messageModel.getMediaIdentifierModelList().remove(index - 1);
                            }
                            addTipService.deleteTempAsset(localId);
                        }
                    }
                    break;
                // Music pages follow the same add, update and remove rules as movie pages. The
                // page image is the first track's artworkUrl100.
                case Constants.EDIT_MUSIC_WITH_DATA:
                    index = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    localId = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    ArrayList<ItunesSearchMusic> musicList = (ArrayList<ItunesSearchMusic>) data.getSerializableExtra(Constants.INTENT_MUSIC_LIST);
                    if (musicList != null && musicList.size() > 0) {
                        String musicContent = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                        String musicName = data.getStringExtra(Constants.INTENT_TEXT_NAME);
                        if (index == -1) {
                            long localID = System.currentTimeMillis();
                            // New music pages are type 6, with the editor's caption and name.
                            AddPageModel addPageModel = new AddPageModel(localID, 6, musicContent, musicList.get(0).getArtworkUrl100());
                            addPageModel.musicList = musicList;
                            addPageModel.textName = musicName;
                            list.add(list.size() - 2, addPageModel);
                            ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                            MediaIdentifierModel media = getMusicMediaIdentifierModel(uploadModelList, localID, musicContent, musicName, musicList);
                            messageModel.getMediaIdentifierModelList().add(media);
                            addTipService.createTempAssetData(uploadModelList, messageModel, localID);
                        } else {
                            // Updating replaces the caption, name, track list and page image from
                            // the first track, and keeps the local ID.
                            list.get(index).textContent = musicContent;
                            list.get(index).textName = musicName;
                            list.get(index).musicList = musicList;
                            list.get(index).imgContent = musicList.get(0).getArtworkUrl100();
                            ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                            MediaIdentifierModel media = getMusicMediaIdentifierModel(uploadModelList, localId, musicContent, musicName, musicList);
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                messageModel.getMediaIdentifierModelList().set(index - 1, media);
                            }
                            addTipService.createTempAssetData(uploadModelList, messageModel, localId);
                        }
                        adapter = new AddTipBy3pageAdapter(getContext(), list);
                        gridView.setAdapter(adapter);
                    } else {
                        if (index > -1) {
                            list.remove(index);
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                messageModel.getMediaIdentifierModelList().remove(index - 1);
                            }
                            addTipService.deleteTempAsset(localId);
                        }
                    }
                    break;
                // Book pages follow the same add, update and remove rules. The page image is the
                // first book's medium image URL.
                case Constants.EDIT_BOOK_WITH_DATA:
                    index = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    localId = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    ArrayList<BookItem> bookList = (ArrayList<BookItem>) data.getSerializableExtra(Constants.INTENT_BOOK_LIST);
                    if (bookList != null && bookList.size() > 0) {
                        String bookContent = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                        String bookName = data.getStringExtra(Constants.INTENT_TEXT_NAME);
                        if (index == -1) {
                            long localID = System.currentTimeMillis();
                            // New book pages are type 7, with the editor's caption and name.
                            AddPageModel addPageModel = new AddPageModel(localID, 7, bookContent, bookList.get(0).getMediumImageURL());
                            addPageModel.bookList = bookList;
                            addPageModel.textName = bookName;
                            list.add(list.size() - 2, addPageModel);
                            ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                            MediaIdentifierModel media = getBookMediaIdentifierModel(uploadModelList, localID, bookContent, bookName, bookList);
                            messageModel.getMediaIdentifierModelList().add(media);
                            addTipService.createTempAssetData(uploadModelList, messageModel, localID);
                        } else {
                            list.get(index).textContent = bookContent;
                            list.get(index).textName = bookName;
                            list.get(index).bookList = bookList;
                            list.get(index).imgContent = bookList.get(0).getMediumImageURL();
                            ArrayList<AssetUploadModel> uploadModelList = new ArrayList<>();
                            MediaIdentifierModel media = getBookMediaIdentifierModel(uploadModelList, localId, bookContent, bookName, bookList);
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                messageModel.getMediaIdentifierModelList().set(index - 1, media);
                            }
                            addTipService.createTempAssetData(uploadModelList, messageModel, localId);
                        }
                        adapter = new AddTipBy3pageAdapter(getContext(), list);
                        gridView.setAdapter(adapter);
                    } else {
                        if (index > -1) {
                            list.remove(index);
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                            if (messageModel.getMediaIdentifierModelList() != null && messageModel.getMediaIdentifierModelList().size() >= index) {
                                messageModel.getMediaIdentifierModelList().remove(index - 1);
                            }
                            addTipService.deleteTempAsset(localId);
                        }
                    }
                    break;
            }
            // Runs after every OK result, including request codes no case matches, so the Preview
            // button always reflects the current page count.
            updateRightButton();
        }
    }

    /**
     * Builds a picture media entry and appends its upload entries to baseModels, which the caller
     * passes to createTempAssetData. Entries are added in order: the large, thumbnail and main
     * image paths with the image content type, then a JSON graphicinfo, then an optional metadata
     * entry. The media entry mirrors the same paths and sizes.
     */
    private MediaIdentifierModel getPhotoMediaIdentifierModel(List<AssetUploadModel> baseModels, long localId, String caption, PhotoModel photoModel, String webUrl) {
        MediaIdentifierModel media = new MediaIdentifierModel();
        media.setLocalid(localId);
        media.setlMediaClass(Constants.MEDIACLASS_PICTURE);
        media.setlMediaType(Constants.MEDIATYPE_IMAGE_JPEG);
        media.setType("o");
        media.setCaption(caption);
        media.setLargeURL(photoModel.lPath);
        media.setlHigh(photoModel.lHeight);
        media.setlWidth(photoModel.lWidth);
        AssetUploadModel assetModel = new AssetUploadModel();
        assetModel.setKey("large");
        assetModel.setValue(photoModel.lPath);
        assetModel.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
        assetModel.setTypes(Constants.MEDIACLASS_PICTURE);
        baseModels.add(assetModel);

        media.setThumbnailURL(photoModel.tPath);
        media.settHigh(photoModel.tHeight);
        media.settWidth(photoModel.tWidth);
        AssetUploadModel thumbnail = new AssetUploadModel();
        thumbnail.setKey("thumbnail");
        thumbnail.setValue(photoModel.tPath);
        thumbnail.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
        thumbnail.setTypes(Constants.MEDIACLASS_PICTURE);
        baseModels.add(thumbnail);

        media.setMainURL(photoModel.mPath);
        media.setmHigh(photoModel.mHeight);
        media.setmWidth(photoModel.mWidth);
        AssetUploadModel main = new AssetUploadModel();
        main.setKey("main");
        main.setValue(photoModel.mPath);
        main.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
        main.setTypes(Constants.MEDIACLASS_PICTURE);
        baseModels.add(main);

        // graphicinfo gathers the large, main and thumbnail heights and widths into one JSON value
        // sent with the JSON content type.
        AssetUploadModel graphicinfoModel = new AssetUploadModel();
        Graphicinfo graphicinfo = new Graphicinfo();
        graphicinfo.setLh(photoModel.lHeight);
        graphicinfo.setLw(photoModel.lWidth);
        graphicinfo.setMh(photoModel.mHeight);
        graphicinfo.setMw(photoModel.mWidth);
        graphicinfo.setTh(photoModel.tHeight);
        graphicinfo.setTw(photoModel.tWidth);
        graphicinfoModel.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
        graphicinfoModel.setValue(graphicinfo.potting().toString());
        graphicinfoModel.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        baseModels.add(graphicinfoModel);
        // Only a non-empty web URL adds the metadata entry. It holds the raw URL with no content
        // type set and attaches an AssetProductUrlModel of type su to the media.
        if (!TextUtils.isEmpty(webUrl)) {
            AssetUploadModel webUrlModel = new AssetUploadModel();
            webUrlModel.setKey("metadata");
            webUrlModel.setValue(webUrl);
            baseModels.add(webUrlModel);
            AssetProductUrlModel assetProductUrlModel = new AssetProductUrlModel();
            assetProductUrlModel.setT("su");
            assetProductUrlModel.setS1(webUrl);
            media.setAssetProductUrlModel(assetProductUrlModel);
        }
        return media;
    }

    /**
     * Builds a picture-class media entry of the product URL type from a captured PhotoModel.
     * Unlike the photo builder, the large path goes only into the upload entry, not onto the
     * media. The metadata entry is always added, as the JSON of an AssetProductUrlModel holding
     * webUrl.
     */
    private MediaIdentifierModel getProductUrlMediaIdentifierModel(List<AssetUploadModel> baseModels, long localId, String caption, PhotoModel photoModel, String webUrl) {
        MediaIdentifierModel media = new MediaIdentifierModel();
        media.setLocalid(localId);
        media.setlMediaClass(Constants.MEDIACLASS_PICTURE);
        media.setlMediaType(Constants.MEDIATYPE_PRODUCT_URL);
        media.setType("o");
        media.setCaption(caption);

        // The large, thumbnail and main entries all use the product URL content type.
        AssetUploadModel assetModel = new AssetUploadModel();
        assetModel.setKey("large");
        assetModel.setValue(photoModel.lPath);
        assetModel.setContentType(Constants.UPLOAD_PRODUCT_URL_CONTENTYPE);
        assetModel.setTypes(Constants.MEDIATYPE_PRODUCT_URL);
        baseModels.add(assetModel);

        media.setThumbnailURL(photoModel.tPath);
        media.settHigh(photoModel.tHeight);
        media.settWidth(photoModel.tWidth);
        AssetUploadModel thumbnail = new AssetUploadModel();
        thumbnail.setKey("thumbnail");
        thumbnail.setValue(photoModel.tPath);
        thumbnail.setContentType(Constants.UPLOAD_PRODUCT_URL_CONTENTYPE);
        thumbnail.setTypes(Constants.MEDIATYPE_PRODUCT_URL);
        baseModels.add(thumbnail);

        media.setMainURL(photoModel.mPath);
        media.setmHigh(photoModel.mHeight);
        media.setmWidth(photoModel.mWidth);
        AssetUploadModel main = new AssetUploadModel();
        main.setKey("main");
        main.setValue(photoModel.mPath);
        main.setContentType(Constants.UPLOAD_PRODUCT_URL_CONTENTYPE);
        // The main entry is typed as a picture, while the large and thumbnail entries carry the
        // product URL media type.
        main.setTypes(Constants.MEDIACLASS_PICTURE);
        baseModels.add(main);

        AssetUploadModel graphicinfoModel = new AssetUploadModel();
        Graphicinfo graphicinfo = new Graphicinfo();
        graphicinfo.setLh(photoModel.lHeight);
        graphicinfo.setLw(photoModel.lWidth);
        graphicinfo.setMh(photoModel.mHeight);
        graphicinfo.setMw(photoModel.mWidth);
        graphicinfo.setTh(photoModel.tHeight);
        graphicinfo.setTw(photoModel.tWidth);
        graphicinfoModel.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
        graphicinfoModel.setValue(graphicinfo.potting().toString());
        graphicinfoModel.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        baseModels.add(graphicinfoModel);

        // The metadata JSON here is the potted AssetProductUrlModel, not the raw URL used by the
        // photo builder, and the same model is also attached to the media.
        AssetUploadModel webUrlModel = new AssetUploadModel();
        AssetProductUrlModel assetProductUrlModel = new AssetProductUrlModel();
        assetProductUrlModel.setT("su");
        assetProductUrlModel.setS1(webUrl);
        webUrlModel.setKey("metadata");
        webUrlModel.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        webUrlModel.setValue(assetProductUrlModel.potting().toString());
        baseModels.add(webUrlModel);
        media.setAssetProductUrlModel(assetProductUrlModel);
        return media;
    }

    /**
     * Builds a video media entry. For an online video the media type is the YouTube type and only
     * the large entry is uploaded. For a local video the large entry is the file path, followed by
     * thumbnail, main and graphicinfo entries.
     */
    private MediaIdentifierModel getVeidoMediaIdentifierModel(List<AssetUploadModel> baseModels, long localId, String caption, PhotoModel photoModel, String videoContent, boolean isOnline) {
        MediaIdentifierModel media = new MediaIdentifierModel();
        media.setLocalid(localId);
        media.setlMediaClass(Constants.MEDIACLASS_VIDEO);
        if (isOnline) {
            media.setlMediaType(Constants.MEDIATYPE_VIDEO_YOUTUDE);
        } else {
            media.setlMediaType(Constants.MEDIATYPE_VIDEO_MP4);
        }
        media.setType("o");
        media.setCaption(caption);
        // The media's large URL is always the full video path, for online and local videos alike.
        media.setLargeURL(videoContent);
        media.setlHigh(photoModel.lHeight);
        media.setlWidth(photoModel.lWidth);
        AssetUploadModel assetModel = new AssetUploadModel();
        assetModel.setKey("large");
        // An online large value keeps only the text after the last slash: a path ending /v/abc123
        // gives abc123. A path with no slash is kept whole, because lastIndexOf returns -1 and the
        // substring starts at 0.
        if (isOnline) {
            assetModel.setContentType(Constants.UPLOAD_YOUTUBE_URL_CONTENTYPE);
            assetModel.setValue(videoContent.substring(videoContent.lastIndexOf("/") + 1, videoContent.length()));
        } else {
            assetModel.setContentType(Constants.UPLOAD_VIDEO_CONTENTYPE);
            assetModel.setValue(videoContent);
        }
        assetModel.setTypes(Constants.MEDIACLASS_VIDEO);
        baseModels.add(assetModel);

        media.setThumbnailURL(photoModel.tPath);
        media.settHigh(photoModel.tHeight);
        media.settWidth(photoModel.tWidth);
        AssetUploadModel thumbnail = new AssetUploadModel();
        thumbnail.setKey("thumbnail");
        thumbnail.setValue(photoModel.tPath);
        thumbnail.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
        thumbnail.setTypes(Constants.MEDIACLASS_PICTURE);
        // Thumbnail, main and graphicinfo entries are built for both kinds, but only local videos
        // append them.
        if (!isOnline) {
            baseModels.add(thumbnail);
        }

        media.setMainURL(photoModel.mPath);
        media.setmHigh(photoModel.mHeight);
        media.setmWidth(photoModel.mWidth);
        AssetUploadModel main = new AssetUploadModel();
        main.setKey("main");
        main.setValue(photoModel.mPath);
        main.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
        main.setTypes(Constants.MEDIACLASS_PICTURE);
        if (!isOnline) {
            baseModels.add(main);
        }

        AssetUploadModel graphicinfoModel = new AssetUploadModel();
        Graphicinfo graphicinfo = new Graphicinfo();
        graphicinfo.setLh(photoModel.lHeight);
        graphicinfo.setLw(photoModel.lWidth);
        graphicinfo.setMh(photoModel.mHeight);
        graphicinfo.setMw(photoModel.mWidth);
        graphicinfo.setTh(photoModel.tHeight);
        graphicinfo.setTw(photoModel.tWidth);
        graphicinfoModel.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
        graphicinfoModel.setValue(graphicinfo.potting().toString());
        graphicinfoModel.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        if (!isOnline) {
            baseModels.add(graphicinfoModel);
        }

        return media;
    }

    /**
     * Builds a movie-class media entry. The top-level fields and the single top-level large entry
     * come from the first item, using movie when present and otherwise tv. Each item then adds a
     * child MediaIdentifierModel that shares the page's local ID, plus upload entries keyed
     * large:i, main:i, thumbnail:i and the metadata key with :i. Two items therefore add nine
     * entries.
     */
    private MediaIdentifierModel getMovieTvMediaIdentifierModel(List<AssetUploadModel> baseModels, long localId, String caption, String name, ArrayList<MovieAndTvModel> movieTvList) {
        MediaIdentifierModel media = new MediaIdentifierModel();
        media.setLocalid(localId);
        media.setlMediaClass(Constants.MEDIACLASS_MOVIE);
        media.setlMediaType(Constants.MEDIATYPE_TMDB_MOVIE);
        media.setType("o");
        media.setCaption(caption);
        media.setName(name);
        // Each movie/TV lookup picks movie when it is non-null and otherwise reads tv, so an item
        // with neither throws.
        if (movieTvList.get(0).movie != null) {
            media.setLargeURL(movieTvList.get(0).movie.getId() + "");
        } else {
            media.setLargeURL(movieTvList.get(0).tv.getId() + "");
        }
        AssetUploadModel assetModel = new AssetUploadModel();
        assetModel.setKey("large");
        if (movieTvList.get(0).movie != null) {
            assetModel.setValue(movieTvList.get(0).movie.getId() + "");
        } else {
            assetModel.setValue(movieTvList.get(0).tv.getId() + "");
        }
        assetModel.setContentType(Constants.UPLOAD_MOVIE_URL_CONTENTYPE);
        assetModel.setTypes(Constants.MEDIACLASS_MOVIE);
        baseModels.add(assetModel);

        if (movieTvList.get(0).movie != null) {
            media.setMainURL(movieTvList.get(0).movie.getPage_img_url());
        } else {
            media.setMainURL(movieTvList.get(0).tv.getPage_img_url());
        }
        AssetUploadModel main = new AssetUploadModel();
        main.setKey("main");
        if (movieTvList.get(0).movie != null) {
            main.setValue(movieTvList.get(0).movie.getPage_img_url());
        } else {
            main.setValue(movieTvList.get(0).tv.getPage_img_url());
        }
        main.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
        main.setTypes(Constants.MEDIACLASS_MOVIE);

        if (movieTvList.get(0).movie != null) {
            media.setThumbnailURL(movieTvList.get(0).movie.getPage_img_url());
        } else {
            media.setThumbnailURL(movieTvList.get(0).tv.getPage_img_url());
        }
        AssetUploadModel thumbnail = new AssetUploadModel();
        thumbnail.setKey("thumbnail");
        if (movieTvList.get(0).movie != null) {
            thumbnail.setValue(movieTvList.get(0).movie.getPage_img_url());
        } else {
            thumbnail.setValue(movieTvList.get(0).tv.getPage_img_url());
        }
        thumbnail.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
        thumbnail.setTypes(Constants.MEDIACLASS_MOVIE);

        AssetMovieModel assetMovieModel = new AssetMovieModel();
        if (movieTvList.get(0).movie != null) {
            assetMovieModel.setId(movieTvList.get(0).movie.getId() + "");
            assetMovieModel.setS1(movieTvList.get(0).movie.getTitle());
            assetMovieModel.setS2(movieTvList.get(0).movie.getRelease_date());
            if (movieTvList.get(0).movieDetail != null) {
                assetMovieModel.setS3(movieTvList.get(0).movieDetail.getYoutube_source());
                assetMovieModel.setS4(movieTvList.get(0).movieDetail.getOverview());
            }
            assetMovieModel.setTypes("tm");
        } else {
            assetMovieModel.setId(movieTvList.get(0).tv.getId() + "");
            assetMovieModel.setS1(movieTvList.get(0).tv.getName());
            assetMovieModel.setS2(movieTvList.get(0).tv.getFirst_air_date());
            if (movieTvList.get(0).tvDetail != null) {
                assetMovieModel.setS3(movieTvList.get(0).tvDetail.getYouTube_key());
                assetMovieModel.setS4(movieTvList.get(0).tvDetail.getOverview());
                assetMovieModel.setS5(movieTvList.get(0).tvDetail.getFirst_air_date());
            }
            assetMovieModel.setTypes("tm");
        }
        AssetUploadModel metaData = new AssetUploadModel();
        metaData.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA);
        try {
            metaData.setValue(assetMovieModel.potting().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        metaData.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        media.setAssetMovieModel(assetMovieModel);

        if (movieTvList.size() > 0) {
            for (int i = 0; i < movieTvList.size(); i++) {
                // Every child carries the same local ID, caption and name as the parent. Only the
                // item-specific IDs, images and metadata differ.
                MediaIdentifierModel mediaTemp = new MediaIdentifierModel();
                mediaTemp.setLocalid(localId);
                mediaTemp.setlMediaClass(Constants.MEDIACLASS_MOVIE);
                mediaTemp.setlMediaType(Constants.MEDIATYPE_TMDB_MOVIE);
                mediaTemp.setType("o");
                mediaTemp.setCaption(caption);
                mediaTemp.setName(name);
                if (movieTvList.get(i).movie != null) {
                    mediaTemp.setLargeURL(movieTvList.get(i).movie.getId() + "");
                } else {
                    mediaTemp.setLargeURL(movieTvList.get(i).tv.getId() + "");
                }
                AssetUploadModel tempAssetLarge = new AssetUploadModel();
                // The :i suffix ties each upload entry to the item at position i. It matches the
                // suffix used on that item's main, thumbnail and metadata keys.
                tempAssetLarge.setKey("large:" + i);
                if (movieTvList.get(i).movie != null) {
                    tempAssetLarge.setValue(movieTvList.get(i).movie.getId() + "");
                } else {
                    tempAssetLarge.setValue(movieTvList.get(i).tv.getId() + "");
                }
                tempAssetLarge.setContentType(Constants.UPLOAD_MOVIE_URL_CONTENTYPE);
                tempAssetLarge.setTypes(Constants.MEDIACLASS_MOVIE);
                baseModels.add(tempAssetLarge);

                if (movieTvList.get(i).movie != null) {
                    mediaTemp.setMainURL(movieTvList.get(i).movie.getPage_img_url());
                } else {
                    mediaTemp.setMainURL(movieTvList.get(i).tv.getPage_img_url());
                }
                AssetUploadModel tempAssetMain = new AssetUploadModel();
                tempAssetMain.setKey("main:" + i);
                if (movieTvList.get(i).movie != null) {
                    tempAssetMain.setValue(movieTvList.get(i).movie.getPage_img_url() + "");
                } else {
                    tempAssetMain.setValue(movieTvList.get(i).tv.getPage_img_url() + "");
                }
                tempAssetMain.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                tempAssetMain.setTypes(Constants.MEDIACLASS_MOVIE);
                baseModels.add(tempAssetMain);

                if (movieTvList.get(i).movie != null) {
                    mediaTemp.setThumbnailURL(movieTvList.get(i).movie.getPage_img_url());
                } else {
                    mediaTemp.setThumbnailURL(movieTvList.get(i).tv.getPage_img_url());
                }
                AssetUploadModel tempAssetThumbnail = new AssetUploadModel();
                tempAssetThumbnail.setKey("thumbnail:" + i);
                if (movieTvList.get(i).movie != null) {
                    tempAssetThumbnail.setValue(movieTvList.get(i).movie.getPage_img_url() + "");
                } else {
                    tempAssetThumbnail.setValue(movieTvList.get(i).tv.getPage_img_url() + "");
                }
                tempAssetThumbnail.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                tempAssetThumbnail.setTypes(Constants.MEDIACLASS_MOVIE);
                baseModels.add(tempAssetThumbnail);

                // Movie items copy title, release date and, when details exist, the YouTube source
                // and overview. TV items copy name and first air date, plus YouTube key, overview
                // and first air date from details. Both are tagged tm.
                AssetMovieModel tempAssetMovieModel = new AssetMovieModel();
                if (movieTvList.get(i).movie != null) {
                    tempAssetMovieModel.setId(movieTvList.get(i).movie.getId() + "");
                    tempAssetMovieModel.setS1(movieTvList.get(i).movie.getTitle());
                    tempAssetMovieModel.setS2(movieTvList.get(i).movie.getRelease_date());
                    if (movieTvList.get(i).movieDetail != null) {
                        tempAssetMovieModel.setS3(movieTvList.get(i).movieDetail.getYoutube_source());
                        tempAssetMovieModel.setS4(movieTvList.get(i).movieDetail.getOverview());
                    }
                    tempAssetMovieModel.setTypes("tm");
                } else {
                    tempAssetMovieModel.setId(movieTvList.get(i).tv.getId() + "");
                    tempAssetMovieModel.setS1(movieTvList.get(i).tv.getName());
                    tempAssetMovieModel.setS2(movieTvList.get(i).tv.getFirst_air_date());
                    if (movieTvList.get(i).tvDetail != null) {
                        tempAssetMovieModel.setS3(movieTvList.get(i).tvDetail.getYouTube_key());
                        tempAssetMovieModel.setS4(movieTvList.get(i).tvDetail.getOverview());
                        tempAssetMovieModel.setS5(movieTvList.get(i).tvDetail.getFirst_air_date());
                    }
                    tempAssetMovieModel.setTypes("tm");
                }
                mediaTemp.setAssetMovieModel(tempAssetMovieModel);
                AssetUploadModel tempMetaData = new AssetUploadModel();
                tempMetaData.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA + ":" + i);
                try {
                    tempMetaData.setValue(tempAssetMovieModel.potting().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tempMetaData.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                baseModels.add(tempMetaData);
                // Children are appended in list order, so child i matches the upload entries with
                // suffix :i.
                media.getMediaIdentifierModelList().add(mediaTemp);
            }
        }
        return media;
    }

    /**
     * Builds a music-class media entry. The top level uses the first track: its track ID is the
     * large value, its 60 and 30 artwork URLs are main and thumbnail, and an AssetSongModel tagged
     * is carries its details. Each track then adds a child and four suffixed upload entries.
     */
    private MediaIdentifierModel getMusicMediaIdentifierModel(List<AssetUploadModel> baseModels, long localId, String caption, String name, ArrayList<ItunesSearchMusic> musicList) {
        MediaIdentifierModel media = new MediaIdentifierModel();
        media.setLocalid(localId);
        media.setlMediaClass(Constants.MEDIACLASS_MUSIC);
        media.setlMediaType(Constants.MEDIATYPE_ITUNES_SONG);
        media.setType("o");
        media.setCaption(caption);
        media.setName(name);
        // The track ID is turned into a string by concatenation and used as the large URL and the
        // large upload value.
        media.setLargeURL(musicList.get(0).getTrackId() + "");
        AssetUploadModel assetModel = new AssetUploadModel();
        assetModel.setKey("large");
        assetModel.setValue(musicList.get(0).getTrackId() + "");
        assetModel.setContentType(Constants.UPLOAD_MUSIC_URL_CONTENTYPE);
        assetModel.setTypes(Constants.MEDIACLASS_MUSIC);
        baseModels.add(assetModel);

        media.setMainURL(musicList.get(0).getArtworkUrl60());
        AssetUploadModel main = new AssetUploadModel();
        main.setKey("main");
        main.setValue(musicList.get(0).getArtworkUrl60());
        main.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
        main.setTypes(Constants.MEDIACLASS_MUSIC);

        media.setThumbnailURL(musicList.get(0).getArtworkUrl30());
        AssetUploadModel thumbnail = new AssetUploadModel();
        thumbnail.setKey("thumbnail");
        thumbnail.setValue(musicList.get(0).getArtworkUrl30());
        thumbnail.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
        thumbnail.setTypes(Constants.MEDIACLASS_MUSIC);

        // The song model carries artist, track name, collection, release date, preview URL and
        // track view URL in its numbered fields.
        AssetSongModel assetSongModel = new AssetSongModel();
        assetSongModel.setId(musicList.get(0).getTrackId() + "");
        assetSongModel.setS1(musicList.get(0).getArtistName());
        assetSongModel.setS2(musicList.get(0).getTrackName());
        assetSongModel.setS3(musicList.get(0).getCollectionName());
        assetSongModel.setS4(musicList.get(0).getReleaseDate());
        assetSongModel.setS5(musicList.get(0).getPreviewUrl());
        assetSongModel.setS6(musicList.get(0).getTrackViewUrl());
        assetSongModel.setTypes("is");
        media.setAssetSongModel(assetSongModel);

        AssetUploadModel metaData = new AssetUploadModel();
        metaData.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA);
        try {
            metaData.setValue(assetSongModel.potting().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        metaData.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        if (musicList.size() > 0) {
            for (int i = 0; i < musicList.size(); i++) {
                // For each track i, the child and the entries large:i, main:i, thumbnail:i and
                // metadata:i repeat the top-level mapping for that track. Two tracks add eight
                // entries, plus the top-level large entry.
                MediaIdentifierModel mediaTemp = new MediaIdentifierModel();
                mediaTemp.setLocalid(localId);
                mediaTemp.setlMediaClass(Constants.MEDIACLASS_MUSIC);
                mediaTemp.setlMediaType(Constants.MEDIATYPE_ITUNES_SONG);
                mediaTemp.setType("o");
                mediaTemp.setCaption(caption);
                mediaTemp.setName(name);
                mediaTemp.setLargeURL(musicList.get(i).getTrackId() + "");
                AssetUploadModel tempAssetLarge = new AssetUploadModel();
                tempAssetLarge.setKey("large:" + i);
                tempAssetLarge.setValue(musicList.get(i).getTrackId() + "");
                tempAssetLarge.setContentType(Constants.UPLOAD_MUSIC_URL_CONTENTYPE);
                tempAssetLarge.setTypes(Constants.MEDIACLASS_MUSIC);
                baseModels.add(tempAssetLarge);

                mediaTemp.setMainURL(musicList.get(i).getArtworkUrl60());
                AssetUploadModel tempAssetMain = new AssetUploadModel();
                tempAssetMain.setKey("main:" + i);
                tempAssetMain.setValue(musicList.get(i).getArtworkUrl60());
                tempAssetMain.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                tempAssetMain.setTypes(Constants.MEDIACLASS_MUSIC);
                baseModels.add(tempAssetMain);

                mediaTemp.setThumbnailURL(musicList.get(i).getArtworkUrl30());
                AssetUploadModel tempAssetThumbnail = new AssetUploadModel();
                tempAssetThumbnail.setKey("thumbnail:" + i);
                tempAssetThumbnail.setValue(musicList.get(i).getArtworkUrl30());
                tempAssetThumbnail.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                tempAssetThumbnail.setTypes(Constants.MEDIACLASS_MUSIC);
                baseModels.add(tempAssetThumbnail);

                AssetSongModel tempAssetSongModel = new AssetSongModel();
                tempAssetSongModel.setId(musicList.get(i).getTrackId() + "");
                tempAssetSongModel.setS1(musicList.get(i).getArtistName());
                tempAssetSongModel.setS2(musicList.get(i).getTrackName());
                tempAssetSongModel.setS3(musicList.get(i).getCollectionName());
                tempAssetSongModel.setS4(musicList.get(i).getReleaseDate());
                tempAssetSongModel.setS5(musicList.get(i).getPreviewUrl());
                tempAssetSongModel.setS6(musicList.get(i).getTrackViewUrl());
                tempAssetSongModel.setTypes("is");
                mediaTemp.setAssetSongModel(tempAssetSongModel);

                AssetUploadModel tempMetaData = new AssetUploadModel();
                tempMetaData.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA + ":" + i);
                try {
                    tempMetaData.setValue(tempAssetSongModel.potting().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tempMetaData.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                baseModels.add(tempMetaData);
                media.getMediaIdentifierModelList().add(mediaTemp);
            }
        }
        return media;
    }

    /**
     * Builds a book-class media entry keyed by ASIN. The large, medium and small image sizes map
     * to large, main and thumbnail. Each book adds a child plus five suffixed upload entries
     * (large, main, thumbnail, metadata and graphicinfo), so one book yields six entries including
     * the top-level large.
     */
    private MediaIdentifierModel getBookMediaIdentifierModel(List<AssetUploadModel> baseModels, long localId, String caption, String name, ArrayList<BookItem> bookList) {
        MediaIdentifierModel media = new MediaIdentifierModel();
        media.setLocalid(localId);
        media.setlMediaClass(Constants.MEDIACLASS_BOOK);
        media.setlMediaType(Constants.MEDIATYPE_AMAZON_BOOK);
        media.setType("o");
        media.setCaption(caption);
        media.setName(name);
        // Concatenating with an empty string gives the text null when the ASIN is null. The upload
        // entry below takes the value as is.
        media.setLargeURL(bookList.get(0).getAsin() + "");
        media.setlHigh(bookList.get(0).getLargeImageHeight());
        media.setlWidth(bookList.get(0).getLargeImageWidth());
        AssetUploadModel assetModel = new AssetUploadModel();
        assetModel.setKey("large");
        assetModel.setValue(bookList.get(0).getAsin());
        assetModel.setContentType(Constants.UPLOAD_BOOK_URL_CONTENTYPE);
        assetModel.setTypes(Constants.MEDIACLASS_BOOK);
        baseModels.add(assetModel);

        // The medium image and its size fill main, and the small image and its size fill
        // thumbnail. The same mapping repeats for each child.
        media.setMainURL(bookList.get(0).getMediumImageURL());
        media.setmHigh(bookList.get(0).getMediumImageHeight());
        media.setmWidth(bookList.get(0).getMediumImageWidth());
        AssetUploadModel main = new AssetUploadModel();
        main.setKey("main");
        main.setValue(bookList.get(0).getMediumImageURL());
        main.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
        main.setTypes(Constants.MEDIACLASS_BOOK);

        // Books are the only list type here that also carry image sizes, and each child gets its
        // own graphicinfo entry.
        media.setThumbnailURL(bookList.get(0).getSmallImageURL());
        media.settHigh(bookList.get(0).getSmallImageHeight());
        media.settWidth(bookList.get(0).getSmallImageWidth());
        AssetUploadModel thumbnail = new AssetUploadModel();
        thumbnail.setKey("thumbnail");
        thumbnail.setValue(bookList.get(0).getSmallImageURL());
        thumbnail.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
        thumbnail.setTypes(Constants.MEDIACLASS_BOOK);

        AssetBookModel assetBookModel = new AssetBookModel();
        assetBookModel.setId(bookList.get(0).getAsin());
        assetBookModel.setS1(bookList.get(0).getTitle());//这里是title
        assetBookModel.setS2(bookList.get(0).getAuthor());
        if (bookList.get(0).getDetail() != null) {
            assetBookModel.setS3(bookList.get(0).getDetail().getIsbn());
            assetBookModel.setS4(bookList.get(0).getDetail().getContent());
        }
        assetBookModel.setS5(bookList.get(0).getDetailPageURL());
        assetBookModel.setTypes("ab");
        media.setAssetBookModel(assetBookModel);

        AssetUploadModel metaData = new AssetUploadModel();
        metaData.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA);
        try {
            metaData.setValue(assetBookModel.potting().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        metaData.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);

        AssetUploadModel graphicinfoModel = new AssetUploadModel();
        Graphicinfo graphicinfo = new Graphicinfo();
        graphicinfo.setLh(bookList.get(0).getLargeImageHeight());
        graphicinfo.setLw(bookList.get(0).getLargeImageWidth());
        graphicinfo.setMh(bookList.get(0).getMediumImageHeight());
        graphicinfo.setMw(bookList.get(0).getMediumImageWidth());
        graphicinfo.setTh(bookList.get(0).getSmallImageHeight());
        graphicinfo.setTw(bookList.get(0).getSmallImageWidth());
        graphicinfoModel.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
        graphicinfoModel.setValue(graphicinfo.potting().toString());
        graphicinfoModel.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        if (bookList.size() > 0) {
            // Each child copies the book's title, author, detail page URL and, when details exist,
            // its ISBN and content.
            for (int i = 0; i < bookList.size(); i++) {
                MediaIdentifierModel mediaTemp = new MediaIdentifierModel();
                mediaTemp.setLocalid(localId);
                mediaTemp.setlMediaClass(Constants.MEDIACLASS_BOOK);
                mediaTemp.setlMediaType(Constants.MEDIATYPE_AMAZON_BOOK);
                mediaTemp.setType("o");
                mediaTemp.setCaption(caption);
                mediaTemp.setName(name);
                mediaTemp.setLargeURL(bookList.get(i).getAsin() + "");
                mediaTemp.setlHigh(bookList.get(i).getLargeImageHeight());
                mediaTemp.setlWidth(bookList.get(i).getLargeImageWidth());
                AssetUploadModel tempAssetLarge = new AssetUploadModel();
                tempAssetLarge.setKey("large:" + i);
                tempAssetLarge.setValue(bookList.get(i).getAsin());
                tempAssetLarge.setContentType(Constants.UPLOAD_BOOK_URL_CONTENTYPE);
                tempAssetLarge.setTypes(Constants.MEDIACLASS_BOOK);
                baseModels.add(tempAssetLarge);

                mediaTemp.setMainURL(bookList.get(i).getMediumImageURL());
                mediaTemp.setmHigh(bookList.get(i).getMediumImageHeight());
                mediaTemp.setmWidth(bookList.get(i).getMediumImageWidth());
                AssetUploadModel tempAssetMain = new AssetUploadModel();
                tempAssetMain.setKey("main:" + i);
                tempAssetMain.setValue(bookList.get(i).getMediumImageURL());
                tempAssetMain.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                tempAssetMain.setTypes(Constants.MEDIACLASS_BOOK);
                baseModels.add(tempAssetMain);

                mediaTemp.setThumbnailURL(bookList.get(i).getSmallImageURL());
                mediaTemp.settHigh(bookList.get(i).getSmallImageHeight());
                mediaTemp.settWidth(bookList.get(i).getSmallImageWidth());
                AssetUploadModel tempAssetThumbnail = new AssetUploadModel();
                tempAssetThumbnail.setKey("thumbnail:" + i);
                tempAssetThumbnail.setValue(bookList.get(i).getSmallImageURL());
                tempAssetThumbnail.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                tempAssetThumbnail.setTypes(Constants.MEDIACLASS_BOOK);
                baseModels.add(tempAssetThumbnail);

                AssetBookModel tempAssetBookModel = new AssetBookModel();
                tempAssetBookModel.setId(bookList.get(i).getAsin());
                tempAssetBookModel.setS1(bookList.get(i).getTitle());//这里是title
                tempAssetBookModel.setS2(bookList.get(i).getAuthor());
                if (bookList.get(i).getDetail() != null) {
                    tempAssetBookModel.setS3(bookList.get(i).getDetail().getIsbn());
                    tempAssetBookModel.setS4(bookList.get(i).getDetail().getContent());
                }
                tempAssetBookModel.setS5(bookList.get(i).getDetailPageURL());
                tempAssetBookModel.setTypes("ab");
                mediaTemp.setAssetBookModel(tempAssetBookModel);

                AssetUploadModel tempMetaData = new AssetUploadModel();
                tempMetaData.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA + ":" + i);
                try {
                    tempMetaData.setValue(tempAssetBookModel.potting().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tempMetaData.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                baseModels.add(tempMetaData);

                // A per-book graphicinfo keyed with :i holds that book's three image sizes.
                AssetUploadModel temGraphicinfoModel = new AssetUploadModel();
                Graphicinfo temGraphicinfo = new Graphicinfo();
                temGraphicinfo.setLh(bookList.get(i).getLargeImageHeight());
                temGraphicinfo.setLw(bookList.get(i).getLargeImageWidth());
                temGraphicinfo.setMh(bookList.get(i).getMediumImageHeight());
                temGraphicinfo.setMw(bookList.get(i).getMediumImageWidth());
                temGraphicinfo.setTh(bookList.get(i).getSmallImageHeight());
                temGraphicinfo.setTw(bookList.get(i).getSmallImageWidth());
                temGraphicinfoModel.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO + ":" + i);
                temGraphicinfoModel.setValue(temGraphicinfo.potting().toString());
                temGraphicinfoModel.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                baseModels.add(temGraphicinfoModel);

                media.getMediaIdentifierModelList().add(mediaTemp);
            }
        }
        return media;
    }

    /**
     * Builds a product-class media entry from search results. The first result's media type picks
     * the encoding. mp, compared without regard to case, keeps that type on the media and the
     * large entry with the MP product content type. Any other value, including empty, uses the
     * generic product type and class. Every result then adds a child with its purchase links and
     * four suffixed upload entries.
     */
    private MediaIdentifierModel getProductMediaIdentifierModel(List<AssetUploadModel> baseModels, long localId, String caption, ArrayList<ProductSearch> productList) {
        String mediaType = productList.get(0).getMediaType();
        MediaIdentifierModel media = new MediaIdentifierModel();
        media.setLocalid(localId);
        media.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
        media.setType("o");
        media.setCaption(caption);
        media.setLargeURL(productList.get(0).getProductID());
        AssetUploadModel assetModel = new AssetUploadModel();
        assetModel.setKey("large");
        assetModel.setValue(productList.get(0).getProductID());
        AssetProductModel assetProductModel = new AssetProductModel();
        // TextUtils.isEmpty guards the comparison, so a null media type falls to the generic
        // branch.
        if (!TextUtils.isEmpty(mediaType) && mediaType.equalsIgnoreCase("mp")) {
            media.setlMediaType(mediaType);
            assetModel.setTypes(mediaType);
            assetModel.setContentType(Constants.UPLOAD_MP_PRODUCT_CONTENT_TYPE);
            assetProductModel.setId(productList.get(0).getProductID());
            assetProductModel.setTypes(mediaType);
            // Reads the first offer of the first result, so at least one offer is required.
            // Vendor, price, title, description and purchase URL are copied only when that price
            // is non-empty, while the ID and type are always set.
            String price = productList.get(0).getProductList().get(0).getPrice();
            if (!TextUtils.isEmpty(price)) {
                assetProductModel.setS1(productList.get(0).getProductList().get(0).getProductVendor());
                assetProductModel.setS2(price);
                assetProductModel.setS3(productList.get(0).getTitle());
                assetProductModel.setS4(productList.get(0).getDescription());
                assetProductModel.setS5(productList.get(0).getProductList().get(0).getPurchaseURL());
            }
        } else {
            // The generic branch always copies price, title, description and purchase URL, tags
            // the model tp, and sets no vendor.
            media.setlMediaType(Constants.MEDIATYPE_PRODUCT);
            assetModel.setTypes(Constants.MEDIACLASS_PRODUCT);
            assetModel.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
            assetProductModel.setId(productList.get(0).getProductID());
            // Concatenating a null price with an empty string writes the text null.
            assetProductModel.setS2(productList.get(0).getProductList().get(0).getPrice() + "");
            assetProductModel.setS3(productList.get(0).getTitle());
            assetProductModel.setS4(productList.get(0).getDescription());
            assetProductModel.setS5(productList.get(0).getProductList().get(0).getPurchaseURL());
            assetProductModel.setTypes("tp");
        }
        // The large entry is appended only after its type and content type have been chosen above.
        baseModels.add(assetModel);
        media.setAssetProductModel(assetProductModel);

        AssetUploadModel metaData = new AssetUploadModel();
        metaData.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA);
        try {
            metaData.setValue(assetProductModel.potting().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        metaData.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        if (productList.size() > 0) {
            for (int i = 0; i < productList.size(); i++) {
                // Each result's own media type, read here, chooses its child's content type,
                // class, type and tag, independent of the first result.
                MediaIdentifierModel mediaTemp = new MediaIdentifierModel();
                mediaTemp.setLocalid(localId);
                String mediaTypeTemp = productList.get(i).getMediaType();
                mediaTemp.setType("o");
                mediaTemp.setCaption(caption);

                mediaTemp.setLargeURL(productList.get(i).getProductID());
                // Each offer becomes an ExternalLink with purchase URL, vendor and price, with
                // null values replaced by empty strings. A result with no offers gets no link
                // list.
                if (productList.get(i).getProductList() != null && productList.get(i).getProductList().size() > 0) {
                    List<ExternalLink> externalLinkList = new ArrayList<>();
                    for (Product product : productList.get(i).getProductList()) {
                        ExternalLink externalLink = new ExternalLink();
                        externalLink.setExternalUrl(product.getPurchaseURL() == null ? "" : product.getPurchaseURL());
                        externalLink.setTextName(product.getProductVendor() == null ? "" : product.getProductVendor());
                        externalLink.setPrice(product.getPrice() == null ? "" : product.getPrice());
                        externalLinkList.add(externalLink);
                    }
                    mediaTemp.setExternalLinkList(externalLinkList);
                }

                AssetUploadModel tempAssetLarge = new AssetUploadModel();
                tempAssetLarge.setKey("large:" + i);
                tempAssetLarge.setValue(productList.get(i).getProductID());
                // mp results use the MP product content type and keep their own type. Others use
                // the generic product URL content type and product class.
                if (!TextUtils.isEmpty(mediaTypeTemp) && mediaTypeTemp.equalsIgnoreCase("mp")) {
                    tempAssetLarge.setContentType(Constants.UPLOAD_MP_PRODUCT_CONTENT_TYPE);
                    tempAssetLarge.setTypes(mediaTypeTemp);
                } else {
                    tempAssetLarge.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
                    tempAssetLarge.setTypes(Constants.MEDIACLASS_PRODUCT);
                }
                baseModels.add(tempAssetLarge);

                mediaTemp.setMainURL(productList.get(i).getMainURL());
                AssetUploadModel tempAssetMain = new AssetUploadModel();
                tempAssetMain.setKey("main:" + i);
                tempAssetMain.setValue(productList.get(i).getMainURL());
                tempAssetMain.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                tempAssetMain.setTypes(Constants.MEDIACLASS_PRODUCT);
                baseModels.add(tempAssetMain);

                mediaTemp.setThumbnailURL(productList.get(i).getThumbanailURL());
                AssetUploadModel tempAssetThumbnail = new AssetUploadModel();
                tempAssetThumbnail.setKey("thumbnail:" + i);
                tempAssetThumbnail.setValue(productList.get(i).getThumbanailURL());
                tempAssetThumbnail.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                tempAssetThumbnail.setTypes(Constants.MEDIACLASS_PRODUCT);
                baseModels.add(tempAssetThumbnail);

                AssetProductModel tempAssetProductModel = new AssetProductModel();
                tempAssetProductModel.setId(productList.get(i).getProductID());
                tempAssetProductModel.setS1(productList.get(i).getSearchProvider());
                // The first offer is read again here, so each result must have at least one offer
                // or get(0) throws.
                tempAssetProductModel.setS2(productList.get(i).getProductList().get(0).getPrice() + "");
                tempAssetProductModel.setS3(productList.get(i).getTitle());
                tempAssetProductModel.setS4(productList.get(i).getDescription());
                tempAssetProductModel.setS5(productList.get(i).getProductList().get(0).getPurchaseURL());
                // mp sets the child's class and type to that same string and tags its model with
                // it. Any other value uses the product constants and tp.
                if (!TextUtils.isEmpty(mediaTypeTemp) && mediaTypeTemp.equalsIgnoreCase("mp")) {
                    mediaTemp.setlMediaClass(mediaTypeTemp);
                    mediaTemp.setlMediaType(mediaTypeTemp);
                    tempAssetProductModel.setTypes(mediaTypeTemp);
                } else {
                    mediaTemp.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
                    mediaTemp.setlMediaType(Constants.MEDIATYPE_PRODUCT);
                    tempAssetProductModel.setTypes("tp");
                }
                mediaTemp.setAssetProductModel(tempAssetProductModel);

                AssetUploadModel tempMetaData = new AssetUploadModel();
                tempMetaData.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA + ":" + i);
                try {
                    tempMetaData.setValue(tempAssetProductModel.potting().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tempMetaData.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                baseModels.add(tempMetaData);
                // One child is added per result, in list order, matching the :i keys above.
                media.getMediaIdentifierModelList().add(mediaTemp);
            }
        }
        return media;
    }

    /**
     * Returns the clock in milliseconds, unless it does not exceed the last ID, in which case it
     * returns last+1. With last 1500 and clock 1500 it returns 1501, and a second call at clock
     * 1500 returns 1502. Other insertion paths take currentTimeMillis directly.
     */
    private long nextLocalId() {
        long id = Math.max(System.currentTimeMillis(), lastLocalId + 1);
        lastLocalId = id;
        return id;
    }

    /**
     * Green when the list holds more than the three fixed items, meaning at least one content
     * page. That is the same condition under which Preview proceeds and close opens the save
     * prompt. Otherwise, or while list is null, the button is gray.
     */
    private void updateRightButton() {
        if (list != null && list.size() > 3) {
            comment_title_right_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green_bg));
        } else {
            comment_title_right_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_mid_gray_bg));
        }
    }

    /**
     * Both accessors return this activity. They are used as the context for intents, popups and
     * the progress indicator throughout the editor.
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
