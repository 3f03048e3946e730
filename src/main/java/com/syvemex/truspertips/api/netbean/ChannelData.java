/*
 * Builds a conversation channel from JSON: its items as ChannelItemData, its participants as
 * UserData, an id, an unread count and a last-update time. Each list stays null when its key is
 * missing or not an array, and it skips elements that are not objects. A failure while parsing a
 * participant is printed and does not stop the rest of the object from being read.
 */
package com.syvemex.truspertips.api.netbean;

import com.syvemex.truspertips.api.netbean.user.UserData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelData implements Serializable {
    private List<ChannelItemData> channelItemDataList;
    private long id;
    private int numUnread;
    private List<UserData> participantsList;
    private Date updateTime;

    public ChannelData() {
    }

    public ChannelData(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray channelItemDataListArray = json.optJSONArray("channelItemDataList");
        if (channelItemDataListArray != null) {
            this.channelItemDataList = new ArrayList<>();
            for (int i = 0; i < channelItemDataListArray.length(); i++) {
                JSONObject item = channelItemDataListArray.optJSONObject(i);
                if (item != null) {
                    this.channelItemDataList.add(new ChannelItemData(item));
                }
            }
        }
        this.id = json.optLong("id", this.id);
        this.numUnread = json.optInt("numUnread", this.numUnread);
        // If a UserData constructor throws, participantsList keeps the users parsed so far and
        // skips the later elements, and parsing goes on with updateTime.
        try {
            JSONArray participantsListArray = json.optJSONArray("participantsList");
            if (participantsListArray != null) {
                this.participantsList = new ArrayList<>();
                for (int i = 0; i < participantsListArray.length(); i++) {
                    JSONObject item = participantsListArray.optJSONObject(i);
                    if (item != null) {
                        this.participantsList.add(new UserData(item));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // updateTime is read as milliseconds since the epoch and stays null when the key is
        // missing or JSON null; a non-numeric value gives optLong's 0.
        if (!json.isNull("updateTime")) {
            this.updateTime = new Date(json.optLong("updateTime"));
        }
    }

    public List<ChannelItemData> getChannelItemDataList() {
        return channelItemDataList;
    }

    public long getId() {
        return id;
    }

    public int getNumUnread() {
        return numUnread;
    }

    public List<UserData> getParticipantsList() {
        return participantsList;
    }

    public Date getUpdateTime() {
        return updateTime;
    }
}
