/*
 * Analytics backend whose setup fills its own event-name table, from upper-case app keys to
 * display names, and takes the typed user-property maps from GlobalAnalytics. Apart from setup,
 * the only method with a body is logRevenue(double), which writes a debug line and sends nothing.
 * Callers reach it through the synchronized getInstance, which runs setup once on creation.
 */
package com.syvemex.truspertips.utils.analytics;

import com.syvemex.truspertips.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppboyAnalytics implements AnalyticsInterface {

    /**
     * Tag used on this class's LogUtils debug lines.
     */
    private String TAG = "AppboyAnalytics";

    private static AppboyAnalytics instance;

    //For client mapping
    private HashMap<String, String> eventMap = new HashMap<String, String>();
    /**
     * These initial empty maps are replaced in setup by the ones GlobalAnalytics returns.
     */
    private HashMap<String, String> stringTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> integerTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> longTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> doubleTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> floatTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> booleanTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> arrayTypeUserPropertiesMap = new HashMap<>();

    protected AppboyAnalytics() {}

    /**
     * Lazy singleton; synchronized so concurrent first calls create one instance, and setup has
     * finished before it is returned.
     */
    public static synchronized AppboyAnalytics getInstance() {
        if (instance == null) {
            instance = new AppboyAnalytics();
            instance.setup();
        }
        return instance;
    }

    @Override
    public void setup() {
        // Keys are the app's event constants and values are readable names; put overwrites on a
        // repeated key, so running setup again leaves the same 16 entries.
        eventMap.put("VIEW_TIP_DETAIL", "View Tip Detail");
        eventMap.put("CLICK_DAILY_CHECKIN_BUTTON", "Click Daily Checkin Button");
        eventMap.put("DAILY_CHECKIN",  "Daily Checkin");
        eventMap.put("VIEW_SHOP_FEED", "View Shop Feed");
        eventMap.put("VIEW_PRODUCT_DETAIL", "View Product Detail");
        eventMap.put("VIEW_SHOP_DETAIL", "View Shop Detail");
        eventMap.put("CLICK_ADD_TO_CART", "Click Add to Cart");
        eventMap.put("CLICK_BUY_NOW", "Click Buy Now");
        eventMap.put("VIEW_SHOPPING_CART", "View Shopping Cart");
        eventMap.put("CHECKOUT", "Checkout");
        eventMap.put("APPLY_PROMO_CODE", "Apply Promo Code");
        eventMap.put("PLACE_ORDER", "Place Order");
        eventMap.put("REVIEW_PRODUCT", "Review Product");
        eventMap.put("REVIEW_STORE", "Review Store");
        eventMap.put("LAUNCHED_FOR_LOGGED_IN_USER", "Launched For Logged In User");
        eventMap.put("OPT_IN_FOR_EMAIL", "Opt In For Email");

        // Unlike eventMap, the typed property maps are taken from GlobalAnalytics rather than
        // built here.
        stringTypeUserPropertiesMap = GlobalAnalytics.getInstance().getStringTypeUserPropertiesMap();
        integerTypeUserPropertiesMap = GlobalAnalytics.getInstance().getIntegerTypeUserPropertiesMap();
        longTypeUserPropertiesMap = GlobalAnalytics.getInstance().getLongTypeUserPropertiesMap();
        doubleTypeUserPropertiesMap = GlobalAnalytics.getInstance().getDoubleTypeUserPropertiesMap();
        floatTypeUserPropertiesMap = GlobalAnalytics.getInstance().getFloatTypeUserPropertiesMap();
        booleanTypeUserPropertiesMap = GlobalAnalytics.getInstance().getBooleanTypeUserPropertiesMap();
        arrayTypeUserPropertiesMap = GlobalAnalytics.getInstance().getArrayTypeUserPropertiesMap();
    }

    @Override
    public void log(String eventName) {
        //Not do it yet for Appboy
    }

    @Override
    public void log(String eventName, Map properties) {
        //Not do it yet for Appboy
    }

    @Override
    public void log(String eventName, boolean shouldIngoreEventMap) {
        //Not do it yet for Appboy
    }

    @Override
    public void log(String eventName, Map properties, boolean shouldIngoreEventMap) {
        //Not do it yet for Appboy
    }

    @Override
    public void logOrderRevenue(ArrayList<String> productIDs, String revenueType, double price) {
        //Not do it yet for Appboy
    }

    @Override
    public void logRevenue(double price) {
        // Reports the call as unsupported through the debug log only; no revenue is recorded.
        LogUtils.d(TAG, "logRevenue: Failure, do not support this action");
    }

    @Override
    public void logRevenue(String id, String revenueType, int quantity, double price) {
        //Not do it yet for Appboy
    }

    @Override
    public void trackTimeEventStart(String eventName, Map properties) {
        //Not do it yet for Appboy
    }

    @Override
    public void trackTimeEventEnd(String eventName, Map properties) {
        //Not do it yet for Appboy
    }

    @Override
    public void setUserProperties(String propertyName, Object propertyValue) {
        //Not do it yet for Appboy
    }
    @Override
    public void reset() {
        //Not do it yet for Appboy
    }
}
