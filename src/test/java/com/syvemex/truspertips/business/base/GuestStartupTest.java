package com.syvemex.truspertips.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Launch and guest session (issue 13): the guest login and the start-up data against the
 * stand-in server, stored where the app reads them.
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

    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void guestLoginThenInitStoresTokenAndStartupData() throws Exception {
        server.reset();
        MuselyHelper.setToken("");
        final String[] guestToken = new String[1];
        // The steps of LaunchActivity.getNewGuestToken: the token becomes the session token and the
        // stored guest token.
        LoginService.getInstance().loginAsGuest(null, new BasicUIHttpResponseHandler(ChajiApplication.getInstance(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object entity) {
                if (entity instanceof String && !TextUtils.isEmpty((String) entity)) {
                    MuselyHelper.setToken((String) entity);
                    TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).setGuestToken((String) entity);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object entity) {
                guestToken[0] = String.valueOf(entity);
            }
        });
        waitFor("guest login", () -> guestToken[0] != null);

        String token = guestToken[0];
        assertTrue("no token: " + token, token.startsWith("tp-"));
        assertEquals(token, SystemApi.TOKEN_STR);
        assertEquals(token, TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getGuestToken());
        Long guestId = server.store().userIdForToken(token);
        assertNotNull("the server knows no such session", guestId);
        assertEquals(Boolean.TRUE, server.store().user(guestId).get("guest"));

        final List<Integer> whats = new ArrayList<>();
        InitializationService.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
            }
        });
        try {
            MuselyHelper.fetchAppConfig();
            waitFor("init data", () -> !whats.isEmpty());
        } finally {
            InitializationService.getInstance().setHandler(null);
        }
        assertEquals(Integer.valueOf(5000), whats.get(0));
        assertTrue(server.store().received("GET", "/tp/r1/a/mfe/ca/id"));

        // App config, topics (two levels, flattened) and the guest's own user row, as stored.
        assertEquals("0", AppConfigDBManager.getManager().getAppConfigForKey("shouldReportPushable").getValue());
        // The hot-topics bar reads the hot roots (type 0) and the children of each.
        TopicDBManager topics = new TopicDBManager(ChajiApplication.getInstance());
        List<Integer> hot = new ArrayList<>();
        for (TopicModel topic : topics.getParentTopic(1, 0)) {
            hot.add(topic.getTopicID());
        }
        assertEquals(Arrays.asList(1, 2), hot);
        List<Integer> children = new ArrayList<>();
        for (TopicModel topic : topics.getParentTopic(0, 1)) {
            children.add(topic.getTopicID());
        }
        assertTrue("children of Skincare: " + children, children.containsAll(Arrays.asList(11, 12)));
        // The init request carried the guest token: the user data stored is the guest's.
        assertEquals(guestId.longValue(), TrusperUtils.getUserInfo(ChajiApplication.getInstance()).getId());
    }

    @Test
    public void initWithStaleTokenClearsItAndRetriesOnceWithoutToken() throws Exception {
        server.reset();
        MuselyHelper.setToken("tp-stale-token");
        final List<Integer> whats = new ArrayList<>();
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
        for (String line : server.store().requests()) {
            if (line.contains("/tp/r1/a/mfe/ca/id")) initRequests++;
        }
        assertEquals("one refused request, one retry", 2, initRequests);
    }
}
