package com.syvemex.truspertips.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugToolFragment;
import com.syvemex.truspertips.debug.DebugTools;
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

/** A long press on the main page's logo switches the debug tools on and opens their panel; the AppConfig page's call leaves them on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DebugToolGestureTest.PlainTabHost.class, DebugToolGestureTest.PlainTabSpec.class})
public class DebugToolGestureTest {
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
    public void longPressOnTheLogoOpensTheDebugPanel() throws Exception {
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        ENurseRXMainActivity main = Robolectric.buildActivity(ENurseRXMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the main page started on its own
        }
        assertTrue(main.findViewById(R.id.logo).performLongClick());
        assertTrue(DebugTools.shouldShowDebugTool());
        Intent panel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(panel);
        assertEquals(CommonFragmentActivity.class.getName(), panel.getComponent().getClassName());
        assertTrue(String.valueOf(panel.getExtras()).contains(DebugToolFragment.class.getName()));

        DebugTools.showDebugTool(main, false, false);
        assertTrue(DebugTools.shouldShowDebugTool());
    }
}
