/*
 * Implements every AnalyticsInterface method with an empty body, so any call made through it sends
 * nothing and changes no state. It has no fields and no singleton accessor, so any instance
 * behaves like any other and can stand in wherever an AnalyticsInterface is needed.
 */
package com.syvemex.truspertips.utils.analytics;

import java.util.ArrayList;
import java.util.Map;

public class EmptyAnalytics implements AnalyticsInterface {
    @Override
    public void setup() {

    }

    @Override
    public void log(String eventName) {

    }

    @Override
    public void log(String eventName, Map properties) {

    }

    @Override
    public void log(String eventName, boolean shouldIngoreEventMap) {

    }

    @Override
    public void log(String eventName, Map properties, boolean shouldIngoreEventMap) {

    }

    @Override
    public void logOrderRevenue(ArrayList<String> productIDs, String revenueType, double price) {

    }

    @Override
    public void logRevenue(double price) {

    }

    @Override
    public void logRevenue(String id, String revenueType, int quantity, double price) {

    }

    @Override
    public void trackTimeEventStart(String eventName, Map properties) {

    }

    @Override
    public void trackTimeEventEnd(String eventName, Map properties) {

    }

    @Override
    public void setUserProperties(String propertyName, Object propertyValue) {

    }

    @Override
    public void reset() {

    }
}
