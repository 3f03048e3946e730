/*
 * Feeds GroupData to a ListView by reusing GroupAdapter's row layout and GroupViewHolder. Each new
 * row view stores its holder as its tag, and recycled views take the holder back from the tag, so
 * the view lookups run once per view. addData appends pages to the list the adapter holds and
 * redraws.
 */
package com.syvemex.truspertips.adpater.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.group.GroupData;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups in a list view (picture, name, member count); pages are appended with addData. The type
 * given to the constructor is kept for the caller's own use.
 */
public class GroupsAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<GroupData> data;
    protected int type;

    public GroupsAdapter(Context context, List<GroupData> data) {
        this(context, data, 0);
    }

    public GroupsAdapter(Context context, List<GroupData> data, int type) {
        this.mContext = context;
        // The caller's list is kept as is, so addData grows that same list.
        this.data = data;
        this.type = type;
    }

    public List<GroupData> getData() {
        return data;
    }

    public void addData(List<GroupData> more) {
        // The adapter's own list is ignored because addAll of a list into itself would double
        // every entry, turning 10 groups into 20.
        if (more == null || more == data) {
            return;
        }
        // The list is created on first use, so paging works when the adapter was built with a null
        // list.
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupAdapter.GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_vhd_row, parent, false);
            holder = new GroupAdapter.GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupAdapter.GroupViewHolder) convertView.getTag();
        }
        holder.setData(data.get(position), position);
        return convertView;
    }
}
