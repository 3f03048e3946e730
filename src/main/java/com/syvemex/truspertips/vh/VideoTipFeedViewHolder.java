/*
 * Binds a MessageData into a feed row whose player handling comes from the BasicViewHolderForToro
 * base. setData fills the thumbnail, title and author, and sets the inherited mediaUri from the
 * tip's first video. setWrapperData unwraps a VerticalTipModel before binding.
 * findSimpleExoPlayerView searches the row's view tree for the PlayerView the base works with.
 */
package com.syvemex.truspertips.vh;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolderForToro;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.model.VerticalTipModel;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * A video tip in a feed: its thumbnail, title and author, and its video playing in place when the
 * row is in view.
 */
public class VideoTipFeedViewHolder extends BasicViewHolderForToro<MessageData> {

    protected ImageView imageView;
    protected TextView titleView;
    protected TextView usernameView;

    public VideoTipFeedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected PlayerView findSimpleExoPlayerView(View view) {
        // Depth-first search: the view itself, then each child in order, recursing into groups.
        // The first PlayerView found wins, and null is returned when there is none.
        if (view instanceof PlayerView) {
            return (PlayerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PlayerView playerView = findSimpleExoPlayerView(((ViewGroup) view).getChildAt(i));
                if (playerView != null) {
                    return playerView;
                }
            }
        }
        return null;
    }

    @Override
    public void initView(View view) {
        imageView = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        usernameView = findViewById(R.id.username);
    }

    /**
     * The colour of the rounded corners drawn over the video, to match the list's background.
     */
    public VideoTipFeedViewHolder setVideoRoundedMaskColor(int color) {
        // The colour is applied as the row's background and the holder is returned, so the call
        // can be chained.
        itemView.setBackgroundColor(color);
        return this;
    }

    @Override
    public void setWrapperData(Object data, int index) {
        if (data instanceof VerticalTipModel) {
            // A VerticalTipModel is unwrapped so its message data binds at the same index; any
            // other object goes to the base handling.
            setData(((VerticalTipModel) data).getMessageData(), index);
        } else {
            super.setWrapperData(data, index);
        }
    }

    @Override
    public void setData(MessageData data) {
        super.setData(data);
        // Cleared first so a recycled row never keeps the previous tip's video when the new tip
        // has none, or when data is null.
        mediaUri = null;
        if (data == null) {
            return;
        }
        if (titleView != null) {
            titleView.setText(data.getTitle());
        }
        if (usernameView != null && data.getUserData() != null) {
            usernameView.setText(data.getUserData().getFullName());
        }
        MediaIdentifier video = data.getFirstVideoMedia();
        if (video != null) {
            if (imageView != null && !TextUtils.isEmpty(video.getThumbnailURL())) {
                TaImageLoader.load2(mContext, video.getThumbnailURL(), imageView);
            }
            String url = video.getMainURL();
            // The main URL is used only when it ends in ".mp4"; for example, a main URL ending in
            // ".mov", or an empty one, switches to the large URL.
            if (TextUtils.isEmpty(url) || !url.endsWith(".mp4")) {
                url = video.getLargeURL();
            }
            // If the large URL is empty as well, mediaUri stays null.
            if (!TextUtils.isEmpty(url)) {
                mediaUri = Uri.parse(url);
            }
        }
    }
}
