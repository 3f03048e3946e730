/*
 * A bean with no fields; its JSON constructor returns early on null and reads nothing.
 */
package com.syvemex.truspertips.api.netbean;

import java.io.Serializable;
import org.json.JSONObject;

public class FolderItemData implements Serializable {

    public FolderItemData() {
    }

    public FolderItemData(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
