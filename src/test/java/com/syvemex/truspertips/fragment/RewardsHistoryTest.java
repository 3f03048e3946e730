/*
 * Drives the app's reward screens under Robolectric against the shared stub server and checks what
 * the history pages show. Each test sets a login token from the stub store and opens a page with
 * open(). It then follows the click to the history page. The result is read either as visible
 * texts gathered by collect() or as the adapter's items through coinsHistory(). settle() runs
 * between steps so pending work can finish and views are laid out before they are read.
 */
package com.syvemex.truspertips.fragment;

import static org.junit.Assert.assertEquals;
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
import com.syvemex.truspertips.activity.profile.RewardStatusActivity;
import com.syvemex.truspertips.activity.profile.rewardpoints.MuselySeedsActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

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
        // The click only asks the application to start the history page; Robolectric records that
        // intent instead of starting it, so the test takes it here and builds the page with
        // open().
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        Activity history = open(intent);

        List<String> texts = new ArrayList<>();
        // Polls up to 100 rounds, each costing 50 ms of real sleep plus 100 ms of looper time,
        // until the oldest expected event is on screen; texts is cleared each round so it holds
        // only the latest layout.
        for (int i = 0; i < 100 && !texts.contains("Reward applied to order 24001001"); i++) {
            settle(history);
            texts.clear();
            collect(history.getWindow().getDecorView(), texts);
        }
        // The seed's three events of ann, newest first
        String shown = String.join("|", texts);
        int liked = texts.indexOf("Your tip was liked 10 times");
        int applied = texts.indexOf("Reward applied to order 24001001");
        int welcome = texts.indexOf("Welcome reward for your first FaceRx order");
        // indexOf gives -1 for a missing text, so liked >= 0 with the two strict comparisons also
        // forces applied >= 1 and welcome >= 2, that is all three present in newest-first order.
        assertTrue(shown, liked >= 0 && liked < applied && applied < welcome);
        assertTrue(shown, texts.contains("-100") && texts.contains("200"));
    }

    @Test
    public void coinsHistoryLoadsEachSeedPageOnceAfterTheRewardsEnd() throws Exception {
        StubServer.shared().reset();
        // Mia has no reward events and three pages of coins history
        List<String> expected = new ArrayList<>();
        // Adds 25 coin entries for user 24001 with days -1 to -25; expected keeps the order they
        // were added, so exact equality fails if any entry is shown twice, skipped or out of
        // order.
        for (int day = 1; day <= 25; day++) {
            StubServer.shared().store().list("seedPendingHistory").add(Json.obj("userId", 24001, "amount", day, "message", "Coins " + day, "days", -day));
            expected.add("Coins " + day);
        }
        assertEquals(expected, coinsHistory("mia@example.com"));
    }

    @Test
    public void coinsHistoryShowsRewardsOlderThanTheFirstSeedPage() throws Exception {
        StubServer.shared().reset();
        // Mia's first coins page is newer than her first page of reward events
        List<String> expected = new ArrayList<>();
        // Days 1 to 10 and 16 become coin entries and days 11 to 15 and 17 to 22 reward events, so
        // expected runs Coins 1..10, Reward 11..15, Coins 16, Reward 17..22.
        for (int day = 1; day <= 22; day++) {
            if (day <= 10 || day == 16) {
                StubServer.shared().store().list("seedPendingHistory").add(Json.obj("userId", 24001, "amount", day, "message", "Coins " + day, "days", -day));
                expected.add("Coins " + day);
            } else {
                StubServer.shared().store().list("rewardEvents").add(Json.obj("userId", 24001, "points", day, "describes", "Reward " + day, "days", -day));
                expected.add("Reward " + day);
            }
        }
        // A last coin entry at day 30, older than every reward event, must still appear after
        // Reward 22.
        StubServer.shared().store().list("seedPendingHistory").add(Json.obj("userId", 24001, "amount", 30, "message", "Coins 30", "days", -30));
        expected.add("Coins 30");
        assertEquals(expected, coinsHistory("mia@example.com"));
    }

    /** The coins history as the reward status page opens it, scrolled down until it has no more (or ten times). */
    @SuppressWarnings("unchecked")
    private static List<String> coinsHistory(String email) throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor(email));
        Activity status = open(new Intent(RuntimeEnvironment.getApplication(), RewardStatusActivity.class));
        status.findViewById(R.id.seed_layout).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MuselySeedsActivity.class.getName(), intent.getComponent().getClassName());
        Activity history = open(intent);
        PullLoadMoreRecyclerView list = history.findViewById(R.id.recycler);
        // At most ten load rounds, stopping once the list reports no more; each round waits up to
        // 40 settles for the first items, scrolls 100000 pixels down, far past the 1920-pixel
        // window, then settles ten times.
        for (int i = 0; i < 10 && list.isHasMore(); i++) {
            for (int j = 0; j < 40 && list.getRecyclerView().getAdapter().getItemCount() == 0; j++) settle(history);
            list.getRecyclerView().scrollBy(0, 100000);
            for (int j = 0; j < 10; j++) settle(history);
        }
        List<String> shown = new ArrayList<>();
        for (Object item : ((BasicAdvancedAdapter<Object>) list.getRecyclerView().getAdapter()).getData()) {
            MuselySeedsActivity.RewardHistory entry = (MuselySeedsActivity.RewardHistory) item;
            // An entry counts as coins when seedPendingHistory is set and as a reward event
            // otherwise, contributing its message or its describes text.
            shown.add(entry.seedPendingHistory != null ? entry.seedPendingHistory.getMessage() : entry.rewardEventData.getDescribes());
        }
        return shown;
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent must name its component explicitly; the class loaded by that name must be an
        // Activity, or asSubclass throws ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle(a);
        return a;
    }

    private static void settle(Activity a) throws InterruptedException {
        // The real sleep gives work on other threads time to run; idleFor then runs main-looper
        // tasks due within the next 100 ms.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped with its whole subtree, so hidden rows add no
        // text.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels are collected; texts come in depth-first tree
        // order, which the ordering assertions rely on.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
