/*
 * Bottom menu of six share targets that share one click listener, which tells them apart by the
 * clicked view's text, so the labels and the switch cases must match exactly. Callers fill the
 * title, content and image link through the setters before the user picks a target. Every choice
 * first dismisses the menu and then passes those fields to ShareManager.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.syvemex.truspertips.utils.share.ShareManager;

/**
 * Shares a link given by a web page (title, text, image): Facebook, Twitter, email, text
 * message, copy link or other apps.
 */
public class GeneralSharePopupWindow extends BottomMenuBasicPopupWindow {
    private int sharedContentType;
    private String shareContent;
    private String shareImageLink;
    private String shareTitle;

    public GeneralSharePopupWindow(Context context) {
        super(context);
        setTitleText("Share");
        setButtonTextColor(0xff0082fa);
        setMenuItems(new String[]{"Facebook", "Twitter", "Email", "Message", "Copy Link", "More"});
        setMenuClickListener(v -> {
            dismiss();
            String item = ((android.widget.TextView) v).getText().toString();
            // Email, Message and More get the title and the content joined by a space, or only the
            // content when the title is empty. For example, title "Tip" and content "url" give
            // "Tip url".
            String text = TextUtils.isEmpty(shareTitle) ? shareContent : shareTitle + " " + shareContent;
            switch (item) {
                case "Facebook":
                    // Facebook and Twitter need an Activity; with any other Context, these two
                    // items only close the menu.
                    if (context instanceof Activity) {
                        ShareManager.shareLinkToFB((Activity) context, false, shareContent, shareTitle, null);
                    }
                    break;
                case "Twitter":
                    if (context instanceof Activity) {
                        ShareManager.shareToTwitter((Activity) context, shareTitle, shareImageLink, shareContent, null);
                    }
                    break;
                case "Email":
                    ShareManager.shareToEmail(context, shareTitle, text, null);
                    break;
                case "Message":
                    ShareManager.shareToMessage(context, text, null);
                    break;
                case "Copy Link":
                    ShareManager.shareToCopyLink(context, shareContent, null);
                    break;
                // Any label not matched above, which here is only "More", goes to shareToOthers.
                default:
                    ShareManager.shareToOthers(context, shareTitle, text, null);
                    break;
            }
        });
    }

    /** 0: a link. */
    public void setSharedContentType(int type) {
        this.sharedContentType = type;
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public void setShareImageLink(String imageLink) {
        this.shareImageLink = imageLink;
    }

    public void setShareTitle(String title) {
        this.shareTitle = title;
    }
}
