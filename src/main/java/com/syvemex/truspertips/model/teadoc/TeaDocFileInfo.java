/*
 * Reads the single int "i" from JSON, giving 0 when it is missing; parseJSON returns null for null
 * input, while the constructor returns an object with i at 0.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import org.json.JSONObject;

public class TeaDocFileInfo implements Serializable {
    private int i;

    public TeaDocFileInfo() {
    }

    public TeaDocFileInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        this.i = json.optInt("i", this.i);
    }

    public int getI() {
        return i;
    }

    public static TeaDocFileInfo parseJSON(JSONObject json) {
        return json == null ? null : new TeaDocFileInfo(json);
    }
}
