/*
 * Searches products by keyword with page-numbered requests and merges the current sort and filter
 * choices into every request. The first page of each search also carries facets. These feed both
 * the ProductFilterHelper and the older FilterSortView menus for brand, category and
 * certification. When the brand facet reports more brands than it lists, the full brand list is
 * fetched for its See All entry. A generation counter lets only the latest search's callbacks
 * touch the list. If a search ends with no rows, a no-results notice inside the list header is
 * shown and trending products load instead, paged with the same page counter.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.search.SearchProductRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.Bucket;
import com.syvemex.truspertips.model.marketplace.Facet;
import com.syvemex.truspertips.model.marketplace.FacetProduct;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.FilterSortView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;
import com.syvemex.truspertips.widget.util.ProductFilterHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchProductFragment extends SearchBasicFragment<Product> {
    @Deprecated
    private FilterSortView filterSortProductView;
    protected LinearLayout headLayout;
    /**
     * Sort and filter parameters sent with every search, seeded from FilterSortView's initial
     * parameters. A filter change replaces the whole map with the listener's map rather than
     * merging into it.
     */
    private Map<String, String> sortFilterMap = new HashMap<>();
    /**
     * Every brand for the current keyword, filled only when the brand facet reports unlisted
     * brands; See All shows these values.
     */
    private List<Bucket> allBrands = new ArrayList<>();
    /**
     * Created in setupFilter and given its listener in setEvent, so setupFilter must run before
     * setEvent or that call fails on null.
     */
    private ProductFilterHelper productFilterHelper;
    // Counts search requests so that only the response of the latest one updates the list.
    private int searchGeneration;

    @Override
    protected void initView() {
        super.initView();

        headerTitleView.setText(R.string.here_are_some_popular_products);
        adapter = new SearchProductRecyclerAdapter(getContext(), datas);
        filterSortProductView = new FilterSortView(getContext());
        filterSortProductView.setRelevanceSortType(true);
        // Copies the view's initial parameters, set just above, so the first search already
        // carries them.
        sortFilterMap.putAll(filterSortProductView.getParams());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headLayout = new LinearLayout(getContext());
        headLayout.setOrientation(LinearLayout.VERTICAL);
        headLayout.setLayoutParams(layoutParams);
        // The filter bar and the no-results notice share one list header. The notice is shown and
        // hidden through its visibility, not by adding or removing headers.
        headLayout.addView(filterSortProductView, layoutParams);
        headLayout.addView(noResultsHeaderView, layoutParams);
        adapter.addHeaderView(headLayout);
        noResultsHeaderView.setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);
        filterSortProductView.setVisibility(View.GONE);
    }

    @Override
    protected void setEvent() {
        super.setEvent();

        filterSortProductView.setFilterListener(new FilterSortView.FilterListener() {
            @Override
            public void onFilterChange(Map<String, String> params) {
                // Storing the new map must come before search(), because search copies
                // sortFilterMap into the request.
                clearPage();
                sortFilterMap = params;
                recyclerView.setRefreshing(true);
                search();
            }
        });

        // Follows the same steps as the older filter bar's listener, so both filter UIs write the
        // one sortFilterMap.
        productFilterHelper.setFilterListener(new ProductFilterHelper.FilterListener() {
            @Override
            public void onFilterChange(Map<String, String> params) {
                clearPage();
                sortFilterMap = params;
                recyclerView.setRefreshing(true);
                search();
            }
        });

        filterSortProductView.setAllBrandListener(new FilterSortView.AllBrandListener() {
            @Override
            public void seeAllBrand() {
                // Replaces the brand menu with the full list once it has been fetched. If none has
                // been fetched, the menu is hidden.
                if (allBrands != null && allBrands.size() > 0) {
                    String[] displays = new String[allBrands.size()];
                    for (int i = 0; i < allBrands.size(); i++) {
                        displays[i] = allBrands.get(i).getValue();
                    }
                    filterSortProductView.setBrandFilterMenusAndValues(displays, null, null);
                    filterSortProductView.setBrandFilterMenuVisibility(View.VISIBLE);
                } else {
                    filterSortProductView.setBrandFilterMenuVisibility(View.GONE);
                }
            }
        });

        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Product data = adapter.getItemData(position);
                if (data == null)
                    return;
                Bundle bundle = new Bundle();
                // The detail screen receives "Search" as its "from" value.
                bundle.putString("from", "Search");
                IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 0, data, bundle);
            }
        });
    }

    @Override
    protected void setupFilter() {
        super.setupFilter();
        productFilterHelper = new ProductFilterHelper(totalFilterView, filterLayout);
    }

    @Override
    public void search(String filter) {
        super.search(filter);
        // The counter is bumped before the empty-keyword check, so an empty keyword also makes any
        // pending response stale.
        final int generation = ++searchGeneration;
        if (TextUtils.isEmpty(filter)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("keyword", filter);
        params.put("promotedFirst", "1");
        // Page 0 is the first page: no page parameter is sent and the refresh indicator is shown.
        // Later pages send their number, e.g. page 2 sends page=2.
        if (page >= 1) {
            params.put("page", String.valueOf(page));
        } else {
            recyclerView.setRefreshing(true);
        }
        params.put("size", String.valueOf(page_size));
        // Added last, so any sort or filter key with the same name as one above overrides it.
        params.putAll(sortFilterMap);

        Map map = new HashMap();
        map.put("Search Query", filter);
        map.put("From", "Search Tab");
        GlobalAnalytics.getInstance().log("SEARCH_PRODUCT", map);

        ProductService.getInstance().getProductFacetAllCategory(params, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object newData) {
                if (generation != searchGeneration)
                    return;

                FlurryAgent.logEvent("SearchProduct");
                if (newData instanceof FacetProduct) {
                    FacetProduct facetProduct = (FacetProduct) newData;
                    List<Product> newDatas = facetProduct.getProductList();
                    // Only the first page clears the list and refreshes the facets; later pages
                    // append.
                    if (page == 0) {
                        datas.clear();
                        updateFacetsSearch(facetProduct.getFacetList());
                    }
                    if (newDatas != null && !newDatas.isEmpty()) {
                        // page advances only when rows arrive, so an empty reply keeps the counter
                        // where it was. A full page of at least page_size rows leaves load-more
                        // on.
                        page++;
                        datas.addAll(newDatas);
                        recyclerView.setHasMore(newDatas.size() >= page_size);
                    } else {
                        recyclerView.setHasMore(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                if (generation != searchGeneration)
                    return;
                TrusperUtils.dismissProgress();
                recyclerView.setPullLoadMoreCompleted();

                // The adapter's count is checked, and it is also zero after a failed first
                // request. Resetting page to 0 makes the recommendation request omit the page
                // parameter and clear the list.
                if (adapter.getAdvanceCount() == 0) {
                    noSearchResult = true;
                    noResultsHeaderView.setVisibility(View.VISIBLE);
                    page = 0;
                    getRecommendWhenNoSearchResults();
                } else {
                    noResultsHeaderView.setVisibility(View.GONE);
                    noSearchResult = false;
                }

            }
        });
    }

    @Override
    public void getSuggestionValue(String filter) {
        super.getSuggestionValue(filter);
        Map<String, String> params = new HashMap<>();
        params.put("query", filter);
        // The map is turned into a URL query string, and suggestions arrive through the shared
        // suggestionResponseHandler.
        String queryStr = TrusperUtils.generateUrlParamFromMap(params, null);
        ProductService.getInstance().getProductSuggestList(queryStr, suggestionResponseHandler);
    }

    @Override
    protected void getRecommendWhenNoSearchResults() {
        super.getRecommendWhenNoSearchResults();
        Map<String, String> params = new HashMap<>();
        // Shares page with search. After the reset in onFinish, the first request omits page, and
        // each success advances page for the next load.
        if (page >= 1) {
            params.put("page", String.valueOf(page));
        }
        params.put("size", String.valueOf(page_size));
        params.put("sort", "TRENDING,DESC");
        ProductService.getInstance().getProductList(TrusperUtils.generateUrlParamFromMap(params, null), new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object newData) {

                if (newData instanceof List) {
                    List<Product> newDatas = (List<Product>) newData;
                    if (page == 0) datas.clear();
                    page++;
                    datas.addAll(newDatas);
                    // Keeps the no-results notice visible above the trending products.
                    noResultsHeaderView.setVisibility(View.VISIBLE);
                    recyclerView.setHasMore(newDatas.size() >= page_size);
                    adapter.notifyDataSetChanged();
                }
                // The title is shown only while the list has rows, even when the response was not
                // a list.
                headerTitleLayout.setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);

            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /**
     * Called only for the first page of a search, with the facets that came with it.
     */
    private void updateFacetsSearch(List<Facet> facets) {
        //update the new products filter.
        productFilterHelper.updateFacets(facets);

        if (facets != null && facets.size() > 0) {

            //update the old product filter view
            Facet typeFacet = null;
            Facet categoryFacet = null;
            Facet featureFacet = null;
            // Facets are matched by type. If a type appears more than once, the last facet of that
            // type wins.
            for (Facet f : facets) {
                if ("VALUE".equals(f.getType())) {
                    typeFacet = f;
                } else if ("CATEGORY".equals(f.getType())) {
                    categoryFacet = f;
                } else if ("FEATURE".equals(f.getType())) {
                    featureFacet = f;
                }
            }
            // Without a context the resources below cannot be read, so the older view is left as
            // it was; the helper above has already been updated.
            if (getContext() == null)
                return;

            List<String> stringList = new ArrayList<>();
            // Menus start from the view's defaults. A Certification entry is appended only when
            // the feature facet has buckets.
            stringList.addAll(Arrays.asList(FilterSortView.getDefaultMenus(getContext())));

            if (featureFacet != null && featureFacet.getBuckets() != null && !featureFacet.getBuckets().isEmpty()) {
                //add the Certification filter to the main filter view.
                stringList.add(getContext().getString(R.string.certification));

                //update the Certification facets.
                filterSortProductView.setFacetFeatureName(featureFacet.getName());
                filterSortProductView.setFeatureBuckets(featureFacet.getBuckets());
            }
            String[] allDisplays = stringList.toArray(new String[]{});
            filterSortProductView.setFilterMenus(allDisplays, null);

            if (categoryFacet != null) {
                filterSortProductView.setFacetCategoryName(categoryFacet.getName());
                updateFilterCategory(categoryFacet);
            }

            if (typeFacet != null) {
                filterSortProductView.setFacetBrandName(typeFacet.getName());
                updateFilterBrand(typeFacet);

                // A positive other count means the facet lists only part of the brands, so the
                // full list is fetched with the current keyword and filters. This reply has no
                // generation check and replaces allBrands whenever it arrives.
                if (typeFacet.getOther() > 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("keyword", keyword);
                    params.put("promotedFirst", "1");
                    params.putAll(sortFilterMap);
                    ProductService.getInstance().getProductFacetAllBrand(params, new BasicHttpResponseHandler(mHandler) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object newData) {
                            if (newData instanceof List) {
                                List<Bucket> newDatas = (List<Bucket>) newData;
                                allBrands.clear();
                                allBrands.addAll(newDatas);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds parallel arrays: each menu entry shows a bucket's category name, and the value at the
     * same index is its category id. Without buckets the category menu is hidden.
     */
    @Deprecated
    protected void updateFilterCategory(Facet categoryFacet) {
        if (categoryFacet == null) {
            return;
        }
        if (filterSortProductView == null) {
            return;
        }
        List<Bucket> buckets = categoryFacet.getBuckets();
        if (buckets != null && buckets.size() > 0) {
            String[] displays = new String[buckets.size()];
            Object[] values = new Object[buckets.size()];
            for (int i = 0; i < buckets.size(); i++) {
                displays[i] = buckets.get(i).getCatName();
                values[i] = buckets.get(i).getCatId();
            }
            filterSortProductView.setCategoryFilterMenusAndValues(displays, values, null);
            filterSortProductView.setCategoryFilterMenuVisibility(View.VISIBLE);
        } else {
            filterSortProductView.setCategoryFilterMenuVisibility(View.GONE);
        }
    }

    @Deprecated
    private void updateFilterBrand(Facet brandFacet) {
        if (brandFacet == null) {
            return;
        }
        if (filterSortProductView == null) {
            return;
        }
        List<Bucket> buckets = brandFacet.getBuckets();
        if (buckets != null && buckets.size() > 0) {
            int size = buckets.size();
            // One extra slot is added for a trailing See All entry when other is positive. For
            // example, 5 buckets with other 3 give 6 entries, and the last one is See All.
            if (brandFacet.getOther() > 0) size++;
            String[] displays = new String[size];
            for (int i = 0; i < buckets.size(); i++) {
                displays[i] = buckets.get(i).getValue();
            }
            if (size > buckets.size())
                displays[size - 1] = "See All";
            filterSortProductView.setBrandFilterMenusAndValues(displays, null, null);
            filterSortProductView.setBrandFilterMenuVisibility(View.VISIBLE);
        } else {
            filterSortProductView.setBrandFilterMenuVisibility(View.GONE);
        }
    }
}
