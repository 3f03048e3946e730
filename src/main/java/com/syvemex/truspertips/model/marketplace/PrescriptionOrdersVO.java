/*
 * Wraps a JSON list of orders, turning each object entry into an OrderVO.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class PrescriptionOrdersVO implements Serializable {
    private List<OrderVO> list;

    public PrescriptionOrdersVO() {
    }

    public PrescriptionOrdersVO(JSONObject json) {
        if (json == null) {
            return;
        }
        // list stays null when "list" is missing or not an array, and is empty for []; entries
        // that are not JSON objects are skipped.
        JSONArray listArray = json.optJSONArray("list");
        if (listArray != null) {
            this.list = new ArrayList<>();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject item = listArray.optJSONObject(i);
                if (item != null) {
                    this.list.add(new OrderVO(item));
                }
            }
        }
    }

    public List<OrderVO> getList() {
        return list;
    }
}
