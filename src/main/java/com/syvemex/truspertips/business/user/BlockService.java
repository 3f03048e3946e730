/*
 * Sends block and unblock requests for another user through ServiceRequest, and the reply goes
 * straight to the caller's handler. One shared instance is created lazily under a class lock.
 */
package com.syvemex.truspertips.business.user;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking and unblocking other users.
 */
public class BlockService {

    private static BlockService instance;

    public static BlockService getInstance() {
        synchronized (BlockService.class) {
            if (instance == null) {
                instance = new BlockService();
            }
        }
        return instance;
    }

    public void blockUser(Object userId, HttpResponseHandler handler) {
        JSONObject body = new JSONObject();
        try {
            // The user id goes in the body under the key "i". If put fails, the exception is only
            // printed and the request still goes out with an empty JSON object.
            body.put("i", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServiceRequest.request("POST", SystemApi.BLOCK_USER, body.toString(), false, handler);
    }

    public void unBlockUser(Object userId, HttpResponseHandler handler) {
        // Unblocking names the user in the path rather than in a body. String.valueOf turns a null
        // id into the text "null" in the path.
        ServiceRequest.request("DELETE", SystemApi.UNBLOCK_USER.replace("{uid}", String.valueOf(userId)), null, false, handler);
    }
}
