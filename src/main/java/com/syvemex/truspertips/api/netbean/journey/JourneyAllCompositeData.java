/*
 * Combines a list of JourneyCompositeData parsed from "jl" with a JourneyPeriodSummaryData parsed
 * from "psu"; each is built only when its key holds the right JSON type.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyAllCompositeData implements Serializable {
    private List<JourneyCompositeData> jl;
    private JourneyPeriodSummaryData psu;

    public JourneyAllCompositeData() {
    }

    public JourneyAllCompositeData(JSONObject json) {
        if (json == null) {
            return;
        }
        // An absent or non-array "jl" leaves the list null, while [] gives an empty list;
        // non-object entries are skipped, so [{...}, "x"] yields one item.
        JSONArray jlArray = json.optJSONArray("jl");
        if (jlArray != null) {
            this.jl = new ArrayList<>();
            for (int i = 0; i < jlArray.length(); i++) {
                JSONObject item = jlArray.optJSONObject(i);
                if (item != null) {
                    this.jl.add(new JourneyCompositeData(item));
                }
            }
        }
        // psu stays null unless "psu" holds a JSON object.
        if (json.optJSONObject("psu") != null) {
            this.psu = new JourneyPeriodSummaryData(json.optJSONObject("psu"));
        }
    }

    public List<JourneyCompositeData> getJl() {
        return jl;
    }

    public JourneyPeriodSummaryData getPsu() {
        return psu;
    }
}
