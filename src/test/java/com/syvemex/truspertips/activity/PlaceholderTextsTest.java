package com.syvemex.truspertips.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.activity.mp.ShoppingCartActivity;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cart page as the top bar's cart icon opens it shows its own texts only: no placeholder
 * words on the title bar's side texts the page never sets, nor on the views it fills.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderTextsTest {

    private static final List<String> PLACEHOLDERS = Arrays.asList("Title", "Left", "Right", "Name", "Text", "Desc", "Label", "Button", "Product name", "Price");

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void theCartPageShowsNoPlaceholderWords() throws Exception {
        StubServer.shared().reset();
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Page.openShoppingCart(from, null, 0, from, "Home Page");
        Intent intent = shadowOf(from).getNextStartedActivity();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !texts.contains("$48.00"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts.clear();
            collect(cart.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.contains("$48.00"));
        for (String text : texts) {
            assertFalse(text + " in " + texts, PLACEHOLDERS.contains(text));
        }
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
