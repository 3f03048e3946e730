/*
 * Defines the calls every analytics backend answers: setup, event logging with optional properties
 * and an option to skip event-name mapping, order and single revenue, start and end of timed
 * events, user properties, and reset.
 */
package com.syvemex.truspertips.utils.analytics;

import java.util.ArrayList;
import java.util.Map;

public interface AnalyticsInterface {
    void setup();
    void log(String eventName);
    void log(String eventName, Map properties);
    void log(String eventName, boolean shouldIngoreEventMap);
    void log(String eventName, Map properties, boolean shouldIngoreEventMap);

    void logOrderRevenue(ArrayList<String> productIDs, String revenueType, double price);
    void logRevenue(double price);
    void logRevenue(String id, String revenueType, int quantity, double price);
    void trackTimeEventStart(String eventName, Map properties);
    void trackTimeEventEnd(String eventName, Map properties);
    void setUserProperties(String propertyName, Object propertyValue);

    void reset();
}
