/*
 * Shows one tip as a feed card: an author header, a paged tip body with a dot indicator, up to
 * three comment rows, and like, follow, share, related and comment actions. bindData is the entry
 * point. It fills the views through setTipView and setCommentView, hands the tip to the like
 * helper, and builds the services and popup windows that the click handlers use later. onClick is
 * the one listener for the card's own views and for the rows of EditTipsPopupWindow, so every
 * action reads the messageData stored by bindData and must not run before it. Network replies come
 * back through Handler or listener callbacks, which hide the shared progress indicator and then
 * update icons, counts or the delete callback.
 */
package com.syvemex.truspertips.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.share.TipShareActivity;
import com.syvemex.truspertips.activity.tip.CommentsActivity;
import com.syvemex.truspertips.activity.tip.RelatedActivity;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.db.manager.TipRecordDBManager;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.TipLikeLogicHelper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.tip.BaseTipPageView;
import com.syvemex.truspertips.widget.custom.tip.TipPageFactory;
import com.syvemex.truspertips.widget.custom.tip.TipViewPager;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.EditTipsPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.EditVisibilityPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.LikeAndCollectionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.MoreOptionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PopupSaveTipHint;
import com.syvemex.truspertips.widget.popupWindows.SharePopupWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipSummaryView extends BasicDataView<ThreadData> {
    /**
     * Passed as the reason argument to putTipFavor when the user picks the see-fewer option in the
     * more-options popup.
     */
    private final static String REASON_KEY_SEE_FEWER = "d";
    /**
     * Lets the owning list learn that this card's tip was deleted on the server, so it can remove
     * or refresh the card; it fires only from the delete handler after a success response.
     */
    public interface DeleteTipCallback{
        public void deleteTipCallback();
    }

    private ImageView avatarImageView;
    private TextView userNameView;
    /**
     * Public because outside code may need the anchor; every popup on this card is also shown
     * anchored to it.
     */
    public View moreButton;

    private TipViewPager viewPager;
    private CustomIndicatorLayout indicatorLayout;

    private TextView addACommentView;
    private LinearLayout commentLayout;

    private ImageView likeIcon;
    private TextView likeButton;
    private ImageView followIcon;
    private TextView followButton;

    private ImageView shareIcon;
    private TextView   shareButton;
    private TextView   relatedTipButton;
    private View header;
    private View headerLine;
    private View likeView;
    private View followView;
    private View shareView;

    private int position;
    /**
     * Optional; the delete handler checks it for null, so a card without a callback still deletes
     * the tip but gives no notice.
     */
    private DeleteTipCallback callback;
    private SharedPreferences preferences;

    /**
     * The tip currently bound, stored by bindData; onClick, the popup listeners and the service
     * handlers all read this field rather than the argument of setTipView.
     */
    private MessageData messageData;
    /**
     * Mirrors whether the tip's author is already followed. setTipView sets it from the follow
     * status, and addFollow flips it only after the server reports success, so it chooses between
     * follow and unfollow on the next tap.
     */
    private boolean follow;
    /**
     * True when any image of the tip carries a product tag with a location; while true, the
     * edit-tip and edit-tags rows of the edit popup are hidden.
     */
    private boolean hasTaggedProduct;
    private Fragment fragment;
    private long userId;
    private SharePopupWindow sharePopupWindow;
    private TipsService reportService;
    private TipsService tipsService;
    private PopupSaveTipHint popupSaveTipHint;
    private String status = "";
    private String hintText = "";
    private MoreOptionPopupWindow moreOptionPopupWindow;
    private LikeAndCollectionPopupWindow likeAndCollectionPopupWindow;
    private EditTipsPopupWindow editTipsPopupWindow;
    private TipsService editVisibilityService;
    private TipsService deleteService;
    private EditVisibilityPopupWindow editVisibilityPopupWindow;

    private TipLikeLogicHelper mTipLikeLogicHelper;

    /**
     * Both constructors build the share popup before setRootView, so the field is non-null
     * whenever initView calls setSharedContentType on it.
     */
    public TipSummaryView(Context context) {
        super(context);
        sharePopupWindow = new SharePopupWindow(getContext());
        setRootView(R.layout.layout_tip_summary_view);
    }

    public TipSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharePopupWindow = new SharePopupWindow(getContext());
        setRootView(R.layout.layout_tip_summary_view);
    }

    public void setCallback(DeleteTipCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initView() {
        header = findViewById(R.id.header);
        headerLine = findViewById(R.id.header_line);
        avatarImageView = (ImageView) findViewById(R.id.avatar_image);
        userNameView = (TextView) findViewById(R.id.user_name);
        moreButton = findViewById(R.id.more_button);

        viewPager = (TipViewPager) findViewById(R.id.view_pager);
        indicatorLayout = (CustomIndicatorLayout) findViewById(R.id.indicator_layout);

        addACommentView = (TextView) findViewById(R.id.add_a_comment);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);

        likeButton = (TextView) findViewById(R.id.like_text);
        followButton = (TextView) findViewById(R.id.follow_text);
        shareButton = (TextView) findViewById(R.id.share_text);
        relatedTipButton = (TextView) findViewById(R.id.related);

        likeIcon = (ImageView) findViewById(R.id.like_icon);
        followIcon = (ImageView) findViewById(R.id.follow_icon);
        shareIcon = (ImageView) findViewById(R.id.share_icon);

        likeView = findViewById(R.id.like_view);
        followView = findViewById(R.id.follow_view);
        shareView = findViewById(R.id.share_view);

        ViewGroup viewPagerLayout = (ViewGroup) viewPager.getParent();
        DisplayMetrics outMetrics = getContext().getResources().getDisplayMetrics();
        // The pager's parent is made 1.2 times as tall as the screen is wide, so a 1080 px wide
        // screen gives a 1296 px tall tip area whatever the images are.
        viewPagerLayout.getLayoutParams().height = (int) (outMetrics.widthPixels*1.2);

        avatarImageView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        likeView.setOnClickListener(this);
        followView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        relatedTipButton.setOnClickListener(this);

        addACommentView.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        // Blocks focus for the comment rows so that the row container, not its children, takes the
        // tap and opens the comments screen.
        commentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        sharePopupWindow.setSharedContentType(0);

        //主要负责 tip 点赞的逻辑
        mTipLikeLogicHelper = new TipLikeLogicHelper(mContext) {
            @Override
            protected void shareTipToFB() {
                if(messageData!=null) {
                    sharePopupWindow.setShareMessageData(messageData);
                    sharePopupWindow.shareToFB();
                }
            }
        };
        // Each status change from the helper repaints the like icon and count through the same
        // method that setTipView uses, so both paths stay in step.
        mTipLikeLogicHelper.setFavoredStatusChangeLisener(new TipLikeLogicHelper.FavoredStatusChangeLisener() {
            @Override
            public void onStatusChanged(String status, int count) {
                updateLikeButtonUI(status, count);
            }
        });
    }

    @Override
    protected void bindData(ThreadData threadData) {
        if (threadData != null) {
            setTipView(threadData.getMessageData());
            setCommentView(threadData.getMessageDataList());
            // The like helper must get the same MessageData the card shows, or the like popup
            // would act on a stale tip.
            mTipLikeLogicHelper.setTip(threadData.getMessageData());


            tipsService = new TipsService(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                }

            });

            reportService = new TipsService(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                }

            });
            // Used by the visibility popup; any reply, success or not, hides the progress
            // indicator and closes that popup.
            editVisibilityService = new TipsService();
            editVisibilityService.setTipServiceListener(new TipsService.TipServiceListener() {
                @Override
                public void onDataback(int what, Object data) {
                    TrusperUtils.dismissProgress();
                    editVisibilityPopupWindow.dismiss();
                }
            });

            // Runs the delete request confirmed in the delete dialog. Only a success reply removes
            // the local tip record and notifies the callback, while the progress indicator is
            // hidden on every reply.
            deleteService = new TipsService(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if(msg.what == Constants.RESPONSE_SUCCESS)
                    {
                        // Reads the messageData field when the reply arrives, so it uses whatever
                        // tip is bound at that moment.
                        TipRecordDBManager.getManager().deleteTipRecordForTipID(messageData.getMessageID());
                        if (callback != null){
                            callback.deleteTipCallback();
                        }
                    }

                    TrusperUtils.dismissProgress();
                }
            });

            // When no user is stored, userId and preferences keep their earlier values.
            UserModel user = TrusperUtils.getUserInfo(getContext());
            if(null != user) {
                userId = user.getId();
                preferences = getContext().getSharedPreferences(user.getEmail(),
                        Context.MODE_PRIVATE);
            }
            // Stored after setTipView and setCommentView have run; those methods take the tip as
            // an argument or read mData, not this field.
            messageData = threadData.getMessageData();
            popupSaveTipHint = new PopupSaveTipHint(getContext());
            popupSaveTipHint.setShowAbove(false); //使气泡显示在moreButton的自顶部下方
            moreOptionPopupWindow = new MoreOptionPopupWindow(getContext(), "AbuseReasons");
            moreOptionPopupWindow
                    .setMoreOptionPopupWindowListener(new MoreOptionPopupWindow.MoreOptionPopupWindowListener() {

                        @Override
                        public void onBlock() {
                        }

                        // Sends a favor update with q set to 1 and the app locale under the
                        // see-fewer reason key, then closes the popup and shows a notice without a
                        // title.
                        @Override
                        public void onSeeFewerClick() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("q",1+"");
                            params.put("ltz", Constants.LOCALE);
                            tipsService.putTipFavor(params, messageData.getMessageID(),REASON_KEY_SEE_FEWER);
                            moreOptionPopupWindow.dismiss();
                            showMessageDialog(getResources().getString(R.string.chat_more_option_notice_see_fewer),
                                    false);
                        }

                        // Sends the chosen report text as a flag on the tip, closes the popup and
                        // shows a titled notice; the reply handler of reportService does nothing.
                        @Override
                        public void onSubmitClick(String report) {
                            reportService.postTipFlag(report,
                                    messageData.getMessageID());
                            moreOptionPopupWindow.dismiss();
                            showMessageDialog(
                                    getResources()
                                            .getString(
                                                    R.string.chat_more_option_notice_dialog_content_you_ve),
                                    true);
                        }

                        @Override
                        public void onReply() {
                        }

                        @Override
                        public void onDeleteClick() {

                        }

                        @Override
                        public void onEditClick() {

                        }
                    });


            // Every row of the edit popup reports to this view's onClick, which tells the rows
            // apart by their ids, such as layoutEditTip or layoutDeleteTip.
            editTipsPopupWindow = new EditTipsPopupWindow(getContext());
            editTipsPopupWindow.setEditTipClickListener(this);
            editTipsPopupWindow.setEditTagsClickListener(this);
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

            // The extra rows are shown only for values 0 or 1. For example, a reassignable tip
            // with hidden 1 and retip 0 shows reassign, unhide and mark, and any other value
            // leaves both rows of that pair in their default state.
            if(messageData.getReassignable() == 1) {
                editTipsPopupWindow.setReassignVisibility(View.VISIBLE);
                if(messageData.getHidden() == 0) {
                    editTipsPopupWindow.setHideVisibility(View.VISIBLE);
                } else if(messageData.getHidden() == 1) {
                    editTipsPopupWindow.setUnhideVisibility(View.VISIBLE);
                }
                if(messageData.getRetip() == 0) {
                    editTipsPopupWindow.setMarkVisibility(View.VISIBLE);
                } else if(messageData.getRetip() == 1){
                    editTipsPopupWindow.setUnmarkVisibility(View.VISIBLE);
                }
            }
            // Same pattern for featuring: featured 0 offers set-as-featured, 1 offers unset, and
            // the check runs whether or not the tip is reassignable.
            if(messageData.getFeaturable() == 1) {
                if(messageData.getFeatured() == 0) {
                    editTipsPopupWindow.setSetAsFeaturedVisibility(View.VISIBLE);
                } else if(messageData.getFeatured() == 1){
                    editTipsPopupWindow.setUnsetAsFeaturedVisibility(View.VISIBLE);
                }
            }
            editVisibilityPopupWindow = new EditVisibilityPopupWindow(getContext());
            editVisibilityPopupWindow.setData(editVisibilityService,messageData.getMessageID());

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_image:
            case R.id.user_name:
                UserData userData = messageData.getUserData();
                Intent intent = new Intent();
                if(userData != null) {
                    UserModel currentUser = TrusperUtils.getUserInfo(getContext());
                    // An author with a positive business flag and a non-empty business id opens
                    // the shop profile. Otherwise another user's profile opens, and tapping your
                    // own avatar or name does nothing.
                    if (userData.getBusinessFlag() > 0 && !TextUtils.isEmpty(userData.getBusinessId())) {
                        //click avatar and nickname in shop
                        intent.setClass(mContext, ShopProfileActivity.class);
                        intent.putExtra(Constants.INTENT_SHOP_ID, userData.getBusinessId());
                        mContext.startActivity(intent);
                    }
                    else if (currentUser == null || userData.getUserId() != currentUser.getId()){
                        Map<String,String> map = new HashMap<>();
                        map.put("User ID", "" + userData.getUserId());
                        map.put("From", "Top Tip");
                        GlobalAnalytics.getInstance().log("VIEW_USER_PROFILE", map);
                        IntentManager.User.viewUserProfile(getContext(), userData.getUserId());
                    }
                }
                break;
            case R.id.like_view:
                // loginIntercept returning true means it has taken over the tap, so the like flow
                // is skipped.
                if(MuselyHelper.loginIntercept(getContext(), v, "To like this Tip")) {
                    return;
                }
                likeBtnClick();
                break;
            case R.id.follow_view:
                UserData userData1 = messageData.getUserData();
                if(userData1 != null) {
                    if(MuselyHelper.loginIntercept(getContext(), v, "To follow a user")) {
                        return;
                    }
                    addFollow(userData1.getUserId());
                }
                break;
            case R.id.share_view:
                shareTip();
                break;
            case R.id.related:
                goToRelated();
                break;
            case R.id.add_a_comment:
            case R.id.comment_layout:
                intent = new Intent(getContext(), CommentsActivity.class);
                intent.putExtra("from", "Top Tip");
                // A very large tip is stored through BasicActivity.putLargeMessageData and only
                // the returned value goes into the intent under INTENT_TIP_KEY; smaller tips
                // travel whole under "messageData".
                if (messageData.isVeryVeryLarge()) {
                    intent.putExtra(Constants.INTENT_TIP_KEY, BasicActivity.putLargeMessageData(messageData));
                } else {
                    intent.putExtra("messageData", messageData);
                }
                getContext().startActivity(intent);
                break;
            case R.id.more_button:
                Map<String, String> map = new HashMap<>();
                map.put("From", "Top Tip");
                GlobalAnalytics.getInstance().log("CLICK_TIP_ACTION_BUTTON", map);
                // A modify value of 1 opens the owner's edit popup, with the two edit rows hidden
                // when the tip has a tagged product. Any other value opens the report popup, which
                // exists only after bindData.
                if(messageData.getModify() == 1) {
                    editTipsPopupWindow.setEditTipVisibility(hasTaggedProduct ? View.GONE : View.VISIBLE);
                    editTipsPopupWindow.setEditTagsVisibility(hasTaggedProduct ? View.GONE : View.VISIBLE);
                    editTipsPopupWindow.showDialog(moreButton);
                } else {
                    if (moreOptionPopupWindow != null) {
                        moreOptionPopupWindow.showDialog(moreButton, messageData, 1);
                    }
                }
                break;
            case R.id.layoutEditTags:
                editTipsPopupWindow.dismiss();
                if (null != messageData) {
                    IntentManager.Tip.addEditTipTags(getContext(), messageData.getMessageID(), messageData.getTagList());
                }
                break;
            case R.id.layoutEditTip:
                editTipsPopupWindow.dismiss();
                // From an Activity, the edit screen opens only after showCompleteTipDraftPopup
                // runs the Runnable; with any other Context the edit opens at once and that
                // Context is passed as the launcher.
                if (getContext() instanceof Activity){
                    final Activity activity = (Activity)getContext();
                    MuselyHelper.showCompleteTipDraftPopup(activity, new Runnable() {
                        @Override
                        public void run() {
                            IntentManager.Tip.edit(getContext(), messageData,
                                    messageData.isVTip(), activity, null, null);
                        }
                    });
                }else{
                    IntentManager.Tip.edit(getContext(), messageData,
                            messageData.isVTip(), getContext(), null, null);
                }
                break;
            case R.id.layoutWhoCanSee:
                editTipsPopupWindow.dismiss();
                editVisibilityPopupWindow.showDialog(moreButton);
                // Launch type -1 and the tip's isSpwd flag are set after showDialog, so the popup
                // is already shown when it receives them.
                editVisibilityPopupWindow.setLaunchType( -1,messageData.isSpwd());
                break;
            case R.id.layoutDeleteTip:
                // A tip with isSpwd set gets the delete warning text from app config; other tips
                // use the local string resource.
                String delete_content = messageData.isSpwd() ? AppConfigHelper.getAlertMsgForDeletingTip() :
                        getResources().getString(R.string.tip__delete_tip_prompt);

                final CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                dialog.setDisplayTitle(false);
                dialog.setContent(delete_content);
                dialog.setDialogMode(2);
                dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClickListener(int button) {
                        // Only the yes button starts deletion, and the result arrives in
                        // deleteService's handler; any other button does nothing here.
                        if(button == CommonAlertDialog.BUTTON_YES) {
                            deleteService.deleteTip(messageData.getMessageID());
                        }
                    }
                });
                dialog.show();
                break;

        }
    }

    /**
     * Paints the header, like, share and follow counts, then rebuilds the pager and its indicator.
     * It ignores null, and it reads the argument, not the messageData field, so it can be called
     * before that field is set.
     */
    public void setTipView(final MessageData messageData) {
        if (messageData != null) {
            UserData userData = messageData.getUserData();

            if(userData != null) {
                userNameView.setText(userData.getFullName());

                MediaIdentifier avatar = userData.getMediaIdentifier();
                // An author without a media identifier passes an empty url, and the loader handles
                // that with the header image options.
                String url = "";
                if (avatar != null) {
                    url = avatar.getThumbnailURL();
                }

                TaImageLoader.load2(avatarImageView.getContext(), url, avatarImageView,
                        TaImageLoader.getHeaderOptions());
            }
            updateLikeButtonUI(messageData.getFavoredStatus(), messageData.getFavoredNumber());
            shareButton.setText(TrusperUtils.numConvert(messageData.getSharedNumber()));

            if (userData != null) {
                // Follow status "fd" or "m" counts as already followed and shows the check icon;
                // any other value, including null, shows the plus icon and sets follow to false.
                if("fd".equals(userData.getFollowStatus()) ||
                    "m".equals(userData.getFollowStatus())) {
                    followIcon.setImageResource(R.drawable.coral_check);
                    follow = true;
                } else {
                    followIcon.setImageResource(R.drawable.teal_plus);
                    follow = false;
                }
                followButton.setText(TrusperUtils.numConvert(userData.getFollowedNum()));
            }

            // Runs before the pager is bound so that the flag is current before the more button
            // can open the edit popup.
            checkTaggedProduct(messageData);
            viewPager.setTip(messageData);
            // Clearing first stops listeners from piling up when the same view is bound again; the
            // pager's own default listener is added back before the analytics one.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(viewPager.getDefaultPageChangeListener());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int pageIndex) {
                    List<View> viewList = viewPager.getPageList();
                    // Indexes outside the page list are ignored. For pageIndex 2 the event logs
                    // "3" as the current page and moves the indicator to the third dot.
                    if(pageIndex>=0 && pageIndex < viewList.size()) {
                        Map<String, String> params = new HashMap<>();
                        params.put("TIP ID", messageData != null? String.valueOf(messageData.getMessageID()) : "");
                        params.put("Current Page Number", String.valueOf(pageIndex +1));
                        View tipPageView = viewList.get(pageIndex);
                        if(tipPageView instanceof BaseTipPageView){
                            int type = ((BaseTipPageView) tipPageView).getType();
                            params.put("Current Page Type", TipPageFactory.getPageTypeStr(type));
                        }
                        GlobalAnalytics.getInstance().log("SCROLL_TOP_TIP", params);
                        indicatorLayout.setSelected(pageIndex);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

            });

            // The dot count comes from the pager after setTip, so it matches the pages just built;
            // prepare is called last, after the count, cap and drawables are set.
            int number = viewPager.getPages();
            indicatorLayout.setMaxNumbers(15);
            indicatorLayout.setNum(number);
            indicatorLayout.setStateDrawable(new Pair<Drawable, Drawable>(getContext().getResources()
                    .getDrawable(R.drawable.black_dot), getContext().getResources()
                    .getDrawable(R.drawable.white_dot)));
            indicatorLayout.prepare();
        }
    }

    /**
     * Scans each image media item of class "p" for a nested tag of class "pr" with type "tp" or
     * "mp" and a non-null product location. The flag is reset on entry and stays false for a null
     * tip or an empty list.
     */
    private void checkTaggedProduct(MessageData messageData) {
        hasTaggedProduct = false;
        if(messageData != null) {
            List<MediaIdentifier> list = messageData.getMediaIdentifierList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    MediaIdentifier imageMediaIdentifier = list.get(i);
                    if (imageMediaIdentifier != null) {
                        String mediaClass = imageMediaIdentifier.getlMediaClass();
                        String mediaType = imageMediaIdentifier.getlMediaType();

                        // Once a tag is found, the remaining items are still visited but skip the
                        // inner scan, because the break below only leaves the inner loop.
                        if(! hasTaggedProduct){
                            if("p".equals(mediaClass) &&
                                    imageMediaIdentifier.isMediaTypeImage(mediaType)) {
                                List<MediaIdentifier> imageTagList = imageMediaIdentifier.getMediaIdentifierList();
                                if(imageTagList != null && imageTagList.size() > 0) {
                                    for (MediaIdentifier tagIdentifier : imageTagList) {
                                        String tagClass = tagIdentifier.getlMediaClass();
                                        String tagType = tagIdentifier.getlMediaType();
                                        if ("pr".equals(tagClass) &&
                                                ("tp".equals(tagType) ||
                                                        "mp".equals(tagType))) {
                                            if(null != tagIdentifier.getProductLocation()){
                                                hasTaggedProduct = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the comment total from the inherited mData rather than from the list, so mData must
     * already hold the bound thread. For a total of 5 the link reads "See all 5 comments"; for 3
     * or fewer it reads "Add a comment".
     */
    public void setCommentView(List<MessageData> messageDataList) {
        int commentsNumber = 0;
        if(mData.getMessageData() != null) {
            commentsNumber = mData.getMessageData().getCommentsNumber();
        }
        if (commentsNumber > 3) {
            addACommentView.setText(String.format("See all %d comments", commentsNumber));
        } else {
            addACommentView.setText("Add a comment");
        }
        // Old rows are removed first, so a rebind never adds to the rows of an earlier tip.
        commentLayout.removeAllViews();
        if (messageDataList != null && !messageDataList.isEmpty()) {
            // At most three rows are built, even when the list holds more comments.
            for (int i = 0; i < messageDataList.size() && i < 3; i++) {
                MessageData commentData = messageDataList.get(i);
                String commentContent = commentData.getBody();

                UserData userData = commentData.getUserData();
                String name = "";
                if(userData != null) {
                    name = userData.getFullName();
                    // A non-empty full name is replaced by first and last name joined with a
                    // space, with a missing part giving an empty string; an empty or null full
                    // name is kept as it is.
                    if(!TextUtils.isEmpty(name)) {
                        name = String.format("%s %s",
                                TextUtils.isEmpty(userData.getFirstName()) ? "" : userData.getFirstName(),
                                TextUtils.isEmpty(userData.getLastName()) ? "" : userData.getLastName());
                    }
                }

                OneRowCommentView commentView = new OneRowCommentView(getContext());
                // The row is made non-clickable so that taps go to commentLayout, which opens the
                // comments screen.
                commentView.getRootView().setClickable(false);
                commentView.setData(name, commentContent);
                commentLayout.addView(commentView);
            }
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Logs the tap and hands control to the like helper, anchored at the like view with a 20 dp
     * offset converted to pixels.
     */
    private void likeBtnClick() {
        HashMap<String ,String> map = new HashMap<>();
        map.put("Tip ID", "" + messageData.getMessageID());
        map.put("From", "Top Tip");
        GlobalAnalytics.getInstance().log("CLICK_LIKE_TIP_BUTTON", map);
        mTipLikeLogicHelper.show(likeView, TrusperUtils.dip2px(mContext, 20));
    }

    /**
     * Statuses "l" and "ls" show the selected icon, "s" the private icon, and anything else,
     * including null, the default icon; the count is always formatted by numConvert.
     */
    public void updateLikeButtonUI(String favoredStatus, int favoredNumber) {
        if ("l".equals(favoredStatus) || "ls".equals(favoredStatus)) {
            likeIcon.setImageResource(R.drawable.like_icon_selected);
        } else if ("s".equals(favoredStatus)) {
            likeIcon.setImageResource(R.drawable.private_like_icon);
        } else {
            likeIcon.setImageResource(R.drawable.teal_like);
        }
        likeButton.setText(TrusperUtils.numConvert(favoredNumber));
    }

    /**
     * Builds a short toast from a custom layout, centered vertically and stretched across the
     * width.
     */
    private void showToast(String content) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.toast_following_user, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(content);
        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setMargin(TrusperUtils.dip2px(getContext(), 20), 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Shows the progress indicator, then follows or unfollows based on the current follow flag.
     * Each handler hides the indicator on any reply but changes the icon, count and flag only on
     * success, so a failed request leaves the old state.
     */
    private void addFollow(final long userId) {
        TrusperUtils.showEmptyProgress(getContext());
        // Captured before the request so the handler updates the same author object even if the
        // tip is rebound meanwhile.
        final UserData userData = messageData.getUserData();
        if (!follow) {
            UserSafetyService service = new UserSafetyService(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    TrusperUtils.dismissProgress();

                    switch (msg.what) {
                        case Constants.RESPONSE_SUCCESS:
                            followIcon.setImageResource(R.drawable.coral_check);
                            // Local count changes by one without reloading, so 99 followers become
                            // 100 here, and 100 become 99 in the unfollow branch.
                            userData.setFollowedNum(userData.getFollowedNum() + 1);
                            followButton.setText(TrusperUtils.numConvert(userData.getFollowedNum()));
                            showToast("Now Following " + userData.getFullName());
                            follow = !follow;
                            break;
                        default:

                    }
                }

            });
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("User ID", "" + userId);
            hashMap.put("From", "Top Tip");
            GlobalAnalytics.getInstance().log("FOLLOW_USER", hashMap);
            // The second argument is 1 to follow and 0 in the unfollow branch below.
            service.postFollowFriendList(userId, 1);
        } else {

            UserSafetyService service = new UserSafetyService(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TrusperUtils.dismissProgress();
                    switch (msg.what) {
                        case Constants.RESPONSE_SUCCESS:
                            followIcon.setImageResource(R.drawable.teal_plus);
                            userData.setFollowedNum(userData.getFollowedNum() - 1);
                            followButton.setText(TrusperUtils.numConvert(userData.getFollowedNum()));
                            showToast("Now Unfollowing " + userData.getFullName());
                            follow = !follow;
                            break;
                        default:

                    }
                }

            });
            service.postFollowFriendList(userId, 0);
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("User ID", "" + userId);
            hashMap.put("From", "Top Tip");
            GlobalAnalytics.getInstance().log("UNFOLLOW_USER", hashMap);
        }
    }

    /**
     * Opens the share screen with the tip passed the same way as in the comments branch of
     * onClick. With a fragment set, the screen is started from it with request code 100 so the
     * result goes back to that fragment.
     */
    private void shareTip() {
        Map<String, String> map = new HashMap<>();
        map.put("Tip ID", "" + messageData.getMessageID());
        map.put("From", "Top Tip");
        GlobalAnalytics.getInstance().log("CLICK_SHARE_TIP_BUTTON", map);

        Intent intent = new Intent(getContext(), TipShareActivity.class);
        if (messageData != null && messageData.isVeryVeryLarge()) {
            intent.putExtra(Constants.INTENT_TIP_KEY, BasicActivity.putLargeMessageData(messageData));
        }
        else{
            intent.putExtra(Constants.INTENT_TIP, messageData);
        }
        if(fragment != null)
            fragment.startActivityForResult(intent, 100);
        else {
            getContext().startActivity(intent);
        }
    }

    /**
     * Passes only the tip id and the source label; the related screen loads its own data.
     */
    private void goToRelated(){
        Intent intent = new Intent();
        intent.setClass(getContext(), RelatedActivity.class);
        intent.putExtra("tipId", messageData.getMessageID());
        intent.putExtra("from", "Top Tip");
        getContext().startActivity(intent);

    }

    /**
     * Shows a one-button notice. A title is shown only when asked for, and every way of closing,
     * by button, dismiss or cancel, hides the progress indicator.
     */
    private void showMessageDialog(String content, boolean isDisplayTitle) {
        final CommonAlertDialog dlg = new CommonAlertDialog(getContext());
        if(isDisplayTitle)
            dlg.setTitle("Notice");
        else
            dlg.setDisplayTitle(isDisplayTitle);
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

    public TipViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Replaces only the reference; setTipView binds listeners and the indicator to whatever pager
     * this field holds at the time it runs.
     */
    public void setViewPager(TipViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Applies the same visibility to the header and the line under it, so they are always shown or
     * hidden together.
     */
    public void setHeaderVisibility(int visibility){
        header.setVisibility(visibility);
        headerLine.setVisibility(visibility);
    }
}
