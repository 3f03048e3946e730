/*
 * Reads a support time zone, an in-business-hour flag and a list of Schedule rows from JSON. The
 * outer constructor builds one Schedule per array element, and each Schedule copies its three
 * string keys on its own.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerSupportDetails implements Serializable {
    private List<CustomerSupportDetails.Schedule> scheduleList;
    private String timeZone;
    private boolean inBusinessHour;

    public CustomerSupportDetails() {
    }

    public CustomerSupportDetails(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("timeZone")) {
            this.timeZone = json.optString("timeZone");
        }
        // Defaults to false when the key is missing or not a boolean.
        this.inBusinessHour = json.optBoolean("inBusinessHour", this.inBusinessHour);
        JSONArray scheduleArray = json.optJSONArray("scheduleList");
        if (scheduleArray != null) {
            // Every element is passed on, even a non-object one; optJSONObject returns null for
            // those, and Schedule(null) returns early, so the list length always equals the array
            // length and may contain Schedule objects whose fields are all null.
            this.scheduleList = new ArrayList<CustomerSupportDetails.Schedule>();
            for (int i = 0; i < scheduleArray.length(); i++) {
                this.scheduleList.add(new CustomerSupportDetails.Schedule(scheduleArray.optJSONObject(i)));
            }
        }
    }

    public List<CustomerSupportDetails.Schedule> getScheduleList() {
        return scheduleList;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean isInBusinessHour() {
        return inBusinessHour;
    }

    /**
     * Holds three string values from one scheduleList element; the getters return them unchanged.
     */
    public static class Schedule implements Serializable {
        private String dow;
        private String et;
        private String st;

        public Schedule() {
        }

        /**
         * Each key is copied only when present and not JSON null, so absent keys leave null
         * fields.
         */
        public Schedule(JSONObject json) {
            if (json == null) {
                return;
            }
            if (!json.isNull("dow")) {
                this.dow = json.optString("dow");
            }
            if (!json.isNull("et")) {
                this.et = json.optString("et");
            }
            if (!json.isNull("st")) {
                this.st = json.optString("st");
            }
        }

        public String getDow() {
            return dow;
        }

        public String getEt() {
            return et;
        }

        public String getSt() {
            return st;
        }
    }
}
