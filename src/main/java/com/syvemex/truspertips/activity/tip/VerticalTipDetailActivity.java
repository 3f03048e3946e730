/*
 * Shows one tip as a scrolling two-column list and drives everything the screen can do with it.
 * The tip comes from intent extras, from a large-data key, from a deep-link path, or from a server
 * fetch. updateMessageData then flattens it into the VerticalTipModel rows in tipModels, which are
 * the header, media, product headers, info, comments section, an optional native ad and related
 * tips. Once those rows exist, comments, related-tip pages and ads load asynchronously and insert
 * into the same list at positions computed from the marker rows. Local broadcasts add comments and
 * seed popups. App-indexing start and end calls bracket the visible session.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.share.SynchronousShareActivity;
import com.syvemex.truspertips.activity.share.TipShareActivity;
import com.syvemex.truspertips.adpater.CommentsRecyclerAdapter;
import com.syvemex.truspertips.adpater.tip.SuperVerticalTipAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.addtip.TipQuotaData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.appconfig.objects.CampaignPresentationMode;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.BlockService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.VerticalTipModel;
import com.syvemex.truspertips.model.VerticalTipModel.TYPE;
import com.syvemex.truspertips.receiver.AddTipCommentsReceiver;
import com.syvemex.truspertips.receiver.FloatSeedChangeReceiver;
import com.syvemex.truspertips.utils.AdRequest;
import com.syvemex.truspertips.utils.AdRequestBatchLoadHelper;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.ToastUtil;
import com.syvemex.truspertips.utils.ToolbarBehavior;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.CustomLinkMovementMethod;
import com.syvemex.truspertips.utils.helper.TipLikeLogicHelper;
import com.syvemex.truspertips.utils.helper.TipMoreOptionHelper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.AspectRatioImageView;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.CommentToolbar;
import com.syvemex.truspertips.widget.CommentsSectionViewInVerticalTip;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.FloatSeedView;
import com.syvemex.truspertips.widget.custom.TaggedProductView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.PopupSaveTipHint;
import com.syvemex.truspertips.widget.popupWindows.SharePopupWindow;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import im.ene.toro.CacheManager;
import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every bar button, the load-more listener for related-tip
 * paging, and the callback target for the comments adapter and comment toolbar. It also acts as
 * the tip-state listener, and its update() redraws the whole list.
 */
