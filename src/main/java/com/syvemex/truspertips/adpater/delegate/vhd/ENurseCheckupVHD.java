/*
 * Builds its own view from layout_enurse_checkup_vhd instead of going through getItemView, and
 * binds one JourneyDashboardItemData. setData fills the title from the journey and the step lines
 * from the current progress, which getStepData digs out of mData. getTipOfTheDay reads the same
 * step, so it returns a real value only after setData has stored data. A tap anywhere on the card
 * opens the history for the bound journey.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * Card for one eNurse journey on the dashboard: the journey's name, its current check-up step and
 * a tap that opens the journey's history. Also tells the step's tip of the day.
 */
public class ENurseCheckupVHD extends SimpleVHDelegate {

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        // Takes only the parent's context; the holder inflates its layout itself.
        return new ENurseCheckupViewHolder(parent.getContext());
    }

    public static class ENurseCheckupViewHolder extends BasicViewHolder<JourneyDashboardItemData> {
        protected TextView titleView;
        protected TextView stepView;
        protected TextView descView;

        public ENurseCheckupViewHolder(Context context) {
            super(context, R.layout.layout_enurse_checkup_vhd);
        }

        @Override
        public void initView(View view) {
            fixFullWidth();
            titleView = findViewById(R.id.title);
            stepView = findViewById(R.id.step);
            descView = findViewById(R.id.desc);
            // The whole card is the click target, and onClick matches it against itemView.
            view.setOnClickListener(this);
        }

        @Override
        public void setData(JourneyDashboardItemData data) {
            super.setData(data);
            // On null, the views keep whatever was bound before.
            if (data == null) {
                return;
            }
            titleView.setText(data.getLongText());
            JourneyStepData stepData = getStepData();
            // The completed flag wins over any current step: a finished journey shows the all-done
            // text and an empty description, even if the progress still holds a step.
            if (data.isJourneyAllCompleted()) {
                stepView.setText(R.string.all_check_ups_done);
                descView.setText("");
            } else if (stepData != null) {
                stepView.setText(stepData.getShortText());
                descView.setText(stepData.getLongText());
            } else {
                // With no step, both lines are blanked, so a recycled holder never keeps the
                // previous journey's step text.
                stepView.setText("");
                descView.setText("");
            }
        }

        protected JourneyStepData getStepData() {
            // Each level is checked: no data, no progress or no step data all give null.
            JourneyStepProgressData progress = mData != null ? mData.getCurrentProgress() : null;
            return progress != null ? progress.getStepData() : null;
        }

        /**
         * The id of the current step's tip of the day, or 0 when there is none.
         */
        public long getTipOfTheDay() {
            JourneyStepData stepData = getStepData();
            // Returns 0 both when no step is known and when the step itself holds 0, so a caller
            // cannot tell the two apart.
            return stepData != null ? stepData.getTipOfTheDay() : 0;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Only a tap on the card itself, with data bound, navigates; the journey's id and
            // short text go to the history page.
            if (v == itemView && mData != null) {
                IntentManager.Page.go2ENurseHistory(mContext, mData.getId(), mData.getShortText(), null);
            }
        }
    }
}
