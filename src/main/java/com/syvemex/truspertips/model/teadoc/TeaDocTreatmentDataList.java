/*
 * Reads treatments from a JSON "list" array, parsing each object with TeaDocTreatmentData, plus an
 * int number read on its own.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeaDocTreatmentDataList implements Serializable {
    private List<TeaDocTreatmentData> list;
    private int number;

    public TeaDocTreatmentDataList() {
    }

    public TeaDocTreatmentDataList(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray listArray = json.optJSONArray("list");
        // A missing array leaves list null rather than empty; elements that are not objects are
        // skipped.
        if (listArray != null) {
            this.list = new ArrayList<>();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject item = listArray.optJSONObject(i);
                if (item != null) {
                    this.list.add(new TeaDocTreatmentData(item));
                }
            }
        }
        // A missing or non-numeric "number" leaves 0; it is not derived from the list.
        this.number = json.optInt("number", this.number);
    }

    public List<TeaDocTreatmentData> getList() {
        return list;
    }

    public int getNumber() {
        return number;
    }
}
