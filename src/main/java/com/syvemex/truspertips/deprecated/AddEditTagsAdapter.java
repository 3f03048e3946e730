/*
 * Shows habit tags in a list where a tag with children expands in place to show its child tags,
 * and a leaf tag is picked with single selection. The adapter owns one selectedIds list. It passes
 * that same list to every view holder, and each holder passes it to every HabitTagDataView it
 * fills, so all of them read one selection. A click in any holder changes that list and then tells
 * the visible rows to redraw their checked state. Rows that are off screen redraw when they are
 * attached again. setData depends on selectedIds being set first, which onCreateBasicViewHolder
 * does right after it builds the holder.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.base.HabitTagData;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.HabitTagDataView;

import java.util.ArrayList;
import java.util.List;

public class AddEditTagsAdapter extends BasicAdvancedAdapter<HabitTagData> {
    /** 选择的tag id */
    private ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    public AddEditTagsAdapter(Context context, List<HabitTagData> list) {
        super(context, list);
    }

    /**
     * Returns the live list that the holders also change, not a copy, so it always reflects the
     * latest click.
     */
    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Keeps at most one id: for example, calling it with 4 and then with 9 leaves [9].
     */
    public void setSelectedId(int selectedId) {
        selectedIds.clear();
        selectedIds.add(selectedId);
    }

    @Override
    protected BasicViewHolder<HabitTagData> onCreateBasicViewHolder(View itemView, int viewType) {
        // Every holder gets a reference to the adapter's own list, so a selection change made in
        // one row is seen by all rows.
        return new HabitTagViewHolder(itemView).setSelectedIds(selectedIds);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_item_add_edit_tag, parent, false);
    }

    public static class HabitTagViewHolder extends BasicViewHolder<HabitTagData> {
        public HabitTagDataView habitTagDataView;
        public LinearLayout childLayout;

        protected ArrayList<Integer> selectedIds;
        public HabitTagViewHolder setSelectedIds(ArrayList<Integer> selectedIds) {
            this.selectedIds = selectedIds;
            return this;
        }

        public HabitTagViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            habitTagDataView = (HabitTagDataView) itemView.findViewById(R.id.habit_tag_item);
            childLayout = (LinearLayout) itemView.findViewById(R.id.child);
            habitTagDataView.setOnClickListener(this);
            TrusperUtils.delegateClick(habitTagDataView.getRootView(), habitTagDataView);
            ViewGroup.LayoutParams layoutParams = habitTagDataView.infoView.getLayoutParams();
            // Makes the info view square at 32dp on each side, converted to pixels for this
            // screen.
            layoutParams.height = layoutParams.width = TrusperUtils.dip2px(mContext, 32);
            // Rows taken back from the view cache are reattached without a new bind, so their
            // checked state is refreshed from the shared list whenever they are attached.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    refreshCheckedState();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }

        /**
         * Redraws the parent tag view and each child tag view in this row from the shared
         * selectedIds.
         */
        private void refreshCheckedState() {
            habitTagDataView.notifyCheckedChange();
            for (int j = 0; j < childLayout.getChildCount(); j++) {
                View child = childLayout.getChildAt(j);
                if (child instanceof HabitTagDataView) {
                    ((HabitTagDataView) child).notifyCheckedChange();
                }
            }
        }

        @Override
        public void setData(HabitTagData data) {
            // With null data the row is left as the recycled holder last drew it.
            if (data != null) {
                habitTagDataView.setSelectedIds(selectedIds);
                habitTagDataView.setData(data);
                habitTagDataView.textView.setText(Html.fromHtml(mContext.getString(R.string.this_is_a_tip_on_,
                        data.getName())));
                List<HabitTagData> children = data.getChildren();
                if (children != null && children.size() > 0) {
                    // The flag is stored on the data object itself; onClick reads it later to
                    // decide between expanding and selecting.
                    data.canExpand = true;
                    int pd = TrusperUtils.dip2px(mContext, 4);
                    habitTagDataView.iconView.setPadding(pd, pd, pd, pd);
                    habitTagDataView.iconView.setImageResource(R.drawable.down_grey_arrow);
                    // On every bind the row starts collapsed and its old child views are removed,
                    // so a recycled row never shows the children of the tag it held before.
                    childLayout.setVisibility(View.GONE);
                    childLayout.removeAllViews();
                    // One LayoutParams with a 1.5dp bottom margin is shared by all child views
                    // added below.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin = TrusperUtils.dip2px(mContext, 1.5f);

                    for (HabitTagData td : children) {
                        // This local variable hides the field of the same name; each child view
                        // shares the selection list and uses this holder as its click listener, so
                        // onClick handles both parent and child clicks.
                        HabitTagDataView habitTagDataView = new HabitTagDataView(mContext);
                        habitTagDataView.setSelectedIds(selectedIds);
                        habitTagDataView.setData(td);
                        habitTagDataView.setOnClickListener(this);
                        TrusperUtils.delegateClick(habitTagDataView.getRootView(), habitTagDataView);
                        childLayout.addView(habitTagDataView, layoutParams);
                    }
                }
                else {
                    data.canExpand = false;
                    habitTagDataView.iconView.setPadding(0, 0, 0, 0);
                    childLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v instanceof HabitTagDataView) {
                HabitTagData td = ((HabitTagDataView) v).getData();
                List<HabitTagData> children = td.getChildren();
                // For an expandable tag the click toggles this row's child layout and flips the
                // arrow icon; it does not change the selection.
                if (td.canExpand) {
                    if (childLayout.getVisibility() == View.VISIBLE) {
                        childLayout.setVisibility(View.GONE);
                        habitTagDataView.iconView.setImageResource(R.drawable.down_grey_arrow);
                    }
                    else {
                        childLayout.setVisibility(View.VISIBLE);
                        habitTagDataView.iconView.setImageResource(R.drawable.up_grey_arrow);
                        ViewParent viewParent = itemView.getParent();
                        // After expanding, the list scrolls back to its first item.
                        if (viewParent instanceof RecyclerView) {
                            ((RecyclerView) viewParent).scrollToPosition(0);
                        }
                    }
                }
                else {
                    if (selectedIds != null) {
                        // Single selection: clicking the selected id clears the list, and clicking
                        // another id replaces it. For example, [7] with a click on 7 gives [], and
                        // [7] with a click on 9 gives [9].
                        if (selectedIds.contains(td.getId())) {
                            selectedIds.clear();
                        }
                        else {
                            selectedIds.clear();
                            selectedIds.add(td.getId());
                        }
                        // The refresh runs only when the row is attached directly to a
                        // RecyclerView; otherwise only the list changes, and the attach listener
                        // redraws the row later.
                        ViewParent viewParent = itemView.getParent();
                        if (viewParent instanceof RecyclerView) {
                            notifyCheckedChange(((RecyclerView) viewParent));
                        }
                    }
                }
            }
        }

        /**
         * Walks only the rows currently attached to the RecyclerView, redrawing each row's parent
         * and child tag views. Any exception for one row is printed, and the loop goes on to the
         * next row.
         */
        public static void notifyCheckedChange(RecyclerView recyclerView) {
            int maxIndex = (recyclerView.getChildCount() - 1);
            for (int i = 0; i <= maxIndex; i++) {
                View view = recyclerView.getChildAt(i);
                if (view != null) {
                    try {
                        RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
                        if (childViewHolder instanceof HabitTagViewHolder) {
                            HabitTagViewHolder viewHolder = (HabitTagViewHolder) childViewHolder;
                            viewHolder.habitTagDataView.notifyCheckedChange();
                            int mx = (viewHolder.childLayout.getChildCount() - 1);
                            for (int j = 0; j <= mx; j++) {
                                View view1 = viewHolder.childLayout.getChildAt(j);
                                if (view1 instanceof HabitTagDataView) {
                                    HabitTagDataView tagDataView = ((HabitTagDataView) view1);
                                    tagDataView.notifyCheckedChange();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
