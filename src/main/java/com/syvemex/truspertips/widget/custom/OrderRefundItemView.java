/*
 * Renders a refunded order line into the same item_order_detail layout, showing image, title with
 * an optional SKU suffix, quantity, price, fulfilled and seller text, and a top divider. The shop
 * name and separator flag are set through setters and only read in bindData, so they must be set
 * before data is bound to take effect.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.OrderRefundItemVO;
import com.syvemex.truspertips.utils.image.TaImageLoader;

public class OrderRefundItemView extends BasicDataView<OrderRefundItemVO> {

    private TextView title;
    private ImageView productImage;
    private TextView price;
    private TextView qty;

    /**
     * Set by the caller, not taken from the bound item; it feeds the "Fulfilled by" text.
     */
    private String shopName;
    /**
     * Defaults to true, so the divider shows unless a caller turns it off before binding.
     */
    private boolean showSeparator = true;

    private View divider;

    private TextView seller;

    private TextView fulfilled;

    public OrderRefundItemView(Context context) {
        super(context, R.layout.item_order_detail);
    }

    public OrderRefundItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.item_order_detail);
    }

    public void setSeparatorVisible(boolean isVisible) {
        showSeparator = isVisible;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    @Override
    protected void initView() {

        divider = findViewById(R.id.divider);
        productImage = (ImageView) findViewById(R.id.product_img);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.fee);
        qty = (TextView) findViewById(R.id.qty);

        seller = (TextView) findViewById(R.id.seller);
        fulfilled = (TextView) findViewById(R.id.fulfilled);
    }

    @Override
    protected void bindData(OrderRefundItemVO data) {
        if (data != null) {

            TaImageLoader.load2(productImage.getContext(), data.getValidProductImageUrl(), productImage, TaImageLoader.getSearchTipOption());
            // Adds " - " and the SKU only when there is one. For example, "Serum" with SKU "30ml"
            // gives "Serum - 30ml", and with an empty SKU just "Serum".
            title.setText(String.format("%s%s", data.getProductName(), TextUtils.isEmpty(data.getSku()) ? "" : " - " + data.getSku()));
            qty.setText("Quantity: " + data.getAmount());
            price.setText(String.format("Price: $%.2f", data.getPrice()));

            // With no shop name the fulfilled view keeps whatever text and visibility it already
            // had.
            if (!TextUtils.isEmpty(shopName)) {
                fulfilled.setText("Fulfilled by: " + shopName);
            }
            // The seller line shows only when the promoter shop name is non-empty.
            if (!TextUtils.isEmpty(data.getPromoterShopName())) {
                seller.setText(String.format("Sold by: %s", data.getPromoterShopName()));
                seller.setVisibility(View.VISIBLE);
            } else {
                seller.setVisibility(View.GONE);
            }
            if (showSeparator) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
    }
}
