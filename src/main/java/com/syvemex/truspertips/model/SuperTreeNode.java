/*
 * A parent label with a list of TreeNode children, parsed from JSON; each child goes through
 * TreeNode's JSON constructor, which restores only its checked flag.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class SuperTreeNode implements Serializable {
    private List<TreeNode> childs;
    private String parent;

    public SuperTreeNode() {
    }

    public SuperTreeNode(JSONObject json) {
        if (json == null) {
            return;
        }
        // childs stays null when the key is absent or not an array, but becomes an empty list for
        // []; non-object elements are skipped.
        JSONArray childsArray = json.optJSONArray("childs");
        if (childsArray != null) {
            this.childs = new ArrayList<>();
            for (int i = 0; i < childsArray.length(); i++) {
                JSONObject item = childsArray.optJSONObject(i);
                if (item != null) {
                    this.childs.add(new TreeNode(item));
                }
            }
        }
        // JSON null or a missing key leaves parent null.
        if (!json.isNull("parent")) {
            this.parent = json.optString("parent");
        }
    }

    public List<TreeNode> getChilds() {
        return childs;
    }

    public void setChilds(List<TreeNode> childs) {
        this.childs = childs;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
