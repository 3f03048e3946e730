/*
 * Parses a tree of shop categories: the constructor reads one node and recurses through parseArray
 * into its children, while fromJsonArray builds the top-level list from text. Parent names are not
 * in the JSON; updateParentName must be called on each root after parsing to fill them down the
 * tree.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop category from teashop, with its sub-categories under "children". dummy marks a
 * placeholder made on the client.
 */
public class MPCategory2 implements Serializable {
    public boolean dummy;
    private int id;
    private String imgUrl;
    private String name;
    private String parentName;
    private List<MPCategory2> children;

    public MPCategory2() {
    }

    public MPCategory2(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing or non-numeric id keeps 0.
        id = json.optInt("id", id);
        if (!json.isNull("imgUrl")) {
            imgUrl = json.optString("imgUrl");
        }
        if (!json.isNull("name")) {
            name = json.optString("name");
        }
        // children stays null, not empty, when the key is absent or not an array.
        JSONArray array = json.optJSONArray("children");
        if (array != null) {
            children = parseArray(array);
        }
    }

    private static List<MPCategory2> parseArray(JSONArray array) {
        List<MPCategory2> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Elements that are not objects are skipped, so [{...}, 5] yields one category.
            if (item != null) {
                list.add(new MPCategory2(item));
            }
        }
        return list;
    }

    /** The categories of a JSON array text; null when the text is no array. */
    public static List<MPCategory2> fromJsonArray(String json) {
        try {
            return parseArray(new JSONArray(json));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** Gives each sub-category (at any depth) the name of its parent. */
    public void updateParentName() {
        if (children == null) {
            return;
        }
        for (MPCategory2 child : children) {
            // Set before recursing, so in A > B > C, B gets parent A and C gets parent B.
            child.parentName = name;
            child.updateParentName();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MPCategory2> getChildren() {
        return children;
    }
}
