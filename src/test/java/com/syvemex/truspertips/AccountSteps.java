/*
 * Helpers for Robolectric tests that drive the app's real pages against StubServer. Every wait
 * runs the paused main looper in turns of 50 ms of real sleep followed by 100 ms of looper time,
 * which lets worker threads answer and hand their results to the main thread; settle, await and
 * nextIntent are all built from these turns. toMainPage goes from the launcher intent through each
 * page the app starts, building every activity from its intent and filling in the email login page
 * when that page starts nothing. server() must run before the app reads its system properties.
 */
package com.syvemex.truspertips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;

/**
 * Taps shared by the jobs' tests: start the app from its launcher, log in, reach the main page, follow the pages
 * it starts, find and tap by text. RxScreens gives the same steps to the Rx tests that extend it.
 */
public final class AccountSteps {
    @Implements(TabHost.class) public static class PlainTabHost extends ShadowViewGroup { }
    @Implements(TabHost.TabSpec.class) public static class PlainTabSpec { }

    /**
     * Holds static helpers only.
     */
    private AccountSteps() {
    }

    /** Points the app at the shared stand-in server; call before the app's classes load. */
    public static StubServer server() throws Exception {
        StubServer server = StubServer.shared();
        // System properties are JVM-wide, so every test class in the run sees this root.
        System.setProperty("musely.server", server.root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        return server;
    }

    /** Launcher, the login page with this account, then the main page (ENurseRXMainActivity). */
    public static Activity toMainPage(String email, String password) throws Exception {
        // Signed out first: tests of one class share the app's static session.
        MuselyHelper.setToken("");
        // The launcher intent comes from the manifest, so the walk starts where a real launch
        // would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(launch);
        // At most eight pages are visited. For example, the launcher page's nextIntent(20) yields
        // the login page. On the login page, nextIntent(0) polls once and finds nothing, so the
        // fields are filled, the button is clicked, and a wait of up to 30 s yields the main page.
        // That page is returned on the next step.
        for (int step = 0; step < 8 && activity != null; step++) {
            settle(3);
            if (activity.getClass().getSimpleName().equals("ENurseRXMainActivity")) return activity;
            // The login page starts nothing until its button is clicked, so it gets a single poll
            // instead of a 20 s wait.
            Intent next = nextIntent(activity.getClass().getSimpleName().equals("EmailLoginPopupActivity") ? 0 : 20);
            if (next == null && activity.getClass().getSimpleName().equals("EmailLoginPopupActivity")) {
                ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
                ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
                activity.findViewById(R.id.btn_login).performClick();
                next = nextIntent(30);
            }
            // A null here ends the loop and leads to the AssertionError below.
            activity = next == null ? null : start(next);
        }
        throw new AssertionError("main page not reached");
    }

    /** The next activity the app started, waiting up to seconds; null if none. */
    public static Intent nextIntent(int seconds) throws InterruptedException {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started page
        // is returned only once; the first check runs before any wait, so seconds = 0 still polls
        // once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < seconds && next == null; i++) {
            settle(1);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; asSubclass fails if that class is not an
        // Activity. setup() takes the activity through create, start and resume, and makes it
        // visible.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper for this many seconds (of its clock) while the stand-in answers. */
    public static void settle(int seconds) throws InterruptedException {
        // Ten turns per second of looper time: settle(3) runs 30 turns, which is 3 s of looper
        // clock and about 1.5 s of real sleep.
        idle(seconds * 10);
    }

    /** Waits up to seconds for the condition, running the main looper. */
    public static boolean await(int seconds, java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before every turn and once more at the end, so the result is
        // true if it held after the last turn; seconds = 0 only checks it.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            idle(1);
        }
        return done.getAsBoolean();
    }

    /** Each turn: 50 ms for the stand-in, then 100 ms of the main looper. */
    private static void idle(long turns) throws InterruptedException {
        for (long i = 0; i < turns; i++) {
            // The real sleep gives the server and worker threads time to run; idleFor then moves
            // the paused main looper's clock forward and runs whatever has come due.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The steps for tests that extend it, logged in as ann@example.com; waits are in seconds, as settle's. */
    public abstract static class RxScreens {
        protected static StubServer server;

        @BeforeClass
        public static void startServer() throws Exception {
            server = server();
        }

        /** The main page, reached from the launcher through the email login page. */
        protected Activity mainPage() throws Exception {
            Activity main = toMainPage("ann@example.com", "rose-petal-1");
            // The main page finishes its start-up calls (the doctor server's log-in among them) before a tap
            settle(10);
            return main;
        }

        /** The next activity the app starts, started (waits up to 60 s). */
        protected static Activity next() throws Exception {
            // Waits up to 60 s for an intent; if one comes, the page is built and given 3 s to
            // load its content before it is returned.
            Intent intent = nextIntent(60);
            if (intent == null) return null;
            Activity activity = start(intent);
            settle(3);
            return activity;
        }

        /** The page the Detail of the main page's treatment card with this name opens. */
        protected static Activity detail(Activity main, String name) throws Exception {
            View detail = null;
            // Climbs from the view with the card's name through its ancestors until a subtree
            // contains a visible "Detail", so the Detail picked is the one nearest that name.
            for (View card = find(main.getWindow().getDecorView(), name); detail == null; card = (View) card.getParent()) {
                detail = find(card, "Detail");
            }
            while (!detail.isClickable()) detail = (View) detail.getParent();
            detail.performClick();
            return next();
        }

        /** From an expired prescription's page: Renew, its checkup visit started, the questions answered: the photos page. */
        protected static Activity renewalPhotos(Activity prescription) throws Exception {
            // Each next() waits for the page the previous tap started, so the taps only work in
            // this order.
            tap(prescription, "Renew");
            Activity selection = next();
            tap(selection, "Renew or Change Prescriptions (1)");
            Activity checkup = next();
            tap(checkup, "Start");
            answerVisitQuestions(next());
            Activity hello = next();
            tap(hello, "Confirm & Continue");
            return next();
        }

        /** The visit questionnaire: oily skin, acne, no medication. */
        protected static void answerVisitQuestions(Activity questionnaire) throws InterruptedException {
            // Every tap settles 3 s afterward, which lets each answer's next question appear
            // before the next tap looks for it.
            tap(questionnaire, "Oily");
            tap(questionnaire, "Next");
            tap(questionnaire, "Acne");
            tap(questionnaire, "Next");
            ((EditText) questionnaire.findViewById(R.id.edit)).setText("None");
            tap(questionnaire, "Next");
        }

        /** Taps the visible view with this text (or its nearest clickable parent) and lets the answers come in. */
        protected static void tap(Activity activity, String text) throws InterruptedException {
            // Searches again once a second for up to 20 s while the page loads its content; the
            // failure message names the page and its intent extras.
            View view = find(activity.getWindow().getDecorView(), text);
            for (int i = 0; i < 20 && view == null; i++) {
                settle(1);
                view = find(activity.getWindow().getDecorView(), text);
            }
            if (view == null) {
                throw new AssertionError("no view with text " + text + " on " + activity.getClass().getSimpleName()
                        + " " + activity.getIntent().getExtras());
            }
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
            settle(3);
        }

        protected static View find(View view, String text) {
            // Depth-first search in child order. A view that is INVISIBLE or GONE is skipped along
            // with its whole subtree. The trimmed text must equal the string exactly, and the
            // first match wins; a null text compares as "null".
            if (view == null || view.getVisibility() != View.VISIBLE) return null;
            if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return view;
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) return found;
                }
            }
            return null;
        }
    }
}
