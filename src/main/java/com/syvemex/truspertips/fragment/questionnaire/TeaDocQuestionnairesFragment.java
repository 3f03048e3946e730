/*
 * Runs a visit's questionnaire screen. It works out the visit ids from the fragment arguments,
 * decides whether a basic questionnaire has to come first, and then loads questions from the tea
 * doctor API into a TeaDocQuestionView. initData resolves visitId and visitIdsStr, logs analytics,
 * passes its state to the view, and then either calls getData directly or goes through
 * checkBasicQuestionnaireStatus, fetching the visit first when none was passed in. getData loads
 * one question's details in edit mode, and otherwise loads the first unanswered question. When no
 * question is left, the fragment opens the next flow screens and closes. Outside edit mode, the
 * exit dialog appears only on a quick double back press.
 */
package com.syvemex.truspertips.fragment.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestionData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.custom.questionnaire.TeaDocQuestionView;

import java.util.HashMap;
import java.util.Map;

public class TeaDocQuestionnairesFragment extends BasicFragment {
    protected String visitId;
    protected String questionId;
    /**
     * Bundle taken from the "pending" argument and handed to the question view unchanged.
     */
    protected Bundle pending;
    protected TeaDocVisitData visit;
    /**
     * One or more visit ids joined by plus signs, such as "12+34". It is the key used to ask for
     * the next unanswered question.
     */
    protected String visitIdsStr;
    protected TeaDocQuestionView questionLayout;
    /**
     * Set from the "edit" argument. It changes how data is loaded and how the back key behaves.
     */
    protected boolean editMode;
    protected boolean renew;
    protected boolean dosageChange;
    protected boolean skipDoctorConsult;
    protected boolean skipCheckBasicQuestionnaire;
    protected boolean tryMerged;
    @Deprecated
    protected String rxTypeStr;
    /**
     * Filled only by the failed runnable of the refer channel check, and only when that check
     * hands back a String.
     */
    public String channel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated layout in rootView, which the base class reads through findViewById
        // in initView.
        rootView = inflater.inflate(R.layout.fragment_tea_doc_questionnaires, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        questionLayout = (TeaDocQuestionView) findViewById(R.id.questionnaire);
    }


