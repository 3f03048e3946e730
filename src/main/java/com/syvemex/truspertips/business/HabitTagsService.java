/*
 * Edits a tip's habit tags. setTipHabitTags turns a comma-separated id string into a JSON number
 * array under "ht" and sends it with PUT to the tip's HABIT_TAGS path. removeHabitTagFromTip sends
 * DELETE to that same path with the tag id appended as one more segment.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The habit tags of a tip.
 */
public class HabitTagsService {

    private static HabitTagsService instance;

    public static HabitTagsService getInstance() {
        synchronized (HabitTagsService.class) {
            if (instance == null) {
                instance = new HabitTagsService();
            }
        }
        return instance;
    }

    /**
     * Replaces the tip's habit tags.
     *
     * @param tagIds tag ids joined by commas
     */
    public void setTipHabitTags(long tipId, String tagIds, HttpResponseHandler handler) {
        JSONObject body = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            if (tagIds != null) {
                // Entries are trimmed and blanks skipped: "3, 7,,12" becomes [3,7,12], and a null
                // tagIds sends an empty array.
                for (String id : tagIds.split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.put(Long.parseLong(id.trim()));
                    }
                }
            }
            body.put("ht", ids);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        ServiceRequest.request("PUT", SystemApi.HABIT_TAGS.replace("{tipId}", String.valueOf(tipId)), body.toString(), false, handler);
    }

    public void removeHabitTagFromTip(long tipId, String tagId, HttpResponseHandler handler) {
        // For tip 8 and tag 5 the path is the HABIT_TAGS path with {tipId} filled as 8, followed
        // by /5.
        ServiceRequest.request("DELETE", SystemApi.HABIT_TAGS.replace("{tipId}", String.valueOf(tipId)) + "/" + tagId,
                null, false, handler);
    }
}
