/*
 * Shows one product attached to a tip's media and routes taps to product details, an external
 * purchase page, reviews, reservation or an add-to-cart request. bindData first hides every
 * section and clears skuId and subscribeId, then shows sections depending on whether the asset is
 * a marketplace ("mp") product or a set of external links. refreshSku runs from bindData and from
 * the variation selector's listener. It rewrites the price, image, stock and subscription rows for
 * the chosen SKU and stores its id. onClick later reads that id, subscribeId, product and
 * externalLinkList, so bindData's state drives every click. bindData relies on the views looked up
 * and wired in initView.
 */
package com.syvemex.truspertips.widget.custom.tip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ReserveProductPopupActivity;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.activity.mp.CustomerReviewsActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.AssetProductData;
import com.syvemex.truspertips.api.netbean.base.ExternalLink;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ProductAssetVO;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.SubscribeInfo;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.ProductVariationsLayout;
import com.syvemex.truspertips.widget.dialog.BuyDialog;

import java.util.List;

public class TipProductPageView extends BaseTipPageView
{
    protected ImageView productImageView;
    protected LinearLayout priceLayout;
    protected TextView productMarketPriceLabel;
    protected TextView productPriceLabel;
    protected TextView shopNameView;
    protected TextView productNameView;
    protected TextView notAvailableView;
    protected View reviewLayout;
    protected TextView ratingLabel;
    protected TextView reviewsLabel;
    protected RatingBar productRatingBar;
    /**
     * Asset of the currently bound media. It is null or flagged not available when the page shows
     * only the not-available text, and onClick then ignores shop and cart taps.
     */
    protected AssetProductData assetProductData;
    /**
     * Marketplace product of the current binding, taken from the asset or from the media's product
     * search. Its tmpSku carries the last chosen SKU across rebinds.
     */
    protected Product product;
    protected TextView shopThisView;
    protected ProductVariationsLayout productVariationsLayout;
    /**
     * External purchase links for non-marketplace assets; one link opens a web page directly and
     * more go through buyDialog.
     */
    protected List<ExternalLink> externalLinkList;
    protected TextView shopOnOtherSiteView;
    protected TextView otherProductPriceView;
    protected BuyDialog buyDialog;
    protected View otherLayout;
    protected TextView stockStatus;
    /**
     * Id of the SKU last passed to refreshSku, or empty when none is chosen; add-to-cart and
     * product details use it.
     */
    protected String skuId;

    protected View addToCartButton;

    protected View launchingSoonView;
    protected View reserveNowView;
    /**
     * Id of the cheapest subscription plan of the current SKU, or empty; sent only when "learn
     * more" is tapped.
     */
    protected String subscribeId;
    protected View subscriptionLayout;
    protected View learnMoreView;
    protected TextView subscriptionTextView;

    public TipProductPageView(Context context) {
        super(context);
    }

