/*
 * Lets the user build a multi-page tip from photos, text, videos, products, movies or shows, songs
 * and books, either as a new tip or while editing an existing one. The `list` of AddPageModel
 * entries drives the drag grid: a topic entry first, the user's pages in the middle and three
 * fixed action entries last, while the media list in `messageModel` mirrors the pages one index
 * lower. Grid taps start editor activities, and onActivityResult turns each reply into a page
 * change plus a call on AddTipService for a new tip or EditTipService for an existing one. The
 * title-bar preview saves title and page order, requests a preview, then hands the tip to
 * UploadIntentService with a visibility value.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.AddInfoActivity;
import com.syvemex.truspertips.activity.addtip.AddTipByChooseTopicActivity;
import com.syvemex.truspertips.activity.addtip.EditMMBActivity;
import com.syvemex.truspertips.activity.addtip.EditProductsHomeActivity;
import com.syvemex.truspertips.activity.addtip.EditTextActivity;
import com.syvemex.truspertips.activity.addtip.EditVideoActivity;
import com.syvemex.truspertips.activity.addtip.MyVideoRecorder;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.helpout.PhotoAlbumActivity;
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
import com.syvemex.truspertips.db.manager.TempTipDBManager;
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
import com.syvemex.truspertips.model.addtip.TempTipModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TaskType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.HeaderDragGridView;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PublishPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the title bar buttons, the tips-on-tips link and the buttons of
 * both popup windows, so onClick dispatches on view id alone and has to tell all of these apart.
 */
@Deprecated
public class AddTipActivity extends BasicActivity  implements View.OnClickListener{
	
	/**
	 * Title input that lives in the grid header inflated by initView; its watcher in setEvent
	 * keeps tipTitle trimmed and the character counter in step with every edit.
	 */
	private EditText editTitle;
	private View titleExample;
	/**
	 * Shows how many of the 100 counted characters are left; it is updated only by the title
	 * watcher.
	 */
	private TextView txtNumber;

	/**
	 * Grid whose header holds the title area; its items come from list and can be dragged, which
	 * onChange mirrors into the media list.
	 */
	private HeaderDragGridView gridView;
	private AddTipBy3pageAdapter adapter;
	/**
	 * Last id handed out by nextLocalId. It starts at 0, so the first call returns the current
	 * time unchanged.
	 */
	private long lastLocalId;
	/**
	 * Chooser opened by the add-page entry; it reports camera, video and gallery actions through
	 * MediaListener and a chosen file name through OnSelectFileListener.
	 */
	private AddTipBottomPopupWindow2 addTipBottomPopupWindow;
	/**
	 * Save / don't-save prompt whose title and button texts are set in initData; its buttons come
	 * back to onClick as dialogButton1 and dialogButton2.
	 */
	private BottomPopupWindow bottomPopupWindow;
    /**
     * Private/public choice shown after saving; its count is filled in when the quota request made
     * in onCreate succeeds.
     */
    private PublishPopupWindow publishPopupWindow;
	
	/**
	 * Chosen topic; set from the intent or the edit list in onCreate and replaced by each topic
	 * chooser reply.
	 */
	private TopicModel topic;
	/**
	 * Draft tip. For a new tip its media list holds one entry per page in page order, so the page
	 * at list index i is media entry i-1, and every page change updates both.
	 */
	private MessageModel messageModel;
	
	private TipsService tipsService;
	private AddTipService addTipService;
	private EditTipService editTipService;
	
	private View tipsOnTips;
	
	/**
	 * Path shared between steps: onTakePhoto sets it before the camera opens and the camera reply
	 * reads it; the popup's file listener and the edit-mode video reply also use it.
	 */
	private String filePath;
	/**
	 * Page entries shown in the grid. Index 0 is the topic entry (type 0) or its placeholder (-3),
	 * the last three are add page (-1), add product (-4) and add info (-2), and user pages sit
	 * between them.
	 */
	private ArrayList<AddPageModel> list;
	/**
	 * Current trimmed title; written by the title watcher and read by the preview checks and
	 * saveTipTitle.
	 */
	private String tipTitle;

	/**
	 * Stays -1 for a new tip; in edit mode it is the tip id from the intent, used for server
	 * edits, previews and the upload service's localID.
	 */
	private long tipId= -1;
	/**
	 * Position supplied by the caller in edit mode; it is sent back unchanged when the edit
	 * preview reports that the tip was deleted.
	 */
	private int index=-1;
	/**
	 * True only when the intent carried a ready-made page list; it selects EditTipService paths
	 * over draft paths throughout.
	 */
	private boolean isEdit =false; 
	private ImageButton comment_title_right;
	private TextView comment_title_right_text;
	private ImageButton comment_title_left ;
	private TextView comment_title_left_text;
	/**
	 * Rebuilt on each add-mode preview with a handler that opens the preview screen, or returns
	 * the tip in previewMessageData.
	 */
	private AddTipService preViewTipService;
	/**
	 * Rebuilt on each edit-mode preview with a handler that opens the preview screen for the
	 * edited tip.
	 */
	private EditTipService preViewTipServiceForEdit;
	private TextView comment_title_text;

	/**
	 * Read from the Constants.TYPE extra in initData, defaulting to 0. The value 3048 changes
	 * publishing: the popup choices return the previewed tip through setResult, and the add
	 * preview reply both sets a result and starts the upload.
	 */
	private int fromType;
    /**
     * Tip returned by the add-mode preview; it is attached to the upload intent when fromType is
     * 3048.
     */
    private MessageData helpOutTip;
	
	/**
	 * Reads the mode from the intent, starts the quota request, builds the services and the draft,
	 * and only then calls super.onCreate. initData reads messageModel and addTipService when
	 * products arrive in the intent, so both are created before that call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_tip);

		// An INTENT_ADD_PAGE_LIST extra means edit mode: the page list arrives ready-made and
		// topic and title come from its first type 0 entry. When no entry has type 0, both stay
		// null.
		if(getIntent().hasExtra(Constants.INTENT_ADD_PAGE_LIST)){
			isEdit = true;
			index = getIntent().getIntExtra(Constants.INTENT_INDEX, -1);
			tipId = getIntent().getLongExtra(Constants.INTENT_TIP_ID, -1);
			list =(ArrayList<AddPageModel>) getIntent().getSerializableExtra(Constants.INTENT_ADD_PAGE_LIST);
			for(AddPageModel model : list){
				if(model.type ==0){
					topic = model.topic;
					tipTitle = model.tipTitle;
					break;
				}
			}
		}else{
			// New tip: topic and title come straight from extras, and an empty title falls back to
			// ChajiApplication.tempTipTitle, which both publish choices reset to an empty string.
			topic = (TopicModel) getIntent().getSerializableExtra(Constants.INTENT_TOPIC);
			tipTitle = getIntent().getStringExtra(Constants.INTENT_TIP_TITLE);
			if(TextUtils.isEmpty(tipTitle)&&!TextUtils.isEmpty(ChajiApplication.tempTipTitle)){
				tipTitle = ChajiApplication.tempTipTitle;
			}
		}
        // Fetches the tip quota. On RESPONSE_SUCCESS the handler pushes getPtq() into the publish
        // popup's count; every other message is ignored.
        tipsService = new TipsService(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what ==Constants.RESPONSE_SUCCESS){
                    publishPopupWindow.setPublicNumber(tipsService.tipQuotaData.getPtq());
                }
            }});
        // The quota request carries a single parameter, "ltz", filled from
        // TrusperUtils.getLocalTimeZone().
        Map<String,String> params = new HashMap<String,String>();
        params.put("ltz", TrusperUtils.getLocalTimeZone());
        tipsService.gettipQuotat(params);

		// This handler only passes messages to the base class, so replies to edit calls on this
		// service change nothing on screen.
		editTipService = new EditTipService(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		});

		// Every reply hides the progress dialog first; only what code 5000 leaves the screen,
		// opening the main page and finishing this activity.
		addTipService = new AddTipService(new Handler(){
			public void handleMessage(android.os.Message msg) {
				TrusperUtils.dismissProgress();
				switch (msg.what) {
				case 5000:
                    Intent intent = IntentManager.MainPage.generateMainIntent(getActivity());
                    startActivity(intent);
                    finish();
					break;
				default:
					break;
				}
			}
		});

		// The draft's local id is the current time in milliseconds; the add preview, both upload
		// intents and previewMessageData all find the tip by this id.
		messageModel = new MessageModel();
		messageModel.setLocalID(System.currentTimeMillis());
		messageModel.setTitle(tipTitle);
		// The topic's parent id goes into topicID and its own id into lTopicID. The preview check
		// in onClick treats a null topicID as no topic chosen.
		if(topic!=null){
			messageModel.setTopicID(topic.getParentID());
			messageModel.setlTopicID(topic.getTopicID());
		}
		// Only a new tip gets a temporary record here; in edit mode changes go to EditTipService
		// instead.
		if(!isEdit){
			addTipService.createTempTip(messageModel);
		}
		// messageModel and the three services already exist when the base class runs, which
		// initData depends on.
		super.onCreate(savedInstanceState);
		// editTitle is only assigned in initView, so setting the title here needs initView to have
		// run during super.onCreate.
		editTitle.setText(tipTitle);
		editTitle.requestFocus();
	}
	
	/**
	 * Looks up the title bar views, inflates the header holding the title input, counter, example
	 * hint and tips-on-tips link, attaches it to the grid, and creates the three popups. No data
	 * is bound here.
	 */
	@Override
	protected void initView() {
		
		comment_title_text = (TextView) findViewById(R.id.comment_title_text);
		comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
		comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
		comment_title_right_text = (TextView) findViewById(R.id.comment_title_right_text);
		comment_title_left_text = (TextView) findViewById(R.id.comment_title_left_text);

        // Inflated without a parent because addHeaderView attaches it to the grid.
        View headerDragGridView = getLayoutInflater().inflate(R.layout.activity_add_tip_header, null);
        editTitle = (EditText)headerDragGridView.findViewById(R.id.editContent);
		txtNumber = (TextView) headerDragGridView.findViewById(R.id.txtNumber);
        titleExample = headerDragGridView.findViewById(R.id.title_example);
        tipsOnTips = headerDragGridView.findViewById(R.id.tipsOnTips2);

		
		gridView = (HeaderDragGridView)findViewById(R.id.gridView);
        gridView.addHeaderView(headerDragGridView);
        // The fixed positions 0, -3, -2 and -1 line up with the topic entry and the three trailing
        // entries that initData puts at the two ends of list.
        gridView.setFixedPosition(new int[]{0, -3, -2, -1});

		// All popups are created once here and reused for every show.
		addTipBottomPopupWindow = new AddTipBottomPopupWindow2(getActivity());
		bottomPopupWindow = new BottomPopupWindow(getActivity());
		publishPopupWindow = new PublishPopupWindow(getActivity());
	}

	
	/**
	 * Sets up the title bar for add or edit mode, builds list for a new tip, creates the draft's
	 * product page when products arrive, and binds list to the grid.
	 */
	@Override
	protected void initData() {
        Intent intent = getIntent();
        // fromType must be read before any publish or preview reply, since those branches test it.
        fromType = intent.getIntExtra(Constants.TYPE,0);

		Resources res = getResources();
		findViewById(R.id.title_bar).setBackgroundColor(res.getColor(R.color.transparent));
		comment_title_right.setVisibility(View.GONE);
		comment_title_right_text.setVisibility(View.VISIBLE);
		// The title text is the only visible difference between add and edit mode in the title
		// bar.
		if(isEdit){
			comment_title_text.setText(getString(R.string.edit_tip));
		}else{
			comment_title_text.setText(getString(R.string.add_tip));
		}
		comment_title_text.setTextColor(res.getColor(R.color.black));
		comment_title_right_text.setText(getString(R.string.preview));
		comment_title_right_text.setTextColor(res.getColor(R.color.white));
		comment_title_left.setImageResource(R.drawable.close_icon);
		// For a new tip list is still null at this point, so the preview button starts grey; it is
		// recomputed after every OK activity result.
		updateRightButton();

		// In edit mode list came from the intent and is used as is; otherwise a fresh list is
		// built in the fixed layout.
		if(list==null){
            list = new ArrayList<AddPageModel>();
            long localId = System.currentTimeMillis();
            // With a topic the first entry is a type 0 page labelled with the topic's short name;
            // without one it is a -3 placeholder that opens the topic chooser when tapped and is
            // swapped for a type 0 entry once a topic is chosen.
            if(topic!=null){
                AddPageModel model = new AddPageModel(localId, 0, "", "");
                model.tipTitle= topic.getShortName(false);
                model.topic = topic;
                list.add(model);
            }else{
                list.add(new AddPageModel(-1, -3,"", ""));
            }
            // Products passed in become a type 4 page showing the first product's main URL. It
            // reuses localId, so this page and the topic entry share one id.
            ArrayList<ProductSearch> productList = (ArrayList<ProductSearch>)intent.getSerializableExtra(Constants.INTENT_PRODUCTS);
            if(productList!=null&&productList.size()>0){
                // Inserted right after the topic entry and before the trailing three, so it is
                // page 1 and media entry 0.
                AddPageModel addpageModel = new AddPageModel(localId, 4, "",productList.get(0).getMainURL());
                addpageModel.productList = productList;
                list.add(addpageModel);

                // The list builder fills assetUploadModelList; the media entry joins the draft
                // before the asset data is stored, so the stored draft already contains it.
                List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
                MediaIdentifierModel mediaIdentifierModel = getProductMediaIdentifierModel(assetUploadModelList, localId, "", productList);

                messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
                addTipService.createTempAssetData(assetUploadModelList, messageModel, localId);
            }

            // The list always ends with three fixed entries: add page, add product, add info.
            list.add(new AddPageModel(-1,-1,"",""));
            list.add(new AddPageModel(-1, -4,"", ""));
            list.add(new AddPageModel(-1, -2,"", ""));

        }
		// Every adapter this class creates gets setFirstPageTopic(true), both here and in each
		// result branch that rebuilds it.
		adapter = new AddTipBy3pageAdapter(getContext(), list);
        adapter.setFirstPageTopic(true);
		gridView.setAdapter(adapter);
		bottomPopupWindow.setTitleText(getString(R.string.do_you_want_to));
		bottomPopupWindow.setButtonText1(getString(R.string.save));
		bottomPopupWindow.setButtonText2(getString(R.string.do_not_save));

	}

