package com.syvemex.truspertips.activity.mp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The Musely store's page (MuselyStoreId), opened with its shop id as a tip's store link opens
 * it: its product and follower counts and its products.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopProfileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void storeShowsItsCountsAndProducts() throws Exception {
        StubServer.shared().reset();
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // The launcher starts the Facebook SDK that the page's analytics log to.
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopProfileActivity.class);
        intent.putExtra(Constants.INTENT_SHOP_ID, "aiuzh8ni");
        ShopProfileActivity page = Robolectric.buildActivity(ShopProfileActivity.class, intent).setup().get();
        waitFor(page, "Products: 6 Followers: 12");
        waitFor(page, "Hydrating Night Cream");
    }

    private static void waitFor(Activity page, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !shown(page, text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("not shown: " + text, shown(page, text));
    }

    private static boolean shown(Activity page, String text) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
