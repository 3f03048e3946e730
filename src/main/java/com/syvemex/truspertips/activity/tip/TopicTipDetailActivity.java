/*
 * Deprecated screen that shows a topic's tips in three pages under a tab indicator, with a back
 * button and a search shortcut. initData reads the topic id and title from the launching intent
 * and logs a view event. It then fills the pager with three TopicTipFragment instances, one per
 * index, each given the topic title. Selecting a page scrolls that page's list back to the top and
 * lets the fragment log its own event. The search button opens SearchTipActivity for this topic.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.search.SearchTipActivity;
import com.syvemex.truspertips.adpater.tip.TopicTipAdapter;
import com.syvemex.truspertips.deprecated.TopicTipFragment;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.pagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Topic Tip详情
 *
 */
@Deprecated
public class TopicTipDetailActivity extends BasicActivity implements View.OnClickListener {

    private String title = "";
    private TextView titleTv;
    private ImageButton leftBt;
    private ImageButton rightBt;

    private TabPageIndicator tabPageIndicator;

    private TopicTipAdapter tipAdapter;
    private ViewPager viewPager;

    /**
     * Read from the intent with getIntExtra and a default of 0, but stored and forwarded to search
     * as a long.
     */
    public long tipId;

    private List<TopicTipFragment> fragmets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate because initView looks up views in it.
        setContentView(R.layout.activity_topic_tip);

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        titleTv = (TextView) findViewById(R.id.comment_title_text);
        leftBt = (ImageButton) findViewById(R.id.comment_title_left);
        rightBt = (ImageButton) findViewById(R.id.comment_title_right);
        leftBt.setImageBitmap(BitmapFactory
                .decodeResource(getContext().getResources(),
                        R.drawable.top_bar_back_arrow_white));
        rightBt.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.magnify_glass_gray_icon));

        tabPageIndicator = (TabPageIndicator) findViewById(R.id.topic_tips_tab);
        viewPager = (ViewPager) findViewById(R.id.topic_tips_viewpager);

    }

    @Override
    protected void initData() {
        tipId = getIntent().getIntExtra("tipId", 0);
        title = getIntent().getStringExtra("title");

        Map<String, String> map = new HashMap<>();
        // Analytics records the id only when it is positive; zero or a negative id is logged as
        // "0".
        if (tipId > 0) {
            map.put("Topic ID", "" + tipId);
        } else {
            map.put("Topic ID", "0");
        }
        map.put("List", "Explore");
        map.put("Current Page", "0");
        GlobalAnalytics.getInstance().log("VIEW_TIP_TOPIC_FEED", map);

        titleTv.setText(title.toUpperCase());

        tipAdapter = new TopicTipAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tipAdapter);
        tabPageIndicator.setViewPager(viewPager);
        // One fragment for each index from 0 to 2, each told the parent topic name. After the
        // adapter receives the list, both the adapter and the indicator are notified so the tabs
        // match the pages.
        fragmets = new ArrayList<>(3);
        for (int i = 0; i < 3; i++) {
            TopicTipFragment tipFragment = TopicTipFragment.newInstance(i);
            tipFragment.setParentTopicName(title);
            fragmets.add(tipFragment);
        }
        tipAdapter.setValue(fragmets);
        tipAdapter.notifyDataSetChanged();
        tabPageIndicator.notifyDataSetChanged();
        // A limit of 3 keeps all three pages alive while the user switches tabs, so the fragments
        // in fragmets keep their lists.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void setEvent() {
        leftBt.setOnClickListener(this);
        rightBt.setOnClickListener(this);
        tabPageIndicator.setOnPageChangeListener(pageChangeListener);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // A page whose list has not been created yet is skipped entirely, including the log
            // call.
            if (fragmets.get(position).xListView != null) {
                fragmets.get(position).xListView.smoothScrollToPosition(0);
                fragmets.get(position).logEvent();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    @Override
    public void onClick(View v) {

        // Back closes this screen. Search opens SearchTipActivity tagged as coming from the topic
        // feed, passing this topic id and the search launch type.
        if (v == leftBt) {
            finish();
        }

        if (v == rightBt) {
            Intent i = new Intent();
            i.setClass(this.getContext(), SearchTipActivity.class);
            i.putExtra("from", "Topic Feed");
            i.putExtra("topicId", tipId);
            i.putExtra(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_SEARCH);
            startActivity(i);
        }

    }

    @Override
    protected Activity getActivity() {
        return TopicTipDetailActivity.this;
    }

    @Override
    protected Context getContext() {
        return TopicTipDetailActivity.this;
    }

}