	/**
	 * Wires the header link, title bar buttons, media chooser callbacks, grid tap and drag
	 * handlers, the title watcher and the example hint.
	 */
	@Override
	protected void setEvent() {
        tipsOnTips.setOnClickListener(this);
		comment_title_left.setOnClickListener(this);
		comment_title_right_text.setOnClickListener(this);
		// A file name reported by the popup overwrites filePath, which later camera and video
		// replies read.
		addTipBottomPopupWindow.setOnSelectFileListener(new AddTipBottomPopupWindow2.OnSelectFileListener() {
			@Override
			public void onResult(String filename) {
				filePath = filename;
			}
		});
		addTipBottomPopupWindow.setMediaListener(new AddTipBottomPopupWindow2.MediaListener() {
            // One checker serves all three actions. Each action installs its own callback just
            // before checkPermission, so the callback that runs belongs to the action just chosen.
            PermissionCheckUtils permission = new PermissionCheckUtils(AddTipActivity.this);
			// Camera photo: after both checks grant camera and storage, filePath gets a fresh temp
			// image name and the camera writes there; the REQUEST_CODE_CAMERA reply reads the same
			// path back.
			public void onTakePhoto() {
                permission.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        PermissionManager.doWithPermissions(getActivity(),
                                new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                                new PermissionManager.SimpleCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        filePath = TrusperUtils.getTempImageFileName();
                                        TrusperUtils.doCameraFromImage(getActivity(), new File(filePath));
                                    }
                                });

                    }
                });
                permission.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
            }

			// Video recording passes through the same two checks; the recorder's reply,
			// CAMERA_VIDEO_WITH_DATA, forwards its path to the video editor.
			public void onTakeVideo() {
                permission.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        PermissionManager.doWithPermissions(getActivity(),
                                new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                                new PermissionManager.SimpleCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        Intent intent = new Intent(getActivity(), MyVideoRecorder.class);
                                        startActivityForResult(intent, Constants.CAMERA_VIDEO_WITH_DATA);
                                    }
                                });
                    }
                });

                permission.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
			}

			// A gallery pick needs only storage access; the album replies with
			// PHOTO_PICKED_WITH_DATA.
			public void onPickPhoto() {
                permission.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        PermissionManager.doWithPermissions(getActivity(),
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                new PermissionManager.SimpleCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                                        startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);
                                    }
                                });
                    }
                });
                permission.checkPermission(PermissionCheckUtils.ACCESS_PHOTOS_PERMISSION);
            }
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				hideSoftKeyboard();
				// A null item, as for a header cell, is ignored.
				AddPageModel model =  (AddPageModel) parent.getItemAtPosition(position);
				if(model ==null){
					return;
				}
				// Converts the grid position to an index into list by subtracting the header
				// cells: with a one-row header in a 3-column grid, position 5 gives i = 5 - 1*3 =
				// 2. Editors echo i back as INTENT_INDEX, and a reply index of -1 means a new
				// page.
				int i = position - gridView.getHeaderViewCount()* gridView.getNumColumns();
				switch (model.type) {
				// The topic entry and its placeholder both open the topic chooser; its reply is
				// EDIT_TOPIC_WITH_DATA.
				case 0:
				case -3:
					Intent intent = new Intent(getActivity(), AddTipByChooseTopicActivity.class);
					intent.putExtra(Constants.INTENT_IS_EDIT, true);
					intent.putExtra("from", "AddTip");
					startActivityForResult(intent, Constants.EDIT_TOPIC_WITH_DATA);
			 
					break;

				// Each existing page opens its editor with its current content, index and local
				// id, so the reply can replace or delete that same page.
				case 1:
					Intent intentEditPhoto = new Intent(getActivity(), EditPhotoActivity.class);
					intentEditPhoto.putExtra(Constants.INTENT_PHOTO_PATH, model.imgContent);
					intentEditPhoto.putExtra(Constants.INTENT_TEXT_CONTENT, model.textContent);
					intentEditPhoto.putExtra(Constants.INTENT_WEB_URL, model.productUrl);
					intentEditPhoto.putExtra(Constants.INTENT_INDEX, i);
					intentEditPhoto.putExtra(Constants.INTENT_LOCAL_ID, model.localId);
					intentEditPhoto.putExtra(Constants.INTENT_IS_EDIT, true);
					startActivityForResult(intentEditPhoto, Constants.EDIT_IMAGE_WITH_DATA);
			 
					break;

				case 2:
					Intent intentEditText = new Intent(getActivity(),EditTextActivity.class);
					intentEditText.putExtra(Constants.INTENT_TEXT_CONTENT,model.textContent);
					intentEditText.putExtra(Constants.INTENT_INDEX, i);
					intentEditText.putExtra(Constants.INTENT_LOCAL_ID, model.localId);
					startActivityForResult(intentEditText,Constants.EDIT_TEXT_WITH_DATA);
			 
					break;

				case 3:
					Intent intentYoutube = new Intent(getActivity(),EditVideoActivity.class);
					intentYoutube.putExtra(Constants.INTENT_TEXT_CONTENT,model.textContent);
					intentYoutube.putExtra(Constants.INTENT_VIDEO_PATH,model.videoContent);
					intentYoutube.putExtra(Constants.INTENT_PHOTO_PATH,model.imgContent);
					intentYoutube.putExtra(Constants.INTENT_YOUTUBE,model.youtubeSearchVideo);
					intentYoutube.putExtra(Constants.INTENT_INDEX, i);
					intentYoutube.putExtra(Constants.INTENT_LOCAL_ID, model.localId);
					intentYoutube.putExtra(Constants.INTENT_IS_EDIT, true);
					startActivityForResult(intentYoutube,Constants.EDIT_VIDEO_WITH_DATA);
					break;

				case 4:
					Intent intentProduct = new Intent(getActivity(),EditProductsHomeActivity.class);
					intentProduct.putExtra(Constants.INTENT_PRODUCTS, model.productList);
					intentProduct.putExtra(Constants.INTENT_TEXT_CONTENT,model.textContent);
					intentProduct.putExtra(Constants.INTENT_INDEX, i);
					intentProduct.putExtra(Constants.INTENT_LOCAL_ID, model.localId);
					startActivityForResult(intentProduct,Constants.EDIT_PRODUCT_WITH_DATA);
			 
					break;

				// Add product reuses the intent variable declared in the topic case, which is in
				// scope for the whole switch block; no index is sent, so the reply adds a page.
				case -4:
					intent = new Intent(getActivity(), EditProductsHomeActivity.class);
					startActivityForResult(intent, Constants.EDIT_PRODUCT_WITH_DATA);
					break;

				// The info entry passes its current addInfo so the info editor opens with the
				// saved values.
				case -2:
					Intent intentMedia = new Intent(getActivity(),AddInfoActivity.class);
					intentMedia.putExtra(Constants.INTENT_ADD_INFO,model.addInfo);
					startActivityForResult(intentMedia,Constants.EDIT_INFO_WITH_DATA);
					break;
					
				// Add page opens the media chooser anchored on the title text.
				case -1:
					addTipBottomPopupWindow.showDialog(comment_title_text);
					break;
					
				// Cases 5, 6 and 7 all open EditMMBActivity and differ only in the list extra, the
				// request code and the INTENT_MMB_TYPE value.
				case 5:
					Intent intentMovie = new Intent(getActivity(),EditMMBActivity.class);
					intentMovie.putExtra(Constants.INTENT_MOVIE_TV_LIST, model.movieTvList);
					intentMovie.putExtra(Constants.INTENT_TEXT_NAME,model.textName);
					intentMovie.putExtra(Constants.INTENT_TEXT_CONTENT,model.textContent);
					intentMovie.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_MOVIE_TV);
					intentMovie.putExtra(Constants.INTENT_INDEX, i);
					intentMovie.putExtra(Constants.INTENT_LOCAL_ID, model.localId);
					startActivityForResult(intentMovie, Constants.EDIT_MOVIE_TV_WITH_DATA);
			 
					break;
					
				case 6:
					Intent intentMusic = new Intent(getActivity(),EditMMBActivity.class);
					intentMusic.putExtra(Constants.INTENT_MUSIC_LIST, model.musicList);
					intentMusic.putExtra(Constants.INTENT_TEXT_NAME,model.textName);
					intentMusic.putExtra(Constants.INTENT_TEXT_CONTENT,model.textContent);
					intentMusic.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_MUSIC);
					intentMusic.putExtra(Constants.INTENT_INDEX, i);
					intentMusic.putExtra(Constants.INTENT_LOCAL_ID, model.localId);
					startActivityForResult(intentMusic, Constants.EDIT_MUSIC_WITH_DATA);
			 
					break;
					
				case 7:
					Intent intentBook = new Intent(getActivity(),EditMMBActivity.class);
					intentBook.putExtra(Constants.INTENT_BOOK_LIST, model.bookList);
					intentBook.putExtra(Constants.INTENT_TEXT_NAME,model.textName);
					intentBook.putExtra(Constants.INTENT_TEXT_CONTENT,model.textContent);
					intentBook.putExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_BOOK);
					intentBook.putExtra(Constants.INTENT_INDEX, i);
					intentBook.putExtra(Constants.INTENT_LOCAL_ID, model.localId);
					startActivityForResult(intentBook, Constants.EDIT_BOOK_WITH_DATA);
			 
					break;
					
				default:
					break;
				} 
			}

		});
		// Moves a page between slots and applies the same move to the draft's media list so their
		// one-step offset holds.
		gridView.setOnChangeListener(new HeaderDragGridView.OnChanageListener() {
			@Override
			public void onChange(int from, int to) {
				// Positions outside list are ignored.
				if(from <0||from>=list.size()||to<0||to>=list.size())return;
				AddPageModel mPageModel = list.get(from);
				// Adjacent swaps shift the entries between from and to by one and rotate the moved
				// page into place: moving from 1 to 3 turns [T, A, B, C] into [T, B, C, A].
				if(from<to){
					for(int i=from; i<to; i++){
						Collections.swap(list, i, i+1);  
					}
				}else if(from>to){
					for(int i=from; i>to; i--){
						Collections.swap(list, i, i-1);  
					}
				}
				// The moved page is written into its target slot after the swaps.
				list.set(to, mPageModel);
				// The media list is moved in step, keeping the index-1 mapping.
				if(messageModel.getMediaIdentifierModelList()!=null&&from>0&&to>0
						&&messageModel.getMediaIdentifierModelList().size()>=Math.max(from, to)){
					// For the move from 1 to 3, remove(0) takes A out of [A, B, C] and add(2, A)
					// gives [B, C, A], matching the pages. Moves touching slot 0, the topic entry,
					// are not mirrored.
					messageModel.getMediaIdentifierModelList().add(to-1, messageModel.getMediaIdentifierModelList().remove(from-1));
				}
				// updata refreshes the current adapter instead of building a new one.
				adapter.updata(list);
			}
		});
		editTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				
				// The counter is 100 minus the text length: a 2-character title shows 98, and an
				// empty one shows 100, which also brings the example hint back.
				int num = 100-editTitle.getText().length();
				txtNumber.setText(num + "");
				// The stored title is trimmed, so a title of only spaces counts as empty in the
				// preview check.
				tipTitle = editTitle.getText().toString().trim();
				if(num==100){
					titleExample.setVisibility(View.VISIBLE);
				}else{
					titleExample.setVisibility(View.GONE);
				}
			}
		});
		// setFilters replaces any filters set in the layout with EmojiFilter alone.
		editTitle.setFilters(new InputFilter[] { new EmojiFilter()});
		// Touching the example hint opens the keyboard and returns false, so the touch still
		// reaches the view underneath.
		titleExample.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				showSoftKeyboard();
				return false;
			}
		});
	}

	/**
	 * Dispatches on view id for the title bar buttons, the header link and the buttons of both
	 * popup windows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both ids open the tip whose id is configured for duplicate-tip rules; when no id is
			// configured, nothing happens.
			case R.id.guidelines:
			case R.id.layoutDup:{
				String tipId = AppConfigHelper.getTipIdOfDuplicateTipsRules();
				if(TextUtils.isEmpty(tipId)){
					return;
				}
				Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
				intent.putExtra("tipId", Long.parseLong(tipId));
				intent.putExtra("type", 0);
				this.startActivity(intent);
			}
			break;

			// Opens the tip configured for tips on tips; with no id configured, nothing happens.
			case R.id.tipsOnTips2:{
				String tipId = AppConfigHelper.getTipIdOfTipsOnTips();
				if(TextUtils.isEmpty(tipId)){
					return;
				}
				Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
				intent.putExtra("tipId", Long.parseLong(tipId));
				intent.putExtra("type", 0);
				this.startActivity(intent);
			}
			break;

			// Preview: validate, save title and page order, then request a preview whose reply
			// opens the preview screen.
			case R.id.comment_title_right_text:
				// Checks run in order: a title, at least one page, then a topic. list always holds
				// the topic entry and three trailing entries, so a size of 4 or less means no
				// pages yet.
				if(TextUtils.isEmpty(tipTitle)){
					Toast.makeText(AddTipActivity.this,R.string.please_input_tip_title, Toast.LENGTH_SHORT).show();
				}else if(list.size()<=4){
					Toast.makeText(AddTipActivity.this,R.string.please_add_at_least_one_page, Toast.LENGTH_SHORT).show();
				}else if(messageModel!=null&&messageModel.getTopicID()==null){
					Toast.makeText(getActivity(), R.string.please_choose_a_topic, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(), AddTipByChooseTopicActivity.class);
					intent.putExtra(Constants.INTENT_IS_EDIT, true);
					intent.putExtra("from", "AddTip");
					startActivityForResult(intent, Constants.EDIT_TOPIC_WITH_DATA);
				}else{	
					// The progress dialog stays up until a preview handler dismisses it.
					TrusperUtils.showEmptyProgress(this);
					saveTipTitle();
					// Indices 1 through size-4 are the user's pages: with 7 entries that is 1, 2
					// and 3. Their local ids in grid order set the saved page order.
					List<Long> tipIds = new ArrayList<Long>();
					for(int i=1;i<list.size()-3;i++){
						tipIds.add(list.get(i).getLocalId());
					}
					if(isEdit){
						// Edit mode sends page order and topic through the shared EditTipService,
						// then previews with a fresh one whose handler opens the preview screen
						// for the returned MessageData.
						editTipService.pagePositionAdjustment(tipIds);
						editTipService.updateTopicId(topic.getTopicID());
						preViewTipServiceForEdit = new EditTipService(new Handler(){
							@Override
							public void handleMessage(android.os.Message msg) {
								TrusperUtils.dismissProgress();
								switch (msg.what) {
								case Constants.RESPONSE_SUCCESS:
									if(msg.obj!=null){
										Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
									    intent.putExtra("message",(MessageData)msg.obj);
									    intent.putExtra(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_EDIT);
										intent.putExtra("type", 1);
										startActivityForResult(intent, Constants.EDIT_TIP_WITH_DATA);
									}
									break;
								default:
									break;
								}
							}

						});
						preViewTipServiceForEdit.preViewTip(tipId);
					}else{
						// Add mode stores the page order through an AddTipService built without a
						// handler, then previews by the draft's local id; the preview screen
						// replies with ADD_TIP_WITH_DATA.
						AddTipService newTTS = new AddTipService();
						newTTS.pagePositionAdjustment(tipIds);
						preViewTipService = new AddTipService(new Handler(){
							@Override
							public void handleMessage(android.os.Message msg) {
								TrusperUtils.dismissProgress();
								switch (msg.what) {
									case ServiceRequest.MSG_SUCCESS:
										if(msg.obj!=null){
											Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
											// Kept so the ADD_TIP_WITH_DATA reply can send this
											// same object to the upload service when fromType is
											// 3048.
											helpOutTip = (MessageData) msg.obj;
											intent.putExtra("message",helpOutTip);
											intent.putExtra(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_ADD);
											intent.putExtra("type", 1);
											startActivityForResult(intent, Constants.ADD_TIP_WITH_DATA);
										}
									break;
									default:
											break;
								}
							}

						});
						preViewTipService.preViewTip(messageModel.getLocalID());
					}
				}
				break;
				
			// Close skips the save prompt and always opens the main page before finishing.
			case R.id.comment_title_left:
				Intent intentMain = IntentManager.MainPage.generateMainIntent(getActivity());
				startActivity(intentMain);
				finish();
				break;
				
			// Save leads to the private/public choice; this activity is passed for its listeners,
			// so the choice returns here as layoutPrivate or layoutPublic.
			case R.id.dialogButton1:
                publishPopupWindow.showDialog(comment_title_text, this, this, this);
				bottomPopupWindow.dismiss();
				break;
				
			// Don't save: a new tip returns to the main page, an edited one just closes.
			case R.id.dialogButton2:
				if(!isEdit){
					Intent intent = IntentManager.MainPage.generateMainIntent(getActivity());
					startActivity(intent);
				}
				finish();
				break;

            // Private publish: clears the remembered title, closes the popup and starts the
            // upload, unless fromType diverts to previewMessageData.
            case R.id.layoutPrivate:
                ChajiApplication.tempTipTitle = "";
                publishPopupWindow.dismiss();
                Intent serviceIntent = new Intent(getActivity(), UploadIntentService.class);
                // With fromType 3048 the tip is previewed and handed back through setResult; the
                // upload intent built above is left unused.
                if(fromType==3048){
                    previewMessageData();
                    return;
                }else if(isEdit){
                    serviceIntent.putExtra("localID", tipId);
                    serviceIntent.putExtra("taskName", TaskType.EDIT_TIP_TYPE);
                }else{
                    serviceIntent.putExtra("localID", messageModel.getLocalID());
                    serviceIntent.putExtra("taskName", TaskType.ADD_TIP_TYPE);
                }
                // Only this extra differs from the public choice below.
                serviceIntent.putExtra("visid",Constants.MESSAGE_VISIBILITY_PRIVATE);
                startService(serviceIntent);
                Intent intentMainService = IntentManager.MainPage.generateMainIntent(getActivity());
                startActivity(intentMainService);
                finish();
                break;


            // Same steps as the private choice, with the public visibility value.
            case R.id.layoutPublic:
                ChajiApplication.tempTipTitle = "";
                publishPopupWindow.dismiss();
                Intent serviceIntentPublic = new Intent(getActivity(), UploadIntentService.class);
                if(fromType==3048){
                    previewMessageData();
                    return;
                }else if(isEdit){
                    serviceIntentPublic.putExtra("localID", tipId);
                    serviceIntentPublic.putExtra("taskName", TaskType.EDIT_TIP_TYPE);
                }else{
                    serviceIntentPublic.putExtra("localID", messageModel.getLocalID());
                    serviceIntentPublic.putExtra("taskName", TaskType.ADD_TIP_TYPE);
                }
                serviceIntentPublic.putExtra("visid", Constants.MESSAGE_VISIBILITY_PUBLIC);
                startService(serviceIntentPublic);
                Intent intentMainService2 = IntentManager.MainPage.generateMainIntent(getActivity());
                startActivity(intentMainService2);
                finish();
                break;
		}
	}

    /**
     * Saves title and page order like the add preview, then on MSG_SUCCESS returns the MessageData
     * as the "message" extra with RESULT_OK and finishes, instead of opening the preview screen.
     * Other replies only hide the progress dialog.
     */
    private void previewMessageData() {
        TrusperUtils.showEmptyProgress(this);
        saveTipTitle();
        // Same page range as the preview in onClick: indices 1 to size-4.
        List<Long> tipIds = new ArrayList<Long>();
        for(int i=1;i<list.size()-3;i++){
            tipIds.add(list.get(i).getLocalId());
        }
        AddTipService newTTS = new AddTipService();
        newTTS.pagePositionAdjustment(tipIds);

        preViewTipService = new AddTipService(new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                TrusperUtils.dismissProgress();
                switch (msg.what) {
                    case ServiceRequest.MSG_SUCCESS:
                        if(msg.obj!=null){
                            Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
                            intent.putExtra("message",(MessageData)msg.obj);
                            // The result intent names TipsDetailActivity but is only used as the
                            // result carrier.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }

        });
        preViewTipService.preViewTip(messageModel.getLocalID());
    }

    /**
     * Each request code maps to one editor's reply. Page changes update list, then either the
     * draft (new tip) or EditTipService (edit), and most branches rebuild the adapter. Non-OK
     * results return at once, so updateRightButton at the end runs only for OK results.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		if(resultCode!=Activity.RESULT_OK){
			return;
		}
		switch (requestCode) {
		// Image search and album picks share one shape: a single image goes to the photo editor
		// first, several are added as caption-less pages directly.
		case Constants.GOOGLE_IMAGE_WITH_DATA:
			ArrayList<PhotoModel> imageUrls = (ArrayList<PhotoModel>)arg2.getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
			if(imageUrls!=null){
				// The editor starts without an index, so its EDIT_IMAGE_WITH_DATA reply adds a new
				// page.
				if(imageUrls.size()==1){
					Intent intent = new Intent(getActivity(), EditPhotoActivity.class);
					intent.putExtra(Constants.INTENT_PHOTO_PATH, imageUrls.get(0).lPath);
					startActivityForResult(intent, Constants.EDIT_IMAGE_WITH_DATA);
				}else{
					for(PhotoModel photoModel:imageUrls){
						// The page id is the current time in milliseconds, moved past the last id
						// handed out so each image in the loop gets its own.
						long localId = nextLocalId();
						// Each new page goes just before the three trailing entries, so a batch
						// keeps its pick order.
						list.add(list.size()-3,new AddPageModel(localId, 1, "",photoModel.lPath));
						List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
						MediaIdentifierModel mediaIdentifierModel = getPhotoMediaIdentifierModel(assetUploadModelList, localId, "", photoModel, "");
						// Edit mode sends one map entry per page to editTipPage, with a position
						// of list.size()-3 taken after the insert; a new tip appends the media
						// entry, keeping list index minus one, then stores the assets under the
						// page id.
						if(isEdit){
							Map<Long,List<AssetUploadModel>> map = new HashMap<Long, List<AssetUploadModel>>();
							map.put(localId, assetUploadModelList);
							editTipService.editTipPage(localId,mediaIdentifierModel,2,map,null,list.size()-3);
						}else{
							messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
							addTipService.createTempAssetData(assetUploadModelList, messageModel, localId);
						}
					}
					
					// A new adapter is bound once after the loop, not per image.
					adapter = new AddTipBy3pageAdapter(getContext(), list);
					adapter.setFirstPageTopic(true);
					gridView.setAdapter(adapter);
				}
			}
			break;
		// Reads the same INTENT_GOOGLE_IMAGE extra as the image search case and handles it the
		// same way.
		case Constants.PHOTO_PICKED_WITH_DATA:
			ArrayList<PhotoModel> imageUrls1 = (ArrayList<PhotoModel>)arg2.getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
			if(imageUrls1!=null){
				if(imageUrls1.size()==1){
					Intent intent = new Intent(getActivity(), EditPhotoActivity.class);
					intent.putExtra(Constants.INTENT_PHOTO_PATH, imageUrls1.get(0).lPath);
					startActivityForResult(intent, Constants.EDIT_IMAGE_WITH_DATA);
				}else{
					for(PhotoModel photoModel:imageUrls1){
						long localId = nextLocalId();
						list.add(list.size()-3,new AddPageModel(localId, 1, "",photoModel.lPath));
						List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
						MediaIdentifierModel mediaIdentifierModel = getPhotoMediaIdentifierModel(assetUploadModelList, localId, "", photoModel, "");
						if(isEdit){
							Map<Long,List<AssetUploadModel>> map = new HashMap<Long, List<AssetUploadModel>>();
							map.put(localId, assetUploadModelList);
							editTipService.editTipPage(localId,mediaIdentifierModel,2,map,null,list.size()-3);
						}else{
							messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
							addTipService.createTempAssetData(assetUploadModelList, messageModel, localId);
						}
					}
					
					adapter = new AddTipBy3pageAdapter(getContext(), list);
					adapter.setFirstPageTopic(true);
					gridView.setAdapter(adapter);
				}
			}
			break;	
		// filePath was set in onTakePhoto before the camera opened, so the shot is read from there
		// and sent to the photo editor.
		case TrusperUtils.REQUEST_CODE_CAMERA:
			Intent intent = new Intent(getActivity(), EditPhotoActivity.class);
			intent.putExtra(Constants.INTENT_PHOTO_PATH, filePath);
			startActivityForResult(intent, Constants.EDIT_IMAGE_WITH_DATA);
			break;
		// The photo editor replies with a photo, caption, optional web URL, index and local id.
		// Index -1 adds a page; otherwise a photo updates the page at that index and a null photo
		// deletes it.
		case Constants.EDIT_IMAGE_WITH_DATA:
			PhotoModel model = (PhotoModel) arg2.getSerializableExtra(Constants.INTENT_PHOTO);
			String textContent = arg2.getStringExtra(Constants.INTENT_TEXT_CONTENT);
			int i = arg2.getIntExtra(Constants.INTENT_INDEX, -1);
			long localId = arg2.getLongExtra(Constants.INTENT_LOCAL_ID,-1);
			if(i==-1){
				if(model!=null){
					String url = arg2.getStringExtra(Constants.INTENT_WEB_URL);
					// New pages from the editor take the raw current time as id, while the batch
					// paths use nextLocalId.
					long localId2 = System.currentTimeMillis();
					AddPageModel addPageModel = new AddPageModel(localId2,1, textContent,model.lPath);
					addPageModel.productUrl = url;
					list.add(list.size()-3, addPageModel);

					List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
					MediaIdentifierModel mediaIdentifierModel = getPhotoMediaIdentifierModel(assetUploadModelList, localId2, textContent, model, "");
					if(isEdit){
						Map<Long,List<AssetUploadModel>> map = new HashMap<Long, List<AssetUploadModel>>();
						map.put(localId2, assetUploadModelList);
						editTipService.editTipPage(localId2,mediaIdentifierModel,2,map,null,list.size()-3);
					}else{
						messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
						addTipService.createTempAssetData(assetUploadModelList, messageModel, localId2);
					}
				}
			}else{
				if(model!=null){
					String url = arg2.getStringExtra(Constants.INTENT_WEB_URL);
					list.get(i).productUrl = url;
					list.get(i).imgContent = model.lPath;
					list.get(i).textContent = textContent;

					List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
					MediaIdentifierModel mediaIdentifierModel = getPhotoMediaIdentifierModel(assetUploadModelList, localId, textContent, model,"");
					if(isEdit){
						Map<Long,List<AssetUploadModel>> map = new HashMap<Long, List<AssetUploadModel>>();
						map.put(localId, assetUploadModelList);
						editTipService.editTipPage(localId,mediaIdentifierModel,2,map,null,i);
					}else{
						// The size check keeps set(i-1) in range: for i = 2 the media list needs
						// at least two entries, and entry 1 is replaced.
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=i){
							messageModel.getMediaIdentifierModelList().set(i-1, mediaIdentifierModel);
						}
						addTipService.createTempAssetData(assetUploadModelList, messageModel, localId);
					}
				}else{
					// Removing the page shifts later pages left by one, which remove(i-1) on the
					// media list matches.
					list.remove(i);
					if(isEdit){
						editTipService.editTipPage(localId,null,2,null,new Long[]{localId},i);
					}else{
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=i){
							messageModel.getMediaIdentifierModelList().remove(i-1);
						}
						addTipService.deleteTempAsset(localId);
					}
					
				}
			}
			adapter = new AddTipBy3pageAdapter(getContext(), list);
			adapter.setFirstPageTopic(true);
			gridView.setAdapter(adapter);
			break;
		// A recorded video goes to the video editor without an index, so its reply adds a page.
		case Constants.CAMERA_VIDEO_WITH_DATA:
			String videoPath = arg2.getStringExtra(Constants.INTENT_VIDEO_PATH);
			Intent intentVideo = new Intent(getActivity(), EditVideoActivity.class);
			intentVideo.putExtra(Constants.INTENT_VIDEO_PATH,videoPath);
			startActivityForResult(intentVideo, Constants.EDIT_VIDEO_WITH_DATA);
			break;
		// Same index rule as photos: -1 adds, a non-empty video URL updates, an empty one deletes.
		// The thumbnail comes back as a PhotoModel and the online search result as INTENT_YOUTUBE.
		case Constants.EDIT_VIDEO_WITH_DATA:
			PhotoModel videoThumbnail = (PhotoModel) arg2.getSerializableExtra(Constants.INTENT_PHOTO);
			String videoUrl = arg2.getStringExtra(Constants.INTENT_VIDEO_PATH);
			String video_textContent = arg2.getStringExtra(Constants.INTENT_TEXT_CONTENT);
			int index = arg2.getIntExtra(Constants.INTENT_INDEX, -1);
			long videoLocalId = arg2.getLongExtra(Constants.INTENT_LOCAL_ID,-1);
			YoutubeSearchVideo mYoutubeSearchVideo = (YoutubeSearchVideo)arg2.getSerializableExtra(Constants.INTENT_YOUTUBE);
			
			if(index==-1){
				if(!TextUtils.isEmpty(videoUrl)){
					long localId2 = System.currentTimeMillis();
					AddPageModel videoPageModel = new AddPageModel(localId2,3, video_textContent,videoThumbnail.lPath);
					videoPageModel.videoContent = videoUrl;
					videoPageModel.youtubeSearchVideo = mYoutubeSearchVideo;
					list.add(list.size()-3,videoPageModel);

					List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
					MediaIdentifierModel mediaIdentifierModel = null;
					if(videoUrl.startsWith("http://")||videoUrl.startsWith("https://")){
						mediaIdentifierModel = getVeidoMediaIdentifierModel(assetUploadModelList, localId2, video_textContent, videoThumbnail, videoUrl, true);
					}else{
						mediaIdentifierModel = getVeidoMediaIdentifierModel(assetUploadModelList, localId2, video_textContent, videoThumbnail, videoUrl, false);
					}
					if(isEdit){
						Map<Long,List<AssetUploadModel>> map = new HashMap<Long, List<AssetUploadModel>>();
						map.put(localId2, assetUploadModelList);
						editTipService.editTipPage(localId2,mediaIdentifierModel,2,map,null,list.size()-3);
					}else{
						messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
						addTipService.createTempAssetData(assetUploadModelList, messageModel, localId2);
					}
				}
			}else{
				if(!TextUtils.isEmpty(videoUrl)){
					list.get(index).videoContent = videoUrl;
					list.get(index).youtubeSearchVideo = mYoutubeSearchVideo;
					// In edit mode the page image is taken from filePath rather than from the
					// returned thumbnail.
					if(isEdit){
						list.get(index).imgContent = filePath;
					}else{
						list.get(index).imgContent = videoThumbnail.lPath;
					}
					list.get(index).textContent = video_textContent;

					List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
					MediaIdentifierModel mediaIdentifierModel = null;
					if(videoUrl.startsWith("http://")||videoUrl.startsWith("https://")){
						mediaIdentifierModel = getVeidoMediaIdentifierModel(assetUploadModelList, videoLocalId, video_textContent, videoThumbnail, videoUrl, true);
					}else{
						mediaIdentifierModel = getVeidoMediaIdentifierModel(assetUploadModelList, videoLocalId, video_textContent, videoThumbnail, videoUrl, false);
					}
					if(isEdit){
						Map<Long,List<AssetUploadModel>> map = new HashMap<Long, List<AssetUploadModel>>();
						map.put(videoLocalId, assetUploadModelList);
						editTipService.editTipPage(videoLocalId,mediaIdentifierModel,2,map,null,index);
					}else{
						
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=index){
							messageModel.getMediaIdentifierModelList().set(index-1, mediaIdentifierModel);
						}
						addTipService.createTempAssetData(assetUploadModelList, messageModel, videoLocalId);
					}
				}else{
					// An empty video URL on an existing page deletes it, in list and in the draft
					// or on the server.
					list.remove(index);
					if(isEdit){
						editTipService.editTipPage(videoLocalId,null,2,null,new Long[]{videoLocalId},index);
					}else{
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=index){
							messageModel.getMediaIdentifierModelList().remove(index-1);
						}
						addTipService.deleteTempAsset(videoLocalId);
					}
				}
			}
			adapter = new AddTipBy3pageAdapter(getContext(), list);
			adapter.setFirstPageTopic(true);
			gridView.setAdapter(adapter);
			break;
			
		// The topic chooser reply always sets the topic. A -3 placeholder at index 0 is first
		// replaced by a new type 0 entry, which then gets the topic and its short name.
		case Constants.EDIT_TOPIC_WITH_DATA:
			TopicModel topicModel2= (TopicModel) arg2.getSerializableExtra(Constants.INTENT_TOPIC);
			topic = topicModel2;
			if(list.get(0).type == -3){
				list.remove(0);
				list.add(0, new AddPageModel(System.currentTimeMillis(),0, "",""));
			}
			list.get(0).topic = topicModel2;
			list.get(0).tipTitle= topicModel2.getShortName(false);
			// tipId of -1 means a new tip, so the draft's title and topic fields are updated and
			// the temporary tip is rewritten; otherwise title and topic go to the server-side edit
			// of tipId.
			if(tipId==-1){
				messageModel.setTitle(tipTitle);
				messageModel.setTopicID(topicModel2.getParentID());
				messageModel.setlTopicID(topicModel2.getTopicID());
				addTipService.createTempTip(messageModel);
			}else{
				editTipService.editTipContent(tipTitle, topicModel2.getParentID(), topicModel2.getTopicID(), tipId);
			}
			adapter = new AddTipBy3pageAdapter(getContext(), list);
			adapter.setFirstPageTopic(true);
			gridView.setAdapter(adapter);
			break;
			
		// Text replies carry content, index and local id; -1 with text adds a page, an existing
		// page is updated, or deleted when its text comes back empty.
		case Constants.EDIT_TEXT_WITH_DATA:
			String content = arg2.getStringExtra(Constants.INTENT_TEXT_CONTENT);
			int ii = arg2.getIntExtra(Constants.INTENT_INDEX, -1);
			long localId3 = arg2.getLongExtra(Constants.INTENT_LOCAL_ID,-1);
			if(ii ==-1){
				if(!TextUtils.isEmpty(content)){
					long localId2 = System.currentTimeMillis();

					// Text pages have no upload assets: the media entry has type "t" and the
					// caption, and createTempAssetData gets null for the list.
					MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
					mediaIdentifierModel.setCaption(content);
					mediaIdentifierModel.setLocalid(localId2);
					mediaIdentifierModel.setType("t");
					messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
					list.add(list.size()-3, new AddPageModel(localId2,2, content,""));

					if(isEdit){
						editTipService.editTipPage(localId2,mediaIdentifierModel,1,null,null,list.size()-3);
					}else{
						addTipService.createTempAssetData(null, messageModel, localId2);
					}
				}
			}else{
				// Clearing the text of an existing page deletes it; an empty reply for a new page
				// changes nothing.
				if(TextUtils.isEmpty(content)){
					list.remove(ii);

					if(isEdit){
						editTipService.editTipPage(localId3,null,1, null, new Long[]{localId3},ii);
					}else{
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=ii){
							messageModel.getMediaIdentifierModelList().remove(ii-1);
						}
						addTipService.deleteTempAsset(localId3);
					}
				}else{
					// The page shows the new text while the media entry is rebuilt from scratch
					// with the same local id.
					list.get(ii).textContent = content;

					MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
					mediaIdentifierModel.setCaption(content);
					mediaIdentifierModel.setLocalid(localId3);
					mediaIdentifierModel.setType("t");
					if(isEdit){
						editTipService.editTipPage(localId3, mediaIdentifierModel, 1,null,null,ii);
					}else{
						
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=ii){
							messageModel.getMediaIdentifierModelList().set(ii-1, mediaIdentifierModel);
						}
						addTipService.createTempAssetData(null, messageModel, localId3);
					}
				}
			}
			adapter = new AddTipBy3pageAdapter(getContext(), list);
			adapter.setFirstPageTopic(true);
			gridView.setAdapter(adapter);
			break;
		// Info is kept on the last list entry, the add-info entry, not as a page, so the media
		// list is untouched.
		case Constants.EDIT_INFO_WITH_DATA:
			if(arg2.getSerializableExtra(Constants.INTENT_ADD_INFO)!=null){
				AddInfoModel addInfoModel2 = (AddInfoModel) arg2.getSerializableExtra(Constants.INTENT_ADD_INFO);
				list.get(list.size()-1).addInfo = addInfoModel2;

				InfoModel infoModel = new InfoModel();
				if(addInfoModel2.googleSellerDetail!=null){
					// Geo is set only when both parts are non-empty, joined as lat,lng: 1.5 and
					// 2.5 give "1.5,2.5".
					if(!TextUtils.isEmpty(addInfoModel2.googleSellerDetail.getLocation_lat())&&!TextUtils.isEmpty(addInfoModel2.googleSellerDetail.getLocation_lng())){
						infoModel.setGeo(addInfoModel2.googleSellerDetail.getLocation_lat()+","+addInfoModel2.googleSellerDetail.getLocation_lng());
					}
					infoModel.setLocation(addInfoModel2.googleSellerDetail.getAddress());
					infoModel.setEmail(addInfoModel2.googleSellerDetail.getEmail());
					infoModel.setName(addInfoModel2.googleSellerDetail.getName());
					infoModel.setPhone(addInfoModel2.googleSellerDetail.getPhone());
					infoModel.setMoreinfo(addInfoModel2.googleSellerDetail.getWebsite());
				}
				// The notes always become the info title, with or without seller details.
				infoModel.setTitle(addInfoModel2.notes);
				if(isEdit){
					editTipService.editTipInfoMessage(infoModel);
				}else{
					messageModel.setInfoModel(infoModel);
					addTipService.createTempTip(messageModel);
				}
			}else{
				// A reply without info clears it on the entry and in the tip.
				list.get(list.size()-1).addInfo = null;
				if(isEdit){
					editTipService.editTipInfoMessage(null);
				}else{
					messageModel.setInfoModel(null);
					addTipService.createTempTip(messageModel);
				}
			}
			// The list keeps its size here, so updating the current adapter is enough.
			adapter.updata(list);
			break;
		// Two reply shapes: a photo means a product URL page added before the trailing entries;
		// otherwise a product list that adds, updates or deletes a type 4 page.
		case Constants.EDIT_PRODUCT_WITH_DATA:
			PhotoModel productThumbnail = (PhotoModel) arg2.getSerializableExtra(Constants.INTENT_PHOTO);
			long localId3_1 = arg2.getLongExtra(Constants.INTENT_LOCAL_ID,-1);
			if(productThumbnail!=null){
				String productThumbnailUrl = arg2.getStringExtra(Constants.INTENT_WEB_URL);
				long localId2 = System.currentTimeMillis();
				// The product URL page has type 1, so tapping it later opens the photo editor with
				// its productUrl.
				AddPageModel pageModel =new AddPageModel(localId2,1,"",productThumbnail.lPath);
				pageModel.productUrl = productThumbnailUrl;
                list.add(list.size() - 3, pageModel);

				List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
				MediaIdentifierModel mediaIdentifierModel = getProductUrlMediaIdentifierModel(assetUploadModelList, localId2, "", productThumbnail, productThumbnailUrl);
				if(isEdit){
					Map<Long,List<AssetUploadModel>> map = new HashMap<Long, List<AssetUploadModel>>();
					map.put(localId2, assetUploadModelList);
					editTipService.editTipPage(localId2,mediaIdentifierModel,2,map,null,list.size()-3);
				}else{
					messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
					addTipService.createTempAssetData(assetUploadModelList, messageModel, localId2);
				}
                adapter = new AddTipBy3pageAdapter(getContext(), list);
                adapter.setFirstPageTopic(true);
                gridView.setAdapter(adapter);
			}else{
				int ii_1 = arg2.getIntExtra(Constants.INTENT_INDEX, -1);
				ArrayList<ProductSearch> productList = (ArrayList<ProductSearch>)arg2.getSerializableExtra(Constants.INTENT_PRODUCTS);
				ArrayList<ProductSearch> productAddList = (ArrayList<ProductSearch>)arg2.getSerializableExtra(Constants.INTENT_ADD_PRODUCTS);
				ArrayList<ProductSearch> productDelList = (ArrayList<ProductSearch>)arg2.getSerializableExtra(Constants.INTENT_DEL_PRODUCTS);

				// An empty product list deletes the page at the returned index; with index -1
				// nothing changes.
				if(productList==null||productList.size()<=0){
					if(ii_1>-1){ 
						if(isEdit){
							// Edit mode collects the id of every product the page held and removes
							// them as media; deleteTempAsset is then passed the page index.
							if(list.get(ii_1).productList!=null){
								Long[] mediaIds = new Long[list.get(ii_1).productList.size()];
								for(int j=0;j<list.get(ii_1).productList.size();j++){
									mediaIds[j] = list.get(ii_1).productList.get(j).getId();
								}
								editTipService.editTipPage(localId3_1,null,6,null,mediaIds,ii_1);
							}
							editTipService.deleteTempAsset(ii_1);
						}else{
							if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=ii_1){
								messageModel.getMediaIdentifierModelList().remove(ii_1-1);
							}
							addTipService.deleteTempAsset(localId3_1);
						}
						// The page leaves list only after the media list and services are updated,
						// since those steps read it by index.
						list.remove(ii_1);
						adapter = new AddTipBy3pageAdapter(getContext(), list);
						adapter.setFirstPageTopic(true);
						gridView.setAdapter(adapter);
					}	
					break;
				}else{
					String productNote = arg2.getStringExtra(Constants.INTENT_TEXT_CONTENT);
					// A new product page shows the first product's main URL; in edit mode the map
					// builder gives each product its own id and asset list.
					if(ii_1 ==-1){
						long localId2_1 = System.currentTimeMillis();

						AddPageModel product = new AddPageModel(localId2_1, 4, productNote,productList.get(0).getMainURL());
						product.productList = productList;

                        list.add(list.size() - 3, product);

						if(isEdit){
							Map<Long,List<AssetUploadModel>> assetUploadModelmap = new HashMap<Long, List<AssetUploadModel>>();
							MediaIdentifierModel mediaIdentifierModel = getProductMediaIdentifierModel(assetUploadModelmap,localId2_1, productNote, productList);
							editTipService.editTipPage(localId2_1,mediaIdentifierModel,6,assetUploadModelmap,null,list.size()-3);
						}else{
							List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
							MediaIdentifierModel mediaIdentifierModel = getProductMediaIdentifierModel(assetUploadModelList,localId2_1, productNote, productList);

							messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
							addTipService.createTempAssetData(assetUploadModelList, messageModel, localId2_1);
						}

					}else{
						// The page shows the first product's main URL and the full returned list.
						list.get(ii_1).imgContent = productList.get(0).getMainURL();
						list.get(ii_1).textContent = productNote;
						list.get(ii_1).productList = productList;
						if(isEdit){
							// Editing an existing page sends only the differences: removed
							// products by id, then added ones built from productAddList.
							if(productDelList!=null&&productDelList.size()>0){
								Long[] mediaIds = new Long[productDelList.size()];
								for(int j=0;j<productDelList.size();j++){
									mediaIds[j] = productDelList.get(j).getId();
								}
								editTipService.editTipPage(localId3_1,null,6,null,mediaIds,ii_1);
							}
							if(productAddList!=null&&productAddList.size()>0){
								Map<Long,List<AssetUploadModel>> assetUploadModelmap = new HashMap<Long, List<AssetUploadModel>>();
								MediaIdentifierModel mediaIdentifierModel = getProductMediaIdentifierModel(assetUploadModelmap,localId3_1, productNote, productAddList);
								editTipService.editTipPage(localId3_1,mediaIdentifierModel,6,assetUploadModelmap,null,ii_1);
							}
						}else{
							// A new tip rebuilds the whole entry from the full list and replaces
							// it at index minus one.
							List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
							MediaIdentifierModel mediaIdentifierModel = getProductMediaIdentifierModel(assetUploadModelList,localId3_1, productNote, productList);
						
							if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=ii_1){
								messageModel.getMediaIdentifierModelList().set(ii_1-1, mediaIdentifierModel);
							}
							addTipService.createTempAssetData(assetUploadModelList, messageModel, localId3_1);
						}
					}

					
					adapter = new AddTipBy3pageAdapter(getContext(), list);
					adapter.setFirstPageTopic(true);
					gridView.setAdapter(adapter);
				}
			}
			break;
		// Movie and show pages follow the product pattern: an empty list deletes, index -1 adds,
		// otherwise update, with removed and added items sent separately when editing.
		case Constants.EDIT_MOVIE_TV_WITH_DATA:
			int i_1 = arg2.getIntExtra(Constants.INTENT_INDEX, -1);
			long localId5 = arg2.getLongExtra(Constants.INTENT_LOCAL_ID,-1);
			ArrayList<MovieAndTvModel> movieTvList =(ArrayList<MovieAndTvModel>) arg2.getSerializableExtra(Constants.INTENT_MOVIE_TV_LIST);
			ArrayList<MovieAndTvModel> movieTvListAdd =(ArrayList<MovieAndTvModel>) arg2.getSerializableExtra(Constants.INTENT_ADD_MOVIE_TV_LIST);
			ArrayList<MovieAndTvModel> movieTvListDel =(ArrayList<MovieAndTvModel>) arg2.getSerializableExtra(Constants.INTENT_DEL_MOVIE_TV_LIST);
			if(movieTvList==null||movieTvList.size()<=0){
				if(i_1>-1){
					if(isEdit){
						// Each item contributes its movie id, or its show id when movie is null,
						// cast to long.
						if(list.get(i_1).movieTvList!=null){
							List<Long> mediaIds = new ArrayList<Long>();
							List<MovieAndTvModel> mList = list.get(i_1).movieTvList;
							
							for(int j=0;j<mList.size();j++){
								if(mList.get(j).movie!=null){
									mediaIds.add((long) mList.get(j).movie.getId());
								}else{
									mediaIds.add((long) mList.get(j).tv.getId());
								}
							}
							editTipService.editTipPage(localId5,null,5,null,mediaIds.toArray(new Long[]{}),i_1);
						}
					}else{
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=i_1){
							messageModel.getMediaIdentifierModelList().remove(i_1-1);
						}
						addTipService.deleteTempAsset(localId5);
					}
					list.remove(i_1);
					adapter = new AddTipBy3pageAdapter(getContext(), list);
					adapter.setFirstPageTopic(true);
					gridView.setAdapter(adapter);
				}	
				break;
			}else{
				
				String textName = arg2.getStringExtra(Constants.INTENT_TEXT_NAME);
				String mmbContent = arg2.getStringExtra(Constants.INTENT_TEXT_CONTENT);
				if(i_1==-1){
					long localId6 = System.currentTimeMillis();

					AddPageModel model1 = null;
					// The page image comes from the first item's movie, or from its show when
					// movie is null.
					if(movieTvList.get(0).movie!=null){
						model1 = new AddPageModel(localId6,5, mmbContent,movieTvList.get(0).movie.getPage_img_url());
					}else{
						model1 = new AddPageModel(localId6,5, mmbContent,movieTvList.get(0).tv.getPage_img_url());
					}
					model1.movieTvList = movieTvList;
					model1.textName = textName;
					list.add(list.size()-3,model1);

					if(isEdit){
						Map<Long,List<AssetUploadModel>> assetUploadModelmap = new HashMap<Long, List<AssetUploadModel>>();
						MediaIdentifierModel mediaIdentifierModel = getMovieTvMediaIdentifierModel(assetUploadModelmap,localId6, mmbContent, textName, movieTvList);
						editTipService.editTipPage(localId6,mediaIdentifierModel,5,assetUploadModelmap,null,list.size()-3);
					}else{
						List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
						MediaIdentifierModel mediaIdentifierModel = getMovieTvMediaIdentifierModel(assetUploadModelList,localId6, mmbContent, textName, movieTvList);

						messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
						addTipService.createTempAssetData(assetUploadModelList, messageModel, localId6);
					}

				}else{
					list.get(i_1).textContent = mmbContent;
					list.get(i_1).textName = textName;
					list.get(i_1).movieTvList = movieTvList;
					if(movieTvList.get(0).movie!=null){
						list.get(i_1).imgContent = movieTvList.get(0).movie.getPage_img_url();
					}else{
						list.get(i_1).imgContent = movieTvList.get(0).tv.getPage_img_url();
					}
					if(isEdit){
						// Removed items are deleted by id before added items are built with the
						// map builder, both under the page's local id.
						if(movieTvListDel!=null&&movieTvListDel.size()>0){
							Long[] mediaIds = new Long[movieTvListDel.size()];
							for(int j=0;j<movieTvListDel.size();j++){
								if(movieTvListDel.get(j).movie!=null){
									mediaIds[j] = (long) movieTvListDel.get(j).movie.getId();
								}else{
									mediaIds[j] = (long) movieTvListDel.get(j).tv.getId();

								}
							}
							editTipService.editTipPage(localId5,null,5,null,mediaIds,i_1);
						}
						if(movieTvListAdd!=null&&movieTvListAdd.size()>0){
							Map<Long,List<AssetUploadModel>> assetUploadModelmap = new HashMap<Long, List<AssetUploadModel>>();
							MediaIdentifierModel mediaIdentifierModel = getMovieTvMediaIdentifierModel(assetUploadModelmap,localId5, mmbContent, textName, movieTvListAdd);
							editTipService.editTipPage(localId5,mediaIdentifierModel,5,assetUploadModelmap,null,i_1);
						}
					}else{
						List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
						MediaIdentifierModel mediaIdentifierModel = getMovieTvMediaIdentifierModel(assetUploadModelList,localId5, mmbContent, textName, movieTvList);
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=i_1){
							messageModel.getMediaIdentifierModelList().set(i_1-1, mediaIdentifierModel);
						}
						addTipService.createTempAssetData(assetUploadModelList, messageModel, localId5);
					}
				}

				
				adapter = new AddTipBy3pageAdapter(getContext(), list);
				adapter.setFirstPageTopic(true);
				gridView.setAdapter(adapter);
			}
				
			break;
		// Music follows the same pattern, with track ids for deletion and getArtworkUrl100 of the
		// first track as page image.
		case Constants.EDIT_MUSIC_WITH_DATA:
			
			int i_2 = arg2.getIntExtra(Constants.INTENT_INDEX, -1);
			long localId7 = arg2.getLongExtra(Constants.INTENT_LOCAL_ID,-1);
			ArrayList<ItunesSearchMusic> musicList =(ArrayList<ItunesSearchMusic>) arg2.getSerializableExtra(Constants.INTENT_MUSIC_LIST);
			ArrayList<ItunesSearchMusic> musicListAdd =(ArrayList<ItunesSearchMusic>) arg2.getSerializableExtra(Constants.INTENT_ADD_MUSIC_LIST);
			ArrayList<ItunesSearchMusic> musicListDel =(ArrayList<ItunesSearchMusic>) arg2.getSerializableExtra(Constants.INTENT_DEL_MUSIC_LIST);
			if(musicList==null||musicList.size()<=0){
				if(i_2>-1){
					if(isEdit){
						if(list.get(i_2).musicList!=null){
							List<Long> mediaIds = new ArrayList<Long>();
							List<ItunesSearchMusic> mList = list.get(i_2).musicList;
							
							for(int j=0;j<mList.size();j++){
								mediaIds.add(mList.get(j).getId());
							}
							editTipService.editTipPage(localId7,null,4,null,mediaIds.toArray(new Long[]{}),i_2);
						}
					}else{
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=i_2){
							messageModel.getMediaIdentifierModelList().remove(i_2-1);
						}
						addTipService.deleteTempAsset(localId7);
					}
					list.remove(i_2);
					adapter = new AddTipBy3pageAdapter(getContext(), list);
					adapter.setFirstPageTopic(true);
					gridView.setAdapter(adapter);
				}	
				break;
			}else{
				String textName = arg2.getStringExtra(Constants.INTENT_TEXT_NAME);
				String mmbContent = arg2.getStringExtra(Constants.INTENT_TEXT_CONTENT);
				if(i_2==-1){
					long localId6 = System.currentTimeMillis();

					AddPageModel model1 = new AddPageModel(localId6,6, mmbContent,musicList.get(0).getArtworkUrl100());
					model1.musicList = musicList;
					model1.textName = textName;
					list.add(list.size()-3,model1);
					if(isEdit){
						Map<Long,List<AssetUploadModel>> assetUploadModelmap = new HashMap<Long, List<AssetUploadModel>>();
						MediaIdentifierModel mediaIdentifierModel = getMusicMediaIdentifierModel(assetUploadModelmap,localId6, mmbContent, textName, musicList);
						editTipService.editTipPage(localId6,mediaIdentifierModel,4,assetUploadModelmap,null,list.size()-3);
					}else{
						List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
						MediaIdentifierModel mediaIdentifierModel = getMusicMediaIdentifierModel(assetUploadModelList,localId6, mmbContent, textName, musicList);

						messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
						addTipService.createTempAssetData(assetUploadModelList, messageModel, localId6);
					}

				}else{
					list.get(i_2).textContent = mmbContent;
					list.get(i_2).textName = textName;
					list.get(i_2).musicList = musicList;
					list.get(i_2).imgContent =musicList.get(0).getArtworkUrl100();
					// When editing, removed tracks go by id and added ones are built from
					// musicListAdd alone.
					if(isEdit){
						if(musicListDel!=null&&musicListDel.size()>0){
							Long[] mediaIds = new Long[musicListDel.size()];
							for(int j=0;j<musicListDel.size();j++){
								mediaIds[j] = musicListDel.get(j).getId();
							}
							editTipService.editTipPage(localId7,null,4,null,mediaIds,i_2);
						}
						if(musicListAdd!=null&&musicListAdd.size()>0){
							Map<Long,List<AssetUploadModel>> assetUploadModelmap = new HashMap<Long, List<AssetUploadModel>>();
							MediaIdentifierModel mediaIdentifierModel = getMusicMediaIdentifierModel(assetUploadModelmap,localId7, mmbContent, textName, musicListAdd);
							editTipService.editTipPage(localId7,mediaIdentifierModel,4,assetUploadModelmap,null,i_2);
						}
					}else{
						List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
						MediaIdentifierModel mediaIdentifierModel = getMusicMediaIdentifierModel(assetUploadModelList,localId7, mmbContent, textName, musicList);
					
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=i_2){
							messageModel.getMediaIdentifierModelList().set(i_2-1, mediaIdentifierModel);
						}
						addTipService.createTempAssetData(assetUploadModelList, messageModel, localId7);
					}
				}

				
				adapter = new AddTipBy3pageAdapter(getContext(), list);
				adapter.setFirstPageTopic(true);
				gridView.setAdapter(adapter);
			}
				
			break;
		// Books follow the same pattern, with each book's id for deletion and the first book's
		// medium image as page image.
		case Constants.EDIT_BOOK_WITH_DATA:
			
			int i_3 = arg2.getIntExtra(Constants.INTENT_INDEX, -1);
			long localId8 = arg2.getLongExtra(Constants.INTENT_LOCAL_ID,-1);
			ArrayList<BookItem> bookList =(ArrayList<BookItem>) arg2.getSerializableExtra(Constants.INTENT_BOOK_LIST);
			ArrayList<BookItem> bookListAdd =(ArrayList<BookItem>) arg2.getSerializableExtra(Constants.INTENT_ADD_BOOK_LIST);
			ArrayList<BookItem> bookListDel =(ArrayList<BookItem>) arg2.getSerializableExtra(Constants.INTENT_DEL_BOOK_LIST);
			if(bookList==null||bookList.size()<=0){
				if(i_3>-1){
					if(isEdit){
						if(list.get(i_3).bookList!=null){
							Long []mediaIds = new Long[list.get(i_3).bookList.size()];
							List<BookItem> mBookList = list.get(i_3).bookList;
							
							for(int j=0;j<mBookList.size();j++){
								mediaIds[j] = mBookList.get(j).getId();
							}
							editTipService.editTipPage(localId8,null,3,null,mediaIds,i_3);
						}
					}else{
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=i_3){
							messageModel.getMediaIdentifierModelList().remove(i_3-1);
						}
						addTipService.deleteTempAsset(localId8);
					}
					list.remove(i_3);
					adapter = new AddTipBy3pageAdapter(getContext(), list);
					adapter.setFirstPageTopic(true);
					gridView.setAdapter(adapter);
				}	
				break;
			}else{
				String textName = arg2.getStringExtra(Constants.INTENT_TEXT_NAME);
				String mmbContent = arg2.getStringExtra(Constants.INTENT_TEXT_CONTENT);
				
				if(i_3==-1){
					long localId6 = System.currentTimeMillis();

					AddPageModel model1 = new AddPageModel(localId6,7, mmbContent,bookList.get(0).getMediumImageURL());
					model1.bookList = bookList;
					model1.textName = textName;
					list.add(list.size()-3,model1);
					if(isEdit){
						Map<Long,List<AssetUploadModel>> assetUploadModelmap = new HashMap<Long, List<AssetUploadModel>>();
						MediaIdentifierModel mediaIdentifierModel = getBookMediaIdentifierModel(assetUploadModelmap,localId6, mmbContent, textName, bookList);
						editTipService.editTipPage(localId6,mediaIdentifierModel,3,assetUploadModelmap,null,list.size()-3);
					}else{
						List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
						MediaIdentifierModel mediaIdentifierModel = getBookMediaIdentifierModel(assetUploadModelList,localId6, mmbContent, textName, bookList);

						messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
						addTipService.createTempAssetData(assetUploadModelList, messageModel, localId6);
					}

				}else{
					list.get(i_3).textContent = mmbContent;
					list.get(i_3).textName = textName;
					list.get(i_3).bookList = bookList;
					list.get(i_3).imgContent = bookList.get(0).getMediumImageURL();
					// When editing, removed books go by id and added ones are built from
					// bookListAdd alone.
					if(isEdit){
						if(bookListDel!=null&&bookListDel.size()>0){
							Long[] bookIds2 = new Long[bookListDel.size()];
							for(int j=0;j<bookListDel.size();j++){
								bookIds2[j] = bookListDel.get(j).getId();
							}
							editTipService.editTipPage(localId8,null,3,null,bookIds2,i_3);
						}
						if(bookListAdd!=null&&bookListAdd.size()>0){
							Map<Long,List<AssetUploadModel>> assetUploadModelmap = new HashMap<Long, List<AssetUploadModel>>();
							MediaIdentifierModel mediaIdentifierModel = getBookMediaIdentifierModel(assetUploadModelmap,localId8, mmbContent, textName, bookListAdd);
							editTipService.editTipPage(localId8,mediaIdentifierModel,3,assetUploadModelmap,null,i_3);
						}
					}else{
						List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
						MediaIdentifierModel mediaIdentifierModel = getBookMediaIdentifierModel(assetUploadModelList,localId8, mmbContent, textName, bookList);
					
						if(messageModel.getMediaIdentifierModelList()!=null&&messageModel.getMediaIdentifierModelList().size()>=i_3){
							messageModel.getMediaIdentifierModelList().set(i_3-1, mediaIdentifierModel);
						}
						addTipService.createTempAssetData(assetUploadModelList, messageModel, localId8);
					}
				}

				
				adapter = new AddTipBy3pageAdapter(getContext(), list);
				adapter.setFirstPageTopic(true);
				gridView.setAdapter(adapter);
			}
				
			break;
		// Preview reply for a new tip. A non-empty INTENT_ADD_TIP_SAVE_TYPE becomes the visid;
		// otherwise no visid is sent.
		case Constants.ADD_TIP_WITH_DATA:
            String intentType2 = arg2.getStringExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE);
            Intent uploadIntent = new Intent(getActivity(), UploadIntentService.class);
            // With fromType 3048 the upload intent also serves as the result, carrying the
            // previewed helpOutTip, and no main page is opened.
            if(fromType ==3048){
                uploadIntent.putExtra("message",helpOutTip);
                uploadIntent.putExtra("localID", messageModel.getLocalID());
                uploadIntent.putExtra("taskName", TaskType.ADD_TIP_TYPE);
                if(!TextUtils.isEmpty(intentType2)){
                    uploadIntent.putExtra("visid",intentType2);
                }
                setResult(RESULT_OK, uploadIntent);
                startService(uploadIntent);
            }else{
                uploadIntent.putExtra("localID", messageModel.getLocalID());
                uploadIntent.putExtra("taskName", TaskType.ADD_TIP_TYPE);
                if(!TextUtils.isEmpty(intentType2)){
                    uploadIntent.putExtra("visid",intentType2);
                }
                startService(uploadIntent);
                Intent intentMainService = IntentManager.MainPage.generateMainIntent(getActivity());
                startActivity(intentMainService);
            }
            finish();
			break;
			
		// Preview reply for an edit: a save type uploads the edit by tipId; a delete flag returns
		// this.index to the caller; with neither the screen stays open.
		case Constants.EDIT_TIP_WITH_DATA:
            String intentType = arg2.getStringExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE);
            Intent serviceIntentForPreviewTip = new Intent(getActivity(), UploadIntentService.class);
            serviceIntentForPreviewTip.putExtra("localID", tipId);
            serviceIntentForPreviewTip.putExtra("taskName", TaskType.EDIT_TIP_TYPE);

            if(!TextUtils.isEmpty(intentType)){
				serviceIntentForPreviewTip.putExtra("visid",intentType);

                startService(serviceIntentForPreviewTip);
                finish();
            }else if(arg2.getBooleanExtra(Constants.INTENT_DEL_TIP, false)){
                Intent intentDel = new Intent();
                intentDel.putExtra(Constants.INTENT_INDEX, this.index);
				setResult(RESULT_OK, intentDel);
				finish();
			}
			break;

		// Turns a picked video URI into a file path and forwards it to the video editor.
		case Constants.VIDEO_PICKED_WITH_DATA:
			if(arg2!=null){
				Uri uri = arg2.getData();
				
				String videoUrl1 = null;
				// Document URIs are resolved by authority; their id is split on ':' into a kind
				// and the rest.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(getActivity(), uri)) {
					String authority = uri.getAuthority();
					String docId = DocumentsContract.getDocumentId(uri);
					String[] split = docId.split(":");
					Cursor cursor = null;
					if ("com.android.externalstorage.documents".equals(authority)) {
						// An id like "primary:Movies/a.mp4" gives the external storage directory
						// plus "/Movies/a.mp4"; the prefix before ':' is not checked.
						videoUrl1 = Environment.getExternalStorageDirectory() + "/" + split[1];
					} else if ("com.android.providers.downloads.documents".equals(authority)) {
						// The downloads document id is used directly as the row id; a non-numeric
						// id leaves the path unset.
						String[] selectionArgs = null;
						String selection = null;
						try {
							Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
						    cursor = getContentResolver().query(contentUri,null, 
									  selection,selectionArgs,null);
							if (cursor != null && cursor.moveToFirst()) {
								// 取得记录中指定栏位的索引
								int index1 = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
								// 取出记录中指定索引的资料
								String name = cursor.getString(index1);
								videoUrl1 = name;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					} else if ("com.android.providers.media.documents".equals(authority)) {
						// Media documents such as "video:42" are looked up by _ID 42 in the
						// external video table; other kinds leave the path null.
						String type = split[0];
						if ("video".equals(type)) {
							
							Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
							
							String[] projection = new String[] { MediaStore.Video.Media.DATA };
							String selection = MediaStore.Video.Media._ID + "=?";
							String[] selectionArgs = new String[] { split[1] };
							
							Cursor videoCursor = null;
							try {
								
								videoCursor = getContentResolver().query(videoUri, projection, selection, selectionArgs, null);
								if (videoCursor != null && videoCursor.moveToFirst()) {
									int index1 = videoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
									String name = videoCursor.getString(index1);
									videoUrl1 = name;
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (videoCursor != null) {
									videoCursor.close();
								}
							}
						}
					}
					
					// The editor starts for any document URI, receiving null when no path was
					// found.
					Intent intentYoutube1 = new Intent(getActivity(), EditVideoActivity.class);
					intentYoutube1.putExtra(Constants.INTENT_VIDEO_PATH,videoUrl1);
					startActivityForResult(intentYoutube1, Constants.EDIT_VIDEO_WITH_DATA);
					
				}else{
					// Other URIs: content URIs are queried for their DATA column and start the
					// editor only on a hit; file URIs use their path directly.
					if ("content".equalsIgnoreCase(uri.getScheme())) {
						Cursor videoCursor = null;
						try {
							String[] projection = { MediaStore.Video.Media.DATA };
							videoCursor = getContentResolver().query(uri, projection, null, null, null);
							if (videoCursor != null) {
								int columnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
								if (videoCursor.moveToFirst()) {
									String video = videoCursor.getString(columnIndex);
									Intent intentYoutube1 = new Intent(getActivity(), EditVideoActivity.class);
									intentYoutube1.putExtra(Constants.INTENT_VIDEO_PATH,video);
									startActivityForResult(intentYoutube1, Constants.EDIT_VIDEO_WITH_DATA);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (videoCursor != null) {
								videoCursor.close();
							}
						}
					} else if ("file".equalsIgnoreCase(uri.getScheme())) {
						// 直接获得URI所对应的绝对路径
						String video = uri.getPath();
						Intent intentYoutube1 = new Intent(getActivity(), EditVideoActivity.class);
						intentYoutube1.putExtra(Constants.INTENT_VIDEO_PATH,video);
						startActivityForResult(intentYoutube1, Constants.EDIT_VIDEO_WITH_DATA);
					}
				}
			}
			break;
		// Online video reply. In edit mode it goes through the video editor first; for a new tip
		// it is added directly as a type 3 page.
		case Constants.YOUTUBE_VIDEO_WITH_DATA:
			YoutubeSearchVideo youtubeVideo = (YoutubeSearchVideo)arg2.getSerializableExtra(Constants.INTENT_YOUTUBE);
			String youtubeVideoPath = arg2.getStringExtra(Constants.INTENT_VIDEO_PATH);
			if(isEdit){
				Intent intentYoutubeEdit = new Intent(getActivity(), EditVideoActivity.class);
				intentYoutubeEdit.putExtra(Constants.INTENT_VIDEO_PATH, youtubeVideoPath);
				intentYoutubeEdit.putExtra(Constants.INTENT_YOUTUBE, youtubeVideo);
				startActivityForResult(intentYoutubeEdit, Constants.EDIT_VIDEO_WITH_DATA);
				break;
			}
			if(!TextUtils.isEmpty(youtubeVideoPath)){
				long youtubeLocalId = System.currentTimeMillis();
				// The thumbnail model takes the video's high, medium and default thumbnail URLs as
				// its large, main and thumbnail paths.
				PhotoModel youtubeThumbnail = new PhotoModel();
				youtubeThumbnail.lPath = youtubeVideo.getThumbnails_high_url();
				youtubeThumbnail.mPath = youtubeVideo.getThumbnails_medium_url();
				youtubeThumbnail.tPath = youtubeVideo.getThumbnails_default_url();
				AddPageModel youtubePageModel = new AddPageModel(youtubeLocalId, 3, "", youtubeVideo.getThumbnails_high_url());
				youtubePageModel.videoContent = youtubeVideoPath;
				youtubePageModel.youtubeSearchVideo = youtubeVideo;
				list.add(list.size()-3, youtubePageModel);

				List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
				MediaIdentifierModel mediaIdentifierModel = getVeidoMediaIdentifierModel(assetUploadModelList, youtubeLocalId, "", youtubeThumbnail, youtubeVideoPath, true);
				messageModel.getMediaIdentifierModelList().add(mediaIdentifierModel);
				addTipService.createTempAssetData(assetUploadModelList, messageModel, youtubeLocalId);

				adapter = new AddTipBy3pageAdapter(getContext(), list);
				adapter.setFirstPageTopic(true);
				gridView.setAdapter(adapter);
			}
			break;
        }
		// Sets the preview button green or grey from the current list size.
		updateRightButton();
	}

	/**
	 * Ids handed out in one millisecond step up by one: with lastLocalId 0 and two calls at time
	 * 1000, the first returns 1000 and the second max(1000, 1001) = 1001. Within this activity the
	 * ids strictly increase.
	 */
	private long nextLocalId() {
		long id = Math.max(System.currentTimeMillis(), lastLocalId + 1);
		lastLocalId = id;
		return id;
	}

	/**
	 * Builds the media entry for a photo and appends four upload entries in order: large,
	 * thumbnail and main paths with their sizes, then the graphicinfo JSON holding all six sizes.
	 * The entry's type is "o" and its caption is textContent.
	 */
	private MediaIdentifierModel getPhotoMediaIdentifierModel(List<AssetUploadModel> assetUploadModelList, long localId2, String textContent, PhotoModel model, String productUrl) {
		MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
		mediaIdentifierModel.setLocalid(localId2);
		mediaIdentifierModel.setlMediaClass(Constants.MEDIACLASS_PICTURE);
		mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_IMAGE_JPEG);
		mediaIdentifierModel.setType("o");
		mediaIdentifierModel.setCaption(textContent);

		mediaIdentifierModel.setLargeURL(model.lPath);
		mediaIdentifierModel.setlHigh(model.lHeight);
		mediaIdentifierModel.setlWidth(model.lWidth);
		AssetUploadModel assetUploadModel = new AssetUploadModel();
		assetUploadModel.setKey("large");
		assetUploadModel.setValue(model.lPath);
		assetUploadModel.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
		assetUploadModel.setTypes(Constants.MEDIACLASS_PICTURE);
		assetUploadModelList.add(assetUploadModel);
		
		mediaIdentifierModel.setThumbnailURL(model.tPath);
		mediaIdentifierModel.settHigh(model.tHeight);
		mediaIdentifierModel.settWidth(model.tWidth);
		AssetUploadModel assetUploadModel2 = new AssetUploadModel();
		assetUploadModel2.setKey("thumbnail");
		assetUploadModel2.setValue(model.tPath);
		assetUploadModel2.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
		assetUploadModel2.setTypes(Constants.MEDIACLASS_PICTURE);
		assetUploadModelList.add(assetUploadModel2);
		
		mediaIdentifierModel.setMainURL(model.mPath);
		mediaIdentifierModel.setmHigh(model.mHeight);
		mediaIdentifierModel.setmWidth(model.mWidth);
		AssetUploadModel assetUploadModel3 = new AssetUploadModel();
		assetUploadModel3.setKey("main");
		assetUploadModel3.setValue(model.mPath);
		assetUploadModel3.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
		assetUploadModel3.setTypes(Constants.MEDIACLASS_PICTURE);
		assetUploadModelList.add(assetUploadModel3);
		
		// potting() produces the JSON sent under the graphicinfo key.
		AssetUploadModel assetUploadModel4 = new AssetUploadModel();
		Graphicinfo graphicinfo = new Graphicinfo();
		graphicinfo.setLh(model.lHeight);
		graphicinfo.setLw(model.lWidth);
		graphicinfo.setMh(model.mHeight);
		graphicinfo.setMw(model.mWidth);
		graphicinfo.setTh(model.tHeight);
		graphicinfo.setTw(model.tWidth);
		assetUploadModel4.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
		assetUploadModel4.setValue(graphicinfo.potting().toString());
		assetUploadModel4.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
		assetUploadModelList.add(assetUploadModel4);

        // Only a new tip with a non-empty productUrl gets a metadata entry and an "su" product URL
        // model.
        if(!isEdit && !TextUtils.isEmpty(productUrl)){
			AssetUploadModel mAssetUploadModel = new AssetUploadModel();
			mAssetUploadModel.setKey("metadata");
			mAssetUploadModel.setValue(productUrl);
            assetUploadModelList.add(mAssetUploadModel);

            AssetProductUrlModel mAssetProductUrlModel = new AssetProductUrlModel();
            mAssetProductUrlModel.setT("su");
            mAssetProductUrlModel.setS1(productUrl);
            mediaIdentifierModel.setAssetProductUrlModel(mAssetProductUrlModel);
        }

        return mediaIdentifierModel;
	}
	
	/**
	 * Builds a picture-class entry with the product URL media type and appends five upload
	 * entries, ending with the "su" metadata JSON holding productUrl. Edit and new differ in the
	 * large asset: edit sends productUrl with the LPRODUCT content type, new sends the local large
	 * path with the plain product content type.
	 */
	private MediaIdentifierModel getProductUrlMediaIdentifierModel(List<AssetUploadModel> assetUploadModelList, long localId2, String textContent, PhotoModel model, String productUrl) {
		
		MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
		mediaIdentifierModel.setLocalid(localId2);
		mediaIdentifierModel.setlMediaClass(Constants.MEDIACLASS_PICTURE);
		mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_PRODUCT_URL);
		mediaIdentifierModel.setType("o");
		mediaIdentifierModel.setCaption(textContent);
		
		// Only edit mode sets the large URL and size on the entry.
		if(isEdit){
			mediaIdentifierModel.setLargeURL(model.lPath);
			mediaIdentifierModel.setlHigh(model.lHeight);
			mediaIdentifierModel.setlWidth(model.lWidth);
		}
		
		AssetUploadModel assetUploadModel = new AssetUploadModel();
		assetUploadModel.setKey("large");
		if(isEdit){
			assetUploadModel.setValue(productUrl);
			assetUploadModel.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
		}else{
			assetUploadModel.setValue(model.lPath);
			assetUploadModel.setContentType(Constants.UPLOAD_PRODUCT_URL_CONTENTYPE);
		}
		assetUploadModel.setTypes(Constants.MEDIATYPE_PRODUCT_URL);
		assetUploadModelList.add(assetUploadModel);
		
		mediaIdentifierModel.setThumbnailURL(model.tPath);
		mediaIdentifierModel.settHigh(model.tHeight);
		mediaIdentifierModel.settWidth(model.tWidth);
		AssetUploadModel assetUploadModel2 = new AssetUploadModel();
		assetUploadModel2.setKey("thumbnail");
		assetUploadModel2.setValue(model.tPath);
		if(isEdit){
			assetUploadModel2.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
		}else{
			assetUploadModel2.setContentType(Constants.UPLOAD_PRODUCT_URL_CONTENTYPE);
		}
		assetUploadModel2.setTypes(Constants.MEDIATYPE_PRODUCT_URL);
		assetUploadModelList.add(assetUploadModel2);
		
		mediaIdentifierModel.setMainURL(model.mPath);
		mediaIdentifierModel.setmHigh(model.mHeight);
		mediaIdentifierModel.setmWidth(model.mWidth);
		AssetUploadModel assetUploadModel3 = new AssetUploadModel();
		assetUploadModel3.setKey("main");
		assetUploadModel3.setValue(model.mPath);
		if(isEdit){
			assetUploadModel3.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
		}else{
			assetUploadModel3.setContentType(Constants.UPLOAD_PRODUCT_URL_CONTENTYPE);
		}
		assetUploadModel3.setTypes(Constants.MEDIACLASS_PICTURE);
		assetUploadModelList.add(assetUploadModel3);
		
		AssetUploadModel assetUploadModel4 = new AssetUploadModel();
		Graphicinfo graphicinfo = new Graphicinfo();
		graphicinfo.setLh(model.lHeight);
		graphicinfo.setLw(model.lWidth);
		graphicinfo.setMh(model.mHeight);
		graphicinfo.setMw(model.mWidth);
		graphicinfo.setTh(model.tHeight);
		graphicinfo.setTw(model.tWidth);
		assetUploadModel4.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
		assetUploadModel4.setValue(graphicinfo.potting().toString());
		assetUploadModel4.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
		assetUploadModelList.add(assetUploadModel4);
		
		AssetUploadModel assetUploadModel5 = new AssetUploadModel();
		AssetProductUrlModel assetProductUrlModel = new AssetProductUrlModel();
		assetProductUrlModel.setT("su");
		assetProductUrlModel.setS1(productUrl);
		assetUploadModel5.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA);
		assetUploadModel5.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
		assetUploadModel5.setValue(assetProductUrlModel.potting().toString());
		assetUploadModelList.add(assetUploadModel5);
		
		mediaIdentifierModel.setAssetProductUrlModel(assetProductUrlModel);
		
		return mediaIdentifierModel;
	}
	
	/**
	 * Builds the entry for a video; isYoutube picks the media type and how the large asset is
	 * sent.
	 */
	private MediaIdentifierModel getVeidoMediaIdentifierModel(List<AssetUploadModel> assetUploadModelList, long localId2, String textContent, PhotoModel model, String videoUrl, boolean isYoutube) {
		MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
		mediaIdentifierModel.setLocalid(localId2);
		mediaIdentifierModel.setlMediaClass(Constants.MEDIACLASS_VIDEO);
		if(isYoutube){
			mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_VIDEO_YOUTUDE);
		}else{
			mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_VIDEO_MP4);
		}
		
		mediaIdentifierModel.setType("o");
		mediaIdentifierModel.setCaption(textContent);

		mediaIdentifierModel.setLargeURL(videoUrl);
		mediaIdentifierModel.setlHigh(model.lHeight);
		mediaIdentifierModel.setlWidth(model.lWidth);
		AssetUploadModel assetUploadModel = new AssetUploadModel();
		assetUploadModel.setKey("large");
		assetUploadModel.setValue(videoUrl);
		if(isYoutube){
			assetUploadModel.setContentType(Constants.UPLOAD_YOUTUBE_URL_CONTENTYPE);
			// The online case keeps only the text after the last "/", so a URL ending in /abc123
			// is sent as abc123.
			assetUploadModel.setValue(videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length()));
		}else{
			assetUploadModel.setContentType(Constants.UPLOAD_VIDEO_CONTENTYPE);
			assetUploadModel.setValue(videoUrl);
		}
		assetUploadModel.setTypes(Constants.MEDIACLASS_VIDEO);
		assetUploadModelList.add(assetUploadModel);
		
		mediaIdentifierModel.setThumbnailURL(model.tPath);
		mediaIdentifierModel.settHigh(model.tHeight);
		mediaIdentifierModel.settWidth(model.tWidth);
		AssetUploadModel assetUploadModel2 = new AssetUploadModel();
		assetUploadModel2.setKey("thumbnail");
		assetUploadModel2.setValue(model.tPath);
		// Thumbnail and main content types differ only in edit mode for online videos; otherwise
		// they use the image type.
		if(isEdit){
			if(isYoutube){
				assetUploadModel2.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
			}else{
				assetUploadModel2.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
			}
		}else{
			assetUploadModel2.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
		}
		assetUploadModel2.setTypes(Constants.MEDIACLASS_PICTURE);
		// Online videos append only the large entry; thumbnail, main and graphicinfo are appended
		// for local videos only.
		if(!isYoutube){
			assetUploadModelList.add(assetUploadModel2);
		}
		
		
		mediaIdentifierModel.setMainURL(model.mPath);
		mediaIdentifierModel.setmHigh(model.mHeight);
		mediaIdentifierModel.setmWidth(model.mWidth);
		AssetUploadModel assetUploadModel3 = new AssetUploadModel();
		assetUploadModel3.setKey("main");
		assetUploadModel3.setValue(model.mPath);
		if(isEdit){
			if(isYoutube){
				assetUploadModel3.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
			}else{
				assetUploadModel3.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
			}
		}else{
			assetUploadModel3.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
		}
		assetUploadModel3.setTypes(Constants.MEDIACLASS_PICTURE);
		if(!isYoutube){
			assetUploadModelList.add(assetUploadModel3);
		}
		
		AssetUploadModel assetUploadModel4 = new AssetUploadModel();
		
		Graphicinfo graphicinfo = new Graphicinfo();
		graphicinfo.setLh(model.lHeight);
		graphicinfo.setLw(model.lWidth);
		graphicinfo.setMh(model.mHeight);
		graphicinfo.setMw(model.mWidth);
		graphicinfo.setTh(model.tHeight);
		graphicinfo.setTw(model.tWidth);
		assetUploadModel4.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
		assetUploadModel4.setValue(graphicinfo.potting().toString());
		assetUploadModel4.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
		if(!isYoutube){
			assetUploadModelList.add(assetUploadModel4);
		}
		
		return mediaIdentifierModel;
	}
	
	/**
	 * Builds a parent entry from the first item and one child per item. Of the first item's assets
	 * only "large" is appended; each item then adds large:i, main:i, thumbnail:i and the metadata
	 * key with :i, so two items give nine entries.
	 */
	private MediaIdentifierModel getMovieTvMediaIdentifierModel(List<AssetUploadModel> assetUploadModelList, long localId2, String textContent, String textName, ArrayList<MovieAndTvModel> movieTvList) {
	
		MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
		mediaIdentifierModel.setLocalid(localId2);
		mediaIdentifierModel.setlMediaClass(Constants.MEDIACLASS_MOVIE);
		mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_TMDB_MOVIE);
		mediaIdentifierModel.setType("o");
		mediaIdentifierModel.setCaption(textContent);
		mediaIdentifierModel.setName(textName);

		// Every item uses its movie when present and its show otherwise, for ids, images and
		// metadata alike.
		if(movieTvList.get(0).movie!=null){
			mediaIdentifierModel.setLargeURL(""+movieTvList.get(0).movie.getId());
		}else{
			mediaIdentifierModel.setLargeURL(""+movieTvList.get(0).tv.getId());
		}
		AssetUploadModel assetUploadModel = new AssetUploadModel();
		assetUploadModel.setKey("large");
		if(movieTvList.get(0).movie!=null){
			assetUploadModel.setValue(""+movieTvList.get(0).movie.getId());
		}else{
			assetUploadModel.setValue(""+movieTvList.get(0).tv.getId());
		}
		assetUploadModel.setContentType(Constants.UPLOAD_MOVIE_URL_CONTENTYPE);
		assetUploadModel.setTypes(Constants.MEDIACLASS_MOVIE);
		assetUploadModelList.add(assetUploadModel);
		
		
		if(movieTvList.get(0).movie!=null){
			mediaIdentifierModel.setMainURL(movieTvList.get(0).movie.getPage_img_url());
		}else{
			mediaIdentifierModel.setMainURL(movieTvList.get(0).tv.getPage_img_url());
		}
		AssetUploadModel assetUploadModel2 = new AssetUploadModel();
		assetUploadModel2.setKey("main");
		if(movieTvList.get(0).movie!=null){
			assetUploadModel2.setValue(movieTvList.get(0).movie.getPage_img_url());
		}else{
			assetUploadModel2.setValue(movieTvList.get(0).tv.getPage_img_url());
		}
		assetUploadModel2.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
		assetUploadModel2.setTypes(Constants.MEDIACLASS_MOVIE);
		
		if(movieTvList.get(0).movie!=null){
			mediaIdentifierModel.setThumbnailURL(movieTvList.get(0).movie.getPage_img_url());
		}else{
			mediaIdentifierModel.setThumbnailURL(movieTvList.get(0).tv.getPage_img_url());
		}
		AssetUploadModel assetUploadModel3 = new AssetUploadModel();
		assetUploadModel3.setKey("thumbnail");
		if(movieTvList.get(0).movie!=null){
			assetUploadModel3.setValue(movieTvList.get(0).movie.getPage_img_url());
		}else{
			assetUploadModel3.setValue(movieTvList.get(0).tv.getPage_img_url());
		}
		assetUploadModel3.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
		assetUploadModel3.setTypes(Constants.MEDIACLASS_MOVIE);
		
		
		// Movies and shows both get type "tm"; s3 and s4 come from the detail when present, and
		// shows also set s5.
		AssetMovieModel movieModel = new AssetMovieModel();
		if(movieTvList.get(0).movie!=null){
			movieModel.setId(""+movieTvList.get(0).movie.getId());
			movieModel.setS1(movieTvList.get(0).movie.getTitle());	
			movieModel.setS2(movieTvList.get(0).movie.getRelease_date());
			if(movieTvList.get(0).movieDetail!=null){
				movieModel.setS3(movieTvList.get(0).movieDetail.getYoutube_source());
				movieModel.setS4(movieTvList.get(0).movieDetail.getOverview());	
			}
			movieModel.setTypes("tm");
		}else{
			movieModel.setId(""+movieTvList.get(0).tv.getId());
			movieModel.setS1(movieTvList.get(0).tv.getName());	
			movieModel.setS2(movieTvList.get(0).tv.getFirst_air_date());
			if(movieTvList.get(0).tvDetail!=null){
				movieModel.setS3(movieTvList.get(0).tvDetail.getYouTube_key());
				movieModel.setS4(movieTvList.get(0).tvDetail.getOverview());
				movieModel.setS5(movieTvList.get(0).tvDetail.getFirst_air_date());
			}
			movieModel.setTypes("tm");
		}
		AssetUploadModel assetUploadModel5 = new AssetUploadModel();
		assetUploadModel5.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA);
		try {
			assetUploadModel5.setValue(movieModel.potting().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		assetUploadModel5.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
		
		mediaIdentifierModel.setAssetMovieModel(movieModel);
		
		// Children share the page's local id and the parent's caption and name.
		if(movieTvList.size()>0){
			for(int i=0;i<movieTvList.size();i++){
				
				MediaIdentifierModel mediaIdentifierModel2 = new MediaIdentifierModel();
				mediaIdentifierModel2.setLocalid(localId2);
				mediaIdentifierModel2.setlMediaClass(Constants.MEDIACLASS_MOVIE);
				mediaIdentifierModel2.setlMediaType(Constants.MEDIATYPE_TMDB_MOVIE);
				mediaIdentifierModel2.setType("o");
				mediaIdentifierModel2.setCaption(textContent);
				mediaIdentifierModel2.setName(textName);

				if(movieTvList.get(i).movie!=null){
					mediaIdentifierModel2.setLargeURL(""+movieTvList.get(i).movie.getId());
				}else{
					mediaIdentifierModel2.setLargeURL(""+movieTvList.get(i).tv.getId());
				}
				AssetUploadModel assetUploadModel4 = new AssetUploadModel();
				assetUploadModel4.setKey("large:"+i);
				if(movieTvList.get(i).movie!=null){
					assetUploadModel4.setValue(""+movieTvList.get(i).movie.getId());
				}else{
					assetUploadModel4.setValue(""+movieTvList.get(i).tv.getId());
				}
				assetUploadModel4.setContentType(Constants.UPLOAD_MOVIE_URL_CONTENTYPE);
				assetUploadModel4.setTypes(Constants.MEDIACLASS_MOVIE);
				assetUploadModelList.add(assetUploadModel4);
				
				
				if(movieTvList.get(i).movie!=null){
					mediaIdentifierModel2.setMainURL(movieTvList.get(i).movie.getPage_img_url());
				}else{
					mediaIdentifierModel2.setMainURL(movieTvList.get(i).tv.getPage_img_url());
				}
				AssetUploadModel assetUploadModelMain = new AssetUploadModel();
				assetUploadModelMain.setKey("main:"+i);
				if(movieTvList.get(i).movie!=null){
					assetUploadModelMain.setValue(""+movieTvList.get(i).movie.getPage_img_url());
				}else{
					assetUploadModelMain.setValue(""+movieTvList.get(i).tv.getPage_img_url());
				}
				assetUploadModelMain.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModelMain.setTypes(Constants.MEDIACLASS_MOVIE);
				assetUploadModelList.add(assetUploadModelMain);
				
				if(movieTvList.get(i).movie!=null){
					mediaIdentifierModel2.setThumbnailURL(movieTvList.get(i).movie.getPage_img_url());
				}else{
					mediaIdentifierModel2.setThumbnailURL(movieTvList.get(i).tv.getPage_img_url());
				}
				AssetUploadModel assetUploadModel6 = new AssetUploadModel();
				assetUploadModel6.setKey("thumbnail:"+i);
				if(movieTvList.get(i).movie!=null){
					assetUploadModel6.setValue(""+movieTvList.get(i).movie.getPage_img_url());
				}else{
					assetUploadModel6.setValue(""+movieTvList.get(i).tv.getPage_img_url());
				}
				assetUploadModel6.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel6.setTypes(Constants.MEDIACLASS_MOVIE);
				assetUploadModelList.add(assetUploadModel6);
				
				AssetMovieModel movieModel2 = new AssetMovieModel();
				if(movieTvList.get(i).movie!=null){
					movieModel2.setId(""+movieTvList.get(i).movie.getId());
					movieModel2.setS1(movieTvList.get(i).movie.getTitle());	
					movieModel2.setS2(movieTvList.get(i).movie.getRelease_date());
					if(movieTvList.get(i).movieDetail!=null){
						movieModel2.setS3(movieTvList.get(i).movieDetail.getYoutube_source());
						movieModel2.setS4(movieTvList.get(i).movieDetail.getOverview());
					}
					movieModel2.setTypes("tm");
				}else{
					movieModel2.setId(""+movieTvList.get(i).tv.getId());
					movieModel2.setS1(movieTvList.get(i).tv.getName());	
					movieModel2.setS2(movieTvList.get(i).tv.getFirst_air_date());
					if(movieTvList.get(i).tvDetail!=null){
						movieModel2.setS3(movieTvList.get(i).tvDetail.getYouTube_key());
						movieModel2.setS4(movieTvList.get(i).tvDetail.getOverview());
						movieModel2.setS5(movieTvList.get(i).tvDetail.getFirst_air_date());
					}
					movieModel2.setTypes("tm");
				}
				mediaIdentifierModel2.setAssetMovieModel(movieModel2);
						
				AssetUploadModel assetUploadModel7 = new AssetUploadModel();
				assetUploadModel7.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA+":"+i);
				try {
					assetUploadModel7.setValue(movieModel2.potting().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				assetUploadModel7.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				assetUploadModelList.add(assetUploadModel7);
				
			    // Each child joins the parent's own media list, so one page carries every item.
			    mediaIdentifierModel.getMediaIdentifierModelList().add(mediaIdentifierModel2);
				
			}
		}
		
		return mediaIdentifierModel;
	}
	
	/**
	 * Same layout as the movie builder for tracks: the parent takes the first track's id and
	 * artwork, only its "large" entry is appended, and each track adds four keyed entries plus a
	 * child holding an "is" song model.
	 */
	private MediaIdentifierModel getMusicMediaIdentifierModel(List<AssetUploadModel> assetUploadModelList, long localId2, String textContent, String textName, ArrayList<ItunesSearchMusic>musicList) {
		
		MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
		mediaIdentifierModel.setLocalid(localId2);
		mediaIdentifierModel.setlMediaClass(Constants.MEDIACLASS_MUSIC);
		mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_ITUNES_SONG);
		mediaIdentifierModel.setType("o");
		mediaIdentifierModel.setCaption(textContent);
		mediaIdentifierModel.setName(textName);

		mediaIdentifierModel.setLargeURL(""+musicList.get(0).getTrackId());
		AssetUploadModel assetUploadModel = new AssetUploadModel();
		assetUploadModel.setKey("large");
		assetUploadModel.setValue(""+musicList.get(0).getTrackId());
		assetUploadModel.setContentType(Constants.UPLOAD_MUSIC_URL_CONTENTYPE);
		assetUploadModel.setTypes(Constants.MEDIACLASS_MUSIC);
		assetUploadModelList.add(assetUploadModel);
		
		
		// The parent's main image is getArtworkUrl60 and its thumbnail getArtworkUrl30 of the
		// first track.
		mediaIdentifierModel.setMainURL(musicList.get(0).getArtworkUrl60());
		AssetUploadModel assetUploadModel2 = new AssetUploadModel();
		assetUploadModel2.setKey("main");
		assetUploadModel2.setValue(musicList.get(0).getArtworkUrl60());
		assetUploadModel2.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
		assetUploadModel2.setTypes(Constants.MEDIACLASS_MUSIC);
		
		
		mediaIdentifierModel.setThumbnailURL(musicList.get(0).getArtworkUrl30());
		AssetUploadModel assetUploadModel3 = new AssetUploadModel();
		assetUploadModel3.setKey("thumbnail");
		assetUploadModel3.setValue(musicList.get(0).getArtworkUrl30());
		assetUploadModel3.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
		assetUploadModel3.setTypes(Constants.MEDIACLASS_MUSIC);
		
		
		AssetSongModel musicModel1 = new AssetSongModel();
		musicModel1.setId(""+musicList.get(0).getTrackId());
		musicModel1.setS1(musicList.get(0).getArtistName());	
		musicModel1.setS2(musicList.get(0).getTrackName());
		musicModel1.setS3(musicList.get(0).getCollectionName());	
		musicModel1.setS4(musicList.get(0).getReleaseDate());
		musicModel1.setS5(musicList.get(0).getPreviewUrl());
		musicModel1.setS6(musicList.get(0).getTrackViewUrl());
		musicModel1.setTypes("is");
		mediaIdentifierModel.setAssetSongModel(musicModel1);
		
		AssetUploadModel assetUploadModel5 = new AssetUploadModel();
		assetUploadModel5.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA);
		try {
			assetUploadModel5.setValue(musicModel1.potting().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		assetUploadModel5.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
		
		if(musicList.size()>0){
			for(int i=0;i<musicList.size();i++){
				
				MediaIdentifierModel mediaIdentifierModel3 = new MediaIdentifierModel();
				mediaIdentifierModel3.setLocalid(localId2);
				mediaIdentifierModel3.setlMediaClass(Constants.MEDIACLASS_MUSIC);
				mediaIdentifierModel3.setlMediaType(Constants.MEDIATYPE_ITUNES_SONG);
				mediaIdentifierModel3.setType("o");
				mediaIdentifierModel3.setCaption(textContent);
				mediaIdentifierModel3.setName(textName);

				mediaIdentifierModel3.setLargeURL(""+musicList.get(i).getTrackId());
				AssetUploadModel assetUploadModel8 = new AssetUploadModel();
				assetUploadModel8.setKey("large:"+i);
				assetUploadModel8.setValue(""+musicList.get(i).getTrackId());
				assetUploadModel8.setContentType(Constants.UPLOAD_MUSIC_URL_CONTENTYPE);
				assetUploadModel8.setTypes(Constants.MEDIACLASS_MUSIC);
				assetUploadModelList.add(assetUploadModel8);
				
				
				mediaIdentifierModel3.setMainURL(musicList.get(i).getArtworkUrl60());
				AssetUploadModel assetUploadModel9 = new AssetUploadModel();
				assetUploadModel9.setKey("main:"+i);
				assetUploadModel9.setValue(musicList.get(i).getArtworkUrl60());
				assetUploadModel9.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel9.setTypes(Constants.MEDIACLASS_MUSIC);
				assetUploadModelList.add(assetUploadModel9);
				
				
				mediaIdentifierModel3.setThumbnailURL(musicList.get(i).getArtworkUrl30());
				AssetUploadModel assetUploadModel10 = new AssetUploadModel();
				assetUploadModel10.setKey("thumbnail:"+i);
				assetUploadModel10.setValue(musicList.get(i).getArtworkUrl30());
				assetUploadModel10.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel10.setTypes(Constants.MEDIACLASS_MUSIC);
				assetUploadModelList.add(assetUploadModel10);
				
				
				AssetSongModel musicModel2 = new AssetSongModel();
				musicModel2.setId(""+musicList.get(i).getTrackId());
				musicModel2.setS1(musicList.get(i).getArtistName());	
				musicModel2.setS2(musicList.get(i).getTrackName());
				musicModel2.setS3(musicList.get(i).getCollectionName());	
				musicModel2.setS4(musicList.get(i).getReleaseDate());
				musicModel2.setS5(musicList.get(i).getPreviewUrl());
				musicModel2.setS6(musicList.get(i).getTrackViewUrl());
				musicModel2.setTypes("is");
				mediaIdentifierModel3.setAssetSongModel(musicModel2);
				
				AssetUploadModel assetUploadModel11 = new AssetUploadModel();
				assetUploadModel11.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA+":"+i);
				try {
					assetUploadModel11.setValue(musicModel2.potting().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				assetUploadModel11.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				assetUploadModelList.add(assetUploadModel11);
				
			    mediaIdentifierModel.getMediaIdentifierModelList().add(mediaIdentifierModel3);
			}
		}
		
		return mediaIdentifierModel;
	}
	
	/**
	 * Same layout for books, except each book appends five entries, the fifth being graphicinfo
	 * with :i, so two books give eleven entries.
	 */
	private MediaIdentifierModel getBookMediaIdentifierModel(List<AssetUploadModel> assetUploadModelList, long localId2, String textContent, String textName, ArrayList<BookItem>bookList) {
		
		MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
		mediaIdentifierModel.setLocalid(localId2);
		mediaIdentifierModel.setlMediaClass(Constants.MEDIACLASS_BOOK);
		mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_AMAZON_BOOK);
		mediaIdentifierModel.setType("o");
		mediaIdentifierModel.setCaption(textContent);
		mediaIdentifierModel.setName(textName);

		mediaIdentifierModel.setLargeURL(""+bookList.get(0).getAsin());
		mediaIdentifierModel.setlHigh(bookList.get(0).getLargeImageHeight());
		mediaIdentifierModel.setlWidth(bookList.get(0).getLargeImageWidth());
		AssetUploadModel assetUploadModel = new AssetUploadModel();
		assetUploadModel.setKey("large");
		assetUploadModel.setValue(bookList.get(0).getAsin());
		assetUploadModel.setContentType(Constants.UPLOAD_BOOK_URL_CONTENTYPE);
		assetUploadModel.setTypes(Constants.MEDIACLASS_BOOK);
		assetUploadModelList.add(assetUploadModel);
		
		
		mediaIdentifierModel.setMainURL(bookList.get(0).getMediumImageURL());
		mediaIdentifierModel.setmHigh(bookList.get(0).getMediumImageHeight());
		mediaIdentifierModel.setmWidth(bookList.get(0).getMediumImageWidth());
		AssetUploadModel assetUploadModel2 = new AssetUploadModel();
		assetUploadModel2.setKey("main");
		assetUploadModel2.setValue(bookList.get(0).getMediumImageURL());
		assetUploadModel2.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
		assetUploadModel2.setTypes(Constants.MEDIACLASS_BOOK);
		
		
		mediaIdentifierModel.setThumbnailURL(bookList.get(0).getSmallImageURL());
		mediaIdentifierModel.settHigh(bookList.get(0).getSmallImageHeight());
		mediaIdentifierModel.settWidth(bookList.get(0).getSmallImageWidth());
		AssetUploadModel assetUploadModel3 = new AssetUploadModel();
		assetUploadModel3.setKey("thumbnail");
		assetUploadModel3.setValue(bookList.get(0).getSmallImageURL());
		assetUploadModel3.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
		assetUploadModel3.setTypes(Constants.MEDIACLASS_BOOK);
		
		
		// The "ab" book model takes isbn and content only when the book has a detail.
		AssetBookModel bookModel = new AssetBookModel();
		bookModel.setId(bookList.get(0).getAsin());
		bookModel.setS1(bookList.get(0).getTitle());	
		bookModel.setS2(bookList.get(0).getAuthor());
		if(bookList.get(0).getDetail()!=null){
			bookModel.setS3(bookList.get(0).getDetail().getIsbn());	
			bookModel.setS4(bookList.get(0).getDetail().getContent());
		}
		bookModel.setS5(bookList.get(0).getDetailPageURL());
		bookModel.setTypes("ab");
		mediaIdentifierModel.setAssetBookModel(bookModel);
		
		AssetUploadModel assetUploadModel5 = new AssetUploadModel();
		assetUploadModel5.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA);
		try {
			assetUploadModel5.setValue(bookModel.potting().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		assetUploadModel5.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
		AssetUploadModel assetUploadModel6 = new AssetUploadModel();
		Graphicinfo graphicinfo = new Graphicinfo();
		graphicinfo.setLh(bookList.get(0).getLargeImageHeight());
		graphicinfo.setLw(bookList.get(0).getLargeImageWidth());
		graphicinfo.setMh(bookList.get(0).getMediumImageHeight());
		graphicinfo.setMw(bookList.get(0).getMediumImageWidth());
		graphicinfo.setTh(bookList.get(0).getSmallImageHeight());
		graphicinfo.setTw(bookList.get(0).getSmallImageWidth());
		assetUploadModel6.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
		assetUploadModel6.setValue(graphicinfo.potting().toString());
		assetUploadModel6.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
		
		if(bookList.size()>0){
			for(int i=0;i<bookList.size();i++){

				MediaIdentifierModel mediaIdentifierModel4 = new MediaIdentifierModel();
				mediaIdentifierModel4.setLocalid(localId2);
				mediaIdentifierModel4.setlMediaClass(Constants.MEDIACLASS_BOOK);
				mediaIdentifierModel4.setlMediaType(Constants.MEDIATYPE_AMAZON_BOOK);
				mediaIdentifierModel4.setType("o");
				mediaIdentifierModel4.setCaption(textContent);
				mediaIdentifierModel4.setName(textName);

				mediaIdentifierModel4.setLargeURL(""+bookList.get(i).getAsin());
				mediaIdentifierModel4.setlHigh(bookList.get(i).getLargeImageHeight());
				mediaIdentifierModel4.setlWidth(bookList.get(i).getLargeImageWidth());
				AssetUploadModel assetUploadModel9 = new AssetUploadModel();
				assetUploadModel9.setKey("large:"+i);
				assetUploadModel9.setValue(bookList.get(i).getAsin());
				assetUploadModel9.setContentType(Constants.UPLOAD_BOOK_URL_CONTENTYPE);
				assetUploadModel9.setTypes(Constants.MEDIACLASS_BOOK);
				assetUploadModelList.add(assetUploadModel9);
				
				
				mediaIdentifierModel4.setMainURL(bookList.get(i).getMediumImageURL());
				mediaIdentifierModel4.setmHigh(bookList.get(i).getMediumImageHeight());
				mediaIdentifierModel4.setmWidth(bookList.get(i).getMediumImageWidth());
				AssetUploadModel assetUploadModel10 = new AssetUploadModel();
				assetUploadModel10.setKey("main:"+i);
				assetUploadModel10.setValue(bookList.get(i).getMediumImageURL());
				assetUploadModel10.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel10.setTypes(Constants.MEDIACLASS_BOOK);
				assetUploadModelList.add(assetUploadModel10);
				
				
				mediaIdentifierModel4.setThumbnailURL(bookList.get(i).getSmallImageURL());
				mediaIdentifierModel4.settHigh(bookList.get(i).getSmallImageHeight());
				mediaIdentifierModel4.settWidth(bookList.get(i).getSmallImageWidth());
				AssetUploadModel assetUploadModel11 = new AssetUploadModel();
				assetUploadModel11.setKey("thumbnail:"+i);
				assetUploadModel11.setValue(bookList.get(i).getSmallImageURL());
				assetUploadModel11.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel11.setTypes(Constants.MEDIACLASS_BOOK);
				assetUploadModelList.add(assetUploadModel11);
				
				
				AssetBookModel bookModel2 = new AssetBookModel();
				bookModel2.setId(bookList.get(i).getAsin());
				bookModel2.setS1(bookList.get(i).getTitle());	
				bookModel2.setS2(bookList.get(i).getAuthor());
				if(bookList.get(i).getDetail()!=null){
					bookModel2.setS3(bookList.get(i).getDetail().getIsbn());	
					bookModel2.setS4(bookList.get(i).getDetail().getContent());
				}
				bookModel2.setS5(bookList.get(i).getDetailPageURL());
				bookModel2.setTypes("ab");
				mediaIdentifierModel4.setAssetBookModel(bookModel2);
				
				AssetUploadModel assetUploadModel12 = new AssetUploadModel();
				assetUploadModel12.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA+":"+i);
				try {
					assetUploadModel12.setValue(bookModel2.potting().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				assetUploadModel12.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				assetUploadModelList.add(assetUploadModel12);
				
				AssetUploadModel assetUploadModel13 = new AssetUploadModel();
				Graphicinfo graphicinfo2 = new Graphicinfo();
				graphicinfo2.setLh(bookList.get(i).getLargeImageHeight());
				graphicinfo2.setLw(bookList.get(i).getLargeImageWidth());
				graphicinfo2.setMh(bookList.get(i).getMediumImageHeight());
				graphicinfo2.setMw(bookList.get(i).getMediumImageWidth());
				graphicinfo2.setTh(bookList.get(i).getSmallImageHeight());
				graphicinfo2.setTw(bookList.get(i).getSmallImageWidth());
				assetUploadModel13.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO+":"+i);
				assetUploadModel13.setValue(graphicinfo2.potting().toString());
				assetUploadModel13.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				assetUploadModelList.add(assetUploadModel13);
				
			    mediaIdentifierModel.getMediaIdentifierModelList().add(mediaIdentifierModel4);
			}
		}
		
		return mediaIdentifierModel;
	}
	
	/**
	 * The first product's media type decides the parent: "mp", in any case, keeps that type and
	 * the MP content type; anything else uses the generic product type and "tp" metadata. Each
	 * product then adds large:i, main:i, thumbnail:i and metadata with :i, plus a child carrying
	 * its purchase links.
	 */
	private MediaIdentifierModel getProductMediaIdentifierModel(List<AssetUploadModel> assetUploadModelList, long localId2, String textContent, ArrayList<ProductSearch> productList) {
		
		String mediaType = productList.get(0).getMediaType();
		
		MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
		mediaIdentifierModel.setLocalid(localId2);
		mediaIdentifierModel.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
		mediaIdentifierModel.setType("o");
		mediaIdentifierModel.setCaption(textContent);
		mediaIdentifierModel.setLargeURL(productList.get(0).getProductID());
		
		AssetUploadModel assetUploadModel = new AssetUploadModel();
		assetUploadModel.setKey("large");
		assetUploadModel.setValue(productList.get(0).getProductID());
		
		AssetProductModel assetProductModel = new AssetProductModel();
		
		if(!TextUtils.isEmpty(mediaType) && mediaType.equalsIgnoreCase("mp")){
			mediaIdentifierModel.setlMediaType(mediaType);
			assetUploadModel.setTypes(mediaType);
			assetUploadModel.setContentType(Constants.UPLOAD_MP_PRODUCT_CONTENT_TYPE);
			
			assetProductModel.setId(productList.get(0).getProductID());
			assetProductModel.setTypes(mediaType);
			// For "mp" the vendor, price, title, description and purchase URL are set only when
			// the first offer has a non-empty price.
			String price =  productList.get(0).getProductList().get(0).getPrice();
			if(!TextUtils.isEmpty(price)){
				assetProductModel.setS1(productList.get(0).getProductList().get(0).getProductVendor());
				assetProductModel.setS2(price);
				assetProductModel.setS3(productList.get(0).getTitle());	
				assetProductModel.setS4(productList.get(0).getDescription());
				assetProductModel.setS5(productList.get(0).getProductList().get(0).getPurchaseURL());
			}
		}else{
			
			mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_PRODUCT);
			assetUploadModel.setTypes(Constants.MEDIACLASS_PRODUCT);
			assetUploadModel.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
			
			assetProductModel.setId(productList.get(0).getProductID());
			// A null price becomes the string "null" through this concatenation.
			assetProductModel.setS2(""+productList.get(0).getProductList().get(0).getPrice());
			assetProductModel.setS3(productList.get(0).getTitle());	
			assetProductModel.setS4(productList.get(0).getDescription());
			assetProductModel.setS5(productList.get(0).getProductList().get(0).getPurchaseURL());
			assetProductModel.setTypes("tp");
		}
		assetUploadModelList.add(assetUploadModel);
		mediaIdentifierModel.setAssetProductModel(assetProductModel);
		AssetUploadModel assetUploadModel5 = new AssetUploadModel();
		assetUploadModel5.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA);
		try {
			assetUploadModel5.setValue(assetProductModel.potting().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		assetUploadModel5.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
		
		if(productList.size()>0){
			for(int i=0;i<productList.size();i++){

				MediaIdentifierModel mediaIdentifierModel2 = new MediaIdentifierModel();
				mediaIdentifierModel2.setLocalid(localId2);
				String mediaType2 = productList.get(i).getMediaType();
				mediaIdentifierModel2.setType("o");
				mediaIdentifierModel2.setCaption(textContent);
				mediaIdentifierModel2.setLargeURL(productList.get(i).getProductID());
				// Each offer becomes an ExternalLink, with a null URL, vendor or price replaced by
				// an empty string.
				if(productList.get(i).getProductList()!=null&&productList.get(i).getProductList().size()>0){
					List<ExternalLink> tempList = new ArrayList<ExternalLink>();
					for(Product product : productList.get(i).getProductList()){
						ExternalLink link = new ExternalLink();
						link.setExternalUrl(product.getPurchaseURL()==null?"":product.getPurchaseURL());
						link.setTextName(product.getProductVendor()==null?"":product.getProductVendor());
						link.setPrice(product.getPrice()==null?"":product.getPrice());
						tempList.add(link);
					}
					mediaIdentifierModel2.setExternalLinkList(tempList);
				}
				AssetUploadModel assetUploadModel2 = new AssetUploadModel();
				assetUploadModel2.setKey("large:"+i);
				assetUploadModel2.setValue(productList.get(i).getProductID());
				if(!TextUtils.isEmpty(mediaType2) && mediaType2.equalsIgnoreCase("mp")){
					assetUploadModel2.setContentType(Constants.UPLOAD_MP_PRODUCT_CONTENT_TYPE);
					assetUploadModel2.setTypes(mediaType2);
				}else{
					assetUploadModel2.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
					assetUploadModel2.setTypes(Constants.MEDIACLASS_PRODUCT);
				}
				assetUploadModelList.add(assetUploadModel2);
				
				mediaIdentifierModel2.setMainURL(productList.get(i).getMainURL());
				AssetUploadModel assetUploadModel3 = new AssetUploadModel();
				assetUploadModel3.setKey("main:"+i);
				assetUploadModel3.setValue(productList.get(i).getMainURL());
				assetUploadModel3.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel3.setTypes(Constants.MEDIACLASS_PRODUCT);
				assetUploadModelList.add(assetUploadModel3);
				
				
				mediaIdentifierModel2.setThumbnailURL(productList.get(i).getThumbanailURL());
				AssetUploadModel assetUploadModel4 = new AssetUploadModel();
				assetUploadModel4.setKey("thumbnail:"+i);
				assetUploadModel4.setValue(productList.get(i).getThumbanailURL());
				assetUploadModel4.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel4.setTypes(Constants.MEDIACLASS_PRODUCT);
				assetUploadModelList.add(assetUploadModel4);
				
				
				AssetProductModel assetProductModel2 = new AssetProductModel();
				assetProductModel2.setId(productList.get(i).getProductID());
				// s1 is the promoter shop name when one is set, else the search provider.
				if(!TextUtils.isEmpty(productList.get(i).promoterShopName)){
				assetProductModel2.setS1(productList.get(i).promoterShopName);
				
				}else{
				assetProductModel2.setS1(productList.get(i).getSearchProvider());
				}
				// Price and purchase URL come from the first offer, so each product needs at least
				// one offer.
				assetProductModel2.setS2(""+productList.get(i).getProductList().get(0).getPrice());
				assetProductModel2.setS3(productList.get(i).getTitle());	
				assetProductModel2.setS4(productList.get(i).getDescription());
				assetProductModel2.setS5(productList.get(i).getProductList().get(0).getPurchaseURL());
				// In the list form an "mp" child takes that type as both media class and media
				// type.
				if(!TextUtils.isEmpty(mediaType2) && mediaType2.equalsIgnoreCase("mp")){
					mediaIdentifierModel2.setlMediaClass(mediaType2);
					mediaIdentifierModel2.setlMediaType(mediaType2);
					assetProductModel2.setTypes(mediaType2);
				}else{
					mediaIdentifierModel2.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
					mediaIdentifierModel2.setlMediaType(Constants.MEDIATYPE_PRODUCT);
					assetProductModel2.setTypes("tp");
				}
				mediaIdentifierModel2.setAssetProductModel(assetProductModel2);
						
				AssetUploadModel assetUploadModel6 = new AssetUploadModel();
				assetUploadModel6.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA+":"+i);
				try {
					assetUploadModel6.setValue(assetProductModel2.potting().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				assetUploadModel6.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				assetUploadModelList.add(assetUploadModel6);
				
			    mediaIdentifierModel.getMediaIdentifierModelList().add(mediaIdentifierModel2);
			    // The promoter fields are set after the child joins the parent list; it is the
			    // same object, so the parent sees them.
			    if(!TextUtils.isEmpty(productList.get(i).promoterId)){
			    	mediaIdentifierModel2.setPromoterId(productList.get(i).promoterId);
			    	mediaIdentifierModel2.setPromoterShopName(productList.get(i).promoterShopName);
			    }
			}
		}
		
		return mediaIdentifierModel;
	}
	
	/**
	 * Green once list has more than two entries, grey otherwise or while list is null.
	 */
	private void updateRightButton(){
		if(list!=null&&list.size()>2){
			comment_title_right_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green_bg));
		}else{
			comment_title_right_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_mid_gray_bg));
		}
	}
	
	/**
	 * Writes the current title. Editing a saved tip sends title and topic to editTipContent.
	 * Otherwise the stored temporary tip is read, its JSON becomes messageModel when it parses,
	 * the title is set and the record is replaced.
	 */
	private void saveTipTitle(){
		if(isEdit &&tipId!=-1){
			editTipService.editTipContent(tipTitle, topic.getParentID(), topic.getTopicID(), tipId);
		}else{
			TempTipDBManager mTempTipDBManager = TempTipDBManager.getManager();
			TempTipModel tipMode = mTempTipDBManager.getTempTip();
			MessageModel temp = null;
			try {
				// A parse failure keeps the in-memory messageModel.
				temp = new MessageModel(new JSONObject(tipMode.getJson()));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(temp!=null){
				messageModel =temp;
			}
			messageModel.setTitle(tipTitle);
			try {
				tipMode.setJson(messageModel.potting());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Delete then save replaces the stored record with the updated JSON.
			TempTipDBManager.getManager().deleteTempTip();
			TempTipDBManager.getManager().saveTempTipModel(tipMode);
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

	/**
	 * Edit-mode form: the parent carries no assets; each item gets its own asset list with keys
	 * large:i, main:i, thumbnail:i and metadata with :i, stored in map under a fresh id that the
	 * child also carries.
	 */
	private MediaIdentifierModel getMovieTvMediaIdentifierModel(Map<Long,List<AssetUploadModel>> map,long localId2, String textContent, String textName, ArrayList<MovieAndTvModel>movieTvList) {
		MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
		mediaIdentifierModel.setLocalid(localId2);
		mediaIdentifierModel.setlMediaClass(Constants.MEDIACLASS_MOVIE);
		mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_TMDB_MOVIE);
		mediaIdentifierModel.setType("o");
		mediaIdentifierModel.setCaption(textContent);
		mediaIdentifierModel.setName(textName);

		if(movieTvList.size()>0){
			for(int i=0;i<movieTvList.size();i++){
				List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
				
				MediaIdentifierModel mediaIdentifierModel2 = new MediaIdentifierModel();
				mediaIdentifierModel2.setLocalid(localId2);
				mediaIdentifierModel2.setlMediaClass(Constants.MEDIACLASS_MOVIE);
				mediaIdentifierModel2.setlMediaType(Constants.MEDIATYPE_TMDB_MOVIE);
				mediaIdentifierModel2.setType("o");
				mediaIdentifierModel2.setCaption(textContent);
				mediaIdentifierModel2.setName(textName);

				if(movieTvList.get(i).movie!=null){
					mediaIdentifierModel2.setLargeURL(""+movieTvList.get(i).movie.getId());
				}else{
					mediaIdentifierModel2.setLargeURL(""+movieTvList.get(i).tv.getId());
				}
				AssetUploadModel assetUploadModel4 = new AssetUploadModel();
				assetUploadModel4.setKey("large:"+i);
				if(movieTvList.get(i).movie!=null){
					assetUploadModel4.setValue(""+movieTvList.get(i).movie.getId());
				}else{
					assetUploadModel4.setValue(""+movieTvList.get(i).tv.getId());
				}
				assetUploadModel4.setContentType(Constants.UPLOAD_MOVIE_URL_CONTENTYPE);
				assetUploadModel4.setTypes(Constants.MEDIACLASS_MOVIE);
				assetUploadModelList.add(assetUploadModel4);
				
				
				if(movieTvList.get(i).movie!=null){
					mediaIdentifierModel2.setMainURL(movieTvList.get(i).movie.getPage_img_url());
				}else{
					mediaIdentifierModel2.setMainURL(movieTvList.get(i).tv.getPage_img_url());
				}
				AssetUploadModel assetUploadModel5 = new AssetUploadModel();
				assetUploadModel5.setKey("main:"+i);
				if(movieTvList.get(i).movie!=null){
					assetUploadModel5.setValue(""+movieTvList.get(i).movie.getPage_img_url());
				}else{
					assetUploadModel5.setValue(""+movieTvList.get(i).tv.getPage_img_url());
				}
				assetUploadModel5.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel5.setTypes(Constants.MEDIACLASS_MOVIE);
				assetUploadModelList.add(assetUploadModel5);
				
				if(movieTvList.get(i).movie!=null){
					mediaIdentifierModel2.setThumbnailURL(movieTvList.get(i).movie.getPage_img_url());
				}else{
					mediaIdentifierModel2.setThumbnailURL(movieTvList.get(i).tv.getPage_img_url());
				}
				AssetUploadModel assetUploadModel6 = new AssetUploadModel();
				assetUploadModel6.setKey("thumbnail:"+i);
				if(movieTvList.get(i).movie!=null){
					assetUploadModel6.setValue(""+movieTvList.get(i).movie.getPage_img_url());
				}else{
					assetUploadModel6.setValue(""+movieTvList.get(i).tv.getPage_img_url());
				}
				assetUploadModel6.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel6.setTypes(Constants.MEDIACLASS_MOVIE);
				assetUploadModelList.add(assetUploadModel6);
				
				AssetMovieModel movieModel2 = new AssetMovieModel();
				if(movieTvList.get(i).movie!=null){
					movieModel2.setId(""+movieTvList.get(i).movie.getId());
					movieModel2.setS1(movieTvList.get(i).movie.getTitle());	
					movieModel2.setS2(movieTvList.get(i).movie.getRelease_date());
					if(movieTvList.get(i).movieDetail!=null){
						movieModel2.setS3(movieTvList.get(i).movieDetail.getYoutube_source());
						movieModel2.setS4(movieTvList.get(i).movieDetail.getOverview());
					}
					movieModel2.setTypes("tm");
				}else{
					movieModel2.setId(""+movieTvList.get(i).tv.getId());
					movieModel2.setS1(movieTvList.get(i).tv.getName());	
					movieModel2.setS2(movieTvList.get(i).tv.getFirst_air_date());
					if(movieTvList.get(i).tvDetail!=null){
						movieModel2.setS3(movieTvList.get(i).tvDetail.getYouTube_key());
						movieModel2.setS4(movieTvList.get(i).tvDetail.getOverview());
						movieModel2.setS5(movieTvList.get(i).tvDetail.getFirst_air_date());
					}
					movieModel2.setTypes("tm");
				}
				mediaIdentifierModel2.setAssetMovieModel(movieModel2);
						
				AssetUploadModel assetUploadModel7 = new AssetUploadModel();
				assetUploadModel7.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA+":"+i);
				try {
					assetUploadModel7.setValue(movieModel2.potting().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				assetUploadModel7.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				assetUploadModelList.add(assetUploadModel7);
				// The new id is the current time in milliseconds, moved past any id already in
				// map. It replaces the shared page id set on the child above.
				Long newLocalId = System.currentTimeMillis();
				// At time 5000 with 5000 already a key the id becomes 5001, so children built in
				// one millisecond get 5000, 5001, 5002.
				while(map.containsKey(newLocalId)){
					newLocalId++;
				}
				map.put(newLocalId, assetUploadModelList);
				mediaIdentifierModel2.setLocalid(newLocalId);
			    mediaIdentifierModel.getMediaIdentifierModelList().add(mediaIdentifierModel2);
			}
		}
		
		return mediaIdentifierModel;
	}
	
	/**
	 * Edit-mode form for tracks: each track's four entries go into map under its own id, and the
	 * child carries that id and the song model.
	 */
	private MediaIdentifierModel getMusicMediaIdentifierModel(Map<Long,List<AssetUploadModel>> map,long localId2, String textContent, String textName, ArrayList<ItunesSearchMusic>musicList) {
		MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
		mediaIdentifierModel.setLocalid(localId2);
		mediaIdentifierModel.setlMediaClass(Constants.MEDIACLASS_MUSIC);
		mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_ITUNES_SONG);
		mediaIdentifierModel.setType("o");
		mediaIdentifierModel.setCaption(textContent);
		mediaIdentifierModel.setName(textName);

		if(musicList.size()>0){
			for(int i=0;i<musicList.size();i++){
				List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
				
				MediaIdentifierModel mediaIdentifierModel2 = new MediaIdentifierModel();
				mediaIdentifierModel2.setLocalid(localId2);
				mediaIdentifierModel2.setlMediaClass(Constants.MEDIACLASS_MUSIC);
				mediaIdentifierModel2.setlMediaType(Constants.MEDIATYPE_ITUNES_SONG);
				mediaIdentifierModel2.setType("o");
				mediaIdentifierModel2.setCaption(textContent);
				mediaIdentifierModel2.setName(textName);

				mediaIdentifierModel.setLargeURL(""+musicList.get(i).getTrackId());
				AssetUploadModel assetUploadModel10 = new AssetUploadModel();
				assetUploadModel10.setKey("large:"+i);
				assetUploadModel10.setValue(""+musicList.get(i).getTrackId());
				assetUploadModel10.setContentType(Constants.UPLOAD_MUSIC_URL_CONTENTYPE);
				assetUploadModel10.setTypes(Constants.MEDIACLASS_MUSIC);
				assetUploadModelList.add(assetUploadModel10);
				
				
				mediaIdentifierModel.setMainURL(musicList.get(i).getArtworkUrl60());
				AssetUploadModel assetUploadModel7 = new AssetUploadModel();
				assetUploadModel7.setKey("main:"+i);
				assetUploadModel7.setValue(musicList.get(i).getArtworkUrl60());
				assetUploadModel7.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel7.setTypes(Constants.MEDIACLASS_MUSIC);
				assetUploadModelList.add(assetUploadModel7);
				
				
				mediaIdentifierModel.setThumbnailURL(musicList.get(i).getArtworkUrl30());
				AssetUploadModel assetUploadModel8 = new AssetUploadModel();
				assetUploadModel8.setKey("thumbnail:"+i);
				assetUploadModel8.setValue(musicList.get(i).getArtworkUrl30());
				assetUploadModel8.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel8.setTypes(Constants.MEDIACLASS_MUSIC);
				assetUploadModelList.add(assetUploadModel8);
				
				
				AssetSongModel musicModel2 = new AssetSongModel();
				musicModel2.setId(""+musicList.get(i).getTrackId());
				musicModel2.setS1(musicList.get(i).getArtistName());	
				musicModel2.setS2(musicList.get(i).getTrackName());
				musicModel2.setS3(musicList.get(i).getCollectionName());	
				musicModel2.setS4(musicList.get(i).getReleaseDate());
				musicModel2.setS5(musicList.get(i).getPreviewUrl());
				musicModel2.setS6(musicList.get(i).getTrackViewUrl());
				musicModel2.setTypes("is");
				mediaIdentifierModel2.setAssetSongModel(musicModel2);
				
				AssetUploadModel assetUploadModel9 = new AssetUploadModel();
				assetUploadModel9.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA+":"+i);
				try {
					assetUploadModel9.setValue(musicModel2.potting().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				assetUploadModel9.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				assetUploadModelList.add(assetUploadModel9);
				
				// Same id rule as the movie builder: the first free key at or after the current
				// time.
				Long newLocalId = System.currentTimeMillis();
				while(map.containsKey(newLocalId)){
					newLocalId++;
				}
				map.put(newLocalId, assetUploadModelList);
				mediaIdentifierModel2.setLocalid(newLocalId);
			    mediaIdentifierModel.getMediaIdentifierModelList().add(mediaIdentifierModel2);
			}
		}
		
		return mediaIdentifierModel;
	}
	
	/**
	 * Edit-mode form for books: each book's five entries, graphicinfo included, go into map under
	 * its own id.
	 */
	private MediaIdentifierModel getBookMediaIdentifierModel(Map<Long,List<AssetUploadModel>> map,long localId2, String textContent, String textName, ArrayList<BookItem>bookList) {
		MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
		mediaIdentifierModel.setLocalid(localId2);
		mediaIdentifierModel.setlMediaClass(Constants.MEDIACLASS_BOOK);
		mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_AMAZON_BOOK);
		mediaIdentifierModel.setType("o");
		mediaIdentifierModel.setCaption(textContent);

		if(bookList.size()>0){
			for(int i=0;i<bookList.size();i++){
				List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();

				MediaIdentifierModel mediaIdentifierModel2 = new MediaIdentifierModel();
				mediaIdentifierModel2.setLocalid(localId2);
				mediaIdentifierModel2.setlMediaClass(Constants.MEDIACLASS_BOOK);
				mediaIdentifierModel2.setlMediaType(Constants.MEDIATYPE_AMAZON_BOOK);
				mediaIdentifierModel2.setType("o");
				mediaIdentifierModel2.setCaption(textContent);

				mediaIdentifierModel2.setLargeURL(""+bookList.get(i).getAsin());
				mediaIdentifierModel2.setlHigh(bookList.get(i).getLargeImageHeight());
				mediaIdentifierModel2.setlWidth(bookList.get(i).getLargeImageWidth());
				AssetUploadModel assetUploadModel4 = new AssetUploadModel();
				assetUploadModel4.setKey("large:"+i);
				assetUploadModel4.setValue(bookList.get(i).getAsin());
				assetUploadModel4.setContentType(Constants.UPLOAD_BOOK_URL_CONTENTYPE);
				assetUploadModel4.setTypes(Constants.MEDIACLASS_BOOK);
				assetUploadModelList.add(assetUploadModel4);
				
				
				mediaIdentifierModel2.setMainURL(bookList.get(i).getMediumImageURL());
				mediaIdentifierModel2.setmHigh(bookList.get(i).getMediumImageHeight());
				mediaIdentifierModel2.setmWidth(bookList.get(i).getMediumImageWidth());
				AssetUploadModel assetUploadModel5 = new AssetUploadModel();
				assetUploadModel5.setKey("main:"+i);
				assetUploadModel5.setValue(bookList.get(i).getMediumImageURL());
				assetUploadModel5.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel5.setTypes(Constants.MEDIACLASS_BOOK);
				assetUploadModelList.add(assetUploadModel5);
				
				
				mediaIdentifierModel2.setThumbnailURL(bookList.get(i).getSmallImageURL());
				mediaIdentifierModel2.settHigh(bookList.get(i).getSmallImageHeight());
				mediaIdentifierModel2.settWidth(bookList.get(i).getSmallImageWidth());
				AssetUploadModel assetUploadModel6 = new AssetUploadModel();
				assetUploadModel6.setKey("thumbnail:"+i);
				assetUploadModel6.setValue(bookList.get(i).getSmallImageURL());
				assetUploadModel6.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel6.setTypes(Constants.MEDIACLASS_BOOK);
				assetUploadModelList.add(assetUploadModel6);
				
				
				AssetBookModel bookModel2 = new AssetBookModel();
				bookModel2.setId(bookList.get(i).getAsin());
				bookModel2.setS1(bookList.get(i).getTitle());	
				bookModel2.setS2(bookList.get(i).getAuthor());
				if(bookList.get(i).getDetail()!=null){
					bookModel2.setS3(bookList.get(i).getDetail().getIsbn());	
					bookModel2.setS4(bookList.get(i).getDetail().getContent());
				}
				bookModel2.setS5(bookList.get(i).getDetailPageURL());
				bookModel2.setTypes("ab");
				mediaIdentifierModel2.setAssetBookModel(bookModel2);
				
				AssetUploadModel assetUploadModel7 = new AssetUploadModel();
				assetUploadModel7.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA+":"+i);
				try {
					assetUploadModel7.setValue(bookModel2.potting().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				assetUploadModel7.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				assetUploadModelList.add(assetUploadModel7);
				
				AssetUploadModel assetUploadModel9 = new AssetUploadModel();
				Graphicinfo graphicinfo2 = new Graphicinfo();
				graphicinfo2.setLh(bookList.get(i).getLargeImageHeight());
				graphicinfo2.setLw(bookList.get(i).getLargeImageWidth());
				graphicinfo2.setMh(bookList.get(i).getMediumImageHeight());
				graphicinfo2.setMw(bookList.get(i).getMediumImageWidth());
				graphicinfo2.setTh(bookList.get(i).getSmallImageHeight());
				graphicinfo2.setTw(bookList.get(i).getSmallImageWidth());
				assetUploadModel9.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO+":"+i);
				assetUploadModel9.setValue(graphicinfo2.potting().toString());
				assetUploadModel9.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				assetUploadModelList.add(assetUploadModel9);
				
				// Same id rule: the first free key at or after the current time.
				Long newLocalId = System.currentTimeMillis();
				while(map.containsKey(newLocalId)){
					newLocalId++;
				}
				map.put(newLocalId, assetUploadModelList);
				mediaIdentifierModel2.setLocalid(newLocalId);
			    mediaIdentifierModel.getMediaIdentifierModelList().add(mediaIdentifierModel2);
			}
		}
		
		return mediaIdentifierModel;
	}
	
	/**
	 * Edit-mode form for products: the parent always uses the generic product type, while each
	 * child's type and metadata follow its own media type, "mp" or otherwise.
	 */
	private MediaIdentifierModel getProductMediaIdentifierModel(Map<Long,List<AssetUploadModel>> map, long localId2, String textContent, ArrayList<ProductSearch> productList) {
		
		
		MediaIdentifierModel mediaIdentifierModel = new MediaIdentifierModel();
		mediaIdentifierModel.setLocalid(localId2);
		mediaIdentifierModel.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
		mediaIdentifierModel.setlMediaType(Constants.MEDIATYPE_PRODUCT);
		mediaIdentifierModel.setType("o");
		mediaIdentifierModel.setCaption(textContent);
		if(productList.size()>0){
			for(int i=0;i<productList.size();i++){
				List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();

				MediaIdentifierModel mediaIdentifierModel2 = new MediaIdentifierModel();
				mediaIdentifierModel2.setLocalid(localId2);
				mediaIdentifierModel2.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
				mediaIdentifierModel2.setType("o");
				mediaIdentifierModel2.setCaption(textContent);
				mediaIdentifierModel2.setLargeURL(productList.get(i).getProductID());
				if(productList.get(i).getProductList()!=null&&productList.get(i).getProductList().size()>0){
					List<ExternalLink> tempList = new ArrayList<ExternalLink>();
					for(Product product : productList.get(i).getProductList()){
						ExternalLink link = new ExternalLink();
						link.setExternalUrl(product.getPurchaseURL()==null?"":product.getPurchaseURL());
						link.setTextName(product.getProductVendor()==null?"":product.getProductVendor());
						link.setPrice(product.getPrice()==null?"":product.getPrice());
						tempList.add(link);
					}
					mediaIdentifierModel2.setExternalLinkList(tempList);
				}
				AssetUploadModel assetUploadModel4 = new AssetUploadModel();
				assetUploadModel4.setKey("large:"+i);
				assetUploadModel4.setValue(productList.get(i).getProductID());
				String mediaType = productList.get(i).getMediaType();
				if(!TextUtils.isEmpty(mediaType) && mediaType.equalsIgnoreCase("mp")){
					assetUploadModel4.setContentType(Constants.UPLOAD_MP_PRODUCT_CONTENT_TYPE);
					assetUploadModel4.setTypes(mediaType);
				}else{
					assetUploadModel4.setContentType(Constants.UPLOAD_LPRODUCT_URL_CONTENTYPE);
					assetUploadModel4.setTypes(Constants.MEDIACLASS_PRODUCT);
				}
				assetUploadModelList.add(assetUploadModel4);
				
				
				mediaIdentifierModel2.setMainURL(productList.get(i).getMainURL());
				AssetUploadModel assetUploadModel5 = new AssetUploadModel();
				assetUploadModel5.setKey("main:"+i);
				assetUploadModel5.setValue(productList.get(i).getMainURL());
				assetUploadModel5.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel5.setTypes(Constants.MEDIACLASS_PRODUCT);
				assetUploadModelList.add(assetUploadModel5);
				
				
				mediaIdentifierModel2.setThumbnailURL(productList.get(i).getThumbanailURL());
				AssetUploadModel assetUploadModel6 = new AssetUploadModel();
				assetUploadModel6.setKey("thumbnail:"+i);
				assetUploadModel6.setValue(productList.get(i).getThumbanailURL());
				assetUploadModel6.setContentType(Constants.UPLOAD_URL_CONTENTYPE);
				assetUploadModel6.setTypes(Constants.MEDIACLASS_PRODUCT);
				assetUploadModelList.add(assetUploadModel6);
				
				
				AssetProductModel assetProductModel2 = new AssetProductModel();
				assetProductModel2.setId(productList.get(i).getProductID());
				if(!TextUtils.isEmpty(productList.get(i).promoterShopName)){
					assetProductModel2.setS1(productList.get(i).promoterShopName);
					}else{
					assetProductModel2.setS1(productList.get(i).getSearchProvider());
					}
				assetProductModel2.setS2(""+productList.get(i).getProductList().get(0).getPrice());
				assetProductModel2.setS3(productList.get(i).getTitle());	
				assetProductModel2.setS4(productList.get(i).getDescription());
				assetProductModel2.setS5(productList.get(i).getProductList().get(0).getPurchaseURL());
				if(!TextUtils.isEmpty(mediaType) && mediaType.equalsIgnoreCase("mp")){
						mediaIdentifierModel2.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
						mediaIdentifierModel2.setlMediaType(mediaType);
						assetProductModel2.setTypes(mediaType);
					}else{
						mediaIdentifierModel2.setlMediaClass(Constants.MEDIACLASS_PRODUCT);
						mediaIdentifierModel2.setlMediaType(Constants.MEDIATYPE_PRODUCT);
						assetProductModel2.setTypes("tp");
					}
				mediaIdentifierModel2.setAssetProductModel(assetProductModel2);
						
				AssetUploadModel assetUploadModel7 = new AssetUploadModel();
				assetUploadModel7.setKey(Constants.MEDIA_UPLOAD_KEY_METADATA+":"+i);
				try {
					assetUploadModel7.setValue(assetProductModel2.potting().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				assetUploadModel7.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
				assetUploadModelList.add(assetUploadModel7);
				// Same id rule: the first free key at or after the current time.
				Long newLocalId = System.currentTimeMillis();
				while(map.containsKey(newLocalId)){
					newLocalId++;
				}
				map.put(newLocalId, assetUploadModelList);
				mediaIdentifierModel2.setLocalid(newLocalId);
			    mediaIdentifierModel.getMediaIdentifierModelList().add(mediaIdentifierModel2);
			    if(!TextUtils.isEmpty(productList.get(i).promoterId)){
			    mediaIdentifierModel2.setPromoterId(productList.get(i).promoterId);
			    mediaIdentifierModel2.setPromoterShopName(productList.get(i).promoterShopName);
			    }
			}
		}
		
		return mediaIdentifierModel;
	}
	
}
