/*
 * Holds a list of assets that is set through setList; getList hands back that same list, which is
 * null until set because neither constructor fills it.
 */
package com.syvemex.truspertips.model.teadoc;

import java.io.Serializable;
import java.util.List;
import org.json.JSONObject;

public class TeaDocAssetDataList implements Serializable {
    private List<TeaDocAssetData> list;

    public TeaDocAssetDataList() {
    }

    public TeaDocAssetDataList(JSONObject json) {
        if (json == null) {
            return;
        }
    }

    public List<TeaDocAssetData> getList() {
        return list;
    }

    public void setList(List<TeaDocAssetData> list) {
        this.list = list;
    }
}
