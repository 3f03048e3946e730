/*
 * Shows tips in a two-column staggered grid, loading them 20 at a time from TipsService and paging
 * with the sort key of the last loaded tip. onCreateView inflates the layout, calls initViewEvent
 * and starts the first load. Pull-to-refresh clears the list and starts over, and a scroll that
 * comes to rest at the bottom loads the next page. tipServiceListener appends each returned tip to
 * datas, marks the end when a page comes back short and stops the refresh spinner. Tapping a tile
 * opens that tip's detail screen.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.tip.TipsDetailActivity;
import com.syvemex.truspertips.adpater.decoration.DividerGridItemDecoration;
import com.syvemex.truspertips.adpater.marketplace.ShopAdapter;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.marketplace.ShopProfileSuperModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;
import com.syvemex.truspertips.widget.recycler.scrollableView.ObservableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 这个fragment已经弃用了
 */
@Deprecated
public class TipsListInShopFragment extends BasicFragment {
    private View view;
    private ShopAdapter shopAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private List<ShopProfileSuperModel> datas;
    private StaggeredGridLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tip_in_shop, container, false);
        // The following lines use swipeRefreshLayout, and through getTipList also datas and
        // tipsService, which are assigned only in initView and initData.
        initViewEvent();
        swipeRefreshLayout.setProgressViewOffset(false, 0, TrusperUtils.dip2px(getActivity(), 24));
        getTipList();
        return view;
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.product_list);

        view.findViewById(R.id.title_layout).setVisibility(View.GONE);
        // Two spans; the scroll listener's two-slot position array depends on this count.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(), TrusperUtils.dip2px(getActivity(), 3f), false));
    }

    @Override
    protected void initData() {
        datas = new ArrayList<>();
        // The adapter is built on datas itself, so later additions to datas show up after a notify
        // call.
        shopAdapter = new ShopAdapter(datas);
        recyclerView.setAdapter(shopAdapter);
        shopAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));

        tipsService = new TipsService();
        tipsService.setTipServiceListener(tipServiceListener);
    }

    @Override
    protected void setEvent() {
        shopAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
                // Indexes datas directly, since the adapter and this fragment share that list.
                intent.putExtra(Constants.INTENT_TIP_ID, datas.get(position).messageData.getMessageID());
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging: the end flag and the load guard are cleared, and emptying datas
                // makes getTipList send no cursor, so the first page loads again.
                isEnd = false;
                lastItemCount = -1;
                datas.clear();
                shopAdapter.notifyDataSetChanged();
                getTipList();

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //最后一个可见的item的位置
            private int[] lastVisibleItem = new int[2];

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPositions(lastVisibleItem);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // After a short page, scrolling to the bottom loads nothing more until a
                    // refresh.
                    if (isEnd)
                        return;
                    // 获取最后一个完全显示的ItemPosition
                    if (Math.max(lastVisibleItem[0], lastVisibleItem[1]) + 1 == shopAdapter.getItemCount()) {

                        // 同一数量只加载一次
                        if (lastItemCount != shopAdapter.getItemCount()) {
                            //加载更多功能的代码
                            lastItemCount = shopAdapter.getItemCount();
                            // Reached only when the furthest fully visible tile is the last item
                            // and this item count has not triggered a load yet. For example, 20
                            // items with last positions [18, 19] gives 19 + 1 = 20, so one request
                            // runs and lastItemCount becomes 20.
                            getTipList();
                        }
                    }
                }
            }
        });
    }

    /**
     * Set when a page returns fewer than 20 tips; it stops scroll-triggered loading.
     */
    private boolean isEnd;

    /**
     * -1 means no item count has triggered a load yet, so the first bottom reach always loads.
     */
    private int lastItemCount = -1;

    private void getTipList() {
        // Every request clears the end flag, and the listener sets it again if this page also
        // comes back short.
        isEnd = false;
        Map<String, String> parmas = new HashMap<>();
        parmas.put("alt", "json");
        // n is the page size; the listener's check for fewer than 20 results must match it.
        parmas.put("n", "20");

        // With tips already listed, the last one's sort key is sent as the cursor, so the server
        // continues after it.
        if (datas.size() != 0) {
            parmas.put("a", datas.get(datas.size() - 1).messageData.getSortKey());
        }
        parmas.put("flmt", "mp");
        parmas.put("k", "rp");
        // A new random value is sent with every request.
        parmas.put("rs", String.valueOf(Math.abs(new Random().nextInt())));
        swipeRefreshLayout.setRefreshing(true);

        Map<String, String> maps = new HashMap<>();
        maps.put("List", "Tips");
        GlobalAnalytics.getInstance().log("VIEW_SHOP_FEED", maps);

        tipsService.tipList(parmas);
    }

    private TipsService tipsService;

    TipsService.TipServiceListener tipServiceListener = new TipsService.TipServiceListener() {
        @Override
        public void onDataback(int type, Object obj) {
            if (type == Constants.RESPONSE_SUCCESS) {
                // This local list hides the field of the same name, which is why the add below
                // qualifies the field with TipsListInShopFragment.this.
                List<MessageData> datas = tipsService.messageDataList;
                if (tipsService.messageDataList != null) {
                    for (MessageData messageData : datas) {
                        ShopProfileSuperModel shopProfileSuperModel = new ShopProfileSuperModel();
                        shopProfileSuperModel.messageData = messageData;
                        TipsListInShopFragment.this.datas.add(shopProfileSuperModel);
                    }
                }
                shopAdapter.notifyDataSetChanged();
                // A page with fewer than 20 tips ends paging, while a null list leaves isEnd
                // unchanged.
                if (tipsService.messageDataList != null && tipsService.messageDataList.size() < 20) {
                    isEnd = true;
                }
            }
            // The spinner stops for every response type, including non-success ones.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if (datas != null) {
            // Reloads when the fragment starts with an empty list and no load is running, for
            // example after a first request that brought nothing; datas stays null until initData
            // has run.
            if (datas.isEmpty() && !swipeRefreshLayout.isRefreshing()) {
                getTipList();
            }
        }
    }
}
