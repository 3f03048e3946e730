/*
 * Builds one HabitTagDataView row per item and keeps a single selected id shared by all rows. Each
 * selection change pushes a one-element or empty id list to every row and asks it to refresh its
 * checked state.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syvemex.truspertips.api.netbean.base.HabitTagData;
import com.syvemex.truspertips.widget.custom.HabitTagDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * The habit tags a tip can have, one row each; one at most is selected (a tap selects or clears
 * it). getSelectedId gives its id, 0 for none.
 */
public class HabitTagsLayout extends LinearLayout {
    /**
     * Rows in the order added, kept so setSelectedId can reach each one after setData.
     */
    private final List<HabitTagDataView> tagViews = new ArrayList<>();
    /**
     * 0 means none. It survives setData, so a selection made before the data arrives is applied to
     * the new rows.
     */
    private int selectedId;

    public HabitTagsLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HabitTagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<HabitTagData> items) {
        removeAllViews();
        tagViews.clear();
        if (items == null) {
            return;
        }
        for (final HabitTagData item : items) {
            HabitTagDataView view = new HabitTagDataView(getContext());
            view.setData(item);
            // Reads the selected id at tap time, so tapping the row that is already selected sets
            // 0 and clears it.
            view.getRootView().setOnClickListener(v -> setSelectedId(selectedId == item.getId() ? 0 : item.getId()));
            tagViews.add(view);
            addView(view);
        }
        // Reapplies the remembered selection to the freshly built rows.
        setSelectedId(selectedId);
    }

    public void setSelectedId(int id) {
        this.selectedId = id;
        ArrayList<Integer> ids = new ArrayList<>();
        // Ids of 0 or less select nothing, so every row gets an empty list.
        if (id > 0) {
            ids.add(id);
        }
        for (HabitTagDataView view : tagViews) {
            view.setSelectedIds(ids);
            view.notifyCheckedChange();
        }
    }

    public int getSelectedId() {
        return selectedId;
    }
}
