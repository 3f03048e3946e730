/*
 * Keeps the add-tip draft in the local database. createTempTip serialises a MessageModel into a
 * TempTipModel and saves it. createTempAssetData stages one page's asset uploads under its local
 * id before saving the draft. pagePositionAdjustment rewrites the stored draft JSON to reorder its
 * pages, and preViewTip reads the draft back on a worker thread and reports it to the Handler
 * given at construction. Every method goes through the TempTipDBManager and TempAssetDBManager
 * managers, so all instances read and write the same stored draft.
 */
package com.syvemex.truspertips.business.addtip;

import android.os.Handler;
import android.os.Message;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.db.manager.TempAssetDBManager;
import com.syvemex.truspertips.db.manager.TempTipDBManager;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.model.addtip.MessageModel;
import com.syvemex.truspertips.model.addtip.TempTipModel;
import com.syvemex.truspertips.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The tip draft of the older add-tip screens: the draft tip and its staged asset parts are kept
 * in the local database until the tip is published.
 */
public class AddTipService {

    private static final String TAG = "AddTipService";

    private Handler handler;

    public AddTipService() {
    }

    public AddTipService(Handler handler) {
        this.handler = handler;
    }

    /**
     * Stores the tip as the draft, replacing any earlier draft.
     */
    public void createTempTip(MessageModel messageModel) {
        // A null model leaves any stored draft untouched.
        if (messageModel == null) {
            return;
        }
        TempTipModel tempTipModel = new TempTipModel();
        try {
            // potting() may throw; the method then returns before saving, so the previous draft
            // stays.
            tempTipModel.setJson(String.valueOf(messageModel.potting()));
        } catch (Exception e) {
            LogUtils.w(TAG, "createTempTip: " + e);
            return;
        }
        // The model's local id is stored in the record-time field, not the current clock.
        tempTipModel.setRecordGeneratedTime(messageModel.getLocalID());
        TempTipDBManager.getManager().saveTempTip(tempTipModel);
    }

    /**
     * Stages the asset parts of one page under its local id (when given) and stores the updated
     * draft.
     */
    public void createTempAssetData(List<AssetUploadModel> assetUploadModels, MessageModel messageModel, long localId) {
        // With a null or empty list the staged assets for localId are kept as they are, and only
        // the draft is saved.
        if (assetUploadModels != null && !assetUploadModels.isEmpty()) {
            // Old parts are deleted first, so a second call for the same page replaces its assets
            // instead of adding to them.
            TempAssetDBManager.getManager().deleteTempAssetForLocalID(localId);
            TempAssetDBManager.getManager().save(assetUploadModels, localId);
        }
        createTempTip(messageModel);
    }

    public void deleteTempAsset(long localId) {
        TempAssetDBManager.getManager().deleteTempAssetForLocalID(localId);
    }

    /**
     * Puts the draft's pages ("m") in the order of the given local ids; pages not named keep their
     * place after them.
     */
    public void pagePositionAdjustment(List<Long> localIds) {
        // Works on the stored draft, so only what createTempTip last saved is reordered.
        TempTipModel draft = TempTipDBManager.getManager().getTempTip();
        if (draft == null || draft.getJson() == null || localIds == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(draft.getJson());
            // Pages may sit under "md" or at the top level. holder is whichever object holds them,
            // and because it is part of json, writing to it changes json too.
            JSONObject holder = json.optJSONObject("md") != null ? json.getJSONObject("md") : json;
            JSONArray pages = holder.optJSONArray("m");
            if (pages == null) {
                return;
            }
            JSONArray ordered = new JSONArray();
            // used marks each page once, so a repeated id, or two pages with the same localid,
            // never place a page twice.
            boolean[] used = new boolean[pages.length()];
            // Example: pages with localids [1,2,3] and localIds [3,1] give [3,1,2]. Ids that match
            // no page are skipped.
            for (Long id : localIds) {
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject page = pages.optJSONObject(i);
                    // optLong gives 0 for a page without a localid, so a requested id of 0 matches
                    // such a page.
                    if (!used[i] && page != null && id != null && page.optLong("localid") == id) {
                        ordered.put(page);
                        used[i] = true;
                        break;
                    }
                }
            }
            for (int i = 0; i < pages.length(); i++) {
                if (!used[i]) {
                    // get keeps entries that are not objects as well, in their old order.
                    ordered.put(pages.get(i));
                }
            }
            holder.put("m", ordered);
            draft.setJson(json.toString());
            // Saving is the last step, so any JSON failure before it leaves the stored draft
            // unchanged.
            TempTipDBManager.getManager().saveTempTip(draft);
        } catch (Exception e) {
            LogUtils.w(TAG, "pagePositionAdjustment: " + e);
        }
    }

    /**
     * Posts 5000 with the draft as MessageData, or 5001 when there is none.
     */
    public void preViewTip(final long localId) {
        // The database read runs off the calling thread; the draft reaches the caller only through
        // the Handler message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageData messageData = TempTipDBManager.getManager().getTempTipMessageDataFromDraft();
                if (handler != null) {
                    Message msg = handler.obtainMessage(messageData != null ? ServiceRequest.MSG_SUCCESS : ServiceRequest.MSG_FAILED);
                    msg.obj = messageData;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
