/*
 * Renders a product's details section. The delegate inflates the shared section layout and builds
 * a holder that shows a title above a description. The title comes from the wrapper (an ItemData's
 * tag) in setWrapperData. The description comes from the Product passed to setData, so both
 * binding paths feed the one row.
 */
package com.syvemex.truspertips.adpater.delegate.vhd.product.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.Product;

/**
 * The product's details: the section title (the ItemData's tag) over the product's description.
 */
public class ProductDetailInfoVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ProductDetailInfoViewHolder(getItemView(parent));
    }

    public static class ProductDetailInfoViewHolder extends BasicViewHolder<Product> {
        protected TextView titleView;
        protected TextView descView;

        public ProductDetailInfoViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            titleView = findViewById(R.id.title);
            ViewGroup content = findViewById(R.id.content);
            // The description view is built here rather than looked up, then appended to the
            // layout's content container.
            descView = new TextView(mContext);
            // Converts 15 dp to pixels using the screen density; at density 2.0 this gives 30 px
            // of left and right padding, with none above or below.
            int padding = (int) (15 * mContext.getResources().getDisplayMetrics().density);
            descView.setPadding(padding, 0, padding, 0);
            content.addView(descView);
        }

        @Override
        public void setWrapperData(Object data, int index) {
            if (data instanceof ItemData) {
                // The title is set before the base call. Data that is not an ItemData leaves the
                // previous title showing on a reused holder.
                titleView.setText(((ItemData) data).tag);
            }
            super.setWrapperData(data, index);
        }

        @Override
        public void setData(Product product) {
            super.setData(product);
            // A null product leaves the previous description text in place.
            if (product != null) {
                descView.setText(product.getDescription());
            }
        }
    }
}
