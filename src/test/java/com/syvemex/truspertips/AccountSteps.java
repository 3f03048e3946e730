package com.syvemex.truspertips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Taps shared by the account jobs' tests: start the app from its launcher, log in, reach the main page. */
public final class AccountSteps {

    private AccountSteps() {
    }

    /** Points the app at the shared stand-in server; call before the app's classes load. */
    public static StubServer server() throws Exception {
        StubServer server = StubServer.shared();
        System.setProperty("musely.server", server.root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        return server;
    }

    /** Launcher, the login page with this account, then the main page (ENurseRXMainActivity). */
    public static Activity toMainPage(String email, String password) throws Exception {
        // Signed out first: tests of one class share the app's static session.
        MuselyHelper.setToken("");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(launch);
        for (int step = 0; step < 8 && activity != null; step++) {
            settle(3);
            if (activity.getClass().getSimpleName().equals("ENurseRXMainActivity")) return activity;
            Intent next = nextIntent(activity.getClass().getSimpleName().equals("EmailLoginPopupActivity") ? 0 : 20);
            if (next == null && activity.getClass().getSimpleName().equals("EmailLoginPopupActivity")) {
                ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
                ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
                activity.findViewById(R.id.btn_login).performClick();
                next = nextIntent(30);
            }
            activity = next == null ? null : start(next);
        }
        throw new AssertionError("main page not reached");
    }

    /** The next activity the app started, waiting up to seconds; null if none. */
    public static Intent nextIntent(int seconds) throws InterruptedException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < seconds && next == null; i++) {
            settle(1);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper while the stand-in answers. */
    public static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits up to seconds for the condition, running the main looper. */
    public static boolean await(int seconds, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }
}
