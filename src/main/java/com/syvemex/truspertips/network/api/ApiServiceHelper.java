/*
 * Builds the OkHttp bodies the services send, and the Klaviyo payloads. For Klaviyo, a map is
 * filled with the Klaviyo token, turned into JSON by org.json and Base64 encoded for the "data"
 * query of KlaviyoApiService. Track payloads stop at the map, so callers run them through
 * map2Base64 before calling track. Identify payloads come back already encoded. The token is read
 * from AppConfigHelper on each call.
 */
package com.syvemex.truspertips.network.api;

import android.util.Base64;

import com.syvemex.truspertips.utils.AppConfigHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Request bodies for the Retrofit services and the payloads of the Klaviyo track and identify
 * calls (a JSON object, Base64 encoded into the "data" query value).
 */
public class ApiServiceHelper {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    public static RequestBody createJsonBody(String json) {
        // A null string is sent as an empty body with the JSON media type.
        return RequestBody.create(json == null ? "" : json, JSON);
    }

    public static RequestBody createTextBody(String text) {
        return RequestBody.create(text == null ? "" : text, TEXT);
    }

    /**
     * The map of one Klaviyo event: token, event, customer_properties, properties and, for a
     * non-negative time (seconds), time.
     */
    public static Map composeKlaviyoTrackDataMap(String event, Map customerProperties, Map properties, long time) {
        Map data = new HashMap();
        data.put("token", AppConfigHelper.getKlaviyoToken());
        data.put("event", event);
        data.put("customer_properties", customerProperties != null ? customerProperties : new HashMap());
        data.put("properties", properties != null ? properties : new HashMap());
        // Zero counts as a time: time 0 puts "time":0 into the map, while -1 leaves the key out.
        if (time >= 0) {
            data.put("time", time);
        }
        return data;
    }

    public static String composeKlaviyoIdentifyData(Map properties) {
        Map data = new HashMap();
        data.put("token", AppConfigHelper.getKlaviyoToken());
        data.put("properties", properties != null ? properties : new HashMap());
        return map2Base64(data);
    }

    public static String map2Base64(Map map) {
        String json = new JSONObject(map != null ? map : new HashMap()).toString();
        // NO_WRAP keeps the encoding on one line, so the query value carries no line breaks. A
        // null map encodes as {}.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
