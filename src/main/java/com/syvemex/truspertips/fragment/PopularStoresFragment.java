/*
 * Shows a paged, swipe-to-refresh list of shops and opens a shop's profile when a row is tapped.
 * Rows come either from the general shop list or from a keyword search, both through ShopService.
 * The scroll listener, the refresh and request methods and the one response handler share the
 * paging state: shops, page, isEnd and lastItemCount. The handler replaces the list when page is 0
 * and appends to it otherwise. The first load starts only once the views are built (initOver) and
 * the fragment has been shown to the user (isVisible).
 */
package com.syvemex.truspertips.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.search.SearchStoreRecyclerAdapter;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.deprecated.ShopFragmentNew;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.recycler.decoration.PopularStoreDividerDecorator;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;
import com.syvemex.truspertips.widget.recycler.scrollableView.ObservableRecyclerView;
import com.syvemex.truspertips.widget.recycler.scrollableView.ObservableScrollViewCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class PopularStoresFragment extends BasicFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

    private View view;
    private ObservableRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LayoutInflater inflater;
    private LinearLayoutManager mLayoutManager;
    private boolean initOver;
    private boolean isVisible;
    private boolean hasLoadedOnce;
    private View noResultsView;
    private InputMethodManager input;
    private List<Shop> shops;

    private BasicAdvancedAdapter<Shop> adapter;
    private HttpResponseHandler handler;

    /**
     * A response with fewer rows than this marks the last page: 12 rows, being under 20, sets
     * isEnd.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Zero-based index of the next page to request. At 0 the page parameter is left out and the
     * handler replaces the list instead of appending.
     */
    private int page;
    private int [] lastVisibleItem = new int[2];
    private boolean isEnd  = false;
    /**
     * Adapter item count at which the last load-more request was sent, or -1 when none is pending.
     * It stops one bottom position from requesting the same page twice.
     */
    private int lastItemCount = -1;
    /**
     * When this is non-empty, getShopList sends a search instead of the general list request.
     */
    private String keyword;
    /**
     * Chooses which request onRefresh sends.
     */
    private boolean searchMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The view field must be set here, because initView and getView both read it.
        view = inflater.inflate(R.layout.fragment_sub_shop, container, false);
        initViewEvent();

        swipeRefreshLayout.setProgressViewOffset(false, 0, TrusperUtils.dip2px(getActivity(), 24F));
        // Must be true before loadData, or a fragment that was already made visible would skip its
        // first load.
        initOver = true;
        loadData();
        return view;
    }
    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        noResultsView = view.findViewById(R.id.no_results);

        // The scroll listener's bottom check uses findLastVisibleItemPosition, which needs a
        // LinearLayoutManager.
        mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);
        Bundle args = getArguments();
        if(args != null){
            args.getBoolean("wider");
        }
        recyclerView.addItemDecoration(new PopularStoreDividerDecorator(getResources().getDrawable(R.drawable.list_wide_divider),false));

        input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        shops = new ArrayList<Shop>();
        // The adapter holds this same list instance. The handler and onRefresh change it in place
        // and then call notifyDataSetChanged.
        adapter = new SearchStoreRecyclerAdapter(getContext(),shops);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green),getResources().getColor(R.color.red),getResources().getColor(R.color.orange),getResources().getColor(R.color.yellow));

        // The response callbacks hand view work to the UI thread with runOnUiThread, and they do
        // nothing once the fragment is detached and getActivity is null.
        handler = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, Object object) {
                TrusperUtils.dismissProgress();
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result that is not a List leaves the rows unchanged, but the empty
                        // view is still updated and the spinner stopped.
                        if(object instanceof List){
                            List<Shop> shopList = (List<Shop>)object;
                            // Worked example: a first response of 20 rows replaces the list and
                            // sets page to 1 with isEnd still false. A next response of 7 rows is
                            // appended, sets page to 2 and sets isEnd.
                            if(page == 0 && !shops.isEmpty()){
                                shops.clear();
                            }
                            shops.addAll(shopList);
                            adapter.notifyDataSetChanged();
                            page++;
                            if(shopList.size() < PAGE_SIZE){
                                isEnd = true;
                            }

                        }
                        if(adapter.getItemCount() > 0)
                            noResultsView.setVisibility(View.GONE);
                        else
                            noResultsView.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

            }

            @Override
            public void onError(HttpResponseResult result, Object object) {
                TrusperUtils.dismissProgress();
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting to -1 lets the next idle scroll at the bottom ask for the
                            // same page again. The page counter was not advanced.
                            lastItemCount = -1;
                            swipeRefreshLayout.setRefreshing(false);
                            if(adapter.getItemCount() > 0)
                                noResultsView.setVisibility(View.GONE);
                            else
                                noResultsView.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        };
        swipeRefreshLayout.setProgressViewOffset(false, 0, TrusperUtils.dip2px(getActivity(), 24F));
        swipeRefreshLayout.setRefreshing(true);
    }
    @Override
    protected void setEvent() {

        Fragment parent = getParentFragment();
        // Inside ShopFragmentNew, the parent's root view takes over touch interception and the
        // parent gets the scroll callbacks. The cast assumes that parent implements
        // ObservableScrollViewCallbacks.
        if(parent instanceof ShopFragmentNew){
            if(parent.getView() != null){
                recyclerView.setTouchInterceptionViewGroup((ViewGroup) parent.getView().findViewById(R.id.root));
            }
            recyclerView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parent);
        }


        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Remembers the direction of the latest scroll step, so that only a downward scroll
            // that comes to rest can trigger a load.
            boolean isScrollDown = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    //Scrolling down
                    isScrollDown = true;
                } else {
                    //Scrolling up
                    isScrollDown = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrollDown) {
                    // Example: with 20 rows and row 19 last visible, lastItemCount becomes 20 and
                    // page 1 is requested. A second idle event while the count is still 20 is
                    // skipped.
                    if (!isEnd && lastItemCount != adapter.getItemCount()) {

                        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                            if (adapter.getItemCount() - 1 == lastVisibleItemPosition) {
                                lastItemCount = adapter.getItemCount();
                                getShopList();
                            }

                        }
                        //to avoid reinvoking the api again even if the loading is being executed
                        else {
                            lastItemCount = adapter.getItemCount();
                            getShopList();
                        }
                    }
                }

            }
        });


        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check ignores clicks on positions that a refresh has already removed.
                if (shops != null && position < shops.size()) {
                    Intent intent = new Intent(getActivity(),ShopProfileActivity.class);
                    intent.putExtra(Constants.INTENT_SHOP_ID,shops.get(position).getId());
                    getActivity().startActivity(intent);
                }
            }
        });


    }
    /**
     * Setting hasLoadedOnce keeps setUserVisibleHint from starting another first load.
     */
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
     * The page parameter is left out on page 0, and size is always sent. An analytics event is
     * logged with every call, load-more included.
     */
    public void getShopList(){
        if(!TextUtils.isEmpty(keyword)){
            getSearchList();
        }else {
            Map<String, String> params = new HashMap<>();
            if (page != 0)
                params.put("page", "" + page);
            params.put("size", "" + PAGE_SIZE);
            swipeRefreshLayout.setRefreshing(true);
            ShopService.getInstance().getShopList(TrusperUtils.generateUrlParamFromMap(params, null), handler);
            Map<String, String> map = new HashMap<>();
            map.put("List", "Stores");
            GlobalAnalytics.getInstance().log("VIEW_SHOP_FEED", map);
        }
    }

    /**
     * With page at 0, the next response replaces the list instead of being appended.
     */
    public void clearPage(){
        page = 0;
    }

    public void getSearchList(){
        // With no keyword there is nothing to search, so the spinner is stopped and no request is
        // sent.
        if(keyword == null||keyword.length() == 0){
            TrusperUtils.dismissProgress();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Each search request clears isEnd and the shown rows before sending.
        isEnd = false;
        if(shops == null)
            shops = new ArrayList<>();
        else {
            shops.clear();
            adapter.notifyDataSetChanged();
        }

        Map<String,String> params = new HashMap<>();
        params.put("keyword",keyword);
        if(page != 0)
            params.put("page",String.valueOf(page));
        params.put("size",String.valueOf(PAGE_SIZE));
        swipeRefreshLayout.setRefreshing(true);
        ShopService.getInstance().searchShop(TrusperUtils.generateUrlParamFromMap(params, null), handler);
        Map<String, String> map = new HashMap<>();
        map.put("Search Query", keyword);
        map.put("From", "Shop Tab");
        GlobalAnalytics.getInstance().log("SEARCH_STORE", map);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning with an empty list triggers a refresh; a first load from loadData that is
        // still pending is not repeated.
        if(shops.size() == 0 && !(hasLoadedOnce && swipeRefreshLayout.isRefreshing()))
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
        page = 0;
        isEnd = false;
        lastItemCount = -1;
        shops.clear();
        adapter.notifyDataSetChanged();
        if(!searchMode)
            getShopList();
        else
            getSearchList();
    }

    /**
     * Only stores the keyword; it takes effect with the next request.
     */
    public void setKeyword(String keyword){
        this.keyword = keyword;
    }
    public void setSearchMode(boolean searchMode){
        this.searchMode = searchMode;
    }
}
