/*
 * Represents a habit tag as a tree node with an id, a name, a description, an image URL, an
 * expandable flag and child tags. The JSON constructor builds the whole subtree at once by calling
 * itself for every child object. There are no setters apart from the public canExpand field.
 */
package com.syvemex.truspertips.api.netbean.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class HabitTagData implements Serializable {
    public boolean canExpand;
    private List<HabitTagData> children;
    private String description;
    private int id;
    private String imageUrl;
    private String name;

    public HabitTagData() {
    }

    public HabitTagData(JSONObject json) {
        if (json == null) {
            return;
        }
        this.canExpand = json.optBoolean("canExpand", this.canExpand);
        // Each child object is parsed by this same constructor, so nesting of any depth is built
        // recursively. A missing "children" key leaves the list null, while [] gives an empty
        // list. Entries that are not objects, such as 3 or null, are skipped.
        JSONArray childrenArray = json.optJSONArray("children");
        if (childrenArray != null) {
            this.children = new ArrayList<>();
            for (int i = 0; i < childrenArray.length(); i++) {
                JSONObject item = childrenArray.optJSONObject(i);
                if (item != null) {
                    this.children.add(new HabitTagData(item));
                }
            }
        }
        if (!json.isNull("description")) {
            this.description = json.optString("description");
        }
        // An absent or non-numeric id keeps 0.
        this.id = json.optInt("id", this.id);
        if (!json.isNull("imageUrl")) {
            this.imageUrl = json.optString("imageUrl");
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
    }

    public List<HabitTagData> getChildren() {
        return children;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
