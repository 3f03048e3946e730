/*
 * Builds a JSON body from a string map and posts it to REPORT_APP_USAGE through requestForHandler
 * with no Handler, so the outcome is dropped.
 */
package com.syvemex.truspertips.business.base;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * Reports app usage (launches, deep links) to the app server; nobody waits for the answer.
 */
public class ReportService {

    /**
     * @param params "ut" the usage type, "ad" auxiliary data
     */
    public void reportAppUsage(Map<String, String> params) {
        JSONObject body = new JSONObject();
        // A null map still sends "{}".
        if (params != null) {
            // A failure partway through the map sends only the entries added before it.
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    body.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ServiceRequest.requestForHandler("POST", SystemApi.REPORT_APP_USAGE, body.toString(), false, null);
    }
}
