/*
 * Robolectric run of a full app start against StubServer, driven by pages and started intents. The
 * test follows each started intent up to eight times, printing every page and recording its simple
 * name until the main page shows; it fills in the login page only when that page starts nothing.
 * It then checks the main page's TabHost, switches to the second tab and prints again. The settle
 * turns let worker-thread answers reach the main thread, and print, drawerOf, texts and collect
 * walk the view tree to print what each screen shows.
 */
package com.syvemex.truspertips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.syvemex.truspertips.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would, with the stand-in server behind it, and prints each screen that
 * shows: the README's start command runs this class. A user's part is played only at the login
 * page (a seeded account's email and password, then the login button).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStartTest.PlainTabHost.class, AppStartTest.PlainTabSpec.class})
public class AppStartTest {

    /**
     * Android's own TabHost runs: Robolectric's stock shadow keeps the tabs in a list of its own and
     * adds their indicators to the host rather than to its TabWidget.
     */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    // Listed in @Config next to PlainTabHost, so tab specs also run their own code and not the
    // stock shadow.
    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    // Set once per class in startServer, before any test builds an activity.
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
        // Set before the first page is built, so the app's first requests go to StubServer.
        System.setProperty("musely.server", server.root());
        // The Android runtime sets the agent string that the app's request headers carry.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void launcherReachesMainPageAndSwitchesTab() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Without a launcher entry in the manifest there is no page to start, so the test fails
        // here with that reason.
        assertNotNull("no launcher activity in the manifest", launch);
        Activity activity = start(launch);
        List<String> seen = new ArrayList<>();
        // seen keeps the pages' simple names in order; they are used for the first-page check and
        // in the failure message.
        for (int step = 0; step < 8 && activity != null; step++) {
            settle(3);
            print(activity);
            seen.add(activity.getClass().getSimpleName());
            // Breaking here leaves activity pointing at the main page, which the assertions below
            // need.
            if (activity.getClass().getName().equals(
                    "com.syvemex.truspertips.activity.ENurseRXMainActivity")) {
                break;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The login page starts nothing until its button is clicked, so it skips the 20 s wait
            // and gets only the single poll above.
            boolean loginPage = activity.getClass().getSimpleName().equals("EmailLoginPopupActivity");
            for (int wait = 0; wait < 20 && next == null && !loginPage; wait++) {
                settle(1);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null && loginPage) {
                ((EditText) activity.findViewById(R.id.edit_email)).setText("ann@example.com");
                ((EditText) activity.findViewById(R.id.edit_password)).setText("rose-petal-1");
                activity.findViewById(R.id.btn_login).performClick();
                // The login answer comes from a worker thread; a loaded machine may take a while.
                for (int wait = 0; wait < 30 && next == null; wait++) {
                    settle(1);
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
            // A null ends the walk, and the assertNotNull below then prints the pages seen.
            activity = next == null ? null : start(next);
        }
        // The walk must begin at the launcher's own page.
        assertEquals("LaunchActivity", seen.get(0));
        assertNotNull("the main page did not show: " + seen, activity);
        assertEquals("ENurseRXMainActivity", activity.getClass().getSimpleName());

        // android.R.id.tabhost is the id a TabHost must carry to be found here.
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        // The main page must have at least four tabs and open on the first one.
        assertTrue(tabHost.getTabWidget().getTabCount() >= 4);
        assertEquals(0, tabHost.getCurrentTab());
        tabHost.setCurrentTab(1);
        // Gives the second tab's content two seconds of looper time to load before it is printed.
        settle(2);
        System.out.println("== after switching to tab " + tabHost.getCurrentTabTag());
        print(activity);
        assertEquals(1, tabHost.getCurrentTab());
    }

    // Builds the class that the intent's explicit component names and takes it through setup().
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets delayed posts run and worker threads hand their results back to the main thread. */
    private static void settle(int seconds) throws InterruptedException {
        // Ten turns per second: each turn is 50 ms of real sleep and 100 ms of looper clock, so
        // settle(3) runs 30 turns, 3 s of looper time.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    // Prints the screen's class, each tab's texts with the current tab index, every visible text
    // in the window, and the drawer's items.
    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        if (tabHost != null) {
            List<String> tabs = new ArrayList<>();
            // getChildTabViewAt returns each tab's indicator view, and its visible texts become
            // that tab's label.
            for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
                tabs.add(texts(tabHost.getTabWidget().getChildTabViewAt(i)).toString());
            }
            System.out.println("   tabs: " + tabs + ", current " + tabHost.getCurrentTab());
        }
        System.out.println("   texts: " + texts(activity.getWindow().getDecorView()));
        // This runs even when the drawer is closed; collect alone would skip the drawer because it
        // is hidden.
        View drawer = drawerOf(activity.getWindow().getDecorView());
        if (drawer instanceof ViewGroup) {
            // A closed drawer is hidden; what it holds is printed as it shows when opened.
            List<String> items = new ArrayList<>();
            // The walk starts at the drawer's children, so the drawer's own visibility is never
            // checked.
            for (int i = 0; i < ((ViewGroup) drawer).getChildCount(); i++) {
                collect(((ViewGroup) drawer).getChildAt(i), items);
            }
            System.out.println("   drawer: " + items);
        }
    }

    /** The sliding child of the screen's DrawerLayout, if it has one. */
    private static View drawerOf(View view) {
        // In a DrawerLayout, the sliding child has a gravity set and the content child has
        // NO_GRAVITY, so the first child with a gravity is taken as the drawer.
        if (view instanceof DrawerLayout) {
            DrawerLayout layout = (DrawerLayout) view;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                // Children added to a DrawerLayout have DrawerLayout.LayoutParams, which makes
                // this cast hold.
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                    return child;
                }
            }
        }
        // Searches the whole tree depth-first, including below a DrawerLayout whose children have
        // no gravity, and returns the first drawer found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = drawerOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // All visible, non-blank texts under the view, in depth-first order.
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is INVISIBLE or GONE hides its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped and runs of whitespace collapse, so "Hello\n  world "
            // becomes "Hello world".
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim().replaceAll("\\s+", " "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
