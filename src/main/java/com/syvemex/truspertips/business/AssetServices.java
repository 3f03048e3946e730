/*
 * Turns staged upload parts into server media identifiers. Each public upload method looks up or
 * receives one asset's parts at a time and sends them through the private upload, which blocks on
 * MediaManageApi. It then parses the reply into a MediaIdentifier or MediaIdentifierModel;
 * failures are logged and left out of the returned map rather than thrown. Progress is reported
 * after every asset, counting failed and skipped ones, so it reaches 1.0 at the end of a run.
 * deleteAsset is the only asynchronous call and answers through ServiceRequest.dispatch.
 */
package com.syvemex.truspertips.business;

import android.util.SparseArray;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.http.ProgressHandlerThread;
import com.syvemex.truspertips.api.http.ProgressListener;
import com.syvemex.truspertips.api.manage.base.MediaManageApi;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.db.manager.TempAssetDBManager;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.model.addtip.MediaIdentifierModel;
import com.syvemex.truspertips.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the asset parts staged in TempAssetDBManager and turns the server's answers into media
 * identifiers. The upload methods block, so callers run them on a worker thread.
 */
public class AssetServices {

    private static final String TAG = "AssetServices";
    private static AssetServices instance;

    public static AssetServices getInstance() {
        synchronized (AssetServices.class) {
            if (instance == null) {
                instance = new AssetServices();
            }
        }
        return instance;
    }

    /**
     * Uploads one asset's parts; returns the created media identifier JSON ("mi", inside "mil"
     * when wrapped; the first one of an array), or null on failure.
     */
    private JSONObject upload(List<AssetUploadModel> parts) {
        // An empty or missing part list has nothing to send and counts as a failed upload.
        if (parts == null || parts.isEmpty()) {
            return null;
        }
        try {
            HttpResponseResult result = MediaManageApi.getManager().saveAssetDataHttp(parts);
            // A result that ServiceRequest.isSuccess rejects ends here without parsing, so error
            // bodies never become identifiers.
            if (!ServiceRequest.isSuccess(result)) {
                return null;
            }
            JSONObject json = new JSONObject(result.getResultData());
            // Unwraps the optional "mil" level: {"mil":{"mi":{...}}} and {"mi":{...}} both yield
            // the inner object, and for {"mi":[a,b]} only a is kept.
            if (!json.isNull("mil")) {
                json = json.getJSONObject("mil");
            }
            Object mi = json.opt("mi");
            if (mi instanceof JSONObject) {
                return (JSONObject) mi;
            }
            if (mi instanceof JSONArray && ((JSONArray) mi).length() > 0) {
                return ((JSONArray) mi).getJSONObject(0);
            }
            // A reply with neither an object nor a non-empty array under "mi" is taken as the
            // identifier itself.
            return json;
        } catch (Exception e) {
            // Reached, among other cases, when the body is not JSON or "mil" is not an object; the
            // asset then counts as failed.
            LogUtils.w(TAG, "upload failed: " + e);
            return null;
        }
    }

    private static void progress(ProgressListener listener, int done, int total, Object extra) {
        // Skipping a zero total avoids a division by zero; otherwise the fraction runs up to 1, so
        // 3 of 4 done gives 0.75.
        if (listener != null && total > 0) {
            listener.progressChanged((double) done / total, extra);
        }
    }

    /**
     * Uploads the staged parts of each media identifier (by its local id).
     *
     * @param removeStaged drop the staged parts of each uploaded asset
     * @return the uploaded identifiers under the same keys; failed ones are left out
     */
    public Map<Long, MediaIdentifier> uploadAllAssets(Map<Long, MediaIdentifier> assets, ProgressListener listener,
                                                      boolean removeStaged) {
        Map<Long, MediaIdentifier> result = new HashMap<>();
        if (assets == null) {
            return result;
        }
        int done = 0;
        for (Map.Entry<Long, MediaIdentifier> entry : assets.entrySet()) {
            MediaIdentifier media = entry.getValue();
            if (media != null) {
                // Staged parts are found by the identifier's local id, while the result keeps the
                // caller's map key, which may differ.
                long localid = media.getLocalid();
                JSONObject json = upload(TempAssetDBManager.getManager().getTempAsset(localid));
                if (json != null) {
                    try {
                        result.put(entry.getKey(), new MediaIdentifier(json));
                        // Staged parts are deleted only after the reply has parsed into an
                        // identifier, so a failed asset keeps its parts for another try.
                        if (removeStaged) {
                            TempAssetDBManager.getManager().deleteTempAssetForLocalID(localid);
                        }
                    } catch (Exception e) {
                        LogUtils.w(TAG, "bad media identifier: " + e);
                    }
                }
            }
            // Counted for every entry, null and failed ones included, with the entry's key as the
            // extra value, so the last call reports 1.0.
            progress(listener, ++done, assets.size(), entry.getKey());
        }
        return result;
    }

