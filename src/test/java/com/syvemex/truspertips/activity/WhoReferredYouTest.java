/*
 * Covers the referral flows against the shared stub server. After sign-up, the who-referred-you
 * page looks up a typed code, shows whom it belongs to, records the link on the server and starts
 * the main page. The referrals page reached through IntentManager shows the user's own code. A
 * referral link given to the launcher while signed out reaches the invite page with the code as an
 * extra. Pages are mostly built directly with Robolectric and polled by idling the main looper;
 * the link test goes through AccountSteps.
 */
package com.syvemex.truspertips.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * After sign-up, "Who referred you?" looks up the code typed, shows its owner, links her as
 * the referrer and goes on to the main page; the referrals page shows the user's Muse code; a referral link opened
 * before login goes from the launcher to the invite page, which names the referrer.
 */
@RunWith(RobolectricTestRunner.class)
public class WhoReferredYouTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Points the app's client at the shared stub server once, before any page of this class is
        // built.
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void aReferralCodeIsLookedUpAndLinked() throws Exception {
        // Sets the account's token directly, as if sign-up had just finished.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // As the sign-up page opens it for a new user
        WhoReferredYouActivity page = Robolectric.buildActivity(WhoReferredYouActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WhoReferredYouActivity.class)).setup().get();
        ((EditText) page.findViewById(R.id.referral_code)).setText("miapark15");
        // Next starts the lookup; the page starts the main page only after the server answers,
        // hence the polling loop below.
        page.findViewById(R.id.next).performClick();
        Intent main = null;
        // Up to 100 rounds, each a 50 ms sleep plus 100 ms of looper time, stopping at the first
        // started activity.
        for (int i = 0; i < 100 && main == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main = shadowOf(page).getNextStartedActivity();
        }
        // Checked after the wait, because the referrer line is filled from the lookup's answer.
        assertEquals("Mia Park referred you to TrusperTips!", ((TextView) page.findViewById(R.id.referrer)).getText().toString());
        assertNotNull("the main page opens", main);
        // The page must finish itself once it hands over to the main page.
        assertTrue(page.isFinishing());
        // The server's record for user 101 must now hold the referrer's id under referredBy.
        assertEquals(24001L, StubServer.shared().store().user(101).get("referredBy"));
    }

    /** The referrals page shows the user's own Muse code (the shop answers one PromoCode, which the page takes). */
    @Test
    public void theReferralsPageShowsTheMuseCode() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Page.go2MuselyReferralsPage(from, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity class is read from the intent, so the test follows whichever referrals page
        // IntentManager opens.
        Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Polls until the code's text appears, since the page loads it from the server after
            // it starts.
            shown = hasText(page.getWindow().getDecorView(), "ANNLEE10");
        }
        assertTrue("the Muse code ANNLEE10 is shown", shown);
    }

    @Test
    public void aReferralLinkBeforeLoginOpensTheInvitePage() throws Exception {
        MuselyHelper.setToken("");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tipsapp.example/open?referral_code=miapark15"));
        AccountSteps.start(view.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName()));
        Intent page = AccountSteps.nextIntent(10);
        // Skips the launcher's other intents until one targets the invite page; a null queue ends
        // the loop and fails the assertion below.
        while (page != null && !page.getComponent().getClassName().equals(ReferralNewUserActivity.class.getName())) {
            page = AccountSteps.nextIntent(3);
        }
        assertNotNull("the invite page opens", page);
        // The code from the link's referral_code parameter must travel to the invite page as the
        // referralCode extra.
        assertEquals("miapark15", page.getStringExtra("referralCode"));
        View root = AccountSteps.start(page).getWindow().getDecorView();
        // The text must match exactly, line break included; contentEquals compares the characters
        // of the shown CharSequence whatever its type.
        assertTrue(AccountSteps.await(5, () -> hasText(root, "Mia Park invited you\nto musely!")));
    }

    /**
     * A view that is not VISIBLE returns false without its children being searched.
     */
    private static boolean hasText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
