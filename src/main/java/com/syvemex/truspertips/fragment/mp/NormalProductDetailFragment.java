/*
 * Shows one marketplace product in a scrolling page: a header with media, price, stock, SKU
 * pickers, description tabs, seller labels and gift fields, and below it a two-tab list of related
 * products or related tips loaded page by page. The product comes either preloaded from the
 * fragment arguments or from getProductDetails, and initProduct renders it. The header, the bottom
 * buy bar and the click handlers all share the same state: product, choosenSku, maxValue and the
 * picker rows in buyLayout. A spec change goes from the wheel popup to refreshProduct, which
 * matches a SKU, and then to refreshSku, which redraws prices, stock and buttons. The buttons lead
 * to cart, buy-now, subscribe, wishlist, regift, chat and review screens. initView must have
 * looked up the views before initData and setEvent use them.
 */
package com.syvemex.truspertips.fragment.mp;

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
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ReserveProductPopupActivity;
import com.syvemex.truspertips.activity.WaitListPopupActivity;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.login.LoginPopupActivity;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.activity.mp.CustomerReviewsActivity;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.activity.mp.ProductDescriptionActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsTextActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.mp.ShoppingCartActivity;
import com.syvemex.truspertips.activity.mp.ViewYourReviewActivity;
import com.syvemex.truspertips.activity.profile.ChannelChatActivity;
import com.syvemex.truspertips.activity.share.ProductShareActivity;
import com.syvemex.truspertips.adpater.NumberListAdapter;
import com.syvemex.truspertips.adpater.marketplace.ProductAdapter;
import com.syvemex.truspertips.adpater.tip.SuperVerticalTipAdapter;
import com.syvemex.truspertips.adpater.tip.TipsRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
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
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.model.VerticalTipModel;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.CustomerSupportDetails;
import com.syvemex.truspertips.model.marketplace.EffectiveDiscount;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ProductAssetVO;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.SkuMapping;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.receiver.FloatSeedChangeReceiver;
import com.syvemex.truspertips.receiver.WishListStateReceiver;
import com.syvemex.truspertips.storage.TaUserPreference;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as its own click listener. Every view registered in setEvent reaches onClick, which
 * branches on the view id, so a new clickable view needs both a registration there and a case in
 * that switch.
 */
public class NormalProductDetailFragment extends BasicFragment implements OnClickListener {

	/**
	 * Page size sent with related product and tip requests. A response with fewer items than this
	 * marks the end of the list, and scroll paging then stops.
	 */
	public static final int PAGE_SIZE = 10;
	/**
	 * Line limit for the ingredients preview. Text at or above this line count makes the
	 * ingredients view clickable, shows its arrow, and opens the full text in a separate screen.
	 */
	public static final int MAX_LINES = 9;
	private String refKey = "tipList";
	/**
	 * Sent with detail, cart, buy-now, wishlist and analytics calls. It is read only from the host
	 * activity's intent.
	 */
	private String promoterId;
	/**
	 * Filled from the product's shop in initProduct. It is used to open the shop profile and for
	 * analytics, so it is null until a product has been rendered.
	 */
	private String shopId;
	private String productId;
	/**
	 * SKU id requested through the intent. When it is set, initProduct preselects the SKU with
	 * that id instead of running the automatic choice.
	 */
	private String skuId;
	private ImageView saveProduct;
	private ProductService service;
	private ImageView shareProduct;
	private ImageView shoppingCart;
	/**
	 * Random seed sent as "rs" with tip requests. A new value is drawn only for a first page;
	 * later pages reuse it together with the last tip's sort key.
	 */
	private int rs;
	/**
	 * Receives wishlist changes broadcast for any product and reacts only when the list contains
	 * this productId. It is registered in onViewCreated and unregistered in onDestroy.
	 */
	private WishListStateReceiver wishListStateReceiver;

	private AssetMediaViewPagerLayout assetMediaViewPagerLayout;

	private EditText recipientEmail, senderName, yourMessage;
	private View bottomBuyLayout, subscribeNowLayout, subscribeNowButton;
	private View reserverNowButton;
	private View waitListLayout;
	private View preOrderLayout;
	private TextView addToCartView;
	private TextView buyNowView;
	private TextView canNotBuyReasonView;
	private View notifyMeButton;
	private View wishlistLayout;
	private ImageView wishlistView;
	private TextView reviewsLabel;
	private TextView ratingLabel;
	private TextView noRelatedResultsView;
	private TextView productNameView;
	private TextView productDes;
	private RatingBar productRatingBar;
	private View ratingLayout;
	private View recipientNameLayout;
	private View descrptionLayout;
	private View productDetailsView;
	private View readFullStory;
	private TextView stockStatus;
	private TextView shopNameView;
	private RecyclerView recyclerView;
	private View otherHideLayout,topRightLayout;
	private ProductSubscribeInfoLayout subscribeLayout;
	private View benefitsParent;
	private TextView benefits;
	private View benefitsArrow;
	private TextView productDetails;
	private View ingredientsView;
	private TextView tipUserName;
	private TextView tipTitle;
	private ImageView tipUserHeader;
	private View howToUseView;
	private TextView ingredients;
	private TextView effectiveDiscountBannerView;
	private TextView egiftPriceDiscountView;
	private View egiftPriceLayout;
	private TextView egiftPriceView;
	private TextView egiftRetailPriceView;

	private TextView    detailLayout;
	private TextView    ingredientsLayout;
	private TextView    howUseText;
	private LinearLayout moreContentLayout;
	private TextView moreContentText;

	private Product product;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Index of the next related-product page. A value of 0 means the first page, which is
	 * requested without a "page" parameter; each successful response increments it.
	 */
	private int page;
	/**
	 * True while the next tip request is a first page. The first tip response clears the list and
	 * resets this flag, and a tab switch or pull-to-refresh sets it again.
	 */
	private boolean isHeader = true;
	private int loadmorePageCount = 0;
	/**
	 * Passed to every response handler and used for delayed work on the UI thread: restoring the
	 * scroll position, rechecking the ingredient line count, and auto-dismissing popups.
	 */
	private MyHandler handler = new MyHandler(getActivity());
	private ArrayList<MessageData> tips;
	private List<Product> products;
	private ProductAdapter productAdapter;
	/**
	 * Set when a page comes back shorter than PAGE_SIZE. It blocks the scroll listener from
	 * requesting more; a related-product request resets it before sending, and tip responses set
	 * it either way.
	 */
	private boolean isEnd = false;
	private BadgeView badgeView;
	private TextView shopLabel;
	private View pickNumber;
	private int minSpend = 25;
	private CartService cartService;
	private GridLayoutManager layoutManager;
	/**
	 * Layout state saved when the tab changes. scrollToRelated restores it once, after the first
	 * page of the new tab has arrived, and then clears it.
	 */
	private Parcelable scrollState;
	private TipsRecyclerAdapter tipAdapter;
	private AskQuestionPopupWindow askQuestionPopupWindow;
	private TextView sellerLabel;
	private TextView fullFilledView;
	private TextView soldView;
	private List<VerticalTipModel> verticalTipModels = new ArrayList<>();
	private View soldFullfilledLayout;
	private RadioGroup radioGroup;
	private RadioButton rbProducts;
	private RadioButton rbTips;
	/**
	 * Set in initProduct when the product is on pre-order or out of stock and not purchasable.
	 * Once set, refreshSku skips its per-SKU "can't buy" handling. No code here resets it.
	 */
	private boolean isNotAvailablePrefered = false;
	private TextView commentTitleText;
	private TextView shippingHandlingView;
	private View shareView;
	private Intent intentData;

	private TextView saveForLaterLabel;
	private TextView productPriceLabel;
	private TextView productMarketPriceLabel;
	private TextView productStatusView;
	private View tipsLayout;
	private View priceLayout;
	private RecyclerView tipsRecyclerView;
	private View productLayoutView,seeOriginalProductButton;
	private View allDetailsLayout;
	private View howToUseLayout;
	private View descriptionHowToUseView;
	private View descriptionArrow;
	private View howToUseArrow;
	private View choiceTextTpyeLayout;
	private TextView howToUse;
	private LinearLayout featureLayout;
	private View featureDetailView;
	private View ingredientsArrow;
	private View allDescriptionArrow;
	private LinearLayout sampleLabel;
	private LinearLayout promotionalImagesLayout;

	/**
	 * The three flags record which description sections exist: details, the size/weight/origin
	 * block stored under how-to-use, and ingredients. They drive the tab bar and the tab click
	 * cases.
	 */
	private boolean isHasDetail;
	private boolean isHasIngredient;
	private boolean isHasHowToUse;
	/**
	 * Count of description sections found by initProduct. Fewer than 2 hides the tab bar.
	 * getProductDetails resets it before reloading because initProduct only increments it.
	 */
	private int typeNum = 0;

	private View underlineProduct;
	private View underlineTip;
	private View rewardSeedsLayout,rewardSeedsLayout2,seedValueLayout;
	private TextView rewardSeedsView;
	private TextView rewardSeedsView2;
	private TextView seedValueView;
	private View rewardSeedIcon;
	private RewardSeedPopup rewardSeedPopup;
	/**
	 * Lower bound for the quantity picker. It is raised to 1 on first use when it is zero or less.
	 */
	private int minValue;
	/**
	 * Upper bound for the quantity picker and the input to updateStock. It is taken from the
	 * product amount first, then from the chosen SKU's amount whenever a SKU is applied.
	 */
	private int maxValue;
	private PopupWishList popupWishList;
	private CustomFreeShippingView freeShippingLayout;
	/**
	 * Copied from ProductDetailsActivity. When true, initProduct hides the top-right, seed,
	 * shipping and other sections, and getRelatedValue loads nothing.
	 */
	private boolean shouldHideSome;

	private View parentView;
	private View topLine;
	private View bottomLine;
	private String giftCardProductId;
	private View giftCardLayout;

	/**
	 * Message id of the first informational tip. Clicks on the tip views open it only when it is
	 * greater than 0.
	 */
	private long informationTipId;

	private View imformationalTipLayout;

	private RecyclerView informationalRecycler;

	private FloatSeedView floatSeedView;

	/**
	 * Gift card and gift pack products set isEmailDelivery. Only gift packs get the sender name
	 * field, the eGift price block and the regift path.
	 */
	private boolean isGiftCard;

	/**
	 * Regift mode from the intent. onViewCreated forces it off when no code came with it, so
	 * buyNow can rely on code being non-empty when regifting.
	 */
	private boolean regift;

	private String code;

	private boolean isGiftPack;

	private SuperVerticalTipAdapter superVerticalTipAdapter;

	/**
	 * Set by pull-to-refresh. It stops initProduct from overwriting the gift message the user may
	 * have typed and from disabling the buy button again on reload.
	 */
	private boolean alreadyRefreshed;

	private TextView numberText;

	/**
	 * The SKU that add-to-cart, buy-now, wishlist and share act on. isProductReady sets it to null
	 * whenever a visible spec picker has no value.
	 */
	private Sku choosenSku;

	/**
	 * Holds one inflated picker row per SkuMapping. Each row is tagged with its SkuMapping, and
	 * its number_text child is tagged with the String[] of values the wheel may offer.
	 */
	private LinearLayout buyLayout;

	private WheelVerticalBottomPopupWindow wheelVerticalPopup;

	/**
	 * True for gift cards and gift packs. Purchases then need a recipient email, add-to-cart is
	 * hidden, and updateBuyByEmailButton takes part in enabling the buy button.
	 */
	private boolean isEmailDelivery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept in parentView because findViewById in this class searches it before the
		// separately inflated header.
		return parentView = inflater.inflate(R.layout.activity_product_details1, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The intent is kept so that initData and refreshSku can read extras later. refreshSku
		// removes "subscribeId" after applying it, so that preselection happens once.
		Intent intent = intentData = getActivity().getIntent();
		productId = intent.getStringExtra(Constants.INTENT_PRODUCT_ID);
		giftCardProductId = AppConfigHelper.getMuselyGiftCardId();
		tipAuthorId = intent.getStringExtra(Constants.INTENT_TIP_AUTHOR_ID);

		regift = intent.getBooleanExtra("regift", false);
		code = intent.getStringExtra("code");
		if (regift && TextUtils.isEmpty(code)) {
			regift = false;
		}

		service = ProductService.getInstance();
		cartService = CartService.getInstance();

		// Broadcasts may carry several product ids, so the button state changes only when this
		// page's productId is among them.
		wishListStateReceiver = new WishListStateReceiver() {
			@Override
			public void updateWishListState(List<String> productIds, boolean productInWishList) {
				if (productIds.contains(productId)) {
					setWishListButtonState(productInWishList);
				}
			}
		};
		// The global receiver and the local float-seed receiver are both undone in onDestroy.
		// Without that, the activity would leak them after this fragment is gone.
		getActivity().registerReceiver(wishListStateReceiver, new IntentFilter("updateWishListState"));
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(floatSeedChangeReceiver, new IntentFilter("FLOAT_SEED_CHANGE"));
		initViewEvent();
	}

