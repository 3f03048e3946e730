/*
 * Shows a survey asking how the user came to buy, with one expandable category per traffic-source
 * channel. initData reads the arguments and starts getAllReferChannels. Its callback fills
 * trafficSources from the server or, if the list is still empty, from a JSON default string
 * resource, then builds one ChannelViewHolder per category through initChannels. Each holder calls
 * refreshFrom on any tap, tick or text change; refreshFrom makes that holder current, expands it,
 * collapses the rest and updates the next button. Tapping next joins the current holder's answers
 * with "|", and log stores, reports and tracks them before closing the screen.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.TrafficSourceChannel;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.network.converter.TrafficSourceMapResponse;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class FaceRxTrafficSourceSurveyV3Fragment extends BasicFragment {
    protected View contentLayout, bottomLayout, previousButton;
    protected TextView titleView, descView, nextButton;

    protected LinearLayout choiceLayout;
    /**
     * One holder per entry of trafficSources, in the same order; initChannels clears and rebuilds
     * it.
     */
    protected ViewHolderContainerWrapper<ChannelViewHolder> choiceVHs;

    /**
     * Written by the network callback, either from the response or from the bundled defaults, and
     * read by initChannels to build the holders.
     */
    protected List<TrafficSourceChannel> trafficSources = new ArrayList<>();

    /**
     * The holder the user last interacted with, and the only source of answers. It stays null
     * until a category is touched, so getSelectedAnswers returns an empty list and next stays
     * disabled.
     */
    protected ChannelViewHolder channelViewHolder;

    /**
     * Visit ids from the arguments, separated by commas or plus signs; reportVisitReferChannels
     * rewrites and splits it.
     */
    protected String visitIdsStr;

    @Deprecated
    private boolean pre, renew, firstTimeBuying;
    @Deprecated
    protected List<String> orderNos = new ArrayList<>();

    @Override
    protected void initView() {
        contentLayout = findViewById(R.id.content_layout);
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        choiceLayout = (LinearLayout) findViewById(R.id.choice_layout);
        choiceVHs = new ViewHolderContainerWrapper<>(choiceLayout);
        bottomLayout = findViewById(R.id.bottom_layout);
        previousButton = findViewById(R.id.previous);
        nextButton = (TextView) findViewById(R.id.next);
    }

    /**
     * Toggles both the base class's bottom back button and this layout's previous button; the
     * latter is null-checked because the layout may not contain it.
     */
    protected void setBackButtonVisible(boolean visible) {
        setBottomBackButtonVisible(visible);
        if (previousButton != null) {
            previousButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initData() {
        setBackButtonVisible(false);
        setTitleBarVisible(false);

        Bundle args = getArguments();
        if (args != null) {
            pre = args.getBoolean("pre");
            renew = args.getBoolean("renew");
            visitIdsStr = args.getString("visitIdsStr");
            // The argument list replaces orderNos only when it is non-empty, so a missing or empty
            // list keeps the initial empty list.
            ArrayList<String> list = (ArrayList<String>) args.getSerializable("orderNos");
            if (list != null && !list.isEmpty()) {
                orderNos.clear();
                orderNos.addAll(list);
            }
        }

        firstTimeBuying = TaUserPreference.getInstance(getContext()).isFirstTimeBuying();
        // A renewal never counts as a first purchase, whatever the stored preference says; the
        // returning-buyer title and the "Returning" analytics Type both follow from this.
        if (renew) {
            firstTimeBuying = false;
        }

        if (!firstTimeBuying) {
            titleView.setText("What convinced you to buy from Musely again?");
        }

        // Overrides the argument flags: pre ends up true and renew false. As a result, log takes
        // the pre-purchase branch and getAllReferChannels requests RX_NEW. This runs after
        // firstTimeBuying is computed, so that step still sees renew as passed in the arguments.
        if (true) {
            pre = true;
            renew = false;
        }

        // The progress shown here is dismissed in the callback's onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        getAllReferChannels();
    }

    protected void initChannels() {
        // Removes the previous holders so that a repeated call does not duplicate categories.
        choiceVHs.clear();
        if (trafficSources != null && !trafficSources.isEmpty()) {
            for (int i = 0; i < trafficSources.size(); i++) {
                ChannelViewHolder vh = new ChannelViewHolder(getContext());
                // Back-reference that notifyRefreshUI checks and uses to call refreshFrom.
                vh.obj = this;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.itemView.getLayoutParams();
                // Edits the inflated item's existing LinearLayout params in place, setting 20dp
                // side margins and a 10dp bottom margin.
                params.leftMargin = params.rightMargin = TrusperUtils.dip2px(getContext(), 20);
                params.bottomMargin = TrusperUtils.dip2px(getContext(), 10);
                vh.setData(trafficSources.get(i), i);
                choiceVHs.add(vh);
            }
        }

        // Sets next's enabled state from the current holder's answers; with no current holder it
        // is disabled.
        refreshButton();
    }

    protected void getAllReferChannels() {
        HashMap<String, String> params = new HashMap<>();
        // The type value selects new-purchase or renewal channels.
        params.put("type", renew ? "RX_RENEW" : "RX_NEW");
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .getAllReferChannelsV3(params)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        // Only a List result replaces trafficSources; anything else leaves the
                        // list as it was, and an empty list triggers the fallback in onFinish.
                        if (obj instanceof List) {
                            List<TrafficSourceChannel> list = (List<TrafficSourceChannel>) obj;
                            trafficSources.clear();
                            trafficSources.addAll(list);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        TrusperUtils.dismissProgress();
                        // However onSucceed went, an empty list here switches to the categories in
                        // the default string resource.
                        if (trafficSources.isEmpty()) {
                            /*fall back to the bundled default channels*/
                            String defaultContent = FaceRxTrafficSourceSurveyV3Fragment.this.getString(R.string.appconfig_defaultvalue_rx_traffic_source_map_defaults);
                            try {
                                JSONArray array = new JSONArray(defaultContent);
                                // The resource holds a JSON array that the converter turns into a
                                // category-to-channels map. Iterating the LinkedHashMap keeps the
                                // order in which the converter inserted the categories.
                                LinkedHashMap<String, List<String>> map = TrafficSourceMapResponse.convertFromJSONArray(array);
                                if (map != null && !map.isEmpty()) {
                                    Set<String> categories = map.keySet();
                                    for (String category : categories) {
                                        TrafficSourceChannel trafficSourceChannel = new TrafficSourceChannel();
                                        trafficSourceChannel.setCategory(category);
                                        trafficSourceChannel.setChannels(map.get(category));
                                        trafficSources.add(trafficSourceChannel);
                                    }
                                }
                            } catch (JSONException e) {
                                // On a parse error trafficSources stays empty, so initChannels
                                // below builds no holders and next stays disabled.
                                e.printStackTrace();
                            }
                        }
                        // Runs on both the server and fallback paths, after the progress is
                        // dismissed.
                        initChannels();
                    }
                });
    }

    @Override
    protected void setEvent() {
        // Leaves without recording any answer.
        previousButton.setOnClickListener(v -> finishInstantly());
        if (nextButton != null) {
            nextButton.setOnClickListener(v -> {
                // next is enabled only with at least one answer (see refreshButton). For example,
                // ticking A and B gives the answer string "A|B".
                List<String> selectedAnswers = getSelectedAnswers();
                String answerStr = TextUtils.join("|", selectedAnswers);
                log(answerStr);
            });
        }

        // Hooks registered through DebugTools: the title opens the earlier survey fragment with
        // the same arguments, and next shows the current answers in a dialog.
        DebugTools.setViewDebug(titleView, v -> {
            /*show last version*/
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxTrafficSourceSurveyFragment.class, getArguments(), 0);
        }, "Last version");

        DebugTools.setViewDebug(nextButton, v -> {
            List<String> selectedAnswers = getSelectedAnswers();
            String answerStr = TextUtils.join("|", selectedAnswers);
            TrusperUtils.showAlertDialog("Selected: " + answerStr, getContext());
        }, "Answers");
    }

    /**
     * Runs in a fixed order: user property, then an analytics map with Source, Type and optional
     * Category. The pre branch saves the answer locally, logs the pre-purchase event and reports
     * by visit ids; otherwise it logs the event for non-renewals and reports by order numbers. The
     * screen always closes at the end.
     */
    private void log(String answerStr) {
        LogUtils.d(TAG, "Source: " + answerStr);
        TrusperUtils.showDebugToast(answerStr);
        GlobalAnalytics.getInstance().setUserProperties("TRAFFIC_SOURCE_SURVEY", answerStr);
        Map<String, String> extra = new HashMap<>();
        extra.put("Source", answerStr);
        extra.put("Type", firstTimeBuying ? "First time" : "Returning");
        // Category is the current holder's displayed label, so the Other category is recorded as
        // "Other Channels".
        if (channelViewHolder != null) {
            extra.put("Category", channelViewHolder.categoryView.getText().toString());
        }
        if (pre) {
            TaUserPreference.getInstance(getContext()).saveLocalTrafficSourceSurvey(answerStr);
            GlobalAnalytics.getInstance().log("PRE_PURCHASE_TRAFFIC_SOURCE_SURVEY", extra);
            reportVisitReferChannels(answerStr);
        } else {
            // Renewals skip the analytics event but still report the answer.
            if (!renew) {
                GlobalAnalytics.getInstance().log("TRAFFIC_SOURCE_SURVEY", extra);
            }
            reportReferChannels(answerStr);
        }
        finishInstantly();
    }

    protected void refreshButton() {
        // Enabled only when the current holder yields at least one answer.
        nextButton.setEnabled(getSelectedAnswers().size() > 0);
    }

    /**
     * Returns the current holder's choices, or a fresh empty list when no holder has been touched
     * yet.
     */
    protected List<String> getSelectedAnswers() {
        List<String> choices = new ArrayList<>();
        if (channelViewHolder != null) {
            choices = channelViewHolder.getSelectedChoices();
        }
        return choices;
    }

    /**
     * Called by a holder on any interaction. It makes vh current, then highlights and expands only
     * that holder and collapses the others, so at most one category is open. A null vh only
     * refreshes the button.
     */
    protected void refreshFrom(ChannelViewHolder vh) {
        if (vh != null) {
            channelViewHolder = vh;
            for (ChannelViewHolder eachVH : choiceVHs) {
                if (vh == eachVH) {
                    eachVH.highlightCategoryView(true);
                    eachVH.showChoicesLayout(true);
                } else {
                    eachVH.highlightCategoryView(false);
                    eachVH.showChoicesLayout(false);
                }
            }
        }
        refreshButton();
    }

    /*one traffic source category with its choices*/
    public static class ChannelViewHolder extends BasicViewHolder<TrafficSourceChannel> {
        public TextView categoryView;
        public LinearLayout choicesContainer;
        /**
         * Checkboxes in display order; separator lines are added to choicesContainer only, never
         * to this list.
         */
        public List<CheckBox> checkBoxList;

        public EditText editTextView;
        /**
         * True for the Other category, whose answer comes from the free-text field instead of
         * checkboxes.
         */
        public boolean isEditChannel;

        public ChannelViewHolder(Context context) {
            // Inflates the item layout with no parent.
            this(LayoutInflater.from(context).inflate(R.layout.layout_face_rx_traffice_channel_item, null));
        }

        public ChannelViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            fixFullWidth();

            categoryView = (TextView) findViewById(R.id.category);
            choicesContainer = (LinearLayout) findViewById(R.id.choices);
            checkBoxList = new ArrayList<>();
            editTextView = (EditText) findViewById(R.id.edit);
            // A tap first makes this holder current through refreshFrom, which expands it. If it
            // was already expanded, it is then collapsed, so a second tap closes it while it stays
            // current.
            categoryView.setOnClickListener(v -> {
                /*toggle visibility*/
                boolean visible = choicesContainer.getVisibility() == View.VISIBLE;
                notifyRefreshUI();
                if (visible) {
                    showChoicesLayout(false);
                }
            });

            // Each text change makes this holder current and updates next, so the button follows
            // whether the Other field is empty.
            editTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    notifyRefreshUI();
                }
            });

        }

        /**
         * Full width with 30dp side margins for each checkbox row.
         */
        protected LinearLayout.LayoutParams createChoiceLayoutParams() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = TrusperUtils.dip2px(mContext, 30);
            return params;
        }

        protected CheckBox createChoice(CharSequence text) {
            CheckBox checkBox = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.layout_face_rx_traffic_channel_item_choice_item, null);
            checkBox.setText(text);
            // Each tick or untick makes this holder current and re-evaluates next.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                notifyRefreshUI();
            });
            LinearLayout.LayoutParams params = createChoiceLayoutParams();
            checkBox.setLayoutParams(params);
            choicesContainer.addView(checkBox);
            checkBoxList.add(checkBox);
            return checkBox;
        }

        /**
         * A 1dp divider with 20dp side margins, placed between checkbox rows.
         */
        protected View createSeparatorLine() {
            View line = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TrusperUtils.dip2px(getContext(), 1));
            line.setBackgroundColor(0xffddd6d7);
            params.leftMargin = params.rightMargin = TrusperUtils.dip2px(mContext, 20);
            line.setLayoutParams(params);
            choicesContainer.addView(line);
            return line;
        }

        public void highlightCategoryView(boolean highlight) {
            // Resets to the plain background first, then switches to the pink one only if
            // highlighted and either answered or the Other category. A current category whose
            // checkboxes are all unticked therefore stays plain.
            categoryView.setBackgroundResource(R.drawable.round_5_trans_bg_ddd6d7_stroke);
            if (highlight && (isReady() || isEditChannel)) {
                categoryView.setBackgroundResource(R.drawable.round_5_pink_bg_ddd6d7_stroke);
            }
        }

        public void showChoicesLayout(boolean show) {
            choicesContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        /**
         * Three cases: for Other, the typed text if non-empty; for a category with checkboxes, the
         * labels of the ticked ones in display order; for a category with none, the category label
         * itself. For example, a "Friends" category with no channels answers ["Friends"] as soon
         * as it is tapped.
         */
        public List<String> getSelectedChoices() {
            List<String> choices = new ArrayList<>();
            if (isEditChannel) {
                String editStr = editTextView.getText().toString();
                if (!TextUtils.isEmpty(editStr)) {
                    choices.add(editStr);
                }
            } else {
                if (!checkBoxList.isEmpty()) {
                    for (CheckBox checkBox : checkBoxList) {
                        if (checkBox.isChecked()) {
                            choices.add(checkBox.getText().toString());
                        }
                    }
                } else {
                    choices.add(categoryView.getText().toString());
                }
            }
            return choices;
        }

        protected void notifyRefreshUI() {
            // Does nothing unless obj is the survey fragment assigned in initChannels.
            if (obj instanceof FaceRxTrafficSourceSurveyV3Fragment && obj != null) {
                FaceRxTrafficSourceSurveyV3Fragment fragment = (FaceRxTrafficSourceSurveyV3Fragment) obj;
                fragment.refreshFrom(this);
            }
        }

        public boolean isReady() {
            // Always true for categories without checkboxes, since their label counts as the
            // answer.
            return !getSelectedChoices().isEmpty();
        }

        @Override
        public void setData(TrafficSourceChannel trafficSourceChannel) {
            super.setData(trafficSourceChannel);
            if (trafficSourceChannel != null) {
                String category = trafficSourceChannel.getCategory();
                // A case-insensitive match on Other turns the holder into a free-text entry
                // labelled "Other Channels".
                if ("Other".equalsIgnoreCase(category)) {
                    categoryView.setText("Other Channels");
                    isEditChannel = true;
                } else {
                    categoryView.setText(category);
                    isEditChannel = false;
                }

                List<String> subChannels = trafficSourceChannel.getChannels();
                if (isEditChannel) {
                    editTextView.setVisibility(View.VISIBLE);
                } else {
                    // Removes old checkboxes and separators so that rebinding does not duplicate
                    // them.
                    checkBoxList.clear();
                    choicesContainer.removeAllViews();
                    if (subChannels != null && !subChannels.isEmpty()) {
                        for (int i = 0; i < subChannels.size(); i++) {
                            String subStr = subChannels.get(i);
                            // Empty channel names are skipped. A separator follows every kept
                            // entry except the one at the last index; for example, ["A", "", "B"]
                            // gives A, a line, then B.
                            if (!TextUtils.isEmpty(subStr)) {
                                createChoice(subStr);
                                if (i < subChannels.size() - 1) {
                                    createSeparatorLine();
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_traffic_source_survey_layout_v3;
    }

    @Deprecated
    protected void reportReferChannels(String answerStr) {
        // Reports with the order numbers from the arguments; reached only when pre is false.
        MuselyHelper.reportReferChannel(getContext(), answerStr, orderNos, null);
    }

    /**
     * Commas become plus signs and the string is then split on plus, so "12,34+56" gives ["12",
     * "34", "56"]. The field itself is rewritten in place. With no visit ids, nothing is reported.
     */
    protected void reportVisitReferChannels(String answerStr) {
        if (!TextUtils.isEmpty(visitIdsStr)) {
            if (visitIdsStr.contains(",")) {
                visitIdsStr = visitIdsStr.replace(",", "+");
            }
            List<String> visitIds = new ArrayList<>();
            String[] visitIdStrs = visitIdsStr.split("\\+");
            if (visitIdStrs != null && visitIdStrs.length > 0) {
                visitIds.addAll(Arrays.asList(visitIdStrs));
            }
            MuselyHelper.reportReferChannelWithExtId(getContext(), answerStr, visitIds, null);
        }
    }

}
