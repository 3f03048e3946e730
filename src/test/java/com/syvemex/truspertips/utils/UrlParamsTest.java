package com.syvemex.truspertips.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.helpout.HelpOutService;
import com.syvemex.truspertips.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The URL helpers give what their first-commit callers join: generateUrlParamFromMap without a
 * prefix for callers that add their own "?" (the user's own tips), getHttpData with a leading
 * "&" for callers that append it after a query of their own (a post's thread, "th?alt=json").
 */
@RunWith(RobolectricTestRunner.class)
public class UrlParamsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
        System.setProperty("musely.server", server.root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    static class Recorder extends BasicHttpResponseHandler {
        Integer failedCode;
        boolean finished;

        Recorder() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onFailed(HttpResponseResult result, Object entity) {
            failedCode = result == null ? null : result.getResultCode();
        }

        @Override
        public void onFinish(HttpResponseResult result, Object entity) {
            finished = true;
        }
    }

    private static void waitFor(Recorder recorder) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!recorder.finished) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply");
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String lastRequest(String part) {
        List<String> requests = server.store().requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).contains(part)) return requests.get(i);
        }
        return null;
    }

    @Test
    public void queriesReachTheServerAsTheirCallersJoinThem() throws Exception {
        server.reset();
        MuselyHelper.setToken(server.store().tokenFor("ann@example.com"));

        // As the "my tips" page asks for the user's own tips: the tips API adds the "?" itself.
        Map<String, String> mine = new LinkedHashMap<>();
        mine.put("fv", "p");
        Recorder tips = new Recorder();
        TipsService.getInstance().getMyCreatedTipList(mine, tips);
        waitFor(tips);
        assertNull("failed with " + tips.failedCode, tips.failedCode);
        String tipsRequest = lastRequest("/tp/r1/a/vmp/t?");
        assertTrue(tipsRequest, tipsRequest.matches("GET /musely/teapot/tp/r1/a/vmp/t\\?[^?]*\\bfv=p\\b[^?]*"));

        // As a post page reads its thread: the parameters follow the path's own "?alt=json".
        Map<String, String> thread = new LinkedHashMap<>();
        thread.put("k", "i");
        thread.put("n", "10");
        Recorder post = new Recorder();
        HelpOutService.getInstance().getHelpOutDetail(thread, 7001, post);
        waitFor(post);
        assertNull("failed with " + post.failedCode, post.failedCode);
        assertEquals("GET /musely/teapot/tp/r1/a/vtr/t/7001/th?alt=json&k=i&n=10", lastRequest("/vtr/t/7001/th"));
    }
}
