/*
 * Covers what InitializationService does when the StubServer refuses an init request. A stale
 * token is set, getInitData is called, and a main-looper Handler records each message's what.
 * After the first message arrives, four things must hold: that message's code is 5000, SystemApi
 * keeps the refused token while holding an empty one, init data with an app config is stored, and
 * the store logged exactly two init requests.
 */
package com.syvemex.truspertips.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Start-up data: an init request refused for a stale token is sent once more without it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestStartupTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
        System.setProperty("musely.server", server.root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    /**
     * Runs the condition, then all pending main-looper tasks, so Handler messages get delivered
     * between checks, with 50 ms real sleeps. It fails with the label after 15 s of wall time.
     */
    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void initWithStaleTokenClearsItAndRetriesOnceWithoutToken() throws Exception {
        // The store is reset first, because the request count below must not include init requests
        // from earlier tests.
        server.reset();
        MuselyHelper.setToken("tp-stale-token");
        final List<Integer> whats = new ArrayList<>();
        // Only each message's what is kept, and only the first entry is checked.
        InitializationService service = new InitializationService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
            }
        });
        service.getInitData(new java.util.HashMap<String, String>());
        waitFor("init data after the retry", () -> !whats.isEmpty());

        assertEquals(Integer.valueOf(5000), whats.get(0));
        assertEquals("tp-stale-token", SystemApi.lastInvalidToken);
        assertEquals("", SystemApi.TOKEN_STR);
        assertNotNull(service.initializationData);
        assertFalse(TextUtils.isEmpty(service.initializationData.getAppConifg()));
        int initRequests = 0;
        // Counts every logged request line that mentions the init path. The refused request and
        // the single retry without a token make 2, so a third line means the retry was repeated.
        for (String line : server.store().requests()) {
            if (line.contains("/tp/r1/a/mfe/ca/id")) initRequests++;
        }
        assertEquals("one refused request, one retry", 2, initRequests);
    }
}
