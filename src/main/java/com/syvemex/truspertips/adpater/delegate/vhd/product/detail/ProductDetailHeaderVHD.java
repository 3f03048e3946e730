/*
 * Builds the header of a product detail list: media pager, name, shop, rating, prices, SKU
 * chooser, stock status, buying options and gift delivery fields. The delegate inflates one layout
 * and wraps it in a holder. The holder's initView finds its views and, inside
 * ProductDetailsActivity, also takes that activity's bottom bar views, so it can drive the
 * add-to-cart, buy, pre-order, wait-list and group-buy controls. setData reads launch extras from
 * the host intent, fills product-wide views, picks a starting SKU and then calls refreshSku.
 * refreshSku redraws everything that depends on the SKU and updates the buy buttons through
 * updateStock and isProductReady. Later SKU picks come back through the chooser listener into
 * refreshSku, and edits to the gift fields come back through updateBuyByEmailButton.
 */
package com.syvemex.truspertips.adpater.delegate.vhd.product.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.mp.CustomerReviewsActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.mp.ViewYourReviewActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.EffectiveDiscount;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ProductAssetVO;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuyInfo;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.vh.NewProductViewItemHolder;
import com.syvemex.truspertips.widget.custom.AssetMediaViewPagerLayout;
import com.syvemex.truspertips.widget.custom.CustomFreeShippingView;
import com.syvemex.truspertips.widget.custom.ProductGroupBuyLayout;
import com.syvemex.truspertips.widget.custom.ProductSkusViewHolder;
import com.syvemex.truspertips.widget.custom.SubscribeInfoView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Delegate that supplies the header layout and creates its holder, so a list adapter can show the
 * header as one row.
 */
