/*
 * Opens the rewards page in Robolectric against the shared stub server, clicks its history control
 * and opens the activity that click started. It then checks the order of the seeded history rows
 * on screen. Every read of the screen goes after settle, so that queued main-looper work has run
 * and the view tree has a measured 1080x1920 layout. collect flattens the visible texts in
 * depth-first order, and the order checks compare indices in that list.
 */
package com.syvemex.truspertips.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

/**
 * "See history" on the rewards page shows the user's reward points history, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsHistoryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void seeHistoryShowsThePointsHistory() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Activity rewards = open(IntentManager.Reward.getRewardPageIntent(RuntimeEnvironment.getApplication()));
        rewards.findViewById(R.id.history).performClick();
        // The click only records the started intent in the application shadow. Nothing runs until
        // open() builds the activity from it, and a null here means the click started nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        Activity history = open(intent);

        List<String> texts = new ArrayList<>();
        // Polls for up to 100 rounds, each a 50 ms sleep plus 100 ms of looper time, until the
        // middle row appears. texts is cleared each round so that an earlier partial pass leaves
        // no duplicates. If the row never shows, the loop ends and the asserts below fail with the
        // joined texts as their message.
        for (int i = 0; i < 100 && !texts.contains("Reward applied to order 24001001"); i++) {
            settle(history);
            texts.clear();
            collect(history.getWindow().getDecorView(), texts);
        }
        // The seed's three events of ann, newest first
        String shown = String.join("|", texts);
        // indexOf gives -1 for a missing text, so liked >= 0 together with the strict order proves
        // that all three rows are present. For example, indices 2, 5, 8 pass, while a missing
        // welcome row (-1) fails applied < welcome.
        int liked = texts.indexOf("Your tip was liked 10 times");
        int applied = texts.indexOf("Reward applied to order 24001001");
        int welcome = texts.indexOf("Welcome reward for your first FaceRx order");
        assertTrue(shown, liked >= 0 && liked < applied && applied < welcome);
        assertTrue(shown, texts.contains("-100") && texts.contains("200"));
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle(a);
        return a;
    }

    private static void settle(Activity a) throws InterruptedException {
        // The real sleep lets background threads finish before queued main-thread callbacks run.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = a.getWindow().getDecorView();
        // An exact measure and layout give views real sizes, so views that build their children
        // during layout, such as lists, have rows to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void collect(View view, List<String> out) {
        // A hidden view is skipped together with its whole subtree, so texts inside invisible
        // containers never reach the list.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
