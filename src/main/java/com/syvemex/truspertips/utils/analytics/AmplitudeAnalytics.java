/*
 * Sends app analytics to the Amplitude SDK. The singleton getInstance runs setup once, and setup
 * loads the event-name map and the seven typed user-property maps from GlobalAnalytics. The log
 * overloads translate an app event key through eventMap and send only when the mapped name is
 * non-empty, unless the shouldIngoreEventMap flag asks for the raw name. The revenue methods drop
 * non-positive amounts or quantities. setUserProperties either sets the user ID or picks the JSON
 * value type from whichever typed map contains the property name.
 */
package com.syvemex.truspertips.utils.analytics;

import android.text.TextUtils;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.amplitude.api.Revenue;
import com.syvemex.truspertips.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AmplitudeAnalytics implements AnalyticsInterface {
    /**
     * Tag used on every LogUtils debug line from this class.
     */
    private String TAG = "AmplitudeAnalytics";

    private static AmplitudeAnalytics instance;

    //For client mapping
    private HashMap<String, String> eventMap = new HashMap<>();
    /**
     * Each typed map goes from an app property name to the name sent to Amplitude, and which map
     * holds a name decides the Java type that setUserProperties casts the value to.
     */
    private HashMap<String, String> stringTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> integerTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> longTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> doubleTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> floatTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> booleanTypeUserPropertiesMap = new HashMap<>();
    private HashMap<String, String> arrayTypeUserPropertiesMap = new HashMap<>();

    protected AmplitudeAnalytics() {}

    /**
     * Lazy singleton; being static synchronized, concurrent first calls still create only one
     * instance, and setup has finished before any caller gets it.
     */
    public synchronized static AmplitudeAnalytics getInstance() {
        if (instance == null) {
            instance = new AmplitudeAnalytics();
            instance.setup();
        }
        return instance;
    }

    @Override
    public void setup() {
        // Replaces the empty field maps with the ones GlobalAnalytics returns; until this runs
        // eventMap is empty, so every mapped log call would be dropped.
        eventMap = GlobalAnalytics.getInstance().getEventMap();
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
        // HashMap.get returns null for an unknown key, and TextUtils.isEmpty treats null and ""
        // alike, so unknown events and events mapped to an empty name are skipped without a trace.
        String eventNameAfterMapping = this.eventMap.get(eventName);
        if (!TextUtils.isEmpty(eventNameAfterMapping)) {
            LogUtils.d(TAG, eventNameAfterMapping);
            Amplitude.getInstance().logEvent(eventNameAfterMapping);
        }
    }

    @Override
    public void log(String eventName, Map properties) {
        String eventNameAfterMapping = this.eventMap.get(eventName);
        if (!TextUtils.isEmpty(eventNameAfterMapping)) {
            LogUtils.d(TAG, eventNameAfterMapping + ", " + properties.toString());
            // JSONObject(Map) turns the property map into the event-properties object Amplitude
            // expects.
            JSONObject jsonObject = new JSONObject(properties);
            Amplitude.getInstance().logEvent(eventNameAfterMapping, jsonObject);
        }
    }

    @Override
    public void log(String eventName, boolean shouldIngoreEventMap) {
        // True sends eventName verbatim even when eventMap has no entry for it; false delegates to
        // log(eventName), so the usual mapping and filtering apply.
        if (shouldIngoreEventMap) {
            LogUtils.d(TAG, "shouldIngoreEventMap:" + shouldIngoreEventMap + ", " + eventName);
            Amplitude.getInstance().logEvent(eventName);
        } else {
            log(eventName);
        }
    }

    @Override
    public void log(String eventName, Map properties, boolean shouldIngoreEventMap) {
        // Same choice as the one-argument form, but the properties travel with the event on both
        // paths.
        if (shouldIngoreEventMap) {
            LogUtils.d(TAG, "shouldIngoreEventMap:" + shouldIngoreEventMap + ", " + eventName + ", " + properties.toString());
            JSONObject jsonObject = new JSONObject(properties);
            Amplitude.getInstance().logEvent(eventName, jsonObject);
        } else {
            log(eventName, properties);
        }
    }

    @Override
    public void logOrderRevenue(ArrayList<String> productIDs, String revenueType, double price) {
        //Not do it yet for Amplitude
    }

    @Override
    public void logRevenue(double price) {
        // Only positive amounts are sent; a price of 0 or below is ignored.
        if(price>0) {
            LogUtils.d(TAG, "logRevenue:" + price);
            Amplitude.getInstance().logRevenue(price);
        }
    }

    @Override
    public void logRevenue(String id, String revenueType, int quantity, double price) {
        // Only quantity gates the send; price is not checked, so quantity 2 with price 0 is still
        // reported.
        if(quantity>0) {
            LogUtils.d(TAG, "logRevenue: id: " + id + ", revenueType: " + revenueType + ", quantity: " + quantity + ", price " + price);

            Revenue revenue = new Revenue();

            // A product ID is attached only when id is non-empty and revenueType is exactly
            // "product"; id "A1" with type "subscription" sends the type but no product ID.
            if (!TextUtils.isEmpty(id))
                if ("product".equals(revenueType))
                    revenue.setProductId(id);

            if (!TextUtils.isEmpty(revenueType))
                revenue.setRevenueType(revenueType);

            revenue.setQuantity(quantity);

            revenue.setPrice(price);

            // logRevenueV2 sends the whole Revenue object built above.
            Amplitude.getInstance().logRevenueV2(revenue);
        }
    }

    @Override
    public void trackTimeEventStart(String eventName, Map properties) {
        //Not do it yet for Amplitude
    }

    @Override
    public void trackTimeEventEnd(String eventName, Map properties) {
        //Not do it yet for Amplitude
    }

    @Override
    public void setUserProperties(String propertyName, Object propertyValue) {
        try {
            JSONObject jsonUserProperty = new JSONObject();
            // "USER_ID" expects a Long; a positive value becomes the Amplitude user ID as text, so
            // 42L gives "42", and 0 or below is ignored.
            switch (propertyName) {
                case "USER_ID":
                    if((Long)propertyValue>0)
                        Amplitude.getInstance().setUserId(String.valueOf(propertyValue));
                    break;
                default:
                    // The first map that contains the name wins, checked in the order string,
                    // integer, long, double, float, boolean; a value of another type fails its
                    // cast and ends in the catch below.
                    if(stringTypeUserPropertiesMap.containsKey(propertyName)) {
                        jsonUserProperty.put(stringTypeUserPropertiesMap.get(propertyName), (String)propertyValue);
                    }
                    else if(integerTypeUserPropertiesMap.containsKey(propertyName)) {
                        jsonUserProperty.put(integerTypeUserPropertiesMap.get(propertyName), ((Integer)propertyValue).intValue());
                    }
                    else if(longTypeUserPropertiesMap.containsKey(propertyName)) {
                        jsonUserProperty.put(longTypeUserPropertiesMap.get(propertyName), ((Long)propertyValue).longValue());
                    }
                    else if(doubleTypeUserPropertiesMap.containsKey(propertyName)) {
                        jsonUserProperty.put(doubleTypeUserPropertiesMap.get(propertyName), ((Double)propertyValue).doubleValue());
                    }
                    else if(floatTypeUserPropertiesMap.containsKey(propertyName)) {
                        jsonUserProperty.put(floatTypeUserPropertiesMap.get(propertyName), ((Float)propertyValue).floatValue());
                    }
                    else if(booleanTypeUserPropertiesMap.containsKey(propertyName)) {
                        jsonUserProperty.put(booleanTypeUserPropertiesMap.get(propertyName), ((Boolean)propertyValue).booleanValue());
                    }
                    // If a typed value was added it is sent as a user property; otherwise the
                    // array map is tried and the value must be a String[] sent through Identify; a
                    // name in no map sends nothing.
                    if (jsonUserProperty.length() != 0)
                        Amplitude.getInstance().setUserProperties(jsonUserProperty);
                    else
                       if(arrayTypeUserPropertiesMap.containsKey(propertyName)) {
                           Identify identify = new Identify().set(arrayTypeUserPropertiesMap.get(propertyName), (String[])propertyValue);
                           Amplitude.getInstance().identify(identify);
                       }
                    break;
            }
            // Written whenever no exception was thrown, even if nothing was sent.
            LogUtils.d(TAG, "setUserProperties: "+"\"" + propertyName +"\" as "+ "\"" + propertyValue  +"\"");
        }catch (Exception ex){
            // Any cast or JSON exception stops here, so callers never see a failure beyond this
            // debug line.
            LogUtils.d(TAG, "Failed setUserProperties: "+"\"" + propertyName +"\" as "+ "\"" + propertyValue  +"\"");
        }
    }

    @Override
    public void reset() {
        //Not do it yet for Amplitude
    }

}
