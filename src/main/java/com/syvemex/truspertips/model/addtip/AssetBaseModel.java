/*
 * Holds the seven string fields shared by the book, movie, product and song assets, fills them
 * from a JSONObject and writes them back out. Subclasses pass their JSON to this constructor and
 * add their own keys through the pottingMore hook. potting calls that hook between s5 and types,
 * so a subclass only has to handle its extra fields.
 */
package com.syvemex.truspertips.model.addtip;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields, JSON constructor and potting shared by the Asset*Model classes.
 */
public abstract class AssetBaseModel implements Serializable {
    private String id;
    private String s1;
    private String s2;
    private String s3;
    private String s4;
    private String s5;
    private String types;

    public AssetBaseModel() {
    }

    /**
     * A null json leaves every field null, and so does a key that is absent or JSON null. Any
     * other value is turned into a string by optString, so {"id": 7} gives id "7".
     */
    public AssetBaseModel(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("s1")) {
            this.s1 = json.optString("s1");
        }
        if (!json.isNull("s2")) {
            this.s2 = json.optString("s2");
        }
        if (!json.isNull("s3")) {
            this.s3 = json.optString("s3");
        }
        if (!json.isNull("s4")) {
            this.s4 = json.optString("s4");
        }
        if (!json.isNull("s5")) {
            this.s5 = json.optString("s5");
        }
        if (!json.isNull("types")) {
            this.types = json.optString("types");
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }

    public void setS3(String s3) {
        this.s3 = s3;
    }

    public void setS4(String s4) {
        this.s4 = s4;
    }

    public void setS5(String s5) {
        this.s5 = s5;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    /**
     * Keys whose field is null are dropped by put, so the JSON constructor reads them back as
     * null. types is put after pottingMore, so a subclass cannot replace it. A subclass key named
     * id or s1 to s5 does override the base value.
     */
    public JSONObject potting() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("s1", s1);
        object.put("s2", s2);
        object.put("s3", s3);
        object.put("s4", s4);
        object.put("s5", s5);
        pottingMore(object);
        object.put("types", types);
        return object;
    }

    /** Puts the subclass's own keys, before "types". */
    protected void pottingMore(JSONObject object) throws JSONException {
    }
}
