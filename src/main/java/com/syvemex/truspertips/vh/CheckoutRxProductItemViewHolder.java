/*
 * Binds one cart item of the checkout list to its row: the product name, quantity, price and
 * product picture.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * One Rx product of the checkout: picture, name, quantity and price.
 */
public class CheckoutRxProductItemViewHolder extends CustomBaseViewHolder {

    public ImageView imageView;
    public TextView nameView;
    public TextView quantityView;
    public TextView priceView;

    public CheckoutRxProductItemViewHolder(Context context) {
        super(context, R.layout.layout_checkout_rx_product_item);
    }

    @Override
    protected void initView() {
        super.initView();
        fixFullWidth();
        imageView = (ImageView) findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.name);
        quantityView = (TextView) findViewById(R.id.quantity);
        priceView = (TextView) findViewById(R.id.price);
    }

    public void setData(CartItem item) {
        super.setData(item);
        if (item == null) {
            return;
        }
        // Falls back to the item's own product name when the item carries no Product.
        nameView.setText(item.getProduct() != null ? item.getProduct().getName() : item.getProductName());
        quantityView.setText(getContext().getString(R.string.vhd_quantity, item.getAmount()));
        // The discounted price wins when it is positive: a price of 40.00 with a discounted price
        // of 32.00 shows $32.00, while a discounted price of 0 shows $40.00.
        priceView.setText("$" + TrusperUtils.formatPrice(item.getDiscountedPrice() > 0 ? item.getDiscountedPrice() : item.getPrice()));
        // Without a Product no image is loaded, so the image view keeps whatever it showed before.
        if (item.getProduct() != null) {
            TaImageLoader.load2(getContext(), item.getProduct().getImg(), imageView);
        }
    }
}
