/*
 * Shows the comments of one tip and lets the user post, like, reply to and block commenters. The
 * tip comes as a MessageData, either from the host activity's intent or from setData. When it
 * reports comments and an associated tip ID, getMessage loads pages of ten through TipsService
 * into messageList, which the adapter renders. Each later page starts after the last loaded item's
 * sort key. Posting runs from the input popup or the toolbar into postMessage, which first puts a
 * local copy at the top of the list through addComment and then sends a JSON body with mentions
 * and an optional attached tip. The sort key, the isChange flag and messageList are shared by
 * refresh, sort and paging, so the list must be cleared before a fetch that should start over.
 */
package com.syvemex.truspertips.fragment.tip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.tip.FriendActivity;
import com.syvemex.truspertips.activity.tip.NewVideoTipDetailsActivity;
import com.syvemex.truspertips.adpater.CommentsRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.BlockService;
import com.syvemex.truspertips.model.FriendModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.CommentInputView;
import com.syvemex.truspertips.widget.CommentToolbar;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.CommentsToolBarPopup;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own load-more listener, click listener, adapter callback and sort callback, so
 * paging, clicks, like/reply/block and sort changes all route back into this class.
 */
public class NewTipCommentsFragment extends BasicFragment implements
        PullLoadMoreRecyclerView.PullLoadMoreListener,
        View.OnClickListener, CommentsRecyclerAdapter.Callback, CommentInputView.SortCallback {

    @Deprecated
    private CommentToolbar toolBar;
    /**
     * Popup that holds the actual text entry; its done button hands the typed text to postMessage.
     */
    protected CommentsToolBarPopup toolBarPopup;
    private CommentInputView commentInputView;
    private CommentsRecyclerAdapter adapter;
    private PullLoadMoreRecyclerView recycler;

    /**
     * Friends picked on the mention screen; each result replaces the list, which feeds the mention
     * array, the local copy's reply list and the empty-text check on send.
     */
    private List<FriendModel> friendModels;

    /**
     * 是否添加了TIP
     */
    private boolean isAddTip;

    private boolean isRefresh;
    //跳转@好友界面
    private final int SEARCHFRIEND = 1003;

    private UserModel userModel;
    /**
     * Assigned in postMessage just before checkUser reads it, so the mention array is built from
     * the text being sent.
     */
    private String message; //记录输入框的消息

    /**
     * Tip whose comments are shown: its associated tip ID keys the comment fetch and its message
     * ID is the target when posting.
     */
    private MessageData messageData;
    /**
     * Cleared on both OK and cancel from the mention screen so it can be opened again.
     */
    private boolean attingFriend; //是否正在打开@好友界面 限制打开多次

    //logic
    private boolean isChange;
    /**
     * Same instance the adapter renders, so every change needs a notify call; its last item's sort
     * key is the paging cursor.
     */
    private ArrayList<MessageData> messageList = new ArrayList<>();

    //头部
    protected TitleBarViewHolder titleBar;

    private Operation operation;

    //handler
    private String key = "i";
    private MyHandler mHandler;

    public NewTipCommentsFragment() {
        mHandler = new MyHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs a view event tagged with the intent's "from" extra, or "Other" when that extra is
        // missing or empty.
        Map<String, String> logEventMap = new HashMap<>();
        String source = getActivity().getIntent().getStringExtra("from");
        logEventMap.put("From", TextUtils.isEmpty(source) ? "Other" : source);
        GlobalAnalytics.getInstance().log("VIEW_TIP_COMMENTS", logEventMap);
        rootView = inflater.inflate(R.layout.activity_comment_detail, container, false);
        initViewEvent();
        return rootView;
    }

    @Override
    protected void initView() {
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_layout));
        titleBar.titleBar.setVisibility(View.GONE);
        commentInputView = (CommentInputView) findViewById(R.id.comment_input_view);
        // Sort controls in the input view are hidden here, though the sort callback is still
        // registered.
        commentInputView.setSortLayoutVisible(false);
        commentInputView.setSortCallback(this);
        // Typed text is mirrored to the toolbar through inputTextChange, which also opens the
        // mention screen when the text is exactly "@".
        commentInputView.setTextChangeCallback(this);
        recycler =  (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        recycler.setColorSchemeResources(R.color.musely_green, R.color.red, R.color.orange, R.color.yellow);
        recycler.setLinearLayout();
        toolBar = (CommentToolbar) findViewById(R.id.tool_bar);
        toolBar.setTipIconVisible(false);

        recycler.requestFocus();
        // Pull-to-refresh is off; new pages arrive only through load more at the bottom.
        recycler.setPullRefreshEnable(false);

        toolBarPopup = new CommentsToolBarPopup(getContext());
    }

    @Override
    protected void initData() {
        // A tip already given through setData takes precedence over the intent extra.
        if (messageData == null) {
            messageData = (MessageData) getActivity().getIntent().getSerializableExtra("messageData");
        }
        userModel = TrusperUtils.getUserInfo(getActivity());
        adapter = new CommentsRecyclerAdapter(getActivity(), messageList);
        recycler.setAdapter(adapter);
        // Makes the first fetch show the blocking progress overlay.
        isChange = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs setData again now that the view exists, since a call made before this point only
        // stored the tip.
        setData(messageData);
    }

    public void setData(MessageData messageData) {
        this.messageData = messageData;
        // Before the fragment is attached or has a view, the tip is only stored; onViewCreated
        // loads it later.
        if (!isAdded() || getView() == null) {
            return;
        }
        // Fetches only when the tip reports at least one comment and a positive associated tip ID;
        // otherwise paging is switched off and no request is made.
        if (messageData != null && messageData.getCommentsNumber() > 0 && messageData.getAssociatedTipID() > 0) {
            getMessage(key);
        } else {
            recycler.setPullRefreshEnable(false);
            recycler.setHasMore(false);
            //暂无评论

        }
    }

    @Override
    protected void setEvent() {
        // The text is read before the popup is cleared and dismissed, then posted.
        toolBarPopup.setOnDoneListener(button -> {
            String text = toolBarPopup.getInputString();
            toolBarPopup.clearInputString();
            toolBarPopup.dismiss();
            postMessage(text);
        });
        // 输入在弹窗中进行，输入框只响应触摸
        commentInputView.getInputEditText().setFocusable(false);
        commentInputView.getInputEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift acts. A tip without a positive message ID, or a true result
                // from the login check, consumes the touch without opening the popup.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Inside the video tip screen the player is shrunk first, before any of the
                    // checks.
                    if (getActivity() instanceof NewVideoTipDetailsActivity) {
                        ((NewVideoTipDetailsActivity) getActivity()).shrinkMinimum();
                    }
                    if (messageData == null || messageData.getMessageID() <= 0) {
                        return true;
                    }
                    if (MuselyHelper.loginIntercept(getContext(), true, new Pair<Object, Runnable>(getContext(), new LoginRunnable("To comment on a Tip")))) {
                        return true;
                    }
                    toolBarPopup.show(v);
                }

                // Returning false leaves the edit text's own touch handling in place.
                return false;
            }
        });

        adapter.setCallback(this);
        recycler.setOnPullLoadMoreListener(this);
        toolBar.setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.send_icon:
                        String string = toolBar.getMessage();
                        // Text equal to exactly the first mention, such as "@Ann," when Ann is the
                        // first chosen friend, counts as empty and shows the alert instead of
                        // posting.
                        boolean bool = (friendModels != null && !friendModels.isEmpty())
                                && (("@" + friendModels.get(0).getName() + ",").equals(string));
                        if (TextUtils.isEmpty(string) || "\n".equals(string) || bool) {
                            String message = "Please enter text.";
                            TrusperUtils.showAlertDialog(message, getContext(), R.string.ok);
                        } else {
                            postMessage(string);
                        }
                        break;
                }
            }
        });
    }

    //刷新评论
    @Override
    public void onRefresh() {
        // Setting isChange brings the progress overlay back, and clearing the list drops the
        // paging cursor, so the fetch restarts at the first page.
        isChange = true;
        messageList.clear();
        adapter.notifyDataSetChanged();
        getMessage(key);
    }

    @Override
    public void onLoadMore() {
        // Continues after the last loaded comment's sort key.
        getMessage(key);
    }

    @Override
    public void onClick(View view) {
        // The title back button closes the screen; the two sort buttons map to the "p" and "i"
        // keys.
        switch (view.getId()) {
            case R.id.comment_title_left:
                finishInstantly();
                break;
            case R.id.sort_popular_btn:
                onSortClick("p");
                break;
            case R.id.sort_time_btn:
                onSortClick("i");
                break;
        }
    }

    private void onSortClick(String sortKey) {
        // Choosing the current sort again does nothing, so no reload happens.
        if (key.equals(sortKey)) {
            return;
        }
        key = sortKey;
        // Clearing before the fetch removes the "a" cursor, so the new order starts at its first
        // page.
        messageList.clear();
        adapter.notifyDataSetChanged();
        isChange = true;
        getMessage(key);
    }

    private void getMessage(String str) {
        // Nothing is fetched until a tip is known.
        if (messageData == null) {
            return;
        }
        // The overlay appears only for the first fetch after a reset, not for each later page.
        if (isChange) {
            TrusperUtils.showEmptyProgress(getActivity());
            isChange = false;
        }

        // Requests JSON, sort key k, ten items and "o" set to "d"; the page size here must match
        // the 10 checked in onSucceed.
        Map<String, String> map = new HashMap<>();
        map.put("alt", "json");
        map.put("k", str);
        map.put("n", "10");
        map.put("o", "d");
        // Paging cursor: with 25 comments loaded, "a" is the 25th item's sort key.
        if (messageList.size() > 0) {
            map.put("a", messageList.get(messageList.size() - 1).getSortKey());
        }

        TipsService.getInstance().getTipComments(messageData.getAssociatedTipID(), map, new BasicUIHttpResponseHandler(this, mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<MessageData> messageDataList = (List<MessageData>) data;
                    if (!messageDataList.isEmpty()) {
                        // A short page ends paging: 7 results set hasMore to false, while exactly
                        // 10 keep it true. An empty page leaves hasMore unchanged.
                        if (messageDataList.size() < 10) {
                            recycler.setHasMore(false);
                        } else {
                            recycler.setHasMore(true);
                        }
                        messageList.addAll(messageDataList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Hides the progress overlay, ends the load-more state and picks the hint by
                // whether any comment is listed.
                TrusperUtils.dismissProgress();
                recycler.setPullLoadMoreCompleted();
                if (messageList.size() == 0) {
                    commentInputView.setTextHint(getString(R.string.bethefrist));
                } else {
                    commentInputView.setTextHint(getString(R.string.tips_detail_comment));
                }
            }
        });
    }

    //处理返回@好友界面现实名字,支持多个
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The toolbar receives every result first; mention results are then handled here.
        super.hideSoftKeyboard();
        toolBar.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SEARCHFRIEND) {
                attingFriend = false;
                if (data != null) {
                    // The returned list replaces any earlier selection, and addFriendName writes
                    // all chosen names into the input.
                    friendModels = data.getParcelableArrayListExtra("friend"); //parcelable好友列表
                    addFriendName();
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == SEARCHFRIEND) {
                attingFriend = false;
            }
        }
    }

    /**
     * The attingFriend flag blocks a second launch until onActivityResult reports OK or cancel.
     */
    public void onAtFriend(int type) {
        if (!attingFriend) {
            attingFriend = true;
            Intent intent = new Intent();
            intent.setClass(getActivity(), FriendActivity.class);
            intent.putExtra("useType", 1);
            startActivityForResult(intent, SEARCHFRIEND);
            getActivity().overridePendingTransition(R.anim.from_bottom, R.anim.no_change);//跳转@好友界面效果
        }
    }

    private void postMessage(String message) {
        // Rejects empty text, a lone newline, or text made only of newlines and spaces; for
        // example " \n " returns without posting.
        if (TextUtils.isEmpty(message) || "\n".equals(message) ||
                TextUtils.isEmpty((message.replaceAll("\n", "").replaceAll(" ", "")))) {
            return;
        }

        // Collapses double newlines once: "a\n\n\nb" becomes "a\n\nb", because replaceAll does not
        // rescan its own output.
        String text = message.replaceAll("\n\n", "\n");
        // The toolbar holds the cleaned text so addComment can read it back for the local copy.
        toolBar.setMessage(text);

        // The local copy is inserted before the request is sent.
        addComment();

        // Body shape: {"md": {"b": text, optional "mu": mention ids plus "li" current time,
        // optional "rm": {"i": attached tip id}}}.
        JSONObject jsonObject = new JSONObject();
        MessageData attachedTip = toolBar.getAttachedTip();//带TIP
        try {
            JSONObject content = new JSONObject();
            this.message = text;
            // Depends on this.message set on the line above; mentions are sent only when at least
            // one chosen friend's name matched and the text contains "@".
            JSONArray array = checkUser();
            if (array.length() > 0 && text.contains("@")) {
                content.put("mu", array);
                content.put("li", System.currentTimeMillis());
            }

            // An attached tip is referenced by its message ID only while isAddTip is false.
            if (attachedTip != null && !isAddTip) {
                JSONObject object = new JSONObject();
                object.put("i", attachedTip.getMessageID());
                content.put("rm", object);
            }
            content.put("b", text);
            jsonObject.put("md", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent with the optional photo, the parent message ID and the current time.
        TipsService.getInstance().postTipAddComment(
                jsonObject.toString(), getPhotoMediaIdentifier(), messageData.getMessageID(), System.currentTimeMillis());
        // Afterwards the input, hint, keyboard and toolbar are reset, and the toolbar is hidden.
        commentInputView.setText("");
        commentInputView.setTextHint(getResources().getString(R.string.tips_detail_comment));
        hideSoftKeyboard();
        if (toolBar != null) {
            toolBar.setMessage("");
            toolBar.reset();
            toolBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a local comment from the toolbar state: the current user as author, chosen friends as
     * the reply list, the attached tip, and the photo file as media. The comment is then inserted
     * at position 0.
     */
    private void addComment() {
        MessageData messageData = new MessageData();
        messageData.setBody(toolBar.getMessage());
        messageData.setCreatedTime(new Date(System.currentTimeMillis()));

        UserData userData = new UserData();
        UserModel userModel = TrusperUtils.getUserInfo(getActivity());
        userData.setUserId(userModel.getId());
        userData.setFirstName(userModel.getFirstName());
        userData.setLastName(userModel.getLastName());
        userData.setFullName(userModel.getFullName());
        MediaIdentifier media = new MediaIdentifier();
        media.setThumbnailURL(userModel.getNetPath());
        userData.setMediaIdentifier(media);
        messageData.setUserData(userData);

        if (friendModels != null && friendModels.size() > 0) {
            List<UserData> friendUserDataList = new ArrayList<>(friendModels.size());
            for (int i = 0; i < friendModels.size(); i++) {
                UserData friendUserData = new UserData();
                FriendModel friendModel = friendModels.get(i);
                friendUserData.setFullName(friendModel.getName());
                friendUserData.setUserId(friendModel.getUserId());
                friendUserDataList.add(friendUserData);
            }
            messageData.setReplyManyUserList(friendUserDataList);
        }

        if (toolBar.getAttachedTip() != null) {
            messageData.setAttachMessageData(toolBar.getAttachedTip());
        }

        File file = toolBar.getPhotoFile();
        if (file != null) {
            // The same local file path fills the thumbnail, main and large URLs, with "p" and "j"
            // set as media class and type.
            MediaIdentifier mediaIdentifier = new MediaIdentifier();
            mediaIdentifier.setThumbnailURL(file.getAbsolutePath());
            mediaIdentifier.setMainURL(file.getAbsolutePath());
            mediaIdentifier.setLargeURL(file.getAbsolutePath());
            mediaIdentifier.setlMediaClass("p");
            mediaIdentifier.setlMediaType("j");
            List<MediaIdentifier> list = new ArrayList<>(1);
            list.add(mediaIdentifier);
            messageData.setMediaIdentifierList(list);
        }

        // Inserting at index 0 with a single-item notify shifts the existing rows down without a
        // full rebind.
        messageList.add(0, messageData);
        adapter.notifyItemInserted(0);
    }

    /**
     * Null when no photo is attached; otherwise the file path wrapped by TrusperUtils.
     */
    private MediaIdentifier getPhotoMediaIdentifier() {
        if (toolBar.getPhotoFile() == null) {
            return null;
        }
        return TrusperUtils.wrapImageFile(toolBar.getPhotoFile().getAbsolutePath());
    }

    private void addFriendName() {
        if (friendModels != null) {
            String name = "";
            for (int i = 0; i < friendModels.size(); i++) {
                name += ("@" + friendModels.get(i).getName() + ",");
            }
            inputTextChange(name);
            TrusperUtils.setChips(commentInputView.getInputEditText());
        }
    }

    private JSONArray checkUser() {
        JSONArray array = new JSONArray();
        // this.message is set by postMessage; while it is null the mention array is empty.
        if (this.message == null) {
            return array;
        }
        // Splits on commas to match addFriendName's "@name," format. Each friend adds one id for
        // every piece that contains "@name", so a name mentioned twice adds its id twice and
        // "@Anna" also matches friend Ann.
        String[] userNames = this.message.split(",");
        if (this.friendModels != null) {
            for (int i = 0; i < friendModels.size(); i++) {
                FriendModel friendModel = friendModels.get(i);
                for (int j = 0; j < userNames.length; j++) {
                    if (userNames[j].contains("@" + friendModel.getName())) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("i", friendModel.getUserId());
                            array.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return array;
    }

    //隐藏键盘，将toolbar也隐藏
    @Override
    protected void hideSoftKeyboard() {
        // Any keyboard hide through this method also hides the toolbar.
        super.hideSoftKeyboard();
        toolBar.setVisibility(View.GONE);
    }

    @Override
    public void like(long commentID, boolean isLiked, int position) {
        // Sends "l" when liked and "n" otherwise, then redraws that row.
        TipsService.getInstance().putTipCommentTumb(commentID, isLiked ? "l" : "n");
        adapter.notifyItemChanged(position);
    }

    @Override
    public void reply(String message, int position) {
        commentInputView.setText(message);
        TrusperUtils.setChips(commentInputView.getInputEditText());
        showSoftKeyboard();
    }

    @Override
    public void block(UserData userData, int position) {
        // The user to block is taken from the list item at position, not from the userData
        // argument.
        final MessageData messageData = messageList.get(position);
        BlockService.getInstance().blockUser(messageData.getUserData().getUserId(), new BasicHttpResponseHandler(new Handler()) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // The confirmation dialog shows only for a 204 result code.
                if (result.getResultCode() == 204) {
                    CommonAlertDialog alertDialog = new CommonAlertDialog(getActivity());
                    alertDialog.setContent(getString(R.string.you_have_blocked) + " " + messageData.getUserData().getFullName());
                    alertDialog.setDialogMode(1);
                    alertDialog.show();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result) {
                super.onFailed(result);
            }

        });
    }

    @Override
    public void inputTextChange(String message) {
        // Skips setMessage when the toolbar already holds this text.
        if (!toolBar.getMessage().equals(message)) {
            toolBar.setMessage(message);
        }
        // Only input that is exactly "@" opens the mention screen; "hi @" does not.
        if (!TextUtils.isEmpty(message) && "@".equals(message)) {//检测输入框@输入
            onAtFriend(1);
        }
    }

    @Override
    public void sortByTime() {
        onSortClick("i");
    }

    @Override
    public void sortByPopular() {
        onSortClick("p");
    }
}
