/*
 * Binds one ThreadData, a post plus its latest comments, into a row with an author or challenge
 * header, body text, a type-specific page, like and comment counts, up to three comment previews
 * and an overflow menu. initView looks up the child views, and bindData fills them. bindData
 * derives the fields that the click handlers read later (messageData, type, isSelf, userId,
 * groupId). Taps on like, comment and general areas only forward to hooks the host sets, and vote
 * clicks add a local comment before forwarding and broadcasting. Hide, block and delete call the
 * server, then ask the host activity to reload and post a refresh signal for the post's group.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.activity.profile.FriendsInviteActivity;
import com.syvemex.truspertips.activity.profile.MuselyCheckListActivity;
import com.syvemex.truspertips.activity.share.CommonShareActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeType;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.VoteStatus;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.helpout.HelpOutService;
import com.syvemex.truspertips.business.user.BlockService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.PostApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.utils.share.ShareManager;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.custom.postpage.PostImagesPage;
import com.syvemex.truspertips.widget.custom.postpage.PostPageView;
import com.syvemex.truspertips.widget.custom.postpage.PostProductPage;
import com.syvemex.truspertips.widget.custom.postpage.PostVotePage;
import com.syvemex.truspertips.widget.custom.postpage.VoteModelRow;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.MoreOptionPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Acts as the click listener for its own header, buttons and comment area, and as the vote
 * listener for any PostVotePage it creates, so every tap passes through onClick or voteClick here
 * first.
 */
public class PostSummaryView extends BasicDataView<ThreadData> implements VoteModelRow.VoteButtonClickListener {

    /**
     * These tags are the identifiers handed to bottomMenu alongside the titles; the menu click
     * listener compares the clicked view's tag with them to pick a branch.
     */
    private final static String MENU_TAG_DELETE = "DELETE";
    private final static String MENU_TAG_HIDE = "HIDE";
    private final static String MENU_TAG_BLOCK = "BLOCK";
    private final static String MENU_TAG_COPY = "COPY";
    private final static String MENU_TAG_EDIT = "EDIT";
    private final static String MENU_TAG_REPLY = "REPLY";

    /**
     * Set only in setupHeaderView for progress posts that have author data; joinOrInviteProgress
     * does nothing while it is null.
     */
    protected ChallengeData challengeData;
    /**
     * The post from the latest bindData; bindData assigns it before its null check, so binding a
     * thread without message data leaves it null and makes the menu, share and header handlers
     * return early.
     */
    protected MessageData messageData;

    protected FrameLayout sharedContainer;
    protected TextView seeAllCommentsView;
    protected LinearLayout commentLayout;

    protected TextView bottomTimeView;
    protected TextView timeView;
    protected ImageView likeIcon;
    protected View likeTextLayout;
    protected TextView likeText;
    protected TextView likeLabel;
    public LinearLayout likeButton;

    public LinearLayout commentButton;
    protected TextView shareLabel;
    protected TextView commentLabel;
    protected BottomMenuBasicPopupWindow bottomMenu;

    public ImageView avatarImageView;
    public TextView userNameView;
    public View moreButton;
    public TextView joinButton;
    protected View participatedFriendsLayout;
    protected TextView participatedFriendsNumView;

    public TextView postActionView;
    public TextView postContentView;

    /**
     * Replaced on every bind by PostPageFactory.getPostType; it decides which page class is built,
     * which header layout is used, whether Edit is offered and where a header tap leads.
     */
    protected PostPageFactory.POST_TYPE type = PostPageFactory.POST_TYPE.TYPE_TEXT_ONLY;

    /**
     * True only when stored user info exists and its id equals the author's id; reset to false on
     * each bind before that check.
     */
    protected boolean isSelf = false;
    /**
     * The signed-in user's id, not the author's; it keeps its value from the last bind in which
     * user info was found.
     */
    protected long userId;

    protected String fromText;
    /**
     * Copied onto a PostVotePage only when addPostPageViewDynamically creates one, so it must be
     * set before bindData to take effect.
     */
    public String voteFromText;

    /**
     * Rebuilt on every bind; the previous page is removed from sharedContainer first.
     */
    protected PostPageView postPageView;

    public TextView debugView;

    protected final int EDITHELP = 1002;

    /**
     * Taken from the post on each bind; notifyRefreshGroup posts nothing unless it is positive.
     */
    protected long groupId;

    public View headerViewLayout;
    public View headerUnderLineView;

    public View bottomLayout;
    public View bottomLine;

    /**
     * Both constructors inflate layout_post_item_view, which must contain every id that initView
     * looks up.
     */
    public PostSummaryView(Context context) {
        super(context);
        setRootView(R.layout.layout_post_item_view);
    }

