/*
 * Holds a single habit tag id, read as text from the "habitTagId" key. If that key is absent or
 * JSON null, the getter returns null.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import org.json.JSONObject;

public class HabitInterestData implements Serializable {
    private String habitTagId;

    public HabitInterestData() {
    }

    public HabitInterestData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("habitTagId")) {
            this.habitTagId = json.optString("habitTagId");
        }
    }

    public String getHabitTagId() {
        return habitTagId;
    }
}
