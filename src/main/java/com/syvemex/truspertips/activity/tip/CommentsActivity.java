/*
 * Shows the comment thread of one tip and lets the user post comments, like, reply to or block
 * commenters. Comments are fetched from TipsService ten at a time into messageList, which the
 * adapter shares and renders; choosing another sort key clears the list and starts again from the
 * first page. Posting first inserts a local placeholder at the top of the list, built from the
 * current user and the toolbar's text, photo, attached tip and tagged friends, then sends the
 * comment as JSON. Friends are tagged through FriendActivity for a result, and the chosen friends
 * in friendModels feed the input text, the placeholder and the mention array.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.CommentsRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.BlockService;
import com.syvemex.truspertips.fragment.tip.Operation;
import com.syvemex.truspertips.model.FriendModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.CommentInputView;
import com.syvemex.truspertips.widget.CommentToolbar;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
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

public class CommentsActivity extends BasicActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener,
    View.OnClickListener, CommentsRecyclerAdapter.Callback, CommentInputView.SortCallback {

  private CommentInputView commentInputView;
  /**
   * Request code for the friend picker; onActivityResult matches it to reset attingFriend and read
   * the chosen friends.
   */
  private final int SEARCHFRIEND = 1003;
  private PullLoadMoreRecyclerView recycler;
  private boolean isRefresh;
  private CommentsRecyclerAdapter adapter;
  /**
   * The adapter holds this same list, so every add or clear here is followed by a notify call on
   * the adapter.
   */
  private ArrayList<MessageData> messageList = new ArrayList<>();
  /**
   * Current sort key sent as "k"; it starts as "i", the key of the time-sort button, so picking
   * time sort first does not reload.
   */
  private String key = "i";
  /**
   * Set before a fresh first-page load so only that load shows the blocking progress; getMessage
   * clears it, so load-more pages load without it.
   */
  private boolean isChange;
  private MyHandler mHandler;
  private CommentToolbar toolBar;
  private boolean isAddTip;
  private Operation operation;
  private MessageData messageData;
  private List<FriendModel> friendModels;
  private boolean attingFriend;//当前是否处于查询好友联系人页面
  /**
   * Text of the last posted comment, read by checkUser to find mentioned friends.
   */
  private String message;
  private UserModel userModel;

  public CommentsActivity() {
    super();
    mHandler = new MyHandler(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Map<String, String> properties = new HashMap<>();
    String from = getIntent().getStringExtra("from");
    // A missing or empty "from" extra is logged as "Other".
    properties.put("From",
        TextUtils.isEmpty(from) ? "Other"
            : from);
    GlobalAnalytics.getInstance().log("VIEW_TIP_COMMENTS", properties);

    setContentView(R.layout.activity_comment_detail);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initView() {

    back = (ImageButton) findViewById(R.id.comment_title_left);
    right = (ImageButton) findViewById(R.id.comment_title_right);

    right.setVisibility(View.GONE);

    commentInputView = (CommentInputView) findViewById(R.id.comment_input_view);
    commentInputView.setSortCallback(this);
    // Edits in the input reach inputTextChange, which mirrors them into the toolbar.
    commentInputView.setTextChangeCallback(this);
    recycler = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
    recycler.setColorSchemeResources(R.color.musely_green, R.color.red, R.color.orange, R.color.yellow);
    recycler.setLinearLayout();
    toolBar = (CommentToolbar) findViewById(R.id.tool_bar);
    toolBar.setTipIconVisible(false);
    recycler.requestFocus();
    // Pull-to-refresh is off, so paging is driven only by load-more at the bottom.
    recycler.setPullRefreshEnable(false);

  }

  @Override
  protected void initData() {
    title.setText("Comments");

    messageData = (MessageData) getIntent().getSerializableExtra("messageData");
    // Falls back to loading the tip by key when no serialized MessageData was passed.
    if (messageData == null && !TextUtils.isEmpty(getIntent().getStringExtra(Constants.INTENT_TIP_KEY))) {
      messageData = this.getLargeMessageDataOnce(getIntent().getStringExtra(Constants.INTENT_TIP_KEY));
    }
    userModel = TrusperUtils.getUserInfo(this);

    adapter = new CommentsRecyclerAdapter(this, messageList);
    recycler.setAdapter(adapter);
    isChange = true;
    // Comments are read by the associated tip ID; with no comments or no such ID nothing is
    // fetched and load-more is turned off.
    if (messageData.getCommentsNumber() > 0 && messageData.getAssociatedTipID() > 0) {
      getMessage(key);
    } else {
      recycler.setHasMore(false);
    }
  }

  @Override
  protected void setEvent() {
    back.setOnClickListener(this);
    // Touches outside the comment input hide the keyboard.
    setupHideKeyboardOnTouchListener(getWindow().getDecorView().findViewById(android.R.id.content), new EditText[]{
        commentInputView.getInputEditText()
    });

    commentInputView.getInputEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          toolBar.setVisibility(View.VISIBLE);
        }
      }
    });

    commentInputView.getInputEditText().setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {

        // On finger lift, a true result from loginIntercept consumes the touch so the input never
        // gets it; otherwise the toolbar is shown and false lets the EditText handle the touch as
        // usual.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          if (MuselyHelper.loginIntercept(getContext(), true, null)) {
            return true;
          }
          toolBar.setVisibility(View.VISIBLE);
        }
        return false;
      }
    });

    adapter.setCallback(this);
    recycler.setPullLoadMoreListener(this);

    toolBar.setIconClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.send_icon:
            String msg = toolBar.getMessage();
            boolean isEmpty = false;
            // A message that is only the first friend's tag counts as empty: with a friend named
            // Ann, the text "@Ann," is rejected.
            if (friendModels != null && !friendModels.isEmpty()) {
              FriendModel friendModel = friendModels.get(0);
              String atName = "@" + friendModel.getName() + ",";
              if (atName.equals(msg)) {
                isEmpty = true;
              }
            }
            // Empty text or a single newline is also rejected with an alert instead of being
            // posted.
            if (!(TextUtils.isEmpty(msg) || "\n".equals(msg)) && !isEmpty) {
              postMessage(msg);
            } else {
              TrusperUtils.showAlertDialog("Please enter text.", CommentsActivity.this.getContext(), R.string.ok);
            }
            break;
        }
      }
    });
  }

  @Override
  public void onRefresh() {
    // Only stops the progress and the pull state; no data is reloaded here.
    TrusperUtils.dismissProgress();
    recycler.setPullLoadMoreCompleted();

  }

  /**
   * Clears the list and reloads the first page with the blocking progress shown.
   */
  public void refreshPage() {
    messageList.clear();
    adapter.notifyDataSetChanged();
    isChange = true;
    getMessage(key);
  }

  @Override
  public void onLoadMore() {
    // Loads the next page; getMessage uses the last loaded item as the cursor.
    getMessage(key);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.sort_time_btn:
        onSortClick("i");
        break;
      case R.id.sort_popular_btn:
        onSortClick("p");
        break;
      case R.id.comment_title_left:
        finish();
        break;
      default:
        break;
    }
  }

  private void onSortClick(String key) {
    // Picking the sort already in use does nothing, so a repeated tap does not reload.
    if (this.key.equals(key)) {
      return;
    }
    this.key = key;
    messageList.clear();
    adapter.notifyDataSetChanged();
    isChange = true;
    getMessage(this.key);
  }


  private void getMessage(String sortKey) {
    if (isChange) {
      TrusperUtils.showEmptyProgress(this);
      isChange = false;
    }

    Map<String, String> param = new HashMap<>();
    param.put("alt", "json");

    param.put("k", sortKey);
    param.put("n", String.valueOf(10));

    param.put("o", "d");
    // The first page has no cursor; later pages pass the sort key of the last item so the server
    // continues after it.
    if (messageList.size() > 0) {
      param.put("a", messageList.get(messageList.size() - 1).getSortKey());
    }
    TipsService.getInstance().getTipComments(messageData.getAssociatedTipID(), param, new BasicHttpResponseHandler(mHandler) {

      @Override
      public void onSucceed(HttpResponseResult result, Object content) {
        if (content instanceof List) {
          List list = (List) content;
          // An empty page leaves the list and the has-more state unchanged.
          if (!list.isEmpty()) {
            // A short page marks the end: 7 items gives no more, while exactly 10 keeps load-more
            // on.
            if (list.size() < 10) {
              recycler.setHasMore(false);
            } else {
              recycler.setHasMore(true);
            }
            int preSize = messageList.size();
            messageList.addAll(list);
            adapter.notifyDataSetChanged();

            // Scrolls to the top only for the first page, so appended pages do not jump the view.
            if (preSize <= 0) {
              recycler.scrollToTop();
            }
          }
        }
      }

      @Override
      public void onFinish(HttpResponseResult result, Object content) {
        // Clears the progress and pull state, then sets the input hint by whether any comments are
        // loaded.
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


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The toolbar gets every result before the friend-picker check, so results it started itself
    // also reach it.
    super.hideSoftKeyboard();
    toolBar.onActivityResult(requestCode, resultCode, data);

    switch (resultCode) {
      case RESULT_OK:
        switch (requestCode) {
          case SEARCHFRIEND://返回好友联系人
            // Reset on both OK and cancel so onAtFriend can open the picker again.
            attingFriend = false;
            if (data != null) {
              // Replaces any friends chosen earlier.
              friendModels = data.getParcelableArrayListExtra("friend");
              addFriendName();
            }
            break;
          default:
            break;
        }
        break;
      case RESULT_CANCELED:
        switch (requestCode) {
          case SEARCHFRIEND://返回好友联系人
            attingFriend = false;
            break;
          default:
            break;
        }
    }
  }

  /**
   * The attingFriend guard keeps a second picker from opening while one is already showing.
   */
  public void onAtFriend(int type) {
    if (!attingFriend) {
      attingFriend = true;
      Intent intent = new Intent();
      intent.setClass(getActivity(), FriendActivity.class);
      intent.putExtra("useType", 1);
      startActivityForResult(intent, SEARCHFRIEND);
      getActivity().overridePendingTransition(R.anim.from_bottom, R.anim.no_change);
    }
  }

  private void postMessage(String msg) {
    //由于评论过多的空行，影响用户体验，这里将多余的空行去掉。
    if (!TextUtils.isEmpty(msg) && !"\n".equals(msg) && !TextUtils.isEmpty(msg.replaceAll("\n", "").replaceAll(" ", ""))) {
      // One pass of non-overlapping matches: "a\n\n\nb" becomes "a\n\nb", so runs of newlines are
      // shortened, not always cut to one.
      msg = msg.replaceAll("\n\n", "\n");
      // Written back first because addComment builds the placeholder from toolBar.getMessage.
      toolBar.setMessage(msg);
      addComment();
      JSONObject commentObj = new JSONObject();
      MessageData tipData = toolBar.getAttachedTip();
      try {
        JSONObject jsonObject = new JSONObject();
        message = msg;
        JSONArray array = checkUser();
        // Mentions and the "li" time are sent only when some chosen friend's tag is found and the
        // text has an "@".
        if (array.length() > 0 && msg.contains("@")) {
          jsonObject.put("mu", array);
          jsonObject.put("li", System.currentTimeMillis());
        }
        // The toolbar's attached tip is sent as "rm" unless isAddTip is set.
        if (tipData != null && !isAddTip) {
          JSONObject tipObj = new JSONObject();
          tipObj.put("i", tipData.getMessageID());
          jsonObject.put("rm", tipObj);
        }
        jsonObject.put("b", msg);
        // The comment body and extras are nested under "md" in the posted object.
        commentObj.put("md", jsonObject);

      } catch (JSONException e) {
        e.printStackTrace();
      }
      //将评论发布在本地，然后随着评论列表刷新以更新状态显示出来

      TipsService.getInstance().postTipAddComment(commentObj.toString(), getPhotoMediaIdentifier(), messageData.getMessageID(), System.currentTimeMillis());
      // Clears the input, restores the normal hint, and resets and hides the toolbar for the next
      // comment.
      commentInputView.setText("");
      commentInputView.setTextHint(getResources().getString(R.string.tips_detail_comment));
      hideSoftKeyboard();
      if (toolBar != null) {
        toolBar.setMessage("");
        toolBar.reset();
        toolBar.setVisibility(View.GONE);
      }
    }

  }

  private void addComment() {
    // The placeholder carries the current time and the user's names and avatar path, so it can be
    // drawn before the server answers.
    MessageData temPost = new MessageData();
    temPost.setBody(toolBar.getMessage());
    temPost.setCreatedTime(new Date(System.currentTimeMillis()));

    UserData userData = new UserData();
    UserModel userModel = TrusperUtils.getUserInfo(getActivity());
    userData.setUserId(userModel.getId());
    userData.setFirstName(userModel.getFirstName());
    userData.setLastName(userModel.getLastName());
    userData.setFullName(userModel.getFullName());
    MediaIdentifier media = new MediaIdentifier();
    media.setThumbnailURL(userModel.getNetPath());
    userData.setMediaIdentifier(media);

    temPost.setUserData(userData);

    // Each tagged friend becomes a UserData with only name and ID, shown as the placeholder's
    // reply targets.
    if (friendModels != null && friendModels.size() > 0) {
      List<UserData> friendList = new ArrayList<>(friendModels.size());
      for (int i = 0; i < friendModels.size(); i++) {
        UserData friend = new UserData();
        FriendModel friendModel = friendModels.get(i);
        friend.setFullName(friendModel.getName());
        friend.setUserId(friendModel.getUserId());
        friendList.add(friend);
      }
      temPost.setReplyManyUserList(friendList);
    }
    if (toolBar.getAttachedTip() != null) {
      temPost.setAttachMessageData(toolBar.getAttachedTip());
    }
    // The local photo path fills the thumbnail, main and large URLs, so the adapter can show the
    // image before it is uploaded.
    File photo = toolBar.getPhotoFile();
    if (photo != null) {
      MediaIdentifier identifier = new MediaIdentifier();
      identifier.setThumbnailURL(photo.getAbsolutePath());
      identifier.setMainURL(photo.getAbsolutePath());
      identifier.setLargeURL(photo.getAbsolutePath());
      identifier.setlMediaClass("p");
      identifier.setlMediaType("j");
      List<MediaIdentifier> mediaList = new ArrayList<>(1);
      mediaList.add(identifier);
      temPost.setMediaIdentifierList(mediaList);
    }
    // Inserted at the head; getMessage takes its cursor from the tail, so this does not change
    // which page loads next.
    messageList.add(0, temPost);
    adapter.notifyItemInserted(0);
  }

  private MediaIdentifier getPhotoMediaIdentifier() {
    File photoFile = toolBar.getPhotoFile();
    if (photoFile == null) {
      // No photo means the comment is posted without media.
      return null;
    }

    return TrusperUtils.wrapImageFile(photoFile.getAbsolutePath());
  }


  private void addFriendName() {
    if (friendModels != null) {
      // Builds one tag per friend, e.g. Ann and Bo give "@Ann,@Bo,", then sends it through
      // inputTextChange so the toolbar message matches.
      String word = "";
      for (int i = 0; i < friendModels.size(); i++) {
        word += ("@" + friendModels.get(i).getName() + ",");
      }
      inputTextChange(word);
      TrusperUtils.setChips(commentInputView.getInputEditText());
    }
  }

  /**
   * 功能：检测用户名
   */
  private JSONArray checkUser() {
    // Splits the message on commas and adds {"i": userId} for each piece containing a friend's
    // tag; "@Ann,hi @Ann" yields two entries for Ann, and no message or no friends yields an empty
    // array.
    JSONArray jsonArray = new JSONArray();
    if (message == null) {
      return jsonArray;
    }
    String[] names = message.split(",");
    if (friendModels != null) {
      for (int i = 0; i < friendModels.size(); i++) {
        FriendModel model = friendModels.get(i);
        for (int j = 0; j < names.length; j++) {
          String name = names[j];
          if (name.contains("@" + model.getName())) {
            try {
              JSONObject jsonObject = new JSONObject();
              jsonObject.put("i", model.getUserId());
              jsonArray.put(jsonObject);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }

    return jsonArray;
  }

  @Override
  protected void hideSoftKeyboard() {
    // Also hides the toolbar, so every keyboard hide here, including the one after posting, closes
    // it.
    super.hideSoftKeyboard();
    toolBar.setVisibility(View.GONE);
  }

  @Override
  public void like(long commentId, boolean isLiked, int position) {
    // Sends "l" when liked and "n" otherwise, then redraws that row.
    TipsService.getInstance().putTipCommentTumb(commentId, isLiked ? "l" : "n");
    adapter.notifyItemChanged(position);
  }

  @Override
  public void reply(String words, int position) {
    // Replaces the input with the reply text, turns tags into chips and opens the keyboard.
    commentInputView.setText(words);
    TrusperUtils.setChips(commentInputView.getInputEditText());
    showSoftKeyboard();
  }

  @Override
  public void block(UserData userData, int position) {
    // The user to block is read from the comment at position in messageList.
    final MessageData messageData = messageList.get(position);
    BlockService.getInstance().blockUser(messageData.getUserData().getUserId(), new BasicHttpResponseHandler(new Handler()) {
      @Override
      public void onSucceed(HttpResponseResult result, Object content) {
        // The confirmation dialog appears only for a 204 result code.
        if (result.getResultCode() == 204) {
          CommonAlertDialog dialog = new CommonAlertDialog(CommentsActivity.this.getActivity());
          dialog.setContent(getString(R.string.you_have_blocked) + " " + messageData.getUserData().getFullName());
          dialog.setDialogMode(1);
          dialog.show();
        }
      }

      @Override
      public void onFailed(HttpResponseResult result) {
        super.onFailed(result);
      }
    });
  }

  @Override
  public void inputTextChange(String text) {
    // The toolbar is updated only when its text differs.
    if (!toolBar.getMessage().equals(text)) {
      toolBar.setMessage(text);
    }
    // Only input that is exactly "@" opens the friend picker.
    if (!TextUtils.isEmpty(text) && "@".equals(text)) {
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

  @Override
  protected Activity getActivity() {
    return CommentsActivity.this;
  }

  @Override
  protected Context getContext() {
    return CommentsActivity.this;
  }
}
