/*
 * Builds EmailLoginPopupActivity directly with the "popup" extra and drives its email and password
 * fields and buttons. Requests are counted by matching the shared stub server's request log
 * against path patterns. A test proves nothing was sent by comparing counts before and after, and
 * proves a send by waiting for the count to grow. Dialog text is read from the latest shown
 * dialog's common_dialog_content view. setUp clears the static token before each test, because
 * every test in the JVM shares it.
 */
package com.syvemex.truspertips.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The email login page and the reset-password page it opens: "Forgot password"
 * hands the typed email to ResetPasswordActivity, which shows it; the login button checks the
 * email and password before any request goes out; an account without a password is offered the
 * reset email.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFromLoginTest {

    private static StubServer server;
    /**
     * Set fresh for each test in setUp.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
        System.setProperty("musely.server", server.root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Signed out: a signed-in user's login page closes itself on resume.
        MuselyHelper.setToken("");
    }

    /**
     * setup() runs the page through resume, so the signed-out state from setUp must already be in
     * place when this is called.
     */
    private EmailLoginPopupActivity startLogin() {
        Intent intent = new Intent(app, EmailLoginPopupActivity.class).putExtra("popup", true);
        return Robolectric.buildActivity(EmailLoginPopupActivity.class, intent).setup().get();
    }

    @Test
    public void forgotPasswordOpensResetPageWithTypedEmail() throws Exception {
        EmailLoginPopupActivity login = startLogin();
        ((EditText) login.findViewById(R.id.edit_email)).setText("  ann@example.com ");
        login.findViewById(R.id.forgot_password).performClick();

        // Activity starts are read from the application's shadow, which records starts app-wide.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("forgot password started nothing", started);
        assertEquals(ResetPasswordActivity.class.getName(), started.getComponent().getClassName());
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started).setup().get();

        EditText email = reset.findViewById(R.id.reset_password_email);
        assertEquals("ann@example.com", email.getText().toString());
        // The send button follows the email field as it changes: on for a full address, and off
        // once the field becomes "ann@".
        assertTrue("send is off for a valid email", reset.findViewById(R.id.reset_password_send).isEnabled());
        email.setText("ann@");
        assertFalse("send is on for an invalid email", reset.findViewById(R.id.reset_password_send).isEnabled());
    }

    @Test
    public void loginChecksInputBeforeSending() throws Exception {
        EmailLoginPopupActivity login = startLogin();
        EditText email = login.findViewById(R.id.edit_email);
        EditText password = login.findViewById(R.id.edit_password);
        TextView button = login.findViewById(R.id.btn_login);
        // This is a baseline, because the shared server is not reset here and earlier requests
        // stay in its log.
        long before = loginRequests();

        // Empty email: the button is off.
        email.setText("");
        password.setText("rose-petal-1");
        assertFalse(button.isEnabled());

        // Bad email: an error, no request.
        email.setText("ann.example.com");
        // The button is on once both fields hold text, even for an address without @; the format
        // is judged only on click.
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals("Invalid email.", latestDialogText());

        // Blank password sent with the keyboard's Done key: an error, no request.
        email.setText("ann@example.com");
        password.setText("   ");
        // A password of only spaces leaves the button off, as an empty one does.
        assertFalse(button.isEnabled());
        // The Done key bypasses the disabled button and reaches the same check, which shows its
        // own error.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Password is empty.", latestDialogText());

        // Gives any stray background request time to reach the server before the recount.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("login requests were sent", before, loginRequests());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void passwordlessAccountIsOfferedTheResetEmail() throws Exception {
        EmailLoginPopupActivity login = startLogin();
        EditText email = login.findViewById(R.id.edit_email);
        EditText password = login.findViewById(R.id.edit_password);

        // Account without a password (499): the dialog offers to set one up, which asks for the reset email.
        email.setText("dee@example.com");
        password.setText("any-pass-9");
        login.findViewById(R.id.btn_login).performClick();
        Dialog dialog = awaitAlert();
        assertTrue(((TextView) dialog.findViewById(R.id.common_dialog_content)).getText().toString()
                .startsWith("An account already exists for this email."));
        TextView option = dialog.findViewById(R.id.common_dialog_option);
        assertEquals("Request to Setup New Password", option.getText().toString());
        long before = resetRequests();
        option.performClick();
        assertFalse(dialog.isShowing());
        // Polls up to 60 times at 50 ms, about 3 s, for the count to rise. It does not pump the
        // looper, so it relies on the request being sent off the main thread.
        for (int i = 0; i < 60 && resetRequests() == before; i++) {
            Thread.sleep(50);
        }
        assertEquals("no reset request", before + 1, resetRequests());
    }

    /** Waits for the login answer: a shown CommonAlertDialog (the progress dialog is not one). */
    private static Dialog awaitAlert() throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s. Each round pumps the main looper so that posted
        // replies can show their dialog.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof CommonAlertDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no answer dialog; latest " + ShadowDialog.getLatestDialog());
    }

    /** Email logins the server got: POST .../tp/r1/a/s (the guest login is a/s/g). */
    private static long loginRequests() {
        // The match covers the whole line: "POST ", any non-space prefix, then exactly /tp/r1/a/s.
        // So .../a/s/g and .../a/s/rpr do not count.
        return server.store().requests().stream().filter(l -> l.matches("POST \\S*/tp/r1/a/s")).count();
    }

    private static long resetRequests() {
        // Same pattern, but the path must end in /a/s/rpr.
        return server.store().requests().stream().filter(l -> l.matches("POST \\S*/tp/r1/a/s/rpr")).count();
    }

    private static String latestDialogText() {
        // Runs the main looper first, so a dialog posted by the click is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.common_dialog_content)).getText().toString();
        // The dialog is dismissed after reading, so a later call fails on isShowing unless a newer
        // dialog has appeared.
        dialog.dismiss();
        return text;
    }
}
