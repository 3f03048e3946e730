/*
 * Supplies a pinned-section list with two kinds of row: channel rows showing an icon and a label,
 * and section header rows showing only a label that the list reports as pinned. The constructor
 * fills the list with eight fixed entries, one of them a header, and setData can replace that list
 * wholesale. getItemViewType derives the kind from each item's isSectionHeader flag. getView, the
 * private setData and isItemViewTypePinned all switch on that same value, 0 or 1.
 */
package com.syvemex.truspertips.adpater.addfriend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.pinnedList.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelPinnedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * These constants evaluate to 1, 2, 3, 5, 6, 7, 8 and 9, since CHAT_DATA_GROUP skips 4. The
     * view types this class returns are the separate values 0 and 1.
     */
    public static final int CHAT_TITLE = 1;
    public static final int CHAT_TITLE_SEE_MORE = CHAT_TITLE + 1;
    public static final int CHAT_DATA = CHAT_TITLE_SEE_MORE + 1;
    public static final int CHAT_DATA_GROUP = CHAT_DATA + 2;
    public static final int CHAT_DATA_CHAT = CHAT_DATA_GROUP + 1;
    public static final int CHAT_DATA_TOPIC = CHAT_DATA_GROUP + 2;
    public static final int CHAT_DATA_HELPOUT = CHAT_DATA_GROUP + 3;
    public static final int GROUP_DATA = CHAT_DATA_HELPOUT + 1;
    private Context context;
    private LayoutInflater inflater;
    private List<ChannelListItem> list;
    private String vote = "<font color='#5bd3cd'><b>[ Vote ]</b></font>";

    /**
     * Items show in insertion order, so the header sits fourth, with three channel rows above it
     * and four below. The header carries imageId -1, which never reaches getDrawable because only
     * type 0 rows load an image.
     */
    private void createChannelListItems() {

        list.add(new ChannelListItem("Facebook", R.drawable.channel_facebook_small, false));
        list.add(new ChannelListItem("Email", R.drawable.channel_email_small, false));
        list.add(new ChannelListItem("Text", R.drawable.channel_text_small, false));
        list.add(new ChannelListItem("Share Musely via", -1, true));
        list.add(new ChannelListItem("Pinterest", R.drawable.channel_pinterest_small, false));
        list.add(new ChannelListItem("Twitter", R.drawable.channel_twitter_small, false));
        list.add(new ChannelListItem("Copy Link", R.drawable.channel_copylink_small, false));

        list.add(new ChannelListItem("More", R.drawable.channel_more_small, false));

    }

    public ChannelPinnedAdapter(Context context) {
        this.context = context;
        // The list must exist before createChannelListItems adds to it.
        this.list = new ArrayList<>();
        createChannelListItems();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list, built-in entries included. A null list becomes an empty one, so
     * getCount returns 0 instead of throwing.
     */
    public void setData(List<ChannelListItem> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Must stay at 2 to match the two values getItemViewType returns, 0 for channel rows and 1 for
     * headers, because the list recycles views separately for each type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).isSectionHeader ? 1 : 0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChannelListItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view always comes from the same view type as this position, so its tag holds
        // a ViewHolder built for the matching layout.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_channel_list_item, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.text = (TextView) convertView.findViewById(R.id.text);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_pinned_section_header, null);
                    // Header holders fill only text; icon stays null, and setData never touches it
                    // for type 1.
                    holder.text = (BasicTextView) convertView.findViewById(R.id.text);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setData(position, holder);
        return convertView;
    }

    private void setData(int position, ViewHolder holder) {
        switch (getItemViewType(position)) {
            case 0:
                holder.text.setText(getItem(position).name);
                // Each bind loads the drawable again from imageId, so every channel row must carry
                // a real drawable resource.
                Drawable drawable = context.getResources().getDrawable(getItem(position).imageId);
                holder.icon.setImageDrawable(drawable);
                break;
            case 1:
                holder.text.setText(getItem(position).name);
                break;
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    class ViewHolder {
        ImageView icon;
        TextView text;
    }

    /**
     * This is an inner, non-static class, so instances need an enclosing adapter. The field
     * defaults (imageId -1, not a header) are always overwritten by the only constructor.
     */
    public class ChannelListItem {
        public String name;
        public int imageId = -1;
        public boolean isSectionHeader = false;

        public ChannelListItem(String name, int imageId, boolean isSectionHeader) {
            this.name = name;
            this.imageId = imageId;
            this.isSectionHeader = isSectionHeader;
        }
    }
}
