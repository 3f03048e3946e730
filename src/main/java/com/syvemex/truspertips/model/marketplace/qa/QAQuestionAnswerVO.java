/*
 * A serializable type created from JSON; parseJSON turns null input into null and any other object
 * into a new instance.
 */
package com.syvemex.truspertips.model.marketplace.qa;

import java.io.Serializable;
import org.json.JSONObject;

public class QAQuestionAnswerVO implements Serializable {

    public QAQuestionAnswerVO() {
    }

    public QAQuestionAnswerVO(JSONObject json) {
        if (json == null) {
            return;
        }
    }

    public static QAQuestionAnswerVO parseJSON(JSONObject json) {
        return json == null ? null : new QAQuestionAnswerVO(json);
    }
}
