/*
 * Parses a topic tree from short-keyed JSON: each constructor call reads one topic's fields, then
 * builds its sub-topics by calling itself on every object in "st", so the tree is as deep as the
 * JSON. Each parent stamps its own id onto its children, and the two-argument constructor also
 * stamps a topic type. Setters let callers change the id, short name, image, parent and type after
 * parsing.
 */
package com.syvemex.truspertips.api.netbean.tip;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipTopicData implements Serializable {
    public boolean dummy;
    private String characters;
    private int hiddenFlag;
    private MediaIdentifier mediaIdentifier;
    private int miscellaneousFlag;
    private int parentTopicID;
    private String shortName;
    private String smartName;
    private List<TipTopicData> tipTopicDataList;
    private int topicID;
    private int topicType;

    public TipTopicData() {
    }

    /**
     * A topic in teapot's short keys: "i" id, "n" short name, "sn" smart name, "c" characters,
     * "hf" hidden flag, "mf" miscellaneous flag, "pi" parent id, "im" image, "st" sub-topics.
     */
    public TipTopicData(JSONObject json) {
        if (json == null) {
            return;
        }
        // Read before the sub-topics because each child's parent id is set from it below; a
        // missing "i" leaves 0.
        topicID = json.optInt("i", topicID);
        // isNull is true both for a missing key and for JSON null, so either case keeps the field
        // null rather than storing optString's fallback text.
        if (!json.isNull("n")) {
            shortName = json.optString("n");
        }
        if (!json.isNull("sn")) {
            smartName = json.optString("sn");
        }
        if (!json.isNull("c")) {
            characters = json.optString("c");
        }
        hiddenFlag = json.optInt("hf", hiddenFlag);
        miscellaneousFlag = json.optInt("mf", miscellaneousFlag);
        parentTopicID = json.optInt("pi", parentTopicID);
        JSONObject image = json.optJSONObject("im");
        if (image != null) {
            try {
                mediaIdentifier = new MediaIdentifier(image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray children = json.optJSONArray("st");
        if (children != null) {
            tipTopicDataList = new ArrayList<>();
            for (int i = 0; i < children.length(); i++) {
                JSONObject item = children.optJSONObject(i);
                if (item != null) {
                    TipTopicData child = new TipTopicData(item);
                    // Overrides any "pi" the child carried: a child inside topic 7 always ends
                    // with parent id 7.
                    child.setParentTopicID(topicID);
                    tipTopicDataList.add(child);
                }
            }
        }
    }

    /** A topic of the given type (0 followed, 1 new, 2 all). */
    public TipTopicData(JSONObject json, int topicType) {
        // this(json) returns early on a null object, so the type is still set while every other
        // field stays at its default.
        this(json);
        this.topicType = topicType;
        // Reaches only the direct sub-topics, because the recursive build went through the
        // one-argument constructor; type 1 on a root with a child and a grandchild leaves the
        // grandchild at 0.
        if (tipTopicDataList != null) {
            for (TipTopicData child : tipTopicDataList) {
                child.topicType = topicType;
            }
        }
    }

    public String getCharacters() {
        return characters;
    }

    public int getHiddenFlag() {
        return hiddenFlag;
    }

    public MediaIdentifier getMediaIdentifier() {
        return mediaIdentifier;
    }

    public void setMediaIdentifier(MediaIdentifier mediaIdentifier) {
        this.mediaIdentifier = mediaIdentifier;
    }

    public int getMiscellaneousFlag() {
        return miscellaneousFlag;
    }

    public int getParentTopicID() {
        return parentTopicID;
    }

    public void setParentTopicID(int parentTopicID) {
        this.parentTopicID = parentTopicID;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSmartName() {
        return smartName;
    }

    public List<TipTopicData> getTipTopicDataList() {
        return tipTopicDataList;
    }

    public int getTopicID() {
        return topicID;
    }

    public void setTopicID(int topicID) {
        this.topicID = topicID;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }
}
