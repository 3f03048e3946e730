/*
 * Plays one video tip in an ExoPlayer view and shows its author, counts, products and related
 * lists around it, with like, share, comment, edit, report and pick actions. The tip comes from
 * newInstance either as a full MessageData or as an id that initData fetches; both paths end in
 * updateLayout, which sets contentUri and calls onShown. preparePlayer builds the player and a
 * TaSubtitleHelper together, and releasePlayer tears both down, saving playerPosition so the next
 * prepare resumes there. The lifecycle callbacks, audio changes and taps call this pair, and
 * player events drive the thumbnail, buffering spinner and end-of-video panel. The shared handler
 * shows and hides the header and play controls through messages 17 and 18.
 */
package com.syvemex.truspertips.fragment.tip;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.AddEditTipActivity;
import com.syvemex.truspertips.activity.share.TipShareActivity;
import com.syvemex.truspertips.activity.tip.ChooseCollectionActivity;
import com.syvemex.truspertips.activity.tip.CommentsActivity;
import com.syvemex.truspertips.activity.tip.VideoTipDetailsActivity;
import com.syvemex.truspertips.adpater.tip.RelatedTipAdapter;
import com.syvemex.truspertips.adpater.tip.RelatedVideoTipProductLandscapeAdapter;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.TaVideoAnnotation;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.BlockService;
import com.syvemex.truspertips.db.manager.TipRecordDBManager;
import com.syvemex.truspertips.exo2.TaSubtitleHelper;
import com.syvemex.truspertips.exo2.TaVideoAnnotationReader;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.VideoProxy;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.ProductsSliderView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.EditTipsPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.LikeAndCollectionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.MoreOptionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PopupSaveTipHint;
import com.syvemex.truspertips.widget.popupWindows.SharePopupWindow;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the player's event listener, the click and touch listener for most of the layout, and
 * the listener for the like popup and the product slider, so many callbacks below all act on this
 * one set of view and player fields.
 */
