/*
 * Lists discussion threads in the vertical section layout. Each ThreadData is unwrapped to its
 * MessageData and shown as a plain row with the message's first picture, title and author. Tapping
 * a row starts PostDetailActivity for that message, while the see-more link runs the delegate's
 * listener.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.utils.Constants;

/**
 * A titled block of discussions (ThreadData); a tap on one opens the post, the see-more link runs
 * the delegate's click listener.
 */
public class CommunityDiscussionsVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new CommunityDiscussionsViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class CommunityDiscussionsViewHolder extends BasicSectionViewHolder {

        public CommunityDiscussionsViewHolder(View view) {
            super(view);
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            // A thread without a message is dropped rather than shown as an empty row.
            if (!(item instanceof ThreadData) || ((ThreadData) item).getMessageData() == null) {
                return null;
            }
            MessageData messageData = ((ThreadData) item).getMessageData();
            // Unlike tip rows, this uses only the first media's main URL and gives no preference
            // to a video thumbnail.
            MediaIdentifier media = messageData.getFirstMedia();
            String author = messageData.getUserData() != null ? messageData.getUserData().getFullName() : null;
            View row = inflateRow(parent, R.layout.layout_vhd_row, media != null ? media.getMainURL() : null,
                    messageData.getTitle(), author);
            // Only the message id goes into the intent, under Constants.HELPOUTID.
            row.setOnClickListener(v -> mContext.startActivity(new Intent(mContext, PostDetailActivity.class)
                    .putExtra(Constants.HELPOUTID, messageData.getMessageID())));
            return row;
        }
    }
}
