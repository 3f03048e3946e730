/*
 * Runs two sign-ups through real activities under Robolectric. Both start from the app's launch
 * Intent and follow each started Intent through AccountSteps until the email login page appears.
 * Each run reads the code the stub server recorded in its "verificationCodes" object, first types
 * a different code to show it is refused, then types the right one. Results that the system would
 * pass between activities are handed back by hand with receiveResult, in reverse order of
 * starting. Each run ends on the main page and checks the user record the server stored.
 */
package com.syvemex.truspertips.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CompleteUserInfoActivity;
import com.syvemex.truspertips.activity.ENurseRXMainActivity;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Sign-up: from the launcher's login page, with an email ("Sign Up", the form, the emailed code on the
 * verification page) or a mobile number (the texted code, then a name); the stand-in creates the user and the new
 * user reaches the main page signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest {

    /**
     * Set once per class from AccountSteps.server(); both tests read its store.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSteps.server();
    }

    @Before
    public void signedOut() {
        // Tests of one class share the app's static session.
        MuselyHelper.setToken("");
    }

    @Test
    public void newEmailSignsUpWithTheEmailedCode() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity page = AccountSteps.start(launch);
        // Follows started Intents one at a time, each waited for with a limit of 20, until the
        // page built is the email login page.
        while (!(page instanceof EmailLoginPopupActivity)) {
            page = AccountSteps.start(AccountSteps.nextIntent(20));
        }
        page.findViewById(R.id.btn_sign_up).performClick();
        Activity signUp = AccountSteps.start(AccountSteps.nextIntent(5));
        AccountSteps.settle(2);
        ((EditText) signUp.findViewById(R.id.editFirstName)).setText("Nia");
        ((EditText) signUp.findViewById(R.id.editLastName)).setText("Shaw");
        ((EditText) signUp.findViewById(R.id.editEmail)).setText("nia@example.com");
        ((EditText) signUp.findViewById(R.id.editPassword)).setText("sea-glass-7");
        ((EditText) signUp.findViewById(R.id.editPassword2)).setText("sea-glass-7");
        signUp.findViewById(R.id.button).performClick();
        // The verification page is asked for a result (request 1000) once the email is found free.
        ShadowActivity.IntentForResult verifyIntent = null;
        // Polls up to 10 settles and skips any started-for-result Intent whose request code is not
        // 1000. If none arrives, verifyIntent is null or carries another code when used below.
        for (int i = 0; i < 10 && (verifyIntent == null || verifyIntent.requestCode != 1000); i++) {
            AccountSteps.settle(1);
            verifyIntent = shadowOf(signUp).getNextStartedActivityForResult();
        }
        Activity verify = AccountSteps.start(verifyIntent.intent);

        // The page sends the code on entry; the stand-in keeps what it mailed.
        Map<String, Object> codes = server.store().object("verificationCodes");
        // Polls with a limit of 10 for an entry keyed by the typed email.
        assertTrue("no code sent", AccountSteps.await(10, () -> codes.get("nia@example.com") != null));
        String code = String.valueOf(codes.get("nia@example.com"));
        ((EditText) verify.findViewById(R.id.code)).setText(code.equals("111111") ? "222222" : "111111");
        verify.findViewById(R.id.verify).performClick();
        // A disabled verify button is taken as the sign the wrong-code request was handled. The
        // wait's result is not asserted; the next line checks that no user was created.
        AccountSteps.await(10, () -> !verify.findViewById(R.id.verify).isEnabled());
        assertEquals("a wrong code was taken", null, server.store().userByEmail("nia@example.com"));

        ((EditText) verify.findViewById(R.id.code)).setText(code);
        verify.findViewById(R.id.verify).performClick();
        // The verification page finishing means the code was accepted. Its result code and Intent
        // are then passed to the sign-up page as the answer to request 1000.
        assertTrue("not verified", AccountSteps.await(10, verify::isFinishing));
        shadowOf(signUp).receiveResult(verifyIntent.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        Intent main = AccountSteps.nextIntent(10);
        assertNotNull("no main page", main);
        assertEquals(ENurseRXMainActivity.class.getName(), main.getComponent().getClassName());
        Map<String, Object> user = server.store().userByEmail("nia@example.com");
        assertEquals("Nia", user.get("firstName"));
        // The store keeps the password as it was typed.
        assertEquals("sea-glass-7", user.get("password"));
    }

    @Test
    public void newMobileNumberSignsUpWithTheTextedCode() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity page = AccountSteps.start(launch);
        while (!(page instanceof EmailLoginPopupActivity)) {
            page = AccountSteps.start(AccountSteps.nextIntent(20));
        }
        page.findViewById(R.id.login_with_mobile).performClick();
        Activity mobile = AccountSteps.start(AccountSteps.nextIntent(5));
        ((EditText) mobile.findViewById(R.id.editMobile)).setText("5550104477");
        // Continue shows a confirm dialog, and its yes button starts the verification page for a
        // result.
        mobile.findViewById(R.id.btnContinue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_yes).performClick();
        ShadowActivity.IntentForResult verifyIntent = shadowOf(mobile).getNextStartedActivityForResult();
        Activity verify = AccountSteps.start(verifyIntent.intent);

        // The page texts a code on entry; the stand-in keeps what it sent.
        Map<String, Object> codes = server.store().object("verificationCodes");
        // In this flow, codes are keyed by "1" followed by the typed number: 5550104477 becomes
        // 15550104477.
        assertTrue("no code sent", AccountSteps.await(10, () -> codes.get("15550104477") != null));
        String code = String.valueOf(codes.get("15550104477"));
        ((EditText) verify.findViewById(R.id.editCode)).setText(code.equals("1111") ? "2222" : "1111");
        // The wrong code is chosen as in the email test, but with four digits: 2222 if the real
        // code is 1111, otherwise 1111.
        verify.findViewById(R.id.btnVerify).performClick();
        // The refusal counts only if some shown dialog has content text exactly "Incorrect! Check
        // again". Every shown dialog is searched, not just the latest.
        assertTrue("a wrong code was taken", AccountSteps.await(10, () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.findViewById(R.id.common_dialog_content) != null && "Incorrect! Check again".equals(
                        String.valueOf(((TextView) d.findViewById(R.id.common_dialog_content)).getText())))));

        // The right code on a new number asks for a name, then signs up with the same code.
        ((EditText) verify.findViewById(R.id.editCode)).setText(code);
        verify.findViewById(R.id.btnVerify).performClick();
        ShadowActivity.IntentForResult completeIntent = null;
        // Polls up to 10 settles for the request-code-1 start of the name page, skipping any other
        // started-for-result Intent.
        for (int i = 0; i < 10 && (completeIntent == null || completeIntent.requestCode != 1); i++) {
            AccountSteps.settle(1);
            completeIntent = shadowOf(verify).getNextStartedActivityForResult();
        }
        assertEquals(CompleteUserInfoActivity.class.getName(), completeIntent.intent.getComponent().getClassName());
        Activity complete = AccountSteps.start(completeIntent.intent);
        ((EditText) complete.findViewById(R.id.editFirstName)).setText("Rae");
        ((EditText) complete.findViewById(R.id.editLastName)).setText("Lind");
        // One gender of the two: the later pick stands
        complete.findViewById(R.id.edit_prof_male).performClick();
        complete.findViewById(R.id.edit_prof_female).performClick();
        complete.findViewById(R.id.btnLogin).performClick();
        // Submitting the name asks for confirmation, and the sign-up goes out after yes.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_yes).performClick();
        assertTrue("not signed up", AccountSteps.await(10, complete::isFinishing));
        // Results go back in reverse order of starting: the name page to verification, which must
        // then be finishing, and then verification to the mobile page.
        shadowOf(verify).receiveResult(completeIntent.intent, shadowOf(complete).getResultCode(), shadowOf(complete).getResultIntent());
        assertTrue(verify.isFinishing());
        shadowOf(mobile).receiveResult(verifyIntent.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        // After a mobile sign-up, one more page comes before the main page, and its skip button
        // moves on.
        Activity referred = AccountSteps.start(AccountSteps.nextIntent(5));
        referred.findViewById(R.id.skip).performClick();
        Intent main = AccountSteps.nextIntent(10);
        assertEquals(ENurseRXMainActivity.class.getName(), main.getComponent().getClassName());
        // The user is looked up by the token the app now holds in SystemApi.TOKEN_STR, which ties
        // the stored record to this session.
        Map<String, Object> user = server.store().user(server.store().userIdForToken(SystemApi.TOKEN_STR));
        assertEquals("15550104477", user.get("mobile"));
        assertEquals("Rae", user.get("firstName"));
        // The store holds gender as a Long, so the expected value is 0L rather than the int 0,
        // which would not be equal to it.
        assertEquals(0L, user.get("gender"));
        assertEquals(true, user.get("verified"));
    }
}
