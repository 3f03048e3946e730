/*
 * Renders a card that points to a newer version of a product and opens that product when tapped.
 * initView binds the views, strikes through the market price, sets the HTML title and registers
 * the holder as the card's click listener. setData fills the name, shop, rating, review count and
 * image, and hides the whole item for a null product. onClick passes the stored product to
 * IntentManager with a from extra.
 */
package com.syvemex.truspertips.vh;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

public class NewProductViewItemHolder extends BasicViewHolder<Product> {

    TextView productName;
    ImageView productImage;

    TextView shopName;
    RatingBar ratingBar;
    TextView reviewCount;

    TextView discountedPrice;
    TextView marketPrice;
    TextView notAvailableView;

    View reviewLayout;

    TextView newerProductTitleView;
    View newerProductItemView;

    public NewProductViewItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView(View mItemView) {
        newerProductTitleView = (TextView) mItemView.findViewById(R.id.newer_product_title);
        newerProductItemView = mItemView.findViewById(R.id.newer_product_item);

        productImage = (ImageView) mItemView.findViewById(R.id.product_image);
        productName = (TextView) mItemView.findViewById(R.id.product_name);
        shopName = (TextView) mItemView.findViewById(R.id.product_shop);

        discountedPrice = (TextView) mItemView.findViewById(R.id.discounted_price);
        marketPrice = (TextView) mItemView.findViewById(R.id.market_price);
        // Paint.setFlags replaces all of the paint's flags with the strike-through flag alone,
        // rather than adding it to the flags already set.
        marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        reviewLayout = mItemView.findViewById(R.id.review_layout);
        ratingBar = (RatingBar) mItemView.findViewById(R.id.rating_star);
        reviewCount = (TextView) mItemView.findViewById(R.id.reviews_label_count);
        notAvailableView = (TextView) mItemView.findViewById(R.id.not_available_view);

        // The holder itself is the listener, so onClick checks which view was tapped.
        newerProductItemView.setOnClickListener(this);
        // Html.fromHtml applies the font tag, so only the word newer is coloured.
        newerProductTitleView.setText(Html.fromHtml("There is a <font color='#3DC48B'>newer</font> version of this product"));
    }

    @Override
    public void onClick(View v) {
        // Only the newer-product card navigates, and only after setData has stored a non-null
        // product.
        if (v == newerProductItemView && mData != null) {
            Bundle extras = new Bundle();
            extras.putString("from", "Product Detail");
            IntentManager.Product.openProductDetailsOrSampleBox(mContext, null, mData, extras);
        }
    }

    @Override
    public void setData(Product data) {
        super.setData(data);
        // mData is also assigned here directly, so onClick's null check reflects this bind.
        mData = data;
        if (data != null) {
            itemView.setVisibility(View.VISIBLE);
            productName.setText(data.getName());
            // A null or empty shop name hides the shop line instead of leaving a blank row.
            if (!TextUtils.isEmpty(data.getShopName())) {
                shopName.setText(data.getShopName());
                shopName.setVisibility(View.VISIBLE);
            } else {
                shopName.setVisibility(View.GONE);
            }
            ratingBar.setRating((float) data.getProductScore());
            // A review count of 12 is shown as (12).
            reviewCount.setText("(" + data.getReviewsCount() + ")");
            String imgUrl = data.getImg();
            if (!URLUtil.isValidUrl(imgUrl)) {
                imgUrl = data.getImg();
            }
            // Only a URL that URLUtil.isValidUrl accepts is loaded. Any other value leaves the
            // image view as it is, still showing the previous bind's image.
            if (URLUtil.isValidUrl(imgUrl)) {
                TaImageLoader.load2(productImage.getContext(), imgUrl, productImage, TaImageLoader.getSearchTipOption());
            }
        } else {
            // A null product hides the whole item, and GONE means it also takes no layout space.
            itemView.setVisibility(View.GONE);
        }
    }
}
