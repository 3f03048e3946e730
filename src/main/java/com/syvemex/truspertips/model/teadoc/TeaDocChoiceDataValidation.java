/*
 * Reads a validation rule from JSON: an optional regex string and a required flag.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import org.json.JSONObject;

public class TeaDocChoiceDataValidation implements Serializable {
    private String regex;
    private boolean required;

    public TeaDocChoiceDataValidation() {
    }

    public TeaDocChoiceDataValidation(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("regex")) {
            this.regex = json.optString("regex");
        }
        // A missing "required" means false; a missing or null "regex" leaves null, not an empty
        // pattern.
        this.required = json.optBoolean("required", this.required);
    }

    public String getRegex() {
        return regex;
    }

    public boolean isRequired() {
        return required;
    }
}
