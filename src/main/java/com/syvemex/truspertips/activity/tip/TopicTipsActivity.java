/*
 * Shows the tips for one topic, or for one habit tag in habit mode, under a collapsible header
 * that holds a horizontal strip of related topics and, when a product category mapping exists, a
 * Tips/Products tab bar. onCreate reads the intent extras, then initView looks up the views, fills
 * the strip and puts the tip fragment in the content area. initData sets the title, decides
 * whether the tab bar shows and builds the product fragment. setEvent wires the back button, tab
 * switching and keyboard search. initView must run before initData and setEvent, because both use
 * views it looks up. The public header methods and fields let other code slide the header by
 * changing its top margin.
 */
package com.syvemex.truspertips.activity.tip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.HabitTagData;
import com.syvemex.truspertips.db.manager.HabitTagDBManager;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.fragment.TopicProductFragmentNew;
import com.syvemex.truspertips.fragment.TopicTipFragmentNew;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.CustomHorizontalScrollView;
import com.syvemex.truspertips.widget.EditTextDel;
import com.syvemex.truspertips.widget.basic.BasicTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicTipsActivity extends BasicActivity implements View.OnClickListener {

    private RelativeLayout titleBar;
    private TextView titleTv;
    private ImageButton leftBt, rightBt;
    /**
     * Public so that code outside the activity can reach the search box directly.
     */
    public EditTextDel editText;
    private LinearLayout contentLayout;
    private View tabBar, underlineView;
    private RadioButton tipsBtn, productsBtn;
    private RadioGroup radioGroup;
    private TopicTipFragmentNew topicTipFragment;
    private TopicProductFragmentNew topicProductFragment;
    private InputMethodManager imm;
    /**
     * Mirrors the search box text. The text watcher rewrites it after every edit.
     */
    public String queryString;
    private int type;
    private String topicName;
    public int topicId;
    /**
     * Built only when a "topics" list arrives in the intent, and stays null otherwise.
     */
    public List<Integer> topicIds;
    private boolean habitTagMode;
    private List<TopicModel> topicModels;
    /**
     * The tab index is 0 for Tips and 1 for Products. lastTabPosition keeps the previous index so
     * the underline can animate from the old tab to the new one.
     */
    private int tabPostion = 0;
    private int lastTabPosition = 0;
    /**
     * Maps topic id strings to arrays of category ids. It stays null in habit mode or when the
     * config string fails to parse.
     */
    private JSONObject mpTopicMapJSONObject;
    public CustomHorizontalScrollView horizontalScrollView;
    private LinearLayout topicListLayout;
    private View headerView;
    /**
     * transY is the header's top-margin offset, held between -headerViewHeight (fully hidden) and
     * 0 (fully shown).
     */
    public int headerViewHeight, transY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every extra has a default, so a bare intent gives topic mode, type 0 and topicId -1.
        habitTagMode = getIntent().getBooleanExtra("habit", false);
        type = getIntent().getIntExtra("type", 0);
        topicId = getIntent().getIntExtra("topicId", -1);
        topicName = getIntent().getStringExtra("topicName");
        // When the extra is absent this is null, and initHeaderView later loads the strip topics
        // from the database instead.
        topicModels = (ArrayList<TopicModel>) getIntent().getSerializableExtra("topics");
        if (topicModels != null) {
            topicIds = new ArrayList<>();
            for (TopicModel model : topicModels) {
                topicIds.add(model.getTopicID());
            }
        }
        // With no name passed, the title falls back to the stored short name for topicId.
        if (TextUtils.isEmpty(topicName)) {
            topicName = TopicDBManager.getInstance().getTopicByID(topicId).getShortName(true);
        }
        // The layout is set and the extras are already read before super.onCreate, so they are in
        // place for anything that runs during it.
        setContentView(R.layout.activity_topic_tips);
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up the views, fills the topic strip, and puts the tip fragment in the content area as
     * the first screen.
     */
    @Override
    protected void initView() {
        titleBar = (RelativeLayout) findViewById(R.id.titleBar);
        titleTv = (TextView) findViewById(R.id.comment_title_text);
        leftBt = (ImageButton) findViewById(R.id.comment_title_left);
        rightBt = (ImageButton) findViewById(R.id.comment_title_right);
        rightBt.setVisibility(View.GONE);
        editText = (EditTextDel) findViewById(R.id.input_edit);
        editText.setHintText("Search by keyword");
        contentLayout = (LinearLayout) findViewById(R.id.tips_fragment_layout);
        headerView = findViewById(R.id.headerView);
        tabBar = headerView.findViewById(R.id.tab_bar);
        radioGroup = (RadioGroup) headerView.findViewById(R.id.radioGroup);
        tipsBtn = (RadioButton) headerView.findViewById(R.id.tips_rb);
        productsBtn = (RadioButton) headerView.findViewById(R.id.product_rb);
        underlineView = headerView.findViewById(R.id.under_line);
        horizontalScrollView = (CustomHorizontalScrollView) findViewById(R.id.horizontal_scrollView);
        horizontalScrollView.setBackgroundColor(Color.WHITE);
        topicListLayout = (LinearLayout) findViewById(R.id.topic_layout);
        initHeaderView();
        // The fragment gets argument 1 in habit mode and 0 otherwise. It is also the fragment the
        // Tips tab restores later.
        topicTipFragment = TopicTipFragmentNew.newInstance(habitTagMode ? 1 : 0);
        topicTipFragment.setParentTopicName(topicName);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.tips_fragment_layout, topicTipFragment);
        transaction.commit();
        hideSoftKeyboard();
    }

    /**
     * Adds one cell per related topic or habit tag to the horizontal strip. Tapping a cell opens
     * another TopicTipsActivity for that item.
     */
    private void initHeaderView() {
        // Habit branch: a positive topicId that is not the root health tag's id leaves the strip
        // empty. Because this branch returns at its end, the scroll analytics listener is never
        // set in habit mode.
        if (habitTagMode) {
            HabitTagData data = HabitTagDBManager.getHealthHabitTagData();
            if (data != null) {
                if (topicId > 0) {
                    if (topicId != data.getId()) {
                        return;
                    }
                }
                List<HabitTagData> dataList = data.getChildren();
                if (dataList != null && dataList.size() > 0) {
                    for (final HabitTagData tagData : dataList) {
                        View view = LayoutInflater.from(this)
                                .inflate(R.layout.topic_cell_layout2, null);
                        ImageView icon = (ImageView) view.findViewById(R.id.topic_image);
                        BasicTextView topicName = (BasicTextView) view.findViewById(R.id.topic_name);
                        TaImageLoader.load2(icon.getContext(), tagData.getImageUrl(), icon, TaImageLoader.getHeaderOptions());
                        topicName.setText(tagData.getName());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), TopicTipsActivity.class);
                                intent.putExtra("habit", true);
                                // The child screen keeps habit mode and uses the tag's id and name
                                // as its topic.
                                intent.putExtra("topicId", tagData.getId());
                                intent.putExtra("topicName", tagData.getName());
                                startActivity(intent);
                            }
                        });
                        topicListLayout.addView(view);
                    }
                }
            }
            return;
        }
        if (topicModels == null) {
            // Asks the database for topics by type + 1 and topicId. For example, type 0 and
            // topicId 7 give getParentTopic(1, 7).
            topicModels = TopicDBManager.getInstance().getParentTopic(type + 1, topicId);
        }
        if (topicModels != null && topicModels.size() > 0) {
            for (final TopicModel topicModel : topicModels) {
                // Skips any entry whose short name is exactly "All", so it gets no cell.
                if ("All".equals(topicModel.getShoreName())) {
                    continue;
                }
                View view = LayoutInflater.from(this).inflate(R.layout.topic_cell_layout2, null);
                ImageView icon = (ImageView) view.findViewById(R.id.topic_image);
                BasicTextView topicName = (BasicTextView) view.findViewById(R.id.topic_name);
                TaImageLoader.load2(icon.getContext(), topicModel.getThumbnailURL(), icon, TaImageLoader.getHeaderOptions());
                // The cell shows getShortName(true), while the click below passes
                // getShortName(false) as the next screen's title.
                topicName.setText(topicModel.getShortName(true));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), TopicTipsActivity.class);
                        intent.putExtra("type", topicModel.getTopicType());
                        intent.putExtra("topicId", topicModel.getTopicID());
                        intent.putExtra("topicName", topicModel.getShortName(false));
                        startActivity(intent);
                    }
                });
                topicListLayout.addView(view);
            }
        }
        // The loop's local topicName is out of scope here, so the analytics event records the
        // activity's topicName field and topicId each time a scroll finishes.
        horizontalScrollView.setScrollViewListener(new CustomHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
            }

            @Override
            public void onScrollFinished() {
                Map<String, String> params = new HashMap<>();
                params.put("From", topicName);
                params.put("Topic ID", String.valueOf(topicId));
                GlobalAnalytics.getInstance().log("SCROLL_TIP_TOPIC", params);
            }
        });
    }

    /**
     * Sets the title and keyboard service and measures the header. It then decides whether the tab
     * bar shows and whether a product fragment exists.
     */
    @Override
    protected void initData() {
        titleTv.setText(topicName);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        headerViewHeight = TrusperUtils.getViewHeight(headerView);
        if (habitTagMode) {
            // In habit mode the tab bar is hidden and topicProductFragment stays null.
            tabBar.setVisibility(View.GONE);
            return;
        }
        String topicMap = AppConfigHelper.getMPTopicMap(getContext());
        try {
            // A parse failure leaves the map null, so getTopicMapValue returns null and the tab
            // bar is hidden below.
            mpTopicMapJSONObject = new JSONObject(topicMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String categoryIds = getTopicMapValue(String.valueOf(topicId));
        if (!TextUtils.isEmpty(categoryIds)) {
            // The tab shows only when the experiment flag is on and the title differs from the
            // hide_product_tab_topics string. For example, map {"12":[3,4]} with topicId 12 yields
            // "3,4" and a product fragment. That fragment is built whenever ids exist, even if the
            // tab stays hidden.
            if (ExperimentAssignments.isMPEnabled() && !getString(R.string.hide_product_tab_topics).equals(topicName)) {
                tabBar.setVisibility(View.VISIBLE);
            } else {
                tabBar.setVisibility(View.GONE);
            }
            topicProductFragment = TopicProductFragmentNew.newInstance();
            topicProductFragment.setCategoryIds(categoryIds);
        } else {
            tabBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void setEvent() {
        leftBt.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each check swaps the matching fragment into the same container, so only one
                // tab's fragment is attached at a time.
                if (tipsBtn.isChecked()) {
                    tabPostion = 0;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.tips_fragment_layout, topicTipFragment)
                            .commit();
                } else if (productsBtn.isChecked()) {
                    tabPostion = 1;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.tips_fragment_layout, topicProductFragment)
                            .commit();
                }
                // The underline slides by whole tab widths. With a width of 180 px, going from
                // Tips to Products animates translationX from 0 to 180, and going back animates it
                // from 180 to 0.
                ObjectAnimator oa = ObjectAnimator.ofFloat(underlineView, "translationX",
                        lastTabPosition * underlineView.getWidth(), tabPostion * underlineView.getWidth());
                oa.setDuration(200);
                oa.start();
                // Saved so the next switch starts its animation from where this one ended.
                lastTabPosition = tabPostion;
            }
        });
        editText.setOnKeyListener(keyListener);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This keeps queryString equal to the box contents, which the Enter handler
                // checks.
                queryString = editable.toString();
            }
        });
    }

    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-up events are handled. Enter with non-empty text is consumed by returning
            // true, and every other key returns false so normal editing goes on.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                String search = editText.getText().toString();
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && !TextUtils.isEmpty(search)) {
                    // The keyboard is hidden before searching, using the window token of the view
                    // that got the key.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // The search restarts at page 0 on whichever fragment the checked tab shows.
                    // If the Tips button is not checked, the product fragment is used.
                    if (!TextUtils.isEmpty(queryString)) {
                        if (tipsBtn.isChecked()) {
                            topicTipFragment.currentPage = 0;
                            topicTipFragment.searchValue();
                        } else {
                            topicProductFragment.page = 0;
                            topicProductFragment.search();
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        // The only click routed here is the left title button, which closes the screen.
        if (v == leftBt) {
            finish();
        }
    }

    /**
     * Turns the JSON array stored under key into a comma-separated string by removing its
     * brackets. For example, [3,4] becomes "3,4", while string elements keep their quotes, so
     * ["a"] gives "a" wrapped in quotes. A missing or null key, an empty array, or a value that is
     * not an array all give null.
     */
    private String getTopicMapValue(String key) {
        if (mpTopicMapJSONObject != null && !mpTopicMapJSONObject.isNull(key)) {
            try {
                JSONArray jsonArray = mpTopicMapJSONObject.getJSONArray(key);
                if (jsonArray.length() > 0) {
                    return jsonArray.toString().replace("[", "").replace("]", "");
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Moves the header by a scroll delta. It is ignored when transY already sits outside
     * [-headerViewHeight, 0]. For example, with height 300: transY 0 and delta 120 give -120, then
     * delta 250 gives -370, which is clamped to -300.
     */
    public void setHeaderMovement(int translateY) {
        System.out.println("translateY = " + translateY);
        System.out.println("transY = " + transY);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        if (transY > 0 || (-transY) > headerViewHeight) {
            return;
        }
        transY = transY - translateY;
        System.out.println("transY+++++ = " + transY);
        if (transY > 0) {
            transY = 0;
        }
        if ((-transY) > headerViewHeight) {
            transY = -headerViewHeight;
        }
        // The header's own params are changed in place, so the content layout has to be asked to
        // lay out again for the move to show.
        layoutParams.topMargin = transY;
        contentLayout.requestLayout();
    }

    /**
     * Animates the top margin from 0 to minus the current height over 500 ms. Nothing happens
     * before layout (height 0) or unless the header is fully shown (margin 0). transY is left
     * unchanged.
     */
    public void hideHeader() {
        headerViewHeight = headerView.getHeight();
        if (headerViewHeight == 0) return;
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        if (lp.topMargin != 0) return;
        ValueAnimator va = ValueAnimator.ofFloat(lp.topMargin, -headerViewHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.topMargin = ((Float) animation.getAnimatedValue()).intValue();
                contentLayout.requestLayout();
            }
        });
        va.setDuration(500).start();
    }

    /**
     * The reverse of hideHeader. It animates the margin back to 0 only when the header is fully
     * hidden, meaning its margin equals minus the current height.
     */
    public void showHeader() {
        headerViewHeight = headerView.getHeight();
        if (headerViewHeight == 0) return;
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        if (lp.topMargin != -headerViewHeight) return;
        ValueAnimator va = ValueAnimator.ofFloat(lp.topMargin, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.topMargin = ((Float) animation.getAnimatedValue()).intValue();
                contentLayout.requestLayout();
            }
        });
        va.setDuration(500).start();
    }
}
