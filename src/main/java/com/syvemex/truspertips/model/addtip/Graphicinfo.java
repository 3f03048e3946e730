/*
 * Holds six integer dimensions under the keys lh, lw, mh, mw, th and tw, read from JSON and
 * written back by potting in the same key names.
 */
package com.syvemex.truspertips.model.addtip;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class Graphicinfo implements Serializable {
    private int lh;
    private int lw;
    private int mh;
    private int mw;
    private int th;
    private int tw;

    public Graphicinfo() {
    }

    public Graphicinfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each optInt falls back to the field's current value, which is 0 at this point. A missing
        // or unparsable key therefore gives 0, and a numeric string such as "120" is coerced to
        // 120.
        this.lh = json.optInt("lh", this.lh);
        this.lw = json.optInt("lw", this.lw);
        this.mh = json.optInt("mh", this.mh);
        this.mw = json.optInt("mw", this.mw);
        this.th = json.optInt("th", this.th);
        this.tw = json.optInt("tw", this.tw);
    }

    public void setLh(int lh) {
        this.lh = lh;
    }

    public void setLw(int lw) {
        this.lw = lw;
    }

    public void setMh(int mh) {
        this.mh = mh;
    }

    public void setMw(int mw) {
        this.mw = mw;
    }

    public void setTh(int th) {
        this.th = th;
    }

    public void setTw(int tw) {
        this.tw = tw;
    }

    /**
     * Every field is always written, so a 0 is put explicitly and reads back as 0. The catch only
     * logs, and the object is returned either way.
     */
    public JSONObject potting() {
        JSONObject object = new JSONObject();
        try {
            object.put("lh", lh);
            object.put("lw", lw);
            object.put("mh", mh);
            object.put("mw", mw);
            object.put("th", th);
            object.put("tw", tw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
