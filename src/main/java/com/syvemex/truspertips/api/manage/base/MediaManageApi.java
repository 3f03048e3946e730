/*
 * createAssetBody turns the upload models into a multipart form, and saveAssetDataHttp posts it,
 * mapping a network failure to an error result. createAsset runs that upload on the calling thread
 * and passes the outcome to a handler, reading the reply into the requested class by reflection.
 */
package com.syvemex.truspertips.api.manage.base;

import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.http.BaseHttpHelper;
import com.syvemex.truspertips.api.manage.user.BaseApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Blocking teapot requests for media assets. An asset is uploaded as one multipart request: each
 * AssetUploadModel is one part named by its key; JSON parts carry their value as text, the other
 * parts the local file at the value's path. The reply is {"mi":{...}}.
 */
public class MediaManageApi extends BaseApi {

    private static final String TAG = "MediaManageApi";
    /**
     * Used both as the default part type and as the upload's Accept value.
     */
    private static final String JSON_TYPE = "application/json";

    private static MediaManageApi manageApi;

    public static MediaManageApi getManager() {
        synchronized (MediaManageApi.class) {
            if (manageApi == null) {
                manageApi = new MediaManageApi();
            }
            return manageApi;
        }
    }

    protected static RequestBody createAssetBody(List<AssetUploadModel> models) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int parts = 0;
        if (models != null) {
            for (AssetUploadModel model : models) {
                // Models that are null, have no key or have a null value are left out without
                // notice.
                if (model == null || TextUtils.isEmpty(model.getKey()) || model.getValue() == null) continue;
                String contentType = TextUtils.isEmpty(model.getContentType()) ? JSON_TYPE : model.getContentType();
                MediaType mediaType = MediaType.parse(contentType);
                // startsWith lets "application/json; charset=utf-8" count as inline text, while
                // "image/jpeg" is read as a file path.
                if (contentType.startsWith(JSON_TYPE) || contentType.startsWith("text/")) {
                    builder.addFormDataPart(model.getKey(), null, RequestBody.create(model.getValue(), mediaType));
                } else {
                    File file = new File(model.getValue());
                    // A missing file is logged and skipped, so the upload goes on without that
                    // part.
                    if (!file.exists()) {
                        LogUtils.w(TAG, "missing asset file " + model.getValue());
                        continue;
                    }
                    builder.addFormDataPart(model.getKey(), file.getName(), RequestBody.create(file, mediaType));
                }
                parts++;
            }
        }
        if (parts == 0) {
            // MultipartBody.Builder.build() throws when no part has been added, so an empty "data"
            // part of "{}" keeps the request buildable.
            builder.addFormDataPart("data", "{}");
        }
        return builder.build();
    }

    /**
     * Uploads the asset; a network failure gives a result with code 404.
     */
    public HttpResponseResult saveAssetDataHttp(List<AssetUploadModel> models) {
        try {
            // Only IOException is caught; a runtime failure, for example while building the body,
            // propagates to the caller.
            return BaseHttpHelper.postMultipart(SystemApi.TRUSPER_CREATE_ASSET, createAssetBody(models), JSON_TYPE);
        } catch (IOException e) {
            LogUtils.w(TAG, "asset upload failed: " + e);
            HttpResponseResult result = new HttpResponseResult();
            result.setResultCode(Constants.RESPONSE_EXCEPTION);
            return result;
        }
    }

    /**
     * Uploads the asset and hands onSuccess the "mi" object read into clazz (through its JSONObject
     * constructor).
     */
    public void createAsset(List<AssetUploadModel> models, final Class clazz, HttpResponseHandler handler) {
        // Blocks: the upload runs on the calling thread, and the handler is called on that thread
        // too.
        HttpResponseResult result = saveAssetDataHttp(models);
        // With no handler, the upload still happens but its result is dropped.
        if (handler == null) return;
        if (!isSuccessRequest(result.getResultCode())) {
            handler.onError(result, null);
            return;
        }
        // Fallback values: if the body is not JSON, the raw string is passed on; if only the
        // reflection fails, the JSONObject is passed on.
        Object data = result.getResultData();
        try {
            JSONObject json = new JSONObject(result.getResultData());
            if (json.optJSONObject("mi") != null) {
                json = json.getJSONObject("mi");
            }
            data = json;
            if (clazz != null) {
                // getConstructor finds only a public constructor taking a JSONObject. Without one,
                // the reflection fails and the fallback data is used.
                Constructor constructor = clazz.getConstructor(JSONObject.class);
                data = constructor.newInstance(json);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "asset reply not read as " + clazz + ": " + e);
        }
        // onSuccess is called even when parsing failed, with the fallback data.
        handler.onSuccess(result, data);
    }

    public HttpResponseResult deleteAssetDataHttp(long assetId) {
        // The id is appended to the template, not substituted: a prefix ending in "/assets/" with
        // id 15 gives "/assets/15".
        return delete(SystemApi.DELETE_ASSET + assetId);
    }
}
