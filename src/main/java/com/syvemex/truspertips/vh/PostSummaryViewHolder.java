/*
 * Shows one feed entry (a ThreadData, possibly wrapped in a MusesData) in a PostSummaryView and
 * wires up its like, open, edit, delete, unfriend, block and flag actions. setWrapperData unwraps
 * the entry, and setData fills the view and, only when the thread carries MessageData, installs
 * listeners that capture that MessageData and the ThreadData. Like clicks send a vote request and
 * then change the local MessageData and button at once, without waiting for a reply. Delete and
 * unfriend also edit the list of the adapter given to bindAdapter; until that call they only send
 * their requests and log a warning.
 */
package com.syvemex.truspertips.vh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.MusesData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.VoteStatus;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.helpout.HelpOutService;
import com.syvemex.truspertips.business.user.BlockService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.PostPageFactory;
import com.syvemex.truspertips.widget.custom.PostSummaryView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.MoreOptionPopupWindow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PostSummaryViewHolder extends BasicViewHolder<ThreadData>{

    public PostSummaryView postSummaryView;
    /**
     * Null until bindAdapter is called. Its bindTag decides whether the action row is hidden, and
     * its data list is edited on delete and unfriend.
     */
    BasicAdvancedAdapter adapter;

    public PostSummaryViewHolder(View view) {
        super(view);
    }

    @Override
    public void initView(View view) {
        postSummaryView = (PostSummaryView) view;

    }

    @Override
    public Context getContext(){
        return mContext;
    }

    /**
     * Returns null when the holder's context is not an Activity; edit and the block dialog receive
     * that value as it is.
     */
    public Activity getActivity(){
        if(mContext instanceof Activity)
            return (Activity)mContext;
        return null;
    }

    public String getString(int id){
        return mContext.getResources().getString(id);
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public PostSummaryViewHolder bindAdapter(BasicAdvancedAdapter adapter){
        this.adapter = adapter;
        return this;
    }

    /**
     * Only a MusesData whose payload is a ThreadData is unwrapped here; any other object goes to
     * the base class unchanged.
     */
    @Override
    public void setWrapperData(Object originData, int position) {
        if (originData instanceof MusesData) {
            MusesData musesData = (MusesData) originData;
            if (musesData.data instanceof ThreadData){
                setData((ThreadData) musesData.data, position);
                return;
            }
        }

        super.setWrapperData(originData, position);
    }

    @Override
    public void setData(ThreadData data) {
        super.setData(data);
        if(data!=null){
            postSummaryView.setFromText("Social Feed");
            postSummaryView.setData(data);

            // For an adapter tagged "eNurse" the action row and bottom divider are hidden.
            if(adapter!=null && "eNurse".equals(adapter.bindTag)){
                postSummaryView.postActionView.setVisibility(View.GONE);
                postSummaryView.bottomLine.setVisibility(View.GONE);
            }

            postSummaryView.voteFromText = "Friend Post Feed";

            final MessageData messageData = data.getMessageData();
            // Without MessageData the listeners from an earlier binding of this recycled view are
            // cleared.
            if(messageData == null){
                postSummaryView.setOnLikeButtonClickedListener(null);
                postSummaryView.setOnCommentButtonClickedListener(null);
                postSummaryView.setOnGeneralAreaClickedListener(null);
                postSummaryView.setMoreOptionPopupWindowListener(null);
                return;
            }
            postSummaryView.setOnLikeButtonClickedListener(new PostSummaryView.CallbackListener() {
                @Override
                public void run() {
                    // When loginIntercept returns true, the click ends here and nothing is voted
                    // or counted.
                    if (MuselyHelper.loginIntercept(getContext(), postSummaryView.getLikeButton(), "To like this discussion")) {
                        return;
                    }

                    // Toggles the vote: a current LIKES becomes NO_VOTE, and any other status
                    // becomes LIKES.
                    VoteStatus selectedStatus = VoteStatus.LIKES.equals(messageData.getVoteStatusEnum()) ? VoteStatus.NO_VOTE : VoteStatus.LIKES;

                    // The request has no response handler, so the local count and button below
                    // change whatever the server answers.
                    HelpOutService.getInstance().voteOnRootTipRequest(String.valueOf(messageData.getMessageID()), selectedStatus.toString(), null);
                    int likeNumber = messageData.getLikedNumber();
                    if (VoteStatus.LIKES.equals(messageData.getVoteStatusEnum())) {
                        messageData.setVoteStatus(VoteStatus.NO_VOTE);
                        // Unliking lowers the count by one, e.g. 5 to 4, but a count of 0 stays 0,
                        // so it never goes negative.
                        if (likeNumber != 0) {
                            messageData.setLikedNumber(likeNumber - 1);
                        }
                    } else {
                        // Analytics are logged only when a like is added, not when one is removed.
                        Map<String, String> properties = new HashMap<>();
                        if ("g".equalsIgnoreCase(messageData.getVisibility())) {
                            properties.put("From", "Group");
                        }else{//public
                            properties.put("From", "Public");
                            properties.put("Topic ID", String.valueOf(messageData.getTopicID()));
                        }
                        properties.put("From", "Friend");
                        properties.put("Post ID", String.valueOf(messageData.getMessageID()));
                        properties.put("Votable", String.valueOf(messageData.isVotable()));
                        properties.put("Has Tip", String.valueOf(messageData.hasTip()));
                        properties.put("Has Image", String.valueOf(messageData.hasImage()));
                        PostPageFactory.POST_TYPE type = postSummaryView.getType();
                        // The product, store and group flags come from the post type the view
                        // chose, not from MessageData.
                        properties.put("Has Product", String.valueOf(type == PostPageFactory.POST_TYPE.TYPE_PRODUCT));
                        properties.put("Has Shop", String.valueOf(type == PostPageFactory.POST_TYPE.TYPE_STORE));
                        properties.put("Has Group", String.valueOf(type == PostPageFactory.POST_TYPE.TYPE_GROUP));
                        // Group ID is recorded only for a positive group ID.
                        if(messageData.getGroupID()>0){
                            properties.put("Group ID", String.valueOf(messageData.getGroupID()));
                        }
                        GlobalAnalytics.getInstance().log("LIKE_POST", properties);

                        messageData.setVoteStatus(VoteStatus.LIKES);
                        // Adding a like raises the count by one, e.g. 4 to 5.
                        messageData.setLikedNumber(likeNumber + 1);
                    }
                    // Redraws the button from the updated MessageData, so the view always matches
                    // the model.
                    postSummaryView.updateLikeButtonUI(messageData.getVoteStatusEnum(), messageData.getLikedNumber());
                }
            });

            // The comment button and a tap on the post body share this listener. It opens
            // PostDetailActivity with the message ID as "helpOutId"; progress-type posts also get
            // the challenge flag and the whole ThreadData.
            PostSummaryView.CallbackListener navigate2PostDetail = new PostSummaryView.CallbackListener() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, PostDetailActivity.class);
                    intent.putExtra("helpOutId", messageData.getMessageID());

                    if (PostPageFactory.POST_TYPE.TYPE_PROGRESS.equals(postSummaryView.getType())) {
                        intent.putExtra("isChallengeType", true);
                        intent.putExtra(Constants.INTENT_DATA, data);
                    }

                    mContext.startActivity(intent);
                }
            };
            postSummaryView.setOnCommentButtonClickedListener(navigate2PostDetail);
            postSummaryView.setOnGeneralAreaClickedListener(navigate2PostDetail);
            postSummaryView.setMoreOptionPopupWindowListener(new MoreOptionPopupWindow.MoreOptionPopupWindowListener() {
                @Override
                public void onEditClick() {
                    // Starts editing with request code 1000, passing the activity that getActivity
                    // returns.
                    IntentManager.Post.edit(getContext(), messageData, getActivity(), 1000);
                }

                @Override
                public void onDeleteClick() {
                    // The delete only happens after the user confirms with the yes button. The
                    // request has no handler, and the row leaves the adapter straight away.
                    CommonAlertDialog alertDialog = new CommonAlertDialog(getContext());
                    alertDialog.setTitle(getString(R.string.confirmatin));
                    alertDialog.setContent(getString(R.string.del_helpout_message));
                    alertDialog.setDialogMode(2);
                    alertDialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClickListener(int btnId) {
                            if (btnId == CommonAlertDialog.BUTTON_YES) {
                                HelpOutService.getInstance()
                                        .deleteTipRequest(messageData.getMessageID(), null);
                                if (adapter != null) {
                                    adapter.removeAndNotify(data);
                                } else {
                                    Log.w("PostSummaryViewHolder", "not bind adapter");
                                }
                            }
                        }
                    });
                    alertDialog.show();
                }

                // Reply has no action in this feed.
                @Override
                public void onReply() {
                }

                @Override
                public void onSeeFewerClick() {
                    // Unfriends the post's author, shows a notice, and then drops every post by
                    // that author from the adapter, not just this one. MessageData must have user
                    // data here.
                    final long userId = messageData
                            .getUserData()
                            .getUserId();
                    UserSafetyService.getInstance().unFriendOrFbList(userId, 1);
                    showMessageDialog("Unfriend " + messageData.getUserData().getFullName(), false);

                    // remove data from data list
                    if(adapter!=null){
                        // Removal goes through the iterator, because removing from the list while
                        // a for-each loop runs over it throws ConcurrentModificationException.
                        Iterator<ThreadData> iterator = adapter.getData().iterator();

                        while(iterator.hasNext()){
                            ThreadData threadData = iterator.next();
                            // Entries without MessageData are skipped. The others must have user
                            // data here, otherwise this line throws.
                            if(threadData.getMessageData() == null){
                                continue;
                            }
                            long messageUserID = threadData.getMessageData().getUserData().getUserId();
                            if(userId==messageUserID){
                                iterator.remove();
                            }
                        }
                        // A full refresh is used because any number of rows, at any positions, may
                        // have gone.
                        adapter.notifyDataSetChanged();
                    }else{
                        Log.w("PostSummaryViewHolder", "not bind adapter");
                    }
                }

                @Override
                public void onBlock() {
                    final long userId = messageData
                            .getUserData()
                            .getUserId();
                    // The Handler is bound to the looper of the thread that runs onBlock, normally
                    // the UI thread, where the dialog below is built.
                    BlockService.getInstance()
                            .blockUser(userId, new BasicHttpResponseHandler(new Handler()) {
                                @Override
                                public void onSucceed(HttpResponseResult result, Object data) {
                                    // The confirmation dialog appears only for a 204 result. Other
                                    // successful codes show nothing, and in neither case are the
                                    // author's posts removed from the feed.
                                    if (result.getResultCode() == 204) {
                                        CommonAlertDialog dialog = new CommonAlertDialog(PostSummaryViewHolder.this.getActivity());
                                        dialog.setContent(PostSummaryViewHolder.this.getString(R.string.you_have_blocked) + " " + messageData.getUserData()
                                                .getFullName());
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
                public void onSubmitClick(String reason) {
                    // The flag request with the chosen reason has no handler, so the notice
                    // appears without waiting for the server.
                    HelpOutService.getInstance()
                            .postHelpOutFlag(messageData.getMessageID(), reason, null);
                    showMessageDialog(getString(R.string.chat_more_option_notice_dialog_content_you_ve), true);
                }
            });
        }
    }

    /**
     * Shows a single-button "Close" alert with no click action; the "Notice" title appears only
     * when hasTitle is true.
     */
    private void showMessageDialog(final String message, boolean hasTitle) {
        String title =  hasTitle ? "Notice" : null;
        String body = message;
        String okBtnName = "Close";
        TrusperUtils.getAlertDialog(mContext, title, body, okBtnName, null).show();
    }
}
