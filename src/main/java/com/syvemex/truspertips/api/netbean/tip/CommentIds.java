/*
 * Type with no fields; both constructors accept any object, including null, and store nothing.
 */
package com.syvemex.truspertips.api.netbean.tip;

import java.io.Serializable;
import org.json.JSONObject;

public class CommentIds implements Serializable {

    public CommentIds() {
    }

    public CommentIds(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
