/*
 * Describes one product search result: its title, description, main and thumbnail URLs, media
 * type, provider and ids, plus an optional marketplace product, promoter details, a list of
 * Product offers and an add flag. The JSON constructor reads each key once. It hands the nested
 * marketplace object and every offer to their own JSON constructors, so each of them applies its
 * own parsing rules. Keys that are absent leave their defaults: null for objects and lists, 0 for
 * id, false for add.
 */
package com.syvemex.truspertips.api.netbean.addtip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSearch implements Serializable {
    public com.syvemex.truspertips.model.marketplace.Product mpProduct;
    public String promoterId;
    public String promoterShopName;
    private String description;
    private long id;
    private String mainURL;
    private String mediaType;
    private String productID;
    private List<Product> productList;
    private String searchProvider;
    private String thumbanailURL;
    private String title;
    private boolean add;

    public ProductSearch() {
    }

    public ProductSearch(JSONObject json) {
        if (json == null) {
            return;
        }
        // Only a nested JSON object is parsed. A missing key, JSON null, or a value of another
        // type such as a string leaves mpProduct null.
        if (json.optJSONObject("mpProduct") != null) {
            this.mpProduct = new com.syvemex.truspertips.model.marketplace.Product(json.optJSONObject("mpProduct"));
        }
        if (!json.isNull("promoterId")) {
            this.promoterId = json.optString("promoterId");
        }
        if (!json.isNull("promoterShopName")) {
            this.promoterShopName = json.optString("promoterShopName");
        }
        if (!json.isNull("description")) {
            this.description = json.optString("description");
        }
        // optLong falls back to the field's current value, which is 0 on a fresh object, when id
        // is absent or not numeric. A numeric string such as "42" is converted to 42.
        this.id = json.optLong("id", this.id);
        if (!json.isNull("mainURL")) {
            this.mainURL = json.optString("mainURL");
        }
        if (!json.isNull("mediaType")) {
            this.mediaType = json.optString("mediaType");
        }
        if (!json.isNull("productID")) {
            this.productID = json.optString("productID");
        }
        // The three list cases differ. A missing key leaves productList null. An empty array gives
        // an empty list. Entries that are not objects are skipped, so [{...}, 5, null] yields a
        // list of one Product.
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
        if (!json.isNull("searchProvider")) {
            this.searchProvider = json.optString("searchProvider");
        }
        // The key is read with the same spelling as the field, so the JSON has to carry
        // "thumbanailURL" for the value to arrive.
        if (!json.isNull("thumbanailURL")) {
            this.thumbanailURL = json.optString("thumbanailURL");
        }
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
        // optBoolean accepts a JSON true or the string "true" in any case. Anything else that is
        // present, such as 1, leaves add at false.
        this.add = json.optBoolean("add", this.add);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMainURL() {
        return mainURL;
    }

    public void setMainURL(String mainURL) {
        this.mainURL = mainURL;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this object. The
     * result is null when no list was parsed or set.
     */
    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public String getSearchProvider() {
        return searchProvider;
    }

    public void setSearchProvider(String searchProvider) {
        this.searchProvider = searchProvider;
    }

    public String getThumbanailURL() {
        return thumbanailURL;
    }

    public void setThumbanailURL(String thumbanailURL) {
        this.thumbanailURL = thumbanailURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
