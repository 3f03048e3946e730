/*
 * Fills the top of a product detail screen from a Product unpacked from the fragment arguments:
 * name, price, rating, shop, stock text, reward lines, subscription options and one spec picker
 * row per sku mapping. Picking a spec value narrows the other pickers. refreshProduct then matches
 * the full selection against the product's skus to set chooseSku, and refreshSku redraws image,
 * price, stock and rewards for that sku. State reaches the host through
 * UpdateBottomButtonGroupListener, and every callback is skipped while no listener is set. buyNow
 * and addToCart first check the selection through isProductReady and isProductCanBuy, then call
 * CartService and either open checkout or report the new cart count.
 */
package com.syvemex.truspertips.fragment.mp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.login.ProvideEmailPopupActivity;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.activity.mp.CustomerReviewsActivity;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.mp.ViewYourReviewActivity;
import com.syvemex.truspertips.adpater.NumberListAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ProductAssetVO;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.SkuMapping;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.ToastUtil;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.NewProductViewItemHolder;
import com.syvemex.truspertips.widget.RLScrollView;
import com.syvemex.truspertips.widget.custom.CustomFreeShippingView;
import com.syvemex.truspertips.widget.custom.ProductSubscribeInfoLayout;
import com.syvemex.truspertips.widget.custom.SubscribeInfoView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.dialog.PickNumberDialog;
import com.syvemex.truspertips.widget.popupWindows.RewardSeedPopup;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Top part of the product detail page.
 *
 * It holds the following widgets:
 * <ul>
 *     <li>Name of the product</li>
 *     <li>Ratings of the product</li>
 *     <li>Product image</li>
 * </ul>
 *
 */
