/*
 * Shows top stores in a PullLoadMoreRecyclerView, each store with its top-selling products. Stores
 * are fetched ten at a time, sorted by sales, and can be limited to category ids taken from the
 * fragment arguments. setKeyword switches between browsing and keyword search. Both kinds of
 * request share one handler: onSucceed replaces or appends rows and sets whether more pages exist,
 * and onFinish ends the loading state and toggles the empty text. A tapped store opens its profile
 * for a result, and onActivityResult writes the returned follower count back into the tapped row.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.adpater.search.StoreWithProductAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.PopularStoreDividerDecorator;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopularStoresHasProductFragment extends BasicFragment implements View.OnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {

    private View view;
    private PullLoadMoreRecyclerView recyclerView;
    private LayoutInflater inflater;
    private LinearLayoutManager mLayoutManager;
    private boolean initOver;
    private boolean isVisible;
    private boolean hasLoadedOnce;
    private TextView noResultsView;
    private InputMethodManager input;
    private List<Shop> shops;

    private StoreWithProductAdapter adapter;
    private HttpResponseHandler handler;

    /**
     * A response with fewer rows than this turns load-more off: 6 rows, being under 10, calls
     * setHasMore(false).
     */
    private static final int PAGE_SIZE = 10;
    private int page;
    /**
     * Starts as an empty string, so the first equals call in setKeyword has a non-null receiver.
     */
    private String keyword = "";

    private boolean searchMode = false;
    private String fromText = "";

    /**
     * getString can return null here. TextUtils.isEmpty treats null like an empty string, so the
     * filter is then left off.
     */
    private String categoryIds = "";

    /**
     * Request code that links startActivityForResult with the branch in onActivityResult.
     */
    public static final int UPDATE_FOLLOWER_NUM = 17;
    /**
     * Index of the last tapped row, or -1 before any tap. onActivityResult uses it to find which
     * store to update.
     */
    private int currentPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        Bundle args = getArguments();
        if(args != null){
            // The arguments are read before the views are built, so the first request already
            // carries the category filter.
            fromText = args.getString("from");
            categoryIds = args.getString(Constants.INTENT_CATID);
        }
        view = inflater.inflate(R.layout.fragment_sub_shop_with_product, container, false);
        initViewEvent();
        initOver = true;
        loadData();
        return view;
    }
    @Override
    protected void initView() {
        recyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.scroll);

        noResultsView = recyclerView.getNoResultsView();
        noResultsView.setText(R.string.no_stores_yet);

        mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.getRecyclerView().setLayoutManager(mLayoutManager);
        recyclerView.getRecyclerView().addItemDecoration(new PopularStoreDividerDecorator(getResources().getDrawable(R.drawable.list_wide_divider),false));

        input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        hideSoftKeyboard();
        shops = new ArrayList<Shop>();
        adapter = new StoreWithProductAdapter(getContext(),shops);
        recyclerView.setAdapter(adapter);
    }
    @Override
    protected void initData() {

        handler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if(object instanceof List){

                    Map<String, String> map = new HashMap<>();
                    // The page number is logged before it is incremented, so the first response
                    // logs 0.
                    map.put("Current Page", String.valueOf(page));
                    GlobalAnalytics.getInstance().log("VIEW_TOP_STORES", map);

                    List<Shop> shopList = (List<Shop>)object;
                    // Example: on page 0 the list is replaced and page becomes 1. A later full
                    // page of 10 is appended, page becomes 2 and hasMore stays true.
                    if(page == 0){
                        shops.clear();
                    }
                    page++;
                    shops.addAll(shopList);
                    adapter.notifyDataSetChanged();
                    if(shopList.size() < PAGE_SIZE){
                        recyclerView.setHasMore(false);
                    }else{
                        recyclerView.setHasMore(true);
                    }

                }
            }
            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                // Ends the pull or load-more indicator and shows the no-results text while the
                // adapter is empty.
                TrusperUtils.dismissProgress();
                    recyclerView.setPullLoadMoreCompleted();
                    if(adapter.getItemCount() > 0)
                        noResultsView.setVisibility(View.GONE);
                    else
                        noResultsView.setVisibility(View.VISIBLE);
            }
        };
        // Shows the refresh spinner before the first request is sent.
        recyclerView.setRefreshing(true);

    }
    @Override
    protected void setEvent() {

        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (shops != null && position < shops.size()) {
                    // Remembered so that onActivityResult can update this row's follower count.
                    currentPosition = position;
                    Intent intent = new Intent(getActivity(),ShopProfileActivity.class);
                    intent.putExtra(Constants.INTENT_SHOP_ID,shops.get(position).getId());
                    intent.putExtra("from", "top store");
                    if(getActivity() != null) {
                        getActivity().startActivityForResult(intent, UPDATE_FOLLOWER_NUM);
                    }

                }
            }
        });
    }
    private void loadData(){
        if(isVisible&&initOver){
            hasLoadedOnce = true;
            onRefresh();
        }
    }
    @Override
    public void onClick(View v) {

    }
    /**
     * Page 2 with no category sends page=2, size=10, includeTopSellingProducts=1, nocache=1 and
     * sort=SALES,DESC. categoryIds is sent only when it is non-empty.
     */
    public void getShopList(){
        if(!TextUtils.isEmpty(keyword)){
            getSearchList();
        }else {
            Map<String, String> params = new HashMap<>();
            if (page != 0)
                params.put("page", "" + page);
            if(!TextUtils.isEmpty(categoryIds))
                params.put("categoryIds", categoryIds);
            params.put("size", "" + PAGE_SIZE);
            params.put("includeTopSellingProducts", "1");
            params.put("nocache", "1");
            params.put("sort", "SALES,DESC");
            ShopService.getInstance().getShopListByCategory(TrusperUtils.generateUrlParamFromMap(params, null), handler);
            Map<String, String> map = new HashMap<>();
            map.put("From", fromText);
            map.put("Category ID", categoryIds);
            map.put("Current Page", String.valueOf(page));
            GlobalAnalytics.getInstance().log("VIEW_STORE_FEED_BY_CATEGORY", map);
        }
    }
    public void getSearchList(){
        if(keyword == null||keyword.length() == 0){
            TrusperUtils.dismissProgress();
            recyclerView.setRefreshing(false);
            return;
        }
        if(shops == null)
            shops = new ArrayList<>();
        // Only the first page clears the rows; later search pages are appended by the handler.
        if(page == 0){
            shops.clear();
            adapter.notifyDataSetChanged();
        }

        Map<String,String> params = new HashMap<>();
        params.put("keyword",keyword);
        params.put("includeTopSellingProducts", "1");
        if(page > 0)
            params.put("page",String.valueOf(page));
        if(!TextUtils.isEmpty(categoryIds))
            params.put("categoryIds", categoryIds);
        params.put("size",String.valueOf(PAGE_SIZE));
        ShopService.getInstance().searchShop(TrusperUtils.generateUrlParamFromMap(params, null), handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to an empty list starts a fresh load.
        if(shops.size() == 0)
            onRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser&&!hasLoadedOnce){
            isVisible = true;
            loadData();
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    protected void hideSoftKeyboard() {
        input.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void showSoftKeyboard() {
        input.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public void onRefresh() {
        // setHasMore(true) turns load-more back on after a previous last page.
        page = 0;
        recyclerView.setHasMore(true);
        shops.clear();
        adapter.notifyDataSetChanged();
        if(!searchMode)
            getShopList();
        else
            getSearchList();
    }

    @Override
    public void onLoadMore() {
        getShopList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UPDATE_FOLLOWER_NUM:
                    // The row is updated only for a valid remembered position. When the extra is
                    // missing, the current follower count is kept.
                    if(data != null && shops != null && currentPosition >= 0 && currentPosition < shops.size()){
                        int followerNum = data.getIntExtra("followerNum",shops.get(currentPosition).getFollowerCount());
                        shops.get(currentPosition).setFollowerCount(followerNum);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    public void setKeyword(String keyword) {
        // An unchanged keyword does nothing. Otherwise paging restarts at page 0 and the mode
        // flags of both the fragment and the adapter follow whether the keyword is empty. For
        // example, going from empty to "shoe" turns search mode on, clears the rows and sends
        // keyword=shoe.
        if(this.keyword.equals(keyword)) {
            return;
        }
        this.keyword = keyword;
        page = 0;
        recyclerView.setRefreshing(true);
        if (TextUtils.isEmpty(this.keyword)) {
            searchMode = false;
            adapter.isSearchMode = false;
            getShopList();
        } else {
            searchMode = true;
            adapter.isSearchMode = true;
            getSearchList();
        }
    }

}
