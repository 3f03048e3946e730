/*
 * Lists the whole numbers from minValue to maxValue as strings in single-choice rows, and marks
 * the current value's row selected. The setters only store values and do not notify, so callers
 * refresh the list after changing them.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The numbers from minValue to maxValue as a list of strings, for quantity pickers; the current
 * value is shown selected.
 */
public class NumberListAdapter extends BaseAdapter {

    protected Context mContext;
    protected int minValue = 1;
    protected int maxValue = 1;
    protected int currentValue = 1;

    public NumberListAdapter(Context context) {
        this.mContext = context;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * The list index of the current value, kept within the list.
     */
    public int getCurrentIndex() {
        // The index is the current value's offset from minValue, clamped to the list. With min 1,
        // max 5 and current 7, index 6 becomes 4. With current 0 the index is -1 and becomes 0,
        // and an empty list also gives 0.
        int index = currentValue - minValue;
        if (index < 0) {
            return 0;
        }
        return Math.min(index, Math.max(getCount() - 1, 0));
    }

    @Override
    public int getCount() {
        // The count is inclusive and is 0 when maxValue is below minValue; min 3 and max 7 give 5
        // rows.
        return Math.max(maxValue - minValue + 1, 0);
    }

    @Override
    public Object getItem(int position) {
        return String.valueOf(minValue + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText((String) getItem(position));
        textView.setSelected(position == getCurrentIndex());
        return convertView;
    }
}
