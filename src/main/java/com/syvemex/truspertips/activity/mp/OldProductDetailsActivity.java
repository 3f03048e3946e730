/*
 * Shows one marketplace product: a detached header view carries the product name, media, prices,
 * spec rows and buy controls, and it sits as the first item of a two-column RecyclerView whose
 * body lists related products or tips. onCreate reads the product, promoter and SKU ids from the
 * launching intent. initView, initData and setEvent then find views, build the adapters and attach
 * listeners, and each depends on the one before it. getProductDetails loads a Product that
 * initProduct spreads over the header, and refreshProduct and refreshSku turn the chosen spec
 * values into choosenSku, which sets the price, stock text and buy button state. Network
 * callbacks, click handlers and the scroll listener share the fields product, choosenSku,
 * maxValue, page, isHeader and isEnd, and cart, buy, subscribe, wishlist and chat actions all read
 * choosenSku and the quantity in numberText.
 */
package com.syvemex.truspertips.activity.mp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ReserveProductPopupActivity;
import com.syvemex.truspertips.activity.WaitListPopupActivity;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.profile.ChannelChatActivity;
import com.syvemex.truspertips.activity.share.ProductShareActivity;
import com.syvemex.truspertips.adpater.NumberListAdapter;
import com.syvemex.truspertips.adpater.marketplace.ProductAdapter;
import com.syvemex.truspertips.adpater.tip.SuperVerticalTipAdapter;
import com.syvemex.truspertips.adpater.tip.TipsRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ChannelItemData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.WishlistService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.VerticalTipModel;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.CustomerSupportDetails;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ProductAssetVO;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.SkuMapping;
import com.syvemex.truspertips.receiver.FloatSeedChangeReceiver;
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
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.NewProductViewItemHolder;
import com.syvemex.truspertips.widget.AspectRatioImageView;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.custom.AssetMediaViewPagerLayout;
import com.syvemex.truspertips.widget.custom.CustomFreeShippingView;
import com.syvemex.truspertips.widget.custom.FloatSeedView;
import com.syvemex.truspertips.widget.custom.ProductSubscribeInfoLayout;
import com.syvemex.truspertips.widget.custom.SubscribeInfoView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.dialog.PickNumberDialog;
import com.syvemex.truspertips.widget.popupWindows.AskQuestionPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PopupWishList;
import com.syvemex.truspertips.widget.popupWindows.RewardSeedPopup;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * A single onClick switch handles every header, title bar and bottom bar control registered in
 * setEvent, choosing the branch by view id. When the intent carries the boolean extra pickMode,
 * the title becomes a pick toggle and finish hands the product id and picked state back as the
 * activity result.
 */
