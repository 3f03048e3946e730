/*
 * Binds MessageData to the shared tip card holder from inside BasicAdvancedAdapter's view holder.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.model.SuperTipData;

import java.util.List;

/**
 * Tips (MessageData) as tip cards; taps are reported through the adapter's item click listener.
 */
public class TipsRecyclerAdapter extends BasicAdvancedAdapter<MessageData> {

    public TipsRecyclerAdapter(Context context, List<MessageData> objects) {
        super(context, objects);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vhd_row, parent, false);
    }

    @Override
    protected BasicViewHolder<MessageData> onCreateBasicViewHolder(View view) {
        // One card holder is built per recycler holder and reused for every tip later bound to
        // that view.
        final BaseSuperTipAdapter.TipItemViewHolder card = new BaseSuperTipAdapter.TipItemViewHolder(view);
        return new BasicViewHolder<MessageData>(view) {
            @Override
            public void initView(View itemView) {
            }

            @Override
            public void setData(MessageData tip) {
                // Runs the base holder's binding before the card is filled.
                super.setData(tip);
                SuperTipData superTipData = new SuperTipData();
                superTipData.messageData = tip;
                // mIndex comes from the base holder and becomes the card's position; each tip is
                // wrapped in a fresh SuperTipData with only messageData set.
                card.setData(superTipData, mIndex);
            }
        };
    }
}
