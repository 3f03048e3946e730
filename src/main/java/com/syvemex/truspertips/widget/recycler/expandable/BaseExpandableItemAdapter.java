/*
 * Flattens groups and their children into one list of rows, where each group row is followed by
 * its children only while its index is in the expanded set. Every adapter call maps its flat
 * position back to a group and child with locate, which walks the groups from the start. Group
 * view types are shifted up by GROUP_TYPE_BASE so onCreateViewHolder can route to the group or
 * child factory. Expanding or collapsing rebinds the whole list.
 */
package com.syvemex.truspertips.widget.recycler.expandable;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter of groups and their children shown in one RecyclerView: each expanded group is followed
 * by its children. A click on a group row expands or collapses it (when the manager allows it and
 * onCheckCanExpandOrCollapseGroup agrees).
 */
public abstract class BaseExpandableItemAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Group types are stored as GROUP_TYPE_BASE plus the subclass's type, so group types must be
     * non-negative and child types below GROUP_TYPE_BASE for onCreateViewHolder to tell them
     * apart.
     */
    private static final int GROUP_TYPE_BASE = 0x100000;
    /**
     * Holds group indexes, not group data, so expanded state stays with an index when groups are
     * added or removed.
     */
    private final Set<Integer> expandedGroups = new HashSet<>();
    /**
     * Set by RecyclerViewExpandableManager; when false, clicks on group rows change nothing.
     */
    boolean expandable = true;

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract long getGroupId(int groupPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract int getGroupItemViewType(int groupPosition);

    public abstract int getChildItemViewType(int groupPosition, int childPosition);

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract boolean onCheckCanExpandOrCollapseGroup(GVH holder, int groupPosition, int x, int y, boolean expand);

    public abstract void onBindGroupViewHolder(GVH holder, int groupPosition, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition, int viewType);

    public boolean isGroupExpanded(int groupPosition) {
        return expandedGroups.contains(groupPosition);
    }

    public void expandGroup(int groupPosition) {
        // Set.add returns false for a group that is already open, so no redundant refresh happens.
        if (expandedGroups.add(groupPosition)) {
            notifyDataSetChanged();
        }
    }

    public void collapseGroup(int groupPosition) {
        if (expandedGroups.remove(groupPosition)) {
            notifyDataSetChanged();
        }
    }

    /** {group, child} of a flat position; child is -1 for a group row. */
    protected int[] locate(int position) {
        // Example with group 0 expanded with two children and group 1 closed: the rows are group
        // 0, its children 0 and 1, then group 1, so locate(2) gives {0, 1} and locate(3) gives {1,
        // -1}.
        int p = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            if (p == position) {
                return new int[]{g, -1};
            }
            p++;
            if (isGroupExpanded(g)) {
                int count = getChildCount(g);
                if (position < p + count) {
                    return new int[]{g, position - p};
                }
                p += count;
            }
        }
        // Positions past the last row give group -1.
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Must count rows the same way locate walks them, or positions and rows fall out of step.
        for (int g = 0; g < getGroupCount(); g++) {
            count++;
            if (isGroupExpanded(g)) {
                count += getChildCount(g);
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] gc = locate(position);
        if (gc[1] < 0) {
            return GROUP_TYPE_BASE + getGroupItemViewType(gc[0]);
        }
        return getChildItemViewType(gc[0], gc[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] gc = locate(position);
        return gc[1] < 0 ? getGroupId(gc[0]) : getChildId(gc[0], gc[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= GROUP_TYPE_BASE) {
            return onCreateGroupViewHolder(parent, viewType - GROUP_TYPE_BASE);
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int[] gc = locate(position);
        if (gc[1] < 0) {
            final GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, gc[0], getGroupItemViewType(gc[0]));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is looked up again at click time, since rows may have shifted
                    // since binding.
                    int[] loc = locate(holder.getAdapterPosition());
                    int group = loc[0];
                    if (!expandable || group < 0) {
                        return;
                    }
                    boolean expand = !isGroupExpanded(group);
                    // Touch coordinates are always passed as 0, 0.
                    if (onCheckCanExpandOrCollapseGroup(groupHolder, group, 0, 0, expand)) {
                        if (expand) {
                            expandGroup(group);
                        } else {
                            collapseGroup(group);
                        }
                    }
                }
            });
        } else {
            onBindChildViewHolder((CVH) holder, gc[0], gc[1], getChildItemViewType(gc[0], gc[1]));
        }
    }
}
