/*
 * Reports a chosen set of app event keys, and user identity data, through the client returned by
 * ApiFactory.getKlaviyoApi(). getInstance builds the single instance and runs setup, which fills
 * eventMap with names given here or copied from GlobalAnalytics. Each log call resolves its key
 * through eventMap, and reportTrack then attaches the logged-in user's email, encodes the payload
 * and enqueues the request. If there is no email, or the request fails, the payload is stored
 * through TaLogReportPreference instead, and KlaviyoLogReportWorker sends stored payloads later.
 * The logUserProperties overloads all narrow down to one identify request keyed by "$email".
 */
package com.syvemex.truspertips.utils.analytics;

import android.text.TextUtils;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.work.KlaviyoLogReportWorker;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.callback.KlaviyoResponseCallback;
import com.syvemex.truspertips.storage.TaLogReportPreference;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.HashMap;
import java.util.Map;

public class KlaviyoAnalytics extends EmptyAnalytics {
    private String TAG = "KlaviyoAnalytics";
    private static KlaviyoAnalytics instance;
    private HashMap<String, String> eventMap = new HashMap<String, String>();
    public static final String EVENT_ACTIVE_ON_APP = "Active on App";

    public static KlaviyoAnalytics getInstance() {
        // Locking the class object lets only one caller create the instance and run setup.
        synchronized (KlaviyoAnalytics.class) {
            if (instance == null) {
                instance = new KlaviyoAnalytics();
                instance.setup();
            }
        }

        return instance;
    }

    @Override
    public void setup() {
        // The parent's setup runs first, and the entries below are added after it.
        super.setup();
        // Several page-view keys map onto the single name "trackViewedItem".
        copyGlobalEvent("VIEW_SKIN_REGENERATION_SET_PAGE", "trackViewedItem");
        copyGlobalEvent("VIEW_SPOT_CREAM_PAGE", "trackViewedItem");
        copyGlobalEvent("VIEW_NECK_CREAM_PAGE", "trackViewedItem");
        copyGlobalEvent("VIEW_RX_LANDING_PAGE", "trackViewedItem");
        // A null name means copy whatever name GlobalAnalytics uses for the same key.
        copyGlobalEvent("CLICK_START_ONLINE_DOCTOR_VISIT", null);
        copyGlobalEvent("CONFIRM_ZIP_CODE", null);
        copyGlobalEvent("VIEW_START_QUESTIONNAIRE_PAGE", null);
        copyGlobalEvent("COMPLETE_QUESTIONNAIRE", null);
        copyGlobalEvent("STARTED_CHECKOUT", null);
        copyGlobalEvent("PLACED_ORDER", null);
        copyGlobalEvent("PLACE_ORDER_FAILED", null);
        copyGlobalEvent("CHECKOUT", null);
        copyGlobalEvent("EDIT_SHIPPING_ADDRESS", "Enter Shipping Info");
        copyGlobalEvent("ENTER_PAYMENT_INFO", null);
        copyGlobalEvent("VIEW_START_QUESTIONNAIRE_TAKE_PHOTO_PAGE", null);
        copyGlobalEvent("COMPLETE_MEDICAL_CONSULTATION", null);
        copyGlobalEvent("ENURSE_TAKE_IMAGE", null);
        copyGlobalEvent("COMPLETE_ENURSE_CHECK_UP", null);
        copyGlobalEvent("VIEW_ENURSE_HOW_TO", null);
        copyGlobalEvent("RESTART_ENURSE", null);
        copyGlobalEvent("SET_ENURSE_REMINDER", null);
        copyGlobalEvent("CLICK_RENEW_PRESCRIPTION_BUTTON", null);
        copyGlobalEvent("CLICK_START_RENEW_PRESCRIPTION_BUTTON", null);
        copyGlobalEvent("REACTIVATE_PRESCRIPTION", "Reactivate P");
        copyGlobalEvent("CANCEL_AUTO_REFILL", null);
    }

    protected void copyGlobalEvent(String globalAnalyticsEvent, String klaviyoEvent) {
        // A null or empty klaviyoEvent makes this read GlobalAnalytics' map, so that singleton
        // must be obtainable during setup. A key absent there stores null, which log later drops.
        // Example: ("EDIT_SHIPPING_ADDRESS", "Enter Shipping Info") stores the given text, while
        // ("CHECKOUT", null) stores GlobalAnalytics' name for "CHECKOUT".
        eventMap.put(globalAnalyticsEvent,
                TextUtils.isEmpty(klaviyoEvent)
                        ? GlobalAnalytics.getInstance().getEventMap().get(globalAnalyticsEvent)
                        : klaviyoEvent);
    }

