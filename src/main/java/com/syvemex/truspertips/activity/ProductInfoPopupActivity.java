/*
 * Shows a product passed in the intent as a popup page with its title, image, lowest price and
 * HTML description. initView finds the views and initData fills them. initData makes the image and
 * price views visible only when there is data for them, and finishes at once when no product was
 * passed.
 */
package com.syvemex.truspertips.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * A product's short info (Constants.INTENT_PRODUCT), opened from a sample box or a cart line's
 * samples: its image, name, price and description.
 */
public class ProductInfoPopupActivity extends BasicActivity {

    private ImageView imageView;
    private TextView priceView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist when the base class starts
        // its setup.
        setContentView(R.layout.activity_product_text);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        imageView = findViewById(R.id.product_image);
        priceView = findViewById(R.id.product_price);
        textView = findViewById(R.id.product_text);
    }

    @Override
    protected void initData() {
        Product product = (Product) getIntent().getSerializableExtra(Constants.INTENT_PRODUCT);
        if (product == null) {
            finish();
            return;
        }
        // The title view comes from the base activity, so it is checked for null before use.
        if (title != null) {
            title.setText(product.getName());
        }
        if (!TextUtils.isEmpty(product.getImg())) {
            imageView.setVisibility(View.VISIBLE);
            TaImageLoader.load2(this, product.getImg(), imageView);
        }
        // A zero or negative low price keeps the price view as it is. A positive one is shown as
        // "$" followed by formatPrice's text.
        if (product.getLowPrice() > 0) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
        }
        // The description is parsed as HTML. An empty or null description clears the text instead.
        textView.setText(TextUtils.isEmpty(product.getDescription()) ? "" : Html.fromHtml(product.getDescription()));
    }

    @Override
    protected void setEvent() {
    }
}
