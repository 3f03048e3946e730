/*
 * Supplies FilterSortShopFragment with query parameters copied from the "params" argument.
 */
package com.syvemex.truspertips.fragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Popular Brands page, the "see more" of a category feed's Popular Brands section
 * (ShopCategoryFeedFragment): the brands that the "params" argument (the section's shop list
 * query, without its size) asks for, under the "title" argument.
 */
public class PopularBrandsFragment extends FilterSortShopFragment {

    @Override
    protected Map<String, String> params() {
        Map<String, String> map = new HashMap<>();
        Serializable params = getArguments() == null ? null : getArguments().getSerializable("params");
        // A missing argument, or one that is not a map, gives an empty map; the copy keeps later
        // changes off the argument's own map.
        if (params instanceof Map) {
            map.putAll((Map<String, String>) params);
        }
        return map;
    }
}
