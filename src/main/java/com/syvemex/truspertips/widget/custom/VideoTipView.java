/*
 * Shows one video tip as a feed card: an author header, title, time, a cover image over a square
 * video container, up to three comment rows and like, comment and share buttons. bindData takes
 * the tip from a ThreadData, stores it in messageData and works out whether the logged-in user
 * wrote it. Taps on the registered child views all reach onClick, which sends each one by view id
 * to a private handler. The like, comment and general-area handlers run the owner's
 * CallbackListener when one is set, and otherwise fall back to their default action. A
 * TipLikeLogicHelper holds the like state of the bound tip and redraws the like button through
 * updateLikeButtonUI.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.share.TipShareActivity;
import com.syvemex.truspertips.activity.tip.CommentsActivity;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.TipLikeLogicHelper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.popupWindows.MoreOptionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.SharePopupWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTipView extends BasicDataView<ThreadData> {


    public ImageView avatarImageView;
    public TextView userNameView;
    public TextView postActionView;
    public TextView tipTitleView;
    private LinearLayout commentLayout;
    private TextView noCommentsView;
    public View headerUnderLineView;

    private TextView likeText;

    private TipLikeLogicHelper mTipLikeLogicHelper;
    private ImageView likeIcon;
    private TextView likeLabel;
    private TextView timeView;
    private String status = "";
    private String hintText = "";
    public View headerViewLayout;
    /**
     * Worked out again on every bind: true only when the logged-in user's id equals the author's
     * id.
     */
    private boolean isSelf = false;
    /**
     * Field initializers run right after the superclass constructor returns, so getContext()
     * already returns the view's context here.
     */
    private SharePopupWindow sharePopupWindow = new SharePopupWindow(getContext());
    /**
     * Holds the logged-in user's id, not the author's. It keeps its earlier value when nobody is
     * logged in.
     */
    private long userId;
    /**
     * The tip bound most recently. The click handlers and the helper's Facebook share read it.
     */
    private MessageData messageData;
    /**
     * When set, each of the three callback listeners replaces the default action of its button or
     * area.
     */
    private CallbackListener onGeneralAreaClickedListener;
    private CallbackListener onCommentButtonClickedListener;
    private MoreOptionPopupWindow.MoreOptionPopupWindowListener moreOptionPopupWindowListener;
    public LinearLayout likeButton;
    public LinearLayout commentButton;
    private LinearLayout shareButton;
    private CallbackListener onLikeButtonClickedListener;
    private View likeTextLayout;
    private FrameLayout sharedContainer;
    public View bottomLayout;
    private PlayerView videoPlayerView;
    private ImageView videoImageView;
    private TextView subtitlesView;
    private TextView videoStateView;
    private String fromText;
    /**
     * Static, so one value is shared by every VideoTipView in the process.
     */
    private static boolean autoPlay = true;

    /**
     * Changes the shared flag for every instance at once.
     */
    public static void setAutoPlay(boolean autoPlay) {
        VideoTipView.autoPlay = autoPlay;
    }

    public VideoTipView(final Context context) {
        super(context);
        setRootView(R.layout.layout_video_tip_item);

    }

    public VideoTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_video_tip_item);
    }


    public boolean isSelf() {
        return isSelf;
    }

    public String getFromText() {
        return fromText;
    }

    @Override
    public void setFromText(String fromText) {
        this.fromText = fromText;
    }
    public void setOnLikeButtonClickedListener(CallbackListener onLikeButtonClickedListener) {
        this.onLikeButtonClickedListener = onLikeButtonClickedListener;
    }

    public void setOnCommentButtonClickedListener(CallbackListener onCommentButtonClickedListener) {
        this.onCommentButtonClickedListener = onCommentButtonClickedListener;
    }

    public void setOnGeneralAreaClickedListener(CallbackListener onGeneralAreaClickedListener) {
        this.onGeneralAreaClickedListener = onGeneralAreaClickedListener;
    }

    public void setMoreOptionPopupWindowListener(MoreOptionPopupWindow.MoreOptionPopupWindowListener moreOptionPopupWindowListener) {
        this.moreOptionPopupWindowListener = moreOptionPopupWindowListener;
    }

    /**
     * Gives callers the container that initView makes square at the width of the screen.
     */
    public FrameLayout getContainer() {
        return sharedContainer;
    }


    public void setVideoImageVisibility(int visibility) {
        videoImageView.setVisibility(visibility);
    }

    public TextView getSubtitlesView() {
        return subtitlesView;
    }

    @Override
    protected void initView() {
        headerViewLayout = findViewById(R.id.header_layout);
        headerUnderLineView = findViewById(R.id.header_underline);
        avatarImageView = findViewById(R.id.avatar_image);
        userNameView = findViewById(R.id.user_name);
        postActionView = findViewById(R.id.post_action);
        tipTitleView = findViewById(R.id.tip_title);

        sharedContainer = findViewById(R.id.shared_container);

        noCommentsView = findViewById(R.id.comments);
        commentLayout = findViewById(R.id.comment_layout);
        timeView = findViewById(R.id.time_text);


        likeIcon = findViewById(R.id.like_icon);
        likeTextLayout = findViewById(R.id.like_text_layout);
        likeText = findViewById(R.id.like_text);
        likeLabel = findViewById(R.id.like_label);

        likeButton = findViewById(R.id.like_button);
        commentButton = findViewById(R.id.comment_button);
        shareButton = findViewById(R.id.share_button);
        bottomLayout = findViewById(R.id.bottom_layout);

        // Every view registered here reports to this view's onClick, which tells them apart by id.
        headerViewLayout.setOnClickListener(this);
        avatarImageView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        // Blocking descendant focus keeps focus on the button itself rather than on its children.
        // The comment layout below does the same.
        commentButton.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        shareButton.setOnClickListener(this);
        noCommentsView.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        commentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);


        userNameView.setTypeface(TypefaceFactory.
                get(mContext,
                        TypefaceFactory.Type.CONTENT,
                        TypefaceFactory.Thickness.SEMI_BOLD,
                        TypefaceFactory.Style.NORMAL));


        videoPlayerView = findViewById(R.id.video);
        // Hides ExoPlayer's playback controls and keeps the player's width fixed while the height
        // follows the video's aspect ratio.
        videoPlayerView.setUseController(false);
        videoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        videoStateView = findViewById(R.id.video_state);
        videoImageView = findViewById(R.id.video_image);
        subtitlesView = findViewById(R.id.subtitles);

        sharePopupWindow.setSharedContentType(0);

        (mTipLikeLogicHelper = new TipLikeLogicHelper(mContext) {

            // The helper is stored in the field and built inside the same parentheses, so the
            // status-listener setter below chains on that same instance. The Facebook share
            // override uses whatever tip is bound at the moment and does nothing if none is.
            @Override
            protected void shareTipToFB() {
                if (VideoTipView.this.messageData != null) {
                    VideoTipView.this.sharePopupWindow.setShareMessageData(VideoTipView.this.messageData);
                    VideoTipView.this.sharePopupWindow.shareToFB();
                }
            }
        }).setFavoredStatusChangeLisener(new TipLikeLogicHelper.FavoredStatusChangeLisener() {

            // Each like-status change from the helper redraws the icon and the count.
            @Override
            public void onStatusChanged(String status, int count) {
                updateLikeButtonUI(status, count);
            }
        });

        //宽高都设为屏幕宽度
        sharedContainer.getLayoutParams().height = sharedContainer.getLayoutParams().width = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void bindData(ThreadData data) {
        // Null data, or data without a message, returns before any view changes, so the previous
        // tip's content stays on screen.
        if (data != null) {
            messageData = data.getMessageData();

            if (messageData == null) {
                return;
            }
            // The helper gets the tip before the like button is drawn, so later status callbacks
            // refer to this tip.
            mTipLikeLogicHelper.setTip(messageData);
            updateLikeButtonUI(messageData.getFavoredStatus(), messageData.getFavoredNumber());

            timeView.setText(TrusperUtils.dateConversion(messageData.getCreatedTime()));

            final UserData userData = messageData.getUserData();

            // Reset first so that a result from an earlier bind doesn't carry over when nobody is
            // logged in or the author is missing.
            isSelf = false;
            UserModel userInfo = TrusperUtils.getUserInfo(this.getContext());
            if (null != userInfo) {
                userId = userInfo.getId();
                if (null != userData && userInfo.getId() == userData.getUserId()) {
                    isSelf = true;
                }
            }

            setupHeaderView(userData);


            String title = messageData.getTitle();
            tipTitleView.setText(title);
            // The title view is shown on every bind, even when the title is null.
            tipTitleView.setVisibility(View.VISIBLE);


            // The thread's message list is rendered as the comment preview.
            setCommentView(data.getMessageDataList());


            MediaIdentifier mediaIdentifier = messageData.getFirstMedia();
            // The cover image is loaded only when the tip has a first media; otherwise the image
            // and its visibility stay as they were.
            if (mediaIdentifier != null) {
                TaImageLoader.load(mContext, mediaIdentifier.getMainURL(), videoImageView, ImageView.ScaleType.CENTER_CROP);
                videoImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ids not listed here go to generalAreaClicked. Among the views registered in initView, that
     * is only the no-comments view.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_layout:
            case R.id.avatar_image:
            case R.id.user_name: {

                // user name

                final UserData userData = messageData.getUserData();
                Intent intent = new Intent();
                UserModel currentUser = TrusperUtils.getUserInfo(this.getContext());
                // The profile opens only when the author is known and either nobody is logged in
                // or the author is someone else, so tapping your own name does nothing.
                if (null != userData && (null == currentUser || userData.getUserId() != currentUser.getId())) {

                    Map<String, String> params = new HashMap<>();
                    // Logs the id stored in bindData, which is the logged-in user's id.
                    params.put("User ID", userId + "");
                    params.put("From", "Top Tip");
                    GlobalAnalytics.getInstance().log("VIEW_USER_PROFILE", params);

                    IntentManager.User.viewUserProfile(getContext(), userData.getUserId());

                }
            }

            break;
            case R.id.like_button:
                // When loginIntercept returns true the tap stops here and the like logic doesn't
                // run.
                if (MuselyHelper.loginIntercept(getContext(), view, "To like this Tip")) {
                    return;
                }
                likeBtnClick();

                break;
            case R.id.comment_button:
            case R.id.comment_layout:
                commentButtonClicked();
                break;
            case R.id.share_button:
                shareTip();
                break;
            // The more button is matched here but does nothing.
            case R.id.more_button:
                break;
            default:
                generalAreaClicked();


        }
    }

    /**
     * Rebuilds the comment preview from the list: at most three rows, and a separate "comments"
     * view that is shown only when the list holds three or more.
     */
    protected void setCommentView(List<MessageData> messages) {
        boolean commentsNumberLargerThanZero = false;
        if (null != mData.getMessageData()) {
            mData.getMessageData().getCommentsNumber();
        }


        // A list of 2 hides the comments view and a list of 5 shows it; null and empty lists hide
        // it too.
        if (messages == null || messages.isEmpty() || messages.size() < 3) {
            noCommentsView.setVisibility(View.GONE);
        } else {
            noCommentsView.setVisibility(View.VISIBLE);
        }

        // Old rows are removed first so that rebinding doesn't stack new rows under the old ones.
        commentLayout.removeAllViews();

        if (messages != null && !messages.isEmpty()) {
            commentsNumberLargerThanZero = true;
            // Stops after the first three messages, however long the list is.
            for (int i = 0; i < messages.size() && i < 3; i++) {
                MessageData messageData = messages.get(i);
                String commentText = messageData.getBody();
                String userName = "";

                UserData userData = messageData.getUserData();
                if (userData != null) {
                    userName = userData.getFullName();
                    if (TextUtils.isEmpty(userName)) {
                        // Builds "first last" from whichever parts exist, so a first name of Ann
                        // with no last name gives "Ann " with a trailing space.
                        userName = String.format("%s %s", TextUtils.isEmpty(userData.getFirstName()) ? "" : userData.getFirstName(), TextUtils.isEmpty(userData.getLastName()) ? "" : userData.getLastName());
                    }
                }

                List<UserData> usersData = messageData.getReplyUserList();
                if (null == usersData) {
                    // The single reply list is used first; the many-user list is checked only when
                    // the first one is null.
                    usersData = messageData.getReplyManyUserList();
                }
                if (usersData != null && !usersData.isEmpty()) {
                    String uName = "@" + usersData.get(0).getFullName();
                    // The first reply target is put in front unless the body already mentions it.
                    // Reply users Bo and Cy with body "hi" give "@Bo... hi".
                    if (commentText == null || !commentText.contains(uName)) {
                        if (usersData.size() > 1) {
                            uName += "...";
                        }
                        commentText = uName + " " + commentText;
                    }
                }

                OneRowCommentView commentView = new OneRowCommentView(getContext());
                commentView.getUserNameView().setTextColor(mContext.getResources().getColor(R.color.musely_green));
                // Each row's root view is made not clickable, and its author name is drawn in
                // green.
                commentView.getRootView().setClickable(false);
                commentView.setData(userName, commentText);
                commentLayout.addView(commentView);
            }
        }

        // Only ever switches the layout on, so an empty or null list leaves its visibility as it
        // was.
        if (commentsNumberLargerThanZero) {
            commentLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The header is shown on every call. A null user leaves the name, avatar and like button as
     * they were.
     */
    protected void setupHeaderView(UserData userData) {
        headerViewLayout.setVisibility(View.VISIBLE);
        if (userData != null) {
            likeButton.setVisibility(View.VISIBLE);

            userNameView.setTextColor(mContext.getResources().getColor(R.color.musely_green));
            userNameView.setText(userData.getFullName());



            MediaIdentifier identifier = userData.getMediaIdentifier();
            String url = "";
            if (identifier != null) {
                // The URL stays empty when the user has no media identifier.
                url = identifier.getThumbnailURL();
            }
            TaImageLoader.load2(avatarImageView.getContext(), url, avatarImageView, TaImageLoader.getHeaderOptions());
        }
    }


    /**
     * Picks the icon from the status: either of the first two codes gives the selected icon, the
     * third gives the private icon, and anything else gives the default. The count text is always
     * set, but its row shows only for a positive count.
     */
    public void updateLikeButtonUI(String likeStatus, int likeCount) {

        if ("l".equals(likeStatus) || "ls".equals(likeStatus)) {
            likeIcon.setImageResource(R.drawable.like_icon_selected);
        } else if ("s".equals(likeStatus)) {
            likeIcon.setImageResource(R.drawable.private_like_icon_big);

        } else {
            likeIcon.setImageResource(R.drawable.black_like_icon_for_social);
        }


        likeText.setText(TrusperUtils.numConvert(likeCount));

        if (likeCount > 0) {
            likeTextLayout.setVisibility(View.VISIBLE);
            // A count of 1 gets " like" and a count of 2 or more gets " likes".
            String likeLabelText = likeCount > 1 ? " likes" : " like";
            likeLabel.setText(likeLabelText);
        } else {
            likeTextLayout.setVisibility(View.GONE);
        }

    }




    /**
     * An owner's listener replaces the default. Otherwise the tap is logged and the helper's show
     * gets the like button and 10 dp converted to pixels.
     */
    private void likeBtnClick() {
        if (null != onLikeButtonClickedListener) {
            onLikeButtonClickedListener.run();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("Tip ID", "" + messageData.getMessageID());
            params.put("From", "Video Tip");
            GlobalAnalytics.getInstance().log("CLICK_LIKE_TIP_BUTTON", params);
            mTipLikeLogicHelper.show(likeButton, TrusperUtils.dip2px(mContext, 10));
        }
    }



    /**
     * Without an owner's listener, opens CommentsActivity with the bound tip and a "from" extra.
     */
    private void commentButtonClicked() {
        if (null != onCommentButtonClickedListener) {
            onCommentButtonClickedListener.run();
        } else {

            Intent intent = new Intent(getContext(), CommentsActivity.class);
            intent.putExtra("from", "Video Tip");
            intent.putExtra("messageData", messageData);
            getContext().startActivity(intent);
        }
    }


    /**
     * Without an owner's listener, passes the tip's message id to tipClickListener.
     */
    private void generalAreaClicked() {
        if (null != onGeneralAreaClickedListener) {
            onGeneralAreaClickedListener.run();
        } else {
            tipClickListener.onTipClick(messageData.getMessageID());
        }
    }

    /**
     * Has no override hook. It always logs the tap, then opens TipShareActivity with the tip and
     * hasShareCallback set to true.
     */
    private void shareTip() {

        Map<String, String> params = new HashMap<>();
        params.put("Tip ID", messageData.getMessageID()+"");
        params.put("From", "Video Tip");
        GlobalAnalytics.getInstance().log("CLICK_SHARE_TIP_BUTTON", params);

        Intent intent = new Intent(getContext(), TipShareActivity.class);
        intent.putExtra(Constants.INTENT_TIP, messageData);
        intent.putExtra("hasShareCallback", true);
        getContext().startActivity(intent);
    }


    /**
     * One shared callback type for the like, comment and general-area override hooks.
     */
    public interface CallbackListener {
        void run();
    }


    public void setTipClickListener(TipClickListener tipClickListener) {
        this.tipClickListener = tipClickListener;
    }

    /**
     * Read only by generalAreaClicked, and only when no general-area listener is set.
     */
    private TipClickListener tipClickListener;

    public interface TipClickListener {
        void onTipClick(long messageId);

    }
}
