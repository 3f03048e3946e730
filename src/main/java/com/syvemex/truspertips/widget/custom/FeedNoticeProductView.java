/*
 * Shows a product as a 100dp square picture with its name below, capped at two lines. bindData
 * fills both views from a Product. onClick uses the same bound product (mData) to open its details
 * page through IntentManager.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * A product in a feed notice: picture and name; a tap opens its page.
 */
public class FeedNoticeProductView extends BasicDataView<Product> {
    private ImageView imageView;
    private TextView nameView;

    public FeedNoticeProductView(Context context) {
        super(context);
        build(context);
    }

    public FeedNoticeProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(VERTICAL);
        // Both the image and the name use this width, so a long name wraps instead of widening the
        // cell.
        int size = (int) (100 * context.getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        nameView = new TextView(context);
        nameView.setMaxLines(2);
        box.addView(imageView, new LayoutParams(size, size));
        box.addView(nameView, new LayoutParams(size, LayoutParams.WRAP_CONTENT));
        setRootView(box);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void bindData(Product data) {
        // Null data leaves the previous name and picture in place.
        if (data == null) {
            return;
        }
        nameView.setText(data.getName());
        // No load is started for an empty URL, and the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(data.getImgUrl())) {
            TaImageLoader.load(getContext(), data.getImgUrl(), imageView, ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onClick(android.view.View v) {
        // Only the product id is passed, with null for the other arguments.
        if (mData != null) {
            IntentManager.Product.openProductDetails(getContext(), null, mData.getId(), null);
        }
    }
}
