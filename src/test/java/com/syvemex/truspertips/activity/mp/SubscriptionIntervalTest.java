/*
 * Walks a subscription through the app from the main page: My Orders, the order's row, its status
 * page, then the subscription detail page, where it changes the delivery interval, skips a
 * shipment, opens the order history and cancels. AccountSteps supplies the logged-in main page,
 * the next started activity and condition waits; the frequency and history pages are built
 * directly from recorded intents. After each action the test polls settle() until the detail
 * page's text changes, and checks the stub store for the PUT requests that were sent.
 */
package com.syvemex.truspertips.activity.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import antistatic.spinnerwheel.AbstractWheel;

/**
 * A subscription's detail page, opened from its order in My Orders, changes the delivery interval through the
 * frequency page; the shop keeps the new interval. Cancelling it from the page stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionIntervalTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void theIntervalIsChangedFromTheSubscriptionPage() throws Exception {
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        // The drawer's My Orders: the subscribed Lip Tint's row, then its status page's "View subscription details"
        main.findViewById(R.id.orders).performClick();
        Activity orders = AccountSteps.start(AccountSteps.nextIntent(5));
        View[] row = new View[1];
        // The lambda stores the matching view in row[0] while testing it, so the match is kept
        // once the wait succeeds.
        assertTrue(AccountSteps.await(5, () -> (row[0] = find(orders.getWindow().getDecorView(), "Lip Tint")) != null));
        while (!(row[0].getParent() instanceof RecyclerView)) row[0] = (View) row[0].getParent();
        row[0].performClick();
        Activity status = AccountSteps.start(AccountSteps.nextIntent(5));
        View viewSubscription = status.findViewById(R.id.view_subscription_detail);
        // Waits until the link is actually shown, since findViewById returns it whether or not it
        // is visible.
        assertTrue(AccountSteps.await(5, viewSubscription::isShown));
        viewSubscription.performClick();
        Activity detail = AccountSteps.start(AccountSteps.nextIntent(5));
        TextView frequency = detail.findViewById(R.id.receive_frequency_text);
        // Polls at most 100 rounds for EVERY MONTH; the assertion then requires the full "1 unit
        // EVERY MONTH" phrase and prints the actual text on failure.
        for (int i = 0; i < 100 && !frequency.getText().toString().contains("EVERY MONTH"); i++) settle();
        assertTrue(frequency.getText().toString(), frequency.getText().toString().contains("1 unit EVERY MONTH"));
        // Its product row opens Lip Tint's page, which offers the subscribe option
        detail.findViewById(R.id.product_item).performClick();
        Activity product = AccountSteps.start(AccountSteps.nextIntent(5));
        // This file's find ignores visibility, so isShown is checked as well; the lambda reuses
        // row[0] to hold the match.
        assertTrue(AccountSteps.await(10, () -> (row[0] = find(product.getWindow().getDecorView(), "Subscribe and save")) != null && row[0].isShown()));

        detail.findViewById(R.id.change_frequency).performClick();
        // The change page is started for a result, so its intent comes from the for-result record,
        // and the same intent is handed back through receiveResult below.
        Intent change = shadowOf(detail).getNextStartedActivityForResult().intent;
        ChangeSubscriptionFrequencyActivity page = Robolectric.buildActivity(ChangeSubscriptionFrequencyActivity.class, change).setup().get();
        View intervalRow = page.findViewById(R.id.interval_item);
        assertTrue("the interval row is enabled", intervalRow.isEnabled());
        // The value label's parent must be the interval row itself.
        assertEquals("the interval row holds its value", intervalRow, page.findViewById(R.id.interval_value).getParent());
        intervalRow.performClick();
        // The interval wheel: EVERY 2 WEEKS, EVERY MONTH, EVERY 2 MONTHS; pick the last and press Done
        PopupWindow wheelPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup panel = (ViewGroup) wheelPopup.getContentView();
        ((AbstractWheel) panel.getChildAt(1)).setCurrentItem(2);
        panel.getChildAt(0).performClick();
        assertEquals("EVERY 2 MONTHS", ((TextView) page.findViewById(R.id.interval_value)).getText().toString());
        page.findViewById(R.id.confirm).performClick();

        // Results are not passed between hand-built activities, so the change page's result code
        // and intent are delivered to the detail page explicitly.
        shadowOf(detail).receiveResult(change, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        for (int i = 0; i < 100 && !frequency.getText().toString().contains("EVERY 2 MONTHS"); i++) settle();
        assertTrue(frequency.getText().toString(), frequency.getText().toString().contains("1 unit EVERY 2 MONTHS"));
        // Besides the new text, the store must have received a PUT to this subscription's path.
        assertTrue(StubServer.shared().store().received("PUT", "subscription/o24-s1"));

        // Skip next shipment, Skip it: the page shows the next date the shop answers with
        TextView nextDate = detail.findViewById(R.id.unit_shipped_date);
        // The current date is kept so the loop below can wait for any change; which date it
        // becomes is not checked.
        String skipped = nextDate.getText().toString();
        detail.findViewById(R.id.skip_next).performClick();
        ((SimpleMessagePopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).button.performClick();
        // Polls until the date text differs from the kept one, at most 100 rounds.
        for (int i = 0; i < 100 && nextDate.getText().toString().equals(skipped); i++) settle();
        assertNotEquals(skipped, nextDate.getText().toString());

        // Its last order gives the Order history row: the unshipped order under Current order, then the next one
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_history).getVisibility());
        detail.findViewById(R.id.order_history).performClick();
        Activity history = Robolectric.buildActivity(OrderHistoryActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TextView number = history.findViewById(R.id.current_order_number);
        // The number fills in only after the history loads, so empty text means not loaded yet.
        for (int i = 0; i < 100 && number.getText().length() == 0; i++) settle();
        assertEquals("24001002", number.getText().toString());
        assertTrue(number.isShown());
        TextView shipDate = history.findViewById(R.id.estimated_shipping_date);
        // The label is the first child beside the date, checking that the date sits under the
        // estimated shipping heading.
        assertEquals("Estimated shipping date for this order:", ((TextView) ((ViewGroup) shipDate.getParent()).getChildAt(0)).getText().toString());
        assertTrue(history.findViewById(R.id.next_order_info).isShown());

        // Cancelling (confirmed in the popup) stops it
        detail.findViewById(R.id.cancel_subscription).performClick();
        // The confirmation is the latest popup window, pressed through its R.id.button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button).performClick();
        View reactivate = detail.findViewById(R.id.reactivate_subscription);
        // Cancelling shows as the reactivate button turning visible, then the store must hold the
        // cancel PUT.
        for (int i = 0; i < 100 && reactivate.getVisibility() != View.VISIBLE; i++) settle();
        assertEquals(View.VISIBLE, reactivate.getVisibility());
        assertTrue(StubServer.shared().store().received("PUT", "subscription/item/o24-s1/cancel"));
    }

    private static View find(View view, String text) {
        // Unlike the other tests' find, text is not trimmed and visibility is ignored;
        // String.valueOf keeps a null text from throwing.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The same wait step as elsewhere but without a layout pass, so only views already bound can
     * be found.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