	/**
	 * The bundle may carry a preloaded Product under Constants.INTENT_PRODUCT. initData renders it
	 * at once instead of waiting for a network load.
	 */
	public static NormalProductDetailFragment newInstance(Bundle bundle) {
		NormalProductDetailFragment fragment = new NormalProductDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void initView() {
        // The header is inflated on its own and attached to both list adapters, so header views
        // are found through headerView, while the bottom bar and title bar come from parentView.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.activity_product_details_header, null);
		productLayoutView = headerView.findViewById(R.id.product_layout_view);
		swipeRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_layout);
		recyclerView = (RecyclerView) parentView.findViewById(R.id.product_list);
		subscribeNowLayout = parentView.findViewById(R.id.subscribe_now_layout);
		subscribeNowButton = parentView.findViewById(R.id.subscribe_now_button);
		bottomBuyLayout = parentView.findViewById(R.id.bottom_buy_layout);
		reserverNowButton = parentView.findViewById(R.id.reserve_now);
		waitListLayout = parentView.findViewById(R.id.wait_list_layout);
		notifyMeButton = parentView.findViewById(R.id.notify_me);
		preOrderLayout = parentView.findViewById(R.id.pre_order_layout);
		addToCartView = (TextView) parentView.findViewById(R.id.add_to_cart);
		buyNowView = (TextView) parentView.findViewById(R.id.buy_now);
		canNotBuyReasonView = (TextView) parentView.findViewById(R.id.can_not_buy_reason);
		saveProduct = (ImageView) parentView.findViewById(R.id.save_product);
		shareProduct = (ImageView) parentView.findViewById(R.id.share_product);
		shoppingCart = (ImageView) parentView.findViewById(R.id.shopping_cart);
		backButton = parentView.findViewById(R.id.back_button);
		commentTitleText = (TextView) parentView.findViewById(R.id.comment_title);
		giftCardLayout = headerView.findViewById(R.id.gift_card_layout);
		recipientEmail = (EditText) headerView.findViewById(R.id.recipient_email);
		senderName = (EditText) headerView.findViewById(R.id.recipient_name);
		recipientNameLayout = headerView.findViewById(R.id.recipient_name_layout);
		yourMessage = (EditText) headerView.findViewById(R.id.your_message);
		// Emoji are filtered out of the gift message, which is later sent as the eGift message
		// text.
		yourMessage.setFilters(new InputFilter[]{new EmojiFilter()});
		pickNumber = headerView.findViewById(R.id.number_picker);
		// The quantity picker starts hidden with "0". initProduct and refreshSku later set the
		// quantity to "1" once a product or SKU is applied.
		pickNumber.setVisibility(View.GONE);
		numberText = (TextView) pickNumber.findViewById(R.id.number_text);
		numberText.setText("0");
		sampleLabel = (LinearLayout) headerView.findViewById(R.id.try_samples_first_layout);
		productNameView = (TextView) headerView.findViewById(R.id.product_name);
		shopNameView = (TextView) headerView.findViewById(R.id.shop_name);
		ratingLabel = (TextView) headerView.findViewById(R.id.rating_label);
		ratingLabel.getPaint().setUnderlineText(true);
		reviewsLabel = (TextView) headerView.findViewById(R.id.reviews_label);
		reviewsLabel.getPaint().setAntiAlias(true);
		reviewsLabel.setVisibility(View.GONE);
		productPriceLabel = (TextView) headerView.findViewById(R.id.product_price_label);
		productMarketPriceLabel = (TextView) headerView.findViewById(R.id.product_market_price_label);
		productMarketPriceLabel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		productMarketPriceLabel.setVisibility(View.GONE);
		shippingHandlingView = (TextView) headerView.findViewById(R.id.shipping_handling);
		subscribeLayout = (ProductSubscribeInfoLayout) headerView.findViewById(R.id.subscribe_layout);
		rewardSeedsLayout = headerView.findViewById(R.id.reward_seeds_layout);
		rewardSeedsView = (TextView) headerView.findViewById(R.id.reward_seeds);
		rewardSeedIcon = headerView.findViewById(R.id.reward_seeds_icon);
		rewardSeedPopup = new RewardSeedPopup(getContext());
		rewardSeedsLayout2 = headerView.findViewById(R.id.reward_seeds_layout2);
		rewardSeedsView2 = (TextView) headerView.findViewById(R.id.reward_seeds2);
		seedValueLayout = headerView.findViewById(R.id.seed_value_layout);
		seedValueView = (TextView) headerView.findViewById(R.id.seed_value);
		seedValueView.getPaint().setUnderlineText(true);
		shopLabel = (TextView) headerView.findViewById(R.id.shop_label);
		sellerLabel = (TextView) headerView.findViewById(R.id.seller_label);
		wishlistView = (ImageView) headerView.findViewById(R.id.wishlist);
		shareView = headerView.findViewById(R.id.share_product);
		wishlistLayout = headerView.findViewById(R.id.wishlist_layout);
		saveForLaterLabel = (TextView) headerView.findViewById(R.id.save_for_later_label);
		productDes = (TextView) headerView.findViewById(R.id.product_des);
		productRatingBar = (RatingBar) headerView.findViewById(R.id.rating_star);
		ratingLayout = headerView.findViewById(R.id.rating_layout);
		productDetailsView = headerView.findViewById(R.id.product_details_view);
		productDetails = (TextView) headerView.findViewById(R.id.product_details);
		ingredientsView = headerView.findViewById(R.id.ingredients_view);
		ingredientsArrow = headerView.findViewById(R.id.ingredients_arrow);
		ingredients = (TextView) headerView.findViewById(R.id.ingredients);
		howToUseView = headerView.findViewById(R.id.how_to_use_view);
		descriptionHowToUseView = headerView.findViewById(R.id.description_how_to_use);
		howToUseArrow = headerView.findViewById(R.id.how_to_use_arrow);
		howToUse = (TextView) headerView.findViewById(R.id.how_to_use);
		noRelatedResultsView = (TextView) headerView.findViewById(R.id.no_related_results);
		wheelVerticalPopup = new WheelVerticalBottomPopupWindow(getContext());
		buyLayout = (LinearLayout) headerView.findViewById(R.id.buy_product_layout);
		benefits = (TextView) headerView.findViewById(R.id.benefits);
		benefitsParent = headerView.findViewById(R.id.benefits_parent);
		benefitsArrow = headerView.findViewById(R.id.benefits_arrow);
		allDescriptionArrow = headerView.findViewById(R.id.all_description_arrow);
		moreContentLayout = (LinearLayout) headerView.findViewById(R.id.more_content_layout);
		moreContentText = (TextView) headerView.findViewById(R.id.more_content_text);
		// A small 8dp dot on the cart icon. getCartCount and addToCart set its count text and hide
		// it when the cart is empty.
		badgeView = new BadgeView(getActivity());
		badgeView.setTargetView(shoppingCart);
		badgeView.setBadgeGravity(Gravity.TOP|Gravity.RIGHT);
		badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setHideOnNull(true);
		int diameter = TrusperUtils.dip2px(getContext(), 8f);
		badgeView.setWidth(diameter);
		badgeView.setHeight(diameter);
		badgeView.setPadding(0, 0, 0, 0);
		badgeView.setBadgeMargin(0, 0, 0, 0);
		soldFullfilledLayout = headerView.findViewById(R.id.sold_fullfilled_layout);
		soldView = (TextView) headerView.findViewById(R.id.sold_label);
		fullFilledView = (TextView) headerView.findViewById(R.id.fulfilled_label);

		radioGroup = (RadioGroup) headerView.findViewById(R.id.radioGroup);
		rbProducts = (RadioButton) headerView.findViewById(R.id.rb_products);
		rbTips = (RadioButton) headerView.findViewById(R.id.rb_tips);
		underlineProduct = headerView.findViewById(R.id.under_line_product);
		underlineTip = headerView.findViewById(R.id.under_line_tip);
		productStatusView = (TextView) headerView.findViewById(R.id.product_status);
		tipsLayout = headerView.findViewById(R.id.tips_layout);
		tipsLayout.setVisibility(View.GONE);
		tipsRecyclerView = (RecyclerView) headerView.findViewById(R.id.tips_recyclerview);
		tipsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false));
		descrptionLayout = headerView.findViewById(R.id.descrptionLayout);
		featureDetailView = headerView.findViewById(R.id.featureDetailView);
		descriptionArrow = headerView.findViewById(R.id.description_arrow);
		featureLayout = (LinearLayout) headerView.findViewById(R.id.feature_layout);
		popupWishList = new PopupWishList(getContext());
		assetMediaViewPagerLayout = (AssetMediaViewPagerLayout) headerView.findViewById(R.id.asset_media_viewpager_layout);
		promotionalImagesLayout = (LinearLayout) headerView.findViewById(R.id.promotional_images_layout);
		freeShippingLayout = (CustomFreeShippingView) headerView.findViewById(R.id.layout_free_shipping);
		choiceTextTpyeLayout = headerView.findViewById(R.id.choice_text_type_layout);
		allDetailsLayout = headerView.findViewById(R.id.all_details_layout);
		howToUseLayout = headerView.findViewById(R.id.how_to_use_layout);
		howUseText = (TextView) headerView.findViewById(R.id.how_to_use_text);
		detailLayout = (TextView) headerView.findViewById(R.id.details_layout);
		ingredientsLayout = (TextView) headerView.findViewById(R.id.ingredients_layout);
		topLine = headerView.findViewById(R.id.top_line);
		bottomLine = headerView.findViewById(R.id.bottom_line);
		imformationalTipLayout = headerView.findViewById(R.id.informational_tip_layout);
		tipUserName = (TextView) headerView.findViewById(R.id.informational_tip_user_name);
		tipTitle = (TextView) headerView.findViewById(R.id.informational_tip_title);
		tipUserHeader = (ImageView) headerView.findViewById(R.id.informational_tip_user_header);
		informationalRecycler = (RecyclerView) headerView.findViewById(R.id.informational_recycler);
		// The adapter shares verticalTipModels with this fragment. getInformationalTips clears and
		// refills that list in place and then notifies the adapter.
		superVerticalTipAdapter = new SuperVerticalTipAdapter(getContext(),verticalTipModels);
		readFullStory = headerView.findViewById(R.id.read_full_story);
		stockStatus = (TextView) headerView.findViewById(R.id.stock_status);
		GridLayoutManager layoutManager1 = new GridLayoutManager(getContext(), 1);
		informationalRecycler.setLayoutManager(layoutManager1);
		informationalRecycler.setAdapter(superVerticalTipAdapter);
		askQuestionPopupWindow = new AskQuestionPopupWindow(getContext());
		// This lookup goes through the findViewById override, which tries parentView first and
		// then headerView.
		View newProductLayout = findViewById(R.id.newer_product_layout);
		newProductVH = new NewProductViewItemHolder(newProductLayout);
		// The floating coins view is attached to the activity window rather than to this layout.
		// It is shown by the seed_value click and by FLOAT_SEED_CHANGE broadcasts.
		floatSeedView = FloatSeedView.embedInWindow(getActivity(), null, null);
		floatSeedView.setAlpha(0.2f);
		otherHideLayout = headerView.findViewById(R.id.other_hide);
		topRightLayout = findViewById(R.id.right_layout);
		priceLayout = headerView.findViewById(R.id.price_layout);
		effectiveDiscountBannerView = (TextView) headerView.findViewById(R.id.effective_discount_banner);
		egiftPriceLayout = headerView.findViewById(R.id.egift_price_layout);
		egiftRetailPriceView = (TextView) headerView.findViewById(R.id.egift_retail_price);
		egiftRetailPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		egiftPriceView = (TextView) headerView.findViewById(R.id.egift_price);
		egiftPriceDiscountView = (TextView) headerView.findViewById(R.id.egift_price_discount);
		seeOriginalProductButton = parentView.findViewById(R.id.see_original_product);
	}

	@Override
	protected void initData() {
		Resources resources = getResources();
		// shouldHideSome has to be read here, before initProduct and getRelatedValue run below,
		// because both of them check it.
		if (getActivity() instanceof ProductDetailsActivity) {
			ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
			productDetailsActivity.bindPickProductView(commentTitleText);

			shouldHideSome = productDetailsActivity.isShouldHideSome();
		}

		// The drawable switches on the enabled state: coral when enabled, mid gray when disabled.
		// Buy-now starts disabled until isProductReady finds a stocked SKU.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, resources.getDrawable(R.drawable.round_3_coral_bg));
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, resources.getDrawable(R.drawable.round_mid_gray_bg));

		buyNowView.setBackgroundDrawable(stateListDrawable);
		buyNowView.setEnabled(false);

		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red), getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));
		products = new ArrayList<Product>();
		productAdapter = new ProductAdapter(getActivity(), products);
		layoutManager = new GridLayoutManager(getActivity(),2);
		// The same header view is added to both adapters. The tab switch swaps adapters, so the
		// header moves with whichever list is showing.
		productAdapter.addHeaderView(headerView);

		// The grid has 2 columns. The span lookup is built from the adapter so that it can size
		// header rows apart from product cells.
		layoutManager.setSpanSizeLookup(new CustomGridSpanSizeLookUp(productAdapter, layoutManager));
		productItemSpacing = TrusperUtils.dip2px(getActivity(),1.5f);
		tipItemSpacing = TrusperUtils.dip2px(getActivity(), 10);
		// The header row gets zero left and right insets, so only the product cells get the 1.5dp
		// spacing.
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
		tips = new ArrayList<MessageData>();
		tipAdapter = new TipsRecyclerAdapter(getContext(), tips);
		tipAdapter.addHeaderView(headerView);

		// The extras are read again here. An empty product id closes the host activity, although
		// the rest of this method still runs.
		productId = intentData.getStringExtra(Constants.INTENT_PRODUCT_ID);
		promoterId = intentData.getStringExtra(Constants.INTENT_PROMOTER_ID);
		skuId = intentData.getStringExtra(Constants.INTENT_SKU_ID);
		if (TextUtils.isEmpty(productId)) {
			finish();
		}

		swipeRefreshLayout.setProgressViewOffset(false, 0, TrusperUtils.dip2px(getContext(), 48));
		swipeRefreshLayout.setRefreshing(false);
		// When the arguments carry no Product, nothing in this method loads one. getProductDetails
		// runs only from pull-to-refresh and from review results.
		product = (Product) getArguments().getSerializable(Constants.INTENT_PRODUCT);								//如果产品页有预加载数据，自动设置并加载

		if (product != null) {
			if (product.getShop() != null) {
				shop = product.getShop();
			}
			getInformationalTips();
			initProduct(product);
		}
		// Loads the first page of whichever related tab is checked, unless shouldHideSome is set.
		getRelatedValue();
	}

	@Override
	protected void initViewEvent() {
		super.initViewEvent();
	}

	@Override
	protected void setEvent() {
		backButton.setOnClickListener(this);
		saveProduct.setOnClickListener(this);
		shareProduct.setOnClickListener(this);
		shoppingCart.setOnClickListener(this);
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
		rewardSeedsView2.setOnClickListener(this);
		seeOriginalProductButton.setOnClickListener(this);

		// The share action inside the media pager sends the same extras as the share_product
		// click, including the chosen SKU when there is one.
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

		// Writes the picked value into the tapped picker, narrows the other pickers to the values
		// still available, and then rematches the SKU. Example: choosing spec1=Red when the SKUs
		// are Red/S and Red/M gives spec2 the values [S, M]; a spec2 showing "L" is reset to "S".
		wheelVerticalPopup.setDoneListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wheelVerticalPopup.getParentView() instanceof TextView) {
					((TextView) wheelVerticalPopup.getParentView()).setText(wheelVerticalPopup.getCurrentItem());
					if (product != null) {
						Sku[] skus = product.getSkus();
						if (wheelVerticalPopup.getParentView().getParent() instanceof ViewGroup) {
						// The changed row is two levels above the tapped number text, and that
						// row's tag is its SkuMapping. The key and value are joined as "key=value"
						// to match against each SKU's valid spec string.
						SkuMapping selectedSkuMapping = ((SkuMapping) ((ViewGroup) wheelVerticalPopup.getParentView().getParent().getParent()).getTag());
							String selectedSpecKeyAndValue = selectedSkuMapping.getSpecKey() + "=" + wheelVerticalPopup.getCurrentItem();
							if (skus != null) {
								final List<String> spec1List = new ArrayList<>();
								final List<String> spec2List = new ArrayList<>();
								final List<String> spec3List = new ArrayList<>();
								final List<String> spec4List = new ArrayList<>();
								final List<String> spec5List = new ArrayList<>();
								final Map<String,List<String>> map = new HashMap<>();
								map.put("spec1", spec1List);
								map.put("spec2", spec2List);
								map.put("spec3", spec3List);
								map.put("spec4", spec4List);
								map.put("spec5", spec5List);
								// Each SKU whose valid spec string contains the chosen pair adds
								// its values. The lists can repeat a value when several SKUs share
								// it.
								for (Sku sku : skus) {
									if (sku.getValidSpecString().contains(selectedSpecKeyAndValue)) {
										if (sku.getSpec1() != null) {
											spec1List.add(sku.getSpec1());
										}
										if (sku.getSpec2() != null) {
											spec2List.add(sku.getSpec2());
										}
										if (sku.getSpec3() != null) {
											spec3List.add(sku.getSpec3());
										}
										if (sku.getSpec4() != null) {
											spec4List.add(sku.getSpec4());
										}
										if (sku.getSpec5() != null) {
											spec5List.add(sku.getSpec5());
										}
									}
								}
								for (int i = 0; i < buyLayout.getChildCount(); i++) {
									View changedLayout = buyLayout.getChildAt(i);
									View numberText = changedLayout.findViewById(R.id.number_text);
                                    String specKey = ((SkuMapping) changedLayout.getTag()).getSpecKey();
									// The row just changed and the spec1 row are never narrowed.
									// Only rows for spec2 to spec5 get new value arrays.
									if (specKey.equals(selectedSkuMapping.getSpecKey())) {
										continue;
									}else if ("spec1".equals(specKey)) {
										continue;
									}else{
										String[] valuesNeddShow = map.get(specKey).toArray(new String[0]);
										numberText.setTag(valuesNeddShow);
										// A picker keeps its current text only if that text is
										// still offered. Otherwise it moves to the first offered
										// value, or to "please choose" when nothing matches.
										if (!map.get(specKey).contains(((TextView)numberText).getText().toString())) {
											if (valuesNeddShow.length > 0) {
												((TextView) numberText).setText(valuesNeddShow[0]);
											}else{
												((TextView) numberText).setText(getString(R.string.please_choose));
											}
										}
									}
								}
							}
						}
					}
					// Runs even without a product, after any picker edit, so the full selection
					// can be matched to a SKU.
					refreshProduct();
				}
				wheelVerticalPopup.dismiss();
			}
		});

		ratingLabel.setOnClickListener(this);

		// The subscribe-now bar follows the subscription choice: it is visible only while a
		// subscription option is selected.
		subscribeLayout.setSubscribeSelectedChangeListener(new ProductSubscribeInfoLayout.SubscribeSelectedChangeListener() {
			@Override
			public void onSelectChanged(SubscribeInfoView subscribeInfoView) {
				subscribeNowLayout.setVisibility(subscribeInfoView == null ? View.GONE : View.VISIBLE);
			}
		});

		// Switching tabs saves the scroll state, restarts paging at the first page, swaps the
		// adapter and clears the list before loading. The first response then restores the saved
		// scroll position.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				scrollState = layoutManager.onSaveInstanceState();
				updateRelatedTab();
				page = 0;
				isHeader = true;
				swipeRefreshLayout.setRefreshing(true);
				switch (id) {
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

		// Pull-to-refresh restarts paging and reloads the product, the first related page and the
		// cart count. alreadyRefreshed keeps user-typed gift text from being reset.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				page = 0;
				isHeader = true;
				alreadyRefreshed = true;
				getProductDetails();
				getRelatedValue();
				getCartCount();
			}
		});
		productAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Positions outside the current product list are ignored. Container items are
				// tagged "Product Detail" as the source and all others "Related Product".
				if (position >= 0 && position < products.size()) {
					Bundle bundle = new Bundle();
					if (Product.ViewType.CONTAINER.equals(products.get(position).getViewType())) {
						bundle.putString("from", "Product Detail");
					}else{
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
					MessageData tip = tips.get(position);
					IntentManager.Tip.view(getContext(), tip, "Product Detail", getActivity(), null);
				}
			}
		});
		// Pages on idle scroll. When the last completely visible position is the last adapter item
		// and the item count differs from the count at the previous load, the next page is
		// requested. Comparing counts stops the same end position from requesting twice.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			boolean isScrollDown = false;
			private int lastItemCount;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (dy > 0){
					isScrollDown = true;
				}else{
					isScrollDown = false;
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE && !isEnd) {
					int itemCount;
					if(rbProducts.isChecked()) {
						itemCount = productAdapter.getItemCount();
					}else {
						itemCount = tipAdapter.getItemCount();
					}
					if (lastItemCount != itemCount && layoutManager.findLastCompletelyVisibleItemPosition() + 1 == itemCount) {
						lastItemCount = itemCount;
						getRelatedValue();
					}
				}
			}
		});
		// Each edit to the three gift fields re-evaluates the buy button through
		// updateBuyByEmailButton.
		recipientEmail.addTextChangedListener(emailDeliveryWatcher);
		yourMessage.addTextChangedListener(emailDeliveryWatcher);
		senderName.addTextChangedListener(emailDeliveryWatcher);
	}
	
	private TextWatcher emailDeliveryWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateBuyByEmailButton();
		}
	};

	/**
	 * Acts only for email-delivery products. It runs after every gift-field edit and at the end of
	 * isProductReady, so for gifts its result replaces the stock-based button state that
	 * isProductReady just set.
	 */
	private void updateBuyByEmailButton() {
		if (isEmailDelivery) {
			boolean enable = !(recipientEmail.length() < 0 || yourMessage.length() < 0 || recipientNameLayout.getVisibility() != View.GONE && senderName.length() <= 0);
			buyNowView.setEnabled(enable);
		}
	}

	/**
	 * Turns underscores into spaces, so "EVERY_2_WEEKS" becomes "EVERY 2 WEEKS". Null, empty and
	 * underscore-free values are returned as they are.
	 */
	private static String converSubscribeIntervalValue(String value) {
		if (!TextUtils.isEmpty(value) && value.contains("_")) {
			return value.replace("_", " ");
		}
		return value;
	}

	/**
	 * Styles the checked tab green and semi-bold and the other gray and light, and moves the
	 * underline. Products use 1.5dp spacing without boundary space; tips use 10dp with boundary
	 * space.
	 */
	private void updateRelatedTab() {
		RadioButton checked;
		RadioButton unChecked;
		if (rbProducts.isChecked()) {
			checked = rbProducts;
			unChecked = rbTips;
		}else{
			checked = rbTips;
			unChecked = rbProducts;
		}
		checked.setTextColor(getResources().getColor(R.color.musely_green));
		checked.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
		unChecked.setTextColor(getResources().getColor(R.color.gray));
		unChecked.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.LIGHT));
		if (checked == rbProducts) {
			underlineProduct.setVisibility(View.VISIBLE);
			underlineTip.setVisibility(View.INVISIBLE);
			itemDecoration.setSpaceSize(productItemSpacing);
			itemDecoration.setHideBoundarySpace(true);
		}else{
			underlineProduct.setVisibility(View.INVISIBLE);
			underlineTip.setVisibility(View.VISIBLE);
			itemDecoration.setSpaceSize(tipItemSpacing);
			itemDecoration.setHideBoundarySpace(false);
		}
	}

	/**
	 * Renders a product into the header and chooses the starting SKU. It fills the gift fields,
	 * the 16-line description budget, the section tabs, prices, media, seller labels and spec
	 * pickers, then applies the SKU through refreshProduct and refreshSku. It ends with the
	 * availability layouts and feature icons.
	 */
	private void initProduct(Product product) {
		if (product != null) {
			// Gift products switch to email delivery: add-to-cart and free shipping are hidden and
			// the recipient fields are shown. Gift packs also swap the normal price block for the
			// eGift block.
			isGiftCard = Product.ProductType.GIFTCARD.equals(product.getProductType());
			isGiftPack = Product.ProductType.GIFTPACK.equals(product.getProductType());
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
					EffectiveDiscount discount = product.getEffectiveDiscount();
					if (discount != null) {
						int maxAmount = discount.getMaxAmount();
						egiftPriceDiscountView.setText(String.format("(%s off)", discount.getDiscountOffStr()));
						// The purchaser banner appears only when the discount's max amount is
						// within the configured limit. Example: max 50 and 35 sold leaves 15,
						// giving "(15/50 left)"; with 10 sold, 40 are left, which is not under 30,
						// so no count is added.
						if (maxAmount <= AppConfigHelper.getGiftPackDiscountMaxAmount()) {
							StringBuilder sb = new StringBuilder();
							sb.append(String.format("First <b>%d</b> purchasers get <b>%s off</b>"
									, maxAmount
									, discount.getDiscountOffStr()));
							int left = maxAmount - product.getUnitSold();
							if (left > 0 && left < 30) {
								sb.append(String.format("(%d/%d left)", left, maxAmount));
							}
							effectiveDiscountBannerView.setText(Html.fromHtml(sb.toString()));
							effectiveDiscountBannerView.setVisibility(View.VISIBLE);
						}
					}
					if (product.getGiftPackOriginalProduct() != null) {
						seeOriginalProductButton.setVisibility(View.VISIBLE);
					}
					// The default message and the disabled buy button are set only before the
					// first pull-to-refresh, so text the user typed survives a reload.
					if (!alreadyRefreshed) {
						yourMessage.setText("Hope you enjoy this Gift Voucher!");
						buyNowView.setEnabled(false);
					}
					if (regift) {
						buyNowView.setText("Regift");
					}else{
						buyNowView.setText("Buy eGift");
					}
				}
			} else {
				// Non-gift products get a green/gray add-to-cart button that stays disabled until
				// isProductReady finds a stocked SKU.
				Resources resources = getResources();
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, resources.getDrawable(R.drawable.round_3_musely_green_bg));
				stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, resources.getDrawable(R.drawable.round_mid_gray_bg));
				addToCartView.setBackgroundDrawable(stateListDrawable);
				addToCartView.setEnabled(false);
			}
			Sku[] skus = product.getSkus();
			productNameView.setText(product.getName());
			// The limit is lifted before measuring so that the line count reflects the full text.
			// Description, key benefits and how-to then share a budget of 16 lines in that order.
			productDes.setMaxLines(Integer.MAX_VALUE);
			productDes.setText(product.getDescription());
			int remainingLines = 0;
			// Example budget: a 10-line description leaves 6, 4 lines of benefits leave 2, and a
			// 5-line how-to is clipped to 2, leaving 0.
			if (productDes.getLineCount() >= 16) {
				productDes.setMaxLines(16);
			}else{
				remainingLines = 16 - productDes.getLineCount();
			}
			// A description that fills the budget leaves 0, so key benefits are hidden even when
			// the product has them.
			if (remainingLines > 16 || remainingLines <= 0) {
				benefitsParent.setVisibility(View.GONE);
			}else if(!TextUtils.isEmpty(product.getKeyBenefits())){
				benefitsParent.setVisibility(View.VISIBLE);
				benefits.setText(product.getKeyBenefits());
				if (benefits.getLineCount() >= remainingLines) {
					benefits.setMaxLines(remainingLines);
					remainingLines = 0;
				}else{
					remainingLines -= benefits.getLineCount();
				}
			}else{
				benefitsParent.setVisibility(View.GONE);
			}

			if (product.getSampleBox() != null) {
				sampleLabel.setVisibility(View.VISIBLE);
			}else{
				sampleLabel.setVisibility(View.GONE);
			}

			if (remainingLines > 16 || remainingLines <= 0) {
				descriptionHowToUseView.setVisibility(View.GONE);
			}else if(TextUtils.isEmpty(product.getHowTos())){
				descriptionHowToUseView.setVisibility(View.GONE);
			}else{
				descriptionHowToUseView.setVisibility(View.VISIBLE);
				howToUse.setText(product.getHowTos());
				if (howToUse.getLineCount() >= remainingLines) {
					howToUse.setMaxLines(remainingLines);
					remainingLines = 0;
				}else{
					remainingLines -= howToUse.getLineCount();
				}
			}

			// A budget used up to 0 means some text was cut. The three description parts then
			// become clickable, opening the full text in ProductDescriptionActivity, and the arrow
			// is shown; otherwise everything fits and they are disabled.
			if (remainingLines <= 0) {
				descriptionHowToUseView.setEnabled(true);
				benefitsParent.setEnabled(true);
				descrptionLayout.setEnabled(true);
				allDescriptionArrow.setVisibility(View.VISIBLE);
			}else{
				descriptionHowToUseView.setEnabled(false);
				benefitsParent.setEnabled(false);
				descrptionLayout.setEnabled(false);
				allDescriptionArrow.setVisibility(View.GONE);
			}

			// The details section counts as present when any of the three description parts is
			// visible. As the first section, it is styled as the selected tab.
			if (descriptionHowToUseView.getVisibility() == View.VISIBLE ||
					benefitsParent.getVisibility() == View.VISIBLE ||
					descrptionLayout.getVisibility() == View.VISIBLE) {
				isHasDetail = true;
				typeNum++;
				detailLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
				detailLayout.setTextColor(getResources().getColor(R.color.txt_white));
			}

			// Size, weight and origin are joined into one block, and the last character is
			// removed. Example: size "5 oz" alone builds "5 oz\n\n" and shows "5 oz\n".
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(product.getSizeStr())) {
				sb.append(product.getSizeStr()).append("\n\n");
			}
			if (!TextUtils.isEmpty(product.getWeightStr())) {
				sb.append(product.getWeightStr()).append("\n\n");
			}
			if (!TextUtils.isEmpty(product.getCountryOfOrigin())) {
				sb.append("Made in: ").append(product.getCountryOfOrigin()).append("\n");
			}
			if (sb.length() > 0) {
				isHasHowToUse = true;
				moreContentText.setText(sb.substring(0, sb.length() - 1));
				// If no details section came first, this block is shown as the selected tab.
				// Otherwise its view is hidden and its tab label drawn unselected.
				if (typeNum == 0) {
					howToUseView.setBackgroundResource(R.drawable.black_left_radius_bg);
				}else{
					howToUseView.setVisibility(View.GONE);
					howUseText.setBackgroundColor(getResources().getColor(R.color.transparent));
					howUseText.setTextColor(getResources().getColor(R.color.txt_black));
				}
				typeNum++;
			}

			if (TextUtils.isEmpty(product.getIngredients())) {
				ingredientsView.setVisibility(View.GONE);
			}else{
				isHasIngredient = true;
				ingredientsView.setVisibility(View.VISIBLE);
				ingredients.setMaxLines(MAX_LINES);
				ingredients.setText(product.getIngredients());
				// Text at or above MAX_LINES makes the ingredients view clickable and shows its
				// arrow; shorter text stays fully visible and disabled.
				if (ingredients.getLineCount() >= MAX_LINES) {
					ingredientsView.setEnabled(true);
					ingredientsArrow.setVisibility(View.VISIBLE);
					ingredients.setMaxLines(MAX_LINES);
				}else {
					ingredientsView.setEnabled(false);
					ingredientsArrow.setVisibility(View.GONE);
				}
				// When another section came first, the ingredients view is hidden behind an
				// unselected tab.
				if (typeNum != 0) {
					ingredientsView.setVisibility(View.GONE);
					ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
					ingredientsLayout.setTextColor(getResources().getColor(R.color.txt_black));
				}
				typeNum++;
			}
			// The tab bar needs at least two sections. With exactly two, each pair shows its first
			// section and styles that tab as selected; with three, the state set above is kept.
			if (typeNum < 2) {
				choiceTextTpyeLayout.setVisibility(View.GONE);
			}else{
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
					}else if (isHasDetail && isHasIngredient) {
						howToUseView.setVisibility(View.GONE);
						ingredientsView.setVisibility(View.GONE);
						allDetailsLayout.setVisibility(View.VISIBLE);
						howToUseLayout.setVisibility(View.GONE);
						ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
						detailLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
						detailLayout.setTextColor(getResources().getColor(R.color.txt_white));
					}else if (isHasHowToUse && isHasIngredient) {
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
			// Products with no reviews show "write a review" and hide the stars, so the rating
			// label then leads to the review editor.
			productRatingBar.setRating((float) product.getRating());
			if (product.getReviewsCount() > 0) {
				ratingLabel.setText(String.format("(%s)", TrusperUtils.numConvert(product.getReviewsCount())));
				productRatingBar.setVisibility(View.VISIBLE);
			} else {
				ratingLabel.setText(R.string.write_a_review);
				productRatingBar.setVisibility(View.GONE);
			}

			// The struck-through retail price appears only when the high MSRP differs from the
			// high price, compared exactly.
			if (product.getHighMsrp() != product.getHighPrice()) {
				egiftRetailPriceView.setText("Retail: $" + TrusperUtils.formatPrice(product.getHighMsrp()));
				egiftRetailPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				egiftRetailPriceView.setVisibility(View.VISIBLE);
			}else{
				productMarketPriceLabel.setVisibility(View.GONE);
				egiftRetailPriceView.setVisibility(View.GONE);
			}
			productPriceLabel.setTextColor(getResources().getColor(R.color.black));
			// One price shows "$x", and Muse members get a member-price line; a price of 0 shows
			// FREE in coral. Different low and high prices show a "$low - high" range.
			if (product.getLowPrice() == product.getHighPrice()) {
				productPriceLabel.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
				egiftPriceView.setText("eGift: $" + TrusperUtils.formatPrice(product.getLowPrice()));
				boolean isMuseUser = TrusperUtils.getUserInfo(getContext()).getMuse() > 0;
				if (isMuseUser) {
					egiftPriceView.setTypeface(TypefaceFactory.get(getContext(), null, TypefaceFactory.Thickness.REGULAR, null));
					egiftPriceView.setTextColor(getResources().getColor(R.color.black));
					egiftPriceView.setTextSize(16);
					egiftPriceView.setText(Html.fromHtml(String.format("Your <font color='#E73E68'>Muse</font> Member Price: <font color='#000000'><b>%s</b></font>", "$" + TrusperUtils.formatPrice(product.getLowPrice()))));
				}

				if (product.getLowPrice() == 0) {
					productPriceLabel.setText(R.string.free_caps);
					productPriceLabel.setTextColor(getResources().getColor(R.color.coral));
					productMarketPriceLabel.setVisibility(View.GONE);
				}
			} else {
				productPriceLabel.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
			}

			// The product amount seeds maxValue and the stock line before a SKU is chosen. The
			// chosen SKU's amount replaces it later.
			maxValue = product.getAmount();
			updateStock();

			setWishListButtonState(product.isInWishList());
			// The media list is images in order, then videos in reverse order, inserted after the
			// first image when there is more than one image. Example: images [A, B, C] and videos
			// [V1, V2] give [A, V2, V1, B, C]; a single image [A] gives [A, V2, V1].
			ArrayList<AssetMediaViewPagerLayout.AssetMediaData> assetMediaDatas = new ArrayList<>();
			List<ProductAssetVO> imageList = product.getAllImages();
			for (int i = 0; i < imageList.size(); i++) {
				AssetMediaViewPagerLayout.AssetMediaData assetData = new AssetMediaViewPagerLayout.AssetMediaData();
				assetData.type = AssetMediaViewPagerLayout.AssetMediaData.TYPE.IMAGE;
				assetData.url = imageList.get(i).getUrl();
				assetData.imagePosition= i;
				assetMediaDatas.add(assetData);
			}
			List<ProductAssetVO> videoList = product.getVideos();
			if (videoList != null && videoList.size() > 0) {
				List<AssetMediaViewPagerLayout.AssetMediaData> videoMediaDatas = new ArrayList<>();
				for (int i = videoList.size() - 1; i > -1; i--) {
					AssetMediaViewPagerLayout.AssetMediaData assetData = new AssetMediaViewPagerLayout.AssetMediaData();
					assetData.type = AssetMediaViewPagerLayout.AssetMediaData.TYPE.VIDEO;
					assetData.url = videoList.get(i).getUrl();
					videoMediaDatas.add(assetData);
				}
				if (videoMediaDatas.size() > 0) {
					if (assetMediaDatas.size() > 1) {
						assetMediaDatas.addAll(1, videoMediaDatas);
					}else{
						assetMediaDatas.addAll(videoMediaDatas);
					}
				}
			}
		assetMediaViewPagerLayout.setData(assetMediaDatas);
		// Only editorial assets with a non-empty URL become promotional images. Each image opens
		// the picture browser with the whole URL array and its own index.
		final List<ProductAssetVO> promotionalImages = product.getEditorialAssets();
		List<String> promotionalImagesUrls = new ArrayList<>();
		if (promotionalImages != null && promotionalImages.size() > 0) {
			for (int i = 0; i < promotionalImages.size(); i++) {
				ProductAssetVO productAssetVO = promotionalImages.get(i);
				if (!TextUtils.isEmpty(productAssetVO.getUrl())) {
					promotionalImagesUrls.add(productAssetVO.getUrl());
				}
			}
		}

			promotionalImagesLayout.removeAllViews();
			if (promotionalImagesUrls.size() > 0) {
				final String[] promotionalImages1 = promotionalImagesUrls.toArray(new String[0]);
				for (int i = 0; i < promotionalImages1.length; i++) {
					AspectRatioImageView imageView = new AspectRatioImageView(getContext());
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imageView.setMaxHeight(TrusperUtils.dip2px(getContext(), 200));
					promotionalImagesLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					final int position = i;
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
							intent.putExtra("images", promotionalImages1);
							intent.putExtra("position", position);
							startActivity(intent);
						}
					});
					TaImageLoader.load(getContext(), promotionalImages1[i], imageView, ImageView.ScaleType.FIT_CENTER);
				}
			}

			// When the promoter shop has a different name, separate "Sold by" and "Fulfilled by"
			// labels are shown. Otherwise one shop label is used. Only visible shops get a link
			// style and stay enabled for navigation.
			shop = product.getShop();
			if (shop != null) {
				shopId = shop.getId();
				String shopName = shop.getName();
				if (shop.isVisible()) {
					shopNameView.setText(Html.fromHtml(getString(R.string.sold_shop_name, shopName)));
					shopNameView.setEnabled(true);
				}else{
					shopNameView.setText(shopName);
					shopNameView.setEnabled(false);
				}
				if (TextUtils.isEmpty(shop.getBrandSupportNumber())) {
					sellerLabel.setText(Html.fromHtml(String.format("Leave <font color='#73D4AB'><u>%s</u></font>  a message", shopName)));
				} else {
					sellerLabel.setText(R.string.have_question_contract_us);
				}
				if (product.getPromoterShop() != null && !shopName.equals(product.getPromoterShop().getName())) {
					if (product.getPromoterShop().isVisible()) {
						soldView.setText(Html.fromHtml(String.format("Sold by <font color='#73D4AB'><u>%s</u></font>", product.getPromoterShop().getName())));
						soldView.setEnabled(true);
					}else{
						soldView.setText(String.format("Sold by %s", product.getPromoterShop().getName()));
						soldView.setEnabled(false);
					}
					if (shop.isVisible()) {
						fullFilledView.setText(Html.fromHtml(String.format("Fulfilled by <font color='#73D4AB'><u>%s</u></font>", shopName)));
						fullFilledView.setEnabled(true);
					}else{
						fullFilledView.setText(String.format("Fulfilled by %s", shopName));
						fullFilledView.setEnabled(false);
					}
					shopLabel.setVisibility(View.GONE);
					soldFullfilledLayout.setVisibility(View.VISIBLE);
				} else {
					if (shop.isVisible()) {
						shopLabel.setText(Html.fromHtml(getString(R.string.sold_fullfilled_by, shopName)));
						shopLabel.setEnabled(true);
					}else{
						shopLabel.setText(String.format("Sold by %s", shopName));
						shopLabel.setEnabled(false);
					}
					shopLabel.setVisibility(View.VISIBLE);
					soldFullfilledLayout.setVisibility(View.GONE);
				}
			}

			// An intent SKU id is matched exactly. The loop does not stop, so the last match wins,
			// and no match leaves choosenSku unchanged.
			if (!TextUtils.isEmpty(skuId)) {
				if (skus != null) {
					for (Sku sku : skus) {
						if (skuId.equals(sku.getId())) {
							choosenSku = sku;
						}
					}
				}
			}else if (skus != null && skus.length > 0 && skus[0] != null) {
				// Without an intent SKU, the first SKU is the default. The lowest-stock SKU
				// replaces it when its amount is between 1 and the low-stock threshold. Example:
				// with a threshold of 5, a lowest stock of 3 is chosen, while 0 keeps the first
				// SKU. With no lowest-stock SKU, the most expensive SKU is used.
				choosenSku = skus[0];				//选择这个Product第一个sku
				Sku lowStockSku = product.getLowestStockSku();
				if (lowStockSku != null) {
					int num = lowStockSku.getAmount();
					if (num > 0 && num <= AppConfigHelper.getProductLowOnStockNum()) {
						choosenSku = lowStockSku;
					}
				}else{
					choosenSku = product.getMostExpensiveSku();
				}
				if (choosenSku != null) {
					maxValue = choosenSku.getAmount();
					// The choice is resolved again by id to the instance in the skus array, so
					// later code works on the array's object.
					if (skus != null) {
						for (Sku sku : skus) {
							if (choosenSku.getId().equals(sku.getId())) {
								choosenSku = sku;
								break;
							}
						}
					}
					updateStock();
				}
			}

			// one picker per sku spec
			SkuMapping[] skuMappings = product.getSkuMappings();
			if (skuMappings != null && skuMappings.length > 0) {
				buyLayout.removeAllViews();
				for (int i = 0; i < skuMappings.length; i++) {
					View pickView = getActivity().getLayoutInflater().inflate(R.layout.product_sku_layout, null);
					pickView.setTag(skuMappings[i]);
					TextView label = (TextView) pickView.findViewById(R.id.label);
					label.setText(skuMappings[i].getSpecName());
					View numText = pickView.findViewById(R.id.number_text);
					numText.setTag(skuMappings[i].getMappingValues());
					// A tap opens the wheel with this row's value array and preselects its current
					// text. The done listener then narrows the other rows.
					numText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getTag() != null && v.getTag().getClass().isArray()) {
								String[] valuesToChoose = (String[]) v.getTag();
								ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<>(getActivity(), valuesToChoose);
								wheelVerticalPopup.setAdapter(arrayWheelAdapter);
								wheelVerticalPopup.showDialog(v);
								wheelVerticalPopup.setCurrentItem(((TextView) v).getText().toString());
							}
						}
					});

					// a spec with a single value or none needs no picker
					if (skuMappings[i].getMappingValues() == null || skuMappings[i].getMappingValues().length <= 1) {
						if (skuMappings[i].getMappingValues() != null && skuMappings[i].getMappingValues().length == 1) {
							((TextView) numText).setText(skuMappings[i].getMappingValues()[0]);
						}
						pickView.setVisibility(View.GONE);
					}

					// Each picker starts at the chosen SKU's value for its spec key. Keys other
					// than spec1 to spec5 leave the text unchanged.
					if (choosenSku != null) {
						String specKey = skuMappings[i].getSpecKey();
						if (specKey != null) {
							String spec;
							if (specKey.equals("spec1")) {
								spec = choosenSku.getSpec1();
							} else if (specKey.equals("spec2")) {
								spec = choosenSku.getSpec2();
							}else if (specKey.equals("spec3")) {
								spec = choosenSku.getSpec3();
							} else if (specKey.equals("spec4")) {
								spec = choosenSku.getSpec4();
							}else if (specKey.equals("spec5")) {
								spec = choosenSku.getSpec5();
							}else{
								spec = null;
							}

							if (spec != null) {
								((TextView) numText).setText(spec);
							}
						}
					}
					buyLayout.addView(pickView);
				}
			} else {
				// Products without spec mappings buy a quantity of 1 and fall back to the first
				// SKU.
				numberText.setText("1");
				if (choosenSku == null && product.getSkus() != null && product.getSkus().length > 0) {
					choosenSku = product.getSkus()[0];
				}
			}
			// refreshProduct calls refreshSku only when the picker values match a SKU, so
			// refreshSku runs again here for the SKU chosen above.
			refreshProduct();
			refreshSku();
			canNotBuyReasonView.setVisibility(View.GONE);
			// A product that can't be bought or is on pre-order hides the purchase UI. Pre-order
			// shows the pre-order layout; zero stock shows the wait list; any other cause shows
			// the out-of-stock reason text.
			if (!product.isAvailableForPurchase() || product.isPreOrderEnabled()) {
				productLayoutView.setVisibility(View.GONE);
				productStatusView.setVisibility(View.VISIBLE);
				bottomBuyLayout.setVisibility(View.GONE);
				stockStatus.setVisibility(View.GONE);
				subscribeNowLayout.setVisibility(View.GONE);

				canNotBuyReasonView.setText(R.string.temporarily_out_of_stock);
				productStatusView.setText(R.string.temporarily_out_of_stock);
				if (product.isPreOrderEnabled()) {
					isNotAvailablePrefered = true;
					preOrderLayout.setVisibility(View.VISIBLE);
					waitListLayout.setVisibility(View.GONE);
					productStatusView.setVisibility(View.GONE);
					ratingLayout.setVisibility(product.getReviewsCount() > 0 ? View.VISIBLE : View.GONE);
				}else if (product.getAmount() <= 0) {
					isNotAvailablePrefered = true;
					waitListLayout.setVisibility(View.VISIBLE);
					preOrderLayout.setVisibility(View.GONE);
					productStatusView.setVisibility(View.GONE);
				}else {
					canNotBuyReasonView.setVisibility(View.VISIBLE);
				}
			}else{
				// Gift packs never show the stock line, even when purchasable.
				if (!isGiftPack) {
					stockStatus.setVisibility(View.VISIBLE);
				}
				productLayoutView.setVisibility(View.VISIBLE);
				productStatusView.setVisibility(View.GONE);
				preOrderLayout.setVisibility(View.GONE);
				waitListLayout.setVisibility(View.GONE);
				bottomBuyLayout.setVisibility(View.VISIBLE);
			}

			// Each feature gets a round 46dp icon. Tapping it shows its explanation in a popup
			// half the screen wide minus 20px, and only when the explanation is non-empty.
			if (product.getFeatureDetails() != null && product.getFeatureDetails().size() > 0) {
				featureLayout.removeAllViews();
				featureDetailView.setVisibility(View.VISIBLE);
				for (int k = 0; k < product.getFeatureDetails().size(); k++) {
					final Product.FeatureDetail featureDetail = product.getFeatureDetails().get(k);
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
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getContext() != null && featureDetail != null) {
								String explanation = MuselyHelper.getFeatureBubbleExplanation(getContext(), featureDetail);
								if (!TextUtils.isEmpty(explanation)) {
									SimplePopupWindow popup = new SimplePopupWindow(getContext());
									popup.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels/2-20);
									popup.getContentTextView().setTextColor(getResources().getColor(R.color.real_black));
									popup.getContentTextView().setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
									popup.setContentText(explanation);
									popup.showPopupAtLocation(v);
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

		// Applied last so that these hides win over the visibility set above. This also runs when
		// product is null.
		if (shouldHideSome) {
			topRightLayout.setVisibility(View.GONE);
			seedValueLayout.setVisibility(View.GONE);
			freeShippingLayout.setVisibility(View.GONE);
			otherHideLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs a positive configured threshold; otherwise the text stays unchanged. Example with
	 * threshold 5: maxValue 8 shows "In Stock", 3 shows "Only 3 left in stock, order soon.", and 0
	 * shows the out-of-stock text.
	 */
	private void updateStock() {
		int lowStock = AppConfigHelper.getProductLowOnStockNum();
		if (lowStock > 0) {
			if (maxValue > lowStock) {
				stockStatus.setText("In Stock");
				stockStatus.setTextColor(getResources().getColor(R.color.musely_green));
			}else if (maxValue < 1) {
				stockStatus.setText(R.string.temporarily_out_of_stock);
				stockStatus.setTextColor(getResources().getColor(R.color.musely_coral));
			}else {
				stockStatus.setText("Only " + maxValue + " left in stock, order soon.");
				stockStatus.setTextColor(getResources().getColor(R.color.musely_coral));
			}
		}
	}

	// pick the sku matching the chosen spec values
	private void refreshProduct() {
		// Uses the picker texts collected by isProductReady and compares their text form with each
		// SKU's spec map. A SKU matches only when its non-null specs give the same keys and
		// values. The first match becomes choosenSku and is drawn by refreshSku.
		if (product != null) {
			Sku[] skus = product.getSkus();
			Map<String,String> skuValuesInUI = new HashMap<>();
			if (isProductReady(skuValuesInUI) && skuValuesInUI.size() > 0 && skus != null && skus.length > 0) {
				for (int i = 0; i < skus.length; i++) {
					Sku sku = skus[i];
					Map<String,String> skuValues = new HashMap<>();
					if (sku.getSpec1() != null) {
						skuValues.put("spec1", sku.getSpec1());
					}
					if (sku.getSpec2() != null) {
						skuValues.put("spec2", sku.getSpec2());
					}
					if (sku.getSpec3() != null) {
						skuValues.put("spec3", sku.getSpec3());
					}
					if (sku.getSpec4() != null) {
						skuValues.put("spec4", sku.getSpec4());
					}
					if (sku.getSpec5() != null) {
						skuValues.put("spec5", sku.getSpec5());
					}
					if (skuValuesInUI.toString().equals(skuValues.toString())) {
						choosenSku = sku;
						refreshSku();
						break;
					}
				}
			}
			// The newer-version holder is updated on every call, whether or not a SKU matched.
			newProductVH.setData(product.getNewerVersionProduct());
		}
	}

	// update UI when changed sku
	private void refreshSku() {
		// Redraws the header and bottom bar for choosenSku: image, handling fee, price, quantity
		// reset to 1, buttons, stock, wait list, reward and coin lines, subscription options, and
		// the can't-buy reason.
		if (choosenSku != null) {
			TrusperUtils.getUserInfo(getContext()).getMuse();
			// The pager jumps to the SKU's first image, or to the product's first image when the
			// SKU has none.
			if (choosenSku.getImages() != null && choosenSku.getImages().size() > 0) {
				assetMediaViewPagerLayout.setCurrentItemImage(choosenSku.getImages().get(0).getUrl());
			}else if(product.getAllImages().size() > 0){
				assetMediaViewPagerLayout.setCurrentItemImage(product.getAllImages().get(0).getUrl());
			}

			if (choosenSku.getHandlingFee() > 0) {
				String handlingPrice = "$" + TrusperUtils.formatPrice(choosenSku.getHandlingFee());
				String handlingString = String.format("%s shipping & handling", handlingPrice);
				shippingHandlingView.setText(TrusperUtils.highlightText(null, handlingString, handlingPrice, getResources().getColor(R.color.gray), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD), TrusperUtils.dip2px(getContext(), 16)));
				shippingHandlingView.setVisibility(View.VISIBLE);
			}else{
				shippingHandlingView.setVisibility(View.GONE);
			}
			productMarketPriceLabel.setVisibility(View.GONE);
			if (choosenSku.getDiscountedPrice() > 0) {
				productPriceLabel.setText("$" + TrusperUtils.formatPrice(choosenSku.getDiscountedPrice()));
				productPriceLabel.setTextColor(getResources().getColor(R.color.black));
			} else {
				productPriceLabel.setText(R.string.free_caps);
				productPriceLabel.setTextColor(getResources().getColor(R.color.coral));
				productMarketPriceLabel.setVisibility(View.GONE);
			}

			// Switching SKU resets the quantity to 1 and bounds the picker by this SKU's stock.
			maxValue = choosenSku.getAmount();
			numberText.setText("1");
			String canBuyReason = null;

			isProductReady(null);
			updateStock();

			canNotBuyReasonView.setVisibility(View.GONE);
			// Outside pre-order, SKU stock alone picks between the wait list and the buy bar.
			if (!product.isPreOrderEnabled()) {
				preOrderLayout.setVisibility(View.GONE);
				if (choosenSku.getAmount() <= 0) {
					waitListLayout.setVisibility(View.VISIBLE);
					bottomBuyLayout.setVisibility(View.GONE);
				}else{
					waitListLayout.setVisibility(View.GONE);
					bottomBuyLayout.setVisibility(View.VISIBLE);
				}
			}

			// Gift packs promote the Muse discount only to non-members. Other products show the
			// cashback line only when the SKU earns reward seeds and cashback is enabled in
			// config.
			if (isGiftPack) {
				EffectiveDiscount effectiveDiscount = product.getEffectiveMuseDiscount();
				if (effectiveDiscount != null && TrusperUtils.getUserInfo(getContext()).getMuse() <= 0) {
					rewardSeedsView2.setText(Html.fromHtml("<font color='#E73E68'>Muse</font> Members get " + effectiveDiscount.getDiscountOffStr() + " off"));
					rewardSeedsLayout2.setVisibility(View.VISIBLE);
				}else{
					rewardSeedsLayout2.setVisibility(View.GONE);
				}
			}else{
				if (choosenSku.getRewardSeed() > 0) {
					rewardSeedsLayout.setVisibility(View.GONE);
					rewardSeedsView.setText(String.format("Earn %d Coins", choosenSku.getRewardSeed()));
					rewardSeedsView2.setText(Html.fromHtml("<font color='#E73E68'>Muse</font> Member gets " + AppConfigHelper.getRewardSeedsPercentageForShopping() + "% back"));
					if (AppConfigHelper.isProductDetailCashbackEnabled()) {
						rewardSeedsLayout2.setVisibility(View.VISIBLE);
						MembershipModel membershipModel = TaUserPreference.getInstance(getContext()).getMuseMembershipData();
						if (membershipModel != null && membershipModel.isMuse()) {
							// Members see the cashback amount. Example: a discounted price of
							// 20.00 at 5 percent gives 20 * 5 * 1.0 / 100 = 1.0 dollars back.
							rewardSeedsView2.setText(Html.fromHtml("You get <font color='#E73E68'>$" + TrusperUtils.formatPrice3(choosenSku.getDiscountedPrice() * AppConfigHelper.getRewardSeedsPercentageForShopping() * 1.0 /100) + "</font> back as Muse Member"));
						}
					}else{
						rewardSeedsLayout2.setVisibility(View.GONE);
					}
				}else{
					rewardSeedsLayout.setVisibility(View.GONE);
					rewardSeedsLayout2.setVisibility(View.GONE);
				}
			}

			if (AppConfigHelper.isMuselyCoinsOnProductDetailEnabled() && choosenSku.getSeedValue() > 0) {
				seedValueLayout.setVisibility(View.VISIBLE);
				// Coin values are grouped the US way, so 12345 shows "12,345".
				seedValueView.setText(NumberFormat.getIntegerInstance(Locale.US).format(choosenSku.getSeedValue()));
			}else{
				seedValueLayout.setVisibility(View.GONE);
			}

			subscribeLayout.setData(choosenSku);
			// An intent-provided subscription is preselected once. The extra is removed so later
			// SKU changes don't select it again.
			String subscribeId = intentData.getStringExtra("subscribeId");
			if (!TextUtils.isEmpty(subscribeId)) {
				subscribeLayout.setSubscribeInfoViewSelected(subscribeId);
				intentData.removeExtra("subscribeId");
			}

			if (!isNotAvailablePrefered) {
				if (!choosenSku.isAvailableForPurchase()) {
					subscribeLayout.setVisibility(View.GONE);
					preOrderLayout.setVisibility(View.GONE);
					waitListLayout.setVisibility(View.GONE);
					stockStatus.setVisibility(View.GONE);
					bottomBuyLayout.setVisibility(View.GONE);
					productStatusView.setVisibility(View.GONE);
					String unavailableReason = choosenSku.getUnavailableReason();
					// Known unavailable-reason codes map to string resources, and unknown codes
					// get a generic message. One code sets highlighted text directly and nulls
					// canBuyReason so that the plain setText below skips it.
					if ("14002".equals(unavailableReason)) {
						canBuyReason = getString(R.string.product_can_not_buy_reason_14002);
					}else if("14003".equals(unavailableReason)){
						String freeGiftTip = "(This is a 1 time promotion)";
						canBuyReason = "You've already purchased this product\n" + freeGiftTip;
						canNotBuyReasonView.setText(TrusperUtils.highlightText(null, canBuyReason, freeGiftTip, getResources().getColor(R.color.gray), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR), TrusperUtils.dip2px(getContext(), 12)));
						canBuyReason = null;
					}else if("13000".equals(unavailableReason)){
						canBuyReason = getString(R.string.product_can_not_buy_reason_13000);
					}else if("14001".equals(unavailableReason)){
						canBuyReason = getString(R.string.product_can_not_buy_reason_14001);
					}else if("14015".equals(unavailableReason)){
						canBuyReason = getString(R.string.product_can_not_buy_reason_14015);
					}else{
						canBuyReason = "Not available to buy";
					}
					if (canBuyReason != null) {
						canNotBuyReasonView.setText(canBuyReason);
					}
					canNotBuyReasonView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Returns false and clears choosenSku as soon as a visible picker shows an empty value or
	 * "please choose". Otherwise it records specKey to text for every row tagged with a
	 * SkuMapping, hidden rows included, and enables both buttons only when choosenSku has stock.
	 */
	private boolean isProductReady(Map<String,String> skusAndValues) {
		int childCount = buyLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = buyLayout.getChildAt(i);
			String input = ((TextView) childView.findViewById(R.id.number_text)).getText().toString();
			if (childView.getVisibility() == View.VISIBLE && ("".equals(input) || getString(R.string.please_choose).equals(input))) {
				addToCartView.setEnabled(false);
				buyNowView.setEnabled(false);
				choosenSku = null;
				return false;
			}else{
				if (childView.getTag() instanceof SkuMapping) {
					if (skusAndValues != null) {
						SkuMapping skuMapping = (SkuMapping) childView.getTag();
						skusAndValues.put(skuMapping.getSpecKey(), input);
					}
				}
			}
		}

		if (choosenSku != null && choosenSku.getAmount() > 0) {
			addToCartView.setEnabled(true);
			buyNowView.setEnabled(true);
		}else{
			addToCartView.setEnabled(false);
			buyNowView.setEnabled(false);
		}

		// For gift products the email check runs last, so its result replaces the button state set
		// just above.
		updateBuyByEmailButton();
		return true;
	}

	/**
	 * Adds the product-level canBuy check to isProductReady. Both buttons are disabled when that
	 * check fails.
	 */
	private boolean isProductCanBuy(Map<String,String> skusAndValues) {
		if (isProductReady(skusAndValues)) {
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
	 * 网上获取产品信息
	 */
	private void getProductDetails() {
		// Resets the section flags, tab views and typeNum before reloading, because initProduct
		// only sets flags and increments the count.
		isHasDetail = false;
		isHasHowToUse = false;
		isHasIngredient = false;
		allDetailsLayout.setVisibility(View.VISIBLE);
		howToUseView.setVisibility(View.GONE);
		ingredientsView.setVisibility(View.GONE);
		typeNum = 0;
		service.getProductDetail(productId, promoterId, new BasicUIHttpResponseHandler(getActivity(), handler) {

			public void onSucceed(HttpResponseResult result, Object data) {
			}

			// All work is done in onFinish. A Product result is rendered and its informational tip
			// fetched; any other result shows a non-cancelable dialog whose OK button closes the
			// page.
			public void onFinish(HttpResponseResult result, Object obj) {
				swipeRefreshLayout.setRefreshing(false);
				if (obj instanceof Product) {
					product = (Product) obj;
					initProduct(product);
					getInformationalTips();
				} else if (getActivity() != null && !getActivity().isFinishing()) {
					final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
					dlg.setDisplayTitle(false);
					dlg.setContent(getString(R.string.this_product_is_no_longer_available));
					dlg.setDialogMode(1);
					dlg.setBtnOKText(getString(R.string.ok));
					dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClickListener(int v) {
							dlg.dismiss();
							finish();
						}
					});
					dlg.setCancelable(false);
					dlg.setCanceledOnTouchOutside(false);
					dlg.show();
				}
			}
		});
	}

	private void getRelatedProductList() {
		swipeRefreshLayout.setRefreshing(true);
		isEnd = false;
		final Map<String, String> paramsMap = new HashMap<String, String>();
		// The first page sends no page parameter. Each successful response moves page forward by
		// one, and a short page marks isEnd.
		if (page != 0) {
			paramsMap.put("page", "" + page);
		}
		paramsMap.put("size", PAGE_SIZE + "");
		service.getProductRelatedList(productId, paramsMap, new BasicHttpResponseHandler(handler) {

			public void onSucceed(HttpResponseResult result, Object data) {
				if (data instanceof ArrayList<?>) {
					List<Product> products = (List<Product>) data;
					// A first-page response replaces the list and restores the scroll position
					// saved at the tab switch.
					if (page == 0) {
						NormalProductDetailFragment.this.products.clear();
						scrollToRelated();
					}
					NormalProductDetailFragment.this.products.addAll(products);
					productAdapter.notifyDataSetChanged();
					page++;
					if (products.size() < PAGE_SIZE) {
						isEnd = true;
					}
				}
				// The empty-list message changes only while the products tab is checked, so a late
				// response does not overwrite the tips tab message.
				if (rbProducts.isChecked()) {
					if (!NormalProductDetailFragment.this.products.isEmpty()) {
						noRelatedResultsView.setVisibility(View.GONE);
					} else {
						noRelatedResultsView.setText(R.string.there_is_no_other_related_products);
						noRelatedResultsView.setVisibility(View.VISIBLE);
					}
				}
			}

			public void onFinish(HttpResponseResult result, Object obj) {
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	private void getRelatedValue() {
		if (shouldHideSome) {
			return;
		}
		if (rbProducts.isChecked()) {
			getRelatedProductList();
		}else if (rbTips.isChecked()) {
			getTipValue();
		}
	}

	/**
	 * Only the first informational tip is shown, with its author name, avatar, title and first
	 * media item. An empty list, a non-list result or a failure hides the section.
	 */
	private void getInformationalTips() {
		TipsService.getInstance().getInformationalTip(productId, new BasicHttpResponseHandler(handler){
			@Override
			public void onSucceed(HttpResponseResult result, Object data) {
				if(data instanceof List){
					List<MessageData> messageList = (List<MessageData>) data;
					if(messageList != null && messageList.size() > 0){
						imformationalTipLayout.setVisibility(View.VISIBLE);
						MessageData messageData = messageList.get(0);
						informationTipId = messageData.getMessageID();
						UserData userData = messageData.getUserData();
						tipUserName.setText(userData.getFullName());
						tipTitle.setText(messageData.getTitle());
						TaImageLoader.load(getContext(), userData.getMediaIdentifier().getMainURL(), tipUserHeader);
						List<MediaIdentifier> identifierList = messageData.getMediaIdentifierList();
						if (identifierList != null && identifierList.size() >0 ) {
							verticalTipModels.clear();
							VerticalTipModel verticalTipModel = new VerticalTipModel();
							MediaIdentifier mediaIdentifier = identifierList.get(0);
							verticalTipModel.setPageType(VerticalTipModel.getTypeByMediaIdentifier(mediaIdentifier));
							verticalTipModel.setMediaIdentifier(mediaIdentifier);
							verticalTipModels.add(verticalTipModel);
						}
						superVerticalTipAdapter.tip = messageData;
						superVerticalTipAdapter.notifyDataSetChanged();
					}else{
						imformationalTipLayout.setVisibility(View.GONE);
					}

				}else{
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
	 * The 200ms delay gives the list time to lay out the new items before the saved layout state
	 * is applied. The state is cleared after one use.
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
	 * Requests a page of tips that mention this product. A first page draws a new random seed;
	 * later pages send the same seed plus the last tip's sort key in "a".
	 */
	private void getTipValue() {
		Map<String,String> params = new HashMap<>();
		params.put("n",String.valueOf(PAGE_SIZE));
		params.put("alt","json");
		params.put("k","rp");
		if(isHeader || tips.size()<=0) {
			rs = Math.abs(new Random().nextInt());
		}else {
			params.put("a", tips.get(tips.size() - 1).getSortKey());
		}
		params.put("rs",String.valueOf(rs));

		TipsService.getInstance().getTipListAboutProduct(productId,params,
				new BasicHttpResponseHandler(handler) {
			@Override
			public void onSucceed(HttpResponseResult result, Object data) {
				if(data instanceof List<?>) {
					List<MessageData> list = (List) data;
					// The first response replaces the list and restores scrolling. isEnd is set or
					// cleared by whether the page came back full.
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
						if(!tips.isEmpty()) {
							noRelatedResultsView.setVisibility(View.GONE);
						}else{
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

	@Override
	public void onClick(View v) {
		// The analytics map is built on every click, but only add-to-cart, buy-now and subscribe
		// log it.
		Map<String,String> map = new HashMap<>();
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
				intent.putExtra(Constants.INTENT_PRODUCT, product);
				intent.putExtra(Constants.INTENT_PROMOTER_ID, promoterId);
				if (choosenSku != null) {
					intent.putExtra(Constants.INTENT_SKU_ID, choosenSku.getId());
				}
				startActivity(intent);
			}
			break;
		case R.id.see_original_product:
			if (product != null && product.getGiftPackOriginalProduct() != null) {
				IntentManager.Product.openProductDetails(getContext()
						, 0
						, product.getGiftPackOriginalProduct().getId()
						, null);
			}
			break;
		case R.id.rating_label:
		case R.id.rating_star:
		case R.id.rating_layout:
		case R.id.reviews_label:
			// loginIntercept returning true stops the action here.
			if(MuselyHelper.loginIntercept(getContext(),v)){return;}
			if (product != null) {
				// Products with reviews open the review list; others open the review editor. Both
				// results come back to onActivityResult under their request codes.
				if (product.getReviewsCount() > 0) {
					Intent intent = new Intent(getContext(), CustomerReviewsActivity.class);
					intent.putExtra(Constants.INTENT_PRODUCT, product);
					startActivityForResult(intent, REQUEST_CUSTOMER_REVIEWS);
				}else{
					Intent intent = new Intent(getActivity(), ViewYourReviewActivity.class);
					intent.putExtra(Constants.INTENT_TITLE_TEXT, getString(R.string.write_a_review));
					intent.putExtra(Constants.INTENT_PRODUCT, product);
					intent.putExtra("isProductReview", true);
					startActivityForResult(intent, REQUEST_WRITE_REVIEW);
				}
			}
			break;

		case R.id.back_button:
			finish();
			break;
		case R.id.save_product:
		case R.id.wishlist:
		case R.id.wishlist_layout:
			if (MuselyHelper.isAnonymousUser(getContext(), v, "To like this product")) {
				return;
			}
			addToWishlist();
			break;
		case R.id.shopping_cart: {
			Intent intent = new Intent(getContext(), ShoppingCartActivity.class);
			intent.putExtra("from", "Product Detail");
			intent.putExtra(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
			startActivity(intent);
			break;
		}
		case R.id.add_to_cart:
			map.put("Quantity", numberText.getText().toString());
			map.put("Is Sample Box", "false");
			GlobalAnalytics.getInstance().log("CLICK_ADD_TO_CART", map);
			// When the product's stock is at or below the low-stock threshold, a true flag keyed
			// by product id is written to the "OUT_OF_STOCK_DATA" preferences before adding to the
			// cart.
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("OUT_OF_STOCK_DATA",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor= sharedPreferences.edit();
			int lowStock = AppConfigHelper.getProductLowOnStockNum();
			if(product.getAmount() <=lowStock){
				editor.putBoolean(product.getId(),true);
				editor.commit();
			}
			addToCart(true);
			break;
		case R.id.buy_now:
			GlobalAnalytics.getInstance().log("CLICK_BUY_NOW", map);
			buyNow();
			break;
		case R.id.subscribe_now_button:
			// Subscribe-now buys through buyNow with the amount, interval and type of the selected
			// subscription option.
			map.put("Amount", String.valueOf(subscribeLayout.getSelectedAmount()));
			map.put("Interval", subscribeLayout.getSelectedInterval());
			map.put("Subscription Type", subscribeLayout.getSelectedType());
			GlobalAnalytics.getInstance().log("SUBSCRIBE_NOW_CLICKED", map);
			buyNow(true);
			break;
		case R.id.view_your_wish_list:
			if(popupWishList.isShowing()){
				popupWishList.dismiss();
			}
			goToWishList();
			break;
		case R.id.reserve_now:
			if(MuselyHelper.loginIntercept(getContext(),v)){return;}
			// The SKU sent is the chosen SKU, or the intent SKU, or the product's first SKU. This
			// local shadows the field and is reused by the notify_me case, since a switch body
			// shares one scope.
			String skuId = this.skuId;
			if (choosenSku != null) {
				skuId = choosenSku.getId();
			}
			if (TextUtils.isEmpty(skuId) && product != null && product.getFirstSkus() != null) {
				skuId = product.getFirstSkus().getId();
			}
			startActivity(new Intent(getContext(), ReserveProductPopupActivity.class)
					.putExtra(Constants.INTENT_PRODUCT_ID, productId)
					.putExtra(Constants.INTENT_SKU_ID, skuId));
			break;
		case R.id.notify_me:
			if(MuselyHelper.loginIntercept(getContext(),v)){return;}
			skuId = this.skuId;
			if (choosenSku != null) {
				skuId = choosenSku.getId();
			}
			if (TextUtils.isEmpty(skuId) && product != null && product.getFirstSkus() != null) {
				skuId = product.getFirstSkus().getId();
			}
			startActivity(new Intent(getContext(), WaitListPopupActivity.class)
					.putExtra(Constants.INTENT_PRODUCT_ID, productId)
					.putExtra(Constants.INTENT_SKU_ID, skuId));
			break;

		case R.id.shop_label:
		case R.id.shop_name:
		case R.id.fulfilled_label:
			if (product != null && product.isShopVisible()) {
				Intent intent = new Intent(getContext(), ShopProfileActivity.class);
				intent.putExtra(Constants.INTENT_SHOP_ID, shopId);
				startActivity(intent);
			}
			break;
		case R.id.sold_label:
			if (product != null
					&& product.getPromoterShop() != null
					&& product.getPromoterShop().isVisible()) {
				Intent intent = new Intent(getContext(), ShopProfileActivity.class);
				intent.putExtra(Constants.INTENT_SHOP_ID, product.getPromoterShop().getId());
				startActivity(intent);
			}
			break;
		case R.id.descrptionLayout:
		case R.id.description_how_to_use:
		case R.id.benefits_parent:
			if (product != null) {
				Intent intent = new Intent(getContext(), ProductDescriptionActivity.class);
				intent.putExtra("title", "Product Description");
				intent.putExtra("details", product.getDescription());
				intent.putExtra("howToUse", product.getHowTos());
				intent.putExtra("keyBenefits", product.getKeyBenefits());
				intent.putExtra("featureDetails", (ArrayList)product.getFeatureDetails());
				startActivity(intent);
			}
			break;
		case R.id.seller_label:
			if (MuselyHelper.loginIntercept(getContext(), v, "To contact this brand")) {return;}
			if (product != null && shop != null) {
				if (TextUtils.isEmpty(shop.getBrandSupportNumber())) {
					goChannelChatActivity();
				} else {
					CustomerSupportDetails customerSupportDetails = product.getShop().getCustomerSupportDetails();
					askQuestionPopupWindow.setContent(customerSupportDetails);
					askQuestionPopupWindow.showDialog(v, new OnClickListener() {

						@Override
						public void onClick(View v) {
							askQuestionPopupWindow.dismiss();
							goChannelChatActivity();
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!shop.getCustomerSupportDetails().isInBusinessHour()){
								return;
							}
							askQuestionPopupWindow.dismiss();
							final PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(getContext());
							permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
								@Override
								public void onGranted() {
									PermissionManager.doWithPermissions(getContext(), new String[]{Manifest.permission.CALL_PHONE}, new PermissionManager.SimpleCallback() {
										@Override
										public void onPermissionGranted() {
											CommonAlertDialog alertDialog = new CommonAlertDialog(getActivity());
											alertDialog.setContent("Call " + shop.getBrandSupportNumber());
											alertDialog.setDialogMode(2);
											alertDialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
												@Override
												public void onDialogButtonClickListener(int which) {
													if (which == CommonAlertDialog.BUTTON_YES) {
														try {
															Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop.getBrandSupportNumber()));
															startActivity(intent);
														} catch (Exception ex) {
														}
													}
												}
											});
											alertDialog.show();
										}
									});

								}
							});
							permissionCheckUtils.checkPermission(PermissionCheckUtils.CALL_PHONE);
						}
					});
				}
			}
			break;
		case R.id.number_picker:
			// With no stock, the picker does not open. The minimum is raised to at least 1, and a
			// pick re-runs isProductCanBuy to refresh the buttons.
			if (maxValue <= 0) {
				return;
			}
			final NumberListAdapter adapter = new NumberListAdapter(getActivity());
			if (minValue <= 0) {
				minValue = 1;
			}
			adapter.setMinValue(minValue);
			adapter.setMaxValue(maxValue);
			adapter.setCurrentValue(Integer.valueOf(numberText.getText().toString()));
			final PickNumberDialog alertDialog = new PickNumberDialog(getActivity());
			final ListView listView = alertDialog.getListView();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					numberText.setText(""+Integer.parseInt((String) adapter.getItem(position)));
					isProductCanBuy(null);
					alertDialog.dismiss();
				}
			});
			alertDialog.show(adapter.getCurrentIndex(), null);
			break;
		case R.id.ingredients_view: {
			Intent intent = new Intent(getContext(), ProductDetailsTextActivity.class);
			intent.putExtra("title", "Product Ingredients");
			intent.putExtra("details", product.getIngredients());
			startActivity(intent);
			break;
		}
		case R.id.read_full_story:
		case R.id.informational_tip_layout:
			if (informationTipId > 0) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("informationTip", true);
				IntentManager.Tip.view(getContext(), informationTipId, "", getActivity(), null, false, bundle);
			}
			break;
		// The three tab cases swap which section view is visible and restyle the tab labels. The
		// styling depends on typeNum and on which sections exist.
		case R.id.details_layout:
			howToUseView.setVisibility(View.GONE);
			ingredientsView.setVisibility(View.GONE);
			allDetailsLayout.setVisibility(View.VISIBLE);
			detailLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
			detailLayout.setTextColor(getResources().getColor(R.color.txt_white));
			if (isHasHowToUse) {
				if (typeNum == 2) {
					howToUseLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
				}else{
					howUseText.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				howUseText.setTextColor(getResources().getColor(R.color.txt_black));
			}
			if (isHasIngredient) {
				ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
				ingredientsLayout.setTextColor(getResources().getColor(R.color.txt_black));
			}
			break;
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
			}else{
				detailLayout.setBackgroundResource(R.drawable.border_black_left_radius_bg);
				ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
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
			// The line count is checked again after 1 second, when the newly shown text has been
			// laid out, to decide whether the arrow and the full-text click apply.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int lineCount = ingredients.getLineCount();
					if (ingredientsView.getVisibility() == View.VISIBLE) {
						if (lineCount >= MAX_LINES) {
							ingredientsView.setEnabled(true);
							ingredientsArrow.setVisibility(View.VISIBLE);
							ingredients.setMaxLines(MAX_LINES);
						}
					}
				}
			}, 1000);
			break;
			case R.id.reward_seeds2:
				IntentManager.CommonFragment.viewMuseMembership(getContext(), 0, null);
				break;
			case R.id.reward_seeds_icon:
				// The reward explanation popup is anchored 30dp above the seeds icon.
				rewardSeedPopup.showPopupAtLocation(rewardSeedIcon, 0, -TrusperUtils.dip2px(getContext(), 30));
				break;
			case R.id.seed_value:{
				if (MuselyHelper.loginIntercept(getContext(), v)) {return;}
				if (floatSeedView != null) {
					floatSeedView.setText("Reward yourself! Use coins toward purchases.");
					floatSeedView.setShowOnce(true);
					floatSeedView.setAutoFoldDelay(5);
					floatSeedView.toggleShow();
				}
				break;
			}
			// Opens the sample box with its first SKU and with the chosen SKU, or the product's
			// first SKU, as the item the samples are for.
			case R.id.try_samples_first_layout:
				if (product != null && product.getSampleBox() != null) {
					Product sampleProduct = product.getSampleBox();
					String sampleProductSkuId = sampleProduct.getFirstSkus() != null ? sampleProduct.getFirstSkus().getId() : null;
					Sku sku = choosenSku;
					if (sku == null) {
						sku = product.getFirstSkus();
					}
					String itemProductSkuId = sku != null ? sku.getId() : null;

					IntentManager.SampleBox.view(getActivity(), getActivity(), 0, sampleProduct.getId(), sampleProductSkuId
							, itemProductSkuId
							, "Product Detail");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On each resume, the floating coins view folds itself after 5 seconds when it allows
		// auto-folding.
		if (floatSeedView != null && floatSeedView.canAutoFold()) {
			floatSeedView.autoFold(5 * 1000);
		}
	}

	/**
	 * Opens a shop chat keyed by the product owner's external user id, with a summary of this
	 * product attached.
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
	 * The chosen SKU's image is used when it is a valid URL; otherwise the product image is used,
	 * which is also the case when no SKU is chosen.
	 */
	private Serializable generatedAttachedProduct() {
		ChannelItemData.ProductInChannel productInChannel = new ChannelItemData.ProductInChannel();
		productInChannel.productId = product.getId();
		productInChannel.productSkuId = choosenSku != null ? choosenSku.getSkuId() : "";
		productInChannel.unionId = promoterId;
		String productImageUrl = choosenSku != null ? choosenSku.getImg() : "";
		if (!URLUtil.isValidUrl(productImageUrl)) {
			productImageUrl = product.getImg();
		}
		productInChannel.productImageUrl = productImageUrl;
		productInChannel.productName = product.getName();
		return productInChannel;
	}

	/**
	 * Returns true once an add request has been sent. A selection that fails isProductCanBuy shows
	 * the "please choose" dialog instead.
	 */
	private boolean addToCart(final boolean showLoading) {
		if (isProductCanBuy(null)) {
			int buyCount = Integer.valueOf(numberText.getText().toString());
			if (buyCount > 0 && choosenSku != null) {
				TrusperUtils.showEmptyProgress(getActivity());
				BasicHttpResponseHandler httpResponseHandler = null;
				if (showLoading) {
					httpResponseHandler =  new BasicHttpResponseHandler(handler) {
						@Override
						public void onSucceed(HttpResponseResult result, Object data) {
							if (showLoading) {
								TrusperUtils.dismissProgress();
							}
							// The success path adds up item amounts over every cart group for the
							// badge, then opens the cart through the cart icon's click. Example:
							// groups with amounts 1 and 2, and 3 give a badge of "6".
							if (data instanceof CartObject) {
								CartObject cartObject = (CartObject) data;
								List<CartData> cartDatas = cartObject.getList();
								int totalCount = 0;
								Iterator<CartData> cartDataIterator = cartDatas.iterator();
							while (cartDataIterator.hasNext()) {
								CartData cartData = cartDataIterator.next();
								List<CartItem> cartItems = cartData.getCartItems();
									Iterator<CartItem> cartItemIterator = cartItems.iterator();
									while (cartItemIterator.hasNext()) {
										CartItem cartItem = cartItemIterator.next();
										totalCount += cartItem.getAmount();
									}
								}
								final int count = totalCount;
								if (getActivity() == null) {
									return;
								}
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

						@Override
						public void onFailed(HttpResponseResult result, Object data) {
							TrusperUtils.dismissProgress();
							MarketPlaceHttpResponseResult httpResult = new MarketPlaceHttpResponseResult(result);
							if (getActivity() != null && !getActivity().isFinishing()) {
								showErrorLog(httpResult.getErrorCode());
							}
						}
					};
				}
				cartService.addToCart(choosenSku.getId(), buyCount, promoterId, tipAuthorId, httpResponseHandler);
				return true;
			}
		} else {
			showTipsDialog(getString(R.string.please_choose));
		}
		return false;
	}

	/**
	 * Error code 404 and 14004 get their own messages; every other code gets a general retry
	 * message.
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
	 * Anonymous users go to the login popup, and an interceptor retries this purchase after they
	 * log in. Gift purchases need a valid recipient email; a gift pack can't go to the buyer's own
	 * login email.
	 */
	private void buyNow(final boolean subscribe) {
		if (MuselyHelper.isAnonymousUser()) {
			startActivity(new Intent(getContext(), LoginPopupActivity.class).putExtra("guest", true));
			MuselyHelper.loginInterceptor = new Pair<Context, Runnable>(getActivity(), new Runnable() {
				@Override
				public void run() {
					if (!MuselyHelper.isAnonymousUser()) {
						buyNow(subscribe);
					}
				}
			});
			return;
		}

		if (isEmailDelivery) {
			String email = recipientEmail.getText().toString().trim();
			if(TextUtils.isEmpty(email))
			{
				ToastUtil.tip(getContext(), "Please enter email.");
				return;
			}else if(!TrusperUtils.checkEmail(email)) {
				ToastUtil.tip(getContext(), "Please input a valid email.");
				return;
			}
			if (isGiftPack) {
				String loginEmail = TrusperUtils.getUserInfo(getContext()).getLoginEmail();
				if (!TextUtils.isEmpty(loginEmail) && loginEmail.equals(email)) {
					TrusperUtils.showAlertDialog("The purchaser of eGift can not be the receiver.", getContext());
					return;
				}
			}
		}

		if (isProductCanBuy(null)) {
			final Map<String,String> extraMap = new HashMap<>();
			int buyCount = Integer.valueOf(numberText.getText().toString());
			// A subscription buys the selected option's amount instead of the quantity picker
			// value.
			if (subscribe) {
				buyCount = subscribeLayout.getSelectedAmount();
				extraMap.put("interval", subscribeLayout.getSelectedInterval());
				extraMap.put("subscriptionType", subscribeLayout.getSelectedType());
			}
			final int buyAmount = buyCount;
			if (!TextUtils.isEmpty(tipAuthorId)) {
				extraMap.put("tipAuthorId", tipAuthorId);
			}
			if (buyAmount > 0 && choosenSku != null) {
				TrusperUtils.showEmptyProgress(getActivity());
				final String skuId = choosenSku.getId();
				extraMap.put("skuId", skuId);
				extraMap.put("amount", String.valueOf(buyAmount));
				if (!TextUtils.isEmpty(promoterId)) {
					extraMap.put("unionId", promoterId);
				}
				if (isEmailDelivery) {
					// Regifting a gift pack goes to its own endpoint with the code and recipient
					// fields and returns without creating a checkout.
					if (regift && isGiftPack) {
						JSONObject regiftObj = new JSONObject();
						try {
							regiftObj.put("code", code);
							regiftObj.put("productId", productId);
							regiftObj.put("recipientEmail", recipientEmail.getText().toString());
							regiftObj.put("message", yourMessage.getText().toString());
							regiftObj.put("senderName", senderName.getText().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						RequestBody requestBody = ApiServiceHelper.createJsonBody(regiftObj.toString());
						ApiFactory.getTeashopApi(ProductApiService.class).regiftPromotionCodeGiftVoucher(requestBody).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
							@Override
							public void onSucceed(HttpResponseResult result, Object data) {
								if (data instanceof Boolean && ((Boolean) data)) {
									TrusperUtils.showExitAlertDialog(getActivity(), null, "Regift succeed!", "OK", null);
								}
							}

							@Override
							public void onFailed(HttpResponseResult result, Object data) {
								TrusperUtils.showAlertDialog(result instanceof MarketPlaceHttpResponseResult ? ((MarketPlaceHttpResponseResult) result).getError() : "Regift failed.", getContext());
							}

							@Override
							public void onFinish(HttpResponseResult result, Object data) {
								TrusperUtils.dismissProgress();
							}
						});
						return;
					}else{
						// Other gift purchases pass the recipient fields as a JSON "extra", with
						// "gc" keys for gift cards and "gp" keys for gift packs.
						try {
							JSONObject egiftObj = new JSONObject();
							if(isGiftCard){
								egiftObj.put("gcRecipientEmail",recipientEmail.getText().toString());
								egiftObj.put("gcMessage",yourMessage.getText().toString());
							}else if(isGiftPack){
								egiftObj.put("gpRecipientEmail",recipientEmail.getText().toString());
								egiftObj.put("gpMessage",yourMessage.getText().toString());
								egiftObj.put("gpSenderName",senderName.getText().toString());
							}
							extraMap.put("extra", egiftObj.toString());
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
				cartService.buyNow(extraMap, new BasicHttpResponseHandler(handler) {
					@Override
					public void onSucceed(HttpResponseResult result, Object data) {
						TrusperUtils.dismissProgress();
						// A CartObject result opens checkout with the cart data and the buy-now
						// SKU, amount and promoter. Gift fields and subscription choices are added
						// when they apply.
						if (data instanceof CartObject) {
							Map<String,Object> map = new HashMap<>();
							map.put("From", "Buy Now");
							if (subscribe) {
								map.put("From", "Subscribe Now");
							}
							map.put("Product IDs", new String[]{choosenSku.getProductId()});
							GlobalAnalytics.getInstance().log("PROCEED_TO_CHECKOUT", map);
							Intent intent = new Intent(getContext(), CheckOutActivity.class);
							intent.putExtra("CartData", (Serializable) data);
							intent.putExtra("buyNow", true);
							intent.putExtra("buyNowSkuId", skuId);
							intent.putExtra("buyNowProductId", productId);
							intent.putExtra("buyNowAmount", buyAmount);
							intent.putExtra("GiftCartPage", isEmailDelivery);
							intent.putExtra("buyNowPromoterId", promoterId);
							intent.putExtra("from", "Buy Now");
							intent.putExtra(Constants.INTENT_PROMOTER_ID, promoterId);
							intent.putExtra(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
							if(isEmailDelivery){
								intent.putExtra("isGiftCard",isGiftCard);
								intent.putExtra("isGiftPack",isGiftPack);
								intent.putExtra("recipientEmail",recipientEmail.getText().toString());
								intent.putExtra("yourMessage",yourMessage.getText().toString());
								intent.putExtra("senderName",senderName.getText().toString());
							}
							if (subscribe) {
								intent.putExtra("interval", subscribeLayout.getSelectedInterval());
								intent.putExtra("subscriptionType", subscribeLayout.getSelectedType());
							}
							startActivity(intent);
						}
					}

					@Override
					public void onFailed(HttpResponseResult result, Object data) {
						TrusperUtils.dismissProgress();
						if (result != null) {
							MarketPlaceHttpResponseResult httpResult = new MarketPlaceHttpResponseResult(result);
							if (getActivity() != null && !getActivity().isFinishing()) {
								showErrorLog(httpResult.getErrorCode());
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Returns null without showing anything when the activity is gone or finishing.
	 */
	private Dialog showTipsDialog(String tips) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
			dlg.setDisplayTitle(false);
			dlg.setContent(tips);
			dlg.setDialogMode(1);
			dlg.setBtnOKText(getString(R.string.close));
			dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
				@Override
				public void onDialogButtonClickListener(int v) {
					dlg.dismiss();
				}
			});
			dlg.show();
			return dlg;
		}
		return null;
	}

	/**
	 * Shows a buttonless dialog that closes on tap or after 1.2 seconds.
	 */
	private void showAutoDismissDialog(String content) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
			View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_button, null);
			TextView contentText = (TextView) contentView.findViewById(R.id.content);
			contentText.setText(content);
			dialog.setContentView(contentView);
			dialog.show();
			contentText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}, 1200);
		}
	}

	/**
	 * Opens the cart screen with "toWishList" set instead of a separate wishlist screen.
	 */
	private void goToWishList() {
		Intent intent = new Intent(getContext(), ShoppingCartActivity.class);
		intent.putExtra("from", "Product Detail");
		intent.putExtra(Constants.INTENT_TIP_AUTHOR_ID, tipAuthorId);
		intent.putExtra("toWishList", true);
		startActivity(intent);
	}

	private void addToWishlist() {
		// Needs a complete selection. A product already in the wishlist opens the list instead of
		// adding again. The event is logged when the request is sent, not when it succeeds.
		if (isProductReady(null) && choosenSku != null) {
			if (product != null && product.isInWishList()) {
				goToWishList();
				return;
			}
			swipeRefreshLayout.setRefreshing(true);
			WishlistService.getInstance().addToWishlist(choosenSku.getId(),
					promoterId, new BasicUIHttpResponseHandler(getActivity(),
							handler) {
				// Success marks the product as saved and shows the wishlist popup under the title
				// bar for up to 5 seconds.
				public void onSucceed(HttpResponseResult result, Object data) {
					setWishListButtonState(true);
					popupWishList.showDialog(parentView.findViewById(R.id.title_bar));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (popupWishList.isShowing()) {
								popupWishList.dismiss();
							}
						}
					}, 5000);
				}

				public void onFinish(HttpResponseResult result, Object obj) {
					swipeRefreshLayout.setRefreshing(false);
				}
			});

			Map<String,String> map = new HashMap<>();
			map.put("Product ID", productId);
			map.put("Store ID", shopId);
			map.put("SKU ID", choosenSku.getId());
			map.put("Promoter ID", promoterId);
			GlobalAnalytics.getInstance().log("CLICK_ADD_TO_WISH_LIST", map);
		}
	}

	/**
	 * Updates both save icons and the product's own flag, so the next wishlist click navigates
	 * instead of adding. The wishlist icon is disabled while the product is saved.
	 */
	private void setWishListButtonState(boolean isInWishList) {
		if (isInWishList) {
			saveForLaterLabel.setText(R.string.saved_for_later);
			wishlistView.setImageResource(R.drawable.like_collection_selected);
			saveProduct.setImageResource(R.drawable.like_collection_selected);
			wishlistView.setEnabled(false);
		} else {
			saveForLaterLabel.setText(R.string.save_this_product_for_later);
			wishlistView.setImageResource(R.drawable.like_collection_unselected);
			saveProduct.setImageResource(R.drawable.save_product_icon);
			wishlistView.setEnabled(true);
		}
		if(product != null){
			product.setInWishList(isInWishList);
		}
	}

	/**
	 * Hides the badge when the count is 0 and otherwise shows the number. The update is posted
	 * through the handler.
	 */
	private void getCartCount() {
		cartService.getCartCount(new BasicHttpResponseHandler(handler) {
			@Override
			public void onSucceed(HttpResponseResult result,
					Object data) {
				if (data != null && data instanceof Integer) {
					final int count = (Integer) data;
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (count >= 1) {
								badgeView.setText(String.valueOf(count));
								badgeView.setVisibility(View.VISIBLE);
							} else {
								badgeView.setVisibility(View.GONE);
							}
						}
					});
				}
			}

		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// The badge is refreshed each time the page starts, so cart changes made in other screens
		// show on return.
		getCartCount();
	}

	private NewProductViewItemHolder newProductVH;

	private int tipItemSpacing;

	private RecyclerViewItemDecoration itemDecoration;

	private int productItemSpacing;

	private String tipAuthorId = null;

	@Override
	public void onDestroy() {
		// Undoes both registrations made in onViewCreated.
		getActivity().unregisterReceiver(wishListStateReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(floatSeedChangeReceiver);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// A new review raises a zero review count to 1 before reloading the product.
			case REQUEST_WRITE_REVIEW:
				TrusperUtils.showAlertDialog("Review submitted", getContext());
				if(product.getReviewsCount() <= 0){
					product.setReviewsCount(1);
				}
				getProductDetails();
				break;

			// The review list may return "reviewable", "score" and "comments"; missing values
			// default to true, -1 and -1. A positive score or count updates the stars and reloads
			// the product.
			case REQUEST_CUSTOMER_REVIEWS:
				if (product != null && product.isReviewable()) {
					product.setReviewable(data.getBooleanExtra("reviewable", true));
				}
				float rating = data.getFloatExtra("score", -1);
				int reviewsCount = data.getIntExtra("comments", -1);
				if(rating > 0 || reviewsCount > 0){
					ratingLabel.setText(String.format("(%s)", TrusperUtils.numConvert(product.getReviewsCount())));
					reviewsLabel.setVisibility(View.GONE);
					productRatingBar.setRating(rating);
					productRatingBar.setVisibility(View.VISIBLE);
					getProductDetails();
				}
                break;
			}
		}
	}

	@Override
	public View findViewById(int id) {
		View view = parentView.findViewById(id);
		if (view == null && headerView != null) {
			view = headerView.findViewById(id);
		}
		return view;
	}

	@Override
	public boolean finish() {
		getActivity().finish();
		return true;
	}

	/**
	 * Separate request codes let onActivityResult tell the review editor's result from the review
	 * list's result.
	 */
	private static final int REQUEST_WRITE_REVIEW = 1;
	private static final int REQUEST_CUSTOMER_REVIEWS = 1000;
	private View backButton;
	/**
	 * Reacts only to seed broadcasts for this product with a positive value and non-empty text.
	 * Auto-fold is turned off before the float view is shown once.
	 */
	private FloatSeedChangeReceiver floatSeedChangeReceiver = new FloatSeedChangeReceiver() {
		@Override
		protected void onSeedChange(Intent intent, int seedValue, String content) {
			if (!TextUtils.isEmpty(productId) && productId.equals(intent.getStringExtra(Constants.INTENT_PRODUCT_ID)) && seedValue > 0 && !TextUtils.isEmpty(content) && floatSeedView != null) {
				floatSeedView.setAutoFoldDelay(0);
				floatSeedView.showOnce(content, String.valueOf(seedValue));
			}
		}
	};
	private Shop shop;
	private View headerView;
	/**
	 * Any link tap in a web view using this client opens the informational tip through the
	 * read-full-story click, and the URL itself is not loaded.
	 */
	public WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			readFullStory.performClick();
			return true;
		}
	};
}
