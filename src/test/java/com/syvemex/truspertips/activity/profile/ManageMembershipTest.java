/*
 * Drives the membership pages through Robolectric against the shared StubServer, with no real
 * device or network. Each test resets the server's store, sets a session token, opens the
 * membership page through IntentManager from a bare Activity, and keeps clicking a button until it
 * starts the next page for a result. The first test makes user 24001 a member and reads the end
 * date. It then cancels through the popup, checks the store's auto-renew flag, and hands the
 * result back so the membership page shows the end. The second test types a shop order code into
 * the sign-up page and expects the invalid-code alert. settle, hasText and clickText are the
 * polling and view-tree helpers both tests share.
 */
package com.syvemex.truspertips.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * A Muse member's membership page (Manage My Membership on the membership page) shows until when it runs and
 * cancels it; the membership page then tells when it ends. No seeded account is a member: the test makes Mia one.
 * A shop order code is no membership code: the sign-up's promo check refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageMembershipTest {

    /**
     * Runs once for the class. It points the app at the shared server's root through the
     * musely.server property before any activity is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void aMemberSeesTheEndDateAndCancels() throws Exception {
        // Resetting first means the edits to user 24001 below start from the store's seeded data,
        // whatever order the tests run in.
        StubServer.shared().reset();
        Map<String, Object> mia = StubServer.shared().store().user(24001);
        mia.put("membership", "NORMAL_MUSE");
        // The membership started ten days ago and runs 355 more days; the 355 is reused for the
        // expected end date further down.
        mia.put("membershipStartDays", -10);
        mia.put("membershipExpireDays", 355);
        mia.put("membershipAutoRenew", true);
        // The pages below send this token with their requests, so the store answers for that
        // account.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("mia@example.com"));
        // the membership page's Manage My Membership
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened from a plain Activity so that its shadow records the started intent; the request
        // code is 0 and the last argument is null.
        IntentManager.CommonFragment.viewMuseMembership(from, 0, null);
        // getNextStartedActivityForResult removes the intent recorded above, and the membership
        // page is built from it.
        Activity membership = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.IntentForResult manage = null;
        // The button only starts the manage page once the page has loaded, so the loop settles and
        // clicks up to 100 times until a started intent appears; if none ever does, manage stays
        // null and building the page fails.
        for (int i = 0; i < 100 && manage == null; i++) {
            settle();
            membership.findViewById(R.id.manage_my_membership).performClick();
            manage = shadowOf(membership).getNextStartedActivityForResult();
        }
        ManagerMembershipActivity page = Robolectric.buildActivity(ManagerMembershipActivity.class, manage.intent).setup().get();
        TextView detail = page.findViewById(R.id.detail_txt);
        // Polls until the detail text turns into the loaded sentence, or 100 rounds pass; the
        // assert below then reports the text that is actually shown.
        for (int i = 0; i < 100 && !detail.getText().toString().startsWith("Your membership"); i++) settle();
        // The membership set above runs for 355 more days
        Date endDate = new Date(System.currentTimeMillis() + 355L * 86400000L);
        // MM/dd/yyyy uses the default locale, which matches the digits-only form the page shows.
        String end = new SimpleDateFormat("MM/dd/yyyy").format(endDate);
        assertEquals("Your membership will be active until " + end, detail.getText().toString());

        page.findViewById(R.id.cancel_membership).performClick();
        // The cancel button opens a PopupWindow, not a dialog, so it is taken from the application
        // shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // clickText clicks every TextView labelled "Cancel membership" in the popup, not just the
        // first one.
        clickText(popup.getContentView(), "Cancel membership");
        // The page finishes only after the cancel request completes, so finishing is the sign that
        // the server has been told.
        for (int i = 0; i < 100 && !page.isFinishing(); i++) settle();
        assertTrue(page.isFinishing());
        // The server side shows the result: the auto-renew flag that was set to true above is now
        // false.
        assertEquals(Boolean.FALSE, StubServer.shared().store().user(24001).get("membershipAutoRenew"));

        // Back on the membership page: no renewal any more, the membership ends
        shadowOf(membership).receiveResult(manage.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Locale.US keeps the MMM month abbreviation in English, for example "Ends Jan 05, 2030"
        // style text.
        String ends = "Ends " + new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(endDate);
        for (int i = 0; i < 100 && !hasText(membership.findViewById(R.id.membership_info), ends); i++) settle();
        assertTrue(hasText(membership.findViewById(R.id.membership_info), ends));
    }

    @Test
    public void aShopOrderCodeIsNoMembershipPromoCode() throws Exception {
        // Reset again, so this test never sees a membership set by the other test.
        StubServer.shared().reset();
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // the membership page's Start my free trial opens the sign-up
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.CommonFragment.viewMuseMembership(from, 0, null);
        Activity membership = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.IntentForResult signUp = null;
        for (int i = 0; i < 100 && signUp == null; i++) {
            settle();
            // R.id.button is the membership page's free-trial button; as above, it is clicked
            // after each settle until it starts the sign-up for a result.
            membership.findViewById(R.id.button).performClick();
            signUp = shadowOf(membership).getNextStartedActivityForResult();
        }
        Activity page = Robolectric.buildActivity(MuseMemberShipSignupActivity.class, signUp.intent).setup().get();
        // The shop's order code GLOW10 is not valid here, and no free one-year membership is offered
        ((EditText) page.findViewById(R.id.promo_code_text)).setText("GLOW10");
        page.findViewById(R.id.promo_code_apply).performClick();
        // (the check's progress dialog shows first)
        Dialog alert = null;
        // A progress dialog is the latest dialog first. Polling continues until the latest dialog
        // holds the alert text, and the null check guards the rounds before any dialog exists.
        for (int i = 0; i < 100 && (alert == null || !hasText(alert.getWindow().getDecorView(), "This promo code is not valid.")); i++) {
            settle();
            alert = ShadowDialog.getLatestDialog();
        }
        assertTrue(hasText(alert.getWindow().getDecorView(), "This promo code is not valid."));
        // The free one-year offer must not be on the sign-up page after the code is refused.
        assertFalse(hasText(page.getWindow().getDecorView(), "Start my free one-year membership"));
    }

    /**
     * The real sleep gives background threads time to get the StubServer's answer. idleFor then
     * runs the main looper's tasks and moves its paused clock 100 ms ahead, so posted and delayed
     * callbacks fire.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A depth-first search of the view tree that compares the exact text with contentEquals,
     * without trimming. Hidden views count, and any view that is neither a TextView nor a
     * ViewGroup yields false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Unlike hasText, this does not stop at the first match: every TextView with the exact text is
     * clicked, visible or not.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
