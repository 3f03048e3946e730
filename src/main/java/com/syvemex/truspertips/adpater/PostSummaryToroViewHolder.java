/*
 * Supplies the Toro video holder with a player view and a video URI for one post.
 * findSimpleExoPlayerView searches the item view for its PlayerView. setData picks the address of
 * the post's first video and stores it in mediaUri.
 */
package com.syvemex.truspertips.adpater;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;

/**
 * Toro holder for a video post: plays the post's first video inside the PlayerView of its view.
 */
public class PostSummaryToroViewHolder extends BasicViewHolderForToro<ThreadData> {

    public PostSummaryToroViewHolder(View view) {
        super(view);
    }

    @Override
    public void initView(View view) {
    }

    /**
     * Searches depth-first: the view itself, then each child in order. It returns the first
     * PlayerView found, or null when the tree has none.
     */
    @Override
    protected PlayerView findSimpleExoPlayerView(View view) {
        if (view instanceof PlayerView) {
            return (PlayerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PlayerView playerView = findSimpleExoPlayerView(group.getChildAt(i));
                if (playerView != null) {
                    return playerView;
                }
            }
        }
        return null;
    }

    @Override
    public void setData(ThreadData data) {
        super.setData(data);
        // mediaUri is cleared first, so a recycled holder never keeps the previous post's video
        // when the new post has none.
        mediaUri = null;
        MessageData messageData = data != null ? data.getMessageData() : null;
        MediaIdentifier videoInfo = messageData != null ? messageData.getFirstVideoMedia() : null;
        if (videoInfo != null) {
            String url = videoInfo.getMainURL();
            // The main URL is used only when it ends in .mp4. For example, a main URL ending in
            // .m3u8 falls back to the large URL.
            if (TextUtils.isEmpty(url) || !url.endsWith(".mp4")) {
                url = videoInfo.getLargeURL();
            }
            if (!TextUtils.isEmpty(url)) {
                mediaUri = Uri.parse(url);
            }
        }
    }
}
