/*
 * Closing page of a journey check-up, showing either survey feedback or the step's suggestion
 * text. Survey feedback from the completed-action argument takes priority. Otherwise the step's S1
 * and S2 fill a single suggestion block and the button becomes "Next". When neither adds a view,
 * the page clicks its own button, which reports RESULT_OK and closes the host activity. It
 * observes the journey's "cancel_" flag to close when the check-up is cancelled, and back press
 * raises that flag unless the page came from a survey.
 */
package com.syvemex.truspertips.fragment.journey;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.vhd.ENurseJourneyExpectationVHD;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.survey.SurveyFeedbackData;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.TitleBarViewHolder;

import java.util.List;

public class JourneySuggestionPageFragment extends JourneyPageFragment {

    /**
     * Read from the "completedActionData" argument; its survey feedback is shown first when
     * present.
     */
    protected JourneyCompletedActionData completedActionData;

    protected TextView expectTitleView;

    protected SuggestionViewHolder expectVH;

    /**
     * Read from the "suggestions" argument; when true, back press does not cancel the check-up.
     */
    protected boolean fromSurvey;

    @Override
    protected void initView() {
        super.initView();
        // The label starts hidden. The parent's initData may still change its text, but nothing
        // here makes it visible again.
        topLabel.setText("Suggestions:");
        topLabel.setVisibility(View.GONE);
        bottomButton.setText("Finish");

        // 20dp of padding on every side, converted to pixels for the current display.
        int l = TrusperUtils.dip2px(getActivity(), 20);
        contentLayout.setPadding(l, l, l ,l);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle b = getArguments();
        if (b != null) {
            completedActionData = (JourneyCompletedActionData) b
                    .getSerializable("completedActionData");
            // A "stepData" argument overrides the step derived from step progress in
            // super.initData.
            JourneyStepData sd = (JourneyStepData) b.getSerializable("stepData");
            if (sd != null) {
                stepData = sd;
            }
            fromSurvey = b.getBoolean("suggestions");
        }

        JourneyCompletedActionData aD = completedActionData;
        // Cleared so only one kind of content ends up shown, chosen below.
        contentLayout.removeAllViews();
        if (aD != null && aD.getSurveyResponseData() != null){
            List<SurveyFeedbackData> datas = aD.getAllSurveyFeedback();

            if (datas != null && !datas.isEmpty()) {
                ENurseJourneyExpectationVHD.SurveyFeedbacksViewHolder surveyFeedbacksViewHolder = new ENurseJourneyExpectationVHD.SurveyFeedbacksViewHolder(getContext());
                surveyFeedbacksViewHolder.setData(datas);
                contentLayout.addView(surveyFeedbacksViewHolder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                topLabel.setVisibility(View.GONE);
            }
        }

        if (stepData != null) {
            // Only runs when no survey feedback was added, so feedback wins over the step's S1 and
            // S2 text.
            if (!TextUtils.isEmpty(stepData.getS1()) && contentLayout.getChildCount() == 0) {
                if (contentLayout.getChildCount() == 0) {
                    topLabel.setVisibility(View.GONE);
                }
                LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_question_suggestion_expect, contentLayout, true);

                expectVH = new SuggestionViewHolder(findViewById(R.id.expect_layout));
                expectTitleView = findViewById(R.id.expect_title);
                expectVH.titleView.setText(stepData.getS1());
                expectVH.descView.setText(stepData.getS2());
                bottomButton.setText("Next");
            }
            TitleBarViewHolder titleBar = getTitleBar();
            if (titleBar != null) {
                titleBar.back.setOnClickListener(v -> onBackPressed());
            }
            // Closes this page when the check-up of this journey is cancelled
            UpdateListViewModel updateListViewModel = SingleViewModelProviders.ofViewModel(UpdateListViewModel.class);
            MutableLiveData<Boolean> liveData = updateListViewModel.getLiveData("cancel_" + journeyId);
            // Resets the flag so a true left by an earlier cancel is not delivered to the new
            // observer and does not close this page at once.
            liveData.setValue(false);
            // Bound to this fragment's lifecycle, so the observer is removed when the page is
            // destroyed.
            liveData.observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if (aBoolean != null && aBoolean) {
                        finishInstantly();
                    }
                }
            });
        }
        String title = b != null ? b.getString(Constants.INTENT_TITLE_TEXT) : null;
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // No content means nothing to show. performClick runs whatever listener the button holds
        // at this point, and the one from setEvent reports RESULT_OK and closes the activity.
        if (contentLayout.getChildCount() == 0) {
            bottomButton.performClick();
        }
    }

    /**
     * Builds one suggestion row with a 20dp bottom margin; k is the index passed to the holder,
     * shown as a sequence number when positive.
     */
    protected View createSuggestionView(SurveyFeedbackData data, int k) {
        SuggestionViewHolder viewHolder = new SuggestionViewHolder(getActivity());
        viewHolder.setData(data, k);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.bottomMargin = TrusperUtils.dip2px(getActivity(), 20);
        viewHolder.itemView.setLayoutParams(param);

        return viewHolder.itemView;
    }

    @Override
    protected void setEvent() {
        super.setEvent();

        // Replaces the parent's submit listener: this page sends no request and only reports
        // RESULT_OK to the host activity before closing it.
        bottomButton.setOnClickListener(v -> {
            getArguments();
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Unless opened from a survey, posts the cancel flag so observing pages close, this one
        // included, and then closes.
        if (!fromSurvey) {
            quitENurseCheckupProgress();
        }
        finishInstantly();
        return true;
    }

    @Deprecated
    public static class SuggestionViewHolder extends BasicViewHolder<SurveyFeedbackData> {

        public TextView seqView;
        public TextView titleView;
        public TextView descView;

        public SuggestionViewHolder(Context context) {
            // Inflated with no parent, so callers supply layout params, as createSuggestionView
            // does.
            this(LayoutInflater.from(context).inflate(R.layout.layout_question_suggestion, null));
        }

        /**
         * Also used to wrap an already inflated view, as initData does for expect_layout.
         */
        public SuggestionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            seqView = findViewById(R.id.seq);
            titleView = findViewById(R.id.title);
            descView = findViewById(R.id.desc);
        }

        @Override
        public void setData(SurveyFeedbackData data, int k) {
            super.setData(data, k);
        }

        @Override
        public void setData(SurveyFeedbackData data) {
            // The sequence number shows only for a positive index; e.g. index 2 shows "2", and 0
            // hides the number.
            if (mIndex > 0) {
                seqView.setText(String.valueOf(mIndex));
                seqView.setVisibility(View.VISIBLE);
            } else {
                seqView.setVisibility(View.GONE);
            }

            // Null data leaves the title and description as they were.
            if (data != null) {
                titleView.setText(data.getShortText());
                descView.setText(data.getLongText());
            }
        }
    }
}
