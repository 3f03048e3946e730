/*
 * Renders a journey progress banner with a title, a description and a button. The delegate
 * inflates the e_nurse_banner layout through the base class. The holder picks the texts from the
 * current step's state: completed journey, step still open, step done with a next check-up time,
 * or no data at all. A button tap opens the eNurse page with a "from" extra taken from the
 * holder's fromText.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

public class ENurseBannerVHD extends SimpleVHDelegate {
    @Override
    protected int getItemViewLayoutId() {
        return R.layout.e_nurse_banner;
    }

    @Override
    public BasicViewHolder createItemViewHolder(
            ViewGroup parent) {
        // Only forwards to the base class; the nested holder below is built through its own
        // constructors.
        return super.createItemViewHolder(parent);
    }

    @Deprecated
    public static class ENurseBannerViewHolder extends BasicViewHolder<JourneyProgressData> {
        public TextView titleView, descView, button;
        public ENurseBannerViewHolder(Context context) {
            // Inflating with a null parent means the layout's root params are not applied until
            // the view is attached elsewhere.
            this(LayoutInflater.from(context).inflate(R.layout.e_nurse_banner, null));
        }
        public ENurseBannerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            titleView = findViewById(R.id.title);
            descView = findViewById(R.id.desc);
            button = findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", fromText);
                    getContext().startActivity(IntentManager.Page.getENursePage(getContext(), bundle));
                }
            });
            TrusperUtils.delegateClick(itemView, button);
        }

        @Override
        public void setData(JourneyProgressData data) {
            super.setData(data);
            // mData is assigned again right after the base call, so the checks below read the
            // argument just passed.
            mData = data;
            if (mData != null) {
                // The title is shown again because the null-data branch hides it.
                int defaultVisibility = View.VISIBLE;
                titleView.setVisibility(defaultVisibility);

                JourneyStepProgressData stepProgressData = data.getCurrentStepProgressData();
                // No current step, a step with no step data, or the whole journey done, shows the
                // completed state; the day label falls back to "All" when the step has no step data.
                if (stepProgressData == null || stepProgressData.getStepData() == null || data.isJourneyAllCompleted()) {
                    // Example: a finished journey whose step reports day text "Day 7" gives "Day 7
                    // Done"; with no step data the title is "All Done".
                    String dayStr = "All";
                    if (stepProgressData != null && stepProgressData.getStepData() != null) {
                        dayStr = stepProgressData.getStepData().getDayStr();
                    }
                    titleView.setText(String.format("%s Done", dayStr));

                    descView.setText("Completed all check-ups!");
                    button.setText("VIEW");
                } else {
                    JourneyStepData stepData = stepProgressData.getStepData();
                    stepData.getDurationUnit();
                    // An open step shows its short and long texts with START, while a completed
                    // step shows its day with VIEW.
                    if (!stepProgressData.isCompleted()) {
                        titleView.setText(stepData.getShortText());
                        descView.setText(stepData.getLongText());
                        button.setText("START");
                    } else {
                        titleView.setText(String.format("%s Done!", stepData.getDayStr()));
                        // A positive next start time yields a description built from the next
                        // start duration and whether the journey's prescription type is a spot
                        // type. Otherwise the description is blank.
                        if (data.getJourneyNextStartTime() > 0) {
                            descView.setText(String.format("Next Check-Up: %s", TrusperUtils.getNextENurseDayStr(data.getJourneyNextStartDuration(), MuselyHelper.isSpotRxType(data.getJourneyRxType()))));
                        } else {
                            descView.setText("");
                        }
                        button.setText("VIEW");
                    }
                }
            } else {
                // With no data, the title is hidden, and the description and button text depend on
                // the login check.
                titleView.setVisibility(View.GONE);
                if (MuselyHelper.needLogin(getContext())) {
                    descView.setText("Welcome to eNurse!");
                    button.setText("LOGIN");
                } else {
                    descView.setText("Login to access your personal FaceRx guide");
                    button.setText("START");
                }
            }
        }
    }
}
