/*
 * Shows a paged, pull-to-refresh list of video tips and records impressions for them as the user
 * scrolls. getValue requests up to 20 tips after the sort key of the last loaded item.
 * responseHandler appends each page to datas, the same list the adapter renders, and then tells
 * the recycler wrapper whether more pages exist. When the activity is started with a tipId extra,
 * that tip is lifted to the top of the first page. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, inserts new comments into the matching loaded tip, and
 * onRefresh clears everything and starts again from the first page.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.tip.VideoTipsListAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.appconfig.TipImpressionConfig;
import com.syvemex.truspertips.business.tip.ThreadService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for both the title-bar clicks and the pull-to-refresh and
 * load-more gestures of the recycler wrapper.
 */
@Deprecated
public class VideoTipsListActivity extends BasicActivity implements View.OnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {

    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private VideoTipsListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The adapter is given this same list, so every change here must be followed by a notify call
     * on the adapter, or the rows fall out of step with the data.
     */
    protected List<ThreadData> datas = new ArrayList();
    /**
     * Counts pages that returned at least one tip and is reset by onRefresh; it is only sent to
     * analytics, while paging itself follows the sort key.
     */
    private int currentPage;
    private AddTipCommentsReceiver receiver;
    /**
     * The page size of 20 is shared with getValue: a page shorter than that marks the end of the
     * feed.
     */
    protected HttpResponseHandler responseHandler = new BasicHttpResponseHandler(
            new Handler()) {
        @Override
        public void onSucceed(HttpResponseResult result, Object obj) {
            // A result that is not a list is ignored, and hasMore keeps its previous value.
            if (obj instanceof List) {
                List<ThreadData> list = (List<ThreadData>) obj;
                int lastDataSize = datas.size();
                int addCount = 0;
                if (list != null && !list.isEmpty()) {
                    // addCount is taken before the pinned tip is moved, so it still covers every
                    // item this page adds. Example: a 20-item first page that contains the
                    // requested tip puts that tip at index 0 and the other 19 after it, and 20
                    // insertions from position 0 are announced.
                    addCount = list.size();
                    //move the requested tip to the top of the first page
                    if(tipId>0 && datas.isEmpty()){
                        ThreadData specificTip = null;
                        for(ThreadData data: list){
                            if(data.getMessageData().getMessageID() == tipId){
                                specificTip = data;
                                break;
                            }
                        }
                        if(specificTip!=null){
                            list.remove(specificTip);
                            datas.add(specificTip);
                        }
                    }

                    Map<String, String> param = new HashMap<>();
                    param.put("Current Page", String.valueOf(currentPage));
                    GlobalAnalytics.getInstance().log("VIEW_VIDEO_TIP_FEED", param);

                    // currentPage only advances for non-empty pages.
                    currentPage++;
                    datas.addAll(list);
                    adapter.notifyItemRangeInserted(lastDataSize, addCount);
                }
                // Example: 20 tips returned keeps load-more enabled; 13 tips or an empty page
                // disables it.
                if (addCount < 20) {
                    pullLoadMoreRecyclerView.setHasMore(false);
                } else {
                    pullLoadMoreRecyclerView.setHasMore(true);
                }
            }
        }

        @Override
        public void onFailed(HttpResponseResult result) {
            // A failed request stops further load-more until the next refresh.
            pullLoadMoreRecyclerView.setHasMore(false);
        }

        @Override
        public void onFinish(HttpResponseResult result, Object o) {
            // Ends the refresh or load-more spinner started by initData or by the gesture.
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
        }

    };