    /**
     * Uploads the staged parts of each media model that has a local id.
     *
     * @return the created media models by local id; failed ones are left out
     */
    public Map<Long, MediaIdentifierModel> createAllAssets(List<MediaIdentifierModel> models, ProgressListener listener,
                                                           boolean removeStaged) {
        Map<Long, MediaIdentifierModel> result = new HashMap<>();
        if (models == null) {
            return result;
        }
        int done = 0;
        for (MediaIdentifierModel model : models) {
            // A null model, or one without a positive local id, has no staged parts to look up and
            // is skipped. It still advances the progress, with its local id (0 for a null model)
            // as the extra value.
            long localid = model != null ? model.getLocalid() : 0;
            if (localid > 0) {
                JSONObject json = upload(TempAssetDBManager.getManager().getTempAsset(localid));
                if (json != null) {
                    try {
                        // Keyed by local id, so two models with the same id leave only one entry.
                        result.put(localid, new MediaIdentifierModel(json));
                        if (removeStaged) {
                            TempAssetDBManager.getManager().deleteTempAssetForLocalID(localid);
                        }
                    } catch (Exception e) {
                        LogUtils.w(TAG, "bad media identifier: " + e);
                    }
                }
            }
            progress(listener, ++done, models.size(), localid);
        }
        return result;
    }

    /**
     * Uploads a batch of assets grouped by media index and sub-index, posting the progress to the
     * thread.
     *
     * @return the uploaded identifiers under the same indices; failed ones are left out
     */
    public SparseArray<SparseArray<MediaIdentifier>> uploadAssetBatch(SparseArray<SparseArray<List<AssetUploadModel>>> batch,
                                                                      ProgressHandlerThread thread) {
        SparseArray<SparseArray<MediaIdentifier>> result = new SparseArray<>();
        if (batch == null) {
            return result;
        }
        // Totals the assets across all groups first, so progress is a share of the whole batch;
        // null groups add 0.
        int total = 0;
        for (int i = 0; i < batch.size(); i++) {
            total += batch.valueAt(i) != null ? batch.valueAt(i).size() : 0;
        }
        int done = 0;
        for (int i = 0; i < batch.size(); i++) {
            SparseArray<List<AssetUploadModel>> group = batch.valueAt(i);
            if (group == null) {
                continue;
            }
            SparseArray<MediaIdentifier> uploaded = new SparseArray<>();
            for (int j = 0; j < group.size(); j++) {
                JSONObject json = upload(group.valueAt(j));
                if (json != null) {
                    try {
                        uploaded.put(group.keyAt(j), new MediaIdentifier(json));
                    } catch (Exception e) {
                        LogUtils.w(TAG, "bad media identifier: " + e);
                    }
                }
                done++;
                if (thread != null && total > 0) {
                    // For one group holding two assets and another holding one, the posts are 1/3,
                    // 2/3 and 1.0.
                    thread.postProgress((double) done / total, null);
                }
            }
            // A group with no successful upload gets no entry, so callers treat a missing index as
            // a failure.
            if (uploaded.size() > 0) {
                result.put(batch.keyAt(i), uploaded);
            }
        }
        return result;
    }

    /**
     * Deletes a server asset on a worker thread.
     */
    public void deleteAsset(final long assetId, final HttpResponseHandler handler) {
        // Thread here is the class from the business.manager package, not java.lang.Thread; the
        // call returns at once and the handler is answered from the started run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult result;
                try {
                    result = MediaManageApi.getManager().deleteAssetDataHttp(assetId);
                } catch (Exception e) {
                    result = null;
                }
                // A thrown exception or a null reply becomes a result with code
                // ServiceRequest.MSG_FAILED, so the handler is dispatched once either way.
                if (result == null) {
                    result = new HttpResponseResult();
                    result.setResultCode(ServiceRequest.MSG_FAILED);
                }
                ServiceRequest.dispatch(result, null, handler);
            }
        }).start();
    }
}
