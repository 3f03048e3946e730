package com.syvemex.truspertips.model.marketplace.qa;

import java.io.Serializable;
import org.json.JSONObject;

public class QAListVO implements Serializable {

    public QAListVO() {
    }

    public QAListVO(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
