/*
 * Parses a page of channel items from JSON, unwrapping an optional "chnidl" object. Each element
 * of its "list" value is handed to TeaDocChannelItemData.parseJSON.
 */
package com.syvemex.truspertips.model.teadoc;

import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class TeaDocChannelItemDataList implements Serializable {
    private int number;
    private int ci;
    private int cui;
    private List<TeaDocChannelItemData> list;

    public static TeaDocChannelItemDataList parseJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            return new TeaDocChannelItemDataList(jsonObject);
        }
        return null;
    }

    public TeaDocChannelItemDataList() {
    }

    public TeaDocChannelItemDataList(JSONObject jsonObject) {
        this.parseTeaDocChannelItemDataList(jsonObject);
    }

    public void parseTeaDocChannelItemDataList(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONObject channelItemJsonObject = jsonObject.optJSONObject("chnidl");
        JSONObject jObj = channelItemJsonObject != null ? channelItemJsonObject : jsonObject;
        // The count is read from the key "_". It is stored as given and is not checked against the
        // size of the list.
        this.setNumber(jObj.optInt("_"));
        this.setCi(jObj.optInt("ci"));
        this.setCui(jObj.optInt("cui"));
        // list
        if (jObj.has("list")) {
            // The list is assigned only when the "list" key exists. Otherwise getList keeps
            // returning null rather than an empty list, so callers must check for null.
            this.setList(TrusperUtils.convertFromJSONArray(null, jObj.opt("list"), TeaDocChannelItemData::parseJSON));
        }
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getCi() {
        return ci;
    }

    public void setCi(int ci) {
        this.ci = ci;
    }

    public int getCui() {
        return cui;
    }

    public void setCui(int cui) {
        this.cui = cui;
    }

    public List<TeaDocChannelItemData> getList() {
        return list;
    }

    public void setList(List<TeaDocChannelItemData> list) {
        this.list = list;
    }
}