    public TipProductPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_tip_page_product_for_vertical_tip, null);
    }

    @Override
    protected void initView() {
        super.initView();
        productImageView = (ImageView) findViewById(R.id.product_image);
        priceLayout = (LinearLayout) findViewById(R.id.price_layout);
        productMarketPriceLabel = (TextView) findViewById(R.id.product_market_price_label);
        productPriceLabel = (TextView) findViewById(R.id.product_price_label);
        shopThisView = (TextView) findViewById(R.id.shop_this);
        shopNameView = (TextView) findViewById(R.id.shop_name);
        productNameView = (TextView) findViewById(R.id.product_name);
        notAvailableView = (TextView) findViewById(R.id.not_available_view);

        stockStatus = (TextView) findViewById(R.id.stock_status);

        launchingSoonView = findViewById(R.id.launching_soon_view);
        reserveNowView = findViewById(R.id.reserve_now);

        reviewLayout = findViewById(R.id.review_layout);
        productRatingBar = (RatingBar) findViewById(R.id.rating_star);
        ratingLabel = (TextView) findViewById(R.id.rating_label);
        reviewsLabel = (TextView) findViewById(R.id.reviews_label);
        // Underlined so the review count reads as a link; its tap opens product details with
        // customer reviews on top.
        reviewsLabel.getPaint().setUnderlineText(true);
        reviewsLabel.setOnClickListener(this);

        addToCartButton = findViewById(R.id.add_to_cart);
        addToCartButton.setOnClickListener(this);

        subscriptionLayout = findViewById(R.id.subscription_layout);
        learnMoreView = findViewById(R.id.subscription_learn_more);
        learnMoreView.setOnClickListener(this);
        subscriptionTextView = (TextView) findViewById(R.id.subscription_text);

        otherLayout = findViewById(R.id.other_layout);
        otherProductPriceView = (TextView) findViewById(R.id.other_product_price_view);
        shopOnOtherSiteView = (TextView) findViewById(R.id.shop_on_other_site);
        productVariationsLayout = (ProductVariationsLayout) findViewById(R.id.product_variations);
        // One dialog per view; bindData fills it with the external links, and onClick shows it
        // when there is not exactly one link.
        buyDialog = new BuyDialog(getContext());
        shopThisView.setOnClickListener(this);
        shopOnOtherSiteView.setOnClickListener(this);
        reserveNowView.setOnClickListener(this);

        // Picking a variation re-renders price, stock and subscription for that SKU; null
        // selections are ignored, so the previous SKU stays shown.
        productVariationsLayout.setSkuChangedListener(sku -> {
            if (sku != null){
                refreshSku(sku);
            }
        });
    }



    @Override
    protected void bindData(final MessageData messageData, MediaIdentifier mediaIdentifier) {
        super.bindData(messageData, mediaIdentifier);
        // Returns before the reset below, so a null identifier leaves whatever the previous
        // binding showed.
        if (mediaIdentifier == null){
            return;
        }
        // When the media holds a nested list, its first entry replaces both the field and the
        // local, so everything below, and the promoter id used in onClick, come from that entry.
        List<MediaIdentifier> mediaIdentifierList = mediaIdentifier.getMediaIdentifierList();
        if (mediaIdentifierList != null && !mediaIdentifierList.isEmpty()) {
            this.identifier = mediaIdentifierList.get(0);
            mediaIdentifier = this.identifier;
        }
        // Resets every optional section and the selection ids because the same view can be rebound
        // to another tip; the branches below only turn on what applies.
        notAvailableView.setVisibility(View.GONE);
        if (stockStatus != null) {
            stockStatus.setVisibility(View.GONE);
        }
        launchingSoonView.setVisibility(View.GONE);
        reserveNowView.setVisibility(View.GONE);
        shopNameView.setVisibility(View.GONE);
        shopThisView.setVisibility(View.GONE);
        productNameView.setVisibility(View.GONE);
        priceLayout.setVisibility(View.GONE);
        reviewLayout.setVisibility(View.GONE);
        otherLayout.setVisibility(View.GONE);
        priceLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        subscriptionLayout.setVisibility(View.GONE);
        productVariationsLayout.setVisibility(View.GONE);
        // Empty rather than null so the TextUtils.isEmpty checks in onClick treat them as "nothing
        // selected".
        skuId = "";
        subscribeId = "";

        TaImageLoader.load2(productImageView.getContext(), mediaIdentifier.getMainURL(), productImageView, TaImageLoader.getIntersOptions());
        assetProductData = mediaIdentifier.getAssetProductData();

        notAvailableView.setText(R.string.temporarily_out_of_stock);

        if (assetProductData != null && !assetProductData.isNotAvailable()) {
            productNameView.setVisibility(View.VISIBLE);
            product = assetProductData.getProduct();
            // Falls back to the product from the media's product search when the asset carries
            // none.
            if ( product == null && mediaIdentifier.productSearch != null && mediaIdentifier.productSearch.mpProduct != null){
                product = mediaIdentifier.productSearch.mpProduct;
            }
            // An "mp" asset without any product falls through to the external-link branch below.
            if("mp".equals(assetProductData.getTypes()) && product != null) {
                productVariationsLayout.setData(product);

                productNameView.setText(product.getName());

                // Shop name order: the promoter's shop name, else the shop object's name whenever
                // a shop object exists, else the product's plain shop name string.
                String shopName = mediaIdentifier.getPromoterShopName();
                if(TextUtils.isEmpty(shopName)) {
                    shopName = product.getShopName();
                    if(product.getShop() != null) {
                        shopName = product.getShop().getName();
                    }
                }
                if(!TextUtils.isEmpty(shopName)) {
                    shopNameView.setText(shopName);
                    shopNameView.setVisibility(View.VISIBLE);
                } else {
                    shopNameView.setVisibility(View.GONE);
                }
                // The "shop this" link and the add-to-cart button appear only when a shop name is
                // shown.
                shopThisView.setVisibility(shopNameView.getVisibility());
                addToCartButton.setVisibility(shopThisView.getVisibility());

                // A review count of zero or less hides the rating row; for example 12 gives the
                // text "(12)" beside the star bar.
                if (product.getReviewsCount() <= 0){
                    reviewLayout.setVisibility(View.GONE);
                }
                else {
                    reviewLayout.setVisibility(View.VISIBLE);
                    ratingLabel.setText("(" + product.getReviewsCount() + ")");
                    productRatingBar.setRating((float)product.getProductScore());
                    // The reviews link is kept hidden here even though its text is filled below.
                    reviewsLabel.setVisibility(View.GONE);
                    // Counts of 0 or 1 use the singular word and the raw number; larger counts go
                    // through numConvert with "reviews".
                    if(product.getReviewCommentsCount() <= 1)
                    {
                        reviewsLabel.setText(product.getReviewCommentsCount() + " review");
                    }
                    else {
                        reviewsLabel.setText(TrusperUtils.numConvert(product.getReviewCommentsCount()) + " reviews");
                    }
                }
                if(product.isAvailableForPurchase()) {
                    priceLayout.setVisibility(View.VISIBLE);
                    // Equal low and high prices show one price, and a price of 0 shows the FREE
                    // string instead; different prices show "$low - high", with the dollar sign
                    // only before the low price.
                    if(product.getLowPrice() == product.getHighPrice()) {
                        productPriceLabel.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
                        if(product.getLowPrice() == 0) {
                            productPriceLabel.setText(R.string.free_caps);
                        }
                    } else {
                        productPriceLabel.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
                    }
                    productMarketPriceLabel.setVisibility(View.GONE);
                    // tmpSku is set by refreshSku, so a rebind restores the shopper's last
                    // variation; otherwise the first SKU is used. refreshSku then overwrites the
                    // price text set above.
                    Sku sku = product.tmpSku;
                    if (sku == null){
                        sku = product.getFirstSkus();
                    }
                    if (sku != null){
                        refreshSku(sku);
                    }
                }
                else
                {
                    // Not purchasable: the out-of-stock text shows and add-to-cart is disabled,
                    // though it may stay visible.
                    notAvailableView.setVisibility(View.VISIBLE);
                    addToCartButton.setEnabled(false);
                }

                // Runs after the price block so pre-order wins: out-of-stock text, add-to-cart and
                // reviews are hidden and launching-soon plus reserve are shown.
                if (product.isPreOrderEnabled()) {
                    notAvailableView.setVisibility(View.GONE);
                    launchingSoonView.setVisibility(View.VISIBLE);
                    addToCartButton.setVisibility(View.GONE);
                    reserveNowView.setVisibility(View.VISIBLE);
                    reviewLayout.setVisibility(View.GONE);
                }
            } else {
                // External products need at least one link and a non-empty S2, which is shown as
                // the price while S3 becomes the name; otherwise only the not-available text
                // shows.
                externalLinkList = mediaIdentifier.getExternalLinkList();
                if(externalLinkList != null && externalLinkList.size() > 0) {
                    if(!TextUtils.isEmpty(assetProductData.getS2())) {
                        otherLayout.setVisibility(View.VISIBLE);
                        otherProductPriceView.setText(assetProductData.getS2());
                        productNameView.setText(assetProductData.getS3());
                        buyDialog.setValue(externalLinkList);
                    } else {
                        notAvailableView.setVisibility(View.VISIBLE);
                    }
                } else {
                    notAvailableView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Reached when there is no asset or the asset is flagged not available.
            notAvailableView.setVisibility(View.VISIBLE);
        }
        // Runs on every path past the early return, including branches where product was not
        // assigned in this call.
        MuselyHelper.updateSeedValueInProductItem(mRootView, productPriceLabel, this.product);
    }

    /**
     * Applies one SKU to the page: it saves the choice on the product, swaps the image and price,
     * sets stock state and picks a subscription plan.
     */
    protected void refreshSku(Sku sku){
        if (sku != null){
            if (product != null){
                product.tmpSku = sku;
            }
            skuId = sku.getId();
            // Only the SKU's first image is used; without images the media's main image stays.
            if (sku.getImages() != null && sku.getImages().size() > 0){
                TaImageLoader.load2(productImageView.getContext(), sku.getImages().get(0).getUrl(), productImageView, TaImageLoader.getIntersOptions());
            }
            // Shows the SKU's discounted price; the helper call right after may change this label
            // for the product.
            productPriceLabel.setText("$" + TrusperUtils.formatPrice(sku.getDiscountedPrice()));
            MuselyHelper.showFaceRxProductPrice(productPriceLabel, product, sku.getDiscountedPrice());
            // A low-stock threshold of 0 or less turns the low-stock message off.
            int productLowOnStockNum = AppConfigHelper.getProductLowOnStockNum();
            int amount = sku.getAmount();
            // Enabled first so a previous SKU's disabled state does not carry over; when
            // stockStatus is absent the button stays enabled whatever the amount.
            addToCartButton.setEnabled(true);
            if (stockStatus != null) {
                // Amount below 1 shows the out-of-stock text and disables the cart. With a
                // threshold of 5, an amount of 3 shows "Only 3 left in stock" and an amount of 6
                // shows nothing.
                if (amount < 1) {
                    notAvailableView.setVisibility(VISIBLE);
                    stockStatus.setVisibility(GONE);
                    notAvailableView.setTextColor(mContext.getResources().getColor(R.color.musely_coral));
                    addToCartButton.setEnabled(false);
                }  else if (productLowOnStockNum > 0 && amount <= productLowOnStockNum) {
                    notAvailableView.setVisibility(GONE);
                    stockStatus.setVisibility(VISIBLE);
                    stockStatus.setText("Only " + amount + " left in stock");
                    stockStatus.setTextColor(mContext.getResources().getColor(R.color.musely_coral));
                }  else {
                    notAvailableView.setVisibility(View.GONE);
                    stockStatus.setVisibility(GONE);
                }
            }
            // Cleared first so a SKU without plans does not keep the previous SKU's plan or row.
            subscribeId = "";
            subscriptionLayout.setVisibility(View.GONE);
            List<SubscribeInfo> subscribeInfoList = sku.getSubscribeInfoList();
            if (subscribeInfoList != null && subscribeInfoList.size() > 0){
                SubscribeInfo subscribeInfo = subscribeInfoList.get(0);
                // Picks the cheapest plan; because of <= a tie goes to the later entry, so prices
                // 9, 7, 7 select the third plan.
                for (SubscribeInfo info : subscribeInfoList){
                    if (info.getPrice() <= subscribeInfo.getPrice()){
                        subscribeInfo = info;
                    }
                }
                if (subscribeInfo != null){
                    subscribeId = subscribeInfo.getId();
                    // A discount of 20 shows "up to 20% off"; 0 or less leaves the text empty but
                    // the row is still shown.
                    subscriptionTextView.setText(subscribeInfo.getDiscountPercentage() > 0 ? String.format("up to %d%% off",subscribeInfo.getDiscountPercentage()): "");
                    subscriptionLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // All handling needs the identifier set by bindData or the base class; without it taps do
        // nothing beyond the base handling.
        if(identifier != null) {
            // The shop link, the external shop link and subscription "learn more" share one path;
            // only "learn more" adds the subscription id.
            if(v == shopThisView || v == shopOnOtherSiteView || v == learnMoreView) {
                if(assetProductData != null && assetProductData.isNotAvailable()) {
                    return;
                }
                if(assetProductData != null && "mp".equals(assetProductData.getTypes())) {
                    // Marketplace taps also need a non-empty S2 and a product, otherwise they are
                    // ignored.
                    if(TextUtils.isEmpty(assetProductData.getS2())) {
                        return;
                    }
                    if (product == null)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "Tip");
                    if (mData instanceof MessageData) {
                        bundle.putString("fromId", String.valueOf(((MessageData) mData).getMessageID()));
                    }
                    bundle.putString(Constants.INTENT_PRODUCT_ID, assetProductData.getId());
                    bundle.putString(Constants.INTENT_PROMOTER_ID, identifier.getPromoterId());

                    if (!TextUtils.isEmpty(skuId)){
                        bundle.putString(Constants.INTENT_SKU_ID, skuId);
                    }
                    if (v == learnMoreView){
                        bundle.putString("subscribeId", subscribeId);
                    }
                    if (mData instanceof MessageData) {
                        UserData userData = ((MessageData) mData).getUserData();
                        String tipAuthorId = null;
                        if(userData != null) {
                            // The tip author's id is passed as a string, or null when the tip has
                            // no user data.
                            tipAuthorId = "" + userData.getUserId();
                        }
                        bundle.putString(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
                    }

                    IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 0, product, bundle);

                } else if(externalLinkList != null && externalLinkList.size() == 1) {
                    GlobalAnalytics.getInstance().log("PRODUCT_BUY_INTENT");
                    Intent intent = new Intent();
                    intent.setClass(getContext(), WebActivity.class);
                    intent.putExtra("weburl", externalLinkList.get(0).getExternalUrl());
                    intent.putExtra("title", "PURCHASE");
                    intent.putExtra("type", 1);
                    getContext().startActivity(intent);
                } else {
                    buyDialog.show();
                }
            } else if(v == reviewsLabel) {
                if(assetProductData != null && "mp".equals(assetProductData.getTypes()) && product != null && getContext() != null) {
                    // Container-type products open the sample box view instead of the reviews.
                    if (Product.ViewType.CONTAINER.equals(product.getViewType())){
                        IntentManager.SampleBox.view(getContext(), product.getId(), "", "", "Tip");
                        return;
                    }
                    // startActivities puts the reviews screen on top of product details, so
                    // backing out of reviews lands on the product page.
                    Intent intent[] = new Intent[2];
                    intent[0] = new Intent(getContext(), ProductDetailsActivity.class);
                    intent[0].putExtra(Constants.INTENT_PRODUCT_ID, assetProductData.getId());
                    intent[0].putExtra(Constants.INTENT_PROMOTER_ID, identifier.getPromoterId());
                    intent[0].putExtra("from", "Top Tip");

                    if (mData instanceof MessageData) {
                        intent[0].putExtra("fromId", String.valueOf(((MessageData) mData).getMessageID()));
                        UserData userData = ((MessageData)mData).getUserData();
                        String tipAuthorId = null;
                        if(userData != null) {
                            tipAuthorId = "" + userData.getUserId();
                        }
                        intent[0].putExtra(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
                    }

                    intent[1] = new Intent(getContext(), CustomerReviewsActivity.class);
                    TrusperUtils.packProduct(product, intent[1], null);
                    getContext().startActivities(intent);
                }
            }
            else if(v == reserveNowView) {
                if(getContext() != null) {
                    // Reservation always uses the product's first SKU, not skuId.
                    if(product != null && product.getFirstSkus() != null) {
                        getContext().startActivity(new Intent(getContext(), ReserveProductPopupActivity.class)
                                .putExtra(Constants.INTENT_PRODUCT_ID, product.getId())
                                .putExtra(Constants.INTENT_SKU_ID, product.getFirstSkus().getId()));
                    }

                }
            } else if (v == addToCartButton){

                if(assetProductData != null && assetProductData.isNotAvailable()) {
                    return;
                }
                if(assetProductData != null && "mp".equals(assetProductData.getTypes())){
                    String productId = "";
                    if (product != null){
                        productId = product.getId();
                        // With no SKU chosen, the first SKU is used and stored in skuId; without
                        // any SKU the tap does nothing.
                        if (TextUtils.isEmpty(skuId)){
                            Sku sku = product.getFirstSkus();
                            if (sku != null){
                                skuId = sku.getId();
                            }
                        }
                    }
                    if (TextUtils.isEmpty(skuId))
                        return;
                    String tipAuthorId = null;
                    if (mData instanceof MessageData) {
                        UserData userData = ((MessageData) mData).getUserData();
                        if(userData != null) {
                            tipAuthorId = "" + userData.getUserId();
                        }
                    }
                    // Rx products go to the Rx purchase flow and are never added to the cart here.
                    if (product != null && product.isRxProduct()){
                        MuselyHelper.buyRxProductNew(getContext(), product.getRxType(), null, true, false);
                        return;
                    }
                    if (MuselyHelper.isRxProduct(productId,skuId)){
                        MuselyHelper.buyRxProduct(getContext(), productId, skuId, true, true);
                        return;
                    }
                    // The progress indicator is dismissed in onFinish, after either the success or
                    // the failure alert.
                    TrusperUtils.showEmptyProgress(mContext);
                    // Adds one unit of the SKU, credited to the media's promoter and the tip
                    // author.
                    CartService.getInstance().addToCart(skuId, 1, identifier != null ? identifier.getPromoterId() : "", tipAuthorId, new BasicHttpResponseHandler(new Handler()) {
                        @Override
                        public void onSucceed(HttpResponseResult httpResponseResult, Object o) {
                            TrusperUtils.showAlertDialog("Added to Cart", mContext);
                        }

                        @Override
                        public void onFailed(HttpResponseResult httpResponseResult, Object o) {
                            // Shows the server's extra message when there is one, otherwise a
                            // generic failure text.
                            MarketPlaceHttpResponseResult marketPlaceHttpResponseResult = new MarketPlaceHttpResponseResult(httpResponseResult);
                            if(!TextUtils.isEmpty( marketPlaceHttpResponseResult.getMoreInfo())) {
                                TrusperUtils.showAlertDialog(marketPlaceHttpResponseResult.getMoreInfo(), mContext);
                            } else {
                                TrusperUtils.showAlertDialog("Add to Cart failed.", mContext);
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult result, Object o) {
                            TrusperUtils.dismissProgress();
                        }
                    });
                }

            }
        }
    }
}
