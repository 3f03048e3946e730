/*
 * Backs a two-level expandable list of topic categories. Each group is a header, and each child
 * row is a second-level topic that can open a horizontal strip of third-level topics. The caller
 * supplies the data through UpdateTreeNode; getGroupView and getChildView read it through getGroup
 * and getChild, and they reuse row views through holder objects kept in view tags. Tapping a child
 * row runs ClickListener. If the topic has child topics, it toggles the row's checked flag,
 * unchecks another checked row and redraws; otherwise it passes the topic to OnSecondClick.
 * Tapping a third-level cell passes that cell's model to OnThreeClick.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.SuperTreeNode;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.TreeNode;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.basic.BasicTextView;

import java.util.ArrayList;
import java.util.List;

public class SuperTreeViewAdapter extends BaseExpandableListAdapter {

    class GroupHolder {
        TextView textView;
    }

    /**
     * Cached views of a child row: layout is the container that is refilled with third-level
     * cells, horizontalScrollView is shown or hidden with them, and secondLayot receives the row's
     * click listener.
     */
    class ChildHolder {
        TextView title;
        ImageView icon;
        HorizontalScrollView horizontalScrollView;
        LinearLayout layout;
        LinearLayout secondLayot;
    }

    private List<SuperTreeNode> superTreeNodes = new ArrayList<>();
    private Context mContext;
    /**
     * Public, so other code can reach it. It holds the strip of the most recently bound checked
     * row, and it is set back to null whenever a child row is tapped.
     */
    public View ignoreView;
    private LayoutInflater mInflater;
    private int height;
    private RequestOptions optipns = TaImageLoader.getSearchTipOption();

    public SuperTreeViewAdapter(Context context) {
        this.mContext = context;
        height = (int) mContext.getResources().getDimension(R.dimen.comment_title_widget);
        mInflater = LayoutInflater.from(mContext);
        greenColor = context.getResources()
                .getColor(R.color.home_table_text);
    }

    /**
     * Optional; while it is null, taps on third-level cells do nothing.
     */
    private OnThreeClick onThreeClick;

    public void setOnThreeClick(OnThreeClick onThreeClick) {
        this.onThreeClick = onThreeClick;
    }

    public interface OnThreeClick {
        void onThreeClick(TopicModel model);
    }

    /**
     * Optional; while it is null, taps on second-level topics without children do nothing.
     */
    private OnSecondClick onSecondClick;

    public void setOnSecondClick(OnSecondClick onSecondClick) {
        this.onSecondClick = onSecondClick;
    }

    public interface OnSecondClick {
        void onSecondClick(TopicModel model);
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the list draws nothing before UpdateTreeNode supplies
        // data.
        if (superTreeNodes == null) {
            return 0;
        } else {
            return superTreeNodes.size();
        }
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
        // Ids are plain positions, so a child id is unique only within its group.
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
        final GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_search_group_category_title, null);
            holder = new GroupHolder();
            holder.textView = convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The header text is the string form of the group's parent object, and an empty string
        // hides the header entirely.
        String name = getGroup(groupPosition).toString();
        if (!TextUtils.isEmpty(name)) {
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(name);
            // Group names equal to entries 1, 2 or 3 of RightFragment.parent each get their own
            // background; other names set no background here.
            if (name.equals(RightFragment.parent[2])) {
                holder.textView.setBackgroundColor(Color.rgb(250, 166, 4));
            }
            if (name.equals(RightFragment.parent[3])) {
                holder.textView.setBackgroundColor(Color.rgb(204, 204, 204));
            }
            if (name.equals(RightFragment.parent[1])) {
                holder.textView.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.home_table_text));
            }
        } else {
            holder.textView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps are handled only by the listeners that getChildView
        // and getThreeView attach.
        return false;
    }

    /**
     * Loads the thumbnail only when its URL is non-empty; otherwise the icon view is left
     * untouched.
     */
    private void setGroupIcon(ImageView icon, TopicModel topicModel) {
        if (!TextUtils.isEmpty(topicModel.getThumbnailURL())) {
            TaImageLoader.load2(icon.getContext(), topicModel.getThumbnailURL(), icon,optipns);
        }
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_search_topic,
                    null);
            holder.title = convertView.findViewById(R.id.topic_title);
            holder.icon = (RoundImageView) convertView.findViewById(R.id.topic_image);
            holder.horizontalScrollView = convertView.findViewById(R.id.horizontal_scrollView);

            holder.layout = convertView.findViewById(R.id.item_second_layout);
            holder.secondLayot = convertView.findViewById(R.id.item_menu_layout);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // A new ClickListener is attached on every bind, so a reused row always captures the node
        // and positions it currently shows.
        TreeNode treeNode = (TreeNode) getChild(groupPosition, childPosition);
        holder.secondLayot.setOnClickListener(new ClickListener(treeNode, holder.layout, groupPosition, childPosition));
        final TopicModel topicModel = treeNode.getModel();
        holder.title.setText(topicModel.getShoreName());
        setGroupIcon(holder.icon, topicModel);
        // A checked node shows its children as a strip. The container is emptied first because a
        // reused row may still hold another node's cells, and then one cell is added per child;
        // for example, a node with 4 children yields 4 cells.
        if (treeNode.isChecked()) {
            holder.horizontalScrollView.setVisibility(View.VISIBLE);
            ignoreView = holder.horizontalScrollView;
            holder.layout.removeAllViews();
            for (TopicModel topicModel1 : treeNode.getChilds()) {
                holder.layout.addView(getThreeView(topicModel1));
            }
        } else {
            // An unchecked node clears any leftover cells and hides the strip.
            holder.layout.removeAllViews();
            holder.horizontalScrollView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Inflates a fresh cell on every call, with no reuse, so each bind of an expanded row creates
     * one view per child.
     */
    private View getThreeView(final TopicModel topicModel) {
        View convertView = mInflater.inflate(R.layout.topic_cell_layout, null);
        ImageView icon = convertView.findViewById(R.id.topic_image);
        BasicTextView title = convertView.findViewById(R.id.topic_name);
        TaImageLoader.load2(icon.getContext(), topicModel.getThumbnailURL(), icon,TaImageLoader.getEmptyOption());
        title.setText(topicModel.getShoreName(), 0,
                topicModel.getShoreName().length(),
                new int[]{0}, 0,
                -1f);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onThreeClick != null) {
                    onThreeClick.onThreeClick(topicModel);
                }
            }
        });
        return convertView;
    }

    private int greenColor;

    class ClickListener implements View.OnClickListener {
        TreeNode tree;
        LinearLayout layout;
        SuperTreeNode superTreeNode;
        int groupPosition;
        int childPosition;

        public ClickListener(TreeNode tree, LinearLayout layout, int groupPosition, int childPosition) {
            this.tree = tree;
            this.layout = layout;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            superTreeNode = superTreeNodes.get(groupPosition);
        }

        @Override
        public void onClick(View v) {
            // The remembered strip is dropped because notifyDataSetChanged below rebinds every
            // row, and getChildView sets it again for a row that is still checked.
            ignoreView = null;
            TopicModel topicModel = tree.getModel();
            List<TreeNode> datas = superTreeNode.getChilds();
            // Only topics that report child topics expand or collapse; the rest go to
            // OnSecondClick.
            if (topicModel.getChlidNum() > 0) {
                // Cells already in this row's container mean the row is expanded, so the tap
                // collapses it; an empty container means the tap expands it.
                if (layout.getChildCount() > 0) {
                    tree.setChecked(false);
                } else {
                    tree.setChecked(true);
                }
                // Writes the group and its child list back into the same positions; they are the
                // objects already stored there.
                superTreeNode.setChilds(datas);
                superTreeNodes.set(groupPosition, superTreeNode);
                //这里是遍历树的所有节点，如果选中不是这个的话(不是这个外层组)，都重置为false
                boolean need = false;
                // Scans every group for a checked child at any position other than the tapped one
                // and clears it. After one is cleared, need stays true, so each later group's scan
                // stops after its first child.
                for (int i = 0; i < superTreeNodes.size(); i++) {
                    SuperTreeNode superTreeNode = superTreeNodes.get(i);
                    for (int k = 0; k < superTreeNode.getChilds().size(); k++) {
                        TreeNode treeNode = superTreeNode.getChilds().get(k);
                        if (treeNode.isChecked()) {
                            if (childPosition == k && i == groupPosition) {

                            } else {
                                need = true;
                                treeNode.setChecked(false);
                                break;
                            }
                        }
                        if (need) {
                            break;
                        }
                    }
                }
                // Rebinding every row applies the new checked flags: the tapped row fills or
                // empties its strip in getChildView.
                notifyDataSetChanged();
            } else {
                //2级回调(没有子分类)
                if (onSecondClick != null) {
                    onSecondClick.onSecondClick(topicModel);
                }
            }
        }

    }

    /**
     * Stores the given list itself and does not notify; rows change only after
     * notifyDataSetChanged is called.
     */
    public void UpdateTreeNode(List<SuperTreeNode> superTreeNodes) {
        this.superTreeNodes = superTreeNodes;
    }
}
