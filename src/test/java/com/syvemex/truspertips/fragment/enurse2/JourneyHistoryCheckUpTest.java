package com.syvemex.truspertips.fragment.enurse2;

import static org.junit.Assert.assertEquals;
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

import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.ENurseStartJourneyActivity;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The eNurse tab's "Journey history" of the seeded journey 7: one page per step (Day 1 done with its photo, Day 15
 * due), and "Start Day 15 Check-Up" opens the check-up at that step.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyHistoryCheckUpTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void historyShowsTheStepsAndStartsTheDueCheckUp() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("from", "eNurse");
        IntentManager.Page.go2ENurseHistory(from, 7, "", bundle);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        Activity page = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        View button = null;
        for (int i = 0; i < 100 && button == null; i++) {
            settle(page);
            button = find(page.getWindow().getDecorView(), "Start Day 15 Check-Up");
        }
        assertNotNull("no check-up button on the due step", button);
        assertTrue(StubServer.shared().store().received("GET", "vj/j/7/p"));

        button.performClick();
        Intent checkUp = null;
        for (int i = 0; i < 100 && checkUp == null; i++) {
            settle(page);
            checkUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the check-up did not open", checkUp);
        assertEquals(ENurseStartJourneyActivity.class.getName(), checkUp.getComponent().getClassName());
        JourneyProgressData progress = (JourneyProgressData) checkUp.getSerializableExtra(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA);
        assertEquals(26002, progress.getCurrentStepProgressData().getStepId());
        assertEquals(1, progress.getCheckupDoneCount());
        assertEquals(1, progress.getPreviousProgressDataList().get(0).getAllPhotos().size());
    }

    private static void settle(Activity page) throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
