/*
 * Keeps one shared instance that maps internal event keys to display names and forwards events and
 * revenue to the TrusperAnalyticsImp singleton, writing a debug line before each forward.
 * getInstance builds the instance and fills the key map in one step, so every log call sees the
 * mapping. Keyed calls drop any event whose key has no mapping, while the ignoreEventMap overloads
 * can send the raw name instead.
 */
package com.syvemex.truspertips.utils.analytics;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.analytics.src.TrusperAnalyticsImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TrusperAnalytics implements AnalyticsInterface {
    private String TAG = "TrusperAnalytics";
    /**
     * Lookup from caller event key to the name sent downstream; only keys put here by setup are
     * forwarded by the keyed log calls.
     */
    private HashMap<String,String> eventMap = new HashMap<>();
    private static TrusperAnalytics instance;

    protected TrusperAnalytics(){

    }

    public static synchronized TrusperAnalytics getInstance(){
        if (instance == null) {
            instance = new TrusperAnalytics();
            // setup runs once, inside the synchronized creation, so the map is filled before any
            // caller can reach the instance.
            instance.setup();
        }
        return instance;
    }

    @Override
    public void setup() {
        eventMap.put("TIP_IMPRESSION","Tip Impression");
    }

    @Override
    public void log(String eventName) {
        // An unknown key yields null, which TextUtils.isEmpty treats as empty, so nothing is sent:
        // log("TIP_IMPRESSION") sends "Tip Impression", while log("OTHER") does nothing.
        String token = eventMap.get(eventName);
        if(!TextUtils.isEmpty(token)){
            LogUtils.d(TAG,token);
            TrusperAnalyticsImp.getInstance().logEvent(token);
        }
    }

    @Override
    public void log(String eventName, Map params) {
        String token = eventMap.get(eventName);
        if(!TextUtils.isEmpty(token)){
            LogUtils.d(TAG,token+", "+params.toString());
            // The map entries become the JSON properties attached to the mapped event name.
            JSONObject properties = new JSONObject(params);
            TrusperAnalyticsImp.getInstance().logEvent(token,properties);
        }
    }

    @Override
    public void log(String eventName, boolean ignoreEventMap) {
        // When true, the name is sent as given without a lookup; when false, this is the same as
        // the keyed one-argument log.
        if(ignoreEventMap){
            LogUtils.d(TAG,"shouldIgnoreEventMap:"+ignoreEventMap+", "+eventName);
            TrusperAnalyticsImp.getInstance().logEvent(eventName);
        }else{
            log(eventName);
        }
    }

    @Override
    public void log(String eventName, Map params, boolean ignoreEventMap) {
        // Same choice as the boolean-only overload, with params sent as JSON properties on either
        // path.
        if(ignoreEventMap){
            LogUtils.d(TAG,"shouldIgnoreEventMap:"+ignoreEventMap+", "+eventName+", "+params.toString());
            JSONObject properties = new JSONObject(params);
            TrusperAnalyticsImp.getInstance().logEvent(eventName,properties);
        }else{
            log(eventName,params);
        }
    }

    @Override
    public void trackTimeEventStart(String eventName, Map params) {

    }

    @Override
    public void trackTimeEventEnd(String eventName, Map params) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setUserProperties(String key, Object value) {

    }

    @Override
    public void logRevenue(double price) {
        // Zero or negative prices are dropped without any log line.
        if(price > 0){
            LogUtils.d(TAG,"logRevenue:"+price);
            TrusperAnalyticsImp.getInstance().logRevenue(price);
        }
    }

    @Override
    public void logRevenue(String productIdentifier, String productName, int quantity, double price) {
        // An empty or null product id falls back to the price-only path, which still needs price >
        // 0; productName only appears in the debug line and is not forwarded.
        if(TextUtils.isEmpty(productIdentifier)){
            logRevenue(price);
            return;
        }
        // With an id, the quantity must be positive: quantity 0 sends nothing, even when price is
        // positive.
        if(quantity > 0){
            LogUtils.d(TAG,"logRevenue: id: "+productIdentifier+", revenueType: "+productName+", quantity: "+quantity+", price "+price);
            TrusperAnalyticsImp.getInstance().logRevenue(productIdentifier,quantity,price);
        }
    }

    @Override
    public void logOrderRevenue(ArrayList<String> productIds, String currency, double revenue) {

    }

}
