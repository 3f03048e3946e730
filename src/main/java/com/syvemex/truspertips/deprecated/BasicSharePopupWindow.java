/*
 * Shows a grid of share targets in a dialog and sends a tap on one to its share path: a Facebook
 * post, a Twitter activity, a Pinterest pin, Messenger, email, SMS, clipboard copy or the system
 * chooser. Callers set the texts, link, image and optional icon list through the setters, and
 * onCreate reads the icon list when it builds the grid adapter. A grid tap notifies the
 * ShareListener, then passes through prepareShareTo and shareTo, whose prepareSharingTo methods
 * pick which stored fields each target receives. Subclasses can override these hooks, and most
 * share paths dismiss the dialog once they start the share.
 */
package com.syvemex.truspertips.deprecated;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pinterest.pinit.PinIt;
import com.pinterest.pinit.PinItListener;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.ShareToType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.utils.twitter.TwitterActivity;

import java.util.List;

/**
 * This share popup is deprecated.
 */
@Deprecated
public class BasicSharePopupWindow extends Dialog implements View.OnClickListener {
    /**
     * Used for strings, intents and toasts; the Facebook, Twitter and Messenger paths cast it to
     * Activity, so it must be an Activity whenever those targets are used.
     */
    protected Context mContext;

    /**
     * Leaves isDialog false, so onCreate stretches the window to full width and keeps the cancel
     * button.
     */
    public BasicSharePopupWindow(final Context context) {
        super(context, R.style.BasicShareDialogTheme);
        this.mContext = context;
    }

    /**
     * Fixed at construction; it picks the theme and, in onCreate, chooses between a full-width
     * panel with a cancel button and a wrapped dialog with a title and close icon.
     */
    protected boolean isDialog = false;

    public BasicSharePopupWindow(final Context context, boolean isDialog) {
        super(context, isDialog ? R.style.CustomDialog : R.style.BasicShareDialogTheme);
        this.isDialog = isDialog;
        this.mContext = context;
    }

    protected LinearLayout popLayout;
    protected View transparentDismissArea;
    protected GridView shareGridView;
    protected ImageView dismissIcon;
    protected Button cancel;
    protected TextView title;
    protected TextView subtitle;

    protected ShareAddFriendsAdapter shareAdapter;

    /**
     * Optional custom grid cells; when this is null or empty at onCreate, initData builds the
     * default cells from the parallel arrays below instead.
     */
    protected List<ShareAddFriendsAdapter.ShareIconData> shareIconDataList;

    protected String shareTitle;
    protected String shareLink;
    protected String shareDescription;
    protected String shareMesssage;
    protected String shareEmailSubject;
    protected String shareEmailBody;
    protected String shareMesssageWithLink;

    /**
     * typeIds, iconIds and textIds are parallel by index, so entry i of each describes one grid
     * cell and their order must match; typeIds sets the cell count, iconIds must be at least as
     * long, and a shorter textIds leaves the later cells without a label.
     */
    protected ShareToType[] typeIds = {
            ShareToType.SHARE_TO_FB,
            ShareToType.SHARE_TO_TWITTER,
            ShareToType.SHARE_TO_PINTEREST,
            ShareToType.SHARE_TO_FB_MESSENGER,
            ShareToType.SHARE_TO_EMAIL,
            ShareToType.SHARE_TO_MESSAGE,
            ShareToType.SHARE_TO_COPYLINK,
            ShareToType.SHARE_TO_MORE,
    };
    protected int[] iconIds = {
            R.drawable.shareicon_facebook,
            R.drawable.shareicon_twitter,
            R.drawable.shareicon_pinterest,
            R.drawable.shareicon_fb_messenger,
            R.drawable.shareicon_email,
            R.drawable.shareicon_text,
            R.drawable.shareicon_copylink,
            R.drawable.shareicon_more,
    };
    protected int[] textIds = {
            R.string.facebook,
            R.string.twitter,
            R.string.pinterest,
            R.string.fb_messenger,
            R.string.email,
            R.string.text,
            R.string.copy_link,
            R.string.more_text,
    };

    /**
     * Fallback image that shareToPinterest uses when the image link passed to it is empty.
     */
    protected String DEFAULT_SHARE_IMAGE_LINK = "https://s3-us-west-2.amazonaws.com/sample-bucket/share-image.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would find nothing
        // otherwise.
        setContentView(R.layout.popupwindows_basic_share);

