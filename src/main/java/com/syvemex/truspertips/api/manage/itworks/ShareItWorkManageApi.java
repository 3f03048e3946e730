/*
 * Sends blocking share requests for a tip id, filling "{id}" in the SystemApi share templates
 * itself and joining extra query text through appendQuery. The short-link work is handed to the
 * shared ShareTipManageApi instance, so its URL encoding and reply parsing apply unchanged here.
 */
package com.syvemex.truspertips.api.manage.itworks;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.manage.tip.ShareTipManageApi;
import com.syvemex.truspertips.api.manage.user.BaseApi;
import com.syvemex.truspertips.api.netbean.tip.ShortUrl;
import com.syvemex.truspertips.api.result.HttpResponseResult;

/**
 * Blocking share requests for tryouts ("it works" posts): the share token (text), the share
 * report and the short link.
 */
public class ShareItWorkManageApi extends BaseApi {

    /**
     * Created lazily under the class lock in getManager.
     */
    private static ShareItWorkManageApi manageApi;

    public static ShareItWorkManageApi getManager() {
        synchronized (ShareItWorkManageApi.class) {
            if (manageApi == null) {
                manageApi = new ShareItWorkManageApi();
            }
            return manageApi;
        }
    }

    public HttpResponseResult getTipShareToken(long tipId, String params) {
        // Same endpoint and text reply as ItWorksManageApi.getUniqeSharingCodeHttp, but this
        // method takes the tip id as a long.
        return get(appendQuery(SystemApi.GET_UNIQUE_SHARING_CODE.replace("{id}", String.valueOf(tipId)), params), TEXT);
    }

    /**
     * Reports a finished share; the reply is the points earned, as text.
     */
    public HttpResponseResult getTipShareSuccess(long tipId, String httpData) {
        // httpData goes into the query string, and the PUT body is empty.
        return put(appendQuery(SystemApi.REPORT_SHARE_ACTION.replace("{id}", String.valueOf(tipId)), httpData), "", JSON, TEXT);
    }

    public HttpResponseResult getShareShortUrl(String longUrl) {
        // The long URL is encoded in ShareTipManageApi before it is appended to the shortener
        // address.
        return ShareTipManageApi.getManager().getShareShortUrl(longUrl);
    }

    public ShortUrl parsingShortUrl(HttpResponseResult result) {
        return ShareTipManageApi.getManager().parsingShortUrl(result);
    }
}
