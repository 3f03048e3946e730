/*
 * Shows a two-column grid of marketplace products for one category, with a filter and sort header
 * above it, fed either by a category product listing or by a keyword search. Each request is
 * chosen by the hosting activity's query string: empty means getValue, otherwise search. Pull to
 * refresh, load more and filter changes all set the shared page counter and isHeader flag before
 * that choice. The two response handlers append results to one shared list, advance the page and
 * switch the empty-state views. Vertical flings on the list show or hide the activity's header.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.tip.TopicTipsActivity;
import com.syvemex.truspertips.adpater.marketplace.ProductAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.FilterSortProductView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicProductFragmentNew extends BasicFragment  implements
        PullLoadMoreRecyclerView.PullLoadMoreListener, FilterSortProductView.GetProductListListener {

    /**
     * Index of the next page to request; reset to 0 for a fresh load and increased by one after
     * each successful response, so load-more asks for the following page.
     */
    public int page = 0;
    /**
     * A page shorter than this many items means the server has nothing more to give, which turns
     * load-more off.
     */
    public static int page_size = 20;

    private View view, headerView;
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Taken from the hosting activity in initData and sent as "fromId" and in analytics.
     */
    private long topicId;
    /**
     * Category id string sent as "catId"; while it is empty, category loads and filter changes
     * send no request.
     */
    private String categoryIds;
    private FilterSortProductView filterSortProductView;
    private ProductAdapter productAdapter;
    private RequestOptions options;
    private ProductService productService;
    /**
     * Shared by both response handlers and the adapter, so it is cleared in place instead of being
     * replaced.
     */
    private List<Product> productList;

    /**
     * True when the next category response should replace the list rather than append to it.
     */
    private boolean isHeader = true;
    /**
     * Sort and filter keys merged into every request after the base keys, so a key present here
     * overrides the same base key.
     */
    Map<String, String> productParams = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_topic_tips, container, false);

        initViewEvent();
        return view;
    }

    public static TopicProductFragmentNew newInstance() {
        return new TopicProductFragmentNew();
    }

    @Override
    protected void initView() {
        recyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setColorSchemeResources(R.color.musely_green,
                R.color.red, R.color.orange, R.color.yellow);
        recyclerView.setNoResultsText(getResources().getString(R.string.no_results));

    }

    @Override
    protected void initData() {
        // Outside TopicTipsActivity the topic id is 0, but onRefresh, onLoadMore, search and
        // getProductList still cast the activity and would throw a ClassCastException.
        if (getActivity() instanceof TopicTipsActivity) {
            topicId = ((TopicTipsActivity) getActivity()).topicId;
        } else {
            topicId = 0;
        }

        // Default sort and promoted flag for a category load; search restores these same two keys
        // when the query becomes empty.
        productParams.put("sort", "POPULAR,DESC");
        productParams.put("includePromoted", "1");

        options = TaImageLoader.getSearchTipOption();

        productService = ProductService.getInstance();
        productList = new ArrayList<>();

        // The adapter holds this same list object, so the handlers' clear and addAll show up after
        // notifyDataSetChanged.
        productAdapter = new ProductAdapter(getActivity(), productList);

        // The filter and sort bar is the adapter's header row and reports user changes through
        // getProductList.
        filterSortProductView = new FilterSortProductView(getContext());
        productAdapter.addHeaderView(filterSortProductView);

        // Items are spaced 10dp apart, but the header row gets no left or right inset so the bar
        // spans the full width.
        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration(TrusperUtils.dip2px(getActivity(), 10)) {

            @Override
            protected boolean handleHeaderItem(Rect outRect) {
                outRect.right = 0;
                outRect.left = 0;
                return true;
            }
        };
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().addItemDecoration(itemDecoration);

        // The header takes both columns and each product one column; any exception from isHeader
        // falls back to a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                try {
                    if (productAdapter.isHeader(position)) {
                        return 2;
                    }
                } catch (Exception e) {
                }
                return 1;
            }
        });

        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
        recyclerView.setAdapter(productAdapter);
        // The first load replaces the list; getValue sends nothing until setCategoryIds has
        // supplied a non-empty id string.
        isHeader = true;
        getValue();
    }

    @Override
    protected void setEvent() {
        filterSortProductView.setGetProductListListener(this);

        recyclerView.setPullLoadMoreListener(this);

        productAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // Header rows do not hold a Product, so only product rows open the details screen.
                Object itemData = productAdapter.getItemData(position);
                if (itemData instanceof Product) {
                    Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                    intent.putExtra("from", "Tips By Categories");
                    intent.putExtra("fromId", String
                            .valueOf(topicId));
                    intent.putExtra(Constants.INTENT_PRODUCT_ID, ((Product) itemData)
                            .getId());
                    getActivity().startActivity(intent);
                }
            }
        });


        // Vertical flings show or hide the activity's header
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            // A downward fling faster than 100 px/s shows the header, an upward one faster than
            // 100 px/s hides it, and slower flings do nothing.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!(getActivity() instanceof TopicTipsActivity)) {
                    return false;
                }
                if (velocityY > 100.f) {
                    ((TopicTipsActivity) getActivity()).showHeader();
                } else if (velocityY < -100.f) {
                    ((TopicTipsActivity) getActivity()).hideHeader();
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls normally.
                return false;
            }
        });

        recyclerView.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch on the list passes through the detector so flings are seen without
                // changing scrolling.
                return detector.onTouchEvent(event);
            }
        });

    }




    @Override
    public void onRefresh() {
        // A refresh restarts at page 0 and makes the next response replace the current list.
        isHeader = true;
        page = 0;

        String queryString = ((TopicTipsActivity) getActivity()).queryString;
        if (TextUtils.isEmpty(queryString)) {
            getValue();
        } else {
            search();
        }
    }

    @Override
    public void onLoadMore() {
        // Load more keeps the page counter, which the last success already advanced, and appends
        // the next response.
        isHeader = false;

        String queryString = ((TopicTipsActivity) getActivity()).queryString;
        if (TextUtils.isEmpty(queryString)) {
            getValue();
        } else {
            search();
        }
    }

    /**
     * Builds the category request from catId, a fixed size of 20 and the current page, then adds
     * productParams; sorting is shown as non-relevance even when the request is skipped.
     */
    public void getValue() {
        filterSortProductView.setRelevanceSortType(false);
        if (TextUtils.isEmpty(categoryIds)) {
            return;
        }

        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("catId", categoryIds);
        valueMap.put("size", "20");
        valueMap.put("page", String.valueOf(page));

        valueMap.putAll(productParams);

        TrusperUtils.showEmptyProgress(getActivity());
        // The request is sent as a URL query string built from the map; productHandler takes the
        // result.
        ProductService.getInstance().getProductList(TrusperUtils.generateUrlParamFromMap(valueMap, null), productHandler);

        logEvent();
    }

    /**
     * Logs the page being viewed; topic ids of 0 or below are logged as "0", and a missing "from"
     * extra on the activity's intent is logged as "Other".
     */
    public void logEvent() {
        Map<String, String> params = new HashMap<>();
        if (topicId > 0) {
            params.put("Topic ID", "" + topicId);
        } else {
            params.put("Topic ID", "0");
        }
        params.put("Current Page", "" + page);

        if (getActivity() != null) {
            String from = getActivity().getIntent().getStringExtra("from");
            if (TextUtils.isEmpty(from)) {
                params.put("From", "Other");
            } else {
                params.put("From", from);
            }
        }
        GlobalAnalytics.getInstance().log("VIEW_PRODUCT_TOPIC_FEED", params);
    }

    /**
     * Searches products by the activity's query string; with an empty query it falls back to the
     * default category load instead.
     */
    public void search() {
        String queryString = ((TopicTipsActivity) getActivity()).queryString;
        if (TextUtils.isEmpty(queryString)) {
            // clear acts on whatever map productParams currently points to, including the one
            // passed in by getProductList.
            productParams.clear();
            productParams.put("sort", "POPULAR,DESC");
            productParams.put("includePromoted", "1");
            getValue();
            return;
        }

        // A keyword search marks the sort bar as relevance sorting.
        filterSortProductView.setRelevanceSortType(true);

        // Only spaces are encoded, as %20; other characters in the query are sent as typed.
        queryString = queryString.replaceAll(" ", "%20");
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("keyword", queryString);
        valueMap.put("promotedFirst", "1");
        // Page 0 is sent with no page key, so the first search page relies on the server default;
        // later pages send the counter.
        if (page >= 1) {
            valueMap.put("page", String.valueOf(page));
        }
        valueMap.put("size", String.valueOf(page_size));

        valueMap.putAll(productParams);

        TrusperUtils.showEmptyProgress(getActivity());
        productService.searchProduct(valueMap, searchResponseHandler);

        Map<String, String> map = new HashMap<>();
        map.put("Search Query", queryString);
        map.put("From", "Tips By Categories");
        GlobalAnalytics.getInstance().log("SEARCH_PRODUCT", map);
    }

    /**
     * Must be called with a non-empty value before loads and filter changes send any request.
     */
    public void setCategoryIds(String id) {
        categoryIds = id;
    }

    /**
     * Handles category responses: it switches to the UI thread, ends the refresh and load-more
     * spinners and hides the progress dialog before touching the list.
     */
    HttpResponseHandler productHandler = new HttpResponseHandler() {

        @Override
        public void onSuccess(HttpResponseResult result, final Object object) {
            // A detached fragment has no activity, so the response is dropped.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    recyclerView.setRefreshing(false);
                    recyclerView.setPullLoadMoreCompleted();
                    TrusperUtils.dismissProgress();
                    // A result that is not an ArrayList leaves the list and page unchanged, but
                    // the empty-state views are still updated below.
                    if (object instanceof ArrayList) {
                        List<Product> list = (List<Product>) object;
                        if (list != null) {
                            if (productList == null) {
                                productList = new ArrayList<Product>();
                            }
                            if (isHeader) {
                                productList.clear();
                            }
                            // For example, with page 0 and a full page of 20 items, page becomes 1
                            // and load-more stays on; a following page of 7 makes page 2 and turns
                            // load-more off.
                            page++;
                            productList.addAll(list);
                            productAdapter.notifyDataSetChanged();

                            if (list.size() < page_size) {
                                recyclerView.setHasMore(false);
                            } else {
                                recyclerView.setHasMore(true);
                            }
                        }
                    }
                    // The no-results message shows in both the list and the filter bar only when
                    // nothing at all has been loaded, not when just this page was empty.
                    if(productList != null && productList.size() > 0) {
                        recyclerView.getNoResultsView().setVisibility (View.GONE);
                        filterSortProductView.setNoResultsVisibility(View.GONE);
                    }
                    else {
                        recyclerView.getNoResultsView().setVisibility (View.VISIBLE);
                        filterSortProductView.setNoResultsVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onError(HttpResponseResult result, final Object object) {
            // On failure the loaded products are kept, and only the spinners and empty state are
            // updated.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setRefreshing(false);
                        recyclerView.setPullLoadMoreCompleted();
                        TrusperUtils.dismissProgress();
                        if(productList != null && productList.size() > 0) {
                            recyclerView.getNoResultsView().setVisibility (View.GONE);
                            filterSortProductView.setNoResultsVisibility(View.GONE);
                        }
                        else {
                            recyclerView.getNoResultsView().setVisibility (View.VISIBLE);
                            filterSortProductView.setNoResultsVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    };

    /**
     * Handles search responses: onSucceed merges the results, while onFinish moves the spinner and
     * empty-state work onto the UI thread.
     */
    HttpResponseHandler searchResponseHandler = new BasicHttpResponseHandler(new Handler()) {

        @Override
        public void onSucceed(HttpResponseResult result, Object model) {
            if (getActivity() != null) {
                List<Product> list = (List<Product>) model;

                if (list != null) {
                    // Hides the filter bar's no-results message with INVISIBLE as soon as any list
                    // arrives, even an empty one.
                    filterSortProductView.setNoResultsVisibility(View.INVISIBLE);
                    if (productList == null) {
                        productList = new ArrayList<Product>();
                    }
                    // Search decides to replace the list by page == 0, not by isHeader, so a
                    // refresh or filter change that resets page also clears old search results.
                    if (page == 0) {
                        productList.clear();
                    }
                    page++;
                    productList.addAll(list);
                    productAdapter.notifyDataSetChanged();

                    if (list.size() < page_size) {
                        recyclerView.setHasMore(false);
                    } else {
                        recyclerView.setHasMore(true);
                    }
                }
            }
        }

        @Override
        public void onFinish(HttpResponseResult response, Object model) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        recyclerView.setRefreshing(false);
                        recyclerView.setPullLoadMoreCompleted();
                        TrusperUtils.dismissProgress();
                        // When the list is empty only the list's own no-results view is shown; the
                        // filter bar's indicator stays as onSucceed left it.
                        if (productList == null || productList.size() == 0) {
                            recyclerView.getNoResultsView().setVisibility (View.VISIBLE);
                        } else {
                            recyclerView.getNoResultsView().setVisibility (View.GONE);
                            filterSortProductView.setNoResultsVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    };

    /**
     * Called by the filter bar with its new sort and filter map, which replaces productParams;
     * page and isHeader are reset so the next response replaces the list.
     */
    @Override
    public void getProductList(Map<String, String> params) {
        // Without a category id the new filters are ignored and productParams stays unchanged,
        // even in search mode.
        if (TextUtils.isEmpty(categoryIds)) {
            return;
        }

        filterSortProductView.setRelevanceSortType(false);

        productParams = params;
        page = 0;
        isHeader = true;
        // The query string again decides between a category load and a keyword search with the new
        // filters.
        String queryString = ((TopicTipsActivity) getActivity()).queryString;
        if (TextUtils.isEmpty(queryString)) {
            getValue();
        } else {
            search();
        }
    }
}
