/*
 * Builds teapot addresses for group operations and hands them to the inherited get, post, put,
 * delete and send calls. Each address comes from a SystemApi template with its {id}, {gid} or
 * {uid} placeholders filled, plus any query string. The returning methods give the raw result,
 * which callers pass to the matching parsing method. Chat and tip lists share one parser, and
 * member lists reuse the user search parser. Owner reassignment and sharing report through a
 * handler instead of returning a result.
 */
package com.syvemex.truspertips.api.group;

import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.manage.user.BaseApi;
import com.syvemex.truspertips.api.manage.user.UserManageApi;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Blocking teapot requests about groups: profile, members, chats, tips and administration.
 */
public class GroupManageApi extends BaseApi {

    /**
     * One shared instance, created on first use inside the class lock so that concurrent first
     * calls still get the same object.
     */
    private static GroupManageApi manageApi;

    public static GroupManageApi getManager() {
        synchronized (GroupManageApi.class) {
            if (manageApi == null) {
                manageApi = new GroupManageApi();
            }
            return manageApi;
        }
    }

    /**
     * Replaces every "{id}" in the template: with a template ending in "/groups/{id}/members" and
     * id 42, the result ends in "/groups/42/members".
     */
    private static String withId(String url, long id) {
        return url.replace("{id}", String.valueOf(id));
    }

    public HttpResponseResult createNewGroup(String json) {
        return post(SystemApi.CREATE_NEW_GROUP, json, JSON, JSON);
    }

    public HttpResponseResult modifyGroup(long groupId, String json) {
        return put(withId(SystemApi.MODIFY_GROUP, groupId), json, JSON, JSON);
    }

    public HttpResponseResult inviteToGroupInBulk(long groupId, String json) {
        return post(withId(SystemApi.INVITE_TO_GROUP_IN_BULK, groupId), json, JSON, JSON);
    }

    /**
     * The reply is the invite link as text; isFB asks for a link to share on Facebook.
     */
    public HttpResponseResult getGroupInviteLink(long groupId, boolean isFB) {
        // When isFB is false, an empty query string is handed to appendQuery.
        return get(appendQuery(withId(SystemApi.GET_GROUP_INVITE_LINK, groupId), isFB ? "fb=1" : ""), TEXT);
    }

    public HttpResponseResult requestProfileHttp(long groupId) {
        return get(withId(SystemApi.GET_GROUP_PROFILE_DATA, groupId));
    }

    /**
     * The group of a profile reply {"gd":{...}} (or the bare object); null when unreadable.
     */
    public GroupData parsingProfile(HttpResponseResult result) {
        // A null result or an empty body returns null without trying to parse.
        if (result == null || TextUtils.isEmpty(result.getResultData())) return null;
        try {
            JSONObject json = new JSONObject(result.getResultData());
            // optJSONObject gives null when "gd" is missing or is not an object, so the top-level
            // object itself is then read as the group.
            if (json.optJSONObject("gd") != null) {
                json = json.getJSONObject("gd");
            }
            return new GroupData(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public HttpResponseResult requestChatListHttp(String httpData) {
        return get(appendQuery(SystemApi.GET_GROUP_CHATS, httpData));
    }

    /**
     * Chats of a group: tip requests as {"mdl":{"md":...}}.
     */
    public List<MessageData> parsingChatList(HttpResponseResult result) {
        return parseMessages(result);
    }

    public HttpResponseResult postCreateTipRequest(String json) {
        return post(SystemApi.POST_ADD_HELPOUT, json, JSON, JSON);
    }

    public HttpResponseResult requestGroupTipsHttp(String httpData, long groupId) {
        return get(appendQuery(withId(SystemApi.GET_GROUP_TIPS, groupId), httpData));
    }

    public List<MessageData> parsingGroupTipsList(HttpResponseResult result) {
        return parseMessages(result);
    }

    /**
     * Never returns null: a null result gives an empty list, and a message whose constructor
     * throws is skipped while the rest are kept.
     */
    private List<MessageData> parseMessages(HttpResponseResult result) {
        List<MessageData> list = new ArrayList<>();
        if (result == null) return list;
        for (JSONObject json : UserManageApi.readNestedList(result.getResultData(), "mdl", "md")) {
            try {
                list.add(new MessageData(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public HttpResponseResult requestGroupMembersHttp(String httpData, long groupId) {
        return get(appendQuery(withId(SystemApi.GET_MEMBERS, groupId), httpData));
    }

    public HttpResponseResult requestPendingUsersHttp(String httpData, long groupId) {
        return get(appendQuery(withId(SystemApi.GET_PENDING_USERS, groupId), httpData));
    }

    /**
     * Members and pending users are read by UserManageApi's search parser, so those replies must
     * have the same shape as a search reply.
     */
    public List<UserData> parsingUserDataList(HttpResponseResult result) {
        return UserManageApi.getManager().parsingSearchReference(result);
    }

    public HttpResponseResult leaveGroup(long userId, long groupId) {
        // The template carries two placeholders, replaced one after the other. The arguments come
        // userId first and groupId second, the reverse of the placeholder order.
        return delete(SystemApi.LEAVE_GROUP.replace("{gid}", String.valueOf(groupId)).replace("{uid}", String.valueOf(userId)));
    }

    public HttpResponseResult hardDeleteGroup(long groupId) {
        return delete(withId(SystemApi.DELETE_GROUP, groupId));
    }

    /**
     * Accepts the pending user (isAllowed) or turns them down.
     */
    public HttpResponseResult acceptOrDenyPendingUser(long userId, long groupId, boolean isAllowed) {
        String url = SystemApi.ACCEPT_PENDING_USER.replace("{gid}", String.valueOf(groupId)).replace("{uid}", String.valueOf(userId));
        // The decision is sent as a plain text body of "1" to accept or "0" to deny, and a JSON
        // reply is expected.
        return put(url, isAllowed ? "1" : "0", TEXT, JSON);
    }

    public HttpResponseResult requestToJoinGroupHttp(long groupId) {
        // The join request carries an empty, JSON-typed body.
        return post(withId(SystemApi.REQUEST_TO_JOIN_GROUP, groupId), "", JSON, JSON);
    }

    public HttpResponseResult requestAllGroupsHttp(String httpData) {
        return get(appendQuery(SystemApi.GET_ALL_GROUPS, httpData));
    }

    public HttpResponseResult requestGroupSearchHttp(String httpData) {
        return get(appendQuery(SystemApi.SEARCH_GROUPS, httpData));
    }

    public void reassignGroupOwner(long groupId, long newOwnerUserId, HttpResponseHandler handler) {
        // Nothing is returned; the outcome goes to the handler. The body is the new owner's id as
        // text, so 77 is sent as "77".
        send("PUT", withId(SystemApi.REASSIGN_GROUP_OWNER, groupId), String.valueOf(newOwnerUserId), TEXT, JSON, handler, null);
    }

    public void shareToFriends(long groupId, String postData, HttpResponseHandler handler) {
        // postData is sent as the JSON body of a POST, and the outcome goes to the handler.
        send("POST", withId(SystemApi.REPOST_GROUP_WITH_COMMENT, groupId), postData, JSON, JSON, handler, null);
    }
}
