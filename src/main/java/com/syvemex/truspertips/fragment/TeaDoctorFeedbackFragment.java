/*
 * Screen for rating a doctor. Its arguments carry either a ready feedback object, shown directly,
 * or a doctorId, which is handed through a login intercept before the feedback is fetched.
 * Submitting posts the answers wrapped under "fd". On success it refreshes the form and posts true
 * to a shared live-data key "feedback_<id>" for other screens. The title-bar back and system back
 * both go through closeWithPrompt, which asks before leaving when the inputs have changed.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelFeedbackData;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.TeaDoctorFeedbackViewHolder;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.TitleBarViewHolder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TeaDoctorFeedbackFragment extends BasicFragment {

    protected TeaDoctorFeedbackViewHolder feedbackViewHolder;

    // load by arguments
    protected int doctorId;
    protected TeaDocChannelFeedbackData feedbackData;
    /**
     * Records whether login was needed when the fetch path began.
     */
    protected boolean needCheckLogin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tea_doctor_feedback, container, false);
        Map<String, String> paramMap = new HashMap<>();
        // The page view is logged with the "From" text as soon as the view is inflated.
        paramMap.put("From", getFromText());
        GlobalAnalytics.getInstance().log("MD_FEEDBACK_PAGE", paramMap);
        return rootView;
    }

    @Override
    protected void initView() {
        feedbackViewHolder = new TeaDoctorFeedbackViewHolder(findViewById(R.id.feedback));
    }

    @Override
    protected void initData() {
        setTitle("Rate Your Doctor");

        Bundle arguments = getArguments();
        if (arguments != null) {
            doctorId = arguments.getInt("doctorId");
            feedbackData = (TeaDocChannelFeedbackData) arguments.getSerializable("feedback");
        }

        // A feedback object takes priority over doctorId; with neither a feedback object nor a
        // positive id, the screen closes at once.
        if (feedbackData != null) {
            updateFeedback(feedbackData);
        } else if (doctorId > 0) {
            needCheckLogin = MuselyHelper.needLogin(getContext());
            // getFeedback is handed to the login intercept as its follow-up action rather than
            // called here.
            MuselyHelper.loginIntercept(getContext(), true, new Pair<Object, Runnable>(getContext(), () -> {
                getFeedback();
            }));
        } else {
            finishInstantly();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setEvent() {
        feedbackViewHolder.submitButton.setOnClickListener(v -> {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("Submitted with comments", feedbackViewHolder.hasComment() ? "Yes" : "No");
            paramMap.put("From", getFromText());
            paramMap.put("Anonymous", feedbackViewHolder.isAnonymous() ? "Yes" : "No");
            // The update or submit event is only logged when feedback was already loaded; an
            // already-submitted feedback counts as an update.
            if (feedbackData != null) {
                if (feedbackData.isSubmitted()) {
                    GlobalAnalytics.getInstance().log("UPDATE_FEEDBACK_DONE", paramMap);
                } else {
                    GlobalAnalytics.getInstance().log("SUBMIT_FEEDBACK_DONE", paramMap);
                }
            }

            // Submits the answers collected by the view holder, not the stored feedbackData.
            submitFeedback(feedbackViewHolder.getFeedback());
        });

        TitleBarViewHolder titleBarViewHolder = getTitleBar();
        if (titleBarViewHolder != null) {
            titleBarViewHolder.back.setOnClickListener(v -> closeWithPrompt());
        }
    }

    /**
     * Null input is ignored. A positive doctorId is never overwritten; only a missing one is taken
     * from the feedback's user data.
     */
    protected void updateFeedback(TeaDocChannelFeedbackData feedbackData) {
        if (feedbackData != null) {
            this.feedbackData = feedbackData;
            feedbackViewHolder.setData(feedbackData);

            if (doctorId <= 0) {
                TeaDocUserData tud = feedbackData.getTud();
                if (tud != null) {
                    doctorId = tud.getI();
                }
            }
        }
    }

    /**
     * Get Feedback from api
     */
    protected void getFeedback() {
        // Does nothing without a positive doctorId.
        if (doctorId > 0) {
            TrusperUtils.showEmptyProgress(getContext());
            ApiFactory.getTeaDoctorApi().getFeedback(String.valueOf(doctorId))
                    .enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), this::getFeedback) {
                        @Override
                        public void onSucceed(HttpResponseResult response, Object data) {
                            super.onSucceed(response, data);
                            if (data instanceof TeaDocChannelFeedbackData) {
                                TeaDocChannelFeedbackData result = (TeaDocChannelFeedbackData) data;
                                updateFeedback(result);
                            } else if (data instanceof String && TextUtils.isEmpty((String) data)) {
                                TrusperUtils.showExitAlertDialog(TeaDoctorFeedbackFragment.this.getActivity(), "", "You're not eligible to rate now", "Close", null);
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseResult errorResponse, Object data) {
                            super.onFailed(errorResponse, data);
                            // The not-eligible dialog is skipped when the base callback has
                            // already handled a 401.
                            if (!handled401) {
                                TrusperUtils.showExitAlertDialog(TeaDoctorFeedbackFragment.this.getActivity(), "", "You're not eligible to rate now", "Close", null);
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult response, Object data) {
                            TrusperUtils.dismissProgress();
                        }
                    }.setCancelable(false));

        }
    }

    /**
     * Submit feedback to api
     */
    public void submitFeedback(TeaDocChannelFeedbackData feedbackData) {
        // Null feedback returns before any progress is shown or request sent.
        if (feedbackData != null) {
            TrusperUtils.showEmptyProgress(this.getContext());
        } else {
            return;
        }

        JSONObject answerJSON = feedbackData.getAnswerJSON();
        JSONObject rootJSONObject = new JSONObject();
        try {
            // The body becomes {"fd": <answers>}. A JSONException is only printed, so the request
            // is still sent, possibly without the "fd" entry.
            rootJSONObject.put("fd", answerJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request path uses the feedback record's own id, not doctorId.
        int feedbackId = feedbackData.getI();
        RequestBody body = ApiServiceHelper.createJsonBody(rootJSONObject.toString());
        ApiFactory.getTeaDoctorApi().submitFeedback(String.valueOf(feedbackId), body)
                .enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), ()-> submitFeedback(feedbackData)){
                    @Override
                    public void onSucceed(com.syvemex.truspertips.api.result.HttpResponseResult response, Object data) {
                        if (data instanceof TeaDocChannelFeedbackData) {
                            TeaDocChannelFeedbackData result = (TeaDocChannelFeedbackData) data;
                            updateFeedback(result);
                            UpdateListViewModel updateListViewModel = SingleViewModelProviders.ofViewModel(UpdateListViewModel.class);
                            // For example, result id 42 posts true to "feedback_42", so observers
                            // of that key can refresh their entry.
                            updateListViewModel.getLiveData("feedback_" + result.getI()).postValue(true);
                        }
                        // The success dialog is shown even when the reply is not feedback data.
                        TrusperUtils.showExitAlertDialog(TeaDoctorFeedbackFragment.this.getActivity(), "", "Submit succeed", "Close", null);
                    }

                    @Override
                    public void onFailed(HttpResponseResult errorResponse, Object data) {
                        super.onFailed(errorResponse, data);
                        if (!handled401) {
                            TrusperUtils.showToast("Submit failed, please try again later.");
                        }
                    }

                    @Override
                    public void onFinish(com.syvemex.truspertips.api.result.HttpResponseResult response, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });

    }

    protected void closeWithPrompt() {
        // The confirm dialog only appears when the view holder has recorded a change; its "Yes"
        // action closes the screen.
        if (feedbackViewHolder.inputChangeAny) {
            TrusperUtils.getChooseDialog(getContext(), "", "Are you sure to leave?", "Cancel", "Yes", null, ()-> finishInstantly()).show();
        } else {
            finishInstantly();
        }
    }

    @Override
    public boolean onBackPressed() {
        closeWithPrompt();
        // Closing is always routed through the prompt, and false is returned after it.
        return false;
    }
}
