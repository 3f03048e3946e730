/*
 * Extends the new-arrivals product list: the sort and filter bar becomes the list's header, the
 * fragment keeps its own query map, and it reloads whenever the bar reports new params. initData
 * fills the map with includePromoted=1 and the sortKey argument. Each load copies the map, adds
 * size=50, calls the product API and hands the answer to the base class's productsCallback.
 * Tapping a product row opens that product's details.
 */
package com.syvemex.truspertips.fragment;

import android.text.TextUtils;
import android.view.View;

import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.widget.custom.FilterSortProductView;

import java.util.HashMap;
import java.util.Map;

/**
 * The "see more" of a shop home product section (ShopTabAdapter): the products in the section's
 * order ("sortKey"), under the "title" argument, with the sort and filter bar
 * (FilterSortProductView) above them; a new sort or filter asks for the list again.
 */
public class FilterSortProductFragment extends NewArrivalsListFragment implements FilterSortProductView.GetProductListListener {

    private FilterSortProductView filterSortProductView;
    private final Map<String, String> params = new HashMap<>();

    @Override
    protected void initView() {
        super.initView();
        filterSortProductView = new FilterSortProductView(getContext());
        // As a header the bar takes row 0, so click positions count it; a tap on it gives no
        // Product and is ignored.
        listView.addHeaderView(filterSortProductView);
        filterSortProductView.setNoResultsVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        String sortKey = getArguments() == null ? null : getArguments().getString("sortKey");
        params.put("includePromoted", "1");
        if (!TextUtils.isEmpty(sortKey)) {
            params.put("sort", sortKey);
        }
        setTitle(getArguments() == null ? null : getArguments().getString(Constants.INTENT_TITLE_TEXT));
        loadProducts();
    }

    @Override
    protected void setEvent() {
        filterSortProductView.setGetProductListListener(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Product) {
                IntentManager.Product.openProductDetails(getContext(), 0, ((Product) item).getId(), null);
            }
        });
    }

    @Override
    public void getProductList(Map<String, String> params) {
        // The bar's map replaces everything, includePromoted and the section's sort included, so
        // those stay only if the bar sends them again.
        this.params.clear();
        this.params.putAll(params);
        loadProducts();
    }

    /** The bar's own "no results" line says that nothing matches. */
    @Override
    protected void showEmpty(boolean empty) {
        filterSortProductView.setNoResultsVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadProducts() {
        // Copied so that size is never stored in params and a later getProductList starts from the
        // bar's map alone.
        Map<String, String> param = new HashMap<>(params);
        param.put("size", String.valueOf(50));
        ApiFactory.getTeashopApi(ProductApiService.class).getProductList(param).enqueue(productsCallback());
    }
}
