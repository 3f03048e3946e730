/*
 * Runs the basic medical questionnaire for one visit, showing one question at a time in a
 * TeaDocQuestionView. initData reads the arguments and resolves the visit id and the merged id
 * string through fallbacks. It logs analytics, configures the question view, then either loads one
 * named question (edit mode) or asks the server for the first unanswered one. When the server
 * answers 204, next() fetches the visit and hands it to the visit-completion step before closing.
 * exitOK returns RESULT_OK to the caller, which the reviews screen uses to reload its answers.
 */
package com.syvemex.truspertips.fragment.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestionData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.questionnaire.TeaDocQuestionView;

import java.util.HashMap;

public class TeaDocBasicQuestionnairesFragment extends BasicFragment {

    /**
     * Visit passed under "teaVisit"; may be null, and is then only a fallback source for the id,
     * the merged ids and the rx type.
     */
    protected TeaDocVisitData visit;
    /**
     * Resolved visit id; initData closes the fragment if this is still empty after the fallback to
     * visit.getI().
     */
    protected String visitId;
    protected String visitIdsStr;
    protected boolean editMode;
    /**
     * Nested bundle under "pending", handed to the question view as is.
     */
    protected Bundle pending;

    /**
     * Only set when a visit object was passed; otherwise it stays null and null is what the
     * question view receives.
     */
    @Deprecated
    protected String rxTypeStr;
    protected boolean renew;
    protected boolean dosageChange;
    /**
     * Read only for analytics, and logged only when renew is true.
     */
    protected boolean skipDoctorConsult;

