package com.syvemex.truspertips.widget.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.CartObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The PayPal checkout popup (PayPalAuthorizationPopupActivity) shows one CartDataCheckoutPaypalView
 * per shop of the cart: its subtotal label formats R.string.subtotal_items with the item count
 * and the R.plurals.items word for that count.
 */
@RunWith(RobolectricTestRunner.class)
public class PaypalCheckoutSummaryTest {

    private static final String CART = "{\"list\":["
            + "{\"shop\":{\"id\":\"s1\",\"name\":\"Rose Shop\"},\"cartItemsAmount\":1,\"goodsFee\":12.5,\"shippingFee\":0,"
            + "\"cartItems\":[{\"amount\":1,\"product\":{\"name\":\"Rose Toner\"}}]},"
            + "{\"shop\":{\"id\":\"s2\",\"name\":\"Fern Store\"},\"cartItemsAmount\":3,\"goodsFee\":20,\"shippingFee\":4,\"handlingFee\":1,"
            + "\"cartItems\":[{\"amount\":3,\"product\":{\"name\":\"Fern Mask\"}}]}]}";

    @Test
    public void subtotalLabelUsesSingularAndPluralItemWord() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CartObject cart = new CartObject(new JSONObject(CART));

        CartDataCheckoutPaypalView one = new CartDataCheckoutPaypalView(activity);
        one.setData(cart.getList().get(0));
        CartDataCheckoutPaypalView three = new CartDataCheckoutPaypalView(activity);
        three.setData(cart.getList().get(1));

        String item = activity.getResources().getQuantityString(R.plurals.items, 1);
        String items = activity.getResources().getQuantityString(R.plurals.items, 3);
        assertEquals("item", item);
        assertEquals("items", items);
        assertEquals(activity.getString(R.string.subtotal_items, 1, "item"), label(one, R.id.subtotal));
        assertEquals(activity.getString(R.string.subtotal_items, 3, "items"), label(three, R.id.subtotal));
        assertEquals(true, label(three, R.id.subtotal).contains("3 items"));

        assertEquals("$12.50", value(one, R.id.subtotal));
        assertEquals("FREE", value(one, R.id.shipping));
        assertEquals("$25.00", value(three, R.id.total));
        assertEquals("From Rose Shop:", ((TextView) one.findViewById(R.id.shop_view)).getText().toString());
        LinearLayout rows = three.findViewById(R.id.items_layout);
        assertEquals(1, rows.getChildCount());
        assertEquals("Quantity: 3", ((TextView) rows.getChildAt(0).findViewById(R.id.product_amount)).getText().toString());
    }

    private static String label(CartDataCheckoutPaypalView view, int id) {
        return ((CustomLabelTextView) view.findViewById(id)).getLabelView().getText().toString();
    }

    private static String value(CartDataCheckoutPaypalView view, int id) {
        return ((CustomLabelTextView) view.findViewById(id)).getValueView().getText().toString();
    }
}
