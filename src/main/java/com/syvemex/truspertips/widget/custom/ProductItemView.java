/*
 * Shows one product tile in a list: image, name, shop, price or price range, star rating and a
 * stock line. Tapping the tile opens the product's details page. The constructors only pick which
 * layout file to inflate, and initView looks up the same child ids in whichever layout was chosen,
 * so every layout must supply them. bindData fills the tile from a Product. showLowOnStock is a
 * separate step that rewrites the price and stock text, so it takes effect only when it runs after
 * bindData.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * Product item view used in product lists.
 */
public class ProductItemView extends BasicDataView<Product> {

    public ImageView productImg;
    public TextView productTitle;
    public TextView productPrice;
    public TextView productMarketPrice;
    public TextView shopName;
    public View ratingLayout;
    public RatingBar ratingBar;
    public TextView productReviews;
    public TextView rewardPoints;
    public TextView stockStatus;
    public View sampleLabel;

    protected LinearLayout extraLayout;

    /**
     * The one-argument constructor uses the centered layout.
     */
    public ProductItemView(Context context) {
        this(context, true);
    }

    public ProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.item_product_list_2);
    }

    public ProductItemView(Context context, boolean isCenter){
        super(context);
        if (isCenter) {
            setRootView(R.layout.item_product_list_2_center);
        } else {
            setRootView(R.layout.item_product_list_2);
        }
    }

    /**
     * Inflates any layout the caller supplies; that layout must contain the ids initView looks up.
     */
    public ProductItemView(Context context, int layoutId) {
        super(context);
        setRootView(layoutId);
    }

    public static ProductItemView CreateHorizontalProductItemView(Context context) {
        return new ProductItemView(context, R.layout.item_product_list_2_horizontal);
    }

    @Override
    protected void initView() {
        productImg = (ImageView) findViewById(R.id.product_img);
        productTitle = (TextView) findViewById(R.id.product_title);
        shopName = (TextView) findViewById(R.id.shop_name);
        productPrice = (TextView) findViewById(R.id.product_price);
        productMarketPrice = (TextView) findViewById(R.id.product_market_price);
        ratingLayout = findViewById(R.id.rating_layout);
        ratingBar = (RatingBar) findViewById(R.id.rating_star);
        productReviews = (TextView) findViewById(R.id.product_reviews);
        rewardPoints = (TextView) findViewById(R.id.reward_points);
        stockStatus = (TextView) findViewById(R.id.stock_status);
        sampleLabel = findViewById(R.id.sample_label);
        mRootView.setOnClickListener(this);
        // Forces the tile to fill its parent's height; this requires the root view to already have
        // layout params.
        mRootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        extraLayout = (LinearLayout) findViewById(R.id.extra_layout);
    }

    @Override
    protected void bindData(Product product) {
        if (product == null) {
            return;
        }
        productTitle.setText(product.getName());
        shopName.setText(product.getShopName());

        // When low and high match, a single price is shown and then passed to MuselyHelper for
        // adjustment. A price of zero is finally replaced by the free label, which overrides both.
        if (product.getLowPrice() == product.getHighPrice()) {
            productPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
            MuselyHelper.showFaceRxProductPrice(productPrice, product, product.getLowPrice());
            if (product.getLowPrice() == 0) {
                productPrice.setText(R.string.free_caps);
            }
        } else {
            // A range puts the dollar sign only before the low price; for example, low 10 and high
            // 15 give "$", the formatted 10, " - ", then the formatted 15.
            productPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
        }

        // Ratings show only when the score is positive and there is at least one review; INVISIBLE
        // rather than GONE keeps the row's space.
        if (product.getProductScore() > 0 && product.getReviewsCount() > 0) {
            ratingBar.setRating((float) product.getProductScore());
            productReviews.setText(String.format("(%s)", TrusperUtils.formatNumber(product.getReviewsCount())));
            ratingLayout.setVisibility(View.VISIBLE);
        } else {
            ratingLayout.setVisibility(View.INVISIBLE);
        }
        String img = product.getImg();
        TaImageLoader.load(getContext(), img, productImg);
        // The sample label is always hidden here, whatever the product.
        sampleLabel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only root-view clicks with bound data navigate. The "from" extra is added only when
        // fromText is non-empty.
        if (v == mRootView && mData != null) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(fromText)) {
                bundle.putString("from", fromText);
            }
            IntentManager.Product.openProductDetailsOrSampleBox(mContext, null, mData, bundle);
        }
    }

    /**
     * Resets the price color to black first, so a color left from an earlier call does not
     * persist.
     */
    public void showLowOnStock(Product product) {
        productPrice.setTextColor(mContext.getResources().getColor(R.color.black));
        // Message for products that cannot be bought: the new-version text if a newer version
        // exists, otherwise the temporarily-out-of-stock text.
        int outOfStockText = !product.isHasNewerVersion() ? R.string.temporarily_out_of_stock : R.string.new_version_available;
        if (product.isAvailableForPurchase() && !product.isPreOrderEnabled()) {
            int amount = product.getAmount();
            int lowOnStockNum = AppConfigHelper.getProductLowOnStockNum();
            int lowestStockSkuAmount = product.getLowestStockSKuAmount();
            stockStatus.setVisibility(View.VISIBLE);
            // Low stock is checked before total stock. For example, with threshold 5 and a lowest
            // sku of 3, the tile shows "Only 3 left in stock" even when the total amount is below
            // 1. A lowest sku of 0 falls through to the amount check.
            if (lowestStockSkuAmount <= lowOnStockNum && lowestStockSkuAmount > 0) {
                stockStatus.setText("Only " + lowestStockSkuAmount + " left in stock");
                stockStatus.setTextColor(mContext.getResources().getColor(R.color.musely_coral));
            } else if (amount < 1) {
                stockStatus.setText(outOfStockText);
                stockStatus.setTextColor(mContext.getResources().getColor(R.color.musely_coral));
            } else {
                stockStatus.setVisibility(View.INVISIBLE);
            }
        } else {
            // A product that cannot be bought, or is on pre-order, shows the message in the price
            // field instead. Pre-order then swaps in the launching-soon text in green and hides
            // the rating.
            stockStatus.setVisibility(View.INVISIBLE);
            productPrice.setText(outOfStockText);
            productPrice.setTextColor(mContext.getResources().getColor(R.color.musely_coral));
            if (product.isPreOrderEnabled()) {
                productPrice.setText(mContext.getString(R.string.launching_soon));
                productPrice.setTextColor(mContext.getResources().getColor(R.color.musely_green));
                ratingLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Runs on both paths, after all of the price text and color changes above.
        MuselyHelper.updateSeedValueInProductItem(mRootView, productPrice, product);
    }

    public TextView getProductPriceView() {
        return productPrice;
    }
}
