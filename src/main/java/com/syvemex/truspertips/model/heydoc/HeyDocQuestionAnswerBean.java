/*
 * Carries no data: both constructors leave the object empty, and the JSON constructor reads no
 * keys from its argument.
 */
package com.syvemex.truspertips.model.heydoc;

import java.io.Serializable;
import org.json.JSONObject;

public class HeyDocQuestionAnswerBean implements Serializable {

    public HeyDocQuestionAnswerBean() {
    }

    public HeyDocQuestionAnswerBean(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
