/*
 * A record holding a cached flag, an identifier, an interest, a JSON text, generation and update
 * times, leaf and root topic ids and a sort key. It is filled from a JSONObject and edited by
 * setters, and none of the fields depend on one another.
 */
package com.syvemex.truspertips.model.addtip;

import java.io.Serializable;
import org.json.JSONObject;

public class TipRecordModel implements Serializable {
    private int cached;
    private long identifier;
    private String interest;
    private String json;
    private long recordGeneratedTime;
    private long updatedTime;
    private int leafTopicId;
    private int rootTopicId;
    private String sortKey;

    public TipRecordModel() {
    }

    public TipRecordModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Every numeric field uses its current value, 0, as default, so each missing or
        // non-numeric key reads as 0 on its own.
        this.cached = jsonObject.optInt("cached", this.cached);
        this.identifier = jsonObject.optLong("identifier", this.identifier);
        // String fields stay null when absent or JSON null. Other values are stringified, so a
        // numeric interest of 15 becomes "15".
        if (!jsonObject.isNull("interest")) {
            this.interest = jsonObject.optString("interest");
        }
        if (!jsonObject.isNull("json")) {
            this.json = jsonObject.optString("json");
        }
        this.recordGeneratedTime = jsonObject.optLong("recordGeneratedTime", this.recordGeneratedTime);
        this.updatedTime = jsonObject.optLong("updatedTime", this.updatedTime);
        this.leafTopicId = jsonObject.optInt("leafTopicId", this.leafTopicId);
        this.rootTopicId = jsonObject.optInt("rootTopicId", this.rootTopicId);
        if (!jsonObject.isNull("sortKey")) {
            // sortKey is kept as a string even when the JSON holds a number, so 7 is stored as
            // "7".
            this.sortKey = jsonObject.optString("sortKey");
        }
    }

    public int getCached() {
        return cached;
    }

    public void setCached(int cached) {
        this.cached = cached;
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getRecordGeneratedTime() {
        return recordGeneratedTime;
    }

    public void setRecordGeneratedTime(long recordGeneratedTime) {
        this.recordGeneratedTime = recordGeneratedTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * leafTopicId, rootTopicId and sortKey have setters but no getters, so in this class they are
     * only written, by the constructor and these setters.
     */
    public void setLeafTopicId(int leafTopicId) {
        this.leafTopicId = leafTopicId;
    }

    public void setRootTopicId(int rootTopicId) {
        this.rootTopicId = rootTopicId;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
