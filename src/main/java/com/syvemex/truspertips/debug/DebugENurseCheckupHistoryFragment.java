/*
 * Shows a journey's step progress as a scrolling list, one card per step.
 * getJourneyProgressDetails requests the progress for journeyId and fills the shared data list
 * with the current step first and earlier steps after it, then notifies the adapter. The adapter
 * sends each JourneyStepProgressData to ENurseCheckupHistoryViewHolder through
 * ENurseCheckupHistoryVHD. On each bind the holder clears its action container and rebuilds it in
 * code from text lines, photo rows and separators. It pairs each step action with its completed
 * record by action id, and each survey question with its answer by question id.
 */
package com.syvemex.truspertips.debug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionType;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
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
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DebugENurseCheckupHistoryFragment extends BasicFragment {

    /**
     * Row holder for one step. The title, description and tip views come from the inflated item
     * layout. Everything under actionLayout is created in code on each setData call, and the order
     * of the create calls is the order shown on screen.
     */
    public static class ENurseCheckupHistoryViewHolder extends BasicViewHolder<JourneyStepProgressData> {


        public TextView titleView;
        public TextView descView;
        public LinearLayout actionLayout;
        public TextView tipOfDayView;

        public ENurseCheckupHistoryViewHolder(Context context) {
            super(context, R.layout.layout_enurse_checkup_history_item);
        }

        public ENurseCheckupHistoryViewHolder(@NonNull View view) {
            super(view);
        }

        @Override
        public void initView(@NonNull View view) {
            // Match-parent width makes the card fill the list row, and wrap-content height lets it
            // grow with the lines added to actionLayout.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            titleView = (TextView) findViewById(R.id.title);
            descView = (TextView) findViewById(R.id.desc);
            tipOfDayView = (TextView) findViewById(R.id.tip);
            actionLayout = (LinearLayout) findViewById(R.id.action);
        }

        /**
         * Both fields are set in setData before any action line is built. getCompletedActionData
         * reads completedActionDataList, so it returns null until setData has run with non-null
         * data.
         */
        protected JourneyStepData stepData;
        protected List<JourneyCompletedActionData> completedActionDataList;

        @Override
        public void setData(JourneyStepProgressData data) {
            super.setData(data);
            // super.setData runs first even for null data, but with null data none of the views
            // are touched.
            if (data == null) {
                return;
            }

            stepData = data.getStepData();
            completedActionDataList = data.getCompletedActionDataList();

            // Title suffixes are added one after the other. For example, a step with short text
            // "Day 3" that is not completed and has incomplete == 1 shows "Day 3 (In progress)
            // (Missed)". A completed step with incomplete 0 shows just "Day 3".
            boolean completed = data.isCompleted();
            String progTag = completed ? "" : " (In progress)";
            int incomplete = data.getIncomplete();

            String incompleteTag = incomplete == 1 ? " (Missed)" : "";
            if (stepData != null) {
                titleView.setText(stepData.getShortText() + progTag + incompleteTag);
                descView.setText(stepData.getLongText());

                long tipOfDay = stepData.getTipOfTheDay();
                // Only a positive tip value is shown. Zero or a negative value hides the line, so
                // a row bound earlier with a tip does not keep showing it.
                if (tipOfDay > 0) {
                    tipOfDayView.setText(String.format("TipOfTheDay: %d", tipOfDay));
                    tipOfDayView.setVisibility(View.VISIBLE);
                } else {
                    tipOfDayView.setVisibility(View.GONE);
                }

                // Clears the lines added by an earlier setData call on this holder, so they don't
                // pile up under the new step's lines.
                actionLayout.removeAllViews();
                long startTime = data.getStepStartTimeStr();
                long expireTime = data.getStepExpirationTimeStr();
                // The line appears if either bound is positive, and both raw numbers are printed
                // unformatted. For example, start 0 and expire 500 gives "From 0 to 500".
                if (startTime > 0 || expireTime > 0) {
                    createTextView(String.format("From %d to %d",
                            startTime, expireTime));
                }

                // Shown only when getS1 is non-empty; getS2 is printed on the line after it.
                if (!TextUtils.isEmpty(stepData.getS1())) {
                    createTextView(String.format("Expectation:\n%s\n%s",
                            stepData.getS1(),
                            stepData.getS2()));
                }

                // Step-level media become one row of thumbnails, each built from getCover(1),
                // under an "Optional photos:" label.
                List<MediaIdentifier> medias = data.getMedias();
                if (medias != null && !medias.isEmpty()) {
                    createTextView(String.format("Optional photos:"));
                    List<String> mediaThumbs = new ArrayList<>();
                    for (MediaIdentifier m : medias) {
                        mediaThumbs.add(m.getCover(1));
                    }
                    createPhotoViews(mediaThumbs.toArray(new String[0]));
                }

                // Actions are numbered from 1 in list order, and a separator goes between actions
                // but not after the last one.
                List<JourneyActionData> actions = stepData.getActionDataList();

                if (actions != null && !actions.isEmpty()) {
                    for (int i = 0; i < actions.size(); i++) {
                        JourneyActionData action = actions.get(i);
                        JourneyCompletedActionData completedAction = getCompletedActionData(action.getId());
                        JourneyActionType type = action.getType();
                        String text = action.getLongText();
                        // The long text is preferred, and the short text is used when the long
                        // text is null or empty.
                        if (TextUtils.isEmpty(text)) {
                            text = action.getShortText();
                        }

                        TextView actionTV = createTextView(String.format("%d.%s (%s)",
                                 i + 1, text, type.toNameString()));
                        // The action header is black, which sets it apart from the detail lines
                        // that follow in the default text color.
                        actionTV.setTextColor(Color.BLACK);
                        // The branch picks the detail lines by action type. Picture shows its
                        // completion time and photos, Survey shows each section, WebPage shows the
                        // target string, ClientAction shows a fixed label, and any other type
                        // shows a fallback message.
                        if (JourneyActionType.Picture.equals(type)) {
                            if (completedAction != null) {
                                long completedTime = completedAction.getTime();
                                // The completion time is printed only when it is positive. It is
                                // formatted with the device's default time zone and locale in the
                                // pattern year-month-day hour:minute.
                                if (completedTime > 0) {
                                    createTextView(String.format("Completed on: %s",
                                            new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(completedTime))));
                                }

                                // Photos from the completed record go in their own thumbnail row.
                                // Clicking one opens the browser on that record's photos only.
                                List<MediaIdentifier> completedMedias = completedAction.getMediaIdentifierList();
                                if (completedMedias != null && !completedMedias.isEmpty()) {
                                    List<String> picThumbs = new ArrayList<>();
                                    for (MediaIdentifier m : completedMedias) {
                                        picThumbs.add(m.getCover(1));
                                    }
                                    createPhotoViews(picThumbs.toArray(new String[0]));
                                }
                            }
                        } else if (JourneyActionType.Survey.equals(type)) {
                            SurveyData surveyData = action.getSurveyData();
                            if (surveyData != null) {
                                List<SurveySectionData> sections = surveyData.getSurveySectionList();

                                if (sections != null && !sections.isEmpty()) {
                                    // Each section is numbered by its position, j + 1. A separator
                                    // goes between sections only, so 3 sections give 2 separators.
                                    for (int j = 0; j < sections.size(); j++) {
                                        createSurveyView(j, sections.get(j), completedAction);

                                        if (j < sections.size() - 1) {
                                            createSeparatorLine();
                                        }
                                    }
                                }
                            }

                        } else if (JourneyActionType.WebPage.equals(type)) {
                            // WebPage actions print the target string as selectable text, and the
                            // movement method lets any link spans in it respond to taps.
                            TextView urlTV = createTextView(action.getTargetStr());
                            urlTV.setMovementMethod(LinkMovementMethod.getInstance());
                        } else if (JourneyActionType.ClientAction.equals(type)) {
                            createTextView("Set reminders");
                        } else {
                            createTextView("Not supported journey action.");
                        }

                        if (i < actions.size() - 1) {
                            createSeparatorLine();
                        }
                    }
                }
            }
        }

        /**
         * Renders one survey section. It prints the question, the choices, the completion time and
         * the answer with its first feedback entry, all into actionLayout.
         */
        protected void createSurveyView(int index, SurveySectionData sectionData, @Nullable JourneyCompletedActionData completedActionData) {
            List<SurveyQuestionData> questions = sectionData.getQuestionList();
            if (questions != null && !questions.isEmpty()) {
                // Only the first question of the section is used, and index is the section's
                // position, not the question's.
                SurveyQuestionData question = questions.get(0);
                SurveyQuestionType type = question.getType();

                createTextView(String.format("Q%d: %s (%s)",
                        index + 1,
                        question.getLongText(),
                        SurveyQuestionType.toHuman(type)));

                // The answer is looked up by question id in the completed record. It stays null
                // when there is no record or no matching answer.
                SurveyAnswerData answerData = getQuestionAnswer(completedActionData, question.getId());

                List<SurveyChoiceData> choices = question.getChoiceList();
                // Every line after the question line, including the completion time and the
                // answer, is written only when the question has at least one choice.
                if (choices != null && !choices.isEmpty()) {

                    for (int i = 0; i < choices.size(); i++) {
                        SurveyChoiceData c = choices.get(i);

                        // Each choice prints with its id in brackets, so a single-choice answer,
                        // which holds an id, can be checked against it.
                        createTextView(String.format("C%d: %s (%d)", i + 1, c.getLongText(), c.getId()));
                    }

                    if (completedActionData != null) {
                        long time = completedActionData.getTime();
                        if (time > 0) {
                            // A dashed text line separates the choice list from the completion
                            // details below it.
                            createTextView("- - - - - -");
                            createTextView(String.format("Completed on: %s",
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time))));
                        }
                    }

                    if (answerData != null) {
                        if (SurveyQuestionType.singleChoice.equals(type)) {
                            // answerInt is compared with choice ids, not positions. An answer of
                            // 12 matches the choice whose id is 12 even if it is listed as C3, and
                            // if no id matches, no answer line is printed.
                            int answerInt = answerData.getAnswerInt();
                            // only a matching choice is shown as the answer
                            for (int i = 0; i < choices.size(); i++) {
                                SurveyChoiceData c = choices.get(i);
                                if (answerInt == c.getId()) {
                                    createTextView(String.format("Answer: %s",
                                            c.getLongText()));
                                    break;
                                }
                            }
                        } else if (SurveyQuestionType.percent.equals(type)) {
                            // In the format string "%%" prints a literal percent sign, so an
                            // answer of "75" shows as "Answer: 75%".
                            createTextView(String.format("Answer: %s%%",
                                    answerData.getAnswer()));
                        } else {
                            createTextView(String.format("Answer: %s",
                                    answerData.getAnswer()));
                        }

                        List<SurveyFeedbackData> surveyFeedbackDataList = answerData.getFeedbackDataList();
                        if (surveyFeedbackDataList != null && !surveyFeedbackDataList.isEmpty()) {
                            // Only the first feedback entry is shown: its short text after the
                            // "Feedback:" label, and its long text on a line of its own.
                            SurveyFeedbackData surveyFeedbackData = surveyFeedbackDataList.get(0);
                            createTextView(String.format(
                                    "Feedback: %s",
                                    surveyFeedbackData.getShortText()
                            ));
                            createTextView(surveyFeedbackData.getLongText());
                        }
                    }
                }
            }
        }

        /**
         * Returns the first answer whose question id matches. It returns null when there is no
         * completed record, the id is zero or negative, the record has no survey response, or no
         * answer matches.
         */
        protected SurveyAnswerData getQuestionAnswer(@Nullable JourneyCompletedActionData completedActionData, long questionId) {
            if (completedActionData != null && questionId > 0) {
                SurveyResponseData surveyResponseData = completedActionData.getSurveyResponseData();
                if (surveyResponseData != null) {
                    List<SurveyAnswerData> outputList = surveyResponseData.getAnswerList();

                    for (SurveyAnswerData a : outputList) {
                        if (a.getQuestionId() == questionId) {
                            return a;
                        }
                    }
                }
            }

            return null;
        }

        /**
         * The height and margins are raw pixels, not dp: a 4 px line with 20 px above and below.
         * The line is appended to actionLayout at the current end.
         */
        protected View createSeparatorLine() {
            View newView = new View(getContext());
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);
            newParams.bottomMargin = 20;
            newParams.topMargin = 20;

            newView.setBackgroundColor(0xFFCCCCCC);
            actionLayout.addView(newView, newParams);
            return newView;
        }

        /**
         * Appends one line to actionLayout and returns it, so callers can restyle it, as with the
         * black action header or the link line. setTextSize(16) uses sp units, the text is
         * selectable so it can be copied, and the 5 dp bottom margin goes through dip2px.
         */
        protected TextView createTextView(CharSequence text) {
            TextView actionDescView = new TextView(getContext());
            actionDescView.setText(text);
            actionDescView.setTextSize(16);
            actionDescView.setTextIsSelectable(true);

            LinearLayout.LayoutParams descParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            descParam.bottomMargin = TrusperUtils.dip2px(mContext, 5);
            actionLayout.addView(actionDescView, descParam);


            return actionDescView;
        }

        /**
         * Builds a horizontal row of square thumbnails and adds it to actionLayout. With null or
         * no photos, it returns an empty layout that is never added.
         */
        protected LinearLayout createPhotoViews(String[] photos) {
            LinearLayout layout = new LinearLayout(mContext);

            if (photos != null && photos.length > 0) {
                layout.setOrientation(LinearLayout.HORIZONTAL);

                // The screen width minus 100 px is shared equally, using integer division. On a
                // 1080 px wide screen with 3 photos, each thumbnail is 980 / 3 = 326 px square,
                // plus its 5 px right margin.
                int photoWidth = (mContext.getResources().getDisplayMetrics().widthPixels - 100) / photos.length;

                for (int i = 0; i < photos.length; i++) {
                    ImageView photoView = new ImageView(mContext);
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    TaImageLoader.load2(mContext, photos[i], photoView);

                    // The lambda can only capture an effectively final value, and the loop counter
                    // i changes, so it is copied into logI.
                    final int logI = i;
                    photoView.setOnClickListener(v -> {
                        Intent photoIntent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                        // The whole array is passed along with the clicked index, so the picture
                        // browser can open at that photo and page through the rest.
                        photoIntent.putExtra("images", photos);
                        photoIntent.putExtra("position", logI);
                        mContext.startActivity(photoIntent);
                    });

                    LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(photoWidth, photoWidth);
                    photoParams.rightMargin = 5;
                    layout.addView(photoView, photoParams);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = TrusperUtils.dip2px(mContext, 5);
                actionLayout.addView(layout, layoutParams);
            }

            return layout;
        }

        /**
         * Finds the first completed record whose actionId equals the given id, by scanning the
         * list in order. It returns null when the list is null or empty, or when nothing matches.
         */
        @Nullable
        public JourneyCompletedActionData getCompletedActionData(int id){
            if(this.completedActionDataList != null && !this.completedActionDataList.isEmpty()){
                for(JourneyCompletedActionData a : this.completedActionDataList){
                    if(a.getActionId() == id){
                        return a;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Delegate registered for JourneyStepProgressData in initView. It builds a new row holder from
     * the parent's context each time the adapter asks for one.
     */
    public static class ENurseCheckupHistoryVHD extends SimpleVHDelegate {

        @Override
        public BasicViewHolder createItemViewHolder(@NonNull ViewGroup parent) {
            return new ENurseCheckupHistoryViewHolder(parent.getContext());
        }
    }

    /**
     * Sent as the path argument of the progress request, converted to a string.
     */
    protected int journeyId;
    /**
     * Holds the last progress result received. It is set only when the success callback gets a
     * JourneyProgressData.
     */
    protected JourneyProgressData journeyProgressData;

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected BasicCommonAdapter adapter;

    /**
     * The adapter is given this same list, so the success callback changes it in place and then
     * calls notifyDataSetChanged.
     */
    protected List data = new ArrayList();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list widget is created in code and used as the whole root view, so no layout
        // resource is inflated.
        this.pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(container.getContext());

        this.rootView = this.pullLoadMoreRecyclerView;
        return this.rootView;
    }


    @Override
    protected void initView() {
        // Pull-to-refresh and load-more are both turned off, so the list changes only when
        // getJourneyProgressDetails refills it.
        this.pullLoadMoreRecyclerView.setPullRefreshEnable(false);
        this.pullLoadMoreRecyclerView.setHasMore(false);

        this.recyclerView = this.pullLoadMoreRecyclerView.getRecyclerView();
        adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(JourneyStepProgressData.class, new ENurseCheckupHistoryVHD());

        // Item animations are disabled, and a 20 dp decoration is added between cards.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(adapter);

        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 20));
        this.recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void initData() {
        finishInstantly();
    }

    @Override
    protected void setEvent() {

    }

    /**
     * Shows a progress indicator, sends the progress request with two query values, and handles
     * the reply on the callback below. The request runs asynchronously through enqueue, so the
     * list updates later.
     */
    protected void getJourneyProgressDetails() {
        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String, String> map = new HashMap<String, String>();
        // The query sends "nps" with a fixed value and "ltz" with the device's local time zone.
        map.put("nps", "100");
        map.put("ltz", TrusperUtils.getLocalTimeZone());
        if (!TextUtils.isEmpty("")) {
            map.put("lts", "");
        }

        final BasicHttpResultResponseCallback callback = new BasicHttpResultResponseCallback(TrusperUtils.contextToActivity(getContext())) {
            @Override
            public void onSucceed(HttpResponseResult result, Object extra) {
                super.onSucceed(result, extra);

                // Extras of any other type are ignored, and the list and title stay as they were.
                if (extra instanceof JourneyProgressData) {
                    journeyProgressData = (JourneyProgressData) extra;

                    JourneyStepProgressData journeyStepProgressData = journeyProgressData.getCurrentStepProgressData();
                    List<JourneyStepProgressData> previousProgressDataList = journeyProgressData.getPreviousProgressDataList();

                    setTitle("Journey History " + journeyProgressData.getJourneyId());
                    // The list is cleared first, so a repeated load replaces the rows instead of
                    // adding to them.
                    data.clear();
                    if (previousProgressDataList != null && !previousProgressDataList.isEmpty()) {
                        data.addAll(previousProgressDataList);
                    }

                    if (journeyStepProgressData != null) {
                        // Inserting at index 0 puts the current step above the earlier ones. For
                        // example, current C with previous [P1, P2] gives [C, P1, P2].
                        data.add(0, journeyStepProgressData);
                    }

                    adapter.notifyDataSetChanged();

                    TitleBarViewHolder holder = getTitleBar();
                    if (holder != null) {
                        // Binds the full progress result to the title bar's debug view, but only
                        // when a title bar exists.
                        DebugTools.bindViewDebugData(holder.titleBar, journeyProgressData);
                    }

                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object extra) {
                super.onFailed(result, extra);

                String msg = "";
                // Only a 404 gets its own message, "Not found". Any other failure passes an empty
                // message along with the result to the failure dialog.
                if (result != null && result.resultCode == 404) {
                    msg = "Not found";
                }
                TrusperUtils.showApiFailedDialog(DebugENurseCheckupHistoryFragment.this.getContext(), msg, result);

            }

            @Override
            public void onFinish(HttpResponseResult result, Object extra) {
                // Dismisses the progress indicator shown at the start of the request.
                TrusperUtils.dismissProgress();
            }
        };

        ApiFactory.getTeapotApi(JourneyApiService.class)
                .getProgress(String.valueOf(this.journeyId), map)
                .enqueue(callback);
    }
}
