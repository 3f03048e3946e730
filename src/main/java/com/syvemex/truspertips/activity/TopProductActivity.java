/*
 * Loads the shop's product list into the MostPopularActivity page under the top products title,
 * replacing the base class's data step.
 */
package com.syvemex.truspertips.activity;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MostPopularActivity;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;

import java.util.HashMap;
import java.util.Map;

/**
 * Top Products, from the search tab's "I want to see" grid (MarketPlaceSearchFragment): the shop's
 * most popular products; a tap opens the product.
 */
public class TopProductActivity extends MostPopularActivity {

    @Override
    protected void initData() {
        if (title != null) {
            title.setText(R.string.top_products);
        }
        // The request includes promoted products, asks for 50, and sorts them by popularity with
        // the highest first. The base class's loadProducts does the rest.
        Map<String, String> params = new HashMap<>();
        params.put("includePromoted", "1");
        params.put("size", "50");
        params.put("sort", "POPULAR,DESC");
        loadProducts(ApiFactory.getTeashopApi(ProductApiService.class).getProductList(params));
    }
}
