/*
 * Shows GroupData in the shared row layout. The adapter inflates layout_vhd_row and wraps it in a
 * GroupViewHolder. The holder fills the picture, the name and a pluralised member count.
 * GroupViewHolder is public and static, so the list-view GroupsAdapter reuses the same binding.
 */
package com.syvemex.truspertips.adpater.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The user's groups: picture, name and member count; taps are reported through the adapter's item
 * click listener.
 */
public class GroupAdapter extends BasicAdvancedAdapter<GroupData> {

    public GroupAdapter(List<GroupData> objects) {
        super(objects);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vhd_row, parent, false);
    }

    @Override
    protected BasicViewHolder<GroupData> onCreateBasicViewHolder(View view) {
        return new GroupViewHolder(view);
    }

    public static class GroupViewHolder extends BasicViewHolder<GroupData> {
        protected ImageView imageView;
        protected TextView nameView;
        protected TextView descView;

        public GroupViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            imageView = findViewById(R.id.image);
            nameView = findViewById(R.id.name);
            descView = findViewById(R.id.desc);
        }

        @Override
        public void setData(GroupData group) {
            // super.setData runs before the null check, so the holder still records a null entry.
            super.setData(group);
            if (group == null) {
                return;
            }
            nameView.setText(group.getName());
            // The count both picks the plural form and fills the format argument: 1 member selects
            // the singular text, while 12 selects the plural text with 12 filled in.
            descView.setText(mContext.getResources().getQuantityString(R.plurals.group_members, (int) group.getMembersNumber(), group.getMembersNumber()));
            // The picture is requested only when the group has one.
            if (group.getProfilePic() != null) {
                TaImageLoader.load2(mContext, group.getProfilePic().getMainURL(), imageView);
            }
        }
    }
}