@Deprecated
public class OldProductDetailsActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Line cap for the ingredients text. When the text reaches this many lines, the ingredients
     * view becomes clickable and shows its arrow, and a click opens the full text in
     * ProductDetailsTextActivity. Fewer lines leave the view disabled with no arrow.
     */
    public static final int MAX_LINES = 9;
    /**
     * Page size for related tips and the end test for both related lists: a page with fewer items
     * than this sets isEnd, and the scroll listener then stops asking for more.
     * getRelatedProductList sends its own literal size of 10.
     */
    public static final int PAGE_SIZE = 10;
    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private TextView comment_title_left_text;
    private TextView comment_title_right_text;
    private BadgeView badgeView;
    private TextView comment_title_text;
    private TextView productStatusView;
    private LinearLayout moreContentLayout;
    private TextView moreContentText;
    /**
     * Zero-based page of related products to request next. Refresh and tab changes reset it to 0,
     * and each successful product page raises it by one. Page 0 omits the page parameter and
     * replaces the list instead of appending.
     */
    private int page;
    /**
     * Sku that buy, wishlist, share, reserve, notify and chat actions act on. initProduct sets it,
     * refreshProduct replaces it when the selected spec values match a Sku, and isProductReady
     * sets it to null when a visible spec row is still unchosen, so every user of it must handle
     * null.
     */
    private Sku choosenSku;
    private String productId;
    private String shopId;
    private TextView productNameView;
    private TextView shopNameView;
    private TextView ratingLabel;
    private TextView reviewsLabel;
    private RatingBar productRatingBar;
    private View ratingLayout;
    private TextView productPriceLabel;
    private TextView productMarketPriceLabel;
    private TextView shippingHandlingView;
    private TextView addToCartView;
    private TextView buyNowView;
    private TextView saveForLaterLabel;
    private TextView shopLabel;
    private TextView sellerLabel;
    /**
     * Grid state saved just before a related tab change. scrollToRelated restores it 200 ms after
     * the first page of the new tab arrives and then clears it, so a later first page does not
     * jump back.
     */
    private Parcelable scrollState;
    private View wishlistLayout;
    private ImageView wishlistView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View shareView;
    private View pickNumber;
    private TextView numberText;
    private TextView productDetails;
    private TextView noRelatedResultsView;
    private TextView productDes;
    private View productDetailsView;
    private View headerView;
    private View productLayoutView;
    private View giftCardLayout;
    private View howToUseView;
    private View ingredientsView;
    private View descriptionHowToUseView;
    private View howToUseLayout;
    private View allDetailsLayout;
    private View howToUseArrow;
    private View ingredientsArrow;
    private View rewardSeedIcon;
    private View subscribeNowButton;
    private LinearLayout buyLayout;
    private WheelVerticalBottomPopupWindow wheelVerticalPopup;
    private RecyclerView recyclerView;
    private View preOrderLayout;
    private View reserverNowButton;
    private View waitListLayout;
    private View notifyMeButton;
    private TextView canNotBuyReasonView;
    private TextView ingredients;
    private TextView howToUse;
    private TextView detailLayout;
    private View topLine;
    private View bottomLine;
    private TextView ingredientsLayout;
    /**
     * The three has-section flags record whether the product has description text, size, weight or
     * origin text, and ingredients. getProductDetails resets them before each load, initProduct
     * sets them, and the tab handlers in onClick read them to style the switcher.
     */
    private boolean isHasDetail;
    private boolean isHasHowToUse;
    private boolean isHasIngredient;
    private TextView howUseText;
    private EditText recipientEmail;
    private EditText yourMessage;
    /**
     * Upper bound for the quantity picker. It starts at the product amount and then follows the
     * chosen Sku's amount. updateStock words the stock label from it, and the picker refuses to
     * open while it is 0 or less.
     */
    private int maxValue;
    /**
     * Lower bound for the quantity picker. It stays 0 until the picker first opens, which raises
     * it to 1, so the smallest quantity offered is always 1.
     */
    private int minValue;
    private List<Product> products;
    private ProductAdapter productAdapter;
    private GridLayoutManager layoutManager;
    private ProductService service;
    private CartService cartService;
    private TextView stockStatus;
    private Product product;
    private WishListStateReceiver wishListStateReceiver;
    /**
     * Local broadcast receiver for FLOAT_SEED_CHANGE, registered in onCreate and unregistered in
     * onDestroy. It reacts only when the broadcast's product id equals this screen's productId,
     * the amount is positive and the description is non-empty, and then shows the seed bubble once
     * with auto fold delay 0.
     */
    private FloatSeedChangeReceiver floatSeedChangeReceiver = new FloatSeedChangeReceiver() {
        @Override
        protected void onSeedChange(Intent intent, int amount, String desc) {
            if (!TextUtils.isEmpty(productId) && productId.equals(intent.getStringExtra(Constants.INTENT_PRODUCT_ID))) {
                if (amount > 0 && !TextUtils.isEmpty(desc) && floatSeedView != null) {
                    floatSeedView.setAutoFoldDelay(0);
                    floatSeedView.showOnce(desc, String.valueOf(amount));
                }
            }
        }
    };
    /**
     * Turns any link navigation in a WebView that uses this client into a click on readFullStory,
     * so the read_full_story branch of onClick runs in place of the page. Returning true stops the
     * WebView from loading the URL itself.
     */
    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            readFullStory.performClick();
            return true;
        }
    };
    private RadioGroup radioGroup;
    private RadioButton rbProducts;
    private RadioButton rbTips;
    private View underlineProduct;
    private View underlineTip;
    private View tipsLayout;
    private RecyclerView tipsRecyclerView;
    private TipsRecyclerAdapter tipAdapter;
    private ArrayList<MessageData> tips;
    private String refKey = "tipList";
    /**
     * True when the next tip request is a first page. getTipValue then draws a new random seed
     * instead of paging after the last sort key, and the response replaces the tip list instead of
     * appending; the first successful response sets it false.
     */
    private boolean isHeader = true;
    private int loadmorePageCount = 0;
    /**
     * Seed sent as the rs parameter with every tip request. It is drawn again only for a first
     * page, so all later pages of one listing reuse the same value.
     */
    private int rs;
    private AssetMediaViewPagerLayout assetMediaViewPagerLayout;
    /**
     * Passed to every BasicHttpResponseHandler on this screen and used for its delayed tasks: the
     * ingredients line check, the scroll restore, the wishlist popup timeout and the auto-dismiss
     * dialog.
     */
    private MyHandler handler = new MyHandler(getActivity());
    /**
     * Set when a related page returns fewer than PAGE_SIZE items. While it is set, stopping at the
     * bottom of the list loads nothing more. A product request clears it when sent, and a tip
     * response clears it when a full page comes back.
     */
    private boolean isEnd = false;
    private View allDescriptionArrow;
    private View benefitsArrow;
    private View descrptionLayout;
    private View descriptionArrow;
    private LinearLayout promotionalImagesLayout;
    /**
     * True when the loaded product id equals the configured gift card id. In that mode add to cart
     * and free shipping are hidden, the recipient email and message fields show, and buyNow checks
     * the email and sends both values as a JSON extra.
     */
    private boolean giftCartPage;
    private int minSpend = 25;
    private PopupWishList popupWishList;
    private Shop shop;
    private AskQuestionPopupWindow askQuestionPopupWindow;
    /**
     * Properties for the VIEW_PRODUCT_DETAIL analytics event. onCreate fills them from intent
     * extras, and the first detail response adds price and review count. firstTime makes sure the
     * event is logged only once, even across refreshes.
     */
    private Map<String, String> viewProductDetailLogMap = new HashMap<>();
    private boolean firstTime = true;
    private View soldFullfilledLayout;
    private TextView soldView;
    private TextView fullFilledView;
    private List<VerticalTipModel> verticalTipModels = new ArrayList<>();
    private SuperVerticalTipAdapter superVerticalTipAdapter;
    private RecyclerView informationalRecycler;
    /**
     * Set by initProduct when the product shows the pre-order or wait-list layout. While it is
     * set, refreshSku leaves that layout alone and does not show the Sku's cannot-buy reason.
     * Nothing in this class sets it back to false.
     */
    private boolean isNotAvailablePrefered = false;
    private View rewardSeedsLayout;
    private TextView rewardSeedsView;
    private View rewardSeedsLayout2;
    private TextView rewardSeedsView2;
    /**
     * Number of text sections present, from 0 to 3. initProduct builds it up in order: details,
     * then size and origin, then ingredients. Two or more show the section switcher, exactly two
     * picks a two-tab styling, and the tab handlers in onClick branch on it.
     */
    private int typeNum = 0;
    private View imformationalTipLayout;
    private TextView tipUserName;
    private TextView tipTitle;
    private ImageView tipUserHeader;
    /**
     * Message id of the first informational tip for this product. The tip area and read full story
     * open that tip only when the id is positive, so nothing happens until getInformationalTips
     * has filled it.
     */
    private long informationTipId;
    /**
     * Tip author id from the intent. It is forwarded to the add-to-cart and buy-now requests and
     * to the cart and checkout screens, and it stays null when the extra is missing.
     */
    private String tipAuthorId = null;
    private View readFullStory;
    private CustomFreeShippingView freeShippingLayout;

    /**
     * Spacing in pixels for the one shared item decoration: 1.5 dp for the product grid, with
     * boundary space hidden, and 10 dp for tips, with boundary space shown. updateRelatedTab
     * switches between them.
     */
    private int productItemSpacing;
    private int tipItemSpacing;
    private RecyclerViewItemDecoration itemDecoration;
    private ProductSubscribeInfoLayout subscribeLayout;
    private View subscribeNowLayout;
    private View bottomBuyLayout;
    private RewardSeedPopup rewardSeedPopup;
    private String skuId;
    private String promoterId;
    private TextView seedValueView;
    private View seedValueLayout;
    private String giftCardProductId;
    private LinearLayout sampleLabel;
    private View featureDetailView;
    private LinearLayout featureLayout;
    private FloatSeedView floatSeedView;
    private NewProductViewItemHolder newProductVH;
    private View choiceTextTpyeLayout;
    private View benefitsParent;
    private TextView benefits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From is stored even when the extra is null, while From ID and Product ID are added only
        // when present. The map is logged after the first detail response.
        viewProductDetailLogMap.put("From", getIntent().getStringExtra("from"));

        String fromId = getIntent().getStringExtra("fromId");
        productId = getIntent().getStringExtra(Constants.INTENT_PRODUCT_ID);
        // Read once per screen. initProduct compares it with the loaded product id by calling
        // equals on this value, so a null id from AppConfigHelper would fail there.
        giftCardProductId = AppConfigHelper.getMuselyGiftCardId();
        if (fromId != null) {
            viewProductDetailLogMap.put("From ID", fromId);
        }

        if (productId != null) {
            viewProductDetailLogMap.put("Product ID", productId);
        }

        tipAuthorId = getIntent().getStringExtra(Constants.INTENT_TIP_AUTHOR_ID);

        // The layout and both service singletons are set before super.onCreate runs, so views and
        // services already exist for whatever the base class's onCreate does.
        setContentView(R.layout.activity_product_details1);
        service = ProductService.getInstance();
        cartService = CartService.getInstance();
        super.onCreate(savedInstanceState);
        // Reacts to wishlist broadcasts that list this product id, so the heart and save-for-later
        // text follow the selected state carried by the broadcast. setWishListButtonState also
        // copies that state into product.
        wishListStateReceiver = new WishListStateReceiver() {
            @Override
            public void updateWishListState(List<String> productIds, boolean selected) {
                if (productIds.contains(productId)) {
                    setWishListButtonState(selected);
                }
            }
        };
        // Wishlist updates arrive as global broadcasts and seed changes as local broadcasts.
        // onDestroy unregisters both, in the same order.
        registerReceiver(wishListStateReceiver, new IntentFilter("updateWishListState"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.floatSeedChangeReceiver, new IntentFilter("FLOAT_SEED_CHANGE"));
    }

    @Override
    protected void initView() {
        // The header is inflated without a parent and later added as the first item of both
        // adapters. The findViewById override below falls back to the header when the activity
        // content has no view with the id, which is how most lookups in this method reach header
        // views.
        headerView = getLayoutInflater().inflate(R.layout.activity_product_details_header, null);
        productLayoutView = headerView.findViewById(R.id.product_layout_view);

        comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
        comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
        RelativeLayout.LayoutParams lessParams = (RelativeLayout.LayoutParams) comment_title_right.getLayoutParams();
        lessParams.setMargins(0, 2, 0, 0);
        comment_title_left_text = (TextView) findViewById(R.id.comment_title_left_text);
        comment_title_right_text = (TextView) findViewById(R.id.comment_title_right_text);
        comment_title_text = (TextView) findViewById(R.id.comment_title_text);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.product_list);
        giftCardLayout = findViewById(R.id.gift_card_layout);
        recipientEmail = (EditText) findViewById(R.id.recipient_email);
        yourMessage = (EditText) findViewById(R.id.your_message);
        yourMessage.setFilters(new InputFilter[]{new EmojiFilter()});
        pickNumber = findViewById(R.id.number_picker);
        // The quantity picker starts hidden and showing 0. initProduct and refreshSku set it to 1,
        // and the text watcher in setEvent enables the buy buttons only for a positive count.
        pickNumber.setVisibility(View.GONE);
        numberText = (TextView) pickNumber.findViewById(R.id.number_text);
        numberText.setText("0");
        sampleLabel = (LinearLayout) findViewById(R.id.try_samples_first_layout);
        productNameView = (TextView) findViewById(R.id.product_name);
        shopNameView = (TextView) findViewById(R.id.shop_name);
        ratingLabel = (TextView) findViewById(R.id.rating_label);
        ratingLabel.getPaint().setUnderlineText(true);
        reviewsLabel = (TextView) findViewById(R.id.reviews_label);
        reviewsLabel.getPaint().setAntiAlias(true);
        reviewsLabel.setVisibility(View.GONE);
        productPriceLabel = (TextView) findViewById(R.id.product_price_label);
        productMarketPriceLabel = (TextView) findViewById(R.id.product_market_price_label);
        // Strike-through marks the market price as the former price. initProduct sets the same
        // flag again whenever it shows the market price.
        productMarketPriceLabel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        shippingHandlingView = (TextView) findViewById(R.id.shipping_handling);
        subscribeLayout = (ProductSubscribeInfoLayout) findViewById(R.id.subscribe_layout);
        subscribeNowLayout = findViewById(R.id.subscribe_now_layout);
        subscribeNowButton = findViewById(R.id.subscribe_now_button);
        bottomBuyLayout = findViewById(R.id.bottom_buy_layout);
        rewardSeedsLayout = findViewById(R.id.reward_seeds_layout);
        rewardSeedsView = (TextView) findViewById(R.id.reward_seeds);
        rewardSeedIcon = findViewById(R.id.reward_seeds_icon);
        rewardSeedPopup = new RewardSeedPopup(getContext());
        rewardSeedsLayout2 = findViewById(R.id.reward_seeds_layout2);
        rewardSeedsView2 = (TextView) findViewById(R.id.reward_seeds2);
        seedValueLayout = findViewById(R.id.seed_value_layout);
        seedValueView = (TextView) findViewById(R.id.seed_value);
        seedValueView.getPaint().setUnderlineText(true);
        addToCartView = (TextView) findViewById(R.id.add_to_cart);
        buyNowView = (TextView) findViewById(R.id.buy_now);
        saveForLaterLabel = (TextView) findViewById(R.id.save_for_later_label);
        wishlistView = (ImageView) findViewById(R.id.wishlist);
        wishlistLayout = findViewById(R.id.wishlist_layout);
        canNotBuyReasonView = (TextView) findViewById(R.id.can_not_buy_reason);
        preOrderLayout = findViewById(R.id.pre_order_layout);
        reserverNowButton = findViewById(R.id.reserve_now);
        waitListLayout = findViewById(R.id.wait_list_layout);
        notifyMeButton = findViewById(R.id.notify_me);
        shopLabel = (TextView) findViewById(R.id.shop_label);
        sellerLabel = (TextView) findViewById(R.id.seller_label);
        shareView = findViewById(R.id.share_product);
        productDes = (TextView) findViewById(R.id.product_des);
        productRatingBar = (RatingBar) findViewById(R.id.rating_star);
        ratingLayout = findViewById(R.id.rating_layout);
        productDetailsView = findViewById(R.id.product_details_view);
        productDetails = (TextView) findViewById(R.id.product_details);
        ingredientsView = findViewById(R.id.ingredients_view);
        ingredientsArrow = findViewById(R.id.ingredients_arrow);
        ingredients = (TextView) findViewById(R.id.ingredients);
        howToUseView = findViewById(R.id.how_to_use_view);
        descriptionHowToUseView = findViewById(R.id.description_how_to_use);
        howToUseArrow = findViewById(R.id.how_to_use_arrow);
        howToUse = (TextView) findViewById(R.id.how_to_use);
        noRelatedResultsView = (TextView) findViewById(R.id.no_related_results);
        // One wheel popup serves every spec row. showDialog receives the row's text view, and the
        // done listener in setEvent reads it back with getParentView to write the chosen value and
        // narrow the other rows.
        wheelVerticalPopup = new WheelVerticalBottomPopupWindow(this);
        buyLayout = (LinearLayout) findViewById(R.id.buy_product_layout);

        benefits = (TextView) findViewById(R.id.benefits);
        benefitsParent = findViewById(R.id.benefits_parent);
        benefitsArrow = findViewById(R.id.benefits_arrow);
        allDescriptionArrow = findViewById(R.id.all_description_arrow);
        moreContentLayout = (LinearLayout) findViewById(R.id.more_content_layout);
        moreContentText = (TextView) findViewById(R.id.more_content_text);

        // Cart count badge on the title cart button. Null text hides it, and getCartCount and the
        // add-to-cart response show it only for counts of 1 or more.
        badgeView = new BadgeView(getActivity());
        badgeView.setTargetView(comment_title_right);
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
        badgeView.setTextSize(10f);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setHideOnNull(true);
        badgeView.setBadgeMargin(0, 5, 3, 0);

        soldFullfilledLayout = findViewById(R.id.sold_fullfilled_layout);
        soldView = (TextView) findViewById(R.id.sold_label);
        fullFilledView = (TextView) findViewById(R.id.fulfilled_label);
        //related products & tips
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rbProducts = (RadioButton) findViewById(R.id.rb_products);
        rbTips = (RadioButton) findViewById(R.id.rb_tips);
        underlineProduct = findViewById(R.id.under_line_product);
        underlineTip = findViewById(R.id.under_line_tip);
        productStatusView = (TextView) findViewById(R.id.product_status);

        tipsLayout = findViewById(R.id.tips_layout);
        tipsLayout.setVisibility(View.GONE);

        tipsRecyclerView = (RecyclerView) findViewById(R.id.tips_recyclerview);
        // Horizontal list for tips. The related tips shown in the main list come through
        // tipAdapter in recyclerView, not through this view.
        tipsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        descrptionLayout = findViewById(R.id.descrptionLayout);
        featureDetailView = findViewById(R.id.featureDetailView);
        descriptionArrow = findViewById(R.id.description_arrow);
        featureLayout = (LinearLayout) findViewById(R.id.feature_layout);

        popupWishList = new PopupWishList(this.getContext());
        assetMediaViewPagerLayout = (AssetMediaViewPagerLayout) findViewById(R.id.asset_media_viewpager_layout);
        promotionalImagesLayout = (LinearLayout) findViewById(R.id.promotional_images_layout);

        freeShippingLayout = (CustomFreeShippingView) findViewById(R.id.layout_free_shipping);

        choiceTextTpyeLayout = findViewById(R.id.choice_text_type_layout);
        allDetailsLayout = findViewById(R.id.all_details_layout);
        howToUseLayout = findViewById(R.id.how_to_use_layout);
        howUseText = (TextView) findViewById(R.id.how_to_use_text);
        detailLayout = (TextView) findViewById(R.id.details_layout);
        ingredientsLayout = (TextView) findViewById(R.id.ingredients_layout);
        topLine = findViewById(R.id.top_line);
        bottomLine = findViewById(R.id.bottom_line);

        imformationalTipLayout = findViewById(R.id.informational_tip_layout);
        tipUserName = (TextView) findViewById(R.id.informational_tip_user_name);
        tipTitle = (TextView) findViewById(R.id.informational_tip_title);
        tipUserHeader = (ImageView) findViewById(R.id.informational_tip_user_header);
        informationalRecycler = (RecyclerView) findViewById(R.id.informational_recycler);
        // The adapter holds the same verticalTipModels list that getInformationalTips clears and
        // refills with at most one media model, so the list must be changed in place rather than
        // replaced.
        superVerticalTipAdapter = new SuperVerticalTipAdapter(getContext(), verticalTipModels);
        readFullStory = findViewById(R.id.read_full_story);
        stockStatus = (TextView) findViewById(R.id.stock_status);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        informationalRecycler.setLayoutManager(gridLayoutManager);
        informationalRecycler.setAdapter(superVerticalTipAdapter);

        askQuestionPopupWindow = new AskQuestionPopupWindow(getContext());
        // Holder for the newer-version product block. refreshProduct binds it on every refresh
        // with product.getNewerVersionProduct().
        newProductVH = new NewProductViewItemHolder(findViewById(R.id.newer_product_layout));

        // Seed bubble embedded in the window at 20% opacity. The seed value click, the seed change
        // receiver and onResume auto fold all drive this one instance.
        floatSeedView = FloatSeedView.embedInWindow(getActivity(), null, null);
        floatSeedView.setAlpha(0.2F);

    }

    @Override
    protected void initData() {
        Resources res = getResources();
        // 标题
        comment_title_text.setText(getString(R.string.product_details));


        // In pick mode the title becomes a pick toggle. canPick removes this product from the
        // incoming picked count when it is already picked, then refuses a pick that would go past
        // numPickedMax and shows an alert with the count.
        if (getIntent().getBooleanExtra("pickMode", false)) {
            comment_title_text.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR));
            comment_title_text.setAllCaps(false);
            MuselyHelper.createPickThisView(getActivity(), comment_title_text, getIntent().getBooleanExtra("isPicked", false), new MuselyHelper.Pickable() {
                @Override
                public boolean canPick(View view, boolean isPickAction) {
                    int numPicked = getIntent().getIntExtra("numPicked", 0);
                    int numPickedMax = getIntent().getIntExtra("numPickedMax", 1);
                    numPicked -= getIntent().getBooleanExtra("isPicked", false) ? 1 : 0;
                    // Example: numPicked 3, isPicked true and max 3 give 2 + 1 = 3, which is
                    // allowed; with isPicked false, 3 + 1 = 4 > 3 and the pick is refused with You
                    // picked 3 products already. Unpicking is never refused.
                    if (isPickAction && numPicked + 1 > numPickedMax) {
                        TrusperUtils.showAlertDialog(String.format("You picked %d product%s already.", numPicked, numPicked > 1 ? "s" : ""), getContext());
                        return false;
                    }
                    return true;
                }
            });
        }

        comment_title_right.setImageResource(R.drawable.shopping_cart);
        // Buy now draws coral while enabled and mid gray while disabled. It starts disabled until
        // a positive quantity and a ready spec selection enable it.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(
                new int[]{android.R.attr.state_enabled},
                res.getDrawable(R.drawable.round_3_coral_bg));
        stateListDrawable.addState(
                new int[]{-android.R.attr.state_enabled},
                res.getDrawable(R.drawable.round_mid_gray_bg));
        buyNowView.setBackgroundDrawable(stateListDrawable);
        buyNowView.setEnabled(false);

        // 下拉刷新设置
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red)
                , getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));

        // Two-column grid whose first item is the header. CustomGridSpanSizeLookUp gets both the
        // adapter and the layout manager to decide each item's span.
        products = new ArrayList<>();
        productAdapter = new ProductAdapter(getActivity(), products);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        productAdapter.addHeaderView(headerView);
        layoutManager.setSpanSizeLookup(new CustomGridSpanSizeLookUp(productAdapter, layoutManager));

        productItemSpacing = TrusperUtils.dip2px(getActivity(), 1.5f);
        tipItemSpacing = TrusperUtils.dip2px(getActivity(), 10f);
        // Header items get no left or right inset, so the header runs edge to edge while product
        // cells keep the spacing.
        itemDecoration = new RecyclerViewItemDecoration(productItemSpacing, getResources().getColor(R.color.light_gray)) {
            @Override
            protected boolean handleHeaderItem(Rect outRect) {
                outRect.right = 0;
                outRect.left = 0;
                return true;
            }
        };
        itemDecoration.setHideBoundarySpace(true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(productAdapter);


        // The same header view instance is added to the tip adapter, so swapping adapters on a tab
        // change keeps the header at the top of either list.
        tips = new ArrayList<>();
        tipAdapter = new TipsRecyclerAdapter(getContext(), tips);
        tipAdapter.addHeaderView(headerView);

        // productId is read again here; promoterId and skuId are read only here, before any
        // request below uses them.
        productId = getIntent().getStringExtra(Constants.INTENT_PRODUCT_ID);
        promoterId = getIntent().getStringExtra(Constants.INTENT_PROMOTER_ID);
        skuId = getIntent().getStringExtra(Constants.INTENT_SKU_ID);

        // finish does not end this method, so the detail and related requests below still go out
        // with the empty id.
        if (TextUtils.isEmpty(productId)) {
            finish();
        }

        // Places the refresh spinner 48 dp from the top and stops any spinner shown so far; the
        // requests below show and stop it themselves.
        swipeRefreshLayout.setProgressViewOffset(false, 0, TrusperUtils.dip2px(getContext(), 48f));
        swipeRefreshLayout.setRefreshing(false);

        // The detail request fills the header, and the related request fills the list body for
        // whichever tab is checked.
        getProductDetails();
        getRelatedValue();
    }

    @Override
    protected void initViewEvent() {
        // In pick mode the title text becomes Pick this.
        super.initViewEvent();

        if (getIntent().getBooleanExtra("pickMode", false)) {
            comment_title_text.setText("Pick this");
        }
    }

    @Override
    protected void setEvent() {
        // Every control here goes to the single onClick switch, which chooses the action by view
        // id, so each id listed here needs a matching case there.
        comment_title_left.setOnClickListener(this);
        comment_title_right.setOnClickListener(this);
        addToCartView.setOnClickListener(this);
        buyNowView.setOnClickListener(this);
        reserverNowButton.setOnClickListener(this);
        notifyMeButton.setOnClickListener(this);
        wishlistView.setOnClickListener(this);
        wishlistLayout.setOnClickListener(this);
        shopLabel.setOnClickListener(this);
        soldView.setOnClickListener(this);
        fullFilledView.setOnClickListener(this);
        descrptionLayout.setOnClickListener(this);
        productDetailsView.setOnClickListener(this);
        ingredientsView.setOnClickListener(this);
        howToUseView.setOnClickListener(this);
        sellerLabel.setOnClickListener(this);
        shareView.setOnClickListener(this);
        pickNumber.setOnClickListener(this);
        popupWishList.setOnClickListener(this);
        reviewsLabel.setOnClickListener(this);
        shopNameView.setOnClickListener(this);
        productRatingBar.setOnClickListener(this);
        ratingLayout.setOnClickListener(this);
        sampleLabel.setOnClickListener(this);
        howToUseLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        ingredientsLayout.setOnClickListener(this);
        readFullStory.setOnClickListener(this);
        imformationalTipLayout.setOnClickListener(this);
        descriptionHowToUseView.setOnClickListener(this);
        benefitsParent.setOnClickListener(this);
        rewardSeedIcon.setOnClickListener(this);
        subscribeNowButton.setOnClickListener(this);
        seedValueView.setOnClickListener(this);
        // Same as the share_product branch of onClick: nothing happens before the product has
        // loaded, and the chosen Sku id is passed only when one exists.
        assetMediaViewPagerLayout.setShareListener(new AssetMediaViewPagerLayout.ShareListener() {
            @Override
            public void shareProduct() {
                if (product != null) {
                    Intent intent = new Intent(getContext(), ProductShareActivity.class);
                    intent.putExtra(Constants.INTENT_PRODUCT_ID, productId);
                    intent.putExtra(Constants.INTENT_PRODUCT, product);
                    intent.putExtra(Constants.INTENT_PROMOTER_ID, promoterId);
                    if (choosenSku != null) {
                        intent.putExtra(Constants.INTENT_SKU_ID, choosenSku.getId());
                    }
                    startActivity(intent);
                }
            }
        });

        // Writes the wheel's value into the spec row that opened it, then narrows the other rows
        // to values that still exist. The row's SkuMapping tag sits two parents above its text
        // view. spec is the pair key=value, for example spec2=Red, and a Sku counts as matching
        // when its valid spec string contains that text.
        wheelVerticalPopup.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wheelVerticalPopup.getParentView() instanceof TextView) {
                    ((TextView) wheelVerticalPopup.getParentView()).setText(wheelVerticalPopup.getCurrentItem());
                    if (product != null) {
                        Sku[] skus = product.getSkus();
                        if (wheelVerticalPopup.getParentView().getParent() instanceof ViewGroup) {
                            SkuMapping skuMapping = (SkuMapping) ((ViewGroup) wheelVerticalPopup.getParentView().getParent().getParent())
                                    .getTag();
                            String spec = skuMapping.getSpecKey() + "=" + wheelVerticalPopup.getCurrentItem();
                            if (skus != null) {
                                List<String> spec1s = new ArrayList<>();
                                List<String> spec2s = new ArrayList<>();
                                List<String> spec3s = new ArrayList<>();
                                List<String> spec4s = new ArrayList<>();
                                List<String> spec5s = new ArrayList<>();
                                // For each spec key, collects the values of every matching Sku.
                                // Lists keep duplicates, and a key whose matching Skus have no
                                // value for it ends with an empty list.
                                Map<String, List<String>> map = new HashMap<>();
                                map.put("spec1", spec1s);
                                map.put("spec2", spec2s);
                                map.put("spec3", spec3s);
                                map.put("spec4", spec4s);
                                map.put("spec5", spec5s);
                                for (Sku sku : skus) {
                                    if (sku.getValidSpecString().contains(spec)) {
                                        if (sku.getSpec1() != null) {
                                            spec1s.add(sku.getSpec1());
                                        }
                                        if (sku.getSpec2() != null) {
                                            spec2s.add(sku.getSpec2());
                                        }
                                        if (sku.getSpec3() != null) {
                                            spec3s.add(sku.getSpec3());
                                        }
                                        if (sku.getSpec4() != null) {
                                            spec4s.add(sku.getSpec4());
                                        }
                                        if (sku.getSpec5() != null) {
                                            spec5s.add(sku.getSpec5());
                                        }
                                    }
                                }

                                //reset SKU
                                for (int i = 0; i < buyLayout.getChildCount(); i++) {
                                    View skuView = buyLayout.getChildAt(i);
                                    View numberTextView = skuView.findViewById(R.id.number_text);
                                    String specKey = ((SkuMapping) skuView.getTag()).getSpecKey();
                                    if (specKey.equals(skuMapping.getSpecKey())) {
                                        continue;
                                    }
                                    if ("spec1".equals(specKey)) {
                                        continue;
                                    }
                                    String[] validValues = map.get(specKey).toArray(new String[0]);
                                    numberTextView.setTag(validValues);
                                    if (!map.get(specKey).contains(((TextView) numberTextView).getText().toString())) {
                                        if (validValues.length > 0) {
                                            ((TextView) numberTextView).setText(validValues[0]);
                                        } else {
                                            ((TextView) numberTextView).setText(getString(R.string.please_choose));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs after the rows settle, so choosenSku, price and stock follow the new
                    // combination.
                    refreshProduct();
                }

                // The wheel closes on done whatever view opened it.
                wheelVerticalPopup.dismiss();
            }
        });

        ratingLabel.setOnClickListener(this);
        numberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any quantity text enables both buy buttons for a count above 0 and disables them
                // otherwise. The text must parse as an integer. refreshSku sets 1 here first and
                // then calls isProductReady, which has the final say on the buttons.
                int count = Integer.valueOf(s.toString());
                if (count > 0) {
                    addToCartView.setEnabled(true);
                    buyNowView.setEnabled(true);
                } else {
                    addToCartView.setEnabled(false);
                    buyNowView.setEnabled(false);
                }
            }
        });

        // The subscribe now bar shows only while a subscription option is selected; a null
        // selection hides it.
        subscribeLayout.setSubscribeSelectedChangeListener(new ProductSubscribeInfoLayout.SubscribeSelectedChangeListener() {
            @Override
            public void onSelectChanged(SubscribeInfoView selectInfoView) {
                subscribeNowLayout.setVisibility(selectInfoView == null ? View.GONE : View.VISIBLE);
            }
        });

        // On a tab change this saves the scroll position, restyles the tabs, resets paging and
        // swaps the adapter before clearing the old list and asking for page 0 of the new tab.
        // scrollToRelated restores the saved position once that first page arrives.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                scrollState = layoutManager.onSaveInstanceState();
                updateRelatedTab();
                page = 0;
                isHeader = true;

                swipeRefreshLayout.setRefreshing(true);
                switch (checkedId) {
                    case R.id.rb_products:
                        recyclerView.setAdapter(productAdapter);
                        products.clear();
                        getRelatedProductList();
                        break;
                    case R.id.rb_tips:
                        recyclerView.setAdapter(tipAdapter);
                        tips.clear();
                        getTipValue();
                        break;
                }
            }
        });

        // Pull to refresh reloads the product, the first page of the current tab and the cart
        // count. page and isHeader are reset first so the related responses replace the lists.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                isHeader = true;
                getProductDetails();
                getRelatedValue();
                getCartCount();
            }
        });

        // Container-type items report their source as Product Detail and other items as Related
        // Product. Positions outside the products list are ignored.
        productAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0 && position < products.size()) {
                    Bundle bundle = new Bundle();
                    if (Product.ViewType.CONTAINER.equals(products.get(position).getViewType())) {
                        bundle.putString("from", "Product Detail");
                    } else {
                        bundle.putString("from", "Related Product");
                    }
                    IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 0, products.get(position), bundle);
                }
            }
        });
        tipAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0 && position < tips.size()) {
                    MessageData messageData = tips.get(position);
                    IntentManager.Tip.view(getContext(), messageData, "Product Detail", getActivity(), null);
                }
            }
        });

        // Loads the next page when scrolling stops with the last item fully visible. lastItemCount
        // blocks a second load at the same item count: if the adapter reports 11 items and
        // position 10 is fully visible, 10 + 1 == 11 loads once, and another stop at 11 items does
        // nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isScrollDown = false;
            private int lastItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    isScrollDown = true;
                } else {
                    isScrollDown = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!isEnd) {
                        // The count comes from the adapter of the checked tab, while the visible
                        // position always comes from the shared grid layout manager.
                        int itemCount = rbProducts.isChecked() ? productAdapter.getItemCount() : tipAdapter.getItemCount();
                        if (lastItemCount != itemCount &&
                                layoutManager.findLastCompletelyVisibleItemPosition() + 1 == itemCount) {
                            lastItemCount = itemCount;
                            getRelatedValue();
                        }
                    }

                }
            }
        });
    }

    /**
     * Replaces every underscore with a space, so every_2_weeks becomes every 2 weeks. Null, empty
     * or underscore-free input comes back unchanged.
     */
    private static String converSubscribeIntervalValue(String itemValue) {
        if (!TextUtils.isEmpty(itemValue) && itemValue.contains("_")) {
            itemValue = itemValue.replace("_", " ");
        }
        return itemValue;
    }

    /**
     * The checked tab turns green and semi-bold, the other gray and light, and only the matching
     * underline shows. The shared decoration switches to product spacing with hidden boundary
     * space, or to tip spacing with boundary space shown.
     */
    private void updateRelatedTab() {
        //update UI
        RadioButton selected = rbProducts.isChecked() ? rbProducts : rbTips;
        RadioButton unSelected = rbProducts.isChecked() ? rbTips : rbProducts;
        selected.setTextColor(getResources().getColor(R.color.musely_green));
        selected.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT,
                TypefaceFactory.Thickness.SEMI_BOLD));
        unSelected.setTextColor(getResources().getColor(R.color.gray));
        unSelected.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT,
                TypefaceFactory.Thickness.LIGHT));

        if (selected == rbProducts) {
            underlineProduct.setVisibility(View.VISIBLE);
            underlineTip.setVisibility(View.INVISIBLE);
            itemDecoration.setSpaceSize(productItemSpacing);
            itemDecoration.setHideBoundarySpace(true);
        } else {
            underlineProduct.setVisibility(View.INVISIBLE);
            underlineTip.setVisibility(View.VISIBLE);
            itemDecoration.setSpaceSize(tipItemSpacing);
            itemDecoration.setHideBoundarySpace(false);
        }
    }

    /**
     * Fills the header from a loaded Product in a fixed order: gift card mode, the shared 16-line
     * text budget, the section switcher, rating and prices, stock, media, shop labels, the first
     * choosenSku, the spec rows, then the availability layouts and feature icons. A null product
     * returns at once.
     */
    private void initProduct(Product product) {
        if (product == null) {
            return;
        }
        // A matching id switches the screen into gift card mode. Otherwise add to cart gets a
        // green or gray background that follows its enabled state, and it starts disabled until
        // isProductReady enables it.
        if (giftCardProductId.equals(product.getId())) {
            giftCartPage = true;
            addToCartView.setVisibility(View.GONE);
            freeShippingLayout.setVisibility(View.GONE);
            giftCardLayout.setVisibility(View.VISIBLE);
        } else {
            Resources res = getResources();
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_enabled},
                    res.getDrawable(R.drawable.round_3_musely_green_bg));
            stateListDrawable.addState(
                    new int[]{-android.R.attr.state_enabled},
                    res.getDrawable(R.drawable.round_mid_gray_bg));
            addToCartView.setBackgroundDrawable(stateListDrawable);
            addToCartView.setEnabled(false);
        }

        Sku[] skus = product.getSkus();
        productNameView.setText(product.getName());
        // The description, key benefits and how-to texts share 16 lines. The description is
        // measured with no limit and capped at 16, the lines left go to benefits and then to
        // how-to. Example: a 10-line description leaves 6, a 4-line benefits text leaves 2, and a
        // 5-line how-to is capped at 2, which brings the budget to 0.
        productDes.setMaxLines(Integer.MAX_VALUE);
        productDes.setText(product.getDescription());
        int residueLineCount = 0;
        if (productDes.getLineCount() >= 16) {
            productDes.setMaxLines(16);
            residueLineCount = 0;
        } else {
            residueLineCount = 16 - productDes.getLineCount();
        }
        // With no lines left after the description, the benefits block is hidden.
        if (residueLineCount > 16 || residueLineCount <= 0) {
            benefitsParent.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(product.getKeyBenefits())) {
                benefitsParent.setVisibility(View.VISIBLE);
                benefits.setText(product.getKeyBenefits());
                if (benefits.getLineCount() >= residueLineCount) {
                    benefits.setMaxLines(residueLineCount);
                    residueLineCount = 0;
                } else {
                    residueLineCount = residueLineCount - benefits.getLineCount();
                }
            } else {
                benefitsParent.setVisibility(View.GONE);
            }
        }
        if (product.getSampleBox() != null) {
            sampleLabel.setVisibility(View.VISIBLE);
        } else {
            sampleLabel.setVisibility(View.GONE);
        }
        // The how-to block also shows only while lines remain and the product has how-to text.
        if (residueLineCount > 16 || residueLineCount <= 0) {
            descriptionHowToUseView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(product.getHowTos())) {
                descriptionHowToUseView.setVisibility(View.GONE);
            } else {
                descriptionHowToUseView.setVisibility(View.VISIBLE);
                howToUse.setText(product.getHowTos());
                if (howToUse.getLineCount() >= residueLineCount) {
                    howToUse.setMaxLines(residueLineCount);
                    residueLineCount = 0;
                } else {
                    residueLineCount = residueLineCount - howToUse.getLineCount();
                }
            }
        }

        // A budget of 0 means some text was cut, so the three blocks become clickable and the
        // arrow shows; each click opens the full text in ProductDescriptionActivity. If lines
        // remain, everything fit and the blocks are disabled.
        if (residueLineCount <= 0) {
            descriptionHowToUseView.setEnabled(true);
            benefitsParent.setEnabled(true);
            descrptionLayout.setEnabled(true);
            allDescriptionArrow.setVisibility(View.VISIBLE);
        } else {
            descriptionHowToUseView.setEnabled(false);
            benefitsParent.setEnabled(false);
            descrptionLayout.setEnabled(false);
            allDescriptionArrow.setVisibility(View.GONE);
        }
        // Any visible description block counts as the details section. It becomes the first
        // section and gets the selected, left-rounded tab style.
        if (descriptionHowToUseView.getVisibility() == View.VISIBLE || benefitsParent.getVisibility() == View.VISIBLE || descrptionLayout.getVisibility() == View.VISIBLE) {
            isHasDetail = true;
            typeNum++;
            detailLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
            detailLayout.setTextColor(getResources().getColor(R.color.txt_white));
        }

        // Builds the second section from size, weight and origin. Only the last character is cut,
        // so size alone, 50 ml, becomes 50 ml plus one newline, while origin alone loses its only
        // newline.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(product.getSizeStr())) {
            sb.append(product.getSizeStr());
            sb.append("\n\n");
        }
        if (!TextUtils.isEmpty(product.getWeightStr())) {
            sb.append(product.getWeightStr());
            sb.append("\n\n");
        }
        if (!TextUtils.isEmpty(product.getCountryOfOrigin())) {
            sb.append("Made in: ");
            sb.append(product.getCountryOfOrigin());
            sb.append("\n");
        }
        if (sb.length() > 0) {
            isHasHowToUse = true;
            String value = sb.substring(0, sb.length() - 1);
            moreContentText.setText(value);
            // As the first section, its content view shows in the left selected style. Otherwise
            // its content view is hidden and its tab gets the unselected look.
            if (typeNum == 0) {
                howToUseView.setBackgroundResource(R.drawable.black_left_radius_bg);
            } else {
                howToUseView.setVisibility(View.GONE);
                howUseText.setBackgroundColor(getResources().getColor(R.color.transparent));
                howUseText.setTextColor(getResources().getColor(R.color.txt_black));
            }
            typeNum++;
        }
        // Ingredients are capped at MAX_LINES. Reaching the cap makes the view clickable with an
        // arrow, and fewer lines disable it. When another section came first, the ingredients
        // content hides and its tab gets the unselected right-rounded style.
        if (TextUtils.isEmpty(product.getIngredients())) {
            ingredientsView.setVisibility(View.GONE);
        } else {
            isHasIngredient = true;
            ingredientsView.setVisibility(View.VISIBLE);
            ingredients.setMaxLines(MAX_LINES);
            ingredients.setText(product.getIngredients());
            int ingredientLineCount = ingredients.getLineCount();
            if (ingredientLineCount < MAX_LINES) {
                ingredientsView.setEnabled(false);
                ingredientsArrow.setVisibility(View.GONE);
            } else {
                ingredientsView.setEnabled(true);
                ingredientsArrow.setVisibility(View.VISIBLE);
                ingredients.setMaxLines(MAX_LINES);
            }
            if (typeNum != 0) {
                ingredientsView.setVisibility(View.GONE);
                ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                ingredientsLayout.setTextColor(getResources().getColor(R.color.txt_black));
            }
            typeNum++;

        }
        // Fewer than two sections hide the switcher. With exactly two, the pair decides what
        // shows: details with how-to or with ingredients show the details content, and how-to with
        // ingredients shows the how-to content. With three, the styling set above stays.
        if (typeNum < 2) {
            choiceTextTpyeLayout.setVisibility(View.GONE);
        } else {
            choiceTextTpyeLayout.setVisibility(View.VISIBLE);
            if (typeNum == 2) {
                if (isHasDetail && isHasHowToUse) {
                    howToUseView.setVisibility(View.GONE);
                    ingredientsView.setVisibility(View.GONE);
                    allDetailsLayout.setVisibility(View.VISIBLE);
                    ingredientsLayout.setVisibility(View.GONE);
                    topLine.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);

                    howToUseLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    detailLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
                    detailLayout.setTextColor(getResources().getColor(R.color.txt_white));

                } else if (isHasDetail && isHasIngredient) {
                    howToUseView.setVisibility(View.GONE);
                    ingredientsView.setVisibility(View.GONE);
                    allDetailsLayout.setVisibility(View.VISIBLE);
                    howToUseLayout.setVisibility(View.GONE);

                    ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    detailLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
                    detailLayout.setTextColor(getResources().getColor(R.color.txt_white));

                } else if (isHasHowToUse && isHasIngredient) {
                    allDetailsLayout.setVisibility(View.GONE);
                    ingredientsView.setVisibility(View.GONE);
                    howToUseView.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);

                    ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    howToUseLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
                    howUseText.setTextColor(getResources().getColor(R.color.txt_white));
                }
            }
        }
        // With at least one review the label shows the converted count in brackets and the stars
        // show. Otherwise the label invites a review and the stars hide.
        productRatingBar.setRating((float) product.getRating());
        if (product.getReviewsCount() > 0) {
            ratingLabel.setText(String.format("(%s)", TrusperUtils.numConvert(product.getReviewsCount())));
            productRatingBar.setVisibility(View.VISIBLE);
        } else {
            ratingLabel.setText(R.string.write_a_review);
            productRatingBar.setVisibility(View.GONE);
        }

        // The struck-out market price shows only when the high MSRP differs from the high price.
        // refreshSku later overwrites both price labels for the chosen Sku.
        if (product.getHighMsrp() != product.getHighPrice()) {
            productMarketPriceLabel.setText("$" + TrusperUtils.formatPrice(product.getHighMsrp()));
            productMarketPriceLabel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            productMarketPriceLabel.setVisibility(View.VISIBLE);
        } else {
            productMarketPriceLabel.setVisibility(View.GONE);
        }

        productPriceLabel.setTextColor(getResources().getColor(R.color.black));
        // Equal low and high prices give one price, and a price of 0 shows FREE in coral.
        // Different prices give a range with the dollar sign only in front of the low value.
        if (product.getLowPrice() == product.getHighPrice()) {
            productPriceLabel.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
            if (product.getLowPrice() == 0) {
                productPriceLabel.setText(R.string.free_caps);
                // a free product hides its original price
                productPriceLabel.setTextColor(getResources().getColor(R.color.coral));
                productMarketPriceLabel.setVisibility(View.GONE);
            }
        } else {
            productPriceLabel.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
        }

        // The product amount is the first stock figure. It is replaced by the chosen Sku's amount
        // once one is picked below or in refreshSku.
        maxValue = product.getAmount();
        updateStock();
        setWishListButtonState(product.isInWishList());

        //picture
        List<AssetMediaViewPagerLayout.AssetMediaData> assetMediaDataList = new ArrayList();
        List<String> productImages = new ArrayList();
        List<ProductAssetVO> productImageProductAssetVOs = product.getImages();
        if (productImageProductAssetVOs != null) {
            for (int i = 0; i < productImageProductAssetVOs.size(); i++) {
                String url = productImageProductAssetVOs.get(i).getUrl();
                if (!TextUtils.isEmpty(url) && !productImages.contains(url)) {
                    productImages.add(url);
                }
            }
        }

        if (skus != null) {
            for (Sku sku : skus) {
                List<ProductAssetVO> skuImages = sku.getImages();
                if (skuImages != null) {
                    for (ProductAssetVO productAssetVO : skuImages) {
                        String url = productAssetVO.getUrl();
                        if (!TextUtils.isEmpty(url) && !productImages.contains(url)) {
                            productImages.add(url);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < productImages.size(); i++) {
            AssetMediaViewPagerLayout.AssetMediaData assetMediaData = new AssetMediaViewPagerLayout.AssetMediaData();
            assetMediaData.type = AssetMediaViewPagerLayout.AssetMediaData.TYPE.IMAGE;
            assetMediaData.url = productImages.get(i);
            assetMediaData.imagePosition = i;
            assetMediaDataList.add(assetMediaData);
        }

        //videos
        List<ProductAssetVO> videos = product.getVideos();
        if (videos != null && videos.size() > 0) {
            List<AssetMediaViewPagerLayout.AssetMediaData> videosDataList = new ArrayList();
            for (ProductAssetVO productAssetVO : videos) {
                AssetMediaViewPagerLayout.AssetMediaData assetMediaData = new AssetMediaViewPagerLayout.AssetMediaData();
                assetMediaData.type = AssetMediaViewPagerLayout.AssetMediaData.TYPE.VIDEO;
                assetMediaData.url = productAssetVO.getUrl();
                videosDataList.add(0, assetMediaData);
            }
            if (videosDataList.size() > 0) {
                if (assetMediaDataList.size() > 1) {
                    assetMediaDataList.addAll(1, videosDataList);
                } else {
                    assetMediaDataList.addAll(videosDataList);
                }
            }
        }
        assetMediaViewPagerLayout.setData(assetMediaDataList);

        // Editorial images with empty URLs are skipped, but repeated URLs are kept. Each one
        // becomes a full-width image up to 200 dp tall, and a click opens the picture browser at
        // its index in the filtered list.
        List<ProductAssetVO> promotionalImagesSource = product.getEditorialAssets();
        List<String> promotionalImageUrls = new ArrayList<>();
        if (promotionalImagesSource != null && promotionalImagesSource.size() > 0) {
            List<String> uniqueUrls = new ArrayList<>();
            for (int i = 0; i < promotionalImagesSource.size(); i++) {
                ProductAssetVO promotionalImage = promotionalImagesSource.get(i);
                if (TextUtils.isEmpty(promotionalImage.getUrl())) {
                    continue;
                }
                promotionalImageUrls.add(promotionalImage.getUrl());
            }
        }
        // Views from an earlier load are removed first, so a refresh does not stack duplicate
        // images.
        promotionalImagesLayout.removeAllViews();
        if (promotionalImageUrls.size() > 0) {
            String[] promotionalImages = promotionalImageUrls.toArray(new String[]{});
            for (int i = 0; i < promotionalImages.length; i++) {
                final int position = i;
                final AspectRatioImageView imageView = new AspectRatioImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setMaxHeight(TrusperUtils.dip2px(getContext(), 200f));
                promotionalImagesLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                        intent.putExtra("images", promotionalImages);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                });
                TaImageLoader.load(getContext(), promotionalImages[i], imageView, ImageView.ScaleType.FIT_CENTER);
            }
        }

        // A visible shop gets a link-styled name that opens its profile. A hidden shop shows plain
        // text and a disabled view, so its click branch never runs.
        shop = product.getShop();
        if (shop != null) {
            shopId = shop.getId();
            String shopName = shop.getName();
            if (shop.isVisible()) {
                shopNameView.setText(Html.fromHtml(getString(R.string.sold_shop_name, shopName)));
                shopNameView.setEnabled(true);
            } else {
                shopNameView.setText(shopName);
                shopNameView.setEnabled(false);
            }

            // Without a support number the label invites a chat message to the shop. With one it
            // shows the contact text, and the seller_label branch of onClick offers chat or a
            // call.
            if (TextUtils.isEmpty(shop.getBrandSupportNumber())) {
                sellerLabel.setText(Html.fromHtml(String.format("Leave <font color='#73D4AB'><u>%s</u></font>  a message", shopName)));
            } else {
                sellerLabel.setText(R.string.have_question_contract_us);
            }
            // With no promoter shop, or one with the same name as the shop, a single
            // sold-and-fulfilled label shows. Otherwise separate Sold by labels for the promoter
            // shop and Fulfilled by labels for the shop show, each linked only when its shop is
            // visible.
            if (product.getPromoterShop() == null || shopName.equals(product.getPromoterShop().getName())) {
                if (shop.isVisible()) {
                    shopLabel.setText(Html.fromHtml(getString(R.string.sold_fullfilled_by, shopName)));
                    shopLabel.setEnabled(true);
                } else {
                    shopLabel.setText(String.format("Sold by %s", shopName));
                    shopLabel.setEnabled(false);
                }
                shopLabel.setVisibility(View.VISIBLE);
                soldFullfilledLayout.setVisibility(View.GONE);
            } else {
                String soldSpanned;
                if (product.getPromoterShop().isVisible()) {
                    soldSpanned = String.format("Sold by <font color='#73D4AB'><u>%s</u></font>", product.getPromoterShop().getName());
                    soldView.setText(Html.fromHtml(soldSpanned));
                    soldView.setEnabled(true);
                } else {
                    soldSpanned = String.format("Sold by %s", product.getPromoterShop().getName());
                    soldView.setText(soldSpanned);
                    soldView.setEnabled(false);
                }
                String fullfilledSpanned;
                if (shop.isVisible()) {
                    fullfilledSpanned = String.format("Fulfilled by <font color='#73D4AB'><u>%s</u></font>", shopName);
                    fullFilledView.setText(Html.fromHtml(fullfilledSpanned));
                    fullFilledView.setEnabled(true);
                } else {
                    fullfilledSpanned = String.format("Fulfilled by %s", shopName);
                    fullFilledView.setText(fullfilledSpanned);
                    fullFilledView.setEnabled(false);
                }

                shopLabel.setVisibility(View.GONE);
                soldFullfilledLayout.setVisibility(View.VISIBLE);
            }
        }

        // With a skuId from the intent, the last Sku with that id is chosen; when none matches,
        // choosenSku keeps its previous value. Without one, the first Sku is chosen unless the
        // lowest-stock Sku has between 1 and the low-on-stock number; with 5 as that number, 3
        // picks that Sku and 0 or 8 keep the first.
        if (!TextUtils.isEmpty(skuId)) {
            //skuId is not empty and find the skuid
            if (skus != null) {
                for (Sku sku : skus) {
                    if (skuId.equals(sku.getId())) {
                        choosenSku = sku;
                    }
                }
            }
        } else {
            if (skus != null && skus.length > 0 && skus[0] != null) {
                choosenSku = skus[0];
                Sku lowestStockSku = product.getLowestStockSku();
                if (lowestStockSku != null) {
                    int skuAmount = lowestStockSku.getAmount();
                    if (skuAmount > 0 && skuAmount <= AppConfigHelper.getProductLowOnStockNum()) {
                        choosenSku = lowestStockSku;
                    }
                }
                // maxValue and the stock label now follow the chosen Sku's amount instead of the
                // product amount.
                if (choosenSku != null) {
                    maxValue = choosenSku.getAmount();
                    updateStock();
                }
            }
        }

        // One row per SkuMapping, tagged with its mapping. The row's text view is tagged with the
        // allowed values, which the wheel offers on click and the done listener narrows later.
        SkuMapping[] skuMappings = product.getSkuMappings();
        if (skuMappings != null && skuMappings.length > 0) {
            buyLayout.removeAllViews();
            for (int i = 0; i < skuMappings.length; i++) {
                View inflate = getLayoutInflater().inflate(R.layout.product_sku_layout, null);
                inflate.setTag(skuMappings[i]);
                ((TextView) inflate.findViewById(R.id.label)).setText(skuMappings[i].getSpecName());
                View textView = inflate.findViewById(R.id.number_text);
                textView.setTag(skuMappings[i].getMappingValues());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag must be an array before the cast. The wheel opens on the value
                        // the row already shows.
                        if (view.getTag() != null && view.getTag().getClass().isArray()) {
                            String[] values = (String[]) view.getTag();
                            ArrayWheelAdapter adapter = new ArrayWheelAdapter(getActivity(), values);
                            wheelVerticalPopup.setAdapter(adapter);
                            wheelVerticalPopup.showDialog(view);
                            wheelVerticalPopup.setCurrentItem(((TextView) view).getText().toString());
                        }
                    }
                });
                // Rows with one value or fewer are hidden, but a single value is still filled in
                // so isProductReady reads it; a null values array is hidden with nothing filled
                // in.
                if (skuMappings[i].getMappingValues() == null || skuMappings[i].getMappingValues().length <= 1) {
                    if (skuMappings[i].getMappingValues() != null && skuMappings[i].getMappingValues().length == 1) {
                        ((TextView) textView).setText(skuMappings[i].getMappingValues()[0]);
                    }
                    inflate.setVisibility(View.GONE);

                }

                // The row starts on the chosen Sku's value for its key, spec1 to spec5. An unknown
                // key or a null value leaves the row text as it is.
                if (choosenSku != null) {
                    String skuEntry = skuMappings[i].getSpecKey();
                    String spec = null;
                    if (skuEntry != null) {
                        if (skuEntry.equals("spec1")) {
                            spec = choosenSku.getSpec1();
                        } else if (skuEntry.equals("spec2")) {
                            spec = choosenSku.getSpec2();
                        } else if (skuEntry.equals("spec3")) {
                            spec = choosenSku.getSpec3();
                        } else if (skuEntry.equals("spec4")) {
                            spec = choosenSku.getSpec4();
                        } else if (skuEntry.equals("spec5")) {
                            spec = choosenSku.getSpec5();
                        }
                        if (spec != null) {
                            ((TextView) textView).setText(spec);
                        }
                    }
                }

                buyLayout.addView(inflate);
            }
        } else {
            // without sku mappings the quantity defaults to 1
            numberText.setText("1");
            // With no spec rows, isProductReady finds nothing unchosen, so this fallback to the
            // first Sku is what makes the product buyable.
            if (choosenSku == null) {
                if (product.getSkus() != null && product.getSkus().length > 0) {
                    choosenSku = product.getSkus()[0];
                }
            }

        }

        // refreshProduct may find a matching Sku and call refreshSku itself. The second call shows
        // the current choosenSku either way, and does nothing when isProductReady has just cleared
        // it.
        refreshProduct();
        refreshSku();

        canNotBuyReasonView.setVisibility(View.GONE);

        // An available product that is not on pre-order shows the normal buy layout. Otherwise the
        // buy bar hides, and the screen shows pre-order when enabled, else the wait list when the
        // product amount is 0 or less, else the out-of-stock reason text.
        if(product.isAvailableForPurchase() && product.isPreOrderEnabled() == false) {
            stockStatus.setVisibility(View.VISIBLE);
            productLayoutView.setVisibility(View.VISIBLE);
            productStatusView.setVisibility(View.GONE);
            preOrderLayout.setVisibility(View.GONE);
            waitListLayout.setVisibility(View.GONE);
            bottomBuyLayout.setVisibility(View.VISIBLE);
        } else{
            productLayoutView.setVisibility(View.GONE);
            productStatusView.setVisibility(View.VISIBLE);
            bottomBuyLayout.setVisibility(View.GONE);
            stockStatus.setVisibility(View.GONE);
            subscribeNowLayout.setVisibility(View.GONE);
            canNotBuyReasonView.setText(R.string.temporarily_out_of_stock);
            productStatusView.setText(R.string.temporarily_out_of_stock);
            if(product.isPreOrderEnabled()) {
                isNotAvailablePrefered = true;
                preOrderLayout.setVisibility(View.VISIBLE);
                waitListLayout.setVisibility(View.GONE);
                productStatusView.setVisibility(View.GONE);
                if(product.getReviewsCount() > 0){
                    ratingLayout.setVisibility(View.VISIBLE);
                } else{
                    ratingLayout.setVisibility(View.GONE);
                }
            }else if(product.getAmount() <= 0) {
                isNotAvailablePrefered = true;
                waitListLayout.setVisibility(View.VISIBLE);
                preOrderLayout.setVisibility(View.GONE);
                productStatusView.setVisibility(View.GONE);
            } else {
                canNotBuyReasonView.setVisibility(View.VISIBLE);
            }

        }

        // One round 46 dp icon per feature detail, with 5 dp side margins. A click shows a bubble
        // about half the screen wide with the text from MuselyHelper, and only when that text is
        // non-empty.
        if (product.getFeatureDetails() != null && product.getFeatureDetails().size() > 0) {
            featureLayout.removeAllViews();
            featureDetailView.setVisibility(View.VISIBLE);
            for (int i = 0; i < product.getFeatureDetails().size(); i++) {
                final Product.FeatureDetail featureDetail = product.getFeatureDetails().get(i);
                RoundImageView imageView = new RoundImageView(getContext());

                imageView.setRound(TrusperUtils.dip2px(getContext(), 23), TrusperUtils.dip2px(getContext(), 23));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(TrusperUtils.dip2px(getContext(), 46), TrusperUtils.dip2px(getContext(), 46));
                layoutParams.leftMargin = TrusperUtils.dip2px(getContext(), 5);
                layoutParams.rightMargin = TrusperUtils.dip2px(getContext(), 5);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(layoutParams);
                if (!TextUtils.isEmpty(featureDetail.getIconUrl())) {
                    TaImageLoader.load(getContext(), featureDetail.getIconUrl(), imageView, ImageView.ScaleType.FIT_CENTER);
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getContext() != null && featureDetail != null) {
                            String bubbleExplanation = MuselyHelper.getFeatureBubbleExplanation(getContext(), featureDetail);
                            if (!TextUtils.isEmpty(bubbleExplanation)) {
                                SimplePopupWindow simplePopupWindow = new SimplePopupWindow(getContext());
                                simplePopupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels / 2 - 20);
                                simplePopupWindow.getContentTextView().setTextColor(getResources().getColor(R.color.real_black));
                                simplePopupWindow.getContentTextView().setTypeface(TypefaceFactory.get(getContext(),
                                        TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
                                simplePopupWindow.setContentText(bubbleExplanation);
                                simplePopupWindow.showPopupAtLocation(view);
                            }
                        }
                    }
                });
                featureLayout.addView(imageView);
            }
        } else {
            featureDetailView.setVisibility(View.GONE);
        }
    }

    /**
     * Words the stock label from maxValue against the configured low-on-stock number. A number of
     * 0 or less leaves the label untouched. With 5: 8 gives In Stock, 0 gives the out-of-stock
     * text, and 3 gives Only 3 left in stock, order soon.
     */
    private void updateStock() {
        int lowOnStock = AppConfigHelper.getProductLowOnStockNum();
        if (lowOnStock <= 0) {
            return;
        }
        if (maxValue > lowOnStock) {
            stockStatus.setText("In Stock");
            stockStatus.setTextColor(getResources().getColor(R.color.musely_green));
        } else if (maxValue < 1) {
            stockStatus.setText(R.string.temporarily_out_of_stock);
            stockStatus.setTextColor(getResources().getColor(R.color.musely_coral));
        } else {
            stockStatus.setText("Only " + maxValue + " left in stock, order soon.");
            stockStatus.setTextColor(getResources().getColor(R.color.musely_coral));
        }
    }

    /**
     * Reads each spec row into a key-to-value map and looks for the Sku whose non-null spec1 to
     * spec5 form an equal map. The first match becomes choosenSku and refreshSku shows it. Maps
     * are compared by their toString text. With no spec rows the map is empty and no matching
     * runs.
     */
    private void refreshProduct() {
        if (product != null) {

            Sku[] skus = product.getSkus();
            Map<String, String> spec = new HashMap<>();
            boolean isProductReady = isProductReady(spec);
            if (isProductReady) {
                if (spec != null && spec.size() > 0) {
                    if (skus != null && skus.length > 0) {
                        for (int i = 0; i < skus.length; i++) {
                            Sku currentSku = skus[i];
                            Map<String, String> skuSpec = new HashMap<>();
                            if (currentSku.getSpec1() != null) {
                                skuSpec.put("spec1", currentSku.getSpec1());
                            }
                            if (currentSku.getSpec2() != null) {
                                skuSpec.put("spec2", currentSku.getSpec2());
                            }
                            if (currentSku.getSpec3() != null) {
                                skuSpec.put("spec3", currentSku.getSpec3());
                            }

                            if (currentSku.getSpec4() != null) {
                                skuSpec.put("spec4", currentSku.getSpec4());
                            }
                            if (currentSku.getSpec5() != null) {
                                skuSpec.put("spec5", currentSku.getSpec5());
                            }
                            if (spec.toString().equals(skuSpec.toString())) {
                                choosenSku = currentSku;
                                refreshSku();
                                break;
                            }
                        }
                    }
                }

            }
            // Bound on every refresh, whether or not a Sku matched.
            newProductVH.setData(product.getNewerVersionProduct());
        }
    }

    /**
     * Updates the header for choosenSku: main image, handling fee line, prices, quantity reset to
     * 1, stock text, wait list or buy bar, reward and seed lines, subscription options, and the
     * cannot-buy reason. It does nothing while choosenSku is null.
     */
    private void refreshSku() {
        if (choosenSku != null) {

            // Moves the media pager to the Sku's first image, or to the product's first image when
            // the Sku has none.
            if (choosenSku.getImages() != null && choosenSku.getImages().size() > 0) {
                assetMediaViewPagerLayout.setCurrentItemImage(choosenSku.getImages().get(0).getUrl());
            } else if (product.getImages() != null && product.getImages().size() > 0) {
                assetMediaViewPagerLayout.setCurrentItemImage(product.getImages().get(0).getUrl());
            }
            // A positive handling fee shows a shipping and handling line with the amount
            // highlighted in gray semi-bold at 16 dp. A fee of 0 hides the line.
            if (choosenSku.getHandlingFee() > 0) {
                String price = "$" + TrusperUtils.formatPrice(choosenSku.getHandlingFee());
                String text = String.format("%s shipping & handling", price);
                shippingHandlingView.setText(
                        TrusperUtils.highlightText(null, text, price,
                                getResources().getColor(R.color.gray),
                                TypefaceFactory.get(getContext(),
                                        TypefaceFactory.Type.CONTENT,
                                        TypefaceFactory.Thickness.SEMI_BOLD),
                                TrusperUtils.dip2px(getContext(), 16))
                );
                shippingHandlingView.setVisibility(View.VISIBLE);
            } else {
                shippingHandlingView.setVisibility(View.GONE);
            }
            // The market price shows struck out only when it is above the discounted price.
            if (choosenSku.getMarketPrice() > choosenSku.getDiscountedPrice()) {
                productMarketPriceLabel.setText("$" + TrusperUtils.formatPrice(choosenSku.getMarketPrice()));
                productMarketPriceLabel.setVisibility(View.VISIBLE);
            } else {
                productMarketPriceLabel.setVisibility(View.GONE);
            }
            if (choosenSku.getDiscountedPrice() > 0) {
                productPriceLabel.setText("$" + TrusperUtils.formatPrice(choosenSku.getDiscountedPrice()));
                productPriceLabel.setTextColor(getResources().getColor(R.color.black));
            } else {
                productPriceLabel.setText(R.string.free_caps);
                // a free sku hides its original price
                productPriceLabel.setTextColor(getResources().getColor(R.color.coral));
                productMarketPriceLabel.setVisibility(View.GONE);
            }
            maxValue = choosenSku.getAmount();

            // Setting 1 fires the quantity watcher first. isProductReady then decides the buttons
            // from the spec rows and the Sku's amount.
            numberText.setText("1");
            isProductReady(null);
            updateStock();

            canNotBuyReasonView.setVisibility(View.GONE);
            // Pre-order products keep the layout initProduct chose. Other products show the wait
            // list when the Sku's amount is 0 or less and the buy bar otherwise.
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

            // A positive reward shows the second reward line with fixed text. The first line's
            // text is filled in, but that line stays hidden in both branches.
            if (choosenSku.getRewardSeed() > 0) {
                rewardSeedsLayout.setVisibility(View.GONE);
                rewardSeedsView.setText(String.format("Earn %d Coins", choosenSku.getRewardSeed()));

                rewardSeedsLayout2.setVisibility(View.VISIBLE);
                rewardSeedsView2.setText("Get 20% back after purchase");
            } else {
                rewardSeedsLayout.setVisibility(View.GONE);
                rewardSeedsLayout2.setVisibility(View.GONE);
            }
            // The seed value is formatted with US grouping, so 12345 shows as 12,345.
            if (choosenSku.getSeedValue() > 0) {
                seedValueLayout.setVisibility(View.VISIBLE);
                seedValueView.setText(NumberFormat.getIntegerInstance(Locale.US).format(choosenSku.getSeedValue()));
            } else {
                seedValueLayout.setVisibility(View.GONE);
            }

            subscribeLayout.setData(choosenSku);
            // A subscribeId extra selects that subscription option once. The extra is then
            // removed, so later Sku refreshes do not select it again.
            String subscribeId = getIntent().getStringExtra("subscribeId");
            if (!TextUtils.isEmpty(subscribeId)) {
                subscribeLayout.setSubscribeInfoViewSelected(subscribeId);
                getIntent().removeExtra("subscribeId");
            }

            // When the screen is not in pre-order or wait-list mode and the Sku itself cannot be
            // bought, every buy, stock and status view hides and the reason shows. The Sku's
            // reason code is matched against fixed codes that pick string resources; one builds a
            // two-line text with the second line in gray, and any other code gives Not available
            // to buy.
            if (!isNotAvailablePrefered && choosenSku.isAvailableForPurchase() == false) {
                subscribeLayout.setVisibility(View.GONE);
                preOrderLayout.setVisibility(View.GONE);
                waitListLayout.setVisibility(View.GONE);
                stockStatus.setVisibility(View.GONE);
                bottomBuyLayout.setVisibility(View.GONE);
                productStatusView.setVisibility(View.GONE);

                String canNotReason;
                String errorCode = choosenSku.getUnavailableReason();
                if ("14002".equals(errorCode)) {
                    canNotReason = getString(R.string.product_can_not_buy_reason_14002);
                } else if ("14003".equals(errorCode)) {
                    String tip = "You've already purchased this product\n(This is a 1 time promotion)";
                    canNotReason = null;
                    canNotBuyReasonView.setText(TrusperUtils.highlightText(null, tip, "(This is a 1 time promotion)", getResources().getColor(R.color.gray), TypefaceFactory.get(getContext(),
                            TypefaceFactory.Type.CONTENT,
                            TypefaceFactory.Thickness.REGULAR),
                            TrusperUtils.dip2px(getContext(), 12)));
                } else if ("13000".equals(errorCode)) {
                    canNotReason = getString(R.string.product_can_not_buy_reason_13000);
                } else if ("14001".equals(errorCode)) {
                    canNotReason = getString(R.string.product_can_not_buy_reason_14001);
                } else if ("14015".equals(errorCode)) {
                    canNotReason = getString(R.string.product_can_not_buy_reason_14015);
                } else {
                    canNotReason = "Not available to buy";
                }
                if (canNotReason != null) {
                    canNotBuyReasonView.setText(canNotReason);
                }
                canNotBuyReasonView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Returns false at the first visible spec row that shows empty text or the please choose text;
     * it then also disables both buttons and sets choosenSku to null. Otherwise it copies every
     * row's value into spec when one is given, hidden single-value rows included, and enables the
     * buttons only when choosenSku has an amount above 0.
     */
    private boolean isProductReady(Map<String, String> spec) {
        int count = buyLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View skuView = buyLayout.getChildAt(i);
            View numberTextView = skuView.findViewById(R.id.number_text);
            String value = ((TextView) numberTextView).getText().toString();
            if (skuView.getVisibility() == View.VISIBLE &&
                    (
                            "".equals(value)
                                    || getString(R.string.please_choose).equals(value)
                    )) {

                addToCartView.setEnabled(false);
                buyNowView.setEnabled(false);
                choosenSku = null;
                return false;
            } else if (skuView.getTag() instanceof SkuMapping) {
                if (spec != null) {
                    String key = ((SkuMapping) skuView.getTag()).getSpecKey();
                    spec.put(key, value);
                }
            }
        }
        if (choosenSku != null && choosenSku.getAmount() > 0) {
            addToCartView.setEnabled(true);
            buyNowView.setEnabled(true);
        } else {
            addToCartView.setEnabled(false);
            buyNowView.setEnabled(false);
        }
        return true;
    }


    /**
     * Adds the product check to isProductReady: the selection must be ready and product.canBuy()
     * must hold, and a false result disables both buttons. Before any product has loaded, a ready
     * selection counts as buyable.
     */
    private boolean isProductCanBuy(Map<String, String> spec) {
        boolean canBuy = false;
        boolean result = isProductReady(spec);
        if (result) {
            if (product != null) {
                canBuy = product.canBuy();
                if (!canBuy) {
                    addToCartView.setEnabled(false);
                    buyNowView.setEnabled(false);
                }
            } else {
                return true;
            }
        } else {
            canBuy = false;
        }
        return canBuy;
    }

    /**
     * The section flags, typeNum and default section view are reset before the request, because
     * initProduct counts sections from zero on every load. When the request finishes, a Product
     * fills the header and then loads the informational tip; any other result shows a dialog that
     * cannot be cancelled and whose OK closes the screen.
     */
    private void getProductDetails() {
        isHasDetail = false;
        isHasHowToUse = false;
        isHasIngredient = false;

        allDetailsLayout.setVisibility(View.VISIBLE);
        howToUseView.setVisibility(View.GONE);
        ingredientsView.setVisibility(View.GONE);
        typeNum = 0;
        service.getProductDetail(productId, promoterId, new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {

            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                swipeRefreshLayout.setRefreshing(false);
                if (obj instanceof Product) {
                    product = (Product) obj;
                    initProduct(product);
                    getInformationalTips();
                } else {
                    if (isFinishing() == false) {
                        CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
                        dlg.setDisplayTitle(false);
                        dlg.setContent(getString(R.string.this_product_is_no_longer_available));
                        dlg.setDialogMode(1);
                        dlg.setBtnOKText(getString(R.string.ok));
                        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClickListener(int type) {
                                dlg.dismiss();
                                getActivity().finish();
                            }
                        });
                        dlg.setCancelable(false);
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.show();
                    }
                }
                // Logged once per screen, with price and review count added only when a product
                // has loaded.
                if (firstTime) {
                    if (product != null) {
                        viewProductDetailLogMap.put("Price", String.valueOf(product.getLowPrice()));
                        viewProductDetailLogMap.put("Num Reviews", String.valueOf(product.getReviewsCount()));
                    }
                    GlobalAnalytics.getInstance().log("VIEW_PRODUCT_DETAIL", viewProductDetailLogMap);
                    firstTime = false;
                }
            }
        });
    }

    /**
     * Shared analytics properties for this click. Store ID is null until a product with a shop has
     * loaded, and Promoter ID and SKU ID are added only when present.
     */
    @Override
    public void onClick(View v) {
        Map<String, String> properties = new HashMap<>();
        properties.put("Store ID", shopId);
        if (promoterId != null) {
            properties.put("Promoter ID", promoterId);
        }
        properties.put("Product ID", productId);
        if (skuId != null) {
            properties.put("SKU ID", skuId);
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.comment_title_right:
                intent = new Intent(this, ShoppingCartActivity.class);
                intent.putExtra("from", "Product Detail");
                intent.putExtra(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
                startActivity(intent);
                break;
            // When the product amount is at or below the low-on-stock number, a true flag under
            // the product id is committed to the OUT_OF_STOCK_DATA preferences before the add
            // request.
            case R.id.add_to_cart:
                properties.put("Quantity", numberText.getText().toString());
                properties.put("Is Sample Box", "false");
                GlobalAnalytics.getInstance().log("CLICK_ADD_TO_CART", properties);
                SharedPreferences prefs = getActivity().getSharedPreferences("OUT_OF_STOCK_DATA", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                int lowOnStockNum = AppConfigHelper.getProductLowOnStockNum();
                if (product.getAmount() <= lowOnStockNum) {
                    editor.putBoolean(product.getId(), true);
                    editor.commit();
                }
                // Passing true makes the response refresh the badge and then open the cart.
                addToCart(true);
                break;
            case R.id.buy_now:
                GlobalAnalytics.getInstance().log("CLICK_BUY_NOW", properties);
                buyNow();
                break;
            case R.id.wishlist:
            case R.id.wishlist_layout:
                addToWishlist();
                break;
            case R.id.fulfilled_label:
            case R.id.shop_label:
            case R.id.shop_name:
                // Fulfilled by, the combined shop label and the shop name all open the shop's
                // profile, and only when the product reports its shop as visible.
                if (product != null && product.isShopVisible()) {
                    intent = new Intent(this, ShopProfileActivity.class);
                    intent.putExtra(Constants.INTENT_SHOP_ID, shopId);
                    startActivity(intent);
                }
                break;
            case R.id.sold_label:
                // The Sold by label opens the promoter shop's profile, and only when that shop is
                // visible.
                if (product != null && product.getPromoterShop() != null && product.getPromoterShop().isVisible()) {
                    intent = new Intent(this, ShopProfileActivity.class);
                    intent.putExtra(Constants.INTENT_SHOP_ID, product.getPromoterShop().getId());
                    startActivity(intent);
                }
                break;
            // Without a support number this goes straight to chat. With one, the popup offers chat
            // or a call, and the call works only within business hours. The call passes
            // PermissionCheckUtils and then PermissionManager for CALL_PHONE, asks for
            // confirmation, and only on yes starts ACTION_CALL; exceptions from starting the call
            // are caught and dropped.
            case R.id.seller_label:
                if (product != null && shop != null) {
                    if (TextUtils.isEmpty(shop.getBrandSupportNumber())) {
                        goChannelChatActivity();
                    } else {
                        final CustomerSupportDetails customerSupport = product.getShop().getCustomerSupportDetails();
                        askQuestionPopupWindow.setContent(customerSupport);
                        askQuestionPopupWindow.showDialog(v, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                askQuestionPopupWindow.dismiss();
                                goChannelChatActivity();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (shop.getCustomerSupportDetails().isInBusinessHour()) {
                                    askQuestionPopupWindow.dismiss();
                                    PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(getContext());
                                    permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            PermissionManager.doWithPermissions(getContext(), new String[]{
                                                            Manifest.permission.CALL_PHONE},
                                                    new PermissionManager.SimpleCallback() {
                                                        @Override
                                                        public void onPermissionGranted() {
                                                            final CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                                                            dialog.setContent("Call " + shop.getBrandSupportNumber());
                                                            dialog.setDialogMode(2);
                                                            dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                                                                @Override
                                                                public void onDialogButtonClickListener(int type) {
                                                                    if (type == CommonAlertDialog.BUTTON_YES) {
                                                                        try {
                                                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop.getBrandSupportNumber()));
                                                                            startActivity(intent);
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
                                }
                            }
                        });
                    }
                }

                break;
            case R.id.ingredients_view:
                intent = new Intent(this, ProductDetailsTextActivity.class);
                intent.putExtra("title", "Product Ingredients");
                intent.putExtra("details", product.getIngredients());
                startActivity(intent);
                break;
            // Shows the details content and marks its tab selected. When how-to exists, two
            // sections give the how-to tab its right border, while three only clear its text
            // background. The ingredients tab gets the unselected right border.
            case R.id.details_layout:
                howToUseView.setVisibility(View.GONE);
                ingredientsView.setVisibility(View.GONE);
                allDetailsLayout.setVisibility(View.VISIBLE);
                detailLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
                detailLayout.setTextColor(getResources().getColor(R.color.txt_white));
                if (isHasHowToUse) {
                    if (typeNum == 2) {
                        howToUseLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    } else {
                        howUseText.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                    howUseText.setTextColor(getResources().getColor(R.color.txt_black));
                }
                if (isHasIngredient) {
                    ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    ingredientsLayout.setTextColor(getResources().getColor(R.color.txt_black));
                }
                break;
            // With two sections the how-to tab takes the right shape next to details, or the left
            // shape next to ingredients. With three it sits in the middle, so only its text
            // background turns black while both neighbours show unselected borders.
            case R.id.how_to_use_layout:
                if (typeNum == 2) {
                    if (isHasDetail) {
                        howToUseLayout.setBackgroundResource(R.drawable.black_right_radius_bg);
                        detailLayout.setBackgroundResource(R.drawable.border_black_left_radius_bg);
                    }
                    if (isHasIngredient) {
                        howToUseLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
                        ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    }
                } else {
                    ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    detailLayout.setBackgroundResource(R.drawable.border_black_left_radius_bg);
                    howUseText.setBackgroundColor(getResources().getColor(R.color.txt_black));
                }
                howUseText.setTextColor(getResources().getColor(R.color.txt_white));
                detailLayout.setTextColor(getResources().getColor(R.color.txt_black));
                ingredientsLayout.setTextColor(getResources().getColor(R.color.txt_black));
                allDetailsLayout.setVisibility(View.GONE);
                ingredientsView.setVisibility(View.GONE);
                howToUseView.setVisibility(View.VISIBLE);
                break;
            case R.id.ingredients_layout:
                howUseText.setTextColor(getResources().getColor(R.color.txt_black));
                detailLayout.setTextColor(getResources().getColor(R.color.txt_black));
                ingredientsLayout.setTextColor(getResources().getColor(R.color.txt_white));
                ingredientsLayout.setBackgroundResource(R.drawable.black_right_radius_bg);
                howUseText.setBackgroundColor(getResources().getColor(R.color.transparent));
                if (typeNum == 2 && isHasHowToUse) {
                    howToUseLayout.setBackgroundResource(R.drawable.border_black_left_radius_bg);
                }
                detailLayout.setBackgroundResource(R.drawable.border_black_left_radius_bg);
                allDetailsLayout.setVisibility(View.GONE);
                howToUseView.setVisibility(View.GONE);
                ingredientsView.setVisibility(View.VISIBLE);
                // the line count is only known once the view has been laid out
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int lineCount = ingredients.getLineCount();
                        // The check runs only if ingredients is still the shown section after the
                        // delay, and it only ever enables the view; it never disables it.
                        if (ingredientsView.getVisibility() == View.VISIBLE && lineCount >= MAX_LINES) {
                            ingredientsView.setEnabled(true);
                            ingredientsArrow.setVisibility(View.VISIBLE);
                            ingredients.setMaxLines(MAX_LINES);
                        }
                    }
                }, 1000);
                break;
            case R.id.share_product:
                if (product != null) {
                    intent = new Intent(this, ProductShareActivity.class);
                    intent.putExtra(Constants.INTENT_PRODUCT_ID, productId);
                    intent.putExtra(Constants.INTENT_PRODUCT, product);
                    intent.putExtra(Constants.INTENT_PROMOTER_ID, promoterId);
                    if (choosenSku != null) {
                        intent.putExtra(Constants.INTENT_SKU_ID, choosenSku.getId());
                    }
                    startActivity(intent);
                }
                break;
            // Nothing opens while maxValue is 0 or less. The list runs from minValue, at least 1,
            // to maxValue and opens on the current quantity. A pick writes the value back and runs
            // isProductCanBuy again.
            case R.id.number_picker:
                if (maxValue <= 0) {
                    return;
                }
                NumberListAdapter adapter = new NumberListAdapter(getActivity());
                if (minValue <= 0) {
                    minValue = 1;
                }

                adapter.setMinValue(minValue);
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
            // The Sku id comes from choosenSku, else the intent skuId, else the product's first
            // Sku. It can still be empty when none of these exist.
            case R.id.notify_me:
                String reserveSkuId = skuId;
                if (choosenSku != null) {
                    reserveSkuId = choosenSku.getId();
                }
                if (TextUtils.isEmpty(reserveSkuId)) {
                    if (product != null && product.getFirstSkus() != null) {
                        reserveSkuId = product.getFirstSkus().getId();
                    }
                }
                startActivity(new Intent(getContext(), WaitListPopupActivity.class)
                        .putExtra(Constants.INTENT_PRODUCT_ID, productId)
                        .putExtra(Constants.INTENT_SKU_ID, reserveSkuId)
                );
                break;
            case R.id.reserve_now:
                // Same fallback order as notify me. This local skuId hides the field of the same
                // name for the rest of the case.
                String skuId = this.skuId;
                if (choosenSku != null) {
                    skuId = choosenSku.getId();
                }
                if (TextUtils.isEmpty(skuId)) {
                    if (product != null && product.getFirstSkus() != null) {
                        skuId = product.getFirstSkus().getId();
                    }
                }
                startActivity(new Intent(getContext(), ReserveProductPopupActivity.class)
                        .putExtra(Constants.INTENT_PRODUCT_ID, productId)
                        .putExtra(Constants.INTENT_SKU_ID, skuId)
                );
                break;
            // With reviews, the review list opens for request 1000; without, the write-review
            // screen opens for request 1. onActivityResult tells them apart by these codes.
            case R.id.reviews_label:
            case R.id.rating_label:
            case R.id.rating_star:
            case R.id.rating_layout:
                if (product != null) {
                    if (product.getReviewsCount() > 0) {
                        intent = new Intent(this, CustomerReviewsActivity.class);
                        intent.putExtra(Constants.INTENT_PRODUCT, product);
                        startActivityForResult(intent, 1000);
                    } else {
                        intent = new Intent(getActivity(), ViewYourReviewActivity.class);
                        intent.putExtra(Constants.INTENT_TITLE_TEXT, getString(R.string.write_a_review));
                        intent.putExtra(Constants.INTENT_PRODUCT, product);
                        intent.putExtra("isProductReview", true);
                        startActivityForResult(intent, 1);
                    }
                }
                break;

            // Sends the sample box id with its first Sku id and this product's Sku id, taken from
            // choosenSku or else the product's first Sku.
            case R.id.try_samples_first_layout:
                if (product != null && product.getSampleBox() != null) {
                    Product sampleBox = product.getSampleBox();
                    String sampleBoxId = sampleBox.getId();
                    String sampleBoxSkuId = null;
                    if (sampleBox.getFirstSkus() != null) {
                        sampleBoxSkuId = sampleBox.getFirstSkus().getId();
                    }

                    String productSkuId = null;
                    Sku productSku = choosenSku;
                    if (productSku == null) {
                        productSku = product.getFirstSkus();
                    }

                    if (productSku != null) {
                        productSkuId = productSku.getId();
                    }
                    IntentManager.SampleBox.view(getActivity(), getActivity(), 0
                            , sampleBoxId, sampleBoxSkuId, productSkuId, "Product Detail");
                }
                break;
            // Opens the informational tip with the informationTip flag, and only once
            // getInformationalTips has set a positive id.
            case R.id.informational_tip_layout:
            case R.id.read_full_story:
                if (informationTipId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("informationTip", true);
                    IntentManager.Tip.view(getContext(), informationTipId, "", getActivity(), null, false, bundle);
                }
                break;
            // The benefits, description and how-to blocks each open the same full description
            // screen with description, how-to, key benefits and feature details. These clicks come
            // through only while initProduct has enabled the blocks.
            case R.id.benefits_parent:
                if (product != null) {
                    intent = new Intent(this, ProductDescriptionActivity.class);
                    intent.putExtra("title", "Product Description");
                    intent.putExtra("details", product.getDescription());
                    intent.putExtra("howToUse", product.getHowTos());
                    intent.putExtra("keyBenefits", product.getKeyBenefits());
                    intent.putExtra("featureDetails", (ArrayList<Product.FeatureDetail>) product.getFeatureDetails());
                    startActivity(intent);
                }
                break;
            case R.id.descrptionLayout:
                if (product != null) {
                    intent = new Intent(this, ProductDescriptionActivity.class);
                    intent.putExtra("title", "Product Description");
                    intent.putExtra("details", product.getDescription());
                    intent.putExtra("howToUse", product.getHowTos());
                    intent.putExtra("keyBenefits", product.getKeyBenefits());
                    intent.putExtra("featureDetails", (ArrayList<Product.FeatureDetail>) product.getFeatureDetails());
                    startActivity(intent);
                }
                break;
            case R.id.description_how_to_use:
                if (product != null) {
                    intent = new Intent(this, ProductDescriptionActivity.class);
                    intent.putExtra("title", "Product Description");
                    intent.putExtra("details", product.getDescription());
                    intent.putExtra("howToUse", product.getHowTos());
                    intent.putExtra("keyBenefits", product.getKeyBenefits());
                    intent.putExtra("featureDetails", (ArrayList<Product.FeatureDetail>) product.getFeatureDetails());
                    startActivity(intent);
                }
                break;
            // Clicks from the wishlist popup land here, because setEvent made this activity its
            // click listener.
            case R.id.view_your_wish_list:
                if (popupWishList.isShowing()) {
                    popupWishList.dismiss();
                }
                goToWishList();
                break;
            // Shows the reward explanation 30 dp above the reward icon.
            case R.id.reward_seeds_icon:
                rewardSeedPopup.showPopupAtLocation(rewardSeedIcon, 0, -TrusperUtils.dip2px(getContext(), 30f));
                break;
            // Shows the coin explanation bubble once, with auto fold delay 5, or hides it when it
            // is already shown.
            case R.id.seed_value:
                if (floatSeedView != null) {
                    floatSeedView.setText("Reward yourself! Use coins toward purchases.");
                    floatSeedView.setShowOnce(true);
                    floatSeedView.setAutoFoldDelay(5);
                    floatSeedView.toggleShow();
                }

                break;
            // Logs the selected subscription, then buys with the subscription amount instead of
            // the picker quantity.
            case R.id.subscribe_now_button:
                properties.put("Amount", String.valueOf(subscribeLayout.getSelectedAmount()));
                properties.put("Interval", subscribeLayout.getSelectedInterval());
                properties.put("Subscription Type", subscribeLayout.getSelectedType());
                GlobalAnalytics.getInstance().log("SUBSCRIBE_NOW_CLICKED", properties);
                buyNow(true);
                break;
            default:
                break;
        }
    }

    /**
     * On every return to the screen the seed bubble folds after 5000 ms, when it allows auto fold.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (floatSeedView != null) {
            if (this.floatSeedView.canAutoFold()) {
                this.floatSeedView.autoFold(5000L);
            }
        }
    }

    /**
     * Opens a chat with the shop owner as type s, titled with the shop name and carrying the
     * product as an attachment. Nothing happens when the product has no shop.
     */
    private void goChannelChatActivity() {
        Shop shop = product.getShop();
        if (shop != null) {
            Intent intent = new Intent(getContext(), ChannelChatActivity.class);
            intent.putExtra(Constants.INTENT_TITLE_TEXT, shop.getName());
            intent.putExtra(Constants.INTENT_USER_ID, product.getOwnerExtUserId());
            intent.putExtra(Constants.TYPE, "s");
            intent.putExtra(Constants.INTENT_PRODUCT, generatedAttachedProduct());
            startActivity(intent);
        }
    }

    /**
     * Builds the product card sent with a chat. The image comes from the chosen Sku when it is a
     * valid URL; otherwise, or with no Sku chosen, the product image is used.
     */
    private Serializable generatedAttachedProduct() {
        ChannelItemData.ProductInChannel productInChannel = new ChannelItemData.ProductInChannel();
        productInChannel.productId = product.getId();
        productInChannel.productSkuId = choosenSku != null ? choosenSku.getSkuId() : "";
        productInChannel.unionId = promoterId;
        String img = choosenSku != null ? choosenSku.getImg() : "";
        if (!URLUtil.isValidUrl(img)) {
            img = product.getImg();
        }
        productInChannel.productImageUrl = img;
        productInChannel.productName = product.getName();
        return productInChannel;
    }

    /**
     * Returns true once a request is sent: the selection must pass isProductCanBuy, the quantity
     * must be positive and a Sku must be chosen. An unready selection shows the please choose
     * dialog, while a ready one with no Sku or a zero quantity returns false without a message.
     * With showToast false no callback is passed to the cart service.
     */
    private boolean addToCart(final boolean showToast) {
        boolean canBuy = isProductCanBuy(null);
        if (canBuy) {
            int count = Integer.valueOf(numberText.getText().toString());
            if (count > 0 && choosenSku != null) {
                TrusperUtils.showEmptyProgress(this);
                BasicHttpResponseHandler callback = !showToast ? null : new BasicHttpResponseHandler(handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (showToast) {
                            TrusperUtils.dismissProgress();
                        }
                        // The badge shows the sum of item amounts over every cart group; groups
                        // holding amounts 2 and then 1 and 3 give 6. After that the cart button is
                        // clicked, which opens the cart screen.
                        if (data instanceof CartObject) {
                            List<CartData> list = ((CartObject) data).getList();
                            int count = 0;
                            for (CartData cartData : list) {
                                List<CartItem> cartItemList = cartData.getCartItems();
                                for (CartItem cartItem : cartItemList) {
                                    count += cartItem.getAmount();
                                }
                            }
                            final int finalCount = count;
                            Runnable todo = new Runnable() {
                                @Override
                                public void run() {
                                    if (finalCount >= 1) {
                                        badgeView.setText(String.valueOf(finalCount));
                                        badgeView.setVisibility(View.VISIBLE);
                                    } else {
                                        badgeView.setVisibility(View.GONE);
                                    }
                                    if (showToast) {
                                        comment_title_right.callOnClick();
                                    }

                                }
                            };
                            runOnUiThread(todo);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        if (showToast) {
                            TrusperUtils.dismissProgress();
                        }

                        // Errors are shown only while the screen is still open.
                        MarketPlaceHttpResponseResult marketResult = new MarketPlaceHttpResponseResult(result);
                        if (!isFinishing()) {
                            showErrorLog(marketResult.getErrorCode());
                        }
                    }
                };
                cartService.addToCart(choosenSku.getId(), count, promoterId, tipAuthorId, callback);
                return true;
            }
        } else {
            showTipsDialog(getString(R.string.please_choose));
        }
        return false;
    }

    /**
     * Error code 404 and 14004 each get their own dialog text; any other code gets a general
     * try-again message.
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

    private void buyNow() {
        buyNow(false);
    }

    /**
     * Gift card purchases first need a recipient email that passes checkEmail. The request carries
     * the Sku, amount, optional union and tip author ids, the subscription interval and type, and
     * for gift cards a JSON extra with the email and message. Success opens checkout with the
     * returned cart and the same context.
     */
    private void buyNow(final boolean isSubscribe) {
        if (giftCartPage) {
            if (this.recipientEmail.getText() == null || TextUtils.isEmpty(this.recipientEmail.getText().toString())) {
                ToastUtil.tip(getContext(), "Please enter email.");
                return;
            }
            if (!TrusperUtils.checkEmail(this.recipientEmail.getText().toString())) {
                ToastUtil.tip(getContext(), "Please input a invalid email.");
                return;
            }
        }
        boolean canBuy = isProductCanBuy(null);
        if (canBuy) {
            final Map<String, String> properties = new HashMap<>();
            int count = Integer.valueOf(numberText.getText().toString());
            // A subscription buys the selected subscription amount instead of the picker quantity,
            // and adds the interval and type.
            if (isSubscribe) {
                count = subscribeLayout.getSelectedAmount();
                properties.put("interval", subscribeLayout.getSelectedInterval());
                properties.put("subscriptionType", subscribeLayout.getSelectedType());
            }
            final int buyAmount = count;
            if (!TextUtils.isEmpty(tipAuthorId)) {
                properties.put("tipAuthorId", tipAuthorId);
            }
            if (buyAmount > 0 && choosenSku != null) {
                TrusperUtils.showEmptyProgress(getContext());
                final String skuId = choosenSku.getId();
                properties.put("skuId", skuId);
                properties.put("amount", String.valueOf(buyAmount));
                if (!TextUtils.isEmpty(promoterId)) {
                    properties.put("unionId", promoterId);
                }
                // Recipient email and message travel together as one JSON string under extra; a
                // JSON error is printed and the purchase goes on without the extra.
                if (giftCartPage) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("gcRecipientEmail", recipientEmail.getText().toString());
                        object.put("gcMessage", yourMessage.getText().toString());
                        properties.put("extra", object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cartService.buyNow(properties, new BasicHttpResponseHandler(handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                        if (data instanceof CartObject) {
                            Map properties = new HashMap<String, Object>();
                            properties.put("From", "Buy Now");
                            if (isSubscribe) {
                                properties.put("From", "Subscribe Now");
                            }
                            // The PROCEED_TO_CHECKOUT source is Subscribe Now for subscriptions
                            // and Buy Now otherwise.
                            properties.put("Product IDs", new String[]{choosenSku.getProductId()});
                            GlobalAnalytics.getInstance().log("PROCEED_TO_CHECKOUT", properties);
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
                            if (giftCartPage) {
                                intent.putExtra("recipientEmail", recipientEmail.getText().toString());
                                intent.putExtra("yourMessage", yourMessage.getText().toString());
                            }
                            if(isSubscribe) {
                                intent.putExtra("interval", subscribeLayout.getSelectedInterval());
                                intent.putExtra("subscriptionType", subscribeLayout.getSelectedType());
                            }
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result) {
                        TrusperUtils.dismissProgress();
                        MarketPlaceHttpResponseResult marketResult = new MarketPlaceHttpResponseResult(result);
                        if (!isFinishing()) {
                            showErrorLog(marketResult.getErrorCode());
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null without showing anything while the activity is finishing. Otherwise it returns
     * the shown dialog, which closes on its only button.
     */
    private Dialog showTipsDialog(String tips){
        if (isFinishing()) {
            return null;
        }
        final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
        dlg.setDisplayTitle(false);
        dlg.setContent(tips);
        dlg.setDialogMode(1);
        dlg.setBtnOKText(getString(R.string.close));
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int type) {
                dlg.dismiss();
            }
        });
        dlg.show();
        return dlg;
    }

    /**
     * Shows a dialog without buttons that closes on a tap on its text or after 1200 ms, whichever
     * comes first. Nothing is shown while the activity is finishing.
     */
    private void showAutoDismissDialog(String tips) {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_no_button, null);
        TextView contentTV = view.findViewById(R.id.content);
        contentTV.setText(tips);
        dialog.setContentView(view);
        dialog.show();
        contentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 1200);
    }

    /**
     * The wishlist lives in the cart screen; toWishList asks that screen to open on it.
     */
    private void goToWishList() {
        Intent intent = new Intent(getContext(), ShoppingCartActivity.class);
        intent.putExtra("from", "Product Detail");
        intent.putExtra(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
        intent.putExtra("toWishList", true);
        startActivity(intent);
    }

    /**
     * Needs a ready selection with a chosen Sku. A product already in the wishlist opens the
     * wishlist instead of sending a request. Success marks the heart and shows the popup under the
     * title bar, which closes itself after 5 s. The analytics event is logged when the request is
     * sent, before any response.
     */
    private void addToWishlist() {
        boolean isProductReady = isProductReady(null);
        if (isProductReady && choosenSku != null) {
            if (product != null && product.isInWishList()) {
                goToWishList();
                return;
            }
            swipeRefreshLayout.setRefreshing(true);
            WishlistService.getInstance().addToWishlist(choosenSku.getId(), promoterId, new BasicHttpResponseHandler(handler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {


                    setWishListButtonState(true);
                    popupWishList.showDialog(findViewById(R.id.title_bar));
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
                public void onFinish(HttpResponseResult result, Object data) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            });
            Map<String, String> properties = new HashMap<>();
            properties.put("Product ID", productId);
            properties.put("Store ID", shopId);
            properties.put("SKU ID", choosenSku.getId());
            properties.put("Promoter ID", promoterId);
            GlobalAnalytics.getInstance().log("CLICK_ADD_TO_WISH_LIST", properties);
        }
    }

    /**
     * A selected heart is disabled so it cannot be added twice; the wishlist layout stays
     * clickable and then opens the wishlist. The state is copied into product so addToWishlist can
     * check it.
     */
    private void setWishListButtonState(boolean selected) {
        if (selected) {
            saveForLaterLabel.setText(R.string.saved_for_later);
            wishlistView.setImageResource(R.drawable.like_collection_selected);
            wishlistView.setEnabled(false);
        } else {
            saveForLaterLabel.setText(R.string.save_this_product_for_later);
            wishlistView.setImageResource(R.drawable.like_collection_unselected);
            wishlistView.setEnabled(true);
        }
        if (product != null) {
            product.setInWishList(selected);
        }
    }

    /**
     * Updates the badge when the service returns an Integer count: 1 or more shows it, 0 hides it.
     * Other results leave the badge as it is.
     */
    private void getCartCount() {
        cartService.getCartCount(new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data != null) {
                    if (data instanceof Integer) {
                        final int finalCount = (int) data;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (finalCount >= 1) {
                                    badgeView.setText(String.valueOf(finalCount));
                                    badgeView.setVisibility(View.VISIBLE);
                                } else {
                                    badgeView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Refreshes the cart badge each time the screen starts, for example after coming back from the
     * cart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getCartCount();
    }

    /**
     * Both receivers registered in onCreate are removed before the base class is torn down.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(wishListStateReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.floatSeedChangeReceiver);

        super.onDestroy();
    }

    /**
     * Request 1 is the write-review screen: on OK it shows an alert, raises a review count of 0 to
     * 1 and reloads. Request 1000 is the review list: it copies back the reviewable flag when the
     * product was reviewable, and a positive score or comment count updates the stars and reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                TrusperUtils.showAlertDialog("Review submitted", getContext());
                if (product.getReviewsCount() <= 0) {
                    product.setReviewsCount(1);
                }
                getProductDetails();
            } else if (requestCode == 1000) {
                if (product != null) {
                    if (product.isReviewable()) {
                        boolean reviewable = data.getBooleanExtra("reviewable", true);
                        product.setReviewable(reviewable);
                    }
                }
                float productScore = data.getFloatExtra("score", -1);
                int spaceNum = data.getIntExtra("comments", -1);
                if (productScore > 0 || spaceNum > 0) {
                    ratingLabel.setText(String.format("(%s)", TrusperUtils.numConvert(product.getReviewsCount())));
                    reviewsLabel.setVisibility(View.GONE);
                    productRatingBar.setRating(productScore);
                    productRatingBar.setVisibility(View.VISIBLE);
                    getProductDetails();
                }
            }

        }
    }

    /**
     * Page 0 sends no page parameter, and its response clears the list first and restores the
     * saved scroll position. Each success raises page, and a page shorter than PAGE_SIZE sets
     * isEnd. The empty message changes only while the products tab is checked, so a late response
     * does not replace the tips message.
     */
    private void getRelatedProductList() {
        swipeRefreshLayout.setRefreshing(true);
        isEnd = false;
        Map<String, String> payload = new HashMap<>();
        if (this.page != 0) {
            payload.put("page", page + "");
        }
        payload.put("size", "10");
        service.getProductRelatedList(productId, payload,
                new BasicHttpResponseHandler(handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof ArrayList) {
                            List<Product> productsList = (List<Product>) data;
                            if (page == 0) {
                                OldProductDetailsActivity.this.products.clear();
                                scrollToRelated();
                            }
                            OldProductDetailsActivity.this.products.addAll(productsList);
                            productAdapter.notifyDataSetChanged();
                            page++;
                            if (productsList.size() < PAGE_SIZE) {
                                isEnd = true;
                            }
                        }
                        if (rbProducts.isChecked()) {
                            if (!products.isEmpty()) {
                                noRelatedResultsView.setVisibility(View.GONE);
                            } else {
                                noRelatedResultsView.setText(R.string.there_is_no_other_related_products);
                                noRelatedResultsView.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Loads the next page for whichever tab is checked; with neither checked, nothing is
     * requested.
     */
    private void getRelatedValue() {
        if (rbProducts.isChecked()) {
            getRelatedProductList();
        } else if (rbTips.isChecked()) {
            getTipValue();
        }
    }

    /**
     * Only the first informational tip is used: author name, title and avatar, and the first media
     * item as a single model. An empty list, another result type or a failure hides the tip area.
     */
    private void getInformationalTips() {
        TipsService.getInstance().getInformationalTip(productId, new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<MessageData> list = (List<MessageData>) data;
                    if (list != null && list.size() > 0) {
                        imformationalTipLayout.setVisibility(View.VISIBLE);
                        MessageData tip = list.get(0);
                        informationTipId = tip.getMessageID();
                        UserData userData = tip.getUserData();
                        tipUserName.setText(userData.getFullName());
                        tipTitle.setText(tip.getTitle());
                        TaImageLoader.load(getContext(), userData.getMediaIdentifier().getMainURL(), tipUserHeader);
                        if (tip.getMediaIdentifierList() != null && tip.getMediaIdentifierList().size() > 0) {
                            verticalTipModels.clear();
                            VerticalTipModel model = new VerticalTipModel();
                            MediaIdentifier mi = tip.getMediaIdentifierList().get(0);
                            model.setPageType(VerticalTipModel.getTypeByMediaIdentifier(mi));
                            model.setMediaIdentifier(mi);
                            verticalTipModels.add(model);
                        }
                        superVerticalTipAdapter.notifyDataSetChanged();
                    } else {
                        imformationalTipLayout.setVisibility(View.GONE);
                    }
                } else {
                    imformationalTipLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result) {
                imformationalTipLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Waits 200 ms after the first page arrives before restoring the grid position saved on the
     * tab change, then drops it.
     */
    private void scrollToRelated() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (layoutManager != null && scrollState != null) {
                    layoutManager.onRestoreInstanceState(scrollState);
                }
                scrollState = null;
            }
        }, 200);
    }

    /**
     * Tips page by sort key: later pages send the last tip's sort key with the same rs, and a
     * first page draws a new rs. n is PAGE_SIZE, and alt and k are fixed values.
     */
    private void getTipValue() {
        Map<String, String> params = new HashMap<>();
        params.put("n", String.valueOf(PAGE_SIZE));
        params.put("alt", "json");
        params.put("k", "rp");
        if (!isHeader && tips.size() > 0) {
            params.put("a", tips.get(tips.size() - 1).getSortKey());
        } else {
            rs = Math.abs(new Random().nextInt());
        }
        params.put("rs", String.valueOf(rs));
        TipsService.getInstance().getTipListAboutProduct(productId, params, new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<MessageData> list = (List<MessageData>) data;
                    if (isHeader) {
                        tips.clear();
                        isHeader = false;
                        scrollToRelated();
                    }
                    tips.addAll(list);
                    if (list.size() < PAGE_SIZE) {
                        isEnd = true;
                    } else {
                        isEnd = false;
                    }
                    if (rbTips.isChecked()) {
                        if (!tips.isEmpty()) {
                            noRelatedResultsView.setVisibility(View.GONE);
                        } else {
                            noRelatedResultsView.setText(R.string.there_is_no_other_tips_contains_this_product);
                            noRelatedResultsView.setVisibility(View.VISIBLE);
                        }
                    }
                    tipAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Both overrides return the activity itself, so code that needs either a Context or an
     * Activity from the base class gets this screen.
     */
    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Falls back to the detached header view when the activity content has no view with the id.
     * That is how views in the header resolve before the header is attached to the list.
     */
    @Override
    public View findViewById(int id) {
        View result = super.findViewById(id);
        if (result == null && headerView != null) {
            result = headerView.findViewById(id);
        }
        return result;
    }

    /**
     * In pick mode the result carries the intent's product id and the picked state, read from the
     * Boolean tag on the title text; any other tag counts as not picked.
     */
    @Override
    public void finish() {
        if (getIntent().getBooleanExtra("pickMode", false)) {
            Intent intent = new Intent();
            intent.putExtra(Constants.INTENT_PRODUCT_ID, getIntent().getStringExtra(Constants.INTENT_PRODUCT_ID));
            intent.putExtra("isPicked",
                    comment_title_text.getTag() instanceof Boolean ? (Boolean) comment_title_text.getTag() : false);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

}
