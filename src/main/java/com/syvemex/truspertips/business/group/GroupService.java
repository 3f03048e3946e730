/*
 * Runs the app's group operations against the server: creating and editing groups with images,
 * inviting users, fetching profiles, chats, tips, members and search results, and membership and
 * ownership changes. Most public methods start a Thread that calls GroupManageApi. A 200, 201 or
 * 204 status counts as success, except where a method states otherwise. A successful call may
 * store parsed data in one of the public fields, and then sendHandlerMsg reports RESPONSE_SUCCESS
 * or RESPONSE_FAIL. Creating or editing a group takes two phases: a preparation method saves the
 * group JSON and image upload rows to temporary database tables under a timestamp local id, then
 * addGroup or editGroup reads them back, uploads the images, swaps in the returned media objects
 * and submits the group. Callers should read the public fields only after the success message
 * arrives.
 */
package com.syvemex.truspertips.business.group;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.group.GroupManageApi;
import com.syvemex.truspertips.api.manage.base.MediaManageApi;
import com.syvemex.truspertips.api.manage.user.UserManageApi;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.db.manager.TempAssetDBManager;
import com.syvemex.truspertips.db.manager.TempAssetDelDBManager;
import com.syvemex.truspertips.db.manager.TempCommontDBManager;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.model.TempCommontModel;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.GroupApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupService {

    /**
     * Shared by every request method; the create, edit, invite, profile, list and membership calls
     * all go through it.
     */
    private GroupManageApi groupManageApi;
    /**
     * Receives results from sendHandlerMsg, either as posted Runnables when a listener is set or
     * as Messages otherwise. Its Looper decides which thread the results arrive on.
     */
    private Handler handler;

    /**
     * Result fields below are written from request threads just before the success message is
     * sent. Calls that share a field overwrite each other, so the value reflects whichever request
     * finished last.
     */
    public List<GroupData> groupDataList;
    public List<UserData> userDataList;
    public List<MessageData> messageDataList;
    public GroupData groupData;
    public UserManageApi userManageApi ;
    /**
     * Lazily created by getInstance with the no-argument constructor.
     */
    private static GroupService instance = null;
    public MediaManageApi mediaManageApi;
    /**
     * When set, results go to this listener on the handler's thread instead of as Messages.
     */
    private GroupServiceListener serviceCallBack;

    /**
     * The check and the creation happen inside the class lock, so concurrent first calls still
     * produce a single instance. The instance gets a Handler bound to the Looper of the thread
     * that made the first call.
     */
    public static GroupService getInstance() {
        synchronized (GroupService.class) {
            if (instance == null)
                instance = new GroupService();
        }
        return instance;
    }

    /**
     * A no-argument Android Handler binds to the calling thread's Looper, so this must be built on
     * a thread that has one, such as the main thread.
     */
    public GroupService() {
        this.handler = new Handler();
        this.groupManageApi = GroupManageApi.getManager();
        this.userManageApi = UserManageApi.getManager();

    }

    /**
     * Lets the caller supply the Handler whose handleMessage receives the RESPONSE_SUCCESS and
     * RESPONSE_FAIL messages when no listener is set.
     */
    public GroupService(Handler handler) {
        this.handler = handler;
        this.groupManageApi = GroupManageApi.getManager();
        this.userManageApi = UserManageApi.getManager();
    }

    public void setServiceCallBack(GroupServiceListener serviceCallBack){
        this.serviceCallBack = serviceCallBack;
    }

    /**
     * Both branches deliver on the handler's thread. With a listener, onDataback gets what and
     * messag directly. Without one, they travel as Message.what and Message.obj. The listener is
     * checked when the result is sent, so setting it late affects only later results.
     */
    public void sendHandlerMsg(final int what, final Object messag){
        if(serviceCallBack != null){
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    serviceCallBack.onDataback(what,messag);
                }
            });
        }else {
            Message message = handler.obtainMessage(what);
            message.obj = messag;
            handler.sendMessage(message);
        }
    }

    /**
     * First phase of group creation. It stores everything addGroup needs under a local id, then
     * calls addGroup on the same Thread. If jsonString lacks a "gd" object, the JSONException is
     * printed and nothing is saved or sent.
     */
    public void addGroupPreparation(final String jsonString, final MediaIdentifier profileImage, final MediaIdentifier backgroundImage,final List<UserData> usersToInvite){
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsongroupData = new JSONObject(jsonString);
                    JSONObject gd = jsongroupData.getJSONObject("gd");
                    // The two local ids come from one timestamp and are one apart. For example,
                    // 1000 is used for the profile image and 1001 for the background image, so
                    // their asset rows never collide.
                    long localprofileImageId = System.currentTimeMillis();
                    long localbackgroundImageId = localprofileImageId + 1;
                    // The local id placed under "pp" or "p" marks where addGroup must look up the
                    // pending upload rows. A null image leaves the key as the caller supplied it.
                    if(profileImage != null){
                        gd.put("pp", localprofileImageId);
                        saveTempAssetForDB(profileImage,localprofileImageId);
                    }
                    if(backgroundImage != null){
                        gd.put("p", localbackgroundImageId);
                        saveTempAssetForDB(backgroundImage,localbackgroundImageId);
                    }
                    // The pending group is keyed by the profile local id with type 2. addGroup
                    // looks it up with exactly that pair, for example (1000, 2), so both sides
                    // must agree.
                    TempCommontModel tempCommontModel = new TempCommontModel();
                    tempCommontModel.setJson(jsongroupData.toString());
                    tempCommontModel.setLocalid(localprofileImageId);
                    tempCommontModel.setTypes(2);
                    TempCommontDBManager.getManager().saveTempCommontModel(tempCommontModel);

                    addGroup(localprofileImageId,usersToInvite);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        httpThread.start();

    }

    /**
     * Turns one image into the rows an asset upload needs. It makes one row for each non-empty URL
     * (large, main, thumbnail) and one graphic-info JSON row. Any old rows under
     * localProfileImageId are replaced.
     */
    private  void saveTempAssetForDB(MediaIdentifier mediaIdentifier, long localProfileImageId) {
        try {
            if (mediaIdentifier != null) {
                List<AssetUploadModel> assetUploadModelList = new ArrayList<AssetUploadModel>();
                // Null and empty URLs are both skipped, so an image with only a main URL yields
                // just the "main" row plus the graphic-info row.
                if (mediaIdentifier.getLargeURL() != null && !"".equals(mediaIdentifier.getLargeURL())) {
                    AssetUploadModel assetUploadModelLarge = new AssetUploadModel();
                    assetUploadModelLarge.setKey("large");
                    assetUploadModelLarge.setValue(mediaIdentifier.getLargeURL());
                    assetUploadModelLarge.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
                    assetUploadModelLarge.setTypes(Constants.MEDIACLASS_PICTURE);
                    assetUploadModelList.add(assetUploadModelLarge);
                }

                if (mediaIdentifier.getMainURL() != null && !"".equals(mediaIdentifier.getMainURL())) {
                    AssetUploadModel assetUploadModelmain = new AssetUploadModel();
                    assetUploadModelmain.setKey("main");
                    assetUploadModelmain.setValue(mediaIdentifier.getMainURL());
                    assetUploadModelmain.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
                    assetUploadModelmain.setTypes(Constants.MEDIACLASS_PICTURE);
                    assetUploadModelList.add(assetUploadModelmain);
                }
                if (mediaIdentifier.getThumbnailURL() != null && !"".equals(mediaIdentifier.getThumbnailURL())) {
                    AssetUploadModel assetUploadModelthumbnail = new AssetUploadModel();
                    assetUploadModelthumbnail.setKey("thumbnail");
                    assetUploadModelthumbnail.setValue(mediaIdentifier.getThumbnailURL());
                    assetUploadModelthumbnail.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
                    assetUploadModelthumbnail.setTypes(Constants.MEDIACLASS_PICTURE);
                    assetUploadModelList.add(assetUploadModelthumbnail);
                }

                JSONObject smallDataObject = new JSONObject();

                // Only non-zero dimensions are written. For example, large height 800 and width
                // 600 with everything else 0 gives {"gi":{"lh":800,"lw":600}}.
                if (mediaIdentifier.getlHigh() != 0) {
                    smallDataObject.put("lh", mediaIdentifier.getlHigh());
                }
                if (mediaIdentifier.getlWidth() != 0) {
                    smallDataObject.put("lw", mediaIdentifier.getlWidth());
                }
                if (mediaIdentifier.getmHigh() != 0) {
                    smallDataObject.put("mh", mediaIdentifier.getmHigh());
                }
                if (mediaIdentifier.getmWidth() != 0) {
                    smallDataObject.put("mw", mediaIdentifier.getmWidth());
                }

                if (mediaIdentifier.gettHigh() != 0) {
                    smallDataObject.put("th", mediaIdentifier.gettHigh());
                }

                if (mediaIdentifier.gettWidth() != 0) {
                    smallDataObject.put("tw", mediaIdentifier.gettWidth());
                }

                JSONObject smallObject = new JSONObject();
                smallObject.put("gi", smallDataObject);

                // This row is added whenever no JSONException occurred, so the list always has at
                // least one entry by the size check.
                AssetUploadModel assetUploadModeljson = new AssetUploadModel();
                assetUploadModeljson.setKey(Constants.MEDIA_UPLOAD_KEY_GRAPHICINFO);
                assetUploadModeljson.setValue(smallObject.toString());
                assetUploadModeljson.setContentType(Constants.UPLOAD_JSON_CONTENTYPE);
                assetUploadModelList.add(assetUploadModeljson);

                if (assetUploadModelList.size() > 0) {
                    // Deleting first makes a repeated save under the same local id replace the
                    // earlier rows instead of adding to them.
                    TempAssetDBManager.getManager().deleteTempAssetForLocalID(localProfileImageId);
                    TempAssetDBManager.getManager().save(assetUploadModelList, localProfileImageId);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second phase of creation, reading the pending group saved under (localid, 2). Missing
     * pending data sends no message at all. Exceptions are caught and produce no message either.
     */
    public void addGroup(final long localid,final List<UserData> usersToInvite) {
        try{
            TempCommontModel commontModel = TempCommontDBManager.getManager().getTempCommont(localid,2);
            Log.d("commontModel","" + (commontModel != null));
            if(commontModel != null){
                JSONObject jsongroupData = new JSONObject(commontModel.getJson());
                JSONObject gd = jsongroupData.getJSONObject("gd");

                // isNull is true both for a missing key and for JSON null, so only a stored local
                // id triggers an upload. The server's media object then replaces that id.
                if(!gd.isNull("pp")){
                    long localbackgroundImageId = gd.getLong("pp");
                    List<AssetUploadModel> assetUploadModelList = TempAssetDBManager.getManager().getTempAsset(localbackgroundImageId);
                    if (assetUploadModelList != null && assetUploadModelList.size() > 0) {
                        HttpResponseResult responseResult = MediaManageApi.getManager().saveAssetDataHttp(assetUploadModelList);
                        // On success the response's "mi" object replaces the local id under "pp",
                        // or the whole response object does if "mi" is absent. On failure, or when
                        // there are no stored rows, the key is removed so the local id is never
                        // sent to the server.
                        if(responseResult != null && (responseResult.resultCode == 200 ||
                                responseResult.resultCode == 201
                                || responseResult.resultCode == 204)){
                            JSONObject jsonObject = new JSONObject(responseResult.getResultData());
                            if (!jsonObject.isNull("mi")) {
                                jsonObject = jsonObject.getJSONObject("mi");
                            }
                            if(jsonObject != null)
                            {
                                gd.put("pp",jsonObject);
                            }
                        }else {
                            gd.remove("pp");
                        }
                    }else {
                        gd.remove("pp");
                    }
                }

                // The background image under "p" follows the same rule as the profile image above.
                if(!gd.isNull("p")){
                    long localbackgroundImageId = gd.getLong("p");
                    List<AssetUploadModel> assetUploadModelList = TempAssetDBManager.getManager().getTempAsset(localbackgroundImageId);
                    if (assetUploadModelList != null && assetUploadModelList.size() > 0) {
                        HttpResponseResult responseResult = MediaManageApi.getManager().saveAssetDataHttp(assetUploadModelList);
                        if(responseResult != null && (responseResult.resultCode == 200 ||
                                responseResult.resultCode == 201
                                || responseResult.resultCode == 204)){
                            JSONObject jsonObject = new JSONObject(responseResult.getResultData());

                            if (!jsonObject.isNull("mi")) {
                                jsonObject = jsonObject.getJSONObject("mi");
                            }
                            if(jsonObject != null)
                            {
                                gd.put("p",jsonObject);
                            }
                        }else {
                            gd.remove("p");
                        }
                    }else {
                        gd.remove("p");
                    }
                }
                // The group is submitted even if an image upload failed; that image is just left
                // out.
                HttpResponseResult httpResponseResult = groupManageApi.createNewGroup(jsongroupData.toString());
                if (httpResponseResult != null && (httpResponseResult.resultCode == 200 ||
                        httpResponseResult.resultCode == 201 ||
                        httpResponseResult.resultCode == 204)) {
                    GlobalAnalytics.getInstance().log("CREATE_GROUP_SUCCESS");
                    // Success is reported before the invite request runs. When usersToInvite is
                    // non-empty, inviteToGroupInBulk sends a second message of its own, so a
                    // listener can get two results for one creation.
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                    if (httpResponseResult != null && httpResponseResult.getResultData() != null) {
                        // The new group's id is read from "gd"."i" in the response. If that is
                        // absent, -1 is passed to the invite call.
                        long groupId = -1;
                        JSONObject responseObject = new JSONObject(httpResponseResult.getResultData());
                        if (!responseObject.isNull("gd")) {
                            JSONObject groupInfo = responseObject.getJSONObject("gd");
                            if (!groupInfo.isNull("i")) {
                                groupId = groupInfo.getLong("i");
                            }
                        }
                        inviteToGroupInBulk(groupId, usersToInvite);
                        // The pending group row is removed only after a successful create whose
                        // response has data. After a failure it stays, so addGroup can be called
                        // again with the same localid.
                        TempCommontDBManager.getManager().deleteTempCommontModel(localid);
                    }
                }else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        }catch (Exception ex){

        }
    }


    /**
     * First phase of editing, mirroring addGroupPreparation. Passing -1 as an original asset id
     * means there is no earlier image to delete. A replaced image's old asset is deleted before
     * the new one is even uploaded.
     */
    public void editGroupPreparation(final long groupId,final String jsonString, final MediaIdentifier profileImage, final MediaIdentifier backgroundImage,final long originalProfileAssetid, final long originalBackgroundAssetid){
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsongroupData = new JSONObject(jsonString);
                    JSONObject gd = jsongroupData.getJSONObject("gd");
                    long localprofileImageId = System.currentTimeMillis();
                    long localbackgroundImageId = localprofileImageId + 1;
                    if(profileImage != null){
                        // deleteAsset runs on its own Thread, so the old asset's removal is not
                        // ordered with the upload that editGroup starts next.
                        if(originalProfileAssetid != -1){
                            deleteAsset(originalProfileAssetid);
                        }
                        gd.put("pp", localprofileImageId);
                        saveTempAssetForDB(profileImage,localprofileImageId);
                    }

                    if(backgroundImage != null){
                        if(originalBackgroundAssetid != -1){
                            deleteAsset(originalBackgroundAssetid);
                        }
                        gd.put("p", localbackgroundImageId);
                        saveTempAssetForDB(backgroundImage,localbackgroundImageId);
                    }
                    TempCommontModel tempCommontModel = new TempCommontModel();
                    tempCommontModel.setJson(jsongroupData.toString());
                    tempCommontModel.setLocalid(localprofileImageId);
                    tempCommontModel.setTypes(2);
                    TempCommontDBManager.getManager().saveTempCommontModel(tempCommontModel);

                    // editGroup needs the original asset ids so that images the user did not
                    // change can be sent back unchanged.
                    editGroup(groupId,localprofileImageId,originalProfileAssetid,originalBackgroundAssetid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        httpThread.start();

    }

    /**
     * Same upload-and-substitute steps as addGroup, followed by a modify request for groupId. It
     * differs in how it treats images that were not replaced.
     */
    public void editGroup(final long groupId,final long localid,final long originalProfileAssetid, final long originalBackgroundAssetid) {
        try{
            TempCommontModel commontModel = TempCommontDBManager.getManager().getTempCommont(localid,2);
            Log.d("commontModel","" + (commontModel != null));
            if(commontModel != null){
                JSONObject jsongroupData = new JSONObject(commontModel.getJson());
                JSONObject gd = jsongroupData.getJSONObject("gd");

                // An absent "pp" means the profile image was not replaced. The else branch then
                // sends {"i": originalProfileAssetid} so the server keeps the existing asset. With
                // an original id of 1234 this gives "pp":{"i":1234}.
                if(!gd.isNull("pp")){
                    long localbackgroundImageId = gd.getLong("pp");
                    List<AssetUploadModel> assetUploadModelList = TempAssetDBManager.getManager().getTempAsset(localbackgroundImageId);
                    if (assetUploadModelList != null && assetUploadModelList.size() > 0) {
                        HttpResponseResult responseResult = MediaManageApi.getManager().saveAssetDataHttp(assetUploadModelList);
                        if(responseResult != null && (responseResult.resultCode == 200 ||
                                responseResult.resultCode == 201
                                || responseResult.resultCode == 204)){
                            JSONObject jsonObject = new JSONObject(responseResult.getResultData());
                            if (!jsonObject.isNull("mi")) {
                                jsonObject = jsonObject.getJSONObject("mi");
                            }
                            if(jsonObject != null)
                            {
                                gd.put("pp",jsonObject);
                            }
                        }else {
                            // A failed upload of a new image removes the key entirely rather than
                            // falling back to the original asset id.
                            gd.remove("pp");
                        }
                    }else {
                        gd.remove("pp");
                    }
                }else {
                    JSONObject savePhotoEntryObject = new JSONObject();
                    savePhotoEntryObject.put("i", originalProfileAssetid);
                    gd.put("pp",savePhotoEntryObject);
                }

                // Background image under "p", handled with the same rules as "pp" above.
                if(!gd.isNull("p")){
                    long localbackgroundImageId = gd.getLong("p");
                    List<AssetUploadModel> assetUploadModelList = TempAssetDBManager.getManager().getTempAsset(localbackgroundImageId);
                    if (assetUploadModelList != null && assetUploadModelList.size() > 0) {
                        HttpResponseResult responseResult = MediaManageApi.getManager().saveAssetDataHttp(assetUploadModelList);
                        if(responseResult != null && (responseResult.resultCode == 200 ||
                                responseResult.resultCode == 201
                                || responseResult.resultCode == 204)){
                            JSONObject jsonObject = new JSONObject(responseResult.getResultData());

                            if (!jsonObject.isNull("mi")) {
                                jsonObject = jsonObject.getJSONObject("mi");
                            }
                            if(jsonObject != null)
                            {
                                gd.put("p",jsonObject);
                            }
                        }else {
                            gd.remove("p");
                        }
                    }else {
                        gd.remove("p");
                    }
                }else {
                    JSONObject savePhotoEntryObject = new JSONObject();
                    savePhotoEntryObject.put("i", originalBackgroundAssetid);
                    gd.put("p",savePhotoEntryObject);
                }

                HttpResponseResult httpResponseResult = groupManageApi.modifyGroup(groupId,jsongroupData.toString());
                if (httpResponseResult != null && (httpResponseResult.resultCode == 200 ||
                        httpResponseResult.resultCode == 201 ||
                        httpResponseResult.resultCode == 204)) {
                    // The success message carries the submitted JSON with the server media objects
                    // in place, so the caller can update its view without fetching the profile
                    // again.
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, jsongroupData);
                    if (httpResponseResult != null && httpResponseResult.getResultData() != null) {
                        TempCommontDBManager.getManager().deleteTempCommontModel(localid);
                    }
                }else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        }catch (Exception ex){

        }
    }


    /**
     * Removes an uploaded asset on the server on a separate Thread and sends no message. The
     * TempAssetDel row for assetid is cleared only when the server answers with a 200, 201 or 204
     * status.
     */
    private void deleteAsset(final long assetid) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult resultEntry = new HttpResponseResult();
                resultEntry = MediaManageApi.getManager().deleteAssetDataHttp(assetid);
                if (resultEntry != null && (resultEntry.resultCode == 200 || resultEntry.resultCode == 201
                        || resultEntry.resultCode == 204)) {
                    TempAssetDelDBManager.getManager().deleteTempAssetDel(assetid);
                }
            }
        });
        thread.start();
    }

    /**
     * Builds the invite body from the users' ids and sends it in one request. A null or empty list
     * sends nothing and reports nothing. Null entries are skipped, so for users 5 and 9 the body
     * is {"udl":{"ud":[{"i":5},{"i":9}]}}.
     */
    public void inviteToGroupInBulk(final long groupId,final List<UserData> usersToInvite){
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (usersToInvite != null && !usersToInvite.isEmpty()) {
                        JSONObject jsonData = new JSONObject();

                        JSONObject usersInfo = new JSONObject();
                        JSONArray usersInfoArray = new JSONArray();

                        for (UserData userData : usersToInvite) {
                            if (userData != null) {
                                JSONObject obj = new JSONObject();
                                obj.put("i", userData.getUserId());
                                usersInfoArray.put(obj);
                            }
                        }
                        usersInfo.put("ud", usersInfoArray);

                        jsonData.put("udl", usersInfo);

                        HttpResponseResult httpResponseResult = groupManageApi.inviteToGroupInBulk(groupId, jsonData.toString());
                        // 202 is accepted here in addition to the usual 200, 201 and 204.
                        if (httpResponseResult != null && (httpResponseResult.resultCode == 200
                                || httpResponseResult.resultCode == 201
                                || httpResponseResult.resultCode == 202
                                || httpResponseResult.resultCode == 204)) {
                            sendHandlerMsg(Constants.RESPONSE_SUCCESS, httpResponseResult.resultData);
                        } else {
                            sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        httpThread.start();
    }

    /**
     * The success message carries the raw response data, which holds the link. The isFB flag is
     * passed through to GroupManageApi unchanged.
     */
    public void getGroupInviteLink(final long groupId,final boolean isFB) {
        Thread httpThread = new Thread(new Runnable() {

            @Override
            public void run() {

                HttpResponseResult httpResponseResult = groupManageApi.getGroupInviteLink(groupId,isFB);
                if (httpResponseResult != null && (httpResponseResult.resultCode == 200 ||
                        httpResponseResult.resultCode == 201
                        || httpResponseResult.resultCode == 204)) {
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, httpResponseResult.resultData);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }

    public void profile(final long groupId) {
        Thread httpThread = new Thread(new Runnable() {

            @Override
            public void run() {

                HttpResponseResult httpResponseResult = groupManageApi.requestProfileHttp(groupId);
                if (httpResponseResult != null && (httpResponseResult.resultCode == 201 ||
                        httpResponseResult.resultCode == 200 ||
                        httpResponseResult.resultCode == 204)) {
                    // groupData is assigned before the success message is sent, so a handler can
                    // read it as soon as the message arrives.
                    groupData = groupManageApi.parsingProfile(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }


    /**
     * The query map is turned into request data by TrusperUtils.getHttpData. The parsed messages
     * go into messageDataList, and the raw response data also travels in the success message.
     */
    public void getChatList(final Map<String,String> map){
        Thread httpThread = new Thread(new Runnable() {

            @Override
            public void run() {

                HttpResponseResult httpResponseResult = groupManageApi.requestChatListHttp(TrusperUtils.getHttpData(map));
                if (httpResponseResult != null && (httpResponseResult.resultCode == 201 ||
                        httpResponseResult.resultCode == 200 ||
                        httpResponseResult.resultCode == 204)) {
                    // getTipsList writes the same field, so a chat list and a tips list loaded at
                    // the same time overwrite each other.
                    messageDataList = groupManageApi.parsingChatList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, httpResponseResult.resultData);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }

    public void shareTipToGroup(final String tipJSON) {
        Thread httpThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // The tip JSON is posted as given. The result carries no data, only success or
                // failure.
                HttpResponseResult httpResponseResult = groupManageApi.postCreateTipRequest(tipJSON);
                if (httpResponseResult != null && (httpResponseResult.getResultCode() == 200 ||
                        httpResponseResult.getResultCode() == 201 ||
                        httpResponseResult.getResultCode() == 204)) {
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }

    public void getTipsList(final Map<String,String> map,final long groupId){
        Thread httpThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // The parsed tips replace messageDataList, the same field getChatList fills.
                HttpResponseResult httpResponseResult = groupManageApi.requestGroupTipsHttp(TrusperUtils.getHttpData(map),groupId);
                if (httpResponseResult != null && (httpResponseResult.resultCode == 201 ||
                        httpResponseResult.resultCode == 200 ||
                        httpResponseResult.resultCode == 204)) {
                    messageDataList = groupManageApi.parsingGroupTipsList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }

    public void getMembersList(final Map<String,String> map,final long groupId){
        Thread httpThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Members and pending users both land in userDataList, so only one of those lists
                // can be held at a time.
                HttpResponseResult httpResponseResult = groupManageApi.requestGroupMembersHttp(TrusperUtils.getHttpData(map),groupId);
                if (httpResponseResult != null && (httpResponseResult.resultCode == 201 ||
                        httpResponseResult.resultCode == 200 ||
                        httpResponseResult.resultCode == 204)) {
                    userDataList = groupManageApi.parsingUserDataList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }

    public void getPendingUserList(final Map<String,String> map,final long groupId){
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The parsed pending users replace userDataList, overwriting any members list
                // loaded earlier.
                HttpResponseResult httpResponseResult = groupManageApi.requestPendingUsersHttp(TrusperUtils.getHttpData(map),groupId);
                if (httpResponseResult != null && (httpResponseResult.resultCode == 201 ||
                        httpResponseResult.resultCode == 200 ||
                        httpResponseResult.resultCode == 204)) {
                    userDataList = groupManageApi.parsingUserDataList(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }

    public void leaveGroup(final long userId, final long groupId) {
        Thread httpThread = new Thread(new Runnable() {

            @Override
            public void run() {

                HttpResponseResult httpResponseResult = groupManageApi.leaveGroup(userId,groupId);
                // Only a 204 status counts as success here; a 200 or 201 is reported as
                // RESPONSE_FAIL.
                if (httpResponseResult != null && httpResponseResult.resultCode == 204) {
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }

    public void hardDeleteGroup(final long groupId) {
        Thread httpThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // On success the group is gone on the server. The service clears none of its own
                // cached fields.
                HttpResponseResult httpResponseResult = groupManageApi.hardDeleteGroup(groupId);
                if (httpResponseResult != null &&
                        ( httpResponseResult.resultCode == 200 ||
                                httpResponseResult.resultCode == 201 ||
                                httpResponseResult.resultCode == 204
                        )) {
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }

    public void acceptOrDenyPendingUser(final long userId,final long groupId,final boolean isAllowed){
        Thread httpThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // isAllowed chooses between accepting and denying the pending user. Both outcomes
                // are reported with the same success or failure messages.
                HttpResponseResult httpResponseResult = groupManageApi.acceptOrDenyPendingUser(userId,groupId,isAllowed);
                if (httpResponseResult != null && (httpResponseResult.resultCode == 200
                        || httpResponseResult.resultCode == 201
                        || httpResponseResult.resultCode == 204)) {
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }

    public void requestToJoinGroup(final long groupId){
        Thread httpThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // The request is sent for the current session's user; no user id is passed.
                HttpResponseResult httpResponseResult = groupManageApi.requestToJoinGroupHttp(groupId);
                if (httpResponseResult != null && (httpResponseResult.resultCode == 200
                        || httpResponseResult.resultCode == 201
                        || httpResponseResult.resultCode == 204)) {
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }




    public void getAllGroupsList(final Map<String,String> map){
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult httpResponseResult = groupManageApi.requestAllGroupsHttp(TrusperUtils.getHttpData(map));
                if (httpResponseResult != null && (httpResponseResult.resultCode == 201 ||
                        httpResponseResult.resultCode == 200 ||
                        httpResponseResult.resultCode == 204)) {
                    // Groups are parsed with UserManageApi.parsingMyGroups rather than a group
                    // parser, and the result replaces groupDataList.
                    groupDataList = userManageApi.parsingMyGroups(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, null);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }

    /**
     * Runs no Thread and sends no handler message. The request is queued on the teapot
     * GroupApiService, and BasicHttpResultResponseCallback passes the outcome to
     * httpResponseHandler.
     */
    public void getAllGroupsList(final Map<String, String> reqMap, final HttpResponseHandler httpResponseHandler) {
        GroupApiService service = ApiFactory.getTeapotApi(GroupApiService.class);
        service.getAllGroups(reqMap).enqueue(new BasicHttpResultResponseCallback(httpResponseHandler));
    }

    /**
     * Success is judged by non-null response data, not by status code. The parsed list is both
     * stored in groupDataList and sent as the message object.
     */
    public void getGroupSearchList(final Map<String,String> map){
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String formatString= TrusperUtils.getHttpData(map);
                // Undoes double-encoded spaces in the query string, for example turning "a%2520b"
                // into "a%20b". It must run after getHttpData has encoded the map.
                formatString = formatString.replaceAll("%2520","%20");
                HttpResponseResult httpResponseResult = groupManageApi.requestGroupSearchHttp(formatString);
                if (httpResponseResult != null && httpResponseResult.resultData != null) {
                    groupDataList = userManageApi.parsingMyGroups(httpResponseResult);
                    sendHandlerMsg(Constants.RESPONSE_SUCCESS, groupDataList);
                } else {
                    sendHandlerMsg(Constants.RESPONSE_FAIL, null);
                }
            }
        });
        httpThread.start();
    }

    /**
     * Callback form of the search. The parsed list stays local and groupDataList is not touched.
     * The handler is called on the request Thread, not on the service's Handler.
     */
    public void getGroupSearchList(final Map<String, String> reqMap, final HttpResponseHandler httpResponseHandler) {
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String formatString = TrusperUtils.getHttpData(reqMap);
                formatString = formatString.replaceAll("%2520", "%20");
                HttpResponseResult httpResponseResult = groupManageApi.requestGroupSearchHttp(formatString);
                // Success needs non-null data and a status from 200 to 300 inclusive. onError may
                // receive a null result when no response was produced.
                if (httpResponseResult != null && httpResponseResult.resultData != null && httpResponseResult.resultCode >= 200 && httpResponseResult.resultCode <= 300) {
                    if (httpResponseHandler != null) {
                        List<GroupData> groupDataList = userManageApi.parsingMyGroups(httpResponseResult);
                        httpResponseHandler.onSuccess(httpResponseResult, groupDataList);
                    }
                } else {
                    if (httpResponseHandler != null) {
                        httpResponseHandler.onError(httpResponseResult, null);
                    }
                }
            }
        });
        httpThread.start();
    }

    /**
     * GroupManageApi reports to httpResponseHandler directly. This method only moves the call onto
     * a Thread.
     */
    public void reassignGroupOwner(final long groupId, final long newOwnerUserId, final HttpResponseHandler httpResponseHandler) {
        Thread httpThread = new Thread(new Runnable() {

            @Override
            public void run() {
                groupManageApi.reassignGroupOwner(groupId, newOwnerUserId, httpResponseHandler);
            }
        });
        httpThread.start();
    }

    /**
     * postData is passed to GroupManageApi unchanged, and the outcome goes only to
     * httpResponseHandler.
     */
    public void shareToFriends(final long groupId, final String postData, final HttpResponseHandler httpResponseHandler) {
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                groupManageApi.shareToFriends(groupId, postData, httpResponseHandler);
            }
        });
        httpThread.start();
    }

    /**
     * Implemented by callers that want results as callbacks instead of Messages. The arguments
     * match what and obj in the message form.
     */
    public interface GroupServiceListener {
        void onDataback(int what, Object messag);
    }
}
