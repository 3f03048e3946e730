/*
 * Plain request builders over BaseApi. Callers create their own instance, and every call blocks
 * the thread it runs on.
 */
package com.syvemex.truspertips.api.manage.base;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.manage.user.BaseApi;
import com.syvemex.truspertips.api.netbean.base.InitializationData;
import com.syvemex.truspertips.api.result.HttpResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking start-up requests: the init data, badge counts, the share link and the push token.
 */
public class InitializationManageApi extends BaseApi {

    public HttpResponseResult getInitDataHttp(String httpData) {
        return get(appendQuery(SystemApi.TRUSPER_INITTIALIZATION, httpData));
    }

    /**
     * Reads the init reply {"id":{...}} (or the bare object) into InitializationData.
     */
    public InitializationData parsingTipLis(HttpResponseResult result) throws JSONException {
        // There is no null or empty check: a null result throws NullPointerException, and an empty
        // or malformed body throws JSONException to the caller.
        JSONObject json = new JSONObject(result.getResultData());
        // A missing or non-object "id" leaves the top-level object to be read.
        if (json.optJSONObject("id") != null) {
            json = json.getJSONObject("id");
        }
        return new InitializationData(json);
    }

    public HttpResponseResult getBadgeHttp() {
        return get(SystemApi.GET_BADGE);
    }

    /**
     * The reply is the share link as text.
     */
    public HttpResponseResult getShareHttp() {
        return get(SystemApi.GET_SHARE_URL, TEXT);
    }

    public HttpResponseResult postGCMToken(String token) {
        // The token is sent unchanged as a plain text body.
        return post(SystemApi.POST_GCMTOKEN, token, TEXT, JSON);
    }
}
