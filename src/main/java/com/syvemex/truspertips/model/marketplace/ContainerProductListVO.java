/*
 * Parses a response holding one containerProduct and a list of Product entries, each built through
 * the Product JSON constructor.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerProductListVO implements Serializable {
    private Product containerProduct;
    private List<Product> list;

    public ContainerProductListVO() {
    }

    public ContainerProductListVO(JSONObject json) {
        if (json == null) {
            return;
        }
        // containerProduct stays null when the key is missing or is not an object.
        if (json.optJSONObject("containerProduct") != null) {
            this.containerProduct = new Product(json.optJSONObject("containerProduct"));
        }
        JSONArray listArray = json.optJSONArray("list");
        if (listArray != null) {
            // list is null only when the key is absent; non-object elements are dropped, so its
            // size can be less than the array length.
            this.list = new ArrayList<>();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject item = listArray.optJSONObject(i);
                if (item != null) {
                    this.list.add(new Product(item));
                }
            }
        }
    }

    public Product getContainerProduct() {
        return containerProduct;
    }

    public List<Product> getList() {
        return list;
    }
}
