/*
 * Shows a two-column grid of newly followed tips with pull-to-refresh and load more. initData
 * starts a refresh, which clears tipList and calls getValue. getValue asks TipsService for up to
 * 20 tips and passes the last page's sort key as "a" once the list has items. The shared
 * tipsResponseHandler appends the results, each wrapped as SuperTipData. The first page's top sort
 * key is saved to user preferences, a page shorter than 20 ends paging, and tapping a tip hands
 * its MessageData to OnTipItemClickListener.
 */
package com.syvemex.truspertips.fragment.tip;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.adpater.decoration.TipFeedDividerItemDecoration;
import com.syvemex.truspertips.adpater.tip.BaseSuperTipAdapter;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewTipsFragment extends BasicFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {
    /**
     * Used both as the request size and as the threshold that ends paging.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Sort key of the last tip in the latest non-empty page, used as the next page's cursor. It is
     * not cleared on refresh, but getValue ignores it while the list is empty.
     */
    private String lastSortKey;
    private List<SuperTipData> tipList;
    private BaseSuperTipAdapter adapter;
    private PullLoadMoreRecyclerView recyclerView;
    private View view;
    private OnTipItemClickListener onTIpItemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_pull_load_more_recycler, container, false);
        initViewEvent();
        return view;
    }

    @Override
    protected void initView() {
        recyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setColorSchemeResources(R.color.musely_green, R.color.red, R.color.orange, R.color.yellow);

        tipList = new ArrayList<>();
        adapter = new BaseSuperTipAdapter(getContext(), tipList);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        // Span sizes per item come from CustomGridSpanSizeLookUp over the adapter.
        manager.setSpanSizeLookup(new CustomGridSpanSizeLookUp(adapter, manager));
        recyclerView.getRecyclerView().setLayoutManager(manager);

        int space = TrusperUtils.dip2px(getActivity(), 10);
        // With 10dp spacing, each item gets 5dp left, right and bottom and none on top, so
        // neighbouring columns sit 10dp apart.
        TipFeedDividerItemDecoration decoration = new TipFeedDividerItemDecoration(getActivity(), space, false) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = space / 2;
                outRect.right = space / 2;
                outRect.top = 0;
                outRect.bottom = space / 2;
            }
        };
        recyclerView.getRecyclerView().addItemDecoration(decoration);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        // With no animator, inserted ranges appear without animation.
        recyclerView.getRecyclerView().setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        onTIpItemClickListener = new OnTipItemClickListener(getContext());
    }

    @Override
    protected void initData() {
        if (getActivity() instanceof CommonFragmentActivity) {
            TitleBarViewHolder titleBarViewHolder = ((CommonFragmentActivity) getActivity()).getTitleBar();
            if (titleBarViewHolder != null) {
                titleBarViewHolder.title.setText("NEW TIPS");
            }
        }
        recyclerView.setOnPullLoadMoreListener(this);
        // Shows the spinner and then loads the first page directly.
        recyclerView.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void setEvent() {
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores positions outside the tip list, such as -1 or one past the end.
                if (position < 0 || position >= tipList.size()) {
                    return;
                }

                MessageData messageData = tipList.get(position).messageData;
                if (messageData != null) {
                    onTIpItemClickListener.onItemClick(messageData, view, position, 0L);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        tipList.clear();
        adapter.notifyDataSetChanged();
        getValue();
    }

    @Override
    public void onLoadMore() {
        getValue();
    }

    protected void getValue() {
        Map<String, String> map = new HashMap<>();
        map.put("n", String.valueOf(PAGE_SIZE));
        map.put("alt", "json");
        // The cursor is added only when the list has items, its last entry has a MessageData, and
        // a key is known.
        if (tipList != null && tipList.size() > 0 && tipList.get(tipList.size() - 1).messageData != null) {
            if (!TextUtils.isEmpty(lastSortKey)) {
                map.put("a", lastSortKey);
            }
        }
        TipsService.getInstance().getNewFollowedTipList(map, tipsResponseHandler);
    }

    /**
     * One handler serves both refresh and load more. It appends to the field tipList, while its
     * local tipList is only the page just received.
     */
    private HttpResponseHandler tipsResponseHandler = new BasicHttpResponseHandler(new Handler()) {
        @Override
        public void onSucceed(HttpResponseResult result, Object data) {
            if (data instanceof List<?>) {
                List<MessageData> tipList = (List<MessageData>) data;
                if (tipList != null) {
                    // Index where the new items start; 0 means this is the first page after a
                    // refresh.
                    int endPosition = NewTipsFragment.this.tipList.size();
                    for (MessageData messageData : tipList) {
                        NewTipsFragment.this.tipList.add(tipToSuperTip(messageData));
                    }
                    if (!tipList.isEmpty()) {
                        lastSortKey = tipList.get(tipList.size() - 1).getSortKey();
                    }
                    // Only the first page's first tip key is saved as the newest followed tip key.
                    if (endPosition == 0 && tipList.size() > 0) {
                        TaUserPreference.getInstance(NewTipsFragment.this.getContext()).saveNewestFollowedTipsSortKey(tipList.get(0).getSortKey());
                    }
                    // With 20 items shown and 13 received, rows 20 to 32 are inserted and hasMore
                    // becomes false.
                    adapter.notifyItemRangeInserted(endPosition, tipList.size());
                    if (tipList.size() < PAGE_SIZE) {
                        NewTipsFragment.this.recyclerView.setHasMore(false);
                    } else {
                        NewTipsFragment.this.recyclerView.setHasMore(true);
                    }
                }
            }
        }

        @Override
        public void onFinish(HttpResponseResult result, Object data) {
            recyclerView.setPullLoadMoreCompleted();
            TrusperUtils.dismissProgress();
        }
    };

    /**
     * Static helper that wraps a tip as a NORMAL_MESSAGE_1 item for the grid adapter.
     */
    public static SuperTipData tipToSuperTip(MessageData messageData) {
        SuperTipData superTipData = new SuperTipData();
        superTipData.dataType = SuperTipData.NORMAL_MESSAGE_1;
        superTipData.messageData = messageData;
        return superTipData;
    }

}
