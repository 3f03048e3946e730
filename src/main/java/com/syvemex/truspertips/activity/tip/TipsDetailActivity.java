/*
 * Shows one tip as a horizontal ViewPager of pages and handles liking, saving, sharing,
 * commenting, owner edit actions and one-time onboarding overlays around it. onCreate takes the
 * tip id from a deep-link path or from intent extras, and initAd reads the ad placement config
 * before the base class continues. initData either requests the tip from the server or uses the
 * tip passed in the intent. don() builds the page list once, as a cover page, one page per media
 * item, an optional native ad page, an optional info page and an end page. The cover and end
 * fragments share commentDatas, whose first row is the commentInputData placeholder that stands in
 * for the comment input.
 */
package com.syvemex.truspertips.activity.tip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pinterest.pinit.PinIt;
import com.pinterest.pinit.PinItListener;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.RewardPopupActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.profile.MarketPlaceOtherProfileActivity;
import com.syvemex.truspertips.activity.profile.rewardpoints.RewardRulesActivity;
import com.syvemex.truspertips.activity.share.TipShareActivity;
import com.syvemex.truspertips.adpater.CommentsRecyclerAdapter;
import com.syvemex.truspertips.adpater.tip.TipDetailAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.CampaignMediaData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.appconfig.objects.CampaignPresentationMode;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.business.tip.ShareTipService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.BlockService;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.db.manager.TipRecordDBManager;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.deprecated.DetailEndFragment;
import com.syvemex.truspertips.deprecated.DetailFirstFragment;
import com.syvemex.truspertips.deprecated.DetailInfoFragment;
import com.syvemex.truspertips.deprecated.DetailSecondFragment;
import com.syvemex.truspertips.deprecated.FbAdFragment;
import com.syvemex.truspertips.deprecated.ShareAddFriendsAdapter;
import com.syvemex.truspertips.model.AppConfigModel;
import com.syvemex.truspertips.model.FriendModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.AdRequest;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MediaPlayerHelper;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.ShareToType;
import com.syvemex.truspertips.utils.StickyTopHeaderBehavior;
import com.syvemex.truspertips.utils.ToastUtil;
import com.syvemex.truspertips.utils.ToolbarBehavior;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.twitter.TwitterActivity;
import com.syvemex.truspertips.widget.CommentInputView;
import com.syvemex.truspertips.widget.CommentToolbar;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.ChooseFriendPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.EditTipsPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.EditVisibilityPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.LikeAndCollectionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.MoreOptionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PopupSaveTipHint;
import com.syvemex.truspertips.widget.popupWindows.PublishPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.SharePopupWindow;
import com.syvemex.truspertips.widget.popupWindows.ShareTipToGroupPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header buttons, the pager footer and every row of the edit
 * and publish popups, all dispatched by view id in onClick. It also receives comment row actions
 * from CommentsRecyclerAdapter and sort choices from the comment input view.
 */
