/*
 * Sends app events to Facebook App Events through an AppEventsLogger created on first need. Every
 * log overload first hands the raw event key to logForDynamicAds, which for four commerce keys
 * sends an extra standard event with product IDs, currency and content type. The key is then
 * translated through the eventMap from GlobalAnalytics, or sent raw when mapping is bypassed, and
 * the properties become Bundle string parameters. logOrderRevenue reports a purchase in USD, with
 * the product IDs as a JSON array.
 */
package com.syvemex.truspertips.utils.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.utils.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class FacebookAnalytics implements AnalyticsInterface {
    /**
     * Tag used on this class's LogUtils debug lines.
     */
    private String TAG = "FacebookAnalytics";

    private static FacebookAnalytics instance;

    //For client mapping
    private HashMap<String, String> eventMap = new HashMap<String, String>();

    /**
     * Stays null until loggerIsValid manages to create it.
     */
    AppEventsLogger logger;

    protected FacebookAnalytics() {}

    /**
     * Lazy singleton; synchronized so one instance is created, and setup has run before it is
     * returned.
     */
    public static synchronized FacebookAnalytics getInstance() {
        if (instance == null) {
            instance = new FacebookAnalytics();
            instance.setup();
        }
        return instance;
    }

    @Override
    public void setup() {
        // Creating the logger here is only an early attempt; if it fails, the field stays null and
        // later log calls try again through loggerIsValid.
        eventMap = GlobalAnalytics.getInstance().getEventMap();
        loggerIsValid();
    }

    /**
     * Returns true when a logger already exists or was just created; if newLogger throws, the
     * field is reset to null and false is returned, so the next call retries.
     */
    private boolean loggerIsValid() {
        if (logger == null) {
            try {
                logger = AppEventsLogger.newLogger(ChajiApplication.getContext());
                return true;
            }catch (Exception ex){
                logger = null;
                return false;
            }
        }
        return true;
    }

    /**
     * Matches on the raw app key, not the mapped name; any key other than these four returns at
     * default before any event is sent.
     */
    private void logForDynamicAds(String event, Map properties) {

        String nameEvent = null;
        Bundle parameters = new Bundle();

        switch (event) {
            case "VIEW_PRODUCT_DETAIL":
                nameEvent = "fb_mobile_content_view";

                if(properties!=null) {
                    // An ArrayList of IDs has each one wrapped in single quotes and joined by
                    // ArrayList.toString, so ["12","34"] becomes "['12', '34']"; any other object
                    // uses its own toString, so 12 becomes "12".
                    Object productIds = properties.get("Product ID");

                    if(productIds != null) {
                        if(productIds instanceof ArrayList) {
                            final ArrayList<String> contentIDs_fb = (ArrayList<String>) productIds;
                            final ArrayList<String> contentIDs_fb_jsonFormat = new ArrayList<>();
                            for(String j : contentIDs_fb) {
                                contentIDs_fb_jsonFormat.add("'" + j + "'");
                            }
                            parameters.putString("fb_content_id", contentIDs_fb_jsonFormat.toString());

                        }
                        else {
                            parameters.putString("fb_content_id",productIds.toString());
                        }
                    }
                }
                break;

            case "CLICK_ADD_TO_CART":
                nameEvent = "fb_mobile_add_to_cart";

                if(properties!=null) {
                    // Same "Product ID" formatting as the content-view case.
                    Object productIds = properties.get("Product ID");

                    if(productIds != null) {
                        if(productIds instanceof ArrayList) {
                            final ArrayList<String> contentIDs_fb = (ArrayList<String>) productIds;
                            final ArrayList<String> contentIDs_fb_jsonFormat = new ArrayList<>();
                            for(String j : contentIDs_fb) {
                                contentIDs_fb_jsonFormat.add("'" + j + "'");
                            }
                            parameters.putString("fb_content_id", contentIDs_fb_jsonFormat.toString());

                        }
                        else {
                            parameters.putString("fb_content_id",productIds.toString());
                        }
                    }
                }
                break;

            case "CLICK_ADD_TO_WISH_LIST":
                nameEvent = "fb_mobile_add_to_wishlist";

                if(properties!=null) {
                    Object productIds = properties.get("Product ID");

                    if(productIds != null) {
                        if(productIds instanceof ArrayList) {
                            final ArrayList<String> contentIDs_fb = (ArrayList<String>) productIds;
                            final ArrayList<String> contentIDs_fb_jsonFormat = new ArrayList<>();
                            for(String j : contentIDs_fb) {
                                contentIDs_fb_jsonFormat.add("'" + j + "'");
                            }
                            parameters.putString("fb_content_id", contentIDs_fb_jsonFormat.toString());

                        }
                        else {
                            parameters.putString("fb_content_id",productIds.toString());
                        }
                    }
                }
                break;

            case "CHECKOUT":
                nameEvent = "fb_mobile_initiated_checkout";

                if(properties!=null) {
                    Object productIds = properties.get("Product ID");

                    if(productIds != null) {
                        if(productIds instanceof ArrayList) {
                            final ArrayList<String> contentIDs_fb = (ArrayList<String>) productIds;
                            final ArrayList<String> contentIDs_fb_jsonFormat = new ArrayList<>();
                            for(String j : contentIDs_fb) {
                                contentIDs_fb_jsonFormat.add("'" + j + "'");
                            }
                            parameters.putString("fb_content_id", contentIDs_fb_jsonFormat.toString());

                        }
                        else {
                            parameters.putString("fb_content_id",productIds.toString());
                        }
                    }
                }
                break;
            default:
                return;
        }
        // Currency and content type are the same for all four standard events.
        parameters.putString("fb_currency","USD");
        parameters.putString("fb_content_type","product");

        LogUtils.d(TAG, "logForDynamicAds: "+nameEvent+", "+parameters.toString());

        logger.logEvent(nameEvent, parameters);
    }

    /**
     * Single hook run before every log overload.
     */
    private void beforeLog(String eventName, Map properties) {
        logForDynamicAds(eventName, properties);
    }


    @Override
    public void log(String eventName) {
        // Properties are null here, so the dynamic-ads event has no fb_content_id; a single call
        // can send both that event and the mapped one.
        beforeLog(eventName,null);
        String eventNameAfterMapping = this.eventMap.get(eventName);
        if (!TextUtils.isEmpty(eventNameAfterMapping)) {
            if (loggerIsValid()) {
                LogUtils.d(TAG, eventNameAfterMapping);
                logger.logEvent(eventNameAfterMapping);
            }
        }
    }

    @Override
    public void log(String eventName, Map properties) {
        beforeLog(eventName,properties);
        String eventNameAfterMapping = this.eventMap.get(eventName);
        if (!TextUtils.isEmpty(eventNameAfterMapping)) {
            if (loggerIsValid()) {
                LogUtils.d(TAG, eventNameAfterMapping + ", " + properties.toString());

                Bundle parameters = new Bundle();
                try {
                    // The entry set is cast to String entries, so a non-String value throws, lands
                    // in the catch and the whole event is dropped; keys Email and Gender, in any
                    // letter case, are left out.
                    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) properties.entrySet()) {
                        final String key = entry.getKey();
                        if ("Email".equalsIgnoreCase(key) || "Gender".equalsIgnoreCase(key))
                            continue;

                        parameters.putString(key, entry.getValue());
                    }
                    logger.logEvent(eventNameAfterMapping, parameters);
                }catch (Exception ex){
                }
            }
        }
    }

    @Override
    public void log(String eventName, boolean shouldIngoreEventMap) {
        beforeLog(eventName,null);
        // Mapping is bypassed only when the flag is true and a logger is available; otherwise the
        // call falls back to log(eventName), which applies the map.
        if (shouldIngoreEventMap && loggerIsValid()) {
            LogUtils.d(TAG, "shouldIgnoreEventMap:" + shouldIngoreEventMap + ", " + eventName);
            logger.logEvent(eventName);
        }
        else {
            log(eventName);
        }
    }

    @Override
    public void log(String eventName, Map properties, boolean shouldIngoreEventMap) {
        beforeLog(eventName,properties);
        if (shouldIngoreEventMap && loggerIsValid()) {
            LogUtils.d(TAG, "shouldIgnoreEventMap:" + shouldIngoreEventMap + ", " + eventName + ", " + properties.toString());
            Bundle parameters = new Bundle();
            try {
                // This bypass path copies every entry, Email and Gender included, unlike the
                // mapped path.
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) properties.entrySet()) {
                    parameters.putString(entry.getKey(), entry.getValue());
                }
                logger.logEvent(eventName, parameters);
            }catch (Exception ex){
            }
        }
        else {
            log(eventName, properties);
        }
    }

    @Override
    public void logOrderRevenue(ArrayList<String> productIDs, String revenueType, double price) {
        // Negative prices and null or empty ID lists return early; a price of 0 is still reported.
        if(price <0)
            return;

        if(productIDs == null)
            return;

        if(productIDs.size()==0)
            return;

        // IDs are written as a JSON array string, so ["12","34"] becomes ["12","34"] with double
        // quotes, unlike the single-quoted form in logForDynamicAds.
        final JSONArray jsonArray = new JSONArray();
        for(String id : productIDs) {
            jsonArray.put(id);
        }

        final Bundle param = new Bundle();
        // Content type is attached only when revenueType is non-empty.
        if(!TextUtils.isEmpty(revenueType))
            param.putString("fb_content_type", revenueType);
        param.putString("fb_content_id", jsonArray.toString());

        LogUtils.d(TAG, "logRevenue: id: " + jsonArray.toString() + ", revenueType: " + revenueType + ", price " + price);
        // Converts the price to BigDecimal and always reports it in USD, together with the ID
        // bundle.
        logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance("USD"), param);
    }

    @Override
    public void logRevenue(double price) {
        //Not do it yet for this function
    }

    @Override
    public void logRevenue(String id, String revenueType, int quantity, double price) {
        //Not do it yet for this function
    }

    @Override
    public void trackTimeEventStart(String eventName, Map properties) {
        //Not do it yet for Facebook
    }

    @Override
    public void trackTimeEventEnd(String eventName, Map properties) {
        //Not do it yet for Facebook
    }

    @Override
    public void setUserProperties(String propertyName, Object propertyValue) {
        //Not do it yet for Facebook
    }

    @Override
    public void reset() {
        //Not do it yet for Facebook
    }
}