@Deprecated
public class ProductDetailCoverFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Shown only when the product id equals the configured gift card id; otherwise it keeps its
     * layout visibility.
     */
    private View giftCardLayout;

    /**
     * Set to true in initProdut for the gift card product and never reset. It turns on recipient
     * email checks in buyNow and adds gift fields to the request and to the checkout intent.
     */
    private boolean giftCartPage;

    /**
     * On the gift card page buyNow requires this to be non-empty and to pass
     * TrusperUtils.checkEmail before any request is sent.
     */
    private EditText recipientEmail;

    /**
     * Sent as gcMessage inside the gift card JSON extra and also passed to checkout.
     */
    private EditText yourMessage;

    /**
     * Callbacks to the host screen for the bottom buy buttons. Each call site checks the listener
     * for null first, so a host that attaches late misses the calls made before it attached.
     */
    public interface UpdateBottomButtonGroupListener{
        /**
         * Receives false whenever a visible picker has no value, the chosen sku has no stock, or
         * product.canBuy() is false. Receives true when all pickers are set and chooseSku has an
         * amount above zero.
         */
        void updateBuyLayout(boolean enable);
        void updateChooseSku(Sku sku);
        void refreshSku(Sku sku);
        /**
         * Receives the sum of item amounts across every cart group returned after an add to cart.
         */
        void afterAddToCart(int results);
        /**
         * Receives whether the product id equals the configured gift card id.
         */
        void giftCartPageUpdate(boolean isGiftCart);
        /**
         * Receives true when a subscription option is selected and false when the selection is
         * cleared, that is, when the selected view is null.
         */
        void updateSubscription(boolean isSubscribe);
    }

    private View parentView;

    private Product product;

    private View ratingLayout;

    /**
     * Public and read by other classes. initProdut and refreshProduct set it. isProductReady
     * resets it to null whenever a visible picker is unset, so readers must allow for null.
     */
    public Sku chooseSku;

    private LinearLayout sampleLabel;

    private LinearLayout buyLayout;

    /**
     * One popup is shared by all spec pickers. Its parent view is the tapped number_text, and the
     * done listener uses that view to find which mapping row was edited.
     */
    private WheelVerticalBottomPopupWindow wheelVerticalPopup;

    /**
     * Holds the quantity as text. buyNow, addToCart and the quantity picker parse it with
     * Integer.valueOf, so it must always hold digits. It starts at "0" and is reset to "1" by
     * refreshSku and when the product has no sku mappings.
     */
    private TextView numberText;

    private View pickNumber;

    /**
     * Stock amount of the chosen sku. It bounds the quantity picker and drives updateStock. It
     * stays 0 until a sku is chosen, and while it is 0 the picker ignores taps.
     */
    private int maxValue;

    /**
     * Set to true when the product is not purchasable and is either pre-order or has no stock
     * left. While true, refreshSku keeps the subscription and stock views even for a sku that is
     * not purchasable.
     */
    public boolean isNotAvailablePrefered = false;

    private TextView productStatusView;

    private View productLayoutView;

    private ImageView productImage;

    private TextView productNameView;

    private TextView shopNameView;

    private TextView reviewsLabel;

    private TextView ratingLabel;

    private RatingBar productRatingBar;

    private TextView productPriceLabel;

    private TextView productMarketPriceLabel;

    /**
     * Passed to every BasicHttpResponseHandler created here for the buy now and add to cart
     * requests.
     */
    private MyHandler handler = new MyHandler(getActivity());

    private View seeAllImages;

    /**
     * Copied from the product in initData and sent to checkout as buyNowProductId.
     */
    private String productId;

    /**
     * Taken from the product's shop. It stays null when the product has no shop, and it is used
     * for the shop profile intent and the analytics map.
     */
    private String shopId;

    private RLScrollView scrollView;

    private View gradient;

    /**
     * Optional id from the arguments. It is forwarded to cart requests, to checkout and, in buy
     * now, as the tipAuthorId parameter.
     */
    private String tipAuthorId;

    /**
     * Optional id from the arguments. In buy now it is sent as unionId, and it is also passed to
     * addToCart and to checkout under two extra keys.
     */
    private String promoterId;

    /**
     * Sku requested by the arguments. It picks the initial sku and is logged as SKU ID. It is not
     * updated when the user picks another sku, and buyNow shadows it with a local of the same
     * name.
     */
    private String skuId;

    private CustomFreeShippingView freeShippingLayout;

    private TextView shippingHandlingView;

    private ProductSubscribeInfoLayout subscribeLayout;

    private TextView stockStatus;

    private View rewardSeedsLayout;

    private TextView rewardSeedsView;

    private View seedValueLayout;

    private TextView seedValueView;

    private View rewardSeedsLayout2;

    private TextView rewardSeedsView2;

    private View rewardSeedIcon;

    private RewardSeedPopup rewardSeedPopup;

    private CartService cartService;

    private NewProductViewItemHolder newProductVH;

    /**
     * Read from AppConfigHelper and compared with the product id using equals, so it must be
     * non-null when initProdut runs.
     */
    private String giftCardProductId;

    /**
     * Read from the "hideSome" argument, default false. At the end of initProdut it hides the
     * second reward line, the seed value and free shipping.
     */
    private boolean shouldHideSome;

    /**
     * The bundle is expected to carry a product packed for TrusperUtils.unpackProduct, plus the
     * optional tip author, promoter and sku ids and the hideSome flag.
     */
    public static ProductDetailCoverFragment newInstance(Bundle bundle) {
        ProductDetailCoverFragment fragment = new ProductDetailCoverFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in parentView because initView and the picker rows look up every child
        // view through it.
        parentView = inflater.inflate(R.layout.fragment_product_detail_cover, null);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewEvent();
    }

    @Override
    protected void initView() {
        // Every field found here is used without null checks later, so the layout must contain
        // each of these ids.
        giftCardLayout = parentView.findViewById(R.id.gift_card_layout);
        recipientEmail = parentView.findViewById(R.id.recipient_email);
        yourMessage = parentView.findViewById(R.id.your_message);
        // The message field rejects input that EmojiFilter filters out. The text later goes into
        // the gift card JSON.
        yourMessage.setFilters(new InputFilter[]{new EmojiFilter()});

        pickNumber = parentView.findViewById(R.id.number_picker);
        // The quantity picker starts hidden. Even while it is hidden, numberText still supplies
        // the amount for buy now and add to cart.
        pickNumber.setVisibility(View.GONE);
        numberText = pickNumber.findViewById(R.id.number_text);
        // Stays "0" until initProdut resets it, so a buy attempt before then sends nothing,
        // because the amount is not above zero.
        numberText.setText("0");

        productStatusView = (TextView) parentView.findViewById(R.id.product_status);
        productLayoutView = parentView.findViewById(R.id.product_layout_view);
        productImage = parentView.findViewById(R.id.product_image);
        sampleLabel = (LinearLayout) parentView.findViewById(R.id.try_samples_first_layout);
        buyLayout = (LinearLayout) parentView.findViewById(R.id.buy_product_layout);
        productNameView = (TextView) parentView.findViewById(R.id.product_name);
        shopNameView = (TextView) parentView.findViewById(R.id.shop_name);
        ratingLayout = parentView.findViewById(R.id.rating_layout);
        ratingLabel = (TextView) parentView.findViewById(R.id.rating_label);
        // Underlined so the review count or the "write a review" text reads as a link. A click
        // opens reviews through onClick.
        ratingLabel.getPaint().setUnderlineText(true);
        reviewsLabel = (TextView) parentView.findViewById(R.id.reviews_label);
        reviewsLabel.getPaint().setAntiAlias(true);
        reviewsLabel.setVisibility(View.GONE);
        productRatingBar = (RatingBar) parentView.findViewById(R.id.rating_star);
        productPriceLabel = (TextView) parentView.findViewById(R.id.product_price_label);
        productMarketPriceLabel = parentView.findViewById(R.id.product_market_price_label);
        // The market price label gets strike-through styling and starts hidden.
        productMarketPriceLabel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        productMarketPriceLabel.setVisibility(View.GONE);
        shippingHandlingView = parentView.findViewById(R.id.shipping_handling);
        stockStatus = parentView.findViewById(R.id.stock_status);
        seedValueLayout = parentView.findViewById(R.id.seed_value_layout);
        seedValueView = parentView.findViewById(R.id.seed_value);
        seeAllImages = parentView.findViewById(R.id.see_all_image);
        scrollView = (RLScrollView) parentView.findViewById(R.id.scrollview);
        gradient = parentView.findViewById(R.id.gradient);
        freeShippingLayout = parentView.findViewById(R.id.layout_free_shipping);
        subscribeLayout = parentView.findViewById(R.id.subscribe_layout);
        rewardSeedsLayout = parentView.findViewById(R.id.reward_seeds_layout);
        rewardSeedsView = parentView.findViewById(R.id.reward_seeds);
        rewardSeedIcon = parentView.findViewById(R.id.reward_seeds_icon);
        // One popup instance is reused for every tap on the reward icon.
        rewardSeedPopup = new RewardSeedPopup(getContext());
        rewardSeedsLayout2 = parentView.findViewById(R.id.reward_seeds_layout2);
        rewardSeedsView2 = parentView.findViewById(R.id.reward_seeds2);
        // This holder is filled with product.getNewerVersionProduct() each time refreshProduct
        // runs.
        newProductVH = new NewProductViewItemHolder(parentView.findViewById(R.id.newer_product_layout));
        // Built once and shared by all spec rows created in initProdut.
        wheelVerticalPopup = new WheelVerticalBottomPopupWindow(getContext());
    }

    /**
     * Populates the views only when both the bundle and a product are present. Otherwise the views
     * keep their layout defaults and cartService stays unset.
     */
    @Override
    protected void initData() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            product = TrusperUtils.unpackProduct(bundle, null);
            tipAuthorId = bundle.getString(Constants.INTENT_TIP_AUTHOR_ID);
            promoterId = bundle.getString(Constants.INTENT_PROMOTER_ID);
            skuId = bundle.getString(Constants.INTENT_SKU_ID);
            // Must be non-null, because initProdut compares it with equals.
            giftCardProductId = AppConfigHelper.getMuselyGiftCardId();

            shouldHideSome = bundle.getBoolean("hideSome", false);

            if (product != null) {
                productId = product.getId();
                initProdut();
                // Obtained after initProdut. initProdut never touches it; only buyNow and
                // addToCart use it.
                cartService = CartService.getInstance();
            }
        }
    }


    /**
     * Order matters here. The initial sku is chosen first. Then the picker rows are built and
     * preset from that sku. Then refreshProduct and refreshSku redraw everything for the final
     * sku. Shop and availability views come last, so they override visibility that refreshSku set.
     */
    private void initProdut() {
        // The gift card page hides free shipping and shows the recipient fields. Other products
        // only shrink the free shipping text.
        if (giftCardProductId.equals(product.getId())){
            giftCartPage = true;
            freeShippingLayout.setVisibility(View.GONE);
            giftCardLayout.setVisibility(View.VISIBLE);
        }else {
            freeShippingLayout.setTextSmallSize();
        }
        if (listener != null) {
            listener.giftCartPageUpdate(giftCardProductId.equals(product.getId()));
        }

        productNameView.setText(product.getName());

        if (product.getSampleBox() != null) {
            sampleLabel.setVisibility(View.VISIBLE);
        } else {
            sampleLabel.setVisibility(View.GONE);
        }

        // With reviews the label shows "(n)" via numConvert and the stars are shown. Without
        // reviews it invites a review and hides the stars.
        if (product.getReviewsCount() > 0) {
            ratingLabel.setText(String.format("(%s)", TrusperUtils.numConvert(product.getReviewsCount())));
            productRatingBar.setVisibility(View.VISIBLE);
        } else {
            ratingLabel.setText(R.string.write_a_review);
            productRatingBar.setVisibility(View.GONE);
        }

        productMarketPriceLabel.setVisibility(View.GONE);
        productPriceLabel.setTextColor(getResources().getColor(R.color.black));

        // With a single price the label shows "$" plus the formatted price, and a price of 0.0
        // becomes the coral FREE text. With a range it shows "$" before the low price and a bare
        // high price after " - ". refreshSku later replaces this text with the chosen sku's price.
        if (product.getLowPrice() == product.getHighPrice()) {
            productPriceLabel.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
            if (product.getLowPrice() == 0.0) {
                productPriceLabel.setText(R.string.free_caps);
                productPriceLabel.setTextColor(getResources().getColor(R.color.coral));
                productMarketPriceLabel.setVisibility(View.GONE);
            }
        } else {
            productPriceLabel.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
        }

        productRatingBar.setRating((float) product.getRating());
        // maxValue still holds its earlier value here, 0 on a first run, so this stock text is
        // provisional until refreshSku recomputes it.
        updateStock();
        Sku[] skus = product.getSkus();
        // When the arguments name a sku, every sku with that id is assigned and reported. If none
        // matches, chooseSku stays as it was and maxValue is not set on this path.
        if (!TextUtils.isEmpty(skuId)) {
            if (skus != null) {
                for (Sku sku : skus) {
                    if (skuId.equals(sku.getId())) {
                        chooseSku = sku;
                        if (listener != null){
                            listener.updateChooseSku(chooseSku);
                        }
                    }
                }
            }
        } else {
            // Without a requested sku the first sku is taken. It is then replaced by the
            // lowest-stock sku only when that sku is low on stock. For example, with a threshold
            // of 5, a lowest sku amount of 3 selects it, while an amount of 0 or 8 keeps the first
            // sku.
            if (skus != null && skus.length > 0 && skus[0] != null) {
                chooseSku = skus[0];
                if (listener != null){
                    listener.updateChooseSku(chooseSku);
                }
                Sku sku = product.getLowestStockSku();
                if (sku != null) {
                    int amount = sku.getAmount();
                    if (amount > 0 && amount <= AppConfigHelper.getProductLowOnStockNum()) {
                        chooseSku = sku;
                    }
                } else {
                    // 价格最高的那个Sku
                    chooseSku = product.getMostExpensiveSku();
                }

                // maxValue comes from the selected sku. The loop then swaps chooseSku for the
                // element of product.getSkus() with the same id, so later reads use the array's
                // instance.
                if (chooseSku != null) {
                    maxValue = chooseSku.getAmount();
                    if (skus != null) {
                        for (Sku sku2 : skus) {
                            if (chooseSku.getId().equals(sku2.getId())) {
                                chooseSku = sku2;
                                break;
                            }
                        }
                    }
                    updateStock();
                }
            }
        }

        // Builds one row per SkuMapping. The row's tag is its mapping, and its number_text is
        // tagged with the array of allowed values that the wheel shows.
        SkuMapping[] skuMappings = product.getSkuMappings();
        if (skuMappings != null && skuMappings.length > 0) {
            buyLayout.removeAllViews();
            for (int i = 0; i < skuMappings.length; i++) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.product_sku_layout, null);
                view.setTag(skuMappings[i]);
                ((TextView) view.findViewById(R.id.label)).setText(skuMappings[i].getSpecName());

                View text = view.findViewById(R.id.number_text);
                text.setTag(skuMappings[i].getMappingValues());

                text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag is checked for an array because the done listener replaces it
                        // with a narrowed String[]. That narrowed list is what the wheel offers on
                        // the next tap.
                        if (v.getTag() != null && v.getTag().getClass().isArray()) {
                            String[] array = (String[]) v.getTag();
                            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(getActivity(), array);
                            wheelVerticalPopup.setAdapter(adapter);
                            wheelVerticalPopup.showDialog(v);
                            // Positions the wheel on the value currently shown, so reopening
                            // starts at the current choice.
                            wheelVerticalPopup.setCurrentItem(((TextView) v).getText().toString());
                        }
                    }
                });
                // Only mappings with two or more values stay visible. A single value, for example
                // Size ["M"], is written into the text and the row is hidden. A null or empty list
                // leaves the text empty and also hides the row.
                if (skuMappings[i].getMappingValues() != null && skuMappings[i].getMappingValues().length > 1) {

                } else {
                    if (skuMappings[i].getMappingValues() != null && skuMappings[i].getMappingValues().length == 1) {
                        ((TextView) text).setText(skuMappings[i].getMappingValues()[0]);
                    }
                    view.setVisibility(View.GONE);
                }

                // Presets the row from chooseSku's spec field named by the mapping key, spec1 to
                // spec5. An unknown key or a null spec value leaves the text unchanged.
                if (chooseSku != null) {
                    String str = null;
                    String key = skuMappings[i].getSpecKey();
                    if (key != null) {
                        if (key.equals("spec1")) {
                            str = chooseSku.getSpec1();
                        } else if (key.equals("spec2")) {
                            str = chooseSku.getSpec2();
                        } else if (key.equals("spec3")) {
                            str = chooseSku.getSpec3();
                        } else if (key.equals("spec4")) {
                            str = chooseSku.getSpec4();
                        } else if (key.equals("spec5")) {
                            str = chooseSku.getSpec5();
                        }

                        if (str != null) {
                            ((TextView) text).setText(str);
                        }
                    }
                }

                buyLayout.addView(view);
            }

        } else {
            // Without mappings the quantity becomes 1, and the first sku is taken if none was
            // chosen earlier.
            numberText.setText("1");
            if (chooseSku == null && product.getSkus() != null && product.getSkus().length > 0) {
                chooseSku = product.getSkus()[0];
                if (listener != null){
                    listener.updateChooseSku(chooseSku);
                }
            }
        }

        // refreshProduct changes chooseSku only when every visible picker has a value and a sku
        // matches exactly, and it calls refreshSku itself on a match. So refreshSku can run twice
        // here, and the second run draws the final choice.
        refreshProduct();
        refreshSku();

        Shop shop = product.getShop();
        if (shop != null) {
            shopId = shop.getId();
            String shopName = shop.getName();
            // A visible shop shows the HTML "sold by" string and stays clickable. Otherwise the
            // plain name is shown disabled. onClick also checks product.isShopVisible before
            // opening the shop.
            if (shop.isVisible()) {
                shopNameView.setText(Html.fromHtml(getString(R.string.sold_shop_name, shopName)));
                shopNameView.setEnabled(true);
            } else {
                shopNameView.setText(shopName);
                shopNameView.setEnabled(false);
            }
        }
        // A purchasable product that is not pre-order shows the stock line. Otherwise the
        // out-of-stock label is set. For pre-order the label is hidden and the rating layout is
        // hidden when there are no reviews. With zero product amount the label is hidden too.
        if (product.isAvailableForPurchase() && !product.isPreOrderEnabled()) {
            stockStatus.setVisibility(View.VISIBLE);
            productLayoutView.setVisibility(View.VISIBLE);
            productStatusView.setVisibility(View.GONE);
        } else {
            productLayoutView.setVisibility(View.GONE);
            productStatusView.setVisibility(View.VISIBLE);
            stockStatus.setVisibility(View.GONE);
            productStatusView.setText(R.string.temporarily_out_of_stock);
            if (product.isPreOrderEnabled()) {
                isNotAvailablePrefered = true;
                productStatusView.setVisibility(View.GONE);
                ratingLayout.setVisibility(product.getReviewsCount() <= 0 ? View.GONE : View.VISIBLE);
            } else if (product.getAmount() <= 0){
                isNotAvailablePrefered = true;
                productStatusView.setVisibility(View.GONE);
            }
        }

        // Runs after refreshSku, so these views are hidden after the first drawing.
        if (shouldHideSome) {
            rewardSeedsLayout2.setVisibility(View.GONE);
            seedValueLayout.setVisibility(View.GONE);
            freeShippingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Every plain click listener set here is this fragment, so all of them go through the switch
     * on view id in onClick.
     */
    @Override
    protected void setEvent() {
        reviewsLabel.setOnClickListener(this);
        shopNameView.setOnClickListener(this);
        sampleLabel.setOnClickListener(this);
        pickNumber.setOnClickListener(this);
        ratingLayout.setOnClickListener(this);
        ratingLabel.setOnClickListener(this);
        rewardSeedIcon.setOnClickListener(this);
        productRatingBar.setOnClickListener(this);
        seeAllImages.setOnClickListener(this);
        rewardSeedsView2.setOnClickListener(this);
        // The subscription choice only tells the host whether any option is selected. Amount,
        // interval and type are read later from subscribeLayout.
        subscribeLayout.setSubscribeSelectedChangeListener(new ProductSubscribeInfoLayout.SubscribeSelectedChangeListener() {
            @Override
            public void onSelectChanged(SubscribeInfoView selectedView) {
                if (listener != null) {
                    listener.updateSubscription(selectedView != null);
                }
            }
        });

        // After a spec is picked, narrow the other spec pickers to the values still available
        wheelVerticalPopup.setDoneListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The parent view is the tapped number_text, which receives the picked value
                // before the other rows are narrowed.
                if (wheelVerticalPopup.getParentView() instanceof TextView) {
                    ((TextView) wheelVerticalPopup.getParentView()).setText(wheelVerticalPopup.getCurrentItem());
                    if (product != null) {

                        Sku[] skus = product.getSkus();
                        if (wheelVerticalPopup.getParentView().getParent() instanceof ViewGroup) {

                            // The text view's grandparent is the row inflated from
                            // product_sku_layout, whose tag is its SkuMapping. This depends on the
                            // text sitting exactly two levels below the row.
                            SkuMapping skuMapping = (SkuMapping) ((ViewGroup) wheelVerticalPopup.getParentView().getParent().getParent()).getTag();

                            // Builds a key=value token such as "spec2=Red" and tests it with
                            // String.contains against each sku's valid spec string.
                            String equal = skuMapping.getSpecKey() + "=" + wheelVerticalPopup.getCurrentItem();

                            if (skus != null) {


                                // One list per spec key collects the values of every sku that has
                                // the picked value. The lists keep sku order and add one entry per
                                // matching sku.
                                List<String> spec1list = new ArrayList<>();
                                List<String> spec2list = new ArrayList<>();
                                List<String> spec3list = new ArrayList<>();
                                List<String> spec4list = new ArrayList<>();
                                List<String> spec5list = new ArrayList<>();

                                Map<String, List<String>> valueMap = new HashMap<>();
                                valueMap.put("spec1", spec1list);
                                valueMap.put("spec2", spec2list);
                                valueMap.put("spec3", spec3list);
                                valueMap.put("spec4", spec4list);
                                valueMap.put("spec5", spec5list);

                                for (Sku sku : skus) {
                                    if (sku.getValidSpecString().contains(equal)) {

                                        if (sku.getSpec1() != null) {
                                            spec1list.add(sku.getSpec1());
                                        }
                                        if (sku.getSpec2() != null) {
                                            spec2list.add(sku.getSpec2());
                                        }
                                        if (sku.getSpec3() != null) {
                                            spec3list.add(sku.getSpec3());
                                        }
                                        if (sku.getSpec4() != null) {
                                            spec4list.add(sku.getSpec4());
                                        }
                                        if (sku.getSpec5() != null) {
                                            spec5list.add(sku.getSpec5());
                                        }
                                    }
                                }

                                // Narrows every other row except spec1 to the values still
                                // possible. For example, after spec2=Red, where Red skus have
                                // spec3 "S" and "M", a spec3 row showing "L" switches to "S". A
                                // row with no possible values shows the please-choose text.
                                for (int i = 0; i < buyLayout.getChildCount(); i++) {
                                    View view1 = buyLayout.getChildAt(i);
                                    View text = view1.findViewById(R.id.number_text);

                                    SkuMapping skuMapping1 = (SkuMapping) view1.getTag();
                                    String key = skuMapping1.getSpecKey();

                                    // The edited row keeps its new value, and the spec1 row is
                                    // never narrowed by picks made in other rows.
                                    if (key.equals(skuMapping.getSpecKey()) || "spec1".equals(key)) {
                                        continue;
                                    }

                                    List<String> specList = valueMap.get(key);

                                    String[] specArray = specList.toArray(new String[0]);
                                    text.setTag(specArray);

                                    List<String> specList2 = valueMap.get(key);
                                    if (!specList2.contains(((TextView) text).getText().toString())) {
                                        if (specArray.length > 0) {
                                            ((TextView) text).setText(specArray[0]);
                                        } else {
                                            ((TextView) text).setText(getString(R.string.please_choose));
                                        }
                                    }


                                }
                            }
                        }
                    }
                    // Re-matches chooseSku against the new combination and redraws the sku views
                    // on a match.
                    refreshProduct();
                }
                // The popup is dismissed even when its parent view is not a TextView and nothing
                // was applied.
                wheelVerticalPopup.dismiss();
            }
        });
        scrollView.setOnScrollListener(new RLScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(RLScrollView view, int l, int t, int oldl, int oldt) {
                // The gradient is shown only while more content remains below the visible area.
                if (scrollView.isAtBottom()){
                    gradient.setVisibility(View.GONE);
                }else {
                    gradient.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Collects the picker values through isProductReady. When every visible picker is set, it
     * looks for the sku whose non-null spec fields form exactly the same key/value map. A failed
     * readiness check has already cleared chooseSku.
     */
    private void refreshProduct() {
        if (product != null) {
            Sku[] skus = product.getSkus();
            Map<String, String> hashMap = new HashMap<>();
            boolean isReady = isProductReady(hashMap);
            // 设置选中的Sku
            if (isReady) {
                // With no picker rows the map is empty, so chooseSku is left as initProdut chose
                // it.
                if (hashMap != null && hashMap.size() > 0 && skus != null && skus.length > 0) {
                    for (int i = 0; i < skus.length; i++) {
                        Sku sku = skus[i];
                        Map<String, String> sHashMap = new HashMap<>();
                        if (sku.getSpec1() != null) {
                            sHashMap.put("spec1", sku.getSpec1());
                        }
                        if (sku.getSpec2() != null) {
                            sHashMap.put("spec2", sku.getSpec2());
                        }
                        if (sku.getSpec3() != null) {
                            sHashMap.put("spec3", sku.getSpec3());
                        }
                        if (sku.getSpec4() != null) {
                            sHashMap.put("spec4", sku.getSpec4());
                        }
                        if (sku.getSpec5() != null) {
                            sHashMap.put("spec5", sku.getSpec5());
                        }
                        // Maps are compared by their toString output, which matches when both hold
                        // the same spec pairs in the same iteration order. For example, pickers
                        // {spec1=Red, spec2=M} match a sku with only those two specs, but not one
                        // that also has spec3.
                        if (hashMap.toString().equals(sHashMap.toString())) {
                            chooseSku = sku;
                            if (listener != null){
                                listener.updateChooseSku(chooseSku);
                            }
                            refreshSku();
                            break;
                        }
                    }
                }
            }

            // The newer-version block is refreshed whether or not a sku matched.
            newProductVH.setData(product.getNewerVersionProduct());
        }
    }

    /**
     * Does nothing while chooseSku is null. Otherwise it redraws every sku-dependent view and
     * reports the sku through listener.refreshSku.
     */
    private void refreshSku() {
        if (chooseSku != null) {

            // Uses the sku's first image, or else the product's first image. When both lists are
            // empty the current image is left in place.
            if (chooseSku.getImages() != null && chooseSku.getImages().size() > 0) {
                TaImageLoader.load(getContext(), chooseSku.getImages().get(0).getUrl(), productImage, ImageView.ScaleType.CENTER_INSIDE);
            } else if (product.getAllImages().size() > 0) {
                TaImageLoader.load(getContext(), product.getAllImages().get(0).getUrl(), productImage, ImageView.ScaleType.CENTER_INSIDE);
            }

            // Only a positive fee is shown. For a fee of 4.5 the text reads "$" plus the formatted
            // 4.5 and " shipping & handling", with the price part in gray semi-bold at 16dp.
            if (chooseSku.getHandlingFee() > 0) {
                String price = "$" + TrusperUtils.formatPrice(chooseSku.getHandlingFee());
                String shipping_handling = String.format("%s shipping & handling", price);

                shippingHandlingView.setText(TrusperUtils.highlightText(null, shipping_handling, price, getResources().getColor(R.color.gray),
                        TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD), TrusperUtils.dip2px(getContext(), 16)));
                shippingHandlingView.setVisibility(View.VISIBLE);
            } else {
                shippingHandlingView.setVisibility(View.GONE);
            }

            productMarketPriceLabel.setVisibility(View.GONE);

            // A positive discounted price is shown in black. Zero or less shows the coral FREE
            // text. This replaces the price or range written by initProdut.
            if (chooseSku.getDiscountedPrice() > 0) {
                productPriceLabel.setText("$" + TrusperUtils.formatPrice(chooseSku.getDiscountedPrice()));
                productPriceLabel.setTextColor(getResources().getColor(R.color.black));
            } else {
                productPriceLabel.setText(R.string.free_caps);
                productPriceLabel.setTextColor(getResources().getColor(R.color.coral));
                productMarketPriceLabel.setVisibility(View.GONE);
            }

            // The quantity resets to 1 for every new sku, even one with 0 stock. In that case the
            // picker ignores taps because maxValue is 0.
            maxValue = chooseSku.getAmount();
            numberText.setText("1");

            // Re-runs the picker check so the host's buy button follows the new sku's stock.
            isProductReady(null);

            updateStock();

            if (listener != null){
                listener.refreshSku(chooseSku);
            }

            // The first reward line is hidden in both branches, while its text is still filled.
            // The second line appears only when product detail cashback is enabled.
            if (chooseSku.getRewardSeed() > 0){
                rewardSeedsLayout.setVisibility(View.GONE);
                rewardSeedsView.setText(String.format("Earn %d Coins", chooseSku.getRewardSeed()));

                rewardSeedsView2.setText(Html.fromHtml("<font color='#E73E68'>Muse</font> Member gets " + AppConfigHelper.getRewardSeedsPercentageForShopping() + "% back"));

                if (AppConfigHelper.isProductDetailCashbackEnabled()) {
                    rewardSeedsLayout2.setVisibility(View.VISIBLE);
                    MembershipModel museMembershipData = TaUserPreference.getInstance(getContext()).getMuseMembershipData();
                    if (museMembershipData != null && museMembershipData.isMuse()) {
                        // Muse members see the cash back computed as discounted price times
                        // percentage divided by 100. For example, 20.00 at 5 gives 1.00 before
                        // formatPrice3.
                        rewardSeedsView2.setText(Html.fromHtml("You get <font color='#E73E68'>$" + TrusperUtils.formatPrice3(chooseSku.getDiscountedPrice() * AppConfigHelper.getRewardSeedsPercentageForShopping() * 1.0 / 100)
                                + "</font> back as Muse Member"));
                    }

                } else {
                    rewardSeedsLayout2.setVisibility(View.GONE);
                }

            }else {
                rewardSeedsLayout.setVisibility(View.GONE);
                rewardSeedsLayout2.setVisibility(View.GONE);
            }

            // Requires both the config switch and a positive seed value. The value is formatted
            // with US grouping, so 12345 shows "12,345".
            if (AppConfigHelper.isMuselyCoinsOnProductDetailEnabled() && chooseSku.getSeedValue() > 0){
                seedValueLayout.setVisibility(View.VISIBLE);
       seedValueView.setText(NumberFormat.getIntegerInstance(Locale.US).format(chooseSku.getSeedValue()));
            }else {
                seedValueLayout.setVisibility(View.GONE);
            }

            subscribeLayout.setData(chooseSku);
            // A subscribeId extra on the activity intent preselects that option once. Removing it
            // keeps later refreshSku calls from reselecting it after the user changes the choice.
            String subscribeId = getActivity().getIntent().getStringExtra("subscribeId");
            if (!TextUtils.isEmpty(subscribeId)){
                subscribeLayout.setSubscribeInfoViewSelected(subscribeId);
                getActivity().getIntent().removeExtra("subscribeId");
            }

            // A sku that is not purchasable hides the subscription, stock and status views, unless
            // the product was already flagged as unavailable or pre-order.
            if (!isNotAvailablePrefered && !chooseSku.isAvailableForPurchase()){
                subscribeLayout.setVisibility(View.GONE);
                stockStatus.setVisibility(View.GONE);
                productStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新按钮状态
     *
     */
    public boolean isProductReady(Map<String, String> skuMap) {
        // Stops at the first visible row whose text is empty or the please-choose string. It then
        // disables buying, clears chooseSku, tells the host and returns false.
        int childCount = buyLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = buyLayout.getChildAt(i);
            String str = ((TextView) view.findViewById(R.id.number_text)).getText().toString();
            if (view.getVisibility() == View.VISIBLE && ("".equals(str) || getString(R.string.please_choose).equals(str))) {
                if (listener != null) {
                    listener.updateBuyLayout(false);
                }
                chooseSku = null;
                if (listener != null){
                    listener.updateChooseSku(null);
                }
                return false;
            } else { // 选择了
                // Hidden single-value rows also land in the map, so refreshProduct matches skus on
                // every spec key, not only the visible ones.
                if (view.getTag() instanceof SkuMapping) {
                    if (skuMap != null) {
                        skuMap.put(((SkuMapping) view.getTag()).getSpecKey(), str);
                    }
                }
            }
        }

        // Readiness and the buy state differ: the method returns true even when the chosen sku has
        // no stock and the buy button is disabled.
        if (chooseSku != null && chooseSku.getAmount() > 0) {
            if (listener != null) {
                listener.updateBuyLayout(true);
            }
        } else {
            if (listener != null) {
                listener.updateBuyLayout(false);
            }
        }

        return true;
    }

    /**
     * Adds the product-level canBuy check on top of picker readiness. Either failure leaves the
     * host's buy button disabled.
     */
    private boolean isProductCanBuy(Map<String, String> skuMap) {
        if (isProductReady(skuMap)) {
            if (product != null && !product.canBuy()) {
                if (listener != null) {
                    listener.updateBuyLayout(false);
                }
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Plain purchase, without subscription options.
     */
    public void buyNow() {
        buyNow(false);
    }

    public void buyNow(boolean isSubscribe) {

        // Anonymous users get the email popup instead. The stored Runnable retries the same
        // purchase, and retries only if the user is no longer anonymous when it runs.
        if (MuselyHelper.isAnonymousUser()){
            startActivity(new Intent(getContext(), ProvideEmailPopupActivity.class)
            .putExtra("guest", true));
            MuselyHelper.loginInterceptor = new Pair<>(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (!MuselyHelper.isAnonymousUser()){
                        buyNow(isSubscribe);
                    }
                }
            });
            return;
        }

        // Gift card purchases stop with a toast when the recipient email is empty or fails
        // TrusperUtils.checkEmail.
        if (giftCartPage){
            if (recipientEmail.getText() == null || TextUtils.isEmpty(recipientEmail.getText().toString())){
                ToastUtil.tip(getContext(), "Please enter email.");
                return;
            }else if (!TrusperUtils.checkEmail(recipientEmail.getText().toString())){
                ToastUtil.tip(getContext(), "Please input a invalid email.");
                return;
            }
        }

        if (isProductCanBuy(null)) {
            Map<String,String> optParams = new HashMap<>();

            // The quantity comes from numberText. For a subscription it is replaced by the
            // subscription layout's amount, and interval and type are added.
            int amount = Integer.valueOf(numberText.getText().toString());
            if (isSubscribe){
                amount = subscribeLayout.getSelectedAmount();
                optParams.put("interval", subscribeLayout.getSelectedInterval());
                optParams.put("subscriptionType", subscribeLayout.getSelectedType());
            }
            final int buyAmount = amount;

            if (!TextUtils.isEmpty(tipAuthorId)) {
                optParams.put("tipAuthorId", tipAuthorId);
            }

            // Nothing is sent, and no message is shown, when the amount is 0 or no sku is chosen.
            if (buyAmount > 0 && chooseSku != null) {
                TrusperUtils.showEmptyProgress(getContext());

                final String skuId = chooseSku.getId();
                optParams.put("skuId", skuId);
                optParams.put("amount", String.valueOf(buyAmount));
                if (!TextUtils.isEmpty(promoterId)) {
                    optParams.put("unionId", promoterId);
                }

                // The gift fields go in as one JSON string under "extra". If building it throws,
                // the error is printed and the request still goes out without the extra.
                if (giftCartPage){
                    try {
                        JSONObject object = new JSONObject();
                        object.put("gcRecipientEmail", recipientEmail.getText().toString());
                        object.put("gcMessage", yourMessage.getText().toString());
                        optParams.put("extra", object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The progress shown above is dismissed in both callbacks. Only a CartObject
                // result opens checkout.
                cartService.buyNow(optParams, new BasicHttpResponseHandler(handler) {

                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                        if (data instanceof CartObject) {
                            Map<String, Object> objectHashMap = new HashMap<>();
                            // The analytics source is "Buy Now", or "Subscribe Now" for
                            // subscriptions. The product id is read from chooseSku when the
                            // response arrives.
                            objectHashMap.put("From", "Buy Now");
                            if (isSubscribe){
                                objectHashMap.put("From", "Subscribe Now");
                            }
                            objectHashMap.put("Product IDs", new String[]{chooseSku.getProductId()});
                            GlobalAnalytics.getInstance().log("PROCEED_TO_CHECKOUT",objectHashMap );

                                // Checkout receives the cart data and the sku id, amount and
                                // product id captured at request time, plus attribution ids. The
                                // promoter id goes under two keys.
                                Intent intent = new Intent(getContext(), CheckOutActivity.class);
                                intent.putExtra("CartData", (Serializable) data);
                                intent.putExtra("buyNow", true);
                                intent.putExtra("buyNowSkuId", skuId);
                                intent.putExtra("buyNowProductId", productId);
                                intent.putExtra("buyNowAmount", buyAmount);
                                intent.putExtra("GiftCartPage", giftCartPage);
                                intent.putExtra("buyNowPromoterId", promoterId);
                                intent.putExtra("from", "Buy Now");
                                intent.putExtra(Constants.INTENT_PROMOTER_ID, promoterId);
                                intent.putExtra(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);

                                if (giftCartPage){
                                    intent.putExtra("recipientEmail", recipientEmail.getText().toString());
                                    intent.putExtra("yourMessage", yourMessage.getText().toString());
                                }

                                if (isSubscribe){
                                    intent.putExtra("interval", subscribeLayout.getSelectedInterval());
                                    intent.putExtra("subscriptionType", subscribeLayout.getSelectedType());
                                }

                                startActivity(intent);

                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        // The error dialog appears only when failure data is present and the
                        // activity is still running.
                        TrusperUtils.dismissProgress();
                        if (data != null) {
                            MarketPlaceHttpResponseResult result1 = new MarketPlaceHttpResponseResult(result);
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                showErrorLog(result1.getErrorCode());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true once the add request is sent. It returns false when the checks fail or when the
     * amount or sku is missing. The please-choose dialog appears only when the readiness or canBuy
     * check fails.
     */
    public boolean addToCart(boolean isGotoCheckout) {

        if (isProductCanBuy(null)) {
            int amount = Integer.valueOf(numberText.getText().toString());
            if (amount > 0 && chooseSku != null) {
                TrusperUtils.showEmptyProgress(getContext());
                BasicHttpResponseHandler responseHandler = null;
                // The handler dismisses the progress shown above and reports the cart count.
                    responseHandler = new BasicHttpResponseHandler(handler) {

                        @Override
                        public void onSucceed(HttpResponseResult result, Object data) {
                            TrusperUtils.dismissProgress();
                            if (data instanceof CartObject) {
                                // Sums item amounts over every group. For example, one group with
                                // items of 2 and 1 plus another with 3 reports 6.
                                List<CartData> list = ((CartObject) data).getList();
                                int count = 0;
                                for (CartData data2 : list) {
                                    List<CartItem> cartItems = data2.getCartItems();
                                    for (CartItem item : cartItems) {
                                        count += item.getAmount();
                                    }
                                }
                                final int results = count;


                                // The total of item amounts across every cart group is delivered
                                // on the UI thread; nothing is delivered once the fragment has
                                // left its activity.
                                if (getActivity() == null) {
                                    return;
                                }
                                // The total is posted to the UI thread before the host listener
                                // sees it.
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.afterAddToCart(results);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseResult result, Object data) {
                            // Unlike buy now, the error dialog is shown here whatever the failure
                            // data is, as long as the activity is alive.
                            TrusperUtils.dismissProgress();
                            MarketPlaceHttpResponseResult result1 = new MarketPlaceHttpResponseResult(result);
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                showErrorLog(result1.getErrorCode());
                            }
                        }
                    };
                // The progress indicator stays up until one of the handler callbacks dismisses it.
                cartService.addToCart(chooseSku.getId(), amount, promoterId, tipAuthorId, responseHandler);
                return true;
            }
        } else {
            showTipsDialog(getString(R.string.please_choose));
        }
        return false;
    }


    /**
     * A threshold of zero or less leaves the stock text untouched. With a threshold of 5: maxValue
     * 8 shows green "In Stock", 3 shows "Only 3 left in stock, order soon." and 0 shows the coral
     * out-of-stock text.
     */
    private void updateStock() {
        int productLowOnStockNum = AppConfigHelper.getProductLowOnStockNum();
        if (productLowOnStockNum > 0) {
            if (maxValue > productLowOnStockNum) {
                stockStatus.setText("In Stock");
                stockStatus.setTextColor(getResources().getColor(R.color.musely_green));
            } else {
                if (maxValue < 1) {
                    stockStatus.setText(R.string.temporarily_out_of_stock);
                    stockStatus.setTextColor(getResources().getColor(R.color.musely_coral));
                } else {
                    stockStatus.setText("Only " + maxValue + " left in stock, order soon.");
                    stockStatus.setTextColor(getResources().getColor(R.color.musely_coral));
                }
            }
        }
    }

    /**
     * Turns the marketplace error code into a dialog message: 404 and 14004 have their own texts,
     * and any other code gets the generic text.
     */
    private void showErrorLog(int errorCode) {
        if (errorCode == 404) {
            showTipsDialog("This product is currently unavailable, please try again later.");
        } else if (errorCode == 14004) {
            showTipsDialog("You have already added the product to your cart");
        } else {
            showTipsDialog("Something is wrong, please try again later.");
        }
    }

    /**
     * Returns null and shows nothing once the activity is gone or finishing. Otherwise it shows a
     * title-less dialog whose single close button dismisses it.
     */
    private Dialog showTipsDialog(String msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
            dlg.setDisplayTitle(false);
            dlg.setContent(msg);
            dlg.setDialogMode(1);
            dlg.setBtnOKText(getString(R.string.close));
            dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {

                @Override
                public void onDialogButtonClickListener(int dialogMode) {
                    dlg.dismiss();
                }
            });
            dlg.show();

            return dlg;
        }

        return null;
    }

    /**
     * Builds the analytics attributes for a bottom button. product must be set, and shopId may be
     * null. Add to cart adds quantity and sample-box flags, subscribe adds the subscription
     * choice, and any other id gets only the common fields.
     */
    public Map<String, String> getLogMap(int buttonId) {
        Map<String, String> map = new HashMap<>();
        map.put("Store ID", shopId);
        if (promoterId != null) {
            map.put("Promoter ID", promoterId);
        }
        map.put("Product ID", product.getId());
        if (skuId != null) {
            map.put("SKU ID", skuId);
        }
        switch (buttonId) {
            case R.id.add_to_cart:
                map.put("Quantity", numberText.getText().toString());
                map.put("Is Sample Box", "false");
                break;
            case R.id.subscribe_now_button:
                map.put("Amount", String.valueOf(subscribeLayout.getSelectedAmount()));
                map.put("Interval", subscribeLayout.getSelectedInterval());
                map.put("Subscription Type", subscribeLayout.getSelectedType());
                break;
        }
        return map;
    }

    /**
     * Package-private and set through setUpdateBottomButtonGroupListener. Every caller checks it
     * for null before calling.
     */
    UpdateBottomButtonGroupListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.number_picker:
                // Offers quantities from 1 to maxValue, starting at the current quantity. The
                // chosen value is written back and the buy state is rechecked.
                if (maxValue <= 0) {
                    return;
                }
                final NumberListAdapter adapter = new NumberListAdapter(getActivity());
                adapter.setMinValue(1);
                adapter.setMaxValue(maxValue);
                adapter.setCurrentValue(Integer.valueOf(numberText.getText().toString()));

                final PickNumberDialog alertDialog = new PickNumberDialog(getActivity());
                ListView listView = alertDialog.getListView();
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        numberText.setText(Integer.parseInt((String) adapter.getItem(position)) + "");
                        isProductCanBuy(null);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show(adapter.getCurrentIndex(), null);
                break;
            case R.id.rating_label:
            case R.id.reviews_label:
            case R.id.rating_star:
            case R.id.rating_layout:
                // Returns early when MuselyHelper.loginIntercept returns true.
                if (MuselyHelper.loginIntercept(getContext(), v)) {
                    return;
                }
                if (product != null) {
                    // With reviews the review list opens under request code 1000. Without reviews
                    // the write-a-review screen opens under request code 1.
                    if (product.getReviewsCount() > 0) {
                        Intent intent = new Intent(getContext(), CustomerReviewsActivity.class);
                        TrusperUtils.packProduct(product, intent, null);
                        startActivityForResult(intent, 1000);
                    } else {
                        Intent intent = new Intent(getActivity(), ViewYourReviewActivity.class);
                        intent.putExtra(Constants.INTENT_TITLE_TEXT, getString(R.string.write_a_review));
                        TrusperUtils.packProduct(product, intent, null);
                        intent.putExtra("isProductReview", true);
                        startActivityForResult(intent, 1);
                    }
                }

                break;
            case R.id.shop_name:
                if (product != null) {
                    if (product.isShopVisible()){
                        Intent myIntent = new Intent(getContext(), ShopProfileActivity.class);
                        myIntent.putExtra(Constants.INTENT_SHOP_ID, shopId);
                        startActivity(myIntent);
                    }
                }
                break;
            case R.id.reward_seeds_icon:
                // Shows the reward explanation at the icon, with a vertical offset of minus 30dp
                // converted to pixels.
                rewardSeedPopup.showPopupAtLocation(rewardSeedIcon, 0, -TrusperUtils.dip2px(getContext(), 30));
                break;
            case R.id.try_samples_first_layout:
                // Opens the sample box with its first sku id. The parent sku id comes from
                // chooseSku, or from the product's first sku when none is chosen.
                if (product != null && product.getSampleBox() != null) {
                    Product sampleBox = product.getSampleBox();
                    String sampleSKuId = null;
                    if (sampleBox.getFirstSkus() != null) {
                        sampleSKuId = sampleBox.getFirstSkus().getId();
                    }
                    Sku currentSku = chooseSku;
                    if (currentSku == null) {
                        currentSku = product.getFirstSkus();
                    }
                    String parentSkuId = null;
                    if (currentSku != null) {
                        parentSkuId = currentSku.getId();
                    }
                    IntentManager.SampleBox.view(getActivity(), getActivity(), 0,
                            sampleBox.getId(), sampleSKuId, parentSkuId, "Product Detail");
                }
                break;
            case R.id.see_all_image:
                // Passes every product image URL to the browser, starting at the first image.
                // Nothing opens when there are no images.
                List<ProductAssetVO> images = product.getAllImages();
                if (images.size() > 0) {
                    String[] strings = new String[images.size()];
                    for (int i = 0; i < images.size(); i++) {
                        strings[i] = images.get(i).getUrl();
                    }
                    Intent in = new Intent(getContext(), MPPictuerBrowserActivity.class);
                    in.putExtra("images", strings);
                    in.putExtra("position", 0);
                    startActivity(in);
                }
                break;
            case R.id.reward_seeds2:
                // Opens the membership screen from the second reward line.
                IntentManager.CommonFragment.viewMuseMembership(getContext(), 0, null);
                break;

            default:
                break;
        }
    }


    /**
     * Replaces any earlier listener. Passing null silences every callback.
     */
    public void setUpdateBottomButtonGroupListener(UpdateBottomButtonGroupListener listener){
        this.listener = listener;
    }
}
