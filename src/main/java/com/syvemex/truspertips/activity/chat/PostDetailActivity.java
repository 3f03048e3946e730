/*
 * Shows a single post with a paged, sortable comment list and a comment composer. onCreate reads
 * the post ID, challenge flag and optional ThreadData from the intent, then getValue fetches a
 * page of the thread through the challenge or help-out service. Its shared response handler stores
 * the result in threadData and calls showHelpInfo, which binds the header view and appends replies
 * to commentDatas. Sending text goes iconClickListener → postMessage → addComment, which inserts a
 * local copy first, then posts it and refreshes after a delay. Edit mode is held in commentId, and
 * onRefresh/resetData restore the list to just its input placeholder.
 */
package com.syvemex.truspertips.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.tip.FriendActivity;
import com.syvemex.truspertips.adpater.CommentsRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.VoteStatus;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ChallengeService;
import com.syvemex.truspertips.business.helpout.HelpOutService;
import com.syvemex.truspertips.business.user.BlockService;
import com.syvemex.truspertips.model.FriendModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.PostApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.StickyTopHeaderBehavior;
import com.syvemex.truspertips.utils.TaskType;
import com.syvemex.truspertips.utils.ToolbarBehavior;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.CommentInputView;
import com.syvemex.truspertips.widget.CommentToolbar;
import com.syvemex.truspertips.widget.custom.PostPageFactory;
import com.syvemex.truspertips.widget.custom.PostSummaryToroView;
import com.syvemex.truspertips.widget.custom.PostSummaryView;
import com.syvemex.truspertips.widget.custom.postpage.PostVotePage;
import com.syvemex.truspertips.widget.custom.postpage.VoteModelRow;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends BasicActivity implements View.OnClickListener,
        PullLoadMoreRecyclerView.PullLoadMoreListener,
        CommentsRecyclerAdapter.Callback,
        CommentsRecyclerAdapter.EditCallback,
        CommentInputView.SortCallback,
        VoteModelRow.VoteButtonClickListener {
    /**
     * True until showHelpInfo has handled the first successful response; together with isChange it
     * decides whether getValue shows the blocking progress.
     */
    private boolean isFirst = true;
    /**
     * Set by onRefresh and sort changes so the next getValue shows the progress indicator;
     * getValue clears it again.
     */
    private boolean isChange = true;
    private boolean isAddTip = false;

    /**
     * Current sort key sent as "k"; sortByTime sets "i" and sortByPopular sets "p". lastKey holds
     * the key of the loaded list so onSortClick reloads only when the sort actually changes.
     */
    private String key = "i";
    private String lastKey = "i";

    /**
     * Backing list of the comment adapter. Index 0 always holds commentInputData, and fetched or
     * locally added comments follow it; resetData restores this one-entry state.
     */
    private List<MessageData> commentDatas = new ArrayList<>();
    private CommentsRecyclerAdapter commentAdapter;

    private PullLoadMoreRecyclerView recycler;

    private PostSummaryView headerView;
    private CommentInputView pinnedHeaderView;

    private CommentToolbar toolBar;
    private UserModel userModel;
    private MessageData messageData;
    /**
     * Created once on the first getValue call and reused by every later fetch, so first load,
     * load-more and refresh all share one success/failure path.
     */
    private HttpResponseHandler getValueResponseHandler;

    private MyHandler handler = new MyHandler(getActivity());

    /**
     * Guards against opening the friend picker twice; cleared when that picker returns with OK or
     * CANCELED.
     */
    private boolean attingFriend = false;

    /**
     * Post ID from the intent, 0 when missing; setEvent registers the refresh observer only when
     * it is positive.
     */
    private long helpOutId;
    /**
     * Nonzero while an existing comment is being edited: edit() sets it, postMessage then routes
     * to postEditMessage, and a successful edit or onRefresh sets it back to 0.
     */
    private long commentId;
    private boolean votable = false;
    private boolean hasImage = false;
    private boolean hasTip = false;
    /**
     * Set by a like toggle or a new comment; finish() then broadcasts the updated thread.
     */
    private boolean needUpdate = false;

    private boolean isChallengeType = false;

    private List<FriendModel> friendModels;
    private ThreadData threadData;

    /**
     * Placeholder row with type 2 and an empty body. getValue skips it when picking the paging
     * anchor, and the keyboard callback looks up its adapter position to find the input row.
     */
    private MessageData commentInputData = new MessageData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras and the layout are read before super.onCreate; getValue runs only after it
        // returns, since its handler uses recycler and the list state.
        helpOutId = getIntent().getLongExtra("helpOutId", 0L);
        isChallengeType = getIntent().getBooleanExtra("isChallengeType", false);
        threadData = (ThreadData) getIntent().getSerializableExtra(Constants.INTENT_DATA);
        setContentView(R.layout.activity_post_detail);
        super.onCreate(savedInstanceState);
        //获取评论数据
        getValue();
    }

    @Override
    protected void initView() {
        // Seeds commentDatas with the placeholder before the adapter is created, so the first row
        // after the header is always the input row.
        commentInputData.setType(2);
        commentInputData.setBody("");
        commentDatas.add(commentInputData);

        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);
        back.setVisibility(View.VISIBLE);
        right.setVisibility(View.INVISIBLE);
        title = (TextView) findViewById(R.id.comment_title_text);
        title.setText(getString(R.string.general__post_uc));

        recycler = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        recycler.setColorSchemeResources(
                R.color.musely_green,
                R.color.red,
                R.color.orange,
                R.color.yellow);

        recycler.setLinearLayout();
        // Disables item animations, so notifyDataSetChanged and inserts redraw rows directly.
        recycler.getRecyclerView().setItemAnimator(null);
        initHeaderView();
        commentAdapter = new CommentsRecyclerAdapter(this, commentDatas);
        commentAdapter.addHeaderView(headerView);
        commentAdapter.setUseNewCommentLayout(true);
        recycler.setAdapter(commentAdapter);

        initPinnedHeader();

        // The title-bar button forwards its clicks to the header's more button, so both open the
        // same menu.
        if (right != null && headerView != null) {
            right.setImageResource(R.drawable.report_button);
            right.setVisibility(View.VISIBLE);
            TrusperUtils.delegateClick(right, headerView.moreButton);
        }

        toolBar = findViewById(R.id.tool_bar);
        if (toolBar.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) toolBar.getLayoutParams();
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            // Keyboard callback: when the focused view is the tagged comment input, show the
            // toolbar and scroll so the input row sits above it; otherwise hide the toolbar.
            if (behavior instanceof ToolbarBehavior) {
                ((ToolbarBehavior) behavior).setCallback(new ToolbarBehavior.Callback() {
                    @Override
                    public void onKeyboardShow(int visibleHeight, int keyboardHeight) {
                        View focusView = recycler.getRootView().findFocus();
                        LogUtils.d("tool", "focusView: " + focusView);
                        if (focusView instanceof EditText && "CommentInputView".equals(focusView.getTag())) {
                            toolBar.setVisibility(View.VISIBLE);
                            int pos = commentAdapter.getAdapterPosition(commentInputData);
                            if (pos > -1) {
                                RecyclerView.ViewHolder holder = recycler.getRecyclerView().findViewHolderForAdapterPosition(pos);
                                if (holder instanceof CommentsRecyclerAdapter.CommentInputViewHolder) {
                                    CommentsRecyclerAdapter.CommentInputViewHolder vh = (CommentsRecyclerAdapter.CommentInputViewHolder) holder;
                                    int[] commentIpLoc = new int[2];
                                    vh.itemView.getLocationOnScreen(commentIpLoc);
                                    // Amount by which the input row's bottom plus the toolbar
                                    // extends below the visible area. Example: row top 1500, row
                                    // height 200, toolbar 120, visible height 1600 gives 220, so
                                    // the list scrolls up 220 pixels; a zero or negative diff
                                    // needs no scroll.
                                    int diff = commentIpLoc[1] + vh.itemView.getHeight() + toolBar.getHeight() - visibleHeight;
                                    LogUtils.d("keyboard", "location: " + Arrays.toString(commentIpLoc)
                                            + ", item height:" + vh.itemView.getHeight()
                                            + ", toolbar height: " + toolBar.getHeight()
                                            + ", visible Height: " + visibleHeight);

                                    LogUtils.d("keyboard", "diff: " + diff);

                                    if (diff > 0) {
                                        recycler.getRecyclerView().smoothScrollBy(0, diff);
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
    }


    /**
     * Header subclass that plays its own media, hides comment previews and the author header,
     * shows the full post text, and hides the like button for progress posts.
     */
    private void initHeaderView() {
        headerView = new PostSummaryToroView(getContext()) {

            @Override
            protected void initView() {
                playSelf = true;
                super.initView();
            }

            @Override
            protected void setCommentView(List<MessageData> commentDatas) {
                //do not show comment
            }

            @Override
            protected void setupHeaderView(UserData userData) {
                //do not show header view
                headerViewLayout.setVisibility(View.GONE);
                //show all content
                postContentView.setMaxLines(Integer.MAX_VALUE);

                if (PostPageFactory.POST_TYPE.TYPE_PROGRESS.equals(type)) {
                    //hide like button for progress posts
                    likeButton.setVisibility(View.GONE);
                }
            }
        };
        // Source label passed along with votes made from this screen; vote clicks also come back
        // to voteClick here.
        headerView.voteFromText = "Post Detail";
        headerView.setVoteButtonClickListener(this);
        headerView.showBottomTimeView(true);
    }

    /**
     * The sticky copy of the input row; its behaviour shows it only once the list scrolls past
     * adapter position 1.
     */
    private void initPinnedHeader() {
        this.pinnedHeaderView = findViewById(R.id.pinned_header_view);
        pinnedHeaderView.setSortCallback(this);
        pinnedHeaderView.setTextChangeCallback(this);
        if (pinnedHeaderView.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) pinnedHeaderView.getLayoutParams();
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            if (behavior instanceof StickyTopHeaderBehavior) {
                ((StickyTopHeaderBehavior) behavior).setShowStickyHeaderAfterAdapterPosition(1);
            }
        }

        // Kept invisible until after layout, when its real height is known; the posted runnable
        // then shifts it up by that height, out of view, before showing it.
        pinnedHeaderView.setVisibility(View.INVISIBLE);
        pinnedHeaderView.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    pinnedHeaderView.setVisibility(View.VISIBLE);
                    pinnedHeaderView.setTranslationY(-pinnedHeaderView.getHeight());
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Loads the signed-in user's profile, which addComment and voteClick use to build local
        // comment entries.
        userModel = TrusperUtils.getUserInfo(getContext());

        Map<String, String> param = new HashMap<>();
        param.put("tipRequestId", "" + helpOutId);
        FlurryAgent.logEvent("ViewTipRequestDetail", param);

        param.clear();
        param.put("HelpoutId", "" + helpOutId);
        FlurryAgent.logEvent("ViewHelpOutReplies", param);
    }

    /**
     * Builds the request for one page of the thread and sends it to the challenge or help-out
     * endpoint, depending on isChallengeType.
     */
    private void getValue() {
        // Blocking progress shows only on the first load or after a refresh or sort change, not on
        // load-more.
        if (isFirst || isChange) {
            TrusperUtils.showEmptyProgress(getContext());
            isChange = false;
        }

        Map<String, String> map = new HashMap<>();
        map.put("k", key);
        map.put("n", pageSize + "");//分页加载的数量
        // When a real comment ends the list, its sort key goes as "a" so the server continues
        // after it, and the request is marked as load-more. A list holding only the placeholder
        // sends no anchor.
        if (commentDatas != null && commentDatas.size() > 0) {
            MessageData data = commentDatas.get(commentDatas.size() - 1);
            if (data != null && data != commentInputData) {
                map.put("a", data.getSortKey());
                //标记向下加载更多
                isLoadMoreRequest = true;
            }
        }

        if (getValueResponseHandler == null) {
            getValueResponseHandler = new BasicUIHttpResponseHandler(getActivity(), handler) {
                @Override
                public void onSucceed(HttpResponseResult httpResponseResult, Object object) {
                    if (object instanceof ThreadData) {
                        ThreadData data = (ThreadData) object;

                        // For challenges, a response whose root message has no user list keeps the
                        // current threadData and replaces only its reply list; a complete response
                        // replaces threadData outright.
                        if (isChallengeType) {
                            //如果是challenge类型 需要保存最新获得的回复
                            MessageData messageData = data.getMessageData();
                            if (messageData == null || messageData.getMessageUserList() == null || messageData.getMessageUserList().isEmpty()) {
                                if (data.getMessageDataList() != null) {
                                    threadData.setMessageDataList(data.getMessageDataList());
                                }
                            } else {
                                threadData = data;
                            }
                        } else {
                            threadData = data;
                        }

                        showHelpInfo();
                    }
                }

                @Override
                public void onFailed(HttpResponseResult httpResponseResult, Object object) {
                    // A 404 ends the screen only when no thread data exists yet; if data came in
                    // through the intent, the post stays on screen.
                    if (httpResponseResult.getResultCode() == 404) {
                        if (threadData == null) {
                            final CommonAlertDialog dlg = new CommonAlertDialog(PostDetailActivity.this.getContext());
                            dlg.setDisplayTitle(false);
                            dlg.setContent("This post no longer exists.");
                            dlg.setDialogMode(1);
                            dlg.setBtnOKText("OK");
                            dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClickListener(int button) {
                                    dlg.dismiss();
                                    PostDetailActivity.this.finish();
                                }
                            });
                            dlg.setCancelable(false);
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        }
                    }
                }

                @Override
                public void onFinish(HttpResponseResult httpResponseResult, Object object) {
                    // Runs after success or failure, ending both the progress dialog and the pull
                    // or load-more spinner.
                    TrusperUtils.dismissProgress();
                    recycler.setPullLoadMoreCompleted();
                }
            };
        }

        // Challenge threads are always requested with key "i", whatever sort is selected.
        if (isChallengeType) {
            //如果是challenge的话，单独走challenge的接口
            map.remove("k");
            map.put("k", "i");

            ChallengeService.getInstance().retrieveChallengeMessageThread(helpOutId, TrusperUtils.generateUrlParamFromMap(map, null), getValueResponseHandler);
        } else {
            HelpOutService.getInstance().getHelpOutDetail(map, helpOutId, getValueResponseHandler);
        }
    }


    @Override
    protected void setEvent() {
        // Listens for refresh requests for this post. Each one reloads the comments and also asks
        // the post's group, when it has a positive ID, to refresh.
        if (helpOutId > 0) {
            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                    .monitorRefreshPostLiveData(helpOutId)
                    .observe(this, refresh -> {
                        if (refresh) {
                            onRefresh();
                            if (messageData != null) {
                                long groupId = messageData.getGroupID();
                                if (groupId > 0) {
                                    //refresh the group as well
                                    SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                                            .monitorRefreshGroupLiveData(messageData.getGroupID())
                                            .postValue(true);
                                }
                            }
                        }
                    });
        }

        back.setOnClickListener(this);
        commentAdapter.setCallback(this);

        recycler.setPullLoadMoreListener(this);

        toolBar.setIconClickListener(iconClickListener);

        // Optimistic like toggle: sends the new vote without a response handler, then updates the
        // local count and button at once.
        headerView.setOnLikeButtonClickedListener(new PostSummaryView.CallbackListener() {
            @Override
            public void run() {
                if (MuselyHelper.loginIntercept(getContext(), headerView.getLikeButton(), "To like this discussion")) {
                    return;
                }

                if (messageData == null) {
                    return;
                }

                needUpdate = true;
                // Liked becomes NO_VOTE and any other status becomes LIKES. Example: liked with 5
                // likes gives NO_VOTE and 4; a count already at 0 stays at 0.
                VoteStatus voteToStatus = VoteStatus.LIKES.equals(messageData.getVoteStatusEnum()) ? VoteStatus.NO_VOTE : VoteStatus.LIKES;
                HelpOutService.getInstance().voteOnRootTipRequest(String.valueOf(messageData.getMessageID()), voteToStatus.toString(), null);
                int likedNumber = messageData.getLikedNumber();
                if (VoteStatus.LIKES.equals(messageData.getVoteStatusEnum())) {
                    messageData.setVoteStatus(VoteStatus.NO_VOTE);
                    if (likedNumber != 0) {
                        messageData.setLikedNumber(--likedNumber);
                    }
                } else {
                    // Analytics are logged only when adding a like, not when removing one.
                    Map<String, String> param = new HashMap<>();
                    if ("g".equalsIgnoreCase(messageData.getVisibility())) {
                        param.put("From", "Group");
                    } else {
                        param.put("From", "Public");
                        param.put("Topic ID", String.valueOf(messageData.getTopicID()));
                    }
                    param.put("Post ID", String.valueOf(messageData.getMessageID()));
                    param.put("Votable", String.valueOf(messageData.isVotable()));
                    param.put("Has Tip", String.valueOf(messageData.hasTip()));
                    param.put("Has Image", String.valueOf(messageData.hasImage()));

                    PostPageFactory.POST_TYPE postType = headerView.getType();

                    param.put("Has Product", String.valueOf(postType == PostPageFactory.POST_TYPE.TYPE_PRODUCT));
                    param.put("Has Shop", String.valueOf(postType == PostPageFactory.POST_TYPE.TYPE_STORE));
                    param.put("Has Group", String.valueOf(postType == PostPageFactory.POST_TYPE.TYPE_GROUP));

                    if (messageData.getGroupID() > 0) {
                        param.put("Group ID", String.valueOf(messageData.getGroupID()));
                    }
                    GlobalAnalytics.getInstance().log("LIKE_POST", param);

                    messageData.setVoteStatus(VoteStatus.LIKES);
                    messageData.setLikedNumber(++likedNumber);
                }
                headerView.updateLikeButtonUI(messageData.getVoteStatusEnum(), messageData.getLikedNumber());
            }
        });
    }

    /**
     * Also hides the comment toolbar; onActivityResult calls super.hideSoftKeyboard so the toolbar
     * keeps its state there.
     */
    @Override
    protected void hideSoftKeyboard() {
        super.hideSoftKeyboard();
        toolBar.setVisibility(View.GONE);
    }


    /**
     * Reloads from the first page only when the key differs from lastKey; picking the current sort
     * again does nothing.
     */
    public void onSortClick(String key) {
        this.key = key;

        if (!lastKey.equals(key)) {
            //sort change
            isChange = true;
            lastKey = this.key;
            resetData();
            hidePinnedHeaderView();
            hideSoftKeyboard();
            getValue();
        }
    }


    /**
     * Opens the friend picker with the request code that onActivityResult checks; attingFriend
     * stops a second launch while it is open.
     */
    public void onAtFriend(int position) {
        if (attingFriend == false) {
            attingFriend = true;
            Intent intent = new Intent();
            intent.setClass(getActivity(), FriendActivity.class);
            intent.putExtra("useType", 1);
            startActivityForResult(intent, 3043);
            getActivity().overridePendingTransition(R.anim.from_bottom,
                    R.anim.no_change);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.comment_title_left) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.send_icon) {
                String txt = toolBar != null ? toolBar.getMessage() : "";
                boolean chips = false;
                if (friendModels != null && !friendModels.isEmpty()) {
                    String fm = "@" + friendModels.get(0).getName() + ",";
                    if (fm.equals(txt)) {
                        chips = true;
                    }
                }
                if (TextUtils.isEmpty(txt) || "\n".equals(txt) || chips) {
                    TrusperUtils.showAlertDialog("Please enter text.", getContext(), R.string.ok);
                    return;
                }
                postMessage(txt);
            }
        }
    };


    /**
     * Inserts a local comment carrying the vote text at index 1, just after the input row. Only
     * the user's ID, first name and avatar are set on it.
     */
    @Override
    public void voteClick(View view, String comment) {
        if (!TextUtils.isEmpty(comment)) {
            MessageData data = new MessageData();
            data.setBody(comment);
            data.setCreatedTime(new Date(System.currentTimeMillis()));
            UserData userData = new UserData();
            userData.setUserId(userModel.getId());
            userData.setFirstName(userModel.getFirstName());
            MediaIdentifier mediaIdentifier = new MediaIdentifier();
            mediaIdentifier.setThumbnailURL(userModel.getNetPath());
            userData.setMediaIdentifier(mediaIdentifier);
            data.setUserData(userData);
            commentDatas.add(1, data);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the latest threadData to the header and merges its replies into the list. Setup that
     * needs the root message runs only on the first call or while messageData is still null.
     */
    private void showHelpInfo() {
        headerView.setData(threadData);

        if (isFirst || messageData == null) {
            isFirst = false;

            messageData = threadData.getMessageData();
            // A thread without a root message can't be shown, so the screen closes.
            if (messageData == null) {
                finish();
                return;
            }

            // The title-bar more button hides when the post is neither hideable nor editable.
            if (!messageData.isHideable() && !messageData.isEditable()) {
                //hide more button
                right.setVisibility(View.INVISIBLE);
            }

            UserData userData = messageData.getUserData();

            if (userData != null) {
                if (isChallengeType) {
                    ChallengeData challenge = userData.getChallengeData();
                    if (challenge != null) {
                        String challengeTitle = challenge.getTitle();
                        if (!TextUtils.isEmpty(challengeTitle)) {
                            title.setText(challengeTitle);
                        }
                    }
                } else {
                    title.setText(userData.getFullName() + "'s post");
                }
            }

            Map<String, String> param = new HashMap<>();
            param.put("Post ID", "" + helpOutId);
            // Votable means the root message carries a non-empty help-out vote status.
            votable = !TextUtils.isEmpty(messageData.getHelpOutVoteStatus());
            param.put("Votable", "" + votable);

            if (messageData != null) {
                if ("g".equalsIgnoreCase(messageData.getVisibility())) {
                    param.put("From", "Group");
                } else {
                    param.put("From", "Public");
                    param.put("Topic ID", "" + messageData.getTopicID());
                }
            }

            PostPageFactory.POST_TYPE postType = headerView.getType();

            param.put("Has Tip", String.valueOf(postType == PostPageFactory.POST_TYPE.TYPE_TIP || postType == PostPageFactory.POST_TYPE.TYPE_VIDEO_TIP));
            param.put("Has Image", String.valueOf(postType == PostPageFactory.POST_TYPE.TYPE_IMAGE));
            param.put("Has Product", String.valueOf(postType == PostPageFactory.POST_TYPE.TYPE_PRODUCT));
            param.put("Has Shop", String.valueOf(postType == PostPageFactory.POST_TYPE.TYPE_STORE));
            param.put("Has Group", String.valueOf(postType == PostPageFactory.POST_TYPE.TYPE_GROUP));

            GlobalAnalytics.getInstance().log("VIEW_POST_DETAIL", param);

            // When the header's first content child is a vote page, its vote-text positions go to
            // the comment adapter.
            FrameLayout container = headerView.getContainer();
            if (container != null && container.getChildCount() > 0) {
                View child = container.getChildAt(0);
                if (child instanceof PostVotePage) {
                    PostVotePage votePage = (PostVotePage) child;
                    commentAdapter.setVoteTextPositionMap(votePage.getVoteTextPositionMap());
                }
            }
        }

        List<MessageData> replyDatas = threadData.getMessageDataList();
        if (replyDatas != null && replyDatas.size() > 0) {
            // A page shorter than pageSize means the end was reached. Example: pageSize 20 with 12
            // replies turns load-more off; exactly 20 keeps it on. An empty or missing page also
            // turns it off.
            if (replyDatas.size() < pageSize) {
                recycler.setHasMore(false);
            } else {
                recycler.setHasMore(true);
            }

            int sizeBeforeAdd = commentDatas.size();
            // A response that isn't load-more replaces any comments already loaded instead of
            // appending to them.
            if (!isLoadMoreRequest && commentDatas.size() > 1) {
                //a fresh load replaces the loaded comments
                resetData();
            }
            commentDatas.addAll(replyDatas);
            commentAdapter.notifyDataSetChanged();
            // If only the placeholder was present before, this is a first page, so the list
            // returns to the top and the sticky header hides.
            if (sizeBeforeAdd <= 1) {
                //first page loaded
                recycler.getRecyclerView().scrollToPosition(0);
                hidePinnedHeaderView();
            }
        } else {
            recycler.setHasMore(false);
        }
    }

    protected void hidePinnedHeaderView() {
        // Skipped before layout, when the height is still 0; initPinnedHeader sets the first
        // offset instead.
        if (pinnedHeaderView != null && pinnedHeaderView.getHeight() > 0) {
            pinnedHeaderView.setTranslationY(-pinnedHeaderView.getHeight());
        }
    }

    private void addFriendName() {
        if (friendModels != null) {
            String str = "";
            for (int i = 0; i < friendModels.size(); i++) {
                FriendModel model = friendModels.get(i);
                str += "@" + model.getName() + ",";
            }
            inputTextChange(str);
            TrusperUtils.setChips(pinnedHeaderView.getInputEditText());
        }
    }

    /**
     * Sends the edited text for the comment in commentId. On success it leaves edit mode, clears
     * the toolbar and input, and reloads from the top.
     */
    protected void postEditMessage(String messageEditedString) {
        TrusperUtils.showEmptyProgress(getContext());
        RequestBody body = ApiServiceHelper.createTextBody(messageEditedString);
        ApiFactory.getTeapotApi(PostApiService.class)
                .modifyTipRequestResponse(commentId, body)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object bean) {
                        super.onSucceed(result, bean);
                        commentId = 0;
                        hideSoftKeyboard();

                        inputTextChange("");

                        if (toolBar != null) {
                            toolBar.setToolsVisible(true);
                            toolBar.setMessage("");
                            toolBar.reset();
                            toolBar.setVisibility(View.GONE);
                        }
                        recycler.scrollToTop();
                        onRefresh();
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object o) {
                        super.onFinish(result, o);
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    private void postMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        //去除空白行
        message = message.replaceAll("\n\n", "\n");
        toolBar.setMessage(message);


        // Edit mode takes the edit route before the messageData check and the local insert.
        if (commentId > 0) {
            //edit
            postEditMessage(message);
            return;
        }

        if (messageData == null) {
            return;
        }


        // Send time shared by the "li" field, both preference timestamps and the reply call.
        long lastUpdateTime = System.currentTimeMillis();

        addComment();


        // Request shape: {"md": {"b": text}}, plus "mu" and "li" when mentions match picked
        // friends, and "rm" holding the target ID for a reply to an attached tip.
        JSONObject obj = new JSONObject();
        MessageData replyTo = toolBar.getAttachedTip();

        try {
            JSONObject messageJson = new JSONObject();
            if (!message.contains("@") && (replyTo == null || isAddTip)) {
                //normal comment
                FlurryAgent.logEvent("AddHelpOutComment");
            } else {
                //normal reply
                FlurryAgent.logEvent("AddHelpOutAnswer");
            }

            if (message.contains("@")) {
                JSONArray muJson = checkUser(message);
                if (muJson != null && muJson.length() > 0) {
                    messageJson.put("mu", muJson);
                    messageJson.put("li", lastUpdateTime);
                }
            }

            // An attached tip becomes a reply target only when isAddTip is false; when it is set,
            // the tip's local ID goes as tipId instead.
            if (replyTo != null && !isAddTip) {
                //[reply to reviewer]
                JSONObject replyTarget = new JSONObject();
                replyTarget.put("i", replyTo.getMessageID());
                messageJson.put("rm", replyTarget);
            }
            messageJson.put("b", message);
            obj.put("md", messageJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        long tipId = 0;
        if (replyTo != null && isAddTip) {
            tipId = replyTo.getLocalID();
        }

        SharedPreferences sp = getSharedPreferences("ChatLastUpdateTime", Context.MODE_PRIVATE);
        if (sp != null && messageData != null) {
            SharedPreferences.Editor editor = sp.edit();
            // Stores the send time plus 30,000 ms under the post's message ID.
            editor.putLong("" + messageData.getMessageID(), lastUpdateTime + 30000L);
            editor.commit();
        }

        SharedPreferences sp2 = getSharedPreferences("GroupLastActivityUpdateTime", Context.MODE_PRIVATE);
        // With no group extra, the key is "-1".
        long groupId = getIntent().getLongExtra(Constants.INTENT_GROUP_ID, -1);
        if (sp2 != null) {
            SharedPreferences.Editor editor = sp2.edit();
            editor.putLong("" + groupId, lastUpdateTime + 30000L);
            editor.commit();
        }

        MediaIdentifier mediaIdentifier = getPhotoMediaIdentifier();

        Map<String, String> param = new HashMap<>();
        if ("g".equalsIgnoreCase(messageData.getVisibility())) {
            param.put("From", "Group");
        } else {
            param.put("From", "Public");
            param.put("Topic ID", "" + messageData.getTopicID());
        }
        param.put("Chat ID", "" + helpOutId);
        param.put("Votable", "" + votable);
        param.put("Has Tip", "" + hasTip);
        param.put("Has Image", "" + hasImage);
        if (messageData != null) {
            long groupID = messageData.getGroupID();
            if (groupID > 0L) {
                //from group
                param.put("Group ID", String.valueOf(messageData.getGroupID()));
            }
        }
        GlobalAnalytics.getInstance().log("NEW_POST_COMMENT", param);


        // Sent without a callback; the delayed refresh below loads the server's copy of the
        // comment.
        HelpOutService.getInstance().postPostReply(obj, messageData.getMessageID(), mediaIdentifier, isAddTip, tipId, lastUpdateTime,
                isChallengeType ? TaskType.CHALLENGE_COMMENT : null);

        pinnedHeaderView.setText("");
        pinnedHeaderView.setTextHint(getResources().getString(R.string.tips_detail_comment));
        hideSoftKeyboard();
        inputTextChange("");

        if (toolBar != null) {
            toolBar.setMessage("");
            toolBar.reset();
            toolBar.setVisibility(View.GONE);
        }
        recycler.scrollToTop();
        // Refreshes after 1800 ms; until then the local copy added by addComment stays in the
        // list.
        recycler.postDelayed(() -> onRefresh(), 1800);
    }

    /**
     * Builds a local comment from the toolbar text, the user's profile, any picked friends, the
     * attached tip and photo. It goes at index 1 and also to the front of threadData's replies,
     * and the root comment count rises by one.
     */
    private void addComment() {
        needUpdate = true;
        MessageData data = new MessageData();
        data.setBody(toolBar.getMessage());

        data.setCreatedTime(new Date(System.currentTimeMillis()));
        UserData userData = new UserData();
        userData.setUserId(userModel.getId());
        userData.setFullName(userModel.getFullName());
        userData.setFirstName(userModel.getFirstName());
        userData.setLastName(userModel.getLastName());
        MediaIdentifier mediaIdentifier = new MediaIdentifier();
        mediaIdentifier.setThumbnailURL(userModel.getNetPath());
        userData.setMediaIdentifier(mediaIdentifier);
        data.setUserData(userData);

        //@的用户
        if (friendModels != null && friendModels.size() > 0) {
            List<UserData> replyManyUserList = new ArrayList<>(friendModels.size());
            for (int i = 0; i < friendModels.size(); i++) {
                UserData friendUserData = new UserData();
                FriendModel model = friendModels.get(i);

                friendUserData.setFullName(model.getName());
                friendUserData.setUserId(model.getUserId());
                replyManyUserList.add(friendUserData);
            }
            data.setReplyManyUserList(replyManyUserList);
        }

        if (toolBar.getAttachedTip() != null) {
            data.setAttachMessageData(toolBar.getAttachedTip());
        }

        // A picked photo is shown from its local file path, used for the thumbnail, main and large
        // URLs alike.
        File imageFile = toolBar.getPhotoFile();
        if (imageFile != null) {
            MediaIdentifier identifier = new MediaIdentifier();
            identifier.setThumbnailURL(imageFile.getAbsolutePath());
            identifier.setMainURL(imageFile.getAbsolutePath());
            identifier.setLargeURL(imageFile.getAbsolutePath());
            identifier.setlMediaClass("p");
            identifier.setlMediaType("j");

            List<MediaIdentifier> identifierList = new ArrayList<>(1);
            identifierList.add(identifier);
            data.setMediaIdentifierList(identifierList);
        }


        commentDatas.add(1, data);

        // Index 1 is the slot just after the input placeholder, so the newest comment appears
        // right under it.
        commentAdapter.notifyItemInserted2(1);

        if (threadData != null) {
            List<MessageData> replyList = threadData.getMessageDataList();
            if (replyList == null) {
                replyList = new ArrayList<>();
                threadData.setMessageDataList(replyList);
            }
            replyList.add(0, data);

            MessageData md = threadData.getMessageData();
            if (md != null) {
                md.setCommentsNumber(md.getCommentsNumber() + 1);
            }
        }
    }

    private JSONArray checkUser(String message) {
        if (TextUtils.isEmpty(message) || friendModels == null) {
            return new JSONArray();
        }
        String[] strs = message.split(",");
        JSONArray array = new JSONArray();
        for (int i = 0; i < friendModels.size(); i++) {
            FriendModel model = friendModels.get(i);
            for (int j = 0; j < strs.length; j++) {
                if (strs[j].contains("@" + model.getName())) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("i", model.getUserId());
                        array.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return array;
    }

    /**
     * Returns null when no photo is attached, so the reply is sent without media.
     */
    private MediaIdentifier getPhotoMediaIdentifier() {

        if (toolBar.getPhotoFile() == null) {
            return null;
        }

        MediaIdentifier m = null;
        m = TrusperUtils.wrapImageFile(toolBar.getPhotoFile().getAbsolutePath());
        return m;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls the base method directly, so this keyboard hide leaves the comment toolbar
        // visible.
        super.hideSoftKeyboard();
        super.onActivityResult(requestCode, resultCode, data);
        // The toolbar also receives every result, such as a photo it asked for.
        toolBar.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //好友列表返回
                case 3043:
                    attingFriend = false;
                    if (data != null) {
                        // Replaces any earlier picked friends with the new selection before
                        // writing their names into the input.
                        friendModels = data.getParcelableArrayListExtra("friend");
                        addFriendName();
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 3043:
                    attingFriend = false;
                    break;
                default:
                    break;
            }
        }
    }

    private void showDelDialog() {
        final CommonAlertDialog dialog = new CommonAlertDialog(getContext());
        dialog.setTitle(getString(R.string.confirmatin));
        dialog.setContent(getString(R.string.del_helpout_message));
        dialog.setDialogMode(2);
        dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int button) {
                switch (button) {
                    case CommonAlertDialog.BUTTON_YES://确定
                        HelpOutService.getInstance().deleteTipRequest(messageData.getMessageID(), null);

                        Intent intent = new Intent();
                        intent.putExtra("del", 1);
                        setResult(RESULT_OK, intent);
                        finish();

                        break;
                }
            }
        });
        dialog.show();
    }

    private void showMessageDialog(String content, boolean isShowTitle) {
        final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
        if (isShowTitle) {
            dlg.setTitle("Notice");
        } else {
            dlg.setDisplayTitle(isShowTitle);
        }
        dlg.setContent(content);
        dlg.setDialogMode(1);
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {

            @Override
            public void onDialogButtonClickListener(int button) {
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
    public void like(long id, boolean like, int position) {
        HelpOutService.getInstance().putHelpOutCommontTumb(id, like ? "l" : "n");

        // 刷新列表
        commentAdapter.notifyItemChanged(position);
    }

    @Override
    public void reply(String name, int position) {
        inputTextChange(name);

        commentId = 0L;
        toolBar.setToolsVisible(true);
        TrusperUtils.setChips(pinnedHeaderView.getInputEditText());
        showSoftKeyboard();

    }

    @Override
    public void block(UserData data, int position) {
        // The adapter position counts the header row, so one is subtracted to index commentDatas.
        MessageData messageData = commentDatas.get(position - 1);
        BlockService.getInstance().blockUser(messageData.getUserData().getUserId(), new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult response, Object content) {
                // The confirmation is shown only for a 204 response.
                if (response.getResultCode() == 204) {
                    CommonAlertDialog dialog = new CommonAlertDialog(PostDetailActivity.this.getActivity());
                    dialog.setContent(getString(R.string.you_have_blocked) + " " + messageData.getUserData().getFullName());
                    dialog.setDialogMode(1);
                    dialog.show();
                }
            }

            @Override
            public void onFailed(HttpResponseResult response) {
                super.onFailed(response);
            }
        });
    }

    @Override
    public void edit(MessageData data) {
        if (data == null) {
            return;
        }
        commentId = data.getMessageID();
        toolBar.setToolsVisible(false);
        inputTextChange(data.getBody());
        TrusperUtils.setChips(pinnedHeaderView.getInputEditText());
        showSoftKeyboard();
    }

    @Override
    public void delete(MessageData data) {
        if (data == null) {
            return;
        }

        long id = data.getMessageID();
        TrusperUtils.getChooseDialog(getContext(), "",
                "Are you sure to delete this comment?",
                "Cancel", "Delete",
                null, () -> {
                    deleteComment(id);
                }).show();
    }

    @Override
    public void toggleHide(MessageData data) {
        if (data == null) {
            return;
        }

        long id = data.getMessageID();

        // Flips the hidden state: a hidden comment sends "0", a visible one "1". On success the
        // list reloads.
        RequestBody body = ApiServiceHelper.createTextBody(data.isHidden() ? "0" : "1");

        ApiFactory.getTeapotApi(PostApiService.class)
                .hideTipRequest(id, body)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object bean) {
                        super.onSucceed(result, bean);
                        onRefresh();
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object bean) {
                        super.onFailed(result, bean);
                        TrusperUtils.showToast("Operate failed.");
                    }
                });
    }

    protected void deleteComment(long commentId) {
        TrusperUtils.showEmptyProgress(getContext());

        ApiFactory.getTeapotApi(PostApiService.class)
                .deleteTipRequestResponse(commentId)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object bean) {
                        super.onSucceed(result, bean);
                        onRefresh();
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        super.onFinish(result, data);
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    @Override
    public void onRefresh() {
        inputTextChange("");
        commentId = 0;
        isChange = true;
        resetData();
        hidePinnedHeaderView();
        hideSoftKeyboard();
        //刷新数据
        getValue();
    }

    /**
     * Also clears the load-more flag, so the next getValue sends no "a" anchor.
     */
    protected void resetData() {
        isLoadMoreRequest = false;
        commentDatas.clear();
        commentDatas.add(commentInputData);
        commentAdapter.notifyDataSetChanged();
    }

    private boolean isLoadMoreRequest;

    @Override
    public void onLoadMore() {
        //同获取更多的接口放到一起处理
        getValue();
    }

    @Override
    public void finish() {

        // Broadcasts the thread only after a like or a new comment, and only when the data was
        // loaded.
        if (needUpdate && messageData != null && threadData != null) {
            IntentManager.Post.sendUpdatePostDataBroadcast(getContext(), messageData.getMessageID(), threadData);
        }

        FlurryAgent.endTimedEvent("ViewTipRequestDetail");
        FlurryAgent.endTimedEvent("ViewHelpOutReplies");
        super.finish();
    }

    public CommentToolbar getToolBar() {
        return toolBar;
    }

    @Override
    public void sortByTime() {
        onSortClick("i");
    }

    @Override
    public void sortByPopular() {
        onSortClick("p");
    }

    /**
     * Keeps the toolbar, the sticky input and the adapter's input row showing the same text. Text
     * that is exactly "@" opens the friend picker.
     */
    @Override
    public void inputTextChange(String text) {
        toolBar.setMessage(text);
        pinnedHeaderView.setText(text);

        commentAdapter.setInputText(text);
        if (!TextUtils.isEmpty(text) && "@".equals(text)) {
            onAtFriend(1);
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
}