public class VerticalTipDetailActivity extends BasicActivity implements View.OnClickListener,
        PullLoadMoreRecyclerView.PullLoadMoreListener, CommentsRecyclerAdapter.Callback, CommentToolbar.Callback,TipMoreOptionHelper.UpdateTipStateListener {
    private static final String TAG = "VerticalTipDetailActivity";
    /**
     * Number of related tips asked for per page, sent as "n". A page shorter than this ends
     * paging. It is also added to the row count to bound the related-ad load range.
     */
    private static final int PAGE_SIZE = 20;


    /**
     * The message id is appended to this as a path segment to form the app-indexing URI.
     * getTipDetail and onStop build it the same way so that the start and end calls describe the
     * same action.
     */
    private static final Uri BASE_APP_URI = Uri.parse("android-app://com.syvemex.truspertips/com.syvemex.trusper/tip?tid=");

    /**
     * Passed to startActivityForResult when publishing goes straight to SynchronousShareActivity.
     * onActivityResult then forwards that screen's extras as this screen's result.
     */
    private static final int REQUEST_SHARE_TIP = 6000;
    /**
     * Only read in onActivityResult. A successful result with this code replays a click on the
     * publish text button.
     */
    private static final int REQUEST_SHARE_EDIT_TIP = 7000;

    /**
     * The tip being shown. It stays null until it arrives with the intent or from getTipDetail, so
     * click handlers and other helpers check it before use.
     */
    private MessageData messageData;
    private CampaignPresentationMode campaignPresentationMode;
    private boolean isInformationalTip;
    /**
     * True when launched to add a tip. initData also sets it when the tip arrived with the intent.
     * While true, there are no ads, no related tips and no paging.
     */
    private boolean isPreview;
    /**
     * Stays -1 when the extra is absent and for deep links. It selects the attach, apply, add and
     * edit behaviours.
     */
    private int launchType;
    /**
     * Sort key of the last related tip received. It is sent as "a" so the next page continues
     * after it, and stays null until the first page arrives.
     */
    private String lastTipSortKey;

    private TipLikeLogicHelper mTipLikeLogicHelper;

    // region: Views

    private PullLoadMoreRecyclerView recyclerView;

    private CommentToolbar toolBar;
    private View topHeaderView;
    private FrameLayout topImageFrameLayout;
    private AspectRatioImageView topImageView;
    private TextView topTipTitleView;

    private View backView;
    private TextView shareView;
    private TextView likeView;
    private View moreView;
    private TextView pickBtn;
    private ImageView itWorksBtn;

    private FloatSeedView floatSeedView;

    private View normalTipsDetailBar;
    private View informationalTipBar;
    private View skipEnd;
    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private TextView comment_title_left_text;
    private TextView comment_title_right_text;
    private TextView comment_title_text;
    private BadgeView badgeView;

    // endregion: Views

    // region: rich tip media

    private List<VerticalTipModel> tipModels = new ArrayList<>();
    /**
     * getActivity() returns this, so the handler is bound to the activity at field initialisation.
     * Response handlers and the cart-count post use it, and onDestroy clears its pending
     * callbacks.
     */
    private MyHandler handler = new MyHandler(getActivity());

    private SuperVerticalTipAdapter adapter;
    private GoogleApiClient mClient;
    private GridLayoutManager mLayoutManager;
    private TipMoreOptionHelper tipMoreOptionHelper;
    /**
     * Set from the intent, or forced to true in initData when this tip id is in the configured
     * hide list. Either way it drops the comments section row.
     */
    protected boolean hideComments = false;
    /**
     * The single comments-section row. Assigning null removes comments from the layout, which
     * happens in preview-with-data, informational and hidden-comment modes. getTipComments and
     * getProperInsertPositionForAd both test it for null.
     */
    private VerticalTipModel commentsSectionModel = new VerticalTipModel(TYPE.TYPE_COMMENT_SECTION);
    /**
     * Reused on every rebuild. Its hideTipTitle flag is reset and then set again depending on
     * whether the first media item becomes the top image.
     */
    private VerticalTipModel headerModel = new VerticalTipModel(TYPE.TYPE_COMMON_HEADER);

    // endregion

    // region: publish tip

    private SharePopupWindow sharePopupWindow;
    private PopupSaveTipHint popupSaveTipHint;

    // endregion

    private AddTipCommentsReceiver commentReceiver = new AddTipCommentsReceiver() {
        @Override
        protected void addTipComment(Intent intent, long tipID, long messageID, MessageData messageData) {

            // Broadcasts missing a positive tip id, a positive message id or a message are
            // ignored, as are broadcasts whose tipID is not this screen's tip.
            if (tipID > 0 && tipID == tipId && messageID > 0 && messageData != null) {

                // Only the comment at index 0 is compared. A broadcast whose body equals that
                // comment's body is dropped, while any other comment is added and the one comments
                // row is redrawn.
                List<MessageData> list = adapter.getCommentsList();
                if (list.size() > 0) {
                    MessageData msg = list.get(0);
                    if (msg.getBody() != null && msg.getBody().equals(messageData.getBody())) {
                        // 防止重复评论
                        return;
                    }
                }

                adapter.addComment(messageData);
                // The adapter is given the model rather than an index, so the redraw still targets
                // the comments row after ads or related tips have shifted positions.
                adapter.notifyItemChanged(commentsSectionModel);
            }

        }
    };

    /**
     * Shows the floating seed popup once. It requires the broadcast's tip id to equal tipId, a
     * positive seed count and a non-empty user name. The view may still be null if a broadcast
     * arrives before initView.
     */
    private FloatSeedChangeReceiver floatSeedChangeReceiver = new FloatSeedChangeReceiver() {
        @Override
        protected void onSeedChange(Intent intent, int seeds, String userName) {
            if (tipId == intent.getLongExtra(Constants.INTENT_TIP_ID, 0)
                    && seeds > 0
                    && !TextUtils.isEmpty(userName)) {

                if (floatSeedView != null) {
                    floatSeedView.showOnce(userName, String.valueOf(seeds));
                }
            }
        }
    };

    /**
     * Filled from the deep-link path, the "tipId" extra, or the message id, in that order of
     * preference. It stays -1 when none is present.
     */
    private long tipId;
    private UserModel userModel;
    /**
     * The one detail-page ad row. extraObj holds the loaded NativeAd, and addFBAd refuses to
     * insert it twice by checking tipModels.contains.
     */
    private VerticalTipModel fbAdModel = new VerticalTipModel(TYPE.TYPE_FAN_ADS);
    /**
     * Marks the start of the related-tips section. Related ad positions are relative to its index
     * in tipModels.
     */
    private VerticalTipModel relatedTipHeader = new VerticalTipModel(VerticalTipModel.TYPE.TYPE_RELATED_TIP_HEADER);
    /**
     * Starts true. It is cleared for informational tips, previews, tips with MP products, a failed
     * ad-config check, or a parse error. addFBAd checks it again before inserting.
     */
    private boolean isAdEnabled = true;
    /**
     * The "ps" string from the ad config. It is handed to produceRandomPositionWith to pick the ad
     * row position.
     */
    private String suggestedAdPosition;

    /**
     * Created only when related-tips ad config parses with a key and a non-empty position array.
     * Callers therefore null-check it before loading, inserting or resetting.
     */
    private AdRequestBatchLoadHelper relatedAdLoadHelper;

    //region: Show Product Tags When Click Tag Description
    @Deprecated
    public CustomLinkMovementMethod mLinkMovementMethod = new CustomLinkMovementMethod();
    /**
     * Handles link taps inside web content and returns true in every case, so the WebView never
     * navigates itself. Empty links are swallowed. "productId:" links scroll to the matching
     * product row, and MuselyHelper gets the next chance. Anything else opens with ACTION_VIEW.
     */
    public WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String href) {
            if (TextUtils.isEmpty(href)) {
                return true;
            }

            if(TrusperUtils.startsWithIgnoreCase(href, "productId:")) {
                // Drops the 10-character "productId:" prefix, so "productId:123" becomes "123". If
                // no product row matches, the link falls through to the other handlers.
                String productId = href.substring(10);
                if(jumpToProductPage(productId)) {
                    return true;
                }
            }

            if (com.syvemex.truspertips.utils.MuselyHelper.handleMuselyWebLink(getContext(), href)) {
                return true;
            }


            Uri uri = Uri.parse(href);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Tags the view intent with this package name. A missing handler activity is only
            // logged, and true is still returned.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("URLSpan", "Activity was not found for intent, " + intent.toString());
            }
            return true;
        }
    };
    //endregion

    // region: lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Deep-link path: a path like "/123" loses its leading slash and parses to 123. If that
        // yields nothing positive, the "tipId" extra is the fallback. The other mode fields keep
        // their defaults.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // view deep link
            Uri data = getIntent().getData();
            if (!TextUtils.isEmpty(data.getPath())) {
                tipId = Long.parseLong(data.getPath().substring(1));
            }
            if (tipId <= 0) {
                tipId = getIntent().getLongExtra("tipId", -1);
            }
        } else {
            // Normal launch path: every mode flag is read from extras here, before super.onCreate
            // runs.
            messageData = (MessageData) getIntent().getSerializableExtra("message");
            tipId = getIntent().getLongExtra("tipId", -1);
            isInformationalTip = getIntent().getBooleanExtra("informationTip", false);
            campaignPresentationMode = (CampaignPresentationMode) getIntent().getSerializableExtra("CAMPAIGN_PRESENTATION_MODE");
            launchType = getIntent().getIntExtra(Constants.INTENT_LAUNCH_TYPE, -1);
            hideComments = getIntent().getBooleanExtra("hideComments", false);

            String tipKey = getIntent().getStringExtra(Constants.INTENT_TIP_KEY);
            // When the tip was too large to pass as an extra, the caller stored it under a key and
            // this looks it up instead. The share button stores tips the same way.
            if (messageData == null && !TextUtils.isEmpty(tipKey)) {
                messageData = getLargeMessageDataOnce(tipKey);
            }

            if (messageData != null) {
                // Dummy media is stripped before any rows are built. When no "tipId" extra was
                // given (-1), the message's own id becomes tipId.
                messageData.removeDummyMedia(null);
                if (tipId < 0) {
                    tipId = messageData.getMessageID();
                }
            }
        }


        // Only the add launch type counts as preview here. initData may also switch preview on
        // later.
        if (launchType == Constants.LAUNCH_TYPE_ADD) {
            isPreview = true;
            GlobalAnalytics.getInstance().log("ADD_TIP_PREVIEW");
        } else {
            isPreview = false;
        }

        // The layout is set and every intent field parsed before super.onCreate, so both are ready
        // for anything that call triggers.
        setContentView(R.layout.activity_vertical_tip_detail);
        super.onCreate(savedInstanceState);

        // The client is connected in onStart and disconnected in onStop. The indexing start in
        // getTipDetail and the end in onStop use it.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();

        // Both receivers are unregistered in onDestroy. Each receiver filters broadcasts by this
        // screen's tipId.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(commentReceiver, new IntentFilter("ADD_TIP_COMMENT"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(floatSeedChangeReceiver, new IntentFilter("FLOAT_SEED_CHANGE"));

        // A URLSpan whose URL starts with "productId:" scrolls to the product row when one
        // matches. Otherwise any ClickableSpan runs its own onClick. Spans of other types return
        // false.
        mLinkMovementMethod.setSpanProxy(ClickableSpan.class, new CustomLinkMovementMethod.SpanProxy() {
            @Override
            public boolean proxySpan(Object span, View widget) {
                String url = null;
                if (span instanceof URLSpan) {
                    url = ((URLSpan) span).getURL();
                    if (!TextUtils.isEmpty(url)
                            && TrusperUtils.startsWithIgnoreCase(url, "productId:")) {
                        url = url.substring(10);
                        if (jumpToProductPage(url)) {
                            return true;
                        }
                    }
                }

                if (span instanceof ClickableSpan) {
                    ((ClickableSpan) span).onClick(widget);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Searches tipModels for the first product or multi-product row whose media identifier
     * contains the id, then scrolls to that row's adapter position. It returns false for an empty
     * id, no match, an unbuilt adapter or view, or position -1, so callers can fall back.
     */
    private boolean jumpToProductPage(String productId) {
        if (!TextUtils.isEmpty(productId)) {
            int position;
            VerticalTipModel jumpModel = null;
            for (int i = 0; i < tipModels.size(); i++) {
                VerticalTipModel verticalTipModel = tipModels.get(i);
                if (verticalTipModel.getMediaIdentifier() != null) {
                    if ((TYPE.TYPE_PRODUCT.equals(verticalTipModel.getPageType()) ||
                            TYPE.TYPE_MULTI_PRODUCT.equals(verticalTipModel.getPageType())) &&
                            verticalTipModel.getMediaIdentifier().hasMPProduct(productId)) {
                        jumpModel = verticalTipModel;
                        break;
                    }
                }
            }
            if (jumpModel != null && adapter != null && recyclerView != null) {
                position = adapter.getAdapterPosition(jumpModel);
                if (position > -1) {
                    recyclerView.getRecyclerView().scrollToPosition(position);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Skipped in preview. Product ids and names are logged as bracketed lists such as "[a, b]", or
     * as "[]" when the tip has none. Topic fields are only added when messageData is known.
     */
    private void trackingViewTipDetailEvent() {
        if (!isPreview) {
            Map<String, String> analyticsData = new HashMap<>();
            String from = getIntent().getStringExtra("from");
            if (!TextUtils.isEmpty(from)) {
                analyticsData.put("From", from);
            }
            analyticsData.put("Tip ID", tipId + "");
            if (this.messageData != null) {
                analyticsData.put("Has MP Product", String.valueOf(this.messageData.hasMPProduct()));
                HashMap<String, String> logInfo = this.messageData.getMPProductsLogInfo();
                if (logInfo.size() > 0) {
                    analyticsData.put("Product ID", Arrays.toString(logInfo.keySet().toArray()));
                    analyticsData.put("Products", Arrays.toString(logInfo.values().toArray()));
                } else {
                    analyticsData.put("Product ID", "[]");
                    analyticsData.put("Products", "[]");
                }

                analyticsData.put("Topic ID", String.valueOf(this.messageData.getTopicID()));
                // The topic is joined with the sub-category when one exists. For example, "A" and
                // "B" give "A|B", while "A" with an empty sub-category gives "A".
                analyticsData.put("Topic Name", String.format("%s%s", messageData.getDeprecated(), TextUtils.isEmpty(messageData.getSubCategory()) ? "" : "|" + messageData.getSubCategory()));
                analyticsData.put("Root Topic ID", String.valueOf(this.messageData.getlTopicID()));
                analyticsData.put("Root Topic Name", messageData.getDeprecated());
            }

            GlobalAnalytics.getInstance().log("VIEW_TIP_DETAIL", analyticsData);
        }
    }

    /**
     * Finds and configures the views and the keyboard-aware toolbar. It then chooses one of three
     * top-bar layouts (informational, preview, normal) from the flags parsed in onCreate.
     */
    @Override
    protected void initView() {

        topHeaderView = findViewById(R.id.top_header_view);
        topImageFrameLayout = (FrameLayout) findViewById(R.id.top_image_container);
        topImageView = (AspectRatioImageView) findViewById(R.id.top_image);
        // The top image is sized against the full screen width, so its height follows the image
        // aspect ratio.
        topImageView.setFixedWidth(getResources().getDisplayMetrics().widthPixels);
        topTipTitleView = (TextView) findViewById(R.id.top_tip_title);

        informationalTipBar = findViewById(R.id.information_title_bar);
        comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
        comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
        ((RelativeLayout.LayoutParams) comment_title_right.getLayoutParams()).setMargins(0, 2, 0, 0);

        comment_title_left_text = (TextView) findViewById(R.id.comment_title_left_text);
        comment_title_right_text = (TextView) findViewById(R.id.comment_title_right_text);
        comment_title_text = (TextView) findViewById(R.id.comment_title_text);
        // The cart badge hangs off the right title icon and starts hidden. getCartCount reveals it
        // only for informational tips with at least one item.
        badgeView = new BadgeView(getActivity());
        badgeView.setTargetView(comment_title_right);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
        badgeView.setTextSize(10f);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setHideOnNull(true);
        badgeView.setBadgeMargin(0, 5, 3, 0);
        badgeView.setVisibility(View.GONE);

        normalTipsDetailBar = findViewById(R.id.tips_detail_top);
        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        backView = findViewById(R.id.back_button);
        shareView = (TextView) findViewById(R.id.share_button);
        likeView = (TextView) findViewById(R.id.like_button);
        moreView = findViewById(R.id.more_button);

        pickBtn = (TextView) findViewById(R.id.pick_btn);
        itWorksBtn = (ImageView) findViewById(R.id.it_works_button);
        skipEnd = findViewById(R.id.skip_end);
        rightText = (BasicTextView) normalTipsDetailBar.findViewById(R.id.right_button_text);

        recyclerView.setColorSchemeResources(R.color.musely_green, R.color.red, R.color.orange,
                R.color.yellow);
        // Only load-more is used, which is why onRefresh is empty.
        recyclerView.setPullRefreshEnable(false);

        // Removing the animator makes rows that are inserted or redrawn (comments, ads, related
        // pages) appear without animation.
        recyclerView.getRecyclerView().setItemAnimator(null);

        //设置弹出框在点赞按钮下面
        popupSaveTipHint = new PopupSaveTipHint(getActivity());
        popupSaveTipHint.setShowAbove(false);

        sharePopupWindow = new SharePopupWindow(getContext());

        toolBar = (CommentToolbar) findViewById(R.id.tool_bar);
        toolBar.setTipIconVisible(false);
        // The toolbar gets tipId here, so tipId must already be set, as onCreate does.
        toolBar.setTipId(tipId);
        toolBar.setCallback(this);

        // When the keyboard opens, the toolbar is shown only if the focused view is the EditText
        // tagged "CommentInputView". The list then scrolls so the input's bottom plus the toolbar
        // height sits above the keyboard top. For example, bottom 1500 plus toolbar 120 against
        // keyboard top 1400 scrolls 220. Any other focus hides the toolbar.
        if (toolBar.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) toolBar.getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            if (behavior instanceof ToolbarBehavior) {
                ((ToolbarBehavior) behavior).setCallback(new ToolbarBehavior.Callback() {
                    @Override
                    public void onKeyboardShow(int keyboardTop, int keyboardHeight) {
                        View focusView = recyclerView.findFocus();
                        LogUtils.d("tool", "focusView: " + focusView);
                        if (focusView instanceof EditText && "CommentInputView".equals(focusView.getTag())) {
                            toolBar.setVisibility(View.VISIBLE);

                            RecyclerView recyclerView = VerticalTipDetailActivity.this.recyclerView.getRecyclerView();
                            if (recyclerView != null) {
                                int commentSectionIndex = adapter.getAdapterPosition(commentsSectionModel);
                                if (commentSectionIndex > -1) {
                                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(commentSectionIndex);
                                    if (holder != null) {
                                        if (holder.getItemViewType() == TYPE.TYPE_COMMENT_SECTION.ordinal()
                                                && holder.itemView instanceof CommentsSectionViewInVerticalTip) {
                                            EditText commentInputView = ((CommentsSectionViewInVerticalTip) holder.itemView).getInputEditText();
                                            int[] location = new int[2];
                                            commentInputView.getLocationOnScreen(location);
                                            int commentInputViewBottom = location[1] + commentInputView.getHeight();

                                            int distance = commentInputViewBottom + toolBar.getHeight() - keyboardTop;
                                            if (distance > 0) {
                                                recyclerView.smoothScrollBy(0, distance);
                                            }
                                        }
                                    }
                                }
                            }

                        } else {
                            toolBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        // Maps a cache order to the row model at that position and back again through indexOf. The
        // container's cache entries are therefore keyed by model, not by a position that shifts
        // when ads or pages are inserted.
        if (recyclerView.getRecyclerView() instanceof Container) {
            ((Container) recyclerView.getRecyclerView()).setCacheManager(new CacheManager() {
                @Override
                public Object getKeyForOrder(int order) {
                    return adapter.getItemDataAtPosition(order);
                }

                @Override
                public Integer getOrderForKey(Object key) {
                    return adapter.getData().indexOf(key);
                }
            });
        }

        // Informational tips get the title bar with a cart icon and no ads. The share button is
        // moved out of the normal bar and placed left of the cart icon area.
        if (isInformationalTip) {
            informationalTipBar.setVisibility(View.VISIBLE);
            normalTipsDetailBar.setVisibility(View.GONE);
            comment_title_text.setText(getString(R.string.tip));
            comment_title_right.setImageResource(R.drawable.cart_icon_black);
            isAdEnabled = false;

            ((ViewGroup) shareView.getParent()).removeView(shareView);
            if (informationalTipBar instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int padding = TrusperUtils.dip2px(getContext(), 3);
                shareView.setPadding(padding, padding, padding, padding);
                params.addRule(RelativeLayout.CENTER_VERTICAL);

                View anchorView = (View) comment_title_right.getParent();
                // Anchors to the right icon's parent when that parent is a separate view inside
                // the bar, and to the icon itself otherwise. A parent with no id is given one
                // (generateViewId on API 17+, else 1) so the LEFT_OF rule can reference it.
                int anchorId = anchorView == null || anchorView == informationalTipBar ? R.id.comment_title_right : anchorView.getId();
                if (anchorId == View.NO_ID) {
                    anchorView.setId(View.NO_ID);
                    anchorId = anchorView.getId();
                    if (anchorId == View.NO_ID) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            anchorId = View.generateViewId();
                        } else {
                            anchorId = 1;
                        }
                        anchorView.setId(anchorId);
                    }
                }
                params.addRule(RelativeLayout.LEFT_OF, anchorId);
                ((RelativeLayout) informationalTipBar).addView(shareView, params);
            }

        } else if (isPreview) {
            informationalTipBar.setVisibility(View.VISIBLE);
            normalTipsDetailBar.setVisibility(View.GONE);
            comment_title_text.setText(getString(R.string.preview));
            comment_title_right.setVisibility(View.GONE);
            itWorksBtn.setVisibility(View.GONE);
            comment_title_right_text.setVisibility(View.VISIBLE);
            comment_title_right_text.setText(R.string.publish);
            comment_title_right_text.setTextColor(getResources().getColor(R.color.musely_green));
            comment_title_right_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white_bg));
            isAdEnabled = false;

            if (getIntent().getBooleanExtra("hideTopRight", false)) {
                comment_title_right_text.setVisibility(View.GONE);
            }
        } else {
            informationalTipBar.setVisibility(View.GONE);
            normalTipsDetailBar.setVisibility(View.VISIBLE);

            if (getIntent().getBooleanExtra("pickMode", false)) {
                com.syvemex.truspertips.utils.MuselyHelper.createPickThisView(
                        getActivity(), pickBtn, getIntent().getBooleanExtra("isPicked", false),
                        new com.syvemex.truspertips.utils.MuselyHelper.Pickable() {
                            @Override
                            public boolean canPick(View v, boolean picking) {
                                // A tip that is already picked is not counted against itself. With
                                // numPicked 3, isPicked true and max 3, the count is 2 and picking
                                // is allowed. With isPicked false, the count is 3 and 4 > 3 shows
                                // "You picked 3 tips already."
                                int count = getIntent().getIntExtra("numPicked", 0)
                                        - (getIntent().getBooleanExtra("isPicked", false) ? 1 : 0);

                                if (picking && count + 1 > getIntent().getIntExtra("numPickedMax", 1)) {
                                    String msg = String.format("You picked %d tip%s already.", count, count > 1 ? "s" : "");
                                    TrusperUtils.showAlertDialog(msg, getContext());
                                    return false;
                                }

                                return true;
                            }
                        });
                pickBtn.setTextColor(getResources().getColor(R.color.white));
                pickBtn.setVisibility(View.VISIBLE);
            } else {
                pickBtn.setVisibility(View.GONE);
            }

            // Attach and apply launches replace the more button with a text button. onClick sends
            // it to the attach result or to doApply.
            if (launchType == Constants.LAUNCH_TYPE_ATTACH) {
                moreView.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(R.string.dialogattache);
            }

            if (launchType == Constants.LAUNCH_TYPE_APPLY) {
                moreView.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(R.string.dialogApply);
            }

        }

        // This runs after all three branches, so the tryout flag shows the it-works button even in
        // preview, where it was just hidden.
        if (AppConfigHelper.getTryoutEnabled().equals("1")) {
            itWorksBtn.setVisibility(View.VISIBLE);
        }

        //Float Seed View
        floatSeedView = FloatSeedView.embedInWindow(getActivity(), null, null);
        floatSeedView.setAutoFoldDelay(0);
        floatSeedView.setAlpha(0.2f);
        floatSeedView.setVisibility(View.GONE);
    }

    /**
     * Sets up the grid, the decoration and the adapter. It then either starts the fetch or builds
     * rows from intent data, and settles the comments, preview and ad flags that updateMessageData
     * reads.
     */
    @Override
    protected void initData() {

        userModel = com.syvemex.truspertips.utils.TrusperUtils.getUserInfo(getContext());

        int dividerHeight = TrusperUtils.dip2px(getContext(), 2);
        final int dividerColor = getResources().getColor(R.color.white);
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(dividerHeight, dividerColor) {
            /**
             * {@inheritDoc}
             */
            @Override
            protected boolean isFullSpan(int itemViewType) {
                // Negative view types and everything except the three one-column card types count
                // as full width for the decoration.
                return itemViewType < 0 || (itemViewType != TYPE.TYPE_NORMAL_TIP.ordinal()
                        && itemViewType != TYPE.TYPE_NORMAL_TIP_VIDEO.ordinal()
                        && itemViewType != TYPE.TYPE_NORMAL_TIP_FB_AD.ordinal());
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected boolean handlePre(Rect rect, int position, RecyclerView parent) {
                // Tip cards get 6 dp on each side and 12 dp below, because margin << 1 doubles it.
                // The common header gets no inset. Returning false leaves other rows to the
                // default handling.
                VerticalTipModel model = adapter.getItemDataAtPosition(position);
                if (model != null) {
                    if (model.getPageType() == TYPE.TYPE_NORMAL_TIP
                            || model.getPageType() == TYPE.TYPE_NORMAL_TIP_VIDEO
                            || model.getPageType() == TYPE.TYPE_NORMAL_TIP_FB_AD) {
                        int margin = com.syvemex.truspertips.utils.TrusperUtils.dip2px(getContext(), 6);
                        rect.set(margin, 0, margin, margin << 1);

                        return true;
                    } else if (model.getPageType() == TYPE.TYPE_COMMON_HEADER) {
                        rect.set(0, 0, 0, 0);
                        return true;
                    }
                }

                return false;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int[] getItemSeparatorLineColor(int itemViewType, int spanCount, RecyclerView parent) {
                // Cards and the related-tips header get light-gray separators on all four sides,
                // and other types use the base colours.
                if (itemViewType == TYPE.TYPE_NORMAL_TIP.ordinal()
                        || itemViewType == TYPE.TYPE_NORMAL_TIP_VIDEO.ordinal()
                        || itemViewType == TYPE.TYPE_NORMAL_TIP_FB_AD.ordinal()
                        || itemViewType == TYPE.TYPE_RELATED_TIP_HEADER.ordinal()) {
                    int color = getResources().getColor(R.color.light_gray_plus);

                    return new int[]{color, color, color, color};
                } else {
                    return super.getItemSeparatorLineColor(itemViewType, spanCount, parent);
                }
            }
        };

        decoration.setHideBoundarySpace(true);

        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().addItemDecoration(decoration);

        // Two columns. Normal tips, video tips and card ads take one span each, so two share a
        // row. Every other type, including view type 0 or below, takes both spans. An exception
        // while looking up the type falls back to one span.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    int viewType = adapter.getItemViewType(position);
                    if (viewType > 0) {
                        if (viewType == TYPE.TYPE_NORMAL_TIP.ordinal()
                                || viewType == TYPE.TYPE_NORMAL_TIP_VIDEO.ordinal()) {
                            return 1;
                        } else if (viewType == TYPE.TYPE_NORMAL_TIP_FB_AD.ordinal()) {
                            return 1;
                        }
                    }
                    return 2;
                } catch (Exception e) {
                }

                return 1;
            }
        });

        recyclerView.getRecyclerView().setLayoutManager(mLayoutManager);

        adapter = new SuperVerticalTipAdapter(getContext(), tipModels);

        ((ViewGroup) topHeaderView.getParent()).removeView(topHeaderView);
        topHeaderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addHeaderView(topHeaderView);

        recyclerView.setAdapter(adapter);

        // Without data the tip is fetched, and rows are built when the response arrives. Intent
        // data is treated as preview: paging stops, the comments row is dropped, and rows are
        // built at once.
        if (messageData == null) {
            com.syvemex.truspertips.utils.TrusperUtils.showEmptyProgress(getContext());
            getTipDetail();
        } else {
            isPreview = true;
            recyclerView.setPullLoadMoreCompleted();
            recyclerView.setHasMore(false);
            commentsSectionModel = null;
            updateMessageData();
        }

        getCartCount();

        // These flags are applied after the intent-data build but before the asynchronous fetch
        // can return. A fetched tip therefore builds its rows with the final comment and preview
        // settings.
        if (isInformationalTip) {
            adapter.isInformationalTip = true;
            commentsSectionModel = null;
        }

        if (isPreview) {
            adapter.isPreview = true;
            recyclerView.setPullLoadMoreCompleted();
        }

        // A tip id listed in the app config hides comments even when the intent did not ask for
        // it.
        if (tipId > 0 && !hideComments
                && AppConfigHelper.getHideCommentsTipIds().contains(String.valueOf(tipId))) {
            hideComments = true;
        }

        if (hideComments) {
            commentsSectionModel = null;
        }

        // Ad loading starts here, in parallel with the row build. addFBAd runs both from the ad
        // callback and from updateMessageData, so the ad goes in whichever time both pieces exist.
        addAdRequest();
    }

    @Override
    protected void setEvent() {
        backView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        recyclerView.setOnPullLoadMoreListener(this);
        comment_title_left.setOnClickListener(this);
        comment_title_right_text.setOnClickListener(this);
        comment_title_right.setOnClickListener(this);
        rightText.setOnClickListener(this);
        itWorksBtn.setOnClickListener(this);
        skipEnd.setOnClickListener(this);

        // Sharing to Facebook from the like flow goes through the share popup and does nothing
        // until messageData exists.
        mTipLikeLogicHelper = new TipLikeLogicHelper(getContext()) {
            @Override
            protected void shareTipToFB() {
                if (messageData != null) {
                    sharePopupWindow.setShareMessageData(messageData);
                    sharePopupWindow.shareToFB();
                }
            }
        };
        mTipLikeLogicHelper.setFavoredStatusChangeLisener(new TipLikeLogicHelper.FavoredStatusChangeLisener() {
            @Override
            public void onStatusChanged(String newStatus, int favNum) {
                updateLikeButtonUI(newStatus, favNum);
            }
        });

        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any change of scroll state hides the keyboard. Because hideSoftKeyboard is
                // overridden, it also hides the comment toolbar.
                hideSoftKeyboard();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    /**
     * Requests the tip as JSON. Only a MessageData with a positive id replaces messageData. Such a
     * response then builds rows, loads comments and starts app indexing.
     */
    private void getTipDetail() {
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("alt", "json");
        TipsService.getInstance().getTipDetail(queryParam, tipId, new BasicUIHttpResponseHandler(getActivity(), handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof MessageData) {
                    MessageData mData = (MessageData) data;
                    if (mData.getMessageID() > 0) {
                        messageData = mData;
                        DebugTools.bindViewDebugData(normalTipsDetailBar, messageData);
                        DebugTools.bindViewDebugData(informationalTipBar, messageData);

                        mTipLikeLogicHelper.setTip(messageData);
                        updateMessageData();
                        getTipComments();

                        //Index in Google Search Engine via App Indexing API.
                        final String title = messageData.getTitle();

                        long messageID = messageData.getMessageID();
                        //Add tip detail Page to Search Engine Index.
                        Uri viewUri = BASE_APP_URI.buildUpon().appendPath(messageID + "").build();
                        Action viewAction = Action.newAction(Action.TYPE_VIEW, title,
                                Uri.parse(TrusperUtils.constructWebsiteLink(title, messageID)), viewUri);

                        AppIndex.AppIndexApi.start(mClient, viewAction);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Runs after success or failure. It stops the load indicators and, if no tip was
                // obtained, shows an exit dialog unless the activity is already finishing.
                recyclerView.setPullLoadMoreCompleted();
                TrusperUtils.dismissProgress();

                if (messageData == null && getActivity() != null && !getActivity().isFinishing()) {
                    com.syvemex.truspertips.utils.TrusperUtils.showExitAlertDialog(getActivity(), null, getString(R.string.this_tip_is_no_longer_available),
                            "OK", null);
                }
            }

        });
    }

    /**
     * True only when the tip is loaded, reports more than zero comments, and has a positive
     * associated id to fetch them from.
     */
    public boolean hasComments() {
        return messageData != null && messageData.getCommentsNumber() > 0 && messageData.getAssociatedTipID() > 0;
    }

    /**
     * Skips the request when there is nothing to fetch or the comments row was removed. The
     * response replaces the adapter's comments and redraws that one row.
     */
    private void getTipComments() {
        if (!hasComments()) {
            return;
        }

        if (commentsSectionModel == null) {
            return;
        }

        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("alt", "json");
        queryParam.put("k", "i");
        queryParam.put("n", "4");
        queryParam.put("o", "d");
        TipsService.getInstance().getTipComments(messageData.getAssociatedTipID(), queryParam, new BasicHttpResponseHandler(handler) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<MessageData> messageDataList = (List<MessageData>) data;

                    adapter.setComments(messageDataList);
                    adapter.notifyItemChanged(commentsSectionModel);
                }
            }
        });
    }

    /**
     * Reads the detail-page ad config as JSON. It needs a non-null "id" and a positive "ri" that
     * needShowAdInTipDetails accepts, and "ps" is optional. For example, with "ri" absent the
     * interval is 0, which disables ads. Any parse error also disables them for this screen.
     */
    private void addAdRequest() {
        if (!isAdEnabled) {
            return;
        }

        int requestInterval;
        String id;
        String ps;

        String adData = AppConfigHelper.getTipDetailFANPlacement();
        try {
            JSONObject object = new JSONObject(adData);
            if (!object.isNull("id")) {
                id = object.getString("id");
            } else {
                isAdEnabled = false;
                return;
            }

            if (!object.isNull("ri")) {
                requestInterval = object.getInt("ri");
            } else {
                requestInterval = 0;
            }

            if (requestInterval > 0) {
                boolean needInsertAd = TrusperUtils.needShowAdInTipDetails(getContext(), requestInterval);

                if (!needInsertAd) {
                    isAdEnabled = false;
                    return;
                }
            } else {
                isAdEnabled = false;
                return;
            }

            if (!object.isNull("ps")) {
                ps = object.getString("ps");
                suggestedAdPosition = ps;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isAdEnabled = false;
            return;
        }

        AdRequest adRequest = new AdRequest(getActivity(), new AdRequest.AdInsertListener2<NativeAd>() {
            @Override
            public void addAd(int feedId, int adPosition, NativeAd adObj) {
                // Only a callback with both a negative position and a null ad is ignored. The
                // position argument is otherwise unused, because addFBAd picks its own position.
                if (adPosition < 0 && adObj == null) {
                    return;
                }

                fbAdModel.extraObj = adObj;
                addFBAd();
            }
        }, 0, id, 0);
        adRequest.setAdErrorListener(new AdRequest.AdErrorListener() {
            @Override
            public void onError(Ad ad, String error, int feedNodeId, int suggestedPos) {

            }
        });

        adRequest.loadAd();
    }

    /**
     * Inserts the loaded ad once, at a random position derived from "ps" and adjusted by
     * getProperInsertPositionForAd. Before rows exist the adjusted position is -1, so nothing is
     * inserted until the later call from updateMessageData.
     */
    private void addFBAd() {
        if (!isAdEnabled) {
            return;
        }
        if (fbAdModel.extraObj == null || tipModels.contains(fbAdModel)) {
            return;
        }

        int insertPos = TrusperUtils.produceRandomPositionWith(suggestedAdPosition);
        insertPos = getProperInsertPositionForAd(insertPos);

        if (insertPos >= 0 && insertPos < tipModels.size()) {
            tipModels.add(insertPos, fbAdModel);
            adapter.notifyItemInserted2(insertPos);
        }
    }

    /**
     * The related-tips ad config maps a placement id to an array of display positions. An empty
     * config, a missing key or an empty array leaves relatedAdLoadHelper null, so related tips
     * then load without ads.
     */
    private void addRelatedTipAdRequest() {
        String ids = AppConfigHelper.getRelatedTipsFANConfig();

        if (TextUtils.isEmpty(ids)) {
            return;
        }

        try {
            JSONObject config = new JSONObject(ids);
            //only parse the first pair
            Iterator<String> iterator = config.keys();
            if (!iterator.hasNext()) {
                return;
            }

            String id = iterator.next();
            JSONArray displayPositionJSONArray = config.getJSONArray(id);

            if (TextUtils.isEmpty(id)
                    || displayPositionJSONArray == null || displayPositionJSONArray.length() == 0) {
                return;
            }

            relatedAdLoadHelper = new AdRequestBatchLoadHelper(getContext(), 0, id, displayPositionJSONArray);
            relatedAdLoadHelper.setAdClickListener(new AdRequest.AdListener() {
                @Override
                public void onAdClicked(Ad ad, String placementId, int noticeId) {
                    Map<String, String> analyticsData = new HashMap<>();
                    analyticsData.put("From", "Related Tips");
                    analyticsData.put("Placement ID", placementId);
                    analyticsData.put("Feed Notice ID", noticeId + "");
                    GlobalAnalytics.getInstance().log("CLICK_AD", analyticsData);
                    GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", analyticsData);
                }
            });
            relatedAdLoadHelper.setAdInsertListener(new AdRequest.AdInsertListener2<NativeAd>() {
                @Override
                public void addAd(int feedId, int adPosition, NativeAd adObj) {
                    // Ad positions are relative to the related-tips header. With the header at 8
                    // and adPosition 3, the ad goes to 11 if that is within the list. Without a
                    // header the ad is dropped.
                    int relatedTipSectionPosition = tipModels.indexOf(relatedTipHeader);
                    if (relatedTipSectionPosition < 0) {
                        return;
                    }

                    adPosition += relatedTipSectionPosition;

                    if (adPosition < tipModels.size()) {
                        // The ad is wrapped in a MessageData inside a normal-tip row, so it takes
                        // one grid column like a related tip. The helper is then told the actual
                        // position used.
                        VerticalTipModel model = new VerticalTipModel(TYPE.TYPE_NORMAL_TIP);
                        MessageData data = new MessageData();
                        data.setNativeAd(adObj);
                        model.setMessageData(data);

                        tipModels.add(adPosition, model);
                        adapter.notifyItemInserted2(adPosition);

                        if (relatedAdLoadHelper != null) {
                            relatedAdLoadHelper.notifyAdInserted(adPosition);
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The end boundary is the comments row if present. Otherwise it is the first related header or
     * comment-section row, and otherwise the list size. Valid positions are 1 up to that end. A
     * position right after the common header or a product header moves down one.
     */
    private int getProperInsertPositionForAd(int insertPos) {
        int endSectionPos = -1;

        if (commentsSectionModel != null && tipModels.contains(commentsSectionModel)) {
            endSectionPos = tipModels.indexOf(commentsSectionModel);
        } else {
            for (int i = 0; i < tipModels.size(); i++) {
                TYPE type = tipModels.get(i).getPageType();
                if (type == TYPE.TYPE_RELATED_TIP_HEADER
                        || type == TYPE.TYPE_COMMENT_SECTION) {
                    endSectionPos = i;
                    break;
                }
            }
        }
        if (endSectionPos == -1) {
            endSectionPos = tipModels.size();
        }

        // Example rows: header(0), text(1), product header(2), product(3), comments(4). Position 3
        // follows the product header and becomes 4. Positions 0 or 4 and up return -1, so no ad is
        // inserted.
        if (insertPos >= 1 && insertPos < endSectionPos) {
            int previous = insertPos - 1;
            //不能插在 Header 和 Header Section 之后
            if (previous >= 0) {
                TYPE type = tipModels.get(previous).getPageType();
                if (type == TYPE.TYPE_COMMON_HEADER || type == TYPE.TYPE_PRODUCT_HEADER) {
                    return insertPos + 1;
                }
            }

            return insertPos;
        }

        return -1;
    }

    /**
     * Rebuilds every row from messageData, and is called once per loaded tip. Video tips opened
     * other than for attach are redirected to their own viewer, and this screen finishes.
     */
    private void updateMessageData() {
        if (messageData == null) {
            return;
        }

        if (messageData.isVTip() && launchType != Constants.LAUNCH_TYPE_ATTACH) {
            com.syvemex.truspertips.utils.IntentManager.Tip.view(getContext(), tipId, "", getActivity(), null, true, null);
            finish();
            return;
        }

        tipMoreOptionHelper = new TipMoreOptionHelper(getContext(), launchType, messageData);
        tipMoreOptionHelper.setListener(this);
        trackingViewTipDetailEvent();
        // Tips carrying MP products never show the detail-page ad, even if the config allowed it.
        if (messageData.hasMPProduct()) {
            isAdEnabled = false;
        }

        adapter.tip = messageData;
        tipModels.clear();

        updateLikeButtonUI(messageData.getFavoredStatus(), messageData.getFavoredNumber());

        if (!isInformationalTip) {
            shareView.setText(TrusperUtils.numConvert(messageData.getSharedNumber()));
        }

        if (messageData.getTryoutNumber() > 0) {
            itWorksBtn.setImageResource(R.drawable.it_works_filled);
        } else {
            itWorksBtn.setImageResource(R.drawable.it_works_empty);
        }

        // A presentation web-view URL replaces all other content with a single row. Paging stops,
        // and no comments, ads or related tips are added.
        String presentationWebviewModeUrl = messageData.getPresentationWebviewModeUrl();
        if(!TextUtils.isEmpty(presentationWebviewModeUrl)) {
            recyclerView.setHasMore(false);
            VerticalTipModel verticalTipModel = new VerticalTipModel(TYPE.TYPE_PRESENTATION_WEBVIEW);
            verticalTipModel.extraObj = presentationWebviewModeUrl;
            tipModels.add(verticalTipModel);
            adapter.notifyDataSetChanged();
            return;
        }

        if (!isPreview) {
            // Unavailable products are removed only outside preview.
            messageData.removeNotAvailableProducts();
        }

        List<MediaIdentifier> mediaIdentifierList = messageData.getMediaIdentifierList();

        //Step1 : Construct Header
        headerModel.setMessageData(messageData);
        tipModels.add(headerModel);
        topTipTitleView.setText(messageData.getTitle());
        // Resets the top image area for this build. It is hidden, the header shows the title, and
        // tagged-product overlays from an earlier build are removed while the image and title
        // views are kept.
        topImageFrameLayout.setVisibility(View.GONE);
        headerModel.hideTipTitle = false;
        for (int i = 0; i < topImageFrameLayout.getChildCount(); i++) {
            View child = topImageFrameLayout.getChildAt(i);
            if (child == topImageView || child == topTipTitleView) {
                continue;
            }

            topImageFrameLayout.removeView(child);
        }
        TaImageLoader.clear(null, topImageView);

        //Step2: Construct Verticals
        VerticalTipModel productHeader = null;
        if (mediaIdentifierList != null && mediaIdentifierList.size() > 0) {
            int mediaIndex = 0;
            for (final MediaIdentifier mediaIdentifier : mediaIdentifierList) {
                VerticalTipModel verticalTipModel;
                TYPE type = VerticalTipModel.getTypeByMediaIdentifier(mediaIdentifier);

                // 将第1张图显示成帖子标题上方的大图
                if (mediaIndex == 0 && TYPE.TYPE_PICTURE.equals(type)) {
                    topImageFrameLayout.setVisibility(View.VISIBLE);
                    headerModel.hideTipTitle = true;

                    // 使用Glide 来显示图片
                    int size = 1;
                    Glide.with(getContext()).load(mediaIdentifier.getCover(size)).dontAnimate().fitCenter()
                            .placeholder(R.drawable.media_placeholder)
                            .into(new DrawableImageViewTarget(topImageView) {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    super.onResourceReady(resource, transition);
                                    int width = topImageFrameLayout.getWidth();
                                    // The overlay height is scaled from the drawable's aspect
                                    // ratio. For example, a 1080-wide frame and an 800×600 image
                                    // give 810. Each child identifier with the matching class and
                                    // type codes and a location gets an animated TaggedProductView
                                    // at that spot.
                                    int height = (int) (topImageFrameLayout.getWidth() * resource.getIntrinsicHeight() * 1.0f / resource.getIntrinsicWidth());

                                    final List<MediaIdentifier> productsInfo = mediaIdentifier.getMediaIdentifierList();
                                    if (productsInfo != null && productsInfo.size() > 0) {
                                        for (MediaIdentifier productInfo : productsInfo) {
                                            String mClass = productInfo.getlMediaClass();
                                            String mType = productInfo.getlMediaType();

                                            if ("pr".equals(mClass)
                                                    && ("tp".equals(mType) || "mp".equals(mType))) {

                                                double[] location = productInfo.getProductLocation();

                                                if (location != null) {
                                                    TaggedProductView taggedProductView = new TaggedProductView(getContext());
                                                    taggedProductView.setMessageData(messageData);
                                                    taggedProductView.setData(productInfo);
                                                    taggedProductView.setLocation(location, width, height);
                                                    topImageFrameLayout.addView(taggedProductView);
                                                    taggedProductView.startAnimation();
                                                }
                                            }
                                        }
                                    }
                                    // Scrolls back to the top once the image has loaded, since
                                    // loading changes the header's height.
                                    recyclerView.scrollToTop();
                                }
                            });

                    // Tapping the top image opens the full-screen tip view at media index 0.
                    topImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentManager.Tip.viewTipDetailFullScreen(getContext(), messageData, 0);
                        }
                    });

                    //顶部图片下的一段文字
                    if (!TextUtils.isEmpty(mediaIdentifier.getRichCaption())) {
                        verticalTipModel = new VerticalTipModel();
                        verticalTipModel.setPageType(TYPE.TYPE_TEXT);
                        verticalTipModel.setMediaIdentifier(mediaIdentifier);
                        tipModels.add(verticalTipModel);
                    }

                } else {
                    verticalTipModel = new VerticalTipModel();
                    verticalTipModel.setPageType(type);
                    verticalTipModel.setMediaIdentifier(mediaIdentifier);
                    if (TYPE.TYPE_PRODUCT.equals(type)
                            || TYPE.TYPE_MULTI_PRODUCT.equals(type)
                            || TYPE.TYPE_PRODUCT_URL.equals(type)) {
                        // one product header per run of consecutive products
                        if (productHeader == null) {
                            productHeader = new VerticalTipModel(TYPE.TYPE_PRODUCT_HEADER);
                        }
                        // A header is added once per run of consecutive product-type rows, and any
                        // other row resets productHeader. Product, product, text, product becomes
                        // header, p, p, text, header, p.
                        if (!tipModels.contains(productHeader)) {
                            tipModels.add(productHeader);
                        }
                    } else {
                        productHeader = null;
                    }
                    tipModels.add(verticalTipModel);
                }

                mediaIndex++;
            }
        }

        //more info section
        if (messageData.getmInfo() != null && !messageData.getmInfo().isEmpty()) {
            VerticalTipModel tipInfo = new VerticalTipModel(TYPE.TYPE_INFO);
            tipModels.add(tipInfo);
        }

        //comments section
        if (commentsSectionModel != null) {
            tipModels.add(commentsSectionModel);
        }

        // Outside preview, the ad is tried and the related-tips header is added, followed by the
        // related ad setup and the first page. Informational tips get neither related tips nor
        // paging.
        if (!isPreview) {
            addFBAd();

            //Related Tips
            if (!isInformationalTip) {
                tipModels.add(relatedTipHeader);
                addRelatedTipAdRequest();
                getRelatedList();
            } else {
                if (recyclerView != null) {
                    recyclerView.setHasMore(false);
                }
            }
        }

        // Announces the whole rebuilt list as inserted from position 0.
        adapter.notifyItemRangeInserted2(0, tipModels.size());
        recyclerView.scrollToTop();
    }

    /**
     * @param status This method must be called in UI thread
     */
    public void updateLikeButtonUI(String status, int favorateCount) {
        if ("l".equals(status) || "ls".equals(status)) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_big, 0, 0, 0);
        } else if ("s".equals(status)) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_private_big, 0, 0, 0);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_white_big, 0, 0, 0);
        }

        likeView.setText(TrusperUtils.numConvert(favorateCount));
    }

    private void getRelatedList() {
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("n", "" + PAGE_SIZE);
        queryParam.put("alt", "json");
        // The first page has no sort key, so "a" is sent only once a page has arrived and the last
        // row carries tip data.
        if (tipModels.size() > 0) {
            VerticalTipModel lastModel = tipModels.get(tipModels.size() - 1);
            if (lastModel.getMessageData() != null && !TextUtils.isEmpty(lastTipSortKey)) {
                queryParam.put("a", lastTipSortKey);
            }
        }

        if (relatedAdLoadHelper != null) {
            // The helper loads ads for the range from the related header's index up to the current
            // size plus one page.
            relatedAdLoadHelper.loadAd(tipModels.indexOf(relatedTipHeader), tipModels.size() + PAGE_SIZE);
        }

        TipsService.getInstance().getRelatedTips(tipId, queryParam, new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<MessageData> messageDataList = (List<MessageData>) data;
                    if (!messageDataList.isEmpty()) {
                        // Related tips are appended after every existing row, as video-tip or
                        // normal-tip rows. A full page of 20 keeps paging on, and 7 ends it. An
                        // empty page leaves the paging state unchanged.
                        lastTipSortKey = messageDataList.get(messageDataList.size() - 1).getSortKey();

                        int insertIndex = tipModels.size();
                        for (MessageData nextTip : messageDataList) {
                            VerticalTipModel verticalTipModel = new VerticalTipModel();
                            verticalTipModel.setMessageData(nextTip);

                            verticalTipModel.setPageType(nextTip.isVTip() ? TYPE.TYPE_NORMAL_TIP_VIDEO : TYPE.TYPE_NORMAL_TIP);

                            tipModels.add(verticalTipModel);
                        }
                        adapter.notifyItemRangeInserted2(insertIndex, messageDataList.size());

                        if (messageDataList.size() < PAGE_SIZE) {
                            recyclerView.setHasMore(false);
                        } else {
                            recyclerView.setHasMore(true);
                        }

                        if(relatedAdLoadHelper != null) {
                            // Called after the new rows are in, so ads the helper already holds
                            // can be placed among them.
                            relatedAdLoadHelper.tryInsertAd();
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                recyclerView.setPullLoadMoreCompleted();
                TrusperUtils.dismissProgress();
            }

        });
    }

    /**
     * Pull-to-refresh is disabled in initView, so this is never used for reloading.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.comment_title_right:
                if (isInformationalTip) {
                    IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "Tip Detail");
                }
                break;
            case R.id.comment_title_right_text:
                // Publishing applies to add and edit launches, and to modifiable tips unless
                // attaching. After the quota check, it opens the tag editor when tagging is
                // enabled and the synchronous share screen otherwise.
                if (launchType == Constants.LAUNCH_TYPE_ADD || launchType == Constants.LAUNCH_TYPE_EDIT
                        || (messageData.getModify() == 1 && launchType != Constants.LAUNCH_TYPE_ATTACH)) {

                    checkPublishTipQuota(new Runnable() {
                        @Override
                        public void run() {
                            if (AppConfigHelper.isAddTipTaggingAbilityEnabled()) {
                                com.syvemex.truspertips.utils.IntentManager.Tip.addEditTipTags(
                                        getContext(), 0L,
                                        messageData != null ? messageData.getTagList() : null,
                                        messageData != null ? messageData.getHashTags() : null);
                            } else {
                                startActivityForResult(new Intent(getActivity(), SynchronousShareActivity.class), REQUEST_SHARE_TIP);
                            }
                        }
                    });

                }
                break;
            case R.id.like_button:
                if (messageData != null) {
                    // loginIntercept returning true means the tap was consumed by the login
                    // requirement, so the like menu is not shown.
                    if (com.syvemex.truspertips.utils.MuselyHelper.loginIntercept(getContext(), v, "To like this Tip")) {
                        return;
                    }

                    mTipLikeLogicHelper.show(likeView, 0);
                }
                break;
            case R.id.more_button:
                if (messageData != null) {
                    if (com.syvemex.truspertips.utils.MuselyHelper.loginIntercept(getContext(), v)) {
                        return;
                    }

                    Map<String, String> analyticsData = new HashMap<>();
                    analyticsData.put("From", "Tip Detail");
                    GlobalAnalytics.getInstance().log("CLICK_TIP_ACTION_BUTTON", analyticsData);

                    if (tipMoreOptionHelper != null) {
                        tipMoreOptionHelper.show(v);
                    }
                }

                break;
            case R.id.share_button:
                // Share is skipped for tips whose original visibility is "o". Very large tips
                // travel by key through putLargeMessageData rather than as a serialized extra.
                if (messageData != null && !"o".equals(messageData.getOriginalVisibility())) {
                    Map<String, String> analyticsData = new HashMap<>();
                    analyticsData.put("Tip ID", "" + messageData.getMessageID());
                    analyticsData.put("From", "Tip Detail");
                    GlobalAnalytics.getInstance().log("CLICK_SHARE_TIP_BUTTON", analyticsData);

                    Intent intent = new Intent(getContext(), TipShareActivity.class);
                    if (messageData.isVeryVeryLarge()) {
                        String key = BasicActivity.putLargeMessageData(messageData);
                        intent.putExtra(Constants.INTENT_TIP_KEY, key);
                    } else {
                        intent.putExtra(Constants.INTENT_TIP, messageData);
                    }
                    intent.putExtra(Constants.INTENT_TIP_ID, tipId);
                    intent.putExtra("hasShareCallback", true);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.right_button_text:
                if (launchType == Constants.LAUNCH_TYPE_ATTACH) {
                    // Attach mode hands the whole tip back to the caller as "info" and closes.
                    setResult(RESULT_OK, new Intent().putExtra("info", messageData));
                    finish();
                } else if (launchType == Constants.LAUNCH_TYPE_APPLY) {
                    doApply();
                }
                break;
            case R.id.skip_end:
                if (messageData != null) {
                    // The target is the media count plus two. For example, 5 media items scroll to
                    // position 7.
                    int position = messageData.getMediaIdentifierList().size() + 2;
                    recyclerView.getRecyclerView().scrollToPosition(position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, and applyTip runs only on the yes button.
     */
    private void doApply() {
        if (launchType == Constants.LAUNCH_TYPE_APPLY) {
            CommonAlertDialog dialog = new CommonAlertDialog(getContext());
            dialog.setTitle(getString(R.string.confirmation));
            dialog.setContent(getString(R.string.applyConfirmTips));
            dialog.setDialogMode(2);
            dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClickListener(int buttonType) {
                    if (buttonType == CommonAlertDialog.BUTTON_YES) {
                        applyTip();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * The quota is checked only for unsaved tips (id 0 or below) or tips that were private before.
     * A positive remaining quota runs the action, and zero shows the daily-limit alert. Any other
     * case, including a null tip, runs the action directly.
     */
    private void checkPublishTipQuota(final Runnable onSucceed) {
        if (messageData != null && (messageData.getMessageID() <= 0 || messageData.previousPrivate)) {
            TrusperUtils.showEmptyProgress(getContext());
            TipsService.getInstance().getTipQuota(new BasicUIHttpResponseHandler(getActivity(), handler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof TipQuotaData) {
                        TipQuotaData quotaData = (TipQuotaData) data;
                        if (quotaData.getPtq() > 0) {
                            if (onSucceed != null) {
                                onSucceed.run();
                            }
                        } else {
                            TrusperUtils.showAlertDialog(getString(R.string.reached_daily_tip_limit, quotaData.getPublicTipQuotaLimit()), getContext());
                        }
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    TrusperUtils.dismissProgress();
                }

            });
        } else {
            if (onSucceed != null) {
                onSucceed.run();
            }
        }
    }

    private void applyTip() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // This local tipId shadows the field. It falls back to the id of the serialized
            // "message" extra when the "tipId" extra is 0.
            long tipId = extras.getLong("tipId");
            if (tipId == 0) {
                tipId = ((MessageData) extras.getSerializable("message")).getMessageID();
            }
            int id = extras.getInt("perkID");
            StatusService service = new StatusService(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    TrusperUtils.dismissProgress();

                    switch (msg.what) {
                        // On success, the perk name from the intent is returned as the result and
                        // the screen closes. On failure, a toast shows the code and message when
                        // present, followed by the generic failure toast.
                        case Constants.RESPONSE_SUCCESS: {
                            Intent intent = new Intent();
                            intent.putExtra("perkName", getIntent().getStringExtra("perkName"));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        break;


                        case Constants.RESPONSE_FAIL: {
                            if (msg.obj != null) {
                                ToastUtil.tip(getContext(), msg.what + ":" + msg.obj.toString());
                            }
                            ToastUtil.tip(getContext(), R.string.app_tip_failed);
                        }
                        break;

                    }
                }
            });
            TrusperUtils.showEmptyProgress(getContext());
            try {
                // An exception from posting is printed and otherwise swallowed.
                service.postUserPerkToTip(id, tipId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reloads the comments row through the same guards as the first load.
     */
    public void refreshComments() {
        getTipComments();
    }

    @Override
    public void onLoadMore() {
        // Preview and informational screens have no related tips, so paging is closed rather than
        // fetched.
        if (isPreview || isInformationalTip) {
            if (recyclerView != null) {
                recyclerView.setPullLoadMoreCompleted();
                recyclerView.setHasMore(false);
            }

            return;
        }

        getRelatedList();
    }

    /**
     * True in preview, or when the first media picture has been promoted to the top image.
     */
    public boolean getTopImageVisibility() {
        return isPreview || topImageFrameLayout.getVisibility() == View.VISIBLE;
    }

    public CommentToolbar getToolBar() {
        return toolBar;
    }

    @Override
    public void reply(String name, int position) {
        // Puts the replied-to name into the toolbar, redraws the comments row and opens the
        // keyboard.
        inputTextChange(name);
        inputTextChange(toolBar, name);
        showSoftKeyboard();
    }

    @Override
    public void block(final UserData userData, int position) {
        if (userData != null) {
            BlockService.getInstance().blockUser(userData.getUserId(), new BasicHttpResponseHandler(new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    // The confirmation dialog appears only for a 204 result. Failures are silently
                    // ignored.
                    if (result.getResultCode() == 204) {
                        CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
                        dialog.setContent(getString(R.string.you_have_blocked) + " " + userData.getFullName());
                        dialog.setDialogMode(1);
                        dialog.show();
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result) {

                }
            });
        }
    }

    @Override
    public void inputTextChange(String name) {
        // Returns early when the toolbar already holds this text, so setMessage2 runs only on a
        // real change.
        if (toolBar.getMessage().equals(name)) {
            return;
        }

        toolBar.setMessage2(name);
    }

    @Override
    public void inputTextChange(CommentToolbar commentToolbar, String name) {
        // Any non-null toolbar triggers a redraw of the comments row, so the section reflects the
        // toolbar's text.
        if(commentToolbar != null) {
            adapter.notifyItemChanged(commentsSectionModel);
        }
    }

    @Override
    public void addDummyComment(MessageData dummy) {
        // The dummy comment is shown right away through the same path as received comments.
        if (dummy != null) {
            adapter.addComment(dummy);
            adapter.notifyItemChanged(commentsSectionModel);
        }
    }

    @Override
    public void like(long commentID, boolean isLike, int position) {
        // Not implement
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The keyboard and toolbar are hidden, and the toolbar sees every result before this
        // screen's own handling.
        hideSoftKeyboard();
        super.onActivityResult(requestCode, resultCode, intent);
        toolBar.onActivityResultFromToolBar(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SHARE_TIP:
                    if (intent != null) {
                        Intent rIntent = new Intent();
                        // A successful share returns the public save type plus every extra the
                        // share screen produced, and closes.
                        rIntent.putExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE, Constants.MESSAGE_VISIBILITY_PUBLIC);
                        if (intent.getExtras() != null) {
                            rIntent.putExtras(intent.getExtras());
                        }
                        setResult(RESULT_OK, rIntent);
                        finish();
                    }
                    break;

                case 5000:
                    // Results with code 5000 are passed through unchanged only when they carry a
                    // save type.
                    if (intent != null && intent.hasExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE)) {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;

                case REQUEST_SHARE_EDIT_TIP:
                    // Returning from the edit step replays the publish tap, which re-runs the
                    // quota check and the publish flow.
                    comment_title_right_text.performClick();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment toolbar, and only a second press leaves the screen.
        if (toolBar.getVisibility() == View.VISIBLE) {
            toolBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void hideSoftKeyboard() {
        super.hideSoftKeyboard();
        // Every keyboard dismissal also hides the comment toolbar.
        toolBar.setVisibility(View.GONE);
    }

    //region : refresh tip
    // 右上角的购物车
    private void getCartCount() {
        CartService.getInstance().getCartCount(new HttpResponseHandler() {

            @Override
            public void onSuccess(HttpResponseResult result, Object data) {
                // Non-Integer or null data counts as zero and is not posted. Integer counts are
                // posted through handler before touching the badge, which shows only for
                // informational tips with at least one item.
                final int count = data != null && data instanceof Integer ? (int) data : 0;
                if (data != null && data instanceof Integer) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (count >= 1) {
                                badgeView.setText(String.valueOf(count));
                                if (isInformationalTip) {
                                    badgeView.setVisibility(View.VISIBLE);
                                } else {
                                    badgeView.setVisibility(View.GONE);
                                }
                            } else {
                                badgeView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(HttpResponseResult result, Object data) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receivers registered in onCreate and drops pending handler callbacks so
        // late responses do not touch views. It also resets the related ad helper.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(commentReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(floatSeedChangeReceiver);
        handler.removeCallbacksAndMessages(null);
        if (relatedAdLoadHelper != null) {
            relatedAdLoadHelper.reset();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Runs on every close path, after any earlier setResult. In pick mode, this result with
        // the tip id and the picked flag from pickBtn's tag therefore replaces the earlier one.
        if (getIntent().getBooleanExtra("pickMode", false) && pickBtn instanceof TextView) {
            Intent intent = new Intent();
            intent.putExtra(Constants.INTENT_TIP_ID, getIntent().getLongExtra(Constants.INTENT_TIP_ID, 0));
            intent.putExtra("isPicked", pickBtn.getTag() instanceof Boolean ? (boolean) pickBtn.getTag() : false);
            setResult(RESULT_OK, intent);
        }
        // Media playback stops whenever the screen closes. onPause and onResume only pause and
        // restart it.
        com.syvemex.truspertips.utils.MediaPlayerHelper.stop();
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        com.syvemex.truspertips.utils.MediaPlayerHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.SHARE_ACTION);

        com.syvemex.truspertips.utils.MediaPlayerHelper.start();

        if (floatSeedView != null && floatSeedView.canAutoFold()) {
            // Each resume re-arms the seed view's fold after 5000 ms when it is able to fold.
            floatSeedView.autoFold(5000L);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pairs with the disconnect in onStop.
        mClient.connect();
    }

    @Override
    public void onStop() {
        // Ends the indexing action with the same title and URIs used to start it in getTipDetail,
        // before disconnecting.
        if (messageData != null) {
            //Index in Google Search Engine via App Indexing API.
            final String title = messageData.getTitle();

            long messageID = messageData.getMessageID();
            Uri viewUri = BASE_APP_URI.buildUpon().appendPath(messageID + "").build();
            Action viewAction = Action.newAction(Action.TYPE_VIEW, title,
                    Uri.parse(TrusperUtils.constructWebsiteLink(title, messageID)), viewUri);
            AppIndex.AppIndexApi.end(mClient, viewAction);
        }
        mClient.disconnect();
        super.onStop();
    }

    //endregion

    //region : Getters & Setters

    @Override
    protected Context getContext() {
        // Both getters return this activity, which the helpers and services above use as their
        // context.
        return this;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    //endregion


    @Override
    public void update() {
        // Called by the more-options helper after it changes the tip's state, and redraws every
        // row.
        adapter.notifyDataSetChanged();
    }

}
