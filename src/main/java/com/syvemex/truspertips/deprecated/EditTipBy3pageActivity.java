/*
 * Runs the screen that edits an existing tip as an ordered grid of pages: a header entry holding
 * the title and topic, then the content pages, then an add tile and an info tile. Tapping an entry
 * opens the matching editor for a result. onActivityResult folds that result back into the list
 * and mirrors each add, change or delete to EditTipService, building upload descriptors through
 * the private get…MediaIdentifierModel helpers. The preview button first stores page order and
 * topic, then asks the service for a preview. The publish dialogs hand tipId to
 * UploadIntentService.
 */
package com.syvemex.truspertips.deprecated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvemex.truspertips.BasicActivity;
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
import com.syvemex.truspertips.business.addtip.EditTipService;
import com.syvemex.truspertips.business.base.UploadIntentService;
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
 * 添加或编辑文档内容
 */
@Deprecated
public class EditTipBy3pageActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Title bar views. The left button closes the screen or offers to save, and the right text
     * acts as the preview button. The centre text is the anchor view passed to every popup shown
     * from this class.
     */
    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private TextView comment_title_right_text;
    private TextView comment_title_left_text;
    private TextView comment_title_text;
    /**
     * Single service instance that receives every page add, update and delete produced in
     * onActivityResult, plus the topic and info edits. It is built in onCreate with its own
     * Handler, so it exists before any result can arrive.
     */
    private EditTipService editTipService;
    /**
     * Rebuilt on each preview tap. Its handler opens the preview screen only when the reply is a
     * success carrying a non-null MessageData.
     */
    private EditTipService preViewTipService;
    /**
     * Fetches the tip quota once in onCreate. Its handler copies the returned count into
     * publishPopupWindow, which initView has already created by then.
     */
    private TipsService tipsService;
    /**
     * Last id returned by nextLocalId. It starts at 0, so the first call simply returns the
     * current time.
     */
    private long lastLocalId;
    /**
     * Id of the tip being edited, read from the launching intent and left at -1 when the extra is
     * missing. It is sent to the service for topic edits and preview, and to UploadIntentService
     * under the key localID.
     */
    private long tipId = -1;
    /**
     * Topic and title of the header entry. EDIT_TOPIC_WITH_DATA writes them both here and into
     * list.get(0), so the fields and the header entry hold the same values.
     */
    private TopicModel topic;
    private String tipTitle;
    private DragGridView gridView;
    /**
     * Grid contents in display order. Index 0 is the header (type 0), and the last two entries are
     * the add tile (type -1) and the info tile (type -2). Every insertion in this class goes to
     * list.size() - 2, so content pages sit between the header and those two tiles. A size of 3
     * therefore means the tip has no content pages yet.
     */
    private ArrayList<AddPageModel> list;
    /**
     * Most handlers replace this adapter with a new one over the same list rather than notifying
     * it; the drag and info paths call updata instead.
     */
    private AddTipBy3pageAdapter adapter;
    /**
     * Popups: the add-page chooser, the save/don't-save prompt shown on close, and the
     * public/private publish choice. This class is passed as the click listener for the last two,
     * so their buttons arrive in onClick.
     */
    private AddTipBottomPopupWindow2 addTipBottomPopupWindow;
    private BottomPopupWindow bottomPopupWindow;
    private PublishPopupWindow publishPopupWindow;

    /**
     * Path reported by the add-page popup's file listener. It is read later by
     * PHOTO_PICKED_WITH_DATA and when an existing video page is updated, so it holds whatever the
     * popup last selected.
     */
    private String filePath;
    /**
     * Position of this tip in the caller's list, returned to the caller when the preview reports
     * that the tip was deleted. It stays -1 if the extra is missing.
     */
    private int index = -1;
    /**
     * Views linking to the duplicate-tips rules tip and the tips-on-tips tip; their targets come
     * from AppConfigHelper when clicked.
     */
    private LinearLayout layoutDup;
    private TextView txtDup1;
    private TextView txtDup2;
    private View tipsOnTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so view lookups made during the base class
        // setup can already find these ids.
        setContentView(R.layout.activity_add_tip_by_3page);
        // Extras are read before super.onCreate, so any setup the base class runs during that call
        // already sees index, tipId, list, topic and tipTitle.
        index = getIntent().getIntExtra(Constants.INTENT_INDEX, -1);
        tipId = getIntent().getLongExtra(Constants.INTENT_TIP_ID, -1);
        // Unchecked cast of the serialized page list. A missing extra leaves list null, and
        // initData then builds the three fixed entries itself.
        list = (ArrayList<AddPageModel>) getIntent().getSerializableExtra(Constants.INTENT_ADD_PAGE_LIST);
        if (list != null) {
            // Only the first type-0 entry supplies the topic and title; the loop stops there. If
            // no such entry exists, both fields stay null.
            for (AddPageModel page : list) {
                if (page.type == 0) {
                    topic = page.topic;
                    tipTitle = page.tipTitle;
                    break;
                }
            }
        }
        super.onCreate(savedInstanceState);
        // Handler for the edit service's replies. It reads the message type and takes no further
        // action.
        editTipService = new EditTipService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int requestType = msg.what;

            }
        });
        // On success the quota value from tipQuotaData.getPtq() is pushed into the publish popup.
        // Any other response code leaves the popup's number untouched.
        tipsService = new TipsService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    publishPopupWindow.setPublicNumber(tipsService.tipQuotaData.getPtq());
                }
            }
        });
        // The quota request carries only the device's local time zone under the key ltz.
        Map<String, String> params = new HashMap<>();
        params.put("ltz", TrusperUtils.getLocalTimeZone());
        tipsService.gettipQuotat(params);
    }

    @Override
    protected void initView() {
        // Only looks up views and creates the three popups; no listeners or text are set here, so
        // setEvent and initData must run after this.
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
        // Each popup is built with this activity, which getActivity returns.
        addTipBottomPopupWindow = new AddTipBottomPopupWindow2(getActivity());
        bottomPopupWindow = new BottomPopupWindow(getActivity());
        publishPopupWindow = new PublishPopupWindow(getActivity());
    }

    @Override
    protected void initData() {
        Resources resources = getResources();
        // The title bar is made transparent and the title text black, with the right text styled
        // as a preview button.
        findViewById(R.id.title_bar).setBackgroundColor(resources.getColor(R.color.transparent));
        comment_title_right.setVisibility(View.GONE);
        comment_title_right_text.setVisibility(View.VISIBLE);
        comment_title_text.setText(getString(R.string.edit_tip));
        comment_title_text.setTextColor(resources.getColor(R.color.black));
        comment_title_right_text.setText(getString(R.string.preview));
        comment_title_right_text.setTextColor(resources.getColor(R.color.white));
        // This can run while list is still null, when no page list was passed. updateRightButton
        // treats null like an empty tip and shows the grey background.
        updateRightButton();
        comment_title_left.setImageResource(R.drawable.close_icon);
        // Without a passed list, the grid starts as header, add tile and info tile, each with
        // localId -1. The header carries any topic and title already read in onCreate, which are
        // null in this case.
        if (list == null) {
            list = new ArrayList<>();
            AddPageModel topoic = new AddPageModel(-1, 0, "", "");
            topoic.tipTitle = tipTitle;
            topoic.topic = topic;
            list.add(topoic);
            AddPageModel addPage = new AddPageModel(-1, -1, "", "");
            list.add(addPage);
            AddPageModel addInfo = new AddPageModel(-1, -2, "", "");
            list.add(addInfo);
        }
        // The adapter wraps the same list object that every handler later mutates.
        adapter = new AddTipBy3pageAdapter(getContext(), list);
        gridView.setAdapter(adapter);

        // The close prompt offers Save, which leads on to the publish popup, or Don't save, which
        // just finishes.
        bottomPopupWindow.setTitleText(getString(R.string.do_you_want_to));
        bottomPopupWindow.setButtonText1(getString(R.string.save));
        bottomPopupWindow.setButtonText2(getString(R.string.do_not_save));
    }

    @Override
    protected void setEvent() {
        // All fixed views route to this class's onClick and are told apart there by view id.
        layoutDup.setOnClickListener(this);
        tipsOnTips.setOnClickListener(this);
        findViewById(R.id.guidelines).setOnClickListener(this);
        comment_title_left.setOnClickListener(this);
        comment_title_right_text.setOnClickListener(this);
        // The popup only reports a path here. The pages themselves are created when the matching
        // request code comes back in onActivityResult.
        addTipBottomPopupWindow.setOnSelectFileListener(new AddTipBottomPopupWindow2.OnSelectFileListener() {
            @Override
            public void onResult(String filePaths) {
                filePath = filePaths;
            }
        });
        // Opens the editor matching the tapped entry's type. Content editors receive the grid
        // position as INTENT_INDEX and the page's localId, and return both. onActivityResult then
        // updates that row; a result without an index (-1) is treated as a new page.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                final AddPageModel bean = (AddPageModel) arg0.getItemAtPosition(arg2);
                switch (bean.type) {
                    // Header: opens the title and topic editor with the current values. The result
                    // is handled in EDIT_TOPIC_WITH_DATA.
                    case 0:
                        Intent intent = new Intent(getActivity(), EditTipActivity.class);
                        intent.putExtra(Constants.INTENT_TIP_TITLE, tipTitle);
                        intent.putExtra(Constants.INTENT_TOPIC, topic);
                        startActivityForResult(intent, Constants.EDIT_TOPIC_WITH_DATA);
                        break;
                    // Add tile: shows the chooser anchored to the title text. Its choices return
                    // later as picked or captured photo, video or search request codes.
                    case -1:
                        addTipBottomPopupWindow.showDialog(comment_title_text);
                        break;
                    // Info tile: passes the stored AddInfoModel, possibly null, and the result
                    // comes back to EDIT_INFO_WITH_DATA.
                    case -2:
                        Intent addInfo = new Intent(getActivity(), AddInfoActivity.class);
                        addInfo.putExtra(Constants.INTENT_ADD_INFO, bean.addInfo);
                        startActivityForResult(addInfo, Constants.EDIT_INFO_WITH_DATA);
                        break;
                    // Photo page: sends the image path, caption, product URL and INTENT_IS_EDIT
                    // true, so the editor can return the same index and localId for an in-place
                    // update.
                    case 1:
                        Intent imageIntent = new Intent(getActivity(), EditPhotoActivity.class);
                        imageIntent.putExtra(Constants.INTENT_PHOTO_PATH, bean.imgContent);
                        imageIntent.putExtra(Constants.INTENT_TEXT_CONTENT, bean.textContent);
                        imageIntent.putExtra(Constants.INTENT_INDEX, arg2);
                        imageIntent.putExtra(Constants.INTENT_LOCAL_ID, bean.localId);
                        imageIntent.putExtra(Constants.INTENT_WEB_URL, bean.productUrl);

                        imageIntent.putExtra(Constants.INTENT_IS_EDIT, true);
                        startActivityForResult(imageIntent, Constants.EDIT_IMAGE_WITH_DATA);
                        break;
                    // Text page: only the caption, index and localId are needed; an empty caption
                    // in the result deletes the page.
                    case 2:
                        Intent editText = new Intent(getActivity(), EditTextActivity.class);
                        editText.putExtra(Constants.INTENT_TEXT_CONTENT, bean.textContent);
                        editText.putExtra(Constants.INTENT_INDEX, arg2);
                        editText.putExtra(Constants.INTENT_LOCAL_ID, bean.localId);
                        startActivityForResult(editText, Constants.EDIT_TEXT_WITH_DATA);
                        break;
                    // Video page: passes both the video path and the cover image path along with
                    // any search result attached to the page.
                    case 3:
                        Intent editVideo = new Intent(getActivity(), EditVideoActivity.class);
                        editVideo.putExtra(Constants.INTENT_TEXT_CONTENT, bean.textContent);
                        editVideo.putExtra(Constants.INTENT_VIDEO_PATH, bean.videoContent);
                        editVideo.putExtra(Constants.INTENT_PHOTO_PATH, bean.imgContent);
                        editVideo.putExtra(Constants.INTENT_YOUTUBE, bean.youtubeSearchVideo);
                        editVideo.putExtra(Constants.INTENT_INDEX, arg2);
                        editVideo.putExtra(Constants.INTENT_LOCAL_ID, bean.localId);
                        editVideo.putExtra(Constants.INTENT_IS_EDIT, true);
                        startActivityForResult(editVideo, Constants.EDIT_VIDEO_WITH_DATA);
                        break;
                    // Product page: passes the full product list. The editor returns the full list
                    // plus added and removed subsets so only the differences are sent to the
                    // service.
                    case 4:
                        Intent editProductsHomeActivity = new Intent(getActivity(), EditProductsHomeActivity.class);
                        editProductsHomeActivity.putExtra(Constants.INTENT_PRODUCTS, bean.productList);
                        editProductsHomeActivity.putExtra(Constants.INTENT_TEXT_CONTENT, bean.textContent);
                        editProductsHomeActivity.putExtra(Constants.INTENT_INDEX, arg2);
                        editProductsHomeActivity.putExtra(Constants.INTENT_LOCAL_ID, bean.localId);
                        startActivityForResult(editProductsHomeActivity, Constants.EDIT_PRODUCT_WITH_DATA);
                        break;
                    // Types 5, 6 and 7 share EditMMBActivity, told apart by INTENT_MMB_TYPE and by
                    // which list extra is filled. Each uses its own request code so
                    // onActivityResult can tell the results apart.
                    case 5:
                        Intent editMtmActivity = new Intent(getActivity(), EditMMBActivity.class);
                        editMtmActivity.putExtra(Constants.INTENT_MOVIE_TV_LIST, bean.movieTvList);
                        editMtmActivity.putExtra(Constants.INTENT_TEXT_NAME, bean.textName);
                        editMtmActivity.putExtra(Constants.INTENT_TEXT_CONTENT, bean.textContent);
                        editMtmActivity.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_MOVIE_TV);
                        editMtmActivity.putExtra(Constants.INTENT_INDEX, arg2);
                        editMtmActivity.putExtra(Constants.INTENT_LOCAL_ID, bean.localId);
                        startActivityForResult(editMtmActivity, Constants.EDIT_MOVIE_TV_WITH_DATA);
                        break;
                    case 6:
                        Intent editMusicActivity = new Intent(getActivity(), EditMMBActivity.class);
                        editMusicActivity.putExtra(Constants.INTENT_MUSIC_LIST, bean.musicList);
                        editMusicActivity.putExtra(Constants.INTENT_TEXT_NAME, bean.textName);
                        editMusicActivity.putExtra(Constants.INTENT_TEXT_CONTENT, bean.textContent);
                        editMusicActivity.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_MUSIC);
                        editMusicActivity.putExtra(Constants.INTENT_INDEX, arg2);
                        editMusicActivity.putExtra(Constants.INTENT_LOCAL_ID, bean.localId);
                        startActivityForResult(editMusicActivity, Constants.EDIT_MUSIC_WITH_DATA);
                        break;
                    case 7:
                        Intent editBookActivity = new Intent(getActivity(), EditMMBActivity.class);
                        editBookActivity.putExtra(Constants.INTENT_BOOK_LIST, bean.bookList);
                        editBookActivity.putExtra(Constants.INTENT_TEXT_NAME, bean.textName);
                        editBookActivity.putExtra(Constants.INTENT_TEXT_CONTENT, bean.textContent);
                        editBookActivity.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_BOOK);
                        editBookActivity.putExtra(Constants.INTENT_INDEX, arg2);
                        editBookActivity.putExtra(Constants.INTENT_LOCAL_ID, bean.localId);
                        startActivityForResult(editBookActivity, Constants.EDIT_BOOK_WITH_DATA);
                        break;
                }
            }
        });
        // Moves the dragged entry from position from to position to by repeated adjacent swaps,
        // shifting the entries in between by one. For example, with [H, A, B, C, add, info],
        // from=1 and to=3 swaps (1,2) then (2,3), giving [H, B, C, A, add, info]. The new order
        // reaches the service only when preview calls pagePositionAdjustment.
        gridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // The moved entry is held so it can be written at its final slot after the swaps.
                AddPageModel temp = list.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(list, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(list, i, i - 1);
                    }
                }
                list.set(to, temp);
                // updata passes the reordered list to the existing adapter instead of creating a
                // new one.
                adapter.updata(list);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Shared by every branch. The click handlers of both popups also land in this method
        // because this class is passed as their listener.
        Intent intent;
        switch (view.getId()) {
            case R.id.tipsOnTips2:
                // Nothing opens when the config has no tip id for this link. Otherwise the id
                // string is parsed as a long and shown in detail mode type 0.
                String tipsOnTipsId = AppConfigHelper.getTipIdOfTipsOnTips();
                if (TextUtils.isEmpty(tipsOnTipsId)) {
                    return;
                }
                intent = new Intent(getActivity(), TipsDetailActivity.class);
                intent.putExtra("tipId", Long.parseLong(tipsOnTipsId));
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            // The guidelines link and the duplicate banner open the same rules tip.
            case R.id.guidelines:
            case R.id.layoutDup:
                String tipIdOfDuplicateTipsRules = AppConfigHelper.getTipIdOfDuplicateTipsRules();
                if (TextUtils.isEmpty(tipIdOfDuplicateTipsRules)) {
                    return;
                }
                intent = new Intent(getActivity(), TipsDetailActivity.class);
                intent.putExtra("tipId", Long.parseLong(tipIdOfDuplicateTipsRules));
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.comment_title_left:
                // With only the three fixed entries there is nothing to save, so the screen just
                // closes. Otherwise the save prompt appears, with this class handling both of its
                // buttons.
                if (list.size() <= 3) {
                    finish();
                } else {
                    bottomPopupWindow.showDialog(comment_title_text, this, this);
                }
                break;
            case R.id.comment_title_right_text:
                // Preview requires a title first: an empty title shows a toast and reopens the
                // title editor, whose result goes through EDIT_TOPIC_WITH_DATA.
                if (TextUtils.isEmpty(tipTitle)) {
                    Toast.makeText(this, R.string.please_input_tip_title, Toast.LENGTH_SHORT).show();
                    Intent editTip = new Intent(getActivity(), EditTipActivity.class);
                    editTip.putExtra(Constants.INTENT_TIP_TITLE, tipTitle);
                    editTip.putExtra(Constants.INTENT_TOPIC, topic);
                    startActivityForResult(editTip, Constants.EDIT_TOPIC_WITH_DATA);
                } else if (list.size() <= 3) {
                    Toast.makeText(this, R.string.please_add_at_least_one_page, Toast.LENGTH_SHORT).show();
                } else {
                    // Collects the localIds of the content pages in grid order: index 0 is skipped
                    // and the loop stops at size - 2. For example, with size 6, indices 1, 2 and 3
                    // are taken and the add and info tiles are left out.
                    List<Long> positionIds = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 0) {

                        } else if (i == list.size() - 2) {
                            break;
                        } else {
                            positionIds.add(list.get(i).getLocalId());
                        }
                    }
                    // A handler-less service instance writes the page order and topic id before
                    // the preview request below is made.
                    EditTipService service = new EditTipService();
                    service.pagePositionAdjustment(positionIds);
                    service.updateTopicId(topic.getTopicID());

                    // A fresh service with its own handler is made on each tap. The preview screen
                    // is opened for a result with launch type edit and type 1, so its outcome
                    // returns as EDIT_TIP_WITH_DATA.
                    preViewTipService = new EditTipService(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == Constants.RESPONSE_SUCCESS) {
                                if (msg.obj != null) {
                                    Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
                                    intent.putExtra("message", (MessageData) msg.obj);
                                    intent.putExtra(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_EDIT);
                                    intent.putExtra("type", 1);
                                    startActivityForResult(intent, Constants.EDIT_TIP_WITH_DATA);
                                }
                            }
                        }
                    });
                    preViewTipService.preViewTip(tipId);
                }
                break;
            // Save in the close prompt: opens the publish choice and hides the prompt. The publish
            // popup's three listener arguments are all this class.
            case R.id.dialogButton1:
                publishPopupWindow.showDialog(comment_title_text, this, this, this);
                bottomPopupWindow.dismiss();
                break;
            // Don't save: leaves without any upload. Page edits already sent to the service are
            // not undone here.
            case R.id.dialogButton2:
                finish();
                break;
            // Public and private publish differ only in the visid value. Both start the upload
            // service for tipId with task EDIT_TIP_TYPE, open the main page and finish.
            case R.id.layoutPublic:
                publishPopupWindow.dismiss();
                intent = new Intent(getActivity(), UploadIntentService.class);
                intent.putExtra("localID", tipId);
                intent.putExtra("taskName", TaskType.EDIT_TIP_TYPE);
                intent.putExtra("visid", Constants.MESSAGE_VISIBILITY_PUBLIC);
                startService(intent);
                startActivity(IntentManager.MainPage.generateMainIntent(getActivity()));
                finish();
                break;
            case R.id.layoutPrivate:
                publishPopupWindow.dismiss();
                intent = new Intent(getActivity(), UploadIntentService.class);
                intent.putExtra("localID", tipId);
                intent.putExtra("taskName", TaskType.EDIT_TIP_TYPE);
                intent.putExtra("visid", Constants.MESSAGE_VISIBILITY_PRIVATE);
                startService(intent);
                startActivity(IntentManager.MainPage.generateMainIntent(getActivity()));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Any other result code skips the switch and the
        // button refresh at the end.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Updates the topic and title in both the fields and the header entry, then sends
                // the title, parent id, topic id and tipId to the service. The adapter is rebuilt
                // so the header shows the new values.
                case Constants.EDIT_TOPIC_WITH_DATA:
                    topic = (TopicModel) data.getSerializableExtra(Constants.INTENT_TOPIC);
                    tipTitle = data.getStringExtra(Constants.INTENT_TIP_TITLE);
                    list.get(0).topic = topic;
                    list.get(0).tipTitle = tipTitle;
                    editTipService.editTipContent(tipTitle, topic.getParentID(), topic.getTopicID(), tipId);
                    adapter = new AddTipBy3pageAdapter(getContext(), list);
                    gridView.setAdapter(adapter);
                    break;
                case Constants.EDIT_TEXT_WITH_DATA:
                    String textContent = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                    // This local index hides the index field for the rest of the switch block,
                    // which is why EDIT_TIP_WITH_DATA writes this.index.
                    int index = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    long localId = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    // An index of -1 means the editor was opened for a new page. An empty caption
                    // then creates nothing.
                    if (index == -1) {
                        if (!TextUtils.isEmpty(textContent)) {
                            // The new page's id is the current time in milliseconds; the same
                            // value keys the service call.
                            long newLocalId = System.currentTimeMillis();
                            MediaIdentifierModel model = new MediaIdentifierModel();
                            model.setCaption(textContent);
                            model.setLocalid(newLocalId);
                            model.setType("t");
                            // Inserts before the add and info tiles. The position passed to the
                            // service is the new page's list index: from [H, add, info], the page
                            // goes to index 1, the size becomes 4, and 4 - 3 = 1.
                            list.add(list.size() - 2, new AddPageModel(newLocalId, 2, textContent, ""));
                            editTipService.editTipPage(newLocalId,
                                    model,
                                    1,
                                    null, null, list.size() - 3);
                        }
                    } else {
                        // Clearing the text of an existing page deletes it. The row is removed
                        // first, and the service receives no model, the page's own localId as the
                        // id to delete, and the old index.
                        if (TextUtils.isEmpty(textContent)) {
                            list.remove(index);
                            editTipService.editTipPage(localId, null,
                                    1,
                                    null, new Long[]{localId}, index);
                        } else {
                            // A non-empty caption replaces the page's text in place and sends a
                            // new type "t" model under the same localId.
                            list.get(index).textContent = textContent;
                            MediaIdentifierModel model = new MediaIdentifierModel();
                            model.setCaption(textContent);
                            model.setLocalid(localId);
                            model.setType("t");
                            editTipService.editTipPage(localId,
                                    model,
                                    1,
                                    null, null, index);

                        }
                    }
                    adapter = new AddTipBy3pageAdapter(getContext(), list);
                    gridView.setAdapter(adapter);
                    break;
                // Photo editor result: a null photo means no picture. That creates nothing for a
                // new page and deletes an existing one.
                case Constants.EDIT_IMAGE_WITH_DATA:
                    final PhotoModel photo = (PhotoModel) data.getSerializableExtra(Constants.INTENT_PHOTO);
                    String textContent2 = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                    int index2 = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    long localId2 = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    if (index2 == -1) {
                        if (photo != null) {
                            long newLocalId = System.currentTimeMillis();
                            String productUrl2 = data.getStringExtra(Constants.INTENT_WEB_URL);
                            // New photo page of type 1. Its tile shows the large image path and
                            // keeps any product URL the editor returned.
                            AddPageModel model = new AddPageModel(newLocalId, 1, textContent2, photo.lPath);
                            model.productUrl = productUrl2;
                            list.add(list.size() - 2, model);
                            List<AssetUploadModel> assetUpload = new ArrayList<>();
                            // The helper fills assetUpload with the files to send. The map keys
                            // that list by the page's localId, and the service is passed 2 for
                            // picture-style pages.
                            MediaIdentifierModel identifierModel = getPhotoMediaIdentifierModel(assetUpload, newLocalId, textContent2, photo, "");
                            Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                            assets.put(newLocalId, assetUpload);
                            editTipService.editTipPage(newLocalId, identifierModel,
                                    2,
                                    assets, null, list.size() - 3);
                        }

                    } else {
                        if (photo == null) {
                            list.remove(index2);
                            editTipService.editTipPage(localId2, null,
                                    2,
                                    null, new Long[]{localId2}, index2);
                        } else {
                            // Update in place: the row's URL, image and caption are replaced, and
                            // a full new upload list is built under the existing localId.
                            String productUrl2 = data.getStringExtra(Constants.INTENT_WEB_URL);
                            list.get(index2).productUrl = productUrl2;
                            list.get(index2).imgContent = photo.lPath;
                            list.get(index2).textContent = textContent2;
                            List<AssetUploadModel> assetUpload = new ArrayList<>();
                            MediaIdentifierModel identifierModel = getPhotoMediaIdentifierModel(assetUpload, localId2, textContent2, photo, "");
                            Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                            assets.put(localId2, assetUpload);
                            editTipService.editTipPage(localId2, identifierModel,
                                    2,
                                    assets, null, index2);
                        }
                    }
                    adapter = new AddTipBy3pageAdapter(getContext(), list);
                    gridView.setAdapter(adapter);
                    break;
                case Constants.EDIT_PRODUCT_WITH_DATA:
                    // Product editor result has two shapes. A photo means a single product link
                    // captured as an image; otherwise a list of searched products is returned.
                    final PhotoModel photo4 = (PhotoModel) data.getSerializableExtra(Constants.INTENT_PHOTO);
                    long localId4 = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    // This branch always adds a new type-1 page, whatever index came back. The
                    // adapter is rebuilt before the service call, which is passed 2 like a photo.
                    if (photo4 != null) {
                        String productUrl = data.getStringExtra(Constants.INTENT_WEB_URL);
                        long newLocalId = System.currentTimeMillis();
                        AddPageModel addPage = new AddPageModel(newLocalId, 1, "", photo4.lPath);
                        addPage.productUrl = productUrl;
                        list.add(list.size() - 2, addPage);
                        adapter = new AddTipBy3pageAdapter(getContext(), list);
                        gridView.setAdapter(adapter);
                        List<AssetUploadModel> assetUpload = new ArrayList<>();
                        MediaIdentifierModel identifierModel = getProductUrlMediaIdentifierModel(assetUpload, newLocalId, "", photo4, productUrl);
                        Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                        assets.put(newLocalId, assetUpload);
                        editTipService.editTipPage(newLocalId, identifierModel,
                                2,
                                assets, null, list.size() - 3);
                    } else {
                        int index4 = data.getIntExtra(Constants.INTENT_INDEX, -1);
                        // searchLink is the complete list after editing. addProducts and
                        // delProducts are the parts that changed, used only when updating an
                        // existing page.
                        ArrayList<ProductSearch> searchLink = (ArrayList<ProductSearch>) data.getSerializableExtra(Constants.INTENT_PRODUCTS);
                        ArrayList<ProductSearch> addProducts = (ArrayList<ProductSearch>) data.getSerializableExtra(Constants.INTENT_ADD_PRODUCTS);
                        ArrayList<ProductSearch> delProducts = (ArrayList<ProductSearch>) data.getSerializableExtra(Constants.INTENT_DEL_PRODUCTS);
                        if (searchLink != null && searchLink.size() > 0) {
                            String textContent4 = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                            // New product page of type 4, pictured by the first product's main
                            // URL. The helper fills the assets map with one entry per product, and
                            // the service is passed 6.
                            if (index4 == -1) {
                                long newLocalId = System.currentTimeMillis();
                                AddPageModel addPage = new AddPageModel(newLocalId, 4, textContent4, searchLink.get(0).getMainURL());
                                addPage.productList = searchLink;
                                list.add(list.size() - 2, addPage);
                                Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                                MediaIdentifierModel identifierModel = getProductMediaIdentifierModel(assets, newLocalId, textContent4, searchLink);
                                editTipService.editTipPage(newLocalId, identifierModel,
                                        6,
                                        assets, null, list.size() - 3);
                            } else {
                                // Existing page: the row takes the new list, caption and first
                                // image. Removed products are sent as a delete by their ids before
                                // added products are sent as an add, and both calls use the page's
                                // localId and index.
                                list.get(index4).imgContent = searchLink.get(0).getMainURL();
                                list.get(index4).textContent = textContent4;
                                list.get(index4).productList = searchLink;

                                //删除接口
                                if (delProducts != null && delProducts.size() > 0) {
                                    Long[] deleteCaptionIds = new Long[delProducts.size()];
                                    for (int i = 0; i < delProducts.size(); i++) {
                                        deleteCaptionIds[i] = delProducts.get(i).getId();
                                    }
                                    editTipService.editTipPage(localId4, null,
                                            6,
                                            null, deleteCaptionIds, index4);
                                }
                                //添加接口
                                if (addProducts != null && addProducts.size() > 0) {
                                    Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                                    MediaIdentifierModel identifierModel = getProductMediaIdentifierModel(assets, localId4, textContent4, addProducts);
                                    editTipService.editTipPage(localId4, identifierModel,
                                            6,
                                            assets, null, index4);
                                }
                            }
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                        } else {
                            // An empty or missing list on an existing page removes the whole page.
                            // Ids of every stored product are deleted first, then deleteTempAsset
                            // is called with the row index, and only then is the row removed.
                            if (index4 > -1) {
                                if (list.get(index4).productList != null) {
                                    Long[] deleteCaptionIds = new Long[list.get(index4).productList.size()];
                                    for (int i = 0; i < list.get(index4).productList.size(); i++) {
                                        deleteCaptionIds[i] = list.get(index4).productList.get(i).getId();
                                    }
                                    editTipService.editTipPage(localId4, null,
                                            6,
                                            null, deleteCaptionIds, index4);
                                }

                                editTipService.deleteTempAsset(index4);
                                list.remove(index4);
                                adapter = new AddTipBy3pageAdapter(getContext(), list);
                                gridView.setAdapter(adapter);
                            }
                        }
                    }
                    break;
                // Video editor result: the video path decides the outcome. An empty path adds
                // nothing for a new page and deletes an existing page.
                case Constants.EDIT_VIDEO_WITH_DATA:
                    final PhotoModel photo2 = (PhotoModel) data.getSerializableExtra(Constants.INTENT_PHOTO);
                    String videoPath = data.getStringExtra(Constants.INTENT_VIDEO_PATH);
                    String textContent3 = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                    YoutubeSearchVideo searchVideo = (YoutubeSearchVideo) data.getSerializableExtra(Constants.INTENT_YOUTUBE);
                    int index3 = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    long localId3 = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    if (index3 == -1) {
                        if (!TextUtils.isEmpty(videoPath)) {
                            long newLocalId = System.currentTimeMillis();
                            // New video page of type 3. Its tile shows the cover image path from
                            // the returned photo, and the search result is stored for reopening
                            // the editor.
                            AddPageModel addPageModel = new AddPageModel(newLocalId, 3, textContent3, photo2.lPath);
                            addPageModel.videoContent = videoPath;
                            addPageModel.youtubeSearchVideo = searchVideo;
                            list.add(list.size() - 2, addPageModel);

                            List<AssetUploadModel> assets = new ArrayList<>();
                            MediaIdentifierModel identifierModel = null;
                            if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
                                identifierModel = getVeidoMediaIdentifierModel(assets, newLocalId, textContent3, photo2, videoPath, true);
                            } else {
                                identifierModel = getVeidoMediaIdentifierModel(assets, newLocalId, textContent3, photo2, videoPath, false);
                            }
                            Map<Long, List<AssetUploadModel>> assetUpload = new HashMap<>();
                            assetUpload.put(newLocalId, assets);
                            editTipService.editTipPage(newLocalId, identifierModel,
                                    2,
                                    assetUpload, null, list.size() - 3);
                        }
                    } else {
                        if (!TextUtils.isEmpty(videoPath)) {
                            list.get(index3).videoContent = videoPath;
                            list.get(index3).youtubeSearchVideo = searchVideo;
                            // On update the tile image is taken from filePath, the last path
                            // reported by the add-page popup. The upload descriptor is still built
                            // from photo2.
                            list.get(index3).imgContent = filePath;
                            list.get(index3).textContent = textContent3;

                            List<AssetUploadModel> assets = new ArrayList<>();
                            MediaIdentifierModel identifierModel = null;
                            if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
                                identifierModel = getVeidoMediaIdentifierModel(assets, localId3, textContent3, photo2, videoPath, true);
                            } else {
                                identifierModel = getVeidoMediaIdentifierModel(assets, localId3, textContent3, photo2, videoPath, false);
                            }
                            Map<Long, List<AssetUploadModel>> assetUpload = new HashMap<>();
                            assetUpload.put(localId3, assets);
                            editTipService.editTipPage(localId3, identifierModel,
                                    2,
                                    assetUpload, null, index3);
                        } else {
                            list.remove(index3);
                            editTipService.editTipPage(localId3, null,
                                    2,
                                    null, new Long[]{localId3}, index3);
                        }
                    }
                    adapter = new AddTipBy3pageAdapter(getContext(), list);
                    gridView.setAdapter(adapter);
                    break;
                // A picked online video is not added directly. It is forwarded to the video editor
                // without an index, so its result arrives as a new page in EDIT_VIDEO_WITH_DATA.
                case Constants.YOUTUBE_VIDEO_WITH_DATA:
                    YoutubeSearchVideo searchVideo2 = (YoutubeSearchVideo) data.getSerializableExtra(Constants.INTENT_YOUTUBE);
                    String videoPath2 = data.getStringExtra(Constants.INTENT_VIDEO_PATH);
                    Intent intent5 = new Intent(getActivity(), EditVideoActivity.class);
                    intent5.putExtra(Constants.INTENT_VIDEO_PATH, videoPath2);
                    intent5.putExtra(Constants.INTENT_YOUTUBE, searchVideo2);
                    startActivityForResult(intent5, Constants.EDIT_VIDEO_WITH_DATA);
                    break;
                case Constants.GOOGLE_IMAGE_WITH_DATA:
                    ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
                    if (photos != null) {
                        // A single picked image goes through the photo editor so a caption can be
                        // added. Several images become captionless pages immediately.
                        if (photos.size() == 1) {
                            Intent pintent = new Intent(getActivity(), EditPhotoActivity.class);
                            pintent.putExtra(Constants.INTENT_PHOTO_PATH, photos.get(0).lPath);
                            startActivityForResult(pintent, Constants.EDIT_IMAGE_WITH_DATA);
                        } else {
                            for (PhotoModel photo6 : photos) {
                                // nextLocalId keeps ids distinct even when several pages are
                                // created within the same millisecond in this loop. Each service
                                // call's position is that photo's own list index.
                                long newLocalId = nextLocalId();
                                list.add(list.size() - 2, new AddPageModel(newLocalId, 1, "", photo6.lPath));
                                List<AssetUploadModel> assetUpload = new ArrayList<>();
                                MediaIdentifierModel identifierModel = getPhotoMediaIdentifierModel(assetUpload, newLocalId, "", photo6, "");
                                Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                                assets.put(newLocalId, assetUpload);
                                editTipService.editTipPage(newLocalId, identifierModel,
                                        2,
                                        assets, null, list.size() - 3);

                            }
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                        }
                    }
                    break;
                // The photo path comes from filePath, set by the popup's file listener, not from
                // the result intent.
                case Constants.PHOTO_PICKED_WITH_DATA:
                    Intent imageIntent2 = new Intent(getActivity(), EditPhotoActivity.class);
                    imageIntent2.putExtra(Constants.INTENT_PHOTO_PATH, filePath);
                    startActivityForResult(imageIntent2, Constants.EDIT_IMAGE_WITH_DATA);
                    break;
                // Camera results carry the same photo list extra as image search and are handled
                // the same way.
                case TrusperUtils.REQUEST_CODE_CAMERA:
                    ArrayList<PhotoModel> photos2 = (ArrayList<PhotoModel>) data.getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
                    if (photos2 != null) {
                        if (photos2.size() == 1) {
                            Intent pintent = new Intent(getActivity(), EditPhotoActivity.class);
                            pintent.putExtra(Constants.INTENT_PHOTO_PATH, photos2.get(0).lPath);
                            startActivityForResult(pintent, Constants.EDIT_IMAGE_WITH_DATA);
                        } else {
                            for (PhotoModel photo6 : photos2) {
                                long newLocalId = nextLocalId();
                                list.add(list.size() - 2, new AddPageModel(newLocalId, 1, "", photo6.lPath));
                                List<AssetUploadModel> assetUpload = new ArrayList<>();
                                MediaIdentifierModel identifierModel = getPhotoMediaIdentifierModel(assetUpload, newLocalId, "", photo6, "");
                                Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                                assets.put(newLocalId, assetUpload);
                                editTipService.editTipPage(newLocalId, identifierModel,
                                        2,
                                        assets, null, list.size() - 3);
                            }
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                        }
                    }
                    break;
                case Constants.VIDEO_PICKED_WITH_DATA:
                    if (data != null) {
                        Uri uri = data.getData();
                        // A content URI is resolved to a file path by querying its _data column;
                        // any exception is printed and no editor opens. A file URI already
                        // contains the path. Other schemes are ignored.
                        if ("content".equalsIgnoreCase(uri.getScheme())) {
                            String[] projection = {"_data"};

                            try {
                                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                                int column_index = cursor.getColumnIndexOrThrow("_data");
                                if (cursor.moveToFirst()) {
                                    String path = cursor.getString(column_index);
                                    Intent videoIntent = new Intent(getActivity(), EditVideoActivity.class);
                                    videoIntent.putExtra(Constants.INTENT_VIDEO_PATH, path);
                                    startActivityForResult(videoIntent, Constants.EDIT_VIDEO_WITH_DATA);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                            String path = uri.getPath();
                            Intent videoIntent = new Intent(getActivity(), EditVideoActivity.class);
                            videoIntent.putExtra(Constants.INTENT_VIDEO_PATH, path);
                            startActivityForResult(videoIntent, Constants.EDIT_VIDEO_WITH_DATA);
                        }
                    }
                    break;
                // A recorded video is forwarded to the video editor as a new page, like the picked
                // and searched videos above.
                case Constants.CAMERA_VIDEO_WITH_DATA:
                    String videoPath3 = data.getStringExtra(Constants.INTENT_VIDEO_PATH);
                    Intent intent6 = new Intent(getActivity(), EditVideoActivity.class);
                    intent6.putExtra(Constants.INTENT_VIDEO_PATH, videoPath3);
                    startActivityForResult(intent6, Constants.EDIT_VIDEO_WITH_DATA);
                    break;
                case Constants.EDIT_TIP_WITH_DATA:
                    // Result from the preview screen. A non-empty save type starts the upload with
                    // that value as visid and closes this screen without opening the main page.
                    String saveType = data.getStringExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE);
                    if (!TextUtils.isEmpty(saveType)) {
                        Intent uploadIntent = new Intent(getActivity(), UploadIntentService.class);
                        uploadIntent.putExtra("localID", tipId);
                        uploadIntent.putExtra("taskName", TaskType.EDIT_TIP_TYPE);
                        uploadIntent.putExtra("visid", saveType);
                        startService(uploadIntent);
                        finish();
                    } else {
                        // If the preview deleted the tip, the caller gets back the index it passed
                        // in so it can remove that entry.
                        boolean isDel = data.getBooleanExtra(Constants.INTENT_DEL_TIP, false);
                        if (isDel) {
                            Intent intentBack = new Intent();
                            intentBack.putExtra(Constants.INTENT_INDEX, this.index);
                            setResult(RESULT_OK, intentBack);
                            finish();
                        }
                    }
                    break;
                // Movie/TV result follows the product pattern: full list, added and removed
                // subsets. The service is passed 5.
                case Constants.EDIT_MOVIE_TV_WITH_DATA:
                    int index5 = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    long localId5 = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    ArrayList<MovieAndTvModel> searchLink = (ArrayList<MovieAndTvModel>) data.getSerializableExtra(Constants.INTENT_MOVIE_TV_LIST);
                    ArrayList<MovieAndTvModel> addProducts = (ArrayList<MovieAndTvModel>) data.getSerializableExtra(Constants.INTENT_ADD_MOVIE_TV_LIST);
                    ArrayList<MovieAndTvModel> delProducts = (ArrayList<MovieAndTvModel>) data.getSerializableExtra(Constants.INTENT_DEL_MOVIE_TV_LIST);
                    if (searchLink != null && searchLink.size() > 0) {
                        String textContent5 = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                        String textName = data.getStringExtra(Constants.INTENT_TEXT_NAME);
                        if (index5 == -1) {
                            long newLocalId = System.currentTimeMillis();
                            AddPageModel addPage;
                            // Each entry holds either a movie or a TV show; when movie is null,
                            // the tv side is used for the image and id.
                            if (searchLink.get(0).movie != null) {
                                addPage = new AddPageModel(newLocalId, 5, textContent5, searchLink.get(0).movie.getPage_img_url());
                            } else {
                                addPage = new AddPageModel(newLocalId, 5, textContent5, searchLink.get(0).tv.getPage_img_url());
                            }
                            addPage.movieTvList = searchLink;
                            addPage.textName = textName;
                            list.add(list.size() - 2, addPage);
                            Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                            MediaIdentifierModel identifierModel = getMovieTvMediaIdentifierModel(assets, newLocalId, textContent5, textName, searchLink);
                            editTipService.editTipPage(newLocalId, identifierModel,
                                    5,
                                    assets, null, list.size() - 3);
                        } else {
                            list.get(index5).textContent = textContent5;
                            list.get(index5).textName = textName;
                            list.get(index5).movieTvList = searchLink;
                            if (searchLink.get(0).movie != null) {
                                list.get(index5).imgContent = searchLink.get(0).movie.getPage_img_url();
                            } else {
                                list.get(index5).imgContent = searchLink.get(0).tv.getPage_img_url();
                            }

                            //删除接口
                            if (delProducts != null && delProducts.size() > 0) {
                                // Removed entries are deleted by their movie or TV id, widened to
                                // long for the Long array.
                                Long[] deleteCaptionIds = new Long[delProducts.size()];
                                for (int i = 0; i < delProducts.size(); i++) {
                                    if (delProducts.get(i).movie != null) {
                                        deleteCaptionIds[i] = (long) delProducts.get(i).movie.getId();
                                    } else {
                                        deleteCaptionIds[i] = (long) delProducts.get(i).tv.getId();
                                    }
                                }
                                editTipService.editTipPage(localId5, null,
                                        5,
                                        null, deleteCaptionIds, index5);
                            }

                            //添加接口
                            if (addProducts != null && addProducts.size() > 0) {
                                Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                                MediaIdentifierModel identifierModel = getMovieTvMediaIdentifierModel(assets, localId5, textContent5, textName, addProducts);
                                editTipService.editTipPage(localId5, identifierModel,
                                        5,
                                        assets, null, index5);
                            }
                        }
                        adapter = new AddTipBy3pageAdapter(getContext(), list);
                        gridView.setAdapter(adapter);
                    } else {
                        // An empty list on an existing page deletes every stored movie or TV id
                        // and removes the row. Unlike the product path, no deleteTempAsset call is
                        // made here.
                        if (index5 > -1) {
                            if (list.get(index5).movieTvList != null) {
                                ArrayList<Long> deleteCaptionIds = new ArrayList<>();
                                ArrayList<MovieAndTvModel> models = list.get(index5).movieTvList;
                                for (int i = 0; i < models.size(); i++) {
                                    if (models.get(i).movie != null) {
                                        deleteCaptionIds.add((long) models.get(i).movie.getId());
                                    } else {
                                        deleteCaptionIds.add((long) models.get(i).tv.getId());
                                    }
                                }
                                editTipService.editTipPage(localId5, null,
                                        5,
                                        null, deleteCaptionIds.toArray(new Long[]{}), index5);
                            }
                            list.remove(index5);
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                        }
                    }
                    break;
                // Song result uses the same add, update and delete pattern as movies. The tile
                // shows the first song's 100-pixel artwork, and the service is passed 4.
                case Constants.EDIT_MUSIC_WITH_DATA:
                    int index6 = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    long localId6 = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    ArrayList<ItunesSearchMusic> searchLink6 = (ArrayList<ItunesSearchMusic>) data.getSerializableExtra(Constants.INTENT_MUSIC_LIST);
                    ArrayList<ItunesSearchMusic> addProducts6 = (ArrayList<ItunesSearchMusic>) data.getSerializableExtra(Constants.INTENT_ADD_MUSIC_LIST);
                    ArrayList<ItunesSearchMusic> delProducts6 = (ArrayList<ItunesSearchMusic>) data.getSerializableExtra(Constants.INTENT_DEL_MUSIC_LIST);
                    if (searchLink6 != null && searchLink6.size() > 0) {
                        String textContent6 = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                        String textName = data.getStringExtra(Constants.INTENT_TEXT_NAME);
                        if (index6 == -1) {
                            long newLocalId = System.currentTimeMillis();
                            AddPageModel addPage = new AddPageModel(newLocalId, 6, textContent6, searchLink6.get(0).getArtworkUrl100());
                            addPage.musicList = searchLink6;
                            addPage.textName = textName;
                            list.add(list.size() - 2, addPage);

                            Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                            MediaIdentifierModel identifierModel = getMusicMediaIdentifierModel(assets, newLocalId, textContent6, textName, searchLink6);
                            editTipService.editTipPage(newLocalId, identifierModel, 4, assets, null, list.size() - 3);
                        } else {
                            list.get(index6).textContent = textContent6;
                            list.get(index6).textName = textName;
                            list.get(index6).musicList = searchLink6;
                            list.get(index6).imgContent = searchLink6.get(0).getArtworkUrl100();

                            //删除接口
                            if (delProducts6 != null && delProducts6.size() > 0) {
                                Long[] deleteCaptionIds = new Long[delProducts6.size()];
                                for (int i = 0; i < delProducts6.size(); i++) {
                                    deleteCaptionIds[i] = delProducts6.get(i).getId();
                                }
                                editTipService.editTipPage(localId6, null,
                                        4,
                                        null, deleteCaptionIds, index6);
                            }
                            //添加接口
                            if (addProducts6 != null && addProducts6.size() > 0) {
                                Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                                MediaIdentifierModel identifierModel = getMusicMediaIdentifierModel(assets, localId6, textContent6, textName, addProducts6);
                                editTipService.editTipPage(localId6, identifierModel,
                                        4,
                                        assets, null, index6);
                            }
                        }
                        adapter = new AddTipBy3pageAdapter(getContext(), list);
                        gridView.setAdapter(adapter);
                    } else {
                        // Clearing all songs from an existing page deletes every stored song id,
                        // then removes the row.
                        if (index6 > -1) {
                            if (list.get(index6).musicList != null) {
                                Long[] deleteCaptionIds = new Long[list.get(index6).musicList.size()];
                                for (int i = 0; i < list.get(index6).musicList.size(); i++) {
                                    deleteCaptionIds[i] = list.get(index6).musicList.get(i).getId();
                                }
                                editTipService.editTipPage(localId6, null,
                                        4,
                                        null, deleteCaptionIds, index6);
                            }
                            list.remove(index6);
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                        }
                    }
                    break;

                // Book result uses the same pattern. The tile shows the first book's medium image,
                // and the service is passed 3.
                case Constants.EDIT_BOOK_WITH_DATA:
                    int index7 = data.getIntExtra(Constants.INTENT_INDEX, -1);
                    long localId7 = data.getLongExtra(Constants.INTENT_LOCAL_ID, -1);
                    ArrayList<BookItem> searchLink7 = (ArrayList<BookItem>) data.getSerializableExtra(Constants.INTENT_BOOK_LIST);
                    ArrayList<BookItem> addProducts7 = (ArrayList<BookItem>) data.getSerializableExtra(Constants.INTENT_ADD_BOOK_LIST);
                    ArrayList<BookItem> delProducts7 = (ArrayList<BookItem>) data.getSerializableExtra(Constants.INTENT_DEL_BOOK_LIST);
                    if (searchLink7 != null && searchLink7.size() > 0) {
                        String textContent7 = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                        String textName = data.getStringExtra(Constants.INTENT_TEXT_NAME);
                        if (index7 == -1) {
                            long newLocalId = System.currentTimeMillis();
                            AddPageModel addPage = new AddPageModel(newLocalId, 7, textContent7, searchLink7.get(0).getMediumImageURL());
                            addPage.bookList = searchLink7;
                            addPage.textName = textName;
                            list.add(list.size() - 2, addPage);

                            Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                            MediaIdentifierModel identifierModel = getBookMediaIdentifierModel(assets, newLocalId, textContent7, textName, searchLink7);
                            editTipService.editTipPage(newLocalId, identifierModel,
                                    3,
                                    assets, null, list.size() - 3);
                        } else {
                            list.get(index7).textContent = textContent7;
                            list.get(index7).textName = textName;
                            list.get(index7).bookList = searchLink7;
                            list.get(index7).imgContent = searchLink7.get(0).getMediumImageURL();
                            //删除接口
                            if (delProducts7 != null && delProducts7.size() > 0) {
                                Long[] deleteCaptionIds = new Long[delProducts7.size()];
                                for (int i = 0; i < delProducts7.size(); i++) {
                                    deleteCaptionIds[i] = delProducts7.get(i).getId();
                                }
                                editTipService.editTipPage(localId7, null,
                                        3,
                                        null, deleteCaptionIds, index7);
                            }
                            //添加接口
                            if (addProducts7 != null && addProducts7.size() > 0) {
                                Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
                                MediaIdentifierModel identifierModel = getBookMediaIdentifierModel(assets, localId7, textContent7, textName, addProducts7);
                                editTipService.editTipPage(localId7, identifierModel,
                                        3,
                                        assets, null, index7);
                            }
                        }
                        adapter = new AddTipBy3pageAdapter(getContext(), list);
                        gridView.setAdapter(adapter);
                    } else {
                        // Clearing all books from an existing page deletes every stored book id,
                        // then removes the row.
                        if (index7 > -1) {
                            if (list.get(index7).bookList != null) {
                                Long[] deleteCaptionIds = new Long[list.get(index7).bookList.size()];
                                for (int i = 0; i < list.get(index7).bookList.size(); i++) {
                                    deleteCaptionIds[i] = list.get(index7).bookList.get(i).getId();
                                }
                                editTipService.editTipPage(localId7, null,
                                        3,
                                        null, deleteCaptionIds, index7);
                            }
                            list.remove(index7);
                            adapter = new AddTipBy3pageAdapter(getContext(), list);
                            gridView.setAdapter(adapter);
                        }
                    }
                    break;
                case Constants.EDIT_INFO_WITH_DATA:
                    // The info tile is always the last list entry, so the result is stored at
                    // list.size() - 1.
                    AddInfoModel info = (AddInfoModel) data.getSerializableExtra(Constants.INTENT_ADD_INFO);
                    if (info != null) {
                        list.get(list.size() - 1).addInfo = info;
                        InfoModel infoModel = new InfoModel();
                        if (info.googleSellerDetail != null) {
                            // Geo is sent only when both latitude and longitude are non-empty, as
                            // "lat,lng". Address, email, name and phone are copied as they are.
                            if (!TextUtils.isEmpty(info.googleSellerDetail.getLocation_lat()) && !TextUtils.isEmpty(info.googleSellerDetail.getLocation_lng())) {
                                infoModel.setGeo(info.googleSellerDetail.getLocation_lat() + "," + info.googleSellerDetail.getLocation_lng());
                            }
                            infoModel.setLocation(info.googleSellerDetail.getAddress());
                            infoModel.setEmail(info.googleSellerDetail.getEmail());
                            infoModel.setName(info.googleSellerDetail.getName());
                            infoModel.setPhone(info.googleSellerDetail.getPhone());
                        }

                        // The notes text becomes the info title, whether or not seller details
                        // were given.
                        infoModel.setTitle(info.notes);
                        editTipService.editTipInfoMessage(infoModel);
                    } else {
                        // A null result clears the stored info and tells the service to clear it
                        // too.
                        list.get(list.size() - 1).addInfo = null;
                        editTipService.editTipInfoMessage(null);
                    }
                    adapter.updata(list);
                    break;

            }
            // Runs after every handled result, so the preview button turns green once a page
            // exists and grey again after the last one is deleted.
            updateRightButton();
        }
    }

    /**
     * Returns ids that strictly increase within this activity. For example, if two calls happen at
     * time 1000 with lastLocalId below 1000, the first returns 1000 and the second returns
     * max(1000, 1001) = 1001.
     */
    private long nextLocalId() {
        long id = Math.max(System.currentTimeMillis(), lastLocalId + 1);
        lastLocalId = id;
        return id;
    }

    /**
     * 上传接口包含 图片文件
     */
    private MediaIdentifierModel getPhotoMediaIdentifierModel(List<AssetUploadModel> assets, long localId, String textContent, PhotoModel photo, String productUrl) {
        MediaIdentifierModel identifierModel = null;
        AssetUploadModel upload = null;
        // Builds a picture descriptor from the large, thumbnail and main images of the PhotoModel.
        // It appends four uploads to the caller's list: the three image files and a JSON record of
        // their sizes. Note that the productUrl argument is never read.
        identifierModel = new MediaIdentifierModel();

        // The model's URLs are local file paths here; the matching upload entries tell the service
        // which files to send under which key.
        identifierModel.setLocalid(localId);
        identifierModel.setlMediaClass(Constants.MEDIACLASS_PICTURE);
        identifierModel.setlMediaType(Constants.MEDIATYPE_IMAGE_JPEG);
        identifierModel.setType("o");
        identifierModel.setCaption(textContent);
        identifierModel.setLargeURL(photo.lPath);
        identifierModel.setlHigh(photo.lHeight);
        identifierModel.setlWidth(photo.lWidth);

        upload = new AssetUploadModel();
        upload.setKey("large");
        upload.setValue(photo.lPath);
        upload.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
        upload.setTypes(Constants.MEDIACLASS_PICTURE);
        assets.add(upload);

        identifierModel.setThumbnailURL(photo.tPath);
        identifierModel.settHigh(photo.tHeight);
        identifierModel.settWidth(photo.tWidth);

        upload = new AssetUploadModel();
        upload.setKey("thumbnail");
        upload.setValue(photo.tPath);
        upload.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
        upload.setTypes(Constants.MEDIACLASS_PICTURE);
        assets.add(upload);

        identifierModel.setMainURL(photo.mPath);
        identifierModel.setmHigh(photo.mHeight);
        identifierModel.setmWidth(photo.mWidth);

        upload = new AssetUploadModel();
        upload.setKey("main");
        upload.setValue(photo.mPath);
        upload.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
        upload.setTypes(Constants.MEDIACLASS_PICTURE);
        assets.add(upload);

        // The graphicinfo entry carries the height and width of all three renditions as JSON,
        // using the MEDIA_UPLOAD_KEY_GRAPHICINFO key.
        upload = new AssetUploadModel();
        Graphicinfo info1 = new Graphicinfo();
        info1.setLh(photo.lHeight);
        info1.setLw(photo.lWidth);
        info1.setMh(photo.mHeight);
        info1.setMw(photo.mWidth);
        info1.setTh(photo.tHeight);
        info1.setTw(photo.tWidth);

        upload.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
        upload.setValue(info1.potting().toString());
        upload.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        assets.add(upload);

        return identifierModel;
    }

    /**
     * 上传接口包含 商品链接地址
     */
    private MediaIdentifierModel getProductUrlMediaIdentifierModel(List<AssetUploadModel> assets, long localId, String textContent, PhotoModel photo, String productUrl) {
        MediaIdentifierModel identifierModel = null;
        AssetUploadModel upload = null;
        // Builds a descriptor for a product link captured as an image. It has the same shape as a
        // photo, with a product URL media type and a fifth metadata upload.
        identifierModel = new MediaIdentifierModel();

        identifierModel.setLocalid(localId);
        identifierModel.setlMediaClass(Constants.MEDIACLASS_PICTURE);
        identifierModel.setlMediaType(Constants.MEDIATYPE_PRODUCT_URL);
        identifierModel.setType("o");
        identifierModel.setCaption(textContent);
        identifierModel.setLargeURL(photo.lPath);
        identifierModel.setlHigh(photo.lHeight);
        identifierModel.setlWidth(photo.lWidth);

        // Unlike the photo version, the large upload value is the product URL rather than an image
        // path, while the model's large URL is still the image path.
        upload = new AssetUploadModel();
        upload.setKey("large");
        upload.setValue(productUrl);
        upload.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
        upload.setTypes(Constants.MEDIATYPE_PRODUCT_URL);
        assets.add(upload);

        identifierModel.setThumbnailURL(photo.tPath);
        identifierModel.settHigh(photo.tHeight);
        identifierModel.settWidth(photo.tWidth);

        upload = new AssetUploadModel();
        upload.setKey("thumbnail");
        upload.setValue(photo.tPath);
        upload.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
        upload.setTypes(Constants.MEDIATYPE_PRODUCT_URL);
        assets.add(upload);

        identifierModel.setMainURL(photo.mPath);
        identifierModel.setmHigh(photo.mHeight);
        identifierModel.setmWidth(photo.mWidth);

        upload = new AssetUploadModel();
        upload.setKey("main");
        upload.setValue(photo.mPath);
        upload.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
        // The main upload uses the product URL content type but the picture media class, while the
        // thumbnail upload uses the product URL class.
        upload.setTypes(Constants.MEDIACLASS_PICTURE);
        assets.add(upload);

        upload = new AssetUploadModel();
        Graphicinfo info1 = new Graphicinfo();
        info1.setLh(photo.lHeight);
        info1.setLw(photo.lWidth);
        info1.setMh(photo.mHeight);
        info1.setMw(photo.mWidth);
        info1.setTh(photo.tHeight);
        info1.setTw(photo.tWidth);

        upload.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
        upload.setValue(info1.potting().toString());
        upload.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        assets.add(upload);

        // Metadata record with T set to su and S1 set to the product URL. It is sent as JSON and
        // also attached to the model itself.
        upload = new AssetUploadModel();
        AssetProductUrlModel urlModel = new AssetProductUrlModel();
        urlModel.setT("su");
        urlModel.setS1(productUrl);

        upload.setKey("metadata");
        upload.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        upload.setValue(urlModel.potting().toString());
        assets.add(upload);
        identifierModel.setAssetProductUrlModel(urlModel);


        return identifierModel;
    }

    /**
     * 上传接口包含 视频文件
     */
    private MediaIdentifierModel getVeidoMediaIdentifierModel(List<AssetUploadModel> assets, long localId, String textContent, PhotoModel photo, String videoPath, boolean isHttp) {
        MediaIdentifierModel identifierModel = null;
        AssetUploadModel upload = null;
        // Builds a video descriptor. A remote video yields a single large upload; a local video
        // yields four uploads: the video, thumbnail, main image and size info.
        identifierModel = new MediaIdentifierModel();

        identifierModel.setLocalid(localId);
        identifierModel.setlMediaClass(Constants.MEDIACLASS_VIDEO);
        // The media type is the MEDIATYPE_VIDEO_YOUTUDE constant for a remote path and MP4 for a
        // local file.
        if (isHttp) {
            identifierModel.setlMediaType(Constants.MEDIATYPE_VIDEO_YOUTUDE);
        } else {
            identifierModel.setlMediaType(Constants.MEDIATYPE_VIDEO_MP4);
        }
        identifierModel.setType("o");
        identifierModel.setCaption(textContent);
        identifierModel.setLargeURL(videoPath);
        identifierModel.setlHigh(photo.lHeight);
        identifierModel.setlWidth(photo.lWidth);

        upload = new AssetUploadModel();
        upload.setKey("large");
        upload.setValue(videoPath);
        if (isHttp) {
            upload.setContentType(Constants.UPLOAD_YOUTUBE_URL_CONTENTYPE);
            // For a remote path only the text after the last slash is uploaded; a path ending in
            // /watch/abc uploads abc. The model's large URL keeps the full path.
            upload.setValue(videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length()));
        } else {
            upload.setContentType(Constants.UPLOAD_VIDEO_CONTENTYPE);
            upload.setValue(videoPath);
        }
        upload.setTypes(Constants.MEDIACLASS_VIDEO);
        assets.add(upload);

        identifierModel.setThumbnailURL(photo.tPath);
        identifierModel.settHigh(photo.tHeight);
        identifierModel.settWidth(photo.tWidth);

        upload = new AssetUploadModel();
        upload.setKey("thumbnail");
        upload.setValue(photo.tPath);
        if (isHttp) {
            upload.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
        } else {
            upload.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
        }
        upload.setTypes(Constants.MEDIACLASS_PICTURE);
        // For remote videos the thumbnail, main and size entries are still built but not added, so
        // the model keeps the image URLs without any upload for them.
        if (!isHttp) {
            assets.add(upload);
        }
        identifierModel.setMainURL(photo.mPath);
        identifierModel.setmHigh(photo.mHeight);
        identifierModel.setmWidth(photo.mWidth);

        upload = new AssetUploadModel();
        upload.setKey("main");
        upload.setValue(photo.mPath);
        if (isHttp) {
            upload.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
        } else {
            upload.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
        }
        upload.setTypes(Constants.MEDIACLASS_PICTURE);
        if (!isHttp) {
            assets.add(upload);
        }

        upload = new AssetUploadModel();
        Graphicinfo info1 = new Graphicinfo();
        info1.setLh(photo.lHeight);
        info1.setLw(photo.lWidth);
        info1.setMh(photo.mHeight);
        info1.setMw(photo.mWidth);
        info1.setTh(photo.tHeight);
        info1.setTw(photo.tWidth);

        upload.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
        upload.setValue(info1.potting().toString());
        upload.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
        if (!isHttp) {
            assets.add(upload);
        }
        return identifierModel;
    }

    /**
     * 上传接口包含 电影电视剧
     */
    private MediaIdentifierModel getMovieTvMediaIdentifierModel(Map<Long, List<AssetUploadModel>> assets, long localId, String textContent, String textName, ArrayList<MovieAndTvModel> list) {
        // Builds a parent descriptor for a movie/TV page and one child descriptor per entry. Each
        // child's uploads go into the map under its own fresh key, which also becomes that child's
        // localid. The parent keeps the page's localId.
        MediaIdentifierModel mtIdentifierModel = new MediaIdentifierModel();
        mtIdentifierModel.setLocalid(localId);
        mtIdentifierModel.setlMediaClass(Constants.MEDIACLASS_MOVIE);
        mtIdentifierModel.setlMediaType(Constants.MEDIATYPE_TMDB_MOVIE);
        mtIdentifierModel.setType("o");
        mtIdentifierModel.setCaption(textContent);
        mtIdentifierModel.setName(textName);

        if (list.size() > 0) {
            AssetUploadModel upload = null;
            for (int i = 0; i < list.size(); i++) {
                List<AssetUploadModel> assetList = new ArrayList<>();
                MediaIdentifierModel identifierModel = null;
                identifierModel = new MediaIdentifierModel();

                identifierModel.setLocalid(localId);
                identifierModel.setlMediaClass(Constants.MEDIACLASS_MOVIE);
                identifierModel.setlMediaType(Constants.MEDIATYPE_TMDB_MOVIE);
                identifierModel.setType("o");
                identifierModel.setCaption(textContent);
                identifierModel.setName(textName);

                // The child's large URL is the numeric movie or TV id as a string, not an image.
                if (list.get(i).movie != null) {
                    identifierModel.setLargeURL(list.get(i).movie.getId() + "");
                } else {
                    identifierModel.setLargeURL(list.get(i).tv.getId() + "");
                }

                upload = new AssetUploadModel();
                // Upload keys carry the entry's position, such as large:0 and large:1, and each
                // entry's list is stored under a separate map key.
                upload.setKey("large:" + i);
                if (list.get(i).movie != null) {
                    upload.setValue(list.get(i).movie.getId() + "");
                } else {
                    upload.setValue(list.get(i).tv.getId() + "");
                }
                upload.setContentType(Constants.UPLOAD_MOVIE_URL_CONTENTYPE);
                upload.setTypes(Constants.MEDIACLASS_MOVIE);
                assetList.add(upload);

                if (list.get(i).movie != null) {
                    identifierModel.setMainURL(list.get(i).movie.getPage_img_url());
                } else {
                    identifierModel.setMainURL(list.get(i).tv.getPage_img_url());
                }
                upload = new AssetUploadModel();
                upload.setKey("main:" + i);
                if (list.get(i).movie != null) {
                    upload.setValue(list.get(i).movie.getPage_img_url() + "");
                } else {
                    upload.setValue(list.get(i).tv.getPage_img_url() + "");
                }
                // Main and thumbnail both use the same page image URL for the entry.
                upload.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                upload.setTypes(Constants.MEDIACLASS_MOVIE);
                assetList.add(upload);

                if (list.get(i).movie != null) {
                    identifierModel.setThumbnailURL(list.get(i).movie.getPage_img_url());
                } else {
                    identifierModel.setThumbnailURL(list.get(i).tv.getPage_img_url());
                }
                upload = new AssetUploadModel();
                upload.setKey("thumbnail:" + i);
                if (list.get(i).movie != null) {
                    upload.setValue(list.get(i).movie.getPage_img_url() + "");
                } else {
                    upload.setValue(list.get(i).tv.getPage_img_url() + "");
                }
                upload.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                upload.setTypes(Constants.MEDIACLASS_MOVIE);
                assetList.add(upload);

                // Metadata fields: id, title or name, release or first-air date, then video key
                // and overview (plus the first-air date again for TV) only when detail data is
                // present. The type is always tm.
                AssetMovieModel movieModel = new AssetMovieModel();
                if (list.get(i).movie != null) {
                    movieModel.setId(list.get(i).movie.getId() + "");
                    movieModel.setS1(list.get(i).movie.getTitle());
                    movieModel.setS2(list.get(i).movie.getRelease_date());
                    if (list.get(i).movieDetail != null) {
                        movieModel.setS3(list.get(i).movieDetail.getYoutube_source());
                        movieModel.setS4(list.get(i).movieDetail.getOverview());
                    }
                    movieModel.setTypes("tm");
                } else {
                    movieModel.setId(list.get(i).tv.getId() + "");
                    movieModel.setS1(list.get(i).tv.getName());
                    movieModel.setS2(list.get(i).tv.getFirst_air_date());
                    if (list.get(i).tvDetail != null) {
                        movieModel.setS3(list.get(i).tvDetail.getYouTube_key());
                        movieModel.setS4(list.get(i).tvDetail.getOverview());
                        movieModel.setS5(list.get(i).tvDetail.getFirst_air_date());
                    }
                    movieModel.setTypes("tm");
                }
                identifierModel.setAssetMovieModel(movieModel);

                upload = new AssetUploadModel();
                upload.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA + ":" + i);
                // A JSONException is printed and leaves this upload without a value; it is still
                // added to the list.
                try {
                    upload.setValue(movieModel.potting().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                upload.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                assetList.add(upload);

                // Map keys come from the clock and are bumped past existing keys. For example, if
                // two entries are built at time 5000, the first is stored at 5000 and the second
                // finds 5000 taken and uses 5001. The parameter localId is reused for this, so
                // later children start from the previous child's key before it is replaced.
                localId = System.currentTimeMillis();
                while (assets.containsKey(localId)) {
                    localId++;
                }
                assets.put(localId, assetList);

                identifierModel.setLocalid(localId);
                mtIdentifierModel.getMediaIdentifierModelList().add(identifierModel);
            }
        }
        return mtIdentifierModel;
    }

    /**
     * 上传接口包含 音乐
     */
    private MediaIdentifierModel getMusicMediaIdentifierModel(Map<Long, List<AssetUploadModel>> assets, long localId, String textContent, String textName, ArrayList<ItunesSearchMusic> list) {
        // Builds a parent descriptor for a song page and one child per song, with uploads stored
        // per child under fresh map keys like the movie builder.
        MediaIdentifierModel mtIdentifierModel = new MediaIdentifierModel();
        mtIdentifierModel.setLocalid(localId);
        mtIdentifierModel.setlMediaClass(Constants.MEDIACLASS_MUSIC);
        mtIdentifierModel.setlMediaType(Constants.MEDIATYPE_ITUNES_SONG);
        mtIdentifierModel.setType("o");
        mtIdentifierModel.setCaption(textContent);
        mtIdentifierModel.setName(textName);

        if (list.size() > 0) {
            AssetUploadModel upload = null;
            for (int i = 0; i < list.size(); i++) {
                List<AssetUploadModel> assetList = new ArrayList<>();
                MediaIdentifierModel identifierModel = null;
                identifierModel = new MediaIdentifierModel();

                identifierModel.setLocalid(localId);
                identifierModel.setlMediaClass(Constants.MEDIACLASS_MUSIC);
                identifierModel.setlMediaType(Constants.MEDIATYPE_ITUNES_SONG);
                identifierModel.setType("o");
                identifierModel.setCaption(textContent);
                identifierModel.setName(textName);
                // The large, main and thumbnail URLs are written to the parent on each pass, so
                // the parent ends with the last song's values. The children carry only the
                // metadata model.
                mtIdentifierModel.setLargeURL(list.get(i).getTrackId() + "");

                upload = new AssetUploadModel();
                upload.setKey("large:" + i);
                upload.setValue(list.get(i).getTrackId() + "");
                upload.setContentType(Constants.UPLOAD_MUSIC_URL_CONTENTYPE);
                upload.setTypes(Constants.MEDIACLASS_MUSIC);
                assetList.add(upload);

                mtIdentifierModel.setMainURL(list.get(i).getArtworkUrl60());
                upload = new AssetUploadModel();
                upload.setKey("main:" + i);
                upload.setValue(list.get(i).getArtworkUrl60());
                upload.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                upload.setTypes(Constants.MEDIACLASS_MUSIC);
                assetList.add(upload);

                mtIdentifierModel.setThumbnailURL(list.get(i).getArtworkUrl30());
                upload = new AssetUploadModel();
                upload.setKey("thumbnail:" + i);
                upload.setValue(list.get(i).getArtworkUrl30());
                upload.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                upload.setTypes(Constants.MEDIACLASS_MUSIC);
                assetList.add(upload);

                // Song metadata: track id, artist, track, collection, release date, preview URL
                // and track page URL. The type is is.
                AssetSongModel songModel = new AssetSongModel();
                songModel.setId(list.get(i).getTrackId() + "");
                songModel.setS1(list.get(i).getArtistName());
                songModel.setS2(list.get(i).getTrackName());
                songModel.setS3(list.get(i).getCollectionName());
                songModel.setS4(list.get(i).getReleaseDate());
                songModel.setS5(list.get(i).getPreviewUrl());
                songModel.setS6(list.get(i).getTrackViewUrl());
                songModel.setTypes("is");
                identifierModel.setAssetSongModel(songModel);

                upload = new AssetUploadModel();
                upload.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA + ":" + i);
                try {
                    upload.setValue(songModel.potting().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                upload.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                assetList.add(upload);

                // Same clock-based key bumping as the movie builder, so each song's upload list
                // gets a distinct key.
                localId = System.currentTimeMillis();
                while (assets.containsKey(localId)) {
                    localId++;
                }
                assets.put(localId, assetList);

                identifierModel.setLocalid(localId);
                mtIdentifierModel.getMediaIdentifierModelList().add(identifierModel);
            }
        }
        return mtIdentifierModel;
    }

    /**
     * 上传接口包含 图书
     */
    private MediaIdentifierModel getBookMediaIdentifierModel(Map<Long, List<AssetUploadModel>> assets, long localId, String textContent, String textName, ArrayList<BookItem> list) {
        // Builds a parent descriptor for a book page and one child per book. Each child has five
        // uploads: the id, two image URLs, the metadata and the size info.
        MediaIdentifierModel mtIdentifierModel = new MediaIdentifierModel();
        mtIdentifierModel.setLocalid(localId);
        mtIdentifierModel.setlMediaClass(Constants.MEDIACLASS_BOOK);
        mtIdentifierModel.setlMediaType(Constants.MEDIATYPE_AMAZON_BOOK);
        mtIdentifierModel.setType("o");
        mtIdentifierModel.setCaption(textContent);

        if (list.size() > 0) {
            AssetUploadModel url = null;
            for (int i = 0; i < list.size(); i++) {
                List<AssetUploadModel> assetList = new ArrayList<>();
                MediaIdentifierModel identifierModel = null;
                identifierModel = new MediaIdentifierModel();

                identifierModel.setLocalid(localId);
                identifierModel.setlMediaClass(Constants.MEDIACLASS_BOOK);
                identifierModel.setlMediaType(Constants.MEDIATYPE_AMAZON_BOOK);
                identifierModel.setType("o");
                identifierModel.setCaption(textContent);
                // The child's large URL and large upload value are the book's ASIN, with the large
                // image size kept alongside.
                identifierModel.setLargeURL(list.get(i).getAsin() + "");
                identifierModel.setlHigh(list.get(i).getLargeImageHeight());
                identifierModel.setlWidth(list.get(i).getLargeImageWidth());

                url = new AssetUploadModel();
                url.setKey("large:" + i);
                url.setValue(list.get(i).getAsin());
                url.setContentType(Constants.UPLOAD_BOOK_URL_CONTENTYPE);
                url.setTypes(Constants.MEDIACLASS_BOOK);
                assetList.add(url);

                identifierModel.setMainURL(list.get(i).getMediumImageURL());
                identifierModel.setmHigh(list.get(i).getMediumImageHeight());
                identifierModel.setmWidth(list.get(i).getMediumImageWidth());
                url = new AssetUploadModel();
                url.setKey("main:" + i);
                url.setValue(list.get(i).getMediumImageURL());
                url.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                url.setTypes(Constants.MEDIACLASS_BOOK);
                assetList.add(url);

                identifierModel.setThumbnailURL(list.get(i).getSmallImageURL());
                identifierModel.settHigh(list.get(i).getSmallImageHeight());
                identifierModel.settWidth(list.get(i).getSmallImageWidth());
                url = new AssetUploadModel();
                url.setKey("thumbnail:" + i);
                url.setValue(list.get(i).getSmallImageURL());
                url.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                url.setTypes(Constants.MEDIACLASS_BOOK);
                assetList.add(url);

                // Book metadata: id, title and author, ISBN and content only when detail data
                // exists, then the detail page URL. The type is ab.
                AssetBookModel bookMode = new AssetBookModel();
                bookMode.setId(list.get(i).getAsin());
                bookMode.setS1(list.get(i).getTitle());
                bookMode.setS2(list.get(i).getAuthor());
                if (list.get(i).getDetail() != null) {
                    bookMode.setS3(list.get(i).getDetail().getIsbn());
                    bookMode.setS4(list.get(i).getDetail().getContent());
                }
                bookMode.setS5(list.get(i).getDetailPageURL());
                bookMode.setTypes("ab");
                identifierModel.setAssetBookModel(bookMode);

                url = new AssetUploadModel();
                url.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA + ":" + i);
                try {
                    url.setValue(bookMode.potting().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                url.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                assetList.add(url);

                // Size info for the large, medium and small book images uses an indexed key, such
                // as graphicinfo:0, unlike the single-photo helpers.
                AssetUploadModel upload = new AssetUploadModel();
                Graphicinfo info1 = new Graphicinfo();
                info1.setLh(list.get(i).getLargeImageHeight());
                info1.setLw(list.get(i).getLargeImageWidth());
                info1.setMh(list.get(i).getMediumImageHeight());
                info1.setMw(list.get(i).getMediumImageWidth());
                info1.setTh(list.get(i).getSmallImageHeight());
                info1.setTw(list.get(i).getSmallImageWidth());

                upload.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO + ":" + i);
                upload.setValue(info1.potting().toString());
                upload.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                assetList.add(upload);

                // Same key bumping as the other list builders, so each book gets its own map entry
                // and child localid.
                localId = System.currentTimeMillis();
                while (assets.containsKey(localId)) {
                    localId++;
                }
                assets.put(localId, assetList);

                identifierModel.setLocalid(localId);
                mtIdentifierModel.getMediaIdentifierModelList().add(identifierModel);
            }
        }
        return mtIdentifierModel;
    }


    /**
     * 上传接口包含 产品
     */
    private MediaIdentifierModel getProductMediaIdentifierModel(Map<Long, List<AssetUploadModel>> assets, long localId, String textContent, ArrayList<ProductSearch> list) {
        // Builds a parent descriptor for a product page and one child per product, each child's
        // uploads keyed separately in the map.
        MediaIdentifierModel mtIdentifierModel = new MediaIdentifierModel();
        mtIdentifierModel.setLocalid(localId);
        mtIdentifierModel.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
        mtIdentifierModel.setlMediaType(Constants.MEDIATYPE_PRODUCT);
        mtIdentifierModel.setType("o");
        mtIdentifierModel.setCaption(textContent);

        if (list.size() > 0) {
            Long lastAssetKey = 0L;
            AssetUploadModel upload = null;
            // The parent's media type is replaced by the first product's media type whenever the
            // list is non-empty.
            mtIdentifierModel.setlMediaType(list.get(0).getMediaType());
            for (int i = 0; i < list.size(); i++) {
                List<AssetUploadModel> assetList = new ArrayList<>();
                MediaIdentifierModel identifierModel = null;
                identifierModel = new MediaIdentifierModel();

                identifierModel.setLocalid(localId);
                identifierModel.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
                identifierModel.setType("o");
                identifierModel.setCaption(textContent);
                identifierModel.setLargeURL(list.get(i).getProductID());

                // Every purchase option becomes an external link; a null URL, vendor or price is
                // sent as an empty string.
                if (list.get(i).getProductList() != null && list.get(i).getProductList().size() > 0) {
                    List<ExternalLink> linkList = new ArrayList<>();
                    for (Product product : list.get(i).getProductList()) {
                        ExternalLink link = new ExternalLink();
                        link.setExternalUrl(product.getPurchaseURL() == null ? "" : product.getPurchaseURL());
                        link.setTextName(product.getProductVendor() == null ? "" : product.getProductVendor());
                        link.setPrice(product.getPrice() == null ? "" : product.getPrice());
                        linkList.add(link);
                    }
                    identifierModel.setExternalLinkList(linkList);
                }

                upload = new AssetUploadModel();
                upload.setKey("large:" + i);
                upload.setValue(list.get(i).getProductID());
                String mediaType = list.get(i).getMediaType();
                // A media type of mp (any case) uses its own content type and keeps mp as the
                // upload type. Any other value, including empty, is treated as a plain product.
                if (!TextUtils.isEmpty(mediaType) && mediaType.equalsIgnoreCase("mp")) {
                    upload.setContentType(Constants.UPLOAD_MP_PRODUCT_CONTENT_TYPE);
                    upload.setTypes(mediaType);
                } else {
                    upload.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
                    upload.setTypes(Constants.MEDIACLASS_PRODUCT);
                }
                assetList.add(upload);

                identifierModel.setMainURL(list.get(i).getMainURL());
                upload = new AssetUploadModel();
                upload.setKey("main:" + i);
                upload.setValue(list.get(i).getMainURL());
                upload.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                upload.setTypes(Constants.MEDIACLASS_PRODUCT);
                assetList.add(upload);

                identifierModel.setThumbnailURL(list.get(i).getThumbanailURL());
                upload = new AssetUploadModel();
                upload.setKey("thumbnail:" + i);
                upload.setValue(list.get(i).getThumbanailURL());
                upload.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
                upload.setTypes(Constants.MEDIACLASS_PRODUCT);
                assetList.add(upload);

                // Price and purchase URL in the metadata come from the first entry of the
                // product's purchase list, so each product is expected to carry at least one.
                AssetProductModel productModel = new AssetProductModel();
                productModel.setId(list.get(i).getProductID());
                productModel.setS1(list.get(i).getSearchProvider());
                productModel.setS2(list.get(i).getProductList().get(0).getPrice() + "");
                productModel.setS3(list.get(i).getTitle());
                productModel.setS4(list.get(i).getDescription());
                productModel.setS5(list.get(i).getProductList().get(0).getPurchaseURL());
                // The child's media type and metadata type follow the same mp test as the large
                // upload. Otherwise they are the product constant and tp.
                if (!TextUtils.isEmpty(mediaType) && mediaType.equalsIgnoreCase("mp")) {
                    identifierModel.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
                    identifierModel.setlMediaType(mediaType);
                    productModel.setTypes(mediaType);
                } else {
                    identifierModel.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
                    identifierModel.setlMediaType(Constants.MEDIATYPE_PRODUCT);
                    productModel.setTypes("tp");
                }

                identifierModel.setAssetProductModel(productModel);

                upload = new AssetUploadModel();
                upload.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA + ":" + i);
                try {
                    upload.setValue(productModel.potting().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                upload.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                assetList.add(upload);

                // 同一毫秒内生成的键加一，避免覆盖
                long nowTime = System.currentTimeMillis();
                while (assets.containsKey(nowTime)) {
                    nowTime++;
                }
                lastAssetKey = nowTime;

                // The bumped key stores this product's upload list and becomes the child's
                // localid, linking the child to its files.
                assets.put(lastAssetKey, assetList);
                identifierModel.setLocalid(lastAssetKey);
                mtIdentifierModel.getMediaIdentifierModelList().add(identifierModel);
            }
        }
        return mtIdentifierModel;
    }

    /**
     * Shows the preview button green once the list holds more than the three fixed entries, and
     * grey otherwise, including when list is still null.
     */
    private void updateRightButton() {
        if (list != null && list.size() > 3) {
            comment_title_right_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green_bg));
        } else {
            comment_title_right_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_mid_gray_bg));
        }
    }


    @Override
    protected Activity getActivity() {
        // The activity serves as its own Activity for intents and popups created in this class.
        return this;
    }

    @Override
    protected Context getContext() {
        // The activity is also the Context used for adapters and popups.
        return this;
    }
}
