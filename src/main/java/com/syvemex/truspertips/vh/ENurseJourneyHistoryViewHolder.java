/*
 * Binds one journey step to a history card: a header with the day label and date, a status title
 * and text, a stack of photos or upload placeholders, answered survey questions, an expectation
 * block and numbered suggestions. The owner assigns journeyProgressData and rxType, then calls
 * setData with a JourneyStepProgressData, which fills each section in turn from the step data, its
 * completed actions and the journey's own step list. The nested holders inflate the photo, survey
 * question and expectation rows that setData adds to its containers. Child containers are cleared
 * on each bind, so a recycled card never keeps the views of an earlier step.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.vhd.MuselyUpKeepVHD;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionType;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.netbean.survey.SurveyAnswerData;
import com.syvemex.truspertips.api.netbean.survey.SurveyChoiceData;
import com.syvemex.truspertips.api.netbean.survey.SurveyData;
import com.syvemex.truspertips.api.netbean.survey.SurveyFeedbackData;
import com.syvemex.truspertips.api.netbean.survey.SurveyQuestionData;
import com.syvemex.truspertips.api.netbean.survey.SurveyQuestionType;
import com.syvemex.truspertips.api.netbean.survey.SurveyResponseData;
import com.syvemex.truspertips.api.netbean.survey.SurveySectionData;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ENurseJourneyHistoryViewHolder extends BasicViewHolder<JourneyStepProgressData> {
    /**
     * Caps how many photo views are drawn and sets how many placeholders appear when there are
     * none; a list longer than this also gets a "+N" badge.
     */
    static protected final int maxImageCount = 3;
    /**
     * Assigned by the owner before setData; it supplies the journey id, the type text for the
     * upkeep sections, the upload page arguments and the step list used for fallback suggestions.
     */
    public JourneyProgressData journeyProgressData;
    /**
     * Checked in setData; when MuselyHelper.isPrivateCreamType accepts it, a tap-to-reveal cover
     * is placed over the photos.
     */
    public String rxType;
    public View leftArrow;
    public View rightArrow;
    /**
     * Shared by the date header and the today check, so both use the same "MMM dd, yyyy" pattern.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    protected JourneyStepData stepData;
    /**
     * Stays 0 until a bind sees a non-null journeyProgressData, and the check-up button does
     * nothing while it is 0 or below.
     */
    protected int journeyId;
    protected TextView dateView;
    protected TextView keepTrackTipView;
    protected TextView photosTipView;
    protected RelativeLayout imagesContainer;
    protected TextView startCheckUpButton;
    protected TextView titleView;
    protected TextView descView;
    protected LinearLayout contentLayout;
    protected LinearLayout surveyLayout;
    protected LinearLayout expectationLayout;
    protected LinearLayout suggestionsLayout;
    protected LinearLayout suggestionsContentLayout;
    protected ExpectViewHolder expectationContentVH;
    /**
     * Looked up by action id in getCompletedActionData to find the survey answers for each action.
     */
    protected List<JourneyCompletedActionData> completedActionDataList;
    /**
     * The photos of the current step, kept so the badge and cover checks after the photo loop read
     * the same list.
     */
    protected List<MediaIdentifier> images;
    protected View dateLayout;

    /**
     * Shown only for a completed step on day 30 or later.
     */
    protected MuselyUpKeepVHD.MuselyUpKeepViewHolder upKeepVH;
    /**
     * Shown only for a step not yet completed on day 30 or later.
     */
    protected MuselyUpKeepVHD.MuselyUpKeepViewHolder upKeepVH1;

    public ENurseJourneyHistoryViewHolder(Context context) {
        super(context, R.layout.layout_enurse_journey_history_item);
    }

    public ENurseJourneyHistoryViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView(View convertView) {
        fixFullWidth();

        dateLayout = findViewById(R.id.date_layout);
        dateView = findViewById(R.id.date);
        leftArrow = findViewById(R.id.left_arrow);
        rightArrow = findViewById(R.id.right_arrow);
        keepTrackTipView = findViewById(R.id.keep_track_tip);
        photosTipView = findViewById(R.id.photos_tip);
        imagesContainer = findViewById(R.id.images);
        startCheckUpButton = findViewById(R.id.start_check_up);
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        contentLayout = findViewById(R.id.content_layout);
        surveyLayout = findViewById(R.id.survey_layout);

        expectationLayout = findViewById(R.id.expectation_layout);
        // Wraps the view already in the card layout rather than inflating a new row, so the
        // expectation block reuses the layout of the suggestion rows.
        expectationContentVH = new ExpectViewHolder(findViewById(R.id.expectation_content));

        suggestionsLayout=findViewById(R.id.suggestions_layout);
        suggestionsContentLayout=findViewById(R.id.suggestions_content);
        upKeepVH1=new MuselyUpKeepVHD.MuselyUpKeepViewHolder(findViewById(R.id.upkeep_1));
        upKeepVH=new MuselyUpKeepVHD.MuselyUpKeepViewHolder(findViewById(R.id.upkeep_section));

        // The listener reads journeyId at click time, so it uses the value from the latest bind.
        startCheckUpButton.setOnClickListener(v -> {
            if(journeyId>0){
                MuselyHelper.eNurseCheckup(getContext(),String.valueOf(journeyId),null,null,"Journey History");
            }
        });

    }

    @Override
    public void setData(JourneyStepProgressData data) {
        // The base receives the data first; the upload click handler later reads mData and needs
        // it to be non-null.
        super.setData(data);
        // Null data leaves every view as it was from the previous bind.
        if (data == null) {
            return;
        }
        stepData = data.getStepData();
        // Both lists are stored before the stepData check, so getCompletedActionData still works
        // when the step itself is missing.
        completedActionDataList = data.getCompletedActionDataList();

        // journeyId is only overwritten here, so with no journeyProgressData it keeps whatever
        // value it already had.
        if(journeyProgressData!=null){
            journeyId = journeyProgressData.getJourneyId();
        }
        if (stepData == null) {
            return;
        }

        String dayStr = data.getDayStr();
        int day = data.getDay();
        JourneyCompletedActionData completedActionData = data.getCompletedPhotoActionData();

        // Prefer the photo upload time, then the completion time, then the step start time
        long displayTime = data.getCompletedTime();
        if (completedActionData != null) {
            displayTime = completedActionData.getTime();
        }
        // Example: completed time 0 and no photo action gives 0, so the step start time is shown;
        // a photo action with a positive time wins over any completed time.
        if (displayTime <= 0) {
            displayTime = data.getStepStartTime();
        }

        // The header shows the day label in bold, followed by the chosen time formatted with
        // dateFormat.
        TrusperUtils.setTextViewHtml(dateView, String.format("<b>%s</b> %s", dayStr, dateFormat.format(displayTime)));

        String todayTimeStr = dateFormat.format(Calendar.getInstance().getTime());
        String displayTimeStr = dateFormat.format(displayTime);
        boolean isToday = todayTimeStr.equals(displayTimeStr);

        // "Day 7" becomes "Day 7 Check-up", while a label that already contains "Check" is used
        // unchanged, so the word is not repeated.
        String shortText = dayStr.contains("Check") ? dayStr : dayStr + " Check-up";
        String longText=stepData.getLongText();

        if(journeyProgressData!=null){
            // Both upkeep sections get the same text, for example a type string followed by "(Day
            // 30)".
            String typeStr=  MuselyHelper.getENurseTypeStr(journeyProgressData.getJourneyId(),journeyProgressData.getJourneyRxType());

            String f=typeStr+"("+dayStr+")";
            upKeepVH1.setFromText(f);
            upKeepVH.setFromText(f);
        }
        // Both upkeep sections are hidden first, so at most one of them is shown again below and a
        // recycled card never shows a stale one.
        upKeepVH1.setVisibility(View.GONE);
        upKeepVH.setVisibility(View.GONE);

        // A completed step hides the start button and shows the content area; the title gets a "
        // Complete" or " Missed" suffix depending on whether the check-up itself was done.
        if (data.isCompleted()) {
            startCheckUpButton.setVisibility(View.GONE);

            if (day >= 30) {
                upKeepVH.setVisibility(View.VISIBLE);
            }

            if (data.isCheckupCompleted()) {
                shortText = shortText + " Complete";
                // The S3 text replaces the long text only when it is non-empty; otherwise the
                // step's long text stays.
                if(!TextUtils.isEmpty(stepData.getS3())){
                    longText = stepData.getS3();
                }
            } else {
                shortText = shortText + " Missed";
                // The same rule applies to the S4 text for a missed check-up.
                if(!TextUtils.isEmpty(stepData.getS4())){
                    longText = stepData.getS4();
                }
            }

            titleView.setText(shortText);
            descView.setText(longText);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(shortText);
            descView.setText(longText);
            if (day >= 30) {
                upKeepVH1.setVisibility(View.VISIBLE);
            }
            // With dayStr "Day 7" the button reads "Start Day 7 Check-Up".
            startCheckUpButton.setText(String.format("Start %s Check-Up", dayStr));
            startCheckUpButton.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the space of both tips while they are hidden; each
        // branch below shows whichever tip applies.
        keepTrackTipView.setVisibility(View.INVISIBLE);
        photosTipView.setVisibility(View.INVISIBLE);
        images = data.getAllPhotos();
        // Clears photos, placeholders, badge and cover from the previous bind before anything is
        // added.
        imagesContainer.removeAllViews();
        if (images != null && images.size() > 0) {
            // Five photos give three views here and a "+2" badge further down.
            int count = Math.min(images.size(), maxImageCount);
            for (int i = 0; i < count; i++) {
                PhotoItemViewHolder vh = new PhotoItemViewHolder(getContext());
                vh.setPhotos(images, i);
                vh.imageView.setBackground(null);
                // Each view is inserted at index 0, so photo 0 ends up as the last child; it draws
                // above the others and gets the largest offset in fixPhotosMargin.
                imagesContainer.addView(vh.itemView,0);
            }
            keepTrackTipView.setVisibility(View.VISIBLE);
            photosTipView.setText("Your uploaded photos");
            // The italic style is derived from the tip's current typeface, and the branches below
            // switch it back to NORMAL.
            photosTipView.setTypeface(photosTipView.getTypeface(), Typeface.ITALIC);
            photosTipView.setVisibility(View.VISIBLE);

        } else {
            // With no photos, exactly maxImageCount placeholders are appended in order, so the
            // last placeholder is the last child and draws on top.
            for (int i = 0; i < maxImageCount; i++) {
                PhotoItemViewHolder vh = new PhotoItemViewHolder(getContext());
                // A step that has missed nothing passes true, which shows the upload view;
                // otherwise the no-photos text is shown instead.
                vh.setNoPhotos(!data.hasMissedAny());

                // Only the last placeholder keeps its tip text; the first two are blanked so the
                // text is not repeated through the stack.
                if (i < (maxImageCount - 1)) {
                    vh.hideTipText();
                }
                // Only the last placeholder opens the photo upload page
                if (i == (maxImageCount - 1) && data.isCompleted()) {
                    vh.uploadView.setOnClickListener(v -> {
                        if (stepData != null
                            && journeyProgressData != null
                            && mData != null)
                        {
                            Bundle bundle = new Bundle();
                            // The whole bound step is cast to Serializable and passed along with
                            // the journey id, type, title and step id for the upload page.
                            bundle.putSerializable(IntentManager.IntentKey.JOURNEY_STEP_PROGRESS_DATA, (Serializable) mData);
                            bundle.putInt(Constants.INTENT_JOURNEY_ID, journeyProgressData.getJourneyId());
                            bundle.putString(Constants.TYPE, journeyProgressData.getJourneyRxType());
                            bundle.putString(Constants.INTENT_TITLE_TEXT, stepData.getDayStr());
                            bundle.putInt("stepId", stepData.getId());
                            bundle.putBoolean("skip",true);
                            IntentManager.Page.uploadENursePhotos(getContext(), bundle, 0);
                        }
                    });
                } else {
                    // Every placeholder other than the clickable last one is made non-clickable.
                    vh.uploadView.setClickable(false);
                }
                imagesContainer.addView(vh.itemView);

            }

            // For a completed step the upload reminder is shown, unless the step has missed
            // anything, in which case the tip is hidden.
            if (data.isCompleted()) {
                photosTipView.setText("Don't forget to upload photos to your check-up today!");
                photosTipView.setTypeface(photosTipView.getTypeface(), Typeface.NORMAL);
                photosTipView.setVisibility(View.VISIBLE);
                if(data.hasMissedAny()){
                    photosTipView.setVisibility(View.GONE);
                }
            } else {
                photosTipView.setText("Looks like it’s time for today’s check-up!");
                photosTipView.setTypeface(photosTipView.getTypeface(), Typeface.NORMAL);
                photosTipView.setVisibility(View.VISIBLE);
            }
        }
        // At this point the container holds only photo or placeholder views; the badge and cover
        // are added afterwards and so are not moved.
        fixPhotosMargin();

        // The badge counts the photos that have no view, for example 5 - 3 = 2 giving "+2".
        if (images != null && images.size() > maxImageCount) {
            TextView view = new TextView(getContext());
            view.setText(String.format("+%d", (images.size() - maxImageCount)));
            view.setTextColor(Color.BLACK);
            view.setTextSize(16);
            int p = 10;
            view.setPadding(p, p, p, p);
            view.setTypeface(TypefaceFactory.getNormalSemiBoldType(getContext()));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            view.setLayoutParams(lp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // An elevation of 100 keeps the badge above the photos on API 21 and later; the
                // cover below uses 101 so it also hides the badge.
                view.setZ(100f);
            }
            imagesContainer.addView(view);
        }

        // Private cream photos are covered until the user taps to reveal them
        if(images!=null&&images.size()>0&&MuselyHelper.isPrivateCreamType(rxType)){
            TextView view = new TextView(getContext());
            view.setText("Show photos");
            view.setBackgroundResource(R.drawable.round_3_white_bg_gray_b3_stroke);
            view.setTextColor(Color.BLACK);
            view.setTextSize(16);
            view.setGravity(Gravity.CENTER);
            view.setTypeface(TypefaceFactory.getNormalSemiBoldType(getContext()));

            // The cover is a 230dp square, which spans the 150dp photo plus two 40dp offsets.
            int size=TrusperUtils.dip2px(getContext(),230);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.setLayoutParams(lp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setZ(101f);
            }
            // Tapping hides the cover until the next bind, which recreates it after
            // removeAllViews.
            view.setOnClickListener(v -> {
                view.setVisibility(View.GONE);
            });
            imagesContainer.addView(view);
        }
        //显示 survey
        List<JourneyActionData> journeyActionDataList = stepData.getActionDataList();
        surveyLayout.removeAllViews();
        if (journeyActionDataList != null && !journeyActionDataList.isEmpty()) {
            // Survey answers are listed only when the check-up was completed; otherwise the survey
            // container stays empty.
            if (data.isCheckupCompleted()) {
                for (int i = 0; i < journeyActionDataList.size(); i++) {
                    JourneyActionData journeyActionData = journeyActionDataList.get(i);
                    // The completed action is found by the action's id and may be null, in which
                    // case each question is shown with an empty answer.
                    JourneyCompletedActionData completedActionData1 = getCompletedActionData(journeyActionData.getId());
                    JourneyActionType type = journeyActionData.getType();
                    if (JourneyActionType.Survey.equals(type)) {
                        SurveyData surveyData = journeyActionData.getSurveyData();
                        if (surveyData != null) {
                            List<SurveySectionData> surveySectionDataList = surveyData.getSurveySectionList();
                            if (surveySectionDataList != null && !surveySectionDataList.isEmpty()) {
                                for (int i1 = 0; i1 < surveySectionDataList.size(); i1++) {
                                    SurveySectionData surveySectionData = surveySectionDataList.get(i1);
                                    // Each section adds one question row to surveyLayout.
                                    createSurveyQuestionView(i1, surveySectionData, completedActionData1);
                                }
                            }
                            surveyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // The S1 and S2 texts fill the expectation title and description.
        if (stepData.hasExpectation()) {
            expectationContentVH.titleView.setText(stepData.getS1());
            expectationContentVH.descView.setText(stepData.getS2());
            expectationLayout.setVisibility(View.VISIBLE);
        } else {
            expectationLayout.setVisibility(View.GONE);
        }
        // When the step has no feedback of its own, the potential feedback list of the matching
        // step in the journey is used instead.
        List<SurveyFeedbackData> feedBackList=data.getAllSurveyFeedback();
        suggestionsContentLayout.removeAllViews();
        JourneyStepData originalStepData=getOriginalJourneyStepData(stepData.getId());
        if(feedBackList==null||feedBackList.isEmpty()){
            if(originalStepData!=null){
                feedBackList=originalStepData.getPotentialFeedbackList();
            }
        }
        if (feedBackList!=null&&!feedBackList.isEmpty()){
            for (int i = 0; i < feedBackList.size(); i++) {
                SurveyFeedbackData feedbackData=feedBackList.get(i);
                ExpectViewHolder vh=  new ExpectViewHolder(getContext());
                vh.titleView.setText(feedbackData.getShortText());
                vh.descView.setText(feedbackData.getLongText());
                vh.setSit(feedbackData.getSit());
                // Suggestions are numbered from 1, and the number badge is shown only on these
                // rows, not on the expectation block.
                vh.seqView.setText(String.valueOf(i+1));
                vh.seqLayout.setVisibility(View.VISIBLE);
                suggestionsContentLayout.addView(vh.itemView);
            }
            suggestionsLayout.setVisibility(View.VISIBLE);
        }else {
            suggestionsLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Adds one question and answer row for a survey section, turning a stored answer into readable
     * text where the question has choices.
     */
    protected void createSurveyQuestionView(int index, SurveySectionData surveySectionData, JourneyCompletedActionData completedActionData) {
        List<SurveyQuestionData> questionDataList = surveySectionData.getQuestionList();
        if (questionDataList != null && !questionDataList.isEmpty()) {
            // Only the first question of each section is shown.
            SurveyQuestionData questionData = questionDataList.get(0);
            SurveyQuestionType type = questionData.getType();
            List<SurveyChoiceData> choiceDataList = questionData.getChoiceList();
            String question = questionData.getLongText();
            SurveyAnswerData answerData = getQuestionAnswer(completedActionData, questionData.getId());
            // With no stored answer the row shows an empty answer; a free answer keeps the text
            // from getAnswer.
            String answer = "";
            if (answerData != null) {
                int answerInt = answerData.getAnswerInt();
                answer = answerData.getAnswer();
                if (choiceDataList != null && !choiceDataList.isEmpty()) {
                    // For a single choice question, the choice whose id equals the stored integer
                    // gives the answer text; when none matches, the raw answer text stays.
                    if (SurveyQuestionType.singleChoice.equals(type)) {
                        for (int i = 0; i < choiceDataList.size(); i++) {
                            SurveyChoiceData choiceData = choiceDataList.get(i);
                            if (answerInt == choiceData.getId()) {
                                answer = choiceData.getLongText();
                                break;
                            }
                        }
                    } else if (SurveyQuestionType.percent.equals(type)) {
                        // The stored integer is mapped to a choice index; an in-range index gives,
                        // for example, "Better (40%)" from choice text "Better" and answer "40".
                        int c = SurveyQuestionData.getPercentIndex(answerInt);
                        if (c >= 0 && c < choiceDataList.size()) {
                            SurveyChoiceData choiceData = choiceDataList.get(c);
                            answer = String.format("%s (%s%%)", choiceData.getLongText(), answer);
                        }
                    }
                }
            }
            SurveyQuestionViewHolder vh = new SurveyQuestionViewHolder(getContext());
            vh.questionView.setText(question);
            vh.answerView.setText(answer);
            surveyLayout.addView(vh.itemView);
        }

    }

    /**
     * Returns the first answer in the action's survey response whose question id matches, or null
     * when the action or its response is null or the id is 0 or below.
     */
    protected SurveyAnswerData getQuestionAnswer(JourneyCompletedActionData actionData, long questionId) {
        if (actionData != null && questionId > 0) {
            SurveyResponseData responseData = actionData.getSurveyResponseData();
            if (responseData != null) {
                List<SurveyAnswerData> answerDataList = responseData.getAnswerList();
                for (SurveyAnswerData answerData : answerDataList) {
                    if (answerData.getQuestionId() == questionId) {
                        return answerData;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Looks up the step with this id in the journey's own step list; null when there is no journey
     * data, the id is 0 or below, or nothing matches.
     */
    protected JourneyStepData getOriginalJourneyStepData(int stepId){
        if(journeyProgressData!=null&&stepId>0){
            JourneyData journeyData=journeyProgressData.journeyData;
            if(journeyData!=null){
                List<JourneyStepData> datas=journeyData.getJourneyStepDataList();
                if(datas!=null&&!datas.isEmpty()){
                    for (int i = 0; i <datas.size() ; i++) {
                        JourneyStepData data=datas.get(i);
                        if(data.getId()==stepId){
                           return data;
                        }
                    }
                }
            }

        }
        return null;
    }

    /**
     * Row layout shared by the expectation block and the suggestion rows; the number area is shown
     * only when a caller makes it visible.
     */
    static public class ExpectViewHolder extends BasicViewHolder<Object> {
        public View seqLayout;
        public TextView titleView;
        public TextView seqView;
        public TextView sitView;
        public TextView descView;

        public ExpectViewHolder(Context context) {
            super(context, R.layout.layout_enurse_journey_history_expect_item);
        }

        public ExpectViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View convertView) {
            fixFullWidth();
            seqLayout=findViewById(R.id.seq_layout);
            seqView = findViewById(R.id.seq);
            titleView = findViewById(R.id.h1);
            descView = findViewById(R.id.h2);
            sitView=findViewById(R.id.sit);
        }

        /**
         * An empty or null value hides the sit view, so a recycled row does not keep old text.
         */
        public void setSit(String sit){
            if(!TextUtils.isEmpty(sit)){
                sitView.setText(sit);
                sitView.setVisibility(View.VISIBLE);
            }else {
                sitView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A plain two-text row, filled directly by createSurveyQuestionView.
     */
    static public class SurveyQuestionViewHolder extends BasicViewHolder<Object> {
        public TextView questionView;
        public TextView answerView;

        public SurveyQuestionViewHolder(Context context) {
            super(context, R.layout.layout_enurse_journey_history_survey_question_item);
        }

        @Override
        public void initView(View convertView) {
            fixFullWidth();
            questionView = findViewById(R.id.question);
            answerView = findViewById(R.id.answer);
        }
    }

    /**
     * One entry in the photo stack: either a loaded photo with an optional caption, or a
     * placeholder with an upload view and a no-photos message.
     */
    static public class PhotoItemViewHolder extends BasicViewHolder<MediaIdentifier> {
        public ImageView imageView;
        public TextView labelView;
        public TextView noPhotosView;
        public View uploadView;
        public List<MediaIdentifier> photos;

        public PhotoItemViewHolder(Context context) {
            super(context, R.layout.layout_enurse_journey_history_item_photo_item);
        }

        @Override
        public void initView(View convertView) {
            imageView = findViewById(R.id.image);
            labelView = findViewById(R.id.label);
            uploadView = findViewById(R.id.upload);
            noPhotosView = findViewById(R.id.no_photos);
            // The tap opens the picture browser on the cover URLs of the whole list, starting at
            // mIndex, so the user can page past the three drawn photos.
            imageView.setOnClickListener(v -> {
                if (photos != null) {
                    final List<String> bigs = new ArrayList<String>();
                    for (MediaIdentifier photo : photos) {
                        bigs.add(photo.getCover(1));
                    }
                    String path[] = bigs.toArray(new String[bigs.size()]);
                    Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                    intent.putExtra("images", path);
                    intent.putExtra("position", mIndex);
                    mContext.startActivity(intent);
                }
            });
        }

        public void hideTipText() {
            noPhotosView.setText("");
        }

        /**
         * The full list is stored even when the index is out of range, in which case no photo is
         * bound.
         */
        public void setPhotos(List<MediaIdentifier> photos, int index) {
            this.photos = photos;
            if (photos == null || index < 0 || index >= photos.size()) {
                return;
            }
            MediaIdentifier photo = photos.get(index);
            setData(photo, index);
        }

        /**
         * Binding a photo shows the image and hides both placeholder views.
         */
        @Override
        public void setData(MediaIdentifier photo) {
            super.setData(photo);
            if (photo == null) {
                return;
            }

            String url = photo.getCover(1);
            TaImageLoader.load2(mContext, url, imageView);
            String label = photo.getCaption();
            if (!TextUtils.isEmpty(label)) {
                // Only the first letter of the caption is upper-cased, so "before" becomes
                // "Before".
                label = new StringBuffer().append(Character.toUpperCase(label.charAt(0))).append(label.substring(1)).toString();
                labelView.setText(label);
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
            imageView.setVisibility(View.VISIBLE);
            uploadView.setVisibility(View.GONE);
            noPhotosView.setVisibility(View.GONE);
        }

        /**
         * True shows the upload view and hides the message; false does the opposite, and the
         * caption is hidden in both cases.
         */
        public void setNoPhotos(boolean hasMissed) {
            labelView.setVisibility(View.GONE);
            uploadView.setVisibility(hasMissed ? View.VISIBLE : View.GONE);
            noPhotosView.setVisibility(!hasMissed ? View.VISIBLE : View.GONE);
        }
    }

    // Stacks the photo views diagonally; overlay text views keep their own layout
    protected void fixPhotosMargin() {
        int childCount = imagesContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = imagesContainer.getChildAt(i);
            if(childView instanceof TextView){
                continue;
            }
            ViewGroup.LayoutParams lp = childView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // Each child moves 40dp further right and down, so with three photos the children
                // sit at 0, 40 and 80dp, each sized 150dp square.
                int marginStart = i * TrusperUtils.dip2px(getContext(), 40);
                mlp.leftMargin=marginStart;
                mlp.topMargin=marginStart;
                int wh=TrusperUtils.dip2px(getContext(),150);
                mlp.width = wh;
                mlp.height = wh;
            }
        }
    }

    /**
     * Returns the first completed action whose action id equals the given id, or null when the
     * list is null, empty or has no match.
     */
    public JourneyCompletedActionData getCompletedActionData(int id) {
        if (completedActionDataList != null && !completedActionDataList.isEmpty()) {
            for (JourneyCompletedActionData actionData : completedActionDataList) {
                if (actionData.getActionId() == id) {
                    return actionData;
                }
            }
        }
        return null;
    }
}
