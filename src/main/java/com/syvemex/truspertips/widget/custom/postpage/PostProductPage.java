/*
 * Shows a product attached to a post as a row of a 64 dp picture and its name. bindData keeps the
 * Product it is given, and a root tap, routed by PostPageView to onRootViewClick, opens that
 * product's detail page through IntentManager. The caller sets the public tipAuthorId field to
 * pass the post's author along as "promoterId".
 */
package com.syvemex.truspertips.widget.custom.postpage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * A product attached to a post: picture and name; a tap opens the product's page (with the
 * post's author as promoter when tipAuthorId is set).
 */
public class PostProductPage extends PostPageView {
    /**
     * Author of the post; read only at tap time, so it may be set after binding.
     */
    public String tipAuthorId;
    private ImageView imageView;
    private TextView nameView;
    private Product product;

    public PostProductPage(Context context) {
        super(context);
        init(context);
    }

    public PostProductPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        nameView = new TextView(context);
        // A gap of a fifth of the picture size between picture and name, about 12.8 dp.
        nameView.setPadding(size / 5, 0, 0, 0);
        row.addView(imageView, new LinearLayout.LayoutParams(size, size));
        // Zero width with weight 1 lets the name take all the width left of the picture.
        row.addView(nameView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setRootView(row);
    }

    @Override
    protected void bindData(Object content) {
        // Content that is not a Product returns without touching the views or the stored product.
        if (!(content instanceof Product)) {
            return;
        }
        product = (Product) content;
        nameView.setText(product.getName());
        if (!TextUtils.isEmpty(product.getImgUrl())) {
            TaImageLoader.load(mContext, product.getImgUrl(), imageView, ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onRootViewClick() {
        if (product != null) {
            android.os.Bundle bundle = null;
            // The bundle stays null when no author is known, so no promoter is passed.
            if (!TextUtils.isEmpty(tipAuthorId)) {
                bundle = new android.os.Bundle();
                bundle.putString("promoterId", tipAuthorId);
            }
            IntentManager.Product.openProductDetails(mContext, null, product.getId(), bundle);
        }
    }
}
