/*
 * Shows one engagement reward as text from the model's toString, with no title.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.syvemex.truspertips.model.RewardEngagementModel;

/**
 * One way to earn rewards by engaging (creating, sharing...), as a title and a text.
 */
public class RewardEngagementView extends SimpleTextDataView<RewardEngagementModel> {
    public RewardEngagementView(Context context) {
        super(context);
    }

    public RewardEngagementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null data still calls show, with null text, instead of returning early.
     */
    @Override
    protected void bindData(RewardEngagementModel data) {
        // The model carries no fields of its own yet; its text comes with the model's fields.
        show(null, data == null ? null : data.toString());
    }
}