    /**
     * Id of the tip to pin at the top, read from the starting intent in onCreate; the response
     * handler reads it, so it must be set before the first page arrives.
     */
    private long tipId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_tips_list);
        tipId = getIntent().getLongExtra("tipId", 0);
        super.onCreate(savedInstanceState);

        receiver = new AddTipCommentsReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(
                "ADD_TIP_COMMENT"));
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.comment_title_text);
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);

        title.setText("VIDEO TIPS");

        back.setImageResource(R.drawable.close_icon);
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.drawable.edit_video_icon);

        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        pullLoadMoreRecyclerView.setLinearLayout();

        // A transparent 10 dp divider that only spaces the cards apart.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                getResources().getColor(R.color.transparent), TrusperUtils.dip2px(getContext(), 10),
                DividerItemDecoration.VERTICAL_LIST);
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new VideoTipsListAdapter(getContext(), datas);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Moves the refresh spinner 24 dp down from the top, then shows it for the first load
        // until onFinish clears it.
        pullLoadMoreRecyclerView.getSwipeRefreshLayout().setProgressViewOffset(false, 0, TrusperUtils.dip2px(getContext(),
                24));
        pullLoadMoreRecyclerView.setRefreshing(true);
        getValue();
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
        // Impressions are checked only when the scroll state changes, not on every scrolled pixel,
        // so a cell that stays put without scrolling is not checked again.
        pullLoadMoreRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                trackingImpression();
            }
        });
    }

    /**
     * Maps a tip's message id to the time in milliseconds its impression started; an entry exists
     * only while an impression is in progress.
     */
    private HashMap<Long, Long> impressionTime = new HashMap<>();

    private void trackingImpression() {
        RecyclerView recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        TipImpressionConfig tipImpressionConfig = TipImpressionConfig.getInstance();
        if (recyclerView.getChildCount() > 0) {
            // The adapter positions of the first and last attached children; the loop pairs child
            // index j with position i = firstVisible + j.
            int firstVisible = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            int lastVisible = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

            for (int i = firstVisible, j = 0; i <= lastVisible; i++, j++) {
                View child = recyclerView.getChildAt(j);

                // Skips views that have no matching loaded tip, such as a position of -1 or one
                // beyond the end of datas.
                if (child == null || i < 0 || i >= datas.size() || datas.get(i) == null || datas.get(i).getMessageData() == null) {
                    continue;
                }

                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder instanceof VideoTipsListAdapter.VideoTipViewHolder) {
                    VideoTipsListAdapter.VideoTipViewHolder videoTipViewHolder = (VideoTipsListAdapter.VideoTipViewHolder) viewHolder;
                    ThreadData threadData = datas.get(i);

                    long tipId = threadData.getMessageData().getMessageID();

                    // Each tip goes through two steps. The clock starts only when the list is idle
                    // and the cell's visible fraction reaches the configured threshold. The
                    // impression is reported later, once the cell is less than 30% visible, not
                    // playing, and at least the configured duration in seconds has passed.
                    // Example: a duration of 3 requires 3000 ms between the two checks.
                    if (!impressionTime.containsKey(tipId) && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && videoTipViewHolder.visibleAreaOffset() >= tipImpressionConfig.getEligibleTipImpressionPercentageOfCell()) {
                        impressionTime.put(tipId, System.currentTimeMillis());
                    } else if (impressionTime.containsKey(tipId) && videoTipViewHolder.visibleAreaOffset() < 0.3 && !videoTipViewHolder.isPlaying() && System.currentTimeMillis() - impressionTime.get(tipId) >= (tipImpressionConfig.getEligibleTipImpressionDuration() * 1000d)) {
                        videoTipViewHolder.trackingImpression();
                        // Removing the entry lets the same tip count again if it is scrolled back
                        // into view.
                        impressionTime.remove(tipId);
                    }
                }
            }
        }



    }

    /**
     * Builds the query for the next page; with an empty list the "a" parameter is left out, so the
     * first page is requested.
     */
    protected void getValue() {
        HashMap<String, String> param = new HashMap<>();
        param.put("k", "pt");
        // The page size; onSucceed treats fewer than 20 results as the end of the feed.
        param.put("n", "20");
        param.put("nr", "3");
        param.put("o", "d");
        param.put("vt", "1");
        if (datas != null && datas.size() > 0) {
            // The cursor for the next page is the sort key of the last loaded tip.
            param.put("a", datas.get(datas.size() - 1).getMessageData().getSortKey());
        }

        ThreadService.getInstance().getVideoTipsList(TrusperUtils.generateUrlParamFromMap(param, null),
                responseHandler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.comment_title_right:
                // The edit button in the title bar opens the add-tip screen.
                IntentManager.Tip.add(getContext(), true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Appends the tips returned from the detail screen after the loaded ones and scrolls to
        // the position it reports; other request codes and results that are not OK are ignored.
        if (requestCode == Constants.TIP_DETAIL) {
            List<ThreadData> gotoList = (List<ThreadData>) data.getSerializableExtra("tipList");
            int currentPosition = data.getIntExtra("currentPosition", 0);

            datas.addAll(gotoList);

            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(currentPosition);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the receiver registration made in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Clearing datas before getValue makes the request leave out the cursor, and it lets the
        // requested tip be pinned again.
        currentPage = 0;
        impressionTime.clear();
        datas.clear();
        adapter.notifyDataSetChanged();
        getValue();
    }

    @Override
    public void onLoadMore() {
        getValue();
    }

    /**
     * Keeps the comment lists of loaded tips current when a comment is added elsewhere; other
     * actions and broadcasts without positive tip and comment ids change nothing.
     */
    class AddTipCommentsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ADD_TIP_COMMENT".equals(intent.getAction())) {
                long tipId = intent.getLongExtra(Constants.INTENT_TIP_ID, 0);
                long messageId = intent.getLongExtra("commentId", 0);
                String dataJsonString = intent.getStringExtra(Constants.INTENT_DATA);

                MessageData responseData;
                try {
                    // If the JSON cannot be parsed, the comment falls back to an empty
                    // MessageData, which still gets a user and the comment id below.
                    responseData = new MessageData(new JSONObject(dataJsonString));
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseData = new MessageData();
                }

                if (responseData.getUserData() == null) {
                    // A comment without an author is given the user returned by
                    // TrusperUtils.getUserData.
                    responseData.setUserData(TrusperUtils.getUserData(getContext()));
                }
                responseData.setMessageID(messageId);

                // Both ids must be positive; 0 is the default when an extra is missing.
                if (tipId > 0 && messageId > 0) {
                    // The loop does not stop at the first match, so every loaded entry with that
                    // tip id gets the comment.
                    for (ThreadData threadData : datas) {
                        if (threadData.getMessageData().getMessageID() == tipId) {
                            List<MessageData> messageDataList = threadData.getMessageDataList();
                            if (messageDataList == null) {
                                messageDataList = new ArrayList<>();
                                threadData.setMessageDataList(messageDataList);
                            }
                            // The row is refreshed only when the helper reports that it inserted
                            // the comment.
                            if (TrusperUtils.insertMessageDataByMessageIdDesc(messageDataList, responseData)) {
                                if (adapter != null) {
                                    adapter.notifyItemChanged(threadData);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both accessors return this activity, which is the context used for the broadcasts, helpers
     * and intents above.
     */
    @Override
    protected Activity getActivity() {
        return VideoTipsListActivity.this;
    }

    @Override
    protected Context getContext() {
        return VideoTipsListActivity.this;
    }

}
