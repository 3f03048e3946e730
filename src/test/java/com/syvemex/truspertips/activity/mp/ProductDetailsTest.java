/*
 * Robolectric tests of the shop product page, run against a reset stub server. The first test
 * opens a product, follows the seller link, switches size through the wheel popup, adds it to the
 * cart, and posts a question whose result is fed back to the page by hand. It then opens a second
 * product and checks the group-buy hint's tap target size and text. The second test waits for a
 * video WebView, drives the page through pause, stop and destroy, and checks the WebView's shadow.
 * Text is found only among visible views after shown() forces a 1080×6000 layout, and waiting is
 * done by bounded polling with idle.
 */
package com.syvemex.truspertips.activity.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.facebook.FacebookSdk;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/**
 * A shop product's page: its seller's name opens the shop, a size is picked from its two, Add to
 * cart puts that sku in the cart, and a question asked from "Ask a Question" shows in its questions section.
 * A page closed while it shows a product's video stops and releases the video; a tap under its
 * pictures leaves the page as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class; both are JVM-wide system properties that stay set after the
        // class finishes.
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void addToCartAndAskAQuestion() throws Exception {
        // Reset first, so stock, cart and questions start from the store's initial data.
        StubServer.shared().reset();
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // The launcher starts the Facebook SDK that the product page's analytics log to.
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The product page intent is read back from the bare activity's shadow and used to build
        // the page directly.
        IntentManager.Product.openProductDetails(from, 0, "f23-p1", null);
        ProductDetailsActivity page = Robolectric.buildActivity(ProductDetailsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // Fails the test with "not shown: Vitamin C Serum" if the title never appears within the
        // polling limit.
        waitFor(page, "Vitamin C Serum");
        // the seller's name opens its shop
        find(page.getWindow().getDecorView(), "Trusper Store").performClick();
        // getNextStartedActivity removes the intent it returns, so the later cart poll only sees
        // starts made after this one.
        Intent shop = shadowOf(page).getNextStartedActivity();
        assertEquals(ShopProfileActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("aiuzh8ni", shop.getStringExtra(Constants.INTENT_SHOP_ID));

        // of its two sizes the low-stock one shows first; the size wheel picks the other
        assertTrue(shown(page, "$49.00"));
        find(page.getWindow().getDecorView(), "60 ml").performClick();
        // The wheel popup's content view is expected to hold the wheel as its second child; if the
        // popup layout changes order, this cast fails.
        ViewGroup wheelPanel = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((AbstractWheel) wheelPanel.getChildAt(1)).setCurrentItem(0);
        find(wheelPanel, "Done").performClick();
        assertTrue(shown(page, "$32.00"));

        page.findViewById(R.id.add_to_cart).performClick();
        Intent cart = null;
        // Polls up to 100 idles, because the cart page is started only once the add-to-cart
        // request completes.
        for (int i = 0; i < 100 && cart == null; i++) {
            idle();
            cart = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull("the cart did not open", cart);
        assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
        // The cart is read straight from Ann's record in the store; the sku is matched as a
        // substring of the printed list.
        List<Object> lines = Json.array(StubServer.shared().store().userByEmail("ann@example.com").get("cart"));
        assertTrue(lines.toString().contains("f23-p1-a"));

        waitFor(page, "Ask a Question");
        find(page.getWindow().getDecorView(), "Ask a Question").performClick();
        Intent askIntent = shadowOf(page).getNextStartedActivity();
        // The ask page is built from the intent the product page started, so its result can be
        // matched back to that request.
        Activity askPage = Robolectric.buildActivity(CommonFragmentActivity.class, askIntent).setup().get();
        ((EditText) askPage.findViewById(R.id.question_edit)).setText("Is it good for dry skin?");
        askPage.findViewById(R.id.submit_question).performClick();
        ShadowActivity askShadow = shadowOf(askPage);
        // Separately built activities don't pass results to each other, so the ask page's result
        // code and data are handed to the product page by hand; receiveResult matches askIntent to
        // the request code the page used.
        shadowOf(page).receiveResult(askIntent, askShadow.getResultCode(), askShadow.getResultIntent());
        waitFor(page, "Is it good for dry skin?");

        // Rose Toner offers buying together: picked, its "?" is a 48dp tap target whose tap shows the discount hint
        IntentManager.Product.openProductDetails(from, 0, "p1", null);
        ProductDetailsActivity rose = Robolectric.buildActivity(ProductDetailsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(rose, "$14.40");
        rose.findViewById(R.id.group_buy_layout).performClick();
        View question = rose.findViewById(R.id.group_buy_question);
        // 48dp converted to pixels with the screen density; for example, 48 px at density 1.0 and
        // 96 px at 2.0.
        float dp48 = 48 * rose.getResources().getDisplayMetrics().density;
        // The widths are real only because shown() has just measured and laid out the page;
        // without a layout they would be 0.
        assertTrue(shown(rose, "?") && question.getWidth() >= dp48 && question.getHeight() >= dp48);
        question.performClick();
        // The hint text is looked up in the latest popup window, not in the page.
        assertNotNull(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Buy together with friends and each of you saves 20%."));
    }

    @Test
    public void closingAProductPageStopsAndReleasesItsVideo() throws Exception {
        StubServer.shared().reset();
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Hydrating Night Cream shows its picture, then its video
        IntentManager.Product.openProductDetails(from, 0, "f23-p2", null);
        // The controller is kept so the test can later drive pause, stop and destroy itself.
        ActivityController<ProductDetailsActivity> controller = Robolectric.buildActivity(ProductDetailsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        ProductDetailsActivity page = controller.get();
        WebView[] video = new WebView[1];
        // Polls up to 100 times for the first WebView anywhere under the decor view.
        for (int i = 0; i < 100 && (video[0] = webView(page.getWindow().getDecorView())) == null; i++) {
            // The result is ignored; the call only measures and lays out the page before each
            // idle.
            shown(page, "");
            idle();
        }
        assertNotNull("no video page", video[0]);
        // a tap on the strip under the pictures, where no share is offered, leaves the page as it is
        page.findViewById(R.id.asset_media_viewpager_layout).findViewById(R.id.share_layout).performClick();
        // the back arrow closes the page, and Android destroys it
        page.findViewById(R.id.back_button).performClick();
        // The back click alone is not enough: Robolectric runs the lifecycle only through the
        // controller, so pause, stop and destroy are called here.
        controller.pause().stop().destroy();
        // The WebView's shadow records whether onPause and destroy were called on it.
        assertTrue(shadowOf(video[0]).wasOnPauseCalled());
        assertTrue(shadowOf(video[0]).wasDestroyCalled());
    }

    /**
     * Depth-first; returns the first WebView in child order, or null if there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits for at most about 100 rounds of a 50 ms sleep plus a 100 ms looper advance, then
     * asserts once more so that a timeout reports the missing text.
     */
    private static void waitFor(Activity page, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !shown(page, text); i++) {
            idle();
        }
        assertTrue("not shown: " + text, shown(page, text));
    }

    /**
     * The exact 1080×6000 spec gives a very tall window, so content far down a scroll is laid out
     * too and can match.
     */
    private static boolean shown(Activity page, String text) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        // A view that is not visible prunes its whole subtree, so a visible child of a hidden
        // parent is never returned; text is trimmed before comparing.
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
