/*
 * Wraps the folder endpoints. Most methods build a SystemApi URL, fill {fid} or {tid} by string
 * replacement and pass it to ServiceRequest.request with a bean parser for FolderData,
 * FolderItemData or MessageData. addTipToFolder alone runs the request itself on a new Thread,
 * through ServiceRequest.execute and then ServiceRequest.dispatch, so it can treat a 409 status
 * before normal parsing. Create and modify share folderBody for their JSON body. The only state is
 * the lazily created shared instance.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.netbean.FolderItemData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.manager.Thread;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Tip collections (folders): their data, the tips in them, search and favouring.
 */
public class ViewFolderService {

    private static ViewFolderService instance;

    /**
     * Creates the shared instance on the first call, under the class lock.
     */
    public static ViewFolderService getInstance() {
        synchronized (ViewFolderService.class) {
            if (instance == null) {
                instance = new ViewFolderService();
            }
        }
        return instance;
    }

    /**
     * @param handler receives a list of FolderData
     */
    public void searchFolders(String urlParams, HttpResponseHandler handler) {
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.VIEW_FOLDER_SEARCH_FOLDERS, urlParams), null, false,
                ServiceRequest.listOf(FolderData.class), handler);
    }

    /**
     * @param handler receives a FolderData
     */
    public void getFolderData(String folderId, HttpResponseHandler handler) {
        // folderId is a String here, so a null id throws NullPointerException in replace;
        // modifyFolder and setFavorStatus take Object and go through String.valueOf instead.
        ServiceRequest.request("GET", SystemApi.VIEW_FOLDER_GET_FOLDER_DATA.replace("{fid}", folderId), null, false,
                ServiceRequest.objectOf(FolderData.class), handler);
    }

    /**
     * @param params paging: "n" the page size, "a" the sort key of the last tip held
     * @param handler receives a list of MessageData
     */
    public void getTipsInFolder(String folderId, Map params, HttpResponseHandler handler) {
        String url = SystemApi.VIEW_FOLDER_GET_TIPS_IN_FOLDER.replace("{fid}", folderId);
        // The raw Map goes through ServiceUtils.toQuery in the map's iteration order:
        // {"n":20,"a":"x y"} gives n=20&a=x+y, and null values are dropped.
        ServiceRequest.request("GET", ServiceRequest.query(url, ServiceUtils.toQuery(params)), null, false,
                ServiceRequest.listOf(MessageData.class), handler);
    }

    /**
     * @param handler receives a list of MessageData
     */
    public void searchTipFromFolder(String urlParams, HttpResponseHandler handler) {
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.VIEW_FOLDER_SEARCH_TIP_FROM_FOLDER, urlParams), null, false,
                ServiceRequest.listOf(MessageData.class), handler);
    }

    /**
     * @param handler receives the new FolderItemData, or the Integer 409 when the tip is already
     *                in the folder
     */
    public void addTipToFolder(final String folderId, final String tipId, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    // tipId is sent as a JSON number: "123" gives {"i":123}.
                    body.put("i", Long.parseLong(tipId));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                // execute hands back the result directly on this thread, which is why the whole
                // method runs inside its own Thread.
                HttpResponseResult result = ServiceRequest.execute("POST",
                        SystemApi.VIEW_FOLDER_ADD_TIP_TO_FOLDER.replace("{fid}", folderId), body.toString(), false);
                // A 409 reaches the handler as onSuccess with the Integer 409, not as an error,
                // and skips dispatch; callers must check for that Integer before treating the data
                // as FolderItemData.
                if (handler != null && result.getResultCode() == 409) {
                    handler.onSuccess(result, 409);
                    return;
                }
                // Every other status, and a 409 when there is no handler, goes through the normal
                // parse and delivery.
                ServiceRequest.dispatch(result, ServiceRequest.objectOf(FolderItemData.class), handler);
            }
        }).start();
    }

    /**
     * @param handler receives the new FolderData
     */
    public void createFolder(String name, String description, HttpResponseHandler handler) {
        ServiceRequest.request("POST", SystemApi.VIEW_FOLDER_CREATE_NEW_FOLDER, folderBody(name, description), false,
                ServiceRequest.objectOf(FolderData.class), handler);
    }

    /**
     * @param handler receives the changed FolderData
     */
    public void modifyFolder(Object folderId, String name, String description, HttpResponseHandler handler) {
        ServiceRequest.request("PUT", SystemApi.VIEW_FOLDER_MODIFY_FOLDER.replace("{fid}", String.valueOf(folderId)),
                folderBody(name, description), false, ServiceRequest.objectOf(FolderData.class), handler);
    }

    /** A folder's name "n" and description "d", in the keys FolderData reads. */
    private static String folderBody(String name, String description) {
        JSONObject body = new JSONObject();
        try {
            // A null name or description removes that key, so the body then omits it.
            body.put("n", name);
            body.put("d", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    public void deleteTipFromFolder(String folderId, String tipId, HttpResponseHandler handler) {
        // Both placeholders are filled by replace, so neither id may be null.
        ServiceRequest.request("DELETE", SystemApi.VIEW_FOLDER_DELETE_TIP_FROM_FOLDER.replace("{fid}", folderId)
                .replace("{tid}", tipId), null, false, handler);
    }

    /**
     * @param status "l" to favour the folder, "u" to stop
     */
    public void setFavorStatus(Object folderId, String status, HttpResponseHandler handler) {
        JSONObject body = new JSONObject();
        try {
            // The body is {"fs":"l"} or {"fs":"u"}.
            body.put("fs", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServiceRequest.request("PUT", SystemApi.VIEW_FOLDER_SET_FAVOR_STATUS.replace("{fid}", String.valueOf(folderId)),
                body.toString(), false, handler);
    }
}
