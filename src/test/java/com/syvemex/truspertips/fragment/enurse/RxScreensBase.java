package com.syvemex.truspertips.fragment.enurse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.StubServer;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;

/** Starts the app from its launcher, logs in as ann@example.com and taps through the Rx screens that follow. */
public abstract class RxScreensBase {
    @Implements(TabHost.class) public static class PlainTabHost extends ShadowViewGroup { }
    @Implements(TabHost.TabSpec.class) public static class PlainTabSpec { }

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
        System.setProperty("musely.server", server.root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    /** The main page, reached from the launcher through the email login page. */
    protected Activity mainPage() throws Exception {
        Activity activity = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        for (int step = 0; step < 8 && activity != null; step++) {
            if (activity.getClass().getSimpleName().equals("ENurseRXMainActivity")) {
                // The main page finishes its start-up calls (the doctor server's log-in among them) before a tap
                settle(5000);
                return activity;
            }
            if (activity.getClass().getSimpleName().equals("EmailLoginPopupActivity")) {
                settle(2);
                ((EditText) activity.findViewById(R.id.edit_email)).setText("ann@example.com");
                ((EditText) activity.findViewById(R.id.edit_password)).setText("rose-petal-1");
                activity.findViewById(R.id.btn_login).performClick();
            }
            activity = next();
        }
        throw new AssertionError("main page not reached");
    }

    /** The next activity the app starts, started (waits up to 30 s). */
    protected static Activity next() throws Exception {
        for (int i = 0; i < 60; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) return start(intent);
            settle(500);
        }
        return null;
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle(1500);
        return activity;
    }

    protected static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps the visible view with this text (or its nearest clickable parent) and lets the answers come in. */
    protected static void tap(Activity activity, String text) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), text);
        for (int i = 0; i < 20 && view == null; i++) {
            settle(500);
            view = find(activity.getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no view with text " + text + " on " + activity.getClass().getSimpleName()
                    + " " + activity.getIntent().getExtras());
        }
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle(1500);
    }

    protected static View find(View view, String text) {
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
