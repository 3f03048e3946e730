/*
 * Builds each row as a PostSummaryToroView and pairs it with VideoTipViewHolder. That holder binds
 * the same ThreadData twice: once into a PostSummaryViewHolder for the card content, and once into
 * the video holder base.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.PostSummaryToroViewHolder;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vh.PostSummaryViewHolder;
import com.syvemex.truspertips.widget.custom.PostSummaryToroView;

import java.util.List;

/**
 * The video tips list: each post is a summary card whose video plays in place. Holders report an
 * impression when the list decides the tip was seen long enough.
 */
public class VideoTipsListAdapter extends BasicAdvancedAdapter<ThreadData> {

    public VideoTipsListAdapter(Context context, List<ThreadData> objects) {
        super(context, objects);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = new PostSummaryToroView(parent.getContext());
        // The layout params are set in code because the view is created directly rather than
        // inflated into the parent: full width, with height taken from the content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected BasicViewHolder<ThreadData> onCreateBasicViewHolder(View view) {
        return new VideoTipViewHolder(view, this);
    }

    public static class VideoTipViewHolder extends PostSummaryToroViewHolder {
        protected PostSummaryViewHolder summaryViewHolder;

        public VideoTipViewHolder(View view, BasicAdvancedAdapter adapter) {
            super(view);
            // The summary holder works on the same row view and is bound to this adapter.
            summaryViewHolder = new PostSummaryViewHolder(view);
            summaryViewHolder.bindAdapter(adapter);
        }

        @Override
        public void setData(ThreadData data) {
            // The card content is filled before the base video holder receives the data.
            if (summaryViewHolder != null) {
                summaryViewHolder.setData(data);
            }
            super.setData(data);
        }

        public void trackingImpression() {
            // Nothing is reported without data or message data; the string "Video Tips" labels
            // where the impression came from.
            if (mData != null && mData.getMessageData() != null) {
                TrusperUtils.reportCampaignImpression(mData.getMessageData(), "Video Tips");
            }
        }
    }
}
