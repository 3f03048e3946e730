/*
 * Builds a horizontally scrolling bar of topic tabs from the local topic database and app config,
 * with rows of child topics that expand and collapse, selection highlighting, and copies of the
 * selected tab pinned to the left or right edge when it scrolls off screen. initData runs in the
 * constructor. It reads the parent topics, filters and reorders them by the config's "hot" and
 * "normal" id lists, attaches child topics, and inflates one item per topic, adding a "More" tab
 * plus Featured, New and video-category entries at the front. Every item view carries a
 * TopicViewHolder tag, and onClick, setSelected and updateStickyHeader all reach topics through
 * it. If the database has no top-level topics yet, isTopicReady stays false, and a save-topic
 * broadcast received while the view is attached rebuilds the bar.
 */
package com.syvemex.truspertips.widget.custom;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.HabitTagData;
import com.syvemex.truspertips.db.manager.HabitTagDBManager;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.deprecated.SubTipsSingleLaneFragment;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.CustomHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleTipTopicLayout extends BasicDataView {
    public interface TopicClickListener {
        void onTopicClick(View topicView, TopicModel topic);
    }

    /**
     * Read only in initData to decide whether the New tab is shown. initData first runs from the
     * constructor before bindObject can be called, so this value only matters for a rebuild
     * triggered by the broadcast.
     */
    protected Object object;

    protected FrameLayout                 topicBarLayout;
    protected CustomHorizontalScrollView  horizontalScrollView;
    protected LinearLayout                topicLayout;
    protected View                        featuredView;
    protected View                        moreView;
    protected View                        newView;
    /**
     * The tab whose screen position drives the sticky copies. After a build it is the first child
     * (Featured); after that, each normal click sets it.
     */
    protected View                        selectedView;
    /**
     * The left and right sticky views are full topic items that sit in topicBarLayout on top of
     * the scroll view, not inside it.
     */
    protected View                        leftStickyView;
    protected View                        rightStickyView;
    /**
     * Cleared when the database returned no top-level topics. show() refuses to display the bar
     * while it is false, and the broadcast receiver rebuilds only in that state.
     */
    protected boolean isTopicReady = true;

    private TopicClickListener topicClickListener;

    protected int[] selectedViewLocation = new int[2];
    /**
     * The scroll offset at the last normal tab click; tapping a sticky copy scrolls back to it.
     */
    protected int originalScrollX = 0;

    public SimpleTipTopicLayout(Context context) {
        this(context, null);
    }

    public SimpleTipTopicLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setRootView(R.layout.layout_simple_tip_topic);
        // Clicks are handled by the individual topic items, which all use this view as their
        // listener.
        mRootView.setClickable(false);
        // The bar is built at construction time from local data, not through bindData.
        initData();
    }

    /**
     * Left empty because this view never takes data through the base class's bind path.
     */
    @Override
    @Deprecated
    protected void bindData(Object data) {

    }

    @Override
    protected void initView() {
        topicBarLayout = (FrameLayout) findViewById(R.id.topic_bar_layout);
        horizontalScrollView = (CustomHorizontalScrollView) findViewById(R.id.horizontal_scrollView);
        topicLayout = (LinearLayout) findViewById(R.id.topic_layout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so rebuilds from the broadcast happen
        // only while the view is on screen.
        mContext.registerReceiver(topicSaveTopic, new IntentFilter(Constants.ACTION_SAVETOPIC));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext.unregisterReceiver(topicSaveTopic);
    }

    protected void initData() {

        List<TopicModel> topicList = new ArrayList<TopicModel>();
        List<TopicModel> moreTopicList = new ArrayList<>();
        // Two separate queries feed the main tabs and the group that sits behind the "More" tab.
        List<TopicModel> dbTopicList = TopicDBManager.getInstance().getParentTopic(1, 0);
        topicList.addAll(dbTopicList);
        List<TopicModel> dbMoreTopicList = TopicDBManager.getInstance().getParentTopic(2, 0);
        moreTopicList.addAll(dbMoreTopicList);
        // Returning here creates no views at all, which leaves the sticky views and selectedView
        // null, so updateStickyHeader does nothing.
        if(topicList.isEmpty()){
            isTopicReady = false;
            return;
        }else {
            isTopicReady = true;
            // The config is a JSON object with optional "hot" and "normal" arrays of topic ids. A
            // missing key leaves that list exactly as the database returned it. A parse failure in
            // the constructor leaves both lists unfiltered, while a failure on "normal" alone
            // keeps the "hot" filtering already applied.
            String topicMapStr = AppConfigHelper.getBrowseByTopicsMap(getContext());
            try {
                JSONObject topicMapJson = new JSONObject(topicMapStr);
                if (!topicMapJson.isNull("hot"))
                    filter(topicList, topicMapJson.getJSONArray("hot"));
                if (!topicMapJson.isNull("normal"))
                    filter(moreTopicList, topicMapJson.getJSONArray("normal"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each parent topic gets its children from a separate query keyed by its own id.
            for (TopicModel topic : topicList) {
                List<TopicModel> topics = TopicDBManager.getInstance().getParentTopic(0, topic.getTopicID());
                topic.setChlidTopicList(topics);
            }
            for (TopicModel topic : moreTopicList) {
                List<TopicModel> topics = TopicDBManager.getInstance().getParentTopic(0, topic.getTopicID());
                topic.setChlidTopicList(topics);
            }
            // Add home habits tag
            final TopicModel rootHabit = MuselyHelper.getTopicCategoryFromAppConfig("SevenHabitsCategory", -2);
            if (rootHabit != null) {
                rootHabit.habitTopic = true;
                topicList.add(0, rootHabit);

                HabitTagData habitTagData = HabitTagDBManager.getHealthHabitTagData();
                if (habitTagData != null) {
                    ArrayList<TopicModel> healthHabitTopics = new ArrayList<>();
                    List<HabitTagData> tagList = habitTagData.getChildren();
                    // An empty tag list still replaces the root's children, leaving it with no
                    // children.
                    if (tagList != null && tagList.size() > 0) {
                        for (HabitTagData tag : tagList) {
                            TopicModel topicModel = new TopicModel();
                            topicModel.setTopicID(tag.getId());
                            topicModel.setShoreName(tag.getName());
                            topicModel.habitTopic = true;
                            healthHabitTopics.add(topicModel);
                        }
                    }
                    rootHabit.setChlidTopicList(healthHabitTopics);
                }
            }
            ////////////////////////////////////////////////////////////
            // add data to layout
            ////////////////////////////////////////////////////////////
            for (TopicModel topic : topicList) {
                // createTopicView returns null only for a null topic, so this check skips nothing
                // the lists could hold.
                View topicView = createTopicView(topic);
                if (topicView != null)
                    topicLayout.addView(topicView);
            }
            // Without any "More" topics, moreView stays null, and the More branch of onClick can
            // never match.
            if (moreTopicList.size() > 0) {
                TopicModel moreT = createFakeTopicModel(-3, "More");
                moreT.setChlidTopicList(moreTopicList);
                moreView = createTopicView(moreT);
                topicLayout.addView(moreView);
            }
            // Each of these inserts goes at index 0, so the final order is Featured, New, video
            // category (if any), then the habit root and hot topics, then More.
            final TopicModel tipCategory = MuselyHelper.getTopicCategoryFromAppConfig("VideoTipCategory", -1);
            if (tipCategory != null)
                topicLayout.addView(createTopicView(tipCategory), 0);
            newView = createTopicView(createFakeTopicModel(-4, "New"));
            topicLayout.addView(newView, 0);

            // The New tab starts hidden; getNewTipTopicView lets callers show it later.
            newView.setVisibility(View.GONE);
            if (object instanceof SubTipsSingleLaneFragment && ((SubTipsSingleLaneFragment) object).hasNewTip)
                newView.setVisibility(View.VISIBLE);

            featuredView = createTopicView(createFakeTopicModel(-5, "Featured"));
            topicLayout.addView(featuredView, 0);
            // Featured is highlighted directly through its holder. That is the same view that
            // becomes selectedView below, since it ends up at index 0.
            if (featuredView.getTag() instanceof TopicViewHolder)
                ((TopicViewHolder) featuredView.getTag()).setSelected(true);

            // Each sticky copy is a real topic item with this as its click listener, so a tap on
            // it reaches the sticky branch of onClick. The white background hides the tabs
            // scrolling underneath, and both copies start hidden.
            leftStickyView = createTopicView(createFakeTopicModel(-100, "Left"));
            rightStickyView = createTopicView(createFakeTopicModel(-101, "Left"));
            leftStickyView.setBackgroundColor(Color.WHITE);
            rightStickyView.setBackgroundColor(Color.WHITE);
            leftStickyView.setVisibility(View.GONE);
            rightStickyView.setVisibility(View.GONE);
            topicBarLayout.addView(leftStickyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
            topicBarLayout.addView(rightStickyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));

            // Every scroll step re-runs the sticky check, so a copy appears as soon as the
            // selected tab reaches either edge.
            horizontalScrollView.setScrollViewListener(new CustomHorizontalScrollView.ScrollViewListener() {
                @Override
                public void onScrollFinished() {

                }
                @Override
                public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
                    LogUtils.d("SimpleTipTopicLayout", String.format("onScrollChanged: (%d, %d) <--- (%d, %d)", x, y, oldX, oldY));
                    updateStickyHeader();
                }
            });

            if (topicLayout.getChildCount() > 0)
                selectedView = topicLayout.getChildAt(0);
        }
    }

    /**
     * Replaces the list's contents in place with the topics whose ids appear in the JSON array, in
     * array order. Example: database ids [3,5,7] and array [7,3,9] give [7,3]; id 9 is ignored.
     * Entries that are not integers are skipped. An id repeated in the array adds the same topic
     * twice, and when two topics share an id, the later one wins in the map.
     */
    private void filter(List<TopicModel> topics, JSONArray reservedTopicsJSON) {

        List<TopicModel> filteredTopics = new ArrayList<>();
        Map<Integer, TopicModel> topicsMap = new HashMap<>();
        for (TopicModel topic : topics) {
            topicsMap.put(topic.getTopicID(), topic);
        }

        for (int i = 0; i < reservedTopicsJSON.length(); i++) {
            try {
                int reservedTopicId = reservedTopicsJSON.getInt(i);

                if (topicsMap.containsKey(reservedTopicId))
                    filteredTopics.add(topicsMap.get(reservedTopicId));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        topics.clear();
        topics.addAll(filteredTopics);
    }

    private View createTopicView(TopicModel topic) {

        return createTopicView(mContext, topic, false, this);
    }

    /**
     * The listener is set on the holder before setData, so the child items that setData builds get
     * the same listener. Child items use a 14sp label. The holder is stored as the tag so that
     * click and selection code can find the topic again.
     */
    private static View createTopicView(Context context, TopicModel topic, boolean childrenItem, View.OnClickListener clickListener) {

        if (topic == null)
            return null;

        View topicRoot = LayoutInflater.from(context).inflate(R.layout.layout_simple_tip_topic_item, null);
        TopicViewHolder vh = new TopicViewHolder(topicRoot).setOnClickListener(clickListener);
        vh.setData(topic);
        if (childrenItem)
            vh.label.setTextSize(14f);

        topicRoot.setTag(vh);
        if (clickListener != null)
            topicRoot.setOnClickListener(clickListener);

        return topicRoot;
    }

    /**
     * Child items share this listener and have their own holders, so they arrive here too and take
     * the normal-click path.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof TopicViewHolder) {
            TopicViewHolder vh = (TopicViewHolder) v.getTag();
            TopicModel topic = vh.model;

            if (topic == null)
                return;

            List<TopicModel> childTopics = topic.getChlidTopicList();

            // Tapping More removes the tab and appends its topics to the end of the bar as
            // ordinary tabs, so this can happen only once per build.
            if (v == moreView) {
                topicLayout.removeView(moreView);
                if (childTopics != null && childTopics.size() > 0) {
                    addTopicViews(topicLayout, -1, childTopics, false, this);
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("From", "Top Tip");
                GlobalAnalytics.getInstance().log("CLICK_MORE_TIP_TOPIC_BUTTON", params);
            } else if (v == leftStickyView || v == rightStickyView) { // sticky header clicks

                // smoothScrollTo animates, so the scroll listener keeps calling updateStickyHeader
                // while it moves; the direct call only handles the starting position.
                horizontalScrollView.smoothScrollTo(originalScrollX, 0);
                updateStickyHeader();

            } else { // normal clicks

                // Selection is applied across the whole tree, including child rows, before this
                // view becomes the sticky anchor.
                setSelected(v);
                selectedView = v;

                // Opening slides the child row in from 50dp to the left over 300ms, and closing
                // slides it back out. Visibility flips right after the animation starts, so a
                // closing row is hidden at once rather than at the end of the slide.
                if(vh.childrenLayout.getVisibility() != View.VISIBLE){
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(vh.childrenLayout, "translationX", new float[]{-TrusperUtils.dip2px(getContext(),50), 0});
                    animator.setDuration(300);
                    animator.start();
                }else {
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(vh.childrenLayout, "translationX", new float[]{0, -TrusperUtils.dip2px(getContext(),50)});
                    animator.setDuration(300);
                    animator.start();
                }
                vh.childrenLayout.setVisibility(vh.childrenLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                if (topicClickListener != null) {
                    topicClickListener.onTopicClick(v, topic);
                }
                v.getLocationOnScreen(selectedViewLocation);
                // The offset is captured after the listener runs, so a sticky tap later returns to
                // where the bar stood at this click.
                originalScrollX = horizontalScrollView.getScrollX();
                updateStickyHeader();
            }
        }
    }

    /**
     * Shows a copy of the selected tab at the screen edge it has reached. Both copies are hidden
     * first. The left copy is shown when the tab's on-screen x is 0 or less. The right copy is
     * shown when x is at least the screen width minus the tab's own width. For example, with a
     * 1080px screen and a 200px label, the right copy shows from x = 880. The chosen copy is
     * rebound to the selected topic and drawn as selected.
     */
    protected void updateStickyHeader() {
        if (leftStickyView == null || rightStickyView == null || selectedView == null || !(selectedView.getTag() instanceof TopicViewHolder))
            return;

        TopicViewHolder vh = (TopicViewHolder) selectedView.getTag();
        View stickyView = null;

        // Try to show sticky header for selected view
        leftStickyView.setVisibility(View.GONE);
        rightStickyView.setVisibility(View.GONE);

        int location[] = new int[2];
        selectedView.getLocationOnScreen(location);
        int x = location[0];

        if (x <= 0)
            stickyView = leftStickyView;
        else if (x >= getResources().getDisplayMetrics().widthPixels - vh.getSingleTopicWidth())
            stickyView = rightStickyView;
        if (stickyView != null && stickyView.getTag() instanceof TopicViewHolder) {
            TopicViewHolder stickyVH = (TopicViewHolder) stickyView.getTag();
            stickyVH.setData(vh.model);
            stickyVH.setSelected(true);
            stickyView.setVisibility(View.VISIBLE);
        }
    }

    public void setTopicClickListener(TopicClickListener listener) {
        topicClickListener = listener;
    }

    /**
     * Makes a topic that exists only in this bar, with a fixed id and display text and no children
     * unless some are set later.
     */
    private TopicModel createFakeTopicModel(int id, String displayText) {

        TopicModel topicModel = new TopicModel();
        topicModel.setTopicID(id);
        topicModel.setShoreName(displayText);
        return topicModel;
    }

    /**
     * Topics named "All" are skipped. An index of -1 appends each view. A non-negative index goes
     * up after each insert so the topics keep their order: with index 2 and topics A, B, A lands
     * at 2 and B at 3.
     */
    private static void addTopicViews(ViewGroup container, int atIndex, List<TopicModel> topics, boolean isChild, View.OnClickListener clickListener) {
        if (container == null || topics == null)
            return;

        for (TopicModel topic : topics) {

            // Do not show "All" topic.
            if ("All".equals(topic.getShoreName())) {
                continue;
            }

            View topicView = createTopicView(container.getContext(), topic, isChild, clickListener);
            if (topicView != null) {
                container.addView(topicView, atIndex);
                if (atIndex >= 0)
                    atIndex++;
            }
        }
    }

    /**
     * Rebuilds only when the last build found no topics. Clearing topicLayout first prevents
     * duplicate tabs, and because a failed build never added the sticky views, the rebuild adds
     * them just once.
     */
    protected BroadcastReceiver topicSaveTopic= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            if (!isTopicReady) {
                topicLayout.removeAllViews();
                initData();
            }
        }
    };

    public void bindObject(Object object) {
        this.object = object;
    }

    public View getNewTipTopicView() {
        return newView;
    }

    /**
     * Links one inflated topic item to its label, underline, child row and the TopicModel it
     * shows.
     */
    private static class TopicViewHolder {

        public TextView label;
        public View underline;

        public TopicModel model;
        public LinearLayout childrenLayout;
        public View.OnClickListener onClickListener;
        public View itemView;

        public TopicViewHolder(View itemView) {
            this.itemView = itemView;
            label = (TextView) itemView.findViewById(R.id.topic_name);
            underline = itemView.findViewById(R.id.underline);
            childrenLayout = (LinearLayout) itemView.findViewById(R.id.children);
        }

        public TopicViewHolder setOnClickListener(View.OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        /**
         * A null topic is ignored. Otherwise the child row is cleared and rebuilt, so rebinding a
         * sticky copy replaces its old children.
         */
        public void setData(TopicModel data) {
            if (data == null)
                return;

            model = data;
            label.setText(data.getShortName(true));

            childrenLayout.removeAllViews();
            addTopicViews(childrenLayout, -1, data.getChlidTopicList(), true, onClickListener);
        }

        /**
         * Selected tabs get black semibold text and a visible underline; all others get mid-gray
         * text in the default typeface with no underline.
         */
        public void setSelected(boolean selected) {
            Context context = itemView.getContext();
            if (selected) {
                label.setTextColor(context.getResources().getColor(R.color.black));
                label.setTypeface(TypefaceFactory.getNormalSemiBoldType(context));
                underline.setVisibility(View.VISIBLE);
            } else {
                label.setTextColor(context.getResources().getColor(R.color.mid_gray));
                label.setTypeface(TypefaceFactory.get(context,null,null));
                underline.setVisibility(View.GONE);
            }
        }

        /**
         * The item's width minus its child row, which is the label part alone. It is 0 until the
         * view has been laid out.
         */
        public int getSingleTopicWidth() {
            return this.itemView.getWidth() - childrenLayout.getWidth();
        }
    }

    /**
     * Walks the container and, recursively, each item's child row, selecting only the view equal
     * to selectedView and clearing all the others at every depth. The sticky copies are not in
     * topicLayout, so this never touches them.
     */
    public void setSelected(View selectedView, ViewGroup container) {
        if (container == null)
            container = topicLayout;

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getTag() instanceof TopicViewHolder) {
                TopicViewHolder vh = (TopicViewHolder) child.getTag();
                vh.setSelected(child == selectedView);
                setSelected(selectedView, vh.childrenLayout);
            }
        }
    }

    public void setSelected(View selectedView) {
        setSelected(selectedView, null);
    }

    /**
     * The bar appears only after a build that found topics; hide() works in every state.
     */
    public void show() {
        if(isTopicReady){
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
