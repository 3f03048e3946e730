// Stand-in for the Amplitude Android SDK: records nothing outside the app; each call is only logged.
package com.amplitude.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient {
    private static final String TAG = "Amplitude";
    private String userId;

    public AmplitudeClient initialize(Context context, String apiKey) {
        Log.d(TAG, "initialize (stand-in: events stay in the app)");
        return this;
    }

    public void logEvent(String eventType) {
        logEvent(eventType, null);
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        Log.d(TAG, "logEvent " + eventType + (eventProperties != null ? " " + eventProperties : ""));
    }

    public void logRevenue(double amount) {
        Log.d(TAG, "logRevenue " + amount);
    }

    public void logRevenueV2(Revenue revenue) {
        Log.d(TAG, "logRevenueV2 " + revenue);
    }

    public AmplitudeClient setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserProperties(JSONObject userProperties) {
        Log.d(TAG, "setUserProperties " + userProperties);
    }

    public void identify(Identify identify) {
        Log.d(TAG, "identify " + identify);
    }
}
