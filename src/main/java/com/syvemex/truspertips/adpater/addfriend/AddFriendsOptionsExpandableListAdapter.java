/*
 * Builds the rows of an expandable options list from two parallel lists. parentItems gives one
 * header text per group, and childtems holds, at the same index, an ArrayList<String> of that
 * group's child labels. Group headers are checked text views whose checked state follows
 * expansion. Child rows are text views with an icon chosen by group and child position, plus a
 * shared arrow. setInflater must be called before the list asks for any view, because both view
 * builders use the inflater and child rows load drawables through the activity.
 */
package com.syvemex.truspertips.adpater.addfriend;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.syvemex.truspertips.R;

import java.util.ArrayList;

public class AddFriendsOptionsExpandableListAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    /**
     * Each element is cast to ArrayList<String> in getChildView and getChildrenCount, so every
     * entry must be that type. There must also be at least as many entries as parentItems has.
     */
    private ArrayList<Object> childtems;
    private LayoutInflater inflater;
    /**
     * child is overwritten on every getChildView call and only ever holds the group currently
     * being drawn.
     */
    private ArrayList<String> parentItems, child;
    /**
     * Loaded on the first child view and reused for every later row.
     */
    private Drawable grey_arrow;


    public AddFriendsOptionsExpandableListAdapter(ArrayList<String> parents, ArrayList<Object> childern) {
        this.parentItems = parents;
        this.childtems = childern;
    }

    public void setInflater(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        child = (ArrayList<String>) childtems.get(groupPosition);

        if (convertView == null) {
            // Only a fresh row is inflated; a recycled row keeps its layout and is just re-filled
            // below.
            convertView = inflater.inflate(R.layout.item_add_friends_options_section_item, null);
        }

        TextView view = (TextView) convertView.findViewById(R.id.textView1);
        view.setText(child.get(childPosition));
        view.setFocusable(false);
        Drawable top = null;
        // In group 0, children 0 to 3 get the four icons in order and any later child gets none.
        // Every child of group 1 gets the same icon, and other groups get none. For example, group
        // 0, child 2 gets the sms drawable.
        if (groupPosition == 0) {
            if (childPosition == 0) top = activity.getResources().getDrawable(R.drawable.facebook);
            else if (childPosition == 1) {
                top = activity.getResources().getDrawable(R.drawable.email);
            } else if (childPosition == 2) {
                top = activity.getResources().getDrawable(R.drawable.sms);
            } else if (childPosition == 3) {
                top = activity.getResources().getDrawable(R.drawable.tr_morebutton_grey);
            }
        } else {
            if (groupPosition == 1) top = activity.getResources().getDrawable(R.drawable.trusper);
        }
        if (grey_arrow == null)
            grey_arrow = activity.getResources().getDrawable(R.drawable.grey_arrow);
        if (top != null) {
            // The chosen icon goes in the left slot and the cached arrow in the right slot, each
            // at its intrinsic size.
            view.setCompoundDrawablesWithIntrinsicBounds(top, null, grey_arrow, null);
        }

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getChildrenCount(int groupPosition) {

        // The child count comes from the matching childtems entry, so a group index past its end
        // throws.
        return ((ArrayList<String>) childtems.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // The group count follows parentItems alone.
        return parentItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_add_friends_options_section_header, null);
        }
        // The root of the inflated header layout must itself be a CheckedTextView for this cast to
        // work.
        CheckedTextView tv = (CheckedTextView) convertView;
        tv.setText(parentItems.get(groupPosition));
        // The header is checked exactly while its group is expanded.
        tv.setChecked(isExpanded);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
