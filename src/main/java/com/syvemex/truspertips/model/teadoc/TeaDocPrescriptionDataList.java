/*
 * Reads prescriptions from a JSON "list" array, parsing each object with TeaDocPrescriptionData,
 * together with a separate totalCount.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeaDocPrescriptionDataList implements Serializable {
    private List<TeaDocPrescriptionData> list;
    private int totalCount;

    public TeaDocPrescriptionDataList() {
    }

    public TeaDocPrescriptionDataList(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray listArray = json.optJSONArray("list");
        // A missing array leaves list null, not empty; elements that are not objects are skipped,
        // so the list can be shorter than the array.
        if (listArray != null) {
            this.list = new ArrayList<>();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject item = listArray.optJSONObject(i);
                if (item != null) {
                    this.list.add(new TeaDocPrescriptionData(item));
                }
            }
        }
        // totalCount is read on its own and is never checked against the list size; a missing
        // value means 0.
        this.totalCount = json.optInt("totalCount", this.totalCount);
    }

    public List<TeaDocPrescriptionData> getList() {
        return list;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
