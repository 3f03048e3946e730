/*
 * Calls LoginService.login directly, without the screen, and checks the message each server
 * refusal turns into. A wrong password gives 5014 with the incorrect-credentials text. An account
 * not yet verified gives 5012 with text about validating the email address. login waits for its
 * own reply before returning, so the two calls cannot see each other's messages. After both
 * refusals, SystemApi must hold no token.
 */
package com.syvemex.truspertips.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Email login as EmailLoginPopupActivity.loginTeapot runs it: LoginService(handler).login, whose
 * message code and text the screen shows (5000 logs in; 5012 and 5014 open their dialogs).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
        System.setProperty("musely.server", server.root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    /**
     * Message.obtain copies the delivered message, because the looper recycles the original after
     * handleMessage returns and clears its fields.
     */
    private static Message login(String email, String password) throws Exception {
        final Message[] got = new Message[1];
        new LoginService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        }).login(email, password, "p", "");
        // Waits up to 15 s of wall time, idling the main looper every 50 ms so the Handler can
        // receive the reply.
        long end = System.currentTimeMillis() + 15000;
        while (got[0] == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no message for " + email);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    @Test
    public void serverRefusalsBecomeTheMessagesTheScreenShows() throws Exception {
        server.reset();
        // The token is cleared before logging in, so the final token check can only see a value a
        // refusal left behind.
        MuselyHelper.setToken("");
        Message badPassword = login("ann@example.com", "wrong-one");
        assertEquals(5014, badPassword.what);
        assertEquals("The email or password you entered is incorrect.", badPassword.obj);

        // A different account, refused for not being verified rather than for its password, so the
        // second code differs from the first by reason.
        Message notVerified = login("cara@example.com", "amber-leaf-3");
        assertEquals(5012, notVerified.what);
        assertTrue(String.valueOf(notVerified.obj).contains("validate your email address"));
        assertEquals("no refusal may leave a token", "", SystemApi.TOKEN_STR);
    }
}
