package com.syvemex.truspertips.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.NewMainActivity;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.Calendar;

/**
 * The older main page, as the debug page list opens it, loads the items to review; its "Tip challenge" opens the
 * daily check-in, which the stand-in answers for today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldMainPageCheckInTest.PlainTabHost.class, OldMainPageCheckInTest.PlainTabSpec.class})
public class OldMainPageCheckInTest {
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void tipChallengeChecksInForToday() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Activity main = Robolectric.buildActivity(NewMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class)).setup().get();
        for (int i = 0; i < 60 && !StubServer.shared().store().received("GET", "/review/orderItem/list"); i++) {
            settle(main);
        }
        assertTrue(StubServer.shared().store().received("GET", "/review/orderItem/list"));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the page started on its own
        }

        main.findViewById(R.id.tip_challenge).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(DailyCheckInActivity.class.getName(), intent.getComponent().getClassName());
        Activity checkIn = Robolectric.buildActivity(DailyCheckInActivity.class, intent).setup().get();
        TextView day = null;
        for (int i = 0; i < 60 && (day == null || day.getText().length() == 0); i++) {
            settle(checkIn);
            day = checkIn.findViewById(R.id.dayNum_text);
        }
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), String.valueOf(day.getText()));
        assertTrue(StubServer.shared().store().received("POST", "/vmp/cifd"));
    }

    private static void settle(Activity page) throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
