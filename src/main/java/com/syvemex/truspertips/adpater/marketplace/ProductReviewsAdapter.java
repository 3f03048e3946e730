/*
 * Backs a list of bought products to review. Each anonymous holder shows the product's name and
 * picture, plus an editor section whose visibility follows the item's isExpand flag. A row tap
 * flips that flag on the model and shows or hides the editor, so the state survives recycling.
 * Submitting trimmed, non-empty text calls the listener with the holder's index: onModifyReview
 * when the item already has myReview, and onCreateReview otherwise.
 */
package com.syvemex.truspertips.adpater.marketplace;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.ProductReview;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * Bought products to review. A tap on a row opens (expands) its editor; submitting a text creates
 * the review, or modifies it when the product already has one (myReview), through the
 * OnSubmitListener.
 */
public class ProductReviewsAdapter extends BasicAdvancedAdapter<ProductReview> {

    /**
     * The String is the trimmed review text, and the int is the index of the item the holder was
     * bound to.
     */
    public interface OnSubmitListener {
        void onCreateReview(String str, int position);

        void onModifyReview(String str, int position);
    }

    protected OnSubmitListener onSubmitListener;

    public ProductReviewsAdapter(Context context, List<ProductReview> objects) {
        super(context, objects);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.onSubmitListener = listener;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_review_item, parent, false);
    }

    @Override
    protected BasicViewHolder<ProductReview> onCreateBasicViewHolder(View view) {
        return new BasicViewHolder<ProductReview>(view) {
            ImageView imageView;
            TextView nameView;
            View editLayout;
            EditText editText;
            View submitView;

            @Override
            public void initView(View itemView) {
                imageView = findViewById(R.id.image);
                nameView = findViewById(R.id.name);
                editLayout = findViewById(R.id.edit_layout);
                editText = findViewById(R.id.edit);
                submitView = findViewById(R.id.submit);
                itemView.setOnClickListener(v -> {
                    if (mData != null) {
                        // The flag is kept on the model rather than the view, so setData can
                        // restore the right state when the holder is bound again.
                        mData.isExpand = !mData.isExpand;
                        editLayout.setVisibility(mData.isExpand ? View.VISIBLE : View.GONE);
                    }
                });
                submitView.setOnClickListener(v -> {
                    // Trimming makes whitespace-only input count as empty, so nothing is submitted
                    // for it.
                    String text = editText.getText().toString().trim();
                    // With no bound item, empty text or no listener, the tap is ignored and the
                    // typed text stays in the field.
                    if (mData == null || TextUtils.isEmpty(text) || onSubmitListener == null) {
                        return;
                    }
                    if (mData.myReview != null) {
                        onSubmitListener.onModifyReview(text, mIndex);
                    } else {
                        onSubmitListener.onCreateReview(text, mIndex);
                    }
                });
            }

            @Override
            public void setData(ProductReview data) {
                super.setData(data);
                if (data == null) {
                    return;
                }
                nameView.setText(data.productName);
                TaImageLoader.load2(mContext, data.productImg, imageView);
                // Restores the expanded or collapsed state saved on the model.
                editLayout.setVisibility(data.isExpand ? View.VISIBLE : View.GONE);
            }
        };
    }
}