    @Override
    protected void initData() {
        setTopBarVisible(true);
        setTopProgress(Constants.FACE_RX_TOP_PROGRESS_QUESTIONNAIRE);
        setTitleBarVisible(false);
        setBottomButtonLayoutVisible(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Any of these values may be missing. The id resolution below fills visitId and
            // visitIdsStr from one another or from the visit.
            visit = (TeaDocVisitData) bundle.getSerializable("teaVisit");
            visitId = MuselyUtils.getVisitIdStr(bundle);
            visitIdsStr = bundle.getString("visitIdsStr");
            editMode = bundle.getBoolean("edit");
            questionId = bundle.getString(Constants.INTENT_QUESTION_ID);
            pending = bundle.getBundle("pending");
            renew = bundle.getBoolean("renew", false);
            dosageChange = bundle.getBoolean("dosageChange");
            skipDoctorConsult = bundle.getBoolean("skipDoctorConsult");
            skipCheckBasicQuestionnaire = bundle.getBoolean("skipCheckBasicQuestionnaire");
            // Edit mode always skips the basic questionnaire check, so editing goes straight to
            // loading the question.
            if (editMode) {
                skipCheckBasicQuestionnaire = true;
            }
            // Renew and dosage change replace the progress top bar with a plain title bar. When
            // both flags are set, the dosage change title and event win because that branch is
            // tested first.
            if (dosageChange || renew) {
                setTopBarVisible(false);
                setProgressBarVisible(false);
                setTitleBarVisible(true);
                Map<String, String> extendProperties = new HashMap<>();
                extendProperties.put("Step", "Start Questionnaire");
                if (dosageChange) {
                    setTitle(bundle.getString(Constants.INTENT_TITLE_TEXT, "Request Prescription Change"));
                    GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", extendProperties);
                } else if (renew) {
                    setTitle(bundle.getString(Constants.INTENT_TITLE_TEXT, "Renew Prescription"));
                    GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", extendProperties);
                }
            }
        }
        // When no visit id came from the arguments, it is taken from the visit's getI value, or
        // else from the first plus-separated entry of visitIdsStr. For example, "12+34" gives
        // visitId "12" and leaves visitIdsStr as "12+34".
        if (TextUtils.isEmpty(visitId)) {
            if (visit != null) {
                visitId = String.valueOf(visit.getI());
            } else if (!TextUtils.isEmpty(visitIdsStr)) {
                String[] ids = visitIdsStr.split("\\+");
                if (ids != null && ids.length > 0) {
                    try {
                        visitId = ids[0];
                    } catch (Exception e) {
                    }
                }
            }
        }
        // With no id from any source, the screen closes before the view is set up or any request
        // is sent.
        if (TextUtils.isEmpty(visitId)) {
            finishInstantly();
            return;
        }
        // An empty id list is filled from the visit's merged ids, or else from the single visitId.
        // For example, visitId "12" with no merged ids gives visitIdsStr "12". This guarantees the
        // getFirstUnansweredQuestion request always has a key.
        if (TextUtils.isEmpty(visitIdsStr)) {
            if (visit != null) {
                String merged = visit.getMergedVisitIdsStr();
                if (!TextUtils.isEmpty(merged)) {
                    visitIdsStr = merged;
                }
            }
            if (TextUtils.isEmpty(visitIdsStr)) {
                visitIdsStr = String.valueOf(visitId);
            }
        }
        final Map<String, String> extendMap = new HashMap<>();
        extendMap.put("From", getFromText());
        extendMap.put("Visit ID", visitIdsStr);
        // The "Type" property is sent only when a visit object exists. rxTypeStr stays null
        // otherwise and is passed to the view as null.
        if (visit != null) {
            rxTypeStr = visit.getRxTypeStr();
            extendMap.put("Type", rxTypeStr);
        }
        // Flags go to analytics as "1" or "0". Skip Doctor Consult is reported only for renewals.
        extendMap.put("Is Renew", renew ? "1" : "0");
        if (renew) {
            extendMap.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");
        }
        GlobalAnalytics.getInstance().log("VIEW_START_QUESTIONNAIRE_PAGE", extendMap);
        // Gives the view a reference back to this fragment, and then copies every piece of
        // resolved state into it before any question data arrives.
        questionLayout.obj = this;
        questionLayout.setVisitId(visitId);
        questionLayout.setVisitIdsStr(visitIdsStr);
        questionLayout.setRxTypeStr(rxTypeStr);
        questionLayout.setExtras(getArguments());
        questionLayout.setPending(pending);
        questionLayout.setRenew(renew);
        questionLayout.setDosageChange(dosageChange);
        questionLayout.setEditMode(editMode);
        // Three paths lead to loading questions. When the check is skipped, data loads at once. A
        // known visit is checked directly. Otherwise the visit detail is fetched first, and the
        // check runs only if the result is a TeaDocVisitData.
        if (skipCheckBasicQuestionnaire) {
            getData();
            // The refer channel lookup runs only on the ordinary questionnaire flow, never for
            // renewals or dosage changes.
            if (!dosageChange && !renew && !TextUtils.isEmpty(visitIdsStr)) {
                MuselyHelper.checkHaveSubmittedReferChannel(getContext(), visitIdsStr, new LoginRunnable() {
                             @Override
                             public void run() {
                                 super.run();
                             }
                         }
                        .setFailedRunnable(new LoginRunnable() {
                            @Override
                            public void run() {
                                super.run();
                                if (obj instanceof String) {
                                    channel = (String) obj;
                                }
                            }
                        }));
            }
        } else if (visit != null) {
            checkBasicQuestionnaireStatus(visit);
        } else {
            MuselyHelper.checkVisitDetail((BasicActivity) getActivity(), String.valueOf(visitId), new LoginRunnable() {
                @Override
                public void run() {
                    super.run();
                    if (obj instanceof TeaDocVisitData) {
                        visit = (TeaDocVisitData) obj;
                        checkBasicQuestionnaireStatus(visit);
                    }
                }
            });
        }
    }

