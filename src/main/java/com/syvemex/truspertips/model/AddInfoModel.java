/*
 * Holds a seller detail and free-text notes, parsed from JSON or set through the setters.
 */
package com.syvemex.truspertips.model;

import com.syvemex.truspertips.api.netbean.addtip.GoogleSellerDetail;
import java.io.Serializable;
import org.json.JSONObject;

public class AddInfoModel implements Serializable {
    public GoogleSellerDetail googleSellerDetail;
    public String notes;

    public AddInfoModel() {
    }

    public AddInfoModel(JSONObject json) {
        if (json == null) {
            return;
        }
        // Only a JSON object builds a GoogleSellerDetail; a missing key or a value of another type
        // leaves the field null.
        if (json.optJSONObject("googleSellerDetail") != null) {
            this.googleSellerDetail = new GoogleSellerDetail(json.optJSONObject("googleSellerDetail"));
        }
        // Absent or JSON-null notes stay null rather than becoming an empty string.
        if (!json.isNull("notes")) {
            this.notes = json.optString("notes");
        }
    }

    public void setGoogleSellerDetail(GoogleSellerDetail googleSellerDetail) {
        this.googleSellerDetail = googleSellerDetail;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
