/*
 * Shows comments in a RecyclerView: plain comments, an older input-row holder, and one shared
 * comment input view, with the row kind chosen by each MessageData's type. The adapter makes every
 * holder and the shared input view report through mCallback. By default mCallback forwards likes,
 * replies, blocks and text changes to whatever callback the host set, and it also updates the
 * input hint. Comment rows fill in text with clickable @mentions, an optional attached tip card, a
 * photo or text-vote strip, and a bottom menu whose entries depend on ownership and the message's
 * flags. Edit, delete and hide are handed to the host Activity when it implements EditCallback;
 * otherwise delete runs its own confirm dialog and API call.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.activity.profile.MarketPlaceOtherProfileActivity;
import com.syvemex.truspertips.activity.tip.CommentsActivity;
import com.syvemex.truspertips.activity.tip.PictuerBrowserActivity;
import com.syvemex.truspertips.activity.tip.VerticalTipDetailActivity;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.VoteStatus;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.FriendModel;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.share.ShareManager;
import com.syvemex.truspertips.widget.CommentInputView;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.BasicDataView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Row kinds come from MessageData.getType(): TYPE_ITEM_INPUT, TYPE_ITEM_INPUT_ONLY, or anything
 * else for a normal comment.
 */
public class CommentsRecyclerAdapter extends BasicAdvancedAdapter<MessageData> {
    /**
     * The host's listener. It is null until setCallback is called, and the forwarding wrapper
     * below checks it before each call.
     */
    private Callback callback;
    /**
     * Chooses which comment row layout getNormalCommentLayout inflates. Only rows created after a
     * change use the new value.
     */
    private boolean useNewCommentLayout;


    /**
     * Default callback given to every holder. Each event is passed on to the host callback if one
     * is set, so holders never need a null check against the host.
     */
    private Callback  mCallback = new Callback(){

        @Override
        public void like(long CID, boolean isLikeOption, int position) {
            if(callback != null){
                callback.like(CID, isLikeOption, position);
            }
        }

        @Override
        public void reply(String userNames, int position) {
            if(callback != null){
                callback.reply(userNames, position);
            }
        }

        @Override
        public void inputTextChange(String text) {
            if(callback != null){
                callback.inputTextChange(text);
            }

            // When the input is cleared, the placeholder hint is reset. If getAdvanceCount reports
            // more than one entry it uses the tips_detail_comment string, otherwise the bethefrist
            // string.
            if(commentInputView != null && TextUtils.isEmpty(text)){
                if(getAdvanceCount() >1){
                    commentInputView.setTextHint(mContext.getResources().getString(R.string.tips_detail_comment));
                }else{
                    commentInputView.setTextHint(mContext.getResources().getString(R.string.bethefrist));
                }

            }
        }

        @Override
        public void block(UserData userData,int position) {
            if(callback != null){
                callback.block(userData,position);
            }
        }
    };

    public void setCallback(Callback callback) {
        setCallback(callback,false);
    }

    /**
     * With isAll true, the host callback replaces the forwarding wrapper entirely, so the
     * automatic hint reset in inputTextChange stops. Holders bound afterwards get the host
     * callback, because onBindAdvanceViewHolder reassigns mCallback on every bind.
     */
    public void setCallback(Callback callback, boolean isAll) {
        this.callback = callback;
       if(isAll){
           this.mCallback = callback;
       }
    }

    public void setUseNewCommentLayout(boolean useNewCommentLayout) {
        this.useNewCommentLayout = useNewCommentLayout;
    }

    /**
     * Returns whichever callback holders currently receive: the built-in forwarder, or the host
     * callback if setCallback(callback, true) was used.
     */
    public Callback getDefaultCallback(){
        return mCallback;
    }

    /**
     * Builds the one CommentInputView shared by all TYPE_ITEM_INPUT_ONLY rows. It is put in
     * discussion mode only when the adapter lives in a PostDetailActivity, and its sort controls
     * are hidden.
     */
    public CommentsRecyclerAdapter(Context context,List<MessageData> list) {
        super(context, list);
        commentInputView = new CommentInputView(context);
        commentInputView.setDiscussion(context instanceof PostDetailActivity);
        commentInputView.setSortLayoutVisible(false);


    }

    /**
     * A single view instance owned by the adapter. An Android view can have only one parent, so at
     * most one TYPE_ITEM_INPUT_ONLY row can be on screen at a time.
     */
    private CommentInputView commentInputView;


    /**
     * Maps a text-vote caption to its index. It is handed to every PhotoModelView so the same
     * caption always gets the same background colour.
     */
    private Map<String, Integer> voteTextPositionMap;

