/*
 * Lets the user share one tip through external apps, friends or groups, extending
 * BasicShareActivity. onCreate finds the tip in one of three ways: a serialized object in the
 * intent, a key passed to getLargeMessageDataOnce, or a tip id fetched from TipsService.
 * updateMessage then fills the preview and the share text. For external channels, prepareShareTo
 * first asks ShareTipService for a share link and remembers the chosen type in toShareType; the
 * service listener builds the final message and calls prepareShareTo again, which now passes the
 * link check and reaches the base class. When hasShareCallback is set, finish reports the share to
 * the server first and only closes through the base class once no recognized share type is
 * pending.
 */
package com.syvemex.truspertips.activity.share;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.EditTextBasicActivity;
import com.syvemex.truspertips.activity.tip.FriendActivity;
import com.syvemex.truspertips.activity.tip.ShareMessageActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.MessageInfo;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.tip.ShareTipService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.debug.BonjourFragment;
import com.syvemex.truspertips.model.marketplace.ShareEmail;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.ShareToType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.utils.share.ShareManager;
import com.syvemex.truspertips.widget.popupWindows.ShareTipToGroupPopupWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TipShareActivity extends BasicShareActivity {
    /**
     * Comes from the INTENT_TIP_ID extra, or from messageData when that extra is missing or not
     * positive; onCreate finishes at once when it is still 0 or less and no tip object was passed.
     */
    protected long tipId;
    protected MessageData messageData;
    protected Handler mHandler = new Handler();
    /**
     * Starts as the whole configured template, is narrowed in onCreate to one of its
     * pipe-separated variants, and gets {mt} replaced in updateMessage; the {sl} placeholder is
     * kept here until the share link arrives.
     */
    protected String tipShareText;
    protected String[] tipShareTextArray;
    protected ShareTipService shareApi;
    protected ShareEmail shareEmail;
    /**
     * Set from the tip's MessageInfo; when non-empty it is used instead of shareLink as the
     * Facebook target.
     */
    protected String facebookShareLink;//facebook share link
    /**
     * Read from the "hasShareCallback" extra; when true, finish reports a successful share before
     * closing.
     */
    protected boolean hasShareCallback;
    protected ShareTipToGroupPopupWindow shareTipToGroupPopupWindow;
    /**
     * A share type waiting for its link: set when a link request starts, used by the service
     * listener to resume, and cleared once prepareShareTo delegates to the base class.
     */
    protected ShareToType toShareType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tipId = getIntent().getLongExtra(Constants.INTENT_TIP_ID, 0);
        messageData = (MessageData) getIntent().getSerializableExtra(Constants.INTENT_TIP);
        // Fallback for tips passed by key rather than as a serialized extra.
        if (messageData == null && !TextUtils.isEmpty(getIntent().getStringExtra(Constants.INTENT_TIP_KEY))) {
            messageData = getLargeMessageDataOnce(getIntent().getStringExtra(Constants.INTENT_TIP_KEY));
        }
        if (tipId <= 0 && messageData != null) {
            tipId = messageData.getMessageID();
        }

        hasShareCallback = getIntent().getBooleanExtra("hasShareCallback",false);

        tipShareText = AppConfigHelper.getTipShareText(getContext());
        // The pipe is escaped because split takes a regex and a bare "|" would split between every
        // character. For example, "Love {mt}|See {mt} {sl}" gives two variants, and one of them is
        // picked at random below; a template with no pipe gives a single variant.
        tipShareTextArray = tipShareText.split("\\|");
        Random r = new Random();
        tipShareText = tipShareTextArray[r.nextInt(tipShareTextArray.length)];

        shareApi = new ShareTipService();
        shareTipToGroupPopupWindow = new ShareTipToGroupPopupWindow();
        shareTipToGroupPopupWindow.setContext(getActivity());
        // Closing the group popup also closes this activity.
        shareTipToGroupPopupWindow.setDismissListener(new ShareTipToGroupPopupWindow.DismissListener() {
            @Override
            public void onDismiss() {
                getActivity().finish();
            }
        });
        // shareApi is created above, before this call, because setEvent dereferences it to attach
        // its listener.
        super.onCreate(savedInstanceState);
        if (messageData != null) {
            // Video tips are also kept in the base class's videoMessageData.
            if (messageData.isVTip())
                videoMessageData = messageData;

            updateMessage();
        } else {
            // Neither a tip object nor a usable id: nothing can be shared.
            if (tipId <= 0) {
                finish();
                return;
            }
            TrusperUtils.showEmptyProgress(getContext());
            TipsService service = new TipsService();
            service.setTipServiceListener(new TipsService.TipServiceListener() {
                @Override
                public void onDataback(int what, Object obj) {
                    // Progress is dismissed on every response, but the preview is filled only on
                    // success with a MessageData; any other response leaves the preview hidden.
                    TrusperUtils.dismissProgress();
                    if (what == Constants.RESPONSE_SUCCESS) {
                        if (obj instanceof MessageData) {
                            messageData = (MessageData) obj;
                            if (messageData.isVTip())
                                videoMessageData = messageData;

                            updateMessage();
                        }
                    }
                }
            });

            TrusperUtils.showEmptyProgress(getContext());
            Map<String, String> params = new HashMap<String, String>();
            params.put("alt", "json");
            service.getTipDetail(params, tipId);
        }
        // onSucceed records the share action as the activity result, and onFinish closes the
        // activity, which may start the server report in finish.
        callback = new ShareManager.SimpleCallback() {
            @Override
            public void onSucceed(ShareToType shareType, Object source, Object finalChanel) {
                if (shareType != null) {
                    setShareResult(RESULT_OK, new Intent().putExtra(Constants.SHARE_TYPE, shareType.shareAction));
                }
            }

            @Override
            public void onFinish(ShareToType shareType, Object source, Object finalChanel) {
                finish();
            }
        };
    }

    protected void updateMessage() {
        if (messageData == null) return;

        // replace is literal, while replaceAll takes a regex, so the braces are escaped there. For
        // example, "Love {mt} {sl}" with title "Tea" becomes "Love Tea {sl}" in tipShareText and
        // "Love Tea " in shareMesssage.
        tipShareText = tipShareText.replace("{mt}", messageData.getTitle());
        shareMesssage = tipShareText.replaceAll("\\{sl\\}", "");
        shareTitle = messageData.getTitle();
        List<MediaIdentifier> listMediaIdentifier = messageData.getMediaIdentifierList();
        if (listMediaIdentifier != null && listMediaIdentifier.size() > 0) {
            // Only the first media item with a non-empty main URL is used. If that URL is an .mp4,
            // the thumbnail becomes the image; otherwise the main URL does.
            for (MediaIdentifier media : listMediaIdentifier) {
                String imageUrl = media.getMainURL();
                if (!TextUtils.isEmpty(imageUrl)) {
                    // For a video tip the video link is set only once: the large URL, or the main
                    // URL itself when it is an .mp4.
                    if (messageData.isVTip() && TextUtils.isEmpty(shareVideoLink)) {
                        shareVideoLink = media.getLargeURL();
                        if (imageUrl.endsWith(".mp4"))
                            shareVideoLink = imageUrl;
                    }
                    if (imageUrl.endsWith(".mp4"))
                        shareImageLink = media.getThumbnailURL();
                    else
                        shareImageLink = imageUrl;
                    break;
                }
            }
        }

        // Fallback image used when no media item has a main URL.
        if (TextUtils.isEmpty(shareImageLink))
            shareImageLink = "https://media.app.example/t/app_share.jpg";

        MessageInfo info = messageData.getmInfo();
        if (info != null && !TextUtils.isEmpty(info.getFacebookLink()))
            facebookShareLink = info.getFacebookLink();

        if (titleBar != null)
            titleBar.setVisibility(View.GONE);

        shareInfoLabel.setText("Share this Tip");
        shareInfoTitleView.setText(messageData.getTitle());
        UserData author = messageData.getUserData();
        String authorName = "";
        if (author != null && !TextUtils.isEmpty(author.getFullName()))
            authorName = author.getFullName();

        // Shows "By " followed by an empty name when the author or the author's full name is
        // missing.
        shareInfoExtraView.setText("By " + authorName);

        TaImageLoader.load(getContext(), shareImageLink, shareInfoImageView, ImageView.ScaleType.FIT_CENTER);

        if (messageData.isVTip()) {
            shareInfoLabel.setText("Share this video");
            videoTipPlayIcon.setVisibility(View.VISIBLE);
        }

        shareInfoLayout.setVisibility(View.VISIBLE);

        boolean userHasMuse = TrusperUtils.getUserInfo(getContext()).getMuse() > 0;
        // The base class's share-as-muse popup is enabled only for tips with an MP product, when
        // MuselyHelper.needLogin is false and the user's muse count is above 0.
        shouldShowShareAsMusePopup = messageData.hasMPProduct() && !MuselyHelper.needLogin(getContext()) && userHasMuse;
    }


    @Override
    protected void setEvent() {
        super.setEvent();

        // Handles the share-link response. The link is put in place of {sl}, or appended after a
        // space when the chosen variant has no {sl}. For example, "Love Tea {sl}" with link L
        // gives "Love Tea L"; "Love Tea" gives "Love Tea L". The email body reuses this text.
        shareApi.setShareTipServiceListener(new ShareTipService.ShareTipServiceListener() {
            @Override
            public void onDataback(int what, Object obj) {
                TrusperUtils.dismissProgress();
                if (what == ServiceRequest.MSG_SUCCESS) {
                    shareLink = (String) obj;
                    if (tipShareText.contains("{sl}"))
                        shareMesssageWithLink = tipShareText.replaceAll("\\{sl\\}", shareLink);
                    else
                        shareMesssageWithLink = tipShareText + " " + shareLink;

                    shareEmailSubject = "Check out my latest find from Sharebox!";
                    shareEmailBody = shareMesssageWithLink;

                    // Resumes the share that requested the link. shareLink is now set, so
                    // prepareShareTo delegates to the base class. On failure toShareType stays set
                    // and nothing is shared.
                    if (toShareType != null)
                        prepareShareTo(toShareType);
                }
            }
        });
    }


    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void prepareShareTo(ShareToType type) {
        // No tip loaded yet, for example while the detail request is still running: the tap is
        // ignored.
        if (messageData == null)
            return;

        // External channels need a server link first, so this branch requests one and returns; the
        // listener in setEvent calls back in. Groups and friends need no link and go straight to
        // the base class.
        if (TextUtils.isEmpty(shareLink) && type != ShareToType.SHARE_TO_GROUPS && type != ShareToType.SHARE_TO_FRIENDS) {
            toShareType = type;

            String channel = "";
            boolean isPublic = false;
            boolean isRetip = false;
            // These two-letter channel codes are the same ones matched in finish and
            // reportShareSucceed. isPublic reflects the tip's visibility, and isRetip is set for
            // message, Twitter and "more". A type not listed here, such as Instagram, requests a
            // link with an empty channel and isPublic false.
            switch (type){
                case SHARE_TO_COPYLINK:
                    channel = "cl";
                    isPublic = checkIsPublic();
                    break;
                case SHARE_TO_MESSAGE:
                    channel = "tm";
                    isPublic = checkIsPublic();
                    isRetip = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
                    break;
                case SHARE_TO_EMAIL:
                    channel = "em";
                    isPublic = checkIsPublic();
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("application/octet-stream");
                    break;

                case SHARE_TO_FB_MESSENGER:
                case SHARE_TO_FB:
                    channel = "fb";
                    break;

                case SHARE_TO_TWITTER:
                    channel = "tt";
                    isPublic = checkIsPublic();
                    isRetip = true;
                    // The hashtag is appended before the link is requested; once shareLink is set
                    // this branch is skipped.
                    shareMesssage +=" #Sharebox";
                    break;

                case SHARE_TO_PINTEREST:
                    channel = "pt";
                    isPublic = checkIsPublic();
                    break;

                case SHARE_TO_MORE:
                    channel = "cl";
                    isPublic = checkIsPublic();
                    isRetip = true;
                    break;
            }

            TrusperUtils.showEmptyProgress(getContext());
            shareApi.getShareUrl(messageData.getMessageID(),isPublic,isRetip,channel,Constants.LOCALE,messageData.getTitle(),0);
            return;
        }

        // Clears the pending type so the next link response does not replay this share.
        toShareType = null;
        super.prepareShareTo(type);
    }

    @Override
    protected void shareToFriend(String postText, String audienceId) {
        // Ignores its arguments and returns an empty share type; finish matches no case for it, so
        // no server report is made.
        getIntent().putExtra(Constants.SHARE_TYPE, "");
        setShareResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected void prepareSharingToGroups() {
        // Slides the share panel out and shows the group popup as a dialog fragment, replacing any
        // earlier instance with the same tag; dismissing the popup finishes the activity.
        final Animation slideOutAnimation = AnimationUtils.loadAnimation(
                getContext(),
                R.anim.slide_out_to_bottom);
        popLayout.startAnimation(slideOutAnimation);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = ((Activity)mContext).getFragmentManager().findFragmentByTag("shareTipToGroupPopupWindow");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        if (messageData != null) {
            shareTipToGroupPopupWindow.setTipId(messageData.getMessageID());
            shareTipToGroupPopupWindow.setContext(mContext);
            shareTipToGroupPopupWindow.setShareMessageData(messageData);
            shareTipToGroupPopupWindow.show(ft, "shareTipToGroupPopupWindow");
        }
    }

    @Override
    protected void prepareSharingToFaceBook() {
        // Two steps. With no description yet, an editor opens, prefilled with shareMesssage and
        // given 300 as its text number limit, and returns under EDIT_TEXT_WITH_DATA. Once a
        // description exists, the share goes to Facebook.
        if (TextUtils.isEmpty(shareDescription)) {
            Intent intent = new Intent(getActivity(), EditTextBasicActivity.class);
            intent.putExtra(Constants.INTENT_TEXT_CONTENT, shareMesssage);
            intent.putExtra(Constants.INTENT_TITLE_TEXT, "Add a message");
            intent.putExtra(Constants.INTENT_TITLE_RIGHT_BUTTON_TEXT, "Share");
            intent.putExtra(Constants.INTENT_TEXT_NUMBER_LIMIT, 300);
            startActivityForResult(intent, Constants.EDIT_TEXT_WITH_DATA);
        } else {
            String shareTargetLink = shareLink;
            if (!TextUtils.isEmpty(facebookShareLink))
                shareTargetLink = facebookShareLink;

            ShareManager.shareToFacebook(mContext, shareTitle, shareImageLink, shareDescription, shareTargetLink, callback);
        }
    }

    @Override
    protected void prepareSharingToAllFriends() {
        // Opens ShareMessageActivity in "isall" mode for this tip, with TYPE -1.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ShareMessageActivity.class);
        intent.putExtra("isall", true);
        intent.putExtra("tipId", tipId);
        intent.putExtra(Constants.TYPE, -1);
        startActivityForResult(intent, SHARE_TO_ALL_FRIENDS_REQUEST_CODE);
    }

    @Override
    protected void prepareSharingToIndividuals() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FriendActivity.class);
        intent.putExtra("tipId", tipId);
        intent.putExtra(Constants.TYPE, -1);
        startActivityForResult(intent, SHARE_TO_INDIVIDUALS_REQUEST_CODE);
    }

    @Override
    protected void prepareSharingToEmail() {
        super.prepareSharingToEmail();
    }

    @Override
    protected void prepareSharingToOther() {
        ShareManager.shareToOthers(mContext, shareTitle, shareLink, callback);
    }

    @Override
    protected void log(ShareToType type) {
        // Base logging always runs. Friends and groups return before the SHARE_TIP event, so that
        // event covers external channels only; a type missing from the switch is logged without a
        // Channel entry.
        super.log(type);

        Map<String,String> analyticsMap = new HashMap<>();
        analyticsMap.put("Tip ID",tipId+"");
        analyticsMap.put("From","Share Button");

        switch (type) {
            case SHARE_TO_FB:
                analyticsMap.put("Channel","Facebook");
                break;
            case SHARE_TO_FB_MESSENGER:
                analyticsMap.put("Channel","FB Messenger");
                break;
            case SHARE_TO_MESSAGE:
                analyticsMap.put("Channel","Message");
                break;
            case SHARE_TO_TWITTER:
                analyticsMap.put("Channel","Twitter");
                break;
            case SHARE_TO_INSTAGRAM:
                analyticsMap.put("Channel","Instagram");
                break;
            case SHARE_TO_EMAIL:
                analyticsMap.put("Channel","Email");
                break;
            case SHARE_TO_PINTEREST:
                analyticsMap.put("Channel","Pinterest");
                break;
            case SHARE_TO_COPYLINK:
                analyticsMap.put("Channel","Copy Link");
                break;
            case SHARE_TO_MORE:
                analyticsMap.put("Channel","Other");
                break;
            case SHARE_TO_FRIENDS:
                analyticsMap.put("Channel","Friends");
                return;
            case SHARE_TO_GROUPS:
                analyticsMap.put("Channel","Groups");
                return;
        }

        GlobalAnalytics.getInstance().log("SHARE_TIP", analyticsMap);
    }

    private boolean checkIsPublic() {
        // Only an exact, case-sensitive "Public" counts; any other visibility gives false.
        if (messageData.getVisibility().equals("Public")) {
            return true;
        }else {
            return false;
        }
    }

    public boolean checkEmailExits(Intent intent) {
        // True when at least one installed activity can handle the intent.
        List<ResolveInfo> matches = mContext.getPackageManager().queryIntentActivities(intent, 0);
        if (matches == null || matches.size() == 0) {
            return false;
        }
        return true;
    }
    public void reportShareSucceed(String channel) {
        // An empty or null channel reports nothing, so finish falls through to the base class.
        if(TextUtils.isEmpty(channel))
            return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("tipId", tipId + "");
        // Flurry events exist for six codes only; "fb", "ig" and "rp" get no Flurry event but are
        // still reported to the server below.
        if ("tt".equals(channel)) {
            FlurryAgent.logEvent("ShareTipToTwitter", params);
        } else if ("pt".equals(channel)) {
            FlurryAgent.logEvent("ShareTipToPinterest", params);
        } else if ("em".equals(channel)) {
            FlurryAgent.logEvent("ShareTipViaEmail", params);
        } else if ("tm".equals(channel)) {
            FlurryAgent.logEvent("ShareTipViaText", params);
        } else if ("tb".equals(channel)) {
            FlurryAgent.logEvent("ShareTipToTumblr", params);
        } else if ("cl".equals(channel)) {
            FlurryAgent.logEvent("ShareTipToCopylink", params);
        }

        Map<String, String> sharingParams = new HashMap<String, String>();
        sharingParams.put("sa", channel);
        // While this is true, finish returns at once, so the activity stays open until onFinish
        // clears it.
        isReportSharing = true;
        ShareTipService.getInstance().putShareNotice(sharingParams,tipId,new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object != null) {
                    try {
                        // The server reply is read as a coin count. Below 1 nothing is broadcast;
                        // for example, 5 broadcasts FLOAT_SEED_CHANGE with "+5 Coins for sharing
                        // your inspiration". A non-numeric reply is only printed.
                        int seed = Integer.parseInt(object.toString());
                        if (seed < 1) return;

                        Intent intent = new Intent("FLOAT_SEED_CHANGE");
                        intent.putExtra(Constants.INTENT_TIP_ID, tipId);
                        intent.putExtra(Constants.INTENT_SEEDS, seed);
                        intent.putExtra(Constants.INTENT_TEXT, String.format("+%d Coins for sharing your inspiration", seed));
                        LocalBroadcastManager.getInstance(TipShareActivity.this.getContext()).sendBroadcast(intent);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                // Runs after the request ends, whatever its outcome; it clears the flag and then
                // shows the exit dialog.
                isReportSharing = false;
                showExitShareSuceedDialog();
            }
        });
    }


    /**
     * With hasShareCallback set, a successful share is first reported to the server;
     * the share type is read from the result data.
     * */
    @Override
    public void finish() {
        // Checks the result code and data held by the base class. For example, a stored share type
        // of "tt" triggers reportShareSucceed("tt") and returns without closing. An empty or
        // unknown type, a non-OK result, or no result data closes normally.
        if(hasShareCallback){
            if(isReportSharing)
                return;
            if(mResultCode == Activity.RESULT_OK && mResultData!=null) {
                String str = mResultData.getStringExtra(Constants.SHARE_TYPE);
                if (str != null) {
                    switch (str) {
                        case "fb":
                        case "ig":
                        case "tt":
                        case "cl":
                        case "em":
                        case "tm":
                        case "tb":
                        case "pt":
                        case "rp":
                            reportShareSucceed(str);
                            return;
                    }
                }
            }
        }
        super.finish();
    }
    @Override
    protected void shareBonjour() {

        Bundle extra = new Bundle();
        // Builds "t_<tipId>_<title>", for example "t_42_Tea", and opens BonjourFragment with it
        // under the key "data".
        extra.putString("data", String.format("%s_%s_%s","t", String.valueOf(tipId), shareTitle));
        Intent intent = IntentManager.CommonFragment.generateFragmentIntent(getContext(), BonjourFragment.class, extra);
        startActivity(intent);
    }
}