public class VideoTipDetailFragment extends BasicFragment implements AudioCapabilitiesReceiver.Listener,
        View.OnClickListener, Player.EventListener, PlayerControlView.VisibilityListener,
        LikeAndCollectionPopupWindow.LikeAndCollectionListener, ProductsSliderView.DisplayProductsListener, View
                .OnTouchListener {

    /**
     * Step in milliseconds for the go_back_15 and skip_15 buttons, because it is added to and
     * subtracted from player positions: 10000 moves playback by 10 seconds.
     */
    private static final long forwardSecs = 10000;

    private SharePopupWindow sharePopupWindow;

    private PopupSaveTipHint popupSaveTipHint;

    private UserModel userModel;

    private LikeAndCollectionPopupWindow likeAndCollectionPopupWindow;

    private MoreOptionPopupWindow moreOptionPopupWindow;

    private EditTipsPopupWindow editTipsPopupWindow;

    private MessageData videoTitleMessage;

    private RelatedTipAdapter relatedTipAdapter;

    private RelatedVideoTipProductLandscapeAdapter landscapeRelatedTipAdapter;

    /**
     * Backing list of relatedTipAdapter, which also feeds the landscape adapter; it is cleared and
     * refilled from one of the three lists below on each tab change or popup refresh.
     */
    private List<MessageData> relatedList = new ArrayList<>();

    /**
     * One single-product MessageData per product media, built by getProductData with layout type
     * -997.
     */
    private List<MessageData> relatedProductList = new ArrayList<>();

    private List<MessageData> moreUserTipList = new ArrayList<>();

    private List<MessageData> relatedVideoList = new ArrayList<>();

    private String hintText = "";

    /**
     * Seek bar position of the last seek made while the user drags; paired with
     * PLAYING_PROGRESS_DELTA so only drags of at least one second trigger a new seek.
     */
    private int playingProgress = 0;

    private final int PLAYING_PROGRESS_DELTA = 1000 ;

    private SharedPreferences preferences;

    public final int PAGE_SIZE = 4;

    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private SimpleExoPlayer player;
    private PlayerView simpleExoPlayerView;
    private SubtitleView subtitleLayout;
    private TextView debugTextView;
    private boolean isMyTip = false;
    private boolean playerNeedsPrepare;

    /**
     * Saved by releasePlayer and restored by preparePlayer, so pausing the fragment or rebuilding
     * for new audio capabilities resumes at the same place; onNewIntent resets it to 0 for a new
     * tip.
     */
    private long playerPosition;

    /**
     * Stays null until updateLayout parses the proxy URL of the first video; onShown does nothing
     * while it is null, so no player exists before the tip data is loaded.
     */
    private Uri contentUri;

    private View parentView;
    private ImageView back;
    private TextView likeNum;
    private TextView shareNum;
    private TextView commentNum;
    private TextView viewsNum;
    private TextView userName;
    private ImageView backgroundImage;
    private View rePlay;
    private View socialLayout;
    private View playerLayout;
    private View controlView;
    private View userView;
    private View rePlayLayout;
    private View goBack15;
    private View skip15;
    private View rePlayButton;
    private ImageView playState;
    private ImageView soundState;
    private ImageView headerImg;
    private TextView commentTitle;
    private View commentView;
    private TextView pickBtn;
    private ProgressBar progressBar;
    private ProductsSliderView slideProduct;

    private View popCommentView;

    private SeekBar seekBar;

    private View headerLayout;

    private View moreOptions;

    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;

    private View relatedLayout;

    private TabLayout tabLayout;

    private RecyclerViewItemDecoration itemDecoration;

    /**
     * Last positive duration reported in onPlayerStateChanged, kept so a rebuilt player can set
     * the seek bar range right away instead of waiting for its own duration.
     */
    private long videoDuration;

    private TextView popLikeNum;

    private TextView popShareNum;

    private TextView popCommentNum;

    private View relatedClose;

    private View relatedSocialLayout;

    /**
     * Filled either by newInstance(long) or, when a MessageData is passed in, by initData from its
     * message id; the delete, like and visibility calls all send this id.
     */
    private long tipId;

    private MessageData messageData;

    private TaSubtitleHelper debugViewHelper;

    private TipsService editVisibilityService;

    private TipsService likeService;

    private TipsService reportService;

    private TipsService deleteService;

    private AddTipCommentsReceiver receiver;

    /** 是否是首次缓冲*/
    private boolean isFristBuffer = true;
    /** 是否播放*/
    private boolean isPlaying = true;
    /** 用来接收17、18消息：17 显示顶部栏和控制按钮，18 隐藏*/
    Handler handler = new Handler(){
        // Message 17 shows the header, play button and skip buttons, then schedules 18 five
        // seconds later; 18 hides them. Both pending messages are removed first, so a new 17
        // cancels an older scheduled hide and the full five seconds always start again.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 17){
                handler.removeMessages(17);
                handler.removeMessages(18);
                headerAnimation(true);
                playState.setVisibility(View.VISIBLE);
                setBackSkipVisibility(true);
                handler.sendEmptyMessageDelayed(18,5000L);
            }else if(msg.what == 18){
                handler.removeMessages(17);
                handler.removeMessages(18);
                headerAnimation(false);
                playState.setVisibility(View.GONE);
                setBackSkipVisibility(false);
            }
        }
    };

    /**
     * Leaves messageData null, which makes initData fetch the tip detail by this id.
     */
    public static VideoTipDetailFragment newInstance(final long tipId){
        VideoTipDetailFragment fragment = new VideoTipDetailFragment();
        fragment.tipId = tipId;
        return fragment;
    }

    /**
     * Gives the fragment its data directly, so initData skips the network request and draws the
     * layout at once.
     */
    public static VideoTipDetailFragment newInstance(final MessageData messageData){
        VideoTipDetailFragment fragment = new VideoTipDetailFragment();
        fragment.messageData = messageData;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the host activity's intent before anything else, because getViewVideoTipLogMap
        // and the end-of-video analytics both use it as the "From" value.
        fromText = getActivity().getIntent().getStringExtra("from");
        parentView = inflater.inflate(R.layout.activity_video_detail_exo, container, false);
        initViewEvent();

        receiver = new AddTipCommentsReceiver();
        // Registered here and unregistered in onDestroy; it keeps the comment count current while
        // comments are added on another screen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,new IntentFilter("ADD_TIP_COMMENT"));

        return parentView;
    }

    @Override
    protected void initView() {
        // Any value other than the default -1 hides the author row, the more-options button and
        // the social counters, and onClick then also ignores comment taps.
        launchType = getActivity().getIntent().getIntExtra(Constants.INTENT_LAUNCH_TYPE,-1);
        simpleExoPlayerView = (PlayerView) parentView.findViewById(R.id.player_view);
        simpleExoPlayerView.setControllerVisibilityListener(this);
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.GONE);
        simpleExoPlayerView.setBackgroundColor(0xFF000000);
        simpleExoPlayerView.requestFocus();

        subtitleLayout = simpleExoPlayerView.getSubtitleView();
        debugTextView = (TextView)parentView.findViewById(R.id.subtitles_text_view);
        headerLayout = parentView.findViewById(R.id.header_layout);
        playerLayout = parentView.findViewById(R.id.player_layout);
        seekBar = parentView.findViewById(R.id.seek_bar);
        progressBar = parentView.findViewById(R.id.progress);

        playState = (ImageView) parentView.findViewById(R.id.play_state);
        back = (ImageView) parentView.findViewById(R.id.back);
        soundState = parentView.findViewById(R.id.sound_state);
        headerImg = parentView.findViewById(R.id.header_img);
        slideProduct = parentView.findViewById(R.id.slide_product);
        pickBtn = parentView.findViewById(R.id.pick_btn);

        likeNum = parentView.findViewById(R.id.like_num);
        shareNum = parentView.findViewById(R.id.share_num);
        commentNum = parentView.findViewById(R.id.comment_num);
        viewsNum = parentView.findViewById(R.id.views_num);
        userName = parentView.findViewById(R.id.user_name);
        commentTitle = parentView.findViewById(R.id.comment_title);
        backgroundImage = parentView.findViewById(R.id.background_image);

        commentView = parentView.findViewById(R.id.comment_view);

        relatedLayout = parentView.findViewById(R.id.related_layout);
        rePlay = parentView.findViewById(R.id.re_play);
        moreOptions = parentView.findViewById(R.id.more_options);
        rePlayLayout = parentView.findViewById(R.id.re_play_layout);
        rePlayButton = parentView.findViewById(R.id.re_play_button);
        socialLayout = parentView.findViewById(R.id.social_layout);
        controlView = parentView.findViewById(R.id.control_layout);
        goBack15 = parentView.findViewById(R.id.go_back_15);
        skip15 = parentView.findViewById(R.id.skip_15);
        userView = parentView.findViewById(R.id.user_layout);
        recyclerView = parentView.findViewById(R.id.related_recycler);
        tabLayout = parentView.findViewById(R.id.tabLayout);
        popLikeNum  = parentView.findViewById(R.id.pop_like_num);
        popShareNum = parentView.findViewById(R.id.pop_share_num);
        popCommentNum = parentView.findViewById(R.id.pop_comment_num);
        popCommentView = parentView.findViewById(R.id.pop_comment_view);
        relatedSocialLayout = parentView.findViewById(R.id.related_social);
        relatedClose = parentView.findViewById(R.id.related_close);

        // Range 0 until a real duration is known from videoDuration or onPlayerStateChanged, so
        // the bar cannot be dragged to a position before the video has loaded.
        seekBar.setMax(0);
        if(launchType != -1){
            userView.setVisibility(View.GONE);
            moreOptions.setVisibility(View.GONE);
            socialLayout.setVisibility(View.GONE);
        }
        int space = TrusperUtils.dip2px(getActivity(),1.5f);
        // The array holds -999 and -998; -999 is also the layout type given to related and user
        // tips in getRelatedList and getMoreTipList. The override keeps spacing off the left and
        // right edges of header items.
        itemDecoration = new RecyclerViewItemDecoration(space,getResources().getColor(R.color.light_gray), new int[]{-999,-998}){
            @Override
            protected boolean handleHeaderItem(Rect rect) {
                rect.right = 0;
                rect.left = 0;
                return true;
            }
        };
        itemDecoration.setHideBoundarySpace(true);
        recyclerView.addItemDecoration(itemDecoration);

        Intent getIntent = getActivity().getIntent();
        // Pick mode comes from the launching intent; the button is replaced by the one
        // MuselyHelper builds and is shown only in this mode.
        if(getIntent.getBooleanExtra("pickMode",false)){
            pickBtn = MuselyHelper.createPickThisView(getActivity(), pickBtn, getIntent.getBooleanExtra("isPicked", false), new MuselyHelper.Pickable() {
                @Override
                public boolean canPick(View view, boolean isPicked) {
                    // Counts tips picked on other screens by removing this tip from numPicked if
                    // it started picked. Example: numPicked 3, isPicked false, numPickedMax 3
                    // gives picked 3, and 3 + 1 > 3 refuses with "You picked 3 tips already.";
                    // with isPicked true it gives 2, and 2 + 1 is allowed.
                    int picked = getIntent.getIntExtra("numPicked", 0) - (getIntent.getBooleanExtra("isPicked", false) ? 1 : 0);

                    if(isPicked && picked + 1 > getIntent.getIntExtra("numPickedMax", 1)){
                        TrusperUtils.showAlertDialog(String.format("You picked %d tip%s already.", picked, picked > 1 ? "s" : ""), getContext());
                        return false;
                    }
                    // Records the new pick state on the host activity so it can report it when it
                    // closes.
                    if(getActivity() instanceof VideoTipDetailsActivity){
                        ((VideoTipDetailsActivity) getActivity()).isTipPicked = isPicked;
                    }
                    return true;
                }
            });
            pickBtn.setVisibility(View.VISIBLE);
        }else{
            pickBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; onAudioCapabilitiesChanged rebuilds the
        // player when the audio output changes.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getContext(),this);
        audioCapabilitiesReceiver.register();
        editVisibilityService = new TipsService();
        likeService = new TipsService();
        videoTitleMessage = new MessageData();

        // Two columns for the portrait related panel; notifyRelatedTipProductChanged swaps in a
        // one-column list for landscape.
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        relatedTipAdapter = new RelatedTipAdapter(getContext(),relatedList);
        recyclerView.setAdapter(relatedTipAdapter);
        // Built on top of relatedTipAdapter and refreshed from it with updateFromRelatedTipAdapter
        // before each landscape use.
        landscapeRelatedTipAdapter = new RelatedVideoTipProductLandscapeAdapter(getContext(),relatedTipAdapter);

        likeAndCollectionPopupWindow = new LikeAndCollectionPopupWindow(getContext());
        moreOptionPopupWindow = new MoreOptionPopupWindow(getActivity(),"AbuseReasons");
        moreOptionPopupWindow.setMoreOptionPopupWindowListener(moreOptionListner);

        userModel = TrusperUtils.getUserInfo(getContext());
        // Preferences file is named after the user's email, so the like counters and share-prompt
        // state below are kept per account.
        preferences = getActivity().getSharedPreferences(userModel.getEmail(),Context.MODE_PRIVATE);
        sharePopupWindow = new SharePopupWindow(getActivity());
        sharePopupWindow.setSharedContentType(0);
        editTipsPopupWindow = new EditTipsPopupWindow(getContext());

        popupSaveTipHint = new PopupSaveTipHint(getActivity());
        popupSaveTipHint.setShowAbove(true);
        // Without data the tip is fetched by id behind a blocking progress; onSucceed keeps only a
        // MessageData whose id is positive, and onFinish then warns and exits if none was kept.
        if(messageData == null){
            Map<String,String> param = new HashMap<>();
            param.put("alt","json");
            TrusperUtils.showEmptyProgress(getContext());
            TipsService.getInstance().getTipDetail(param, tipId, new BasicUIHttpResponseHandler(getActivity(),handler){
                @Override
                public void onSucceed(HttpResponseResult resultObj, Object object) {
                    // Ownership is worked out here from the user ids, since isMyTip decides
                    // between the edit popup and the report popup.
                    if(object instanceof MessageData && ((MessageData) object).getMessageID() > 0L){
                        messageData = (MessageData) object;
                        UserData userData = messageData.getUserData();
                        if(userData != null){
                            // 判断是否是本人的Tip
                            if(userModel.getId() == userData.getUserId()) isMyTip = true;
                        }
                        // The response can arrive after the fragment is detached, and updateLayout
                        // needs a context and resources.
                        if(getActivity() != null && isAdded()) updateLayout(messageData);
                    }
                }

                @Override
                public void onFinish(HttpResponseResult resultObj, Object object) {
                    TrusperUtils.dismissProgress();
                    // Runs after onSucceed, so messageData is still null only when the response
                    // was missing, not a MessageData, or had an id of 0 or below.
                    if (messageData == null) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            TrusperUtils.showExitAlertDialog(getActivity(), null,
                                    getString(R.string.this_tip_is_no_longer_available),"OK"
                                    ,null);
                        }
                    }
                }
            });
        }else{
            // The id is taken from the passed data so later server calls use the same tip.
            tipId = messageData.getMessageID();
            UserData userData = messageData.getUserData();
            if(userData != null && userModel.getId() == userData.getUserId()) isMyTip = true;
            updateLayout(messageData);
            GlobalAnalytics.getInstance().log("ADD_TIP_VIEW_VIDEO_PREVIEW_PAGE");
        }
    }

    @Override
    protected void setEvent() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Seeks only while the user is dragging and the bar has moved at least
                // PLAYING_PROGRESS_DELTA from the last seek. Example: last seek at 5000 ms,
                // progress 5600 is ignored, 6000 seeks and becomes the new reference.
                if(player != null && isUserControlling
                        && (progress >= playingProgress + PLAYING_PROGRESS_DELTA || progress <= playingProgress - PLAYING_PROGRESS_DELTA)){
                    playingProgress = progress;
                    relatedLayout.setVisibility(View.GONE);
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Pauses during the drag and records the start point that the delta check in
                // onProgressChanged uses.
                if(player != null){
                    isUserControlling = true;
                    playingProgress = bar.getProgress();
                    player.seekTo(bar.getProgress());
                    player.setPlayWhenReady(false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Drops the drag flag so later progress updates from playback cause no seeks, then
                // resumes at the released position and shows the pause icon.
                if(player != null){
                    isUserControlling = false;
                    playState.setImageResource(R.drawable.pause_in_video_detail);
                    player.seekTo(bar.getProgress());
                    player.setPlayWhenReady(true);
                    relatedLayout.setVisibility(View.GONE);
                }
            }
        });
        // Report requests are sent without acting on the reply.
        reportService = new TipsService(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // 举报结果不需要处理
            }
        });
        // On a successful delete the local record of the tip is removed and the screen closes; the
        // progress shown before the request is always dismissed.
        deleteService = new TipsService(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                TrusperUtils.dismissProgress();
                if(msg.what == Constants.RESPONSE_SUCCESS){
                    TipRecordDBManager.getManager().deleteTipRecordForTipID(tipId);
                    if(getActivity() != null){
                        getActivity().finish();
                    }
                }
            }
        });
        tabLayout.addOnTabSelectedListener(mTabClick);
        // After a visibility change the label of the edit popup is chosen again from the tip's
        // original visibility, and the progress from setTipVisiablity is dismissed.
        editVisibilityService.setTipServiceListener(new TipsService.TipServiceListener() {
            @Override
            public void onDataback(int type, Object data) {
                // An original visibility of "o" is given the "Publish this Tip" action; any other
                // value gets the unpublish action.
                if("o".equals(messageData.getOriginalVisibility())){
                    editTipsPopupWindow.setLayoutWhoCanSee("Publish this Tip");
                }else{
                    editTipsPopupWindow.setLayoutWhoCanSee("Unpublish this Tip and save to draft");
                }
                TrusperUtils.dismissProgress();
            }
        });
        relatedClose.setOnClickListener(this);
        playState.setOnClickListener(this);
        back.setOnClickListener(this);
        soundState.setOnClickListener(this);
        likeNum.setOnClickListener(this);
        shareNum.setOnClickListener(this);
        commentNum.setOnClickListener(this);
        commentView.setOnClickListener(this);
        popLikeNum.setOnClickListener(this);
        popShareNum.setOnClickListener(this);
        popCommentNum.setOnClickListener(this);
        popCommentView.setOnClickListener(this);
        rePlay.setOnClickListener(this);
        moreOptions.setOnClickListener(this);
        rePlayButton.setOnClickListener(this);
        userView.setOnClickListener(this);
        // The slider calls displayProduct and displayProductPopupWindow on this fragment.
        slideProduct.setDisplayProductsListener(this);
        // Taps and horizontal swipes on the player area are handled in onTouch.
        playerLayout.setOnTouchListener(this);
        goBack15.setOnClickListener(this);
        skip15.setOnClickListener(this);
        editTipsPopupWindow.setWhoCanSeeClickListener(this);
        editTipsPopupWindow.setDeleteTipClickListener(this);
        editTipsPopupWindow.setEditTipClickListener(this);
        editTipsPopupWindow.setEditTagsClickListener(this);
        likeAndCollectionPopupWindow.setLikeAndCollectionListener(this);
    }

    /**
     * 更新视频相关的数据
     * @param videoData
     */
    private void updateLayout(final MessageData videoData) {
        // Sets share data, products and title first, then fills the rest only when the tip has
        // media.
        sharePopupWindow.setShareMessageData(videoData);
        slideProduct.setData(videoData.getAllProductsMedia());
        commentTitle.setText(videoData.getTitle());
        List<MediaIdentifier> mediaIdentifierList = videoData.getMediaIdentifierList();
        MediaIdentifier videoMedia;
        if(mediaIdentifierList != null && mediaIdentifierList.size() > 0){
            // The first video media supplies both the thumbnail and the stream URL, and the
            // author's own media supplies the avatar.
            videoMedia = videoData.getFirstVideoMedia();
            MediaIdentifier headerMedia = videoData.getUserData().getMediaIdentifier();
            TaImageLoader.load(getContext(),headerMedia.getThumbnailURL(),headerImg,ImageView.ScaleType.CENTER_CROP);
            TaImageLoader.load(getContext(), videoMedia.getThumbnailURL(), backgroundImage, ImageView.ScaleType.CENTER_CROP);

            userName.setText(videoData.getUserData().getFirstName());

            // The large video URL is routed through VideoProxy; if building or parsing it throws,
            // contentUri keeps its old value, which is null on a first load, and onShown then does
            // nothing.
            try{
                String url = videoMedia.getLargeURL();
                contentUri = Uri.parse(VideoProxy.getProxyUrl(getActivity(), url));
            }catch (Exception e){

            }

            shareNum.setText(TrusperUtils.numConvert(videoData.getSharedNumber()));
            popShareNum.setText(TrusperUtils.numConvert(videoData.getSharedNumber()));
            commentNum.setText(TrusperUtils.numConvert(videoData.getCommentsNumber()));
            popCommentNum.setText(TrusperUtils.numConvert(videoData.getCommentsNumber()));
            viewsNum.setText(TrusperUtils.numConvert(videoData.getViewedNumber()));

            // Favored status "l" or "ls" uses the coral icon and "s" the private coral icon; every
            // other value uses the white icon, with its own pop-up variant.
            if("l".equals(videoData.getFavoredStatus()) || "ls".equals(videoData.getFavoredStatus())){
                likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_big, 0, 0, 0);
                popLikeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_big, 0, 0, 0);
            }else if("s".equals(videoData.getFavoredStatus())){
                likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_private_big, 0, 0, 0);
                popLikeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_private_big, 0, 0, 0);
            }else{
                likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_white_big, 0, 0, 0);
                popLikeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon_for_vtip_pop_up, 0, 0, 0);
            }

            likeNum.setText(TrusperUtils.numConvert(videoData.getFavoredNumber()));
            popLikeNum.setText(TrusperUtils.numConvert(videoData.getFavoredNumber()));
            // Starts playback now that contentUri is set; on the fetch path this is the first
            // point where onShown can build the player.
            onShown();
            // Related products, related tips and the author's other tips are loaded only when the
            // host activity's noMore is false; each adds its own tab when its data is present.
            if(getActivity() instanceof VideoTipDetailsActivity){
                if(!((VideoTipDetailsActivity) getActivity()).noMore){
                    getProductData();
                    getRelatedList();
                    getMoreTipList();
                }
            }
            com.syvemex.truspertips.utils.analytics.GlobalAnalytics.getInstance().log("VIEW_VIDEO_TIP", getViewVideoTipLogMap());
            // The edit and tag options are hidden whenever the author differs from the signed-in
            // user.
            if(videoData.getUserData().getUserId() !=
                    com.syvemex.truspertips.utils.TrusperUtils.getUserData(getContext()).getUserId()) {
                editTipsPopupWindow.setEditTipVisibility(View.GONE);
                editTipsPopupWindow.setEditTagsVisibility(View.GONE);
            }
        }

        // Sets the label of the visibility action for the owner at first display; the service
        // listener in setEvent sets it again after each change.
        if(isMyTip){
            if("o".equals(videoData.getOriginalVisibility())){
                // publish this tip
                editTipsPopupWindow.setLayoutWhoCanSee("Publish this Tip");
            }else{
                editTipsPopupWindow.setLayoutWhoCanSee("Unpublish this Tip and save to draft");
            }
        }
    }

    /**
     * 获取产品列表数据
     */
    private void getProductData() {
        // Wraps each product media in its own MessageData with layout type -997 so it can share
        // relatedTipAdapter with the tip lists.
        List<MediaIdentifier> products = messageData.getAllProductsMedia();
        if(products != null && products.size() > 0){
            slideProduct.setVisibility(View.VISIBLE);
            for(int i = 0 ; i < products.size() ; i ++){
                List<MediaIdentifier> mediaIdentifiers = new ArrayList<>();
                mediaIdentifiers.add(products.get(i));
                MessageData messageData = new MessageData();
                messageData.setMediaIdentifierList(mediaIdentifiers);
                messageData.setLayoutType(-997);
                relatedProductList.add(messageData);
            }
            // 设置选项卡标题
            TabLayout.Tab productTab = tabLayout.newTab();
            productTab.setText(getResources().getString(R.string.products_mentioned));
            tabLayout.addTab(productTab);
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }
    }

    // Activity lifecycle

    public void onNewIntent(Intent intent) {
        // Releasing first saves the old position, which is then cleared so the next tip starts
        // from the beginning.
        releasePlayer();
        playerPosition = 0;
        getActivity().setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 24 and above the player is built in onStart; onResume covers older versions and
        // any case where no player exists yet.
        if (Util.SDK_INT > 23) {
            onShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23 || player == null) {
            onShown();
        }
        // When the video had ended before the pause, the thumbnail covers the player again on
        // return.
        if(isPlayFinished){
            backgroundImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback and releases the player, saving its position for the next onShown.
        if (player != null) {
            player.setPlayWhenReady(false);
            releasePlayer();
        }
    }


    // Internal methods

    private void onShown() {
        // Both guards are needed: contentUri is null until the tip is loaded, and the context is
        // null while the fragment is detached.
        if (contentUri == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        // Reapplies the user's caption style each time the video is shown, so system caption
        // changes take effect on return.
        configureSubtitleView();

        // With no player, one is built unless a storage permission request is made first; with a
        // player, playback resumes only when isPlaying is true, where preparePlayer just sets
        // playWhenReady because the player exists.
        if (player == null) {
            if (!maybeRequestPermission()) {
                preparePlayer(true);
            }
        }else{
            if(isPlaying){
                preparePlayer(true);
                player.setPlayWhenReady(true);
            }
        }
    }

    // Permission management methods

    /**
     * Checks whether it is necessary to ask for permission to read storage. If necessary, it also
     * requests permission.
     *
     * @return true if a permission request is made. False if it is not necessary.
     */
    @TargetApi(23)
    private boolean maybeRequestPermission() {
        // Returning true tells onShown to skip preparePlayer while the permission dialog is open.
        if (requiresPermission(contentUri)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return true;
        } else {
            return false;
        }
    }

    private boolean requiresPermission(Uri uri) {
        // A permission is needed only on API 23 and above, for a local file URI, and when read
        // storage has not been granted.
        return Util.SDK_INT >= 23
                && Util.isLocalFileUri(uri)
                && getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED;
    }

    private void configureSubtitleView() {
        CaptionStyleCompat captionStyle;
        float captionFontScale;
        // Uses the system caption style and font scale on API 19 and above, else the default style
        // at scale 1. The text size is a fraction of the view height: at scale 1.5 it is 0.0533 ×
        // 1.5, about 0.08.
        if (Util.SDK_INT >= 19) {
            captionStyle = getUserCaptionStyleV19();
            captionFontScale = getUserCaptionFontScaleV19();
        } else {
            captionStyle = CaptionStyleCompat.DEFAULT;
            captionFontScale = 1.0f;
        }
        subtitleLayout.setStyle(captionStyle);
        subtitleLayout.setFractionalTextSize(0.0533f*captionFontScale);
    }

    @TargetApi(19)
    private float getUserCaptionFontScaleV19() {
        // Reads the font scale from the system captioning settings.
        CaptioningManager captioningManager =
                (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(19)
    private CaptionStyleCompat getUserCaptionStyleV19() {
        // Converts the system caption style into ExoPlayer's style type.
        CaptioningManager captioningManager =
                (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    // AudioCapabilitiesReceiver.Listener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Keeps the current play or pause state across the rebuild; releasePlayer saves the
        // position that preparePlayer seeks back to.
        if (player == null) {
            return;
        }
        boolean playWhenReady = player.getPlayWhenReady();
        releasePlayer();
        preparePlayer(playWhenReady);
    }

// internal methods

    private void preparePlayer(boolean playWhenReady) {
        // A new player is built only when none exists; an existing one just gets its playWhenReady
        // state set at the end of this method.
        if (player == null) {
            Handler mainHandler = new Handler();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();

            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector,loadControl);
            player.addListener(this);
            simpleExoPlayerView.setPlayer(player);

            // Seeks to the saved position before preparing, and prepare is called with
            // resetPosition false so that seek survives.
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
            DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
            // Produces DataSource instances through which media data is loaded.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                    Util.getUserAgent(getActivity(), "chaji"), bandwidthMeterA);
            // This is the MediaSource representing the media to be played.
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            ExtractorMediaSource videoSource = new ExtractorMediaSource(contentUri, dataSourceFactory, extractorsFactory, null, null);

            // Prepare the player with the source.
            player.prepare(videoSource, false, false);
            // The first video's annotations are loaded into the reader and sorted by time so
            // getIndex can match a playback position to a subtitle.
            List<TaVideoAnnotation> videoAnnotationList = null;
            TaVideoAnnotationReader reader = new TaVideoAnnotationReader();
            if(messageData != null && messageData.getFirstVideoMedia() != null){
                videoAnnotationList = messageData.getFirstVideoMedia().getVideoAnnotationList();
                if(videoAnnotationList != null){
                    reader.addAll(videoAnnotationList);
                    reader.sort();
                }
            }
            // The helper drives the subtitle text view and the seek bar from the player;
            // releasePlayer stops it before the player is released.
            debugViewHelper = new TaSubtitleHelper(player,debugTextView, seekBar, reader);
            // With a cached duration the seek bar gets its range at once, before the new player
            // reports its own.
            if(videoDuration > 0){
                debugViewHelper.setDuration(videoDuration);
                seekBar.setMax((int) videoDuration);
            }
            seekBar.setProgress((int) playerPosition);
            // While playing with subtitles and the slider on screen, a current subtitle (index 0
            // or more) slides the products out when they sit at translation 0, and they come back
            // once the last subtitle has been shown and the slider is at fixedTransitionX.
            debugViewHelper.setProgressCallback(new TaSubtitleHelper.ProgressCallback() {
                @Override
                public void onProgressChanged(long currentPosition) {
                    int i = reader.getIndex(currentPosition);
                    List<TaVideoAnnotation> videoAnnotationList = reader.getSubtitles();
                    if(player != null && player.getPlayWhenReady() && videoAnnotationList.size() > 0 && slideProduct.isShown()){
                        // 有字幕显示时收起产品栏，字幕全部显示完后再展开
                        if(i >= 0 && slideProduct.getTranslationX() == 0){
                            displayProduct(false);
                        }else if(reader.whetherShowedSubtitle(currentPosition,videoAnnotationList.size() - 1) &&
                                slideProduct.getTranslationX() == slideProduct.fixedTransitionX){
                            displayProduct(true);
                        }
                    }
                }
            });
            debugViewHelper.start();
        }
        // A start from 0 shows the thumbnail until the first state change hides it.
        if(playerPosition == 0){
            backgroundImage.setVisibility(View.VISIBLE);
        }
        // Runs for both new and existing players, which is how onShown resumes an existing player.
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Stops the helper before releasing the player it polls, and saves the position so
     * preparePlayer can seek back to it.
     */
    private void releasePlayer() {
        if (player != null) {
            debugViewHelper.stop();
            debugViewHelper = null;
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    /**
     * 获取相关视频贴列表数据
     */
    private void getRelatedList() {
        Map<String,String> param = new HashMap<>();
        // Requests up to 4 related tips as JSON.
        param.put("n", "4");
        param.put("alt","json");
        TipsService.getInstance().getRelatedTips(tipId, param, new BasicUIHttpResponseHandler(getActivity(),handler){
            @Override
            public void onSucceed(HttpResponseResult resultObj, Object object) {
                // Ignores replies that come after the fragment is detached or the activity is
                // finishing, because tabs and resources are used below.
                if(object instanceof List && getActivity() != null && isAdded() && !getActivity().isFinishing()){
                    // 获取相关TIP的数据
                    List relatedTipList = (List) object;
                    for(int i = 0 ; i < relatedTipList.size() ; i ++){
                        MessageData messageData = (MessageData) relatedTipList.get(i);
                        // Marks every related tip with layout type -999 so the adapter draws it as
                        // a tip tile, not a product tile.
                        messageData.setLayoutType(-999);
                    }
                    relatedVideoList.addAll(relatedTipList);
                    // 设置选项卡标题
                    TabLayout.Tab productTab = tabLayout.newTab();
                    productTab.setText(getResources().getString(R.string.related_video));
                    tabLayout.addTab(productTab);
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null) {
                        tab.select();
                    }
                    // 添加到已浏览列表中
                    ArrayList<Long> haveSeenTipIdList = new ArrayList<>();
                    if(relatedTipList != null && relatedTipList.size() > 0){
                        for (int i = 0; i < relatedTipList.size(); i++) {
                            haveSeenTipIdList.add(((MessageData) relatedTipList.get(i)).getMessageID());
                        }
                        if (getActivity() instanceof VideoTipDetailsActivity) {
                            ((VideoTipDetailsActivity) getActivity()).addTipIdList(haveSeenTipIdList);
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult resultObj, Object object) {

            }
        });
    }

    private void getMoreTipList(){
        Map<String,String> param = new HashMap<>();
        // Asks for pageSize of the author's tips with the option o=d.
        param.put("n",pageSize + "");
        param.put("o","d");
        final UserData userData = messageData.getUserData();
        long userId = userData.getUserId();
        TipsService.getInstance().getUserCreatedTipList(userId, param, new BasicUIHttpResponseHandler(getActivity(),handler){
            @Override
            public void onSucceed(HttpResponseResult resultObj, Object object) {
                if(object instanceof List && getActivity() != null && !getActivity().isFinishing()){
                    List results = (List) object;
                    // A tab is added only when the author has tips, so an empty reply leaves no
                    // empty tab.
                    if(results.size() > 0){
                        for (int i = 0; i < results.size(); i++) {
                            MessageData messageData = (MessageData)results.get(i);
                            messageData.setLayoutType(-999);
                        }
                        moreUserTipList.addAll(results);
                        // 设置选项卡标题
                        TabLayout.Tab productTab = tabLayout.newTab();
                        // The tab title is the same "More from" text that mTabClick compares
                        // against to pick this list.
                        productTab.setText("More from " + userData.getFirstName());
                        tabLayout.addTab(productTab);
                        TabLayout.Tab tab = tabLayout.getTabAt(0);
                        if (tab != null) {
                            tab.select();
                        }
                    }
                }
            }
        });
    }

    /**
     * 更新相关视频贴弹出框的数据
     * @param isSelectFirst
     */
    private void updateRelatedPopupWindow(boolean isSelectFirst){
        // With true, used when playback ends, tabs and counters are shown and the first non-empty
        // list is chosen in the order products, related tips, author's tips; with false only
        // products are shown, with a close button.
        relatedList.clear();
        if(isSelectFirst){
            tabLayout.setVisibility(View.VISIBLE);
            relatedClose.setVisibility(View.GONE);
            relatedSocialLayout.setVisibility(View.VISIBLE);
            if(relatedProductList.size() > 0){
                relatedList.addAll(relatedProductList);
            }else if(relatedVideoList.size() > 0){
                relatedList.addAll(relatedVideoList);
            }else if(moreUserTipList.size() > 0){
                relatedList.addAll(moreUserTipList);
            }
        }else{
            tabLayout.setVisibility(View.GONE);
            relatedClose.setVisibility(View.VISIBLE);
            relatedSocialLayout.setVisibility(View.GONE);
            if(relatedProductList.size() > 0){
                relatedList.addAll(relatedProductList);
            }
        }
        relatedTipAdapter.notifyDataSetChanged();
    }

    /**
     * 当选项卡被选中是调用
     */
    private TabLayout.OnTabSelectedListener mTabClick = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tabs are matched by title text, so a tab without text is skipped.
            if(getContext() == null || tab == null || TextUtils.isEmpty(tab.getText())){
                return;
            }
            // Each tab refills the shared relatedList from its own source list and redraws the
            // adapter.
            if(getResources().getString(R.string.products_mentioned).equals(tab.getText())){
                relatedList.clear();
                relatedList.addAll(relatedProductList);
                relatedTipAdapter.notifyDataSetChanged();
            }else if(getResources().getString(R.string.related_video).equals(tab.getText())){
                relatedList.clear();
                relatedList.addAll(relatedVideoList);
                relatedTipAdapter.notifyDataSetChanged();
            }else if(("More from " + messageData.getUserData().getFirstName()).equals(tab.getText())){
                relatedList.clear();
                relatedList.addAll(moreUserTipList);
                relatedTipAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * 当屏幕发生改变时调用
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
    }

    /**
     * 当屏幕发生变化时通知相关列表实现变化
     */
    private void notifyRelatedTipProductChanged() {
        // Removes the decoration first so portrait, which adds it back, never holds it twice.
        // Portrait uses the grid with 10 dp margins, centered, 450 dp high; landscape uses a
        // one-column list at full width at the bottom, screen height minus 100 dp.
        if(getActivity() != null && isAdded()){
            int orientation = getResources().getConfiguration().orientation;
            recyclerView.removeItemDecoration(itemDecoration);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relatedLayout.getLayoutParams();
            if(orientation == Configuration.ORIENTATION_PORTRAIT){
                recyclerView.addItemDecoration(itemDecoration);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(relatedTipAdapter);
                params.rightMargin = params.leftMargin = TrusperUtils.dip2px(getContext(),10);
                params.gravity = Gravity.CENTER;
                params.height = TrusperUtils.dip2px(getContext(),450);
            }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                landscapeRelatedTipAdapter.updateFromRelatedTipAdapter();
                recyclerView.setAdapter(landscapeRelatedTipAdapter);
                params.leftMargin = params.rightMargin = 0;
                params.gravity = Gravity.BOTTOM;
                params.height = getContext().getResources().getDisplayMetrics().heightPixels - TrusperUtils.dip2px
                        (getContext(),100);
            }
        }
    }

    /**
     * 当退出页面时调用
     */
    @Override
    public void onDestroy() {
        // The receiver is unregistered before super and the player released after, so no more
        // broadcasts or player events reach this fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroy();
        audioCapabilitiesReceiver.unregister();
        releasePlayer();
    }

    /**
     * 设置回退和快进按钮的显隐
     * @param isVisibility
     */
    private void setBackSkipVisibility(boolean isVisibility){
        if(isVisibility){
            goBack15.setVisibility(View.VISIBLE);
            skip15.setVisibility(View.VISIBLE);
        }else{
            goBack15.setVisibility(View.GONE);
            skip15.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.play_state:
                // 播放
                if(player != null){
                    // At or past the end, tapping restarts from 0; otherwise it toggles play or
                    // pause, records the choice in isPlaying for onShown, and schedules the
                    // controls to hide after five seconds.
                    if(player.getCurrentPosition() >= player.getDuration()){
                        relatedLayout.setVisibility(View.GONE);
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                        playState.setImageResource(R.drawable.pause_in_video_detail);
                        setBackSkipVisibility(true);
                    }else{
                        if(player.getPlayWhenReady()){
                            playState.setImageResource(R.drawable.play_in_video_detail);
                            isPlaying = false;
                            setBackSkipVisibility(false);
                            player.setPlayWhenReady(false);
                        }else{
                            playState.setImageResource(R.drawable.pause_in_video_detail);
                            player.setPlayWhenReady(true);
                            setBackSkipVisibility(true);
                            isPlaying = true;
                        }
                        handler.removeMessages(17);
                        handler.removeMessages(18);
                        handler.sendEmptyMessageDelayed(18,5000L);
                    }
                }
                break;
            case R.id.go_back_15:
                if(player != null){
                    // Moves back forwardSecs, but not below 0: from 25000 ms it seeks to 15000,
                    // from 4000 ms to 0.
                    if(player.getCurrentPosition() - forwardSecs > 0){
                        player.seekTo(player.getCurrentPosition() - forwardSecs);
                    }else{
                        player.seekTo(0);
                    }
                }
                break;
            case R.id.skip_15:
                if(player != null){
                    // Moves ahead forwardSecs, but not past the duration: with 30000 ms total,
                    // from 25000 it seeks to 30000.
                    if(player.getCurrentPosition() + forwardSecs > player.getDuration()){
                        player.seekTo(player.getDuration());
                    }else{
                        player.seekTo(player.getCurrentPosition() + forwardSecs);
                    }
                }
                break;
            case R.id.sound_state:
                // 声音控制
                if(player != null){
                    // Switches the volume between 0 and 20, with the matching icon.
                    if(player.getVolume() == 0){
                        soundState.setImageResource(R.drawable.sound_on);
                        player.setVolume(20);
                    }else{
                        soundState.setImageResource(R.drawable.sound_off);
                        player.setVolume(0);
                    }
                }
                break;
            case R.id.like_num:
            case R.id.pop_like_num:
                // Needs loaded data and a signed-in user; the flag tells likeBtnClick which view
                // anchors the popup.
                if(messageData != null) {
                    if (MuselyHelper.loginIntercept(getContext(),v)) return;
                    likeBtnClick(v.getId() == R.id.like_num);
                }
                break;
            case R.id.share_num:
            case R.id.pop_share_num: {
                // Sharing is offered only when the visibility is not "o"; very large data is
                // passed by a key from BasicActivity instead of inside the intent.
                if(messageData != null && !"o".equals(messageData.getOriginalVisibility())){
                    Map<String,String> map = new HashMap<>();
                    map.put("Tip ID",messageData.getMessageID() + "");
                    map.put("From","Video Tip Detail");
                    GlobalAnalytics.getInstance().log("CLICK_SHARE_TIP_BUTTON",map);
                    Intent intent = new Intent(getContext(),TipShareActivity.class);
                    if(messageData.isVeryVeryLarge()){
                        intent.putExtra(Constants.INTENT_TIP_KEY,BasicActivity.putLargeMessageData(messageData));
                    }else{
                        intent.putExtra(Constants.INTENT_TIP,messageData);
                    }
                    intent.putExtra(Constants.INTENT_TIP_ID, tipId);
                    intent.putExtra("hasShareCallback", true);
                    getContext().startActivity(intent);
                }
                break;
            }
            case R.id.comment_num:
            case R.id.comment_view:
            case R.id.pop_comment_num:
            case R.id.pop_comment_view: {
                // Comments open only in the normal launch type, matching the hidden social row for
                // other launch types.
                if(messageData != null && launchType == -1){
                    Intent intent = new Intent(getContext(), CommentsActivity.class);
                    intent.putExtra("from","Video Tip Detail");
                    intent.putExtra("messageData",messageData);
                    startActivity(intent);
                }
                break;
            }
            case R.id.re_play:
            case R.id.re_play_button:
                relatedLayout.setVisibility(View.GONE);
                rePlayLayout.setVisibility(View.GONE);
                // The end-of-video panel locks portrait, so replaying lifts the lock again.
                player.seekTo(0);
                player.setPlayWhenReady(true);
                playState.setImageResource(R.drawable.pause_in_video_detail);
                setBackSkipVisibility(true);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case R.id.related_close:
                relatedLayout.setVisibility(View.GONE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case R.id.more_options:
                if (MuselyHelper.loginIntercept(getContext(),v)) return;
                // The owner gets the edit popup; others get the report popup in mode 1.
                if(isMyTip){
                    editTipsPopupWindow.showDialog(moreOptions);
                }else{
                    moreOptionPopupWindow.showDialog(moreOptions, messageData, 1);
                }
                break;
            case R.id.user_layout:
                IntentManager.User.viewUserProfile(getActivity(), messageData.getUserData().getUserId());
                break;
            case R.id.layoutEditTags:
                // 编辑标签
                editTipsPopupWindow.dismiss();
                if(messageData != null){
                    IntentManager.Tip.addEditTipTags(getContext(), messageData.getMessageID(), messageData.getTagList());
                }
                break;
            case R.id.layoutDeleteTip:
                // 删除Tip
                String alertMessage = null;
                // The delete prompt text depends on isSpwd: an app-config message when true, a
                // string resource otherwise.
                if (messageData.isSpwd())
                    alertMessage = AppConfigHelper.getAlertMsgForDeletingTip();
                else
                    alertMessage = getResources().getString(R.string.tip__delete_tip_prompt);

                CommonAlertDialog confirmDeleteTips = new CommonAlertDialog(getContext());
                confirmDeleteTips.setDisplayTitle(false);
                confirmDeleteTips.setContent(alertMessage);
                confirmDeleteTips.setDialogMode(2);
                confirmDeleteTips.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {

                    @Override
                    public void onDialogButtonClickListener(int buttonType) {
                        if (buttonType == CommonAlertDialog.BUTTON_YES) { // Delete message
                            // Only the yes button deletes; deleteService's handler then removes
                            // the local record and closes the screen.
                            deleteService.deleteTip(tipId);
                        }
                    }
                });
                confirmDeleteTips.show();
                break;
            case R.id.layoutEditTip:
                // 编辑Tip
                editTipsPopupWindow.dismiss();
                // The edit screen opens only through MuselyHelper's draft popup, which runs this
                // Runnable.
                MuselyHelper.showCompleteTipDraftPopup(this.getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        Intent intentEdit;
                        intentEdit = new Intent(getContext(), AddEditTipActivity.class);
                        intentEdit.putExtra(Constants.INTENT_DATA, messageData);
                        intentEdit.putExtra("vt", true);
                        intentEdit.putExtra(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_EDIT);
                        startActivity(intentEdit);
                    }
                });
                break;
            case R.id.layoutWhoCanSee:
                // An original visibility of "o" means the action publishes, so true is passed;
                // otherwise the tip is made private.
                if("o".equals(messageData.getOriginalVisibility())){
                    setTipVisiablity(true);
                }else{
                    setTipVisiablity(false);
                }
                editTipsPopupWindow.dismiss();
                break;
        }
    }

    /**
     * 设置Tip是否共享
     */
    private void setTipVisiablity(final boolean isShared){
        // When isSpwd is true the change waits for a yes in a confirmation dialog. Either way the
        // local visibility is set right after the request is sent, without waiting for the reply,
        // and the progress it shows is dismissed by editVisibilityService's listener.
        if (messageData.isSpwd()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(AppConfigHelper.getAlertMsgForChangingVisibility());
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    TrusperUtils.showEmptyProgress(getContext());
                        if (isShared) {
                            editVisibilityService.updateTipVisibility(tipId, Constants.MESSAGE_VISIBILITY_PUBLIC);
                            messageData.setVisibility("p");
                        } else {
                            editVisibilityService.updateTipVisibility(tipId,
                                Constants.MESSAGE_VISIBILITY_PRIVATE);
                            messageData.setVisibility("o");
                        }
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            TrusperUtils.showEmptyProgress(getContext());
                if (isShared) {
                    editVisibilityService.updateTipVisibility(tipId, Constants.MESSAGE_VISIBILITY_PUBLIC);
                    messageData.setVisibility("p");
                } else {
                    editVisibilityService.updateTipVisibility(tipId,
                            Constants.MESSAGE_VISIBILITY_PRIVATE);
                    messageData.setVisibility("o");
                }
        }
    }

    /**
     * Handles the report popup: see fewer sends a favor change with status "d", submit sends a
     * flag with the chosen reason, and block shows a confirmation only on result code 204; each
     * closes the popup.
     */
    MoreOptionPopupWindow.MoreOptionPopupWindowListener moreOptionListner = new MoreOptionPopupWindow.MoreOptionPopupWindowListener() {
        @Override
        public void onSeeFewerClick() {
            // 对视频点击see fewer
            Map<String, String> param = new HashMap<String, String>();
            param.put("q", "1");
            param.put("ltz", Constants.LOCALE);
            likeService.putTipFavor(param, tipId, "d");
            moreOptionPopupWindow.dismiss();

            // The dialog's dismiss and cancel listeners also close any progress still shown.
            showMessageDialog(getResources().getString(R.string.chat_more_option_notice_see_fewer), false);
        }

        @Override
        public void onReply() {

        }

        @Override
        public void onSubmitClick(String toString) {
            // 对视频点击报错
            reportService.postTipFlag(toString, tipId);
            moreOptionPopupWindow.dismiss();
            showMessageDialog(getResources().getString(R.string.chat_more_option_notice_dialog_content_you_ve), true);
        }

        @Override
        public void onBlock() {
            long userId = messageData.getUserData().getUserId();
            BlockService.getInstance().blockUser(userId, new BasicUIHttpResponseHandler(getActivity(),new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult resultObj, Object object) {
                    int resultCode = resultObj.getResultCode();
                    if (resultCode == 204) {
                        CommonAlertDialog showBlocked = new CommonAlertDialog(getActivity());
                        showBlocked.setContent(getString(R.string.you_have_blocked) + " " + messageData.getUserData().getFullName());
                        showBlocked.setDialogMode(1);
                        showBlocked.show();
                    }
                }

                @Override
                public void onFailed(HttpResponseResult resultObj) {
                    super.onFailed(resultObj);
                }
            });
            moreOptionPopupWindow.dismiss();
        }

        @Override
        public void onEditClick() {
        }

        @Override
        public void onDeleteClick() {

        }
    };

    /**
     * Slides the header by its own height over 300 ms; only translationY changes, and the view's
     * visibility is left as it is.
     */
    public void headerAnimation(boolean isVisibility){

        if(isVisibility){
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(headerLayout,"translationY",-headerLayout.getHeight(),0);
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }else{

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(headerLayout,"translationY",0,-headerLayout.getHeight());
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }
    }


    /**
     * The like popup's switch toggles between "s" when checked and "l", and the change is sent at
     * once through putFavorState.
     */
    @Override
    public void onSwitchCheckedChanged(boolean isChecked) {
        if(isChecked){
            status = "s";
        }else{
            status = "l";
        }
        putFavorState();
    }

    @Override
    public void onHelpClick(View view) {
        // hintText is refreshed from the current favored status before the hint is shown next to
        // the like count.
        setPopupHintText();
        popupSaveTipHint.showDialogLeft(likeNum, hintText);

    }

    @Override
    public void onAddClick(View view) {
        // 设置统计
        HashMap map = new HashMap();
        map.put("Tip ID",tipId + "");
        GlobalAnalytics.getInstance().log("CLICK_ADD_TIP_TO_COLLECTION_BUTTON",map);
        Intent intent = new Intent(getContext(), ChooseCollectionActivity.class);
        intent.putExtra(Constants.INTENT_TIP_ID,tipId);
        // The result comes back to onActivityResult under Constants.INTENT_ADD_TIP_TO_FOLDER.
        startActivityForResult(intent,Constants.INTENT_ADD_TIP_TO_FOLDER);
    }

    /**
     * Only statuses "l", "ls" and "s" set a hint; any other status keeps the previous text, which
     * starts empty.
     */
    private void setPopupHintText(){
        if("l".equals(messageData.getFavoredStatus())
                || "ls".equals(messageData.getFavoredStatus())){
            hintText = getResources().getString(R.string.public_tip_hint);
        }else if("s".equals(messageData.getFavoredStatus())){
            hintText = getResources().getString(R.string.private_tip_hint);
        }
    }

    String status = "";

    /**
     * 判断当前的状态
     * @param isClickLikeNumTextView 是否是当前的view
     */
    private void likeBtnClick(boolean isClickLikeNumTextView) {
        HashMap map = new HashMap();
        map.put("Tip ID",tipId + "");
        map.put("From","Video Tip Detail");
        GlobalAnalytics.getInstance().log("CLICK_LIKE_TIP_BUTTON",map);
        if("u".equals(messageData.getFavoredStatus())){
            if(isClickLikeNumTextView){
                likeAndCollectionPopupWindow.showDialogLeft(likeNum);
            }else{
                likeAndCollectionPopupWindow.showDiaolog(popLikeNum);
            }
            status = "l";
        }else{
            status = "u";
        }
        putFavorState();
    }

    /**
     * Applies status locally, then sends it with empty parameters. Example: count 10 in "u", tap
     * gives "l" and 11; the switch to "s" keeps 11; tapping again gives "u" and 10. "l" adds one
     * only when coming from "u", so moving from "s" back to "l" does not count twice.
     */
    public void putFavorState(){
        Map<String, String> param = new HashMap<>();
        if("u".equals(status)){
            GlobalAnalytics.getInstance().log("UNLIKE_TIP");
            long favoredStatusCount = messageData.getFavoredNumber();
            messageData.setFavoredNumber((int) --favoredStatusCount);
            likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_white_big, 0, 0, 0);
            popLikeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon_for_vtip_pop_up, 0, 0, 0);
        }else if("l".equals(status)){
            // Each status change is also counted per user in preferences, with separate counters
            // for "l" and "s".
            saveCount("videoLikeCount",getCount("videoLikeCount") + 1);
            likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_big, 0, 0, 0);
            popLikeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_big, 0, 0, 0);
            if ("u".equals(messageData.getFavoredStatus())) {
                messageData.setFavoredNumber(messageData.getFavoredNumber() + 1);
            }
        } else if("s".equals(status)){
            saveCount("videoFavorCount",getCount("videoFavorCount") + 1);
            likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_private_big, 0, 0, 0);
            popLikeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_detail_like_icon_coral_private_big, 0, 0, 0);
            // Only a change to "s" can lead to the share prompt.
            needShowShareToFBDialog();
        }
        likeNum.setText(TrusperUtils.numConvert(messageData.getFavoredNumber()));
        popLikeNum.setText(TrusperUtils.numConvert(messageData.getFavoredNumber()));
        // The new status is stored before the request, so the next tap is decided from it even
        // before the server replies.
        messageData.setFavoredStatus(status);
        likeService.putTipFavor(param, tipId, status);
    }

    private void saveCount(String key,int count){
        // commit writes synchronously, so getCount sees the new value on the very next call.
        preferences.edit().putInt(key,count).commit();
    }

    private int getCount(String key){
        return preferences.getInt(key,0);
    }

    /**
     * A tip qualifies when featured is 1, or when it has views, likes per view reach the config
     * ratio, and likes reach the config minimum. Example: 30 likes in 200 views is 0.15; with
     * ratio 0.1 and minimum 20 it qualifies.
     */
    private void needShowShareToFBDialog() {
        if(messageData == null) return;
        int numberOfLiked = messageData.getFavoredNumber();
        int numberOfViewed = messageData.getViewedNumber();
        int featured = messageData.getFeatured();
        float ratioF = AppConfigHelper.getWellLikedTipLikeRatio();
        int tipLikesI =  AppConfigHelper.getWellLikedTipLikes();
        long stamp = preferences.getLong("FBStamp", 0L);
        long curr = System.currentTimeMillis();
        int counter = preferences.getInt(" tipSharedToFBCount", 0);
        int limit = AppConfigHelper.getTipSharedToFBLimitation();
        LogUtils.log("needShowShareToFBDialog","featured:" + featured);
        LogUtils.log("needShowShareToFBDialog","numberOfLiked:" + numberOfLiked + ", numberOfViewed:" + numberOfViewed +",ratioF:" + ratioF);
        LogUtils.log("needShowShareToFBDialog","tipLikesI:" + tipLikesI);
        LogUtils.log("needShowShareToFBDialog","curr:" + curr + ",last:" + stamp + ",minus:" + (curr-stamp));
        LogUtils.log("needShowShareToFBDialog","tipSharedToFBCount:" + counter + ", tipSharedToFBLimitation:" + limit);

        if (!(featured == 1 ||
                (numberOfViewed != 0 && Float.compare(((float) numberOfLiked) / numberOfViewed, ratioF) >= 0
                        && numberOfLiked >= tipLikesI)))
            return;

        // With a stored stamp older than one day (86,400,000 ms), or a counter above the limit,
        // both keys are cleared and no prompt is shown. Example with limit 3: reads of 0 to 3 each
        // prompt and store 1 to 4; the read of 4 clears them, and the next qualifying like starts
        // again from 0.
        if ((stamp != 0) && (curr - stamp) > (1*24*60*60*1000) || counter > limit) {
            preferences.edit()
                    .remove("FBStamp")
                    .remove(" tipSharedToFBCount").commit();
            return;
        }

        LogUtils.log("needShowShareToFBDialog","showShareToFBDialog----");
        // The counter is raised on each prompt, while the stamp is written only for the first
        // prompt, so the one-day window runs from that first prompt.
        preferences.edit().putInt(" tipSharedToFBCount", ++counter).commit();
        if (stamp == 0)
            preferences.edit().putLong("FBStamp", curr).commit();

        showShareToFBDialog();
    }

    /**
     * Yes dismisses and passes control to the share window's shareToFB; no just dismisses. The
     * prompt is logged once it is shown.
     */
    private void showShareToFBDialog() {
        final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
        dlg.setDisplayTitle(false);
        dlg.setContent(getString(R.string.sharetip_dialog_prompt));
        dlg.setDialogMode(2);
        dlg.setBtnCancelText(getString(R.string.no));
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int buttonType) {
                if (buttonType == CommonAlertDialog.BUTTON_YES) {
                    dlg.dismiss();
                    sharePopupWindow.shareToFB();
                }else if(buttonType == CommonAlertDialog.BUTTON_CANCEL){
                    dlg.dismiss();
                    return;
                }
            }
        });
        dlg.show();
        GlobalAnalytics.getInstance().log("SERVE_FACEBOOK_SHARE_PROMPT");
    }

    /**
     * True gives the dialog a "Notice" title; false hides the title. Closing it in any way also
     * dismisses any progress still shown.
     */
    private void showMessageDialog(String content, boolean isPositiveBtnClick) {
        FragmentActivity activity = getActivity();
        final CommonAlertDialog dlg = new CommonAlertDialog(activity);
        if (isPositiveBtnClick)
            dlg.setTitle("Notice");
        else
            dlg.setDisplayTitle(isPositiveBtnClick);
        dlg.setContent(content);
        dlg.setDialogMode(1);
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            public void onDialogButtonClickListener(int buttonType) {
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

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /** 是否播放完毕*/
    private boolean isPlayFinished = false;

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * 播放状态改变时调用
     *
     * @param playWhenReady Whether playback will proceed when ready.
     * @param playbackState One of the {@code STATE} constants.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Duration is read from the player on every state change; only a playing state with a
        // positive duration updates the seek bar range, the helper and the cached videoDuration.
        long duration = player.getDuration();
        if(playWhenReady && duration > 0){
            seekBar.setMax((int) duration);
            debugViewHelper.setDuration(duration);
            isPlaying = true;
            videoDuration = duration;
        }
        // Spinner and thumbnail are hidden by default and shown again only by the states below
        // that need them.
        progressBar.setVisibility(View.GONE);
        backgroundImage.setVisibility(View.GONE);
        isPlayFinished = false;
        switch (playbackState){
            case Player.STATE_BUFFERING:
                // 缓冲
                if(isFristBuffer){
                    backgroundImage.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(18,5000L);
                    isFristBuffer = false;
                }
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_ENDED:
                // 播放结束
                isPlayFinished = true;
                // When the host activity has noMore set, the screen simply closes at the end.
                if(getActivity() instanceof VideoTipDetailsActivity && ((VideoTipDetailsActivity) getActivity()).noMore){
                    getActivity().finish();
                    return;
                }
                playState.setImageResource(R.drawable.play_in_video_detail);
                // The end panel locks portrait; the replay and close buttons lift the lock.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                updateRelatedPopupWindow(true);
                // The related panel is shown only when updateRelatedPopupWindow found items;
                // otherwise only the replay layout appears.
                if(relatedList.size() > 0){
                    Map map = new HashMap<>();
                    // Any source other than "VideoPreview" is logged as "VideoDetail".
                    map.put("From",!"VideoPreview".equals(fromText) ? "VideoDetail" : fromText);
                    GlobalAnalytics.getInstance().log("VIDEO_TIP_DETAIL_VIEW_PRODUCTS", map);
                    relatedLayout.setVisibility(View.VISIBLE);
                    rePlay.setVisibility(View.VISIBLE);
                }else{
                    rePlayLayout.setVisibility(View.VISIBLE);
                }
                break;
            case Player.STATE_IDLE:
                // 停止
                backgroundImage.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                break;
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * 是否移动 seekBar 的判断标示
     */
    private boolean isUserControlling = false;

    @Override
    public void onVisibilityChange(int visibility) {
    }

    /**
     * Passing false slides the slider 175 dp to the right over 300 ms; true slides it back to 0.
     * The subtitle callback checks these end positions before calling.
     */
    @Override
    public void displayProduct(boolean isHide) {
        if(!isHide){
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(slideProduct,"translationX",0, TrusperUtils.dip2px(getContext(),175));
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }else{
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(slideProduct,"translationX", TrusperUtils.dip2px(getContext(),175),0);
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }

    }

    @Override
    public void displayProductPopupWindow() {
        // Opens the panel with products only, without the replay button, and locks portrait like
        // the end-of-video panel.
        relatedLayout.setVisibility(View.VISIBLE);
        rePlay.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        updateRelatedPopupWindow(false);
    }

    /**
     * Set in initView and onCreateView from the host activity's intent; launchType -1 means the
     * default launch.
     */
    public int launchType;
    public String fromText;

    /**
     * 设置视频贴相关统计
     * @return
     */
    private Map getViewVideoTipLogMap(){
        Map map = new HashMap();
        if(messageData != null){
            // An empty source is written back to the field as "Other", so later logs reuse it.
            if(TextUtils.isEmpty(fromText)) fromText = "Other";
            map.put("From",fromText);
            map.put("Has Product", String.valueOf(messageData.getAllProductsMedia().size() > 0));
            map.put("has Caption", String.valueOf(messageData.getFirstVideoMedia() != null && messageData.getFirstVideoMedia().getVideoAnnotationList() != null && messageData.getFirstVideoMedia().getVideoAnnotationList().size() > 0));
            map.put("TIP ID", String.valueOf(messageData.getMessageID()));
            HashMap<String, String> productsLogInfo = messageData.getMPProductsLogInfo();
            if (productsLogInfo.size() > 0) {
                map.put("Product ID", Arrays.toString(productsLogInfo.keySet().toArray()));
                map.put("Products", Arrays.toString(productsLogInfo.values().toArray()));
            }else {
                map.put("Product ID", "[]");
                map.put("Products", "[]");
            }
            map.put("Topic ID",String.valueOf(messageData.getTopicID()));
            // Joins the deprecated name and the subcategory with "|", for example "Hair" and
            // "Braids" give "Hair|Braids"; an empty subcategory gives just "Hair".
            map.put("Topic Name",String.format("%s%s",messageData.getDeprecated(), TextUtils.isEmpty(messageData.getSubCategory())?"":("|" + messageData.getSubCategory())));
            map.put("Root Topic ID",String.valueOf(messageData.getlTopicID()));
            map.put("Root Topic Name",messageData.getDeprecated());
            // The duration is added only while a player exists.
            if(player != null) map.put("Video Duration", String.valueOf(player.getDuration()));
        }
        return map;
    }

    /**
     * 退出视频页面
     * @return
     */
    private Map getExitViewVideoLogMap(){
        Map map = getViewVideoTipLogMap();
        if(player != null){
            long position = player.getCurrentPosition();
            double rate = 0;
            long duration;
            duration = player.getDuration();
            // The viewed rate is position over duration, for example 15000 of 60000 ms gives 0.25;
            // a duration of 0 or less leaves it at 0.
            if(duration > 0){
                rate = position * 1f / duration;
            }
            map.put("Viewed Duration", String.valueOf(position));
            map.put("Viewed Rate", String.valueOf(rate));
        }
        return map;
    }

    /**
     * Touch coordinates on the player area; down is the start point, move is the offset from it.
     */
    float downX = 0f;
    float downY = 0f;
    float moveX = 0f;
    float moveY = 0f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every event so the view keeps receiving the move and up events after a
        // down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moveX = 0f;
                moveY = 0f;
                break;
            case MotionEvent.ACTION_UP:
                // A horizontal swipe of more than 100 px goes to the next or previous tip. moveX
                // is reset on ACTION_DOWN, so a plain tap after a swipe counts as a tap.
                if(moveX < -100){
                    // 下一个
                    if(getActivity() != null && getActivity() instanceof VideoTipDetailsActivity){
                        ((VideoTipDetailsActivity) getActivity()).playNext();
                    }
                }else if(moveX > 100){
                    // 上一个
                    if(getActivity() != null && getActivity() instanceof VideoTipDetailsActivity){
                        ((VideoTipDetailsActivity) getActivity()).playPrevious();
                    }
                }else{
                    // 判断是否显示，如果非显示状态，则点击后显示
                    if(headerLayout.getVisibility() != View.GONE && playState.getVisibility() != View.GONE){
                        handler.sendEmptyMessage(18);
                    }else{
                        handler.sendEmptyMessage(17);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the horizontal offset decides between a swipe and a tap at ACTION_UP.
                moveX = event.getX() - downX;
                moveY = event.getY() - downY;
                break;
        }
        return true;
    }

    @Override
    public void onDetach() {
        // Logged before super so player and data are still there for the viewed position and rate.
        com.syvemex.truspertips.utils.analytics.GlobalAnalytics.getInstance().log("EXIT_VIEW_VIDEO_TIP", getExitViewVideoLogMap());
        super.onDetach();
    }

    class AddTipCommentsReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Counts a comment only when both the tip id and comment id are positive and the tip
            // matches the one shown; only the main comment counter is redrawn.
            if("ADD_TIP_COMMENT".equals(intent.getAction())){
                long tipId = intent.getLongExtra(Constants.INTENT_TIP_ID, 0L);
                long commentId = intent.getLongExtra("commentId", 0L);
                String deletePoint = intent.getStringExtra(Constants.INTENT_DATA);
                if (tipId > 0L && commentId > 0L) {
                    if(messageData != null && messageData.getMessageID() == tipId){
                        messageData.setCommentsNumber(messageData.getCommentsNumber() + 1);
                        commentNum.setText(TrusperUtils.numConvert(messageData.getCommentsNumber()));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5000 with a save type returns the data to the host activity with "publish"
        // set to true, and then closes it.
        if (Activity.RESULT_OK == resultCode && requestCode == 5000) {
            if(data != null && data.hasExtra(Constants.INTENT_ADD_TIP_SAVE_TYPE) && getActivity() instanceof VideoTipDetailsActivity){
                data.putExtra("publish",true);
                ((VideoTipDetailsActivity) getActivity()).setReturnResult(Activity.RESULT_OK,data);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending show and hide messages are removed so they do not reach views after the view is
        // destroyed.
        handler.removeMessages(17);
        handler.removeMessages(18);
    }
}
