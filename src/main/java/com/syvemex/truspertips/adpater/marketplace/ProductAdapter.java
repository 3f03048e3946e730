/*
 * Backs a product grid on BasicAdvancedAdapter. The adapter's points rate is copied into each
 * ProductViewHolder when the holder is made. setData then chooses between a points price, a single
 * dollar price and a dollar range. All cells use the generic cell layout stretched to full width.
 */
package com.syvemex.truspertips.adpater.marketplace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * A grid of products (picture, name, price). With a points exchange rate the price is shown in
 * reward points instead. Taps are reported through the adapter's item click listener.
 */
public class ProductAdapter extends BasicAdvancedAdapter<Product> {

    /**
     * Stays 0 when the two-argument constructor is used, and 0 selects dollar prices.
     */
    protected int points;

    public ProductAdapter(Context context, List<Product> objects) {
        super(context, objects);
    }

    public ProductAdapter(Context context, List<Product> objects, int points) {
        super(context, objects);
        this.points = points;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vhd_cell, parent, false);
        // The cell fills the parent's width and keeps its own height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected BasicViewHolder<Product> onCreateBasicViewHolder(View view) {
        // Each holder keeps its own copy of the rate, read here when the holder is created.
        return new ProductViewHolder(view, points);
    }

    public static class ProductViewHolder extends BasicViewHolder<Product> {
        protected ImageView imageView;
        protected TextView nameView;
        protected TextView priceView;
        protected int points;

        public ProductViewHolder(View view, int points) {
            super(view);
            this.points = points;
        }

        @Override
        public void initView(View view) {
            imageView = findViewById(R.id.image);
            nameView = findViewById(R.id.name);
            priceView = findViewById(R.id.desc);
        }

        @Override
        public void setData(Product product) {
            super.setData(product);
            if (product == null) {
                return;
            }
            nameView.setText(product.getName());
            TaImageLoader.load2(mContext, product.getImg(), imageView);
            // With a positive rate, the low price times the rate is cut down to a whole number of
            // points. For example, a low price of 12.5 at a rate of 100 gives 1250, and 12.49 at a
            // rate of 3 gives 37, since 37.47 is truncated.
            if (points > 0) {
                priceView.setText(mContext.getString(R.string.vhd_points, TrusperUtils.formatRewards((long) (product.getLowPrice() * points))));
            } else if (product.getLowPrice() == product.getHighPrice()) {
                priceView.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
            } else {
                priceView.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
            }
        }
    }
}
