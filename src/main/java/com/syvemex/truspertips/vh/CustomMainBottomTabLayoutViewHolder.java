/*
 * Builds the bottom tab bar. setData empties the container, adds one equal-width
 * TabLayoutTabViewHolder per TabLayoutTabData and selects the first tab. Taps go through
 * onTabClicked, which either reports a reselect or moves the selection through setSelectedPosition
 * and reports the change. The tabs list and selectedPosition are the shared state. Positions are
 * list indexes, and tags let callers select a tab or reach its red dot without knowing its index.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The main page's bottom bar: one tab view per TabLayoutTabData, added to the given container.
 * A tap on a tab selects it and tells the listener; a tap on the selected tab reports a reselect.
 */
public class CustomMainBottomTabLayoutViewHolder extends BasicViewHolder<List<CustomMainBottomTabLayoutViewHolder.TabLayoutTabData>> {

    /**
     * onTabChanged follows a tap on a different tab, after the selection has moved.
     * onTabReselected follows a tap on the tab already selected. Selecting through
     * setSelectedPosition or by tag calls neither.
     */
    public interface Listener {
        void onTabChanged(int position, TabLayoutTabViewHolder holder);

        void onTabReselected(int position, TabLayoutTabViewHolder holder);
    }

    /**
     * What one tab shows. tag identifies the tab for lookups, an iconRes of 0 hides the icon, and
     * an empty iconText hides the icon text.
     */
    public static class TabLayoutTabData {
        public String tag;
        public int iconRes;
        public String iconText;
        public String title;

        public TabLayoutTabData(String tag, int iconRes, String iconText, String title) {
            this.tag = tag;
            this.iconRes = iconRes;
            this.iconText = iconText;
            this.title = title;
        }
    }

    public static class TabLayoutTabViewHolder extends BasicViewHolder<TabLayoutTabData> {
        public ImageView iconView;
        public TextView iconTextView;
        public TextView titleView;
        public View redDot;

        public TabLayoutTabViewHolder(Context context) {
            super(context, R.layout.layout_custom_main_bottom_tab_item);
        }

        @Override
        public void initView(View view) {
            iconView = findViewById(R.id.icon);
            iconTextView = findViewById(R.id.icon_text);
            titleView = findViewById(R.id.title);
            redDot = findViewById(R.id.red_dot);
        }

        @Override
        public void setData(TabLayoutTabData data) {
            super.setData(data);
            if (data == null) {
                return;
            }
            if (data.iconRes != 0) {
                iconView.setImageResource(data.iconRes);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
            iconTextView.setText(data.iconText);
            iconTextView.setVisibility(TextUtils.isEmpty(data.iconText) ? View.GONE : View.VISIBLE);
            titleView.setText(data.title);
        }

        public String getTabTag() {
            return mData != null ? mData.tag : null;
        }

        /**
         * The selected state goes to the row and to each child, so any of them can change its look
         * when selected.
         */
        public void setSelected(boolean selected) {
            itemView.setSelected(selected);
            iconView.setSelected(selected);
            iconTextView.setSelected(selected);
            titleView.setSelected(selected);
        }
    }

    protected List<TabLayoutTabViewHolder> tabs = new ArrayList<>();
    /**
     * Stays -1 while no tab is selected, e.g. before setData or after it gets an empty or null
     * list.
     */
    protected int selectedPosition = -1;
    protected Listener listener;

    public CustomMainBottomTabLayoutViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Nothing to look up, because the item view itself is the container that the tabs are added
     * to.
     */
    @Override
    public void initView(View view) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setData(List<TabLayoutTabData> data) {
        super.setData(data);
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        // itemView must be a ViewGroup, and the LayoutParams below expect it to lay children out
        // as a LinearLayout.
        ViewGroup container = (ViewGroup) itemView;
        // Old tabs and the old selection are dropped first, so a repeated setData replaces the bar
        // instead of appending to it.
        container.removeAllViews();
        tabs.clear();
        selectedPosition = -1;
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            TabLayoutTabViewHolder holder = new TabLayoutTabViewHolder(getContext());
            holder.setData(data.get(i), i);
            holder.itemView.setOnClickListener(v -> onTabClicked(position));
            // A width of 0 with weight 1 splits the bar equally, so four tabs take a quarter each.
            container.addView(holder.itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabs.add(holder);
        }
        // Selecting 0 does nothing for an empty list, which leaves selectedPosition at -1. The
        // listener is not called for this first selection.
        setSelectedPosition(0);
    }

    protected void onTabClicked(int position) {
        if (position == selectedPosition) {
            if (listener != null) {
                listener.onTabReselected(position, tabs.get(position));
            }
            return;
        }
        setSelectedPosition(position);
        if (listener != null) {
            listener.onTabChanged(position, tabs.get(position));
        }
    }

    public void setSelectedPosition(int position) {
        // Positions outside the list are ignored and keep the current selection.
        if (tabs == null || position < 0 || position >= tabs.size()) {
            return;
        }
        selectedPosition = position;
        // Every tab is updated, so exactly one stays selected.
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
    }

    /**
     * Shows or hides the red dot of the Social tab (tagged "Social").
     */
    public void setSocialTabRedDotVisible(boolean visible) {
        if (tabs == null) {
            return;
        }
        for (TabLayoutTabViewHolder tab : tabs) {
            // Every tab tagged "Social" is updated; without such a tab nothing changes.
            if ("Social".equals(tab.getTabTag())) {
                tab.redDot.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setSelectedPositionByTag(String tag) {
        if (tabs == null) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            // Selects the first tab whose tag is equal. TextUtils.equals also matches a null tag
            // with a tab that has no data or no tag. With no match the selection stays.
            if (TextUtils.equals(tabs.get(i).getTabTag(), tag)) {
                setSelectedPosition(i);
                return;
            }
        }
    }
}
