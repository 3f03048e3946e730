/*
 * Shows every answered basic question for a visit for review, lets the user reopen any one for
 * editing, and asks for confirmation before leaving. initData resolves the visit id and merged
 * ids, logs analytics and switches to a read-only layout when "edit" is false. It then starts two
 * requests in parallel: the answered-question list and the visit detail. Editing launches
 * TeaDocBasicQuestionnairesFragment with request code 1000 and reloads the list when it returns
 * RESULT_OK. The confirm popup re-fetches the visit and closes only once the server reports the
 * basic questionnaire finished; back in editable mode opens the same popup.
 */
package com.syvemex.truspertips.fragment.questionnaire;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.TeaDocQuestionListViewHolder;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

import java.util.HashMap;
import java.util.List;

public class TeaDocBasicQuestionnairesReviewsFragment extends BasicFragment {

    /**
     * Starts as the "teaVisit" argument and is replaced by every visit that getVisitDetail
     * receives.
     */
    protected TeaDocVisitData teaVisit;

    protected boolean debug;
    /**
     * Visit id used for every visit request; the screen closes in initData when it stays empty.
     */
    protected String extId;
    protected String visitIdsStr;
    /**
     * Defaults to true, and the "edit" argument also defaults to true, so only an explicit false
     * makes the screen read-only.
     */
    protected boolean editable = true;
    protected boolean dosageChange;
    protected boolean renew;

    protected ConfirmPopup confirmPopup;

    protected TextView titleView;
    protected TextView descView;
    protected TextView submitButton;
    protected View submitLayout;

    /**
     * Last list received from the server; a null or empty list closes the screen.
     */
    protected List<TeaDocQuestionData> basicQuestions;
    protected TeaDocQuestionListViewHolder basicQuestionsVH;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_tea_doc_questionnaires_reviews;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        // The list renders into content_layout and starts out editable; read-only mode turns
        // editing off later.
        basicQuestionsVH = new TeaDocQuestionListViewHolder((LinearLayout) findViewById(R.id.content_layout));
        basicQuestionsVH.setCanEdit(true);
        basicQuestionsVH.basicQuestions = true;
        submitButton = (TextView) findViewById(R.id.submit);
        // The returned view is the one kept and later given its text and click listener.
        submitButton = replaceToBottomContinueButton(submitButton);
        submitLayout = findViewById(R.id.submit_layout);

