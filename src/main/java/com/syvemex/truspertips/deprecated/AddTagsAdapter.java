/*
 * Lists habit tags as rows and keeps a list of chosen tag ids that the rows read when they are
 * bound. The adapter hands itself to every holder it creates, so HabitTagViewHolder.setData can
 * check selectedIds directly. Changes made through setSelectedId or toggleSelectedId show on a row
 * only once setData runs for it again, since nothing here redraws rows.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.base.HabitTagData;

import java.util.ArrayList;
import java.util.List;

/**
 * The habit tags of a tip: one row per tag with a check box; a tag with children shows the info
 * sign instead (it opens a deeper page). Selection is by tag id.
 */
public class AddTagsAdapter extends BasicAdvancedAdapter<HabitTagData> {

    /**
     * Ids of checked tags. The two mutators keep each id at most once. getSelectedIds hands out
     * this same list rather than a copy, so edits by the caller change what the rows show.
     */
    private final ArrayList<Integer> selectedIds = new ArrayList<>();

    public AddTagsAdapter(Context context, List<HabitTagData> datas) {
        super(context, datas);
    }

    /** Selects only this tag. */
    public void setSelectedId(int id) {
        selectedIds.clear();
        selectedIds.add(id);
    }

    /**
     * Adds the id if absent and removes it if present. Integer.valueOf matters here: remove(int)
     * would remove by index, so with selectedIds = [5], toggling 5 would try index 5 and throw
     * instead of removing the value 5.
     */
    public void toggleSelectedId(int id) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(Integer.valueOf(id));
        } else {
            selectedIds.add(id);
        }
    }

    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_tags_habit_tag, parent, false);
    }

    @Override
    protected BasicViewHolder<HabitTagData> onCreateBasicViewHolder(View view) {
        HabitTagViewHolder holder = new HabitTagViewHolder(view);
        // Gives the holder its link back to this adapter; setData treats a missing link as nothing
        // selected.
        holder.adapter = this;
        return holder;
    }

    /**
     * A tag row (or a yes/no option): a check box icon, the text and the info sign.
     */
    public static class HabitTagViewHolder extends BasicViewHolder<HabitTagData> {
        private AddTagsAdapter adapter;
        public ImageView iconView;
        public TextView textView;
        public View infoView;

        public HabitTagViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            iconView = findViewById(R.id.icon);
            textView = findViewById(R.id.text);
            infoView = findViewById(R.id.info);
        }

        @Override
        public void setData(HabitTagData data) {
            super.setData(data);
            // A null child list and an empty one both count as a leaf tag, which gets the check
            // box; a parent tag gets the info sign instead. INVISIBLE rather than GONE keeps each
            // hidden view's space in the row.
            boolean hasChildren = data.getChildren() != null && !data.getChildren().isEmpty();
            textView.setText(data.getName());
            iconView.setVisibility(hasChildren ? View.INVISIBLE : View.VISIBLE);
            // Checked state is read from the adapter's id list on every bind, so a recycled row
            // never keeps the previous tag's check mark.
            boolean selected = adapter != null && adapter.selectedIds.contains(data.getId());
            iconView.setImageResource(selected ? R.drawable.checkbox : R.drawable.uncheckbox);
            infoView.setVisibility(hasChildren ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
