/*
 * Exercises both request stacks against the StubServer, each with a valid and an unknown token.
 * The older path goes through UserSafetyService and LoginService with a Handler or a Recorder. The
 * Retrofit path goes through UserSafetyService.getInstance().profile and through ApiFactory's
 * UserApiService wrapped in BasicHttpResultResponseCallback. Recorder is the shared sink:
 * onSucceed collects entities, onFailed keeps the result code, and onFinish sets the flag that
 * waitFor polls. Each test resets the store and sets the global token through MuselyHelper before
 * it calls.
 */
package com.syvemex.truspertips.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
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
 * The two request paths against the stand-in server on loopback: the older HttpHelper
 * path with Handler messages and BasicHttpResponseHandler, and the Retrofit path through
 * ApiFactory, UserApiService and BasicHttpResultResponseCallback; each with a refused token.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
        System.setProperty("musely.server", server.root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    /**
     * Runs the condition, idles the main looper between checks with 50 ms real sleeps, and fails
     * with the label after 15 s of wall time.
     */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records onSucceed / onFailed results, as the screens' handlers receive them. */
    static class Recorder extends BasicHttpResponseHandler {
        /**
         * Every success entity in arrival order. An empty list means onSucceed never ran.
         */
        final List<Object> data = new ArrayList<>();
        /**
         * Null until onFailed runs, and it stays null if onFailed gets a null result.
         */
        Integer failedCode;
        /**
         * waitFor polls this flag rather than data or failedCode, so success and failure both end
         * the wait.
         */
        boolean finished;

        Recorder() {
            // The base class gets a main-looper Handler, and waitFor idles that looper each round.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onSucceed(HttpResponseResult result, Object entity) {
            data.add(entity);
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

    @Test
    public void olderPathReadsProfileAndReportsRefusedToken() throws Exception {
        server.reset();
        MuselyHelper.setToken("tp-seed-ann");
        final List<Message> messages = new ArrayList<>();
        UserSafetyService service = new UserSafetyService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
        service.profile();
        waitFor("profile", () -> !messages.isEmpty());
        // The message's obj is the raw reply, which must contain the ud object. The service parses
        // that reply into userData, giving the first name and user id 101.
        assertEquals(5000, messages.get(0).what);
        assertTrue(String.valueOf(messages.get(0).obj).contains("\"ud\""));
        assertEquals("Ann", service.userData.getFirstName());
        assertEquals(101, service.userData.getUserId());

        // With an unknown token, the guest check must end through onFailed with 401 and no success
        // entity.
        MuselyHelper.setToken("tp-no-such-token");
        final Recorder recorder = new Recorder();
        LoginService.getInstance().checkGuestUser(recorder);
        waitFor("guest check", () -> recorder.finished);
        assertEquals(Integer.valueOf(401), recorder.failedCode);
        assertTrue(recorder.data.isEmpty());
    }

    @Test
    public void retrofitPathReadsProfileAndReportsRefusedToken() throws Exception {
        server.reset();
        MuselyHelper.setToken("tp-seed-ann");
        final Recorder ok = new Recorder();
        UserSafetyService.getInstance().profile(ok);
        waitFor("profile", () -> ok.finished);
        // The failure code goes into the message, so a failed call reports why instead of a bare
        // null mismatch.
        assertNull("failed with " + ok.failedCode, ok.failedCode);
        // On this path the entity arrives already parsed as UserData, not as a JSON string.
        UserData user = (UserData) ok.data.get(0);
        assertEquals("Ann", user.getFirstName());
        assertEquals("ann@example.com", user.getEmail());

        MuselyHelper.setToken("tp-no-such-token");
        final Recorder refused = new Recorder();
        UserSafetyService.getInstance().profile(refused);
        waitFor("refused profile", () -> refused.finished);
        assertNotNull(refused.failedCode);
        assertEquals(401, refused.failedCode.intValue());
        assertTrue(refused.data.isEmpty());
    }

    @Test
    public void retrofitNoContentReplyCountsAsSuccess() throws Exception {
        server.reset();
        MuselyHelper.setToken("tp-seed-ann");
        // The seeded notation is present before the call, so its absence afterwards comes from the
        // delete.
        assertEquals("1", server.store().notationsOf(101).get("welcome-seen"));
        final Recorder deleted = new Recorder();
        // As the Rx screens drop a notation: a DELETE answered 204 without a body.
        ApiFactory.getTeapotApi(UserApiService.class).deleteNotation("welcome-seen")
                .enqueue(new BasicHttpResultResponseCallback(deleted));
        // A 204 reply has no body, yet success is expected: onSucceed runs exactly once and
        // onFailed never does. The one entry in data may itself be null.
        waitFor("notation delete", () -> deleted.finished);
        assertNull("failed with " + deleted.failedCode, deleted.failedCode);
        assertEquals(1, deleted.data.size());
        assertNull(server.store().notationsOf(101).get("welcome-seen"));
    }
}
