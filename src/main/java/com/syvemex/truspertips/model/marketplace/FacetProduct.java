/*
 * Combines the facets and products of one listing response. Two arrays are parsed the same way
 * into Facet and Product lists, each skipping non-object elements.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class FacetProduct implements Serializable {
    private List<Facet> facetList;
    private List<Product> productList;

    public FacetProduct() {
    }

    public FacetProduct(JSONObject json) {
        if (json == null) {
            return;
        }
        // facetList remains null when the key is absent, which differs from an empty array
        // producing an empty list.
        JSONArray facetListArray = json.optJSONArray("facetList");
        if (facetListArray != null) {
            this.facetList = new ArrayList<>();
            for (int i = 0; i < facetListArray.length(); i++) {
                JSONObject item = facetListArray.optJSONObject(i);
                if (item != null) {
                    this.facetList.add(new Facet(item));
                }
            }
        }
        // Same rule as facetList: null for a missing key, empty for an empty array, and non-object
        // elements dropped.
        JSONArray productListArray = json.optJSONArray("productList");
        if (productListArray != null) {
            this.productList = new ArrayList<>();
            for (int i = 0; i < productListArray.length(); i++) {
                JSONObject item = productListArray.optJSONObject(i);
                if (item != null) {
                    this.productList.add(new Product(item));
                }
            }
        }
    }

    public List<Facet> getFacetList() {
        return facetList;
    }

    public List<Product> getProductList() {
        return productList;
    }
}
