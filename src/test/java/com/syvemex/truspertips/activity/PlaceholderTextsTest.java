/*
 * Opens the cart page the way the top bar's cart icon does, through IntentManager, and waits until
 * its content from the stub server is drawn. It then scans the laid-out views for placeholder
 * texts and for texts that only restate their view's id. Next it clicks check out, builds the
 * check-out page from the started intent and counts the payment options shown. waitFor idles the
 * main looper and forces a measure and layout on every pass, so collect and idWords see the views
 * the page would show on a 1080-pixel-wide screen. words brings id names and shown texts into one
 * lower-case, space-separated form so that the two compare.
 */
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

import com.facebook.FacebookSdk;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.activity.mp.ShoppingCartActivity;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The cart page as the top bar's cart icon opens it shows its own texts only: no placeholder
 * words on the title bar's side texts the page never sets, nor on the views it fills. The cart and
 * its check-out page show no view whose words are only its own id (buttons whose words are what
 * they do aside), and the check-out page shows the one payment option it has.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderTextsTest {

    /**
     * Exact trimmed texts that count as placeholders; the match is case-sensitive, so "title" in
     * lower case would not count.
     */
    private static final List<String> PLACEHOLDERS = Arrays.asList("Title", "Left", "Right", "Name", "Text", "Desc", "Label", "Button", "Product name", "Price");

    /** Buttons whose words are what they do, although they equal their ids. */
    private static final List<String> LABELS = Arrays.asList("Check out", "Delete", "Move to cart", "Save for later", "Qty", "Place order");

    @BeforeClass
    public static void startServer() throws Exception {
        // Points the app's client at the shared stub server, once for the class and before any
        // page is built.
        System.setProperty("musely.server", StubServer.shared().root());
        // Sets the JVM-wide http.agent property, which HTTP clients that honour it send as their
        // user agent.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void theCartAndItsCheckOutShowNoPlaceholderOrIdWords() throws Exception {
        // Clears the server's stored state so the cart holds its starting items and the total
        // comes out the same on every run.
        StubServer.shared().reset();
        // Sets the signed-in token directly instead of going through the sign-in pages.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // The launcher starts the Facebook SDK that check-out's analytics log to.
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        // Check-out logs analytics to the Facebook SDK, so the SDK is set up with the build's app
        // id before those pages run.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Page.openShoppingCart(from, null, 0, from, "Home Page");
        // Only the intent recorded on the blank activity is used; the cart page is built from it,
        // as the system would build it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
        // Waits until the cart's total appears, which shows the server's cart has been drawn.
        List<String> texts = waitFor(cart, "$48.00");
        for (String text : texts) {
            // The whole list of texts goes into the message, so a failure shows where the
            // placeholder sits among them.
            assertFalse(text + " in " + texts, PLACEHOLDERS.contains(text));
        }
        assertNoIdWords(cart.getWindow().getDecorView());

        cart.findViewById(R.id.check_out).performClick();
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        texts = waitFor(checkout, "Visa ending in 4242");
        assertNoIdWords(checkout.getWindow().getDecorView());
        int options = 0;
        // Exactly one of the three option views must be shown; isShown is false when the view or
        // any of its parents is hidden.
        for (int id : new int[]{R.id.paypal_option, R.id.card_option, R.id.android_pay_option}) {
            if (checkout.findViewById(id).isShown()) options++;
        }
        assertTrue(texts.toString(), options == 1);
    }

    /**
     * Runs up to 100 passes of a 50 ms real sleep plus 100 ms of looper time, about 5 s of real
     * waiting, stopping once the text is seen. Each pass clears and rebuilds the list so views
     * that have since gone do not linger, and on timeout the failure lists everything that was
     * shown.
     */
    private static List<String> waitFor(Activity page, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !texts.contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View root = page.getWindow().getDecorView();
            // A forced measure at exactly 1080 wide and at most 6000 tall, followed by a layout,
            // lets lists create and place their rows before the texts are read.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
            texts.clear();
            collect(root, texts);
        }
        assertTrue(texts.toString(), texts.contains(text));
        return texts;
    }

    /** No shown view's text or hint is only its own id in words (id vote_number, "Vote number"). */
    private static void assertNoIdWords(View root) {
        List<String> found = new ArrayList<>();
        idWords(root, found);
        assertTrue(found.toString(), found.isEmpty());
    }

    private static void idWords(View view, List<String> found) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only views with a positive id are checked, because they alone have a resource entry name
        // to compare.
        if (view instanceof TextView && view.getId() > 0) {
            // The entry name is the id without package or type, for example check_out.
            String id = words(view.getResources().getResourceEntryName(view.getId()));
            TextView t = (TextView) view;
            for (CharSequence shown : new CharSequence[]{t.getText(), t.getHint()}) {
                // Text and hint are both compared; a text listed in LABELS is exempt only on an
                // exact, case-sensitive match of its untrimmed form.
                if (shown != null && id.equals(words(shown.toString())) && !LABELS.contains(shown.toString())) found.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) idWords(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static String words(String name) {
        // Splits camel case, turns underscores into spaces, collapses runs of spaces and
        // lower-cases the result. For example "voteNumber" becomes "vote Number" and then "vote
        // number", "vote_number" gives "vote number", and "Vote  Number" also gives "vote number",
        // so all three compare equal.
        return name.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replace('_', ' ').trim().replaceAll("\\s+", " ").toLowerCase(Locale.US);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Trimmed so that padding spaces do not break the equality checks against the placeholder
        // list and waitFor's text.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
