/*
 * Turns one JSON reply into a page of message threads, the unread social-feed activity count and
 * the user's data. Each part is read only when its key holds the expected JSON kind, so a null or
 * partial object leaves the rest at null or 0.
 */
package com.syvemex.truspertips.api.netbean.tip;

import com.syvemex.truspertips.api.netbean.user.UserData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadDataList implements Serializable {
    private List<ThreadData> threadDataList;
    private int unreadSocialFeedActivityNumber;
    private UserData userData;

    public ThreadDataList() {
    }

    public ThreadDataList(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            JSONArray threadDataListArray = json.optJSONArray("threadDataList");
            if (threadDataListArray != null) {
                // The list exists only when "threadDataList" is an array: an absent key leaves it
                // null, an empty array gives an empty list, and entries that are not objects are
                // skipped.
                this.threadDataList = new ArrayList<>();
                for (int i = 0; i < threadDataListArray.length(); i++) {
                    JSONObject item = threadDataListArray.optJSONObject(i);
                    if (item != null) {
                        this.threadDataList.add(new ThreadData(item));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Falls back to the current value, 0, when the key is absent or not numeric.
        this.unreadSocialFeedActivityNumber = json.optInt("unreadSocialFeedActivityNumber", this.unreadSocialFeedActivityNumber);
        try {
            if (json.optJSONObject("userData") != null) {
                this.userData = new UserData(json.optJSONObject("userData"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<ThreadData> getThreadDataList() {
        return threadDataList;
    }

    public int getUnreadSocialFeedActivityNumber() {
        return unreadSocialFeedActivityNumber;
    }

    public UserData getUserData() {
        return userData;
    }
}
