/*
 * Holds a journey's id, start time and calendar entries parsed from a JSON object, and reports
 * whether any entries were parsed.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyCalendarData implements Serializable {
    private List<JourneyCalendarItemData> calendarItemDataList;
    private long journeyId;
    private long journeyStartTime;

    public JourneyCalendarData() {
    }

    public JourneyCalendarData(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray calendarItemDataListArray = json.optJSONArray("calendarItemDataList");
        // The list stays null when there is no array under the key, and entries that are not
        // objects are dropped.
        if (calendarItemDataListArray != null) {
            this.calendarItemDataList = new ArrayList<>();
            for (int i = 0; i < calendarItemDataListArray.length(); i++) {
                JSONObject item = calendarItemDataListArray.optJSONObject(i);
                if (item != null) {
                    this.calendarItemDataList.add(new JourneyCalendarItemData(item));
                }
            }
        }
        this.journeyId = json.optLong("journeyId", this.journeyId);
        this.journeyStartTime = json.optLong("journeyStartTime", this.journeyStartTime);
    }

    public List<JourneyCalendarItemData> getCalendarItemDataList() {
        return calendarItemDataList;
    }

    public long getJourneyId() {
        return journeyId;
    }

    public long getJourneyStartTime() {
        return journeyStartTime;
    }

    /**
     * True only when the list holds at least one item; it does not look at the items' times or
     * steps. An absent key gives false, [] gives false, and [null, {...}] gives true with one
     * item.
     */
    public boolean hasUnCompletedJourneyCalendar() {
        return calendarItemDataList != null && !calendarItemDataList.isEmpty();
    }
}