    public void setVoteTextPositionMap(Map<String, Integer> pMap){
        voteTextPositionMap = pMap;
    }

    public Map<String, Integer> getVoteTextPositionMap(){
        return voteTextPositionMap;
    }

    @Override
    public int getAdvanceViewType(int position) {
        // A missing item gives type 0, which falls through to the normal comment holder in
        // onCreateBasicViewHolder.
        MessageData data = getItemData(position);
        if(data != null){
            return data.getType();
        }
        return 0;
    }

    @Override
    protected BasicViewHolder<MessageData> onCreateBasicViewHolder(View itemView) {
        // Only the factory that takes a view type can build the right holder, so this adapter
        // refuses the single-argument version.
        throw new UnsupportedOperationException("Use onCreateBasicViewHolder(View itemView, int viewType) instead.");
    }

    /**
     * Marks rows built by the older CommentInputViewHolder, which uses a fresh CommentInputView
     * per row.
     */
    @Deprecated
    public static final int TYPE_ITEM_INPUT = 1;
    /**
     * Marks rows that reuse the adapter's shared commentInputView instead of the inflated item
     * view.
     */
    public static final int TYPE_ITEM_INPUT_ONLY = 2;
    @Override
    protected BasicViewHolder<MessageData> onCreateBasicViewHolder(View itemView, int viewType) {
        // The tag lets holders reach the adapter later, for the vote map and item count, without
        // holding a reference to it.
        itemView.setTag(this);
        if(viewType == TYPE_ITEM_INPUT){
            return new CommentInputViewHolder(itemView)
                    .setTextChangeCallback(mCallback)
                    .setDiscussion(mContext instanceof PostDetailActivity)
                    ;
        }else if(viewType == TYPE_ITEM_INPUT_ONLY){
            // The inflated itemView is not used for this type; the holder wraps the shared input
            // view so its text and hint survive scrolling.
            commentInputView.setTextChangeCallback(mCallback);
            return new BasicViewHolderImpl<>(commentInputView);
        }
        return new CommentViewHolder(itemView).setCallback(mCallback);
    }

    @Override
    protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The callback is applied again on each bind, because setCallback(callback, true) may have
        // replaced mCallback after the holder was created.
        if(holder instanceof CommentInputViewHolder){
            ((CommentInputViewHolder)holder).setTextChangeCallback(mCallback);
        }else  if(holder instanceof CommentViewHolder){
            ((CommentViewHolder)holder).setCallback(mCallback);
        }else if(holder.itemView == commentInputView){
            // The shared input view is matched by identity, since its holder is a generic
            // BasicViewHolderImpl.
            commentInputView.setTextChangeCallback(mCallback);
        }


