/*
 * Drives the shop's product, pre-order, sample box and store review pages under Robolectric
 * against a shared stub server, checking both what each page shows and what the stub store
 * records. Each test starts from a reset store and a real login, then builds each next page by
 * hand from the intent the previous page started, since Robolectric records started activities
 * instead of launching them. Waiting is done by polling: idle sleeps briefly and then advances the
 * main looper, and waitFor, dialogShows and assertCartOpensWith repeat it until the expected text
 * or page appears or a round limit runs out. Text lookups go through shown, which forces a layout
 * pass first so list rows exist, and find, which walks only visible views.
 */
package com.syvemex.truspertips.activity.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ReserveProductPopupActivity;
import com.syvemex.truspertips.activity.SampleBoxActivity;
import com.syvemex.truspertips.activity.tip.NewVideoTipDetailsActivity;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/**
 * The shop product jobs: a product with a video asset shows its name and seller, adds to the cart
 * from the page's bar, and pages through its video, its editorial tip and its Related/Community
 * tabs; a pre-order product is reserved from its page; a sample box takes
 * five samples and goes on to the cart; a shipped order's seller gets the buyer's store review.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopProductJobsTest {

    /**
     * Runs once before any test: musely.server is pointed at the shared stub server's root and
     * http.agent fixes the user agent string reported by Java's HTTP stack, so both are in place
     * before any page is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Before
    public void logIn() throws Exception {
        // Resetting restores the seeded store, so orders, carts and pre-orders written by an
        // earlier test never carry into the next one.
        StubServer.shared().reset();
        // The launcher starts the Facebook SDK that the shop pages' analytics log to.
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // A one-slot array lets the anonymous handler hand its message back to this method; null
        // means no reply has come yet.
        final Message[] got = new Message[1];
        // The handler is bound to the main looper, so the login reply is only delivered while the
        // loop below idles that looper.
        new LoginService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied with Message.obtain because the looper recycles the original once
                // handleMessage returns, which would clear its what field.
                got[0] = Message.obtain(msg);
            }
        }).login("ann@example.com", "rose-petal-1", "p", "");
        // At most 300 rounds of about 50 ms real sleep each, so roughly 15 seconds; if no reply
        // came, reading got[0] below throws instead of reaching the assertion.
        for (int i = 0; i < 300 && got[0] == null; i++) {
            idle();
        }
        // The reply's what code must be exactly 5000, otherwise every test in the class fails
        // during setup.
        assertEquals(5000, got[0].what);
    }

    @Test
    public void videoProductPagesThroughItsVideoTipAndTabs() throws Exception {
        Activity page = openProduct("p42-v1");
        waitFor(page, "Why a flat brush suits eye cream");
        // the cover drives the page's bars: a product in stock shows the buy bar, not the reserve one
        assertEquals(View.GONE, page.findViewById(R.id.pre_order_layout).getVisibility());
        assertTrue(page.findViewById(R.id.buy_now).isEnabled());
        assertTrue(shown(page, "Under-Eye Brush"));
        assertTrue(shown(page, "Sold by Ben's Brushes"));
        // the bar's Add to cart puts the cover's sku in the cart and opens it
        page.findViewById(R.id.add_to_cart).performClick();
        assertCartOpensWith(page, "p42-v1-a");
        // The video page is the fragment hosted in R.id.container, so its tab strip and view pager
        // are searched inside that fragment's view rather than the whole window.
        View videoPage = ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // click climbs from the found tab label to its nearest clickable ancestor, since the
        // TextView itself need not be clickable.
        click(find(videoPage.findViewById(R.id.indicator_layout), "Related"));
        waitFor(page, "Blending Sponge");

        // The tip card is found by its visible title in the pager; the started page must be the
        // video tip page with the tip id as a long extra, and 0 is the default, so a missing id
        // fails.
        click(find(videoPage.findViewById(R.id.view_pager), "How to tap it in"));
        Intent video = shadowOf(page).getNextStartedActivity();
        assertNotNull("the video tip did not open", video);
        assertEquals(NewVideoTipDetailsActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(21002L, video.getLongExtra(IntentManager.IntentKey.TIP_ID, 0));
    }

    @Test
    public void reserveNowSendsThePreOrder() throws Exception {
        // The visible pre-order bar checked below is the reverse of the first test, where the buy
        // bar shows and the reserve bar is gone.
        Activity page = openProduct("f23-p3");
        waitFor(page, "Retinol Eye Balm");
        assertEquals(View.VISIBLE, page.findViewById(R.id.pre_order_layout).getVisibility());
        page.findViewById(R.id.reserve_now).performClick();
        Intent reserve = shadowOf(page).getNextStartedActivity();
        assertEquals(ReserveProductPopupActivity.class.getName(), reserve.getComponent().getClassName());
        // The popup is built from the recorded intent, so it receives the same extras the product
        // page put in it.
        Activity popup = Robolectric.buildActivity(ReserveProductPopupActivity.class, reserve).setup().get();
        popup.findViewById(R.id.button).performClick();
        // Up to 100 idle rounds; dialogShows looks only at the latest dialog and only while it is
        // showing.
        for (int i = 0; i < 100 && !dialogShows("Thank you!"); i++) {
            idle();
        }
        assertTrue(dialogShows("Thank you!"));
        // The whole preOrders list is compared as a string, so exactly one entry with these three
        // fields, in this order, must be stored.
        assertEquals("[{userId=101, productId=f23-p3, skuId=f23-p3-a}]",
                StubServer.shared().store().list("preOrders").toString());
    }

    @Test
    public void sampleBoxTakesFiveSamplesOnToTheCart() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The product is built from the stub store's own JSON for p42-sb, written out and parsed
        // back, so the Product constructor sees the same fields the server would send.
        Product product = new Product(new JSONObject(Json.write(StubServer.shared().store()
                .productJson(StubServer.shared().store().product("p42-sb")))));
        // This entry point chooses the page from the product itself; for this product it must
        // choose the sample box page, as the next assertion checks.
        IntentManager.Product.openProductDetailsOrSampleBox(from, 0, product, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SampleBoxActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SampleBoxActivity.class, intent).setup().get();
        waitFor(page, "Sunscreen Sample");
        assertTrue(shown(page, "Pick any 5 samples for $10.00. Your Pick Five Sample Box holds 5 samples."));
        // Five adds fill the box; each one goes through shown, which re-lays the page so newly
        // reachable rows get bound.
        for (int picked = 0; picked < 5; picked++) {
            addNextSample(page);
        }
        assertTrue(shown(page, "5 selected"));
        // A sixth add must raise the limit dialog and leave the count at 5 selected.
        addNextSample(page);
        assertTrue(dialogShows(page.getString(R.string.sample_select_limit_message)));
        assertTrue(shown(page, "5 selected"));

        page.findViewById(R.id.continue_to_cart).performClick();
        assertCartOpensWith(page, "p42-sb-a");
    }

    /** Taps the next sample's "Add", scrolling down the list when none shows. */
    private static void addNextSample(Activity page) throws InterruptedException {
        // find skips only invisible views, not rows scrolled out of view, so no Add means no bound
        // row still offers one; scrolling 3000 px and idling lets the recycler bind further rows.
        if (!shown(page, "Add")) {
            ((PullLoadMoreRecyclerView) page.findViewById(R.id.recycler)).getRecyclerView().scrollBy(0, 3000);
            idle();
        }
        assertTrue(shown(page, "Add"));
        // Clicks the first Add in depth-first order, so samples are picked from the top of the
        // list downward.
        click(find(page.getWindow().getDecorView(), "Add"));
        idle();
    }

    @Test
    public void storeReviewOfAShippedOrder() throws Exception {
        // as the orders list opens a row
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderItemStatusActivity.class)
                .putExtra("from", "My Orders").putExtra(Constants.INTENT_ORDER_ID, "o24-1001")
                .putExtra(Constants.INTENT_ORDER_ITEM_ID, "o24-1001-1");
        // Built straight from the order and item extras, so the orders list page itself is never
        // opened here.
        Activity page = Robolectric.buildActivity(OrderItemStatusActivity.class, intent).setup().get();
        waitFor(page, "Write a review for Glow Lab");
        page.findViewById(R.id.write_seller_review).performClick();
        Intent write = shadowOf(page).getNextStartedActivity();
        assertEquals(StoreReviewActivity.class.getName(), write.getComponent().getClassName());
        Activity review = Robolectric.buildActivity(StoreReviewActivity.class, write).setup().get();
        ((RatingBar) review.findViewById(R.id.store_review_rating)).setRating(4);
        ((EditText) review.findViewById(R.id.store_review_content)).setText("Fast shipping");
        review.findViewById(R.id.store_review_submit).performClick();
        // Submission counts as done once the review page is finishing, with up to 100 idle rounds
        // allowed for the request to return.
        for (int i = 0; i < 100 && !review.isFinishing(); i++) {
            idle();
        }
        assertTrue(review.isFinishing());
        // Finds the order by id among all stored orders; get() throws when there is none, failing
        // the test.
        Object order = StubServer.shared().store().list("orders").stream()
                .filter(o -> "o24-1001".equals(Json.map(o).get("id"))).findFirst().get();
        Map<String, Object> comment = Json.map(Json.array(Json.map(order).get("orderComments")).get(0));
        assertEquals("Fast shipping", comment.get("content"));
        // Compared with 4L, so the stored score must be a Long for this to pass; an Integer 4
        // would not equal it.
        assertEquals(4L, comment.get("score"));
    }

    /**
     * Starts product details from a bare activity through IntentManager, then builds
     * ProductDetailsActivity from the intent that call recorded; nothing waits here, so callers
     * follow with waitFor.
     */
    private static Activity openProduct(String productId) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.Product.openProductDetails(from, 0, productId, null);
        return Robolectric.buildActivity(ProductDetailsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * True only for the most recent dialog, only while it is still showing, and only if a visible
     * view in it has exactly this trimmed text.
     */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static void click(View view) {
        assertNotNull(view);
        // Climbs to the nearest clickable ancestor; at the window root the parent is no longer a
        // View, so the loop stops and the root itself is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The real sleep gives background request threads time to reach the stub server, then the main
     * looper runs 100 ms of queued and delayed work so their callbacks reach the views.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * At most 100 rounds, about 5 s of real sleep and 10 s of looper time, before failing with the
     * missing text in the message.
     */
    private static void waitFor(Activity page, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !shown(page, text); i++) {
            idle();
        }
        assertTrue("not shown: " + text, shown(page, text));
    }

    /**
     * Measures and lays out the window at 1080 by 6000 before searching; the tall height lets
     * recycler and list views bind far more rows than a phone screen would, since they create item
     * views during layout.
     */
    private static boolean shown(Activity page, String text) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        // A view that is invisible or gone hides its whole subtree, so matches under it are never
        // returned.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        // Text is trimmed and then compared exactly, so "Add" does not match "Add to cart".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The cart page opens, and Ann's cart holds the sku. */
    private static void assertCartOpensWith(Activity page, String sku) throws Exception {
        // Polls until any activity start is recorded, then requires it to be the cart page; a
        // different page started first fails the class check.
        Intent cart = null;
        for (int i = 0; i < 100 && cart == null; i++) {
            idle();
            cart = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull("the cart did not open", cart);
        assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
        // A substring check on the stub user's cart rendered as text, so any line containing the
        // sku passes.
        String lines = String.valueOf(StubServer.shared().store().userByEmail("ann@example.com").get("cart"));
        assertTrue(lines, lines.contains(sku));
    }
}