    public PostSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_post_item_view);
    }

    public PostPageFactory.POST_TYPE getType() {
        return type;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public String getFromText() {
        return fromText;
    }

    /**
     * Outer listener that is told about a vote after this view has added the vote's comment
     * locally.
     */
    private VoteModelRow.VoteButtonClickListener voteButtonClickListener;

    /**
     * No-argument hook; the like, comment and general-area taps do nothing beyond calling one of
     * these, so with none set those taps have no effect.
     */
    public interface CallbackListener {
        void run();
    }

    private CallbackListener onLikeButtonClickedListener;
    private CallbackListener onCommentButtonClickedListener;
    private CallbackListener onGeneralAreaClickedListener;

    @Override
    public void setFromText(String fromText) {
        this.fromText = fromText;
    }

    public void setOnLikeButtonClickedListener(CallbackListener listener) {
        onLikeButtonClickedListener = listener;
    }

    public void setOnCommentButtonClickedListener(CallbackListener listener) {
        onCommentButtonClickedListener = listener;
    }

    public void setOnGeneralAreaClickedListener(CallbackListener listener) {
        onGeneralAreaClickedListener = listener;
    }

    /**
     * Handed to the MoreOptionPopupWindow only when non-null; without it the popup is shown with
     * no listener attached.
     */
    private MoreOptionPopupWindow.MoreOptionPopupWindowListener moreOptionPopupWindowListener;

    public void setMoreOptionPopupWindowListener(MoreOptionPopupWindow.MoreOptionPopupWindowListener listener) {
        moreOptionPopupWindowListener = listener;
    }

    public void setVoteButtonClickListener(VoteModelRow.VoteButtonClickListener voteButtonClickListener) {
        this.voteButtonClickListener = voteButtonClickListener;
    }

    public FrameLayout getContainer() {
        return sharedContainer;
    }

    /**
     * Runs once per view: it finds the children, registers this as their click listener so onClick
     * can dispatch by id, and builds bottomMenu, which bindData later refills on each bind.
     */
    @Override
    protected void initView() {

        headerViewLayout = findViewById(R.id.header_layout);
        headerUnderLineView = findViewById(R.id.header_underline);
        avatarImageView = (ImageView) findViewById(R.id.avatar_image);
        userNameView = (TextView) findViewById(R.id.user_name);
        moreButton = findViewById(R.id.more_button);

        joinButton = (TextView) findViewById(R.id.join);
        participatedFriendsLayout = findViewById(R.id.participate_friends_layout);
        participatedFriendsNumView = (TextView) findViewById(R.id.friends_num);

        postActionView = (TextView)findViewById(R.id.post_action);
        postContentView = (TextView) findViewById(R.id.post_content);

        // post_content has no case in onClick, so a tap here reaches the default branch and runs
        // the general-area hook.
        postContentView.setOnClickListener(this);

        sharedContainer = (FrameLayout) findViewById(R.id.shared_container);

        seeAllCommentsView = (TextView) findViewById(R.id.comments);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);

        timeView = (TextView) findViewById(R.id.time_text);
        bottomTimeView = (TextView) findViewById(R.id.time_text_2);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        likeTextLayout = findViewById(R.id.like_text_layout);
        likeText = (TextView) findViewById(R.id.like_text);
        likeLabel = (TextView) findViewById(R.id.like_label);
        likeButton = (LinearLayout) findViewById(R.id.like_button);

        commentButton = (LinearLayout) findViewById(R.id.comment_button);
        commentLabel = (TextView) findViewById(R.id.comment_label);
        shareLabel = (TextView) findViewById(R.id.share);

        bottomLayout = findViewById(R.id.bottom_layout);
        bottomLine = findViewById(R.id.bottom_line);

        headerViewLayout.setOnClickListener(this);
        avatarImageView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        // Neither id has its own case in onClick, so taps on "see all" or the comment area also go
        // to the general-area hook.
        seeAllCommentsView.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        // FOCUS_BLOCK_DESCENDANTS stops the comment rows inside from taking focus.
        commentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        userNameView.setTypeface(TypefaceFactory.get(mContext, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD, TypefaceFactory.Style.NORMAL));

        // Created once and reused across binds; bindData replaces only its items and click
        // listener.
        bottomMenu = new BottomMenuBasicPopupWindow(getContext());
        bottomMenu.setTitleVisible(false);
        bottomMenu.setButtonTextColor(0xFF0082FA);

        // May be absent from the layout, which is why bindData checks it for null before use.
        debugView = findViewById(R.id.debug);

        // Shares only posts with a positive message id. The link is the server address plus
        // "/chat/" and the id, so id 42 gives "<address>/chat/42". A cover image link is added
        // only when the post has a first media item with a non-empty cover URL.
        shareLabel.setOnClickListener(v -> {
            if (messageData != null && messageData.getMessageID() > 0) {

                String link = String.format("%s/chat/%d", BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress(), messageData.getMessageID());

                Intent intent = new Intent(getContext(), CommonShareActivity.class);
                intent.putExtra("shareLink", link);
                MediaIdentifier mediaIdentifier = messageData.getFirstMedia();
                if (mediaIdentifier != null) {
                    String imageUrl = mediaIdentifier.getCover(2);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        intent.putExtra("shareImageLink", imageUrl);
                    }
                }
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Order matters: messageData is stored first, and the type must be known before the page,
     * header and menu are built. A null thread or null message data returns early and leaves the
     * views showing whatever was bound before.
     */
    @Override
    protected void bindData(ThreadData threadData) {

        if (threadData == null) {
            return;
        }

        this.messageData = threadData.getMessageData();
        if (messageData == null) {
            return;
        }

        groupId = messageData.getGroupID();
        updateLikeButtonUI(messageData.getVoteStatusEnum(), messageData.getLikedNumber());
        updateCommentsNumber(messageData.getCommentsNumber());

        // bottomTimeView is optional in the layout, unlike timeView, so only the created-time line
        // is null-checked.
        timeView.setText("Updated " + TrusperUtils.dateConversionAgo(messageData.getUpdateTime()));
        if (bottomTimeView != null) {
            bottomTimeView.setText("Created " + TrusperUtils.dateConversionAgo(messageData.getCreatedTime()));
        }

        // setCommentView also reads mData directly, not just the list passed here.
        setCommentView(threadData.getMessageDataList());
        UserData userData = messageData.getUserData();
        // Reset before the check so that a reused view never keeps a previous post's ownership.
        isSelf = false;
        UserModel userModel = TrusperUtils.getUserInfo(getContext());
        if (userModel != null) {
            userId = userModel.getId();

            if (userData != null && userModel.getId() == userData.getUserId()) {
                isSelf = true;
            }
        }
        String userFullName = "";
        if (userData != null) {
            userFullName = userData.getFullName();
        }

        // An empty or null body hides the text view rather than leaving the last post's text.
        if (!TextUtils.isEmpty(messageData.getBody())) {
            postContentView.setText(messageData.getBody());
            postContentView.setVisibility(View.VISIBLE);
        } else {
            postContentView.setVisibility(View.GONE);
        }

        // PostPageFactory.getPostType receives an empty Message. Whatever it leaves in message.obj
        // is passed to the page's setData and decides whether a progress post shows its content
        // area.
        Message message = new Message();
        type = PostPageFactory.getPostType(messageData, message);
        String postAction = "";

        // The sub-category wins unless it is empty or "all" in any case, in which case
        // getDeprecated() is used. A non-empty result adds " in <category>", so sub-category
        // "Fitness" appends " in Fitness" to the action string.
        String category = messageData.getSubCategory();
        if (TextUtils.isEmpty(category) || "all".equalsIgnoreCase(category)) {
            category = messageData.getDeprecated();
        }
        if (!TextUtils.isEmpty(category)) {
            postAction = String.format(" in %s", category);
        }
        postActionView.setText(PostPageFactory.getPostActionStr(type) + postAction);
        // For the viewer's own vote posts, "posted" replaces both the action string and the
        // category suffix.
        if (PostPageFactory.POST_TYPE.TYPE_VOTE.equals(type)) {
            if (isSelf) {
                postActionView.setText("posted");
            }
        }

        // Must come after type and the Message are set, since both choose and feed the page.
        addPostPageViewDynamically(message);

        setupHeaderView(userData);

        // A progress post with nothing in message.obj hides the underline, the content container
        // and the bottom bar. Every other case shows all three, so a reused row recovers from an
        // earlier hidden state.
        if (type.equals(PostPageFactory.POST_TYPE.TYPE_PROGRESS) && message.obj == null) {
            headerUnderLineView.setVisibility(View.GONE);
            sharedContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            headerUnderLineView.setVisibility(View.VISIBLE);
            sharedContainer.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        // The menu is rebuilt from scratch on each bind in a fixed order: Copy Email, Hide/Unhide,
        // Block, Edit, Delete. Titles and identifiers are added in pairs so their indexes match.
        // For example, the viewer's own editable image post that is not hideable gets just Edit
        // and Delete, while a post with none of these flags can end up with no items.
        ArrayList<String> menuItemTitles = new ArrayList<>();
        ArrayList<String> menuIdentifiers = new ArrayList<>();
        if (userData != null && !TextUtils.isEmpty(userData.getEmail()) && messageData.isEditable() && !isSelf) {
            menuItemTitles.add("Copy Email");
            menuIdentifiers.add(MENU_TAG_COPY);
        }
        if (messageData.isHideable()) {
            menuItemTitles.add(String.format("%s this Post", messageData.isHidden() ? "Unhide" : "Hide"));
            menuIdentifiers.add(MENU_TAG_HIDE);
        }
        if (!isSelf && userData != null) {
            menuItemTitles.add(String.format("Block %s", userFullName));
            menuIdentifiers.add(MENU_TAG_BLOCK);
        }
        if (messageData.isEditable()) {
            if (type == PostPageFactory.POST_TYPE.TYPE_TEXT_ONLY || type == PostPageFactory.POST_TYPE.TYPE_VOTE || type == PostPageFactory.POST_TYPE.TYPE_IMAGE) {
                menuItemTitles.add("Edit");
                menuIdentifiers.add(MENU_TAG_EDIT);
            }
            menuItemTitles.add("Delete");
            menuIdentifiers.add(MENU_TAG_DELETE);
        }
        bottomMenu.setMenuItemsAndValues(menuItemTitles.toArray(new String[0]), menuIdentifiers.toArray(new String[0]));

        // userFullName is assigned twice, so it is not effectively final and cannot be captured by
        // the lambda; this single-assignment copy can.
        String username = userFullName;
        // Reads the messageData field when the item is clicked, not the value at bind time. The
        // menu is dismissed at the end unless a branch returned early.
        bottomMenu.setMenuClickListener(v -> {
            if (messageData == null) {
                bottomMenu.dismiss();
                return;
            }

            Object object = v.getTag();
            // The email is re-read and re-checked at click time, because messageData may have been
            // replaced since the menu was built.
            if (MENU_TAG_COPY.equals(object)) {
                UserData userData1 = messageData.getUserData();
                if (userData1 != null) {
                    String email = userData1.getEmail();
                    if (!TextUtils.isEmpty(email)) {
                        ShareManager.shareToCopyLink(getContext(), email, null);
                    }
                }
            } else if (MENU_TAG_HIDE.equals(object)) {
                toggleHide(messageData);

            } else if (MENU_TAG_BLOCK.equals(object)) {
                // The Block item is added only when the post is not the viewer's own and has
                // author data.
                UserData blockedUser = messageData.getUserData();
                if (blockedUser == null) {
                    bottomMenu.dismiss();
                    return;
                }
                long id = blockedUser.getUserId();
                // Only a 204 result code shows the confirmation and refreshes the group; any other
                // code reaching onSucceed produces no visible change.
                BlockService.getInstance().blockUser(id, new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult response, Object data) {

                        int statusCode = response.getResultCode();
                        if (statusCode == 204) {
                            CommonAlertDialog dialog = new CommonAlertDialog(PostSummaryView.this.getActivity());
                            dialog.setContent(String.format("You've blocked %s.", username));
                            dialog.setDialogMode(1);
                            dialog.show();

                            PostSummaryView.this.notifyRefreshGroup();
                        }
                    }
                });
            } else if (MENU_TAG_EDIT.equals(object)) {
                // Editing is handed to IntentManager with the hosting activity; nothing in the
                // view changes here.
                IntentManager.Post.edit(getContext(), messageData, getActivity(), 1000);
            } else if (MENU_TAG_DELETE.equals(object)) {
                // The dialog texts come from getActivity().getString, so the branch stops when the
                // activity is not valid.
                if(!TrusperUtils.isValid(getActivity())){
                    return;
                }
                CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                dialog.setTitle(getActivity().getString(R.string.confirmatin));
                dialog.setContent(getActivity().getString(R.string.del_helpout_message));
                dialog.setDialogMode(2);
                dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClickListener(int buttonId) {
                        // Button 2 is the confirm button in mode-2 dialogs. The page refreshes or
                        // closes once the server has deleted the post; a failed delete leaves the
                        // page as it is and says so.
                        if (buttonId == CommonAlertDialog.BUTTON_YES) {
                            // The delete request is keyed by the message id read when the user
                            // confirms.
                            HelpOutService.getInstance().deleteTipRequest(messageData.getMessageID(), new BasicHttpResponseHandler(new Handler()) {
                                @Override
                                public void onSucceed(HttpResponseResult response, Object data) {
                                    // Inside PostDetailActivity the deleted post's page is closed;
                                    // any other host goes through refreshPage.
                                    if(getActivity() instanceof PostDetailActivity){
                                        ((PostDetailActivity) getActivity()).finish();
                                    } else {
                                        refreshPage();
                                    }
                                    notifyRefreshGroup();
                                }

                                @Override
                                public void onFailed(HttpResponseResult response, Object data) {
                                    TrusperUtils.showToast("Operate failed.");
                                }
                            });
                        }
                    }
                });
                dialog.show();
            } else {

                // Tags outside the six constants only show a debug toast, and the menu is still
                // dismissed.
                TrusperUtils.showDebugToast("Not supported menu: " + object);
            }
            bottomMenu.dismiss();
        });

        // Cleared for visible posts so a reused row does not keep a "Hidden" label from an earlier
        // bind.
        if (debugView != null) {
            if (messageData.isHidden()) {
                debugView.setText("Hidden");
            } else {
                debugView.setText("");
            }
        }
    }

    /**
     * Sends the opposite of the current hidden flag as a text body. It does not change messageData
     * itself, so the menu's Hide/Unhide title changes only on a later bind. On success the host
     * page is refreshed; on failure a toast is shown. A null message does nothing.
     */
    public void toggleHide(MessageData messageData) {
        if (messageData != null) {
            long messageId = messageData.getMessageID();

            // "1" hides the post, "0" unhides it
            String hideStatus = messageData.isHidden() ? "0" : "1";
            RequestBody body = ApiServiceHelper.createTextBody(hideStatus);
            ApiFactory.getTeapotApi(PostApiService.class).hideTipRequest(messageId, body).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                @Override
                public void onSucceed(HttpResponseResult response, Object responseResult) {
                    super.onSucceed(response, responseResult);
                    PostSummaryView.this.refreshPage();
                }

                @Override
                public void onFailed(HttpResponseResult response, Object responseResult) {
                    super.onFailed(response, responseResult);
                    TrusperUtils.showToast("Operate failed.");
                }
            });
        }
    }

    /**
     * Only PostDetailActivity and GroupProfileActivity hosts are asked to reload; any other host
     * gets just the group refresh signal.
     */
    public void refreshPage(){
        if(getActivity() instanceof PostDetailActivity) {
            ((PostDetailActivity) getActivity()).onRefresh();
        } else if(getActivity() instanceof GroupProfileActivity){
            ((GroupProfileActivity) getActivity()).onRefresh();
        }
        notifyRefreshGroup();
    }

    /**
     * Posts true to the refresh LiveData for this group via postValue, so it can be called from a
     * network callback; groupId 0 or below skips it.
     */
    public void notifyRefreshGroup() {
        if(groupId > 0) {
            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).monitorRefreshGroupLiveData(groupId).postValue(true);
        }
    }

    /**
     * The container is cleared before adding so pages never stack across binds. If the factory
     * returns no page for the type, the container stays empty. The width passed on is
     * getViewWidth() minus 20dp; at density 3, a 1080 px wide row gives 1080 - 60 = 1020 px.
     */
    protected void addPostPageViewDynamically(Message message) {
        postPageView = PostPageFactory.createPostPage(type, getContext());

        sharedContainer.removeAllViews();
        if (postPageView != null) {
            int widthExcludeMargin = getViewWidth() - TrusperUtils.dip2px(mContext, 20);
            // Type-specific setup has to happen before setViewWidth and setData, which run for
            // every page type.
            if (postPageView instanceof PostImagesPage) {
                ((PostImagesPage) postPageView).setGridViewWidth(widthExcludeMargin);
            } else if (postPageView instanceof PostVotePage) {
                ((PostVotePage) postPageView).setVoteButtonClickListener(this);
                ((PostVotePage) postPageView).fromText = voteFromText;
            } else if (postPageView instanceof PostProductPage) {
                // The product page gets the author id as a string, and only when author data
                // exists.
                UserData userData = messageData.getUserData();
                if (userData != null) {
                    ((PostProductPage) postPageView).tipAuthorId = "" + userData.getUserId();
                }
            }
            postPageView.setViewWidth(widthExcludeMargin);
            postPageView.setData(messageData, message.obj);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sharedContainer.addView(postPageView, layoutParams);
        }
    }

    /**
     * Before layout, getWidth() returns 0, so the screen width minus 20dp is used instead. With a
     * 1080 px screen at density 3 that is 1020 px, and addPostPageViewDynamically then subtracts
     * another 20dp, giving 960 px.
     */
    public int getViewWidth() {
        int width = super.getWidth();
        if (width <= 0) {
            width = mContext.getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(mContext, 20);
        }
        return width;
    }

    /**
     * The header, avatar and name share one branch. Any id without a case, such as the post text,
     * "see all", the comment area or a comment row's text, falls through to the general-area hook.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_layout:
            case R.id.avatar_image:
            case R.id.user_name:
                if (messageData == null) {
                    return;
                }
                UserData userData = messageData.getUserData();
                Intent intent = new Intent();
                // Progress posts open the check-list screen by topic id instead of a profile.
                if (PostPageFactory.POST_TYPE.TYPE_PROGRESS.equals(type)) {
                    intent.setClass(mContext, MuselyCheckListActivity.class);
                    // The cast selects the long overload of putExtra, so the extra is stored as a
                    // long, not an int.
                    intent.putExtra("id", (long) messageData.getTopicID());
                    intent.putExtra("from", fromText);
                    mContext.startActivity(intent);
                } else {
                    // Tapping one's own name does nothing. Without stored user info, the author
                    // is treated as someone else.
                    UserModel currentUser = TrusperUtils.getUserInfo(getContext());
                    if (userData != null && (currentUser == null || userData.getUserId() != currentUser.getId())) {
                        Map<String, String> params = new HashMap<>();
                        // Logs the viewer's id kept from bindData, not the id of the profile being
                        // opened.
                        params.put("User ID", userId + "");
                        params.put("From", "Top Tip");
                        GlobalAnalytics.getInstance().log("VIEW_USER_PROFILE", params);

                        IntentManager.User.viewUserProfile(getContext(), userData.getUserId());
                    }
                }
                break;
            case R.id.join:
                joinOrInviteProgress();
                break;
            case R.id.like_button:
                likeBtnClick();
                break;
            case R.id.comment_button:
                commentButtonClicked();
                break;
            case R.id.more_button:
                // Inside PostDetailActivity the prebuilt bottomMenu is used. Elsewhere a new
                // MoreOptionPopupWindow is made on each tap, and its edit option follows the same
                // three types as the menu's Edit item.
                if (getActivity() instanceof PostDetailActivity) {
                    bottomMenu.showDialog(v);
                } else {
                    MoreOptionPopupWindow morePopWin = new MoreOptionPopupWindow(getContext(), "AbuseHelpoutReasons");
                    morePopWin.setEditOptionVisible(type == PostPageFactory.POST_TYPE.TYPE_TEXT_ONLY || type == PostPageFactory.POST_TYPE.TYPE_VOTE || type == PostPageFactory.POST_TYPE.TYPE_IMAGE);
                    if (moreOptionPopupWindowListener != null) {
                        // Each wrapper dismisses the popup before forwarding to the host's
                        // listener; onReply forwards nothing.
                        morePopWin.setMoreOptionPopupWindowListener(new MoreOptionPopupWindow.MoreOptionPopupWindowListener() {
                            @Override
                            public void onEditClick() {
                                morePopWin.dismiss();
                                moreOptionPopupWindowListener.onEditClick();
                            }

                            @Override
                            public void onDeleteClick() {
                                morePopWin.dismiss();
                                moreOptionPopupWindowListener.onDeleteClick();
                            }

                            @Override
                            public void onSeeFewerClick() {
                                morePopWin.dismiss();
                                moreOptionPopupWindowListener.onSeeFewerClick();
                            }

                            @Override
                            public void onReply() {
                            }

                            @Override
                            public void onSubmitClick(String reportReason) {
                                morePopWin.dismiss();
                                moreOptionPopupWindowListener.onSubmitClick(reportReason);

                            }

                            @Override
                            public void onBlock() {
                                morePopWin.dismiss();
                                moreOptionPopupWindowListener.onBlock();
                            }
                        });
                    }
                    morePopWin.showDialog(moreButton, messageData, 2);
                }
                break;
            default:
                generalAreaClicked();
                break;
        }
    }

    /**
     * Runs whether the button reads invite or start; with no challenge data the tap does nothing.
     */
    private void joinOrInviteProgress() {
        if (challengeData != null) {
            Map<String, String> params = new HashMap<>();
            params.put("From", "Social Feed");
            GlobalAnalytics.getInstance().log("CLICK_INVITE_FRIENDS_TO_CHECKIN", params);

            Intent intent = new Intent(mContext, FriendsInviteActivity.class);
            intent.putExtra(Constants.INTENT_CHALLENGE, challengeData);
            mContext.startActivity(intent);
        }
    }

    /**
     * Shows at most three comment rows, rebuilt on each call. "See all" appears only when the list
     * holds three or more entries: two comments give two rows and no link, while five give three
     * rows and the link.
     */
    protected void setCommentView(List<MessageData> commentDataList) {
        if (mData.getMessageData() != null) {
            mData.getMessageData().getCommentsNumber();
        }
        if (commentDataList == null || commentDataList.isEmpty()) {
            seeAllCommentsView.setVisibility(View.GONE);
        } else {
            if (commentDataList.size() >= 3) {
                seeAllCommentsView.setVisibility(View.VISIBLE);
            } else {
                seeAllCommentsView.setVisibility(View.GONE);
            }
        }

        // Old rows are removed first so repeated calls, such as after addComment, do not stack
        // rows.
        commentLayout.removeAllViews();

        boolean isValid = false;
        if (commentDataList != null && !commentDataList.isEmpty()) {

            int count = 0;
            // i and count advance together, so count < 3 is what caps the loop at three rows.
            for (int i = 0; i < commentDataList.size() && count < 3; i++, count++) {
                MessageData commentData = commentDataList.get(i);
                String commentContent = commentData.getBody();

                String fullName = "";
                UserData userData = commentData.getUserData();
                if (userData != null) {
                    fullName = userData.getFullName();
                    // Fall back to first and last name when no full name is set
                    if (TextUtils.isEmpty(fullName)) {
                        String firstName = TextUtils.isEmpty(userData.getFirstName()) ? "" : userData.getFirstName();
                        String lastName = TextUtils.isEmpty(userData.getLastName()) ? "" : userData.getLastName();
                        // Either part may be empty: first name "Ann" with no last name gives "Ann
                        // " with a trailing space.
                        fullName = String.format("%s %s", firstName, lastName);
                    }
                }

                // getReplyManyUserList is used only when the first list is null, not when it is
                // empty.
                List<UserData> replyUserList = commentData.getReplyUserList();
                if (replyUserList == null) {
                    replyUserList = commentData.getReplyManyUserList();
                }
                // "@" plus the first reply user's full name is prefixed unless the body already
                // contains it, and "..." marks more than one user. Replies to Sam and Lee on the
                // body "thanks" give "@Sam... thanks".
                if (replyUserList != null && !replyUserList.isEmpty()) {
                    String preFix = "@" + replyUserList.get(0).getFullName();
                    if (commentContent == null || !commentContent.contains(preFix)) {
                        if (replyUserList.size() > 1) {
                            preFix += "...";
                        }
                        commentContent = preFix + " " + commentContent;
                    }
                }

                OneRowCommentView item = new OneRowCommentView(getContext());
                item.getUserNameView().setTextColor(mContext.getResources().getColor(R.color.face_rx_pink));
                // The comment text forwards taps to onClick, where they reach the general-area
                // hook, while the row's root is made not clickable.
                item.getCommentView().setOnClickListener(this);
                item.getRootView().setClickable(false);
                item.setData(fullName, commentContent);
                commentLayout.addView(item);

                isValid = true;
            }
        }
        // This method only turns the layout visible; when no row is added its visibility is left
        // as it was.
        if (isValid) {
            commentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header layout is always shown, but with null author data its other fields keep their
     * previous content. Progress posts hide the time, like, more and action views and show the
     * join button and friends count; all other types reverse that.
     */
    protected void setupHeaderView(UserData userData) {

        headerViewLayout.setVisibility(View.VISIBLE);
        if (userData != null) {
            if (PostPageFactory.POST_TYPE.TYPE_PROGRESS.equals(type)) {
                timeView.setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
                participatedFriendsLayout.setVisibility(View.VISIBLE);
                postActionView.setVisibility(View.GONE);
                challengeData = userData.getChallengeData();
                if (challengeData != null) {
                    // Any progress above zero turns the button into an invite; zero or less shows
                    // the start text.
                    if (challengeData.getCurrentProgress() > 0) {
                        joinButton.setText(R.string.progress_invite);
                    } else {
                        joinButton.setText(R.string.progress_start);
                    }
                    userNameView.setText(challengeData.getTitle());
                    // This local ChallengeType named type shadows the type field for the rest of
                    // the block.
                    ChallengeType type = challengeData.getType();
                    if (type != null) {
                        joinButton.setTag(type.toString());
                    }
                    TaImageLoader.load2(avatarImageView.getContext(), challengeData.getImg(), avatarImageView, null);

                    if (ChallengeType.DAILY_EXERCISE.equals(type)) {
                        userNameView.setTextColor(mContext.getResources().getColor(R.color.musely_coral));
                    } else if (ChallengeType.WEEKLY_EXERCISE.equals(type)) {
                        userNameView.setTextColor(mContext.getResources().getColor(R.color.weekly_charge_color));
                    }
                    participatedFriendsNumView.setText(String.valueOf(challengeData.getNumberOfParticipatingFriends()));
                } else {

                    // Without challenge data, only topic ids 2000 and 3000 set a built-in image,
                    // text and color; any other id leaves the header as it was.
                    int topicID = messageData.getTopicID();
                    if (topicID == 2000) {
                        avatarImageView.setImageResource(R.drawable.daily_kicks_for_social);
                        userNameView.setText(mContext.getResources().getString(R.string.daily_checkin));
                        userNameView.setTextColor(mContext.getResources().getColor(R.color.musely_coral));
                    } else if (topicID == 3000) {
                        avatarImageView.setImageResource(R.drawable.weekly_charge_for_social);
                        userNameView.setText(mContext.getResources().getString(R.string.weekly_checkin));
                        userNameView.setTextColor(mContext.getResources().getColor(R.color.weekly_charge_color));
                    }
                }
            } else {
                timeView.setVisibility(View.VISIBLE);
                likeButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
                participatedFriendsLayout.setVisibility(View.GONE);
                postActionView.setVisibility(View.VISIBLE);

                userNameView.setTextColor(mContext.getResources().getColor(R.color.face_rx_pink));
                userNameView.setText(userData.getFullName());

                // Attaches the author data to the name view through DebugTools.
                DebugTools.bindViewDebugData(userNameView, userData);

                // With no media identifier, an empty URL is passed to the loader with the header
                // options.
                String imageUrl = "";
                MediaIdentifier mediaIdentifier = userData.getMediaIdentifier();
                if (mediaIdentifier != null) {
                    imageUrl = mediaIdentifier.getThumbnailURL();
                }
                TaImageLoader.load2(avatarImageView.getContext(), imageUrl, avatarImageView, TaImageLoader.getHeaderOptions());
            }
        }
    }

    /**
     * The coral icon appears only for VoteStatus.LIKES; any other status, including null, gets the
     * black icon. The label is plural only above one: 0 and 1 read "Like", and 2 reads "Likes".
     */
    public void updateLikeButtonUI(VoteStatus voteStatus, int likedNumber) {
        if (VoteStatus.LIKES.equals(voteStatus)) {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.coral_like_icon_for_social));
        } else {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.black_like_icon_for_social));
        }
        likeText.setText(String.valueOf(likedNumber));
        likeLabel.setText(likedNumber > 1 ? " Likes" : " Like");

        likeTextLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same plural rule as the like label: 0 gives "0 Comment", 1 gives "1 Comment" and 5 gives "5
     * Comments".
     */
    public void updateCommentsNumber(int commentNumber) {
        commentLabel.setText(String.format("%d Comment%s", commentNumber, commentNumber > 1 ? "s" : ""));
    }

    /**
     * Order matters: the comment is added to mData first, so both the outer listener and the
     * broadcast, which carries mData with the message id, already see it. An empty comment skips
     * only the local add.
     */
    @Override
    public void voteClick(View v, String comment) {
        if (!TextUtils.isEmpty(comment)) {
            addComment(comment);
        }

        if (voteButtonClickListener != null) {
            voteButtonClickListener.voteClick(v, comment);
        }
        if (messageData != null) {
            IntentManager.Post.sendUpdatePostDataBroadcast(mContext, messageData.getMessageID(), mData);
        }
    }

    /**
     * Bumps the count, builds a comment authored by the stored user, puts it first in mData's list
     * and trims the list to three before re-rendering. For example, [A, B, C] plus X becomes [X,
     * A, B, C] and then [X, A, B]. Stored user info must exist, because userModel is used
     * directly.
     */
    private void addComment(String comment) {
        if (messageData != null) {
            messageData.setCommentsNumber(messageData.getCommentsNumber() + 1);
            updateCommentsNumber(messageData.getCommentsNumber());
        }

        List<MessageData> commentList = mData.getMessageDataList();
        // A missing list is created and set on mData, so the broadcast and later reads see the new
        // comment.
        if (commentList == null) {
            commentList = new ArrayList<>();
            mData.setMessageDataList(commentList);
        }
        MessageData commentData = new MessageData();
        commentData.setBody(comment);

        UserModel userModel = TrusperUtils.getUserInfo(getContext());
        UserData newUserData = new UserData();

        newUserData.setFullName(userModel.getFullName());
        newUserData.setFirstName(userModel.getFirstName());
        newUserData.setLastName(userModel.getLastName());

        MediaIdentifier newMediaIdentifier = new MediaIdentifier();
        newMediaIdentifier.setThumbnailURL(userModel.getNetPath());
        newUserData.setMediaIdentifier(newMediaIdentifier);
        commentData.setUserData(newUserData);
        commentList.add(0, commentData);

        // Trimming works on the list that mData holds, so the dropped entries are removed from the
        // thread data itself, not just from the display.
        while (commentList.size() > 3) {
            commentList.remove(commentList.size() - 1);
        }

        setCommentView(commentList);
    }

    /**
     * Liking is handled entirely by the host's hook; the view changes only when updateLikeButtonUI
     * is called.
     */
    private void likeBtnClick() {
        if (onLikeButtonClickedListener != null) {
            onLikeButtonClickedListener.run();
        }
    }

    private void commentButtonClicked() {
        if (onCommentButtonClickedListener != null) {
            onCommentButtonClickedListener.run();
        }
    }

    private void generalAreaClicked() {
        if (onGeneralAreaClickedListener != null) {
            onGeneralAreaClickedListener.run();
        }
    }

    public LinearLayout getLikeButton() {
        return likeButton;
    }

    /**
     * Does nothing when the layout has no bottom time view.
     */
    public void showBottomTimeView(boolean show) {
        if (bottomTimeView != null) {
            bottomTimeView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
