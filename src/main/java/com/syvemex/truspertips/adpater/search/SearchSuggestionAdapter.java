/*
 * Shows Suggestion texts in a ListView using the platform's one-line item layout. setValue
 * replaces the list without redrawing, so the caller must call notifyDataSetChanged afterwards.
 */
package com.syvemex.truspertips.adpater.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.tip.Suggestion;

import java.util.List;

/**
 * Search suggestions, one text per row.
 */
public class SearchSuggestionAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<Suggestion> list;

    public SearchSuggestionAdapter(Context context) {
        this.mContext = context;
    }

    public void setValue(List<Suggestion> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions index straight into the list set by setValue.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which is why the row view itself is
            // cast to TextView below; recycled views are reused as they are.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getText());
        return convertView;
    }
}
