/*
 * Reuses the New Arrivals list page and swaps only its request. It asks for the products of the
 * store whose id the app config gives, with promoted ones included, up to 50 of them, most popular
 * first. The parent's productsCallback shows them.
 */
package com.syvemex.truspertips.fragment;

import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.utils.AppConfigHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Musely Collections page, the "see more" of the shop home's Musely collection strip: the
 * products of the Musely store (MuselyStoreId), most popular first.
 */
public class MuselyCollectionProductListFragment extends NewArrivalsListFragment {

    @Override
    protected void loadProducts() {
        Map<String, String> param = new HashMap<>();
        param.put("includePromoted", "1");
        param.put("size", String.valueOf(50));
        // The sort field and its direction go in one comma-joined value.
        param.put("sort", "POPULAR,DESC");
        ApiFactory.getTeashopApi(ProductApiService.class).getProductListInShop(AppConfigHelper.getMuselyStoreId(), param)
                .enqueue(productsCallback());
    }
}
