/*
 * Classifies a post and builds its page. getPostType picks a POST_TYPE from MessageData and stores
 * the content that page needs in message.obj. getPostActionStr turns the type into the feed's verb
 * phrase, and createPostPage makes the matching PostPageView. The type from getPostType feeds the
 * other two methods.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.os.Message;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.widget.custom.postpage.PostImagesPage;
import com.syvemex.truspertips.widget.custom.postpage.PostPageView;
import com.syvemex.truspertips.widget.custom.postpage.PostProductPage;
import com.syvemex.truspertips.widget.custom.postpage.PostTipPage;
import com.syvemex.truspertips.widget.custom.postpage.PostVideoTipPage;
import com.syvemex.truspertips.widget.custom.postpage.PostVotePage;

import java.util.List;

/**
 * Tells what a post holds and makes the page that shows it. getPostType puts the content for the
 * page into message.obj: the shared tip, the attached product, or the media list.
 */
public class PostPageFactory {

    public enum POST_TYPE {
        TYPE_TEXT_ONLY, TYPE_IMAGE, TYPE_VOTE, TYPE_TIP, TYPE_VIDEO_TIP, TYPE_PRODUCT, TYPE_STORE,
        TYPE_GROUP, TYPE_PROGRESS
    }

    /**
     * Checks in a fixed order and the first match wins: an attached message, then a vendor
     * product, then media. Example: a post with both an attached tip and photos is TYPE_TIP, and
     * message.obj holds the attached MessageData, not the photos.
     */
    public static POST_TYPE getPostType(MessageData messageData, Message message) {
        if (messageData == null) {
            return POST_TYPE.TYPE_TEXT_ONLY;
        }
        // A shared post carries the original as an attached MessageData; its isVTip flag chooses
        // between the two tip types.
        MessageData attached = messageData.getAttachMessageData();
        if (attached != null) {
            setObj(message, attached);
            return attached.isVTip() ? POST_TYPE.TYPE_VIDEO_TIP : POST_TYPE.TYPE_TIP;
        }
        if (messageData.getVendorItemData() != null && messageData.getVendorItemData().product != null) {
            setObj(message, messageData.getVendorItemData().product);
            return POST_TYPE.TYPE_PRODUCT;
        }
        List<MediaIdentifier> medias = messageData.getMediaIdentifierList();
        // Media alone make an image post unless vote data says otherwise; message.obj is the media
        // list in both cases.
        if (medias != null && !medias.isEmpty()) {
            setObj(message, medias);
            // A non-empty vote status marks a vote post even if no media has class "e".
            if (messageData.getHelpOutVoteStatus() != null && !messageData.getHelpOutVoteStatus().isEmpty()) {
                return POST_TYPE.TYPE_VOTE;
            }
            for (MediaIdentifier media : medias) {
                if (media != null && "e".equals(media.getlMediaClass())) {
                    return POST_TYPE.TYPE_VOTE;
                }
            }
            return POST_TYPE.TYPE_IMAGE;
        }
        // No attachment, product or media gives text only, and message.obj is then left unchanged.
        return POST_TYPE.TYPE_TEXT_ONLY;
    }

    private static void setObj(Message message, Object obj) {
        // A null Message is allowed, for callers that only want the type.
        if (message != null) {
            message.obj = obj;
        }
    }

    /** Verb phrase of the feed line, e.g. "shared a tip". */
    public static String getPostActionStr(POST_TYPE type) {
        // A null type or any type without its own phrase falls back to "posted".
        if (type == null) {
            return "posted";
        }
        switch (type) {
            case TYPE_VOTE:
                return "asked for votes";
            case TYPE_TIP:
                return "shared a tip";
            case TYPE_VIDEO_TIP:
                return "shared a video tip";
            case TYPE_PRODUCT:
                return "shared a product";
            case TYPE_STORE:
                return "shared a store";
            case TYPE_GROUP:
                return "shared a group";
            case TYPE_PROGRESS:
                return "shared progress";
            case TYPE_IMAGE:
                return "shared photos";
            default:
                return "posted";
        }
    }

    /** The page for the type; null for text-only posts. */
    public static PostPageView createPostPage(POST_TYPE type, Context context) {
        // A null type returns null, and so do TYPE_TEXT_ONLY, TYPE_STORE, TYPE_GROUP and
        // TYPE_PROGRESS through the default, so callers must handle a missing page.
        if (type == null) {
            return null;
        }
        switch (type) {
            case TYPE_TIP:
                return new PostTipPage(context);
            case TYPE_VIDEO_TIP:
                return new PostVideoTipPage(context);
            case TYPE_VOTE:
                return new PostVotePage(context);
            case TYPE_IMAGE:
                return new PostImagesPage(context);
            case TYPE_PRODUCT:
                return new PostProductPage(context);
            default:
                return null;
        }
    }
}
