package com.syvemex.truspertips.widget.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.widget.dialog.PickNumberDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A cart row (CartItemView, as the cart screen shows each item) binds its quantity choices through
 * NumberListAdapter in a PickNumberDialog: 1 up to the stock (at most 10), the current amount
 * selected; a tap on a number reaches the host's QuantityChangeListener (the cart screen) with the
 * cart item, its SKU and the new amount.
 */
@RunWith(RobolectricTestRunner.class)
public class CartQuantityPickerTest {

    /** Plays ShoppingCartActivity's part: the host that takes quantity changes. */
    public static class CartHost extends Activity implements CartItemView.QuantityChangeListener {
        String cartId;
        String skuId;
        int quantity;

        @Override
        public void onQuantityChange(String cartId, String skuId, int newQuantity) {
            this.cartId = cartId;
            this.skuId = skuId;
            this.quantity = newQuantity;
        }
    }

    @Test
    public void quantityListFollowsStockAndTapReachesCartScreen() throws Exception {
        CartHost host = Robolectric.buildActivity(CartHost.class).setup().get();
        CartItemView row = new CartItemView(host);
        row.setData(new CartItem(new JSONObject("{\"id\":\"c1\",\"skuId\":\"p1-a\",\"amount\":2,\"finalPrice\":12.5,"
                + "\"product\":{\"id\":\"p1\",\"name\":\"Rose Toner\",\"amount\":4,\"shop\":{\"id\":\"s1\",\"name\":\"Rose Shop\"}}}")));
        TextView quantity = row.findViewById(R.id.quantity);
        assertEquals("2", quantity.getText().toString());

        quantity.performClick();
        PickNumberDialog dialog = row.mPickNumberDialog;
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());
        TextView second = (TextView) adapter.getView(1, null, list);
        TextView fourth = (TextView) adapter.getView(3, null, list);
        assertEquals("2", second.getText().toString());
        assertTrue("the current amount is shown selected", second.isSelected());
        assertEquals("4", fourth.getText().toString());

        list.performItemClick(fourth, 3, adapter.getItemId(3));
        assertEquals("c1", host.cartId);
        assertEquals("p1-a", host.skuId);
        assertEquals(4, host.quantity);
        assertEquals("4", quantity.getText().toString());
    }
}
