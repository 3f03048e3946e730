/*
 * Exercises the main page under Robolectric after signing in through AccountSteps. It switches
 * bottom tabs by clicking their labels, follows the drawer's upkeep page to a tip, opens a cart
 * link through the launcher, and feeds the Firebase messaging service a new token and a data
 * message. Views are found by their text with find, which climbs to the nearest clickable ancestor
 * so a click lands where a user's tap would. AccountSteps.nextIntent is drained to skip pages the
 * main page starts on its own. The shared stub server is started once in startServer; it records
 * push tokens and serves the tips and cards that the assertions look for.
 */
package com.syvemex.truspertips.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.FaceRXShopTabFragment;
import com.syvemex.truspertips.fragment.enurse2.ENurse2TabFragment;
import com.syvemex.truspertips.receiver.CustomFirebaseMessagingService;
import com.syvemex.truspertips.receiver.GcmIntentService;
import com.syvemex.truspertips.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * The main page: the eNurse tab still lists its cards after another tab was shown, and Firebase starts
 * from the app's resources so that the messaging service's push token reaches the server; a push message
 * shows a notification whose tap opens its page; the drawer's Musely Upkeep page opens the tips it names.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /**
     * Kept for the whole class so tests can read what the server stored, such as push tokens.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSteps.server();
    }

    @Test
    public void eNurseTabKeepsItsListAfterAnotherTab() throws Exception {
        FragmentActivity main = (FragmentActivity) AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        // find returns the label's clickable ancestor; if no shown view has this exact label it
        // returns null and the click throws.
        find(main.getWindow().getDecorView(), "Social").performClick();
        // Lets the tab switch and its fragment transactions run before the next click.
        AccountSteps.settle(2);
        find(main.getWindow().getDecorView(), "eNurse").performClick();
        AccountSteps.settle(2);

        RecyclerView list = null;
        // Only a visible ENurse2TabFragment counts; if more than one were visible, the last one in
        // the manager's list would decide the list.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ENurse2TabFragment && fragment.isVisible()) {
                list = findList(fragment.getView());
            }
        }
        assertNotNull("no eNurse tab shown", list);
        // Being attached to the window rules out a RecyclerView that is still held in a view tree
        // detached when the other tab was shown.
        assertTrue("the shown list is not the tab's", list.isAttachedToWindow());
        assertNotNull("the shown list has no adapter", list.getAdapter());
        // At least one card must have arrived from the server and reached the adapter.
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void upkeepPageLearnMoreOpensItsTip() throws Exception {
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        // The loop body is empty: with a wait of 0 this only discards intents already queued, so
        // the nextIntent calls after the clicks see only what those clicks started.
        while (AccountSteps.nextIntent(0) != null) {
            // drop what the page started on its own
        }
        // The drawer's Musely Upkeep, then its first "Learn More"
        main.findViewById(R.id.musely_upkeep).performClick();
        // Only the very next intent is built, so the click must start the upkeep page before
        // anything else.
        Activity upkeep = AccountSteps.start(AccountSteps.nextIntent(5));
        upkeep.findViewById(R.id.level_1_more_1).performClick();
        Activity tip = AccountSteps.start(AccountSteps.nextIntent(5));
        // Polls because the tip's text arrives from the server after the page itself is up.
        assertTrue("the tip did not open", AccountSteps.await(10,
                () -> find(tip.getWindow().getDecorView(), "Sunscreen every morning") != null));
    }

    @Test
    public void cartLinkOpensTheShopTabOnItsShopPage() throws Exception {
        AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        while (AccountSteps.nextIntent(0) != null) {
            // drop what the page started on its own
        }
        // A cart link opens the main page under the cart on the shop tab, which shows its shop page (Natural Finds)
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("trusper://cart"));
        AccountSteps.start(view.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName()));
        Intent page = AccountSteps.nextIntent(10);
        // Skips the launcher's other intents until one targets the main activity, which the cart
        // link brings up under the cart.
        while (page != null && !page.getComponent().getClassName().equals(ENurseRXMainActivity.class.getName())) {
            page = AccountSteps.nextIntent(3);
        }
        FragmentActivity main = (FragmentActivity) AccountSteps.start(page);
        AccountSteps.settle(2);
        // Looks the fragment up by the tag constant the main activity uses for its shop tab.
        Fragment shop = main.getSupportFragmentManager().findFragmentByTag(ENurseRXMainActivity.TAB_SHOP);
        assertTrue("no shop tab shown", shop instanceof FaceRXShopTabFragment && shop.isVisible());
        // The shop tab's pager must sit on page index 1, not on its first page at index 0.
        assertEquals("not on the Natural Finds page", 1, ((ViewPager) shop.getView().findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void pushTokenReachesTheServer() throws Exception {
        // What Android does at the start of the process: the manifest's Firebase provider.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.syvemex.truspertips.firebaseinitprovider");
        // Fails early if the provider built no Firebase app, before any token is sent.
        assertFalse("Firebase did not start", FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty());
        AccountSteps.toMainPage("ann@example.com", "rose-petal-1");

        // Calls the service directly, as Firebase does on a new token; the sign-in from toMainPage
        // comes first so the service has an account to send the token for.
        Robolectric.setupService(CustomFirebaseMessagingService.class).onNewToken("stand-in-push-token");
        // The stored tokens are matched as one string, so any stored entry containing the value
        // passes.
        assertTrue("no push token sent", AccountSteps.await(10, () -> server.store().pushTokens().toString()
                .contains("stand-in-push-token")));
    }

    @Test
    public void pushMessageNotifiesAndOpensItsTip() throws Exception {
        AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        // A data message as Firebase hands it to the app's messaging service: Ben's tip (21001)
        RemoteMessage message = new RemoteMessage.Builder("stand-in@fcm.googleapis.com")
                .addData("a", "Ben answered your question").addData("custom", "{\"a\":\"vt\",\"i\":21001}").build();
        Robolectric.setupService(CustomFirebaseMessagingService.class).onMessageReceived(message);
        // The service hands it to its job, which Android then runs
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The service must have scheduled a job for GcmIntentService rather than showing the
        // notification itself.
        assertTrue(jobs.getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(GcmIntentService.class.getName())));
        // onHandleWork is not public, so reflection calls it with the message in intent form,
        // doing the work the scheduled job would do on a device.
        Method work = GcmIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.setupService(GcmIntentService.class), message.toIntent());

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the notification id constant that GcmIntentService exposes.
        Notification shown = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Ben answered your question", shadowOf(shown).getContentText().toString());
        // A tap opens the tip's page over the main page
        Intent tip = null;
        // The tap's PendingIntent can hold several intents; the one with tipId 21001 is the tip
        // page, and a missing extra reads as 0 so it never matches.
        for (Intent intent : shadowOf(shown.contentIntent).getSavedIntents()) {
            if (intent.getLongExtra("tipId", 0) == 21001) tip = intent;
        }
        assertNotNull("the notification opens no tip", tip);
        Activity page = AccountSteps.start(tip);
        assertTrue(AccountSteps.await(10, () -> find(page.getWindow().getDecorView(), "Spot patch overnight") != null));
    }

    /**
     * Depth-first, children in index order; returns the first RecyclerView found, the root
     * included.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Matches trimmed text on a view that isShown, then climbs to the first clickable ancestor; if
     * none is clickable it returns the topmost View parent. The first match in depth-first order
     * wins.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())
                && view.isShown()) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
