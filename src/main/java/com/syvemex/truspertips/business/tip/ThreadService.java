/*
 * Fetches tip lists as ThreadData for two feeds. Video tips reuse the general tip-list endpoint
 * with vo=1 added and convert its answer, which is shaped as messages, with THREADS_OF_TIPS. Top
 * tips request n entries from their own endpoint and parse ThreadData directly.
 */
package com.syvemex.truspertips.business.tip;

import java.util.ArrayList;
import java.util.List;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.manage.tip.TipsManageApi;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.business.manager.ServiceRequest;

/**
 * Tip threads: video tips and top tips.
 */
public class ThreadService {

    private static ThreadService instance;

    public static ThreadService getInstance() {
        synchronized (ThreadService.class) {
            if (instance == null) {
                instance = new ThreadService();
            }
        }
        return instance;
    }

    /**
     * The tip list limited to video tips.
     *
     * @param handler receives a list of ThreadData
     */
    public void getVideoTipsList(String urlParams, HttpResponseHandler handler) {
        // query is applied twice: the caller's urlParams come first and vo=1 last, so "p=2" gives
        // TRUSPER_TIPS_LIST with p=2 and then vo=1.
        String url = ServiceRequest.query(ServiceRequest.query(SystemApi.TRUSPER_TIPS_LIST, urlParams), "vo=1");
        ServiceRequest.request("GET", url, null, false, THREADS_OF_TIPS, handler);
    }

    /**
     * @param count     how many top tips
     * @param urlParams further query parameters, may be null
     * @param handler   receives a list of ThreadData
     */
    public void getTopTipsList(int count, String urlParams, HttpResponseHandler handler) {
        // Here n comes first: a count of 10 with "p=2" gives n=10 and then p=2. count is not
        // range-checked.
        String url = ServiceRequest.query(ServiceRequest.query(SystemApi.TRUSPER_RETRIEVE_TOP_TIPS, "n=" + count), urlParams);
        ServiceRequest.request("GET", url, null, false, ServiceRequest.listOf(ThreadData.class), handler);
    }

    /** The tip list answers its tips as mdl.md messages; each becomes the thread of its message. */
    private static final ServiceRequest.Parser THREADS_OF_TIPS = result -> {
        List<ThreadData> threads = new ArrayList<>();
        for (MessageData tip : TipsManageApi.getManager().parsingTipList(result)) {
            ThreadData thread = new ThreadData();
            thread.setMessageData(tip);
            threads.add(thread);
        }
        return threads;
    };
}
