/*
 * Renders one questionnaire question at a time from a TeaDocQuestionData model, collects the
 * answer through checkbox rows or text fields, and posts it to the server. The server replies with
 * the next or previous question, which is bound in turn, or with HTTP 204 once no question
 * remains. For a single question, bindData runs setChoices to build one ChoiceViewHolder per
 * choice, then setAnswer restores earlier answers or fills age and gender. Every check or
 * keystroke then re-runs updateNextButtonStatus. Next and Previous both go through
 * submitAnswerAndGetNextQuestion. After the last forward answer, getVisitDetail fetches the visit
 * and sends the user on to photo upload, cart, checkout, survey or review pages, so the visit ids,
 * extras and mode setters must be set before the first submission.
 */
package com.syvemex.truspertips.widget.custom.questionnaire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.FaceRxQuestionnaireCommitmentFragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxQuestionnairePregnantFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocBasicQuestionnairesFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesReviewsFragment;
import com.syvemex.truspertips.model.teadoc.TeaDocAnswerData;
import com.syvemex.truspertips.model.teadoc.TeaDocAnswerDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocChoiceData;
import com.syvemex.truspertips.model.teadoc.TeaDocChoiceDataValidation;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestionData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.custom.BasicDataView;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;
import com.syvemex.truspertips.widget.popupWindows.SingleMessagePopup;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Host code configures visit ids, extras and the renew, dosage-change, edit and basic modes
 * through the setters below, then hands it a question. Questions flagged by
 * isShowCurrentDosageQuestion or hasChoiceHeader are drawn by a separate variant view placed in
 * customLayout; all other questions use the shared content layout.
 */
public class TeaDocQuestionView extends BasicDataView<TeaDocQuestionData> {

    protected LinearLayout contentLayout;
    protected LinearLayout customLayout;
    protected TextView titleView;
    protected TextView descView;
    protected TextView selectTipView;
    protected TextView footerView;
    protected TextView noteView;
    protected LinearLayout choiceLayout;

    protected TextView previousButton;
    protected TextView nextButton;
    protected View originalButtonLayout;
    protected View bottomButtonLayout;
    protected ImageView bottomBackButton;
    protected TextView bottomContinueButton;

    /**
     * Upper bound on checked choices, shared by the check listener and updateNextButtonStatus.
     * setChoices sets it to the number of choices, to 1 for radio questions, and to 1 when there
     * are no choices; for example, a checkbox question with four choices accepts from one to four
     * checks.
     */
    protected int maxChoices = 1;
    /**
     * Holds one holder per choice of the current question, in server order; bindData clears it and
     * setChoices refills it, and every lookup, answer and validation walks this list.
     */
    protected List<ChoiceViewHolder> choiceViewHolders = new ArrayList<>();
    /**
     * Recomputed on every bind in bindData and exposed to host code through isShowPreviousButton.
     */
    protected boolean showPreviousButton = true;
    /**
     * When set before the questionnaire finishes, go2QuestionnaireReviewPage adds
     * hideBasicQuestionnaire to the review page arguments.
     */
    public boolean showedBasicQuestionnaireReviewPage;

    protected boolean renew;
    protected boolean dosageChange;
    protected boolean editMode;
    protected String visitId;
    protected String visitIdsStr;
    protected Bundle extras;
    /**
     * When not null and the visit is still purchasable, getVisitDetail merges these values into
     * the checkout arguments once photos are already uploaded.
     */
    protected Bundle pending;
    protected String rxTypeStr;
    protected boolean basicQuestionnaireMode;
    /**
     * Id of the first question bound to this view, captured only while still zero or negative; in
     * edit mode every other question gets a Previous button again.
     */
    protected int firstQuestionId;
    /**
     * These two flags make the automatic Next tap on the age and gender questions happen at most
     * once per view, so returning to those questions with Previous does not submit them again.
     */
    protected boolean autoSubmittedOverEighteenQuestion;
    protected boolean autoSubmittedGenderQuestion;
    /**
     * Copied from each question in bindData and consumed by the first Next tap, which shows the
     * confirmation dialog instead of submitting.
     */
    protected boolean needMedicationConfirm;