public class ProductDetailHeaderVHD extends SimpleVHDelegate {
    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_product_detail_header_item;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        // getItemView inflates the layout id returned above, and the new holder finds its views in
        // it.
        return new ProductDetailHeaderViewHolder(getItemView(parent));
    }

    /**
     * Holder that binds one Product to the header. Its SKU state (choosenSku, maxAmount) and the
     * bottom-bar views it shares with the host activity are read and written by setData,
     * refreshSku and the listeners.
     */
    public static class ProductDetailHeaderViewHolder extends BasicViewHolder<Product> {
        /**
         * Shop of the current product, kept so the shop-name click can open its profile; it stays
         * null when the product has no shop.
         */
        protected Shop shop;
        protected TextView shopNameView;
        protected RatingBar ratingBar;
        protected TextView ratingLabel;
        protected View ratingLayout;
        @Deprecated
        protected TextView productStatusView;
        protected NewProductViewItemHolder newProductVH;


        protected ProductSkusViewHolder productSkusLayout;
        protected Product product;
        protected View recipientNameLayout;

        /**
         * Stock count for the selected SKU; updateStock lowers it to the product-wide amount
         * before it sets the stock text.
         */
        protected int maxAmount;
        protected View egiftPriceLayout;
        @Deprecated
        public View museRewardLayout;
        @Deprecated
        protected TextView museRewardView;
        protected TextView shippingHandlingView;
        /**
         * SKU currently shown. It is set by setData, by the chooser listener and by
         * isProductReady, and refreshSku needs it to be non-null before it does anything.
         */
        public Sku choosenSku;
        /**
         * Set to true only for gift-card and gift-pack products; updateBuyByEmailButton does
         * nothing until this is set.
         */
        private boolean isEmailDelivery;
        protected View trySampleLayout;
        /**
         * Copied from the host activity once in initView and applied at the end of every setData.
         */
        private boolean shouldHideSome;

        public ProductDetailHeaderViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View convertView) {
            // Every view is looked up once here; later code expects these lookups to be non-null
            // and does not check them again.
            imagesViewPagerLayout = (AssetMediaViewPagerLayout) findViewById(R.id.asset_media_viewpager_layout);
            effectiveDiscountBannerView = (TextView) findViewById(R.id.effective_discount_banner);
            productNameView = (TextView) findViewById(R.id.product_name);
            shopNameView = (TextView) findViewById(R.id.shop_name);
            ratingLayout = findViewById(R.id.rating_layout);
            ratingBar = (RatingBar) findViewById(R.id.rating_star);
            ratingLabel = (TextView) findViewById(R.id.rating_label);
            stockStatus = (TextView) findViewById(R.id.stock_status);
            priceLayout = findViewById(R.id.price_layout);
            priceLabel = (TextView) findViewById(R.id.product_price_label);
            marketPriceLabel = (TextView) findViewById(R.id.product_market_price_label);
            // The market price is drawn struck through and hidden at first; a later bind shows it
            // only when it is needed.
            marketPriceLabel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            marketPriceLabel.setVisibility(View.GONE);
            seedValueLayout = findViewById(R.id.seed_value_layout);
            seedValueView = (TextView) findViewById(R.id.seed_value);
            // Underlining is set on the view's Paint, so it lasts for every text set later.
            seedValueView.getPaint().setUnderlineText(true);
            egiftPriceLayout = findViewById(R.id.egift_price_layout);
            egiftRetailPriceView = (TextView) findViewById(R.id.egift_retail_price);
            egiftRetailPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            egiftPriceView = (TextView) findViewById(R.id.egift_price);
            egiftPriceDiscountView = (TextView) findViewById(R.id.egift_price_discount);

            groupBuyPriceLayout = findViewById(R.id.group_buy_price_layout);
            groupBuyPriceView = (TextView) findViewById(R.id.group_buy_price);
            groupBuyOriginalView = (TextView) findViewById(R.id.group_buy_original);
            groupBuyOriginalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            groupBuyDiscountView = (TextView) findViewById(R.id.group_buy_discount);


            museRewardLayout = findViewById(R.id.muse_reward_layout);
            museRewardView = (TextView) findViewById(R.id.muse_reward);
            shippingHandlingView = (TextView) findViewById(R.id.shipping_handling);

            productStatusView = (TextView) findViewById(R.id.product_status);
            productSkusLayout = new ProductSkusViewHolder(findViewById(R.id.sku_layout));
            giftCardLayout = findViewById(R.id.gift_card_layout);
            recipientEmail = (EditText) findViewById(R.id.recipient_email);
            recipientName = (EditText) findViewById(R.id.recipient_name);
            recipientNameLayout = findViewById(R.id.recipient_name_layout);
            yourMessage = (EditText) findViewById(R.id.your_message);
            // setFilters replaces any filters the layout declared on this field, so only the emoji
            // filter applies to the message.
            yourMessage.setFilters(new InputFilter[]{new EmojiFilter()});

            buyingOptionsLayout = findViewById(R.id.buying_options);
            buyingOptionsView = findViewById(R.id.buying_options_view);
            TextView buyingOptionsLabel = (TextView) findViewById(R.id.buying_options_label);
            // The label is only styled; clicks are taken by buyingOptionsView, its parent row.
            buyingOptionsLabel.getPaint().setUnderlineText(true);
            buyingOptionsArrow = (ImageView) findViewById(R.id.buying_options_arrow);

            subscribeLayout = (ProductGroupBuyLayout) findViewById(R.id.subscribe_layout);
            newProductVH = new NewProductViewItemHolder(findViewById(R.id.newer_product_layout));
            freeShippingLayout = (CustomFreeShippingView) findViewById(R.id.layout_free_shipping);
            trySampleLayout = findViewById(R.id.try_samples_first_layout);
            // The bottom-bar fields below are filled only inside ProductDetailsActivity. setData
            // and refreshSku use them without null checks, so any other host would fail on the
            // first bind.
            if (getContext() instanceof ProductDetailsActivity) {
                ProductDetailsActivity activity = (ProductDetailsActivity) getContext();
                activity.bindProductDetail(this);
                //need access to bottom view to access the add to cart, notifyme button
                bottomBuyLayout = activity.bottomBuyLayout;
                addToCartView = activity.addToCartView;
                buyNowView = activity.buyNowView;
                seeOriginalProductButton = activity.seeOriginalProductButton;
                canNotBuyReasonView = activity.canNotBuyReasonView;
                preOrderLayout = activity.preOrderLayout;
                reserveNowButton = activity.reserveNowButton;
                waitListLayout = activity.waitListLayout;
                notifyMeButton = activity.notifyMeButton;
                subscribeNowLayout = activity.subscribeNowLayout;
                subscribeNowButton = activity.subscribeNowButton;
                buyTogetherLayout = activity.buyTogetherLayout;
                buyTogetherButton = activity.buyTogetherButton;
                // Read once here, so a later change in the activity has no effect until a new
                // holder is created.
                shouldHideSome = activity.isShouldHideSome();
            }
            // This must run after the activity views are copied, because the selection listener
            // uses subscribeNowLayout and buyTogetherLayout.
            setEvent();
        }

        private ImageView buyingOptionsArrow;
        private View buyingOptionsLayout;
        private View buyingOptionsView;
        /**
         * Subscription id from the launch intent; while it is set, each refreshSku preselects that
         * option and expands the options panel.
         */
        private String initSubscribeId;
        /**
         * Launch flag that opens the screen in group-buy mode; setData then hides the usual price,
         * SKU and options views.
         */
        private boolean isGroupBuyInitial;
        private boolean autoGroupBuy;
        /**
         * Ensures the automatic group-buy click is posted once per holder, even when setData runs
         * again.
         */
        private boolean autoGroupBuyPosted;
        protected AssetMediaViewPagerLayout imagesViewPagerLayout;
        protected TextView effectiveDiscountBannerView;

        protected TextView productNameView;
        protected TextView stockStatus;
        protected TextView priceLabel;
        protected TextView marketPriceLabel;
        protected View priceLayout;
        public View seedValueLayout;
        public TextView seedValueView;
        private TextView egiftRetailPriceView, egiftPriceView, egiftPriceDiscountView;
        protected View groupBuyPriceLayout;
        protected TextView groupBuyPriceView, groupBuyOriginalView, groupBuyDiscountView;
        private String promoterId;
        /**
         * These extras are read from the launch intent on each setData; only skuId is used to pick
         * the starting SKU.
         */
        private String productId;
        private String skuId;
        public CustomFreeShippingView freeShippingLayout;
        public TextView addToCartView, buyNowView, canNotBuyReasonView;
        public EditText recipientEmail, recipientName, yourMessage;
        public View preOrderLayout, waitListLayout, reserveNowButton, notifyMeButton, buyTogetherLayout, subscribeNowButton, subscribeNowLayout,
                bottomBuyLayout;
        public TextView buyTogetherButton;
        public View seeOriginalProductButton;

        /**
         * The panel's visibility also serves as its expanded state: onClick and refreshSku read
         * subscribeLayout's visibility to decide whether to toggle or keep it. The arrow image is
         * switched so it matches the state.
         */
        private void expandBuyingOptionsLayout(boolean expand) {
            if (expand) {
                subscribeLayout.setVisibility(View.VISIBLE);
                buyingOptionsArrow.setImageResource(R.drawable.up_grey_arrow);
            } else {
                subscribeLayout.setVisibility(View.GONE);
                buyingOptionsArrow.setImageResource(R.drawable.down_grey_arrow);
            }
        }

        protected View giftCardLayout;
        public ProductGroupBuyLayout subscribeLayout;
        private boolean isGiftCard;
        private boolean isGiftPack;


        /**
         * Sends the clicks on the shop name, rating row, options row, reward text and sample row
         * to this holder's onClick, and connects the gift-field watcher and the two chooser
         * listeners.
         */
        protected void setEvent() {
            shopNameView.setOnClickListener(this);
            ratingLayout.setOnClickListener(this);
            buyingOptionsView.setOnClickListener(this);
            museRewardView.setOnClickListener(this);
            trySampleLayout.setOnClickListener(this);
            // One watcher is shared by the three gift fields, so any edit in any of them
            // recomputes the buy button state.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateBuyByEmailButton();
                }
            };
            recipientEmail.addTextChangedListener(watcher);
            yourMessage.addTextChangedListener(watcher);
            recipientName.addTextChangedListener(watcher);


            // The subscribe-now bar shows only when the selected option is a SubscribeInfoView,
            // and buy-together only when group buy is selected. A chosen SKU with amount 0 or less
            // hides both, whatever the selection: for example, amount 0 with group buy selected
            // hides the buy-together bar.
            subscribeLayout.setOnSelectedChangeListener(view -> {
                subscribeNowLayout.setVisibility(view instanceof SubscribeInfoView ? View.VISIBLE : View.GONE);
                buyTogetherLayout.setVisibility(subscribeLayout.isGroupBuySelected() ? View.VISIBLE : View.GONE);
                if (choosenSku != null && choosenSku.getAmount() <= 0) {
                    //out of stock
                    subscribeNowLayout.setVisibility(View.GONE);
                    buyTogetherLayout.setVisibility(View.GONE);
                }
            });

            // getChoseSku returns null while the selection is incomplete; in that case the
            // previous choosenSku and its display stay as they are.
            productSkusLayout.setSkuChangedListener(() -> {
                Sku sku = productSkusLayout.getChoseSku();
                if (sku != null) {
                    choosenSku = sku;
                    refreshSku();
                }
            });

        }


        @Override
        public void onClick(View v) {
            // The base holder handles the click first; the switch then adds this header's own
            // actions.
            super.onClick(v);
            switch (v.getId()) {
                case R.id.try_samples_first_layout: {
                    if (product != null && product.getSampleBox() != null) {
                        Product sampleBox = product.getSampleBox();
                        String sampleSkuId = sampleBox.getFirstSkus() != null ? sampleBox.getFirstSkus().getId() : null;
                        // The current SKU id is sent along with the sample request. If nothing is
                        // chosen yet, the product's first SKU id is used instead, or null when
                        // there is none.
                        String choosenSkuId = choosenSku != null ? choosenSku.getId() : ((product.getFirstSkus() != null) ? product.getFirstSkus().getId() : null);
                        IntentManager.SampleBox.view(getContext(), getContext(), 0, sampleBox.getId(), sampleSkuId, choosenSkuId, "Product Detail");
                    }
                    break;
                }
                case R.id.buying_options_view:
                    // Toggles the panel using its current visibility as the state.
                    if (subscribeLayout.getVisibility() == View.VISIBLE) {
                        expandBuyingOptionsLayout(false);
                    } else {
                        expandBuyingOptionsLayout(true);
                    }
                    break;
                case R.id.muse_reward:
                    IntentManager.CommonFragment.viewMuseMembership(getContext(), 0, null);
                    break;
                case R.id.rating_layout:
                    // When loginIntercept returns true the click ends here and no review screen
                    // opens.
                    if (MuselyHelper.loginIntercept(getContext(), v)) {
                        return;
                    }
                    if (product != null) {
                        // Products with reviews open the review list (request code 1000); products
                        // without reviews open the write-review screen (request code 1001). The
                        // host activity can tell the two results apart by these codes.
                        if (product.getReviewsCount() > 0) {
                            Intent reviewIntent = new Intent(getContext(), CustomerReviewsActivity.class);
                            TrusperUtils.packProduct(product, reviewIntent, null);
                            // getActivity casts the item view's context, so the context must be an
                            // Activity for this result-based launch.
                            getActivity().startActivityForResult(reviewIntent, 1000);
                        } else {
                            Intent reviewIntent = new Intent(getActivity(), ViewYourReviewActivity.class);
                            reviewIntent.putExtra(Constants.INTENT_TITLE_TEXT, getString(R.string.write_a_review));
                            TrusperUtils.packProduct(product, reviewIntent, null);
                            reviewIntent.putExtra("isProductReview", true);
                            getActivity().startActivityForResult(reviewIntent, 1001);
                        }
                    }
                    break;
                case R.id.shop_name: {
                    // Three conditions are needed: a product, a shop object and the product's
                    // shop-visible flag. A hidden shop also has its name view disabled in setData.
                    if (product != null && this.shop != null && product.isShopVisible()) {
                        Intent shopIntent = new Intent(getContext(), ShopProfileActivity.class);
                        shopIntent.putExtra(Constants.INTENT_SHOP_ID, this.shop.getId());
                        mContext.startActivity(shopIntent);
                    }
                }
                break;
            }
        }

        /**
         * Acts only for email-delivered products. The result decides only buyNowView, so it runs
         * after isProductReady and can override the stock-based state that isProductReady set
         * there. While the recipient name row is visible, an empty name keeps buying disabled.
         */
        public void updateBuyByEmailButton() {
            if (isEmailDelivery) {
                boolean enabled = (recipientEmail.length() >= 0 && yourMessage.length() >= 0)
                        && (recipientNameLayout.getVisibility() == View.GONE || recipientName.length() > 0);
                buyNowView.setEnabled(enabled);
            }
        }

        /**
         * Returns false, leaving the buttons as they were, until every SKU choice is made.
         * Otherwise it enables both buy buttons only when the chosen SKU has stock above 0, and
         * returns true even when they end up disabled. For example, a complete choice with amount
         * 0 disables both buttons and returns true.
         */
        public boolean isProductReady() {
            if (!productSkusLayout.isAllSkusReady(null)) {
                return false;
            }
            Sku choseSku = productSkusLayout.getChoseSku();
            if (choseSku != null && choseSku.getAmount() > 0) {
                // The chooser's SKU is stored only when it is in stock; an out-of-stock pick
                // leaves choosenSku as it was.
                choosenSku = choseSku;
                addToCartView.setEnabled(true);
                buyNowView.setEnabled(true);
            } else {
                addToCartView.setEnabled(false);
                buyNowView.setEnabled(false);
            }
            updateBuyByEmailButton();
            return true;
        }

        @Override
        public void setData(Product data) {
            // The product is kept in both mData and product: onClick and refreshSku read product,
            // and mData serves the base class.
            super.setData(data);
            this.mData = data;
            this.product = data;

            // The extras come from the host activity's launch intent, so each bind of this header
            // sees the same values.
            if (mContext instanceof Activity) {
                Intent intent = ((Activity) mContext).getIntent();
                if (intent != null) {
                    initSubscribeId = intent.getStringExtra("subscribeId");
                    productId = intent.getStringExtra(Constants.INTENT_PRODUCT_ID);
                    promoterId = intent.getStringExtra(Constants.INTENT_PROMOTER_ID);
                    skuId = intent.getStringExtra(Constants.INTENT_SKU_ID);
                    isGroupBuyInitial = intent.getBooleanExtra("isGroupBuy", false);
                    autoGroupBuy = intent.getBooleanExtra("autoGroupBuy", false);
                }
            }
            // A null product skips all binding below, but the shouldHideSome hiding at the end
            // still runs.
            if (data != null) {
                isGiftCard = Product.ProductType.GIFTCARD.equals(data.getProductType());
                isGiftPack = Product.ProductType.GIFTPACK.equals(data.getProductType());
                // Gift cards and gift packs are delivered by email: add-to-cart and free shipping
                // are hidden and the recipient fields are shown.
                if (isGiftCard || isGiftPack) {
                    isEmailDelivery = true;
                    addToCartView.setVisibility(View.GONE);
                    freeShippingLayout.setVisibility(View.GONE);
                    giftCardLayout.setVisibility(View.VISIBLE);
                    if (isGiftPack) {
                        stockStatus.setVisibility(View.GONE);
                        ratingLayout.setVisibility(View.GONE);
                        recipientNameLayout.setVisibility(View.VISIBLE);
                        priceLayout.setVisibility(View.GONE);
                        egiftPriceLayout.setVisibility(View.VISIBLE);
                        effectiveDiscountBannerView.setVisibility(View.GONE);
                        EffectiveDiscount discount = data.getEffectiveDiscount();
                        if (discount != null) {
                            // This local maxAmount is the discount's purchase cap and is a
                            // different value from the stock field of the same name.
                            int maxAmount = discount.getMaxAmount();
                            egiftPriceDiscountView.setText(String.format("(%s off)", discount.getDiscountOffStr()));
                            if (maxAmount <= AppConfigHelper.getGiftPackDiscountMaxAmount()) {
                                String bannerStr = String.format("First <b>%d</b> purchasers get <b>%s off</b>", maxAmount, discount.getDiscountOffStr());
                                // Remaining discounted slots are shown only when fewer than 30 are
                                // left. With a cap of 50 and 30 sold, left is 20 and "(20/50
                                // left)" is added; with 10 sold, left is 40 and no count is shown.
                                int left = maxAmount - data.getUnitSold();
                                if (left > 0 && left < 30) {
                                    bannerStr += String.format("(%d/%d left)", left, maxAmount);
                                }
                                // Html.fromHtml turns the b tags in the banner into bold spans.
                                effectiveDiscountBannerView.setText(Html.fromHtml(bannerStr));
                                effectiveDiscountBannerView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (data.getGiftPackOriginalProduct() != null) {
                            seeOriginalProductButton.setVisibility(View.VISIBLE);
                        }
                        // setText fires the shared watcher; the disable on the next line then runs
                        // after it, and refreshSku later recomputes the state through
                        // isProductReady.
                        yourMessage.setText("Hope you enjoy this Gift Voucher!");
                        buyNowView.setEnabled(false);
                    }
                } else {
                    // Add-to-cart stays disabled until refreshSku calls isProductReady and finds a
                    // complete, in-stock SKU choice.
                    addToCartView.setEnabled(false);
                }
                productNameView.setText(data.getName());
                // The product's shop name is a fallback; when a Shop object exists, its own name
                // replaces it.
                shopNameView.setText(data.getShopName());
                this.shop = data.getShop();
                if (this.shop != null) {
                    shopNameView.setText(shop.getName());
                    // The underline and enabled state show whether the shop name can be tapped to
                    // open the shop.
                    if (this.shop.isVisible()) {
                        shopNameView.getPaint().setUnderlineText(true);
                        shopNameView.setEnabled(true);
                    } else {
                        shopNameView.getPaint().setUnderlineText(false);
                        shopNameView.setEnabled(false);
                    }
                }
                trySampleLayout.setVisibility(data.getSampleBox() != null ? View.VISIBLE : View.GONE);

                ratingBar.setRating((float) data.getRating());
                // With no reviews, the star bar is hidden and the label invites a review; onClick
                // sends that tap to the write-review screen.
                if (data.getReviewsCount() > 0) {
                    ratingLabel.setText(String.format("(%s)", TrusperUtils.numConvert(data.getReviewsCount())));
                    ratingBar.setVisibility(View.VISIBLE);
                } else {
                    ratingLabel.setText(R.string.write_a_review);
                    ratingBar.setVisibility(View.GONE);
                }

                // A retail price is shown only when the highest MSRP differs from the highest
                // price; for example, an MSRP of 30 with a highest price of 25 shows "Retail: $"
                // followed by 30 formatted.
                if (data.getHighMsrp() != data.getHighPrice()) {
                    egiftRetailPriceView.setText("Retail: $" + TrusperUtils.formatPrice(data.getHighMsrp()));
                    egiftRetailPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    egiftRetailPriceView.setVisibility(View.VISIBLE);
                } else {
                    marketPriceLabel.setVisibility(View.GONE);
                    egiftRetailPriceView.setVisibility(View.GONE);
                }
                priceLabel.setTextColor(getResources().getColor(R.color.black));
                // One price when low equals high, otherwise a range with a single dollar sign. A
                // price of zero shows the free label in coral. refreshSku replaces this text
                // whenever a SKU is chosen.
                if (data.getLowPrice() == data.getHighPrice()) {
                    priceLabel.setText("$" + TrusperUtils.formatPrice(data.getLowPrice()));
                    egiftPriceView.setText("eGift: $" + TrusperUtils.formatPrice(data.getLowPrice()));
                    if (data.getLowPrice() == 0) {
                        priceLabel.setText(R.string.free_caps);
                        priceLabel.setTextColor(getResources().getColor(R.color.coral));
                        marketPriceLabel.setVisibility(View.GONE);
                    }
                } else {
                    priceLabel.setText("$" + TrusperUtils.formatPrice(data.getLowPrice()) + " - " + TrusperUtils.formatPrice(data.getHighPrice()));
                }

                List<AssetMediaViewPagerLayout.AssetMediaData> mediaDatas = new ArrayList<>();
                // getAllImages must return a list, not null, since its size is read without a
                // check.
                List<ProductAssetVO> imageList = data.getAllImages();
                for (int i = 0; i < imageList.size(); i++) {
                    AssetMediaViewPagerLayout.AssetMediaData imageData = new AssetMediaViewPagerLayout.AssetMediaData();
                    imageData.type = AssetMediaViewPagerLayout.AssetMediaData.TYPE.IMAGE;
                    imageData.url = imageList.get(i).getUrl();
                    // imagePosition keeps each image's index among the images alone, even after
                    // videos are inserted.
                    imageData.imagePosition = i;
                    mediaDatas.add(imageData);
                }
                List<ProductAssetVO> videos = data.getVideos();
                if (videos != null && videos.size() > 0) {
                    List<AssetMediaViewPagerLayout.AssetMediaData> videoDatas = new ArrayList<>();
                    // Videos are added in reverse order. With images A, B, C and videos V1, V2,
                    // the pager shows A, V2, V1, B, C.
                    for (int i = videos.size() - 1; i > -1; i--) {
                        AssetMediaViewPagerLayout.AssetMediaData videoData = new AssetMediaViewPagerLayout.AssetMediaData();
                        videoData.type = AssetMediaViewPagerLayout.AssetMediaData.TYPE.VIDEO;
                        videoData.url = videos.get(i).getUrl();
                        videoDatas.add(videoData);
                    }
                    if (videoDatas.size() > 0) {
                        // With more than one image, the videos go right after the first image.
                        // With one image or none, they go at the end: image A alone gives A, V2,
                        // V1.
                        if (mediaDatas.size() > 1) {
                            mediaDatas.addAll(1, videoDatas);//display videos after 1st image
                        } else {
                            mediaDatas.addAll(videoDatas);
                        }
                    }
                }
                imagesViewPagerLayout.setData(mediaDatas);

                Sku[] skuList = data.getSkus();
                // A SKU id from the launch intent wins. If no SKU matches it, choosenSku keeps its
                // previous value, which is null on the first bind.
                if (!TextUtils.isEmpty(skuId)) {
                    if (skuList != null) {
                        for (Sku sku : skuList) {
                            if (skuId.equals(sku.getId())) {
                                choosenSku = sku;
                            }
                        }
                    }
                } else if (skuList != null && skuList.length > 0 && skuList[0] != null) {
                    // Without a launch SKU, the first SKU is the default. The lowest-stock SKU
                    // replaces it when there is one, and gift packs always use the most expensive
                    // SKU, which may leave choosenSku null.
                    choosenSku = skuList[0];
                    Sku lowestSku = data.getLowestStockSku();
                    if (lowestSku != null) {
                        choosenSku = lowestSku;
                    }
                    if (isGiftPack) {
                        choosenSku = data.getMostExpensiveSku();
                    }
                    // The choice is replaced by the instance from skuList with the same id, so
                    // later reads use the array's objects. Each SKU id must be non-null for equals
                    // to run.
                    if (choosenSku != null && skuList != null) {
                        for (Sku sku : skuList) {
                            if (choosenSku.getId().equals(sku.getId())) {
                                choosenSku = sku;
                                break;
                            }
                        }
                    }
                }

                newProductVH.setData(data.getNewerVersionProduct());
                // The chooser gets the product before setSkuChoosed, because the selection needs
                // the product's SKUs to be loaded first.
                productSkusLayout.setData(data);

                if (choosenSku != null) {
                    maxAmount = choosenSku.getAmount();
                    productSkusLayout.setSkuChoosed(choosenSku);
                }

                // All bottom-bar states are reset first so that a rebind doesn't leave an earlier
                // state showing. Then one is chosen: pre-order, or wait list when the product is
                // unavailable and amount is 0 or less, or the reason text when it is unavailable
                // but has stock, or otherwise the stock text and buy bar.
                preOrderLayout.setVisibility(View.GONE);
                waitListLayout.setVisibility(View.GONE);
                bottomBuyLayout.setVisibility(View.GONE);
                canNotBuyReasonView.setVisibility(View.GONE);
                if (data.isPreOrderEnabled() || !data.isAvailableForPurchase()) {
                    stockStatus.setVisibility(View.GONE);
                    ratingLayout.setVisibility(data.getReviewsCount() > 0 ? View.VISIBLE : View.GONE);
                    if (data.isPreOrderEnabled()) {
                        preOrderLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (data.getAmount() <= 0) {
                            waitListLayout.setVisibility(View.VISIBLE);
                        } else {
                            canNotBuyReasonView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (!isGiftPack) {
                        // Gift packs keep their stock text hidden.
                        stockStatus.setVisibility(View.VISIBLE);
                    }
                    bottomBuyLayout.setVisibility(View.VISIBLE);
                }

                // refreshSku runs after the product-level bottom state is set, so a SKU's own
                // stock can override it when pre-order is off.
                refreshSku();

                // Group-buy launch mode selects group buy and hides the regular price, eGift
                // price, reward, shipping, SKU chooser and options panel, so only the group-buy
                // price is shown.
                if (isGroupBuyInitial) {
                    subscribeLayout.setGroupBuySelected();
                    groupBuyPriceLayout.setVisibility(View.VISIBLE);
                    priceLayout.setVisibility(View.GONE);
                    egiftPriceLayout.setVisibility(View.GONE);
                    museRewardLayout.setVisibility(View.GONE);
                    shippingHandlingView.setVisibility(View.GONE);

                    productSkusLayout.setVisibility(View.GONE);
                    subscribeLayout.setVisibility(View.GONE);
                    if (buyTogetherButton != null) {
                        buyTogetherButton.setText("Continue to Checkout");
                    }
                    if (autoGroupBuy && !autoGroupBuyPosted && buyTogetherButton != null) {
                        autoGroupBuyPosted = true;
                        // After 1500 ms the buy-together button is clicked once for the user; the
                        // posted flag stops later setData calls from posting it again.
                        buyTogetherButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                buyTogetherButton.performClick();
                            }
                        }, 1500);
                    }
                } else {
                    // Without group-buy mode, each bind resets the selection to one-time purchase.
                    subscribeLayout.setOneTimePurchaseSelected();
                }
            }

            // Free shipping stays visible in group-buy mode even when the activity asks for the
            // reduced layout.
            if (shouldHideSome) {
                buyingOptionsLayout.setVisibility(View.GONE);
                seedValueLayout.setVisibility(View.GONE);
                museRewardLayout.setVisibility(View.GONE);
                if (!isGroupBuyInitial) {
                    freeShippingLayout.setVisibility(View.GONE);
                }
            }
        }


        /**
         * Re-reads only the rating from the same product object, without rebinding the other
         * views; it does nothing before setData.
         */
        public void updateData() {
            if (product != null) {
                if (ratingBar != null) {
                    ratingBar.setRating((float) product.getRating());
                }
            }
        }


        /**
         * The item view's context must be an Activity; the cast throws ClassCastException
         * otherwise.
         */
        private Activity getActivity() {
            return (Activity) itemView.getContext();
        }

        private Resources getResources() {
            return mContext.getResources();
        }

        private String getString(int resId) {
            return getResources().getString(resId);
        }

        /**
         * Redraws every view that depends on the chosen SKU. It does nothing while choosenSku is
         * null, and it needs product to be set because it reads product without a null check.
         */
        protected void refreshSku() {
            if (choosenSku != null) {
                // The pager jumps to the SKU's first image, or to the product's first image when
                // the SKU has none.
                if (choosenSku.getImages() != null && choosenSku.getImages().size() > 0) {
                    imagesViewPagerLayout.setCurrentItemImage(choosenSku.getImages().get(0).getUrl());
                } else if (product.getAllImages().size() > 0) {
                    imagesViewPagerLayout.setCurrentItemImage(product.getAllImages().get(0).getUrl());
                }

                // A fee above 0 shows "$<fee> shipping & handling", with the fee part styled gray,
                // semi-bold and 16dp by highlightText.
                if (choosenSku.getHandlingFee() > 0) {
                    String handlingFee = "$" + TrusperUtils.formatPrice(choosenSku.getHandlingFee());
                    String useToShow = String.format("%s shipping & handling", handlingFee);
                    shippingHandlingView.setText(TrusperUtils.highlightText(null, useToShow, handlingFee, getResources().getColor(R.color.gray), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD), TrusperUtils.dip2px(getContext(), 16)));
                    shippingHandlingView.setVisibility(View.VISIBLE);
                } else {
                    shippingHandlingView.setVisibility(View.GONE);
                }
                marketPriceLabel.setVisibility(View.GONE);
                // The SKU's discounted price replaces the product price or range from setData; 0
                // or less shows the free label in coral.
                if (choosenSku.getDiscountedPrice() > 0) {
                    priceLabel.setText("$" + TrusperUtils.formatPrice(choosenSku.getDiscountedPrice()));
                    priceLabel.setTextColor(getResources().getColor(R.color.black));
                } else {
                    priceLabel.setText(R.string.free_caps);
                    priceLabel.setTextColor(getResources().getColor(R.color.coral));
                    marketPriceLabel.setVisibility(View.GONE);
                }

                // With pre-order off, the SKU's own stock decides between the wait list (amount 0
                // or less) and the buy bar.
                if (!product.isPreOrderEnabled()) {
                    preOrderLayout.setVisibility(View.GONE);
                    if (choosenSku.getAmount() <= 0) {
                        waitListLayout.setVisibility(View.VISIBLE);
                        bottomBuyLayout.setVisibility(View.GONE);
                    } else {
                        waitListLayout.setVisibility(View.GONE);
                        bottomBuyLayout.setVisibility(View.VISIBLE);
                    }
                }
                museRewardLayout.setVisibility(View.GONE);//hide muse reward

                GroupBuyInfo groupBuyInfo = choosenSku.getGroupBuyInfo();
                if (groupBuyInfo != null) {
                    groupBuyPriceView.setText("$" + TrusperUtils.formatPrice3(groupBuyInfo.getPrice()));
                    // The percentage fraction is scaled and truncated to an int: 0.255 becomes
                    // "(25% savings)".
                    String discountStr = String.format("(%s savings)", (int) (groupBuyInfo.getPercentage() * 100) + "%");
                    groupBuyDiscountView.setText(discountStr);
                    if (choosenSku.getMarketPrice() > groupBuyInfo.getPrice()) {
                        groupBuyOriginalView.setText("$" + TrusperUtils.formatPrice3(choosenSku.getPrice()));
                        groupBuyOriginalView.setVisibility(View.VISIBLE);
                    } else {
                        groupBuyOriginalView.setVisibility(View.GONE);
                    }
                }
                // Seed value shows only when the config flag is on and the value is above 0. The
                // US integer format adds grouping, so 12000 shows as "12,000".
                if (AppConfigHelper.isMuselyCoinsOnProductDetailEnabled() && choosenSku.getSeedValue() > 0) {
                    seedValueLayout.setVisibility(View.VISIBLE);
                    seedValueView.setText(NumberFormat.getIntegerInstance(Locale.US).format(choosenSku.getSeedValue()));
                } else {
                    seedValueLayout.setVisibility(View.GONE);
                }
                subscribeLayout.setData(choosenSku);
                // The options row shows only when the new SKU has options. The panel keeps its
                // current expanded state, read from its visibility.
                if (subscribeLayout.hasBuyingOptions()) {
                    buyingOptionsLayout.setVisibility(View.VISIBLE);
                    expandBuyingOptionsLayout(subscribeLayout.getVisibility() == View.VISIBLE);
                } else {
                    buyingOptionsLayout.setVisibility(View.GONE);
                }

                // A subscription id from the launch intent is reselected and expanded on every SKU
                // refresh, not only the first.
                if (!TextUtils.isEmpty(initSubscribeId)) {
                    subscribeLayout.setSubscribeInfoViewSelected(initSubscribeId);
                    expandBuyingOptionsLayout(true);
                }

                // The stock count is reset from the SKU before updateStock lowers it to the
                // product amount; isProductReady then sets the buy buttons.
                this.maxAmount = choosenSku.getAmount();
                updateStock();
                isProductReady();

                // Runs after isProductReady, so unavailable SKUs still hide the options and stock
                // views even when a button was enabled above.
                if (!choosenSku.isAvailableForPurchase()) {
                    //for product like: out of stock, muse exclusive
                    buyingOptionsLayout.setVisibility(View.GONE);
                    stockStatus.setVisibility(View.GONE);
                    productStatusView.setVisibility(View.GONE);
                }
                // The reason view is used only when the SKU can't be bought, pre-order is off and
                // the product still has stock; the rest of the bottom bar is hidden.
                if (!choosenSku.isAvailableForPurchase() && !product.isPreOrderEnabled() && product.getAmount() > 0) {
                    String reason = null;
                    buyingOptionsLayout.setVisibility(View.GONE);
                    preOrderLayout.setVisibility(View.GONE);
                    waitListLayout.setVisibility(View.GONE);
                    stockStatus.setVisibility(View.GONE);
                    bottomBuyLayout.setVisibility(View.GONE);
                    productStatusView.setVisibility(View.GONE);
                    String unavailableReason = choosenSku.getUnavailableReason();
                    if ("14002".equals(unavailableReason)) {
                        reason = getString(R.string.product_can_not_buy_reason_14002);
                    } else if ("14003".equals(unavailableReason)) {
                        // This code sets a two-part styled text directly and leaves reason null,
                        // so the plain setText below doesn't overwrite it.
                        String useToShow = "You've already purchased this product\n(This is a 1 time promotion)";
                        canNotBuyReasonView.setText(TrusperUtils.highlightText(null, useToShow, "(This is a 1 time promotion)", getResources().getColor(R.color.gray), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR), TrusperUtils.dip2px(getContext(), 12)));
                    } else if ("13000".equals(unavailableReason)) {
                        reason = getString(R.string.product_can_not_buy_reason_13000);
                    } else if ("14001".equals(unavailableReason)) {
                        reason = getString(R.string.product_can_not_buy_reason_14001);
                    } else if ("14015".equals(unavailableReason)) {
                        reason = getString(R.string.product_can_not_buy_reason_14015);
                    } else {
                        // Any other or null reason code falls back to this generic text.
                        reason = "Not available to buy";
                    }
                    if (reason != null) {
                        canNotBuyReasonView.setText(reason);
                    }
                    canNotBuyReasonView.setVisibility(View.VISIBLE);
                }
            }
        }


        /**
         * Caps the SKU count at the product-wide amount, then picks the stock text by a configured
         * threshold; a threshold of 0 or less leaves the text unchanged. With a threshold of 10:
         * 25 shows "In Stock", 0 shows the out-of-stock string, and 10 or 3 show "Only N left in
         * stock, order soon."
         */
        private void updateStock() {
            maxAmount = Math.min(product.getAmount(), maxAmount);
            int lowOnStatusNum = AppConfigHelper.getProductLowOnStockNum();
            if (lowOnStatusNum > 0) {
                if (maxAmount > lowOnStatusNum) {
                    stockStatus.setText("In Stock");
                    stockStatus.setTextColor(getResources().getColor(R.color.face_rx_pink));
                } else if (maxAmount < 1) {
                    stockStatus.setText(R.string.temporarily_out_of_stock);
                    stockStatus.setTextColor(getResources().getColor(R.color.musely_coral));
                } else {
                    stockStatus.setText("Only " + maxAmount + " left in stock, order soon.");
                    stockStatus.setTextColor(getResources().getColor(R.color.musely_coral));
                }
            }
        }

        /**
         * The quantity comes from the buying-options layout; this holder doesn't track it itself.
         */
        public int getAmount() {
            return subscribeLayout.getAmount();
        }
    }

}
