/*
 * Reads visits from a JSON "list" array in order, parsing each object with TeaDocVisitData.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeaDocVisitDataList implements Serializable {
    private List<TeaDocVisitData> list;

    public TeaDocVisitDataList() {
    }

    public TeaDocVisitDataList(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray listArray = json.optJSONArray("list");
        // A missing array leaves list null, not empty, so callers must check; an empty array gives
        // an empty list, and elements that are not objects are skipped.
        if (listArray != null) {
            this.list = new ArrayList<>();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject item = listArray.optJSONObject(i);
                if (item != null) {
                    this.list.add(new TeaDocVisitData(item));
                }
            }
        }
    }

    public List<TeaDocVisitData> getList() {
        return list;
    }
}
