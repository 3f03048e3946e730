/*
 * Holds seven optional contact and description strings read from a JSONObject. potting writes them
 * back under the same key names, so its output can be passed straight to the constructor.
 */
package com.syvemex.truspertips.model.addtip;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoModel implements Serializable {
    private String email;
    private String geo;
    private String location;
    private String moreinfo;
    private String name;
    private String phone;
    private String title;

    public InfoModel() {
    }

    /**
     * A null json, or a key that is absent or JSON null, leaves its field null. Other values go
     * through optString, so a numeric phone such as 42 becomes the string "42".
     */
    public InfoModel(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("email")) {
            this.email = json.optString("email");
        }
        if (!json.isNull("geo")) {
            this.geo = json.optString("geo");
        }
        if (!json.isNull("location")) {
            this.location = json.optString("location");
        }
        if (!json.isNull("moreinfo")) {
            this.moreinfo = json.optString("moreinfo");
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        if (!json.isNull("phone")) {
            this.phone = json.optString("phone");
        }
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMoreinfo(String moreinfo) {
        this.moreinfo = moreinfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Unlike AssetProductUrlModel, this lets JSONException propagate to the caller;
     * MessageModel.potting relies on that. Null fields are dropped by put, so an InfoModel with
     * only a name set yields a single key.
     */
    public JSONObject potting() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("geo", geo);
        object.put("location", location);
        object.put("moreinfo", moreinfo);
        object.put("name", name);
        object.put("phone", phone);
        object.put("title", title);
        return object;
    }
}
