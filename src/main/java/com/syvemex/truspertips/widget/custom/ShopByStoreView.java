/*
 * Builds a fixed-size store cell in code: a square logo above a single-line name of the same
 * width. The constructors build the view tree once, and bindData later fills it from a Shop,
 * loading the logo through TaImageLoader.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * A store in the "shop by store" row: its logo and name.
 */
public class ShopByStoreView extends BasicDataView<Shop> {
    private ImageView logoView;
    private TextView nameView;

    public ShopByStoreView(Context context) {
        super(context);
        build(context);
    }

    public ShopByStoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(VERTICAL);
        // Converts 80 dp to pixels with the screen density, e.g. 240 px at density 3; the logo is
        // this square and the name gets the same width so the two line up.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        nameView = new TextView(context);
        nameView.setMaxLines(1);
        box.addView(logoView, new LayoutParams(size, size));
        box.addView(nameView, new LayoutParams(size, LayoutParams.WRAP_CONTENT));
        setRootView(box);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void bindData(Shop shop) {
        // A null shop returns early and leaves whatever was bound before on screen.
        if (shop == null) {
            return;
        }
        nameView.setText(shop.getName());
        // No image load is started when the shop has no image URL.
        if (!TextUtils.isEmpty(shop.getImg())) {
            TaImageLoader.load(getContext(), shop.getImg(), logoView, ImageView.ScaleType.CENTER_CROP);
        }
    }
}
