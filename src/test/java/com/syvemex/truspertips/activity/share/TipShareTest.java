/*
 * Opens a tip and its share page against the shared StubServer, using a tall screen qualifier so
 * that every share option is laid out. It fetches the app config and waits until it is stored
 * locally, then builds the tip page, waits for the tip's text, and follows Share into
 * TipShareActivity. There it checks that Facebook asks for a login and opens the Facebook
 * library's activity. Copy must put the tip's web link on the clipboard, show a toast, and raise
 * the tip's share count in the store. open builds whatever activity an intent names, and settle
 * and find are the polling and view-search helpers.
 */
package com.syvemex.truspertips.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A tip's Share, then Facebook (its login page opens), then Copy: the stand-in's share link is copied and the share is reported to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TipShareTest {

    /**
     * Points the app at the shared server before any activity is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void copyTheLink() throws Exception {
        StubServer server = StubServer.shared();
        MuselyHelper.setToken(server.store().tokenFor("ann@example.com"));
        // The config is fetched first, and the loop waits up to 200 rounds until its tryoutEnabled
        // key is stored. Only then is the tip page opened.
        MuselyHelper.fetchAppConfig();
        for (int i = 0; i < 200 && AppConfigDBManager.getManager().getAppConfigForKey("tryoutEnabled") == null; i++) settle();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the tip page for tip 1002 from a bare Activity, which passes itself both as the
        // context and as a later argument.
        IntentManager.Tip.view(from, 1002L, "tips", from, 0, false, null);
        Activity tip = open(shadowOf(from).getNextStartedActivity());
        // The tip's text appearing shows that the tip has loaded, so its share button acts on real
        // data.
        for (int i = 0; i < 200 && find(tip.getWindow().getDecorView(), "Nice trick.") == null; i++) settle();

        tip.findViewById(R.id.share_button).performClick();
        Intent next = shadowOf(tip).getNextStartedActivity();
        assertEquals(TipShareActivity.class.getName(), next.getComponent().getClassName());
        Activity share = open(next);
        // Facebook: once the share link is in, the page asks to log in to Facebook
        View facebook = find(share.getWindow().getDecorView(), "Facebook");
        while (!facebook.isClickable()) facebook = (View) facebook.getParent();
        // The Facebook label is not clickable itself, so the loop above climbs to its clickable
        // parent.
        facebook.performClick();
        // The login question shows up as the latest dialog, only after the share link has arrived.
        for (int i = 0; i < 100 && !asksFacebookLogin(); i++) settle();
        assertTrue(asksFacebookLogin());
        // Yes opens the Facebook library's login page, which the manifest declares
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
        // Yes starts com.facebook.FacebookActivity. Building it is not needed; only its class name
        // is checked.
        assertEquals("com.facebook.FacebookActivity", shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        View copy = find(share.getWindow().getDecorView(), "Copy");
        while (!copy.isClickable()) copy = (View) copy.getParent();
        copy.performClick();
        // Json.num reads the tip's shares with 0 as the default, so the loop waits until the copy
        // has been reported to the store.
        for (int i = 0; i < 100 && Json.num(server.store().tip(1002), "shares", 0) == 0; i++) settle();

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        // The copied text holds the tip's web path for id 1002.
        assertTrue(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).contains("/musely/web/tips/1002"));
        // The count is exactly 1: the Facebook step did not count as a share, and Copy counted
        // once.
        assertEquals(1L, Json.num(server.store().tip(1002), "shares", 0));
        assertEquals("Link copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns false while there is no dialog yet, and also while the latest dialog is another one,
     * such as a progress dialog.
     */
    private static boolean asksFacebookLogin() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && find(dialog.getWindow().getDecorView(), "Would you like to login to FB?") != null;
    }

    /**
     * Builds the activity class named in the intent's component; asSubclass throws if that class
     * is not an Activity.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Lets background requests finish with a real sleep, then runs the main looper's due tasks
     * with its clock 100 ms ahead.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Unlike the other files' helpers, this search neither trims the text nor checks visibility:
     * it returns the first exact match, even a hidden one.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
