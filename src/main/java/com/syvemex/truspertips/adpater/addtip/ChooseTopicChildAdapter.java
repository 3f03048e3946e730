/*
 * Lists child topics with the same row layout as the parent list, but uses the plain
 * TopicViewHolder. Rows therefore show only the name, never an arrow, and no row is marked
 * selected.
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
 * The child topics of the chosen parent topic, one name per row.
 */
public class ChooseTopicChildAdapter extends BasicAdapter<TopicModel> {

    public ChooseTopicChildAdapter(Context context, List<TopicModel> data) {
        super(context, data);
        layoutRes = R.layout.layout_choose_topic_item;
    }

    @Override
    protected ViewHolderBasic createViewHolder(View itemView) {
        return new ChooseTopicAdapter.TopicViewHolder(itemView);
    }
}
