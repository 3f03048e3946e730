/*
 * Builds the add-friends page against the shared stub server and checks its invite-points counter.
 * It follows the counter's button to the invite-rewards page and checks the single row that page
 * lists, then clicks that row. Each page is built directly with Robolectric from the intent the
 * previous page started. settle leaves time between steps for the server's answers to arrive and
 * be drawn.
 */
package com.syvemex.truspertips.activity.addfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addfriend.mlm.PointsEarnedFromInvitesActivity;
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
 * The add-friends page's "points earned from invites" counter opens the invite rewards, one
 * row for each friend who joined by Ann's invite, adding up to the counter; a row opens the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsFromInvitesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Points the app's client at the shared stub server once for the class.
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void theCounterOpensTheInviteRewards() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Activity add = Robolectric.buildActivity(MLMAddFriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MLMAddFriendsActivity.class)).setup().get();
        settle();
        // The counter must equal the single row's reward points checked further down.
        assertEquals("50", ((TextView) add.findViewById(R.id.points_earned_from_invites)).getText().toString());
        add.findViewById(R.id.points_earned_from_invites_button).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        // The button must start the invite-rewards activity and nothing else first.
        assertEquals(PointsEarnedFromInvitesActivity.class.getName(), next.getComponent().getClassName());

        Activity points = Robolectric.buildActivity(PointsEarnedFromInvitesActivity.class, next).setup().get();
        settle();
        ListView list = points.findViewById(R.id.list);
        // Exactly one reward row, for the one friend who joined by invite.
        assertEquals(1, list.getAdapter().getCount());
        // The row is built from the adapter itself, so the checks do not depend on the ListView
        // having laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lena Voss joined with your invite", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals("+", ((TextView) row.findViewById(R.id.reward_points_sign)).getText().toString());
        assertEquals("50", ((TextView) row.findViewById(R.id.reward_points)).getText().toString());
        // Clicks position 0 with id 0; the page's item listener must then start the friend's
        // profile.
        list.performItemClick(row, 0, 0);
        assertNotNull("the friend's profile opens", shadowOf(points).getNextStartedActivity());
    }

    /**
     * About 2 s of real time: 40 rounds of a 50 ms sleep that lets background threads answer, each
     * followed by 100 ms of main-looper time to run the callbacks they posted.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
