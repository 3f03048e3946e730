/*
 * A message made of body, title, topic and group numbers, visibility, a vote flag, a contact
 * InfoModel and a list of media attachments. The JSON constructor builds the nested InfoModel and
 * MediaIdentifierModel objects. potting returns the whole message as a JSON string under the same
 * key names, so its output, parsed into a JSONObject, can be passed back to the constructor.
 */
package com.syvemex.truspertips.model.addtip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageModel implements Serializable {
    private long attachedTipID;
    private String body;
    private int groupID;
    private InfoModel infoModel;
    private int isvote;
    private long localID;
    private List<MediaIdentifierModel> mediaIdentifierModelList;
    /**
     * An Integer rather than an int, so that no topic can be told apart from topic 0. A missing or
     * JSON null topicID stays null, while lTopicID, an int, falls back to 0.
     */
    private Integer topicID;
    private String visibility;
    private int lTopicID;
    private String title;
    private String userInfo;

    public MessageModel() {
    }

    public MessageModel(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        this.attachedTipID = json.optLong("attachedTipID", this.attachedTipID);
        if (!json.isNull("body")) {
            this.body = json.optString("body");
        }
        // Only object entries become MediaIdentifierModel items and non-object entries are
        // skipped. An absent array leaves the list null rather than empty.
        JSONArray mediaArray = json.optJSONArray("mediaIdentifierModelList");
        if (mediaArray != null) {
            this.mediaIdentifierModelList = new ArrayList<>();
            for (int i = 0; i < mediaArray.length(); i++) {
                JSONObject item = mediaArray.optJSONObject(i);
                if (item != null) {
                    this.mediaIdentifierModelList.add(new MediaIdentifierModel(item));
                }
            }
        }
        this.groupID = json.optInt("groupID", this.groupID);
        if (json.optJSONObject("infoModel") != null) {
            this.infoModel = new InfoModel(json.optJSONObject("infoModel"));
        }
        this.isvote = json.optInt("isvote", this.isvote);
        this.localID = json.optLong("localID", this.localID);
        if (!json.isNull("topicID")) {
            // optInt without a default gives 0 when the value is present but not numeric, so "abc"
            // becomes 0 rather than null.
            this.topicID = json.optInt("topicID");
        }
        if (!json.isNull("visibility")) {
            this.visibility = json.optString("visibility");
        }
        this.lTopicID = json.optInt("lTopicID", this.lTopicID);
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
        if (!json.isNull("userInfo")) {
            this.userInfo = json.optString("userInfo");
        }
    }

    public long getAttachedTipID() {
        return attachedTipID;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getGroupID() {
        return groupID;
    }

    public InfoModel getInfoModel() {
        return infoModel;
    }

    public void setInfoModel(InfoModel infoModel) {
        this.infoModel = infoModel;
    }

    public int getIsvote() {
        return isvote;
    }

    public long getLocalID() {
        return localID;
    }

    public void setLocalID(long localID) {
        this.localID = localID;
    }

    /**
     * Returns the live list, so adding to it changes what potting writes.
     */
    public List<MediaIdentifierModel> getMediaIdentifierModelList() {
        return mediaIdentifierModelList;
    }

    public void setMediaIdentifierModelList(List<MediaIdentifierModel> mediaIdentifierModelList) {
        this.mediaIdentifierModelList = mediaIdentifierModelList;
    }

    public Integer getTopicID() {
        return topicID;
    }

    public void setTopicID(Integer topicID) {
        this.topicID = topicID;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public int getlTopicID() {
        return lTopicID;
    }

    public void setlTopicID(int lTopicID) {
        this.lTopicID = lTopicID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /** The draft as JSON text, read back by the JSONObject constructor. */
    public String potting() throws JSONException {
        JSONObject object = new JSONObject();
        // Primitive fields are always written. A null topicID, body or other string is removed by
        // put, so the constructor reads it back as null.
        object.put("attachedTipID", attachedTipID);
        object.put("body", body);
        object.put("groupID", groupID);
        object.put("isvote", isvote);
        object.put("localID", localID);
        object.put("topicID", topicID);
        object.put("visibility", visibility);
        object.put("lTopicID", lTopicID);
        object.put("title", title);
        object.put("userInfo", userInfo);
        // Nested models are converted with their own potting. infoModel and the media list are
        // left out entirely when null, and the constructor reads both back as null.
        if (infoModel != null) {
            object.put("infoModel", infoModel.potting());
        }
        if (mediaIdentifierModelList != null) {
            JSONArray mediaArray = new JSONArray();
            for (MediaIdentifierModel media : mediaIdentifierModelList) {
                // Each item keeps only its scalar fields, because MediaIdentifierModel.potting
                // writes no nested lists, asset models or links.
                mediaArray.put(media.potting());
            }
            object.put("mediaIdentifierModelList", mediaArray);
        }
        return object.toString();
    }
}
