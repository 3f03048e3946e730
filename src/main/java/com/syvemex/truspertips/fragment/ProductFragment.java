/*
 * Shows a paged two-column product grid with pull-to-refresh and load-more. initData creates one
 * response handler that every request reuses, and getValue sends the current page and size plus
 * the parameters from setExtraParams. On success the handler replaces or extends the list and
 * advances page. onFinish ends the refresh or load indicator. Subclasses can change the query by
 * overriding setExtraParams.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.adpater.marketplace.ProductAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.DividerGridItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple paged product list: pull to refresh, slide to the bottom to load the next page.
 */
@Deprecated
public class ProductFragment
        extends BasicFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {
    /**
     * Requested page size, and also the end-of-data test: a shorter reply turns off load-more.
     */
    private static final int PAGE_SIZE = 20;
    private PullLoadMoreRecyclerView recyclerView;
    private List<Product> products;
    private ProductAdapter adapter;

    /**
     * Zero-based index of the next page to request. It is advanced after each list reply and reset
     * to 0 by onRefresh.
     */
    private int page = 0;
    private View view;
    /**
     * The single handler for all requests. It is created in initData, so calling getValue before
     * that passes null.
     */
    protected HttpResponseHandler handler;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // view is assigned before initViewEvent runs, because initView looks up the recycler
        // through this field.
        view = inflater.inflate(R.layout.fragment_product_list, container, false);
        initViewEvent();
        return view;
    }

    @Override
    protected void initView() {
        recyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setColorSchemeResources(R.color.musely_green, R.color.red,
                R.color.orange, R.color.yellow);
        products = new ArrayList<>();
        adapter = new ProductAdapter(getActivity(), products);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new CustomGridSpanSizeLookUp(adapter, gridLayoutManager));
        recyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
        // 0.75 dp converted to pixels serves as both the horizontal and the vertical divider size.
        int dip = TrusperUtils.dip2px(getActivity(), 0.75f);
        DividerGridItemDecoration dividerGridItemDecoration = new DividerGridItemDecoration(getResources()
                .getColor(R.color.light_gray), dip, dip);
        recyclerView.getRecyclerView().addItemDecoration(dividerGridItemDecoration);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        recyclerView.setOnPullLoadMoreListener(this);
        handler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult hrr, Object result) {
                if (result instanceof List) {
                    List products = (List) result;
                    // A first-page reply replaces the list. Later pages append. For example, 20
                    // items keep hasMore on, and then 12 items turn it off.
                    if (page == 0) {
                        ProductFragment.this.products.clear();
                    }
                    ProductFragment.this.products.addAll(products);
                    adapter.notifyDataSetChanged();
                    page++;
                    if (products.size() < PAGE_SIZE) {
                        recyclerView.setHasMore(false);
                    } else {
                        recyclerView.setHasMore(true);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult hrr, Object result) {
                recyclerView.setPullLoadMoreCompleted();
            }
        };


        recyclerView.setRefreshing(true);
        getValue();
    }

    @Override
    protected void setEvent() {
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // Positions outside the loaded products are ignored.
                if (postion >= 0 && postion < products.size()) {
                    Intent intent = new Intent(getContext(), ProductDetailsActivity.class);
                    intent.putExtra(Constants.INTENT_PRODUCT_ID, products.get(postion).getId());
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onRefresh() {    //Reload from the first page.
        // The next reply replaces the list, and load-more is enabled again.
        page = 0;
        recyclerView.setHasMore(true);
        getValue();
    }

    @Override
    public void onLoadMore() {
        getValue();
    }


    /**
     * Request the current page of products.
     */
    protected void getValue() {
        Map<String, String> p = new HashMap<>();
        // The first page is requested without a "page" parameter.
        if (page > 0) {
            p.put("page", "" + page);
        }
        p.put("size", "" + PAGE_SIZE);
        // The hook runs after page and size are set, so it can override them.
        setExtraParams(p);
        ProductService.getInstance().getProductList(
                TrusperUtils.generateUrlParamFromMap(p, null), handler);
    }


    /**
     * To prepare the extra parameters.
     */
    protected void setExtraParams(Map<String, String> map) {
        // The default query uses a fixed sort. Subclasses override this method to change it.
        map.put("sort", "EXPLORE,DESC");
    }
}