        popLayout = (LinearLayout) findViewById(R.id.popup_share_layout);
        transparentDismissArea = findViewById(R.id.transparent_dismiss_area);
        shareGridView = (GridView) findViewById(R.id.share_add_friends_gridView);
        dismissIcon = (ImageView) findViewById(R.id.dismiss_icon);
        cancel = (Button) findViewById(R.id.share_cancel);
        title = (TextView) findViewById(R.id.share_title);
        subtitle = (TextView) findViewById(R.id.share_subtitle);
        // Panel mode only widens the window; dialog mode shows the title and close icon instead of
        // the cancel button, shrinks both wrapper layouts to their content and hides the
        // tap-outside area.
        if (!isDialog) {
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(wl);
        } else {
            title.setVisibility(View.VISIBLE);
            dismissIcon.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            findViewById(R.id.popup_share_parent_layout).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            findViewById(R.id.popup_share_wrapper_layout).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            transparentDismissArea.setVisibility(View.GONE);
        }
        // Listeners go on before the adapter is built; setTitle runs last so a subclass override
        // can fill the title and subtitle views, which already exist by then.
        setEvent();
        initData();

        setTitle();

    }

    /**
     * Empty hook for subclasses, called at the end of onCreate.
     */
    protected void setTitle() {

    }

    /**
     * Read only in onCreate through initData, so it must be called before the dialog is created to
     * affect the grid.
     */
    public void setShareIconDataList(List<ShareAddFriendsAdapter.ShareIconData> shareIconDataList) {
        this.shareIconDataList = shareIconDataList;
    }

    /**
     * These fields are read when a target is tapped, so the setters below may be called even after
     * the dialog is shown.
     */
    public void setShareTitle(String title) {
        this.shareTitle = title;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    /**
     * Starts at the same default as DEFAULT_SHARE_IMAGE_LINK; the setter keeps the current value
     * on null or empty input.
     */
    protected String shareImageLink = "https://s3-us-west-2.amazonaws.com/sample-bucket/share-image.png";

    public void setShareImageLink(String shareImageLink) {
        if (!TextUtils.isEmpty(shareImageLink)) {
            this.shareImageLink = shareImageLink;
        }
    }

    public void setShareMesssage(String shareMesssage) {
        this.shareMesssage = shareMesssage;
    }

    public void setShareMesssageWithLink(String shareMesssageWithLink) {
        this.shareMesssageWithLink = shareMesssageWithLink;
    }

    public void setShareEmailSubject(String shareEmailSubject) {
        this.shareEmailSubject = shareEmailSubject;
    }

    public void setShareEmailBody(String shareEmailBody) {
        this.shareEmailBody = shareEmailBody;
    }

    /**
     * Runs on every grid tap before the target is chosen; with no listener set it does nothing.
     */
    private void beforeShare(ShareToType typeId) {
        if (shareListener != null) {
            shareListener.beforeShare(typeId);
        }
    }

    private void afterShare(ShareToType typeId, boolean isOK, String message) {
        if (shareListener != null) {
            shareListener.afterShare(typeId, isOK, message);
        }
    }

    protected ShareListener shareListener;

    public void setShareListener(ShareListener share) {
        this.shareListener = share;
    }

    /**
     * Uses the caller's list as given, or appends default cells straight to the list returned by
     * the adapter's getData without calling setData; with the default arrays, cell 0 is Facebook
     * with its icon and label and cell 7 is More.
     */
    private void initData() {
        shareAdapter = new ShareAddFriendsAdapter(mContext);
        if (shareIconDataList != null && !shareIconDataList.isEmpty()) {
            shareAdapter.setData(shareIconDataList);
        } else {
            List<ShareAddFriendsAdapter.ShareIconData> list = shareAdapter.getData();
            for (int i = 0; i < typeIds.length; i++) {
                ShareAddFriendsAdapter.ShareIconData d = new ShareAddFriendsAdapter.ShareIconData();
                d.type = typeIds[i];
                d.iconId = iconIds[i];
                if (i < textIds.length) {
                    d.text = mContext.getString(textIds[i]);
                }
                list.add(d);
            }
        }
        shareGridView.setAdapter(shareAdapter);
    }

    private void setEvent() {
        dismissIcon.setOnClickListener(this);
        cancel.setOnClickListener(this);
        transparentDismissArea.setOnClickListener(this);

        // The tapped item is fetched from the adapter, so its type, not its grid position, picks
        // the target; beforeShare fires before any share work starts.
        shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareAddFriendsAdapter.ShareIconData data = (ShareAddFriendsAdapter.ShareIconData) parent.getItemAtPosition(position);
                beforeShare(data.type);
                prepareShareTo(data.type);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The close icon, the cancel button and the tap-outside area all dismiss the dialog; other
        // ids are ignored.
        switch (v.getId()) {
            case R.id.dismiss_icon:
            case R.id.share_cancel:
            case R.id.transparent_dismiss_area:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Hook between the tap and shareTo; a subclass can override it to run a step first or to send
     * the type elsewhere.
     */
    protected void prepareShareTo(ShareToType typeId) {
        shareTo(typeId);
    }

    /**
     * Public entry that can also be called without a tap, in which case beforeShare does not run;
     * log runs first for every type. SHARE_TO_TUMBLR is handled here even though it is not in the
     * default grid, and any other type does nothing.
     */
    public void shareTo(ShareToType typeId) {
        log(typeId);
        switch (typeId) {
            case SHARE_TO_FB:
                prepareSharingToFaceBook();
                break;
            case SHARE_TO_TWITTER:
                prepareSharingToTwitter();
                break;
            case SHARE_TO_PINTEREST:
                prepareSharingToPinterest();
                break;
            case SHARE_TO_FB_MESSENGER:
                prepareSharingToFacebookMessenger();
                break;
            case SHARE_TO_EMAIL:
                prepareSharingToEmail();
                break;
            case SHARE_TO_MESSAGE:
                prepareSharingToMessage();
                break;
            case SHARE_TO_COPYLINK:
                prepareSharingToCopyLink();
                break;
            case SHARE_TO_MORE:
                prepareSharingToOther();
                break;
            case SHARE_TO_TUMBLR:
                prepareSharingToTumblr();
                break;
            default:
                break;
        }
    }

    /**
     * Each prepareSharingTo method chooses which stored fields one target receives, so overriding
     * a single method changes the content for just that target.
     */
    protected void prepareSharingToFaceBook() {
        shareToFaceBook(shareTitle, shareImageLink, shareDescription, shareMesssage, "www.tipsapp.example", shareLink);
    }

    /**
     * Twitter and SMS receive the message that already contains the link, while Facebook,
     * Messenger and Pinterest get the plain message and the link separately.
     */
    protected void prepareSharingToTwitter() {
        shareToTwitter(shareMesssageWithLink);
    }

    protected void prepareSharingToPinterest() {
        shareToPinterest(shareImageLink, shareMesssage, shareLink);
    }

    protected void prepareSharingToFacebookMessenger() {
        shareToFacebookMessenger(shareTitle, shareImageLink, shareMesssage, shareLink);
    }

    protected void prepareSharingToEmail() {
        shareToEmail(shareEmailSubject, shareEmailBody);
    }

    protected void prepareSharingToMessage() {
        shareToMessage(shareMesssageWithLink);
    }

    protected void prepareSharingToCopyLink() {
        shareToCopyLink();
    }

    protected void prepareSharingToOther() {
        shareToOther(shareTitle, shareLink);
    }

    protected void prepareSharingToTumblr() {
        shareToTumblr();
    }

    /**
     * Empty hook that shareTo reaches for SHARE_TO_TUMBLR.
     */
    protected void shareToTumblr() {

    }

    /**
     * Empty hook called at the start of shareTo with the chosen type.
     */
    protected void log(ShareToType typeId) {

    }

    /**
     * Passes the title, image, description and link on to the public overload with the progress
     * indicator shown; the two message arguments are not passed on.
     */
    protected void shareToFaceBook(String title, String imageUrlString, final String description, String message, String message2, final String urlString) {
        shareToFaceBook(title, imageUrlString, description, urlString, true);
    }


    /**
     * Optionally shows a progress indicator, starts the Facebook post and then dismisses the
     * dialog at once without waiting; the callback later clears the progress and shows a toast for
     * success, cancel or error. A non-Activity context makes the cast throw ClassCastException.
     */
    public void shareToFaceBook(String title, String imageUrlString, final String description, final String urlString, boolean showProgressBar) {
        TaFacebookUtils.TaFacebookShareContent shareContent = new TaFacebookUtils.TaFacebookShareContent();
        shareContent.title = title;
        shareContent.imageUrlString = imageUrlString;
        shareContent.description = description;
        shareContent.urlString = urlString;
        if (showProgressBar) TrusperUtils.showEmptyProgress(mContext);

        TaFacebookUtils.getInstance().publishPost(((Activity) mContext), shareContent, new TaFacebookUtils.TaFBPublishPostResponseHandler() {
            @Override
            public void onSuccess(String message, Object obj) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast(mContext, "Share to Facebook succeed.");
            }

            @Override
            public void onCancel(String message, Object obj) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast(mContext, "Share to Facebook canceled.");
            }

            @Override
            public void onError(String message, Object obj) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast(mContext, "Share to Facebook failed.");
            }
        });
        dismiss();
    }

    /**
     * Puts the text in EXTRA_TEXT and starts TwitterActivity for a result with the request code
     * Constants.SHARE_TWITTER, so the outcome arrives in the hosting activity's onActivityResult.
     */
    protected void shareToTwitter(String message) {
        Intent i = new Intent(mContext, TwitterActivity.class);
        i.putExtra(Intent.EXTRA_TEXT, message);
        ((Activity) mContext).startActivityForResult(i, Constants.SHARE_TWITTER);
        dismiss();
    }

    /**
     * An empty image link falls back to DEFAULT_SHARE_IMAGE_LINK; this path calls no dismiss, so
     * the dialog stays open.
     */
    public void shareToPinterest(String imageUrl, final String description, final String url) {
        PinIt pinit = new PinIt();
        if (!TextUtils.isEmpty(imageUrl)) {
            pinit.setImageUrl(imageUrl);
        } else {
            pinit.setImageUrl(DEFAULT_SHARE_IMAGE_LINK);
        }
        pinit.setDescription(description);
        pinit.setUrl(url);
        pinit.setListener(new PinItListener() {

            @Override
            public void onComplete(boolean completed) {
                super.onComplete(completed);
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);
            }
        });
        pinit.doPinIt(mContext);
    }

    /**
     * With Messenger installed, the content goes to Messenger with no callback; otherwise it falls
     * back to a Facebook post with the same toasts as shareToFaceBook. The dialog is dismissed in
     * both cases.
     */
    protected void shareToFacebookMessenger(String title, String imageUrlString, final String description, final String urlString) {
        TaFacebookUtils.TaFacebookShareContent shareContent = new TaFacebookUtils.TaFacebookShareContent();
        shareContent.title = title;
        shareContent.imageUrlString = imageUrlString;
        shareContent.description = description;
        shareContent.urlString = urlString;

        TrusperUtils.showEmptyProgress(mContext);
        if (TaFacebookUtils.hasMessengerInstalled(mContext)) {
            TaFacebookUtils.getInstance().shareToFacebookMessenger(((Activity) mContext), shareContent, false,
                    null);
        } else {
            TaFacebookUtils.getInstance().publishPost(((Activity) mContext), shareContent,
                    new TaFacebookUtils.TaFBPublishPostResponseHandler() {
                        @Override
                        public void onSuccess(String message, Object obj) {
                            TrusperUtils.dismissProgress();
                            TrusperUtils.showToast(mContext, "Share to Facebook succeed.");
                        }

                        @Override
                        public void onCancel(String message, Object obj) {
                            TrusperUtils.dismissProgress();
                            TrusperUtils.showToast(mContext, "Share to Facebook canceled.");
                        }

                        @Override
                        public void onError(String message, Object obj) {
                            TrusperUtils.dismissProgress();
                            TrusperUtils.showToast(mContext, "Share to Facebook failed.");
                        }
                    });
        }
        dismiss();
    }

    /**
     * Type text/html and Html.fromHtml let the body carry HTML markup, which is sent as styled
     * text; startActivity throws ActivityNotFoundException if no app handles ACTION_SEND.
     */
    protected void shareToEmail(String shareEmailSubject, String shareEmailBody) {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("text/html");
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, shareEmailSubject);
        email.putExtra(android.content.Intent.EXTRA_TEXT, Html
                .fromHtml(shareEmailBody));
        mContext.startActivity(email);
        dismiss();
    }

    /**
     * The bare sms: URI opens the messaging app with no recipient, and the text goes in the
     * sms_body extra.
     */
    protected void shareToMessage(String message) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", message);
        mContext.startActivity(sendIntent);
        dismiss();
    }

    /**
     * Shows the copied toast, copies shareLink to the clipboard, then broadcasts
     * Constants.SHARE_ACTION with share type "cl" so any receiver registered for that action
     * learns that a copy happened.
     */
    protected void shareToCopyLink() {
        TrusperUtils.showToast(mContext.getString(R.string.copy_clip));
        TrusperUtils.copy(shareLink, mContext);
        Intent intent = new Intent();
        intent.setAction(Constants.SHARE_ACTION);
        intent.putExtra(Constants.SHARE_TYPE, "cl");
        mContext.sendBroadcast(intent);
        dismiss();
    }

    /**
     * Sends the title as subject and the link as plain text through the system chooser; unlike
     * most targets it leaves the dialog open.
     */
    protected void shareToOther(String title, String shareLink) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(sendIntent,
                mContext.getResources().getText(R.string.share_to)));
    }

    /**
     * beforeShare is called on each grid tap before the target runs; afterShare carries the type,
     * a success flag and a message.
     */
    public interface ShareListener {
        public void beforeShare(ShareToType typeId);

        public void afterShare(ShareToType typeId, boolean isOK, String message);
    }
}
