/*
 * Builds blocking teapot requests for the tryouts of one tip and turns two kinds of reply into
 * ThreadData and MessageData. Each request method fills the tip id into a SystemApi URL template,
 * sometimes joins a query with appendQuery, and returns BaseApi's raw result without parsing it.
 * Callers pass that result to the matching parsing method themselves. Apart from the one shared
 * instance, the class keeps no state.
 */
package com.syvemex.truspertips.api.manage.itworks;

import android.text.TextUtils;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.manage.user.BaseApi;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.result.HttpResponseResult;

import org.json.JSONObject;

/**
 * Blocking teapot requests for tryouts ("it works" posts on a tip).
 */
public class ItWorksManageApi extends BaseApi {

    /**
     * Created on first use and only read or written inside the class lock in getManager.
     */
    private static ItWorksManageApi manageApi;

    public static ItWorksManageApi getManager() {
        // Locking on the class makes the null check and the creation one step, so two threads
        // never build two instances.
        synchronized (ItWorksManageApi.class) {
            if (manageApi == null) {
                manageApi = new ItWorksManageApi();
            }
            return manageApi;
        }
    }

    private static String withId(String url, Object id) {
        // Replaces every "{id}" in the template, so a template such as ".../{id}/x" with id 42
        // gives ".../42/x". A null id becomes the text "null".
        return url.replace("{id}", String.valueOf(id));
    }

    /**
     * request is a query string such as "?a=&lt;after&gt;" or empty.
     */
    public HttpResponseResult requestTryoutListHttp(String tipId, String request) {
        // A failed connection gives a result with code 404 from BaseApi.get, not an exception.
        return get(appendQuery(withId(SystemApi.RETRIEVE_TIP_TRYOUT_SUMMARIES, tipId), request));
    }

    /**
     * The tryout thread of a reply {"th":{...}} (or the bare object); null when unreadable.
     */
    public ThreadData parsingTryoutList(HttpResponseResult result) {
        // A missing result or an empty body returns null before any JSON parse is tried.
        if (result == null || TextUtils.isEmpty(result.getResultData())) return null;
        try {
            JSONObject json = new JSONObject(result.getResultData());
            // optJSONObject is null when "th" is missing or is not an object, so a bare thread
            // object passes through unchanged.
            if (json.optJSONObject("th") != null) {
                json = json.getJSONObject("th");
            }
            return new ThreadData(json);
        } catch (Exception e) {
            // A malformed body or an exception from the ThreadData constructor is printed, and the
            // method then returns null.
            e.printStackTrace();
        }
        return null;
    }

    public HttpResponseResult requestTryoutCommentThreadHttp(String tipId) {
        return get(withId(SystemApi.GET_TRYOUT_COMMENT_THREAD, tipId));
    }

    /**
     * The tryout of a reply {"md":{...}} (or the bare object); null when unreadable.
     */
    public MessageData parsingTryoutCommentThread(HttpResponseResult result) {
        if (result == null || TextUtils.isEmpty(result.getResultData())) return null;
        try {
            JSONObject json = new JSONObject(result.getResultData());
            if (json.optJSONObject("md") != null) {
                json = json.getJSONObject("md");
            }
            return new MessageData(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The status string is the PUT body, sent as plain text. The reply is requested as JSON.
     */
    public HttpResponseResult requestVoteOnTryoutHttp(String param, String tipId, String status) {
        return put(appendQuery(withId(SystemApi.VOTE_ON_TRYOUT, tipId), param), status, TEXT, JSON);
    }

    public HttpResponseResult deleteTryoutHttp(long tipId) {
        // This id is appended directly after DELETE_TRYOUT rather than filling a "{id}"
        // placeholder.
        return delete(SystemApi.DELETE_TRYOUT + tipId);
    }

    /**
     * The reply is the sharing code as text.
     */
    public HttpResponseResult getUniqeSharingCodeHttp(String param, String tipId) {
        return get(appendQuery(withId(SystemApi.GET_UNIQUE_SHARING_CODE, tipId), param), TEXT);
    }

    public HttpResponseResult reportShareActionHttp(String tipId) {
        // An empty body is sent as JSON, and the reply is read as text.
        return put(withId(SystemApi.REPORT_SHARE_ACTION, tipId), "", JSON, TEXT);
    }

    public HttpResponseResult addTryout(long tipId, String json) {
        // json is sent as the body unchanged, with no check that it is well formed.
        return post(withId(SystemApi.ADD_TIP_TRYOUT, tipId), json, JSON, JSON);
    }

    public HttpResponseResult modifyTryout(long tipId, String json) {
        return put(withId(SystemApi.MODIFY_TRYOUT, tipId), json, JSON, JSON);
    }
}
