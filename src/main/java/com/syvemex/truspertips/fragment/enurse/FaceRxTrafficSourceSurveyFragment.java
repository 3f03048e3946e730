/*
 * Runs a "how did you hear about us" survey. It loads a map from category to answer options from
 * the server, and uses a bundled JSON resource if that map comes back empty. The categories fill a
 * spinner-like picker. Picking one shows either checkboxes for its options, a free-text box for
 * the "Other" category, or nothing, in which case the category itself is the answer. Every
 * checkbox change, text edit or category change recomputes the answers to enable or disable Next.
 * Pressing Next joins the answers, reports them to analytics (and stores them locally before
 * purchase), then closes the screen.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.network.converter.TrafficSourceMapResponse;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.SpinnerLikeViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FaceRxTrafficSourceSurveyFragment extends BasicFragment {

    /**
     * Compared case-insensitively with the chosen category. The free-text box appears only when
     * that category has no option list.
     */
    private static final String otherLabel = "Other";

    protected View contentLayout;
    protected TextView titleView;
    protected TextView descView;
    protected TextView categoryView;
    protected SpinnerLikeViewHolder spinnerVH;
    protected LinearLayout choiceLayout;
    protected ViewHolderContainerWrapper<ChoiceViewHolder> choiceVHs;
    protected EditText editOther;

    protected View bottomLayout;
    protected View previousButton;
    protected TextView nextButton;


    /**
     * Insertion-ordered, so the picker lists categories in the order the server map or default
     * JSON supplied them.
     */
    protected LinkedHashMap<String, List<String>> trafficSources = new LinkedHashMap<>();
    private boolean pre;
    private boolean firstTimeBuying;
    private boolean renew;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_traffic_source_survey_layout, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        contentLayout = findViewById(R.id.content_layout);
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        categoryView = findViewById(R.id.category);
        spinnerVH = new SpinnerLikeViewHolder(categoryView);
        choiceLayout = findViewById(R.id.choice_layout);
        choiceVHs = new ViewHolderContainerWrapper<>(choiceLayout);
        editOther = findViewById(R.id.edit);

        bottomLayout = findViewById(R.id.bottom_layout);
        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
    }

    /**
     * Hides or shows both the base class's bottom back button and this layout's previous button.
     * The null check allows layouts without a previous button.
     */
    protected void setBackButtonVisible(boolean show) {
        setBottomBackButtonVisible(show);
        if (previousButton != null) {
            previousButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initData() {
        setBackButtonVisible(false);
        setTitleBarVisible(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pre = bundle.getBoolean("pre");
            renew = bundle.getBoolean("renew");
        }
        // Decides the analytics "Type" value and whether the returning-customer title is shown.
        firstTimeBuying = TaUserPreference.getInstance(getContext()).isFirstTimeBuying();
        if (renew) {// 在续方的时候，强制修改为老用户问卷
            firstTimeBuying = false;
        }
        if (!firstTimeBuying) {
            titleView.setText("What convinced you to buy from Musely again?");
        }
        // The progress indicator shown here is dismissed in the request's onFinish callback.
        TrusperUtils.showEmptyProgress(getContext());
        getAllReferChannels();
    }

    protected void initChannels(String channel) {
        // Both answer areas are hidden first, so only the one the new category needs becomes
        // visible again.
        choiceLayout.setVisibility(View.GONE);
        editOther.setVisibility(View.GONE);
        if (trafficSources != null && !trafficSources.isEmpty()) {
            List<String> labels = trafficSources.get(channel);
            // A category with no options and a name other than "Other" shows neither area.
            // getSelectedAnswers then returns the category name as the answer.
            if (labels == null || labels.isEmpty()) {
                if (otherLabel.equalsIgnoreCase(channel)) {
                    editOther.setVisibility(View.VISIBLE);
                }
            } else {
                // Old checkboxes are removed only when new ones are built. When they are left
                // behind, choiceLayout is hidden, so getSelectedAnswers ignores them.
                choiceVHs.clear();
                for (int i = 0, size = labels.size(); i < size; i++) {
                    ChoiceViewHolder viewHolder = new ChoiceViewHolder(getContext());
                    viewHolder.setLabel(labels.get(i));
                    choiceVHs.add(viewHolder);
                }
                choiceLayout.setVisibility(View.VISIBLE);
            }
        }
        // The answer set depends on the category, so Next must be re-evaluated. For example, a
        // category without options enables it immediately.
        refreshButton();
    }

    protected void getAllReferChannels() {
        HashMap<String, String> params = new HashMap<>();
        // The server picks the option set by visit kind: renewal or new prescription.
        params.put("type", renew ? "RX_RENEW" : "RX_NEW");
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .getAllReferChannelsMap(params)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object object) {
                        // The result is accepted only if it is a Map; its entries are copied in
                        // without type checks and replace any earlier data.
                        if (object instanceof Map) {
                            Map map = (Map) object;
                            trafficSources.clear();
                            trafficSources.putAll(map);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object object) {
                        TrusperUtils.dismissProgress();

                        // An empty map, after either a failed request or an empty reply, falls
                        // back to the bundled default JSON.
                        if (trafficSources.isEmpty()) {
                            // 解析兜底的数据
                            String json = FaceRxTrafficSourceSurveyFragment.this.getString(R.string.appconfig_defaultvalue_rx_traffic_source_map_defaults);

                            LinkedHashMap<String, List<String>> defaultTrafficSources = null;
                            try {
                                defaultTrafficSources = TrafficSourceMapResponse.convertFromJSONArray(new JSONArray(json));
                                if (defaultTrafficSources != null && !defaultTrafficSources.isEmpty()) {
                                    trafficSources.putAll(defaultTrafficSources);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        List<String> categories = new ArrayList<>(trafficSources.keySet());
                        spinnerVH.setDatas(categories);
                    }
                });
    }

    @Override
    protected void setEvent() {
        // A tap anywhere outside the picker closes an open dropdown.
        rootView.setOnClickListener(v -> {
            if (spinnerVH.isShowing()) {
                spinnerVH.setVisible(false);
            }
        });
        categoryView.setOnClickListener(v -> spinnerVH.toggle());
        spinnerVH.setOnItemClickListener((itemView, position) -> {
            String data = spinnerVH.adapter.getItemData(position);
            categoryView.setText(data);
            spinnerVH.setVisible(false);
            // Storing the category text in categoryView matters because getSelectedAnswers reads
            // the category back from that view.
            initChannels(data);
        });


        // 在这里定义一个返回键处理的逻辑
        previousButton.setOnClickListener(v -> {
            finishInstantly();
        });

        if (nextButton != null) {
            nextButton.setOnClickListener(v -> {
                List<String> selectedAnswers = getSelectedAnswers();
                // Multiple answers are sent as one string, for example ["Friend", "Instagram"]
                // becomes "Friend|Instagram".
                String join = TextUtils.join("|", selectedAnswers);
                log(join);
            });
        }

        editOther.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the "Other" box can change whether any answer exists, so Next is
                // re-evaluated after every edit.
                refreshButton();
            }
        });
    }

    private void log(String log) {
        LogUtils.d(TAG, "Source: " + log);
        TrusperUtils.showDebugToast(log);
        // The joined answer is also set as a user property, so later events carry it.
        GlobalAnalytics.getInstance().setUserProperties("TRAFFIC_SOURCE_SURVEY", log);

        Map<String, String> map = new HashMap<>();
        map.put("Source", log);
        map.put("Type", firstTimeBuying ? "First time" : "Returning");
        map.put("Category", categoryView.getText().toString());

        // Pre-purchase surveys are saved locally and logged as a separate event. Other surveys are
        // logged as either a renewal (extension) survey or a regular one.
        if (!pre) {
            if (renew) {
                GlobalAnalytics.getInstance().log("EXTENSION_TRAFFIC_SURVEY", map);
            } else {
                GlobalAnalytics.getInstance().log("TRAFFIC_SOURCE_SURVEY", map);
            }
        } else {
            TaUserPreference.getInstance(getContext()).saveLocalTrafficSourceSurvey(log);
            GlobalAnalytics.getInstance().log("PRE_PURCHASE_TRAFFIC_SOURCE_SURVEY", map);
        }
        finishInstantly();
    }

    /**
     * Next is enabled only while at least one answer exists.
     */
    protected void refreshButton() {
        nextButton.setEnabled(getSelectedAnswers().size() > 0);
    }

    protected List<String> getSelectedAnswers() {
        List<String> answers = new ArrayList<>();
        String category = categoryView.getText().toString();
        // No category picked yet means no answers, which keeps Next disabled.
        if (TextUtils.isEmpty(category)) {
            return answers;
        }

        // Visibility decides the answer source. Visible checkboxes give their checked labels in
        // display order, and a visible "Other" box gives its trimmed non-empty text. Otherwise the
        // category name itself is the single answer.
        if (choiceLayout.getVisibility() == View.VISIBLE) {
            for (ChoiceViewHolder viewHolder : choiceVHs) {
                if (viewHolder.isSelected()) {
                    answers.add(viewHolder.getLabel());
                }
            }
        } else {
            if (editOther.getVisibility() == View.VISIBLE) {
                String value = editOther.getText().toString().trim();
                if (!TextUtils.isEmpty(value)) {
                    answers.add(value);
                }
            } else {
                answers.add(category);
            }
        }
        return answers;
    }


    /**
     * An inner (non-static) class, so each checkbox listener can call the fragment's
     * refreshButton.
     */
    public class ChoiceViewHolder extends BasicViewHolder<String> {
        public CheckBox checkBox;

        public ChoiceViewHolder(Context context) {
            // Inflated without a parent view, so no layout params come from the XML root; initView
            // sets them explicitly.
            this(LayoutInflater.from(context).inflate(R.layout.layout_face_rx_question_item, null));
        }

        public ChoiceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full-width rows with a 10dp bottom gap between stacked options.
            params.bottomMargin = TrusperUtils.dip2px(mContext, 10);
            itemView.setLayoutParams(params);
            itemView.setTag(this);

            checkBox = itemView.findViewById(R.id.check);
            checkBox.setTag(this);
            checkBox.setButtonDrawable(R.drawable.selector_checkbox_bg_pink);


            // Each check or uncheck recomputes whether Next should be enabled.
            checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                refreshButton();
            });
        }

        public void setLabel(CharSequence label) {
            checkBox.setText(label);
        }

        /**
         * The label is stored only as the checkbox text, and this text is what gets reported as
         * the answer.
         */
        public String getLabel() {
            return checkBox.getText().toString();
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        public boolean isSelected() {
            return checkBox.isChecked();
        }
    }
}
