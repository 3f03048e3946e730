/*
 * Robolectric tests of the daily check-in page, run against a reset stub server. The first test
 * logs Ben in, waits for the make-up button and the stored status levels, then follows the make-up
 * popup's "Find a tip to apply" link to Reward & Status. It checks the extras passed there, that
 * the Kiss & Makeup perk is listed, and that the server received the expected POST. The second
 * test checks that Ann's check-in lists a trending tip and shows the submit-picks bar. settle
 * idles the main looper and then lays out the page at 1080×1920, so find can see views added by
 * background work.
 */
package com.syvemex.truspertips.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.db.manager.StatusLevelDBManager;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Ben last checked in three days ago; the daily check-in offers Kiss & Makeup for the two missed days and,
 * as he holds no Kiss & Makeup perk, "Find a tip to apply" opens the perks of Reward & Status.
 */
@RunWith(RobolectricTestRunner.class)
public class KissMakeUpCheckInTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class; both are JVM-wide system properties that stay set afterwards.
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void missedDaysOpenThePerksOfRewardStatus() throws Exception {
        StubServer.shared().reset();
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ben@example.com"));
        // The status levels that the launcher loads at start
        MuselyHelper.fetchAppConfig();
        Activity checkIn = Robolectric.buildActivity(DailyCheckInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyCheckInActivity.class)).setup().get();
        View makeUp = checkIn.findViewById(R.id.make_up_btn);
        // Both conditions must hold: the button must be visible and the status-level JSON must be
        // stored locally, for up to 100 settles.
        for (int i = 0; i < 100 && (makeUp.getVisibility() != View.VISIBLE || StatusLevelDBManager.getManager().getStatusLevelJSON() == null); i++) {
            settle(checkIn);
        }
        assertEquals(View.VISIBLE, makeUp.getVisibility());
        // One more settle after both conditions are met, so the page has been laid out with its
        // final state before the click.
        settle(checkIn);

        makeUp.performClick();
        // The make-up popup is the latest popup window the application shadow recorded.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        View root = window.getContentView();
        // The "2" must match the numDaysMissed extra checked below.
        assertNotNull(find(root, "You missed 2 check-ins. Apply a Kiss & Makeup perk to a tip to keep your streak."));
        // If the link text changes, find returns null and this click throws.
        find(root, "Find a tip to apply").performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RewardStatusActivity.class.getName(), intent.getComponent().getClassName());
        // RewardStatusActivity.INTENT_OPEN_TYPE must carry "perk" for the perks part of Reward &
        // Status to open.
        assertEquals("perk", intent.getStringExtra(RewardStatusActivity.INTENT_OPEN_TYPE));
        assertEquals(2, intent.getIntExtra("numDaysMissed", 0));
        Activity rewards = Robolectric.buildActivity(RewardStatusActivity.class, intent).setup().get();
        View perk = null;
        // Up to 60 settles for the perk to appear on the rewards page.
        for (int i = 0; i < 60 && perk == null; i++) {
            settle(rewards);
            perk = find(rewards.getWindow().getDecorView(), "Kiss & Makeup");
        }
        assertNotNull(perk);
        // The stub store records each request it receives; this checks that a POST to this path
        // reached it during the test.
        assertTrue(StubServer.shared().store().received("POST", "/vmp/cifd"));
    }

    @Test
    public void todaysTrendingTipsAreListedToPick() throws Exception {
        StubServer.shared().reset();
        // Ann, who has not checked in today, is used instead of Ben.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Activity checkIn = Robolectric.buildActivity(DailyCheckInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyCheckInActivity.class)).setup().get();
        // Ann has not checked in today: the check-in lists today's tips to vote for, the most liked first
        View tip = null;
        for (int i = 0; i < 100 && tip == null; i++) {
            settle(checkIn);
            tip = find(checkIn.getWindow().getDecorView(), "Ice before a breakout");
        }
        assertNotNull(tip);
        // The submit bar must be visible once the tips are listed.
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.submit_my_picks_layout).getVisibility());
    }

    private static View find(View view, String text) {
        // Null-safe, and a view that is not visible prunes its subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        // String.valueOf keeps a null text from throwing; the text is trimmed before it is
        // compared.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void settle(Activity page) throws InterruptedException {
        // The real sleep lets background threads progress; idleFor then runs the main-looper tasks
        // due within 100 ms.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = page.getWindow().getDecorView();
        // The layout comes after idling, so views added by those tasks get sizes before the next
        // find.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
