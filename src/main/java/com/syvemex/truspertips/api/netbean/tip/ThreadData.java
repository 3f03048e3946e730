/*
 * Holds a message thread: a root MessageData and a list of further MessageData entries, either
 * parsed from JSON or replaced through the setters. All message parsing is left to the MessageData
 * constructor.
 */
package com.syvemex.truspertips.api.netbean.tip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadData implements Serializable {
    private MessageData messageData;
    private List<MessageData> messageDataList;

    public ThreadData() {
    }

    public ThreadData(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (json.optJSONObject("messageData") != null) {
            // A JSONException from MessageData is not caught here; it escapes this constructor, so
            // a bad payload yields no ThreadData at all.
            this.messageData = new MessageData(json.optJSONObject("messageData"));
        }
        JSONArray messageDataListArray = json.optJSONArray("messageDataList");
        if (messageDataListArray != null) {
            this.messageDataList = new ArrayList<>();
            for (int i = 0; i < messageDataListArray.length(); i++) {
                // Entries that are not objects are skipped, and a missing messageDataList leaves
                // the field null.
                JSONObject item = messageDataListArray.optJSONObject(i);
                if (item != null) {
                    this.messageDataList.add(new MessageData(item));
                }
            }
        }
    }

    public MessageData getMessageData() {
        return messageData;
    }

    public void setMessageData(MessageData messageData) {
        this.messageData = messageData;
    }

    public List<MessageData> getMessageDataList() {
        return messageDataList;
    }

    public void setMessageDataList(List<MessageData> messageDataList) {
        this.messageDataList = messageDataList;
    }
}
