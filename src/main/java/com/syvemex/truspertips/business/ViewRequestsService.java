/*
 * Loads tip request threads for two feeds and answers inbound requests. The feed methods parse the
 * body into one ThreadDataList for the caller's handler. answerInboundRequest reports only success
 * or failure through the Handler given to the constructor, so the getInstance object, built
 * without one, posts nothing for it.
 */
package com.syvemex.truspertips.business;

import android.os.Handler;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.tip.ThreadDataList;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tip requests (discussions): the feeds of request threads and answers to inbound requests.
 */
public class ViewRequestsService {

    private static ViewRequestsService instance;

    private Handler handler;

    public static ViewRequestsService getInstance() {
        synchronized (ViewRequestsService.class) {
            if (instance == null) {
                instance = new ViewRequestsService();
            }
        }
        return instance;
    }

    public ViewRequestsService() {
    }

    public ViewRequestsService(Handler handler) {
        this.handler = handler;
    }

    /**
     * @param handler receives a ThreadDataList
     */
    public void retrieveTipRequestThreads(String urlParams, HttpResponseHandler handler) {
        // urlParams is appended as given; a leading "?" or "&" is dropped, so callers may pass
        // either form.
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.RETRIEVE_TIP_REQUEST_THREADS, urlParams), null, false,
                ServiceRequest.objectOf(ThreadDataList.class), handler);
    }

    /**
     * @param handler receives a ThreadDataList
     */
    public void retrieveSocialFeedTipRequestThreads(String urlParams, HttpResponseHandler handler) {
        // Same parsing as retrieveTipRequestThreads, sent to the social feed endpoint instead.
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.RETRIEVE_SOCIAL_FEED_TIP_REQUEST_THREADS, urlParams),
                null, false, ServiceRequest.objectOf(ThreadDataList.class), handler);
    }

    /**
     * Accepts or declines an inbound request (such as a group invitation); posts 5000 or 5001 to
     * the Handler.
     *
     * @param answer "ACCEPT" or "DECLINE"
     */
    public void answerInboundRequest(String answer, long requestId) {
        JSONObject body = new JSONObject();
        try {
            // The answer goes under the single key "a"; a null answer leaves the key out and the
            // body is "{}".
            body.put("a", answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request id is appended straight onto the endpoint path, e.g. id 42 gives
        // ANSWER_INBOUND_REQUEST followed by "42". Nothing is parsed from the reply.
        ServiceRequest.requestForHandler("PUT", SystemApi.ANSWER_INBOUND_REQUEST + requestId, body.toString(), false, handler);
    }
}