        confirmPopup = new ConfirmPopup(getContext());
        // Confirm checks fresh server state rather than the cached teaVisit: it closes when the
        // basic questionnaire is finished and otherwise shows an alert and stays open.
        confirmPopup.confirmButton.setOnClickListener(v -> {
            confirmPopup.dismiss();

            getVisitDetail(new LoginRunnable() {
                @Override
                public void run() {
                    if (this.obj instanceof TeaDocVisitData) {
                        final TeaDocVisitData visit = (TeaDocVisitData) this.obj;
                        if (visit.isBasicQuestionnaireQuestFinished()) {
                            TeaDocBasicQuestionnairesReviewsFragment.this.finishInstantly();
                        } else {
                            TrusperUtils.showAlertDialog("You need to check and submit a question.", TeaDocBasicQuestionnairesReviewsFragment.this.getActivity());
                        }
                    } else {
                        TeaDocBasicQuestionnairesReviewsFragment.this.finishInstantly();
                    }
                }
            });
        });
    }


    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);
        setTopBarVisible(true);
        setTopProgress(Constants.FACE_RX_TOP_PROGRESS_QUESTIONNAIRE);

        setBottomBackButtonVisible(false);

        final Bundle extras = getArguments();
        if (extras != null) {
            extId = MuselyUtils.getVisitIdStr(extras);
            teaVisit = (TeaDocVisitData) extras.getSerializable("teaVisit");

            if (TextUtils.isEmpty(extId) && teaVisit != null) {
                extId = String.valueOf(teaVisit.getI());
            }

            // Same fallback chain as the questionnaire screen, but extId is copied only when it is
            // non-empty. Example: no argument and no merged ids with extId "57" give "57".
            visitIdsStr = extras.getString("visitIdsStr");
            if (TextUtils.isEmpty(visitIdsStr)) {
                if (teaVisit != null) {
                    final String str = teaVisit.getMergedVisitIdsStr();
                    if (!TextUtils.isEmpty(str)) {
                        visitIdsStr = str;
                    }
                }

                if (TextUtils.isEmpty(visitIdsStr) && !TextUtils.isEmpty(extId)) {
                    visitIdsStr = extId;
                }
            }

            dosageChange = extras.getBoolean("dosageChange");
            renew = extras.getBoolean("renew", false);
            debug = extras.getBoolean("debug", false);

            editable = extras.getBoolean("edit", true);

            final String title = extras.getString("title");
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }

        final HashMap map = new HashMap<>();
        map.put("From", getFromText());
        map.put("Visit ID", visitIdsStr);
        if (teaVisit != null) {
            map.put("Type", teaVisit.getRxTypeStr());
        }

        // The page-view event is logged before "Step" is added; the same map is then reused for
        // the flow event, and dosageChange wins over renew.
        GlobalAnalytics.getInstance().log("REVIEW_QUESTIONNAIRE_PAGE", map);
        map.put("Step", "Basic Questionnaire Review");
        if (dosageChange) {
            GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", map);
        } else if (renew) {
            GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", map);
        }

        descView.setText("Your doctor will review this information when prescribing your new medication.");
        descView.setVisibility(View.VISIBLE);

        submitButton.setText("Confirm & Continue");

        // Checked after the static texts are set, and before any request that would need the id.
        if (TextUtils.isEmpty(extId)) {
            finishInstantly();
            return;
        }

        // Read-only layout: the standard title bar replaces the progress bar, and the in-page
        // title and submit area are hidden, so only the list and description remain.
        if (!editable) {
            setTitle("Medical Questionnaire");
            setTitleBarVisible(true);
            setTopBarVisible(false);
            titleView.setVisibility(View.GONE);
            submitLayout.setVisibility(View.GONE);
            basicQuestionsVH.setCanEdit(editable);
            descView.setVisibility(View.VISIBLE);
        }

        // One indicator serves both requests below; whichever finishes first dismisses it.
        TrusperUtils.showEmptyProgress(getContext());

        getAllBasicAnsweredQuestions();

        // A null runnable only refreshes teaVisit.
        getVisitDetail(null);
    }

    @Override
    protected void setEvent() {
        // Debug builds only: a long press on the title bar is forwarded to the title view, which
        // re-enables editing in the list. The submit button gets a force-close debug action.
        if (DebugTools.shouldShowDebugTool()) {
            setDebugTitleBarLongClick(v -> {
                titleView.performLongClick();
                return true;
            });

            titleView.setOnLongClickListener(v -> {
                basicQuestionsVH.setCanEdit(true);
                return true;
            });

            DebugTools.setViewDebug(submitButton, v -> {
                finishInstantly();
            }, "Force to close");
        }


        // The clicked view's tag carries the question to edit; other tags are ignored.
        basicQuestionsVH.setEditListener(v -> {
            if (v.getTag() instanceof TeaDocQuestionData) {
                final TeaDocQuestionData question = (TeaDocQuestionData) v.getTag();

                if (getActivity() instanceof BasicActivity) {
                    ((BasicActivity) getActivity()).resultCallbackSparseArray.put(1000, (ActivityResultCallback) (requestCode, resultCode, data) -> {
                        if (resultCode == Activity.RESULT_OK) {
                            TrusperUtils.showEmptyProgress(getContext());
                            getAllBasicAnsweredQuestions();
                        }
                    });
                }

                // The questionnaire screen opens a single question only when both "edit" and a
                // question id are present, and both are always set here.
                final Bundle next = new Bundle();
                next.putBoolean("edit", true);

                next.putString("visitId", extId);
                if (!TextUtils.isEmpty(visitIdsStr)) {
                    next.putString("visitIdsStr", visitIdsStr);
                }
                next.putString(Constants.INTENT_QUESTION_ID, String.valueOf(question.getI()));

                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), TeaDocBasicQuestionnairesFragment.class, next, 1000);
            }
        });

        submitButton.setOnClickListener(v -> {
            showConfirmDialog();
        });
    }


    /**
     * Replaces the displayed list with the server's list and adds a debug menu to inspect it. The
     * screen closes if no non-empty list has arrived, including when the body is not a list.
     */
    protected void getAllBasicAnsweredQuestions() {
        ApiFactory.getTeaDoctorApi()
                  .getAllBasicAnsweredQuestions()
                  .enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getAllBasicAnsweredQuestions()) {
                      @Override
                      public void onSucceed(HttpResponseResult result, Object obj) {
                          if (obj instanceof List) {
                              basicQuestions = (List) obj;
                              basicQuestionsVH.setData(basicQuestions);
                              DebugTools.addDebugMenu(TeaDocBasicQuestionnairesReviewsFragment.this.getActivity(), "Basic Questions", view -> DebugTools.seeDebugData(TeaDocBasicQuestionnairesReviewsFragment.this.getContext(), basicQuestions));
                          }

                          if (basicQuestions == null || basicQuestions.isEmpty()) finishInstantly();
                      }

                      @Override
                      public void onFailed(HttpResponseResult result, Object obj) {
                          if (result != null) {
                              // A 401 opens a login popup that retries this request on success and
                              // closes the screen on cancel; a 404 closes it; other failures are
                              // ignored here.
                              if (result.resultCode == 401) {
                                  MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) TeaDocBasicQuestionnairesReviewsFragment.this.getActivity(), 100, () -> getAllBasicAnsweredQuestions(), () -> finishInstantly());
                              } else if (result.resultCode == 404) {
                                  finishInstantly();
                              }
                          }
                      }

                      @Override
                      public void onFinish(HttpResponseResult result, Object obj) {
                          TrusperUtils.dismissProgress();
                      }
                  });
    }

    /**
     * On success with a visit body, stores it and passes it to the optional runnable through
     * setObj before running it; on any other response the runnable is not called.
     */
    protected void getVisitDetail(final LoginRunnable runnable) {
        ApiFactory.getTeaDoctorApi()
                  .getVisit(extId)
                  .enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getVisitDetail(runnable)) {
                      @Override
                      public void onSucceed(HttpResponseResult result, Object obj) {
                          if (obj instanceof TeaDocVisitData) {
                              teaVisit = (TeaDocVisitData) obj;
                              if (runnable != null) {
                                  runnable.setObj(teaVisit);
                                  runnable.run();
                              }
                          }
                      }

                      @Override
                      public void onFinish(HttpResponseResult result, Object obj) {
                          super.onFinish(result, obj);

                          TrusperUtils.dismissProgress();
                      }
                  });
    }

    @Override
    public boolean onBackPressed() {
        // While answers can still be edited, back opens the confirm popup instead of leaving.
        if (editable) {
            showConfirmDialog();
            return false;
        }

        return super.onBackPressed();
    }

    protected void showConfirmDialog() {
        if (confirmPopup != null) {
            confirmPopup.show(submitButton);
        }
    }

    /**
     * Popup with two actions: the confirm button's listener is attached by the fragment, and the
     * continue link only closes the popup.
     */
    private static class ConfirmPopup extends BasicPopup {

        public TextView confirmButton;
        public TextView continueButton;

        public ConfirmPopup(Context context) {
            this(context, null);
        }

        public ConfirmPopup(Context context, AttributeSet attrs) {
            super(context, attrs);
            useNewLayout();
        }

        @Override
        protected void initWidget() {
            super.initWidget();


            final View contentView = LayoutInflater.from(context).inflate(R.layout.layout_tea_doc_questionnaires_reviews_confirm_popup, contentLayout, false);
            confirmButton = (TextView) contentView.findViewById(R.id.confirm);
            continueButton = (TextView) contentView.findViewById(R.id.continue_button);
            // The continue action is drawn as underlined link text.
            continueButton.getPaint().setUnderlineText(true);
            continueButton.setOnClickListener(v -> close());

            // The inflated content is added at full width, and the popup's own cancel view is
            // hidden, so these two buttons are the only actions.
            contentLayout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            hideCancelView();
        }
    }
}
