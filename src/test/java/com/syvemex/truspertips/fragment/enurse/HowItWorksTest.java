/*
 * Drives the neck treatment feed under Robolectric through a real launch intent, then checks that
 * tapping How it works opens a second CommonFragmentActivity whose HowItWorksFragment web view
 * loaded the stub server's neck cream page. The static setup has to run before any activity is
 * built, because the server root and user agent are read from system properties. Each activity is
 * built from the intent the previous one recorded. The main looper is idled after each one so that
 * asynchronous loading finishes before views are checked.
 */
package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.feed3.NeckTreatmentFeed3Fragment;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** The neck treatment page, opened as its start page opens it; "How it works" shows the neck treatment's page from the server. */
@RunWith(RobolectricTestRunner.class)
public class HowItWorksTest {

    /**
     * Runs once per class, before the first activity exists, so the activities built below get
     * these property values when they start.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void howItWorksShowsTheNeckTreatmentPage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected", new ArrayList<String>());
        // Request code 0 is passed; the test reads only the intent that was started, never a
        // result.
        IntentManager.CommonFragment.launchFragmentIntent(from, NeckTreatmentFeed3Fragment.class, bundle, 0);
        // Robolectric does not start the launched activity itself, so the intent recorded on the
        // plain host activity is used to build the real CommonFragmentActivity.
        Activity feed = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Half a second of main-looper time lets posted work run before the button's visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(feed.findViewById(R.id.how_it_works).isShown());
        feed.findViewById(R.id.how_it_works).performClick();
        Activity page = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // webView stays null if no HowItWorksFragment is attached, and the test then fails at the
        // URL check.
        WebView webView = null;
        for (Fragment fragment : ((CommonFragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HowItWorksFragment) webView = (WebView) fragment.getView();
        }
        // The expected URL is the stub root plus the neck cream path, so the page address must be
        // built from the musely.server property set above.
        assertEquals(StubServer.shared().root() + "/musely/web/how-to-use-neck-cream", shadowOf(webView).getLastLoadedUrl());
    }
}