    protected String questionId;
    protected TeaDocQuestionView questionLayout;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_tea_doc_questionnaires;
    }

    @Override
    protected void initView() {
        questionLayout = (TeaDocQuestionView) findViewById(R.id.questionnaire);
    }

    @Override
    protected void initData() {
        // The progress top bar is the default; the renew and dosage-change flows below swap it for
        // a titled bar.
        setTopBarVisible(true);
        setTopProgress(Constants.FACE_RX_TOP_PROGRESS_QUESTIONNAIRE);
        setTitleBarVisible(false);
        setBottomButtonLayoutVisible(false);

        final Bundle extras = getArguments();
        if (extras != null) {
            visit = (TeaDocVisitData) extras.getSerializable("teaVisit");
            visitId = MuselyUtils.getVisitIdStr(extras);
            visitIdsStr = extras.getString("visitIdsStr");
            editMode = extras.getBoolean("edit");
            questionId = extras.getString(Constants.INTENT_QUESTION_ID);
            pending = extras.getBundle("pending");
            renew = extras.getBoolean("renew", false);
            dosageChange = extras.getBoolean("dosageChange");
            skipDoctorConsult = extras.getBoolean("skipDoctorConsult");

            // Prescription change and renewal show a title bar instead of the progress bar and log
            // their start step under their own event; when both flags are set, dosageChange wins
            // the title and the event.
            if (dosageChange || renew) {
                setTopBarVisible(false);
                setProgressBarVisible(false);
                setTitleBarVisible(true);

                final HashMap data = new HashMap<>();
                data.put("Step", "Start Basic Questionnaire");

                if (dosageChange) {
                    setTitle(extras.getString(Constants.INTENT_TITLE_TEXT, "Request Prescription Change"));
                    GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", data);
                } else if (renew) {
                    setTitle(extras.getString(Constants.INTENT_TITLE_TEXT, "Renew Prescription"));
                    GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", data);
                }
            }
        }

        if (TextUtils.isEmpty(visitId) && visit != null) {
            visitId = String.valueOf(visit.getI());
        }

        // Without a visit id no question can be requested, so the screen closes at once and skips
        // all setup below.
        if (TextUtils.isEmpty(visitId)) {
            finishInstantly();
            return;
        }

        // Example: no "visitIdsStr" argument, a visit whose merged id string is empty, and visitId
        // "57" give visitIdsStr "57".
        if (TextUtils.isEmpty(visitIdsStr)) {
            if (visit != null) {
                final String str = visit.getMergedVisitIdsStr();
                if (!TextUtils.isEmpty(str)) {
                    visitIdsStr = str;
                }
            }

            if (TextUtils.isEmpty(visitIdsStr)) {
                visitIdsStr = String.valueOf(visitId);
            }
        }

        final HashMap map = new HashMap<>();
        map.put("From", getFromText());
        map.put("Visit ID", visitIdsStr);
        if (visit != null) {
            rxTypeStr = visit.getRxTypeStr();
            map.put("Type", rxTypeStr);
        }

        // Renew is logged as "1" or "0", and the consult flag is added only for renewals.
        map.put("Is Renew", renew ? "1" : "0");
        if (renew) {
            map.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");
        }

        map.put("Basic Questionnaire", "YES");
        GlobalAnalytics.getInstance().log("VIEW_START_QUESTIONNAIRE_PAGE", map);

        // The view gets this fragment and every id and flag before any request is sent, so they
        // are in place when setData runs in the callbacks.
        questionLayout.obj = this;
        questionLayout.setVisitId(visitId);
        questionLayout.setVisitIdsStr(visitIdsStr);
        questionLayout.setRxTypeStr(rxTypeStr);
        questionLayout.setExtras(getArguments());
        questionLayout.setPending(pending);
        questionLayout.setRenew(renew);
        questionLayout.setDosageChange(dosageChange);
        questionLayout.setEditMode(editMode);
        questionLayout.setBasicQuestionnaireMode(true);

        // Only edit mode with a question id loads that one question; edit mode without an id falls
        // back to the first unanswered question.
        if (editMode && !TextUtils.isEmpty(questionId)) {
            getQuestionnaireDetails(questionId);
        } else {
            getFirstUnansweredQuestionnaire();
        }
    }


    @Override
    protected void setEvent() {
        DebugTools.addDebugMenu(getActivity(), "Force exit", view -> finishInstantly());
    }

    /**
     * Shows a blocking progress indicator and enqueues the request; the lambda given to the
     * callback re-issues this same call.
     */
    protected void getFirstUnansweredQuestionnaire() {
        TrusperUtils.showEmptyProgress(getContext());

        ApiFactory.getTeaDoctorApi()
                  .getBasicFirstUnansweredQuestion()
                  .enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getFirstUnansweredQuestionnaire()) {
                      @Override
                      public void onSucceed(HttpResponseResult result, Object obj) {
                          super.onSucceed(result, obj);

                          // The response can arrive after the fragment has been detached; with no
                          // context the view is left alone.
                          if (TeaDocBasicQuestionnairesFragment.this.getContext() == null) return;

                          // A question body is rendered; a 204 with no question means every
                          // question is answered; any other result is left to the base callback.
                          if (obj instanceof TeaDocQuestionData) {
                              final TeaDocQuestionData data = (TeaDocQuestionData) obj;
                              questionLayout.setData(data);
                          } else if (result.resultCode == 204) {
                              // No unanswered question left
                              next();
                          }
                      }

                      @Override
                      public void onFailed(HttpResponseResult result, Object obj) {
                          super.onFailed(result, obj);
                      }

                      @Override
                      public void onFinish(HttpResponseResult result, Object obj) {
                          super.onFinish(result, obj);

                          // Runs whatever the outcome, so the progress indicator never stays up.
                          TrusperUtils.dismissProgress();
                      }
                  });
    }


    /**
     * Fetches the visit detail for visitId; the runnable gets the visit in obj. If obj is not a
     * visit, nothing happens and the fragment stays open.
     */
    public void next() {
        MuselyHelper.checkVisitDetail((BasicActivity) getActivity(), String.valueOf(visitId), new LoginRunnable() {
            @Override
            public void run() {
                super.run();

                if (this.obj instanceof TeaDocVisitData) {
                    final TeaDocVisitData visit = (TeaDocVisitData) this.obj;

                    // Copies every argument of this fragment and adds
                    // skipCheckBasicQuestionnaire=true before handing the visit to the completion
                    // step.
                    final Bundle next = new Bundle();
                    if (TeaDocBasicQuestionnairesFragment.this.getArguments() != null) {
                        next.putAll(TeaDocBasicQuestionnairesFragment.this.getArguments());
                    }
                    next.putBoolean("skipCheckBasicQuestionnaire", true);
                    MuselyHelper.completeTeaDoctorVisit(TeaDocBasicQuestionnairesFragment.this.getContext(), visit, "Basic Questionnaire", next);

                    TeaDocBasicQuestionnairesFragment.this.finishInstantly();
                }
            }
        });
    }

    /**
     * Time in milliseconds of the last unpaired back press; 0 means there was none.
     */
    private long firstTime = 0;

    @Override
    public boolean onBackPressed() {
        // In edit mode, back is refused with a debug toast while a question is loaded; it returns
        // true only when no question data is present.
        if (editMode) {
            if (questionLayout != null && questionLayout.getData() != null) {
                TrusperUtils.showDebugToast("You have to save something.");
                return false;
            }
            return true;
        }

        // A second back press within 1.2s asks whether to exit
        final long secondTime = System.currentTimeMillis();
        // Example: a press at 10000 with firstTime 0 only stores 10000; a press at 10800 (800 ms
        // later) opens the exit dialog; a press at 11500 instead would count as a new first press.
        if (secondTime - firstTime > 1200) {
            firstTime = secondTime;
            return false;
        }
        showExitDialog();
        return false;
    }

    protected void showExitDialog() {
        TrusperUtils.getChooseDialog(getContext(), null, "Are your sure to exit?", "NO", "YES", null, new Runnable() {
            @Override
            public void run() {
                TeaDocBasicQuestionnairesFragment.this.finishInstantly();
            }
        }).show();
        // Resetting means the next back press after the dialog starts a new pair instead of
        // reopening it.
        firstTime = 0;
    }

    /**
     * Loads one question by id for editing; the retry lambda captures the same id.
     */
    protected void getQuestionnaireDetails(final String id) {
        TrusperUtils.showEmptyProgress(getContext());

        ApiFactory.getTeaDoctorApi()
                  .getBasicQuestionDetails(id)
                  .enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getQuestionnaireDetails(id)) {
                      @Override
                      public void onSucceed(HttpResponseResult result, Object obj) {
                          super.onSucceed(result, obj);

                          if (obj instanceof TeaDocQuestionData) {
                              final TeaDocQuestionData data = (TeaDocQuestionData) obj;
                              questionLayout.setData(data);
                          }
                      }

                      @Override
                      public void onFailed(HttpResponseResult result, Object obj) {
                          super.onFailed(result, obj);

                          // A failure dialog is shown only when the base callback has not set
                          // handled401.
                          if (!handled401) {
                              TrusperUtils.showApiFailedDialog(TeaDocBasicQuestionnairesFragment.this.getContext(), "open detail failed", result);
                          }
                      }

                      @Override
                      public void onFinish(HttpResponseResult result, Object obj) {
                          TrusperUtils.dismissProgress();
                      }
                  });
    }


    /**
     * A null intent is replaced by an empty one, so the caller always receives RESULT_OK with an
     * intent.
     */
    public void exitOK(final Intent intent) {
        setResult(Activity.RESULT_OK, intent != null ? intent : new Intent());
        finishInstantly();
    }
}
