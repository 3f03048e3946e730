/*
 * Reads wish list items and a total item count from one JSON object, building each item with
 * WishListItemVO.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserWishList implements Serializable {
    private List<WishListItemVO> list;
    private int totalWishListItemCount;

    public UserWishList() {
    }

    public UserWishList(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray listArray = json.optJSONArray("list");
        if (listArray != null) {
            this.list = new ArrayList<>();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject item = listArray.optJSONObject(i);
                // Non-object entries are dropped, so list can be shorter than the array; a missing
                // array leaves list null.
                if (item != null) {
                    this.list.add(new WishListItemVO(item));
                }
            }
        }
        // The total comes from its own key and is not counted from list, so the two can differ,
        // for example 30 with 10 items listed.
        this.totalWishListItemCount = json.optInt("totalWishListItemCount", this.totalWishListItemCount);
    }

    public List<WishListItemVO> getList() {
        return list;
    }

    public int getTotalWishListItemCount() {
        return totalWishListItemCount;
    }
}
