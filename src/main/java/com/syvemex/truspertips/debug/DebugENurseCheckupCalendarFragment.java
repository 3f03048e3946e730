/*
 * Debug screen that lists the calendar of one journey, or the plain journey data when no calendar
 * can be loaded. getJourneyProgressDetails requests the calendar for journeyId and fills the
 * shared data list with a summary string followed by the calendar items; if that request fails,
 * getJourneyData requests the journey itself and fills the list with a summary followed by its
 * steps. Both paths clear the list, refill it and call notifyDataSetChanged, so the adapter always
 * sees one complete set. The adapter picks a delegate by item class: strings go to the summary
 * delegate, and calendar items and steps go to the history delegate. That delegate's view holder
 * rebuilds an action area of text views, photo strips and survey answers for each row.
 */
package com.syvemex.truspertips.debug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.syvemex.truspertips.api.netbean.journey.JourneyCalendarData;
import com.syvemex.truspertips.api.netbean.journey.JourneyCalendarItemData;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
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
import java.util.Map;

/**
 * Fragment whose whole layout is one pull-to-load-more list, with refresh and load-more both
 * turned off, so it shows a single static page of items.
 */
public class DebugENurseCheckupCalendarFragment extends BasicFragment {
    /**
     * Root view of the fragment, created in code instead of inflated from a layout.
     */
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    /**
     * Adapter bound to the data list below; it holds the same list object, so the callbacks must
     * change that list in place rather than replace it.
     */
    protected BasicCommonAdapter adapter;
    /**
     * Mixed, untyped list: at most one summary String first, then either JourneyCalendarItemData
     * or JourneyStepData items, depending on which request succeeded.
     */
    protected List data = new ArrayList();
    /**
     * Set only when the journey fallback request succeeds.
     */
    protected JourneyData journeyData;
    /**
     * Set only when the calendar request succeeds.
     */
    protected JourneyCalendarData calendarData;
    /**
     * Id sent as a path value in both requests, converted with String.valueOf.
     */
    protected int journeyId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(container.getContext());
        // rootView is the field the base fragment works with, so it must point at the same view
        // that is returned here.
        rootView = pullLoadMoreRecyclerView;
        return rootView;
    }

    @Override
    protected void initView() {
        // Both pull gestures are disabled because the list is filled by a single request and has
        // no paging.
        pullLoadMoreRecyclerView.setPullRefreshEnable(false);
        pullLoadMoreRecyclerView.setHasMore(false);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        adapter = new BasicCommonAdapter(getContext(), data);
        // Calendar items and journey steps share one delegate; its view holder checks the runtime
        // class in setData and renders each type differently.
        adapter.register(JourneyCalendarItemData.class, new ENurseCheckupHistoryVHD());
        adapter.register(JourneyStepData.class, new ENurseCheckupHistoryVHD());
        // The summary line is a plain String, so String is registered as its own row type.
        adapter.register(String.class, new ENurseCheckupSummaryVHD());
        // Item animations are turned off, so a full notifyDataSetChanged redraws rows without a
        // change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The decoration is given 20dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 20)));
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void initData() {
        finishInstantly();
    }

    /**
     * Loads the journey calendar while a progress dialog is shown; on failure it hands over to
     * getJourneyData, which fills the same list from the plain journey.
     */
    protected void getJourneyProgressDetails() {
        TrusperUtils.showEmptyProgress(getContext());
        Map<String, String> map = new HashMap<>();
        // Query parameters: "ie" is fixed at "1", and "ltz" carries the device's local time zone.
        map.put("ie", "1");
        map.put("ltz", TrusperUtils.getLocalTimeZone());
        String lang = "";
        // "lts" is added only when lang is not empty.
        if (!TextUtils.isEmpty(lang))
            map.put("lts", lang);
        ApiFactory.getTeapotApi(JourneyApiService.class).getCalendar(String.valueOf(journeyId), map)
                .enqueue(new BasicHttpResultResponseCallback(TrusperUtils.contextToActivity(getContext())) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // The base callback runs first, before the list is rebuilt here.
                        super.onSucceed(result, data);
                        // The data is used only when it has the expected type; any other result
                        // leaves the current list and title unchanged.
                        if (data instanceof JourneyCalendarData) {
                            calendarData = (JourneyCalendarData) data;
                            // The outer list is named explicitly because the callback parameter
                            // named data hides the field.
                            DebugENurseCheckupCalendarFragment.this.data.clear();
                            long journeyId = calendarData.getJourneyId();
                            setTitle("Journey Calendar " + journeyId);
                            long startTime = calendarData.getJourneyStartTime();
                            // For example, journeyId 12 and startTime 5 give "JourneyId:
                            // 12\nStartTime: 5", which is shown as two lines.
                            String summary = String.format("JourneyId: %d\nStartTime: %d", journeyId, startTime);
                            DebugENurseCheckupCalendarFragment.this.data.add(summary);
                            List<JourneyCalendarItemData> dataList = calendarData.getCalendarItemDataList();
                            // A null item list still leaves the summary row, so the screen is
                            // never blank after a success.
                            if (dataList != null) {
                                DebugENurseCheckupCalendarFragment.this.data.addAll(dataList);
                            }
                            // A full refresh is needed because the list was cleared and rebuilt in
                            // one step.
                            adapter.notifyDataSetChanged();

                            // The title bar may be absent, so it is checked before the raw
                            // response is attached to it for debugging.
                            TitleBarViewHolder titleBarViewHolder = getTitleBar();
                            if (titleBarViewHolder != null) {
                                DebugTools.bindViewDebugData(titleBarViewHolder.titleBar, calendarData);
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        // The base failure handling runs first, then the journey request starts.
                        super.onFailed(result, data);
                        // Fall back to the plain journey data when no calendar is available
                        getJourneyData();
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        // Runs for both success and failure, so the progress dialog shown at the
                        // start is always dismissed.
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Loads the plain journey and lists its steps after a summary row. It shows no progress dialog
     * of its own, but its finish handler dismisses one.
     */
    protected void getJourneyData() {
        ApiFactory.getTeapotApi(JourneyApiService.class).getJourney(String.valueOf(journeyId))
                .enqueue(new BasicHttpResultResponseCallback(TrusperUtils.contextToActivity(getContext())) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        super.onSucceed(result, data);
                        if (data instanceof JourneyData) {
                            journeyData = (JourneyData) data;
                            DebugENurseCheckupCalendarFragment.this.data.clear();
                            // The journey id here is an int, while the calendar path reads a long
                            // id; both are shown with the %d format.
                            int journeyId = journeyData.getId();
                            setTitle("Journey Data " + journeyId);
                            // The summary has the form "JourneyId: 12 (name)" followed by a second
                            // line with the short text.
                            String summary = String.format("JourneyId: %d (%s)\n%s", journeyId, journeyData.getEnrollName(), journeyData.getShortText());
                            DebugENurseCheckupCalendarFragment.this.data.add(summary);
                            List<JourneyStepData> dataList = journeyData.getJourneyStepDataList();
                            // With no steps the list holds only the summary row.
                            if (dataList != null) {
                                DebugENurseCheckupCalendarFragment.this.data.addAll(dataList);
                            }
                            adapter.notifyDataSetChanged();

                            TitleBarViewHolder titleBarViewHolder = getTitleBar();
                            if (titleBarViewHolder != null) {
                                DebugTools.bindViewDebugData(titleBarViewHolder.titleBar, journeyData);
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        super.onFailed(result, data);
                        String hint = "";
                        // Only a 404 result code gets a hint; any other failure, or a null result,
                        // shows the dialog with an empty hint.
                        if (result != null && result.resultCode == 404) {
                            hint = "Not found";
                        }
                        TrusperUtils.showApiFailedDialog(getContext(), hint, result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        // Dismisses the progress dialog once this request ends, whatever its
                        // outcome.
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Delegate for both calendar items and journey steps; each call makes a new view holder that
     * inflates the history item layout.
     */
    public static class ENurseCheckupHistoryVHD extends SimpleVHDelegate {

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup viewGroup) {
            return new ENurseCheckupCalendarViewHolder(viewGroup.getContext());
        }
    }

    /**
     * Row holder that renders one step. It fills a title, a description and an optional tip line,
     * then rebuilds the action layout beneath them.
     */
    public static class ENurseCheckupCalendarViewHolder extends BasicViewHolder<Object> {

        public TextView titleView;
        public TextView descView;
        public TextView tipOfDayView;
        public LinearLayout actionLayout;

        /**
         * Step currently shown by this holder; for calendar items it is the step taken from the
         * item.
         */
        protected JourneyStepData stepData;

        /**
         * Completed actions that are searched by action id; while this list is null or empty,
         * every lookup returns null and no completion details appear.
         */
        protected List<JourneyCompletedActionData> completedActionDataList;

        public ENurseCheckupCalendarViewHolder(Context context) {
            super(context, R.layout.layout_enurse_checkup_history_item);
        }

        public ENurseCheckupCalendarViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            // Gives the row full width and content height inside the vertical list.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView = (TextView) findViewById(R.id.title);
            descView = (TextView) findViewById(R.id.desc);
            tipOfDayView = (TextView) findViewById(R.id.tip);
            actionLayout = (LinearLayout) findViewById(R.id.action);
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            // Picks the renderer by runtime type; any other type only reaches the base setData and
            // leaves the views unchanged.
            if (data instanceof JourneyCalendarItemData)
                setCalendarData((JourneyCalendarItemData) data);
            else if (data instanceof JourneyStepData)
                setJourneyStepData((JourneyStepData) data);
        }

        /**
         * Renders a calendar item by first drawing its step, then changing the title and tip line.
         * The order matters, because setJourneyStepData writes both views itself.
         */
        public void setCalendarData(JourneyCalendarItemData data) {
            super.setData(data);
            if (data != null) {
                stepData = data.getStepData();
                long startTime = data.getStartTime();
                long expirationTime = data.getExpirationTime();
                // An expiration time above zero marks the item as still running; zero or less adds
                // " (Done!)" to the title.
                String done = expirationTime > 0 ? " " : " (Done!)";
                setJourneyStepData(stepData);
                titleView.setText(stepData.getShortText() + done);
                // A time of zero or less is shown as dashes; for example, start 5 and expiration 0
                // give "(Start from 5 to ------)".
                tipOfDayView.setText(String.format("(Start from %s to %s)"
                        , startTime > 0 ? String.valueOf(startTime) : "------"
                        , expirationTime > 0 ? String.valueOf(expirationTime) : "------"));
                // The tip line is always shown for calendar items, even when the step's own tip of
                // the day had hidden it.
                tipOfDayView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Fills the title, the description and the tip line, then clears and rebuilds the action
         * area: an optional expectation block, then one block per action, with separators only
         * between blocks.
         */
        public void setJourneyStepData(JourneyStepData data) {
            stepData = data;
            if (data != null) {
                titleView.setText(data.getShortText());
                descView.setText(data.getLongText());
                long tipOfTheDay = data.getTipOfTheDay();
                // A tip value of zero or less hides the line entirely instead of printing 0.
                if (tipOfTheDay > 0) {
                    tipOfDayView.setText(String.format("TipOfTheDay: %d", tipOfTheDay));
                    tipOfDayView.setVisibility(View.VISIBLE);
                } else
                    tipOfDayView.setVisibility(View.GONE);

                // Rows are recycled, so views added for an earlier item must be removed before new
                // ones are appended.
                actionLayout.removeAllViews();
                // The expectation block appears only when S1 is not empty; S2 is appended on the
                // next line either way.
                if (!TextUtils.isEmpty(data.getS1()))
                    createTextView(String.format("Expectation:\n%s\n%s", data.getS1(), data.getS2()));
                List<JourneyActionData> actionList = data.getActionDataList();
                if (actionList != null && !actionList.isEmpty()) {
                    for (int i = 0; i < actionList.size(); i++) {
                        JourneyActionData action = actionList.get(i);
                        // Null when no completed action has this action's id; the branches below
                        // then show only the action definition.
                        JourneyCompletedActionData completedActionData = getCompletedActionData(action.getId());
                        JourneyActionType type = action.getType();
                        String desc = action.getLongText();
                        // Falls back to the short text when the long text is empty.
                        if (TextUtils.isEmpty(desc))
                            desc = action.getShortText();
                        // Numbering starts at 1; for example, the first action gives
                        // "1.description (type name)".
                        String title = String.format("%d.%s (%s)", i + 1, desc, type.toNameString());
                        createTextView(title).setTextColor(Color.BLACK);
                        if (JourneyActionType.Picture.equals(type)) {
                            // Photo actions show nothing beyond their title until a matching
                            // completion exists.
                            if (completedActionData != null) {
                                long tick = completedActionData.getTime();
                                if (tick > 0) {
                                    // Formats the completion time in the device's default time
                                    // zone; it is skipped when the time is zero or less.
                                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(tick));
                                    createTextView(String.format("Completed on: %s", date));
                                }
                                List<MediaIdentifier> mediaIdentifierList = completedActionData.getMediaIdentifierList();
                                if (mediaIdentifierList != null && !mediaIdentifierList.isEmpty()) {
                                    List<String> urls = new ArrayList<>();
                                    for (MediaIdentifier identifier : mediaIdentifierList) {
                                        // One cover URL per media item, requested with argument 1,
                                        // all shown in a single horizontal strip.
                                        urls.add(identifier.getCover(1));
                                    }
                                    createPhotoViews(urls.toArray(new String[0]));
                                }
                            }
                        } else if (JourneyActionType.Survey.equals(type)) {
                            SurveyData surveyData = action.getSurveyData();
                            if (surveyData != null) {
                                List<SurveySectionData> sectionList = surveyData.getSurveySectionList();
                                if (sectionList != null && !sectionList.isEmpty()) {
                                    for (int j = 0; j < sectionList.size(); j++) {
                                        SurveySectionData section = sectionList.get(j);
                                        createSurveyView(j, section, completedActionData);
                                        // Separators go between survey sections only, never after
                                        // the last one.
                                        if (j < sectionList.size() - 1)
                                            createSeparatorLine();
                                    }
                                }
                            }
                        } else if (JourneyActionType.WebPage.equals(type)) {
                            // The target string is shown as text, and link movement makes any
                            // links in it clickable.
                            createTextView(action.getTargetStr()).setMovementMethod(LinkMovementMethod.getInstance());
                        } else if (JourneyActionType.ClientAction.equals(type)) {
                            createTextView("Set reminders");
                        } else {
                            createTextView("Not supported journey action.");
                        }
                        // Same rule as for sections: a separator between actions, none after the
                        // last one.
                        if (i < actionList.size() - 1)
                            createSeparatorLine();
                    }
                }
            }
        }

        /**
         * Renders the first question of one section, labelled by the section index, then its
         * choices, the completion time and the recorded answer and feedback. Any further questions
         * in the section are not shown.
         */
        protected void createSurveyView(int index, SurveySectionData section, JourneyCompletedActionData completedActionData) {
            List<SurveyQuestionData> questionList = section.getQuestionList();
            if (questionList != null && !questionList.isEmpty()) {
                SurveyQuestionData question = questionList.get(0);
                SurveyQuestionType type = question.getType();
                // The Q number comes from the section index, so section 0 gives "Q1: ...".
                String questionContent = String.format("Q%d: %s (%s)", index + 1, question.getLongText(), SurveyQuestionType.toHuman(type));
                createTextView(questionContent);
                SurveyAnswerData answerData = getQuestionAnswer(completedActionData, question.getId());
                List<SurveyChoiceData> choiceList = question.getChoiceList();
                // The completion time, the answer and the feedback are all nested inside this
                // check, so a question without choices shows only its text.
                if (choiceList != null && !choiceList.isEmpty()) {
                    for (int j = 0; j < choiceList.size(); j++) {
                        SurveyChoiceData choice = choiceList.get(j);
                        // Each choice shows its 1-based position, its text and its id, so answers
                        // that store a choice id can be matched by eye.
                        String choiceContent = String.format("C%d: %s (%d)", j + 1, choice.getLongText(), choice.getId());
                        createTextView(choiceContent);
                    }
                    if (completedActionData != null) {
                        long time = completedActionData.getTime();
                        if (time > 0) {
                            String desc = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
                            createTextView("- - - - - -");
                            createTextView(String.format("Completed on: %s", desc));
                        }
                    }
                    if (answerData != null) {
                        // For single choice, the stored integer is a choice id; if no choice has
                        // that id, no answer line is printed.
                        if (SurveyQuestionType.singleChoice.equals(type)) {
                            int selectedChoiceId = answerData.getAnswerInt();
                            for (int j = 0; j < choiceList.size(); j++) {
                                SurveyChoiceData choice = choiceList.get(j);
                                if (selectedChoiceId == choice.getId()) {
                                    createTextView(String.format("Answer: %s", choice.getLongText()));
                                    break;
                                }
                            }
                        } else if (SurveyQuestionType.percent.equals(type))
                            createTextView(String.format("Answer: %s%%", answerData.getAnswer()));
                        else
                            createTextView(String.format("Answer: %s", answerData.getAnswer()));

                        {
                            // Feedback belongs to the answer, so it is shown only when an answer
                            // was found.
                            List<SurveyFeedbackData> feedbackDataList = answerData.getFeedbackDataList();
                            if (feedbackDataList != null && !feedbackDataList.isEmpty()) {
                                // Only the first feedback entry is shown
                                SurveyFeedbackData feedback = feedbackDataList.get(0);
                                createTextView(String.format("Feedback: %s", feedback.getShortText()));
                                createTextView(feedback.getLongText());
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns the first answer whose question id matches, or null when there is no completion,
         * no survey response, or the question id is zero or less.
         */
        protected SurveyAnswerData getQuestionAnswer(JourneyCompletedActionData completedActionData, long questionId) {
            SurveyAnswerData result = null;
            if (completedActionData != null && questionId > 0) {
                SurveyResponseData surveyResponseData = completedActionData.getSurveyResponseData();
                if (surveyResponseData != null) {
                    List<SurveyAnswerData> answerList = surveyResponseData.getAnswerList();
                    for (SurveyAnswerData answer : answerList) {
                        if (answer.getQuestionId() == questionId) {
                            result = answer;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * A light gray rule 4 pixels high with 20-pixel margins above and below; these are raw
         * pixels, not dp.
         */
        protected View createSeparatorLine() {
            View line = new View(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);
            layoutParams.bottomMargin = 20;
            layoutParams.topMargin = 20;
            line.setBackgroundColor(Color.LTGRAY);
            actionLayout.addView(line, layoutParams);
            return line;
        }

        /**
         * Appends a selectable 16sp text view to the action area and returns it, so callers can
         * set its color or movement method.
         */
        protected TextView createTextView(CharSequence text) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            textView.setTextSize(16);
            textView.setTextIsSelectable(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bottom margin is converted from 5dp to pixels.
            layoutParams.bottomMargin = TrusperUtils.dip2px(mContext, 5);
            actionLayout.addView(textView, layoutParams);
            return textView;
        }

        /**
         * Lays the images out in one row of equal squares that share the screen width less 100
         * pixels. For example, 1080 pixels and 3 images give squares of (1080 - 100) / 3 = 326
         * pixels.
         */
        protected LinearLayout createPhotoViews(String[] images) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            // With no images the empty layout is returned but never added to the action area.
            if (images != null && images.length > 0) {
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                int size = (screenWidth - 100) / images.length;
                for (int i = 0; i < images.length; i++) {
                    ImageView imageView = new ImageView(mContext);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    TaImageLoader.load2(mContext, images[i], imageView);
                    // The lambda can only capture an effectively final value, so the loop index is
                    // copied here.
                    int finalI = i;
                    imageView.setOnClickListener(v -> {
                        Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                        // Each thumbnail opens the picture browser with the whole URL array and
                        // its own index, so the browser can page through all the images.
                        intent.putExtra("images", images);
                        intent.putExtra("position", finalI);
                        mContext.startActivity(intent);
                    });
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                    // The gap between thumbnails is a raw 5 pixels and is not part of the size
                    // calculation above.
                    layoutParams.rightMargin = 5;
                    linearLayout.addView(imageView, layoutParams);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = TrusperUtils.dip2px(mContext, 5);
                actionLayout.addView(linearLayout, layoutParams);
            }
            return linearLayout;
        }

        /**
         * Linear search that returns the first completed action whose action id matches, or null.
         */
        public JourneyCompletedActionData getCompletedActionData(int actionId) {
            JourneyCompletedActionData result = null;
            if (completedActionDataList != null && !completedActionDataList.isEmpty()) {
                for (JourneyCompletedActionData data : completedActionDataList) {
                    if (data.getActionId() == actionId) {
                        result = data;
                        break;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Delegate for the summary string; its row is a bare left-aligned TextView with a minimum
     * height of 40dp.
     */
    public static class ENurseCheckupSummaryVHD extends SimpleVHDelegate {

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup viewGroup) {
            // The TextView itself is the row view, so initView can cast the content view directly.
            return new BasicViewHolder<String>(new TextView(viewGroup.getContext())) {
                TextView tv;

                @Override
                public void initView(View contentView) {
                    tv = (TextView) contentView;
                    tv.setGravity(Gravity.LEFT);
                    tv.setMinHeight(TrusperUtils.dip2px(getContext(), 40));
                }

                @Override
                public void setData(String data) {
                    super.setData(data);
                    // The summary may contain newlines, which the TextView shows as separate
                    // lines.
                    tv.setText(data);
                }
            };
        }
    }
}