        // The base class binds the data only after the callbacks are in place, so any event raised
        // while binding reaches the current callback.
        super.onBindAdvanceViewHolder(holder, position);
    }

    @Override
    protected View createItemView(ViewGroup viewGroup, int viewType) {
        // TYPE_ITEM_INPUT rows get a new CommentInputView directly instead of an inflated layout;
        // every other type inflates a comment layout.
        if(viewType == TYPE_ITEM_INPUT){
            return new CommentInputView(mContext);
        }
         return getNormalCommentLayout(viewGroup);
    }

    protected View getNormalCommentLayout(ViewGroup viewGroup){
        // Inflating with attachToRoot false keeps the parent's layout params while leaving
        // attachment to the RecyclerView.
        return  LayoutInflater.from(mContext).inflate(useNewCommentLayout ? R.layout.item_comment_layout_post_new : R.layout.item_comment_layout, viewGroup, false);
    }

    /**
     * Writes into the shared input view whether or not its row is visible, so a reply prefix can
     * be set before the user scrolls to it.
     */
    public void setInputText(String text){
        commentInputView.setText(text);
    }



    public CommentInputView getCommentInputView() {
        return commentInputView;
    }



    /**
     * One comment row: avatar, name, time, text with mention spans, like count, attached tip card,
     * photo strip and a context menu.
     */
    public static class CommentViewHolder  extends BasicViewHolder<MessageData> {

        /**
         * Tags stored alongside the menu labels; the click listener matches on these, not on the
         * visible text.
         */
        private static final String MENU_TAG_COPY = "COPY";
        private static final String MENU_TAG_EDIT = "EDIT";
        private static final String MENU_TAG_DELETE = "DELETE";
        private static final String MENU_TAG_REPLY = "REPLY";
        private static final String MENU_TAG_BLOCK = "BLOCK";
        private static final String MENU_TAG_HIDE = "HIDE";

        /**
         * Created once per holder in initView and rebuilt with new items on every menu-button tap.
         */
        protected BottomMenuBasicPopupWindow bottomMenu;

        public CommentViewHolder(View itemView){
            super(itemView);
        }


        /**
         * Comments on a PostDetailActivity screen can be edited; elsewhere the edit entry is never
         * offered.
         */
        protected boolean isPostComment(){
            return  mContext instanceof PostDetailActivity;
        }

        private Callback callback;
        public   CommentViewHolder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }


        protected ImageView headerImage;
        protected ImageView chatMore;
        protected TextView nameView;
        protected TextView timeView;
        protected TextView contentView;
        protected TextView likedView;
        protected TextView replyView;
        protected TextView debugView;
        /**
         * Set in setData by comparing the poster's id with the signed-in user's id. It hides like,
         * reply, block and copy for your own comments.
         */
        protected boolean isMyself = false;

        @Override
        public void initView(View view) {

            headerImage = (ImageView) view.findViewById(R.id.head_image);
            chatMore = (ImageView) view.findViewById(R.id.chat_more);
            nameView = (TextView) view.findViewById(R.id.name_text);
            timeView = (TextView) view.findViewById(R.id.time_text);
            contentView = (TextView) view.findViewById(R.id.content_text);
            // LinkMovementMethod is needed for the ClickableSpan mentions in the text to receive
            // taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            photoLayout = (LinearLayout) view.findViewById(R.id.photo_layout);
            tipLayout = view.findViewById(R.id.attached_tip_layout);
            tipImage = (ImageView) view.findViewById(R.id.tip_image);
            tipTitleView = (TextView) view.findViewById(R.id.tip_title);
            tipLikeView = (TextView) view.findViewById(R.id.tip_like);
            tipCommentsView = (TextView) view.findViewById(R.id.tip_comment);
            tipSeeView = (TextView) view.findViewById(R.id.tip_see);
            likedView = (TextView) view.findViewById(R.id.like_view);
            replyView = (TextView) view.findViewById(R.id.reply_view);


            // The debug label is optional in the layouts, so setData checks it for null before
            // use.
            debugView = (TextView) findViewById(R.id.debug);

            headerImage.setOnClickListener(this);
            tipLayout.setOnClickListener(this);
            likedView.setOnClickListener(this);
            replyView.setOnClickListener(this);
            chatMore.setOnClickListener(this);

            // Red-tinted style: no title, and the button text colour is set through an ARGB int.
            bottomMenu = new BottomMenuBasicPopupWindow(getContext());
            bottomMenu.setTitleVisible(false);
            bottomMenu.setButtonTextColor(0xff0082fa);
        }

        LinearLayout photoLayout;
        ImageView tipImage;
        TextView tipTitleView;
        TextView tipLikeView;
        TextView tipCommentsView;
        TextView tipSeeView;

        View tipLayout;

        @Override
        public void setData(MessageData data) {
            // mData is assigned here only while it is still null; the rest of this method renders
            // from the data argument.
            if(mData == null){
                mData = data;
            }
            if(data == null ){
                return;
            }
            String content = data.getBody();
            if (!TextUtils.isEmpty(content)) {
                // Text containing '@' is treated as inline mentions and matched against the
                // many-user list. Otherwise a reply-user list, if present, is shown as a leading
                // mention.
                if(content.contains("@")){
                    showAtFriend(contentView, data.getReplyManyUserList(),content);
                }else{
                    if(data.getReplyUserList() != null ){
                        showShareFriends(contentView, data.getReplyUserList(), content);
                    }else{

                        contentView.setText(content);
                    }
                }
            } else {
                contentView.setText("");
            }


            // Runs before the rest of the bind so the like count and icon always reflect mData's
            // current vote state.
            updateLikeView();

            chatMore.setVisibility(View.VISIBLE);
            timeView.setText(TrusperUtils.dateConversion(data.getCreatedTime()));



            if(debugView != null){
                if(mData.isHidden()){
                    debugView.setText("Hidden");
                }else{
                    debugView.setText("");
                }
            }

            UserData userData = data.getUserData();
            if(userData != null){
                // Compares the poster's id with the logged-in user from TrusperUtils. A match
                // turns off the like, reply and block actions for this row.
                isMyself = userData.getUserId() == TrusperUtils.getUserInfo(mContext).getId();

                String name = userData.getFirstName();

                if(!TextUtils.isEmpty(name)){
                    ((BasicTextView)nameView).setText(name, 0, name.length(), new int[]{0}, 0, -1);
                }

                MediaIdentifier mediaIdentifier = userData.getMediaIdentifier();
                // An empty string is passed to Glide when there is no media, so the error drawable
                // (default head) is shown instead of a stale avatar.
                String img = "";
                if(mediaIdentifier != null){
                    img = mediaIdentifier.getThumbnailURL();
                }

                Glide.with(mContext).asBitmap().load(img).placeholder(R.drawable.tiplist_placeholder).error(R.drawable.defaulthead).into(headerImage);
            }else{
                isMyself = false;
            }

            MessageData attachMessageData= data.getAttachMessageData();
            if(attachMessageData != null){
                tipLayout.setVisibility(View.VISIBLE);
                tipSeeView.setText(TrusperUtils.numConvert(attachMessageData.getViewedNumber()));
                tipLikeView.setText(TrusperUtils.numConvert(attachMessageData.getLikedNumber()));
                tipCommentsView.setText(TrusperUtils.numConvert(attachMessageData.getCommentsNumber()));
                tipTitleView.setText(attachMessageData.getTitle());
                List<MediaIdentifier> mediaIdentifierList = attachMessageData.getMediaIdentifierList();
                if(mediaIdentifierList != null && mediaIdentifierList.size() >0){
                    String path = mediaIdentifierList.get(0).getThumbnailURL();
                    if(!TextUtils.isEmpty(path) && !path.startsWith("http")){
                        path = "file://" + path;
                    }
                    Glide.with(mContext)
                            .load(path)
                            .placeholder(R.drawable.no_image_placeholder)
                            .centerCrop()
                            .into(tipImage);
                }

            }else{
                tipLayout.setVisibility(View.GONE);
            }



            List<MediaIdentifier> mediaIdentifierList = data.getMediaIdentifierList();
            if(mediaIdentifierList != null){
                photoLayout.setVisibility(View.VISIBLE);
                // Recycled rows keep their old children, so the strip is emptied before one
                // PhotoModelView is added per media item.
                photoLayout.removeAllViews();

                for(int i = 0;i<mediaIdentifierList.size();i++){
                    PhotoModelView photoModelView = new PhotoModelView(mContext);
                    // The adapter is reached through the tag set in onCreateBasicViewHolder;
                    // without it the photo views get no vote map and text votes have no
                    // background.
                    if(itemView.getTag() instanceof  CommentsRecyclerAdapter){
                        photoModelView.setVoteTextPositionMap(((CommentsRecyclerAdapter)itemView.getTag()).getVoteTextPositionMap());
                    }
                    photoModelView.setData(data,i);
                    photoLayout.addView(photoModelView);
                }
            }else{
                photoLayout.setVisibility(View.GONE);
            }
        }

        private void updateLikeView(){
            // numConvert formats the count for display. The icon is the selected variant only when
            // the vote status is LIKES.
            likedView.setText(TrusperUtils.numConvert(mData.getLikedNumber()));
            if (VoteStatus.LIKES.equals(mData.getVoteStatusEnum())) {
                likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_like_icon_selected, 0, 0, 0);
            } else {
                likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_like_icon, 0, 0, 0);
            }
        }

        @Override
        public void onClick(View v) {
            if(v == headerImage){
                UserData userData = mData.getUserData();
                if(userData != null){
                    long uid = userData.getUserId();
                    if(isMyself){
                        IntentManager.User.viewMyProfile(mContext);
                    }else{
                        mContext.startActivity(new Intent(mContext,MarketPlaceOtherProfileActivity.class).putExtra(Constants.INTENT_USER_ID,uid));
                    }
                }
            }else if(v == tipLayout){
                if(mData.getAttachMessageData() != null){
                    // Opens the attached tip with empty extra text and the current context passed
                    // as its source.
                    IntentManager.Tip.view(mContext,mData.getAttachMessageData(),"",mContext,null);
                }
            }else if( v== likedView){
                // Stops here, and lets the helper handle the login prompt, when the user is not
                // signed in.
                if (MuselyHelper.loginIntercept( mContext,v)) {
                    return;
                }
                if(!isMyself){
                    // The like is applied to the local model first so the UI updates at once. For
                    // example, a liked comment with 5 likes becomes 4 with NO_VOTE, and isLike
                    // false is sent.
                    boolean isLike = false;
                    if(VoteStatus.LIKES.equals(mData.getVoteStatusEnum())) {
                        isLike = false;
                        mData.setLikedNumber(mData.getLikedNumber()-1);
                        mData.setVoteStatus(VoteStatus.NO_VOTE);
                    }else{
                        isLike = true;
                        mData.setLikedNumber(mData.getLikedNumber()+1);
                        mData.setVoteStatus(VoteStatus.LIKES);
                    }
                    updateLikeView();

                    if(callback != null){
                        // The host gets the message id, the new like state and the adapter
                        // position so it can sync with the server or roll back.
                        callback.like(mData.getMessageID(),isLike,getAdapterPosition());
                    }
                }
            }else if(v == chatMore){
                if (MuselyHelper.loginIntercept( mContext,v)) {
                    return;
                }

                UserData userData = mData.getUserData();
                if(userData == null){
                    return;
                }
                List<String> names = new ArrayList<>();
                List<String> tags = new ArrayList<>();



                // Labels and tags are added in pairs, so index i of names always matches index i
                // of tags.
                if(userData != null && !TextUtils.isEmpty(userData.getEmail())){
                    if(mData.isEditable() && !isMyself){
                        names.add("Copy Email");
                        tags.add(MENU_TAG_COPY);
                    }
                }

                // Edit needs both the editable flag and a post screen. Delete needs only the
                // editable flag, and hide needs the hideable flag.
                if(mData.isEditable() && isPostComment()){
                    names.add("Edit this Comment");
                    tags.add(MENU_TAG_EDIT);

                }

                if(mData.isEditable()){
                    names.add("Delete this Comment");
                    tags.add(MENU_TAG_DELETE);

                }

                if(mData.isHideable()){
                    // The label reflects the current state: a hidden comment offers "Unhide this
                    // Comment", a visible one "Hide this Comment".
                    names.add(String.format("%s this Comment",mData.isHidden()?"Unhide":"Hide"));
                    tags.add(MENU_TAG_HIDE);
                }

                // Reply and block appear only for other users' comments and use the poster's full
                // name in the label.
                if(!isMyself){
                    names.add("Reply "+userData.getFullName());
                    tags.add(MENU_TAG_REPLY);
                    names.add("Block "+userData.getFullName());
                    tags.add(MENU_TAG_BLOCK);

                }

                bottomMenu.setMenuItemsAndValues(names.toArray(new String[0]),tags.toArray(new String[0]));

               // The listener is set again on each open, so the lambda works with the userData and
               // mData of the current bind.
               bottomMenu.setMenuClickListener((view)->{
                   Object tag = view.getTag();

                   if(MENU_TAG_REPLY.equals(tag)){
                       if (userData != null) {
                           // Builds a mention prefix from a one-user list. For a user named Ann
                           // Lee, msg becomes "@Ann Lee," and is passed to the host's reply
                           // callback.
                           List<FriendModel> friendModels = new ArrayList<>();
                           FriendModel model = new FriendModel();
                           model.setUserId(userData.getUserId());
                           model.setName(userData.getFullName());
                           friendModels.add(model);
                           String msg = "";
                           for (int i = 0; i < friendModels.size(); i++) {
                               msg += "@"+ friendModels.get(i).getName()+",";
                           }

                           if(callback != null){
                               callback.reply(msg,getAdapterPosition());
                           }
                       }
                   }else if(MENU_TAG_COPY.equals(tag)){
                       if(userData != null){
                           String email = userData.getEmail();
                           if(!TextUtils.isEmpty(email)){
                               ShareManager.shareToCopyLink(getContext(),email,null);
                           }
                       }
                   }
                   else if(MENU_TAG_BLOCK.equals(tag)){
                       if(callback != null){
                           callback.block(userData,getAdapterPosition());
                       }
                   }else if(MENU_TAG_EDIT.equals(tag)){
                       // Edit, delete and hide are handed to the Activity when it implements
                       // EditCallback, so list updates stay with the screen that owns the data.
                       if(mContext instanceof EditCallback){
                           ((EditCallback)mContext).edit(mData);
                       }
                   }else if(MENU_TAG_DELETE.equals(tag)){

                       if(mContext instanceof EditCallback){
                           ((EditCallback)mContext).delete(mData);
                       }else if(mData != null && mData.getMessageID()>0){
                           // Skips the dialog if the context is no longer valid for showing one.
                           if (!TrusperUtils.isValid(getContext())) {
                               return;
                           }

                           CommonAlertDialog confirmDialog = new CommonAlertDialog(getContext());
                           confirmDialog.setTitle(getContext().getString(R.string.confirmatin));
                           confirmDialog.setContent(getContext().getString(R.string.del_helpout_message));
                           confirmDialog.setDialogMode(2);

                           confirmDialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                               @Override
                               public void onDialogButtonClickListener(int buttonType) {
                                   // Only the YES button starts the delete; any other button just
                                   // closes the dialog.
                                   if(buttonType == CommonAlertDialog.BUTTON_YES){
                                       TipsApiService api = ApiFactory.getTeapotApi(TipsApiService.class);
                                       api.deleteTipComment(mData.getMessageID()).enqueue(new BasicHttpResultResponseCallback(CommentViewHolder.this.getContext()){
                                           @Override
                                           public void onSucceed(HttpResponseResult result, Object data) {
                                               super.onSucceed(result, data);
                                               // After a successful delete the owning screen
                                               // reloads, using a method that differs between
                                               // CommentsActivity and VerticalTipDetailActivity;
                                               // other hosts are not refreshed.
                                               if(CommentViewHolder.this.getContext() instanceof  CommentsActivity){
                                                   ((CommentsActivity)CommentViewHolder.this.getContext()).refreshPage();
                                               }else if(CommentViewHolder.this.getContext() instanceof  VerticalTipDetailActivity){
                                                   ((VerticalTipDetailActivity)CommentViewHolder.this.getContext()).refreshComments();
                                               }
                                           }
                                       });
                                   }
                               }
                           });
                           confirmDialog.show();
                       }
                   }else if(MENU_TAG_HIDE.equals(tag)){
                       if(mContext instanceof EditCallback){
                           ((EditCallback)mContext).toggleHide(mData);
                       }
                   }

                   // Every menu choice, handled or not, closes the popup.
                   bottomMenu.dismiss();
               });

               // With no entries for this user and comment, the more button is hidden instead of
               // opening an empty sheet.
               if(!bottomMenu.hasMenus()){
                   chatMore.setVisibility(View.INVISIBLE);
                   return;
               }

               bottomMenu.showDialog(chatMore);


            }
        }

        private void showAtFriend(TextView tvMsgContent2, List<UserData> replyManyUserList, String content) {
            SpannableString ss = new SpannableString(content);

            if (replyManyUserList == null || replyManyUserList.size() < 1) {
                tvMsgContent2.setText(ss);
                return;
            }
            // The split puts the text before the first '@' at index 0, so matching starts at index
            // 1. For "@Ann Lee, hi @Bob" the parts are "", "Ann Lee, hi " and "Bob".
            String[] names = content.split("@");
            int offsetIndex = 0;
            for (int i = 1; i < names.length; i++) {

                for (int j = 0; j < replyManyUserList.size(); j++) {
                    UserData userData = replyManyUserList.get(j);
                    if (!TextUtils.isEmpty(userData.getFullName()) && names[i].startsWith(userData.getFullName())){

                        // Finds the next '@' after the last span. In the example above the first
                        // span covers 0 to 8, offsetIndex moves to 9, and the next '@' is found at
                        // 13, giving a span from 13 to 17.
                        offsetIndex = content.indexOf("@", offsetIndex);
                        if(offsetIndex < 0){
                            continue;
                        }
                        String name = "@" + userData.getFullName();
                        ss.setSpan(new AtClickSpan(mContext,userData.getUserId()), offsetIndex, offsetIndex + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Moves the offset one character past the name so the next search starts
                        // after this mention and its separator.
                        offsetIndex = offsetIndex + name.length()+1;

                    }
                }
            }
            tvMsgContent2.setText(ss);
            // The movement method is set again here so the spans respond to taps even where this
            // TextView has not yet been set up.
            tvMsgContent2.setMovementMethod(LinkMovementMethod.getInstance());

        }

        private void showShareFriends(TextView tvMsgContent2, List<UserData> replyUserList, String content) {

            SpannableString ss = new SpannableString(content);

            if (replyUserList == null || replyUserList.isEmpty()) {
                tvMsgContent2.setText(ss);
                return;
            }

            String name = "@" + replyUserList.get(0).getFullName();

            if (replyUserList.size() > 1) {
                name += "...";
            }else{
                name += " ";
            }
           ss = new SpannableString(name+content);


            // The span covers only the prefix, including its trailing space or ellipsis; tapping
            // it opens the first user's profile.
            ss.setSpan(new AtClickSpan(mContext,replyUserList.get(0).getUserId()), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMsgContent2.setText(ss);
            tvMsgContent2.setMovementMethod(LinkMovementMethod.getInstance());

        }
    };

    /**
     * A mention link that opens a user profile when tapped, drawn in a fixed colour and without an
     * underline.
     */
    public static class AtClickSpan extends ClickableSpan {

        private long id;
        private Context mContext;

        public AtClickSpan(Context context,long id) {
            this.id = id;
            mContext = context;
        }

        @Override
        public void onClick(View widget) {

            // Ids of zero or below are ignored, so a mention without a real user id does nothing
            // when tapped.
            if(id > 0){

                IntentManager.User.viewUserProfile(mContext,id);
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call applies the default link styling; the next lines then remove the
            // underline and set the colour.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setARGB(0xff, 0x2c, 0x86, 0xde);
        }


    }


    @Deprecated //需要去掉这个ViewHolder，和页面中用到他的地方
    public static class CommentInputViewHolder extends BasicViewHolder<MessageData>{
        CommentInputView commentInputView;

        public CommentInputViewHolder(View itemView){
            super(itemView);
        }

        public  CommentInputViewHolder setTextChangeCallback(final CommentInputView.TextChangeCallback callback) {
            // Assumes initView has already set commentInputView, since unlike setDiscussion this
            // call does not check for null.
            commentInputView.setTextChangeCallback(callback);
            return this;
        }

        public CommentInputViewHolder setDiscussion(boolean discussion) {
            if (commentInputView != null){
                commentInputView.setDiscussion(discussion);
            }
            return this;
        }

        @Override
        public void initView(View view) {
            // The item view itself is the CommentInputView, as created in createItemView for
            // TYPE_ITEM_INPUT.
            commentInputView = (CommentInputView) view;
            commentInputView.setSortLayoutVisible(false);
            EditText editText = commentInputView.getInputEditText();
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each edit is written back to the bound message's body, which setData later
                    // puts back into the input field.
                    if(mData != null){
                        mData.setBody(editable.toString());
                    }
                }
            });
            // Removing the default watcher and adding it back makes sure it is attached exactly
            // once and runs after the body-copy watcher.
            editText.removeTextChangedListener(commentInputView.getDefaultTextWatcher());
            editText.addTextChangedListener(commentInputView.getDefaultTextWatcher());

        }

        @Override
        public void setData(MessageData data) {
            if(data != null){
                // A null message leaves the current text unchanged; only the hint is refreshed.
                commentInputView.setText(data.getBody());
            }

            if(itemView.getTag() instanceof CommentsRecyclerAdapter){
               // Same hint rule as the adapter's inputTextChange: tips_detail_comment when the
               // adapter has more than one entry, bethefrist otherwise.
               if(((CommentsRecyclerAdapter)itemView.getTag()).getAdvanceCount() >1){
                   commentInputView.setTextHint(mContext.getResources().getString(R.string.tips_detail_comment));
               }else{
                   commentInputView.setTextHint(mContext.getResources().getString(R.string.bethefrist));
               }

            }
        }
    }

    /**
     * One media tile in a comment's strip. It shows either a photo with an optional caption, or a
     * coloured text-vote card, plus a 1-based number when the comment has several tiles.
     */
    public static class PhotoModelView extends BasicDataView<MediaIdentifier> {
        public PhotoModelView(Context context) {
            super(context);
            // The root layout is set in the constructor, so initView can look up its child views
            // before any data is bound.
            setRootView(R.layout.item_helpout_photo);
        }
        TextView number;
        TextView voteText;
        TextView captionText;
        private Map<String, Integer> voteTextPositionMap;
        public void setVoteTextPositionMap(Map<String, Integer> pMap){
            voteTextPositionMap = pMap;
        }
        ImageView photo;
        ProgressBar progress;
        ImageView voteButton;
        LinearLayout lineLayout;
        TextView voteNumber;

        @Override
        protected void initView() {
            number = (TextView) findViewById(R.id.item_helpout_photo_number);
            voteText = (TextView) findViewById(R.id.item_helpout_vote_text);
            captionText = (TextView) findViewById(R.id.item_add_image_caption);
            photo = (ImageView) findViewById(R.id.item_helpout_photo_icon);
            progress = (ProgressBar) findViewById(R.id.photo_vote_progress);
            voteButton = (ImageView) findViewById(R.id.photo_vote);
            lineLayout = (LinearLayout) findViewById(R.id.vote_number_layout);
            voteNumber = (TextView) findViewById(R.id.vote_number);
            // Only the photo is clickable; text-vote tiles hide it, so tapping them opens nothing.
            photo.setOnClickListener(this);
        }

        @Override
        protected void bindData(MediaIdentifier mediaIdentifier) {
            if("e".equals(mediaIdentifier.getlMediaClass())){ // 代表该媒体是text格式的
                photo.setVisibility(View.GONE);
                voteText.setVisibility(View.VISIBLE);
                voteText.setText(mediaIdentifier.getCaption());
                // Starts at 0, so a caption with no map entry clears the background through
                // setBackgroundResource(0).
                int drawable = 0;
                if(!TextUtils.isEmpty(mediaIdentifier.getCaption()) && voteTextPositionMap != null){
                    Integer position = voteTextPositionMap.get(mediaIdentifier.getCaption());
                    if (position != null){
                        // The caption's index picks one of five backgrounds in a cycle. For
                        // example, index 7 gives 7 % 5 = 2 and uses helpout_text_vote_3.
                        int p =position%5;
                        switch (p){
                            case 0:
                                drawable = R.drawable.helpout_text_vote_1;
                                break;
                            case 1:
                                drawable = R.drawable.helpout_text_vote_2;
                                break;
                            case 2:
                                drawable = R.drawable.helpout_text_vote_3;
                                break;
                            case 3:
                                drawable = R.drawable.helpout_text_vote_4;
                                break;
                            case 4:
                                drawable = R.drawable.helpout_text_vote_5;
                                break;
                        }
                    }
                }
                voteText.setBackgroundResource(drawable);
                // Text tiles use a white round badge with black digits so the number stands out on
                // the coloured card.
                number.setBackgroundResource(R.drawable.all_round_wihte_bg);
                number.setTextColor(Color.parseColor("#000000"));
                captionText.setVisibility(View.GONE);
            }else{ // 正常图片展示
                photo.setVisibility(View.VISIBLE);
                voteText.setVisibility(View.GONE);
                // Photo tiles use a half-transparent badge with white digits over the image.
                number.setBackgroundResource(R.drawable.round_half_tran);
                number.setTextColor(Color.parseColor("#ffffff"));
                String imageUrl = mediaIdentifier.getThumbnailURL();
                if(!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http")){
                    imageUrl = "file://" + imageUrl;
                }
                Glide.with(mContext)
                        .load(imageUrl)
                        .into(photo);

                // An empty caption hides the caption view; a non-empty one sets its text but
                // leaves its visibility as it was.
                if (!TextUtils.isEmpty(mediaIdentifier.getCaption())) {
                    captionText.setText(mediaIdentifier.getCaption());
                } else {
                    captionText.setVisibility(View.GONE);
                }
            }
        }

        MessageData messageData;
        /**
         * -1 means no media is bound; onClick checks for it before opening the browser.
         */
        int position = -1;

        public void setData(MessageData messageData, int position) {
            this.messageData = messageData;
            this.position = position;
            // The vote progress bar and vote button are always hidden; this tile is for viewing
            // only.
            progress.setVisibility(View.GONE);
            voteButton.setVisibility(View.GONE);
            List<MediaIdentifier> mediaIdentifierList;
            if(messageData!=null){

                mediaIdentifierList = messageData.getMediaIdentifierList();
                if(mediaIdentifierList!=null){
                    // Out-of-range positions bind nothing, leaving the tile empty instead of
                    // throwing.
                    if (position >=0 && position < mediaIdentifierList.size()) {
                        if (mediaIdentifierList.size() == 1) {
                            // A single media item gets no number; otherwise the badge shows
                            // position + 1, so index 0 shows "1".
                            number.setVisibility(View.GONE);
                        }else{
                            number.setVisibility(View.VISIBLE);
                            number.setText( (position +1)+"");
                        }

                        MediaIdentifier mediaIdentifier = mediaIdentifierList.get(position);
                        if(mediaIdentifier != null){
                            // Calls the base class's setData with the single media item, which
                            // leads to bindData above.
                            setData(mediaIdentifier);
                        }
                    }
                }
            }
        }
        @Override
        public void onClick(View v) {
            if (v == photo) {
                if (position != -1 && mData != null && messageData != null) {
                    // Opens the picture browser with the whole message so it can page through
                    // every media item, starting at this tile's index with this thumbnail's path
                    // and type 1.
                    mContext.startActivity(new Intent(mContext, PictuerBrowserActivity.class).putExtra("position", position).putExtra("medias", messageData).putExtra("path", mData.getThumbnailURL()).putExtra(Constants.TYPE, 1));
                }
            }
        }
    }


    /**
     * Events the host gets from comment rows. It extends the input view's text-change callback, so
     * the same object also receives input text changes.
     */
    public interface Callback extends CommentInputView.TextChangeCallback {
        /**
         * CID is the message id. isLikeOption is the new state after the optimistic local toggle,
         * and position is the adapter position at tap time.
         */
        void like(long CID,boolean isLikeOption,int position);
        void reply(String userNames,int position);
        void block(UserData userData,int position);
    }

    /**
     * Implemented by the hosting Activity, which is found by an instanceof check on the holder's
     * context, to handle edit, delete and hide/unhide of a comment.
     */
    public interface EditCallback{
        void edit(MessageData messageData);
        void delete(MessageData messageData);
        void toggleHide(MessageData messageData);
    }
}