    /**
     * Has three outcomes. With no basic questionnaire type, questions load normally. With a
     * finished basic questionnaire, questions load and a review page also opens. With an
     * unfinished one, control passes to the basic questionnaire screen.
     */
    protected void checkBasicQuestionnaireStatus(TeaDocVisitData teaDocVisitData) {
        if (teaDocVisitData == null) {
            return;
        }
        if (!teaDocVisitData.hasBasicQuestionnaireType()) {
            getData();
            return;
        }
        if (teaDocVisitData.isBasicQuestionnaireQuestFinished()) {
            getData();
            Bundle bundle = new Bundle();
            bundle.putString("visitId", String.valueOf(visitId));
            bundle.putString("visitIdsStr", visitIdsStr);
            // The review page gets the visit ids, the visit object and the flow flags. This lets
            // it work without fetching the visit again.
            bundle.putSerializable("teaVisit", teaDocVisitData);
            bundle.putBoolean("renew", renew);
            bundle.putBoolean("dosageChange", dosageChange);
            bundle.putString("title", "Did any of the following change since your last visit?");
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocBasicQuestionnairesReviewsFragment.class, bundle, 0);
            if (questionLayout != null) {
                // Records on the view that the review page has already been shown for this
                // session.
                questionLayout.showedBasicQuestionnaireReviewPage = true;
            }
        } else {
            // Hands the original arguments on unchanged to the basic questionnaire fragment, then
            // closes this screen so it does not stay behind it.
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocBasicQuestionnairesFragment.class, getArguments(), 0);
            finishInstantly();
        }
    }

    /**
     * A question id is used only in edit mode. In edit mode without one, the first unanswered
     * question is loaded instead.
     */
    protected void getData() {
        if (editMode && !TextUtils.isEmpty(questionId)) {
            getQuestionnaireDetails(String.valueOf(visitId), questionId);
        } else {
            getQuestionnaire();
        }
    }

    @Override
    protected void setEvent() {
        // Adds a debug menu entry that closes the screen without the exit dialog.
        DebugTools.addDebugMenu(getActivity(), "Force exit", v -> {

            finishInstantly();
        });
    }

    protected void getQuestionnaire() {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeaDoctorApi().getFirstUnansweredQuestion(visitIdsStr).enqueue(
                new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
                    getQuestionnaire();
                }) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        super.onSucceed(result, obj);
                        // A null context means the fragment is no longer attached, so the response
                        // is dropped instead of touching the view.
                        if (getContext() == null) {
                            return;
                        }
                        if (obj instanceof TeaDocQuestionData) {
                            TeaDocQuestionData questionData = (TeaDocQuestionData) obj;
                            questionLayout.setData(questionData);
                        } else if (result.resultCode == 204) {
                            Bundle bundle = new Bundle();
                            if (getArguments() != null) {
                                bundle.putAll(getArguments());
                            }
                            if (visit != null) {
                                boolean spotRx = visit.isSpotRx();
                                bundle.putBoolean("spotrx", spotRx);
                                String sku = RxHelper.getRxProductSkuId(visit.getRxServiceCategory());
                                bundle.putString(Constants.INTENT_SKU_ID, sku);
                            }
                            bundle.putString("visitId", visitId);
                            // A visit found in the prescription list opens photo upload, but only
                            // while the visit is unknown or its asset quest is unfinished. A visit
                            // not in the list opens the shopping cart. The questionnaire review
                            // screen opens in both cases, and this screen then closes.
                            if (SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class)
                                    .getValueByExtId(String.valueOf(visitId)) != null) {
                                if (visit == null || !visit.isAssetQuestFinished()) {
                                    IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, true);
                                }
                            } else {
                                IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), bundle, 0);
                            }
                            IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesReviewsFragment.class, bundle, 0);
                            finishInstantly();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object obj) {
                        super.onFailed(result, obj);
                        if (result != null) {
                            // A 403 or 404 on a merged id list such as "12+34" drops back to the
                            // single visitId "12". The view and the stored preference are updated,
                            // and the request is retried. The new list no longer holds a plus
                            // sign, so as long as visitId has none, this branch does not trigger
                            // again.
                            if ((result.resultCode == 403 || result.resultCode == 404)
                                    && visitIdsStr.contains("+")) {
                                // fall back to the single visit id and retry
                                visitIdsStr = String.valueOf(visitId);
                                if (questionLayout != null) {
                                    questionLayout.setVisitIdsStr(visitIdsStr);
                                }
                                TaUserPreference.getInstance(getContext()).saveBothVisitIds(visitIdsStr);
                                getQuestionnaire();
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        super.onFinish(result, obj);
                        // The progress shown at the start of the request is dismissed here,
                        // whether the request succeeded or failed.
                        TrusperUtils.dismissProgress();
                    }
                }
        );
    }

    @Override
    public boolean onBackPressed() {
        // In edit mode the back key never opens the exit dialog. It only shows a toast when the
        // view is not showing its previous button.
        if (editMode) {
            if (questionLayout != null && !questionLayout.isShowPreviousButton()) {
                TrusperUtils.showToast("You have to save something.");
            }
            return false;
        }
        long secondTime = System.currentTimeMillis();
        // A second press within 1200 ms of the first opens the exit dialog. For example, presses
        // at 5000 and 5800 ms differ by 800, so the dialog opens. A first press only records its
        // time, because firstTime starts at 0.
        if (secondTime - firstTime > 1200) {
            firstTime = secondTime;
        } else {
            showExitDialog();
        }
        return false;
    }

    /**
     * Time of the last back press that did not open the dialog. It is 0 when no press is pending.
     */
    private long firstTime = 0;

    protected void showExitDialog() {
        TrusperUtils.getChooseDialog(getContext(),
                null, "Are your sure to exit?",
                "NO",
                "YES",
                null, new Runnable() {
                    @Override
                    public void run() {
                        finishInstantly();
                    }
                })
                .show();
        // Cleared so that the next back press starts a new pair and does not open the dialog again
        // at once.
        firstTime = 0;
    }

    protected void getQuestionnaireDetails(String vId, String qId) {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeaDoctorApi().getQuestionDetails(vId, qId).enqueue(
                new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
                    getQuestionnaireDetails(vId, qId);
                }) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        super.onSucceed(result, obj);
                        if (obj instanceof TeaDocQuestionData) {
                            TeaDocQuestionData teaDocQuestionData = (TeaDocQuestionData) obj;
                            questionLayout.setData(teaDocQuestionData);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object obj) {
                        super.onFailed(result, obj);
                        // When the base callback has already handled a 401, the failure dialog is
                        // skipped so the user does not see two prompts.
                        if (handled401) {
                            return;
                        }
                        TrusperUtils.showApiFailedDialog(getContext(), "open detail failed", result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        TrusperUtils.dismissProgress();
                    }
                }
        );
    }

    /**
     * Always returns a non-null Intent with RESULT_OK. A null argument is replaced by an empty
     * Intent before the screen closes.
     */
    public void exitOK(Intent intent) {
        setResult(Activity.RESULT_OK, intent == null ? new Intent() : intent);
        finishInstantly();
    }

}
