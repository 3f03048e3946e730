/*
 * Sends the day's answers as a JSON POST and returns the parsed DailyCheckInData, or the failure,
 * through one listener. Both callbacks are posted to a Handler on the main looper, so the listener
 * may touch views. The listener field is read when the posted runnable runs, so a listener set or
 * cleared in the meantime is the one that receives the reply.
 */
package com.syvemex.truspertips.business.profile;

import android.os.Handler;
import android.os.Looper;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.profile.DailyCheckInData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * The daily check-in; the answer reaches the listener on the main thread as 5000 with a DailyCheckInData, or 5001.
 */
public class DailyCheckInService {

    public interface DailyCheckInListener {
        void onDataback(int code, Object object);
    }

    /**
     * There is a single listener; setting a new one replaces the old one, and null means no one
     * hears the reply.
     */
    private DailyCheckInListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setDailyCheckInListener(DailyCheckInListener listener) {
        this.listener = listener;
    }

    /**
     * @param params the day's answers (voted tips "vtt", voted products "vtp", ...)
     */
    public void postCheckInForDay(Map<String, String> params) {
        JSONObject body = new JSONObject();
        // Null params send an empty object {}. A null key makes put throw, which stops the copy
        // and keeps the entries already added; a null value removes that key.
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    body.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The listener receives MSG_SUCCESS with the parsed DailyCheckInData, or MSG_FAILED with
        // whatever data the error callback supplied.
        ServiceRequest.request("POST", SystemApi.CHECK_IN_FOR_DAY, body.toString(), false,
                ServiceRequest.objectOf(DailyCheckInData.class), new HttpResponseHandler() {
                    @Override
                    public void onSuccess(HttpResponseResult result, Object data) {
                        handler.post(() -> {
                            if (listener != null) {
                                listener.onDataback(ServiceRequest.MSG_SUCCESS, data);
                            }
                        });
                    }

                    @Override
                    public void onError(HttpResponseResult result, Object data) {
                        handler.post(() -> {
                            if (listener != null) {
                                listener.onDataback(ServiceRequest.MSG_FAILED, data);
                            }
                        });
                    }
                });
    }
}
