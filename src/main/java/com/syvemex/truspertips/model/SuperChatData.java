/*
 * Parses one entry of a chat list from JSON, holding a message, a group, a tip topic or a group
 * title, with dataType and viewType to tell them apart. Each nested part is built only when its
 * key holds a JSON object.
 */
package com.syvemex.truspertips.model;

import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperChatData implements Serializable {
    public MessageData chatData;
    public int dataType;
    public GroupData groupData;
    public String groupTitle;
    public TipTopicData tipTopicData;
    public int viewType;

    public SuperChatData() {
    }

    public SuperChatData(JSONObject json) {
        if (json == null) {
            return;
        }
        // The MessageData constructor can throw JSONException; the error is printed, chatData
        // stays null and the other fields still parse.
        try {
            if (json.optJSONObject("chatData") != null) {
                this.chatData = new MessageData(json.optJSONObject("chatData"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Missing or non-numeric types keep 0.
        this.dataType = json.optInt("dataType", this.dataType);
        if (json.optJSONObject("groupData") != null) {
            this.groupData = new GroupData(json.optJSONObject("groupData"));
        }
        if (!json.isNull("groupTitle")) {
            this.groupTitle = json.optString("groupTitle");
        }
        if (json.optJSONObject("tipTopicData") != null) {
            this.tipTopicData = new TipTopicData(json.optJSONObject("tipTopicData"));
        }
        this.viewType = json.optInt("viewType", this.viewType);
    }
}
