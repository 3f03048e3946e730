/*
 * Builds a bottom share sheet that shows a grid of share targets from typeIds, removes the ones
 * whose apps are absent, and sends each tapped target through shareTo to a prepareSharingTo
 * method. Each of those methods either hands the shared strings to ShareManager with the common
 * callback or starts a sub-activity whose result comes back in onActivityResult. The fields
 * shareImageLink, shareLink, shareMesssage and the others are filled by subclasses, which also
 * override the empty hooks log, shareBonjour and shareToFriend. The grid's list is shared with the
 * adapter and mutated in place: the friends sub-menu swaps its contents out to a backup list and
 * restores them, and the mode field keeps autoFitOrientation from undoing that layout on rotation.
 */
package com.syvemex.truspertips.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.EditTextBasicActivity;
import com.syvemex.truspertips.activity.login.LoginPopupActivity;
import com.syvemex.truspertips.activity.tip.FriendActivity;
import com.syvemex.truspertips.activity.tip.ShareMessageActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.FriendModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.ShareToType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.utils.share.ShareManager;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BasicShareActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * decide how to use each returned result.
     */
    public static final int SHARE_TO_ALL_FRIENDS_REQUEST_CODE = 1000;
    public static final int SHARE_TO_INDIVIDUALS_REQUEST_CODE = 1001;
    public static final int SHARE_TO_AS_MUSE = 1003;
    protected static final String DEFAULT_SHARE_IMAGE_LINK = "https://media.app-share.example/t/app_share.jpg";

    /**
     * Default order of the grid; initData only builds entries from this array when
     * shareIconDataList is still empty, so a subclass can replace the array or fill the list
     * first.
     */
    protected ShareToType[] typeIds = {ShareToType.SHARE_TO_FB, ShareToType.SHARE_TO_PINTEREST,
            ShareToType.SHARE_TO_TWITTER, ShareToType.SHARE_TO_FB_MESSENGER, ShareToType.SHARE_TO_INSTAGRAM,
            ShareToType.SHARE_TO_EMAIL, ShareToType.SHARE_TO_MESSAGE, ShareToType.SHARE_TO_FRIENDS, ShareToType.SHARE_TO_GROUPS,
            ShareToType.SHARE_TO_COPYLINK, ShareToType.SHARE_TO_MORE};

    protected Context mContext;
    protected LinearLayout popLayout;
    protected View transparentDismissArea;
    protected RecyclerView recyclerView;
    protected Button cancel;
    protected ShareAdapter shareAdapter;
    protected GridLayoutManager gridLayoutManager;
    protected TextView title;
    protected TextView subtitle;
    protected ImageView dismissIcon;
    protected View titleBar;
    /**
     * This is the same List instance given to ShareAdapter, so adding, removing or clearing
     * entries here changes what the grid shows once it is notified or the adapter is reassigned.
     */
    protected List<ShareIconData> shareIconDataList;
    /**
     * Holds the full target list while the friends sub-menu has replaced it, and is emptied again
     * on restore.
     */
    protected List<ShareIconData> backupShareIconDataList;
    /**
     * When true, the dismiss controls step back to the full grid instead of closing the sheet.
     */
    protected boolean isShowingShareToFriendView = false;
    /**
     * Last requested target, kept so the muse popup's result can replay it through shareTo.
     */
    protected ShareToType mShareToType;

    protected View shareInfoLayout;
    protected ImageView shareInfoImageView;
    protected View videoTipPlayIcon;
    protected TextView shareInfoLabel;
    protected TextView shareInfoTitleView;
    protected TextView shareInfoExtraView;
    protected String shareImageLink;
    protected String shareVideoLink;
    protected String shareTitle;
    protected String shareEmailSubject;
    protected String shareEmailBody;
    protected String shareLink;
    protected String shareMesssage;
    protected String shareMesssageWithLink;
    protected String shareDescription;
    protected boolean isReportSharing;
    /**
     * The first flag asks for the muse popup; the second stops shareTo from showing it again while
     * the popup, or the replay after it, is in progress.
     */
    protected boolean shouldShowShareAsMusePopup;
    protected boolean showedShareAsMusePopup;
    /**
     * When set, its product lines are appended to the Facebook description after the user edits
     * the message.
     */
    protected MessageData videoMessageData;

    /**
     * Copies of the values passed to setResult, written under the instance lock in setShareResult.
     */
    protected int mResultCode;
    protected Intent mResultData;

    /**
     * Passed to every ShareManager call, so any share flow that reports onFinish closes the sheet.
     */
    protected ShareManager.Callback callback = new ShareManager.SimpleCallback() {
        @Override
        public void onSucceed(ShareToType type, Object extra, Object helper) {

        }

        @Override
        public void onFinish(ShareToType type, Object extra, Object helper) {
            BasicShareActivity.this.finish();
        }
    };

    /**
     * 0 is the normal grid and 1 the two-entry friends sub-menu; autoFitOrientation only changes
     * the layout manager in mode 0.
     */
    protected int mode;
    /**
     * Created with the activity, so it is bound to the looper of the thread that constructed it.
     */
    public Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view and window size are set before super.onCreate runs, so both are in
        // place before the superclass's creation logic.
        setLayout();
        mContext = this;
        fitWindowSize();
        super.onCreate(savedInstanceState);
    }

    /**
     * Stretches the window to the display's pixel size; it runs again on configuration change
     * because width and height trade places on rotation.
     */
    protected void fitWindowSize() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);
        lp.height = d.heightPixels;
        lp.width = d.widthPixels;
        getWindow().setAttributes(lp);
    }

    protected void setLayout() {
        setContentView(R.layout.activity_basic_share);
    }

    @Override
    protected void initView() {
        // Must run before initData and setEvent, which dereference recyclerView, dismissIcon,
        // cancel and the other views found here.
        popLayout = (LinearLayout) findViewById(R.id.popup_share_layout);
        transparentDismissArea = findViewById(R.id.transparent_dismiss_area);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        dismissIcon = (ImageView) findViewById(R.id.dismiss_icon);
        cancel = (Button) findViewById(R.id.share_cancel);
        title = (TextView) findViewById(R.id.share_title);
        subtitle = (TextView) findViewById(R.id.share_subtitle);
        titleBar = findViewById(R.id.title_bar);
        shareInfoLayout = findViewById(R.id.share_info_layout);
        videoTipPlayIcon = findViewById(R.id.video_tip_play);
        shareInfoImageView = (ImageView) findViewById(R.id.share_info_image);
        shareInfoLabel = (TextView) findViewById(R.id.share_info_label);
        shareInfoTitleView = (TextView) findViewById(R.id.share_info_title);
        shareInfoExtraView = (TextView) findViewById(R.id.share_info_extra);
    }

    @Override
    protected void initData() {
        if (shareIconDataList == null) {
            shareIconDataList = new ArrayList<>();
        }
        // A prefilled list is kept as is; otherwise one entry per typeIds element is built with
        // its icon and localized text.
        if (shareIconDataList.isEmpty()) {
            for (int i = 0; i < typeIds.length; i++) {
                shareIconDataList.add(new ShareIconData(typeIds[i], typeIds[i].iconId, getString(typeIds[i].textId)));
            }
        }
        // Without a subclass-supplied image, the app's configured share image is used.
        if (TextUtils.isEmpty(shareImageLink)) {
            shareImageLink = AppConfigHelper.getAppShareImage();
        }
        // The adapter wraps shareIconDataList itself, so each setInvisible below removes the entry
        // from that list, and a later backup copies the already-reduced list.
        shareAdapter = new ShareAdapter(mContext, shareIconDataList);
        // Each missing app removes its target; with all 11 defaults and none of Messenger,
        // Instagram or Pinterest installed, 8 entries remain, which in portrait fill rows of 3, 3
        // and 2.
        if (!TaFacebookUtils.hasMessengerInstalled(getContext())) {
            shareAdapter.setInvisible(ShareToType.SHARE_TO_FB_MESSENGER);
        }

        if (!ShareManager.hasInstagramInstalled(getContext())) {
            shareAdapter.setInvisible(ShareToType.SHARE_TO_INSTAGRAM);
        }

        if (!ShareManager.hasPinterestInstalled(getContext())) {
            shareAdapter.setInvisible(ShareToType.SHARE_TO_PINTEREST);
        }
        // Starts as three columns scrolling vertically; autoFitOrientation right after switches to
        // one horizontal row in landscape.
        gridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(shareAdapter);
        // Spacing of 20dp, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(mContext, 20)));
        autoFitOrientation();
    }

    /**
     * Swaps the grid between the full target list and the two friend options, animating the panel,
     * and sets mode so rotation keeps the right layout; hiding restores from the backup, so it
     * must follow a matching show, which onClick ensures by checking isShowingShareToFriendView.
     */
    public void showShareToFriendsView(boolean show) {
        if (backupShareIconDataList == null) {
            backupShareIconDataList = new ArrayList<>();
        }
        // A second show would copy the two friend entries over the backup and lose the original
        // targets.
        if (show && isShowingShareToFriendView) {
            return;
        }

        if (show) {
            //添加分享给好友的view
            mode = 1;
            popLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom));
            isShowingShareToFriendView = true;
            // Snapshot of the current targets before the list is replaced in place.
            backupShareIconDataList.clear();
            backupShareIconDataList.addAll(shareIconDataList);
            shareIconDataList.clear();
            shareIconDataList.add(new ShareIconData(ShareToType.SHARE_TO_ALL_FRIENDS, ShareToType.SHARE_TO_ALL_FRIENDS.iconId,
                    getString(ShareToType.SHARE_TO_ALL_FRIENDS.textId)));
            shareIconDataList.add(new ShareIconData(ShareToType.SHARE_TO_INDIVIDUALS, ShareToType.SHARE_TO_INDIVIDUALS.iconId,
                    getString(ShareToType.SHARE_TO_INDIVIDUALS.textId)));
            // Two columns for the two entries; reassigning the adapter makes the RecyclerView drop
            // its views and rebind from the changed list.
            gridLayoutManager.setSpanCount(2);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setAdapter(shareAdapter);
            popLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom));

        } else {
            mode = 0;//恢复默认显示

            popLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom));
            isShowingShareToFriendView = false;
            //恢复原来的分享方式
            shareIconDataList.clear();
            // The saved targets go back into the same list instance the adapter holds.
            shareIconDataList.addAll(backupShareIconDataList);
            backupShareIconDataList.clear();
            shareAdapter.notifyDataSetChanged();
            // With mode back to 0, this restores the orientation layout and reassigns the adapter.
            autoFitOrientation();
            popLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom));
        }
    }

    @Override
    protected void setEvent() {
        dismissIcon.setOnClickListener(this);
        cancel.setOnClickListener(this);
        transparentDismissArea.setOnClickListener(this);
        shareAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is checked against the current list because the list is swapped in
                // place between the full grid and the friend options.
                if (position >= 0 && position < shareIconDataList.size()) {
                    prepareShareTo(shareIconDataList.get(position).type);
                }
            }
        });
        // Debug-only long-press style hooks: one runs the shareBonjour hook, the other runs an
        // authenticated Pinterest share with the current fields.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug((shareInfoLayout == null ? subtitle : shareInfoLayout), view -> shareBonjour(), "Local share");
            DebugTools.setViewDebug(cancel, view -> ShareManager.shareToPinterestWithAuthenticated(getActivity(), shareMesssage, shareImageLink, shareLink, callback), "Debug share");
        }
    }

    /**
     * Indirection so subclasses can act before a target is shared; the base version shares
     * directly.
     */
    protected void prepareShareTo(ShareToType shareType) {
        shareTo(shareType);
    }

    public void shareTo(final ShareToType type) {
        if (type == null) {
            return;
        }
        this.mShareToType = type;
        // The popup is skipped for Friends and Copy link; for any other target it is shown once
        // and shareTo returns, e.g. tapping Twitter opens the popup, and on OK onActivityResult
        // calls shareTo(Twitter) again while showedShareAsMusePopup is still true, so this time it
        // falls through to the switch.
        if (shouldShowShareAsMusePopup && !showedShareAsMusePopup && !ShareToType.SHARE_TO_FRIENDS.equals(mShareToType) &&
                !ShareToType.SHARE_TO_COPYLINK.equals(mShareToType)) {
            showedShareAsMusePopup = true;
            startActivityForResult(new Intent(getActivity(), ShareProductAsMusePopupActivity.class).putExtra("shareToInstagram",
                    ShareToType.SHARE_TO_INSTAGRAM.equals(mShareToType)), SHARE_TO_AS_MUSE);
            return;
        }
        // Runs after the popup gate, so only attempts that go on to the switch reach this hook.
        log(type);
        switch (type) {
            case SHARE_TO_EMAIL:
                prepareSharingToEmail();
                break;
            case SHARE_TO_MESSAGE:
                prepareSharingToMessage();
                break;
            case SHARE_TO_FRIENDS:
                // Friends and Groups proceed only when loginIntercept returns false.
                if (!MuselyHelper.loginIntercept(getContext(), true, null)) {
                    prepareSharingToFriends();
                }
                break;
            case SHARE_TO_GROUPS:
                if (!MuselyHelper.loginIntercept(getContext(), true, null)) {
                    prepareSharingToGroups();
                }
                break;
            case SHARE_TO_ALL_FRIENDS:
                prepareSharingToAllFriends();
                break;
            case SHARE_TO_INDIVIDUALS:
                prepareSharingToIndividuals();
                break;
            case SHARE_TO_FB:
                // Without a Facebook session, a dialog offers login: an anonymous user is sent to
                // the login popup with autoLogin "f", while others log in to Facebook and retry
                // the share only if the session then exists.
                if (TaFacebookUtils.getInstance().isLoggedIn()) {
                    prepareSharingToFaceBook();
                } else {
                    TrusperUtils.getChooseDialog(getContext(),
                            "Share", "Would you like to login to FB?", "Cancel", "Yes",
                            null, new Runnable() {
                                @Override
                                public void run() {
                                    if (MuselyHelper.isAnonymousUser()) {
                                        startActivity(new Intent(getContext(), LoginPopupActivity.class).putExtra("autoLogin", "f"));
                                    } else {
                                        TaFacebookUtils.getInstance().login(getActivity(), new BasicHttpResponseHandler() {
                                            @Override
                                            public void onSucceed(HttpResponseResult result, Object data) {
                                                if (TaFacebookUtils.getInstance().isLoggedIn()) {
                                                    prepareSharingToFaceBook();
                                                }
                                            }
                                        });
                                    }
                                }
                            }).show();
                }
                break;
            case SHARE_TO_PINTEREST:
                prepareSharingToPinterest();
                break;
            case SHARE_TO_INSTAGRAM:
                prepareSharingToInstagram();
                break;
            case SHARE_TO_FB_MESSENGER:
                prepareSharingToFacebookMessenger();
                break;
            case SHARE_TO_TWITTER:
                prepareSharingToTwitter();
                break;
            case SHARE_TO_MORE:
                prepareSharingToOther();
                break;
            case SHARE_TO_COPYLINK:
                prepareSharingToCopyLink();
                break;
            default:
                break;
        }
    }

    protected void log(ShareToType type) {

    }

    /**
     * Groups are not shared here: the target's ordinal is returned to the caller under
     * Constants.TYPE and the sheet closes.
     */
    protected void prepareSharingToGroups() {
        Intent data = new Intent();
        data.putExtra(Constants.TYPE, ShareToType.SHARE_TO_GROUPS.ordinal());
        setShareResult(RESULT_OK, data);
        finish();
    }

    private void prepareSharingToFriends() {
        showShareToFriendsView(true);
    }

    /**
     * All three dismiss controls share one rule: leave the friends sub-menu first, otherwise close
     * the sheet.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dismiss_icon:
            case R.id.transparent_dismiss_area:
            case R.id.share_cancel:
                if (isShowingShareToFriendView) {
                    showShareToFriendsView(false);
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * With no description yet, an editor opens with the message prefilled and a 300-character
     * limit; its result sets shareDescription and calls back here, which then shares to Facebook.
     */
    protected void prepareSharingToFaceBook() {
        if (TextUtils.isEmpty(shareDescription)) {
            Intent i = new Intent(getActivity(), EditTextBasicActivity.class);
            i.putExtra(Constants.INTENT_TEXT_CONTENT, shareMesssage);
            i.putExtra(Constants.INTENT_TITLE_TEXT, "Add a message");
            i.putExtra(Constants.INTENT_TITLE_RIGHT_BUTTON_TEXT, "Share");
            i.putExtra(Constants.INTENT_TEXT_NUMBER_LIMIT, 300);
            startActivityForResult(i, Constants.EDIT_TEXT_WITH_DATA);
        } else {
            ShareManager.shareToFacebook(mContext, shareTitle, shareImageLink, shareDescription, shareLink, callback);
        }
    }

    protected void prepareSharingToTwitter() {
        ShareManager.shareToTwitter(getActivity(), shareMesssage, shareImageLink, shareLink, callback);
    }

    protected void prepareSharingToPinterest() {
        ShareManager.shareToPinterest(getActivity(), shareImageLink, shareMesssage, shareLink, callback);
    }

    protected void prepareSharingToFacebookMessenger() {
        // Unlike Facebook, Messenger is shared with shareDescription as it stands, without the
        // editor step.
        ShareManager.shareToFacebookMessenger(mContext, shareTitle, shareImageLink, shareDescription, shareLink, callback);
    }

    /**
     * A video link takes priority; the image link is the fallback, and with neither, a toast is
     * shown and nothing is shared.
     */
    protected void prepareSharingToInstagram() {
        String mediaUrl = shareVideoLink;
        boolean isVideo = true;
        if (TextUtils.isEmpty(mediaUrl)) {
            mediaUrl = shareImageLink;
            isVideo = false;
        }
        if (TextUtils.isEmpty(mediaUrl)) {
            TrusperUtils.showToast("No media data to share.");
            return;
        }
        ShareManager.shareToInstagramWithPermission(mContext, isVideo, mediaUrl, callback);
    }

    protected void prepareSharingToEmail() {
        ShareManager.shareToEmail(mContext, shareEmailSubject, shareEmailBody, callback);
    }

    protected void prepareSharingToMessage() {
        ShareManager.shareToMessage(mContext, shareMesssageWithLink, callback);
    }

    protected void prepareSharingToCopyLink() {
        ShareManager.shareToCopyLink(mContext, shareLink, callback);
    }

    protected void prepareSharingToOther() {
        ShareManager.shareToOthers(mContext, shareTitle, shareLink, callback);
    }

    /**
     * The all-friends screen gets isall true, tipId -1 and type -1; its chosen friends and comment
     * come back under request code 1000.
     */
    protected void prepareSharingToAllFriends() {
        Intent data = new Intent();
        data.setClass(getActivity(), ShareMessageActivity.class);
        data.putExtra("isall", true);
        data.putExtra("tipId", -1L);
        data.putExtra(Constants.INTENT_TEXT, shareMesssage);
        data.putExtra(Constants.TYPE, -1);
        startActivityForResult(data, SHARE_TO_ALL_FRIENDS_REQUEST_CODE);
    }

    /**
     * Same extras as the all-friends path minus isall, opening the friend picker; results come
     * back under request code 1001.
     */
    protected void prepareSharingToIndividuals() {
        Intent data = new Intent();
        data.setClass(getActivity(), FriendActivity.class);
        data.putExtra("tipId", -1L);
        data.putExtra(Constants.TYPE, -1);
        data.putExtra(Constants.INTENT_TEXT, shareMesssage);
        startActivityForResult(data, SHARE_TO_INDIVIDUALS_REQUEST_CODE);
    }

    /**
     * Hook for subclasses, reached only from the debug tool set in setEvent.
     */
    protected void shareBonjour() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any pending progress indicator is dismissed whatever result arrives.
        TrusperUtils.dismissProgress();
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SHARE_TO_ALL_FRIENDS_REQUEST_CODE || requestCode == SHARE_TO_INDIVIDUALS_REQUEST_CODE) {
                if (null != data) {
                    // 获取到选中需要发送的好友
                    List<FriendModel> friends = data.getParcelableArrayListExtra(Constants.ACTION_FRIEND);
                    // Joins user ids with commas and trims the last one, e.g. ids 7 and 9 give
                    // "7,9," then "7,9"; with no friends the string is empty.
                    StringBuilder stringBuilder = new StringBuilder();
                    if (null != friends && !friends.isEmpty()) {
                        for (FriendModel friend : friends) {
                            stringBuilder.append(friend.getUserId()).append(",");
                        }
                    }
                    // 评论
                    String comment = data.getStringExtra(Constants.ACTION_COMMENT);
                    shareToFriend(stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "", comment);
                }
            } else if (requestCode == Constants.EDIT_TEXT_WITH_DATA) {
                // A non-empty edited text replaces shareDescription; an empty one leaves it
                // unchanged, so without product lines the editor opens again from
                // prepareSharingToFaceBook.
                if (null != data) {
                    String share = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                    if (!TextUtils.isEmpty(share)) {
                        shareDescription = share;
                    }
                }
                // Each product whose S3 and S5 are both non-empty adds one line "Get <S3> here:
                // <S5>", e.g. one such product turns "Hi" into "Hi\nGet A here: B\n"; the newline
                // before productLines is added even when no product qualifies.
                if (null != videoMessageData) {
                    List<MediaIdentifier> products = videoMessageData.getAllProductsMedia();
                    if (null != products && products.size() > 0) {
                        String productLines = "";
                        for (MediaIdentifier mediaIdentifier : products) {
                            if (mediaIdentifier.getAssetProductData() != null) {
                                if (!TextUtils.isEmpty(mediaIdentifier.getAssetProductData().getS5()) && !TextUtils.isEmpty(mediaIdentifier.getAssetProductData().getS3())) {
                                    productLines = productLines + String.format("Get %s here: %s\n", mediaIdentifier.getAssetProductData().getS3(), mediaIdentifier.getAssetProductData().getS5());
                                }
                            }
                        }
                        shareDescription = shareDescription + "\n" + productLines;
                    }
                }
                prepareSharingToFaceBook();
            } else if (requestCode == SHARE_TO_AS_MUSE) {
                if (null != mShareToType) {
                    // The replay runs before the flag is reset, so it passes the popup gate in
                    // shareTo instead of reopening the popup.
                    shareTo(mShareToType);
                }
                showedShareAsMusePopup = false;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the muse popup keeps the sheet open without sharing; cancelling any other
            // sub-activity closes the sheet, and other result codes are ignored.
            if (requestCode == SHARE_TO_AS_MUSE) {
                showedShareAsMusePopup = false;
            } else {
                finish();
            }
        }
    }

    /**
     * Hook for subclasses, receiving the comma-joined user ids (possibly empty) and the comment
     * from the friend screens.
     */
    protected void shareToFriend(String friendIds, String comment) {

    }

    /**
     * One grid entry: target type, icon resource and label; the no-arg constructor leaves type
     * null.
     */
    public static class ShareIconData implements Serializable {

        public ShareToType type;
        public int iconId;
        public String text;

        public ShareIconData() {
            iconId = 0;
            text = "";
        }

        public ShareIconData(ShareToType type, int iconId, String text) {
            this.type = type;
            this.iconId = iconId;
            this.text = text;
        }

        public static ShareIconData toShareIconData(Context context, ShareToType type) {
            return new ShareIconData(type, type.iconId, context.getString(type.textId));
        }
    }

    /**
     * Grid adapter over ShareIconData whose helpers edit the list it was given, which in this
     * activity is shareIconDataList.
     */
    public static class ShareAdapter extends BasicAdvancedAdapter<ShareIconData> {

        public ShareAdapter(Context context, List<ShareIconData> data) {
            super(context, data);
        }

        /**
         * Removes the first entry with this type and refreshes; an absent type changes nothing.
         * Inside the loop data names the element, while after it data is the adapter's list again.
         */
        public void setInvisible(ShareToType type) {
            if (data != null) {
                ShareIconData need = null;
                for (ShareIconData data : data) {
                    if (data.type == type) {
                        need = data;
                        break;
                    }
                }
                if (need != null) {
                    data.remove(need);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Updates the label of the first entry with this type and refreshes just that item.
         */
        public void setTypeText(ShareToType type, String text) {
            if (data != null) {
                for (ShareIconData data : data) {
                    if (data.type == type) {
                        data.text = text;
                        notifyItemChanged(data);
                        break;
                    }
                }

            }
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_share, null);
        }

        @Override
        protected BasicViewHolder<ShareIconData> onCreateBasicViewHolder(View itemView, int viewType) {
            return new BasicViewHolder<ShareIconData>(itemView) {
                ImageView image;
                TextView tv;

                @Override
                public void initView(View itemView) {
                    image = (ImageView) itemView.findViewById(R.id.image);
                    tv = (TextView) itemView.findViewById(R.id.text);
                }

                @Override
                public void setData(ShareIconData data) {
                    super.setData(data);
                    if (data != null) {
                        image.setImageResource(data.iconId);
                        tv.setText(data.text);
                        tv.setVisibility(View.VISIBLE);
                        // Labels are hidden in landscape, where the grid is a single horizontal
                        // row, and only when mContext is a BasicShareActivity.
                        if (mContext instanceof BasicShareActivity) {
                            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                tv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * The values are stored under the instance lock before being passed to setResult.
     */
    protected void setShareResult(int resultCode, Intent data) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = data;
        }
        setResult(resultCode, data);
    }

    /**
     * When the activity handles the change itself, the window is re-stretched to the new size and
     * the grid re-laid out.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fitWindowSize();
        autoFitOrientation();
    }

    /**
     * In mode 0, portrait gives three vertical columns and landscape one horizontal row; mode 1
     * keeps its two columns. The dismiss icon and cancel button swap in every mode, and
     * reassigning the adapter rebinds items so setData shows or hides labels for the new
     * orientation.
     */
    protected void autoFitOrientation() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏一行三个
            if (mode == 0) {
                gridLayoutManager.setSpanCount(3);
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏一行横向滑动
            if (mode == 0) {
                gridLayoutManager.setSpanCount(1);
                gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
            }
        }

        //  横屏 dismissIcon 显示 cancel 隐藏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismissIcon.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dismissIcon.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
        }

        recyclerView.setAdapter(shareAdapter);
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
     * Calls the superclass finish directly, skipping any finish override in subclasses.
     */
    public void finishInstantly() {
        super.finish();
    }

    /**
     * While not finishing, a success dialog is shown and its button dismisses it and closes the
     * sheet; if already finishing, the sheet closes at once.
     */
    public void showExitShareSuceedDialog() {
        if (!isFinishing()) {
            final CommonAlertDialog dialog = TrusperUtils.showExitAlertDialog(getActivity(), "Share",
                    "Share succeed!", "OK", null);
            if (dialog != null) {
                dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClickListener(int index) {
                        dialog.dismiss();
                        finishInstantly();
                    }
                });
            }
        } else {
            finishInstantly();
        }
    }

}
