/*
 * Builds challenge requests from SystemApi URL templates by putting ids in place of their
 * placeholders and appending the caller's query parameters through ServiceRequest.query. The
 * requests then go to ServiceRequest.request. The read and exercise calls ask for a ChallengeData
 * or ThreadData reply, while the invitation sends a JSON body of user ids. The lazily created
 * instance keeps no state between calls.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Challenges: detail, check-list exercises, invitations and the challenge's message thread.
 */
public class ChallengeService {

    private static ChallengeService instance;

    public static ChallengeService getInstance() {
        synchronized (ChallengeService.class) {
            if (instance == null) {
                instance = new ChallengeService();
            }
        }
        return instance;
    }

    /**
     * @param handler receives a ChallengeData
     */
    public void getChallengeDetail(String challengeId, String urlParams, HttpResponseHandler handler) {
        // String.replace swaps every occurrence of "{id}" and throws NullPointerException when
        // challengeId is null, so callers must pass a non-null id.
        String url = SystemApi.VIEW_CHALLENGES_GET_CHALLENGES_DETAIL.replace("{id}", challengeId);
        ServiceRequest.request("GET", ServiceRequest.query(url, urlParams), null, false,
                ServiceRequest.objectOf(ChallengeData.class), handler);
    }

    public void completeExercise(String challengeId, String exerciseId, String urlParams, HttpResponseHandler handler) {
        String url = SystemApi.VIEW_CHALLENGES_COMPLETE_EXERCISE.replace("{cid}", challengeId).replace("{eid}", exerciseId);
        // Completing and uncompleting use separate templates with PUT and DELETE, and both ask for
        // a ChallengeData reply.
        ServiceRequest.request("PUT", ServiceRequest.query(url, urlParams), null, false,
                ServiceRequest.objectOf(ChallengeData.class), handler);
    }

    public void uncompleteExercise(String challengeId, String exerciseId, String urlParams, HttpResponseHandler handler) {
        String url = SystemApi.VIEW_CHALLENGES_UNCOMPLETE_EXERCISE.replace("{cid}", challengeId).replace("{eid}", exerciseId);
        ServiceRequest.request("DELETE", ServiceRequest.query(url, urlParams), null, false,
                ServiceRequest.objectOf(ChallengeData.class), handler);
    }

    /**
     * @param userIds one user id, or several joined by commas
     */
    public void inviteFriendToChallenge(long challengeId, String userIds, HttpResponseHandler handler) {
        JSONObject body = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            // For "12, 34,," the body becomes {"ui":[12,34]}: parts are trimmed, blank ones are
            // skipped, and each id is sent as a number.
            for (String id : userIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.put(Long.parseLong(id.trim()));
                }
            }
            // Put only after every id has parsed: one non-numeric id, as in "12,ab", throws before
            // this line, so the body stays {} and the request is still sent.
            body.put("ui", ids);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        ServiceRequest.request("POST", SystemApi.VIEW_CHALLENGES_INVITE_FRIENDS.replace("{id}", String.valueOf(challengeId)),
                body.toString(), false, handler);
    }

    /**
     * @param handler receives a ThreadData
     */
    public void retrieveChallengeMessageThread(long challengeMessageId, String urlParams, HttpResponseHandler handler) {
        // The message id is a long turned into text for the "{id}" placeholder, so unlike the
        // String ids above it cannot be null here.
        String url = SystemApi.VIEW_CHALLENGES_RETRIEVE_CHALLENGE_MESSAGE_THREAD.replace("{id}", String.valueOf(challengeMessageId));
        ServiceRequest.request("GET", ServiceRequest.query(url, urlParams), null, false,
                ServiceRequest.objectOf(ThreadData.class), handler);
    }
}
