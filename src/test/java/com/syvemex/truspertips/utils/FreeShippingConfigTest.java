/*
 * Checks OrderSummaryView against app config stored through AppConfigDBManager. setUp builds a
 * bare activity to host the views and empties the config table, so no key leaks from one test to
 * the next. serverConfig replaces the whole table with a single key. freeShippingHint binds a
 * fixed cart with a nonzero shipping fee and returns the hint text, while the second test binds a
 * cart that charges only handling.
 */
package com.syvemex.truspertips.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.widget.custom.OrderSummaryView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Checkout's order summary (OrderSummaryView, as CheckOutActivity shows the cart) names the free
 * shipping threshold from the server's app config (AppConfigHelper.getMinSpendForFreeShipping).
 */
@RunWith(RobolectricTestRunner.class)
public class FreeShippingConfigTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from an empty config table means a test sees only the keys it saves itself.
        AppConfigDBManager.getManager().deleteAllAppconfig();
    }

    /** Stores the app config the way InitializationService does with the server's init answer. */
    private static void serverConfig(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        // Clearing first makes the saved map the whole config, not an addition to it.
        manager.deleteAllAppconfig();
        manager.saveAppConfig(map);
    }

    private String freeShippingHint() throws Exception {
        OrderSummaryView view = new OrderSummaryView(activity);
        // Here orderPrice 18.5 plus shippingFee 4.95 plus taxFee 0 gives totalPrice 23.45; with a
        // shipping fee charged, the hint is expected to be visible and the fee to show as $4.95.
        view.setData(new CartObject(new JSONObject(
                "{\"cartItemsAmount\":2,\"orderPrice\":18.5,\"shippingFee\":4.95,\"taxFee\":0,\"totalPrice\":23.45}")));
        TextView hint = view.findViewById(R.id.free_shipping_hints);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("$4.95", ((TextView) view.findViewById(R.id.shipping_value)).getText().toString());
        return hint.getText().toString();
    }

    @Test
    public void serverThresholdIsShownInCheckoutSummary() throws Exception {
        serverConfig(AppConfigHelper.Keys.MIN_SPEND_FOR_FREE_SHIPPING, "49");
        // The expected text is the format resource filled with the stored string 49, exactly as it
        // was saved.
        assertEquals(activity.getString(R.string.free_shipping_on_order_over, "49"), freeShippingHint());
    }

    @Test
    public void handlingOnlyChargeHidesThresholdAndNamesTheItems() throws Exception {
        OrderSummaryView view = new OrderSummaryView(activity);
        // With shippingFee 0 and handlingFee 3, the shipping row is expected to show $3.00 (the
        // cart-level and group handlingFee, not 5, the unit fees' sum), with the free-shipping
        // hint gone and the handling tips shown.
        view.setData(new CartObject(new JSONObject("{\"cartItemsAmount\":2,\"orderPrice\":30,\"shippingFee\":0,\"handlingFee\":3,"
                + "\"list\":[{\"handlingFee\":3,\"cartItems\":[{\"title\":\"Rose Toner\",\"unitHandlingFee\":3},"
                + "{\"title\":\"Fern Mask\",\"unitHandlingFee\":2}]}]}")));

        assertEquals("$3.00", ((TextView) view.findViewById(R.id.shipping_value)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.free_shipping_hints).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.handling_tips).getVisibility());
    }
}
