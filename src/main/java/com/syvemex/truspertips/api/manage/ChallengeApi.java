/*
 * Builds the challenge message URL from the message id and query parameters on the caller's
 * thread. It then runs the POST through the inherited send on a fresh thread.
 */
package com.syvemex.truspertips.api.manage;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.manage.user.BaseApi;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.Map;

/**
 * Challenge requests on teapot. Calls return at once; the request runs on its own thread and
 * reports to the handler from there.
 */
public class ChallengeApi extends BaseApi {

    /**
     * One shared instance, created lazily under the class lock.
     */
    private static ChallengeApi instance;

    public static ChallengeApi getInstance() {
        synchronized (ChallengeApi.class) {
            if (instance == null) {
                instance = new ChallengeApi();
            }
            return instance;
        }
    }

    /**
     * Posts a comment (JSON) to the challenge message thread.
     */
    public void addChallengeMessageResponse(final String messageId, final Map<String, String> params, final String json,
                                            final HttpResponseHandler handler) {
        // Runs on the calling thread, so a null messageId makes String.replace throw here, before
        // any thread starts.
        final String url = appendQuery(SystemApi.VIEW_CHALLENGES_ADD_CHALLENGE_MESSAGE_RESPONSE.replace("{id}", messageId),
                TrusperUtils.getHttpData(params));
        // Starts a new thread per call, with no pool, and the handler callbacks arrive on that
        // thread, not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send("POST", url, json, JSON, JSON, handler, null);
            }
        }).start();
    }
}