    @Override
    public void log(String event) {
        // Passes null properties, so events with and without parameters share one send path.
        log(event, null);
    }

    @Override
    public void log(String event, Map params) {
        // An unmapped key gives null here, and logEvent ignores it.
        String eventTrack = eventMap.get(event);
        logEvent(eventTrack, params);
    }

    public void logEvent(String eventTrack, Map properties) {
        // Public, so callers can send an already-resolved name directly; a null or empty name does
        // nothing.
        if (!TextUtils.isEmpty(eventTrack)) {
            LogUtils.d(TAG, String.format("Klaviyo log event %s -> %s", eventTrack,
                    properties != null ? properties.toString() : ""));
            TrusperUtils.removeRxType(properties);
            reportTrack(eventTrack, properties);
        }
    }

    public void reportTrack(final String eventTrack, Map properties) {
        // The guard is repeated because reportTrack is public and can be called without going
        // through logEvent.
        if (TextUtils.isEmpty(eventTrack)) {
            return;
        }
        UserData userData = TrusperUtils.getUserInfo(ChajiApplication.getInstance());
        final String email = userData.getLoginEmail();
        // Without a login email the event is stored locally instead of sent
        if (TextUtils.isEmpty(email)) {
            // Passes null event properties, so the stored payload has no "$email". The return also
            // skips the stored-log worker check at the end of the method.
            TaLogReportPreference.getInstance().saveLog(
                    0,
                    ApiServiceHelper.composeKlaviyoTrackDataMap(eventTrack, null, properties, -1));
            return;
        }
        // Built fresh on each call so the email identifies the user for this event only.
        Map eventProp = new HashMap();
        eventProp.put("$email", email);
        final Map dataMap = ApiServiceHelper.composeKlaviyoTrackDataMap(eventTrack, eventProp, properties, -1);
        // The request body is the Base64 form from map2Base64, and dataMap stays final so the
        // failure callback can store the unencoded map.
        String data = ApiServiceHelper.map2Base64(dataMap);

        // The request runs asynchronously, and this method returns before any result arrives.
        ApiFactory.getKlaviyoApi().track(data).enqueue(new KlaviyoResponseCallback() {
            @Override
            public void onFailed(HttpResponseResult errorResult, Object extras) {
                super.onFailed(errorResult, extras);
                LogUtils.d(TAG, "Klaviyo report log failed: " + errorResult + ". Save to local.");
                // Stores the same unencoded map that was sent, so a later retry can send it again.
                TaLogReportPreference.getInstance().saveLog(0, dataMap);
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object extras) {
            }
        });
        // Runs right after enqueueing, not after the response. The worker therefore starts only if
        // something was already stored at this point, and a failure of this same request isn't
        // counted yet.
        if (TaLogReportPreference.getInstance().hasLog()) {
            KlaviyoLogReportWorker.start(ChajiApplication.getInstance());
        }
    }

    public void logUserProperties(Map properties) {
        // "$email" is required as the identifying key; a null map, or one without it, sends no
        // request.
        if (properties != null && properties.containsKey("$email")) {
            String data = ApiServiceHelper.composeKlaviyoIdentifyData(properties);
            // The response gets no handling beyond what KlaviyoResponseCallback itself does.
            ApiFactory.getKlaviyoApi().identify(data).enqueue(new KlaviyoResponseCallback() {
                @Override
                public void onFinish(HttpResponseResult httpResponseResult, Object extras) {
                }
            });
        }
    }

    public void logUserProperties(long userId, String email, String fisrtName, String lastName, String phoneNumber) {
        // A userId of 0 passes this check; a negative ID or a missing email skips the request
        // entirely.
        if (userId >= 0 && !TextUtils.isEmpty(email)) {
            Map userProperties = new HashMap();
            userProperties.put("TeapotUserId", userId);
            userProperties.put("$email", email);
            // Optional fields are added only when non-empty, so blank values are left out of the
            // request.
            if (!TextUtils.isEmpty(fisrtName)) {
                userProperties.put("$first_name", fisrtName);
            }
            if (!TextUtils.isEmpty(lastName)) {
                userProperties.put("$last_name", lastName);
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                userProperties.put("$phone_number", phoneNumber);
            }
            logUserProperties(userProperties);
        }
    }

    public void logUserProperties(UserData userData) {
        if (userData != null) {
            // The phone argument is null, so this path never includes "$phone_number".
            logUserProperties(
                    userData.getUserId(),
                    userData.getLoginEmail(),
                    userData.getFirstName(),
                    userData.getLastName(),
                    null);
        }

    }
}
