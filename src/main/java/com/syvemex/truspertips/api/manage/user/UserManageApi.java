/*
 * Builds the user endpoint URLs of SystemApi and reads their replies. The blocking methods return
 * the raw result of the inherited get, put, post or delete, and a matching parsing method turns
 * that result into beans. The handler-based methods do both in one step through send and a Parser,
 * often reusing those parsing methods. readNestedList is the common reader for wrapped lists, and
 * path puts a value into a placeholder. The parsing methods never throw: bad JSON or a bean that
 * fails to build is printed and skipped, giving an empty list or null.
 */
package com.syvemex.truspertips.api.manage.user;

import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.tip.ThreadDataList;
import com.syvemex.truspertips.api.netbean.user.CredentialsData;
import com.syvemex.truspertips.api.netbean.user.InfoMessageCountData;
import com.syvemex.truspertips.api.netbean.user.ReferralCode;
import com.syvemex.truspertips.api.netbean.user.ReferralUser;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking teapot requests about users: profiles, friends, groups, referrals and the account.
 * Teapot lists come as {"&lt;list&gt;":{"_":count,"&lt;item&gt;":item or [items]}}.
 */
public class UserManageApi extends BaseApi {

    /**
     * Created lazily and set only inside getManager, under the class lock.
     */
    private static UserManageApi manageApi;

    public static UserManageApi getManager() {
        // Check and creation both run under the lock, so racing first calls share one instance.
        synchronized (UserManageApi.class) {
            if (manageApi == null) {
                manageApi = new UserManageApi();
            }
            return manageApi;
        }
    }

