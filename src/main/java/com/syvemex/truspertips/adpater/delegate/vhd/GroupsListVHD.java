/*
 * Builds a titled section listing groups, one row per GroupData item, where each row opens that
 * group's profile screen. The delegate inflates the shared section layout and hands its click
 * listener to the holder as the see-more listener. The holder's createRow turns each GroupData
 * into a row showing the picture, the name and a pluralised member count.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.utils.Constants;

/**
 * A titled block of groups (the ItemData's list of GroupData); a tap on a group opens its profile.
 */
public class GroupsListVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new GroupsListViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class GroupsListViewHolder extends BasicSectionViewHolder {

        public GroupsListViewHolder(View view) {
            super(view);
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            // Items of any other type get null instead of a row, so the cast below cannot fail.
            if (!(item instanceof GroupData)) {
                return null;
            }
            GroupData group = (GroupData) item;
            // The picture URL is null when the group has no profile picture. The member count is
            // narrowed to int only to pick the plural form; the original value is still passed as
            // the format argument, so a count of 1 selects the singular string.
            View row = inflateRow(parent, R.layout.layout_vhd_row,
                    group.getProfilePic() != null ? group.getProfilePic().getMainURL() : null, group.getName(),
                    mContext.getResources().getQuantityString(R.plurals.group_members, (int) group.getMembersNumber(), group.getMembersNumber()));
            // The listener captures this group, so each row opens its own group's profile by its
            // id.
            row.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, GroupProfileActivity.class);
                intent.putExtra(Constants.INTENT_GROUP_ID, group.getId());
                mContext.startActivity(intent);
            });
            return row;
        }
    }
}