public class TipsDetailActivity extends BasicActivity implements
        View.OnClickListener, CommentsRecyclerAdapter.Callback, CommentInputView.SortCallback {
    /**
     * Base of the App Indexing app URI. The tip id is appended as one path segment both when the
     * view action starts after the tip loads and when it ends in onStop, so the two calls describe
     * the same action.
     */
    private static final Uri BASE_APP_URI = Uri.parse("android-app://com.syvemex.truspertips/com.syvemex.trusper/tip?tid=");
    private LinearLayout back;
    private ImageView moreBtn;
    private TextView pickBtn;
    private ImageView itWorksBtn, guideImg;
    private BasicTextView rightText;
    private TextView noticeView, learnMore, skipView, bottomLeft,
            bottomRight;

    private CommentToolbar toolBar;

    private EditVisibilityPopupWindow editVisibilityPopupWindow;
    /**
     * The tip currently shown. It comes from the intent extra and is replaced by the server copy
     * when the detail request succeeds. Most handlers read it without a null check.
     */
    public MessageData messageData;
    /**
     * A value of 0 means no server tip exists yet. isInPreview treats any value of 0 or below as
     * preview mode.
     */
    public long tipId;
    private BasicTextView shareBtn;
    private View shareLayout;
    private BasicTextView likeBtn;
    private BasicTextView titleText;
    private SharePopupWindow sharePopupWindow;
    /**
     * Separate TipsService instances, so that delete, publish-quota, report and share responses
     * each reach their own Handler. tipsService itself reports through tipServiceListener, which
     * is set in setEvent.
     */
    private TipsService shareService, tipsService, deleteService, publishService,
            editVisibilityService, reportService;
    private ShareTipToGroupPopupWindow shareTipToGroupPopupWindow;
    private DetailFirstFragment firstFragment;
    private DetailEndFragment lastFragment;
    /**
     * type 1 turns off the view-tip analytics event and all comment loading. launchType is read
     * from the extras with -1 as default and is compared against the Constants launch types ADD,
     * EDIT, ATTACH and APPLY.
     */
    public int type, launchType;
    private View shareNoticeLayout, topBarView;
    private RelativeLayout bottomLayout;
    /**
     * Request codes for startActivityForResult. An OK result for FRIENDRESULT or SEARCHSHARE
     * counts one share with no share type, and SHAREACTIVITY carries the share target picked on
     * another screen.
     */
    private final int FRIENDRESULT = 1001;
    private final int SEARCHFRIEND = 1003;
    private final int SEARCHGOOGLE = 1004;
    private final int SEARCHSHARE = 1005;
    private final int SHAREACTIVITY = 1006;
    private ShareTipService shareservice;
    private GoogleApiClient mClient;
    private String formatString;
    private String tipShareText;
    /**
     * Share text templates, taken by splitting the TipShareText config on '|'. In each template
     * {sl} is replaced by the share link and {mt} by the tip title. Twitter and Pinterest shares
     * each pick one template at random.
     */
    private String[] tipShareTextArray;
    /**
     * Placeholder row that stands for the comment input inside the comment list. Its body mirrors
     * what the user types. It sits at index 0 of commentDatas except in preview, and paging uses
     * it to tell the input row apart from real comments.
     */
    private MessageData commentInputData = new MessageData();

    private ChooseFriendPopupWindow friendPopupWindow;
    private LikeAndCollectionPopupWindow likeAndCollectionPopupWindow;
    private PopupSaveTipHint popupSaveTipHint;
    private UserModel userModel;
    /**
     * Current comment sort key: "p" for popular, which is the default, or "i" for by time.
     * onSortClick reloads comments only when the key changes.
     */
    private String key = "p";

    private EditTipsPopupWindow editTipsPopupWindow;
    public ViewPager viewPager;
    private PublishPopupWindow publishPopupWindow;
    /**
     * Comment rows shared by the cover and end fragments. A locally posted comment is inserted at
     * index 1, directly under the input row, and server pages are appended at the end.
     */
    private List<MessageData> commentDatas = new ArrayList<>();
    /**
     * Set by onRefresh so that the next comment request shows the progress overlay.
     * getCommentsList clears it again, so only the first request of a refresh shows progress.
     */
    private boolean isChange;
    /**
     * While true, postMessage leaves the toolbar's attached tip out of the comment request.
     */
    private boolean isAddTip;
    private CommentInputView commentInputView;
    private TipDetailAdapter detailAdapter;
    public ArrayList<Fragment> mFragments;
    /**
     * Only the two MULTI_PRODUCT_PER_TIP modes make don() attach per-media campaign data before it
     * builds the media pages.
     */
    private CampaignPresentationMode campaignPresentationMode = null;
    private String hintText = "", status = "";
    public boolean showLikeAndBackEducation;
    /**
     * Counter for the stable item ids that TipDetailAdapter keeps for each page fragment. It
     * starts at 1 and is only ever incremented, so no two pages in this activity share an id.
     */
    private long firstItemId = 1L;

    private MoreOptionPopupWindow moreOptionPopupWindow;

    public MessageData getMessageData() {
        return messageData;
    }

    public void setMessageData(MessageData messageData) {
        this.messageData = messageData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A deep link carries the tip id as the whole path, so a path of "/12345" gives tipId
        // 12345 after the leading slash is dropped. A non-numeric path makes parseLong throw. On
        // this branch type stays 0, messageData stays null and launchType keeps its field default
        // of 0, not -1.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri appLinkData = getIntent().getData();
            if (appLinkData != null && !TextUtils.isEmpty(appLinkData.getPath())) {
                tipId = Long.parseLong(appLinkData.getPath().substring(1));
            }
        } else {
            tipId = getIntent().getLongExtra("tipId", 0);
            type = getIntent().getIntExtra("type", 0);
            // The tip may arrive as a serialized MessageData. When it does, the pages can be built
            // without a server request, as in preview mode.
            messageData = (MessageData) getIntent().getSerializableExtra("message");
            campaignPresentationMode = (CampaignPresentationMode) getIntent()
                    .getSerializableExtra("CAMPAIGN_PRESENTATION_MODE");
            launchType = getIntent().getIntExtra(Constants.INTENT_LAUNCH_TYPE, -1);
            if (messageData != null) {
                // The passed tip is cleaned through removeDummyMedia before its media list is used
                // to build pages.
                messageData.removeDummyMedia(null);
            }
        }
        // The layout is set and the ad config parsed before the base class's onCreate runs.
        // Whatever the base class does next therefore already finds the views and sees the final
        // isAdEnabled flag.
        setContentView(R.layout.activity_tip_detail);
        initAd();
        super.onCreate(savedInstanceState);
        // The App Indexing client is built here, connected in onStart and disconnected in onStop.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
    }

    /**
     * Logs VIEW_TIP_DETAIL once the server tip arrives, unless type is 1. The "From" value comes
     * from the intent, and "Has MP Product" is true when any media item, or any child item one
     * level below it, has asset product data with a product.
     */
    private void trackingViewTipDetailEvent() {
        if (type != 1) {
            Map<String, String> map = new HashMap<>();
            String mark = getIntent().getStringExtra("from");
            if (!TextUtils.isEmpty(mark)) {
                map.put("From", mark);
            }
            map.put("Tip ID", tipId + "");

            boolean hasMpProduct = false;
            if (this.messageData != null) {
                List<MediaIdentifier> mediaIdentifiers = this.messageData.getMediaIdentifierList();
                if (this.messageData != null) {
                    if (mediaIdentifiers != null && mediaIdentifiers.size() > 0) {
                        // The search stops at the first product. The inner break only leaves the
                        // child loop, so the check after it is what also leaves the outer loop.
                        // For example, media [A with no product and child B with a product] gives
                        // true after B.
                        for (MediaIdentifier mediaIdentifier : mediaIdentifiers) {
                            if (mediaIdentifier.getAssetProductData() != null) {
                                if (mediaIdentifier.getAssetProductData().getProduct() != null) {
                                    hasMpProduct = true;
                                    break;
                                }
                            }

                            List<MediaIdentifier> mediaIdentifiers1 = mediaIdentifier
                                    .getMediaIdentifierList();
                            if (mediaIdentifiers1 != null && mediaIdentifiers1.size() > 0) {
                                for (MediaIdentifier mediaIdentifier1 : mediaIdentifiers1) {
                                    if (mediaIdentifier1.getAssetProductData() != null) {
                                        if (mediaIdentifier1.getAssetProductData().getProduct() != null) {
                                            hasMpProduct = true;
                                            break;
                                        }
                                    }
                                }
                                if (hasMpProduct) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            map.put("Has MP Product", hasMpProduct ? "true" : "false");
            GlobalAnalytics.getInstance().log("VIEW_TIP_DETAIL", map);
        }
    }

    /**
     * Finds every view and builds the popups. Before that it seeds commentDatas with the input
     * placeholder and creates the cover and end fragments, which don() later places first and last
     * in the pager.
     */
    @Override
    protected void initView() {
        topBarView = findViewById(R.id.tips_detail_top);
        commentInputData.setType(1);
        commentInputData.setBody("");
        commentDatas.add(commentInputData);

        firstFragment = DetailFirstFragment.newInstance(TipsDetailActivity.this, "");
        lastFragment = DetailEndFragment.newInstance("");
        back = (LinearLayout) findViewById(R.id.back_button);
        pickBtn = (TextView) findViewById(R.id.pick_btn);
        itWorksBtn = (ImageView) findViewById(R.id.it_works_button);
        likeBtn = (BasicTextView) findViewById(R.id.like_button);
        shareBtn = (BasicTextView) findViewById(R.id.share_button);
        shareLayout = findViewById(R.id.share_button_layout);
        moreBtn = (ImageView) findViewById(R.id.more_button);
        rightText = (BasicTextView) findViewById(R.id.right_button_text);
        titleText = (BasicTextView) findViewById(R.id.title_text);
        /**
         * The comment input view.
         */
        commentInputView = (CommentInputView) findViewById(R.id.pinned_header_view);
        commentInputView.setSortCallback(TipsDetailActivity.this);
        commentInputView.setTextChangeCallback(this);
        if (commentInputView.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) commentInputView
                    .getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            if (behavior instanceof StickyTopHeaderBehavior) {
                StickyTopHeaderBehavior pinnedHeaderBehavior = (StickyTopHeaderBehavior) behavior;
                // The behaviour is set to show the pinned copy of the comment input after adapter
                // position 1 of the list.
                pinnedHeaderBehavior.setShowStickyHeaderAfterAdapterPosition(1);
            }
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        bottomLayout = (RelativeLayout) findViewById(R.id.tips_detail_bottom);
        bottomLeft = (TextView) findViewById(R.id.detail_left);
        bottomRight = (TextView) findViewById(R.id.detail_right);
        skipView = (TextView) findViewById(R.id.detail_skip);
        shareNoticeLayout = findViewById(R.id.share_notice);
        noticeView = (TextView) findViewById(R.id.item_share_notice);
        learnMore = (Button) findViewById(R.id.item_share_learn);

        bottomLayout.setVisibility(View.GONE);
        publishPopupWindow = new PublishPopupWindow(TipsDetailActivity.this);
        editTipsPopupWindow = new EditTipsPopupWindow(TipsDetailActivity.this);
        editVisibilityPopupWindow = new EditVisibilityPopupWindow(TipsDetailActivity.this);
        shareNoticeLayout.setVisibility(View.GONE);
        sharePopupWindow = new SharePopupWindow(TipsDetailActivity.this);
        sharePopupWindow.setSharedContentType(0);
        friendPopupWindow = new ChooseFriendPopupWindow(getActivity());
        likeAndCollectionPopupWindow = new LikeAndCollectionPopupWindow(getActivity());
        popupSaveTipHint = new PopupSaveTipHint(getActivity());
        popupSaveTipHint.setShowAbove(false);
        moreOptionPopupWindow = new MoreOptionPopupWindow(TipsDetailActivity.this, "AbuseReasons");
        toolBar = (CommentToolbar) findViewById(R.id.tool_bar);
        toolBar.setTipIconVisible(false);
        if (toolBar.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) toolBar
                    .getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            if (behavior instanceof ToolbarBehavior) {
                ToolbarBehavior toolbarBehavior = (ToolbarBehavior) behavior;
                // Runs when the keyboard opens. The comment toolbar is shown only when the focused
                // view is an EditText tagged "CommentInputView", and the current page's list is
                // then scrolled so the input row clears the keyboard. Any other focus hides the
                // toolbar. It does nothing when the current fragment is not attached yet.
                toolbarBehavior.setCallback(new ToolbarBehavior.Callback() {
                    @Override
                    public void onKeyboardShow(int visibleHeight, int displayHeight) {
                        View focus = back.getRootView().findFocus();
                        LogUtils.d("tool", "focusView: " + focus);
                        if (focus instanceof EditText && "CommentInputView".equals(focus.getTag())) {
                            toolBar.setVisibility(View.VISIBLE);

                            Fragment current = detailAdapter.getItem(viewPager.getCurrentItem());
                            if (current == null || !current.isAdded()) {
                                return;
                            }
                            if (current instanceof DetailFirstFragment) {
                                RecyclerView recyclerView = ((DetailFirstFragment) current)
                                        .getRecyclerView();
                                adjustScroll(recyclerView, visibleHeight);
                            } else if (current instanceof DetailEndFragment) {
                                RecyclerView recyclerView = ((DetailEndFragment) current)
                                        .getRecyclerView();
                                adjustScroll(recyclerView, visibleHeight);
                            }
                        } else {
                            toolBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        final ScrollView scrollView = (ScrollView) findViewById(R.id.guide_img_scroll);

        // Returning true consumes every touch, so the user cannot scroll the guide overlay. Only a
        // tap on the image closes it.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        guideImg = (ImageView) findViewById(R.id.guide_img);

        int width = getResources().getDisplayMetrics().widthPixels;
        // The guide image fills the screen width, and its height is the width divided by 0.56. For
        // example, a width of 1080 px gives a height of 1928 px after the int cast.
        guideImg.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (width / 0.56)));

        guideImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.setVisibility(View.GONE);
            }
        });
        final SharedPreferences preferences = getSharedPreferences("first_click_tab",
                MODE_PRIVATE);
        // The swipe guide shows only on the first launch. The flag is committed before the guide
        // is shown, so it does not show again even if the activity closes at once. post defers
        // fullScroll until the scroll view has been laid out.
        if (!preferences.getBoolean("isSwipe", false)) {
            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putBoolean("isSwipe", true);
            editor1.commit();
            guideImg.setImageResource(R.drawable.swipe_guide);
            scrollView.setVisibility(View.VISIBLE);
            scrollView.post(new Runnable() {
                public void run() {
                    guideImg.setVisibility(View.VISIBLE);
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        // In pick mode the pick button decides whether another pick is allowed. Unpicking is
        // always allowed.
        if (getIntent().getBooleanExtra("pickMode", false)) {
            MuselyHelper.createPickThisView(getActivity(), pickBtn,
                    getIntent().getBooleanExtra("isPicked", false),
                    new MuselyHelper.Pickable() {
                        @Override
                        public boolean canPick(View view, boolean state) {
                            // The count excludes this tip when it was already picked. For example,
                            // numPicked 3, isPicked true and max 3 give oPicked 2, and 3 is not
                            // above 3, so the pick is allowed. With isPicked false, oPicked is 3,
                            // 4 exceeds 3, and the alert "You picked 3 tips already." is shown.
                            int oPicked = getIntent().getIntExtra("numPicked", 0);
                            oPicked -= getIntent().getBooleanExtra("isPicked", false)
                                    ? 1 : 0;
                            if (state == true && oPicked + 1 > getIntent()
                                    .getIntExtra("numPickedMax", 1)) {
                                TrusperUtils.showAlertDialog(String.format(
                                        "You picked %d tip%s already.",
                                        oPicked,
                                        oPicked > 1 ? "s" : ""
                                ), getContext());
                                return false;
                            } else {
                                return true;
                            }
                        }
                    });
            pickBtn.setVisibility(View.VISIBLE);
        } else {
            pickBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Scrolls the list so the comment input row sits above the keyboard and toolbar. It does
     * nothing unless the input row is bound on screen, because findViewHolderForAdapterPosition
     * returns null for rows that are not laid out.
     */
    private void adjustScroll(RecyclerView recyclerView, int visibleHeight) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof CommentsRecyclerAdapter) {

            CommentsRecyclerAdapter recyclerAdapter = (CommentsRecyclerAdapter) recyclerView
                    .getAdapter();
            int posInput = recyclerAdapter.getAdapterPosition(commentInputData);
            if (posInput > -1) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition
                        (posInput);

                if (holder instanceof CommentsRecyclerAdapter.CommentInputViewHolder) {
                    CommentsRecyclerAdapter.CommentInputViewHolder viewHolder
                            = (CommentsRecyclerAdapter.CommentInputViewHolder) holder;
                    int[] location = new int[2];
                    viewHolder.itemView.getLocationOnScreen(location);

                    // The overlap is the row's bottom on screen plus the toolbar height, minus the
                    // visible height. For example, y 1500, row 120 and toolbar 100 against a
                    // visible height of 1600 give a diff of 120 px to scroll. A diff of zero or
                    // less means the row is already clear.
                    int diff = location[1] + viewHolder.itemView.getHeight() + toolBar.getHeight()
                            - visibleHeight;
                    LogUtils.d("keyboard", "location: " + Arrays.toString(location) + ", item " +
                            "height:" + viewHolder.itemView.getHeight() + ", toolbar height: " +
                            "" + toolBar
                            .getHeight() + ", visible Height: " + visibleHeight);
                    LogUtils.d("keyboard", "diff: " + diff);
                    if (diff > 0) {
                        recyclerView.smoothScrollBy(0, diff);
                    }
                }
            }
        }
    }

    /**
     * Turns the pinned input header on or off. Disabling also hides the input view, but enabling
     * does not show it again.
     */
    public void setStickyHeaderEnabled(boolean enable) {
        if (commentInputView.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) commentInputView
                    .getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            if (behavior instanceof StickyTopHeaderBehavior) {
                StickyTopHeaderBehavior pinnedHeaderBehavior = (StickyTopHeaderBehavior) behavior;
                pinnedHeaderBehavior.setStickable(enable);
            }
        }
        if (!enable) {
            commentInputView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads user data and services, then either requests the tip or builds pages from the intent
     * copy. It uses views found in initView, so it must run after it.
     */
    @Override
    protected void initData() {
        formatString = getString(R.string.share_notice);
        userModel = TrusperUtils.getUserInfo(getContext());

        SharedPreferences prefs = TrusperUtils.getPrefs(getActivity());
        showSwipeEducation = false;
        showLikeAndBackEducation = prefs.getBoolean("likeAndBackEducation", false);
        // Per-user preferences file, named by the account email. It holds the like and save
        // counters and the Facebook share prompt state.
        preferences = getActivity().getSharedPreferences(userModel.getEmail(), Context.MODE_PRIVATE);

        tipsService = new TipsService();
        editVisibilityService = new TipsService();
        shareservice = new ShareTipService();
        // After a successful delete, the local tip record is removed and the caller gets RESULT_OK
        // with INTENT_DEL_TIP before the screen closes. The progress overlay is dismissed on every
        // response.
        deleteService = new TipsService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    TipRecordDBManager.getManager().deleteTipRecordForTipID(tipId);
                    Intent intent = new Intent();
                    intent.putExtra(Constants.INTENT_DEL_TIP, true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                TrusperUtils.dismissProgress();
            }
        });
        // Reads the public tip quota from the service after a successful response and shows it in
        // the publish popup. Other responses change nothing.
        publishService = new TipsService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    int myTipQuota = 0;
                    if (publishService != null && publishService.tipQuotaData != null) {
                        myTipQuota = publishService.tipQuotaData.getPtq();
                    }
                    if (publishPopupWindow != null) {
                        publishPopupWindow.setPublicNumber(myTipQuota);
                    }
                }
            }
        });
        reportService = new TipsService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The report result is not shown to the user.
            }
        });
        Map<String, String> pams2 = new HashMap<>();
        pams2.put("ltz", TrusperUtils.getLocalTimeZone());
        // The quota request goes out immediately, with the local time zone, so the publish popup
        // has a number before it is opened.
        publishService.gettipQuotat(pams2);
        shareService = new TipsService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The share result is not handled here.
            }
        });
        // A real tip outside edit mode is fetched from the server. The top bar stays invisible and
        // the progress overlay stays up until tipServiceListener gets a response. Preview, edit
        // and deep-link-less cases turn off ads and build pages at once from the intent copy.
        if (tipId != 0 && launchType != Constants.LAUNCH_TYPE_EDIT) {
            topBarView.setVisibility(View.INVISIBLE);
            TrusperUtils.showEmptyProgress(getContext());
            Map<String, String> pams = new HashMap<>();
            pams.put("alt", "json");
            tipsService.getTipDetail(pams, tipId);
            editVisibilityPopupWindow.setData(editVisibilityService,tipId);
        } else  {
            isAdEnabled = false;
            don();
        }

        tipShareText = AppConfigDBManager.getManager().getAppConfigForKey
                ("TipShareText")
                .getValue();
        // An empty TipShareText config falls back to the bundled default text. Splitting "A {mt}
        // {sl}|B" gives two templates.
        if (TextUtils.isEmpty(tipShareText)) {
            tipShareText = getResources().getString(R.string
                    .appconfig_defaultvalue_tip_share_text);
        }
        tipShareTextArray = tipShareText.split("\\|");


        String userShortName = TrusperUtils.getUserInfo(getActivity()).getFullName();
        ShareToType[] listTypes = {
                ShareToType.SHARE_TO_FB,
                ShareToType.SHARE_TO_TWITTER,
                ShareToType.SHARE_TO_PINTEREST,
                ShareToType.SHARE_TO_FB_MESSENGER,
                ShareToType.SHARE_TO_EMAIL,
                ShareToType.SHARE_TO_MESSAGE,
                ShareToType.SHARE_TO_TUMBLR,
                ShareToType.SHARE_TO_COPYLINK,
                ShareToType.SHARE_TO_FRIENDS,
                ShareToType.SHARE_TO_GROUPS,
                ShareToType.SHARE_TO_MORE

        };
        int[] listResourceIds = {
                R.drawable.shareicon_facebook,
                R.drawable.shareicon_twitter,
                R.drawable.shareicon_pinterest,
                R.drawable.shareicon_fb_messenger,
                R.drawable.shareicon_email,
                R.drawable.shareicon_text,
                R.drawable.shareicon_tumblr,
                R.drawable.shareicon_copylink,
                R.drawable.shareicon_friends,
                R.drawable.shareicon_groups,
                R.drawable.shareicon_more
        };
        int[] listStringId = {
                R.string.facebook,
                R.string.twitter,
                R.string.pinterest,
                R.string.fb_messenger,
                R.string.email,
                R.string.text,
                R.string.tumblr,
                R.string.copy_link,
                R.string.friends,
                R.string.groups,
                R.string.more_text
        };

        // Pairs each share target with its icon and label by index. All three arrays have eleven
        // entries, and the bound on listStringId only matters if the label array gets shorter.
        List<ShareAddFriendsAdapter.ShareIconData> shareIconDatas = new ArrayList<>();
        for (int i = 0; i < listTypes.length; i++) {
            ShareAddFriendsAdapter.ShareIconData shareIconData = new ShareAddFriendsAdapter
                    .ShareIconData();
            shareIconData.type = listTypes[i];
            shareIconData.iconId = listResourceIds[i];

            if (i < listStringId.length) {
                shareIconData.text = getString(listStringId[i]);
            }

            shareIconDatas.add(shareIconData);
        }

        shareTipToGroupPopupWindow = new ShareTipToGroupPopupWindow();

        // Preview hides every social control and the comment input, shows a green Publish button,
        // and shows the footer pager with a "1/N" counter. It relies on don() having already
        // filled mFragments in the else branch above.
        if (isInPreview()) {
            GlobalAnalytics.getInstance().log("ADD_TIP_PREVIEW");
            commentDatas.remove(commentInputData);
            commentInputView.setVisibility(View.GONE);
            setStickyHeaderEnabled(false);
            moreBtn.setVisibility(View.GONE);
            itWorksBtn.setVisibility(View.GONE);
            likeBtn.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(R.string.publish);
            rightText.setTextColor(getResources().getColor(R.color.white));
            rightText.setBackgroundDrawable(getResources().getDrawable(R.drawable
                    .round_green_bg));
            titleText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLeft.setVisibility(View.GONE);
            bottomRight.setText("1/" + mFragments.size());
            isAdEnabled = false;
        }
        // Attach and apply modes swap the more button for a text button labelled attach or apply.
        // onClick turns that button into returning the tip or confirming the perk.
        if (launchType == Constants.LAUNCH_TYPE_ATTACH) {
            moreBtn.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(R.string.dialogattache);
        }
        if(launchType == Constants.LAUNCH_TYPE_APPLY){
            moreBtn.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(R.string.dialogApply);
        }


        // The tried-it button appears only when the tryoutEnabled config equals "1".
        if (AppConfigDBManager.getManager().getAppConfigForKey("tryoutEnabled").getValue
                ().equals
                ("1")) {
            itWorksBtn.setVisibility(View.VISIBLE);
        }
        // With ads off, readiness is marked at once so don() is never held back. Otherwise don()
        // runs from the ad callbacks as well as after the tip detail arrives.
        if (!isAdEnabled) {
            isAdReady = true;
        } else {
            addAdRequest();
        }
    }

    /**
     * True for tips not yet saved, with an id of 0 or below, and for tips opened in edit mode.
     */
    public boolean isInPreview() {
        return tipId <= 0 || launchType == Constants.LAUNCH_TYPE_EDIT;
    }
    /**
     * Builds the pager pages from messageData. It is called after the tip loads and from the ad
     * callbacks, and it returns early until the ad is ready. Once a non-empty page list exists it
     * never rebuilds.
     */
    public void don() {
        if (isAdEnabled) {
            if (!isAdReady) {
                return;
            }
        }
        // An empty list does not block a rebuild. If the ad finishes before the tip arrives, the
        // first call builds zero pages and the call after the tip loads builds them properly.
        if (mFragments != null && mFragments.size() != 0) {
            return;
        }
        detailAdapter = new TipDetailAdapter(getSupportFragmentManager());
        viewPager.setAdapter(detailAdapter);

        mFragments = new ArrayList<Fragment>(0);

        if (messageData != null) {

            if (messageData.getTryoutNumber() > 0) {
                itWorksBtn.setImageResource(R.drawable.it_works_filled);
            } else {
                itWorksBtn.setImageResource(R.drawable.it_works_empty);
            }
            // Favored status "l" or "ls" shows the public like icon, "s" the private saved icon,
            // and anything else the empty icon.
            if ("l".equals(messageData.getFavoredStatus()) || "ls".
                    equals(messageData.getFavoredStatus())) {
                likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                        .tip_detail_like_icon_coral_big, 0, 0, 0);
            } else if ("s".equals(messageData.getFavoredStatus())) {
                likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                        .tip_detail_like_icon_coral_private_big, 0, 0, 0);
            } else {
                likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                        .tip_detail_like_icon_white_big, 0, 0, 0);
            }
            likeBtn.setText(TrusperUtils.numConvert(messageData.getFavoredNumber()));
            shareBtn.setText(TrusperUtils.numConvert(messageData.getSharedNumber()));

            // Pages are always added in this order: cover, one page per media item, the optional
            // ad, the optional info page, then the end page. Each page gets the next stable id.
            detailAdapter.getItemIds().put(firstFragment, firstItemId++);
            mFragments.add(firstFragment);
            List<MediaIdentifier> mediaIdentifiers = messageData.getMediaIdentifierList();

            if (mediaIdentifiers != null) {
                for (int i = 0; i < mediaIdentifiers.size(); i++) {
                    MediaIdentifier mediaIdentifier = mediaIdentifiers.get(i);
                    if (CampaignPresentationMode.MULTI_PRODUCT_PER_TIP.equals
                            (campaignPresentationMode) ||
                            CampaignPresentationMode.MULTI_PRODUCT_PER_TIP_EXT_BROWSER.equals
                                    (campaignPresentationMode)
                            ) {
                        // In multi-product campaign modes each media item is given the campaign
                        // data whose key is its asset id as a string.
                        if (messageData.getCampaignMediaDataMap() != null && !messageData
                                .getCampaignMediaDataMap().isEmpty()) {
                            mediaIdentifier.setCampaignMediaData(messageData
                            .getCampaignMediaDataMap().get(mediaIdentifier.getAssetID
                                    () + ""));
                        }
                    }
                    Fragment secondFragment = DetailSecondFragment.newInstance(mediaIdentifier, messageData,
                            campaignPresentationMode);
                    detailAdapter.getItemIds().put(secondFragment, firstItemId++);
                    mFragments.add(secondFragment);
                }

                if (isAdEnabled) {
                    if (isAdReady) {
                        // The ad is placed once per tip, because it is skipped when messageData
                        // already holds a native ad.
                        if (nativeAd != null && messageData.getNativeAd() == null) {
                            messageData.setNativeAd(nativeAd);
                            Fragment adFragment = FbAdFragment.newInstance(messageData);
                            // With three or fewer media items the ad goes after the media pages.
                            // Otherwise the random index from the suggested positions is used when
                            // it is below the media count. Since index 0 is the cover, index 2
                            // with five media items gives [cover, m0, ad, m1, ...].
                            if (mediaIdentifiers.size() <= 3) {  // straight to the last
                                mFragments.add(adFragment);
                            } else {
                                int produceRandomPosition = TrusperUtils
                                        .produceRandomPositionWith(suggestedAdPosition);
                                if (produceRandomPosition != -1 && produceRandomPosition < mediaIdentifiers
                                        .size()) {
                                    mFragments.add(produceRandomPosition, adFragment);
                                } else {
                                    mFragments.add(adFragment);
                                }
                            }
                            detailAdapter.getItemIds().put(adFragment, firstItemId++);
                        }
                    }
                }
            }

            if (messageData.getmInfo() != null) {
                Fragment infoFragment = DetailInfoFragment.newInstance(messageData.getmInfo());
                detailAdapter.getItemIds().put(infoFragment, firstItemId++);
                mFragments.add(infoFragment);
            }
            detailAdapter.getItemIds().put(lastFragment, firstItemId++);
            mFragments.add(lastFragment);

        }

        detailAdapter.setValue(mFragments);
        detailAdapter.notifyDataSetChanged();

        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));

        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The offscreen limit equals the page count, so the pager keeps every page's fragment
        // alive while the user swipes.
        viewPager.setOffscreenPageLimit(mFragments.size());

        sharePopupWindow.setShareMessageData(messageData);

        // Closes the progress overlay opened in initData for the detail request.
        TrusperUtils.dismissProgress();
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        itWorksBtn.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        rightText.setOnClickListener(this);
        learnMore.setOnClickListener(this);

        back.setOnClickListener(this);
        bottomLeft.setOnClickListener(this);
        bottomRight.setOnClickListener(this);
        skipView.setOnClickListener(this);
        tipsService.setTipServiceListener(tipServiceListener);
        editVisibilityService.setTipServiceListener(new TipsService.TipServiceListener() {
            @Override
            public void onDataback(int flag, Object object) {
                TrusperUtils.dismissProgress();
                editVisibilityPopupWindow.dismiss();
            }
        });
        editTipsPopupWindow.setEditTipClickListener(this);
        editTipsPopupWindow.setWhoCanSeeClickListener(this);
        editTipsPopupWindow.setDeleteTipClickListener(this);
        editTipsPopupWindow.setPromoteClickListener(this);
        editTipsPopupWindow.setReassignClickListener(this);
        editTipsPopupWindow.setHideClickListener(this);
        editTipsPopupWindow.setUnhideClickListener(this);
        editTipsPopupWindow.setMarkClickListener(this);
        editTipsPopupWindow.setUnmarkClickListener(this);
        editTipsPopupWindow.setSetAsFeaturedClickListener(this);
        editTipsPopupWindow.setUnsetAsFeaturedClickListener(this);
        moreOptionPopupWindow.setMoreOptionPopupWindowListener(onMoreListener);
        likeAndCollectionPopupWindow.setLikeAndCollectionListener(likeAndCollectionListener);
        shareservice.setShareTipServiceListener(shareTipServiceListener);
        sharePopupWindow.setShareListener(shareListener);
        friendPopupWindow.setShareListener(shareListener);

        toolBar.setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending rejects an empty message, a lone newline, and text that is exactly the
                // first picked friend's tag. With friend "Ann", the text "@Ann," shows "Please
                // enter text." instead of posting.
                if (v.getId() == R.id.send_icon) {
                    String text = toolBar.getMessage();
                    boolean isEmpty = TextUtils.isEmpty(text);
                    boolean isAt = false;
                    if (friendModels != null && !friendModels.isEmpty() && ("@" + friendModels.get
                            (0).getName() + ",")
                            .equals(text)) {
                        isAt = true;
                    }
                    if (!isEmpty && !"\n".equals(text) && !isAt) {
                        postMessage(text);
                    } else {
                        TrusperUtils.showAlertDialog("Please enter text.", getContext(), R.string
                                .ok);
                    }
                }
            }
        });
    }

    /**
     * Handles the tip detail response. On success it shows the top bar, adopts the server tip,
     * logs the view, sets up the owner edit menu, builds the pages and starts the App Indexing
     * view. On any other flag it only removes the progress overlay.
     */
    TipsService.TipServiceListener tipServiceListener = new TipsService.TipServiceListener() {
        @Override
        public void onDataback(int flag, Object object) {
            switch (flag) {
                case Constants.RESPONSE_SUCCESS:
                    if (topBarView.getVisibility() != View.VISIBLE) {
                        topBarView.setVisibility(View.VISIBLE);
                    }
                    messageData = tipsService.messageData;
                    trackingViewTipDetailEvent();
                    // Owners, who have modify equal to 1, get the edit menu instead of the right
                    // button, except in attach mode. Reassignable tips show hide or unhide by the
                    // hidden flag and mark or unmark by the retip flag. Featurable tips show set
                    // or unset featured by the featured flag.
                    if (messageData != null && messageData.getModify() == 1 && launchType != Constants.LAUNCH_TYPE_ATTACH) {
                        rightText.setVisibility(View.GONE);
                        if (messageData.getReassignable() == 1) {
                            editTipsPopupWindow.setReassignVisibility(View.VISIBLE);
                            if (messageData.getHidden() == 0) {
                                editTipsPopupWindow.setHideVisibility(View.VISIBLE);
                            } else if (messageData.getHidden() == 1) {
                                editTipsPopupWindow.setUnhideVisibility(View.VISIBLE);
                            }
                            if (messageData.getRetip() == 0) {
                                editTipsPopupWindow.setMarkVisibility(View.VISIBLE);
                            } else if (messageData.getRetip() == 1) {
                                editTipsPopupWindow.setUnmarkVisibility(View.VISIBLE);
                            }
                        }
                        if (messageData.getFeaturable() == 1) {
                            if (messageData.getFeatured() == 0) {
                                editTipsPopupWindow.setSetAsFeaturedVisibility(View.VISIBLE);
                            } else if (messageData.getFeatured() == 1) {
                                editTipsPopupWindow.setUnsetAsFeaturedVisibility(View.VISIBLE);
                            }
                        }
                    }
                    don();

                    // Register the viewed tip with App Indexing.
                    if (messageData != null) {
                        String title = messageData.getTitle();
                        long id = messageData.getMessageID();
                        Uri appUri = BASE_APP_URI.buildUpon().appendPath("" + id).build();
                        Action action = Action.newAction(Action
                                .TYPE_VIEW, title, Uri.parse(TrusperUtils.constructWebsiteLink
                                (title, id)), appUri);
                        AppIndex.AppIndexApi.start(mClient, action);
                    }
                    break;
                default:
                    TrusperUtils.dismissProgress();
                    break;
            }
        }
    };

    MoreOptionPopupWindow.MoreOptionPopupWindowListener onMoreListener = new
            MoreOptionPopupWindow.MoreOptionPopupWindowListener() {
                @Override
                public void onDeleteClick() {

                }

                @Override
                public void onEditClick() {

                }

                @Override
                public void onReply() {

                }

                // See fewer sends favor status "d" with q=1 and the locale, then shows a notice
                // without a title.
                @Override
                public void onSeeFewerClick() {
                    Map<String, String> pams = new HashMap<>();
                    pams.put("q", "1");
                    pams.put("ltz", Constants.LOCALE);
                    tipsService.putTipFavor(pams, tipId, "d");
                    moreOptionPopupWindow.dismiss();
                    showMessageDialog(getResources().getString(R.string
                            .chat_more_option_notice_see_fewer), false);
                }

                // Reports the tip with the chosen reason. The dialog is shown at once, without
                // waiting for the report response.
                @Override
                public void onSubmitClick(String reason) {
                    reportService.postTipFlag(reason, tipId);
                    moreOptionPopupWindow.dismiss();
                    showMessageDialog(getResources().getString(R.string
                            .chat_more_option_notice_dialog_content_you_ve), true);
                }

                // Blocks the tip's author. The confirmation dialog only appears when the server
                // answers with status 204.
                @Override
                public void onBlock() {
                    long userId = messageData.getUserData().getUserId();
                    BlockService.getInstance().blockUser(userId, new BasicHttpResponseHandler(new
                            Handler()) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object responseData) {
                            if (result.getResultCode() == 204) {
                                CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
                                dialog.setContent(getString(R.string.you_have_blocked) + " " +
                                        messageData.getUserData().getFullName());
                                dialog.setDialogMode(1);
                                dialog.show();
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseResult httpResponseResult) {
                            super.onFailed(httpResponseResult);
                        }
                    });
                    moreOptionPopupWindow.dismiss();
                }
            };

    LikeAndCollectionPopupWindow.LikeAndCollectionListener likeAndCollectionListener = new
            LikeAndCollectionPopupWindow.LikeAndCollectionListener() {
                @Override
                public void onSwitchCheckedChanged(boolean isChecked) {
                    if (isChecked) {
                        status = "s";
                    } else {
                        status = "l";
                    }
                    putFavorState();
                }

                @Override
                public void onHelpClick(View v) {
                    setPopupHintText();
                    popupSaveTipHint.showDialog(likeBtn, hintText);
                }

                // Opens the collection picker for this tip. A successful pick comes back as
                // INTENT_ADD_TIP_TO_FOLDER and shows the added dialog.
                @Override
                public void onAddClick(View v) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("Tip ID", tipId + "");
                    GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_TO_COLLECTION_BUTTON", hashMap);

                    Intent intent = new Intent(TipsDetailActivity.this, ChooseCollectionActivity
                            .class);
                    intent.putExtra(Constants.INTENT_TIP_ID, tipId);
                    startActivityForResult(intent, Constants.INTENT_ADD_TIP_TO_FOLDER);
                }

            };

    ShareTipService.ShareTipServiceListener shareTipServiceListener = new ShareTipService.ShareTipServiceListener
            () {
        @Override
        public void onDataback(int flag, Object object) {
            // The share notice response carries the reward points as its string value, and
            // showShareNotice shows a reward popup for one point or more.
            if (flag == ServiceRequest.MSG_SUCCESS) {
                if (object != null) {
                    showShareNotice(object.toString());
                }
            }
        }
    };

    SharePopupWindow.ShareListener shareListener = new SharePopupWindow.ShareListener() {
        @Override
        public void onShare(SharePopupWindow.MessageType type, String sharelink) {
            // Routes share popup choices. The friends entry opens the friend chooser, whose
            // all-friends and individual options open the share screens for a result. Twitter and
            // Pinterest are shared directly from here.
            if (type == SharePopupWindow.MessageType.showFriend) {
                sharePopupWindow.dismiss();
                friendPopupWindow.showDialog(shareLayout);
            }
            if (type == SharePopupWindow.MessageType.allFriend) {
                friendPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShareMessageActivity.class);
                intent.putExtra("isall", true);
                intent.putExtra("tipId", messageData.getMessageID());
                startActivityForResult(intent, SEARCHSHARE);
            }
            if (type == SharePopupWindow.MessageType.individuals) {
                friendPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), FriendActivity.class);
                intent.putExtra("tipId", messageData.getMessageID());
                startActivityForResult(intent, SEARCHSHARE);
            }
            if (type == SharePopupWindow.MessageType.twitter) {
                shareToTwitter(sharelink);
            }
            if (type == SharePopupWindow.MessageType.pinterest) {
                // The topic's short name has its spaces turned into '#', then "#&#" back into '&'.
                // For example, "Beauty & Fashion" becomes "Beauty#&#Fashion" and then
                // "Beauty&Fashion".
                String topicName = TopicDBManager.getInstance().getTopicByID(messageData
                        .getTopicID())
                        .getShoreName()
                        .replace(" ", "#");
                //Topic name may be like this "Beauty&Fashion"!
                topicName = topicName.replace("#&#", "&");
                List<MediaIdentifier> mediaIdentifiers = messageData.getMediaIdentifierList();
                // Pinterest uses the first media image, or a fixed default image when the tip has
                // no media. The description is a random template with the link removed and the
                // title inserted.
                String imageUrl = mediaIdentifiers != null && mediaIdentifiers.size() > 0 ?
                        mediaIdentifiers.get(0).getMainURL() : "https://images.example/share/logo.png";
                String title = messageData.getTitle();
                String description = tipShareTextArray[new Random().nextInt(tipShareTextArray
                        .length)]
                        .replaceAll("\\{sl\\}", "").replaceAll("\\{mt\\}", messageData.getTitle());
                PinIt pinIt = new PinIt();
                pinIt.setImageUrl(imageUrl);
                pinIt.setDescription(description);
                pinIt.setUrl(sharelink);
                pinIt.setListener(pinItListener);
                pinIt.doPinIt(TipsDetailActivity.this.getActivity());
            }
        }
    };
    PinItListener pinItListener = new PinItListener() {
        @Override
        public void onStart() {
            super.onStart();
        }

        // Every finished pin, whatever the completed flag says, is counted as a Pinterest share
        // through setShareSuccessView.
        @Override
        public void onComplete(boolean completed) {
            super.onComplete(completed);
            setShareSuccessView("pt");
        }

        @Override
        public void onException(Exception e) {
            super.onException(e);
            Log.i("fail", "PinItListener.onException");
        }
    };

    @Override
    public void sortByTime() {
        onSortClick("i");
    }

    @Override
    public void sortByPopular() {
        onSortClick("p");
    }

    /**
     * Keeps the toolbar text, the placeholder row's body and the inline input view in step. It
     * returns when the toolbar already holds the text, which stops the loop through
     * commentInputView, since that view reports its text changes back here and is itself updated
     * below.
     */
    @Override
    public void inputTextChange(String text) {
        if (toolBar.getMessage().equals(text)) {
            return;
        }
        toolBar.setMessage(text);

        if (commentInputData != null && text != null &&
                !text.equals(commentInputData.getBody())) {
            commentInputData.setBody(text);
            firstFragment.notifyDataChanged(commentInputData);
            lastFragment.notifyDataChanged(commentInputData);
        } else {
            // When the body is unchanged only one fragment is refreshed: the cover unless it is
            // the current page, otherwise the end page.
            Fragment currentFragment = detailAdapter.getItem(viewPager.getCurrentItem());
            if (currentFragment != firstFragment) {
                firstFragment.notifyDataChanged(commentInputData);
            } else if (currentFragment != lastFragment) {
                lastFragment.notifyDataChanged(commentInputData);
            }
        }
        commentInputView.setText(text);

        // Typing a lone "@" opens the friend picker to tag someone.
        if (!TextUtils.isEmpty(text) && "@".equals(text)) {
            onAtFriend(1);
        }

    }

    /**
     * All clicks are ignored while the like and back overlay is showing. Any open keyboard is
     * hidden before the click is handled.
     */
    @Override
    public void onClick(View v) {
        if(showingLikeBackEducation) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        switch (v.getId()) {
            case R.id.back_button:
                // The first back tap after the education flag is set plays the like and back
                // overlay instead of leaving. The preference is cleared so this happens only once.
                if(showLikeAndBackEducation) {
                    showLikeEducationAnimation();
                    SharedPreferences pref = TrusperUtils.getPrefs(getActivity());
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean("likeAndBackEducation", false);
                    edit.commit();
                    showLikeAndBackEducation = false;
                } else {
                    MediaPlayerHelper.stop();
                    finish();
                }
                break;
            case R.id.it_works_button:
                // The tried-it button only logs an analytics event, and only when the tip has at
                // least one tryout.
                if(messageData.getTryoutNumber()>0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("From", "Tip Cover");
                    map.put("Tip ID", tipId + "");
                    GlobalAnalytics.getInstance().log("VIEW_TIP_TRYOUT_FEED", map);
                }
                break;
            case R.id.like_button:
                if (messageData != null) {
                    likeBtnClick();
                }
                break;

            case R.id.more_button:

                if (messageData != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("From", "Tip Detail");
                    GlobalAnalytics.getInstance().log("CLICK_TIP_ACTION_BUTTON", map);
                    // The edit menu opens in edit mode or for owners outside attach mode. Everyone
                    // else gets the report, see fewer and block menu.
                    if (launchType == Constants.LAUNCH_TYPE_EDIT || (messageData.getModify() == 1 && launchType != Constants.LAUNCH_TYPE_ATTACH)) {
                        editTipsPopupWindow.showDialog(moreBtn);
                    } else {
                        moreOptionPopupWindow.showDialog(moreBtn, messageData, 1);
                    }
                }


                break;
            case R.id.share_button:
            case R.id.share_button_layout:
                if (messageData != null) {

                    Map<String, String> map = new HashMap<>();
                    map.put("Tip ID", messageData.getMessageID() + "");
                    map.put("From", "Tip Detail");
                    GlobalAnalytics.getInstance().log("CLICK_SHARE_TIP_BUTTON", map);

                    // Sharing goes through TipShareActivity. It is started with the context rather
                    // than for a result, so share counts come back through the SHARE_ACTION
                    // broadcast.
                    Intent intent = new Intent(getContext(), TipShareActivity.class);
                    intent.putExtra(Constants.INTENT_TIP, messageData);
                    intent.putExtra(Constants.INTENT_TIP_ID, tipId);
                    intent.putExtra("hasShareCallback", true);
                    getContext().startActivity(intent);
                }

                break;
            case R.id.right_button_text:
                // The right button publishes in add or edit mode and for owners. In attach mode it
                // returns the tip to the caller, and in apply mode it asks to confirm the perk.
                if (launchType == Constants.LAUNCH_TYPE_ADD || launchType == Constants.LAUNCH_TYPE_EDIT || (messageData.getModify() == 1 && launchType != Constants.LAUNCH_TYPE_ATTACH)) {
                    publishPopupWindow.showDialog(back, TipsDetailActivity.this,
                            TipsDetailActivity.this, TipsDetailActivity.this);
                } else if (launchType == Constants.LAUNCH_TYPE_ATTACH) {
                    Intent intent = new Intent();
                    intent.putExtra("info", messageData);
                    setResult(RESULT_OK, intent);
                    finish();

                } else if (launchType == Constants.LAUNCH_TYPE_APPLY){
                    doApply();
                }
                break;
            case R.id.detail_left:
                int item = viewPager.getCurrentItem();
                if (item > 0) {
                    viewPager.setCurrentItem(item - 1);
                }
                break;
            case R.id.detail_right:
                setNextPage();

                break;
            case R.id.detail_skip:
                // Skip jumps straight to the last page, the end page.
                viewPager.setCurrentItem(mFragments.size() - 1);
                break;
            case R.id.layoutEditTip:
                editTipsPopupWindow.dismiss();
                // Editing opens only after the draft popup runs its callback.
                MuselyHelper.showCompleteTipDraftPopup(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        IntentManager.Tip.edit(getContext(), messageData, messageData.isVTip(), getActivity(), null, null);
                    }
                });
                break;
            case R.id.layoutWhoCanSee:
                editTipsPopupWindow.dismiss();
                editVisibilityPopupWindow.showDialog(moreBtn);
                // The visibility popup is told the launch type and the tip's spwd flag, which
                // decide what it offers.
                editVisibilityPopupWindow.setLaunchType(launchType, messageData.isSpwd());
                break;
            // Publishing returns the chosen visibility to the screen that started this one and
            // closes. The save itself is left to that caller.
            case R.id.layoutPublic:
                Map<String, String> map = new HashMap<>();
                map.put("Visibility", "Public");
                GlobalAnalytics.getInstance().log("ADD_TIP_PUBLISH", map);
                publishPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.putExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE, Constants
                        .MESSAGE_VISIBILITY_PUBLIC);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.layoutDeleteTip:
                // Tips with the spwd flag use the deleting-tip alert text from app config, and
                // other tips use the bundled prompt. Only the yes button sends the delete.
                String alert = messageData.isSpwd() ? AppConfigDBManager.getManager()
                        .getAppConfigForKey
                        ("AlertMsgForDeletingTip").getValue() :
                        getResources().getString(R.string.tip__delete_tip_prompt);
                final CommonAlertDialog dialog_del_tip = new CommonAlertDialog(getContext());
                dialog_del_tip.setDisplayTitle(false);
                dialog_del_tip.setContent(alert);
                dialog_del_tip.setDialogMode(2);
                dialog_del_tip.setOnDialogButtonClickListener(new CommonAlertDialog
                        .OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClickListener(int which) {
                        if (which == CommonAlertDialog.BUTTON_YES) {
                            deleteService.deleteTip(tipId);
                        }
                    }
                });
                dialog_del_tip.show();
                break;
            case R.id.layoutPrivate:
                Map<String, String> map3 = new HashMap<>();
                map3.put("Visibility", "Private");
                GlobalAnalytics.getInstance().log("ADD_TIP_PUBLISH", map3);
                publishPopupWindow.dismiss();
                Intent intent2 = new Intent();
                intent2.putExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE, Constants
                        .MESSAGE_VISIBILITY_PRIVATE);
                setResult(RESULT_OK, intent2);

                finish();
                break;
            case R.id.item_share_learn:
                Intent intent_learn = new Intent();
                intent_learn.setClass(getContext(), RewardRulesActivity.class);
                startActivity(intent_learn);
                break;
        }

    }

    /**
     * Asks for confirmation before applying a perk. It does nothing outside apply mode.
     */
    private void doApply() {
        if(launchType == Constants.LAUNCH_TYPE_APPLY) {
            CommonAlertDialog dialog = new CommonAlertDialog(getContext());
            dialog.setTitle(getString(R.string.confirmation));
            dialog.setContent(getString(R.string.applyConfirmTips));
            dialog.setDialogMode(2);
            dialog.setOnDialogButtonClickListener(new CommonAlertDialog
                    .OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClickListener(int which) {
                    if (which == CommonAlertDialog.BUTTON_YES) {
                        applyTip();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Applies the perk from the extras to the tip. This local tipId shadows the field and is read
     * from the extras, falling back to the serialized "message" tip when the extra is 0.
     */
    private void applyTip() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            long tipId = bundle.getLong("tipId");
            if(tipId == 0) {
                MessageData data = (MessageData) bundle.getSerializable("message");
                tipId = data.getMessageID();
            }
            int perkID = bundle.getInt("perkID");
            StatusService service = new StatusService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    TrusperUtils.dismissProgress();
                    // Success returns perkName to the caller and closes. Failure shows the error
                    // code and text when present, then a generic failure toast.
                    switch (msg.what) {
                        case Constants.RESPONSE_SUCCESS:
                            Intent intent = new Intent();
                            intent.putExtra("perkName", getIntent().getStringExtra("perkName"));
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        case Constants.RESPONSE_FAIL:
                            if (msg.obj != null) {
                                ToastUtil.tip(getContext(), msg.what + ":" + msg.obj.toString());
                            }
                            ToastUtil.tip(getContext(), R.string.app_tip_failed);
                            break;
                    }
                }
            });
            TrusperUtils.showEmptyProgress(getContext());
            try {
                service.postUserPerkToTip(perkID, tipId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set to false in initData and cleared again after the swipe overlay is flung. While true,
     * back presses are ignored.
     */
    public boolean showSwipeEducation;

    /**
     * Moves one page forward and stops at the last page. For example, item 4 of 5 pages stays put.
     */
    public void setNextPage() {
        int item = viewPager.getCurrentItem();
        int count = mFragments.size();
        if (item + 1 < count) {
            viewPager.setCurrentItem(item + 1);
        }
    }

    /**
     * Opens the author's shop when they have a business flag and a business id. Otherwise it opens
     * their profile, but only when the author is not the signed-in user.
     */
    public void startToProFile() {
        UserData userData = messageData.getUserData();
        Intent intent = new Intent();
        if (userData != null) {
            if (userData.getBusinessFlag() > 0 && !TextUtils.isEmpty(userData.getBusinessId())) {
	            intent.setClass( getActivity(), ShopProfileActivity.class);
	            intent.putExtra(Constants.INTENT_SHOP_ID, userData.getBusinessId());
                startActivity(intent);
            } else {
                if (userData.getUserId() != userModel.getId()) {
	                intent.setClass( getActivity(), MarketPlaceOtherProfileActivity.class);
	                intent.putExtra(Constants.INTENT_USER_ID, userData.getUserId());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Status "u" means not yet favored, so a click shows the like and collection popup and likes
     * the tip as "l". Any other status, "l" or "s", becomes "u". The author's own clicks show the
     * popup but send nothing.
     */
    private void likeBtnClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Tip ID", tipId + "");
        map.put("From", "Tip Detail");
        GlobalAnalytics.getInstance().log("CLICK_LIKE_TIP_BUTTON", map);
        UserData userData = messageData.getUserData();
        boolean isSepf = false;
        if (userData != null) {
            if (userModel.getId() == userData.getUserId()) {
                isSepf = true;
            }
        }
        if ("u".equals(messageData.getFavoredStatus())) {
            likeAndCollectionPopupWindow.setIsSelf(isSepf);
            likeAndCollectionPopupWindow.showDiaolog(likeBtn);
            status = "l";
        } else {
            status = "u";
        }
        if (isSepf) {
            return;
        }
        putFavorState();
    }

    /**
     * Same as likeBtnClick(), except the popup is shown only when isShowPopup is true. The like
     * overlay passes false.
     */
    private void likeBtnClick(boolean isShowPopup) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Tip ID", tipId + "");
        map.put("From", "Tip Detail");
        GlobalAnalytics.getInstance().log("CLICK_LIKE_TIP_BUTTON", map);
        UserData userData = messageData.getUserData();
        boolean isSepf = false;
        if (userData != null) {
            if (userModel.getId() == userData.getUserId()) {
                isSepf = true;
            }
        }
        if ("u".equals(messageData.getFavoredStatus())) {
            likeAndCollectionPopupWindow.setIsSelf(isSepf);
            if(isShowPopup) {
                likeAndCollectionPopupWindow.showDiaolog(likeBtn);
            }
            status = "l";
        } else {
            status = "u";
        }
        if (isSepf) {
            return;
        }
        putFavorState();
    }

    // Applies the current like/save status locally and sends it to the server.
    public void putFavorState() {
        HashMap<String, String> map = new HashMap<>();
        AppConfigDBManager dbManager = new AppConfigDBManager(this);
        AppConfigModel appConfigModel = dbManager.getAppConfigForKey("likePopupLimit");
        if (appConfigModel != null && !TextUtils.isEmpty(appConfigModel.getValue().trim())) {
            try {
                Integer.parseInt(appConfigModel.getValue().trim());
            } catch (NumberFormatException e) {
            }
        }

        // The count changes only between not favored and favored. For example, 10 with "u" becomes
        // 11 on like. Switching between "l" and "s" keeps 11, and unliking returns to 10.
        if ("u".equals(status)) {
            GlobalAnalytics.getInstance().log("UNLIKE_TIP");
            messageData.setFavoredNumber(messageData.getFavoredNumber() - 1);
            likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_white_big, 0, 0, 0);
        } else if ("l".equals(status)) {
            saveCount("likeCount", getCount("likeCount") + 1);
            likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_big, 0, 0, 0);
            if ("u".equals(messageData.getFavoredStatus())) {
                messageData.setFavoredNumber(messageData.getFavoredNumber() + 1);
            }
        } else if ("s".equals(status)) {
            // Saving privately also bumps a per-user counter and may offer a Facebook share of a
            // well-liked tip.
            saveCount("favorCount", getCount("favorCount") + 1);
            likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_private_big, 0, 0, 0);
            needShowShareToFBDialog();
        }
        likeBtn.setText(TrusperUtils.numConvert(messageData.getFavoredNumber()));
        messageData.setFavoredStatus(status);
        tipsService.putTipFavor(map, tipId, status);

    }

    private SharedPreferences preferences;

    private void saveCount(String key, int count) {
        preferences.edit().putInt(key, count).commit();
    }

    private int getCount(String key) {
        return preferences.getInt(key, 0);
    }

    @Override
    public void like(long commentId, boolean status, int postion) {

    }

    @Override
    public void reply(String name, int postion) {
        inputTextChange(name);
        TrusperUtils.setChips(commentInputView.getInputEditText());
        showSoftKeyboard();
    }

    /**
     * The adapter position is one ahead of the index in commentDatas, so position - 1 picks the
     * row's comment. That comment's author is blocked, and a dialog shows on a 204 answer.
     */
    @Override
    public void block(UserData userData, int position) {
        final MessageData messageData = commentDatas.get(position - 1);
        BlockService.getInstance().blockUser(messageData.getUserData().getUserId(), new
                BasicHttpResponseHandler
                        (new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object responseData) {
                        if (result.getResultCode() == 204) {
                            CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
                            dialog.setContent(getString(R.string.you_have_blocked) + " " +
                                    messageData.getUserData().getFullName());
                            dialog.setDialogMode(1);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult httpResponseResult) {
                        super.onFailed(httpResponseResult);
                    }
                });
    }

    /**
     * The points string must parse to at least 1. For example, "5" opens the reward popup with
     * type 3 and 5 seeds, while "0" or "abc" do nothing.
     */
    public void showShareNotice(String pts) {

        int point = 0;

        try {
            point = Integer.parseInt(pts);
            if (point < 1)
                return;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        Intent pointsIntent = new Intent(getContext(), RewardPopupActivity.class);
        pointsIntent.putExtra(Constants.TYPE, 3)
                .putExtra("seeds", point);
        startActivity(pointsIntent);
    }

    /**
     * Builds the tweet from a random template with the link and title filled in. It is sent
     * through TwitterActivity for a SHARE_TWITTER result, which onActivityResult counts as a
     * share.
     */
    private void shareToTwitter(String shareLink) {
        String shareText =
                tipShareTextArray[new Random().nextInt(tipShareTextArray.length)]
                        .replaceAll("\\{sl\\}", shareLink)
                        .replaceAll("\\{mt\\}", messageData.getTitle());

        String tipTitle = messageData.getTitle();

        String twitter_tweet_prefill_text = tipTitle + " " + userModel.getFirstName() + shareLink;

        if (twitter_tweet_prefill_text.length() > 140) {
            twitter_tweet_prefill_text.substring(0, 139);
        }

        Intent twitIntent = new Intent();
        twitIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        twitIntent.setClass(getActivity(), TwitterActivity.class);
        startActivityForResult(twitIntent, Constants.SHARE_TWITTER);
    }


    /**
     * Adds one to the visible share count. A non-empty type also logs the matching Flurry event
     * and reports the share, and the server's points reply reaches shareTipServiceListener. An
     * empty type, as for friend shares, only bumps the count.
     */
    private void setShareSuccessView(String shareType) {
        messageData.setSharedNumber(messageData.getSharedNumber() + 1);
        shareBtn.setText(TrusperUtils.numConvert(messageData.getSharedNumber()));
        if (!TextUtils.isEmpty(shareType)) {
            Map<String, String> fPams = new HashMap<>();
            fPams.put("tipId", tipId + "");
            if ("tt".equals(shareType)) {
                FlurryAgent.logEvent("ShareTipToTwitter", fPams);
            } else if ("pt".equals(shareType)) {
                FlurryAgent.logEvent("ShareTipToPinterest", fPams);
            } else if ("em".equals(shareType)) {
                FlurryAgent.logEvent("ShareTipViaEmail", fPams);
            } else if ("tm".equals(shareType)) {
                FlurryAgent.logEvent("ShareTipViaText", fPams);
            } else if ("tb".equals(shareType)) {
                FlurryAgent.logEvent("ShareTipToTumblr", fPams);
            } else if ("cl".equals(shareType)) {
                FlurryAgent.logEvent("ShareTipToCopylink", fPams);
            }
            Map<String, String> pams = new HashMap<>();
            pams.put("sa", shareType);
            shareservice.putShareNotice(pams, tipId);
        }
    }

    /**
     * Offers a Facebook share after a private save when the tip is featured, or when its like
     * ratio and like count both reach the config thresholds. Thresholds that fail to parse stay at
     * 0. For example, 30 likes, 100 views, ratio 0.25 and a minimum of 20 likes qualify.
     */
    private void needShowShareToFBDialog() {
        MessageData messageData = getMessageData();
        if(messageData == null) {
            return;
        }
        int numberOfLiked = messageData.getFavoredNumber();
        int numberOfViewed = messageData.getViewedNumber();
        int featured = messageData.getFeatured();

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigModel = manager.getAppConfigForKey("wellLikedTipLikeRatio");
        float ratioF = 0;
        try {
            ratioF = Float.parseFloat(appConfigModel.getValue());
        } catch (NumberFormatException e){

        }

        AppConfigModel appConfigModelI = manager.getAppConfigForKey("wellLikedTipLikes");
        int tipLikesI = 0;
        try {
            tipLikesI = Integer.parseInt(appConfigModelI.getValue());
        } catch (NumberFormatException e) {

        }

        long last = preferences.getLong("FBStamp", 0);
        long curr = System.currentTimeMillis();
        int count = preferences.getInt(" tipSharedToFBCount", 0);
        AppConfigModel appConfigModelC = manager.getAppConfigForKey("tipSharedToFBLimitation");
        int tipLikesC = 0;
        try {
            tipLikesC = Integer.parseInt(appConfigModelC.getValue());
        } catch (NumberFormatException e) {

        }
        LogUtils.log("needShowShareToFBDialog", "featured:" + featured);
        LogUtils.log("needShowShareToFBDialog", "numberOfLiked:" + numberOfLiked + ", numberOfViewed:" + numberOfViewed + ",ratioF:" + ratioF);
        LogUtils.log("needShowShareToFBDialog", "tipLikesI:" + tipLikesI);
        LogUtils.log("needShowShareToFBDialog", "curr:" + curr + ",last:" + last + ",minus:" + (curr - last));
        LogUtils.log("needShowShareToFBDialog", "tipSharedToFBCount:" + count
                + ", tipSharedToFBLimitation:" + tipLikesC);
        if(featured == 1 || (numberOfViewed != 0 && Float.compare(numberOfLiked / (float)numberOfViewed, ratioF) >= 0 && numberOfLiked >= tipLikesI )) {
            // The prompt shows while no window has started or the window is under 24 hours old,
            // and while the counter is at most the limit. With a limit of 2, counts 0, 1 and 2
            // show the prompt and the next call clears the window. The first call after 24 hours
            // also clears it, and the call after that starts a new window.
            if((last == 0 || curr - last <= 24 * 60 * 60 * 1000) && count <= tipLikesC) {
                LogUtils.log("needShowShareToFBDialog", "showShareToFBDialog----");
                preferences.edit().putInt(" tipSharedToFBCount", count + 1).commit();
                if(last == 0) {
                    preferences.edit().putLong("FBStamp", curr).commit();
                }
                showShareToFBDialog();
            } else {
                preferences.edit().remove("FBStamp").remove(" tipSharedToFBCount").commit();
            }
        }
    }

    /**
     * Yes hands off to the share popup's Facebook share. No only closes. Each time it is shown is
     * logged.
     */
    private void showShareToFBDialog() {
        final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
        dlg.setDisplayTitle(false);
        dlg.setContent(getString(R.string.sharetip_dialog_prompt));
        dlg.setDialogMode(2);
        dlg.setBtnCancelText(getString(R.string.no));
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int which) {
                if (which == CommonAlertDialog.BUTTON_YES) {
                    dlg.dismiss();
                    sharePopupWindow.shareToFB();
                } else if (which == CommonAlertDialog.BUTTON_CANCEL) {
                    dlg.dismiss();
                }
            }
        });
        dlg.show();
        GlobalAnalytics.getInstance().log("SERVE_FACEBOOK_SHARE_PROMPT");
    }

    /**
     * A one-button dialog. It has the title "Notice" only when isTitle is set. Closing it in any
     * way also dismisses the progress overlay.
     */
    private void showMessageDialog(String string, boolean isTitle) {
        final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
        if (isTitle) {
            dlg.setTitle("Notice");
        } else {
            dlg.setDisplayTitle(isTitle);
        }
        dlg.setContent(string);
        dlg.setDialogMode(1);
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int which) {
                dlg.dismiss();
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TrusperUtils.dismissProgress();
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                TrusperUtils.dismissProgress();
            }
        });
        dlg.show();

    }

    /**
     * Picks the public or private hint for the help popup. For status "u" the earlier hintText is
     * kept.
     */
    private void setPopupHintText() {
        if ("l".equals(messageData.getFavoredStatus()) || "ls".
                equals(messageData.getFavoredStatus())) {
            hintText = getResources().getString(R.string.public_tip_hint);
        } else if ("s".equals(messageData.getFavoredStatus())) {
            hintText = getResources().getString(R.string.private_tip_hint);
        }
    }

    /**
     * Every result hides the keyboard, closes the share popups and is forwarded to the comment
     * toolbar. Request codes 9001 and 9002 count an email or text share whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.hideSoftKeyboard();
        super.onActivityResult(requestCode, resultCode, data);
        sharePopupWindow.dismiss();
        friendPopupWindow.dismiss();
        toolBar.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            setShareSuccessView("em");
        }
        if (requestCode == 9002) {
            setShareSuccessView("tm");
        }
        if (RESULT_OK == resultCode) {

            switch (requestCode) {
                case Constants.INTENT_ADD_TIP_TO_FOLDER:
                    showAddTipToFolderResult();
                    break;
                case Constants.SHARE_TWITTER:
                	setShareSuccessView("tt");
                    break;
                case FRIENDRESULT:
                case SEARCHSHARE:
                    setShareSuccessView("");
                    break;
                // Request 3043 is the friend picker started by onAtFriend. Clearing attingFriend
                // on OK or cancel lets the picker open again. Picked friends are written into the
                // input as tags.
                case 3043:
	                attingFriend = false;
                    if (data != null) {
                        friendModels = data.getParcelableArrayListExtra("friend");
                        addFriendName();
                    }
                    break;
                case SHAREACTIVITY:
                    // The share screen's result names the chosen target by ShareToType ordinal.
                    // Groups removes any old group dialog with the same tag before showing a new
                    // one, and data must be non-null here.
                    int type = data.getIntExtra(Constants.TYPE, -1);
                    if (type == ShareToType.SHARE_TO_FRIENDS.ordinal()) {
                        friendPopupWindow.showDialog(shareLayout);
                    } else if (type == ShareToType.SHARE_TO_GROUPS.ordinal()) {
                        FragmentTransaction ft = getActivity().getFragmentManager().
                                beginTransaction();
                        android.app.Fragment fragment = getActivity().getFragmentManager().findFragmentByTag
                                ("shareTipToGroupPopupWindow");
                        if (fragment != null) {
                            ft.remove(fragment);
                        }
                        ft.addToBackStack(null);
                        if (messageData != null) {
                            shareTipToGroupPopupWindow.setTipId(messageData.getMessageID());
                            shareTipToGroupPopupWindow.setContext(getActivity());
                            shareTipToGroupPopupWindow.setShareMessageData(messageData);
                            shareTipToGroupPopupWindow.show(ft, "shareTipToGroupPopupWindow");
                        }
                    }
                    break;
            }

        } else if (RESULT_CANCELED == resultCode) {
            if (requestCode == 3043) {
	            attingFriend = false;
            }
        }
    }

    /**
     * Reads picked friends under Constants.ACTION_FRIEND and writes them into the input as tags.
     */
    private void onFriendResult(Intent data) {
        if (data != null) {
            friendModels = data.getParcelableArrayListExtra(Constants.ACTION_FRIEND);

            if (friendModels != null) {
                addFriendName();
            }

            data.getStringExtra(Constants.ACTION_COMMENT);
        }
    }

    private void showAddTipToFolderResult() {
        if (likeAndCollectionPopupWindow != null) {
            likeAndCollectionPopupWindow.dismiss();
        }
        CommonAlertDialog dialog = new CommonAlertDialog(TipsDetailActivity.this);
        dialog.setContent(getResources().getString(R.string.tip_added_to_collection));
        dialog.setDialogMode(1);
        dialog.show();
    }

    /**
     * Tracks the current page to show or hide the footer, switch the YouTube players and start the
     * ad skip animation. A new listener is made each time don() builds pages.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean infoPageShown = false;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Any scrolling hides the inline comment input and the keyboard.
         */
        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
            commentInputView.setVisibility(View.GONE);
            hideSoftKeyboard();
        }

        @Override
        public void onPageSelected(int position) {

            // Every page except the last is handled here. The cover shows the footer only in
            // preview, and later pages always show it with its back arrow.
            if (position >= 0 && position < mFragments.size() - 1) {
                if (position == 0) {
                	if (isInPreview()) {
	                    bottomLayout.setVisibility(View.VISIBLE);
		                bottomLeft.setVisibility( View.GONE );
                    } else {
	                    bottomLayout.setVisibility(View.GONE);
                    }
                } else if (position > 0) {
                    bottomLeft.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    int size = 0;
                    try {
                        for (Fragment fragment : mFragments
                                ) {
                            if (fragment instanceof DetailSecondFragment) {
                                DetailSecondFragment detailSecondFragment = (DetailSecondFragment) fragment;
                                if (detailSecondFragment.shouldShowYoutube) {
                                    size++;
                                }
                            }
                        }

                        // With several YouTube pages, all players are shut down and only the
                        // current page's player starts. With one, it starts only when that page is
                        // current. Any exception during the switch is swallowed.
                        if (size > 1) {
                            for (Fragment fragment : mFragments
                                    ) {
                                if (fragment instanceof DetailSecondFragment) {
                                    DetailSecondFragment detailSecondFragment = (DetailSecondFragment) fragment;
                                    detailSecondFragment.shutDownYoutubePlayer();
                                }
                            }

                            Fragment fragment = mFragments.get(position);
                            if (fragment != null && fragment instanceof DetailSecondFragment) {
                                DetailSecondFragment detailSecondFragment = (DetailSecondFragment) fragment;
                                detailSecondFragment.initialiseYoutubePlayer();
                            }
                        } else if (size == 1) {
                            Fragment fragment = mFragments.get(position);
                            if (fragment != null && fragment instanceof DetailSecondFragment) {
                                DetailSecondFragment detailSecondFragment = (DetailSecondFragment) fragment;
                                detailSecondFragment.initialiseYoutubePlayer();
                            }
                        }

                        Fragment fragment = mFragments.get(position);
                        if (fragment != null && fragment instanceof FbAdFragment) {
                            FbAdFragment adFragment = (FbAdFragment) fragment;
                            adFragment.startSkipAdsAnimation();
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // The last page hides the footer. VIEW_RELATED_TIPS is logged at most once per
                // listener.
                bottomLayout.setVisibility(View.GONE);
	            if ( !infoPageShown ) {
		            // log analytics
		            infoPageShown = true;
		            Map<String, String> map = new HashMap<>();
		            map.put( "From", "Tip Info Page" );
		            GlobalAnalytics.getInstance().log( "VIEW_RELATED_TIPS", map );
	            }
            }
            // The counter is 1-based. For example, position 2 of 6 pages shows "3/6".
            bottomRight.setText(position + 1 + "/" + mFragments.size());
        }
    }

    /**
     * Receives share completions from other screens while this one is resumed. It closes the share
     * popup for any intent, but counts a share only for SHARE_ACTION, with the type extra passed
     * on.
     */
    class ShareAction extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            sharePopupWindow.dismiss();
            if (Constants.SHARE_ACTION.equals(intent.getAction())) {
                String shareType = intent.getStringExtra(Constants.SHARE_TYPE);
                setShareSuccessView(shareType);
            }
        }
    }

    @Override
    public void finish() {


        // In pick mode the result carries the tip id from the extras and whether the pick button's
        // tag is Boolean true. It replaces any result set earlier, such as the delete or publish
        // result.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("pickMode", false)) {
            if (pickBtn instanceof TextView) {
                intent = new Intent();
                intent.putExtra(Constants.INTENT_TIP_ID, getIntent().getLongExtra(Constants
                        .INTENT_TIP_ID, 0));
                intent.putExtra("isPicked", pickBtn.getTag() instanceof Boolean &&
						( Boolean ) pickBtn.getTag() );
                setResult(RESULT_OK, intent);
            }
        }
        MediaPlayerHelper.stop();
        super.finish();
    }

    private ShareAction action;
    
    /**
     * The share receiver is registered in onResume and unregistered here, and media playback
     * pauses here and resumes there.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(action);
        MediaPlayerHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.SHARE_ACTION);
        action = new ShareAction();
        getActivity().registerReceiver(action, filter);
        MediaPlayerHelper.start();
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
     * Connects the App Indexing client so the view action can start once the tip loads.
     */
    @Override
    public void onStart() {
        super.onStart();
        mClient.connect();
    }

    /**
     * Reloads comments only when the sort key actually changes.
     */
    private void onSortClick(String key) {
        if (this.key.equals(key)) {
            return;
        }
        this.key = key;
        onRefresh();
    }


    /**
     * Set while the friend picker is open, so a second "@" does not open it again.
     */
    private boolean attingFriend;

    /**
     * Ends the App Indexing view with the same title, web link and app URI used to start it, then
     * disconnects the client before the base class stops.
     */
    @Override
    public void onStop() {
        // End the App Indexing view of this tip.
        if (messageData != null) {
            String title = messageData.getTitle();
            long id = messageData.getMessageID();
            Uri appUri = BASE_APP_URI.buildUpon().appendPath("" + id).build();
            Action action = Action.newAction(Action.TYPE_VIEW, title,
                    Uri.parse(TrusperUtils.constructWebsiteLink(title, id)), appUri);
            AppIndex.AppIndexApi.end(mClient, action);
        }
        mClient.disconnect();
        super.onStop();
    }
    public CommentToolbar getToolBar() {
        return toolBar;
    }


    /**
     * Fades the swipe overlay in over one second, then pulses four arrows. arrow4 starts first,
     * and each arrow after it starts 300 ms later.
     */
    public void showSwipeEducationAnimation() {
        final View view = findViewById(R.id.swipe_education_layout);

        View arrow1 = view.findViewById(R.id.arrow1);
        View arrow2 = view.findViewById(R.id.arrow2);
        View arrow3 = view.findViewById(R.id.arrow3);
        View arrow4 = view.findViewById(R.id.arrow4);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(getSwipeAlphaAnimation(arrow4, 0L),
                getSwipeAlphaAnimation(arrow3, 300L), getSwipeAlphaAnimation
                        (arrow2, 600L), getSwipeAlphaAnimation(arrow1, 900L));

        view.setVisibility(View.VISIBLE);

        final GestureDetector gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float
                            velocityY) {
                        // Only a leftward fling counts: its horizontal distance must beat its
                        // vertical distance and exceed 100 px. For example, x from 600 to 400 with
                        // 50 px of vertical drift hides the overlay, saves that it was seen and
                        // moves to the next page.
                        if (e1.getX() - e2.getX() > Math.abs(e1.getY() - e2.getY())) {
                            if (e1.getX() - e2.getX() > 100.0F) {
                                animatorSet.cancel();
                                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha",
                                        1, 0f).setDuration(1000);
                                animator.start();
                                view.setVisibility(View.GONE);
                                ((TipsDetailActivity)getActivity()).showSwipeEducation = false;
                                SharedPreferences pref = TrusperUtils.getPrefs(getActivity());
                                SharedPreferences.Editor edit = pref.edit();
                                edit.putBoolean("swipeEducation", false);
                                edit.commit();
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        }
                        return true;
                    }
                });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

       ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet.start();
            }
        });
        animator.start();
    }

    /**
     * Each arrow's alpha goes from 0.2 to 0.9 in 700 ms and plays back and forth until the set is
     * cancelled.
     */
    private Animator getSwipeAlphaAnimation(View view, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", .2f, 0.9f);
        animator.setDuration(700L);
        animator.setStartDelay(startDelay);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }
    /**
     * While true, onClick ignores all clicks. It is set when the like step starts and cleared only
     * when the back step is dismissed.
     */
    public boolean showingLikeBackEducation = false;
    /**
     * First step of the like and back overlay. A copy of the like button showing the real count is
     * placed over the real one and pulses once. Tapping the copy likes without the popup. Any tap
     * moves on to the back step.
     */
    public void showLikeEducationAnimation() {
        showingLikeBackEducation = true;
        final View view = findViewById(R.id.like_and_back_education_layout);
        final View likeLayout  = view.findViewById(R.id.like_layout);
        TextView likeTextView = (TextView) view.findViewById(R.id.duplicate_like_button);
        if(likeTextView != null) {
            likeTextView.setText(likeBtn.getText());
        }
        final View textHint = view.findViewById(R.id.like_hint);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLikeAndBackEducation(true);
            }
        });
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeBtnClick(false);
                dismissLikeAndBackEducation(true);
            }
        });

        Rect rect = TrusperUtils.getGlobalVisibleRect(likeBtn);
        // The copy is 50 dp square, so at density 2 it is 100 px. The 170 dp hint is centred under
        // it, 20 dp below. For example, width 340 px gives x = like x - 120.
        int mlikeLayoutSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 50.0F , getResources().getDisplayMetrics());

        setViewPosition(likeLayout, likeBtn, mlikeLayoutSize, mlikeLayoutSize, rect);

        final ValueAnimator likeValueAnimator = ValueAnimator.ofFloat(1f, 1.5f,1f);
        likeValueAnimator.setDuration(1000);
        likeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float)animation.getAnimatedValue();
                likeLayout.setScaleX(animatedValue);
                likeLayout.setScaleY(animatedValue);
            }
        });



        int textHintWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 170.0F , getResources().getDisplayMetrics());
        textHint.setY(likeLayout.getY() + mlikeLayoutSize +
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                        , 20.0F , getResources().getDisplayMetrics()));
        textHint.setX(likeLayout.getX() - (textHintWidth - mlikeLayoutSize) / 2);
        final ValueAnimator hintValueAnimator = ValueAnimator.ofFloat(0.5f, 1f);
        final float tranY = textHint.getY();
        // The hint slides down from half its final y to its final y while fading in. It starts one
        // second after the overlay has finished fading in.
        hintValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float)animation.getAnimatedValue();
                if (textHint.getVisibility() == View.GONE) {
                    textHint.setVisibility(View.VISIBLE);
                }
                textHint.setY(tranY * animatedValue);
                textHint.setAlpha(animatedValue);
            }
        });
        hintValueAnimator.setDuration(500);
        hintValueAnimator.setStartDelay(1000);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                likeLayout.setVisibility(View.VISIBLE);
                likeValueAnimator.start();
                hintValueAnimator.start();
            }
        });
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    /**
     * Centres a view of the given size over the parent's padded content on screen. Subtracting the
     * visible frame's top converts screen y into the overlay's coordinates. For example, top 100,
     * height 60, padding 10 each and size 100 give y = 80 minus that top, so its centre matches
     * the rect centre at 130.
     */
    private void setViewPosition(View childView,View parentView, int viewWidth, int viewHeight, Rect globalVisibleRect) {
        Rect rectgle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        int deltaY = rectgle.top;
        childView.setY(globalVisibleRect.top + parentView.getPaddingTop()
                - (viewHeight - globalVisibleRect.height() + parentView.getPaddingTop()
                + parentView.getPaddingBottom()) / 2 - deltaY);
        childView.setX(globalVisibleRect.left + parentView.getPaddingLeft()
                - (viewWidth - globalVisibleRect.width() + parentView.getPaddingLeft()
                + parentView.getPaddingRight()) / 2);
    }

    /**
     * Second overlay step. A 40 dp copy of the back button pulses over the real one, and its hint
     * slides in from the left, 50 dp to its right.
     */
    private void showBackEducationAnimation() {
        final View view = findViewById(R.id.like_and_back_education_layout);
        view.findViewById(R.id.like_layout).setVisibility(View.GONE);
        view.findViewById(R.id.like_hint).setVisibility(View.GONE);
        final View duplicateBackButton = view.findViewById(R.id.duplicate_back_button);
        final View backHint = view.findViewById(R.id.back_hint);
        View backButton = findViewById(R.id.back_imageView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLikeAndBackEducation(false);
            }
        });
        duplicateBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first clears showingLikeBackEducation. Without that, the forwarded
                // back click would be ignored by onClick. With the education flag already off,
                // that click closes the screen.
                dismissLikeAndBackEducation(false);
                TipsDetailActivity.this.onClick(back);
            }
        });

        Rect rect = TrusperUtils.getGlobalVisibleRect(backButton);
        int mbackBtnSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 40.0F , getResources().getDisplayMetrics());

        setViewPosition(duplicateBackButton, backButton, mbackBtnSize, mbackBtnSize, rect);

        final ValueAnimator likeValueAnimator = ValueAnimator.ofFloat(1f, 1.5f,1f);
        likeValueAnimator.setDuration(1000);
        likeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float)animation.getAnimatedValue();
                duplicateBackButton.setScaleX(animatedValue);
                duplicateBackButton.setScaleY(animatedValue);
            }
        });

        backHint.setY(duplicateBackButton.getY());
        backHint.setX(duplicateBackButton.getX() + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 50.0F , getResources().getDisplayMetrics()));
        final ValueAnimator hintValueAnimator = ValueAnimator.ofFloat(0.6f, 1f);
        final float tranX = backHint.getX();
        hintValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float)animation.getAnimatedValue();
                if (backHint.getVisibility() == View.GONE) {
                    backHint.setVisibility(View.VISIBLE);
                }
                backHint.setX(tranX * animatedValue);
                backHint.setAlpha(animatedValue);
            }
        });
        hintValueAnimator.setDuration(500);
        hintValueAnimator.setStartDelay(1000);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                duplicateBackButton.setVisibility(View.VISIBLE);
                likeValueAnimator.start();
                hintValueAnimator.start();
            }
        });
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    /**
     * Hides the overlay. From the like step it hides the like parts and starts the back step 800
     * ms later. From the back step it ends the education and re-enables clicks.
     */
    private void dismissLikeAndBackEducation(boolean dismissingFromLike) {
        final View view = findViewById(R.id.like_and_back_education_layout);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(500);
        animator.start();
        view.setVisibility(View.GONE);

        if(dismissingFromLike) {
            View likeLayout = view.findViewById(R.id.like_layout);
            likeLayout.setVisibility(View.GONE);
            View textHint = view.findViewById(R.id.like_hint);
            textHint.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBackEducationAnimation();
                }
            }, 800);
        } else {
            showingLikeBackEducation = false;
            view.findViewById(R.id.duplicate_back_button).setVisibility(View.GONE);
            view.findViewById(R.id.back_hint).setVisibility(View.GONE);
        }
    }

    /**
     * Back does nothing during the swipe overlay. The first time the education flag is set, it
     * plays the like overlay. Otherwise it closes the comment toolbar before leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if(showSwipeEducation) {
            return;
        }
        if(showLikeAndBackEducation) {
            showLikeEducationAnimation();
            SharedPreferences pref = TrusperUtils.getPrefs(getActivity());
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("likeAndBackEducation", false);
            edit.commit();
            showLikeAndBackEducation = false;
        } else {
            if (toolBar.getVisibility() == View.VISIBLE) {
                toolBar.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * Reads the TipDetailFANPlacement JSON. Ads stay enabled only when "id" is present, "ri" is
     * above 0 and the repeat check allows an ad now. "ps" gives the suggested positions. Malformed
     * JSON turns ads off.
     */
    private void initAd() {

        AppConfigModel appConfigModel = AppConfigDBManager.getManager()
                .getAppConfigForKey("TipDetailFANPlacement");
        String placementJson = appConfigModel.getValue();
        try {
            JSONObject jsonObject = new JSONObject(placementJson);
            if (jsonObject.isNull("id")) {
                isAdEnabled = false;
                return;
            } else {
                placementId = jsonObject.getString("id");
            }

            if (!jsonObject.isNull("ri")) {
                repeatInterval = jsonObject.getInt("ri");
            }
            if(repeatInterval > 0) {
	            if (!TrusperUtils.needShowAdInTipDetails(getContext(), repeatInterval)) {
                    isAdEnabled = false;
                    return;
                }
            } else {
                isAdEnabled = false;
                return;
            }

            if(!jsonObject.isNull("ps")) {
                suggestedAdPosition = jsonObject.getString("ps");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            isAdEnabled = false;
        }
    }

    private String placementId;
    private String suggestedAdPosition;
    private boolean isAdReady = false;
    private int repeatInterval;
    /**
     * Starts true and may be turned off by initAd or initData. isAdReady starts false and is set
     * by either ad callback.
     */
    private boolean isAdEnabled = true;
    /**
     * Requests one native ad for the placement. The success and error callbacks both mark the ad
     * ready and call don(), so a failed ad never holds the pages back.
     */
    private void addAdRequest() {
        if (isAdEnabled) {
            final AdRequest adRequest = new AdRequest(getActivity(), new AdRequest
                    .AdInsertListener() {
                @Override
                public void addAd(int feedId, int position, MessageData data) {
                    // Ready is set even on failure so don() is no longer blocked. With position < 0
                    // and no data it returns before calling don().
                    isAdReady = true;
                    if (position < 0 && data == null) {
                        return;
                    }
                    // This throws when data is null but position is not negative.
                    nativeAd = data.getNativeAd();
                    don();
                }
            }, 0, placementId, 0);
            adRequest.setAdErrorListener(new AdRequest.AdErrorListener() {
                @Override
                public void onError(Ad ad, String message, int feedNodeId, int position) {
                    isAdReady = true;
                    don();
                }
            });
            adRequest.loadAd();
        }

    }
    private NativeAd nativeAd;
    /**
     * Posts a comment unless it is blank after removing newlines and spaces. One pass collapses
     * double newlines, so "a\n\n\nb" becomes "a\n\nb". The toolbar message is set before
     * addComment, which reads it for the local row.
     */
    private void postMessage( String message ) {
	    if ( !TextUtils.isEmpty( message ) && !"\n".equals( message )
			    && !TextUtils.isEmpty( message.replaceAll( "\n", "" ).replaceAll( " ", "" ) ) ) {
		    String body = message.replaceAll( "\n\n", "\n" );
		    toolBar.setMessage( body );
		    addComment();
		    // Request body: {"md": {"b": body}}, plus "mu" tagged users and "li" time when tags
		    // exist and the body contains "@", plus "rm" with the attached tip's id.
		    JSONObject bound = new JSONObject();

		    MessageData attachedTip = toolBar.getAttachedTip();
		    try {
			    JSONObject md = new JSONObject();
			    JSONArray mu = checkUser( body );

			    if ( mu.length() > 0 && body.contains( "@" ) ) {
				    md.put( "mu", mu );
				    md.put( "li", System.currentTimeMillis() );
			    }
			    if ( attachedTip != null && !isAddTip ) {
				    JSONObject rm = new JSONObject();
				    rm.put( "i", attachedTip.getMessageID() );
				    md.put( "rm", rm );
			    }

			    md.put( "b", body );
			    bound.put( "md", md );
		    } catch ( JSONException e ) {
			    e.printStackTrace();
		    }
		    TipsService.getInstance()
				    .postTipAddComment( bound.toString(), getPhotoMediaIdentifier(), messageData.getMessageID(), System.currentTimeMillis() );
		    // After posting, the input, hint and toolbar are reset and the keyboard and toolbar
		    // are closed. The local row added above stays in the list.
		    inputTextChange( "" );

		    commentInputView.setText( "" );
		    commentInputView.setTextHint( getResources().getString( R.string.tips_detail_comment ) );

		    hideSoftKeyboard();
		    commentInputView.setVisibility( View.GONE );
		    if ( toolBar != null ) {
			    toolBar.setMessage( "" );
			    toolBar.reset();
			    toolBar.setVisibility( View.GONE );
		    }
	    }
    }
    private JSONArray checkUser(String body ) {
        JSONArray mu = new JSONArray();
        if (body == null) {
            return mu;
        }
        String[] split = body.split(",");
        if (friendModels != null) {
            for (int i = 0; i < friendModels.size(); i++) {
                FriendModel f = friendModels.get(i);
                for (int s = 0; s < split.length; s++) {
                    if (split[s].contains("@" + f.getName())) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("i", f.getUserId());
                            mu.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        return mu;
    }

    /**
     * Also hides the comment toolbar, so every keyboard hide in this screen closes the toolbar
     * too.
     */
    @Override
    protected void hideSoftKeyboard() {
        super.hideSoftKeyboard();
        toolBar.setVisibility(View.GONE);
    }

    /**
     * Builds a local copy of the new comment from the stored user info, tagged friends, attached
     * tip and photo. It is shown at index 1, under the input row, before the server replies. The
     * local photo path serves as its thumbnail, main and large URL.
     */
    private void addComment() {
        MessageData comment = new MessageData();
        comment.setBody(toolBar.getMessage());
        comment.setCreatedTime(new Date(System.currentTimeMillis()));
        UserData userData = new UserData();
        UserModel userInfo = TrusperUtils.getUserInfo(getActivity());
        userData.setUserId(userInfo.getId());
        userData.setFirstName(userInfo.getFirstName());
        userData.setLastName(userInfo.getLastName());
        userData.setFullName(userInfo.getFullName());
        MediaIdentifier mediaIdentifier = new MediaIdentifier();
        mediaIdentifier.setThumbnailURL(userInfo.getNetPath());
        userData.setMediaIdentifier(mediaIdentifier);
        comment.setUserData(userData);
        if (friendModels != null && friendModels.size() > 0) {
            List<UserData> replyFriendsUserDatas = new ArrayList<>(friendModels.size());
            for (int i = 0; i < friendModels.size(); i++) {
                UserData replyUserData = new UserData();
                FriendModel friendModel = friendModels.get(i);
                replyUserData.setFullName(friendModel.getName());
                replyUserData.setUserId(friendModel.getUserId());
                replyFriendsUserDatas.add(replyUserData);
            }
            comment.setReplyManyUserList(replyFriendsUserDatas);
        }

        if (toolBar.getAttachedTip() != null) {
            comment.setAttachMessageData(toolBar.getAttachedTip());
        }

        File photoFile = toolBar.getPhotoFile();
        if (photoFile != null) {
            MediaIdentifier photo = new MediaIdentifier();
            photo.setThumbnailURL(photoFile.getAbsolutePath());
            photo.setMainURL(photoFile.getAbsolutePath());
            photo.setLargeURL(photoFile.getAbsolutePath());
            photo.setlMediaClass("p");
            photo.setlMediaType("j");

            List<MediaIdentifier> mediaIdentifiers = new ArrayList<>(1);
            mediaIdentifiers.add(photo);
            comment.setMediaIdentifierList(mediaIdentifiers);
        }

        commentDatas.add(1, comment);
        firstFragment.notifyCommentInserted();
        lastFragment.notifyCommentInserted();
    }

	/**
	 * Wraps the toolbar's photo file for upload, or returns null when no photo is attached.
	 */
	private MediaIdentifier getPhotoMediaIdentifier() {
		if ( toolBar.getPhotoFile() == null ) {
			return null;
		}

		return TrusperUtils.wrapImageFile(toolBar.getPhotoFile().getAbsolutePath());
	}

    /**
     * Reloads comments from the first page. Only the input row is kept, and not in preview, so no
     * paging anchor is sent. isChange makes the request show progress.
     */
    public void onRefresh() {
        if (type == 1) {
            return;
        }
        isChange = true;
        commentDatas.clear();
        if (tipId > 0 && launchType != Constants.LAUNCH_TYPE_EDIT) {
            commentDatas.add(commentInputData);
        }
        firstFragment.notifyDataSetChanged();
        lastFragment.notifyDataSetChanged();
        getCommentsList(key, null);
    }

    /**
     * Fetches the next page after the last loaded comment. The runnable runs when the request
     * finishes.
     */
    public void onLoadMore(Runnable runnable) {
        if (type == 1) {
            return;
        }
        getCommentsList(key, runnable);
    }

    public void onLoadMore() {
        if (type == 1) {
            return;
        }
        getCommentsList(key, null);
    }

    /**
     * Comments load only when the tip reports at least one and has an associated tip id above 0.
     * They are fetched by that associated id.
     */
    public boolean hasComments() {
        return messageData != null && messageData.getCommentsNumber() > 0 && messageData.getAssociatedTipID() > 0;
    }
    public List<MessageData> getComments() {
        return commentDatas;
    }

    private HttpResponseHandler getCommentsListResponseHandler;
    private Runnable getCommentsListRunnable;
    /**
     * Requests 10 comments with sort key k and order "d". When the last row is a real comment, its
     * sort key is sent as "a" so the server returns the next page. Without comments it only
     * removes the progress overlay.
     */
    private void getCommentsList(final String key, final Runnable runnable) {
        if (!hasComments()) {
            TrusperUtils.dismissProgress();
            return;
        }

        if (isChange) {
            TrusperUtils.showEmptyProgress(getActivity());
            isChange = false;
        }
        Map<String, String> pams = new HashMap<>();
        pams.put("alt", "json");
        pams.put("k", key);
        pams.put("n", "10");
        pams.put("o", "d");

        if (commentDatas.size() > 0) {
            MessageData lastComment = commentDatas.get(commentDatas.size() - 1);
            if (lastComment != null && lastComment != commentInputData) {

                pams.put("a", lastComment.getSortKey());
            }
        }
        // One handler is created and kept. The runnable of the latest call is stored in a field,
        // and the handler runs it once when that request finishes.
        getCommentsListRunnable = runnable;
        if (getCommentsListResponseHandler == null) {
            getCommentsListResponseHandler = new BasicHttpResponseHandler(handler) {
                boolean hasMore;
                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    // A page of at least 10 means there may be more. For example, 10 rows keep
                    // loading enabled and 7 rows end it.
                    if (obj instanceof List) {
                        List<MessageData> list = (List<MessageData>) obj;
                        if (!list.isEmpty()) {
                            commentDatas.addAll(list);
                        }
                        hasMore = list.size() >= 10;
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result) {
                    hasMore = false;
                }

                @Override
                public void onFinish(HttpResponseResult result, Object obj) {
                    TrusperUtils.dismissProgress();
                    notifyDataBack(hasMore);
                    // More than one row means real comments exist beside the input row, so the
                    // normal hint is shown. Otherwise the be-the-first hint is shown.
                    if (commentDatas.size() > 1) {
                        commentInputView.setTextHint(getString(R.string.tips_detail_comment));
                    } else {
                        commentInputView.setTextHint(getString(R.string.bethefrist));
                    }

                    Runnable done = getCommentsListRunnable;
                    getCommentsListRunnable = null;
                    if (done != null) {
                        done.run();
                    }
                }
            };
        }
        TipsService.getInstance().getTipComments(messageData.getAssociatedTipID(), pams, getCommentsListResponseHandler);
    }

    /**
     * Tells both comment lists whether more pages can be loaded.
     */
    private void notifyDataBack(Boolean hasMore) {
        firstFragment.notifyDataBack(hasMore);
        lastFragment.notifyDataBack(hasMore);
    }

    /**
     * Opens the friend picker with useType 1 and a slide-up transition. attingFriend stops a
     * second picker from opening until the result arrives.
     */
    private void onAtFriend(int position) {
        if (!attingFriend) {
            // Open the friend picker.
	        attingFriend = true;
            Intent intent = new Intent();
            intent.setClass( getActivity(), FriendActivity.class );
            intent.putExtra("useType", 1);
            startActivityForResult(intent, 3043);
            getActivity().overridePendingTransition(R.anim.from_bottom, R.anim.no_change);
        }

    }

    private List<FriendModel> friendModels;

    private void addFriendName() {
        String value = "";
        if (friendModels != null) {
            for (int i = 0; i < friendModels.size(); i++) {
                value += "@" + friendModels.get(i).getName() + ",";
            }
            inputTextChange(value);
            TrusperUtils.setChips(commentInputView.getInputEditText());

        }
    }

    /**
     * Drops pending messages on the handler that the comment response handler posts to, so nothing
     * reaches this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Created during field setup. getActivity() already returns this then, because it only returns
     * the instance.
     */
    private MyHandler handler = new MyHandler(getActivity());
}
