/*
 * Holds the list of dashboard items parsed from a JSON object and answers whether any of them is
 * enrolled.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyDashboardData implements Serializable {
    private List<JourneyDashboardItemData> dashboardItemDataList;

    public JourneyDashboardData() {
    }

    public JourneyDashboardData(JSONObject json) {
        if (json == null) {
            return;
        }
        // The list stays null when the array is absent, and entries that are not objects are
        // dropped.
        JSONArray dashboardItemDataListArray = json.optJSONArray("dashboardItemDataList");
        if (dashboardItemDataListArray != null) {
            this.dashboardItemDataList = new ArrayList<>();
            for (int i = 0; i < dashboardItemDataListArray.length(); i++) {
                JSONObject item = dashboardItemDataListArray.optJSONObject(i);
                if (item != null) {
                    this.dashboardItemDataList.add(new JourneyDashboardItemData(item));
                }
            }
        }
    }

    public List<JourneyDashboardItemData> getDashboardItemDataList() {
        return dashboardItemDataList;
    }

    /**
     * Scans in list order and stops at the first enrolled item. A null or empty list, or one with
     * no enrolled item, gives false. For example, items with enrolled set to false and then true
     * return true at the second item.
     */
    public boolean hasAnyEnrolled() {
        if (dashboardItemDataList != null) {
            for (JourneyDashboardItemData item : dashboardItemDataList) {
                if (item != null && item.isEnrolled()) {
                    return true;
                }
            }
        }
        return false;
    }
}
