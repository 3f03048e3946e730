package com.syvemex.truspertips.fragment.mp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A product detail page hosted by CommonFragmentActivity closes: the host asks the fragment
 * whether it may finish, and the fragment's answer must not ask the host again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailCloseTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void hostFinishesWithTheProductPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = IntentManager.CommonFragment.generateFragmentIntent(app,
                NormalProductDetailFragment.class, null);
        Class<? extends Activity> host = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(host, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.finish();

        assertTrue(activity.isFinishing());
    }
}
