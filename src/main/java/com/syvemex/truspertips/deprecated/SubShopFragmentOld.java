/*
 * Shows marketplace products in a two-column staggered grid, loaded a page at a time from
 * ProductService. Each request is one of three kinds: a keyword search, a category listing, or a
 * general listing that can be sorted by sales. All three share one HttpResponseHandler. On the UI
 * thread it appends each page to products, advances page, and sets isEnd when a page comes back
 * shorter than PAGE_SIZE. Pull-to-refresh resets paging, and stopping at the last item asks for
 * the next page. The first load waits until the view exists and the fragment is visible.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.adpater.decoration.DividerGridItemDecoration;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;
import com.syvemex.truspertips.widget.recycler.scrollableView.ObservableRecyclerView;
import com.syvemex.truspertips.widget.recycler.scrollableView.ObservableScrollViewCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product grid fragment whose request kind is chosen by the public keyword and categoryIds fields
 * and by setTopProduct, all set before a request is made.
 */
@Deprecated
public class SubShopFragmentOld extends BasicFragment {

    private ObservableRecyclerView recyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    private View view;
    private List<Product> products;
    private ProductListAdapter adapter;
    /**
     * When keyword is non-empty it takes priority over categoryIds; when both are empty the
     * general listing is used.
     */
    public String categoryIds;
    public String keyword;
    private HttpResponseHandler handler;
    private View noResultsView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * isVisible and initOver must both be true before loadData fetches; hasLoadedOnce stops
     * setUserVisibleHint from starting that first load twice.
     */
    private boolean isVisible;
    private boolean initOver;
    private boolean hasLoadedOnce;
    /**
     * Set once a short page arrives; it stops scroll-triggered loads but not pull-to-refresh or
     * onResume.
     */
    private boolean isEnd = false;
    private boolean isTopProduct = false;
    /**
     * True from sending a request until either handler callback runs; onResume checks it so it
     * does not start a second request.
     */
    private boolean isLoading = false;

    public void setTopProduct(boolean isTopProduct) {
        this.isTopProduct = isTopProduct;
    }

