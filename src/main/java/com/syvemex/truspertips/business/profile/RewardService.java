/*
 * Sends the reward requests. The prize catalog, the history and redeeming go through
 * ServiceRequest.request, while the pending balance, its history and cash-out go through
 * ServiceRequest.shop with teashop paths. Most methods report to an HttpResponseHandler passed by
 * the caller. postRewardRedeem alone reports to the android Handler given to the constructor, and
 * the object from getInstance is built without one.
 */
package com.syvemex.truspertips.business.profile;

import android.os.Handler;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.profile.PrizeData;
import com.syvemex.truspertips.api.netbean.profile.RewardEventData;
import com.syvemex.truspertips.api.netbean.profile.SeedPendingHistory;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ServiceUtils;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rewards: the prize catalog and redeeming a prize (app server), the reward history, and the
 * pending coins (shop server).
 */
public class RewardService {

    /**
     * This object is created lazily and has no Handler.
     */
    private static RewardService instance;

    private Handler handler;

    /**
     * The class lock guards creation; instance is never reset, so reading it after the block still
     * returns the same object.
     */
    public static RewardService getInstance() {
        synchronized (RewardService.class) {
            if (instance == null) {
                instance = new RewardService();
            }
        }
        return instance;
    }

    public RewardService() {
    }

    public RewardService(Handler handler) {
        this.handler = handler;
    }

    /**
     * @param params may be null
     * @param handler receives an ArrayList of PrizeData
     */
    public void getPrizeCatalog(Map<String, String> params, HttpResponseHandler handler) {
        final ServiceRequest.Parser list = ServiceRequest.listOf(PrizeData.class);
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.GET_PRIZE_CATALOG, ServiceUtils.toQuery(params)), null,
                false, new ServiceRequest.Parser() {
                    @Override
                    public Object parse(HttpResponseResult result) throws Exception {
                        // Copies the parsed list into a new ArrayList, so the handler gets an
                        // ArrayList whatever list type listOf produced; a null list makes the
                        // ArrayList constructor throw.
                        return new ArrayList<Object>((List<?>) list.parse(result));
                    }
                }, handler);
    }

    /**
     * @param handler receives a list of RewardEventData
     */
    public void getRewardHistoryList(Map<String, String> params, HttpResponseHandler handler) {
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.GET_REWARD_HISTORY, ServiceUtils.toQuery(params)), null,
                false, ServiceRequest.listOf(RewardEventData.class), handler);
    }

    /**
     * Redeems a prize; posts 5000 with the answer, or 5001, to the Handler.
     *
     * @param params the redeem form (email, name, ...)
     */
    public void postRewardRedeem(int prizeId, Map<String, String> params) {
        JSONObject body = new JSONObject();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    body.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The prize id is appended directly to the path: id 12 gives POST_REWARD_REDEEM followed
        // by "12".
        ServiceRequest.requestForHandler("POST", SystemApi.POST_REWARD_REDEEM + prizeId, body.toString(), false, handler);
    }

    /**
     * @param handler receives the pending coins as an Integer
     */
    public void getSeedPendingBalance(HttpResponseHandler handler) {
        // No parse type is passed; IntegerHandler converts the raw answer instead, so the caller
        // receives an Integer or null.
        ServiceRequest.shop("GET", ServiceRequest.teashop("seed/pending/balance"), null, null, false,
                new IntegerHandler(handler));
    }

    /**
     * @param handler receives a list of SeedPendingHistory
     */
    public void getSeedPendingHistory(Map<String, String> params, HttpResponseHandler handler) {
        String url = ServiceRequest.query(ServiceRequest.teashop("seed/pending/history"), ServiceUtils.toQuery(params));
        // Unlike the balance request, this one passes SeedPendingHistory.class so that
        // ServiceRequest.shop does the parsing.
        ServiceRequest.shop("GET", url, null, SeedPendingHistory.class, true, handler);
    }

    /**
     * Cashes out coins to the user's PayPal account; the server decides whether it is paid.
     */
    public void seedCashOut(double amount, HttpResponseHandler handler) {
        JSONObject body = new JSONObject();
        try {
            // The amount is written as a JSON number; put throws only for NaN or infinity, and in
            // that case the body is sent as {}.
            body.put("amount", amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceRequest.shop("POST", ServiceRequest.teashop("seed/cashOut"), body.toString(), null, false, handler);
    }

    /**
     * Hands a numeric "data" on as an Integer.
     */
    private static class IntegerHandler extends HttpResponseHandler {
        private final HttpResponseHandler handler;

        IntegerHandler(HttpResponseHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onSuccess(HttpResponseResult result, Object data) {
            if (handler == null) {
                return;
            }
            Integer value = null;
            // Handles three answer shapes. A Number is truncated, so 12.7 gives 12. A JSONObject
            // gives its balance, or 0 when that key is missing. Any other value is parsed as JSON
            // text, so "35" gives 35, while "abc" or "[1]" give null.
            if (data instanceof Number) {
                value = ((Number) data).intValue();
            } else if (data instanceof JSONObject) {
                value = ((JSONObject) data).optInt("balance", 0);
            } else if (data != null) {
                try {
                    Object json = new JSONTokener(String.valueOf(data)).nextValue();
                    value = json instanceof Number ? ((Number) json).intValue() : null;
                } catch (Exception e) {
                    value = null;
                }
            }
            // Success is passed on even when the value is null, so the caller must accept a null
            // balance.
            handler.onSuccess(result, value);
        }

        @Override
        public void onError(HttpResponseResult result, Object data) {
            // Errors are passed on unchanged.
            if (handler != null) {
                handler.onError(result, data);
            }
        }
    }
}
