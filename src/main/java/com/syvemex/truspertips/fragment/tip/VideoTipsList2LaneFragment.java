/*
 * Shows a feed of video tips in a pull-to-load list, using the tipList, adapter and paging key it
 * inherits from NormalTipsFragment. initData sets the title bar when the host is a
 * CommonFragmentActivity, installs the response handler and then starts the first load. getValue
 * asks for 20 video tips per page, passing lastSortKey as the cursor after the first page. The
 * handler wraps each ThreadData as a SuperTipData, appends it to tipList, logs the page number to
 * analytics and decides whether more pages remain. Item taps open the detail screen with the ids
 * of every loaded tip and the index of the tapped one.
 */
package com.syvemex.truspertips.fragment.tip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.ThreadService;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTipsList2LaneFragment extends NormalTipsFragment {

    /**
     * Counts non-empty pages received. It is logged before it is incremented, so the first page is
     * logged as 0, and this class never resets it.
     */
    private int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_pull_load_more_recycler_toro, container, false);
        initViewEvent();
        return view;
    }

    @Override
    protected void initData() {
        if (getActivity() instanceof CommonFragmentActivity) {
            TitleBarViewHolder titleBar = ((CommonFragmentActivity) getActivity()).getTitleBar();
            if (titleBar != null) {
                titleBar.title.setText("VIDEO TIPS");
                titleBar.back.setImageResource(R.drawable.x_icon_white);
            }
        }

        // The handler must exist before onRefresh runs, because getValue passes it to every
        // request.
        tipsResponseHandler = new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object responseObject) {
                if (responseObject instanceof List) {
                    List<ThreadData> lists = (List<ThreadData>) responseObject;
                    int size = 0;
                    if (lists != null && !lists.isEmpty()) {
                        int start = tipList.size();
                        size = lists.size();
                        // The sort key of the last item is the cursor that the next getValue sends
                        // as "a".
                        lastSortKey = lists.get(lists.size() - 1).getMessageData().getSortKey();
                        // 记录当前页
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Current Page", String.valueOf(currentPage));
                        GlobalAnalytics.getInstance().log("VIEW_VIDEO_TIP_FEED", params);
                        currentPage++;
                        for (ThreadData item : lists) {
                            tipList.add(threadDataToSuperTip(item));
                        }
                        adapter.notifyItemRangeInserted(start, size);
                    }

                    // 20 matches the "n" sent in getValue, so a shorter page means the feed has
                    // ended. With 12 tips returned, or an empty response where size stays 0,
                    // load-more is turned off.
                    if (size < 20) {
                        pullLoadMoreRecyclerView.setHasMore(false);
                    } else {
                        pullLoadMoreRecyclerView.setHasMore(true);
                    }

                }
            }


            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // The no-results view is shown only when no tip has been loaded at all.
                pullLoadMoreRecyclerView.getNoResultsView().setVisibility(tipList.isEmpty() ? View.VISIBLE : View
                        .GONE);
                TrusperUtils.dismissProgress();
            }
        };

        pullLoadMoreRecyclerView.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        pullLoadMoreRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                trackingImpression();
            }
        });

        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The ids of every loaded tip are passed along. p ends as the last index holding
                // the tapped id, which is the tapped position when the ids are unique.
                int total = tipList.size();
                if (position >= 0 && position < total) {
                    long messageId = tipList.get(position).messageData.getMessageID();
                    long[] messageIds = new long[total];
                    int p = 0;
                    for (int i = 0; i < total; i++) {
                        messageIds[i] = tipList.get(i).messageData.getMessageID();
                        if(messageId == messageIds[i]) {
                            p = i;
                        }
                    }

                    IntentManager.VideoTip.viewVideoTipDetails(VideoTipsList2LaneFragment.this.getContext(),
                            messageId, "Video Tip Feed", lastSortKey,
                            messageIds, p);
                }
            }
        });
    }

    private HashMap<Long, Long> impressionTime = new HashMap<Long, Long>();

    @Override
    protected void getValue() {
        HashMap<String, String> map = new HashMap<>();
        map.put("k", "pt");
        // Page size 20; the has-more check in the response handler relies on this value.
        map.put("n", String.valueOf(20));
        map.put("nr", "0");
        map.put("o", "d");
        map.put("vt", "1"); // 1代表只获取VideoType的数据
        // "a" is left out while lastSortKey is empty, so the request returns the first page.
        if (!TextUtils.isEmpty(lastSortKey)) {
            map.put("a", lastSortKey);
        }
        ThreadService.getInstance().getVideoTipsList(TrusperUtils.generateUrlParamFromMap(map, null),
                tipsResponseHandler);
    }

    private void trackingImpression() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    /**
     * Wraps only the message of the thread and marks it as NORMAL_MESSAGE_1. Because the method is
     * static, it needs no fragment instance.
     */
    public static SuperTipData threadDataToSuperTip(ThreadData tip) {
        SuperTipData superTipData = new SuperTipData();
        superTipData.dataType = SuperTipData.NORMAL_MESSAGE_1;
        superTipData.messageData = tip.getMessageData();
        return superTipData;
    }
}
