/*
 * Reads one choice from JSON: several strings, the int i, three flags and an optional validation
 * rule parsed by TeaDocChoiceDataValidation, all read-only after construction.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import org.json.JSONObject;

public class TeaDocChoiceData implements Serializable {
    private String description;
    private String h;
    private int i;
    private String v;
    private TeaDocChoiceDataValidation validation;
    private boolean overEighteen;
    private boolean tm;
    private boolean unCheckOther;

    public TeaDocChoiceData() {
    }

    public TeaDocChoiceData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("description")) {
            this.description = json.optString("description");
        }
        if (!json.isNull("h")) {
            this.h = json.optString("h");
        }
        // A missing or non-numeric "i" leaves 0, which cannot be told apart from an explicit 0.
        this.i = json.optInt("i", this.i);
        if (!json.isNull("v")) {
            this.v = json.optString("v");
        }
        // validation is null unless the key holds a JSON object, so callers must null-check it
        // before reading its rule.
        if (json.optJSONObject("validation") != null) {
            this.validation = new TeaDocChoiceDataValidation(json.optJSONObject("validation"));
        }
        // The three flags default to false when missing; org.json also accepts the strings "true"
        // and "false" here.
        this.overEighteen = json.optBoolean("overEighteen", this.overEighteen);
        this.tm = json.optBoolean("tm", this.tm);
        this.unCheckOther = json.optBoolean("unCheckOther", this.unCheckOther);
    }

    public String getDescription() {
        return description;
    }

    public String getH() {
        return h;
    }

    public int getI() {
        return i;
    }

    public String getV() {
        return v;
    }

    public TeaDocChoiceDataValidation getValidation() {
        return validation;
    }

    public boolean isOverEighteen() {
        return overEighteen;
    }

    public boolean isTm() {
        return tm;
    }

    public boolean isUnCheckOther() {
        return unCheckOther;
    }

    /**
     * Null input gives null rather than a choice with every field unset.
     */
    public static TeaDocChoiceData parseJSON(JSONObject json) {
        return json == null ? null : new TeaDocChoiceData(json);
    }
}
