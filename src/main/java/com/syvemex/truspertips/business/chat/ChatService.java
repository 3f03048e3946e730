/*
 * Searches chat messages off the calling thread. params are joined into a query string and sent to
 * SEARCH_CHAT through ServiceRequest.execute, and the body's array is parsed into MessageData
 * beans. The outcome is posted to the Handler given at construction.
 */
package com.syvemex.truspertips.business.chat;

import android.os.Handler;
import android.os.Message;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.manager.Thread;

import java.util.Map;

/**
 * Chat search; posts 5000 with a list of MessageData, or 5001, to the Handler.
 */
public class ChatService {

    private Handler handler;

    public ChatService(Handler handler) {
        this.handler = handler;
    }

    /**
     * @param params fmt, n, q (already escaped), s
     */
    public void searchChat(final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Keys and values are joined as they are, e.g. {n=20, q=tea} gives "n=20&q=tea" in
                // the map's iteration order. Nothing is escaped here.
                StringBuilder query = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (query.length() > 0) {
                            query.append('&');
                        }
                        query.append(entry.getKey()).append('=').append(entry.getValue());
                    }
                }
                // An empty or null map leaves the endpoint without a query string.
                HttpResponseResult result = ServiceRequest.execute("GET",
                        ServiceRequest.query(SystemApi.SEARCH_CHAT, query.toString()), null, false);
                Object data = null;
                int what = ServiceRequest.MSG_FAILED;
                if (ServiceRequest.isSuccess(result)) {
                    try {
                        // An empty body gives an empty list, which still counts as success.
                        data = ServiceRequest.listOf(MessageData.class).parse(result);
                        what = ServiceRequest.MSG_SUCCESS;
                    } catch (Exception e) {
                        // A parse error is reported as 5001 with a null obj.
                        data = null;
                    }
                }
                if (handler != null) {
                    Message msg = handler.obtainMessage(what);
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
