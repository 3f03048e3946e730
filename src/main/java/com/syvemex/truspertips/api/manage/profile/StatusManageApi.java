/*
 * Offers both styles of BaseApi call. The blocking methods return the raw HttpResponseResult for
 * the caller to read, with analyzeRewardStatusData as the matching parser. getMyStatus instead
 * sends through BaseApi.send and reports to a handler. Perk ids are sent as the plain-text body,
 * written in decimal by String.valueOf.
 */
package com.syvemex.truspertips.api.manage.profile;

import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.manage.user.BaseApi;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.result.HttpResponseResult;

import org.json.JSONObject;

/**
 * Blocking teapot requests about the user's reward status and perks.
 */
public class StatusManageApi extends BaseApi {

    /**
     * Created lazily under the class lock.
     */
    private static StatusManageApi instance;

    public static StatusManageApi getInstance() {
        synchronized (StatusManageApi.class) {
            if (instance == null) {
                instance = new StatusManageApi();
            }
            return instance;
        }
    }

    public HttpResponseResult requestMyStatusHttp() {
        // A failed connection yields code 404 here.
        return get(SystemApi.GET_MY_STATUS);
    }

    /**
     * The reward status of a status reply; null when unreadable.
     */
    public RewardStatusData analyzeRewardStatusData(HttpResponseResult result) {
        // A missing result or an empty body returns null without parsing.
        if (result == null || TextUtils.isEmpty(result.getResultData())) return null;
        try {
            return new RewardStatusData(new JSONObject(result.getResultData()));
        } catch (Exception e) {
            // A malformed body or a failing RewardStatusData constructor ends in a null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * onSuccess gets the RewardStatusData.
     */
    public void getMyStatus(HttpResponseHandler handler) {
        // Network failure reaches onError with code 5001, unlike the blocking call, which yields
        // 404.
        send("GET", SystemApi.GET_MY_STATUS, null, JSON, JSON, handler, new Parser() {
            @Override
            public Object parse(HttpResponseResult result) throws Exception {
                // Runs only on a success code. A thrown parse error makes send call onError
                // instead.
                return new RewardStatusData(new JSONObject(result.getResultData()));
            }
        });
    }

    public HttpResponseResult postBuyPerkHttp(int perkId) {
        // The perk id is the whole body, so perk 12 is sent as the text "12".
        return post(SystemApi.POST_BUY_PERK, String.valueOf(perkId), TEXT, JSON);
    }

    /**
     * 406 means the perk cannot be used now.
     */
    public HttpResponseResult postUsePerkHttp(int perkAppliedId) {
        return post(SystemApi.POST_USE_ITEM_PERK, String.valueOf(perkAppliedId), TEXT, JSON);
    }

    public HttpResponseResult postUsePerkToTipHttp(int perkAppliedId, long tipId) {
        // The tip id and a fixed "/apk" are appended after POST_USE_ITEM_PERK_TIP.
        return post(SystemApi.POST_USE_ITEM_PERK_TIP + tipId + "/apk", String.valueOf(perkAppliedId), TEXT, JSON);
    }

    /**
     * Uses a check-in perk to make up missed check-in days.
     */
    public HttpResponseResult postCheckInMakeUpHttp(int perkAppliedId, int daysCount) {
        // Both ids go in the query, so perk 7 and 3 days give "pa=7&dc=3". The body is empty.
        return post(appendQuery(SystemApi.CHECK_IN_FOR_DAY, "pa=" + perkAppliedId + "&dc=" + daysCount), "", JSON, JSON);
    }
}
