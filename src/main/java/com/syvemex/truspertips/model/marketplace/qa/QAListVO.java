/*
 * Turns the "list" array of a JSON object into QAVO objects in array order, handing each element
 * to QAVO.parseJSON.
 */
package com.syvemex.truspertips.model.marketplace.qa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A product's questions ("list", each a QAVO with its answers). */
public class QAListVO implements Serializable {

    /**
     * Initialized here so that getList never returns null, even for null input or a missing array.
     */
    private List<QAVO> list = new ArrayList<>();

    public QAListVO() {
    }

    public QAListVO(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                QAVO qa = QAVO.parseJSON(array.optJSONObject(i));
                // Elements for which parseJSON returns null are dropped.
                if (qa != null) {
                    list.add(qa);
                }
            }
        }
    }

    public List<QAVO> getList() {
        return list;
    }
}
