/*
 * Shows a paged two-column product grid for one category, or for a named product list when the
 * arguments carry "from" = "Deeplink". initData reads the arguments and builds the adapter, the
 * grid and a FilterSortView header, and onViewCreated sends the first request. Each request merges
 * page, size and sortFilterMap, and its reply goes through handlerResult, which appends to the
 * shared products list and advances page. On the first category page, facets rebuild the filter
 * menus and may prefetch every brand for "See All". Refresh and filter changes reset page to 0, so
 * the next reply replaces the list instead of extending it.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductByCategoryActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.adpater.marketplace.ProductAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.Bucket;
import com.syvemex.truspertips.model.marketplace.Facet;
import com.syvemex.truspertips.model.marketplace.FacetProduct;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.FilterSortView;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.DividerGridItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display a list of products according to category
 */
public class ProductByCategoryFragment extends BasicFragment
        implements PullLoadMoreRecyclerView.PullLoadMoreListener, FilterSortView.FilterListener, FilterSortView.AllBrandListener {
    /**
     * Used both as the requested page size and as the end-of-data test: a reply with fewer than 20
     * products turns off load-more.
     */
    private static final int PAGE_SIZE = 20;
    protected PullLoadMoreRecyclerView recycler;


    private List<Product> products;
    /**
     * Zero-based index of the next page to request. handlerResult increments it after each list
     * reply, and refresh or a filter change resets it to 0. While it is 0, the next reply clears
     * the list before adding.
     */
    public int page;
    private ProductAdapter adapter;
    private View view;
    private GridLayoutManager layoutManager;
    private String catId;
    private String from = null;
    /** Filter and sort key-value pairs, initialized with the defaults of
     * {@link FilterSortView#getParams()} */
    private Map<String, String> sortFilterMap = new HashMap<String, String>();
    private FilterSortView filterSortProductView;
    private String categoryName = "";
    protected Handler mHandler = new Handler();
    /**
     * Filled by the prefetch in updateFacetsSearch and read by seeAllBrand. It stays empty until
     * that reply arrives.
     */
    private List<Bucket> allBrands = new ArrayList<>();
    private boolean isHoliday; //Opened from a deeplink
    private String sortKey; //Sort passed in the arguments
    private boolean isFirstGetData = true;
    private String list = "";//List requested for the deeplink
    /**
     * Last keyword for which the sort was switched to relevance. It starts empty, so the first
     * non-empty keyword always triggers the switch.
     */
    private String oldKeyWord = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_by_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.view = view;
        initViewEvent();

        // Picks the data source chosen in initData: the named list for deeplinks, otherwise the
        // category.
        if (isHoliday) {
            getHolidayProductList();
        } else {
            getCategoryProductList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // products is created in initData. If nothing has loaded yet, paging restarts from the
        // first page.
        if (products.size() == 0) {
            page = 0;
        }
    }

    @Override
    protected void initView() {
        recycler = (PullLoadMoreRecyclerView) view.findViewById(R.id.recycler);
        recycler.setHasMore(true);
        recycler.setRefreshing(true);
    }
    @Override
    protected void initData() {
        // getArguments() must be non-null here. Any missing key leaves its field null, and a null
        // or empty catId later means no category request is sent.
        catId = getArguments().getString(Constants.INTENT_CATID);
        from = getArguments().getString("from");
        categoryName = getArguments().getString(Constants.INTENT_TEXT_NAME);
        list = getArguments().getString("list");
        sortKey = getArguments().getString("sort");
        // Only the exact value "Deeplink" switches to list mode. In that mode a missing list name
        // falls back to "HOLIDAY".
        if ("Deeplink".equals(from)){
            isHoliday = true;
            if (TextUtils.isEmpty(list))
                list = "HOLIDAY";//Default list
        }


        products = new ArrayList<>();
        adapter = new ProductAdapter(getActivity(), products);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new CustomGridSpanSizeLookUp(adapter, layoutManager));
        //Add the decorator
        DividerGridItemDecoration itemDecoration = new DividerGridItemDecoration
                (getResources().getDrawable(R.drawable.simple_divider));
        // One header and no footer, matching the single FilterSortView added as a header below.
        itemDecoration.setHeaderFooterNum(1, 0);
        recycler.getRecyclerView().addItemDecoration(itemDecoration);
        recycler.getRecyclerView().setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        recycler.getNoResultsView().setText(R.string.no_products_yet);
        filterSortProductView = new FilterSortView(getContext());
        // Starts from the filter view's default parameters, before the user changes anything.
        sortFilterMap.putAll(filterSortProductView.getParams());
        // In deeplink mode a "sort" argument overrides the default sort.
        if (isHoliday && !TextUtils.isEmpty(sortKey)) {
            sortFilterMap.put("sort", sortKey);
        }

        if (!TextUtils.isEmpty(catId)) { //With a category ID, offer the category filter
            String[] menus = {getContext().getString(R.string.customer_rating), getContext().getString(R.string.price_range),
                    getContext().getString(R.string.categories)};
            filterSortProductView.setFilterMenus(menus, null);
        } else { //If no ID does not display the category filter
            String[] menus = {getContext().getString(R.string.customer_rating), getContext().getString(R.string.price_range)};
            filterSortProductView.setFilterMenus(menus, null);
        }
        // The category filter always gets exactly one entry, built from the argument name and id,
        // even when catId is null.
        String[] categoryName = {this.categoryName};
        Object[] categoryIds = {catId};
        filterSortProductView.setCategoryFilterMenusAndValues(categoryName, categoryIds, null);
        filterSortProductView.setCategoryFilterMenuVisibility(View.VISIBLE);
        adapter.addHeaderView(filterSortProductView);
        if (isHoliday){
            //Deeplink lists can not be sorted
            filterSortProductView.hideSort();
        }

    }

    @Override
    protected void setEvent() {
        filterSortProductView.setFilterListener(this);
        filterSortProductView.setAllBrandListener(this);
        recycler.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks on positions past the loaded products are ignored.
                if (products == null || position >= products.size()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                intent.putExtra("from", "Products By Categories");
                intent.putExtra("fromId", ProductByCategoryFragment.this.catId);
                intent.putExtra(Constants.INTENT_PRODUCT_ID, products.get(position).getId());
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Builds the brand filter menu from the facet's buckets. When getOther() is positive, one
     * extra "See All" slot is appended. For example, 5 buckets with other = 3 give an array of 6
     * with "See All" at index 5. With no buckets the brand menu is hidden.
     */
    private void updateFilterCategory(Facet facet) {
        if (facet == null || filterSortProductView == null) {
            return;
        }
        List<Bucket> brands = facet.getBuckets();

        if (brands != null && brands.size() > 0) {
            int len = brands.size();
            if (facet.getOther() > 0) {
                len++;
            }
            String[] brandsArray = new String[len];
            for (int i = 0; i < brands.size(); i++) {
                brandsArray[i] = brands.get(i).getValue();
            }

            if (len > brands.size()) {
                brandsArray[len - 1] = "See All";
            }
            filterSortProductView.setBrandFilterMenusAndValues(brandsArray, null, null);
            filterSortProductView.setBrandFilterMenuVisibility(View.VISIBLE);
        } else {
            filterSortProductView.setBrandFilterMenuVisibility(View.GONE);
        }
    }

    
    /**
     * Get the deeplink product list
     */
    public void getHolidayProductList() {
        // Requests one page of the deeplink list. The reply goes straight to handlerResult, and
        // this path never updates facets or filter menus.
        recycler.setRefreshing(true);
        Map<String, String> p = new HashMap<>();
        p.put("list", list);
        p.put("size", String.valueOf(PAGE_SIZE));
        p.put("page", String.valueOf(page));
        // The filter map is added last, so any of its keys with the same name replace list, size
        // or page.
        p.putAll(sortFilterMap);
        ProductService.getInstance().getProductList(
            TrusperUtils.generateUrlParamFromMap(p, null), new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult hrr, Object result) {
                    handlerResult(result);
                    TrusperUtils.dismissProgress();
                    recycler.setPullLoadMoreCompleted();
                }
            }
        );
    }

    /**
     * Get category list
     */
    public void getCategoryProductList() {
        // Without a category ID no request is made, so the refresh spinner is stopped and the
        // empty state is updated.
        if (TextUtils.isEmpty(catId)) {
            recycler.setPullLoadMoreCompleted();
            handlerResult(null);
            return;
        }
        recycler.setRefreshing(true);
        Map<String, String> p = new HashMap<>();
        //Current search terms
        String kw =((ProductByCategoryActivity)getActivity()).searchKeyWord;
        // A keyword search logs a search event and sends "keyword". Without a keyword, a
        // category-view event is logged with the current page.
        if (!TextUtils.isEmpty(kw)) {
            /** Send analytics event */
            Map m = new HashMap<>();
            m.put("Search Query", kw);
            m.put("From", "Products By Categories");
            GlobalAnalytics.getInstance().log("SEARCH_PRODUCT", m);
            p.put("keyword", kw);
        } else {
            Map m = new HashMap<>();
            m.put("Category ID", String.valueOf(catId));
            m.put("Current Page", String.valueOf(page));
            if (!TextUtils.isEmpty(from)) {
                m.put("From", from);
            }
            GlobalAnalytics.getInstance().log("VIEW_PRODUCT_FEED_BY_CATEGORY", m);
        }
        p.put("size", String.valueOf(PAGE_SIZE));
        p.put("page", String.valueOf(page));
        p.putAll(sortFilterMap);
        // When the keyword changes to a new non-empty value, the view is set to relevance sort and
        // "sort" is dropped from this request's map only. sortFilterMap itself keeps its sort
        // entry.
        if (!oldKeyWord.equals(kw) && !TextUtils.isEmpty(kw)) {
            oldKeyWord = kw;
            filterSortProductView.setRelevanceSortType(true);
            p.remove("sort");
        }
        ProductService.getInstance().getProductFacetOnOneCategory(catId, p, new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult hrr, Object result) {
                    // Only a FacetProduct reply is handled.
                    if (result instanceof FacetProduct) {
                        FacetProduct productResult = (FacetProduct) result;
                        List<Product> products = productResult.getProductList();
                        // Facets are applied only for the first page, so loading more pages leaves
                        // the menus as they are. page is read before handlerResult increments it.
                        if (ProductByCategoryFragment.this.page == 0) {
                            updateFacetsSearch(productResult.getFacetList());
                        }
                        handlerResult(products);
                        TrusperUtils.dismissProgress();
                        recycler.setPullLoadMoreCompleted();
                    }
                }
            }
        );
    }

    /**
     * Picks the last facet of type "VALUE" (used for brands) and the last of type "FEATURE". If
     * there is no VALUE facet or the fragment has no context, nothing changes.
     */
    private void updateFacetsSearch(List<Facet> facets) {
        if (facets == null || facets.size() <= 0) {
            return;
        }
        Facet val = null;
        Facet feat = null;
        for (Facet f : facets) {
            if ("VALUE".equals(f.getType())) {
                val = f;
                continue;
            }
            if ("FEATURE".equals(f.getType())) {
                feat = f;
                continue;
            }
        }
        if (val == null || getContext() == null) {
            return;
        }
        //default menus
        List<String> menuList = new ArrayList<>();
        // Replaces the menus set in initData with the defaults, plus a certification menu when the
        // feature facet has buckets.
        menuList.addAll(Arrays.asList(FilterSortView.getDefaultMenus(getContext())));
        //feature menu
        if (feat != null && feat.getBuckets() != null && !feat.getBuckets().isEmpty()) {
            menuList.add(getContext().getString(R.string.certification));
            filterSortProductView.setFacetFeatureName(feat.getName());
            filterSortProductView.setFeatureBuckets(feat.getBuckets());
        }
        filterSortProductView.setFilterMenus(menuList.toArray(new String [0]), null);
        filterSortProductView.setFacetBrandName(val.getName());
        updateFilterCategory(val);
        // The facet holds only some brands, so all of them are fetched in advance for "See All",
        // using the same category, keyword and filters.
        if (val.getOther() > 0) {
            Map<String, String> p = new HashMap<>();
            p.put("categoryIds", catId);
            String kw =((ProductByCategoryActivity)getActivity()).searchKeyWord;
            if (!TextUtils.isEmpty(kw)) {
                p.put("keyword", kw);
            }
            p.putAll(sortFilterMap);
            ProductService.getInstance().getProductFacetAllBrand(p, new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult hrr, Object result) {
                    // The reply replaces the contents of the allBrands field while keeping the
                    // same list object. Replies that are not a List are ignored.
                    if (result instanceof List) {
                        List<Bucket> allBrands = (List<Bucket>) result;
                        ProductByCategoryFragment.this.allBrands.clear();
                        ProductByCategoryFragment.this.allBrands.addAll(allBrands);
                    }
                }
            });
        }
    }

    /**
     * Any result that is not a List, including null, leaves the list and page untouched and only
     * updates the empty view. For example, with page 0 a reply of 20 items clears the list, adds
     * 20, sets page to 1 and keeps hasMore. A following reply of 7 sets page to 2 and hasMore to
     * false.
     */
    private void handlerResult(Object result) {
        List<Product> products = null;
        if (result instanceof List) {
            products = (List<Product>) result;
            if (this.page == 0) {
                this.products.clear();
            }
            this.products.addAll(products);
            adapter.notifyDataSetChanged();
            this.page++;
            if (products.size() < PAGE_SIZE) {
                recycler.setHasMore(false);
            } else {
                recycler.setHasMore(true);
            }
        }
        if (adapter.getAdvanceCount() > 0) {
            //Show the no results view only when the adapter has no items
            recycler.getNoResultsView().setVisibility(View.GONE);
        } else {
            recycler.getNoResultsView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 0 makes the next reply replace the list.
        page = 0;
        recycler.setRefreshing(true);
        recycler.setHasMore(true);
        if (isHoliday) {
            getHolidayProductList();
        } else {
            getCategoryProductList();
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one loaded, since page was already advanced by
        // handlerResult.
        if (isHoliday) {
            getHolidayProductList();
        } else {
            getCategoryProductList();
        }
    }

    @Override
    public void onFilterChange(Map<String, String> filterMap) {
        // In deeplink mode the forced sort is written back into the caller's map. sortFilterMap is
        // then replaced wholesale, not merged, and paging restarts.
        if (isHoliday && !TextUtils.isEmpty(sortKey)) {
            filterMap.put("sort", sortKey);
        }
        page = 0;
        sortFilterMap.clear();
        sortFilterMap.putAll(filterMap);
        if (isHoliday) {
            getHolidayProductList();
        } else {
            getCategoryProductList();
        }
    }

    @Override
    public void seeAllBrand() {
        // Shows every prefetched brand, with no "See All" entry. If the prefetch has not arrived
        // yet, the brand menu is hidden.
        if (allBrands != null && allBrands.size() > 0) {
            String[] brandsArray = new String[allBrands.size()];
            for (int i = 0; i < allBrands.size(); i++) {
                brandsArray[i] = allBrands.get(i).getValue();
            }
            filterSortProductView.setBrandFilterMenusAndValues(brandsArray, null, null);
            filterSortProductView.setBrandFilterMenuVisibility(View.VISIBLE);
        } else {
            filterSortProductView.setBrandFilterMenuVisibility(View.GONE);
        }
    }
}
