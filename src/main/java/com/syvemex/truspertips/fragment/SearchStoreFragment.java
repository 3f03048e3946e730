/*
 * Runs a brand search over the shop facet-search API and shows the matching shops. When nothing
 * matches, it falls back to a list of recommended brands. Two filter views, specialty and sort,
 * write categoryIds and sort, and each change resets paging and calls search again, which sends
 * both with the keyword. A successful response rebuilds the specialty menu from the returned
 * Category facet, then replaces the list on page 0 or appends to it on later pages. The
 * recommendation request shares the page counter and the datas list, so onFinish resets page to 0
 * before starting it.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.adpater.search.SearchStoreRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.model.marketplace.Bucket;
import com.syvemex.truspertips.model.marketplace.Facet;
import com.syvemex.truspertips.model.marketplace.FacetShop;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ShopApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.CustomFilterView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchStoreFragment extends SearchBasicFragment<Shop> {

    /**
     * Specialty filter value, the catId string of the bucket chosen from the menu that
     * updateFacets builds; it is sent as categoryIds only when non-empty.
     */
    protected String categoryIds;
    /**
     * Sort filter value such as RECENCY,DESC. When it is empty, search sends no sort and the
     * recommendation request uses SALES,DESC.
     */
    protected String sort;
    protected CustomFilterView typeFilterView;
    protected CustomFilterView sortFilterView;
    // Counts search requests so that only the response of the latest one updates the list.
    private int searchGeneration;

    @Override
    protected void initView() {
        super.initView();
        headerTitleView.setText(R.string.here_are_some_popular_stores);
        // The adapter wraps the inherited datas list itself, so later changes to datas appear once
        // notifyDataSetChanged is called.
        adapter = new SearchStoreRecyclerAdapter(getContext(), datas);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against positions outside datas and against a detached fragment, where
                // getActivity returns null.
                if (position >= 0 && position < datas.size() && getActivity() != null) {
                    //Shop info activity.
                    Intent shopProfileIntent = new Intent(getActivity(), ShopProfileActivity.class);
                    shopProfileIntent.putExtra(Constants.INTENT_SHOP_ID, datas.get(position).getId());
                    getActivity().startActivity(shopProfileIntent);
                }
            }
        });
    }

    @Override
    protected void setupFilter() {
        super.setupFilter();

        typeFilterView = createFilterView("Specialty");
        typeFilterView.setBottomMenuTitle("Filter brands by Speciality");
        typeFilterView.setFilterChangeListener(new CustomFilterView.FilterChangeListener() {
            @Override
            public void onFilterChanged(String value, CustomFilterView filterView) {
                // The value is stored before clearPage, so the next search starts from the first
                // page with the new specialty.
                categoryIds = value;
                totalFilterView.checkChildFilters();
                clearPage();
                search();
            }
        });
        filterLayout.addView(typeFilterView);

        sortFilterView = createFilterView("Sort by");
        // Labels map by index to the values sent to the server, so choosing Popular sends
        // SALES,DESC.
        sortFilterView.setMenuItemsAndValues(new String[]{"Newest/latest brands", "Popular"},
                new String[]{"RECENCY,DESC", "SALES,DESC"});
        sortFilterView.setBottomMenuTitle("Sort brands by");
        sortFilterView.setFilterChangeListener(new CustomFilterView.FilterChangeListener() {
            @Override
            public void onFilterChanged(String value, CustomFilterView filterView) {
                sort = value;
                totalFilterView.checkChildFilters();
                clearPage();
                search();
            }
        });
        filterLayout.addView(sortFilterView);

        // The summary filter lists both child filters by their current labels, paired by index
        // with the views themselves, type first.
        totalFilterView.setMenuItemsAndValues(new String[]{typeFilterView.getText().toString(),
                sortFilterView.getText().toString()}, new Object[]{typeFilterView, sortFilterView});
    }

    @Override
    public void search(String query) {
        super.search(query);
        // The counter moves on before the empty-query return, so even a cleared query makes any
        // pending response stale.
        final int generation = ++searchGeneration;

        if (TextUtils.isEmpty(query))
            return;

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("isBrand", "1");
        paramsMap.put("keyword", query);
        paramsMap.put("size", String.valueOf(pageSize));
        // The page number is sent only when appending to rows already shown. A first page omits it
        // and shows the refresh spinner instead.
        if (datas.size() > 0 && page > 0) {
            paramsMap.put("page", String.valueOf(page));
        } else recyclerView.setRefreshing(true);
        if (!TextUtils.isEmpty(categoryIds))
            paramsMap.put("categoryIds", categoryIds);
        if (!TextUtils.isEmpty(sort))
            paramsMap.put("sort", sort);

        Map<String, String> params = new HashMap<>();
        params.put("Search Query", query);
        params.put("From", "Shop Tab");
        GlobalAnalytics.getInstance().log("SEARCH_STORE", params);

        ApiFactory
                .getTeashopApi(ShopApiService.class)
                .getShopFacetSearch(paramsMap).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object result) {
                if (generation != searchGeneration)
                    return;
                FlurryAgent.logEvent("SearchStore");
                // Cleared first, so a result of another type or a null list ends loading more.
                recyclerView.setHasMore(false);
                if (result instanceof FacetShop) {
                    FacetShop shops = (FacetShop) result;
                    List<Facet> facets = shops.getFacets();
                    updateFacets(facets);

                    List<Shop> entityList = shops.getResults();
                    // Page 0 replaces the old rows and later pages append.
                    if (page == 0) {
                        datas.clear();
                    }
                    page++;
                    if (entityList != null) {
                        datas.addAll(entityList);
                        // A full page means more may follow. With pageSize 20, a reply of 20 keeps
                        // load-more on and a reply of 7 turns it off.
                        recyclerView.setHasMore(entityList.size() >= pageSize);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object result) {
                if (generation != searchGeneration)
                    return;
                TrusperUtils.dismissProgress();
                recyclerView.setPullLoadMoreCompleted();
                // An empty list shows the no-results header and loads recommendations. Page goes
                // back to 0 so the recommendation call starts at its first page and clears the
                // search rows.
                if (adapter.getAdvanceCount() == 0) {
                    noSearchResult = true;
                    adapter.addHeaderView(noResultsHeaderView);
                    page = 0;
                    getRecommendWhenNoSearchResults();
                } else {
                    noSearchResult = false;
                }
            }
        });
        adapter.addHeaderView(null);
    }

    @Override
    public void getSuggestionValue(String query) {
        super.getSuggestionValue(query);
        Map<String, String> suggestionParamMap = new HashMap<>();
        suggestionParamMap.put("query", query);
        // The query is turned into a URL parameter string for ShopService, and results arrive at
        // the inherited suggestionResponseHandler.
        String suggestionParamStr = TrusperUtils.generateUrlParamFromMap(suggestionParamMap, null);
        ShopService.getInstance().getShopSuggestList(suggestionParamStr, suggestionResponseHandler);
    }

    @Override
    protected void getRecommendWhenNoSearchResults() {
        super.getRecommendWhenNoSearchResults();
        Map<String, String> params = new HashMap<>();
        // On the first recommendation call page is 0, so no page is sent. Later calls send the
        // number of pages already loaded.
        if (page >= 1) {
            params.put("page", String.valueOf(page));
        }
        params.put("brandsOnly", "1");
        params.put("size", String.valueOf(page_size));
        // With no sort chosen, recommendations are requested in SALES,DESC order.
        if (!TextUtils.isEmpty(sort)) {
            params.put("sort", sort);
        } else {
            params.put("sort", "SALES,DESC");
        }
        String urlParam = TrusperUtils.generateUrlParamFromMap(params, null);
        ShopService.getInstance().getShopList(urlParam, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<Shop> entityList = (List<Shop>) data;
                    // Same paging as search: page 0 clears, later pages append, and a full page of
                    // page_size keeps loading enabled.
                    if (page == 0) {
                        datas.clear();
                    }
                    page++;
                    datas.addAll(entityList);
                    recyclerView.setHasMore(entityList.size() >= page_size);
                    adapter.notifyDataSetChanged();
                }
                // The popular-stores title shows only when there are rows under it.
                headerTitleLayout.setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /**
     * Rebuilds the specialty menu from the first facet named Category, ignoring case. The filter
     * stays hidden when no such facet comes back. Otherwise each bucket gives one menu item, with
     * its catName as the label and its catId as the value at the same index. For example, a bucket
     * Tea with catId 5 gives label Tea and value 5. A Category facet with no buckets still shows
     * the filter, with an empty menu.
     */
    protected void updateFacets(List<Facet> list) {
        Facet categoryFacet = null;
        if (list != null && list.size() > 0) {
            for (Facet facet : list) {
                if ("Category".equalsIgnoreCase(facet.getName())) {
                    categoryFacet = facet;
                    break;
                }
            }
        }
        typeFilterView.setVisibility(View.GONE);

        if (categoryFacet != null) {
            List<Bucket> buckets = categoryFacet.getBuckets();

            List<String> categoryNamesList = new ArrayList<>();
            List<String> categoryValueList = new ArrayList<>();
            if (buckets != null && buckets.size() > 0) {
                for (int i = 0; i < buckets.size(); i++) {
                    Bucket bucket = buckets.get(i);
                    categoryNamesList.add(bucket.getCatName());
                    categoryValueList.add(String.valueOf(bucket.getCatId()));
                }
            }

            typeFilterView.setMenuItemsAndValues(categoryNamesList.toArray(new String[0]), categoryValueList.toArray(new String[0]));
            typeFilterView.setVisibility(View.VISIBLE);
        }
    }
}
