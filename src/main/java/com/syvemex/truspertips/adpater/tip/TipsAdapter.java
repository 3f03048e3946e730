/*
 * Shows MessageData items in a list view with the shared tip card holder from BaseSuperTipAdapter.
 * Each tip is wrapped in a fresh SuperTipData when its row is bound.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.model.SuperTipData;

import java.util.List;

/**
 * Tips of a topic in a list view, as tip cards; a tap on a card opens the tip. The title names the
 * topic the tips are opened from.
 */
public class TipsAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<MessageData> tips;
    protected String title;

    public TipsAdapter(Context context) {
        this.mContext = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(List<MessageData> tips) {
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return tips == null ? 0 : tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseSuperTipAdapter.TipItemViewHolder holder;
        if (convertView == null) {
            // A new row stores its holder as the view tag, and recycled rows take it back, so the
            // card's views are not looked up again.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_vhd_row, parent, false);
            holder = new BaseSuperTipAdapter.TipItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseSuperTipAdapter.TipItemViewHolder) convertView.getTag();
        }
        final MessageData tip = tips.get(position);
        // The card holder takes SuperTipData, so each bind builds a wrapper with only messageData
        // set.
        SuperTipData superTipData = new SuperTipData();
        superTipData.messageData = tip;
        holder.setData(superTipData, position);
        // The listener is replaced on every bind, so it opens the tip now at this row; a new
        // OnTipItemClickListener is made for each click.
        convertView.setOnClickListener(v -> new OnTipItemClickListener(mContext).onItemClick(tip, v, position, 0));
        return convertView;
    }
}
