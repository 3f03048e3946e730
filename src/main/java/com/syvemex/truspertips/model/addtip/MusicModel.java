/*
 * A named music entry with a link and a selection flag, which may hold child MusicModel entries.
 * It is read from JSON, recursing into the list, and has no writer. After construction only
 * setSelected changes it.
 */
package com.syvemex.truspertips.model.addtip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicModel implements Serializable {
    private String link;
    private List<MusicModel> list;
    private String name;
    private boolean selected;

    public MusicModel() {
    }

    public MusicModel(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (!json.isNull("link")) {
            this.link = json.optString("link");
        }
        // Non-object entries are skipped and an absent array leaves list null. Nesting depth
        // follows the input.
        JSONArray listArray = json.optJSONArray("list");
        if (listArray != null) {
            this.list = new ArrayList<>();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject item = listArray.optJSONObject(i);
                if (item != null) {
                    this.list.add(new MusicModel(item));
                }
            }
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        // optBoolean keeps false when the key is missing. It also accepts the strings "true" and
        // "false", in any case.
        this.selected = json.optBoolean("selected", this.selected);
    }

    public String getLink() {
        return link;
    }

    public List<MusicModel> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
