/*
 * Shows one action of a journey step and submits it as completed. initData reads the action and
 * progress from the arguments, falling back to the journey's progress live data, and fills the day
 * and date header, label, description and button texts in views that initView looked up. Pressing
 * the bottom button, or skip on an optional action, posts the action to the journey API. Progress
 * returned by the server is written back into the same live data before the page moves on.
 * Subclasses add request fields through setJourneyCompletedActionData and react to the returned
 * progress through handleCompletedAction.
 */
package com.syvemex.truspertips.fragment.journey;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.ENurseStartJourneyActivity;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.JourneyProgressDataListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class JourneyPageFragment extends BasicFragment {
    protected TextView dayView;
    protected TextView dateView;
    protected View dayLayout;

    protected JourneyActionData actionData;
    protected JourneyStepData stepData;
    protected TextView topLabel;
    protected TextView descView;

    protected LinearLayout contentLayout;

    protected TextView bottomButton;
    protected TextView skipButton;
    /**
     * Set from the action in initData; it decides whether the skip button completes the action or
     * just closes the page.
     */
    protected boolean isOptional = false;

    /**
     * Starts as the "stepId" argument and is replaced by the step's own id whenever step progress
     * is found in initData.
     */
    protected int stepId;
    protected int journeyId;
    /**
     * Taken from the arguments, or else from persisted preferences for journeyId; used only for
     * the analytics "Type" value here.
     */
    protected String rxType;

    /**
     * Taken from the arguments first, else the current value of the journey's progress live data.
     */
    @Deprecated
    protected JourneyProgressData journeyProgressData;
    /**
     * Taken from the arguments, else derived from journeyProgressData's current step.
     */
    protected JourneyStepProgressData stepProgressData;
    @Deprecated
    protected JourneyProgressDataListViewModel jpdVM;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_journey_page, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        // Fetched once here so that initData and the completeAction callbacks read and write the
        // same journey progress live data.
        jpdVM = SingleViewModelProviders.of(getActivity()).get(JourneyProgressDataListViewModel.class);
        contentLayout = findViewById(R.id.content_layout);
        topLabel = findViewById(R.id.top_label);
        descView = findViewById(R.id.desc);
        bottomButton = findViewById(R.id.bottom_button);
        // The found view is swapped for whatever replaceToENurseBottomNextButton returns, so texts
        // and listeners must go through this field rather than a fresh lookup of
        // R.id.bottom_button.
        bottomButton = replaceToENurseBottomNextButton(bottomButton);
        bottomButton.setEnabled(true);
        skipButton = findViewById(R.id.skip_button);

        dayLayout = findViewById(R.id.day_layout);
        dayView = findViewById(R.id.day);
        dateView = findViewById(R.id.date);
    }

    @Override
    protected void initData() {
        // Without arguments nothing is filled in: views keep their layout defaults and actionData
        // stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            actionData = (JourneyActionData) bundle.getSerializable(IntentManager.IntentKey.JOURNEY_ACTION_DATA);
            journeyId = bundle.getInt(Constants.INTENT_JOURNEY_ID);
            rxType = bundle.getString(Constants.TYPE);
            stepId = bundle.getInt("stepId");
            journeyProgressData = (JourneyProgressData) bundle.getSerializable(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA);
            stepProgressData = (JourneyStepProgressData) bundle.getSerializable(IntentManager.IntentKey.JOURNEY_STEP_PROGRESS_DATA);
            // A missing int argument reads as 0, so the preference lookup only runs for a real
            // positive journey id.
            if (TextUtils.isEmpty(rxType) && journeyId > 0) {
                rxType = TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getJourneyTypeStr(journeyId);
            }
            // Falls back to progress already held in the live data for this journey.
            if (journeyProgressData == null) {
                journeyProgressData = jpdVM.getLiveData(journeyId).getValue();
            }
            // When only journey progress is available, the current step's progress stands in for
            // the step argument.
            if (stepProgressData == null && journeyProgressData != null) {
                stepProgressData = journeyProgressData.getCurrentStepProgressData();
            }
            if (stepProgressData != null) {
                stepData = stepProgressData.getStepData();

                dayView.setText(stepData.getDayStr());
                // A start time of zero or less is treated as unset and today is shown instead;
                // e.g. 0 becomes the current time, formatted like "March 05, 2024".
                long st = stepProgressData.getStepStartTime();
                if (st <= 0) {
                    st = System.currentTimeMillis();
                }
                dateView.setText(new SimpleDateFormat("MMMM dd, yyyy").format(new Date(st)));
                dayLayout.setVisibility(View.VISIBLE);

                // The step's own id overrides the "stepId" argument.
                stepId = stepData.getId();
            }
            if (actionData != null) {
                isOptional = actionData.isOptional();
                if (isOptional && skipButton != null) {
                    skipButton.setText("Skip this step");
                    skipButton.setVisibility(View.VISIBLE);
                }
                // With no short text the long text moves up into the label and the description is
                // hidden; e.g. short "" and long "Wash your face" gives label "Wash your face" and
                // no description. Otherwise the label gets the short text and the description the
                // long text.
                String shortText = actionData.getShortText();
                if (TextUtils.isEmpty(shortText)) {
                    shortText = actionData.getLongText();
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setText(actionData.getLongText());
                    descView.setVisibility(View.VISIBLE);
                }
                if (topLabel != null) {
                    topLabel.setText(shortText);
                }

                if (bottomButton != null) {
                    bottomButton.setText(actionData.getButtonText());
                }
            }
        }
    }

    @Override
    protected void setEvent() {
        // Both buttons send the same request when the action is optional; a non-optional skip
        // closes the page without submitting.
        bottomButton.setOnClickListener(v -> completeAction());
        skipButton.setOnClickListener(v -> {
            if (isOptional) {
                completeAction();
            } else {
                finishInstantly();
            }
        });
    }

    /**
     * Advancing only happens inside ENurseStartJourneyActivity; under any other host this does
     * nothing.
     */
    protected void next() {
        if (getActivity() instanceof ENurseStartJourneyActivity) {
            ((ENurseStartJourneyActivity) getActivity()).go2Next();
        }
    }

    /**
     * Requires actionData, since its id and type are read directly. The request body is the
     * completed-action data with the action id, plus whatever the subclass hook adds, wrapped as
     * JSON; the "ltz" header carries the local time zone.
     */
    protected void completeAction() {
        TrusperUtils.showEmptyProgress(getContext());
        JourneyCompletedActionData cAD = new JourneyCompletedActionData();
        cAD.setActionId(actionData.getId());
        // Runs before serialization so fields added by subclasses end up in the body.
        setJourneyCompletedActionData(cAD);
        final RequestBody body = ApiServiceHelper.createJsonBody(cAD.toJSONWithWrapper().toString());
        HashMap<String, String> header = new HashMap<>();
        header.put("ltz", TrusperUtils.getLocalTimeZone());
        String ltsHeader = "";
        if (!TextUtils.isEmpty(ltsHeader)) {
            header.put("lts", ltsHeader);
        }

        // Analytics takes journey and step ids from the action itself, while "Type" uses this
        // fragment's journeyId and rxType; the event is logged before the request is sent,
        // whatever its outcome.
        Map<String, String> analyticsParams = new HashMap<>();
        analyticsParams.put("journeyId", String.valueOf(actionData.journeyId));
        analyticsParams.put("stepId", String.valueOf(actionData.stepId));
        analyticsParams.put("actionId", String.valueOf(actionData.getId()));
        analyticsParams.put("actionType", actionData.getType().toNameString());
        analyticsParams.put("Type", MuselyHelper.getRxTypeStr(journeyId, rxType));
        GlobalAnalytics.getInstance().log("COMPLETE_ACTION_IN_CURRENT_JOURNEY_STEP", analyticsParams);
        // The URL path uses the action's journeyId and stepId, not the fragment's fields.
        ApiFactory.getTeapotApi(JourneyApiService.class)
                .completeAction(actionData.journeyId, actionData.stepId, body, header)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {

            @Override
            public void onSucceed(HttpResponseResult responseResult, Object data) {
                super.onSucceed(responseResult, data);
                // Returned progress is published so other observers of this journey see it, then
                // handed to the subclass hook; any other payload just advances.
                if (data instanceof JourneyProgressData) {
                    JourneyProgressData current = (JourneyProgressData) data;
                    jpdVM.getLiveData(journeyId).setValue(current);
                    handleCompletedAction(current);
                } else {
                    next();
                }
            }

            @Override
            public void onFailed(HttpResponseResult responseResult, Object data) {
                super.onFailed(responseResult, data);
                // A 409 result is reported as an expired check-up session with an exit dialog;
                // every other failure gets the generic retry dialog.
                if (responseResult != null && responseResult.getResultCode() == 409) {
                    TrusperUtils.showExitAlertDialog(JourneyPageFragment.this.getActivity(), "",
                            "Your check-up session has expired.", "OK", null);
                } else {
                    TrusperUtils.showApiFailedDialog(JourneyPageFragment.this.getContext(),
                            "Submit failed, please try again later.", responseResult);
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object data) {
                // The progress indicator opened at the start of completeAction is dismissed here
                // rather than in onSucceed or onFailed.
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * The default only advances; subclasses override this to inspect the new progress first.
     */
    protected void handleCompletedAction(JourneyProgressData current) {
        next();
    }

    @Override
    public String getTitle() {
        // The title comes from the host: the journey activity's title string, the common
        // activity's title bar text, or empty for any other host.
        if (getActivity() instanceof ENurseStartJourneyActivity) {
            return ((ENurseStartJourneyActivity) getActivity()).getTitleStr();
        }
        if (getActivity() instanceof CommonFragmentActivity) {
            return ((CommonFragmentActivity) getActivity()).getTitleBar().title.getText().toString();
        }
        return "";
    }

    /**
     * Intentionally empty hook, called before the body is serialized.
     */
    protected void setJourneyCompletedActionData(JourneyCompletedActionData completedActionData) {

    }

    /**
     * Posts true under "cancel_<journeyId>"; JourneySuggestionPageFragment observes that key and
     * closes itself. postValue lets this be called off the main thread.
     */
    protected void quitENurseCheckupProgress() {
        UpdateListViewModel updateListViewModel = SingleViewModelProviders.ofViewModel(UpdateListViewModel.class);
        updateListViewModel.getLiveData("cancel_" + journeyId).postValue(true);
    }
}
