/*
 * Opens the cart page the way the top bar's cart icon does and checks its totals as a promo code,
 * a quantity change and a move from the saved-for-later list are applied, then checks the stub
 * store's cart and wishlist. The user is logged in by setting a stub token directly rather than
 * through the login flow, and each check polls the main looper until the expected text appears.
 */
package com.syvemex.truspertips.activity.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/**
 * The cart page as the top bar's cart icon opens it: a seeded promo code takes its discount off,
 * a quantity picked from the quantity button changes the line, and a saved-for-later item moves
 * into the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void promoCodeQuantityAndMoveFromWishList() throws Exception {
        // Reset and token come before the page is built, so the cart it loads is the seeded one
        // and belongs to the token's user.
        StubServer.shared().reset();
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Page.openShoppingCart(from, null, 0, from, "Home Page");
        Intent intent = shadowOf(from).getNextStartedActivity();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
        // Seeded cart: 2 x Rose Toner ($18) and 1 x Lip Tint ($12); Clay Mask saved for later.
        waitFor(cart, "$48.00");

        cart.findViewById(R.id.promo_code_fold).performClick();
        ((EditText) cart.findViewById(R.id.code)).setText("GLOW10");
        cart.findViewById(R.id.apply_promo_code).performClick();
        // Worked total: 2 × $18 + $12 = $48.00, and the expected -$4.80 is a tenth of that.
        waitFor(cart, "-$4.80");
        assertEquals("GLOW10", ((TextView) cart.findViewById(R.id.applied_promo_code)).getText().toString());

        // The Rose Toner line's quantity button reads 2; pick 3.
        View quantity = find(cart.getWindow().getDecorView(), "2");
        // find returns the first visible "2" in depth order; the next line checks that its first
        // sibling reads "Quantity: 2", so a different "2" found first would fail.
        assertNotNull(quantity);
        assertEquals("Quantity: 2", ((TextView) ((ViewGroup) quantity.getParent()).getChildAt(0)).getText().toString());
        quantity.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker is the latest dialog; list() digs its ListView out of the dialog's window
        // without checking visibility.
        ListView numbers = list(picker.getWindow().getDecorView());
        // Position 2 is the list's third entry, and the totals confirm the line became 3: 3 + 1 =
        // 4 items, and a tenth of 3 × $18 + $12 = $66 gives -$6.60.
        numbers.performItemClick(null, 2, 2);
        waitFor(cart, "In Cart (4 items):");
        assertTrue(shown(cart, "-$6.60"));

        View move = find(cart.getWindow().getDecorView(), "Move to cart");
        while (!move.isClickable()) move = (View) move.getParent();
        // Climbs from the label to a clickable ancestor; the loop has no root guard, so some view
        // above the label must be clickable.
        move.performClick();
        // Moving the saved item adds one unit, 4 + 1 = 5, leaving three cart lines in the store
        // and an empty wishlist.
        waitFor(cart, "In Cart (5 items):");
        Map<String, Object> ann = StubServer.shared().store().userByEmail("ann@example.com");
        assertEquals(3, Json.array(ann.get("cart")).size());
        assertTrue(Json.array(ann.get("wishlist")).isEmpty());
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
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        // There is no null check, so every view passed in must be non-null.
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

    /**
     * Depth-first search for the first ListView in the tree, visible or not; returns null when
     * there is none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