    private static final int PAGE_SIZE = 20;
    /**
     * Zero-based index of the next page to request, incremented only after a successful list
     * response.
     */
    private int page;
    /**
     * One slot per span of the two-span layout manager, filled by
     * findLastCompletelyVisibleItemPositions.
     */
    private int[] lastVisibleItem = new int[2];
    /**
     * Item count when the last scroll-triggered request was made, or -1 when none is pending; it
     * keeps one bottom position from requesting twice.
     */
    private int lastItemCount = -1;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sub_shop, container, false);
        initViewEvent();
        // initOver is set only after the views and handler exist, so loadData below fetches only
        // if the fragment is already visible.
        initOver = true;
        loadData();
        return view;
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        noResultsView = view.findViewById(R.id.no_results);
        // The span count of 2 must match the length of lastVisibleItem.
        mLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerGridItemDecoration(getActivity(), TrusperUtils.dip2px(getActivity(),10), false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected void initData() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));
        products = new ArrayList<>();
        adapter = new ProductListAdapter(products);
        recyclerView.setAdapter(adapter);

        handler = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult httpResponseResult, final Object object) {
                // isLoading is cleared before the activity check, so a detached fragment is not
                // left marked as loading.
                TrusperUtils.dismissProgress();
                isLoading = false;
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-list result leaves the products unchanged, but the empty view and
                        // spinner are still updated.
                        if (object instanceof List) {
                            List<Product> list = (List<Product>) object;
                            // Page 0 replaces the list and later pages append, so a refresh never
                            // shows stale items.
                            if (page == 0) {
                                products.clear();
                            }
                            products.addAll(list);
                            adapter.notifyDataSetChanged();
                            page++;
                            // A full page of 20 keeps paging open; a page of 7 marks the end, so
                            // scrolling to the bottom no longer requests.
                            if (list.size() < PAGE_SIZE) {
                                isEnd = true;
                            }
                        }

                        if (adapter.getItemCount() > 0) {
                            noResultsView.setVisibility(View.GONE);
                        } else {
                            noResultsView.setVisibility(View.VISIBLE);
                        }

                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onError(HttpResponseResult httpResponseResult, Object object) {
                TrusperUtils.dismissProgress();
                isLoading = false;
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to -1 lets the next stop at the bottom retry the same page,
                        // because page was not advanced on failure.
                        lastItemCount = -1;
                        swipeRefreshLayout.setRefreshing(false);
                        if (adapter.getItemCount() > 0) {
                            noResultsView.setVisibility(View.GONE);
                        } else {
                            noResultsView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };

        // The spinner stays on until the first response arrives.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void setEvent() {
        // When nested in ShopFragmentNew, the parent's root view may intercept touches and the
        // parent receives scroll callbacks; the cast requires the parent to implement
        // ObservableScrollViewCallbacks.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ShopFragmentNew) {
            if (parentFragment.getView() != null) {
                recyclerView.setTouchInterceptionViewGroup((ViewGroup) parentFragment.getView().findViewById(R.id.root));
            }
            recyclerView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and empties the grid before fetching, so the page-0 response
                // replaces the content.
                page = 0;
                isEnd = false;
                lastItemCount = -1;
                products.clear();
                adapter.notifyDataSetChanged();
                SubShopFragmentOld.this.getProductList();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPositions(lastVisibleItem);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With 40 items, if the spans' last fully visible positions are 38 and 39,
                    // then max + 1 = 40 equals the count, so the next page is requested.
                    if (Math.max(lastVisibleItem[0], lastVisibleItem[1]) + 1 == adapter.getItemCount()) {
                        // Repeated idle states at the same bottom see an unchanged item count and
                        // are skipped until new items arrive or an error resets lastItemCount.
                        if (!isEnd && lastItemCount != adapter.getItemCount()) {
                            lastItemCount = adapter.getItemCount();
                            getProductList();
                        }
                    }
                }
            }
        });
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a click on a position that the list no longer holds.
                if (products != null && position < products.size()) {
                    Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                    intent.putExtra(Constants.INTENT_PRODUCT_ID, products.get(position).getId());
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Both the fragment's visibility and a built view are required, whichever of them comes last.
     */
    private void loadData() {
        if (isVisible && initOver) {
            hasLoadedOnce = true;
            getProductList();
        }
    }

    public void getProductList() {
        // Searches and category listings build their own parameters; only the general listing is
        // built here.
        if(!TextUtils.isEmpty(keyword)) {
            getSearchList();
        } else if(!TextUtils.isEmpty(categoryIds)) {
            getCategoryProductList();
        } else {
            Map<String, String> params = new HashMap<>();
            // The first page omits the page parameter; the literal size "20" matches PAGE_SIZE.
            if (page != 0) {
                params.put("page", page + "");
            }
            params.put("size", "20");
            if (isTopProduct) {
                params.put("sort", "SALES,DESC");
            }
            swipeRefreshLayout.setRefreshing(true);
            isLoading = true;
            ProductService.getInstance().getProductList(TrusperUtils.generateUrlParamFromMap(params, null), handler);
        }
    }

    public void getCategoryProductList() {
        if(TextUtils.isEmpty(categoryIds)) {
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("catId",categoryIds);
        params.put("size", String.valueOf(PAGE_SIZE));
        // Unlike the other two requests, the category request sends page even when it is 0.
        params.put("page",String.valueOf(page));
        swipeRefreshLayout.setRefreshing(true);
        isLoading = true;
        ProductService.getInstance().getProductListByCategory(TrusperUtils.generateUrlParamFromMap(params, null),handler);
    }

    /**
     * Resets only the page index; the list and isEnd stay as they are until the next response,
     * which then replaces the list.
     */
    public void clearPage() {
        page = 0;
    }

    public void getSearchList() {
        if(keyword == null || keyword.length() == 0){
            return;
        }
        // Every search call clears isEnd; only the first page clears the list, so later pages
        // extend the results.
        isEnd = false;
        if (products == null) {
            products = new ArrayList<>();
        } else if (page == 0) {
            products.clear();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        if (page != 0) {
            params.put("page", String.valueOf(page));
        }
        params.put("size", String.valueOf(PAGE_SIZE));
        swipeRefreshLayout.setRefreshing(true);
        isLoading = true;
        // The search receives the parameter map itself rather than a generated URL string.
        ProductService.getInstance().searchProduct(params, handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches whenever the list is empty on resume and no request is pending, also after an
        // empty result, so a visible fragment retries each time it resumes.
        if(products.size() == 0 && !isLoading) {
            getProductList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the fragment becomes visible counts. If that happens before
        // onCreateView, isVisible is recorded and onCreateView's loadData performs the fetch.
        if (isVisibleToUser && !hasLoadedOnce) {
            this.isVisible = true;
            loadData();
        }
    }

    /**
     * Returns the layout inflated in onCreateView, so it is null before that runs.
     */
    @Override
    public View getView() {
        return view;
    }
}
