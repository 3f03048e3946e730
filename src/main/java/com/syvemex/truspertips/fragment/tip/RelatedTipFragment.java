/*
 * Shows a paged, two-column grid of tips related to the tip set through setTipId. Ad requests
 * built from a remote placement config are mixed into the grid. A refresh cancels and rebuilds the
 * ad requests, and getValue() asks TipsService for a page of PAGE_SIZE tips. Each call also loads
 * ad requests whose position falls within reach of that page. Ads are inserted into the grid as
 * they arrive, or are queued in adMessageData until enough tips exist to hold them. The isHead
 * flag connects a refresh to its response. It tells the handler to replace the list rather than
 * append, and it also controls whether the paging key is sent.
 */
package com.syvemex.truspertips.fragment.tip;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.decoration.TipFeedDividerItemDecoration;
import com.syvemex.truspertips.adpater.tip.BaseSuperTipAdapter;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.utils.AdRequest;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedTipFragment extends BasicFragment implements
        PullLoadMoreRecyclerView.PullLoadMoreListener,
        AdRequest.AdInsertListener {

    private View view;
    private PullLoadMoreRecyclerView recyclerView;
    private BaseSuperTipAdapter adapter;
    private List<SuperTipData> relatedList;
    private String lastSortKey;
    private OnTipItemClickListener onTIpItemClickListener;
    /**
     * Ads that arrived before the grid had enough rows, stored as (position, message). They are
     * inserted in list order by attemptToAddAd.
     */
    private List<Pair<Integer, MessageData>> adMessageData;

    /**
     * Requests not yet started. getValue starts them in order and moves them to
     * adRequestAlreadyLoadList, so each request is loaded at most once per refresh cycle.
     */
    private List<AdRequest> adRequestList;
    private List<AdRequest> adRequestAlreadyLoadList;
    /**
     * Set to true by onRefresh and to false by onLoadMore and by onFinish. While true, the next
     * successful response replaces the list instead of appending to it.
     */
    private boolean isHead = true;

    private static final int PAGE_SIZE = 10;
    /**
     * Must be positive, or getValue sends no request.
     */
    private long tipId;

    public void setTipId(long tipId) {
        this.tipId = tipId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_pull_load_more_recycler, container, false);
        initViewEvent();
        return view;
    }

    @Override
    protected void initView() {
        recyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setColorSchemeResources(
                R.color.musely_green,
                R.color.red,
                R.color.orange,
                R.color.yellow);

        relatedList = new ArrayList<>();
        adapter = new BaseSuperTipAdapter(getContext(), relatedList);

        GridLayoutManager gm = new GridLayoutManager(getActivity(), 2);
        gm.setSpanSizeLookup(new CustomGridSpanSizeLookUp(adapter, gm));
        recyclerView.getRecyclerView().setLayoutManager(gm);
        int space = TrusperUtils.dip2px(getActivity(), 10);
        TipFeedDividerItemDecoration itemDecoration = new TipFeedDividerItemDecoration(getActivity(), space, false) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = space / 2;
                outRect.right = space / 2;
                outRect.top = 0;
                outRect.bottom = space / 2;
            }
        };

        recyclerView.getRecyclerView().addItemDecoration(itemDecoration);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        onTIpItemClickListener = new OnTipItemClickListener(getContext());
        adMessageData = new ArrayList<>();
        adRequestList = new ArrayList<>();
        adRequestAlreadyLoadList = new ArrayList<>();
    }

    @Override
    protected void initData() {
        recyclerView.setPullLoadMoreListener(this);
        // The spinner is shown before the first fetch, and the handler's onFinish hides it.
        recyclerView.setRefreshing(true);
        onRefresh();
    }

    /**
     * Clears queued ads and cancels every request from the previous cycle. It then builds one
     * AdRequest per integer in the config array, and they share the config key. An empty config
     * leaves no ad requests, so only tips are shown.
     */
    private void addAdRequest() {
        adMessageData.clear();
        cancelAdRequest();
        String fanConfig = AppConfigHelper.getRelatedTipsFANConfig();
        if (TextUtils.isEmpty(fanConfig)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(fanConfig);
            Iterator<String> iterator = jsonObject.keys();
            // only the first placement in the config is used
            if (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                for (int i = 0; i < jsonArray.length(); i++) {
                    AdRequest adRequest = new AdRequest(getActivity(), this, 0, key, jsonArray.getInt(i));
                    adRequest.setAdListener(new AdRequest.AdListener() {
                        @Override
                        public void onAdClicked(Ad ad, String placementId, int feedNoticeId) {
                            // The same parameters are logged under two event names.
                            Map<String, String> params = new HashMap<>();
                            params.put("From", "Related Tips");
                            params.put("Placement ID", placementId);
                            params.put("Feed Notice ID", "" + feedNoticeId);
                            GlobalAnalytics.getInstance().log("CLICK_AD", params);
                            GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", params);
                        }
                    });
                    adRequestList.add(adRequest);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setEvent() {
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0 && position < relatedList.size()) {
                    MessageData messageData = relatedList.get(position).messageData;
                    if (messageData != null) {
                        onTIpItemClickListener.onItemClick(messageData, view, position, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // setHasMore(true) re-enables load-more in case the previous cycle reached the end. The ad
        // requests are rebuilt before the fetch, so getValue can start the early ones in the same
        // call.
        isHead = true;
        recyclerView.setHasMore(true);
        addAdRequest();
        getValue();
    }

    @Override
    public void onLoadMore() {
        isHead = false;
        getValue();
    }

    protected void getValue() {
        // Without a tip id, the loading state is ended here, because no response will arrive to
        // call onFinish.
        if (tipId <= 0) {
            recyclerView.setPullLoadMoreCompleted();
            /**
             * 提示框影藏
             */
            TrusperUtils.dismissProgress();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("n", String.valueOf(PAGE_SIZE));
        params.put("alt", "json");
        // The cursor is sent only when appending to a non-empty list with a known sort key. A
        // refresh therefore always requests the first page.
        if (!isHead && relatedList != null && relatedList.size() > 0
                && relatedList.get(relatedList.size() - 1).messageData != null
                && !TextUtils.isEmpty(lastSortKey)) {
            params.put("a", lastSortKey);
        }
        TipsService.getInstance().getRelatedTips(tipId, params, tipsResponseHandler);
        if (!adRequestList.isEmpty()) {
            List<AdRequest> list = new ArrayList<>();
            // Limit for starting ads: the adapter's getAdvanceCount() plus one page. For example,
            // if that count is 0 and the requests report positions 3, 12 and 25, the limit is 10.
            // Only the first request loads now, and the others wait for later calls.
            int position = adapter.getAdvanceCount() + PAGE_SIZE;
            for (AdRequest adRequest : adRequestList) {
                int adPosition = adRequest.getAdsPositionIndex();
                // Stops at the first position that is negative or beyond the limit, so any
                // requests after it wait even if their positions are smaller.
                if (adPosition < 0 || adPosition > position) {
                    break;
                }
                adRequest.loadAd();
                list.add(adRequest);
            }
            // Moving started requests to the loaded list keeps them from being loaded again, while
            // cancelAdRequest can still cancel them on the next refresh.
            adRequestList.removeAll(list);
            adRequestAlreadyLoadList.addAll(list);
        }
    }

    private HttpResponseHandler tipsResponseHandler = new BasicHttpResponseHandler(new Handler()) {
        @Override
        public void onSucceed(HttpResponseResult responseResult, Object responseBodyBean) {
            @SuppressWarnings("unchecked")
            List<MessageData> messageDataInfoList = responseBodyBean instanceof List ? (List<MessageData>) responseBodyBean : null;
            if (messageDataInfoList != null) {
                // On a refresh, the old rows stay visible until the new first page arrives, and
                // only then is the list replaced.
                if (isHead) {
                    relatedList.clear();
                    adapter.notifyDataSetChanged();
                }
                int start = relatedList.size();
                for (MessageData messageData : messageDataInfoList) {
                    relatedList.add(tipToSuperTip(messageData));
                }
                if (!messageDataInfoList.isEmpty()) {
                    lastSortKey = messageDataInfoList.get(messageDataInfoList.size() - 1).getSortKey();
                }
                adapter.notifyItemRangeInserted(start, messageDataInfoList.size());
                if (messageDataInfoList.size() < PAGE_SIZE) {
                    recyclerView.setHasMore(false);
                } else {
                    recyclerView.setHasMore(true);
                }

                // After the new tips are added, ads queued for positions now inside the list are
                // inserted.
                attemptToAddAd();
            }
        }

        @Override
        public void onFinish(HttpResponseResult responseResult, Object responseObject) {
            // This runs after success or failure. A failed refresh therefore keeps the old rows,
            // and later responses append.
            isHead = false;
            recyclerView.setPullLoadMoreCompleted();
            /**
             * 提示框影藏
             */
            TrusperUtils.dismissProgress();
        }
    };

    @Override
    public void addAd(int group, int position, MessageData messageData) {
        // Queued ads are inserted before handling the new one, so earlier arrivals take their
        // positions first.
        attemptToAddAd();
        if (position < 0 && messageData == null) {
            return;
        }
        // A position past the adapter's getAdvanceCount() cannot be filled yet, so the ad is
        // queued.
        if (position > adapter.getAdvanceCount()) {
            adMessageData.add(new Pair<Integer, MessageData>(position, messageData));
            return;
        }

        // The ad is wrapped the same way as a tip, so it renders and clicks as a NORMAL_MESSAGE_1
        // item.
        adapter.insertData(position, tipToSuperTip(messageData));

        adapter.notifyItemInserted(position);
    }

    public static SuperTipData tipToSuperTip(MessageData messageData) {
        SuperTipData superTip = new SuperTipData();
        superTip.dataType = SuperTipData.NORMAL_MESSAGE_1;
        superTip.messageData = messageData;
        return superTip;
    }

    /**
     * Inserts queued ads in queue order while each position is between 0 and the current list
     * size. For example, with 10 rows, pairs at 4 and 15 insert the first ad and keep the second
     * queued. It does nothing while the list is empty.
     */
    private void attemptToAddAd() {
        if (relatedList == null || relatedList.size() <= 0) {
            return;
        }
        List<Pair<Integer, MessageData>> removeList = new ArrayList<>();
        for (Pair<Integer, MessageData> pair : adMessageData) {
            // Stops at the first pair out of range, leaving it and every later pair queued, even
            // ones that would fit.
            if (pair.first < 0 || pair.first > relatedList.size()) {
                break;
            }
            adapter.insertData(pair.first, tipToSuperTip(pair.second));
            adapter.notifyItemInserted(pair.first);
            removeList.add(pair);
        }
        adMessageData.removeAll(removeList);

    }

    /**
     * Cancels both started and unstarted requests and empties both lists, so no ad from the
     * previous cycle is loaded again by getValue.
     */
    private void cancelAdRequest() {
        if (adRequestAlreadyLoadList != null && !adRequestAlreadyLoadList.isEmpty()) {
            for (AdRequest adRequest : adRequestAlreadyLoadList) {
                adRequest.cancelRequest();
            }
            adRequestAlreadyLoadList.clear();
        }
        if (adRequestList != null && !adRequestList.isEmpty()) {
            for (AdRequest adRequest : adRequestList) {
                adRequest.cancelRequest();
            }
            adRequestList.clear();
        }
    }
}
