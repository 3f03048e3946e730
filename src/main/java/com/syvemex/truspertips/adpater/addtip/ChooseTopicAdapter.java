/*
 * Lists parent topics with at most one selected row. TopicViewHolder shows the topic's short name
 * and hides the arrow. The holder this adapter creates then marks the row selected when its
 * position equals selectIndex, and shows the arrow when the topic has child topics.
 */
package com.syvemex.truspertips.adpater.addtip;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdapter;
import com.syvemex.truspertips.adpater.ViewHolderBasic;
import com.syvemex.truspertips.model.TopicModel;

import java.util.List;

/**
 * The parent topics to file a new tip under; the selected row (selectIndex) is highlighted.
 */
public class ChooseTopicAdapter extends BasicAdapter<TopicModel> {

    /**
     * -1 selects no row, since positions start at 0.
     */
    protected int selectIndex = -1;

    public ChooseTopicAdapter(Context context, List<TopicModel> data) {
        super(context, data);
        layoutRes = R.layout.layout_choose_topic_item;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        // Rebinds every row, so the old selection is cleared and the new one is marked.
        notifyDataSetChanged();
    }

    @Override
    protected ViewHolderBasic createViewHolder(View itemView) {
        return new TopicViewHolder(itemView) {
            @Override
            public void setData(TopicModel data) {
                super.setData(data);
                // getIndex is the position that ViewHolderBasic stored before this typed setData
                // ran.
                itemView.setSelected(getIndex() == selectIndex);
                arrowView.setVisibility(data != null && data.getChlidTopicList() != null
                        && !data.getChlidTopicList().isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * One topic row: its name, and an arrow when the topic has children.
     */
    public static class TopicViewHolder extends ViewHolderBasic<TopicModel> {
        public android.widget.TextView nameView;
        public View arrowView;

        public TopicViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View view) {
            nameView = view.findViewById(R.id.name);
            arrowView = view.findViewById(R.id.arrow);
        }

        @Override
        public void setData(TopicModel data) {
            if (data != null) {
                nameView.setText(data.getShoreName());
            }
            // The arrow is hidden on every bind; subclasses show it again after calling super.
            arrowView.setVisibility(View.GONE);
        }
    }
}