    public TeaDocQuestionView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the question layout and, when the root already has layout params, stretches it to
     * the parent's full height; a root without params is left unchanged.
     */
    public TeaDocQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_tea_doc_question_view);
        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mRootView.setLayoutParams(params);
        }
    }

    public boolean isShowPreviousButton() {
        return showPreviousButton;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public void setVisitIdsStr(String visitIdsStr) {
        this.visitIdsStr = visitIdsStr;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setPending(Bundle pending) {
        this.pending = pending;
    }

    public void setRxTypeStr(String rxTypeStr) {
        this.rxTypeStr = rxTypeStr;
    }

    public void setRenew(boolean renew) {
        this.renew = renew;
    }

    public void setDosageChange(boolean dosageChange) {
        this.dosageChange = dosageChange;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setBasicQuestionnaireMode(boolean basicQuestionnaireMode) {
        this.basicQuestionnaireMode = basicQuestionnaireMode;
    }

    /**
     * Looks up every child view and wires the buttons; it must run before bindData because all
     * later code uses these fields.
     */
    @Override
    protected void initView() {
        contentLayout = findViewById(R.id.content_layout);
        customLayout = findViewById(R.id.custom_layout);

        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        selectTipView = findViewById(R.id.select_tip);
        footerView = findViewById(R.id.footer_text);
        noteView = findViewById(R.id.note);
        choiceLayout = findViewById(R.id.choice_layout);
        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);

        originalButtonLayout = findViewById(R.id.original_button_layout);
        bottomButtonLayout = findViewById(R.id.bottom_button_layout);
        bottomBackButton = findViewById(R.id.bottom_button_back);
        bottomContinueButton = findViewById(R.id.bottom_button_continue);

        // When the bottom bar is enabled, nextButton is repointed to bottomContinueButton, so the
        // enabled state, the Save label and the automatic performClick all act on the bottom bar.
        // The old bar is made INVISIBLE rather than GONE, so it keeps its space.
        if (!AppConfigHelper.isTopProgressAndBottomButtonDisabled()) {
            originalButtonLayout.setVisibility(INVISIBLE);
            bottomButtonLayout.setVisibility(VISIBLE);
            nextButton = bottomContinueButton;
        }

        // A tap on the bottom back arrow is forwarded to previousButton, so both buttons end in
        // previous().
        TrusperUtils.delegateClick(bottomBackButton, previousButton);

        previousButton.setOnClickListener(v -> previous());
        // The flag is cleared before the dialog opens, so if the user backs out, the following tap
        // submits directly without asking again.
        nextButton.setOnClickListener(v -> {
            if (needMedicationConfirm) {
                needMedicationConfirm = false;
                showMedicationConfirmDialog();
            } else {
                next();
            }
        });
    }

    /**
     * The action passed last calls next(), so confirming re-enters the normal submit path,
     * including the dosage-change warning.
     */
    protected void showMedicationConfirmDialog() {
        TrusperUtils.getChooseDialog(getContext(),
                "Confirm",
                "Please verify that you have entered the medication's name (i.e not just \"blood pressure medication\"), otherwise it will result in further delay from our pharmacy.",
                "Back",
                "Confirm",
                null,
                () -> next()).show();
    }

    /**
     * Resets the choice area before the null check, so binding null leaves an empty, hidden choice
     * list and keeps the previous texts. The view is reused across questions, so every text, color
     * and visibility below is set in both branches.
     */
    @Override
    protected void bindData(TeaDocQuestionData mData) {
        DebugTools.addDebugMenu(getActivity(), "TeaDocQuestionView", v -> DebugTools.seeDebugData(getContext(), this));
        DebugTools.addDebugMenu(getActivity(), "TeaDocQuestionData", v -> DebugTools.seeDebugData(getContext(), mData));
        this.mData = mData;
        choiceLayout.setVisibility(View.GONE);
        selectTipView.setVisibility(View.GONE);
        choiceLayout.removeAllViews();
        choiceViewHolders.clear();
        if (mData == null) {
            return;
        }
        // Only the first bound question is remembered; later binds keep the value for the
        // edit-mode Previous rule.
        if (firstQuestionId <= 0) {
            firstQuestionId = mData.getI();
        }
        needMedicationConfirm = mData.isMedicationConfirm();

        titleView.setText(mData.getT());
        descView.setText(mData.getQ());
        // The color is also reset to the default in the else branch; without it, a red question
        // would stay red for the next one.
        if (mData.isHighlightForPatient()) {
            descView.setTextColor(Color.RED);
        } else {
            descView.setTextColor(Colors.BLACK_33);
        }

        //底部提示
        if (mData.isEligibilityCode()) {
            // Eligibility questions always show a footer, falling back to the string resource when
            // the server sends no footer text.
            String footerText = mData.getFooterText();
            if (TextUtils.isEmpty(footerText)) {
                footerText = getContext().getString(R.string.tea_doc_question_eligibility_footer_text);
            }
            footerView.setText(footerText);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }

        //描述信息
        String noteText = mData.getNote();
        // An empty note hides the view, so a note from the previous question is not left visible.
        if (!TextUtils.isEmpty(noteText)) {
            noteView.setText(noteText);
            noteView.setVisibility(View.VISIBLE);
        } else {
            noteView.setVisibility(View.GONE);
        }

        // Each listed phrase is wrapped in bold tags in the displayed text and the result is
        // parsed again as HTML. For example, "Do you take aspirin daily?" with ["aspirin"] becomes
        // "Do you take <b>aspirin</b> daily?". Because the whole string goes through
        // Html.fromHtml, any markup characters already in the text are interpreted too.
        List<String> boldTexts = mData.getBoldTexts();
        if (boldTexts != null && !boldTexts.isEmpty()) {
            String descText = descView.getText().toString();
            String noteTxt = noteView.getText().toString();
            for (String text : boldTexts) {
                if (!TextUtils.isEmpty(text)) {
                    if (!descText.isEmpty() && descText.contains(text)) {
                        descText = descText.replace(text, "<b>" + text + "</b>");
                    }
                    if (!noteTxt.isEmpty() && noteTxt.contains(text)) {
                        noteTxt = noteTxt.replace(text, "<b>" + text + "</b>");
                    }
                }
            }
            if (!descText.isEmpty()) {
                descView.setText(Html.fromHtml(descText));
            }
            if (!noteTxt.isEmpty()) {
                noteView.setText(Html.fromHtml(noteTxt));
            }
        }

        // Dialog links are merged into the links map, so both kinds produce clickable spans. The
        // spans are built from the plain getQ text, and setting them replaces any bold formatting
        // applied above on descView.
        HashMap<String, String> links = mData.getLinks();
        HashMap<String, String> dialogLinks = mData.getDialogLinks();
        if (links != null && dialogLinks != null) {
            links.putAll(dialogLinks);
        }
        if (links != null && links.size() > 0) {
            String question = String.valueOf(mData.getQ());
            SpannableString spannableString = null;
            Set<String> keys = links.keySet();
            // Only keys found in the text are highlighted; the previous spannable is fed back into
            // each call, so several links can end up in one string.
            for (String textLink : keys) {
                String url = links.get(textLink);
                if (question.contains(textLink)) {
                    spannableString = TrusperUtils.highlightText(spannableString, question, textLink, new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The special value "guarantee" opens the local guarantee popup
                            // anchored on the clicked text; any other value is opened as a URL in
                            // the in-app browser, together with the link text.
                            if ("guarantee".equalsIgnoreCase(url)) {
                                showGuaranteePopup(widget);
                            } else {
                                //跳转现有的webview
                                IntentManager.openInnerWebBrowser(getContext(), url, textLink);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Colors.DARK_PINK);
                            ds.setUnderlineText(true);
                            ds.setFakeBoldText(true);
                        }
                    });
                }
            }
            if (spannableString != null) {
                descView.setMovementMethod(LinkMovementMethod.getInstance());
                descView.setText(spannableString);
            }
        }


        // Previous is hidden when the question says so, for isFq questions, and in edit mode. Edit
        // mode then shows it again for any question but the first. For example, with
        // firstQuestionId 12, question 15 shows Previous and question 12 does not.
        showPreviousButton = !mData.noPreviousButton() && !mData.isFq() && !editMode;
        if (editMode) {
            nextButton.setText("Save");
            if (mData.getI() != firstQuestionId) {
                showPreviousButton = true;
            }
        }
        previousButton.setVisibility(showPreviousButton ? View.VISIBLE : View.GONE);
        bottomBackButton.setVisibility(showPreviousButton ? View.VISIBLE : View.GONE);

        // setChoices must run before setAnswer, because setAnswer restores answers by walking the
        // holders that setChoices creates.
        setChoices(mData);

        setAnswer(mData);

        // Variant questions swap the standard content for a custom subview, which is rebuilt on
        // every bind. When the bottom bar is active, the subview is given this view's continue
        // button and its own buttons are hidden; bindBottomButtons then wires the shared Previous
        // and Next to it.
        variantQuestionView = null;
        if (isVariantType()) {
            customLayout.removeAllViews();
            if (mData.isShowCurrentDosageQuestion()) {
                variantQuestionView = new TeaDocChangeDosageQuestionView(getContext());
            } else {
                variantQuestionView = new TeaDocChoiceHeaderQuestionView(getContext());
            }
            variantQuestionView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
            customLayout.addView(variantQuestionView);
            variantQuestionView.setData(mData);

            if (!AppConfigHelper.isTopProgressAndBottomButtonDisabled()) {
                variantQuestionView.nextButton = this.nextButton;
                variantQuestionView.setButtonLayoutVisible(false);
            }
            variantQuestionView.bindBottomButtons(previousButton, nextButton);

            contentLayout.setVisibility(View.GONE);
            customLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            customLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the guarantee layout in a popup with the day icon hidden and only the guarantee
     * section visible; both lookups are null-checked, so a layout without those ids still shows.
     */
    protected void showGuaranteePopup(View clickedView) {
        BasicPopup popup = new BasicPopup(getContext(), true) {
            @Override
            protected void initWidget() {
                super.initWidget();
                inflateContentView(R.layout.layout_rx_60_day_guarantee_5);
                View iconLayout = contentLayout.findViewById(R.id.icon_60_day);
                if (iconLayout != null) {
                    iconLayout.setVisibility(View.GONE);
                }
                View justGuarantee = findViewById(R.id.guarantee_only);
                if (justGuarantee != null) {
                    justGuarantee.setVisibility(View.VISIBLE);
                }
            }
        };
        popup.show(clickedView);
    }

    /**
     * Creates one row per choice. Every row gets the shared check listener; checkbox questions
     * also get the pink check drawable, and text questions get the text watcher so each keystroke
     * re-validates Next. maxChoices then follows the choice count, except that radio questions are
     * limited to one.
     */
    protected void setChoices(TeaDocQuestionData mData) {
        choiceLayout.removeAllViews();
        choiceLayout.setVisibility(View.VISIBLE);

        boolean isEditTextType = mData.isTextareaType();
        boolean isCheckBox = mData.isCheckBoxType();

        List<TeaDocChoiceData> cds = mData.getCd();
        if (cds != null && cds.size() > 0) {
            for (int i = 0; i < cds.size(); i++) {
                TeaDocChoiceData cd = cds.get(i);
                ChoiceViewHolder cvh = new ChoiceViewHolder(mContext, isEditTextType);
                cvh.setData(cd, i);
                cvh.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
                if (isCheckBox) {
                    cvh.checkBox.setButtonDrawable(R.drawable.selector_checkbox_bg_pink);
                } else if (isEditTextType) {
                    cvh.editText.addTextChangedListener(textWatcher);
                }
                choiceViewHolders.add(cvh);
                choiceLayout.addView(cvh.itemView);
            }
            maxChoices = cds.size();
        } else {
            maxChoices = 1;
        }

        // The selection tip is shown only for checkbox questions.
        selectTipView.setVisibility(isCheckBox ? View.VISIBLE : View.GONE);

        if (mData.isRadioType()) {
            maxChoices = 1;
        } else if (isEditTextType && isEditTextType) {
            // Multi-line text questions get a five-line, hint-less field with a centered label;
            // single-line text types keep the row's default field.
            if (!mData.isTextareaSingleLineType()) {
                for (ChoiceViewHolder viewHolder : choiceViewHolders) {
                    viewHolder.labelView.setGravity(Gravity.CENTER);
                    viewHolder.editText.setLines(5);
                    viewHolder.editText.setHint("");
                    viewHolder.editText.setSingleLine(false);
                }
            }
        }
    }

    /**
     * Only afterTextChanged is used; it re-evaluates the Next button after every edit to a text
     * choice.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButtonStatus();
        }
    };

    /**
     * Changes made in code, where the box is not pressed, only enforce exclusivity when a box
     * becomes checked, and skip the count limit. For user taps on single-choice questions, the
     * previously checked box is unchecked. For example, with A checked, tapping B gives [A, B],
     * size 2 > 1, so A is unchecked. That nested uncheck re-enters this listener unpressed and
     * unchecked, so it returns at once.
     */
    protected CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed()) {
                if (isChecked) {
                    checkExclusiveSelected(buttonView);
                }
                return;
            }

            List<ChoiceViewHolder> choiceViewHolderList = getCheckedViewHolders();

            if (isChecked) {
                if (maxChoices == 1) {
                    if (choiceViewHolderList.size() > maxChoices) {
                        for (ChoiceViewHolder viewHolder : choiceViewHolderList) {
                            if (viewHolder.checkBox.equals(buttonView)) {
                                continue;
                            }
                            viewHolder.checkBox.setChecked(false);
                            break;
                        }
                    }
                } else {
                    // On multi-choice questions, a tap that would exceed maxChoices is reverted on
                    // the tapped box itself.
                    if (choiceViewHolderList.size() > maxChoices) {
                        buttonView.setChecked(false);
                    }
                }

                checkExclusiveSelected(buttonView);
            }

            updateNextButtonStatus();
        }
    };

    /**
     * Asks the server for the first unanswered question of the visit, or of the basic
     * questionnaire in basic mode, and binds it. A 204 reply with no question means everything is
     * answered and the host is closed through exitOK. The retry action passed to the callback
     * repeats this same request.
     */
    protected void checkIncompleteQuestion() {
        TrusperUtils.showEmptyProgress(getContext());

        Call call = ApiFactory.getTeaDoctorApi().getFirstUnansweredQuestion(visitIdsStr);

        if (basicQuestionnaireMode) {
            call = ApiFactory.getTeaDoctorApi().getBasicFirstUnansweredQuestion();
        }

        call.enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            checkIncompleteQuestion();
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);
                // The response can arrive after the view is gone; in that case nothing is bound.
                if (TeaDocQuestionView.this.getContext() == null) {
                    return;
                }

                if (data instanceof TeaDocQuestionData) {
                    TeaDocQuestionData questionData = (TeaDocQuestionData) data;
                    setData(questionData);
                } else {
                    if (result.resultCode == HttpURLConnection.HTTP_NO_CONTENT) {
                        exitOK(null);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                super.onFinish(result, data);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Submits the current answer and asks for the next question, or with forward false for the
     * previous one; the server is told the direction by the p=1 parameter. Nothing happens while
     * no question is bound.
     */
    protected void submitAnswerAndGetNextQuestion(boolean forward) {
        if (mData == null) {
            return;
        }

        HashMap<String, String> parameters = new HashMap<>();
        if (!forward) {
            parameters.put("p", "1");
        }

        TeaDocAnswerDataList answerDataList = getAnswer();
        // Stays empty unless the answer may be sent: when moving forward, or going back with a
        // currently valid answer outside edit mode. For example, Previous in edit mode, or with
        // Next disabled, posts an empty body. A checked isTm choice on a pregnancy or body-cream
        // question opens a side page instead of submitting when moving forward, and forces an
        // empty body when going back.
        String answerJson = "";
        if (answerDataList != null) {
            boolean submitEmpty = false;
            if (mData.isPregnancyCode() || mData.isBodyCreamStudyCode()) {//怀孕
                List<TeaDocAnswerData> list = answerDataList.getList();
                if (list != null && !list.isEmpty()) {
                    for (TeaDocAnswerData answerData : list) {
                        TeaDocChoiceData cd = answerData.getChoiceData();
                        // Returning from here skips the request entirely; the side page's result
                        // re-checks choices, and the user must tap Next again. If the isTm choice
                        // is still checked then, the page opens again.
                        if (cd != null && cd.isTm()) {//TM的选项
                            if (forward) {
                                if (mData.isPregnancyCode()) {
                                    showPregnantPage(mData.isPregnancyEligible());
                                } else if (mData.isBodyCreamStudyCode()) {
                                    showCommitmentPage();
                                }
                                return;
                            } else {
                                submitEmpty = true;
                            }
                        }
                    }
                }
            }
            //不满足条件时提交一个空
            if ((forward || nextButton.isEnabled()) && !submitEmpty && (!editMode || forward)) {
                JSONObject jsonObject = answerDataList.toJSONObject("adl");
                if (jsonObject != null) {
                    answerJson = jsonObject.toString();
                }
            }
        }
//        adl : 包含所有答案数据的列表，ad：包含一个答案数据。
//        ad : {Integer ci;//表示客户为 ci 的 choice 选择或输入了文案。String v;//表示客户输入的信息或选择的选项。}
        TrusperUtils.showEmptyProgress(getContext());

        RequestBody requestBody = ApiServiceHelper.createJsonBody(answerJson);
        // The visit call is built first and replaced in basic mode, where the question id alone
        // identifies the answer.
        Call call = ApiFactory.getTeaDoctorApi().submitAnswer(String.valueOf(visitIdsStr), String.valueOf(mData.getI()), parameters, requestBody);

        if (basicQuestionnaireMode) {
            call = ApiFactory.getTeaDoctorApi().submitBasicAnswer(String.valueOf(mData.getI()), parameters, requestBody);
        }

        call.enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            //重新提交
            submitAnswerAndGetNextQuestion(forward);
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);
                // In edit mode, moving forward onto a question that already has answers jumps to
                // the first unanswered question instead, so saving an edit skips questions that
                // are already answered.
                if (data instanceof TeaDocQuestionData) {
                    TeaDocQuestionData questionData = (TeaDocQuestionData) data;
                    if (questionData.hasNoEmptyAnswer()) {
                        if (editMode && forward) {
                            checkIncompleteQuestion();
                            return;
                        }
                    }
                    setData(questionData);
                } else {
                    // A 204 reply while moving forward ends the questionnaire. Edit mode closes
                    // the host through exitOK; otherwise a COMPLETE_QUESTIONNAIRE analytics event
                    // is logged with the visit, type and renew flags before the visit is fetched
                    // for routing.
                    if (result != null && result.resultCode == HttpURLConnection.HTTP_NO_CONTENT) {//don't have next question. end of this questionnaire.
                        if (forward) {
                            if (editMode) {
                                exitOK(null);
                                return;
                            }
                            HashMap<String, String> analyticsMap = new HashMap<>();
                            analyticsMap.put("Visit ID", String.valueOf(visitIdsStr));
                            analyticsMap.put("Type", rxTypeStr);
                            analyticsMap.put("Succeed", "YES");
                            analyticsMap.put("Is Renew", renew ? "1" : "0");
                            if (renew && extras != null) {
                                analyticsMap.put("Skip Doctor Consult", extras.getBoolean("skipDoctorConsult") ? "1" : "0");
                            }

                            GlobalAnalytics.getInstance().log("COMPLETE_QUESTIONNAIRE", analyticsMap);

                            getVisitDetail();
                        } else {
                            //finish this activity and return to the previous page.
                            finishActivity();
                        }
                    }
                }
            }


            // The generic failure dialog is skipped when the base callback has already handled an
            // HTTP 401.
            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                if (!handled401) {
                    TrusperUtils.showApiFailedDialog(getContext(), "", result);
                }
            }


            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                super.onFinish(result, data);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Fetches the visit by visitId and routes to the next screen. The argument bundle starts as a
     * copy of extras, and each branch adds its own keys. Basic-only completion, dosage change and
     * renew each finish early. Otherwise, a visit that is purchasable, meaning no prescription is
     * held for it and it is unpaid, goes to checkout, photos or the cart; any other visit only
     * goes to photo upload when photos are missing.
     */
    private void getVisitDetail() {
        ApiFactory.getTeaDoctorApi().getVisit(String.valueOf(visitId)).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            getVisitDetail();//重发
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof TeaDocVisitData) {
                    TeaDocVisitData visitData = (TeaDocVisitData) data;
                    Bundle bundle = new Bundle();
                    if (extras != null) {
                        bundle.putAll(extras);
                    }
                    if (basicQuestionnaireMode) {
                        // In basic mode, if the main questionnaire is not finished, the visit is
                        // completed as a basic-only flow with skipCheckBasicQuestionnaire set, and
                        // the page closes.
                        if (!visitData.isNormalQuestionnaireQuestFinished()) {//没有做大问卷，只做了基础问卷
                            bundle.putBoolean("skipCheckBasicQuestionnaire", true);
                            MuselyHelper.completeTeaDoctorVisit(getContext(), visitData, "Basic Questionnaire", bundle);
                            finishActivity();
                            return;
                        }
                    }
                    String skuId = RxHelper.getRxProductSkuId(visitData.getRxServiceCategory());
                    bundle.putString(Constants.INTENT_SKU_ID, skuId);

                    bundle.putString("visitId", String.valueOf(visitData.getI()));
                    // A dosage change always goes to photo upload, with the last flag false, then
                    // to the review page, and closes, whatever the payment state.
                    if (dosageChange) {
                        bundle.putBoolean("dosageChange", true);
                        //面诊患者常规剂量更换问卷
                        IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, false);
                        go2QuestionnaireReviewPage(visitData);
                        finishActivity();
                        return;
                    }
                    //不存在当前 visit 对应的 prescription 且未支付时，可以发起购买动作
                    if (SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).getValueByExtId(String.valueOf(visitId)) == null && !visitData.isPaid()) {//可以发起购买动作
                        // A renewal goes to photo upload and the review page, then returns, so the
                        // shared review and finish steps at the end are not repeated.
                        if (renew) {
                            bundle.putBoolean("renew", renew);
                            //面诊患者复诊是需要重新拍照的
                            IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, true);
                            go2QuestionnaireReviewPage(visitData);
                            finishActivity();
                            return;
                        } else if(pending != null) {
                            if (!visitData.isAssetQuestFinished()) {
                                bundle.putBoolean("photoFirst", true);
                                IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, true);
                            } else {
                                bundle.putAll(pending);
                                IntentManager.FaceRx.openFaceRxCheckoutPage(getContext(), bundle, 0);
                            }
                        }  else {
                            // Without a pending purchase, the config decides whether missing
                            // photos come before the cart. The pre-survey opens unless the host
                            // questionnaire fragment carries a non-empty channel.
                            if (AppConfigHelper.isPhotosBeforeCart() && !visitData.isAssetQuestFinished()) {
                                bundle.putBoolean("photoFirst", true);
                                IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, true);
                            } else {
                                IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), bundle, 0);
                            }
                            boolean shouldOpenPreSurvey = true;
                            if (TeaDocQuestionView.this.obj instanceof TeaDocQuestionnairesFragment) {
                                shouldOpenPreSurvey = TextUtils.isEmpty(((TeaDocQuestionnairesFragment) TeaDocQuestionView.this.obj).channel);
                            }
                            if (shouldOpenPreSurvey) {
                                Bundle surveyBundle = new Bundle();
                                surveyBundle.putBoolean("pre", true);
                                surveyBundle.putString("visitIdsStr", visitData.getMergedVisitIdsStr());
                                IntentManager.FaceRx.openTrafficSourceSurveyPage(getContext(), surveyBundle, 0);
                            }
                        }
                    } else {
                        if (!visitData.isAssetQuestFinished()) {//没有上传过照片，跳转到照片上传界面；
                            IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0,true);
                        }
                    }
                    // Every path that reaches here opens the review page unless in edit mode, then
                    // closes the current page.
                    if (!editMode) {//非编辑模式
                        go2QuestionnaireReviewPage(visitData);
                    }
                    finishActivity();
                }
            }

            // Only dismisses the progress dialog; the success handler does the routing.
            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Packs the visit ids, the visit object and the renew and dosage flags for the review
     * fragment; hideBasicQuestionnaire is added only when the basic review page was already shown.
     */
    protected void go2QuestionnaireReviewPage(TeaDocVisitData visitData) {
        Bundle questionnaireReviewPageBundle = new Bundle();
        questionnaireReviewPageBundle.putString("visitId", String.valueOf(visitId));
        questionnaireReviewPageBundle.putString("visitIdsStr", visitIdsStr);
        questionnaireReviewPageBundle.putSerializable("teaVisit", visitData);
        questionnaireReviewPageBundle.putBoolean("renew", renew);
        questionnaireReviewPageBundle.putBoolean("dosageChange", dosageChange);
        if (showedBasicQuestionnaireReviewPage) {//基础问卷已经展示过review页面的话
            questionnaireReviewPageBundle.putBoolean("hideBasicQuestionnaire", true);
        }
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesReviewsFragment.class, questionnaireReviewPageBundle, 0);
    }

    /**
     * Registers a result callback under request code 101 on the BasicActivity before launching, so
     * the pregnancy page's result returns here. On RESULT_OK with not=true, every checkbox choice
     * whose label contains "NOT" in any case is checked and all others are unchecked. The callback
     * is registered only when the host is a BasicActivity; hidePregnantButton is added only when
     * eligible.
     */
    protected void showPregnantPage(boolean pregnancyEligible) {
        if (getActivity() instanceof BasicActivity) {
            ((BasicActivity) getActivity()).resultCallbackSparseArray.put(101, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
                        boolean not = data.getBooleanExtra("not", false);
                        if (not) {//没有怀孕时，自动勾选内容包含NOT的选项
                            for (ChoiceViewHolder choiceViewHolder : choiceViewHolders) {
                                if (!choiceViewHolder.isTextType) {
                                    String checkBoxLabel = choiceViewHolder.checkBox.getText().toString();
                                    if (checkBoxLabel.toUpperCase().contains("NOT")) {
                                        choiceViewHolder.checkBox.setChecked(true);
                                    } else {
                                        choiceViewHolder.checkBox.setChecked(false);
                                    }
                                }
                            }
                            updateNextButtonStatus();
                        }
                    }
                }
            });
        }
        Bundle bundle = new Bundle();
        bundle.putString("visitId", visitId);
        if (pregnancyEligible) {
            bundle.putBoolean("hidePregnantButton", pregnancyEligible);
        }
        IntentManager.CommonFragment.launchFragmentIntent(getActivity(), FaceRxQuestionnairePregnantFragment.class, bundle, 101, getActivity());
    }

    /**
     * Same flow as the pregnancy page, with the same request code 101: a RESULT_OK with
     * regret=true checks the choices whose label contains "YES" in any case and unchecks the rest.
     * The commitment page is launched with no arguments.
     */
    protected void showCommitmentPage() {
        if (getActivity() instanceof BasicActivity) {
            ((BasicActivity) getActivity()).resultCallbackSparseArray.put(101, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
                        boolean regret = data.getBooleanExtra("regret", false);
                        if (regret) {
                            for (ChoiceViewHolder choiceViewHolder : choiceViewHolders) {
                                if (!choiceViewHolder.isTextType) {
                                    String checkBoxLabel = choiceViewHolder.checkBox.getText().toString();
                                    if (checkBoxLabel.toUpperCase().contains("YES")) {
                                        choiceViewHolder.checkBox.setChecked(true);
                                    } else {
                                        choiceViewHolder.checkBox.setChecked(false);
                                    }
                                }
                            }
                            updateNextButtonStatus();
                        }
                    }
                }
            });
        }
        //跳转到承诺书界面
        IntentManager.CommonFragment.launchFragmentIntent(getActivity(), FaceRxQuestionnaireCommitmentFragment.class, null, 101, getActivity());
    }

    /**
     * Going back always goes through the submit path so the server can record the direction and
     * return the previous question.
     */
    public void previous() {
        submitAnswerAndGetNextQuestion(false);
    }

    /**
     * In a dosage-change flow, choosing the same formula as the current one asks for confirmation
     * first; confirming calls realNext, which skips this check.
     */
    public void next() {
        if (dosageChange) {
            if (variantQuestionView != null && variantQuestionView instanceof TeaDocChangeDosageQuestionView) {
                boolean selectedCurrentDosageOption = ((TeaDocChangeDosageQuestionView) variantQuestionView).isSelectedCurrentDosageOption();
                if (selectedCurrentDosageOption) {
                    TrusperUtils.getChooseDialog(getContext(),
                            "Warning",
                            "The formula you selected is the same as what you using currently, are you sure",
                            "Cancel",
                            "Yes",
                            null,
                            () -> realNext()).show();
                    return;
                }
            }
        }
        submitAnswerAndGetNextQuestion(true);
    }

    public void realNext() {
        submitAnswerAndGetNextQuestion(true);
    }

    /**
     * Null for standard questions; reset and rebuilt on every bind, and used by next and
     * getAnswer.
     */
    protected TeaDocQuestionBaseVariantView variantQuestionView;

    public boolean isVariantType() {
        return mData != null && (mData.isShowCurrentDosageQuestion() || mData.hasChoiceHeader());
    }

    /**
     * Variant questions take their answer from the subview. Choice questions collect only checked
     * rows; text questions collect every row, empty ones included. For example, three checkboxes
     * with the second checked give a list with one entry, carrying that choice's getI and getV. It
     * returns null only when no question is bound.
     */
    public TeaDocAnswerDataList getAnswer() {
        if (mData != null) {
            if (isVariantType()) {
                if (variantQuestionView != null) {
                    return variantQuestionView.getAnswer();
                }
            }

            TeaDocAnswerDataList teaDocAnswerDataList = new TeaDocAnswerDataList();
            List<TeaDocAnswerData> adl = new ArrayList<>();

            List<ChoiceViewHolder> choiceViewHolderList = choiceViewHolders;
            if (mData.isChoiceType()) {
                choiceViewHolderList = getCheckedViewHolders();
            }
            if (choiceViewHolderList != null && choiceViewHolderList.size() > 0) {
                for (int i = 0; i < choiceViewHolderList.size(); i++) {
                    ChoiceViewHolder cvh = choiceViewHolderList.get(i);
                    TeaDocAnswerData answerData = cvh.getAnswer();
                    if (answerData != null) {
                        adl.add(answerData);
                    }
                }
            }
            teaDocAnswerDataList.setList(adl);
            return teaDocAnswerDataList;
        }
        return null;
    }

    /**
     * Earlier answers are keyed by getCi. Choice rows are checked when their getI is a key,
     * whatever the stored value, and text rows are filled with non-empty stored text. With no
     * earlier answers, age and gender questions are filled from saved user data and may submit
     * themselves. The final button update covers every branch.
     */
    public void setAnswer(TeaDocQuestionData mData) {
        if (mData == null) {
            return;
        }
        List<TeaDocAnswerData> list = mData.getAd();
        if (list != null && !list.isEmpty()) {
            HashMap<Integer, String> map = new HashMap<>();
            for (TeaDocAnswerData data : list) {
                map.put(data.getCi(), data.getV());
            }
            if (mData.isChoiceType()) {
                for (ChoiceViewHolder choiceViewHolder : choiceViewHolders) {
                    TeaDocChoiceData cd = choiceViewHolder.getData();
                    if (cd != null) {
                        if (map.containsKey(cd.getI())) {
                            choiceViewHolder.checkBox.setChecked(true);
                        } else {
                            choiceViewHolder.checkBox.setChecked(false);
                        }
                    }
                }
            } else if (mData.isTextareaType()) {
                for (ChoiceViewHolder choiceViewHolder : choiceViewHolders) {
                    TeaDocChoiceData cd = choiceViewHolder.getData();
                    if (cd != null) {
                        String textareaString = map.get(cd.getI());
                        if (!TextUtils.isEmpty(textareaString)) {
                            choiceViewHolder.editText.setText(textareaString);
                        }
                    }
                }
            }
        } else if (mData.isOverEighteenCode()) {
            //这题是18岁问题
            int age = TaUserPreference.getInstance(getContext()).getTeaDoctorUserAge();
            // An age of zero or less means the questionnaire had no age, so the age from the user
            // profile is used when present.
            if (age <= 0) {
                //没有从问诊里拿到年龄的话，直接从用户信息里面拿现有的
                Integer intAge = TrusperUtils.getUserInfo(getContext()).getAge();
                if (intAge != null) {
                    age = intAge;
                }
            }

            // Ages 18 and over check the first isOverEighteen choice; ages 13 to 17 check the
            // first other choice; younger or unknown ages check nothing. For example, an age of 16
            // checks the first choice whose isOverEighteen is false.
            for (ChoiceViewHolder choiceViewHolder : choiceViewHolders) {
                if (!choiceViewHolder.isTextType) {
                    TeaDocChoiceData cd = choiceViewHolder.getData();
                    if (cd == null){
                        continue;
                    }
                    if (age >= 18) {
                        if (cd.isOverEighteen()) {
                            choiceViewHolder.checkBox.setChecked(true);
                            break;
                        }
                    } else if (age >= 13 && age < 18) {
                        if (!cd.isOverEighteen()) {
                            choiceViewHolder.checkBox.setChecked(true);
                            break;
                        }
                    }
                }
            }

            // The flag is set before the enabled check, so if nothing could be checked, the
            // question waits for the user and is never auto-submitted later. performClick goes
            // through the same listener as a tap, including the medication confirmation.
            if (!autoSubmittedOverEighteenQuestion) {
                autoSubmittedOverEighteenQuestion = true;
                //check 完成后，自动点击一下 next button，也就是提交。
                updateNextButtonStatus();
                if (nextButton.isEnabled()) {
                    nextButton.performClick();
                }
            }
        } else if (mData.isGenderCode()) {
            //gender 自动选择
            String gender = TaUserPreference.getInstance(getContext()).getTeaDoctorUserGender();
            // Gender matching compares the stored value, ignoring case, with each row's trimmed
            // label and checks the first match. With no stored gender, nothing is checked and no
            // auto-submit happens.
            if (!TextUtils.isEmpty(gender)) {
                for (ChoiceViewHolder choiceViewHolder : choiceViewHolders) {
                    if (!choiceViewHolder.isTextType) {
                        TeaDocChoiceData cd = choiceViewHolder.getData();
                        if (cd == null) {
                            continue;
                        }
                        if (gender.equalsIgnoreCase(choiceViewHolder.labelView.getText().toString().trim())) {
                            choiceViewHolder.checkBox.setChecked(true);
                            break;
                        }
                    }
                }

                if (!autoSubmittedGenderQuestion) {
                    autoSubmittedGenderQuestion = true;
                    //check 完成后，自动点击一下 next button，也就是提交。
                    updateNextButtonStatus();
                    if (nextButton.isEnabled()) {
                        nextButton.performClick();
                    }
                }
            }
        }

        updateNextButtonStatus();
    }

    /**
     * Builds a new list in display order on each call, so callers can uncheck rows while iterating
     * over it.
     */
    protected List<ChoiceViewHolder> getCheckedViewHolders() {
        List<ChoiceViewHolder> checkedViewHolders = new ArrayList<>();
        for (ChoiceViewHolder holder : choiceViewHolders) {
            if (holder.checkBox.isChecked()) {
                checkedViewHolders.add(holder);
            }
        }
        return checkedViewHolders;
    }

    protected int getCheckedNumber() {
        List<ChoiceViewHolder> checkedViewHolders = getCheckedViewHolders();
        return checkedViewHolders.size();
    }

    /**
     * Checks or unchecks only the first row whose choice getI equals ci; an unknown id changes
     * nothing and leaves the button state as it was.
     */
    public void setChoiceChecked(int ci, boolean checked) {
        for (ChoiceViewHolder viewHolder : choiceViewHolders) {
            TeaDocChoiceData data = viewHolder.getData();
            if (data != null && data.getI() == ci) {
                viewHolder.setChecked(checked);
                updateNextButtonStatus();
                break;
            }
        }
    }

    /**
     * Matches by case-insensitive substring on checkbox labels, so several rows can be checked;
     * for example, "no" matches both "No" and "Not sure". Text rows are skipped, and with
     * needUnCheckOthers every non-matching row is unchecked.
     */
    public void setChoiceChecked(String matcher, boolean needUnCheckOthers) {
        if (TextUtils.isEmpty(matcher) || choiceViewHolders.isEmpty()) {
            return;
        }

        for (ChoiceViewHolder choiceViewHolder : choiceViewHolders) {
            if (!choiceViewHolder.isTextType) {
                String checkBoxLabel = choiceViewHolder.checkBox.getText().toString();
                if (checkBoxLabel.toUpperCase().contains(matcher.toUpperCase())) {
                    choiceViewHolder.checkBox.setChecked(true);
                } else if(needUnCheckOthers) {
                    choiceViewHolder.checkBox.setChecked(false);
                }
            }
        }
        updateNextButtonStatus();
    }

    /**
     * The holder comes from the tag set on the checkbox in ChoiceViewHolder.initView. Checking an
     * exclusive choice unchecks all others; checking a normal choice unchecks only the exclusive
     * ones. For example, checking "None" while A and B are checked clears A and B, and checking A
     * afterwards clears "None".
     */
    protected void checkExclusiveSelected(CompoundButton buttonView) {
        if (buttonView == null) {
            return;
        }
        Object tag = buttonView.getTag();
        if (tag instanceof ChoiceViewHolder) {
            ChoiceViewHolder viewHolder = (ChoiceViewHolder) tag;
            if (viewHolder.isExclusive()) {//当前选的选项是排他的，其他的都不要
                List<ChoiceViewHolder> holderList = getCheckedViewHolders();
                for (ChoiceViewHolder holder : holderList) {
                    if (holder == viewHolder) {
                        continue;
                    }
                    holder.setChecked(false);
                }
            } else {//当前选项不排他，但是其他选的是排他的，需要把排他的都不要了，保持这个非排他的。
                List<ChoiceViewHolder> holderList = getCheckedViewHolders();
                for (ChoiceViewHolder holder : holderList) {
                    if (holder == viewHolder) {
                        continue;
                    }
                    if (holder.isExclusive()) {
                        holder.setChecked(false);
                    }
                }
            }
        }
        updateNextButtonStatus();
    }

    /**
     * Text questions need every row to pass isTextValidated, which also recolors the text. Choice
     * questions need between one and maxChoices checks, and optional questions are always enabled.
     * Other types stay enabled, and with no question bound the button is left as it is.
     */
    protected void updateNextButtonStatus() {
        if (mData != null) {
            boolean enabled = true;
            if (mData.isTextareaType()) {
                for (ChoiceViewHolder choiceViewHolder : choiceViewHolders) {
                    if (!choiceViewHolder.isTextValidated()) {
                        enabled = false;
                        break;
                    }
                }
            } else if (mData.isChoiceType()) {
                int checkedNumber = getCheckedNumber();
                if (checkedNumber <= 0 || checkedNumber > maxChoices) {//多选
                    enabled = false;
                }
            }
            if (mData.isOptional()) {//可选的，一定是可以的
                enabled = true;
            }
            nextButton.setEnabled(enabled);
        }
    }

    /**
     * Closing is delegated to whichever questionnaire fragment hosts this view through obj; any
     * other host is left open.
     */
    protected void exitOK(Intent resultIntent) {
        //need quit questionnaire activity
        if (obj instanceof TeaDocQuestionnairesFragment) {
            ((TeaDocQuestionnairesFragment) obj).exitOK(resultIntent);
        } else if (obj instanceof TeaDocBasicQuestionnairesFragment) {
            ((TeaDocBasicQuestionnairesFragment) obj).exitOK(resultIntent);
        }
    }

    /**
     * One row of a question, holding either a checkbox or a labelled text field; isTextType
     * decides which layout is visible and what getAnswer submits.
     */
    public static class ChoiceViewHolder extends BasicViewHolder<TeaDocChoiceData> {
        public View checkLayout;
        public View textLayout;
        public CheckBox checkBox;
        private boolean isTextType;
        public TextView labelView;
        public EditText editText;
        public ImageView questionMark;

        public SingleMessagePopup descPopup;

        /**
         * The row is inflated without a parent, so initView gives it its own layout params.
         * isTextType is assigned after the delegating constructor returns and is read only later,
         * in setData, getAnswer and the outer view.
         */
        public ChoiceViewHolder(Context context, boolean isEditTextType) {
            this(LayoutInflater.from(context).inflate(R.layout.layout_tea_doc_question_choice_item, null));
            this.isTextType = isEditTextType;
        }

        ChoiceViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Sets 10dp side and bottom margins and tags both the row and the checkbox with this
         * holder, so the check listener can find it. The question mark shows the choice
         * description in a popup; the popup is created here, before any tap can reach the
         * listener.
         */
        @Override
        public void initView(View view) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = TrusperUtils.dip2px(mContext, 10.0f);
            params.bottomMargin = margin;
            params.rightMargin = margin;
            params.leftMargin = margin;
            view.setLayoutParams(params);
            view.setTag(this);

            checkLayout = findViewById(R.id.check_layout);
            textLayout = findViewById(R.id.text_layout);

            checkBox = view.findViewById(R.id.check);
            checkBox.setTag(this);
            labelView = findViewById(R.id.label);
            editText = findViewById(R.id.edit);
            questionMark = findViewById(R.id.question_mark);
            questionMark.setOnClickListener(v -> {
                if (mData != null) {
                    String description = mData.getDescription();
                    if (!TextUtils.isEmpty(description)) {
                        if (descPopup != null) {
                            descPopup.contentView.setText(description);
                            descPopup.show(questionMark);
                        }
                    }
                }
            });
            descPopup = new SingleMessagePopup(getContext());
            descPopup.useNewLayout();
        }

        /**
         * Empty or blank input fails without changing the color. A regex is enforced only when
         * validation is marked required, and String.matches must match the whole trimmed text. For
         * example, with "\\d{5}", "1234" turns red and fails, and "12345" turns black and passes.
         */
        public boolean isTextValidated() {
            String editText = this.editText.getText().toString().trim();
            if (TextUtils.isEmpty(editText)) {
                return false;
            }

            if (mData != null) {
                TeaDocChoiceDataValidation validation = mData.getValidation();
                if (validation != null) {
                    boolean required = validation.isRequired();
                    String regex = validation.getRegex();
                    if (required) {
                        if (!TextUtils.isEmpty(regex)) {
                            if (!editText.matches(regex)) {
                                this.editText.setTextColor(Color.RED);
                                return false;
                            }
                        }
                    }
                }
            }
            this.editText.setTextColor(Color.BLACK);
            return true;
        }

        public void setCheckBoxLabel(CharSequence label) {
            checkBox.setText(label);
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        /**
         * Shows the text or the check layout according to isTextType. getV becomes the label and
         * the checkbox text; getH is the hint, falling back to getV. An uppercase "NOT" in the
         * label is highlighted through HTML, and the question mark appears only when there is a
         * description. An empty getV hides the label.
         */
        @Override
        public void setData(TeaDocChoiceData data) {
            super.setData(data);
            mData = data;

            if (isTextType) {
                textLayout.setVisibility(View.VISIBLE);
                checkLayout.setVisibility(View.GONE);
            } else {
                textLayout.setVisibility(View.GONE);
                checkLayout.setVisibility(View.VISIBLE);
            }

            if (mData != null) {
                String v = mData.getV();
                if (!TextUtils.isEmpty(v)) {
                    labelView.setText(v);
                    labelView.setVisibility(View.VISIBLE);
                    String hint = mData.getH();
                    if (TextUtils.isEmpty(hint)) {
                        hint = v;
                    }
                    editText.setHint(hint);
                    if (v.contains("NOT")) {
                        String noteStr = TrusperUtils.getHighlightHtmlStr(true, "#000000", "NOT");
                        String labelStr = v.replace("NOT", noteStr);
                        setCheckBoxLabel(Html.fromHtml(labelStr));
                    } else {
                        setCheckBoxLabel(v);
                    }

                    String description = mData.getDescription();
                    if (!TextUtils.isEmpty(description)) {
                        questionMark.setVisibility(View.VISIBLE);
                    } else {
                        questionMark.setVisibility(View.GONE);
                    }
                } else {
                    labelView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Text rows submit the field text untrimmed; checkbox rows submit the choice's getV
         * instead. The choice data is attached so the submit code can check isTm on it.
         */
        public TeaDocAnswerData getAnswer() {//获取单个答案
            if (mData != null) {
                String editString = editText.getText().toString();
                if (!isTextType) {
                    editString = mData.getV();
                }
                TeaDocAnswerData answerData = new TeaDocAnswerData(mData.getI(), editString);
                answerData.setChoiceData(mData);
                return answerData;
            }
            return null;
        }

        /**
         * A row with no choice data is treated as non-exclusive.
         */
        public boolean isExclusive() {
            if (mData != null) {
                return mData.isUnCheckOther();
            }
            return false;
        }
    }

    /**
     * Hides the keyboard only when the host is a BasicActivity with a focused view that still has
     * a window token; HIDE_NOT_ALWAYS leaves a keyboard that was opened explicitly.
     */
    protected void hideSoftKeyboard() {
        if (getActivity() instanceof BasicActivity) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                IBinder iBinder = view.getWindowToken();
                if (iBinder != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
}
