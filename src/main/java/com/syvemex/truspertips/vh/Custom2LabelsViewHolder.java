/*
 * Builds a row from the two-label layout and fills its label and value together through
 * setLabelAndValue.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;

/**
 * A row of two texts: a label on the left and its value on the right.
 */
public class Custom2LabelsViewHolder extends CustomBaseViewHolder {

    public TextView labelView;
    public TextView valueView;

    public Custom2LabelsViewHolder(Context context) {
        super(context, R.layout.layout_custom_2_labels);
    }

    @Override
    protected void initView() {
        super.initView();
        labelView = (TextView) findViewById(R.id.label);
        valueView = (TextView) findViewById(R.id.value);
    }

    public void setLabelAndValue(String label, String value) {
        // Both texts are always set together; a null argument leaves that side empty.
        labelView.setText(label);
        valueView.setText(value);
    }
}
