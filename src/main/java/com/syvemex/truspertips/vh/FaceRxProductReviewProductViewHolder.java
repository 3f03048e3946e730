/*
 * Shows one marketplace product with an image, a name and a description that can be folded away.
 * initView binds the four child views once and wires a toggle on the detail-more label. setData
 * fills the views from a Product and folds the description again on each bind.
 */
package com.syvemex.truspertips.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.image.TaImageLoader;

public class FaceRxProductReviewProductViewHolder extends CustomBaseViewHolder {

    /**
     * Holds the last product passed to setData, and it is stored even when it is null.
     */
    public Product product;

    public ImageView imageView;
    public TextView nameView;
    public TextView detailView;
    public TextView detailMoreView;

    public FaceRxProductReviewProductViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        imageView = (ImageView) findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.name);
        detailView = (TextView) findViewById(R.id.detail);
        detailMoreView = (TextView) findViewById(R.id.detail_more);

        // The toggle reads the description's current visibility instead of keeping its own flag.
        // It swaps the label text and the right-hand arrow drawable, down when folded and up when
        // shown, so the label matches the new state.
        detailMoreView.setOnClickListener(v -> {
            if (detailView.getVisibility() == View.VISIBLE) {
                detailView.setVisibility(View.GONE);
                detailMoreView.setText("Product details");
                detailMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_pink_small, 0);
            } else {
                detailView.setVisibility(View.VISIBLE);
                detailMoreView.setText("Hide product details");
                detailMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_pink_small, 0);
            }
        });
    }

    /**
     * A null product is still stored, but the views keep whatever the previous bind showed.
     */
    public void setData(Product product) {
        this.product = product;
        if (product != null) {
            nameView.setText(product.getName());
            detailView.setText(product.getDescription());
            // Each bind starts with the description folded, so a reused holder does not carry over
            // a description that was open.
            detailView.setVisibility(View.GONE);

            TaImageLoader.load2(getContext(), product.getImg(), imageView);
        }
    }
}
