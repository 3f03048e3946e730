/*
 * Shows one marketplace product and runs every purchase action started from it. Launch extras
 * supply the product, promoter, SKU and mode flags, and initData sends some product kinds to other
 * pages. getProductDetails then loads the product, initProduct sets up the title bar and bottom
 * buttons, and a video or normal detail fragment is added to the container. The fragment side
 * hands its header view holder back through bindProductDetail, and the chosen SKU, amount,
 * subscription choice and gift fields are all read from that holder, so it must be bound before
 * any buying button is used. Cart badge state flows through a shared CartNumberViewModel refreshed
 * on each onStart, and wish-list state is kept current by a broadcast receiver registered in
 * initView and unregistered in onDestroy.
 */
package com.syvemex.truspertips.activity.mp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ReserveProductPopupActivity;
import com.syvemex.truspertips.activity.WaitListPopupActivity;
import com.syvemex.truspertips.activity.login.ProvideEmailPopupActivity;
import com.syvemex.truspertips.activity.profile.ChannelChatActivity;
import com.syvemex.truspertips.activity.share.ProductShareActivity;
import com.syvemex.truspertips.adpater.delegate.vhd.BannersVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.product.detail.ProductDetailHeaderVHD;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ChannelItemData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.WishlistService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.mp.NewProductDetailFragment;
import com.syvemex.truspertips.fragment.mp.VideoProductDetailFragment;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.CustomerSupportDetails;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ProductSpecialAssets;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.receiver.WishListStateReceiver;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.ToastUtil;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.CartNumberViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.custom.FloatSeedView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.AskQuestionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PopupWishList;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
     * Big flow for product page
     *
     */
    public class ProductDetailsActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Shared by the HTTP response handlers created here and used to post the delayed dismissal of
     * the wish-list popup.
     */
    private MyHandler handler = new MyHandler(getActivity());
    private String productId;
    private String promoterId;
    private String skuId;
    private String tipAuthorId = null;
    private Product product;
    /**
     * Attributes of the VIEW_PRODUCT_DETAIL analytics event. initData fills them from launch
     * extras, and a successful load adds display mode, price and review count before the event is
     * logged.
     */
    private Map<String, String> viewProductDetailLogMap = new HashMap<String, String>();

    public View titleBar; //labelView and icons
    private View backButton;
    private TextView commentTitleText;
    private View topRightLayout;
    private ImageView chatSeller;
    private ImageView saveProduct;
    private ImageView shareProduct;
    private ImageView shoppingCart;
    /**
     * Set by bindProductDetail from the detail fragment. getChoosenSku, isProductReady, addToCart,
     * buyNow and the subscribe click all dereference it without a null check, so it must be bound
     * before any of them runs.
     */
    protected ProductDetailHeaderVHD.ProductDetailHeaderViewHolder headerViewHolder;
    protected BannersVHD.BannersViewHolder bannersViewHolder;
    private AskQuestionPopupWindow askQuestionPopupWindow;
    /**
     * Embedded into the window in initView at alpha 0.2 and kept hidden. Only the seed_value click
     * fills it with text and toggles it, showing it once with an auto-fold delay of 5.
     */
    @Deprecated
    private FloatSeedView floatSeedView;

    private BadgeView badgeView;
    public View bottomBuyLayout;
    public TextView addToCartView;
    public TextView buyNowView;
    private TextView pickProductView;
    public View notifyMeButton;
    public View seeOriginalProductButton;
    public TextView canNotBuyReasonView;

    /**
     * Shown or hidden from outside this class; here only reserveNowButton gets a click listener,
     * which opens the reservation popup.
     */
    public View preOrderLayout;
    public View reserveNowButton;
    public View waitListLayout;

    public View subscribeNowLayout;
    public View subscribeNowButton;

    public View buyTogetherLayout;
    public TextView buyTogetherButton;

    /**
     * Visible only when the activity is launched with the pickGiftPack extra; its button returns
     * the pick state to the caller.
     */
    private View pickGiftPackLayout;
    private TextView pickGiftPackButton;

    /**
     * Shown under the title bar after a successful wish-list add. Its clicks come back to onClick
     * as view_your_wish_list.
     */
    private PopupWishList popupWishList;

    private String shopId;
    /**
     * Taken from the loaded product in initProduct. The chat and call actions in onClick need it,
     * and they do nothing while it is null.
     */
    private Shop shop;

    /**
     * Set in initProduct from the product type. isEmailDelivery is true for gift cards and gift
     * packs, and it makes buyNow require and check a recipient email.
     */
    @Deprecated
    private boolean isGiftCard;
    @Deprecated
    private boolean isEmailDelivery;
    @Deprecated
    private boolean isGiftPack;

    /**
     * Read from the launch intent. It is sent in the buy-now request and passed to checkout only
     * for group-buy purchases, which use flag 2.
     */
    private String groupBuyId;

    /**
     * Regift needs a code. initData clears the flag when the code extra is empty, and buyNow sends
     * the code in the regift request for gift packs.
     */
    private boolean regift;
    private String code;

    /**
     * When true, initProduct hides the top-right icons. It becomes true for gift-pack products,
     * for the pickGiftPack extra or for the isGroupBuy extra, and callers read it through
     * isShouldHideSome.
     */
    private boolean shouldHideSome;
    /**
     * True when the video detail fragment was chosen. In that mode getProductDetails leaves the
     * progress indicator showing instead of dismissing it.
     */
    private boolean slidingMode;
    /**
     * Taken from the isGroupBuy launch extra. Its only effect is to force shouldHideSome on in
     * initProduct.
     */
    private boolean isGroupBuyInitial;

    /**
     * The product detail header calls this so the activity can read the user's selections. A later
     * call replaces the holder held before it.
     */
    public void bindProductDetail(ProductDetailHeaderVHD.ProductDetailHeaderViewHolder viewHolder) {
        headerViewHolder = viewHolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before delegating to the base class, because the findViewById
        // lookups in initView need it in place.
        setContentView(R.layout.activity_product_detail_layout);
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the title bar, the buying controls and the per-mode layouts, and builds the badge and
     * popups that later methods reuse.
     */
    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_bar);
        backButton = findViewById(R.id.back_button);
        commentTitleText = (TextView) findViewById(R.id.comment_title);
        topRightLayout = findViewById(R.id.right_layout);
        saveProduct = (ImageView) findViewById(R.id.save_product);
        shareProduct = (ImageView) findViewById(R.id.share_product);
        chatSeller = (ImageView) findViewById(R.id.chat_seller);
        chatSeller.setVisibility(View.VISIBLE);
        shoppingCart = (ImageView) findViewById(R.id.shopping_cart);
        // The badge is an 8dp square with no padding or margin, pinned to the top-right corner of
        // the cart icon and hidden while its text is null. setCartCount later puts the item count
        // in it or hides it.
        badgeView = new BadgeView(getActivity());
        badgeView.setTargetView(shoppingCart);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setHideOnNull(true);
        int width = TrusperUtils.dip2px(getContext(), 8);
        badgeView.setWidth(width);
        badgeView.setHeight(width);
        badgeView.setPadding(0, 0, 0, 0);
        badgeView.setBadgeMargin(0, 0, 0, 0);

        bottomBuyLayout = findViewById(R.id.bottom_buy_layout);
        addToCartView = (TextView) findViewById(R.id.add_to_cart);
        buyNowView = (TextView) findViewById(R.id.buy_now);
        seeOriginalProductButton = findViewById(R.id.see_original_product);
        canNotBuyReasonView = (TextView) findViewById(R.id.can_not_buy_reason);

        preOrderLayout = findViewById(R.id.pre_order_layout);
        reserveNowButton = findViewById(R.id.reserve_now);

        waitListLayout = findViewById(R.id.wait_list_layout);
        notifyMeButton = findViewById(R.id.notify_me);

        subscribeNowLayout = findViewById(R.id.subscribe_now_layout);
        subscribeNowButton = findViewById(R.id.subscribe_now_button);

        buyTogetherLayout = findViewById(R.id.buy_together_layout);
        buyTogetherButton = findViewById(R.id.buy_together_button);

        pickGiftPackLayout = findViewById(R.id.pick_gift_pack_layout);
        pickGiftPackButton = findViewById(R.id.pick_gift_pack_button);

        // Both popups are created once and reused. The wish-list popup sends its clicks to this
        // activity's onClick.
        askQuestionPopupWindow = new AskQuestionPopupWindow(getContext());
        floatSeedView = FloatSeedView.embedInWindow(getActivity(), null, null);
        floatSeedView.setAlpha(0.2f);
        floatSeedView.setVisibility(View.GONE);
        popupWishList = new PopupWishList(getContext());
        popupWishList.setOnClickListener(this);

        // Listens for "updateWishListState" broadcasts so the save icon follows wish-list changes
        // made on other screens. It is registered before initData can finish the activity early,
        // and onDestroy unregisters it in every case.
        getActivity().registerReceiver(wishListStateReceiver, new IntentFilter("updateWishListState"));
        // Holder for the announcement banner, which may be null. That is why both this method and
        // initData check for null before using it. Its event name is set to an empty string.
        bannersViewHolder = BannersVHD.BannersViewHolder.createViewHolder(BannersVHD.BannersViewHolder.class, findViewById(R.id.announcement));
        if (bannersViewHolder != null) {
            bannersViewHolder.eventName = "";
        }
    }

    /**
     * Copies launch extras into fields and sends Rx and gift-card products to their own pages. For
     * every other product it starts the load and fills the announcement banner.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        productId = intent.getStringExtra(Constants.INTENT_PRODUCT_ID);
        promoterId = intent.getStringExtra(Constants.INTENT_PROMOTER_ID);
        skuId = intent.getStringExtra(Constants.INTENT_SKU_ID);
        tipAuthorId = intent.getStringExtra(Constants.INTENT_TIP_AUTHOR_ID);

        // A regift launch without a code falls back to a normal purchase, so buyNow never sends a
        // regift request with an empty code.
        regift = intent.getBooleanExtra("regift", false);
        code = intent.getStringExtra("code");
        if (regift && TextUtils.isEmpty(code)) {
            regift = false;
        }

        // "From" is always put, even with a null value, which HashMap accepts. The fromId and
        // product id entries are added only when present.
        viewProductDetailLogMap.put("From", intent.getStringExtra("from"));
        String fromId = intent.getStringExtra("fromId");
        if (fromId != null) {
            viewProductDetailLogMap.put("From ID", fromId);
        }
        if (productId != null) {
            viewProductDetailLogMap.put("Product ID", productId);
        }

        // Reads the same intent as the local variable, because getActivity returns this activity.
        groupBuyId = getActivity().getIntent().getStringExtra(Constants.INTENT_GROUP_BUY_ID);
        isGroupBuyInitial = intent.getBooleanExtra("isGroupBuy", false);

        // Diverts before any request is made. An Rx product opens its feed, and a product id equal
        // to either configured gift-card id opens the eGift card page; both paths finish this
        // activity and return. The isEmpty check keeps equals from being called on a null id.
        if (MuselyHelper.isRxProduct(productId, null)) {
            MuselyHelper.openRxProductFeed(getContext(), productId, null);
            finish();
            return;
        } else if (!TextUtils.isEmpty(productId) && (productId.equals(AppConfigHelper.getRxGiftcardProductId()) || productId.equals(AppConfigHelper.getMuselyGiftCardId()))) {
            IntentManager.Page.go2EGiftCardPage(getContext(), null);
            finish();
            return;
        }

        // Starts the asynchronous load. The fragment and the buttons are set up only when the
        // response arrives.
        getProductDetails();

        if (bannersViewHolder != null) {
            // Merges the marketplace announcements with the common ones, each parsed from a JSON
            // string in app config.
            List<BannersVHD.BannerData> announceList = BannersVHD.BannerData.mergeList(BannersVHD.BannerData.convertFromJSONStr(AppConfigHelper.getMPAnnouncement()),
                    BannersVHD.BannerData.convertFromJSONStr(AppConfigHelper.getCommonAnnouncement()));
            bannersViewHolder.setData(announceList);
        }
    }

    /**
     * Shows a blocking progress indicator, then requests the product with the promoter id. All
     * handling is in onFinish instead of onSucceed, so any result that is not a Product goes
     * through the same callback and shows the unavailable dialog. onActivityResult calls this
     * again to reload, and each successful call adds a new fragment to the container with add.
     */
    private void getProductDetails() {
        TrusperUtils.showEmptyProgress(getActivity());
        ProductService.getInstance().getProductDetail(productId, promoterId,
                new BasicUIHttpResponseHandler(getActivity(), handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {

                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        if (obj instanceof Product) {
                            product = (Product) obj;
                            DebugTools.bindViewDebugData(titleBar, product);
                            // Gift-pack products and gift-pack picking both hide the secondary
                            // title-bar actions. Any other product clears the flag, and
                            // initProduct may set it again for group buys.
                            if (Product.ProductType.GIFTPACK.equals(product.getProductType()) || getIntent().getBooleanExtra("pickGiftPack", false)) {
                                shouldHideSome = true;
                            } else {
                                shouldHideSome = false;
                            }
                            // Runs before the fragment is created, so productId, shopId and shop
                            // are already resolved from the product.
                            initProduct();
                            // The fragment arguments carry the product id plus whatever
                            // TrusperUtils.packProduct puts into this bundle for the loaded
                            // product.
                            Bundle params = new Bundle();
                            params.putString(Constants.INTENT_PRODUCT_ID, productId);
                            TrusperUtils.packProduct(product, null, params);
                            boolean isVirtualProduct = Product.ProductType.isVirtualProduct(product.getProductType());
                            List<ProductSpecialAssets> specialAssets = product.getSpecialAssetsList();
                            // The video layout is used only for non-virtual products with at least
                            // one special asset. A physical product with two assets gets
                            // VideoProductDetailFragment and "Display Mode" = "Video". A virtual
                            // product, or a product with an empty or null asset list, gets
                            // NewProductDetailFragment. commitAllowingStateLoss lets the
                            // transaction go through even when the response arrives after state
                            // was saved.
                            if (!isVirtualProduct && specialAssets != null && !specialAssets.isEmpty()) {
                                slidingMode = true;
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.container, VideoProductDetailFragment.newInstance(params))
                                        .commitAllowingStateLoss();
                                viewProductDetailLogMap.put("Display Mode", "Video");
                            } else {
                                slidingMode = false;
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.container, NewProductDetailFragment.newInstance(params))
                                        .commitAllowingStateLoss();
                                viewProductDetailLogMap.put("Display Mode", "Normal");
                            }

                            viewProductDetailLogMap.put("Price", String.valueOf(product.getLowPrice()));
                            viewProductDetailLogMap.put("Num Reviews", String.valueOf(product.getReviewsCount()));

                            // The view event is logged once per successful load. Gift-pack entry
                            // is checked first, so a gift pack never also logs the regift event.
                            GlobalAnalytics.getInstance().log("VIEW_PRODUCT_DETAIL", viewProductDetailLogMap);
                            if (Product.ProductType.GIFTPACK.equals(product.getProductType())) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("Product ID", productId);
                                GlobalAnalytics.getInstance().log("ENTER_BUY_GIFT_PACK_DETAIL", map);
                            } else if (getIntent().getBooleanExtra("regift", false)) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("Product ID", productId);
                                GlobalAnalytics.getInstance().log("ENTER_REGIFT_PACK_DETAIL", map);
                            }
                        } else {
                            // The dialog is skipped when the activity is already finishing. It
                            // cannot be cancelled or dismissed by touching outside, so its single
                            // OK button, which also finishes the activity, is the only way out.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
                                dlg.setDisplayTitle(false);
                                dlg.setContent(getString(R.string.this_product_is_no_longer_available));
                                dlg.setDialogMode(1);
                                dlg.setBtnOKText(getString(R.string.ok));
                                dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                                    @Override
                                    public void onDialogButtonClickListener(int buttonId) {
                                        dlg.dismiss();
                                        getActivity().finish();
                                    }
                                });
                                dlg.setCancelable(false);
                                dlg.setCanceledOnTouchOutside(false);
                                dlg.show();
                            }
                        }
                        // Runs after both the success and the failure branches, but only in normal
                        // mode. In sliding mode this method leaves the progress indicator showing.
                        if (!slidingMode) {
                            TrusperUtils.dismissProgress();
                        }
                    }
                });
    }

    /**
     * Applies the loaded product to the activity's own controls. It returns early and finishes the
     * activity for an Rx product or a gift card, which open their own pages instead.
     */
    private void initProduct() {
        if (product != null) {
            if (product.isRxProduct()) {
                MuselyHelper.openRxProductFeedPage(getContext(), product.getRxType());
                finish();
                return;
            }
            // A group-buy launch hides the secondary actions even for ordinary products.
            if (isGroupBuyInitial) {
                shouldHideSome = true;
            }

            // A shop embedded in the product takes precedence over the product's plain shopId
            // field. shopId feeds analytics, and shop drives the chat and call actions.
            shopId = product.getShopId();
            if (product.getShop() != null) {
                shop = product.getShop();
                shopId = shop.getId();
            }

            // When the activity was launched without a product id, the loaded product's own id
            // becomes the id used in every later request and event.
            if (TextUtils.isEmpty(productId)) {
                productId = product.getId();
            }

            // The buy-now background is pink-stroked while the button is enabled and gray while it
            // is disabled. The button starts disabled here, and isProductCanBuy disables it again
            // for products that cannot be bought.
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.round_3_transparent_bg_face_pink_stroke));
            bg.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.round_mid_gray_bg));
            buyNowView.setBackgroundDrawable(bg);
            buyNowView.setEnabled(false);

            isGiftCard = Product.ProductType.GIFTCARD.equals(product.getProductType());
            isGiftPack = Product.ProductType.GIFTPACK.equals(product.getProductType());
            isEmailDelivery = isGiftCard || isGiftPack;
            // Gift packs relabel the buy button according to whether this is a regift or a new
            // eGift purchase.
            if (isGiftPack) {
                if (regift) {
                    buyNowView.setText("Regift");
                } else {
                    buyNowView.setText("Buy eGift");
                }
            }

            if (isGiftCard) {
                IntentManager.Page.go2EGiftCardPage(getContext(), null);
                finish();
                return;
            }

            if (shouldHideSome) {
                topRightLayout.setVisibility(View.GONE);
            }

            // Shows the filled or empty save icon according to the loaded product's wish-list
            // flag.
            setWishListButtonState(product.isInWishList());
            // Gift-pack picking mode: the caller learns from the result whether this gift pack is
            // now picked.
            if (getIntent().getBooleanExtra("pickGiftPack", false)) {
                pickGiftPackLayout.setVisibility(View.VISIBLE);
                final boolean alreadyPicked = getIntent().getBooleanExtra("pickGiftPackAlready", false);
                if (alreadyPicked) {
                    pickGiftPackButton.setText("Unpick this");
                } else {
                    pickGiftPackButton.setText("Pick this");
                }

                // Returns RESULT_OK with a copy of every launch extra and with pickGiftPackAlready
                // inverted, so a launch with false returns true. It then finishes.
                pickGiftPackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtras(getIntent());
                        intent.putExtra("pickGiftPackAlready", !alreadyPicked);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } else {
                pickGiftPackLayout.setVisibility(View.GONE);
            }
            // In pick mode the comment title text view becomes the pick toggle.
            bindPickProductView(commentTitleText);
        }
    }

    public boolean isShouldHideSome() {
        return shouldHideSome;
    }

    /**
     * Sends every title-bar and buying button to onClick. The cart-count LiveData is observed for
     * this activity's lifecycle, and null values are ignored.
     */
    @Override
    protected void setEvent() {
        backButton.setOnClickListener((v) -> finish());
        saveProduct.setOnClickListener(this);
        shareProduct.setOnClickListener(this);
        chatSeller.setOnClickListener(this);
        shoppingCart.setOnClickListener(this);
        addToCartView.setOnClickListener(this);
        buyNowView.setOnClickListener(this);
        reserveNowButton.setOnClickListener(this);
        notifyMeButton.setOnClickListener(this);
        seeOriginalProductButton.setOnClickListener(this);
        subscribeNowButton.setOnClickListener(this);
        buyTogetherButton.setOnClickListener(this);

        SingleViewModelProviders.ofViewModel(CartNumberViewModel.class).getLiveData().observe(this, integer -> {
            if (integer != null) {
                setCartCount(integer);
            }
        });
    }

    /**
     * Acts only in pickMode and only with a non-null view. It restyles the view and lets
     * MuselyHelper make it a pick toggle whose starting state comes from the isPicked extra. The
     * method is public so another view can be bound, and finish reads the tag of the last view
     * bound.
     */
    public void bindPickProductView(TextView pickProductView) {
        if (getIntent().getBooleanExtra("pickMode", false) && pickProductView != null) {
            this.pickProductView = pickProductView;
            this.pickProductView.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR));
            this.pickProductView.setAllCaps(false);
            MuselyHelper.createPickThisView(getActivity(), this.pickProductView, getIntent().getBooleanExtra("isPicked", false), new MuselyHelper.Pickable() {
                @Override
                public boolean canPick(View view, boolean isPick) {
                    // Counts picks made elsewhere by removing this product's own pick from
                    // numPicked, then refuses a new pick that would go over numPickedMax (default
                    // 1). For example, numPicked 3, isPicked true and max 2 give 2 other picks;
                    // picking would make 3, which is more than 2, so the alert "You picked 2
                    // products already." appears and the pick is refused. Unpicking is never
                    // refused.
                    int numPicked = getIntent().getIntExtra("numPicked", 0) - (getIntent().getBooleanExtra("isPicked", false) ? 1 : 0); // except itself
                    if (isPick && (numPicked + 1) > getIntent().getIntExtra("numPickedMax", 1)) {
                        TrusperUtils.showAlertDialog(String.format("You picked %d product%s already.", numPicked, numPicked > 1 ? "s" : ""), getContext());
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Every call to finish passes through here. In pick mode with a bound view, the caller gets
     * the product id from the launch intent and the picked state from the view's tag, which counts
     * as false when the tag is not a Boolean. This result replaces any result set earlier, such as
     * the gift-pack pick result.
     */
    @Override
    public void finish() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("pickMode", false) && pickProductView != null) {
            Intent data = new Intent();
            data.putExtra(Constants.INTENT_PRODUCT_ID, getIntent().getStringExtra(Constants.INTENT_PRODUCT_ID));
            data.putExtra("isPicked", pickProductView.getTag() instanceof Boolean ? ((Boolean) pickProductView.getTag()) : false);
            setResult(RESULT_OK, data);
        }

        super.finish();
    }

    /**
     * Resumes a purchase that buyNow deferred for an anonymous user. When this activity holds the
     * pending interceptor and the user is now identified, the stored runnable runs, and the
     * interceptor is cleared so it cannot run a second time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isCurrentInterceptor() && !MuselyHelper.isAnonymousUser()) {
            MuselyHelper.loginInterceptor.second.run();
            MuselyHelper.loginInterceptor = null;
        }
    }

    /**
     * Does not call super and writes nothing into outState, so no view or fragment state is saved
     * in the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }


    /**
     * Ignores clicks until the product has loaded, and while the activity is finishing. The shared
     * analytics map holds the store and product ids, plus the promoter id and launch SKU id when
     * present; only the cases that log an event use it.
     */
    @Override
    public void onClick(View v) {
        if (product == null || isFinishing()) return;
        Map<String, Object> map = new HashMap<>();
        map.put("Store ID", shopId);
        if (promoterId != null) {
            map.put("Promoter ID", promoterId);
        }
        map.put("Product ID", productId);
        if (skuId != null) {
            map.put("SKU ID", skuId);
        }
        switch (v.getId()) {
            case R.id.share_product:
                if (product != null) {
                    Intent intent = new Intent(getContext(), ProductShareActivity.class);
                    intent.putExtra(Constants.INTENT_PRODUCT_ID, productId);
                    // The share screen gets the packed product and the currently resolved SKU id,
                    // not only the SKU id from the launch extras.
                    TrusperUtils.packProduct(product, intent, null);
                    intent.putExtra(Constants.INTENT_PROMOTER_ID, promoterId);
                    intent.putExtra(Constants.INTENT_SKU_ID, getCurrentSkuId());
                    startActivity(intent);
                }
                break;
            case R.id.see_original_product:
                // For a gift pack, opens the detail page of the product the pack is based on.
                if (product != null && product.getGiftPackOriginalProduct() != null) {
                    IntentManager.Product.openProductDetails(getContext(), 0, product.getGiftPackOriginalProduct().getId(), null);
                }
                break;
            case R.id.buy_now:
                GlobalAnalytics.getInstance().log("CLICK_BUY_NOW", map);
                buyNow();
                break;
            case R.id.save_product:
                // Anonymous users get a prompt instead of a wish-list add.
                if (MuselyHelper.isAnonymousUser(getContext(), v, "To like this product")) {
                    return;
                }
                addToWishlist();
                break;
            case R.id.add_to_cart:
                map.put("Quantity", "1");
                map.put("Is Sample Box", "false");
                GlobalAnalytics.getInstance().log("CLICK_ADD_TO_CART", map);
                // Before the add, a product whose stock is at or below the configured low-stock
                // number is flagged true under its id in the OUT_OF_STOCK_DATA preferences. With a
                // threshold of 5, an amount of 3 is flagged and an amount of 6 is not. commit
                // writes synchronously, so the flag is stored before the cart request starts.
                SharedPreferences shre = getActivity().getSharedPreferences("OUT_OF_STOCK_DATA", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = shre.edit();
                int lowOnStockNum = AppConfigHelper.getProductLowOnStockNum();
                if (product.getAmount() <= lowOnStockNum) {
                    edit.putBoolean(product.getId(), true);
                    edit.commit();
                }
                // Passing true installs the response handler that updates the badge and opens the
                // cart on success.
                addToCart(true);

                break;
            case R.id.chat_seller:
                // A true return means the login prompt has taken over, so the click goes no
                // further.
                if (MuselyHelper.loginIntercept(getContext(), v, "To contact this brand")) {
                    return;
                }
                if (shop != null) {
                    // Without a brand support number the chat opens directly. Otherwise the
                    // ask-question popup offers either chat or a phone call.
                    if (TextUtils.isEmpty(shop.getBrandSupportNumber())) {
                        goChannelChatActivity();
                    } else {
                        CustomerSupportDetails customerSupportDetails = shop.getCustomerSupportDetails();
                        askQuestionPopupWindow.setContent(customerSupportDetails);
                        askQuestionPopupWindow.showDialog(v, (View contentView) -> {
                            askQuestionPopupWindow.dismiss();
                            goChannelChatActivity();
                        }, (View contentView) -> {
                            // Outside the shop's business hours the call option does nothing and
                            // the popup stays open.
                            if (!shop.getCustomerSupportDetails().isInBusinessHour()) {
                                return;
                            }
                            askQuestionPopupWindow.dismiss();
                            // A call passes two permission layers: PermissionCheckUtils first,
                            // then PermissionManager for CALL_PHONE. Only after both grant does a
                            // confirm dialog show the number, and only its yes button dials with
                            // ACTION_CALL. Any exception from starting the call is swallowed.
                            PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(getContext());
                            permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    PermissionManager.doWithPermissions(getContext(), new String[]{Manifest.permission.CALL_PHONE}, new PermissionManager.SimpleCallback() {
                                        @Override
                                        public void onPermissionGranted() {
                                            CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
                                            dialog.setContent("Call " + shop.getBrandSupportNumber());
                                            dialog.setDialogMode(2);
                                            dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                                                @Override
                                                public void onDialogButtonClickListener(int buttonId) {
                                                    if (buttonId == CommonAlertDialog.BUTTON_YES) {
                                                        try {
                                                            Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop.getBrandSupportNumber()));
                                                            startActivity(it);
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                }
                                            });
                                            dialog.show();
                                        }
                                    });
                                }
                            });
                            permissionCheckUtils.checkPermission(PermissionCheckUtils.CALL_PHONE);
                        });
                    }
                }
                break;
            case R.id.shopping_cart:
                // Opens the cart and tags the visit as coming from Product Detail, keeping the tip
                // author for attribution.
                Bundle bundle = new Bundle();
                bundle.putString("from", "Product Detail");
                bundle.putString(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
                IntentManager.Page.openShoppingCart(getActivity(), bundle, 0, getActivity(), "Product Detail");
                break;
            case R.id.reserve_now:
                if (MuselyHelper.loginIntercept(getContext(), v)) {
                    return;
                }
                // Reservation needs a logged-in user and is made for the currently resolved SKU.
                startActivity(new Intent(getContext(), ReserveProductPopupActivity.class).putExtra(Constants.INTENT_PRODUCT_ID, productId).putExtra(Constants.INTENT_SKU_ID, getCurrentSkuId()));
                break;
            case R.id.notify_me:
                if (MuselyHelper.loginIntercept(getContext(), v)) {
                    return;
                }
                // The wait list also needs login and uses the same SKU resolution as reservation.
                startActivity(new Intent(getContext(), WaitListPopupActivity.class).putExtra(Constants.INTENT_PRODUCT_ID, productId).putExtra(Constants.INTENT_SKU_ID, getCurrentSkuId()));
                break;

            case R.id.view_your_wish_list:
                // Closes the popup first so it does not stay over the wish-list screen.
                if (popupWishList.isShowing()) {
                    popupWishList.dismiss();
                }
                goToWishList();
                break;
            case R.id.seed_value:
                if (!MuselyHelper.loginIntercept(getContext(), v)) {
                    if (floatSeedView != null) {
                        floatSeedView.setText("Reward yourself! Use coins toward purchases.");
                        floatSeedView.setShowOnce(true);
                        floatSeedView.setAutoFoldDelay(5);
                        floatSeedView.toggleShow();
                    }
                }
                break;
            case R.id.subscribe_now_button: {
                // Logs the subscription choices read from the header before starting the buy-now
                // flow in subscribe mode (flag 1).
                map.put("Amount", String.valueOf(headerViewHolder.subscribeLayout.getSelectedAmount()));
                map.put("Interval", headerViewHolder.subscribeLayout.getSelectedInterval());
                map.put("Subscription Type", headerViewHolder.subscribeLayout.getSelectedType());
                GlobalAnalytics.getInstance().log("SUBSCRIBE_NOW_CLICKED", map);

                buyNow(1);
                break;
            }
            case R.id.buy_together_button: {
                // Flag 2 starts the group-buy purchase.
                buyNow(2);
                break;
            }
        }
    }

    /**
     * Returns the SKU selected in the bound header, or null when nothing has been chosen yet.
     */
    private Sku getChoosenSku() {
        return headerViewHolder.choosenSku;
    }

    /**
     * Tries the chosen SKU first, then the product's first SKU, then the skuId launch extra, and
     * returns an empty string when none of them applies. With no selection and no first SKU, for
     * example, the SKU from the launch intent is used.
     */
    private String getCurrentSkuId() {
        Sku currentSku = getChoosenSku();
        if (currentSku != null) {
            return currentSku.getId();
        } else {
            if (product != null && product.getFirstSkus() != null) {
                return product.getFirstSkus().getId();
            } else if (!TextUtils.isEmpty(skuId)) {
                return skuId;
            }
        }
        return "";
    }

    /**
     * Opens a shop-type ("s") chat with the product owner, titled with the shop name and carrying
     * a product summary. It reads the shop from the product and not from the shop field, and does
     * nothing when there is none.
     */
    private void goChannelChatActivity() {
        Shop shop = product.getShop();
        if (shop != null) {
            final Intent intent = new Intent(getContext(), ChannelChatActivity.class);
            intent.putExtra(Constants.INTENT_TITLE_TEXT, shop.getName());
            intent.putExtra(Constants.INTENT_USER_ID, product.getOwnerExtUserId());
            intent.putExtra(Constants.TYPE, "s");
            intent.putExtra(Constants.INTENT_PRODUCT, generatedAttachedProduct());
            startActivity(intent);
        }
    }

    /**
     * Summarizes the product for the chat. The chosen SKU's image is used when it is a valid URL,
     * otherwise the product image; with no chosen SKU, the empty string fails isValidUrl and the
     * product image is used.
     */
    private Serializable generatedAttachedProduct() {
        ChannelItemData.ProductInChannel productInChannel = new ChannelItemData.ProductInChannel();
        productInChannel.productId = product.getId();
        productInChannel.productSkuId = getCurrentSkuId();
        productInChannel.unionId = promoterId;
        Sku sku = getChoosenSku();
        String img = "";
        if (sku != null) {
            img = sku.getImg();
        }
        if (!URLUtil.isValidUrl(img)) {
            img = product.getImg();
        }
        productInChannel.productImageUrl = img;
        productInChannel.productName = product.getName();
        return productInChannel;
    }

    /**
     * Skips the dialog when the activity is gone or finishing, because the callbacks that use this
     * may arrive late.
     */
    private void showAlertDialog(String content) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        TrusperUtils.showAlertDialog(content, getContext());
    }

    /**
     * The wish list is shown through the shopping cart screen, opened with the toWishList flag.
     */
    private void goToWishList() {
        Intent intent = IntentManager.Page.getShoppingCartIntent(getContext(), null, "");
        intent.putExtra("from", "Product Detail");
        intent.putExtra(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
        intent.putExtra("toWishList", true);
        startActivity(intent);
    }

    /**
     * Needs a ready product and a chosen SKU. When the product is already in the wish list, it
     * opens the wish list instead of adding again.
     */
    private void addToWishlist() {
        Sku choosenSku = getChoosenSku();
        if (!isProductReady() || choosenSku == null) {
            return;
        }
        if (product != null && product.isInWishList()) {
            goToWishList();
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        WishlistService.getInstance().addToWishlist(choosenSku.getId(), promoterId, new BasicUIHttpResponseHandler(getActivity(), handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                // On success the save icon is filled and the popup appears under the title bar.
                // The handler closes the popup after 5000 ms if it is still showing.
                setWishListButtonState(true);
                popupWishList.showDialog(titleBar);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWishList.isShowing()) {
                            popupWishList.dismiss();
                        }
                    }
                }, 5000);

            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                // The progress indicator is dismissed here, after both success and failure.
                TrusperUtils.dismissProgress();
            }
        });
        // The click event is logged as soon as the request is sent, whatever its outcome.
        Map<String, Object> map = new HashMap<>();
        map.put("Product ID", productId);
        map.put("Store ID", shopId);
        map.put("SKU ID", choosenSku.getId());
        map.put("Promoter ID", promoterId);
        GlobalAnalytics.getInstance().log("CLICK_ADD_TO_WISH_LIST", map);
    }

    /**
     * Updates the save icon and also the loaded product's flag, so addToWishlist sees the new
     * state on the next click.
     */
    private void setWishListButtonState(boolean inWishList) {
        if (inWishList) {
            saveProduct.setImageResource(R.drawable.like_collection_selected);
        } else {
            saveProduct.setImageResource(R.drawable.save_product_icon);
        }
        if (product != null) {
            product.setInWishList(inWishList);
        }
    }

    /**
     * Reacts only to broadcasts whose id list contains this screen's product id.
     */
    private WishListStateReceiver wishListStateReceiver = new WishListStateReceiver() {
        @Override
        public void updateWishListState(List<String> productIds, boolean isInWishList){
            if (productIds.contains(productId)) {
                setWishListButtonState(isInWishList);
            }
        }
    };

    /**
     * Fetches the cart count and publishes it to the shared LiveData. The observer registered in
     * setEvent then updates the badge, so other screens observing it see the same value.
     */
    private void getCartCount() {
        CartService.getInstance().getCartCount(new BasicUIHttpResponseHandler(getActivity(), handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj != null && obj instanceof Integer) {
                    SingleViewModelProviders.ofViewModel(CartNumberViewModel.class).getLiveData().setValue((Integer) obj);
                }
            }
        });
    }

    /**
     * A count of 1 or more is shown as its number, so 3 shows "3". A count of 0 or less hides the
     * badge.
     */
    private void setCartCount(int cartCount) {
        if (cartCount >= 1) {
            badgeView.setText(String.valueOf(cartCount));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the cart count each time the activity becomes visible, which picks up changes made
     * on the cart or checkout screens.
     */
    @Override
    public void onStart() {
        super.onStart();
        getCartCount();
    }

    /**
     * Pairs with the registration in initView.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(wishListStateReceiver);
        super.onDestroy();
    }

    /**
     * Delegates to the bound header, which decides whether a SKU selection is complete.
     */
    private boolean isProductReady() {
        return headerViewHolder.isProductReady();
    }

    /**
     * Returns false when the selection is incomplete. When the selection is complete but the
     * product cannot be bought, it also disables both buy buttons and returns false. Otherwise it
     * returns true.
     */
    private boolean isProductCanBuy() {
        if (isProductReady()) {
            if (product != null && !product.canBuy()) {
                addToCartView.setEnabled(false);
                buyNowView.setEnabled(false);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false without sending a request when the product cannot be bought, after an alert,
     * or when no SKU is chosen. The amount is at least 1, so a header amount of 0 becomes 1.
     * onClick ignores the return value.
     */
    private boolean addToCart(final boolean needReturn) {
        if (!isProductCanBuy()) {
            showAlertDialog(getString(R.string.please_choose));
            return false;
        }
        int amount = Math.max(1, headerViewHolder.getAmount());
        Sku choosenSku = getChoosenSku();
        if (choosenSku == null) {
            return false;
        }
        TrusperUtils.showEmptyProgress(getActivity());
        BasicHttpResponseHandler handler = null;
        if (needReturn) {
            // This handler is built only when needReturn is true. On success it closes the
            // progress indicator and totals the item amounts across every shop group of the
            // returned cart.
            handler = new BasicHttpResponseHandler(this.handler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    if (needReturn) {
                        TrusperUtils.dismissProgress();
                    }
                    if (obj instanceof CartObject) {
                        List<CartData> cartDatas = ((CartObject) obj).getList();
                        int cartCount = 0;

                        // Sums item amounts, not item rows: one shop with items of amount 2 and 1
                        // gives a badge of 3.
                        for (CartData cartData : cartDatas) {
                            List<CartItem> cartItems = cartData.getCartItems();
                            for (CartItem cartItem : cartItems) {
                                cartCount += cartItem.getAmount();
                            }
                        }
                        final int count = cartCount;

                        // The badge is updated on the UI thread. The simulated click on the cart
                        // icon then goes through onClick and opens the shopping cart.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (count >= 1) {
                                    badgeView.setText(String.valueOf(count));
                                    badgeView.setVisibility(View.VISIBLE);
                                } else {
                                    badgeView.setVisibility(View.GONE);
                                }
                                shoppingCart.callOnClick();
                            }
                        });
                    }
                }

                // Shows a message for the error code only while the activity is still alive.
                @Override
                public void onFailed(HttpResponseResult result, Object obj) {
                    TrusperUtils.dismissProgress();
                    MarketPlaceHttpResponseResult res = new MarketPlaceHttpResponseResult(result);
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    showErrorLog(res.getErrorCode());
                }
            };
        }
        CartService.getInstance().addToCart(choosenSku.getId(), amount, promoterId, tipAuthorId, handler);
        return true;
    }

    /**
     * Maps error code 404 and error code 14004 to their own messages; every other code shows a
     * generic retry message.
     */
    private void showErrorLog(int error) {
        if (error == 404) {
            showAlertDialog("This product is currently unavailable, please try again later.");
        } else if (error == 14004) {
            showAlertDialog("You have already added the product to your cart");
        } else {
            showAlertDialog("Something is wrong, please try again later.");
        }
    }

    /**
     * The plain buy-now button uses flag 0.
     */
    private void buyNow() {
        buyNow(0);
    }

    /**
     * Flag 0 is a plain purchase, 1 a subscription and 2 a group buy. An anonymous user is sent to
     * the email popup, and a runnable that retries with the same flag is stored; onResume runs it
     * once the user is no longer anonymous.
     */
    private void buyNow(int buyNowFlag) {
        if (MuselyHelper.isAnonymousUser()) {
            startActivity(new Intent(getContext(), ProvideEmailPopupActivity.class));
            MuselyHelper.loginInterceptor = new Pair<>(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (!MuselyHelper.isAnonymousUser()) {
                        buyNow(buyNowFlag);
                    }
                }
            });
            return;
        }
        final boolean subscribe = buyNowFlag == 1;
        final boolean groupBuy = buyNowFlag == 2;
        // The gift fields are read from the header for every flow, so the holder must provide them
        // even for products that are not gifts.
        final String recipientEmail = headerViewHolder.recipientEmail.getText().toString().trim();
        final String senderName = headerViewHolder.recipientName.getText().toString().trim();
        final String yourMessage = headerViewHolder.yourMessage.getText().toString().trim();
        // For email delivery, the recipient email must be present and valid.
        if (isEmailDelivery) {
            if (TextUtils.isEmpty(recipientEmail)) {
                ToastUtil.tip(getContext(), "Please enter email.");
                return;
            } else if (!TrusperUtils.checkEmail(recipientEmail)) {
                ToastUtil.tip(getContext(), "Please input a valid email.");
                return;
            }

            // For gift packs, the logged-in user's own email is refused as the recipient.
            if (isGiftPack) {
                String purchaserEmail = TrusperUtils.getUserInfo(getContext()).getLoginEmail();
                if (!TextUtils.isEmpty(purchaserEmail) && purchaserEmail.equals(recipientEmail)) {
                    TrusperUtils.showAlertDialog("The purchaser of eGift can not be the receiver.", getContext());
                    return;
                }
            }
        }
        // Stops here when the selection is incomplete or the product cannot be bought; no message
        // is shown.
        if (!isProductCanBuy()) {
            return;
        }

        final Map<String, Object> map = new HashMap<>();
        // Normal buys use the header amount, raised to at least 1. Subscriptions replace it with
        // the selected subscription amount, which may be 0 or less, so the check below stops such
        // a purchase before the progress indicator appears.
        int buyAmount = Math.max(1, headerViewHolder.getAmount());
        String subscriptionInterval = headerViewHolder.subscribeLayout.getSelectedInterval();
        final String subscriptionType = headerViewHolder.subscribeLayout.getSelectedType();
        if (subscribe) {
            buyAmount = headerViewHolder.subscribeLayout.getSelectedAmount();
            map.put("interval", subscriptionInterval);
            map.put("subscriptionType", subscriptionType);
        } else if (groupBuy) {
            map.put("groupBuy", "1");
            if (!TextUtils.isEmpty(groupBuyId)) {
                map.put("groupBuyId", groupBuyId);
            }
        }
        // The tip author is included for attribution in every flow.
        if (!TextUtils.isEmpty(tipAuthorId)) {
            map.put("tipAuthorId", tipAuthorId);
        }

        final int finalBuyAmount = buyAmount;

        Sku choosenSku = getChoosenSku();
        if (buyAmount <= 0 || choosenSku == null) {
            return;
        }
        TrusperUtils.showEmptyProgress(getActivity());

        // The request carries the SKU, the amount as a string and, when present, the promoter
        // under "unionId".
        final String skuId = choosenSku.getId();
        map.put("skuId", skuId);
        map.put("amount", String.valueOf(buyAmount));
        if (!TextUtils.isEmpty(promoterId)) {
            map.put("unionId", promoterId);
        }

        if (isEmailDelivery) {
            // A gift-pack regift does not go through the cart. It posts a JSON body with the code,
            // product, recipient, message and sender, and on a true result shows an exit dialog. A
            // failure shows the server's error when the result is a MarketPlaceHttpResponseResult,
            // and "Regift failed." otherwise.
            if (regift && isGiftPack) {
                JSONObject param = new JSONObject();
                try {
                    param.put("code", code);
                    param.put("productId", productId);
                    param.put("recipientEmail", recipientEmail);
                    param.put("message", yourMessage);
                    param.put("senderName", senderName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = ApiServiceHelper.createJsonBody(param.toString());
                ApiFactory.getTeashopApi(ProductApiService.class).regiftPromotionCodeGiftVoucher(requestBody).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        if (obj instanceof Boolean && ((Boolean) obj)) {
                            TrusperUtils.showExitAlertDialog(getActivity(), null, "Regift succeed!", "OK", null);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object obj) {
                        String message = "Regift failed.";
                        if (result instanceof MarketPlaceHttpResponseResult) {
                            message = ((MarketPlaceHttpResponseResult) result).getError();
                        }
                        TrusperUtils.showAlertDialog(message, getContext());
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        TrusperUtils.dismissProgress();
                    }
                });
                return;
            }

            // Gift details travel as one JSON string under "extra", with gc-prefixed keys for gift
            // cards and gp-prefixed keys, including the sender name, for gift packs.
            try {
                JSONObject extra = new JSONObject();
                if (isGiftCard) {
                    extra.put("gcRecipientEmail", recipientEmail);
                    extra.put("gcMessage", yourMessage);
                } else if (isGiftPack) {
                    extra.put("gpRecipientEmail", recipientEmail);
                    extra.put("gpMessage", yourMessage);
                    extra.put("gpSenderName", senderName);
                }
                map.put("extra", extra.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An Rx product and SKU pair is bought through MuselyHelper instead of the cart service.
        if (MuselyHelper.isRxProduct(productId, skuId)) {
            MuselyHelper.buyRxProduct(getContext(), productId, skuId, true, true);
            return;
        }
        // A CartObject result opens checkout with the cart and every purchase parameter. The
        // event's "From" is "Subscribe Now" for subscriptions and "Buy Now" otherwise, and gift
        // and group-buy extras are added only for those flows.
        CartService.getInstance().buyNow(map, new BasicUIHttpResponseHandler(getActivity(), handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
                if (obj instanceof CartObject) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("From", "Buy Now");
                    if (subscribe) {
                        map.put("From", "Subscribe Now");
                    }
                    map.put("Product IDs", new String[]{choosenSku.getProductId()});
                    GlobalAnalytics.getInstance().log("PROCEED_TO_CHECKOUT", map);
                    Intent intent = new Intent(getContext(), CheckOutActivity.class);
                    intent.putExtra("CartData", (Serializable) obj);
                    intent.putExtra("buyNow", true);
                    intent.putExtra("buyNowSkuId", skuId);
                    intent.putExtra("buyNowProductId", productId);
                    intent.putExtra("buyNowAmount", finalBuyAmount);
                    intent.putExtra("GiftCartPage", isEmailDelivery);
                    intent.putExtra("buyNowPromoterId", promoterId);
                    intent.putExtra("from", "Buy Now");
                    intent.putExtra(Constants.INTENT_PROMOTER_ID, promoterId);
                    intent.putExtra(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
                    if (isEmailDelivery) {
                        intent.putExtra("isGiftCard", isGiftCard);
                        intent.putExtra("isGiftPack", isGiftPack);
                        intent.putExtra("recipientEmail", recipientEmail);
                        intent.putExtra("yourMessage", yourMessage);
                        intent.putExtra("senderName", senderName);
                    }
                    if (subscribe) {
                        intent.putExtra("interval", subscriptionInterval);
                        intent.putExtra("subscriptionType", subscriptionType);
                    }
                    if (groupBuy) {
                        intent.putExtra("groupBuy", true);
                        intent.putExtra(Constants.INTENT_GROUP_BUY_ID, groupBuyId);
                    }
                    startActivity(intent);
                }
            }

            // With a null result the progress indicator is closed but no message is shown.
            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
                if (result != null) {
                    MarketPlaceHttpResponseResult res = new MarketPlaceHttpResponseResult(result);
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    showErrorLog(res.getErrorCode());
                }
            }
        });
    }

    /**
     * Only RESULT_OK results are handled. Request code 1000 reloads the product only when the
     * returned score is above 0. Request code 1001 confirms the review submission and then
     * reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1000:
                if (data.getFloatExtra("score", -1) > 0) {
                    getProductDetails();
                }
                break;
            case 1001:
                TrusperUtils.showAlertDialog("Review submitted", getContext());
                getProductDetails();
                break;
        }
    }

    /**
     * Null until the first successful load; fragments and other callers read the product through
     * this.
     */
    public Product getProduct() {
        return product;
    }

    /**
     * Lets the detail fragments know whether the video layout was chosen.
     */
    public boolean isSlidingMode() {
        return slidingMode;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

}
