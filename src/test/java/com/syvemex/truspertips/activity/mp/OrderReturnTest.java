/*
 * Walks two My Orders flows against the shared stub server, reaching every page as a user would. A
 * click starts an activity. next() catches the started Intent from the application's shadow and
 * builds that activity through open(). settle() lets background answers land and lays the page
 * out. The first test returns the seeded shipped item: it checks tracking, order details, the
 * return request received by the shop, the label page and the item's status afterwards. The second
 * test edits the stored unshipped order in place before signing in, cancels it, and reads the
 * stored items to see what is left to refund.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * From My Orders a shipped item's status page asks for a return; the request reaches the shop,
 * the buyer has a return label generated, and the item's status page then shows the return's status.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderReturnTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void aShippedItemIsReturnedFromMyOrders() throws Exception {
        // Signs in with the seeded account and returns its main page, whose drawer holds My
        // Orders.
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        // The drawer's My Orders
        main.findViewById(R.id.orders).performClick();
        // next() settles the current page for up to 100 rounds while waiting for a start, so a
        // page opened only after a server answer is still caught.
        Activity orders = next(main);

        // The first row is the seeded shipped order's Clay Mask
        RecyclerView list = findList(orders.getWindow().getDecorView());
        // Rows arrive asynchronously, so up to 100 settle rounds pass until the list has at least
        // one child.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) settle(orders);
        // Rows are tapped by position, so this relies on the shipped order's item being the first
        // row the list shows.
        list.getChildAt(0).performClick();
        Activity status = next(orders);
        // The action frame's label becomes "Return this item" once the item's status has loaded,
        // so the wait uses that label as its sign before reading the rest of the page.
        for (int i = 0; i < 100 && !"Return this item".equals(text(status, R.id.cancel_this_order)); i++) settle(status);
        // The item's product row, which opens the product, holds its name
        assertEquals("Clay Mask", ((TextView) status.findViewById(R.id.product_item_layout).findViewById(R.id.title)).getText().toString());
        // Its tracking row opens the order's tracking page
        status.findViewById(R.id.tracking).performClick();
        // The tracking page is started through the application, so the application's shadow holds
        // the Intent. Its url extra is the stub root plus the tracking path for order o24-1001.
        assertEquals(StubServer.shared().root() + "/musely/web/tracking/o24-1001",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        // Its order's details: the total after the order number has its label
        status.findViewById(R.id.view_order_detail).performClick();
        Activity details = next(status);
        TextView orderTotal = details.findViewById(R.id.order_total);
        // The total stays empty until the order's details arrive.
        for (int i = 0; i < 100 && orderTotal.getText().length() == 0; i++) settle(details);
        assertEquals("$49.00", orderTotal.getText().toString());
        // The total's label is checked through the row that holds the total: that row's first
        // child must read "Order total".
        ViewGroup totalRow = (ViewGroup) orderTotal.getParent();
        assertEquals("Order total", ((TextView) totalRow.getChildAt(0)).getText().toString());
        ((View) status.findViewById(R.id.cancel_this_order).findViewById(R.id.text).getParent()).performClick();

        // The click just before this taps the parent of the action frame's inner text view. For a
        // shipped item that parent opens the return page.
        Activity returnPage = next(status);
        assertEquals(ReturnItemsActivity.class, returnPage.getClass());
        // Its quantity, tapped to change it, is a 48dp tap target, its number centred apart from the label
        TextView quantity = returnPage.findViewById(R.id.number_text);
        // density converts dp to pixels. At density 2.0, for example, the view must be at least 96
        // by 96 pixels.
        float dp = quantity.getResources().getDisplayMetrics().density;
        // A first-line left offset above zero means the number does not start flush at the view's
        // left edge. The width and height checks depend on the layout done by settle() inside
        // next().
        assertTrue(quantity.getWidth() >= 48 * dp && quantity.getHeight() >= 48 * dp && quantity.getLayout().getLineLeft(0) > 0);
        // The reason and condition wheels write their pick into these fields
        ((TextView) returnPage.findViewById(R.id.reason)).setText("Damaged");
        ((TextView) returnPage.findViewById(R.id.condition)).setText("Unopened");
        // Submitting shows a confirm dialog, which getLatestDialog returns as the most recently
        // shown dialog.
        returnPage.findViewById(R.id.button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // clickText clicks every visible-or-not TextView whose text is exactly "Confirm", not only
        // the first one it finds.
        clickText(confirm.getWindow().getDecorView(), "Confirm");
        // Once the shop takes the return, the buyer picks a generated label
        Dialog how = null;
        // A newer latest dialog than the confirm one is taken as the sign that the shop answered
        // the request. The loop gives up after 100 settle rounds, and how would then still be the
        // confirm dialog.
        for (int i = 0; i < 100 && (how == null || how == confirm); i++) {
            settle(returnPage);
            how = ShadowDialog.getLatestDialog();
        }
        // The stub records what it receives, so this checks that a POST to the refund request path
        // really reached it.
        assertTrue(StubServer.shared().store().received("POST", "orderRefund/request"));
        clickText(how.getWindow().getDecorView(), "Generate");
        Activity label = next(returnPage);
        assertEquals(ReturnLabelActivity.class, label.getClass());
        // The tips text names the signed-in account's email address.
        assertEquals("Your prepaid return label has been sent to ann@example.com. Print it and attach it to your package.",
                ((TextView) label.findViewById(R.id.confirm_tips)).getText().toString());
        // A return the shop takes shows the request's words, not the send-it-yourself return address
        settle(label);
        assertTrue(label.findViewById(R.id.sent_request_tips).isShown());
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // parent also satisfies this.
        assertTrue(!label.findViewById(R.id.return_address_header).isShown());

        // The item's status page, opened again from My Orders, now leads to the return's status
        list.getChildAt(0).performClick();
        // The orders activity is still built, so its first row is tapped again and next() builds a
        // fresh status page while settling the orders page.
        Activity again = next(orders);
        // After the return, the status page's action is the check_return_cancel_status frame, and
        // its label loads asynchronously like the first one did.
        for (int i = 0; i < 100 && !"Check return status".equals(text(again, R.id.check_return_cancel_status)); i++) settle(again);
        // dated the day it was asked for
        String today = new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date());
        assertEquals("Return requested on " + today, ((TextView) again.findViewById(R.id.status_group)).getText().toString());
        again.findViewById(R.id.check_return_cancel_status).performClick();
        Activity detail = next(again);
        TextView refund = detail.findViewById(R.id.refund_fee);
        for (int i = 0; i < 100 && refund.getText().length() == 0; i++) settle(detail);
        // The refund equals the $49.00 order total checked earlier.
        assertEquals("Refund: $49.00", refund.getText().toString());
        assertEquals("Sold by: Glow Lab", ((TextView) detail.findViewById(R.id.shop_name)).getText().toString());
    }

    @Test
    public void cancellingAnUnshippedOrderAsksForEachItemsOwnQuantity() throws Exception {
        // The unshipped order now holds two Lip Tints and one Clay Mask; its Cancel asks the shop for 2 and 1
        Map<String, Object> order = null;
        // The loop scans all stored orders and keeps the last one whose id is o24-1002. If there
        // is none, order stays null and the next line throws a NullPointerException.
        for (Object o : StubServer.shared().store().list("orders")) if ("o24-1002".equals(Json.map(o).get("id"))) order = Json.map(o);
        List<Object> items = Json.array(order.get("orderItems"));
        // The stored map is edited in place before sign-in, so the app loads the changed order.
        // Item 0 is the Lip Tint the status page later shows.
        Json.map(items.get(0)).put("amount", 2);
        Json.map(items.get(0)).put("refundableAmount", 2);
        // The added line is UNSHIPPED, cancelable and not returnable, with one unit refundable.
        items.add(Json.obj("id", "o24-1002-2", "productId", "p2", "skuId", "p2-a", "productName", "Clay Mask", "price", 24.5,
                "amount", 1, "refundableAmount", 1, "status", "UNSHIPPED", "returnable", false, "cancelable", true));
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        main.findViewById(R.id.orders).performClick();
        Activity orders = next(main);
        RecyclerView list = findList(orders.getWindow().getDecorView());
        // The wait is for at least two rows, because the second row is the one tapped.
        for (int i = 0; i < 100 && list.getChildCount() < 2; i++) settle(orders);
        list.getChildAt(1).performClick();
        Activity status = next(orders);
        TextView title = status.findViewById(R.id.product_item_layout).findViewById(R.id.title);
        // contentEquals compares against the CharSequence directly, so the title's text needs no
        // conversion first.
        for (int i = 0; i < 100 && !"Lip Tint".contentEquals(title.getText()); i++) settle(status);
        ((View) status.findViewById(R.id.cancel_this_order).findViewById(R.id.text).getParent()).performClick();

        Activity cancelPage = next(status);
        ((TextView) cancelPage.findViewById(R.id.reason)).setText("Changed my mind");
        cancelPage.findViewById(R.id.button).performClick();
        // The cancel page also asks for confirmation in a dialog before anything is sent.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
        // The shop takes the cancel, which leaves nothing of either item to refund
        assertEquals(ConfirmationActivity.class, next(cancelPage).getClass());
        // The item maps are the same objects edited above, so reading them shows what the stub
        // left after the cancel. Both items must reach 0.
        assertEquals(0L, Json.num(Json.map(items.get(0)), "refundableAmount", -1));
        assertEquals(0L, Json.num(Json.map(items.get(1)), "refundableAmount", -1));
    }

    /**
     * Reads the inner R.id.text label of an action frame. It throws a NullPointerException if the
     * frame or its label is missing.
     */
    private static String text(Activity a, int frameId) {
        return ((TextView) a.findViewById(frameId).findViewById(R.id.text)).getText().toString();
    }

    /**
     * Builds whatever activity the Intent names through setup() and settles it once. Class.forName
     * throws if the class is unknown, and asSubclass throws if the class is not an Activity.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle(a);
        return a;
    }

    /**
     * Each round settles the page before looking, because the start may follow a server answer.
     * getNextStartedActivity removes the Intent it returns, so each started page is built only
     * once.
     */
    private static Activity next(Activity current) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            settle(current);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no page opened from " + current.getClass().getSimpleName(), intent);
        return open(intent);
    }

    /**
     * One round: 50 ms of real sleep lets background threads finish, then 100 ms of looper time
     * runs posted work. A fixed 1080x1920 layout follows, so lists bind rows and getWidth and
     * getHeight return laid-out sizes.
     */
    private static void settle(Activity a) throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * A depth-first search that returns the first RecyclerView in child order, or null if there is
     * none.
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

    /**
     * Unlike the find helpers elsewhere, this ignores visibility and keeps walking after a match,
     * so every matching view gets clicked.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
