/*
 * Runs the group buy flow end to end in Robolectric against the shared StubServer: the list page,
 * a row's detail page, the product page that Buy Item opens, and checkout, then a detail page for
 * an unknown id, plus a detail page whose stored discount rate is edited in place. Three private
 * helpers carry every step: open builds and sets up the activity an intent names, settle lets
 * background answers arrive and lays the window out, and find and findList search the view tree
 * depth-first. Async work gives no completion signal here, so each wait is a bounded loop of
 * settle calls that polls for a visible result.
 */
package com.syvemex.truspertips.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.stubserver.StubServer;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/**
 * Buy Together lists the group buy a friend invited the user to; its page offers the group
 * price, "Buy Item" opens the product to buy into that group, and its checkout joins the group buy,
 * which the shop answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Both properties are set in the class hook, so they are in place before any test builds
        // an activity that talks to the stub server.
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void anInvitedGroupBuyIsJoinedFromBuyTogether() throws Exception {
        // The stub store's token for this user makes every request below act as that account.
        MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
        // The launcher starts the Facebook SDK that checkout's analytics log to.
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // As the drawer's Buy Together entry opens it
        IntentManager.CommonFragment.launchFragmentIntent(from, GroupBuyListFragment.class, null, 0);
        Activity list = open(shadowOf(from).getNextStartedActivity());
        RecyclerView rows = findList(list.getWindow().getDecorView());
        // The list fills only after its request returns and a layout pass binds rows, so this
        // polls for up to 100 settle rounds, each sleeping 50 ms of real time.
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) settle(list);
        View row = rows.getChildAt(0);
        assertEquals("Rose Toner", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Created by Ben Ortiz", ((TextView) row.findViewById(R.id.created_by)).getText().toString());
        // the time left counts down to the expiry
        assertTrue(((Chronometer) row.findViewById(R.id.time)).isCountDown());

        row.performClick();
        // The detail page's intent is taken from the application's queue of started activities,
        // not from the launching activity's queue.
        Activity detail = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView status = detail.findViewById(R.id.status);
        for (int i = 0; i < 100 && status.getText().length() == 0; i++) settle(detail);
        assertEquals("Buy now for you and your friends to receive 20% off this item!", status.getText().toString());

        detail.findViewById(R.id.buy_item).performClick();
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(product);
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        // The flag and the group id in the extras tie the product page to this group, so that its
        // checkout joins the group buy rather than placing a plain order.
        assertTrue(product.getBooleanExtra("isGroupBuy", false));
        assertEquals("o24-g1", product.getStringExtra(Constants.INTENT_GROUP_BUY_ID));

        // The product page goes on to checkout by itself; Place order joins the group buy, which is answered unpaid
        Activity checkout = open(product);
        // The product page may pass through other activities before checkout, so each round
        // settles the current activity and opens whatever it started next, stopping once a
        // CheckOutActivity is in hand or after 100 rounds.
        for (int i = 0; i < 100 && !(checkout instanceof CheckOutActivity); i++) {
            settle(checkout);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) checkout = open(next);
        }
        View placeOrder = null;
        // Waits until both the Place order label and the saved card label are visible; find skips
        // views that are not VISIBLE, so this also means the payment method has loaded.
        for (int i = 0; i < 100 && (placeOrder == null || find(checkout.getWindow().getDecorView(), "Visa ending in 4242") == null); i++) {
            settle(checkout);
            placeOrder = find(checkout.getWindow().getDecorView(), "Place order");
        }
        // checkout is at the group's price (20% off $18.00)
        assertNotNull(find(checkout.getWindow().getDecorView(), "$14.40"));
        while (!placeOrder.isClickable()) placeOrder = (View) placeOrder.getParent();
        // The click goes to the nearest clickable ancestor of the Place order label, because the
        // text view itself need not carry the listener.
        placeOrder.performClick();
        // Polls the stub store's record of requests until the join POST for this group has
        // arrived; the twenty further rounds that follow give its answer time to raise the alert.
        for (int i = 0; i < 100 && !StubServer.shared().store().received("POST", "groupBuy/o24-g1/join"); i++) settle(checkout);
        for (int i = 0; i < 20; i++) settle(checkout);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(find(alert.getWindow().getDecorView(), "Payment failed. Please check your payment method and try again."));
        Map<String, Object> order = null;
        // Scans every stored order and keeps the last one whose groupBuyId matches, so the status
        // check reads the order this checkout created.
        for (Object o : StubServer.shared().store().list("orders")) {
            if ("o24-g1".equals(((Map<?, ?>) o).get("groupBuyId"))) order = (Map<String, Object>) o;
        }
        assertNotNull("no order for the group buy", order);
        assertEquals("UNPAID", order.get("status"));

        // A group buy that does not exist offers no invite and no order
        Bundle missing = new Bundle();
        missing.putString(Constants.INTENT_GROUP_BUY_ID, "o24-g404");
        IntentManager.CommonFragment.launchFragmentIntent(from, GroupBuyDetailFragment.class, missing, 0);
        // This page was launched from the plain activity, so its intent is read from that
        // activity's queue.
        Activity none = open(shadowOf(from).getNextStartedActivity());
        for (int i = 0; i < 20; i++) settle(none);
        assertFalse(none.findViewById(R.id.invite_button).isShown());
        assertFalse(none.findViewById(R.id.view_order).isShown());
    }

    @Test
    public void aGroupBuyShowsItsDiscountRoundedToTheNearestPercent() throws Exception {
        // A discount rate of 0.29 shows as 29% savings, not truncated to 28%
        for (Object o : StubServer.shared().store().list("groupBuys")) {
            // The group buy map is changed in place, so the stub server serves the new rate on the
            // next request. In double arithmetic, 0.29 * 100 is 28.999999999999996, so truncating
            // gives 28 while rounding gives 29.
            if ("o24-g1".equals(((Map<?, ?>) o).get("id"))) ((Map<String, Object>) o).put("discountRate", 0.29);
        }
        // The finally block resets the shared stub server whether or not the assertion passes,
        // because the stored rate was changed for this test only.
        try {
            MuselyHelper.setToken(StubServer.shared().store().tokenFor("ann@example.com"));
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            Bundle args = new Bundle();
            args.putString(Constants.INTENT_GROUP_BUY_ID, "o24-g1");
            IntentManager.CommonFragment.launchFragmentIntent(from, GroupBuyDetailFragment.class, args, 0);
            Activity detail = open(shadowOf(from).getNextStartedActivity());
            TextView savings = detail.findViewById(R.id.group_buy_discount);
            for (int i = 0; i < 100 && savings.getText().length() == 0; i++) settle(detail);
            assertEquals("(29% savings)", savings.getText().toString());
        } finally {
            StubServer.shared().reset();
        }
    }

    /**
     * Depth-first search for the first visible TextView whose trimmed text equals the given
     * string; a view that is not VISIBLE returns null at once, so its whole subtree is skipped.
     */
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

    /**
     * Builds the activity the intent names and runs it through setup (create, start, resume,
     * visible); a null intent fails the test here instead of throwing later.
     */
    private static Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        // asSubclass throws if the named class is not an Activity, so only activity intents can be
        // opened.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle(a);
        return a;
    }

    private static void settle(Activity a) throws InterruptedException {
        // The real-time sleep lets stub server answers on background threads arrive; idling the
        // main looper by 100 ms of fake time then runs their callbacks and any posted delays up to
        // that point.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = a.getWindow().getDecorView();
        // An explicit 1080×1920 measure and layout pass makes RecyclerView create its row views
        // and gives find a laid-out tree to search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Returns the first RecyclerView in depth-first order, hidden or not, or null when the tree
     * has none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
