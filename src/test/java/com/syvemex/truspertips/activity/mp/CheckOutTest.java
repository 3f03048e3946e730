/*
 * Drives the shopping cart, checkout, payment-method and PayPal approval pages. Each activity is
 * built from the Intent the previous one started, after resetting the shared stub server and
 * signing in with a token from its store. Views are found by their visible text rather than by id:
 * shown() lays out the window 1080 px wide, and find() walks the view tree. pickPayment passes the
 * payment page's result back to checkout by hand, which is how the chosen method reaches it. The
 * tests then check whether the server received /order/submit and which page followed.
 */
package com.syvemex.truspertips.activity.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.PayPalAuthorizationPopupActivity;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;
import com.facebook.FacebookSdk;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Checkout from the cart: the payment method page offers the saved card, the order goes to the
 * shop, which takes it unpaid, and the app opens the order page with its payment failure; PayPal,
 * also offered, is never authorised.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckOutTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Set once for the class, before any activity is built.
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void placeOrderWithSavedCardIsTakenUnpaid() throws Exception {
        CheckOutActivity checkout = openCheckout();
        // the step header sits under the title bar
        assertTrue(checkout.findViewById(R.id.checkout_state).getTop() >= checkout.findViewById(R.id.title_bar).getBottom());
        // The saved card's row must give the method STRIPE.
        assertEquals("STRIPE", pickPayment(checkout, "Visa ending in 4242"));

        View placeOrder = find(checkout.getWindow().getDecorView(), "Place order");
        while (!placeOrder.isClickable()) placeOrder = (View) placeOrder.getParent();
        // The click goes to the nearest clickable ancestor of the "Place order" label found above,
        // not to the text view itself.
        placeOrder.performClick();
        Intent result = null;
        // Polls up to 100 rounds of 50 ms real time and 100 ms looper time for the next activity
        // that checkout starts.
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            result = shadowOf(checkout).getNextStartedActivity();
        }
        assertNotNull("no page after Place order", result);
        assertTrue(StubServer.shared().store().received("POST", "/order/submit"));
        assertEquals(OrderDetailActivity.class.getName(), result.getComponent().getClassName());
        // The defaults are true and 0, so a missing extra fails these checks instead of passing.
        assertFalse(result.getBooleanExtra("succeed", true));
        assertEquals(12000, result.getIntExtra("errorCode", 0));
    }

    /** The cart's two shops each get a PayPal approval, which is never authorised: nothing is ordered. */
    @Test
    public void payPalLeavesEachShopUnauthorised() throws Exception {
        CheckOutActivity checkout = openCheckout();
        assertEquals("PAYPAL", pickPayment(checkout, "PayPal"));

        // The PayPal button is expected to start the approval page for the cart's shops.
        checkout.findViewById(R.id.checkout_paypal).performClick();
        Intent popup = null;
        for (int i = 0; i < 100 && popup == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            popup = shadowOf(checkout).getNextStartedActivity();
        }
        assertNotNull("no PayPal page", popup);
        Activity approvals = Robolectric.buildActivity(PayPalAuthorizationPopupActivity.class, popup).setup().get();
        // "0/2 completed" means both shops are waiting and none is approved yet.
        waitFor(approvals, "0/2 completed");
        // each shop's values under their labels
        assertTrue(shown(approvals, "Shipping"));
        assertTrue(shown(approvals, "Total"));
        // The completed button stays off while approvals are outstanding.
        assertFalse(approvals.findViewById(R.id.completed_button).isEnabled());
        assertFalse(StubServer.shared().store().received("POST", "/order/submit"));
    }

    /** Ann's seeded cart (two shops), checked out: the checkout page with her saved card. */
    private static CheckOutActivity openCheckout() throws Exception {
        // Reset first, so each test starts from the server's seeded store.
        StubServer.shared().reset();
        // Signs in with the token the store issues for the seeded user.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // The launcher starts the Facebook SDK that checkout's analytics log to.
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // A plain Activity is built only to start the cart from; its shadow records the cart
        // Intent read below.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Page.openShoppingCart(from, null, 0, from, "Home Page");
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // Three items across the two shops; checkout is clicked only after the cart has loaded.
        waitFor(cart, "In Cart (3 items):");
        cart.findViewById(R.id.check_out).performClick();
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        // The saved card's label appears once checkout has loaded its data.
        waitFor(checkout, "Visa ending in 4242");
        return checkout;
    }

    /** Picks the payment option showing text on the payment method page; the method checkout gets. */
    private static String pickPayment(CheckOutActivity checkout, String text) throws Exception {
        checkout.findViewById(R.id.payment_method_layout).performClick();
        Intent pick = shadowOf(checkout).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.class.getName(), pick.getComponent().getClassName());
        Activity payment = Robolectric.buildActivity(CommonFragmentActivity.class, pick).setup().get();
        waitFor(payment, text);
        View option = find(payment.getWindow().getDecorView(), text);
        while (!option.isClickable()) option = (View) option.getParent();
        option.performClick();
        ShadowActivity paymentShadow = shadowOf(payment);
        // Clicking an option must finish the page with RESULT_OK. That result is then delivered to
        // checkout as if it came back from startActivityForResult.
        assertEquals(Activity.RESULT_OK, paymentShadow.getResultCode());
        shadowOf(checkout).receiveResult(pick, paymentShadow.getResultCode(), paymentShadow.getResultIntent());
        // The chosen method comes from the INTENT_PAYMENT_METHOD extra, for example "STRIPE" or
        // "PAYPAL".
        return paymentShadow.getResultIntent().getStringExtra(Constants.INTENT_PAYMENT_METHOD);
    }

    private static void waitFor(Activity page, String text) throws InterruptedException {
        // Up to 100 rounds, about 5 s real and 10 s of looper time, ending in a failed assertion
        // naming the missing text.
        for (int i = 0; i < 100 && !shown(page, text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("not shown: " + text, shown(page, text));
    }

    private static boolean shown(Activity page, String text) {
        View root = page.getWindow().getDecorView();
        // Measures and lays out the decor view here: exactly 1080 px wide and up to 6000 px high,
        // so that rows beyond a phone screen's height are laid out and can be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        // Views that are not VISIBLE are skipped along with their whole subtree. A TextView
        // matches when its trimmed text equals text exactly, so " PayPal " matches "PayPal". The
        // search is depth-first and returns the first match, or null.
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
