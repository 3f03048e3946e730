package com.syvemex.truspertips.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.R;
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
 * G30: after sign-up, "Who referred you?" looks up the code typed, shows its owner, links her as
 * the referrer and goes on to the main page.
 */
@RunWith(RobolectricTestRunner.class)
public class WhoReferredYouTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void aReferralCodeIsLookedUpAndLinked() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // As the sign-up page opens it for a new user
        WhoReferredYouActivity page = Robolectric.buildActivity(WhoReferredYouActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WhoReferredYouActivity.class)).setup().get();
        ((EditText) page.findViewById(R.id.referral_code)).setText("miapark15");
        page.findViewById(R.id.next).performClick();
        Intent main = null;
        for (int i = 0; i < 100 && main == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main = shadowOf(page).getNextStartedActivity();
        }
        assertEquals("Mia Park referred you to musely!", ((TextView) page.findViewById(R.id.referrer)).getText().toString());
        assertNotNull("the main page opens", main);
        assertTrue(page.isFinishing());
        assertEquals(24001L, StubServer.shared().store().user(101).get("referredBy"));
    }
}
