/*
 * Reads a theme from JSON: the conlusion, description, title and subtitle strings, an id, an owner
 * as UserData, a picture as MediaIdentifier and a list of product id strings. Absent strings and
 * objects stay null. The owner and the picture are each parsed in their own try block. A failure
 * in one is printed and leaves only that field null, without stopping the other.
 */
package com.syvemex.truspertips.api.netbean;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.user.UserData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeData implements Serializable {
    private String conlusion;
    private String description;
    private long id;
    private UserData owner;
    private MediaIdentifier p;
    private List<String> productIds;
    private String subTitle;
    private String title;

    public ThemeData() {
    }

    public ThemeData(JSONObject json) {
        if (json == null) {
            return;
        }
        // The key is spelled "conlusion" both here and in the field, so the JSON must use that
        // spelling for the value to be read.
        if (!json.isNull("conlusion")) {
            this.conlusion = json.optString("conlusion");
        }
        if (!json.isNull("description")) {
            this.description = json.optString("description");
        }
        this.id = json.optLong("id", this.id);
        try {
            if (json.optJSONObject("owner") != null) {
                this.owner = new UserData(json.optJSONObject("owner"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.optJSONObject("p") != null) {
                this.p = new MediaIdentifier(json.optJSONObject("p"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // productIds stays null when the key is missing or not an array. Each element goes through
        // optString, so a numeric id such as 42 is stored as "42".
        JSONArray productIdsArray = json.optJSONArray("productIds");
        if (productIdsArray != null) {
            this.productIds = new ArrayList<>();
            for (int i = 0; i < productIdsArray.length(); i++) {
                this.productIds.add(productIdsArray.optString(i));
            }
        }
        if (!json.isNull("subTitle")) {
            this.subTitle = json.optString("subTitle");
        }
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
    }

    public String getConlusion() {
        return conlusion;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserData getOwner() {
        return owner;
    }

    public MediaIdentifier getP() {
        return p;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }
}
