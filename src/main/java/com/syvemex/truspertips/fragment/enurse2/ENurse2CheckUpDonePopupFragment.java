/*
 * Popup shown after a journey check-up is done: it names the finished day, shows the product and
 * says when the next day starts, or that no days remain. initData gathers the journey id, rxType
 * and progress from the arguments or local storage and renders them through updateData. If a
 * journey id is known, it then calls getUserJourney. When that request succeeds, the result is
 * stored in journeyAllCompositeData and updateData runs again, now able to use the dashboard item
 * and the period's day list. The OK button closes the popup, and the journey link opens the
 * history before closing. show packs the inputs into arguments and launches this fragment as a
 * popup.
 */
package com.syvemex.truspertips.fragment.enurse2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.api.netbean.journey.JourneyAllCompositeData;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompositeData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDayDetailsData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDaySummaryData;
import com.syvemex.truspertips.api.netbean.journey.JourneyPeriodSummaryData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ENurse2CheckUpDonePopupFragment extends BasicFragment {

    protected int journeyId;
    /**
     * Progress passed in the arguments takes precedence; the one from the fetched composite is
     * used only when none was passed.
     */
    protected JourneyProgressData journeyProgressData;
    /**
     * Taken once from journeyProgressData's current step, then kept across later updateData calls.
     */
    protected JourneyStepProgressData stepProgressData;
    protected int stepId;
    protected String rxType;
    protected JourneyAllCompositeData journeyAllCompositeData;
    protected JourneyDashboardItemData journeyDashboardItemData;

    protected TextView titleView;
    protected TextView nameView;
    protected ImageView imageView;
    protected View noMoreView;
    protected View nextLayout;
    protected TextView nextDayView;
    protected TextView nextDateView;
    protected TextView okButton;
    protected TextView journeyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_e_nurse_2_check_up_done, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        nameView = (TextView) findViewById(R.id.name);
        imageView = (ImageView) findViewById(R.id.image);
        noMoreView = findViewById(R.id.no_more);
        nextLayout = findViewById(R.id.next_layout);
        nextDayView = (TextView) findViewById(R.id.next_day);
        nextDateView = (TextView) findViewById(R.id.next_date);
        okButton = (TextView) findViewById(R.id.ok);
        journeyButton = (TextView) findViewById(R.id.journey);
        // Underlined so it reads as a link; the last-day branch of updateData removes the
        // underline and restyles it as a filled button.
        journeyButton.getPaint().setUnderlineText(true);
    }

    @Override
    protected void initData() {

        if(getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).hideCancelView();
        }

        Bundle arguments = getArguments();
        if(arguments != null) {
            journeyId = arguments.getInt(Constants.INTENT_JOURNEY_ID);
            rxType = arguments.getString(Constants.TYPE);
            journeyProgressData = (JourneyProgressData) arguments.getSerializable(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA);
        }
        // A journey id in the arguments wins over the one inside the progress data.
        if(journeyProgressData != null && journeyId <= 0)
            journeyId = journeyProgressData.getJourneyId();
        // rxType falls back to the type stored locally for this journey.
        if(TextUtils.isEmpty(rxType) && journeyId > 0) { // get from local storage
            rxType = TaPersistentPreferences.getInstance(getContext()).getJourneyTypeStr(journeyId);
        }

        // The first render uses only the arguments and local values; it runs even when journeyId
        // is missing, just before the popup closes.
        updateData();

        // Without a journey id nothing can be fetched, so the popup closes at once.
        if(journeyId <= 0) {
            finishInstantly();
            return;
        }

        getUserJourney();
    }

    /**
     * Renders whatever data is present, skipping each section whose source is null, so it can be
     * called more than once: from initData before the fetch and again after
     * journeyAllCompositeData arrives.
     */
    protected void updateData() {

        if(journeyAllCompositeData != null) {
            List<JourneyCompositeData> jl = journeyAllCompositeData.getJl();
            if(jl != null && jl.size() >= 1) {
                // Only the first entry of getJl is used; its getM result becomes the dashboard
                // item, and its getP result fills progress only if none was passed in.
                JourneyCompositeData journeyCompositeData = jl.get(0);
                if (journeyCompositeData != null) {
                    journeyDashboardItemData = journeyCompositeData.getM();

                    if(journeyProgressData == null)
                        journeyProgressData = journeyCompositeData.getP();
                }
            }
        }

        if(journeyProgressData != null) {
            if(stepProgressData == null)
                stepProgressData = journeyProgressData.getCurrentStepProgressData();

            journeyProgressData.getJourneyNextStartTime();
        }

        if(stepProgressData != null) {
            stepId = stepProgressData.getStepId();

            String dayStr = stepProgressData.getDayStr();
            titleView.setText(String.format("%s complete!", dayStr));
            // For Day 1 the journey link is hidden; for any other day string it is shown.
            if("Day 1".equals(dayStr)) {
                journeyButton.setVisibility(View.GONE);
            }
            else {
                journeyButton.setVisibility(View.VISIBLE);
            }
        }

        // The fetched dashboard item overrides rxType from the arguments or local storage, so the
        // history link opens with the server's type.
        if(journeyDashboardItemData != null) {
            rxType = journeyDashboardItemData.getRxType();
        }
        // Picks a name resource and image by rxType; a type matching none of the three checks
        // leaves the layout defaults.
        if(!TextUtils.isEmpty(rxType)) {
            if(MuselyHelper.isSkinRxType(rxType)) {
                nameView.setText(R.string.enurse_skin);
                imageView.setImageResource(R.drawable.skin_regen_set_image2);
            }
            else if(MuselyHelper.isSpotRxType(rxType)) {
                nameView.setText(R.string.enurse_spot);
                imageView.setImageResource(R.drawable.spot_cream_product);
            }
            else if(MuselyHelper.isNeckRxType(rxType)) {
                nameView.setText(R.string.enurse_neck);
                imageView.setImageResource(R.drawable.neck_cream_product);
            }
        }

        // Whenever the dashboard item exists, its name replaces the resource name set above; its
        // image is loaded only when a URL is present.
        if(journeyDashboardItemData != null) {
            nameView.setText(journeyDashboardItemData.getS1());
            String imageUrl = journeyDashboardItemData.getImageUrl();
            if(!TextUtils.isEmpty(imageUrl)) {
                TaImageLoader.load2(getContext(), imageUrl, imageView);
            }
        }

        // Next-day info needs both the fetched summary and a known step, so the first call from
        // initData, made before any fetch, stops here.
        if(journeyAllCompositeData == null || stepId <= 0) {
            return;
        }

        JourneyPeriodSummaryData psu = journeyAllCompositeData.getPsu();
        if(psu == null) {
            return;
        }

        List<JourneyDaySummaryData> dsl = psu.getDsl();
        if(dsl == null || dsl.isEmpty()) {
            return;
        }

        // Looks for the day whose first details match this journey and step; the entry after it is
        // treated as the next day.
        for (int i=0; i<dsl.size(); i++) {
            JourneyDaySummaryData daySummaryData = dsl.get(i);
            if (daySummaryData == null)
                continue;

            JourneyDayDetailsData journeyDayDetailsData = daySummaryData.getFirstJourneyDayDetails();
            if(journeyDayDetailsData == null)
                continue;

            // These locals shadow the fields of the same name, so the comparisons use this.
            // explicitly.
            int journeyId = journeyDayDetailsData.getJi();
            if(journeyId != this.journeyId) {
                continue;
            }
            int stepId = journeyDayDetailsData.getSi();
            if(stepId == this.stepId) {

                // Example: with 3 days and a match at i = 2, dayPos is 3, so this was the last
                // day; a match at i = 0 shows dsl[1] as the next day.
                int dayPos = i + 1;
                if(dayPos >= dsl.size()) {
                    noMoreView.setVisibility(View.VISIBLE);
                    nextLayout.setVisibility(View.GONE);

                    // On the last day the OK button is hidden and the journey link becomes the
                    // only action, drawn as white text on a pink filled background.
                    okButton.setVisibility(View.GONE);
                    journeyButton.setVisibility(View.VISIBLE);
                    journeyButton.getPaint().setUnderlineText(false);
                    journeyButton.setTextColor(Color.WHITE);
                    journeyButton.setBackgroundResource(R.drawable.round_3_face_pink_bg);
                }
                else {
                    JourneyDaySummaryData nextDay = dsl.get(dayPos);
                    JourneyDayDetailsData nextDetails = nextDay.getFirstJourneyDayDetails();
                    if(nextDetails != null) {
                        nextDayView.setText(nextDetails.getDayStr());
                        long startTime = nextDetails.getStartTime();
                        // The date line stays unchanged when the next day has no start time; the
                        // pattern gives the full month name, a two-digit day and a four-digit
                        // year.
                        if(startTime > 0) {
                            String dateStr = new SimpleDateFormat("MMMM dd, yyyy").format(new Date(startTime));
                            nextDateView.setText(dateStr);
                        }
                        nextLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    @Override
    protected void setEvent() {
        okButton.setOnClickListener(v -> {
            finishInstantly();
        });

        // Opens the history only when the journey id is known, but closes the popup either way.
        journeyButton.setOnClickListener(v -> {
            if(journeyId > 0) {
                IntentManager.Page.go2ENurseHistory(getContext(), journeyId, rxType, null);
            }
            finishInstantly();
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Fetches the journey's composite data for a window from one year before now to one year
     * after, then re-renders through updateData.
     */
    public void getUserJourney() {
        if(journeyId <= 0)
            return;

        TrusperUtils.showEmptyProgress(getContext());

        HashMap<String, String> params = new HashMap<>();

        params.put("j", String.valueOf(journeyId));

        params.put("ltz", TrusperUtils.getLocalTimeZone());

        // query range: one year back to one year ahead
        Calendar calendar = Calendar.getInstance();
        // First adds one year for the end bound ed, then steps back two years from that point for
        // sd, which lands one year before now.
        calendar.add(Calendar.YEAR, 1);
        params.put("ed", String.valueOf(calendar.getTimeInMillis()));
        calendar.add(Calendar.YEAR, -2);
        params.put("sd", String.valueOf(calendar.getTimeInMillis()));

        JourneyApiService apiService = ApiFactory.getTeapotApi(JourneyApiService.class);
        apiService.getUserJourneyData(params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);

                if(data instanceof JourneyAllCompositeData) {
                    journeyAllCompositeData = (JourneyAllCompositeData) data;
                    ENurse2CheckUpDonePopupFragment.this.updateData();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);

                // On failure a dialog shows the response, and the popup keeps the content built
                // from its arguments.
                TrusperUtils.showApiFailedDialog(ENurse2CheckUpDonePopupFragment.this.getContext(), null, result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Dismisses the progress indicator shown before the request was enqueued.
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Builds or extends an arguments bundle and launches this fragment as a popup. Values are
     * written only when set, so a caller's bundle keeps its own entries for any that are missing.
     * A null context launches nothing.
     */
    public static void show(Context context, int journeyId, String rxType, JourneyProgressData journeyProgressData, Bundle arguments) {
        if(context != null) {
            if(arguments == null)
                arguments = new Bundle();
            if(journeyId > 0)
                arguments.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
            if(!TextUtils.isEmpty(rxType))
                arguments.putString(Constants.TYPE, rxType);
            if(journeyProgressData != null)
                arguments.putSerializable(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA, journeyProgressData);

            IntentManager.CommonFragment.launchPopupFragmentIntent(context, ENurse2CheckUpDonePopupFragment.class, arguments, 0);
        }
    }

}
