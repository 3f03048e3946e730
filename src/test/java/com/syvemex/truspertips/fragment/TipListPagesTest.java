/*
 * Opens three tip list screens in Robolectric against the shared stub server and checks which tips
 * each one shows. The first is the tips home's latest-tips link. The second is a topic's expert
 * tips built from a params map in the bundle. The third is a topic's tips with the product share
 * set to zero in the stored app config. Each test sets the seeded user's token before it opens a
 * page, then waits with waitForText for a known title before it reads the tree with texts or list.
 * open does not settle, so all waiting is left to waitForText.
 */
package com.syvemex.truspertips.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.activity.tip.TopicTipsActivity;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Tips tab's "More latest tips" opens the list of the latest published tips; a topic's expert tips
 * page lists only that topic's expert tips (the tip list's k=ex and fti filters).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TipListPagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void moreLatestTipsListsThePublishedTips() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Activity tab = open(IntentManager.CommonFragment.generateFragmentIntent(RuntimeEnvironment.getApplication(),
                TipsHomeFragment.class, null));
        View more = waitForText(tab, "More latest tips");
        assertNotNull("no latest tips section", more);
        while (!more.isClickable()) more = (View) more.getParent();
        // By now more has been raised from the label to its nearest clickable ancestor, so the
        // click reaches the handler of the section and not the plain text.
        more.performClick();
        // The click only records the intent, and open builds the activity it names.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = open(next);
        // Waiting for one known title first makes sure the list has loaded before the full text
        // snapshot below is taken.
        assertNotNull(waitForText(page, "Eye cream tap-in"));
        List<String> texts = texts(page.getWindow().getDecorView());
        assertTrue(texts.contains("Latest Tips"));
        assertTrue(texts.contains("Cool rinse"));
        // The seeded draft is nobody's published tip
        assertFalse(texts.contains("Lip scrub draft"));
    }

    @Test
    public void expertTipsOfATopicAreItsExpertTipsOnly() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Bundle bundle = new Bundle();
        // The filter map travels as a Serializable under "params", next to the page title under
        // "title".
        HashMap<String, String> map = new HashMap<>();
        map.put("fti", "1");
        bundle.putSerializable("params", map);
        bundle.putString("title", "Expert Tips");
        Activity page = open(IntentManager.CommonFragment.generateFragmentIntent(RuntimeEnvironment.getApplication(),
                ExpertTipsFragment.class, bundle));
        assertNotNull(waitForText(page, "Spot patch overnight"));
        // Skincare holds three tips (one of them a video tip); one is an expert's
        assertEquals(1, list(page.getWindow().getDecorView()).getAdapter().getItemCount());
        // The count comes from the adapter, so it does not depend on how many rows fit on screen.
        // The text check adds that a non-expert title is absent.
        assertFalse(texts(page.getWindow().getDecorView()).contains("Ice before a breakout"));
    }

    @Test
    public void topicTipsShowWithAZeroProductShare() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // A product share of 0 mixes no products into a topic's tips
        Map<String, String> config = new HashMap<>();
        config.put(AppConfigHelper.Keys.HOME_TIPS_MIXED_WITH_PRODUCT_PERCENTAGE, "0");
        // The stored config is cleared before the new map is saved, so the zero share is the only
        // entry and no value left by an earlier test is in force.
        AppConfigDBManager.getManager().deleteAllAppconfig();
        AppConfigDBManager.getManager().saveAppConfig(config);
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), TopicTipsActivity.class)
                .putExtra("topicId", 3).putExtra("topicName", "Hair"));
        assertNotNull(waitForText(page, "On the Ball: overnight curls"));
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Loads the target class by name from the intent, then builds and sets it up without
        // settling, so callers must wait through waitForText.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View waitForText(Activity activity, String text) throws InterruptedException {
        // Runs up to 200 rounds of a 50 ms sleep plus 100 ms of looper time, about 10 s of
        // sleeping in all, and returns null if the text never appears. Callers assert that the
        // result is non-null.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View found = find(activity.getWindow().getDecorView(), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String text) {
        // Matches the whole text, not a substring, and the first hit in depth-first order wins.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Hidden views are included here, unlike in the rewards test's collect, so a text missing
        // from this list is missing from the whole tree.
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static RecyclerView list(View view) {
        // Returns the first RecyclerView met depth-first, or null when the tree holds none.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
