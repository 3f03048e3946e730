/*
 * Formats analytics events and revenue amounts into debug-log lines under one tag. Callers share
 * one lazily created instance.
 */
package com.syvemex.truspertips.utils.analytics.src;

import com.syvemex.truspertips.utils.LogUtils;

import org.json.JSONObject;

/**
 * The app's own event log: events and revenue go to the debug log, where the debug pages read
 * them. No network work.
 */
public class TrusperAnalyticsImp {

    private static final String TAG = "TrusperAnalytics";
    private static TrusperAnalyticsImp instance;

    /**
     * Synchronized so that concurrent first calls create only one instance, and every later call
     * returns that same object.
     */
    public static synchronized TrusperAnalyticsImp getInstance() {
        if (instance == null) {
            instance = new TrusperAnalyticsImp();
        }
        return instance;
    }

    public void logEvent(String event) {
        logEvent(event, null);
    }

    public void logEvent(String event, JSONObject properties) {
        // With null properties the line has only the event name, which is how the one-argument
        // overload logs.
        LogUtils.d(TAG, "event: " + event + (properties != null ? " " + properties : ""));
    }

    public void logRevenue(double price) {
        LogUtils.d(TAG, "revenue: " + price);
    }

    public void logRevenue(String productIdentifier, int quantity, double price) {
        // Product, quantity and price are joined into one line and not combined into a total.
        LogUtils.d(TAG, "revenue: " + productIdentifier + " x" + quantity + " " + price);
    }
}
