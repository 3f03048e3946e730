/*
 * Shows one marketplace product as a tappable card. bindData fills in the name (the editorial name
 * wins over the plain name), the discounted price and the image, and makes the whole item open the
 * product details screen. When the product cannot be bought right now, it hides the price block
 * and shows a status label instead. View references are looked up once in initView and reused on
 * every bind, and each bind sets both visibilities, so one instance can be rebound to another
 * product.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

public class SimpleProductItemView extends BasicDataView<Product> {
    private ImageView  productImg;
    private TextView   productName;
    private TextView   productPrice;
    private TextView   productMarketPrice;
    private View       parentLayout;
    private View       priceLayout;
    private TextView   notAvailableView;
    /**
     * Kept because both the image loader and the click listener built in bindData need a Context
     * after the constructor has returned.
     */
    private Context    context;

    public SimpleProductItemView(Context context) {
        super(context);
        this.context = context;
        setRootView(R.layout.item_product_1);
    }

    @Override
    protected void initView() {
        productImg = (ImageView) findViewById(R.id.product_img);
        productName = (TextView) findViewById(R.id.product_name);
        productPrice = (TextView) findViewById(R.id.product_price);
        productMarketPrice = (TextView) findViewById(R.id.product_price_market);
        parentLayout = findViewById(R.id.item);
        priceLayout = findViewById(R.id.price_layout);
        notAvailableView = (TextView) findViewById(R.id.not_available_view);
    }

    @Override
    protected void bindData(final Product product) {

        // An empty or null editorial name falls back to getName(), so a product without an
        // editorial name still shows its plain name.
        String productNameStr = product.getName();
        if (!TextUtils.isEmpty(product.getEditorialName())) {
            productNameStr = product.getEditorialName();
        }
        productName.setText(productNameStr);
        // Only the discounted price is shown, with a "$" prefix; the market price view is hidden
        // on every bind.
        productPrice.setText("$"+ TrusperUtils.formatPrice(product.getDiscountedPrice()));
        productMarketPrice.setVisibility(View.GONE);

        // Load image
        TaImageLoader.load(context, product.getImg(), productImg, ImageView.ScaleType.FIT_CENTER);

        // The listener captures this bind's product, so rebinding replaces it with one that opens
        // the new product's details.
        parentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                intent.putExtra("from", "Store");
                intent.putExtra(Constants.INTENT_PRODUCT_ID, product.getId());
                context.startActivity(intent);
            }
        });

        // if the item is not available then show the not available label
        if (!product.isAvailableForPurchase() || product.isPreOrderEnabled()) {
            priceLayout.setVisibility(View.GONE);
            notAvailableView.setVisibility(View.VISIBLE);
            notAvailableView.setTextColor(mContext.getResources().getColor(R.color.coral));
            // The label first shows either the newer-version text or the out-of-stock text in
            // coral. For pre-order products, the next block overwrites this with the
            // launching-soon text in green.
            notAvailableView.setText(product.isHasNewerVersion()? R.string.new_version_available : R.string.temporarily_out_of_stock);

            if (product.isPreOrderEnabled()) {
                notAvailableView.setText(R.string.launching_soon);
                notAvailableView.setTextColor(mContext.getResources().getColor(R.color.musely_green));
            }
        } else {
            // Both visibilities are reset here so that a view last bound to an unavailable product
            // shows its price again.
            notAvailableView.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
        }
    }
}
