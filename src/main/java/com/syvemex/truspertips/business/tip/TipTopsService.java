/*
 * Keeps the user's interest topics in step between the server and the local topic table, and also
 * fetches top muses and featured topics for callers. getMyInterest and saveDefaultTopic run on the
 * package's daemon Thread. getMyInterest reads ids into topIds and marks them through
 * TopicDBManager. saveDefaultTopic gathers the topics marked in the table and passes them to
 * saveMyInterest, which sends them with a PUT. These three report MSG_SUCCESS or MSG_FAILED to the
 * Handler given to the constructor.
 */
package com.syvemex.truspertips.business.tip;

import android.os.Handler;
import android.os.Message;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ServiceUtils;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.manager.Thread;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.model.TopicModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Topics of interest, featured topics and top muses. The Handler-built form posts 5000 or 5001.
 */
public class TipTopsService {

    private static TipTopsService instance;

    /**
     * This is null on the getInstance object, and send then discards every result.
     */
    private Handler handler;

    /**
     * The user's interest topic ids, filled by getMyInterest.
     */
    public String[] topIds;

    public static TipTopsService getInstance() {
        synchronized (TipTopsService.class) {
            if (instance == null) {
                instance = new TipTopsService();
            }
        }
        return instance;
    }

    public TipTopsService() {
    }

    public TipTopsService(Handler handler) {
        this.handler = handler;
    }

    /**
     * Wraps obj in a Message with the code what; without a Handler, it does nothing.
     */
    private void send(int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    /**
     * Reads the user's interest topic ids into topIds, marks them in the local topics and posts
     * 5000 (or 5001).
     */
    public void getMyInterest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseResult result = ServiceRequest.execute("GET", SystemApi.TRUSPER_GET_MY_INTEREST, null, false);
                // On failure, topIds keeps its earlier value and the table is not updated.
                if (!ServiceRequest.isSuccess(result)) {
                    send(ServiceRequest.MSG_FAILED, null);
                    return;
                }
                List<String> ids = new ArrayList<>();
                try {
                    // A malformed answer stops collection; ids found before the error are kept,
                    // and success is still posted.
                    collectIds(new JSONTokener(result.getResultData()).nextValue(), ids);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // topIds is replaced even when empty; an empty result skips the table update, so
                // earlier marks stay as they were.
                topIds = ids.toArray(new String[0]);
                if (topIds.length > 0) {
                    TopicDBManager.getInstance().batchUpdateTopic(topIds);
                }
                // The raw answer text is posted, not topIds.
                send(ServiceRequest.MSG_SUCCESS, result.getResultData());
            }
        }).start();
    }

    /**
     * Collects the numbers of the answer: plain ids, or the "i" of each entry.
     */
    private static void collectIds(Object json, List<String> ids) throws JSONException {
        // Walks the JSON tree depth-first. A number in an array is taken, an array item with key i
        // gives that value, and any other object is searched key by key. For example,
        // {"ti":[3,{"i":7},{"x":[9]}]} gives 3, 7 and 9. A number stored directly as an object
        // value is skipped.
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (item instanceof Number) {
                    ids.add(String.valueOf(item));
                } else if (item instanceof JSONObject && ((JSONObject) item).has("i")) {
                    ids.add(String.valueOf(((JSONObject) item).get("i")));
                } else {
                    collectIds(item, ids);
                }
            }
        } else if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            java.util.Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                collectIds(object.get(keys.next()), ids);
            }
        }
    }

    /**
     * Saves the user's interests; posts 5000 or 5001.
     *
     * @param ids topic ids joined by commas or spaces
     */
    public void saveMyInterest(String ids) {
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Splits on runs of commas and whitespace, so "3, 7 9" gives 3, 7 and 9 under ti. A
            // leading separator produces an empty first piece, which the isEmpty check drops. A
            // non-numeric id stops the loop and sends {} without ti, and a null ids throws here
            // uncaught.
            for (String id : ids.split("[,\\s]+")) {
                if (!id.trim().isEmpty()) {
                    array.put(Long.parseLong(id.trim()));
                }
            }
            body.put("ti", array);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        ServiceRequest.requestForHandler("PUT", SystemApi.TRUSPER_SAVE_MY_INTEREST, body.toString(), false, handler);
    }

    /**
     * Saves the topics marked as interests in the local topic table as the user's interests.
     */
    public void saveDefaultTopic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                for (TopicModel topic : TopicDBManager.getInstance().getAllTopic()) {
                    // Only the flag value 1 counts as chosen; the ids are joined as "3,7", which
                    // saveMyInterest splits again.
                    if (topic.getIsMyInterest() == 1) {
                        if (sb.length() > 0) {
                            sb.append(',');
                        }
                        sb.append(topic.getTopicID());
                    }
                }
                if (sb.length() > 0) {
                    // If nothing is chosen, no request is made and success is posted at once.
                    saveMyInterest(sb.toString());
                } else {
                    send(ServiceRequest.MSG_SUCCESS, null);
                }
            }
        }).start();
    }

    /**
     * @param handler receives a list of UserData
     */
    public void getTopMuses(Map params, HttpResponseHandler handler) {
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.TRUSPER_GET_TOP_MUSES, ServiceUtils.toQuery(params)), null,
                false, ServiceRequest.listOf(UserData.class), handler);
    }

    /**
     * @param handler receives a list of TipTopicData
     */
    public void getAllFeatureTopic(Map<String, String> params, HttpResponseHandler handler) {
        // The params are turned into a query on GET_ALL_FEATURE_TOPIC, and the answer is parsed as
        // a list of TipTopicData for the caller's handler.
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.GET_ALL_FEATURE_TOPIC, ServiceUtils.toQuery(params)), null,
                false, ServiceRequest.listOf(TipTopicData.class), handler);
    }
}
