/*
 * Binds a two-level topic tree to an ExpandableListView, with an optional inline third level. Each
 * SuperTreeNode in superTreeNodes is one group: its getParent() text becomes the header and its
 * TreeNode children become rows. When showThreeTree is on, a row whose model reports children can
 * expand to list its TopicModel children inside the row's own container. Clicks go through
 * ClickListener, which flips a node's checked flag and calls notifyDataSetChanged so that
 * getChildView rebuilds the row through showThreeView. ArrowClickListener and the third-level
 * titles hand models out through the OnSecondClick and OnThreeClick callbacks.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.deprecated.SuperTreeViewAdapter;
import com.syvemex.truspertips.model.SuperTreeNode;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.TreeNode;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopicTreeAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<SuperTreeNode> superTreeNodes;
    private SuperTreeViewAdapter.OnThreeClick onThreeClick;
    private SuperTreeViewAdapter.OnSecondClick onSecondClick;
    /**
     * Glide request options shared by every thumbnail load in setGroupIcon.
     */
    private RequestOptions options;
    private LayoutInflater mInflater;
    /**
     * Pixel height of one third-level item, read once from the comment_title_widget dimension and
     * truncated to int; showThreeView multiplies it by the child count to size the expanded
     * container.
     */
    private int height;
    /**
     * Chooses between expandable rows and plain rows; getChildView reads it on every bind, and the
     * setter does not notify, so a change shows only after the list redraws.
     */
    private boolean showThreeTree = false;

    public TopicTreeAdapter(Context context) {
        this.superTreeNodes = new ArrayList<>();
        this.options = TaImageLoader.getSearchTipOption();
        this.mContext = context;
        height = (int) mContext.getResources().getDimension(R.dimen.comment_title_widget);

        mInflater = LayoutInflater.from(this.mContext);
    }

    public void setOnThreeClick(SuperTreeViewAdapter.OnThreeClick onThreeClick) {
        this.onThreeClick = onThreeClick;
    }

    public void setOnSecondClick(SuperTreeViewAdapter.OnSecondClick onSecondClick) {
        this.onSecondClick = onSecondClick;
    }

    @Override
    public int getGroupCount() {
        return superTreeNodes == null ? 0 : superTreeNodes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return superTreeNodes.get(groupPosition).getChilds().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return superTreeNodes.get(groupPosition).getParent();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return superTreeNodes.get(groupPosition).getChilds().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_group, null);
            holder = new GroupHolder();
            holder.textView = convertView.findViewById(R.id.item_search_group_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // The header text is the parent's toString(); an empty string hides the TextView instead
        // of leaving a blank label.
        String TagName = getGroup(groupPosition).toString();

        if (!TextUtils.isEmpty(TagName)) {
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(TagName);
        } else {
            holder.textView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means the list's own child-click handling never fires for these rows;
        // every row action comes from the listeners attached in getChildView.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_second, null);
            holder.title = convertView.findViewById(R.id.search_text);
            holder.icon = convertView.findViewById(R.id.search_image);
            holder.showChild = convertView.findViewById(R.id.item_menu_show_child);
            holder.arrow = convertView.findViewById(R.id.item_menu_show_arrow);
            holder.layout = convertView.findViewById(R.id.item_second_layout);
            holder.secondLayot = convertView.findViewById(R.id.item_menu_layout);
            holder.parantLayout = convertView.findViewById(R.id.item_menu_parant);
            holder.menuTitle = convertView.findViewById(R.id.item_menu_title);
            holder.line = convertView.findViewById(R.id.item_mune_line);

            // These defaults are applied only when the row is first inflated: showChild starts
            // hidden and stays that way in flat mode, while showThreeView resets it on every bind
            // in tree mode.
            holder.showChild.setVisibility(View.INVISIBLE);
            holder.parantLayout.setBackgroundColor(Color.WHITE);
            holder.arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        TreeNode treeNode = (TreeNode) getChild(groupPosition, childPosition);

        // Listeners are recreated on every bind so that a recycled view points at the node,
        // positions and container it currently shows, not the ones it was first built for.
        holder.parantLayout.setOnClickListener(new ClickListener(treeNode, holder.layout, groupPosition, childPosition));

        final TopicModel topicModel = treeNode.getModel();

        // In tree mode the icon, title and expand indicator toggle the row just as its parent
        // layout does; in flat mode the inner layout instead reports the model through
        // onSecondClick.
        if (showThreeTree) {//显示第三级树
            showThreeView(treeNode, topicModel, holder);
            holder.icon.setOnClickListener(new ClickListener(treeNode, holder.layout, groupPosition, childPosition));
            holder.title.setOnClickListener(new ClickListener(treeNode, holder.layout, groupPosition, childPosition));
            holder.showChild.setOnClickListener(new ClickListener(treeNode, holder.layout, groupPosition, childPosition));
        } else {
            holder.secondLayot.setOnClickListener(new ArrowClickListener(topicModel));
        }
        // The arrow always reports the row's own model, even when the row has children, so it
        // skips expansion.
        holder.arrow.setOnClickListener(new ArrowClickListener(topicModel));


        String name = topicModel.getShoreName();
        holder.title.setText(name);
        setGroupIcon(holder.line, holder.icon, topicModel);
        return convertView;
    }

    private void setGroupIcon(View line, ImageView icon, TopicModel topicModel) {
        // The line is reset to visible first because the view may be recycled from a row that hid
        // it.
        line.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(topicModel.getThumbnailURL()))
            TaImageLoader.load2(icon.getContext(), topicModel.getThumbnailURL(), icon, options);

        // Entries whose short name begins with "All" hide the divider line.
        if (topicModel.getShoreName().startsWith("All"))
            line.setVisibility(View.GONE);

    }


    //显示第三级树
    private void showThreeView(TreeNode treeNode, TopicModel topicModel, ChildHolder holder) {
        // The indicator shows only when the model reports children; INVISIBLE rather than GONE
        // keeps its space in the layout.
        if (topicModel.getChlidNum() > 0) {
            holder.showChild.setVisibility(View.VISIBLE);
        } else {
            holder.showChild.setVisibility(View.INVISIBLE);
        }
        // The checked flag set by ClickListener decides the state; an expanded row points the
        // indicator down and rebuilds its item list.
        if (treeNode.isChecked()) {//子类展开状态
            holder.layout.setVisibility(View.VISIBLE);
            holder.showChild.setImageResource(R.drawable.triangle_down);
            int lisHeight = height;
            if (treeNode.getChilds() != null) {
                // With 3 children and a 40px row height the container is set to 120px; with null
                // children it stays one row high and the loop below adds nothing.
                lisHeight = height * treeNode.getChilds().size();
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lisHeight);
            holder.layout.setLayoutParams(params);
            holder.layout.removeAllViews();
            for (int i = 0; treeNode.getChilds() != null && i < treeNode.getChilds().size(); i++) {
                TopicModel topicModelTree = treeNode.getChilds().get(i);

                View threeView = getThreeView(i, topicModelTree);
                // The container is cleared before the loop, so a recycled row shows only this
                // node's children on rebind.
                holder.layout.addView(threeView);
            }
        } else {
            // Collapsing empties the container and sets its height to zero as well as hiding it,
            // so ClickListener later finds no child views and treats the row as closed.
            holder.showChild.setImageResource(R.drawable.triangle_right);
            holder.layout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            holder.layout.setLayoutParams(params);
            holder.layout.setVisibility(View.GONE);
        }
    }

    private View getThreeView(int i, TopicModel topicModelTree) {
        View view = mInflater.inflate(R.layout.item_three_tree, null);
        final TextView title = view.findViewById(R.id.item_three_tree_text);
        // The first item hides its divider, so dividers appear only between items.
        if (i == 0) {
            view.findViewById(R.id.item_line).setVisibility(View.GONE);
        }
        title.setText(topicModelTree.getShoreName());
        // Tapping a third-level title reports its TopicModel through onThreeClick; nothing happens
        // when no callback is set.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onThreeClick != null) {
                    onThreeClick.onThreeClick(topicModelTree);
                }
            }
        });
        return view;
    }

    /**
     * Replaces the backing list without notifying the view, so the caller must call
     * notifyDataSetChanged afterwards; getGroupCount treats a null list as zero groups.
     */
    public void UpdateTreeNode(List<SuperTreeNode> nodes) {
        this.superTreeNodes = nodes;
    }

    public void setShowThree(boolean showThree) {
        this.showThreeTree = showThree;
    }

    /**
     * Toggles expansion of a row whose model has children, or reports a childless model through
     * onSecondClick; group is looked up when the listener is created at bind time.
     */
    class ClickListener implements View.OnClickListener {
        TreeNode tree;
        LinearLayout layout;
        int groupPosition, childPosition;
        SuperTreeNode group;

        public ClickListener(TreeNode tree, LinearLayout layout, int groupPosition, int childPosition) {
            this.tree = tree;
            this.layout = layout;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            group = superTreeNodes.get(groupPosition);
        }

        @Override
        public void onClick(View v) {
            TopicModel t = tree.getModel();
            if (t.getChlidNum() > 0) {
                // Open or closed is read from the container's rendered child views rather than
                // from tree.isChecked(): a row that currently shows third-level items is closed,
                // and any other row is opened.
                if (layout.getChildCount() > 0) {//应该被关闭
                    tree.setChecked(false);
                } else {
                    tree.setChecked(true);
                }
                // tree is the object getChild returned for this position, so the write-backs put
                // it back in the slot it came from; notifyDataSetChanged is what makes
                // getChildView redraw the row with the new flag.
                List<TreeNode> childList = group.getChilds();
                childList.set(childPosition, tree);
                group.setChilds(childList);
                superTreeNodes.set(groupPosition, group);
                TopicTreeAdapter.this.notifyDataSetChanged();
            } else {
                if (onSecondClick != null) {
                    onSecondClick.onSecondClick(t);
                }
            }
        }
    }

    /**
     * Reports the bound model through onSecondClick without touching the expansion state.
     */
    class ArrowClickListener implements View.OnClickListener {

        TopicModel father;

        public ArrowClickListener(TopicModel father) {
            this.father = father;
        }

        @Override
        public void onClick(View v) {
            if (onSecondClick != null) {
                onSecondClick.onSecondClick(father);
            }
        }
    }

    /**
     * Caches a child row's views; layout is the container that receives third-level items, and
     * parantLayout is the whole row's click target.
     */
    class ChildHolder {
        TextView title;
        ImageView icon;
        //是否将要展示第三级节点
        ImageView showChild;
        TextView arrow;
        LinearLayout layout;
        LinearLayout secondLayot;
        LinearLayout parantLayout;
        LinearLayout menuTitle;
        View line;

    }

    class GroupHolder {
        TextView textView;
    }
}
