/*
 * Describes a photo album by count, name, an int bitmap and a path, read from JSON and changed
 * through setters. The constructor does not fill bitList, and the class has no setter for it.
 */
package com.syvemex.truspertips.model.choosephoto;

import com.syvemex.truspertips.model.PhotoModel;

import java.io.Serializable;
import java.util.List;
import org.json.JSONObject;

public class PhotoAibum implements Serializable {
    private List<PhotoModel> bitList;
    private String count;
    private String name;
    private int bitmap;
    private String path;

    public PhotoAibum() {
    }

    public PhotoAibum(JSONObject json) {
        if (json == null) {
            return;
        }
        // count is a string, so a JSON number 12 is stored as "12". bitmap is an int that stays 0
        // when missing or not numeric.
        if (!json.isNull("count")) {
            this.count = json.optString("count");
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        this.bitmap = json.optInt("bitmap", this.bitmap);
        if (!json.isNull("path")) {
            this.path = json.optString("path");
        }
    }

    public List<PhotoModel> getBitList() {
        return bitList;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
