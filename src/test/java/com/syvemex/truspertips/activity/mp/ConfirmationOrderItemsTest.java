package com.syvemex.truspertips.activity.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.OrderRefundVO;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Return confirmation (job F, orders and returns): ConfirmationActivity opened with the extras
 * ReturnItemsActivity.toConfirmationIntent passes lists the returned items through OrderItemAdapter,
 * names the shop in the request message, and a tap on an item opens its product with id and SKU.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationOrderItemsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("musely.server", StubServer.shared().root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void returnedItemsAreListedAndTapOpensProduct() throws Exception {
        ArrayList<OrderItem> selectedItems = new ArrayList<>();
        selectedItems.add(new OrderItem(new JSONObject("{\"id\":\"oi1\",\"productId\":\"p1\",\"skuId\":\"p1-a\","
                + "\"productName\":\"Rose Toner\",\"amount\":1,\"price\":12.5,\"shop_name\":\"Rose Shop\"}")));
        selectedItems.add(new OrderItem(new JSONObject("{\"id\":\"oi2\",\"productId\":\"p2\",\"skuId\":\"p2-b\","
                + "\"productName\":\"Petal Mask\",\"amount\":2,\"price\":8,\"shop_name\":\"Rose Shop\"}")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class);
        intent.putExtra("shopName", "Rose Shop");
        intent.putExtra("orderItems", selectedItems);
        intent.putExtra("orderRefund", new OrderRefundVO(new JSONObject(
                "{\"id\":\"r1\",\"orderId\":\"o1\",\"buyerEmail\":\"ann@example.com\",\"cancel\":false}")));
        intent.putExtra("subscriptionData", (java.io.Serializable) null);
        intent.putExtra("fromSubscriptionCancel", false);

        ConfirmationActivity activity = Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.comment_title_right).getVisibility());
        String tips = ((TextView) activity.findViewById(R.id.sent_request_tips)).getText().toString();
        assertTrue(tips, tips.contains("refund") && tips.contains("Rose Shop"));
        assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.buyer_email)).getText().toString());

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Petal Mask", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals("Quantity: 2", ((TextView) second.findViewById(R.id.qty)).getText().toString());

        list.performItemClick(second, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("p2", opened.getStringExtra(Constants.INTENT_PRODUCT_ID));
        assertEquals("p2-b", opened.getStringExtra(Constants.INTENT_SKU_ID));
        assertEquals("oi2", opened.getStringExtra("fromId"));
        assertEquals("Order", opened.getStringExtra("from"));
    }
}