    /**
     * The items of a teapot list: a single object or an array under itemKey, inside listKey.
     */
    public static List<JSONObject> readNestedList(String data, String listKey, String itemKey) {
        // The returned list is never null; empty, malformed or unmatched data leaves it empty.
        List<JSONObject> list = new ArrayList<>();
        if (TextUtils.isEmpty(data)) return list;
        try {
            JSONObject json = new JSONObject(data);
            // The list wrapper is optional. When listKey does not hold an object, itemKey is
            // looked up at the top level, so {"ud":{...}} works as well as {"udl":{"ud":{...}}}.
            if (json.optJSONObject(listKey) != null) {
                json = json.getJSONObject(listKey);
            }
            // Only itemKey is read from the wrapper, so any count beside it is ignored.
            Object items = json.opt(itemKey);
            // An array keeps only its object elements, in order; for example [{"i":1},5,{"i":2}]
            // yields two objects.
            if (items instanceof JSONArray) {
                JSONArray array = (JSONArray) items;
                for (int i = 0; i < array.length(); i++) {
                    if (array.optJSONObject(i) != null) list.add(array.getJSONObject(i));
                }
            } else if (items instanceof JSONObject) {
                list.add((JSONObject) items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Replaces every occurrence of key with the value's text, so path("/u/{id}", "{id}", 5) gives
     * "/u/5". A null value becomes "null", and a null url throws.
     */
    private static String path(String url, String key, Object value) {
        return url.replace(key, String.valueOf(value));
    }

    //region search and references
    public HttpResponseResult requestSearchReferenceHttp(String httpData) {
        return get(appendQuery(SystemApi.TRUSPER_SEARCH_REFERENCE, httpData));
    }

    /**
     * A user whose constructor throws is printed and left out, so the list can be shorter than the
     * reply.
     */
    public List<UserData> parsingSearchReference(HttpResponseResult result) {
        List<UserData> users = new ArrayList<>();
        if (result == null) return users;
        for (JSONObject json : readNestedList(result.getResultData(), "udl", "ud")) {
            try {
                users.add(new UserData(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    public HttpResponseResult requestSaveReferenceHttp(String userId) {
        // userId is appended to the path, and the body is empty.
        return put(SystemApi.TRUSPER_SAVE_REFERENCE + userId, "", JSON, JSON);
    }
    //endregion

    //region profile
    public HttpResponseResult requestProfileHttp(String par) {
        return get(appendQuery(SystemApi.TRUSPER_GET_PROFILE, par));
    }

    public HttpResponseResult requestOtherProfileHttp(long userId) {
        // The user id goes straight onto the path.
        return get(SystemApi.GET_OTHER_USER + userId);
    }

    /**
     * The user of a profile reply, {"ud":{...}} or the bare object; null when unreadable.
     */
    public UserData parsingProfile(HttpResponseResult result) {
        // An empty body yields null rather than an empty user.
        if (result == null || TextUtils.isEmpty(result.getResultData())) return null;
        try {
            JSONObject json = new JSONObject(result.getResultData());
            // Accepts both the "ud" wrapper and a bare user object, as readNestedList does with
            // its list key.
            if (json.optJSONObject("ud") != null) {
                json = json.getJSONObject("ud");
            }
            return new UserData(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The profile as the JSON body of saveProfileHttp: {"ud":{...}}.
     */
    public String pottingProfile(UserData userData) {
        // With a null user, the body is just {}.
        JSONObject json = new JSONObject();
        try {
            if (userData != null) {
                json.put("ud", userData.getUserJSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public HttpResponseResult saveProfileHttp(String json) {
        return put(SystemApi.TRUSPER_SAVE_PROFILE, json, JSON, JSON);
    }

    public HttpResponseResult modifyUserHttp(String json) {
        return put(SystemApi.PUT_MODIFY_USER, json, JSON, JSON);
    }

    public HttpResponseResult modifyPassWordHttp(String password) {
        // The new password is the plain-text body, not JSON.
        return put(SystemApi.PUT_MODIFY_PASSWORD, password, TEXT, JSON);
    }

    public HttpResponseResult postReportPermissionsHttp(String json) {
        return post(SystemApi.POST_REPORT_PERMISSION, json, JSON, JSON);
    }

    public HttpResponseResult postUpdatePhoneNumberOrFb(String json, boolean isUpdatePhone, String oldPhone) {
        return post(SystemApi.PUT_UPDATE_PHONE_NUMBER, json, JSON, JSON);
    }

    /**
     * Neither delete sends a body; the two differ only in their endpoint.
     */
    public HttpResponseResult hardDeleteMyAccount() {
        return delete(SystemApi.HARD_DELETE_MY_ACCOUNT);
    }

    public HttpResponseResult softDeleteMyAccount() {
        return delete(SystemApi.SOFT_DELETE_MY_ACCOUNT);
    }

    public HttpResponseResult getCredentialDataList() {
        return get(SystemApi.GET_CREADENTIALS);
    }

    /**
     * Credentials come wrapped as {"cl":{"c":...}}; an entry that fails to build is skipped.
     */
    public List<CredentialsData> parsingCredentialsDataList(HttpResponseResult result) {
        List<CredentialsData> list = new ArrayList<>();
        if (result == null) return list;
        for (JSONObject json : readNestedList(result.getResultData(), "cl", "c")) {
            try {
                list.add(new CredentialsData(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public HttpResponseResult requestUserActivityNumHttp() {
        return get(SystemApi.ACTIVITY_USER_NUMBER);
    }

    public InfoMessageCountData parsingUserActivityNum(HttpResponseResult result) {
        // Null for an empty or unreadable body, so a caller has to check it before use.
        if (result == null || TextUtils.isEmpty(result.getResultData())) return null;
        try {
            // The whole reply object goes to InfoMessageCountData, with no wrapper stripped.
            return new InfoMessageCountData(new JSONObject(result.getResultData()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    //endregion

    //region friends and mentors
    public HttpResponseResult followMentorsHttp() {
        return post(SystemApi.FOLLOW_MENTORS, "", JSON, JSON);
    }

    public HttpResponseResult requestFollowSuggertionHttp() {
        return get(SystemApi.GET_FOLLOW_SUGGESTION);
    }

    public HttpResponseResult getRecommendUserList(String reqstr) {
        return get(appendQuery(SystemApi.GET_TRUSPER_RECOMMEND_USER, reqstr));
    }

    public HttpResponseResult putAddFriend(String userId, String reqstr) {
        // The user id fills {id} in the path, and reqstr goes as the plain-text body rather than
        // as a query.
        return put(path(SystemApi.PUT_ADD_FRIEND, "{id}", userId), reqstr, TEXT, JSON);
    }

    public HttpResponseResult psotFBFriendInvitationHttp(String fbFriendIds) {
        // The ids are sent as given, as the plain-text body.
        return post(SystemApi.POST_FB_FRIEND_INVITATION, fbFriendIds, TEXT, JSON);
    }

    public HttpResponseResult postFriendRequestHttp(String parameter, long messageId) {
        // messageId is appended to the path, and parameter is the text body.
        return post(SystemApi.POST_FRIEND_REQUEST + messageId, parameter, TEXT, JSON);
    }

    /**
     * onSuccess gets the recommended mentors as a List of UserData.
     */
    public void getRecommendMentors(HttpResponseHandler handler) {
        send("GET", SystemApi.RECOMMEND_MENTORS, null, JSON, JSON, handler, new Parser() {
            @Override
            public Object parse(HttpResponseResult result) {
                // Reuses the search-reference reader, so mentors must come in the
                // {"udl":{"ud":...}} shape. An unreadable reply gives an empty list rather than
                // null.
                return parsingSearchReference(result);
            }
        });
    }

    /**
     * The body lists the users to follow: {"udl":{"ud":[{"i":id},...]}}.
     */
    public void followUsersInBulk(String json, HttpResponseHandler handler) {
        send("POST", SystemApi.FOLLOW_USERS_IN_BULK, json, JSON, JSON, handler, null);
    }
    //endregion

    //region tips and topics of users
    public HttpResponseResult getALLCurrentHttp(String httpData) {
        return get(appendQuery(SystemApi.GET_ALL_CURRENT_TIP, httpData));
    }

    public HttpResponseResult getALLPastHttp(String httpData) {
        return get(appendQuery(SystemApi.GET_ALL_PAST_TIP, httpData));
    }

    public HttpResponseResult getCurrentOrPastTopicHttp(String httpData, int topicId) {
        // topicId is appended to the path before the query is added.
        return get(appendQuery(SystemApi.GET_TOPIC_PAST_OR_CURRENT_TIP + topicId, httpData));
    }

    public HttpResponseResult getOtherUserFolders(String userId, String reqstr) {
        // The user id fills {id} first, and reqstr then becomes the query.
        return get(appendQuery(path(SystemApi.GET_OTHER_USER_COLLECTIONS, "{id}", userId), reqstr));
    }

    /**
     * onSuccess gets the user's tip request threads as ThreadDataList.
     */
    public void getUserRequestThreads(String parameter, long uid, HttpResponseHandler handler) {
        // uid fills {id} through path's String.valueOf, so the long appears as plain digits.
        send("GET", appendQuery(path(SystemApi.GET_OTHER_USER_REQUEST_THREADS, "{id}", uid), parameter), null, JSON, JSON, handler,
                new Parser() {
                    @Override
                    public Object parse(HttpResponseResult result) throws Exception {
                        // The whole reply goes to ThreadDataList; a body that is not a JSON object
                        // throws out of parse.
                        return new ThreadDataList(new JSONObject(result.getResultData()));
                    }
                });
    }

    /**
     * onSuccess gets the user's progress in the challenge as ChallengeData.
     */
    public void getUserChallengeDetail(long uid, long challengeId, String parameter, HttpResponseHandler handler) {
        // Both placeholders take the numeric ids: uid 7 and challengeId 42 turn {uid} into 7 and
        // {cid} into 42.
        String url = SystemApi.GET_OTHER_USER_Challenge_Detail.replace("{uid}", String.valueOf(uid))
                .replace("{cid}", String.valueOf(challengeId));
        send("GET", appendQuery(url, parameter), null, JSON, JSON, handler, new Parser() {
            @Override
            public Object parse(HttpResponseResult result) throws Exception {
                JSONObject json = new JSONObject(result.getResultData());
                // The "ch" wrapper is optional, as "ud" is in parsingProfile.
                if (json.optJSONObject("ch") != null) {
                    json = json.getJSONObject("ch");
                }
                return new ChallengeData(json);
            }
        });
    }
    //endregion

    //region groups
    public HttpResponseResult requestMyGroupsHttp(String httpData) {
        return get(appendQuery(SystemApi.GET_MY_GROUPS, httpData));
    }

    public HttpResponseResult requestOtherUserGroupsHttp(String httpData, long userId) {
        return get(appendQuery(path(SystemApi.GET_OTHER_USER_GROUPS, "{id}", userId), httpData));
    }

    /**
     * Groups come wrapped as {"gdl":{"gd":...}}; a group that fails to build is skipped.
     */
    public List<GroupData> parsingMyGroups(HttpResponseResult result) {
        List<GroupData> groups = new ArrayList<>();
        if (result == null) return groups;
        for (JSONObject json : readNestedList(result.getResultData(), "gdl", "gd")) {
            try {
                groups.add(new GroupData(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groups;
    }

    /**
     * onSuccess gets the user's groups as a List of GroupData.
     */
    public void getMyGroups(Map queryMap, HttpResponseHandler handler) {
        // TrusperUtils.getHttpData turns the map into the query string. This is the handler form
        // of requestMyGroupsHttp followed by parsingMyGroups.
        send("GET", appendQuery(SystemApi.GET_MY_GROUPS, TrusperUtils.getHttpData(queryMap)), null, JSON, JSON, handler, new Parser() {
            @Override
            public Object parse(HttpResponseResult result) {
                return parsingMyGroups(result);
            }
        });
    }
    //endregion

    //region referrals
    /**
     * onSuccess gets the user's own referral (Muse) code as ReferralCode.
     */
    public void getMineReferralCode(HttpResponseHandler handler) {
        send("GET", SystemApi.GET_MY_INVITE_DATA, null, JSON, JSON, handler, new Parser() {
            @Override
            public Object parse(HttpResponseResult result) throws Exception {
                // The whole reply object becomes the ReferralCode; a body that is not a JSON
                // object throws out of parse.
                return new ReferralCode(new JSONObject(result.getResultData()));
            }
        });
    }

    /**
     * Like getMineReferralCode, with the short share link filled in.
     */
    public void getMineReferralCodeAndShortLink(HttpResponseHandler handler) {
        // Differs from getMineReferralCode only by the sl=1 query.
        send("GET", appendQuery(SystemApi.GET_MY_INVITE_DATA, "sl=1"), null, JSON, JSON, handler, new Parser() {
            @Override
            public Object parse(HttpResponseResult result) throws Exception {
                return new ReferralCode(new JSONObject(result.getResultData()));
            }
        });
    }

    /**
     * onSuccess gets the owner of the code as ReferralUser.
     */
    public void getUserByReferralCode(String referralCode, HttpResponseHandler handler) {
        // The code fills {code} in the path as given; a null code becomes the text "null".
        send("GET", path(SystemApi.GET_USER_BY_REFERRAL_CODE, "{code}", referralCode), null, JSON, JSON, handler, new Parser() {
            @Override
            public Object parse(HttpResponseResult result) throws Exception {
                return new ReferralUser(new JSONObject(result.getResultData()));
            }
        });
    }

    public void linkAReferrer(String referralCode, HttpResponseHandler handler) {
        // The code is the plain-text body of the PUT, and no parser is given.
        send("PUT", SystemApi.LINK_A_REFERRER, referralCode, TEXT, JSON, handler, null);
    }
    //endregion
}
