/*
 * Pairs an assetid with a tipid as two longs. They are read from JSON, where a missing or
 * non-numeric key leaves 0, and changed through setters.
 */
package com.syvemex.truspertips.model.addtip;

import java.io.Serializable;
import org.json.JSONObject;

public class TempAssetDel implements Serializable {
    private long assetid;
    private long tipid;

    public TempAssetDel() {
    }

    public TempAssetDel(JSONObject json) {
        if (json == null) {
            return;
        }
        this.assetid = json.optLong("assetid", this.assetid);
        this.tipid = json.optLong("tipid", this.tipid);
    }

    public long getAssetid() {
        return assetid;
    }

    public void setAssetid(long assetid) {
        this.assetid = assetid;
    }

    public long getTipid() {
        return tipid;
    }

    public void setTipid(long tipid) {
        this.tipid = tipid;
    }
}
