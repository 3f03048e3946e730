/*
 * A serializable type with no fields; both constructors leave it without state, whatever JSON is
 * passed in.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import org.json.JSONObject;

public class TeaDocChannelDataList implements Serializable {

    public TeaDocChannelDataList() {
    }

    public TeaDocChannelDataList(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
