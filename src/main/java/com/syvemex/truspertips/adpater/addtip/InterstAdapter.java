/*
 * Shows topics as a grid for choosing interests. Each cell has the topic's thumbnail, its short
 * name and a mark that shows when getIsMyInterest is 1. Cells offered back through convertView are
 * reused, so view lookups happen only once for each inflated cell.
 */
package com.syvemex.truspertips.adpater.addtip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The topics a user can pick as interests, as a grid: picture, name and a selected mark for the
 * topics marked as the user's interest. Each cell's ViewHolder is kept as its tag.
 */
public class InterstAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<TopicModel> mList;

    public InterstAdapter(Context context) {
        this.mContext = context;
    }

    public void setValue(List<TopicModel> list) {
        // setValue only stores the list; callers call notifyDataSetChanged for the grid to show
        // it.
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_interest_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled cell already carries the holder set when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        TopicModel topic = mList.get(position);
        holder.name.setText(topic.getShoreName());
        TaImageLoader.load2(mContext, topic.getThumbnailURL(), holder.image);
        // Any value other than 1 hides the mark. Visibility is set on every bind, so a recycled
        // cell never keeps the previous topic's mark.
        holder.selected.setVisibility(topic.getIsMyInterest() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView image;
        public TextView name;
        public View selected;

        public ViewHolder(View view) {
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            selected = view.findViewById(R.id.selected);
        }
    }
}
