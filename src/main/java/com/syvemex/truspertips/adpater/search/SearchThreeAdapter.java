/*
 * Drives a three-level topic menu in an ExpandableListView. Each group is a SuperTreeNode: its
 * parent object is shown as a text header and its childs are TreeNode rows. A row whose checked
 * flag is set expands in place into a LinearLayout of inflated third-level TopicModel entries.
 * Data comes in through UpdateTreeNode. Expansion state is kept on each TreeNode: ClickListener
 * flips the flag and calls notifyDataSetChanged, and getChildView then rebuilds or collapses the
 * inline list. The arrow, rows without children and third-level entries forward their TopicModel
 * to the OnSecondClick or OnThreeClick callback, when one has been set.
 */
package com.syvemex.truspertips.adpater.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.deprecated.SuperTreeViewAdapter;
import com.syvemex.truspertips.model.SuperTreeNode;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.TreeNode;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchThreeAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Group data, held by reference. ClickListener writes entries back into this same list, so a
     * list passed to UpdateTreeNode is modified in place. It starts empty so that counts work
     * before any data arrives.
     */
    private List<SuperTreeNode> superTreeNodes = new ArrayList<>();
    private SuperTreeViewAdapter.OnSecondClick onSecondClick;
    private SuperTreeViewAdapter.OnThreeClick onThreeClick;
    /**
     * Menu icons are decoded once, here, and reused by setGroupIcon for every matching row. The
     * "All" icon is the exception and is decoded again on each bind.
     */
    private Bitmap hotBitmap;
    private Bitmap featuredBitmap;
    private Bitmap mySavedBitmap;
    private Bitmap prizeBitmap;
    private Bitmap topBitmap;
    /**
     * Pixel height of one third-level entry, used to size the expanded container. getDimension
     * returns a float, which the cast truncates.
     */
    private int height;

    public SearchThreeAdapter(Context context) {
        this.mContext = context;
        height = (int) this.mContext.getResources().getDimension(R.dimen.comment_title_widget);
        mInflater = LayoutInflater.from(this.mContext);
        Resources resources = context.getResources();
        hotBitmap = BitmapFactory.decodeResource(resources, R.drawable.hottipsoftheday_menu);
        featuredBitmap = BitmapFactory.decodeResource(resources, R.drawable.featured_menu);
        mySavedBitmap = BitmapFactory.decodeResource(resources, R.drawable.mysavedtips_menu);
        prizeBitmap = BitmapFactory.decodeResource(resources, R.drawable.living_obsessed_icon);
        topBitmap = BitmapFactory.decodeResource(resources, R.drawable.loveittipit_top70);
        // setGroupIcon reads indices 0 to 2 of hot and 0 to 1 of loveItTipIt, so these arrays must
        // hold at least that many names.
        hot = resources.getStringArray(R.array.right_hot_menu);
        loveItTipIt = resources.getStringArray(R.array.right_love_menu);
    }

    public void setOnThreeClick(SuperTreeViewAdapter.OnThreeClick onThreeClick) {
        this.onThreeClick = onThreeClick;
    }

    public void setOnSecondClick(SuperTreeViewAdapter.OnSecondClick onSecondClick) {
        this.onSecondClick = onSecondClick;
    }

    @Override
    public int getGroupCount() {
        // A null list, as after UpdateTreeNode(null), counts as zero groups.
        return superTreeNodes == null ? 0 : superTreeNodes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes each group's child list is non-null; its size is the number of second-level
        // rows.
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
        // Ids are plain positions, so a child id is unique only within its own group.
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
        View view = convertView;
        if (null == convertView) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_search_group, null);
            holder = new GroupHolder();
            holder.textView = (TextView) view.findViewById(R.id.item_search_group_name);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        String str = getGroup(groupPosition).toString();
        // An empty header hides the TextView entirely instead of showing a blank line.
        if (!TextUtils.isEmpty(str)) {
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(str);
        } else {
            holder.textView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Picks the icon in priority order: a name starting with "All" gets the bundled icon; a
     * non-empty thumbnail URL is loaded remotely; otherwise the name is matched against the menu
     * string arrays.
     */
    private void setGroupIcon(ImageView imageView, TopicModel topicModel) {
        if (topicModel.getShoreName().startsWith("All")) {
            Bitmap localBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_topic_icon);
            imageView.setImageBitmap(localBitmap);
        } else {
            if (!TextUtils.isEmpty(topicModel.getThumbnailURL())) {
                TaImageLoader.load2(imageView.getContext(), topicModel.getThumbnailURL(), imageView, TaImageLoader.getHeaderOptions());
            } else {
                // Each check stands on its own rather than being an else-if. When nothing matches,
                // no bitmap is set, so the ImageView keeps whatever it showed before.
                if (hot != null) {
                    if (topicModel.getShoreName().equals(hot[0])) {
                        imageView.setImageBitmap(hotBitmap);
                    }
                    if (topicModel.getShoreName().equals(hot[1])) {
                        imageView.setImageBitmap(featuredBitmap);
                    }
                    if (topicModel.getShoreName().equals(hot[2])) {
                        imageView.setImageBitmap(mySavedBitmap);
                    }
                }

                if (loveItTipIt != null) {
                    if (topicModel.getShoreName().equals(loveItTipIt[0])) {
                        imageView.setImageBitmap(prizeBitmap);
                    }
                    if (topicModel.getShoreName().equals(loveItTipIt[1])) {
                        imageView.setImageBitmap(topBitmap);
                    }
                }
            }

        }
    }

    private String[] hot;
    private String[] loveItTipIt;

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        View view = convertView;
        if (null == view) {
            ChildHolder viewHolder = new ChildHolder();
            holder = viewHolder;
            view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_second, null);
            holder.title = (TextView) view.findViewById(R.id.search_text);
            holder.icon = (ImageView) view.findViewById(R.id.search_image);
            holder.showChild = (ImageView) view.findViewById(R.id.item_menu_show_child);
            holder.arrow = (TextView) view.findViewById(R.id.item_menu_show_arrow);
            holder.layout = (LinearLayout) view.findViewById(R.id.item_second_layout);
            holder.secondLayot = (LinearLayout) view.findViewById(R.id.item_menu_layout);
            holder.parantLayout = (LinearLayout) view.findViewById(R.id.item_menu_parant);
            holder.titleLayout = (LinearLayout) view.findViewById(R.id.item_menu_title);
            holder.line = view.findViewById(R.id.item_mune_line);
            // This setup runs only once per inflated view. Later binds set showChild's visibility
            // from the model.
            holder.showChild.setVisibility(View.INVISIBLE);
            holder.parantLayout.setBackgroundColor(Color.WHITE);

            view.setTag(holder);
        } else {
            holder = (ChildHolder) view.getTag();
        }
        TreeNode tree = (TreeNode) getChild(groupPosition, childPosition);
        // A new listener is attached on every bind because a recycled view may now stand for a
        // different node and position.
        holder.titleLayout.setOnClickListener(new ClickListener(tree, holder.layout, groupPosition, childPosition));
        final TopicModel topicModel = tree.getModel();
        // The arrow always forwards the topic, whether or not the row has children.
        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onSecondClick) {
                    onSecondClick.onSecondClick(topicModel);
                }
            }
        });
        holder.title.setText(topicModel.getShoreName());
        setTextColorDrawable(holder.title, holder.arrow, topicModel);
        setGroupIcon(holder.icon, topicModel);
        // The expand indicator appears only for topics that report more than zero children.
        if (topicModel.getChlidNum() > 0) {
            holder.showChild.setVisibility(View.VISIBLE);
        } else {
            holder.showChild.setVisibility(View.INVISIBLE);
        }
        // The checked flag means "expanded". For example, three children at a height of 48 px give
        // a container height of 144 px.
        if (tree.isChecked()) {
            holder.layout.setVisibility(View.VISIBLE);
            holder.showChild.setImageResource(R.drawable.triangle_down);
            // Falls back to one row's height when the node has no child list; the loop below then
            // adds nothing.
            int width = height;
            if (null != (tree.getChilds())) {
                width = tree.getChilds().size() * height;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
            holder.layout.setLayoutParams(lp);
            // Views are cleared before appending, so rebinding a recycled expanded row shows only
            // this node's third-level entries.
            holder.layout.removeAllViews();
            if (null != tree.getChilds()) {
                for (TopicModel topicModel1 : tree.getChilds()) {
                    holder.layout.addView(getThreeView(topicModel1));
                }
            }
        } else {
            // A collapsed row drops its entries, sets the container height to 0 and hides it, so a
            // recycled view keeps no third-level entries from another node.
            holder.showChild.setImageResource(R.drawable.triangle_right);
            holder.layout.removeAllViews();
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            holder.layout.setLayoutParams(p);
            holder.layout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Built in getChildView for each bind. It toggles expansion for rows with children and
     * forwards the click for the rest.
     */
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
            // The group is looked up once, when the listener is built, so the click acts on the
            // list contents as they were at bind time.
            this.superTreeNode = superTreeNodes.get(groupPosition);
        }

        @Override
        public void onClick(View v) {
            TopicModel topic = tree.getModel();
            if (topic.getChlidNum() > 0) {
                // The current state is read from the view rather than the flag. Entries present
                // mean the row is expanded, so the click collapses it; an empty container means it
                // expands.
                if (layout.getChildCount() > 0) {
                    tree.setChecked(false);
                } else {
                    tree.setChecked(true);
                }
                List<TreeNode> children = superTreeNode.getChilds();
                // Stores the node, group and list back in place, then notifies, which makes
                // getChildView rebind and apply the new flag.
                children.set(childPosition, tree);
                superTreeNode.setChilds(children);
                superTreeNodes.set(groupPosition, superTreeNode);
                notifyDataSetChanged();
            } else {
                if (null != onSecondClick) {
                    onSecondClick.onSecondClick(topic);
                }
            }
        }
    }

    private void setTextColorDrawable(TextView title, TextView arrow, TopicModel topic) {
        if (topic.getNeedType() != 10
                && topic.getNeedType() != 0
                && topic.getNeedType() != 11) {
            if (topic.getNeedType() == 13) {

            }
        }
        // Places the grey arrow to the right of the given view's text, with no left, top or bottom
        // drawable.
        arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.grey_arrow, 0);
    }

    /**
     * Each call inflates a fresh view; these entries are not recycled, only removed and re-added
     * when the row is rebound.
     */
    private View getThreeView(final TopicModel topic) {
        View threeView = mInflater.inflate(R.layout.item_three_tree, null);
        TextView textView = (TextView) threeView.findViewById(R.id.item_three_tree_text);
        textView.setText(topic.getShoreName());
        // The same TextView is passed as both title and arrow, so each third-level entry ends with
        // the grey arrow.
        setTextColorDrawable(textView, textView, topic);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onThreeClick) {
                    onThreeClick.onThreeClick(topic);
                }
            }
        });
        return threeView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list itself never selects child rows. All interaction goes through the listeners on
        // titleLayout, the arrow and the third-level entries.
        return false;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged for the list to redraw.
     */
    public void UpdateTreeNode(List<SuperTreeNode> nodes) {
        superTreeNodes = nodes;
    }

    class GroupHolder {
        TextView textView;
    }

    /**
     * Views of one second-level row, found once when the row is inflated and reused on later
     * binds.
     */
    class ChildHolder {
        TextView title;
        TextView arrow;
        ImageView icon;
        ImageView showChild;
        LinearLayout layout;
        LinearLayout secondLayot;
        LinearLayout parantLayout;
        LinearLayout titleLayout;
        View line;
    }
}
