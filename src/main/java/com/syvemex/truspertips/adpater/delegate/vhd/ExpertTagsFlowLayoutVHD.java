/*
 * Turns a list of TipTopicData into plain TextView tags inside a container. The container is the
 * content view of the horizontal section layout or, when that is missing, the item view itself.
 * Unlike the section holders, it binds the list directly and sets no title. Tapping a tag opens
 * that topic's tips page.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.List;

/**
 * An expert's topic tags, one label per TipTopicData in the given (flow) layout; a tap on a tag
 * opens the topic's tips.
 */
public class ExpertTagsFlowLayoutVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_horizontal_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ExpertTagsFlowLayoutViewHolder(getItemView(parent));
    }

    public static class ExpertTagsFlowLayoutViewHolder extends BasicViewHolder<List<TipTopicData>> {
        protected ViewGroup tagsLayout;

        public ExpertTagsFlowLayoutViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            tagsLayout = findViewById(R.id.content);
            // Falls back to the item view, so the holder also works when built on a bare flow
            // layout.
            if (tagsLayout == null && view instanceof ViewGroup) {
                tagsLayout = (ViewGroup) view;
            }
        }

        @Override
        public void setData(List<TipTopicData> list) {
            super.setData(list);
            if (tagsLayout == null) {
                return;
            }
            // The tags are rebuilt from scratch on every bind.
            tagsLayout.removeAllViews();
            if (list == null) {
                return;
            }
            // This value is the vertical padding, and twice it is the horizontal padding: 12
            // pixels gives 12 top and bottom, 24 left and right.
            int padding = TrusperUtils.dip2px(mContext, 6);
            for (TipTopicData topic : list) {
                TextView tagView = new TextView(mContext);
                tagView.setText(topic.getSmartName());
                tagView.setPadding(padding * 2, padding, padding * 2, padding);
                // Each lambda captures its own topic, so every tag opens its own page.
                tagView.setOnClickListener(v -> IntentManager.Page.goToTopicTipsPage(mContext, topic, null));
                tagsLayout.addView(tagView);
            }
        }
    }
}
