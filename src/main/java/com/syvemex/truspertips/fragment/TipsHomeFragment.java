/*
 * Builds a pull-to-refresh home feed of tip sections in a two-column grid and keeps it filled. A
 * refresh empties the staging list data2 and adds the cached topics section and the trending title
 * at once. It then starts the expert-tips and latest-tips requests, and each request's onFinish
 * counts down a two-count latch in stopRefreshing. When the count reaches zero, an observer copies
 * data2 into the adapter's list, sorts it into a fixed section order and requests the first page
 * of trending tips. Later load-more pulls extend that page by page, using the last tip's sort key
 * as the cursor.
 */
package com.syvemex.truspertips.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.vhd.AnnouncementVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.CommunityTipsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ExpertTipsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.NewExpertTipVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ShopCategoriesHorizontalVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.TipVHDGroup;
import com.syvemex.truspertips.adpater.delegate.vhd.TitleVHD;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.Announcement;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class TipsHomeFragment extends BasicFragment implements ScrollToTopListener {

    /**
     * Created in initView over data; its registered delegates pick each row's layout by ItemData
     * tag or by the MessageData class.
     */
    protected BasicCommonAdapter adapter;

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;

    protected Handler mHandler = new Handler();

    /**
     * Backs the adapter; stopRefreshing's observer replaces its contents with the sorted contents
     * of data2 once both refresh requests have finished.
     */
    protected List data = new ArrayList();
    /**
     * Staging list that refresh fills through addItem and removeItem while requests are in flight,
     * so the visible list is swapped in one step rather than changing row by row.
     */
    protected List data2 = new ArrayList();

    @Deprecated
    protected ItemData announcementData = new ItemData("Announcement");
    /**
     * Each ItemData is one section row: its tag selects the delegate registered in initView and
     * its data field holds the section content.
     */
    protected ItemData topicsData = new ItemData("Tip Topics");
    @Deprecated
    protected ItemData topicsData2 = new ItemData("Tip Topics2");
    protected ItemData expertTipsData = new ItemData("From Our Experts");
    protected ItemData latestTipsData = new ItemData("The Latest Tips");
    @Deprecated
    protected ItemData trendingTipsData = new ItemData("On Trend");
    protected ItemData trendingTitleData = new ItemData("On Trend");

    /**
     * Orders section rows by their index in list and puts tips after them. Traced: topicsData 1,
     * expertTipsData 2, latestTipsData 3, trendingTitleData 6, any MessageData 100, so a full
     * refresh shows topics, expert, latest, then the trending title. An ItemData missing from list
     * gets -1 and sorts first; any other object gets 0.
     */
    private Comparator comparator = new Comparator<Object>(){
        List list = Arrays.asList(announcementData, topicsData, expertTipsData,
                latestTipsData, trendingTipsData, topicsData2, trendingTitleData);

        protected int getPriority(Object obj){
            if(obj instanceof ItemData)
                return list.indexOf(obj);
            if(obj instanceof MessageData)
                return 100;
            return 0;
        }

        @Override
        public int compare(Object o, Object t1) {
            // Priorities lie between -1 and 100, so the subtraction cannot overflow.
            return getPriority(o) - getPriority(t1);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built in code rather than inflated, and the inner RecyclerView is kept for
        // the setup in initView.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView( getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();

        rootView = pullLoadMoreRecyclerView;

        return rootView;
    }

    @Override
    protected void initView() {

        adapter = new BasicCommonAdapter(getContext(), data);

        // Without an item animator, the full-list notifyDataSetChanged calls redraw rows without
        // change animations.
        recyclerView.setItemAnimator(null);

        // Section rows and headers span both columns while tip cards take one each, so tips appear
        // in pairs. Any exception in the lookup falls back to a single column.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                try{
                    if(adapter.isHeader(i) || adapter.getItemData(i) instanceof ItemData)
                        return 2;
                    return 1;
                }
                catch (Exception e){
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);

        recyclerView.setAdapter(adapter);

        // Base spacing is zero dp; the overrides below add space only around specific rows and
        // leave the rest to the superclass.
        recyclerView.addItemDecoration(
                new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 0)){

            @Override
            protected boolean handlePre(Rect outRect, int pos, RecyclerView parent) {

                // Delegate checks come first, so a NewExpertTipVHD row gets 20dp below it even if
                // its data is also a MessageData.
                if(adapter.getVHDelegate(pos) instanceof NewExpertTipVHD){
                    outRect.bottom = TrusperUtils.dip2px(getContext(), 20);
                    return true;
                }
                // Tip cards get 10dp below and on both sides, which separates the two grid
                // columns.
                if(adapter.getItemData(pos) instanceof MessageData){
                    outRect.bottom = TrusperUtils.dip2px(getContext(), 10);
                    outRect.left = outRect.right = TrusperUtils.dip2px(getContext(), 10);
                    return true;
                }
                // Compared by reference, so only the topicsData2 instance gets the 20dp above and
                // below.
                if(adapter.getItemData(pos) == topicsData2){
                    outRect.bottom = outRect.top = TrusperUtils.dip2px(getContext(), 20);
                    return true;
                }
                return super.handlePre(outRect, pos, parent);
            }
        }
        .setHideBoundarySpace(true)
        );

        // topicsData2 keeps the tag "Tip Topics2" for matching but displays the same title as
        // topicsData.
        topicsData2.title = "Tip Topics";// 设置title

        adapter.register(announcementData.tag, new AnnouncementVHD().setObj(this))
                .register(topicsData.tag, new ShopCategoriesHorizontalVHD())
                .register(expertTipsData.tag, new ExpertTipsVHD())
                .register(latestTipsData.tag, new CommunityTipsVHD()
                        .setOnClickListener(view -> {
                            // The "more" action opens the full list with the same filter that
                            // getLatestTips uses, without the count of seven.
                            Bundle bundle = new Bundle();
                            bundle.putString(Constants.INTENT_TITLE_TEXT, "Latest Tips");
                            HashMap params = new HashMap();
                            params.put("fv", "p");
                            params.put("o", "d");
                            params.put("k", "rt");
                            params.put("pe", "1");
                            bundle.putSerializable("params", params);
                            IntentManager.CommonFragment.launchFragmentIntent(getContext(), CommunityTipsListFragment.class, bundle, 0);
                        }))
                .register(trendingTitleData.tag, new TitleVHD())
                .register(MessageData.class, new TipVHDGroup())
        ;

        // data1 carries the label text shown on each section's "more" link.
        trendingTipsData.setData1("More trending tips");
        latestTipsData.setData1("More latest tips");
    }

    @Override
    protected void initData() {
        // A cold start is also to perform the update operation
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update here for each use
        if(!isLazyLoad && getView() != null)
            lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // The spinner is shown before refresh so a lazy load looks the same as a user pull.
        super.lazyLoad();

        if(pullLoadMoreRecyclerView != null)
            pullLoadMoreRecyclerView.setRefreshing(true);
        refresh();
    }

    @Override
    protected void setEvent() {
        // Pull-down rebuilds every section, while pull-up only appends the next trending page
        // using the stored cursor.
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {

            @Override
            public void onRefresh() {
                TipsHomeFragment.this.refresh();
            }

            @Override
            public void onLoadMore() {
                getInfiniteTrendingTips();
            }
        });

        adapter.setOnItemClickLitener((view, position) -> {

            Object obj = adapter.getItemData(position);
            // Only tip rows react to clicks; section rows are ignored here.
            if(obj instanceof MessageData) {

                IntentManager.Tip.view(getActivity(), (MessageData) obj, "tips", getActivity(), 0);
            }
        });
    }

    @Override
    public void update(boolean isCreatedView) {
        super.update(isCreatedView);
        // Refreshes only once the view exists, because refresh touches pullLoadMoreRecyclerView
        // and the adapter.
        if(!isCreatedView)
            return;
        refresh();
    }

    public void refresh(){

        // Requires an attached fragment, since the cached-data reads need getContext() and
        // stopRefreshing observes with this fragment as the owner.
        if(!isAdded()) return;
        pullLoadMoreRecyclerView.setHasMore(true);

        data2.clear();
        // Clearing the cursor makes the first trending page after the refresh omit the "a"
        // parameter and start from the top.
        tipSortKey = "";
        // Read synchronously from preferences, so the topics section is already in data2 before
        // either request returns.
        getTopics();

        // The count must match the number of requests whose onFinish calls stopRefreshing, here
        // expert and latest tips; adding another request needs a higher count.
        countDown = new CountDownLatch(2);// when all load over, and show in order
        addItem(trendingTitleData);// Trending Tips title

        getExpertTips();
        getLatestTips();
    }

    // Shows the collected items once both requests have finished
    protected void stopRefreshing(){
        // Before the first refresh the latch is null, so a stray call does nothing.
        if(countDown != null) {
            countDown.countDown();
            LogUtils.d(TAG, "countDown: " + countDown.getCount());
            // The observer is registered only once, with this fragment as the lifecycle owner.
            // LiveData delivers only while the fragment is started, so a refresh that finishes in
            // the background merges when the fragment returns.
            if(countData == null){
                countData = new MutableLiveData<>();
                countData.observe(this, new Observer<Long>() {
                    @Override
                    public void onChanged(Long value) {
                        // Only the last countdown, when the count reaches 0, rebuilds the list;
                        // the intermediate value 1 is ignored.
                        if(value == 0) {

                            data.clear();
                            data.addAll(data2);
                            Collections.sort(data, comparator);
                            adapter.notifyDataSetChanged();
                            scrollToTop();
                            // Trending tips are appended after the sorted sections, so their first
                            // page waits until both section requests have finished.
                            getInfiniteTrendingTips();
                        }
                    }
                });
            }

            countData.setValue(countDown.getCount());
        }
    }

    @Override
    public void scrollToTop() {
        if(!isAdded())
            return;
        // The scroll is skipped while the list has no children, such as mid-refresh.
        if(pullLoadMoreRecyclerView != null && pullLoadMoreRecyclerView.getChildCount() > 0)// no data when refreshing
            pullLoadMoreRecyclerView.scrollToTop();
    }

    /**
     * Scrolls to the header item with the given tag.
     * @param HeaderTag tag of the header item, e.g. of topicsData or latestTipsData
     */
    public void scrollTo(String HeaderTag){
        if(!isAdded())
            return;
        if(TextUtils.isEmpty(HeaderTag)
                || pullLoadMoreRecyclerView.isRefresh()
                || data.size() <= 0)
            return;
        // Only the first ten rows are searched, because section rows sort ahead of the tip cards.
        for(int i = 0; i < data.size() && i < 10; i++/* only the first ten items are checked */){
            Object o = data.get(i);
            if(o instanceof ItemData && HeaderTag.equalsIgnoreCase(((ItemData)o).tag)){
                pullLoadMoreRecyclerView.getRecyclerView().scrollToPosition(i);
                return;
            }
        }
    }

    // Operation of data acquisition and addition
    protected void getAnnouncements(){

        // The announcement picked here is stored in announcementData and added to data2 or removed
        // from it.
        List<Announcement> announcements = TaPersistentPreferences.getInstance(getContext()).getCommunityAnnouncements();
        if(announcements != null && announcements.size() > 0){
            // Show the only announcement with highest priority
            Announcement result = null;
            // Read dismissed announcements
            Set<String> dismissed = TaUserPreference.getInstance(getContext()).getDismissedAnnouncements();
            // Keeps the non-dismissed, unexpired announcement with the smallest priority number.
            // For example, priorities 3, 1 and 2 select the one with 1, and on a tie the earlier
            // entry stays.
            for(Announcement a : announcements) {

                a.getType();
                long endDate = a.getEndTimeStamps();

                // Check that the ID does not exist in the dismissed list
                if (!dismissed.contains(String.valueOf(a.getId()))// ignore dismissed announcements
                        // Equal to 0 means no time valid judgment
                        && (endDate <= 0 || System.currentTimeMillis() <= endDate)

                        && (result == null || result.getPriority() > a.getPriority())
                        )
                    result = a;
            }

            if(result != null) {
                announcementData.data = result;
                addItem(announcementData);
                return;
            }
        }
        // save list has no value / none show currently / time expired
        removeItem(announcementData);
    }

    protected void getTopics(){

        // If the cached list is empty, the topics section is removed rather than shown empty.
        List<TipTopicData> list = TaPersistentPreferences.getInstance(getContext()).getTipTopicDataList("");
        if(list != null && list.size() > 0) {

            topicsData.data = list;
            topicsData.data1 = "tip";
            addItem(topicsData);
        }
        else
            removeItem(topicsData);
    }

    protected void getExpertTips(){

        Map params = new HashMap();
        // Asks for one more tip than ExpertTipsViewHolder.MAX_COUNTS.
        params.put("n", String.valueOf(ExpertTipsVHD.ExpertTipsViewHolder.MAX_COUNTS + 1));
        TipsService.getInstance().getExpertTipList(params, new BasicHttpResponseHandler(){

            @Override
            public void onSucceed(HttpResponseResult responseResult, Object listObj) {
                // A non-list or empty result leaves expertTipsData.data as it was, and the section
                // is added only here.
                if(listObj instanceof List){

                    List list = (List) listObj;
                    if(list.size() > 0) {

                        expertTipsData.data = list;
                        addItem(expertTipsData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object listObj) {
                // Runs on success or failure. Because refresh cleared data2 and only onSucceed
                // adds the section back, a failed request leaves it out even if older data is
                // still held.
                if(expertTipsData.data == null
                        || ((List)expertTipsData.data).size() == 0)
                    removeItem(expertTipsData);
                stopRefreshing();
            }
        });
    }

    private String tipSortKey;
    protected void getInfiniteTrendingTips(){

        // get the next page after the last loaded tip
        pageSize = 20;

        // The "ho" sort key asks for trending tips, unlike the "rt" key used for latest tips.
        Map<String, String> params = new HashMap<>();
        params.put("fv", "p");
        params.put("o", "d");
        params.put("k", "ho");
        params.put("pe", "1");
        params.put("n", String.valueOf(pageSize));
        // The cursor is the sort key of the last tip already loaded, so each call fetches the page
        // after it.
        if(!TextUtils.isEmpty(tipSortKey))
            params.put("a", tipSortKey);

        ApiFactory.getTeapotApi(TipsApiService.class)
                .getTipList(params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()){
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {

                        if(obj instanceof List){

                            List list = (List) obj;
                            if(list.size() > 0) {

                                // Saved before the rows are added, so the next load-more continues
                                // from this page's last tip.
                                tipSortKey = ((MessageData) list.get(list.size() - 1)).getSortKey();

                                adapter.addData(list);
                                adapter.notifyDataSetChanged();
                            }
                            // A full page keeps load-more enabled: with pageSize 20, a reply of 20
                            // tips allows another pull, while 13 tips ends paging.
                            pullLoadMoreRecyclerView.setHasMore(list.size() >= pageSize);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        // Runs after success or failure so the progress dialog and the pull
                        // indicator always end.
                        TrusperUtils.dismissProgress();
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    protected void getLatestTips(){

        Map<String, String> params = new HashMap<>();
        params.put("fv", "p");
        params.put("o", "d");
        params.put("k", "rt");
        params.put("pe", "1");
        // Asks for seven tips for the latest-tips section.
        params.put("n", String.valueOf(7));

        ApiFactory.getTeapotApi(TipsApiService.class)
                .getTipList(params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()){
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {

                        if(obj instanceof List){

                            List list = (List) obj;
                            if(list.size() > 0) {

                                latestTipsData.data = list;
                                addItem(latestTipsData);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        // As with expert tips, a failed request leaves this section out of the
                        // rebuilt list.
                        if(latestTipsData.data == null
                                || ((List)latestTipsData.data).size() == 0)
                            removeItem(latestTipsData);
                        stopRefreshing();
                    }
                });
    }

    private CountDownLatch countDown;
    private MutableLiveData<Long> countData;

    protected void addItem(ItemData item){
        // Prevents duplicates, so calling addItem again for a section already in data2 leaves a
        // single row.
        if(item != null && !data2.contains(item))
            data2.add(item);
    }

    protected void removeItem(ItemData item){
        // Removing a section that is not in data2 does nothing.
        if(item != null && data2.contains(item))
            data2.remove(item);
    }
}
