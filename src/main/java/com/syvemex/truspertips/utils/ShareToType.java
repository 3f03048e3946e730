/*
 * Lists the share destinations; each constant carries an icon resource, a text resource and a
 * short action code string. Each constant is a single shared instance, so changing textId through
 * setTextId changes it for every user. getAll builds the default set of destinations as a new
 * list.
 */
package com.syvemex.truspertips.utils;

import com.syvemex.truspertips.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum ShareToType {
    SHARE_TO_FB(R.drawable.shareicon_facebook, R.string.facebook, "fb"),
    SHARE_TO_PINTEREST(R.drawable.shareicon_pinterest, R.string.pinterest, "pt"),
    SHARE_TO_TWITTER(R.drawable.shareicon_twitter, R.string.twitter, "tt"),
    /**
     * The action code "fb" is the same as SHARE_TO_FB's, and SHARE_TO_MORE reuses "cl" from
     * SHARE_TO_COPYLINK, so the code alone does not identify a constant.
     */
    SHARE_TO_FB_MESSENGER(R.drawable.shareicon_fb_messenger, R.string.fb_messenger, "fb"),
    SHARE_TO_INSTAGRAM(R.drawable.shareicon_instagram, R.string.instagram, "ig"),
    @Deprecated
    SHARE_TO_TUMBLR(R.drawable.shareicon_tumblr, R.string.tumblr, "tb"),
    SHARE_TO_EMAIL(R.drawable.shareicon_email, R.string.email, "em"),
    SHARE_TO_MESSAGE(R.drawable.shareicon_text, R.string.text_message, "tm"),
    SHARE_TO_COPYLINK(R.drawable.shareicon_copylink, R.string.copy, "cl"),
    SHARE_TO_FRIENDS(R.drawable.shareicon_friends, R.string.friends, ""),
    SHARE_TO_GROUPS(R.drawable.shareicon_groups, R.string.groups, ""),
    SHARE_TO_MORE(R.drawable.shareicon_more, R.string.more_text, "cl"),

    SHARE_TO_ALL_FRIENDS(R.drawable.all_my_friends, R.string.all_my_friends, ""),
    SHARE_TO_INDIVIDUALS(R.drawable.individuals, R.string.individuals, "");

    public final int iconId;
    /**
     * Not final, unlike the other two fields: a value set through setTextId stays on the shared
     * constant for the life of the process.
     */
    public int textId;
    public final String shareAction;

    ShareToType(int iconId, int textId, String shareAction) {
        this.iconId = iconId;
        this.textId = textId;
        this.shareAction = shareAction;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }

    /**
     * Returns a new mutable list on each call, so a caller can remove or reorder entries without
     * affecting other callers. It holds 11 constants and leaves out SHARE_TO_TUMBLR,
     * SHARE_TO_ALL_FRIENDS and SHARE_TO_INDIVIDUALS. COPYLINK comes after GROUPS here, unlike in
     * the declaration order.
     */
    public static List<ShareToType> getAll(){
        return new ArrayList<>(Arrays.asList(SHARE_TO_FB, SHARE_TO_PINTEREST, SHARE_TO_TWITTER, SHARE_TO_FB_MESSENGER,
                SHARE_TO_INSTAGRAM, SHARE_TO_EMAIL, SHARE_TO_MESSAGE, SHARE_TO_FRIENDS, SHARE_TO_GROUPS,
                SHARE_TO_COPYLINK, SHARE_TO_MORE));
    }
}
