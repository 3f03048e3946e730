/*
 * Reuses ENurseJourneyHistoryViewHolder.ExpectViewHolder for two views. ExpectationViewHolder
 * fills that holder's title and description from a journey step's s1 and s2 texts.
 * SurveyFeedbacksViewHolder stacks one ExpectViewHolder per survey feedback in a vertical
 * LinearLayout that it builds itself. The delegate creates only the expectation holder, while the
 * feedback holder is constructed directly with a context.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.survey.SurveyFeedbackData;
import com.syvemex.truspertips.vh.ENurseJourneyHistoryViewHolder;

import java.util.List;

/**
 * What to expect at a journey step (its s1 and s2 texts), and the numbered feedback a survey gave.
 */
public class ENurseJourneyExpectationVHD extends SimpleVHDelegate {

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ExpectationViewHolder(parent.getContext());
    }

    public static class ExpectationViewHolder extends ENurseJourneyHistoryViewHolder.ExpectViewHolder {

        public ExpectationViewHolder(Context context) {
            super(context);
        }

        /**
         * A null step leaves both texts as they were.
         */
        public void setData(JourneyStepData data) {
            if (data != null) {
                titleView.setText(data.getS1());
                descView.setText(data.getS2());
            }
        }
    }

    public static class SurveyFeedbacksViewHolder extends BasicViewHolder<List<SurveyFeedbackData>> {
        protected LinearLayout contentLayout;

        public SurveyFeedbacksViewHolder(Context context) {
            // The LinearLayout made here is the item view, so no layout resource is needed.
            super(new LinearLayout(context));
        }

        @Override
        public void initView(View view) {
            // initView receives that same LinearLayout, which is why the cast holds; vertical
            // orientation stacks the entries top to bottom.
            contentLayout = (LinearLayout) view;
            contentLayout.setOrientation(LinearLayout.VERTICAL);
        }

        @Override
        public void setData(List<SurveyFeedbackData> list) {
            super.setData(list);
            // Cleared first, so a rebind replaces the entries instead of appending to them.
            contentLayout.removeAllViews();
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                SurveyFeedbackData feedbackData = list.get(i);
                // A fresh ExpectViewHolder for each entry; only its itemView is kept, added to
                // this layout.
                ENurseJourneyHistoryViewHolder.ExpectViewHolder vh = new ENurseJourneyHistoryViewHolder.ExpectViewHolder(mContext);
                vh.titleView.setText(feedbackData.getShortText());
                vh.descView.setText(feedbackData.getLongText());
                vh.setSit(feedbackData.getSit());
                // Numbering starts at 1: the first feedback shows "1" and the third shows "3".
                vh.seqView.setText(String.valueOf(i + 1));
                // The number badge is switched on explicitly for every entry.
                vh.seqLayout.setVisibility(View.VISIBLE);
                contentLayout.addView(vh.itemView);
            }
        }
    }
}
