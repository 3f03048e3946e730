/*
 * Runs a checkout screen that loads a cart or buy-now quote, the default shipping address and a
 * saved or prescription payment method, walks the user through address, payment and review steps,
 * and submits the order. initData reads the intent through getIntentData, builds the three
 * response handlers and starts the loads, and the fields they fill (cart, address, payment,
 * paymentMethod, the per-gateway tokens, stateProgress) are shared by every later callback. The
 * address and payment answers, plus a loaded cart, must all be in before
 * checkFirstAddressAndPaymentBack picks the starting step of 0, 0.5 or 1. Most edits (promo code,
 * rewards, quantity, address) go through getCartData, whose handler calls updateCartData and
 * updateButton to redraw totals and re-run checkInfoCompleted. submitOrder then takes one of three
 * request paths, group buy, prescription (isFaceRx) or plain order, and turns the server's answer
 * into a result screen or an error dialog.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wallet.PaymentData;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ChangeEmailPopupActivity;
import com.syvemex.truspertips.activity.PayPalAuthorizationPopupActivity;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.activity.login.SetGuestUserPasswordPopupActivity;
import com.syvemex.truspertips.adpater.ShoppingCartAdvanceAdapter;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.AddressService;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.business.user.StripeService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.AddShippingInfoFragment;
import com.syvemex.truspertips.fragment.GroupBuyDetailFragment;
import com.syvemex.truspertips.fragment.GroupBuyListFragment;
import com.syvemex.truspertips.fragment.PaymentMethodFragment;
import com.syvemex.truspertips.fragment.ReenterPasswordPopupFragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxUploadPhotosV3Fragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxYouAreAllSetFragment;
import com.syvemex.truspertips.fragment.feed5.FaceRxCartInFeedBottomSection;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesReviewsFragment;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.PayPalTokenBean;
import com.syvemex.truspertips.model.marketplace.PaymentApprovalVO;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.Subscription;
import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuy;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.api.teashop.GroupBuyApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.HttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AndroidPayUtils;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.StaticHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.CheckoutRxProductItemViewHolder;
import com.syvemex.truspertips.vh.PromoCodeInputViewHolder;
import com.syvemex.truspertips.vm.DelayedUpdateViewModel;
import com.syvemex.truspertips.vm.NeedUpdateViewModel;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.RewardStaySaveInOrderViewHolder;
import com.syvemex.truspertips.widget.TeaDocDoctorInfoViewHolder;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.custom.CartItemView;
import com.syvemex.truspertips.widget.custom.CheckOutStateView;
import com.syvemex.truspertips.widget.custom.CustomLabelTextView;
import com.syvemex.truspertips.widget.custom.OrderSummaryView;
import com.syvemex.truspertips.widget.custom.SubscribeDetailView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.CreditCardPopupWindow;
import com.syvemex.truspertips.widget.recycler.FullyLinearLayoutManager;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutActivity extends BasicActivity implements View.OnClickListener, CartItemView.QuantityChangeListener, SubscribeDetailView.SubscribeSelectChangeListener {
    /**
     * Passed to androidPayUtils as the request code for the wallet payment sheet started in
     * androidPay.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 700;

    /**
     * Payment type keys. They are compared against paymentMethod, against the cart's supported
     * payment type list and against a prescription payment's gateway, so their spelling must match
     * what the server sends.
     */
    private static final String PAY_TYPE_HEALNOW = "HEALNOW";
    private static final String PAY_TYPE_ANDROID_PAY = "ANDROID_PAY";
    private static final String PAY_TYPE_STRIPE = "STRIPE";
    private static final String PAY_TYPE_PAYPAL = "PAYPAL";
    private static final String PAY_TYPE_BRAINTREE = "BRAINTREE";

    protected TitleBarViewHolder titleBar;
    protected TextView placeOrderBtn;
    private View paypalOptionView;
    private View cardOptionView;
    private View androidPayOptionView;
    private TextView bankCard;
    private TextView emailView;
    protected TextView topPlaceOrderBtn;
    protected View checkoutPaypalBtn;
    protected View topCheckoutPaypalBtn;
    private RecyclerView recyclerView;
    private ShoppingCartAdvanceAdapter shoppingCartAdapter;
    private RecyclerView.ItemDecoration itemDecoration;
    private View recyclerLayout;
    protected TextView addressView;
    protected View addressGroupView;
    protected View addressLayout;
    protected TextView addAddressView;
    private OrderSummaryView orderSummaryView;
    /**
     * Handlers for the cart quote, the default address and the stored card; all three are built in
     * initData, so any fetch that uses them must run after initData.
     */
    private HttpResponseHandler cartResponseHandler;
    private HttpResponseHandler addressResponseHandler;
    private HttpResponseHandler stripeResponseHandler;
    /**
     * Latest cart or buy-now quote. It may arrive ready-made in the intent, and each successful
     * cart response replaces it; many checks treat null as "nothing to check out".
     */
    private CartObject cart;
    /**
     * Chosen shipping address. Its id is sent as addressId on every cart and order request, so
     * changing it changes tax and shipping in the quote.
     */
    private Address address;
    /**
     * Card token for the prescription flow; it is filled only in onActivityResult for request 400
     * when isFaceRx and the returned method is PAY_TYPE_STRIPE.
     */
    private String stripeToken;
    /**
     * Current payment type key. It starts as PAY_TYPE_STRIPE and is overwritten by the stored-card
     * response and by the payment page result; an empty string means no method chosen.
     */
    private String paymentMethod = PAY_TYPE_STRIPE;
    private View emptyView;
    protected View androidPayBtn;
    protected View topAndroidPayBtn;
    /**
     * Card returned by the payment page; when set, updatePaymentMethod shows it ahead of the
     * stored payment.
     */
    private Card newCard;
    /**
     * Wallet token from androidPay; an empty value makes isAndroidPayReady false unless the order
     * costs nothing.
     */
    private String androidPayStripeToken = null;
    private AndroidPayUtils androidPayUtils;
    private PaymentMethod androidPayment;
    /**
     * Promo code for the quote; null and empty differ here, since getCartData sends "" whenever
     * this is null.
     */
    private String promotCode = null;
    /**
     * Reward amount just requested, or -1 when nothing is pending. updateCartData logs
     * APPLY_GIFT_CARD once for a pending value and resets it to -1.
     */
    private double newTrusperPoint = -1;
    private String recipientEmail;
    @Deprecated
    public boolean joinOneYearForFree;
    @Deprecated
    private boolean isGiftCard;
    @Deprecated
    private boolean isGiftPack;
    private String senderName;
    private String yourMessage;
    private double giftCardAmount;
    /**
     * Set from the "GiftCartPage" extra; when true the order is delivered by email, so the address
     * is not required and the address section is hidden.
     */
    private boolean isEmailDelivery = false;

    /**
     * True when checking out single items straight from a product rather than the stored cart;
     * picks the buyNow request in getCartData.
     */
    public boolean buyNow;
    private String buyNowSkuId;

    private String buyNowProductId;
    private int buyNowAmount;
    private String buyNowPromoterId;
    /**
     * Cleared by setBankCardData when the card brand is missing from the cart's supported list,
     * which blocks checkout in checkInfoCompleted.
     */
    private boolean isCardSupported = true;
    @Deprecated
    protected View recipientEmailLayout;
    @Deprecated
    protected TextView recipientEmailEdit;
    @Deprecated
    protected TextView recipientEmailTxt;
    private View paymentMethodLayout;
    /**
     * Row list shared with shoppingCartAdapter, which was built over this same list;
     * setCartDataToAdapter refills it in place, and checkInfoCompleted treats an empty list as "No
     * Products".
     */
    private List<ShoppingCartAdvanceAdapter.CartDataOrWishListData> datas = new ArrayList<>();
    /**
     * PayPal approvals keyed by shop id, one per cart group; filled by paypal(), updated by the
     * broadcast receiver, and cleared whenever a token must be discarded.
     */
    private HashMap<String, PaymentApprovalVO> paypalApprovalMap = new HashMap<>();

    /**
     * Braintree token for the prescription flow, set from the payment page result.
     */
    private String braintreeToken;
    @Deprecated
    private String healNowToken;
    /**
     * Recomputed in updateCartData and set in getBundleReadyForPayment; it decides whether a
     * wallet payment is sent as PAY_TYPE_BRAINTREE or PAY_TYPE_STRIPE.
     */
    private boolean supportBraintree;
    /**
     * Stored card payment; for non-prescription checkout its absence with a positive total keeps
     * the order incomplete.
     */
    private PaymentMethod payment;
    /**
     * Card id used as paymentSource for group-buy orders; updated from the stored payment, the
     * wallet result and the payment page.
     */
    private String cardId;

    /**
     * Multi-SKU buy-now mode; quantities live in buyNowSkus and the quote is requested as a JSON
     * body.
     */
    public boolean buyNowMulti;
    private View reviewOrderLayout;
    private View prepareLayout;
    /**
     * Both flags flip once, on the first address and first payment answers, and together with a
     * loaded cart they gate checkFirstAddressAndPaymentBack.
     */
    private boolean firstAddressBack;
    private boolean firstPaymentBack;
    private PayPalAuthorizedResultReceiver receiver;
    private View errorIcon;
    /**
     * Ensures the CHECKOUT analytics event is sent once per activity, on the first cart that
     * updateCartData receives.
     */
    private boolean notYetLogged = true;
    /**
     * Bound to the looper of the thread that builds the activity; used for the delayed refetches
     * and by the UI response handlers.
     */
    private Handler handler = new Handler();
    /**
     * Reused buffer holding the HTML list of missing fields; checkInfoCompleted rewrites it and
     * checkOut shows it in the alert.
     */
    private StringBuilder incompletedMsg = new StringBuilder();
    /**
     * Current step: -1 before any data, 0 shipping address, 0.5 payment method, 1 review.
     * updateCheckOutStateProgress maps it to the shown fragment or review layout.
     */
    protected float stateProgress = -1;
    private LinearLayout normalListLayout;
    private LinearLayout faceRxProductsLayout;
    private View faceRxSummaryLayout;
    private CustomLabelTextView oneTimeVisitLabel;
    private CustomLabelTextView doctorConsultationLabel;
    private CustomLabelTextView twoMonthLabel;
    private CustomLabelTextView rxSubTotalLabel;
    private CustomLabelTextView rxDiscountLabel;
    private CustomLabelTextView rxGiftLabel;
    private CustomLabelTextView rxShippingLabel;
    private CustomLabelTextView rxStaySaveLabel;
    private CustomLabelTextView rxTaxLabel;
    private CustomNestedScrollView scrollView;
    protected View stickyHeader;
    protected Prescription recentSucceedPrescription;
    protected PaymentMethod prescriptionPayment;
    /**
     * When true, the order reuses an earlier prescription's payment, so checkInfoCompleted skips
     * its payment and contact checks; choosing a payment on the payment page turns it off.
     */
    private boolean nonePaymentMode;
    @Deprecated
    private String visitId;
    private String prescriptionType;
    protected PromoCodeInputViewHolder faceRxPromoCodeVH;
    protected CheckBox faceRxApplyRewardsCheckbox;
    /**
     * Reward balance to apply, sent as trusperGiftCardFee (coinsFee for group buy); 0 means none.
     */
    private double trusperPoint;
    /**
     * Largest reward balance the cart allows; the rewards checkbox applies exactly this amount.
     */
    private double maxApplyRewardBalance = 0;
    protected RewardStaySaveInOrderViewHolder rewardVH;
    protected View questionnaireLayout;
    protected View questionnaireView;
    protected View editPhotosView;
    /**
     * External id of a prescription whose payment is reused; when present getIntentData sets
     * nonePaymentMode.
     */
    protected String paymentRxExtId;
    /**
     * Whether rewards and gift cards may be used; false for subscriptions and email delivery
     * unless this is a prescription eGift card.
     */
    private boolean giftcardEnabled;
    private View guarantee60DaysLayout;
    private TeaDocDoctorInfoViewHolder teaDocDoctorInfoVH;
    @Deprecated
    private ArrayMap<String, Integer> buyNowSkus = new ArrayMap<>();
    private String tipAuthorId;
    protected CheckOutStateView checkOutStateView;
    private String visitIdsStr;
    /**
     * Service code to visit id; submitOrder uses it with skuIdCodeMap to attach each prescription
     * item to its visit.
     */
    private HashMap<String, String> codeVisitIdMap;
    private ArrayList<String> rxTypes;
    private View editItemsButton;
    private TextView editItemsDoneView;
    /**
     * Edit-mode flag held in an activity-scoped ViewModel, so the observer in initView toggles the
     * edit and done controls.
     */
    private MutableLiveData<Boolean> editItemsLiveData;
    @Deprecated
    private TextView startBuyTogetherLabel;
    private TextView subscribeConditionsView;
    @Deprecated
    private boolean subscribeMode;
    @Deprecated
    private String subscribeInterval = "";
    @Deprecated
    private String subscriptionType = "";
    private boolean isFaceRx;
    private String groupBuyId;
    private boolean groupBuy;
    /**
     * Per-SKU buy-now entries ({skuId, amount, prescriptionType}) used by the prescription flow;
     * when non-empty it replaces the single prescriptionType field in requests.
     */
    private JSONArray buyNowSkusJSONArray;
    /**
     * Set after a failed order request; while true and a payment token is still held, submitOrder
     * refuses to resend that token.
     */
    private boolean tokenUsed;
    private boolean isFaceRxEGiftCard;
    /**
     * SKU id to service code, filled from prescription cart items in updateCartData and read in
     * submitOrder to find each item's visit.
     */
    private HashMap<String, String> skuIdCodeMap = new HashMap<>();

    /**
     * SKU id to prescription type taken from buyNowSkusJSONArray, used for analytics in
     * logPlacedOrder and the CHECKOUT event.
     */
    private Map<String, String> skuPrescriptionTypes = new HashMap<>();
    /**
     * Set the first time the shipping step is shown in the prescription flow; until then
     * checkFirstAddressAndPaymentBack keeps that flow at step 0.
     */
    private boolean firstAddressSubmitted;
    /**
     * Makes updateCartData call checkFirstAddressAndPaymentBack only on the first cart that
     * arrives.
     */
    private boolean firstCartBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookups the base onCreate triggers
        // find the inflated views.
        setContentView(R.layout.activity_check_out);
        super.onCreate(savedInstanceState);
        receiver = new PayPalAuthorizedResultReceiver();
        // Listens for PayPal authorization results on a local broadcast; onDestroy unregisters the
        // same receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("PAYPAL_AUTHROIZED_RESULT"));
    }

    protected void initView() {
        androidPayUtils = new AndroidPayUtils(this);

        checkOutStateView = findViewById(R.id.checkout_state);
        recyclerLayout = findViewById(R.id.recycler_layout);
        normalListLayout = findViewById(R.id.normal_list_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The adapter is built over the datas list itself, so refilling datas and calling
        // notifyDataSetChanged is how rows are updated.
        shoppingCartAdapter = new ShoppingCartAdvanceAdapter(getContext(), datas);
        recyclerView.setAdapter(shoppingCartAdapter);
        // With nested scrolling off, scrolls on the list are not handed to an enclosing
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Half a dip converted to pixels, used as a hairline on every side of each item.
        int px = TrusperUtils.dip2px(getContext(), 0.5f);
        itemDecoration = new RecyclerViewItemDecoration(new Rect(px, px, px, px), getResources().getColor(R.color.mid_light_gray));
        recyclerView.addItemDecoration(itemDecoration);

        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));

        orderSummaryView = findViewById(R.id.order_summary_view);
        orderSummaryView.total.setLabel("Total");

        // face rx summary.
        faceRxSummaryLayout = findViewById(R.id.face_rx_summary);
        faceRxProductsLayout = findViewById(R.id.rx_products);
        oneTimeVisitLabel = findViewById(R.id.one_time_visit);
        doctorConsultationLabel = findViewById(R.id.doctor_consultation);
        twoMonthLabel = findViewById(R.id.two_month_total);
        rxSubTotalLabel = findViewById(R.id.rx_sub_total);
        rxDiscountLabel = findViewById(R.id.rx_discount);
        rxGiftLabel = findViewById(R.id.rx_gift);
        rxShippingLabel = findViewById(R.id.rx_shipping);
        rxStaySaveLabel = findViewById(R.id.rx_stay_save);
        rxTaxLabel = findViewById(R.id.rx_tax);
        // One regular content typeface is applied to both the label and the value of six summary
        // rows; the two-month total is enlarged separately just below.
        Typeface typeface = TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR);
        oneTimeVisitLabel.getLabelView().setTypeface(typeface);
        oneTimeVisitLabel.getValueView().setTypeface(typeface);
        rxDiscountLabel.getLabelView().setTypeface(typeface);
        rxDiscountLabel.getValueView().setTypeface(typeface);
        rxGiftLabel.getLabelView().setTypeface(typeface);
        rxGiftLabel.getValueView().setTypeface(typeface);
        rxShippingLabel.getLabelView().setTypeface(typeface);
        rxShippingLabel.getValueView().setTypeface(typeface);
        rxSubTotalLabel.getLabelView().setTypeface(typeface);
        rxSubTotalLabel.getValueView().setTypeface(typeface);
        rxTaxLabel.getLabelView().setTypeface(typeface);
        rxTaxLabel.getValueView().setTypeface(typeface);

        twoMonthLabel.getLabelView().setTextSize(20);
        twoMonthLabel.getValueView().setTextSize(20);

        // rx reward.
        rewardVH = new RewardStaySaveInOrderViewHolder(findViewById(R.id.reward_stay_save));

        // tea doc
        teaDocDoctorInfoVH = new TeaDocDoctorInfoViewHolder(findViewById(R.id.dr_info_layout));
        teaDocDoctorInfoVH.rootView.setBackgroundResource(R.drawable.background_rectangle_grey_stroke_white_bg);
        teaDocDoctorInfoVH.drAddressLayout.setVisibility(View.VISIBLE);
        teaDocDoctorInfoVH.showLegitScriptImage();

        guarantee60DaysLayout = findViewById(R.id.guarantee_60_days);
        guarantee60DaysLayout.setVisibility(View.GONE);

        scrollView = (CustomNestedScrollView) findViewById(R.id.scrollView);
        stickyHeader = findViewById(R.id.sticky_header);

        placeOrderBtn = (TextView) findViewById(R.id.place_order);
        topPlaceOrderBtn = (TextView) findViewById(R.id.place_order_top);
        checkoutPaypalBtn = findViewById(R.id.checkout_paypal);
        topCheckoutPaypalBtn = findViewById(R.id.checkout_paypal_top);
        androidPayBtn = findViewById(R.id.checkout_android_pay);
        topAndroidPayBtn = findViewById(R.id.checkout_android_pay_top);

        addressGroupView = findViewById(R.id.address_group);
        addressLayout = findViewById(R.id.address_layout);
        addressView = (TextView) findViewById(R.id.address);
        addAddressView = (TextView) findViewById(R.id.add_address);

        emptyView = findViewById(R.id.cart_empty_view);
        emptyView.setVisibility(View.GONE);
        emailView = (TextView) findViewById(R.id.email);

        paymentMethodLayout = findViewById(R.id.payment_method_layout);
        bankCard = (TextView) findViewById(R.id.bank_card);

        paypalOptionView = findViewById(R.id.paypal_option);
        cardOptionView = findViewById(R.id.card_option);
        androidPayOptionView = findViewById(R.id.android_pay_option);

        errorIcon = findViewById(R.id.error_icon);


        prepareLayout = findViewById(R.id.prepare_layout);
        reviewOrderLayout = findViewById(R.id.review_order_layout);

        // A ViewStub can be inflated only once, so initView must not run a second time on the same
        // views.
        faceRxPromoCodeVH = new PromoCodeInputViewHolder(((ViewStub) findViewById(R.id.face_rx_code_layout_stub)).inflate());
        faceRxPromoCodeVH.showPromoCodeUnFoldLayout(false);

        faceRxApplyRewardsCheckbox = findViewById(R.id.face_rx_reward);
        questionnaireLayout = findViewById(R.id.questionnaire_layout);
        questionnaireView = findViewById(R.id.questionnaire);
        editPhotosView = findViewById(R.id.edit_photos);

        recipientEmailLayout = findViewById(R.id.recipient_email_layout);
        recipientEmailEdit = (TextView) findViewById(R.id.recipient_email_edit);
        recipientEmailTxt = (TextView) findViewById(R.id.recipient_email);
        // Underline is set on the paint, so the whole text is underlined whatever its content.
        recipientEmailEdit.getPaint().setUnderlineText(true);
        subscribeConditionsView = findViewById(R.id.subscription_3);
        // highlightText wraps the named phrase in the clickable span; the span opens the
        // subscription terms page and is drawn green without an underline.
        subscribeConditionsView.setText(TrusperUtils.highlightText(null, getString(R.string.subscribe_and_save_terms),
                "Subscription Terms & Conditions", new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        IntentManager.openSubscriptionTermsPage(getContext());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.musely_green));
                        ds.setUnderlineText(false);
                    }
                }));
        // LinkMovementMethod is what routes touches to the ClickableSpan; without it the terms
        // link would not react.
        subscribeConditionsView.setMovementMethod(LinkMovementMethod.getInstance());

        startBuyTogetherLabel = findViewById(R.id.start_buy_together_label);

        editItemsButton = findViewById(R.id.items_edit);
        editItemsDoneView = findViewById(R.id.edit_done);
        editItemsDoneView.getPaint().setUnderlineText(true);

        // ViewModel stored under the key "edit" and scoped to this activity, so the same flag
        // survives configuration changes and is shared by anything using that key.
        editItemsLiveData = ViewModelProviders.of(CheckOutActivity.this).get("edit", NeedUpdateViewModel.class).getLiveData();
        editItemsLiveData.observe(CheckOutActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean editModel) {
                // A null value leaves both controls as they are; false shows the edit button and
                // true shows the done link.
                if (editModel != null) {
                    if (!editModel) {
                        editItemsButton.setVisibility(View.VISIBLE);
                        editItemsDoneView.setVisibility(View.GONE);
                    } else {
                        editItemsButton.setVisibility(View.GONE);
                        editItemsDoneView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    protected void getIntentData() {
        Intent intent = getIntent();

        // Extras in the "pending" bundle are copied onto the intent before anything is read, so a
        // pending value replaces an extra with the same key.
        Bundle pendingBundle = intent.getBundleExtra("pending");
        if (pendingBundle != null && !pendingBundle.isEmpty()) {
            intent.putExtras(pendingBundle);
        }

        // A new intent starts with an unused token, so a previous failure does not block the next
        // order.
        tokenUsed = false;

        promotCode = intent.getStringExtra("promoCode");
        cart = (CartObject) intent.getSerializableExtra("CartData");
        buyNow = intent.getBooleanExtra("buyNow", false);
        buyNowSkuId = intent.getStringExtra("buyNowSkuId");
        buyNowProductId = intent.getStringExtra("buyNowProductId");
        // Quantity defaults to 1 when the caller gives none.
        buyNowAmount = intent.getIntExtra("buyNowAmount", 1);
        buyNowPromoterId = intent.getStringExtra("buyNowPromoterId");
        isEmailDelivery = intent.getBooleanExtra("GiftCartPage", false);
        isGiftCard = intent.getBooleanExtra("isGiftCard", false);
        isGiftPack = intent.getBooleanExtra("isGiftPack", false);
        isFaceRxEGiftCard = intent.getBooleanExtra("isFaceRxEGiftCard", false);
        recipientEmail = intent.getStringExtra("recipientEmail");
        senderName = intent.getStringExtra("senderName");
        yourMessage = intent.getStringExtra("yourMessage");
        giftCardAmount = intent.getDoubleExtra("giftCardAmount", 0);
        tipAuthorId = intent.getStringExtra(Constants.INTENT_TIP_AUTHOR_ID);
        subscribeInterval = intent.getStringExtra("interval");
        subscriptionType = intent.getStringExtra("subscriptionType");
        groupBuy = intent.getBooleanExtra("groupBuy", false);
        groupBuyId = intent.getStringExtra(Constants.INTENT_GROUP_BUY_ID);
        isFaceRx = intent.getBooleanExtra("facerx", false);
        visitId = MuselyUtils.getVisitIdStr(intent.getExtras());
        visitIdsStr = intent.getStringExtra("visitIdsStr");
        codeVisitIdMap = (HashMap<String, String>) intent.getSerializableExtra("codesVisitIds");
        paymentRxExtId = intent.getStringExtra("paymentRxExtId");
        prescriptionPayment = (PaymentMethod) intent.getSerializableExtra("prescriptionPayment");
        // A prescription to reuse for payment means no new payment method is asked for.
        if (!TextUtils.isEmpty(paymentRxExtId)) {
            nonePaymentMode = true;
        }
        // Falls back to one visit id from the map. HashMap gives no fixed order, so with several
        // codes which visit is chosen is not fixed.
        if (TextUtils.isEmpty(visitId) && codeVisitIdMap != null && !codeVisitIdMap.isEmpty()) {
            try {
                visitId = (String) codeVisitIdMap.values().toArray()[0];
            } catch (Exception e) {
            }
        }
        rxTypes = (ArrayList<String>) intent.getSerializableExtra("rxTypes");

        // Builds a "+"-joined id list when none was passed, e.g. map values v1 and v2 give "v1+v2"
        // (in map order), and a lone visitId gives just that id.
        if (TextUtils.isEmpty(visitIdsStr)) {
            if (codeVisitIdMap != null && !codeVisitIdMap.isEmpty()) {
                visitIdsStr = TextUtils.join("+", codeVisitIdMap.values().toArray());
            }
            if (TextUtils.isEmpty(visitIdsStr) && !TextUtils.isEmpty(visitId)) {
                visitIdsStr = visitId;
            }
        }

        String buyNowSkusJSONArrStr = intent.getStringExtra("buyNowSkusJSONArrStr");
        skuPrescriptionTypes.clear();
        buyNowSkusJSONArray = null;
        // Malformed JSON leaves buyNowSkusJSONArray null, which sends the prescription flow to the
        // fallback built from rxTypes below.
        if (!TextUtils.isEmpty(buyNowSkusJSONArrStr)) {
            try {
                buyNowSkusJSONArray = new JSONArray(buyNowSkusJSONArrStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (isFaceRx) {
            if (!TextUtils.isEmpty(visitIdsStr)) {
                questionnaireLayout.setVisibility(View.VISIBLE);

                // Passes a runnable that opens the traffic source survey with "pre" set and the
                // visit id list; MuselyHelper decides whether to run it.
                MuselyHelper.checkHaveSubmittedReferChannel(getContext(), visitIdsStr, new LoginRunnable() {
                    @Override
                    public void run() {
                        super.run();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("pre", true);
                        bundle.putString("visitIdsStr", visitIdsStr);
                        IntentManager.FaceRx.openTrafficSourceSurveyPage(getContext(), bundle, 0);
                    }
                });
            }
            // Without explicit SKUs, one entry is built per rx type with amount 1 and type
            // RECURRENCE, e.g. two rx types give two entries.
            if (buyNowSkusJSONArray == null || buyNowSkusJSONArray.length() == 0) {
                buyNowSkusJSONArray = new JSONArray();

                if (rxTypes != null && !rxTypes.isEmpty()) {
                    for (String rxType : rxTypes) {
                        try {
                            JSONObject skuObj = new JSONObject();
                            skuObj.put("skuId", RxHelper.getRxProductSkuId(rxType));
                            skuObj.put("amount", 1);
                            skuObj.put("prescriptionType", "RECURRENCE");
                            buyNowSkusJSONArray.put(skuObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Records each SKU's prescription type; entries missing either field are skipped.
            if (buyNowSkusJSONArray != null && buyNowSkusJSONArray.length() > 0) {
                String skuId;
                String prescriptionType;

                for (int i = 0; i < buyNowSkusJSONArray.length(); i++) {
                    JSONObject json = buyNowSkusJSONArray.optJSONObject(i);
                    skuId = json.optString("skuId");
                    prescriptionType = json.optString("prescriptionType");

                    if (!TextUtils.isEmpty(skuId) && !TextUtils.isEmpty(prescriptionType)) {
                        skuPrescriptionTypes.put(skuId, prescriptionType);
                    }
                }
            }
        }

        buyNowMulti = intent.getBooleanExtra("buyNowMulti", false);
        String[] skus = intent.getStringArrayExtra("buyNowSkus");
        buyNowSkus.clear();
        // Each SKU starts at quantity 1; a SKU listed twice collapses into a single key still at
        // 1.
        if (skus != null && skus.length > 0) {
            for (String skuId : skus) {
                buyNowSkus.put(skuId, 1);
            }
        }

        prescriptionType = intent.getStringExtra("prescriptionType");


        // UI defaults are reset before the mode-specific changes below, because getIntentData runs
        // again from onNewIntent and must undo a previous mode.
        subscribeConditionsView.setVisibility(View.GONE);
        findViewById(R.id.order_summary_label).setVisibility(View.VISIBLE);
        findViewById(R.id.items_above_list).setVisibility(View.VISIBLE);

        placeOrderBtn.setText(R.string.place_order);
        startBuyTogetherLabel.setVisibility(View.GONE);

        // A non-prescription email delivery is a gift card unless it is a gift pack; the recipient
        // row is shown when an email is known, and the shipping step is hidden outside the
        // prescription flow.
        if (isEmailDelivery) {
            if (!isFaceRxEGiftCard) {
                isGiftCard = !isGiftPack;
            }
            if (!TextUtils.isEmpty(recipientEmail) && !isFaceRxEGiftCard) {
                recipientEmailTxt.setText(recipientEmail);
                recipientEmailLayout.setVisibility(View.VISIBLE);
            }
            if (!isFaceRx) {
                checkOutStateView.hideShippingStep();
            }
        }
        if (recyclerLayout != null) {
            ViewGroup parent = (ViewGroup) recyclerLayout.getParent();

            // Buy-now keeps the item list where the layout put it; cart checkout moves it under
            // normalListLayout.
            if (buyNow) {
                // A subscription interval switches to subscription mode: terms link shown, items
                // header hidden, button reads confirm subscription.
                if (!TextUtils.isEmpty(subscribeInterval)) {
                    subscribeMode = true;
                    subscribeConditionsView.setVisibility(View.VISIBLE);
                    findViewById(R.id.items_above_list).setVisibility(View.GONE);
                    placeOrderBtn.setText(R.string.confirm_subscription);
                }
                // Group buy with an existing id keeps the place order text; with no id the button
                // reads "Start Buy Together" and its explanatory label is shown. Compound
                // drawables are removed in both cases.
                if (groupBuy) {
                    if (!TextUtils.isEmpty(groupBuyId)) {
                        placeOrderBtn.setText(getString(R.string.place_order));
                    } else {
                        placeOrderBtn.setText("Start Buy Together");
                        startBuyTogetherLabel.setVisibility(View.VISIBLE);
                    }
                    placeOrderBtn.setCompoundDrawables(null, null, null, null);
                }
            } else {
                moveViewTo(recyclerLayout, normalListLayout);
            }
        }

        // The shared temporary card is dropped so a card from an earlier checkout is not reused;
        // finish clears it too.
        PaymentMethodFragment.tempCreditCard = null;
        giftcardEnabled = !subscribeMode && !isEmailDelivery;

        // A prescription eGift card always allows gift cards, hides the step bar and moves the
        // item list into items_position_2.
        if (isFaceRxEGiftCard) {
            giftcardEnabled = true;
            checkOutStateView.setVisibility(View.GONE);
            findViewById(R.id.items_above_list).setVisibility(View.GONE);

            LinearLayout parent = findViewById(R.id.items_position_2);
            parent.setVisibility(View.VISIBLE);
            moveViewTo(recyclerLayout, parent);
        }
    }

    protected void moveViewTo(View targetView, ViewGroup newParent) {
        // Only moves a view that already has a parent different from the target; a detached view
        // or a null argument leaves everything as is.
        if (targetView != null && newParent != null) {
            ViewGroup parent = (ViewGroup) targetView.getParent();
            if (parent != null && parent != newParent) {
                parent.removeView(targetView);
                newParent.addView(targetView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShoppingCartAdvanceAdapter.showCallIcon = false;
        boolean teaDoctorTokenValid = TaUserPreference.getInstance(getActivity()).isTeaDoctorTokenValid();
        // Prompts for the password again when the prescription flow reached review, its token is
        // invalid and at least 20 hours (HOUR_IN_MILLIS × 20) passed since the last prompt; the
        // starting value 0 lets the first check pass.
        if (isFaceRx && stateProgress >= 1f && !teaDoctorTokenValid && System.currentTimeMillis() - lastTimeCheckHeyDoctorToken > DateUtils.HOUR_IN_MILLIS * 20) {
            IntentManager.CommonFragment.launchPopupFragmentIntent(getContext(), ReenterPasswordPopupFragment.class, null, 0);
            lastTimeCheckHeyDoctorToken = System.currentTimeMillis();
        }
    }

    private long lastTimeCheckHeyDoctorToken = 0L;

    protected void initData() {
        titleBar.title.setText(getString(R.string.general__check_out));

        getIntentData();

        // A successful cart response replaces cart, rebuilds the rows, redraws totals and
        // re-checks the buttons; onFinish dismisses the progress shown by getCartData.
        cartResponseHandler = new BasicUIHttpResponseHandler(getActivity(), handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof CartObject) {
                    cart = (CartObject) data;

                    setCartDataToAdapter();
                    updateCartData();
                    updateButton();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                TrusperUtils.showToast("failed");
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                TrusperUtils.dismissProgress();
            }
        };

        // onFinish runs setShippingAddress whether or not an address came back, so a failure shows
        // the add-address prompt; the first answer also marks firstAddressBack.
        addressResponseHandler = new BasicUIHttpResponseHandler(getActivity(), handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Address) {
                    address = (Address) data;
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                setShippingAddress();
                TrusperUtils.dismissProgress();

                if (!firstAddressBack) {
                    firstAddressBack = true;
                    checkFirstAddressAndPaymentBack();
                }
            }
        };

        stripeResponseHandler = new BasicUIHttpResponseHandler(getActivity(), handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof PaymentMethod) {
                    // Stored payments are applied only outside the prescription flow. The
                    // tokenization method picks the slot: wallet cards become androidPayment with
                    // PAY_TYPE_ANDROID_PAY, other cards become payment with PAY_TYPE_STRIPE, and
                    // an APPLE_PAY card fills neither and leaves paymentMethod as it was.
                    if (!isFaceRx) {
                        PaymentMethod paymentMethod = (PaymentMethod) data;
                        Card.TokenizationMethod tokenizationMethod = paymentMethod.getTokenizationMethod();

                        payment = androidPayment = null;
                        if (Card.TokenizationMethod.ANDROID_PAY.equals(tokenizationMethod)) {
                            androidPayment = paymentMethod;
                            CheckOutActivity.this.paymentMethod = PAY_TYPE_ANDROID_PAY;
                        } else if (!Card.TokenizationMethod.APPLE_PAY.equals(tokenizationMethod)) {
                            payment = paymentMethod;
                            CheckOutActivity.this.paymentMethod = PAY_TYPE_STRIPE;
                        }
                        if (!TextUtils.isEmpty(paymentMethod.getExId())) {
                            cardId = paymentMethod.getExId();
                        }

                        updatePaymentMethod();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                TrusperUtils.dismissProgress();

                // The first payment answer marks firstPaymentBack, success or not, so a failed
                // card lookup still lets the step selection run.
                if (!firstPaymentBack) {
                    firstPaymentBack = true;
                    checkFirstAddressAndPaymentBack();
                }
            }
        };

        // Restores the edit mode kept in CartItemView, defaulting to off when it is null.
        editItemsLiveData.setValue(CartItemView.editModeInCheckout != null ? CartItemView.editModeInCheckout : false);
        getData();

        StaticHelper.clearFaceRxEGiftCard();
    }

    protected void getPrescription(String extId, LoginRunnable loginRunnable) {
        // Fetches one prescription by external id and hands it to loginRunnable through setObj
        // before running it; nothing runs on failure or when the data is not a Prescription.
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescription(extId).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onFinish(HttpResponseResult response, Object data) {
            }

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Prescription) {
                    if (loginRunnable != null) {
                        loginRunnable.setObj((Prescription) data);

                        loginRunnable.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
            }
        });
    }

    protected void getTeaDocVisitDetail(String extId, LoginRunnable loginRunnable) {
        // Fetches a visit and hands it to loginRunnable; the lambda given to the callback reissues
        // this same request with the same arguments.
        ApiFactory.getTeaDoctorApi()
                .getVisit(extId)
                .enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
                    getTeaDocVisitDetail(extId, loginRunnable);
                }) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof TeaDocVisitData) {
                            TeaDocVisitData visit = (TeaDocVisitData) data;
                            if (loginRunnable != null) {
                                loginRunnable.setObj(visit);

                                loginRunnable.run();
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult response, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    protected void getRecentSucceedPrescription() {
        // Asks for one prescription, with detail and excluding failed payments, for the stored
        // doctor-service user id.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("excludePaymentFail", "true");
        paramsMap.put("size", "1");
        paramsMap.put("includeDetail", "1");
        long teaDocUserId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(teaDocUserId), paramsMap).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                // Counts as the payment answer for the prescription flow, so it marks
                // firstPaymentBack even when the request fails.
                if (!firstPaymentBack) {
                    firstPaymentBack = true;
                    checkFirstAddressAndPaymentBack();
                }
            }

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<Prescription> prescriptions = (List<Prescription>) data;
                    // The newest successful prescription's payment is reused: nonePaymentMode is
                    // set and the matching payment option is shown.
                    if (!prescriptions.isEmpty()) {
                        recentSucceedPrescription = prescriptions.get(0);

                        prescriptionPayment = recentSucceedPrescription.getPaymentMethod();
                        nonePaymentMode = true;

                        setPrescriptionPayment(prescriptionPayment);

                        LogUtils.d(TAG, "getRecentSucceedPrescription(): " + recentSucceedPrescription.getExternalId());
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
            }
        });
    }

    private void checkFirstAddressAndPaymentBack() {
        // Runs only when the address and payment answers are in and a cart is loaded; it is called
        // from each of those callbacks and after the shipping step completes, and recomputes
        // stateProgress from scratch each time.
        if (firstAddressBack && firstPaymentBack && cart != null) {
            // Prescription flow: the first pass always lands on 0 because firstAddressSubmitted is
            // still false; after the shipping step it moves to 0.5, or to 1 when an earlier
            // prescription's payment can be reused. It returns early, so the paymentRxExtId block
            // below does not apply.
            if (isFaceRx) {
                stateProgress = 0f;

                if (address != null && firstAddressSubmitted) {
                    if (recentSucceedPrescription == null) {
                        stateProgress = 0.5f;
                        GlobalAnalytics.getInstance().log("BYPASS_ADD_SHIPPING_ADDRESS");
                    } else {
                        stateProgress = 1f;
                        GlobalAnalytics.getInstance().log("BYPASS_ADD_SHIPPING_ADDRESS");
                        GlobalAnalytics.getInstance().log("BYPASS_ADD_PAYMENT");
                    }
                } else {
                    stateProgress = 0f;
                }

                updateCheckOutStateProgress();
                return;
            } else {
                // Other orders: no address id (unless email delivery) means step 0; an address but
                // no stored payment and a positive total means 0.5; otherwise 1. E.g. an address
                // with an id, no payment and total 25.0 gives 0.5.
                if (!isEmailDelivery && (address == null || TextUtils.isEmpty(address.getId()))) {
                    stateProgress = 0f;
                } else {
                    if (payment == null && cart != null && cart.getTotalPrice() > 0d) {
                        stateProgress = 0.5f;
                        GlobalAnalytics.getInstance().log("BYPASS_ADD_SHIPPING_ADDRESS");
                    } else {
                        stateProgress = 1f;
                        GlobalAnalytics.getInstance().log("BYPASS_ADD_SHIPPING_ADDRESS");
                        GlobalAnalytics.getInstance().log("BYPASS_ADD_PAYMENT");
                    }
                }
            }
            // Reusing a given prescription's payment skips straight to review; its payment is
            // shown directly when it came in the intent, otherwise it is fetched first.
            if (!TextUtils.isEmpty(paymentRxExtId)) {
                stateProgress = 1f;
                if (prescriptionPayment != null) {
                    setPrescriptionPayment(prescriptionPayment);
                } else {
                    getPrescription(paymentRxExtId, new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();

                            if (obj instanceof Prescription) {
                                Prescription prescription = (Prescription) obj;
                                nonePaymentMode = true;

                                prescriptionPayment = prescription.getPaymentMethod();
                                setPrescriptionPayment(prescriptionPayment);
                            }
                        }
                    });
                }
            }

            updateCheckOutStateProgress();
        }
    }

    /**
     * Protected, so a subclass can supply a different shipping fragment.
     */
    protected AddShippingInfoFragment getShippingInfoPage() {
        return new AddShippingInfoFragment();
    }

    /**
     * Protected wrapper, so a subclass can change how the address editor is opened.
     */
    protected void addEditAddress(Context context, Integer requestData, Bundle addressData) {
        IntentManager.CommonFragment.addEditAddress(context, requestData, addressData);
    }

    protected void updateCheckOutStateProgress() {
        // The step bar always mirrors stateProgress; the prepare area holds the step fragment and
        // the review layout is shown only at 1.
        checkOutStateView.setProgress(stateProgress);

        reviewOrderLayout.setVisibility(View.GONE);
        prepareLayout.setVisibility(View.VISIBLE);
        // Step 0 shows the shipping fragment; in the prescription flow the first showing is marked
        // "auto" and records firstAddressSubmitted, so later showings are not auto.
        if (stateProgress == 0) {
            AddShippingInfoFragment fragment = getShippingInfoPage();
            Bundle bundle = new Bundle();
            bundle.putSerializable(Constants.INTENT_ADDRESS, address);
            bundle.putBoolean("facerx", isFaceRx);
            if (isFaceRx) {
                if (!firstAddressSubmitted) {
                    bundle.putBoolean("auto", true);
                    firstAddressSubmitted = true;
                }

                bundle.putString(Constants.INTENT_PRODUCT_ID, buyNowProductId);
                bundle.putString(Constants.INTENT_SKU_ID, buyNowSkuId);
                bundle.putString("visitId", visitId);
                bundle.putString("visitIdsStr", visitIdsStr);
                if (rxTypes != null) {
                    bundle.putSerializable("rxTypes", rxTypes);
                }
            }
            fragment.setArguments(bundle);

            // commitAllowingStateLoss lets the swap happen even after state is saved, at the cost
            // of the swap possibly being lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.prepare_layout, fragment).commitAllowingStateLoss();
        } else if (stateProgress >= 0.5f && stateProgress < 1f) {
            PaymentMethodFragment fragment = new PaymentMethodFragment();
            fragment.setArguments(getBundleReadyForPayment());

            getSupportFragmentManager().beginTransaction().replace(R.id.prepare_layout, fragment).commitAllowingStateLoss();
        } else if (stateProgress >= 1f) {
            prepareLayout.setVisibility(View.GONE);
            reviewOrderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs what the payment page needs: current token, payment, address, new card and method,
     * plus flags that hide or show options.
     */
    private Bundle getBundleReadyForPayment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("checkout", true);
        bundle.putBoolean("facerx", isFaceRx);
        bundle.putString("token", stripeToken);
        bundle.putSerializable("payment", payment);
        bundle.putSerializable(Constants.INTENT_ADDRESS, address);
        bundle.putSerializable("card", newCard);
        bundle.putString(Constants.INTENT_PAYMENT_METHOD, paymentMethod);
        if (rxTypes != null) {
            bundle.putSerializable("rxTypes", rxTypes);
        }
        // Subscriptions and prescriptions hide saving the card; subscriptions outside the
        // prescription flow, email deliveries and gift-card-disabled orders also hide gift cards.
        if (subscribeMode || isFaceRx) {
            if (!isFaceRx) {
                bundle.putBoolean("hideGiftCard", true);
            }
            bundle.putBoolean("hideSaveCard", true);
        }
        if (isEmailDelivery) {
            bundle.putBoolean("hideGiftCard", true);
        }
        if (!giftcardEnabled) {
            bundle.putBoolean("hideGiftCard", true);
        }

        if (cart != null) {
            bundle.putSerializable("cartObject", cart);
            bundle.putSerializable("supportedPaymentMethods", (ArrayList<String>) cart.getSupportedPaymentMethods());

            List<String> supportedPaymentTypes = cart.getSupportedPaymentTypes();
            if (supportedPaymentTypes != null && !supportedPaymentTypes.isEmpty()) {
                bundle.putSerializable("supportedPaymentTypes", (ArrayList<String>) supportedPaymentTypes);

                // Without STRIPE both card and wallet are hidden, and the prescription flow may
                // offer HEALNOW instead.
                if (!supportedPaymentTypes.contains(PAY_TYPE_STRIPE)) {
                    bundle.putBoolean("hideStripe", true);
                    bundle.putBoolean("hideAndroidPay", true);

                    if (isFaceRx && supportedPaymentTypes.contains(PAY_TYPE_HEALNOW)) {
                        bundle.putBoolean("supportHealNow", true);
                    }
                }
                // Runs after the STRIPE check, so BRAINTREE re-enables the wallet. E.g. a
                // prescription cart supporting [BRAINTREE, PAYPAL] ends with hideStripe true,
                // hideAndroidPay false, supportBraintree true and showPayPal true.
                if (isFaceRx && supportedPaymentTypes.contains(PAY_TYPE_BRAINTREE)) {
                    bundle.putBoolean("supportBraintree", true);
                    bundle.putBoolean("hideAndroidPay", false);
                    bundle.putBoolean("hideStripe", true);
                    supportBraintree = true;
                }

                if (supportedPaymentTypes.contains(PAY_TYPE_PAYPAL)) {
                    bundle.putBoolean("showPayPal", true);
                }
            }
        }
        return bundle;
    }

    /**
     * Called when the shipping step finishes: stores the address, re-picks the step, redraws the
     * address, and in the prescription flow loads the visit to show its doctor.
     */
    public void setStateShippingAddressCompleted(Address address) {
        this.address = address;

        checkFirstAddressAndPaymentBack();
        setShippingAddress();

        if (isFaceRx && !TextUtils.isEmpty(visitId)) {
            getTeaDocVisitDetail(String.valueOf(visitId), new LoginRunnable() {
                @Override
                public void run() {
                    if (obj instanceof TeaDocVisitData) {
                        TeaDocVisitData visitData = (TeaDocVisitData) obj;
                        TeaDocUserData drDto = visitData.getAdud();

                        updateTeaDocDoctorInfo(drDto);
                    }
                }
            });
        }
    }

    /**
     * Jumps to review, then replays the payment page result as request 400 so the same code
     * applies the chosen method, and refreshes the quote.
     */
    public void setStatePaymentCompleted(Intent data) {
        stateProgress = 1f;
        updateCheckOutStateProgress();
        // equals to return from payment page.
        onActivityResult(400, Activity.RESULT_OK, data);

        refreshCartData();
    }

    public void updateTeaDocDoctorInfo(TeaDocUserData drDto) {
        if (drDto != null && teaDocDoctorInfoVH != null) {
            teaDocDoctorInfoVH.setData(drDto);
        }
    }

    private void updatePaymentMethod() {
        // A card just entered takes priority over the stored payment; the HAS_CREDIT_CARD user
        // property records whether a stored payment exists.
        if (newCard != null) {
            setBankCardData(newCard);
        } else if (payment != null) {
            setBankCardData(payment.convertToCard());
            GlobalAnalytics.getInstance().setUserProperties("HAS_CREDIT_CARD", true);
        } else {
            GlobalAnalytics.getInstance().setUserProperties("HAS_CREDIT_CARD", false);
        }

        updateButton();
    }

    // each prescription made payment method.
    protected void setPrescriptionPayment(PaymentMethod prescriptionPayment) {
        // Hides all three payment options and shows the one matching the gateway. Only a
        // non-wallet STRIPE or BRAINTREE card becomes payment; the remaining gateways just relabel
        // the card row, and an unknown gateway leaves all three hidden.
        if (prescriptionPayment != null) {
            String gateway = prescriptionPayment.getGateway();

            cardOptionView.setVisibility(View.GONE);
            paypalOptionView.setVisibility(View.GONE);
            androidPayOptionView.setVisibility(View.GONE);
            if ("STRIPE".equals(gateway) || "BRAINTREE".equals(gateway)) {
                if (Card.TokenizationMethod.ANDROID_PAY.equals(prescriptionPayment.getTokenizationMethod())) {
                    androidPayOptionView.setVisibility(View.VISIBLE);
                } else {
                    payment = prescriptionPayment;
                    cardOptionView.setVisibility(View.VISIBLE);

                    updatePaymentMethod();
                }
            } else if ("PAYPAL".equals(gateway)) {
                paypalOptionView.setVisibility(View.VISIBLE);
            } else if ("HEALNOW".equals(gateway)) {
                bankCard.setText("Credit Card");
                cardOptionView.setVisibility(View.VISIBLE);
            } else if ("AMAZON".equals(gateway)) {
                bankCard.setText("Amazon Pay");
                cardOptionView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setShippingAddress() {
        addressGroupView.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.VISIBLE);

        // Email deliveries never show an address section.
        if (isEmailDelivery) {
            addressGroupView.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
        } else {
            if (address != null) {
                // Formats name, street with optional second line, then city, state and zip, e.g.
                // N, S, S2, C, ST, Z give "N\nS, S2\nC, ST Z".
                addressView.setText(String.format("%s\n%s%s\n%s, %s %s", address.getFullName(), address.getStreet(),
                        (TextUtils.isEmpty(address.getStreet2()) ? "" : ", " + address.getStreet2()),
                        address.getCity(), address.getState(), address.getZipcode()));

                addressView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                addressView.setVisibility(View.VISIBLE);
                addAddressView.setVisibility(View.GONE);
                // The quote depends on addressId, so each shown address triggers a fresh cart
                // request.
                refreshCartData();
            } else {
                addressView.setVisibility(View.GONE);
                addAddressView.setVisibility(View.VISIBLE);
            }
        }

        GlobalAnalytics.getInstance().setUserProperties("HAS_SHIPPING_ADDRESS", address != null);
        updateButton();
    }

    private void getData() {
        getData(false);
    }

    public void getData(boolean forceRefresh) {
        // Uses a cart passed in the intent unless a refresh is forced, then always loads the
        // default address and the payment source: the latest prescription for the prescription
        // flow, the stored card otherwise.
        if (cart != null && !forceRefresh) {
            setCartDataToAdapter();
            updateCartData();
        } else {
            refreshCartData();
        }
        AddressService.getInstance().getDefaultAddress(addressResponseHandler);
        if (isFaceRx) {
            getRecentSucceedPrescription();
        } else {
            StripeService.getInstance().getRetrieve(stripeResponseHandler);
        }

        updateButton();
    }

    private void setCartDataToAdapter() {
        // Rebuilds the rows in place, one per cart group, typed as subscription rows when an
        // interval is set, then tells the adapter.
        if (cart != null) {
            shoppingCartAdapter.setCartObject(cart);

            datas.clear();
            List<CartData> cartDatas = cart.getList();
            if (cartDatas != null && cartDatas.size() > 0) {
                for (CartData data : cartDatas) {
                    ShoppingCartAdvanceAdapter.CartDataOrWishListData cartDataOrWishListData = new ShoppingCartAdvanceAdapter.CartDataOrWishListData(ShoppingCartAdvanceAdapter.CartDataOrWishListData.TYPE_CARTDATA);
                    if (!TextUtils.isEmpty(subscribeInterval)) {
                        cartDataOrWishListData.type = ShoppingCartAdvanceAdapter.CartDataOrWishListData.TYPE_CARTDATA_SUBSCRIBE;
                    }
                    cartDataOrWishListData.cartData = data;
                    datas.add(cartDataOrWishListData);
                }
            }
            shoppingCartAdapter.notifyDataSetChanged();
        }
    }

    public void refreshCartData() {
        getCartData(buyNowSkuId, buyNowAmount, false);
    }

    public void getCartData(String skuId, int amount, boolean forceRefresh) {
        // Shows a progress indicator that cartResponseHandler dismisses in onFinish.
        TrusperUtils.showEmptyProgress(this);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        if (address != null) {
            paramsMap.put("addressId", address.getId());
        }
        // A zero reward is left out of the form; the JSON path below sends it whenever it is 0 or
        // more.
        if (trusperPoint != 0) {
            paramsMap.put("trusperGiftCardFee", "" + trusperPoint);
        }
        if (!TextUtils.isEmpty(tipAuthorId)) {
            paramsMap.put("tipAuthorId", tipAuthorId);
        }
        if (!TextUtils.isEmpty(prescriptionType)) {
            paramsMap.put("prescriptionType", prescriptionType);
        }
        // forceRefresh only affects the promo code: true sends an empty code even when one is set.
        if (promotCode != null && !forceRefresh) {
            paramsMap.put("promoCode", promotCode);
        } else {
            paramsMap.put("promoCode", "");
        }

        // Multi buy-now sends a JSON body; the top-level prescriptionType is added only when the
        // SKUs do not carry their own types.
        if (buyNowMulti) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (address != null) {
                    jsonObject.put("addressId", address.getId());
                }
                if (promotCode != null) {
                    jsonObject.put("promoCode", promotCode);
                }
                if (trusperPoint >= 0) {
                    jsonObject.put("trusperGiftCardFee", trusperPoint);
                }
                if (!TextUtils.isEmpty(tipAuthorId)) {
                    jsonObject.put("tipAuthorId", tipAuthorId);
                }
                if (isFaceRx && !TextUtils.isEmpty(prescriptionType) && !isNewBuyNowSkusJSON()) {
                    jsonObject.put("prescriptionType", prescriptionType);
                }
                jsonObject.put("buyNowSkus", getBuyNowSkusJSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = ApiServiceHelper.createJsonBody(jsonObject.toString());

            ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(requestBody).enqueue(new BasicHttpResultResponseCallback(cartResponseHandler));
        } else if (buyNow) {
            buyNowAmount = amount;
            paramsMap.put("skuId", skuId);
            paramsMap.put("amount", String.valueOf(amount));

            if (!TextUtils.isEmpty(buyNowPromoterId)) {
                paramsMap.put("unionId", buyNowPromoterId);
            }

            if (!TextUtils.isEmpty(subscribeInterval)) {
                paramsMap.put("interval", subscribeInterval);
            }

            if (!TextUtils.isEmpty(subscriptionType)) {
                paramsMap.put("subscriptionType", subscriptionType);
            }

            if (isEmailDelivery) {
                paramsMap.put("extra", getGiftExtraJSON().toString());
            }
            if (groupBuy) {
                paramsMap.put("groupBuy", "1");
                if (!TextUtils.isEmpty(groupBuyId)) {
                    paramsMap.put("groupBuyId", groupBuyId);
                }
            }
            CartService.getInstance().buyNow(paramsMap, cartResponseHandler);
        } else {
            // Otherwise the stored cart is quoted with the same common parameters.
            CartService.getInstance().getCart(paramsMap, cartResponseHandler);
        }
    }

    public JSONObject getGiftExtraJSON() {
        // Only one key set is written: prescription eGift cards first, then gift cards, then gift
        // packs; the eGift amount is added only when above 0.
        JSONObject extra = new JSONObject();
        try {
            if (isFaceRxEGiftCard) {
                extra.put("recipientEmail", recipientEmail);
                extra.put("recipientName", getIntent().getStringExtra("recipientName"));
                extra.put("message", yourMessage);
                extra.put("senderName", senderName);
                if (giftCardAmount > 0) {
                    extra.put("amount", giftCardAmount);
                }
            } else if (isGiftCard) {
                extra.put("gcRecipientEmail", recipientEmail);
                extra.put("gcMessage", yourMessage);
            } else if (isGiftPack) {
                extra.put("gpRecipientEmail", recipientEmail);
                extra.put("gpMessage", yourMessage);
                extra.put("gpSenderName", senderName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return extra;
    }

    /**
     * True only for the prescription flow with at least one parsed per-SKU entry.
     */
    protected boolean isNewBuyNowSkusJSON() {
        return (isFaceRx && buyNowSkusJSONArray != null && buyNowSkusJSONArray.length() > 0);
    }

    protected JSONArray getBuyNowSkusJSONArray() {
        // The new format returns the parsed array itself; otherwise one object per buyNowSkus
        // entry is built, with the shared prescriptionType in the prescription flow.
        if (isNewBuyNowSkusJSON()) {
            return buyNowSkusJSONArray;
        } else {
            JSONArray array = new JSONArray();
            Set<Map.Entry<String, Integer>> entrySet = buyNowSkus.entrySet();
            for (Map.Entry<String, Integer> entry : entrySet) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("skuId", entry.getKey());
                    json.put("amount", entry.getValue());

                    if (isFaceRx && !TextUtils.isEmpty(prescriptionType)) {
                        json.put("prescriptionType", prescriptionType);
                    }
                    array.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return array;
        }
    }

    protected List<String> getBuyNowSkuIds() {
        // Multi buy-now gives all map keys, single buy-now its one SKU when set, and cart checkout
        // an empty list.
        List<String> buyNowSkuIds = new ArrayList<>();
        if (buyNowMulti) {
            buyNowSkuIds.addAll(buyNowSkus.keySet());
        } else if (buyNow && !TextUtils.isEmpty(buyNowSkuId)) {
            buyNowSkuIds.add(buyNowSkuId);
        }
        return buyNowSkuIds;
    }

    @Override
    public void onBackPressed() {
        // System back goes through the title bar handler, so both backs step through the checkout
        // the same way.
        titleBar.back.performClick();
    }

    protected void setEvent() {
        // Back moves half a step. E.g. from review (1) it shows payment (0.5), then shipping (0)
        // or, when that step is hidden, finishes; below 0 it always finishes, including from the
        // starting -1.
        titleBar.back.setOnClickListener((view) -> {
            stateProgress -= 0.5f;
            if (stateProgress < 0f || (stateProgress == 0f && !checkOutStateView.isShippingStepVisible())) {
                finish();
            } else {
                updateCheckOutStateProgress();
            }
        });

        if (DebugTools.shouldShowDebugTool()) {
            titleBar.back.setOnLongClickListener((view) -> {
                startActivity(new Intent(getContext(), FaceRxCheckOutActivity.class).putExtras(getIntent()));
                finish();

                return true;
            });
        }

        placeOrderBtn.setOnClickListener(this);
        topPlaceOrderBtn.setOnClickListener(this);

        recipientEmailEdit.setOnClickListener(this);

        checkoutPaypalBtn.setOnClickListener(this);
        topCheckoutPaypalBtn.setOnClickListener(this);

        androidPayBtn.setOnClickListener(this);
        topAndroidPayBtn.setOnClickListener(this);

        addressView.setOnClickListener(this);
        addAddressView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        paymentMethodLayout.setOnClickListener(this);

        errorIcon.setOnClickListener(this);

        // Applying a code refetches the quote; the keyboard is hidden only for a non-empty code,
        // and an empty code is sent as an empty promoCode.
        faceRxPromoCodeVH.setPromoCodeListener(new PromoCodeInputViewHolder.PromoCodeListener() {
            @Override
            public void applyPromoCode(String promoCode) {
                promotCode = promoCode;

                if (!TextUtils.isEmpty(promotCode)) {
                    hideSoftKeyboard();
                }

                refreshCartData();
            }
        });

        checkOutStateView.setStepClick(new CheckOutStateView.StepClick() {
            @Override
            public void onStepClick(float progress) {
                // Tapping a step jumps straight to it.
                stateProgress = progress;

                updateCheckOutStateProgress();
            }
        });
        faceRxApplyRewardsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking applies the whole allowed balance and marks it for the APPLY_GIFT_CARD
                // log; unchecking sets 0, which drops the reward from form requests but still
                // sends 0 in the JSON path.
                if (isChecked) {
                    trusperPoint = maxApplyRewardBalance;
                    newTrusperPoint = trusperPoint;
                } else {
                    trusperPoint = 0;
                }

                refreshCartData();
            }
        });

        editItemsButton.setOnClickListener((v) -> editItemsLiveData.setValue(true));
        editItemsDoneView.setOnClickListener((v) -> editItemsLiveData.setValue(false));

        // Both links need the prescription flow and a visit id; otherwise the tap does nothing.
        questionnaireView.setOnClickListener(v -> {
            if (isFaceRx && !TextUtils.isEmpty(visitId)) {
                Bundle pb = new Bundle();
                pb.putString("visitId", String.valueOf(visitId));
                pb.putString("visitIdsStr", visitIdsStr);

                IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesReviewsFragment.class, pb, 0);
            }
        });
        editPhotosView.setOnClickListener(v -> {
            if (isFaceRx && !TextUtils.isEmpty(visitId)) {
                Bundle pb = new Bundle();
                pb.putString("visitId", visitId);
                pb.putBoolean("edit", true);
                pb.putBoolean("save", false);

                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxUploadPhotosV3Fragment.class, pb, 0);
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_title_left: {
                finish();
                break;
            }
            case R.id.address:
            case R.id.add_address: {
                // Address and payment edits go through checkNeedPaypalAuthorizationAgain, which
                // asks before dropping an existing PayPal approval or wallet token.
                checkNeedPaypalAuthorizationAgain(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // With no address, or in the prescription flow, the add/edit page opens;
                        // otherwise the address book opens on the current address with launch type
                        // 1. Both use request 100.
                        if (address == null || isFaceRx) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("facerx", isFaceRx);

                            if (isFaceRx) {
                                bundle.putString(Constants.INTENT_PRODUCT_ID, buyNowProductId);
                                bundle.putString(Constants.INTENT_SKU_ID, buyNowSkuId);
                                bundle.putString("visitId", visitId);
                                bundle.putString("visitIdsStr", visitIdsStr);
                                if (rxTypes != null) {
                                    bundle.putSerializable("rxTypes", rxTypes);
                                }
                            }
                            if (address != null) {
                                bundle.putSerializable(Constants.INTENT_ADDRESS, address);
                            }

                            addEditAddress(getContext(), 100, bundle);
                        } else {
                            intent.setClass(getActivity(), AddressBookActivity.class);
                            intent.putExtra("addressId", address.getId());
                            intent.putExtra(Constants.INTENT_LAUNCH_TYPE, 1);
                            startActivityForResult(intent, 100);
                        }
                    }
                });
                break;
            }
            case R.id.email: {
                startActivityForResult(new Intent(this, EditEmailActivity.class), 300);
                break;
            }
            case R.id.place_order:
            case R.id.place_order_top: {
                checkOut();
                break;
            }
            case R.id.recipient_email_edit:
                startActivityForResult(new Intent(getContext(), ChangeEmailPopupActivity.class), 800);
                break;
            case R.id.payment_method_layout: {
                checkNeedPaypalAuthorizationAgain(new Runnable() {
                    @Override
                    public void run() {
                        IntentManager.CommonFragment.choosePaymentMethod(getContext(), 400, getBundleReadyForPayment());
                    }
                });
                break;
            }
            case R.id.error_icon: {
                // Lists the cart's supported card brands in a popup anchored at the error icon's
                // left edge.
                CreditCardPopupWindow dialog = new CreditCardPopupWindow(getContext());
                if (cart != null) {
                    dialog.setCardList(cart.getSupportedPaymentMethods());
                }
                dialog.showDialog((ViewGroup) errorIcon.getParent(), 0, 0, errorIcon.getLeft());
                break;
            }
            case R.id.checkout_paypal:
            case R.id.checkout_paypal_top: {
                paypal();
                break;
            }
            case R.id.checkout_android_pay:
            case R.id.checkout_android_pay_top: {
                androidPay();
                break;
            }
        }
    }

    private void paypal() {
        // Needs something to buy, either a buy-now SKU with a positive amount or at least one cart
        // SKU; without an address id it opens the address editor and stops.
        String[] ids = shoppingCartAdapter.getSkuIds();
        if ((buyNow && buyNowSkuId != null && buyNowAmount > 0) || (ids != null && ids.length > 0)) {
            String addressId = address != null ? address.getId() : "";
            if (TextUtils.isEmpty(addressId)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("facerx", isFaceRx);

                addEditAddress(getContext(), 100, bundle);
                return;
            }

            TrusperUtils.showEmptyProgress(getContext());

            JSONObject params = new JSONObject();
            try {
                params.put("payType", "PAYPAL");
                params.put("addressId", addressId);
                if (!TextUtils.isEmpty(prescriptionType)) {
                    params.put("prescriptionType", prescriptionType);
                }

                // Per-SKU entries already carry their types, so the top-level prescriptionType is
                // removed. Otherwise multi buy-now sends each SKU with its quantity, single
                // buy-now sends one entry plus gift and subscription data, and cart checkout sends
                // a plain id list, e.g. ids a and b give skuIds ["a","b"].
                if (isNewBuyNowSkusJSON()) {
                    params.remove("prescriptionType");
                    params.put("buyNowSkus", getBuyNowSkusJSONArray());
                } else {
                    if (buyNowMulti) {
                        JSONArray array = new JSONArray();
                        Set<Map.Entry<String, Integer>> entrySet = buyNowSkus.entrySet();
                        for (Map.Entry<String, Integer> entry : entrySet) {
                            JSONObject json = new JSONObject();
                            json.put("skuId", entry.getKey());
                            json.put("amount", entry.getValue());

                            if (isFaceRx && !TextUtils.isEmpty(prescriptionType)) {
                                json.put("prescriptionType", prescriptionType);
                            }
                            array.put(json);
                        }
                        params.put("buyNowSkus", array);
                    } else if (buyNow) {
                        JSONArray array = new JSONArray();

                        JSONObject json = new JSONObject();
                        json.put("skuId", buyNowSkuId);
                        json.put("amount", buyNowAmount);
                        if (isEmailDelivery && isFaceRxEGiftCard) {
                            json.put("extra", getGiftExtraJSON().toString());
                        }
                        if (groupBuy) {
                            json.put("groupBuy", 1);
                        }
                        array.put(json);

                        params.put("buyNowSkus", array);

                        // subscribe and save
                        if (!TextUtils.isEmpty(subscribeInterval)) {
                            params.put("interval", subscribeInterval);
                        }
                        if (!TextUtils.isEmpty(subscriptionType)) {
                            params.put("subscriptionType", subscriptionType);
                        }
                    } else if (ids != null && ids.length > 0) {
                        JSONArray array = new JSONArray();
                        for (String id : ids) {
                            array.put(id);
                        }
                        params.put("skuIds", array);
                    }
                }

                if (!TextUtils.isEmpty(promotCode)) {
                    params.put("promoCode", promotCode);
                }
                if (trusperPoint > 0) {
                    params.put("trusperGiftCardFee", trusperPoint);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OrderService.getInstance().requestPaypalExpressCheckoutRedirectLink(params.toString(), new BasicUIHttpResponseHandler(getActivity(), handler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    // One approval per shop replaces any earlier ones before the popup or redirect
                    // starts.
                    if (data instanceof List) {
                        List<PaymentApprovalVO> list = (List<PaymentApprovalVO>) data;
                        paypalApprovalMap.clear();
                        for (PaymentApprovalVO vo : list) {
                            paypalApprovalMap.put(vo.getShopId(), vo);
                        }

                        showPaypalPopup();
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object o) {
                    super.onFailed(result, o);

                    // The address-specific message is used when the server's extra info mentions
                    // "address" in any letter case.
                    String tmpMsg = "Request Paypal Express Checkout failed, please try again later.";
                    if (result instanceof MarketPlaceHttpResponseResult) {
                        String moreInfo = ((MarketPlaceHttpResponseResult) result).getMoreInfo();
                        if (!TextUtils.isEmpty(moreInfo) && moreInfo.toLowerCase().contains("address")) {
                            tmpMsg = "Request Paypal Express Checkout failed, please check your address.";
                        }
                    }
                    if (getContext() != null) {
                        TrusperUtils.showApiFailedDialog(getContext(), tmpMsg, result);
                    }
                }

                @Override
                public void onFinish(HttpResponseResult response, Object data) {
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }

    private void androidPay() {
        // A zero total needs no wallet payment, so only the buttons are refreshed.
        if (cart.getTotalPrice() > 0f) {
            androidPayUtils.setRequestCode(LOAD_PAYMENT_DATA_REQUEST_CODE);
            androidPayUtils.setUseBrainTree(supportBraintree);
            androidPayUtils.pay(cart.getTotalPrice(), new AndroidPayUtils.OnPayResult() {
                @Override
                public void onResult(PaymentData pData, String token) {
                    if (!TextUtils.isEmpty(token)) {
                        androidPayStripeToken = token;

                        updateButton();
                        // With Braintree the token is kept for submitOrder and nothing else
                        // happens here.
                        if (androidPayUtils.isUseBrainTree()) {
                            return;
                        }

                        String newCardId = AndroidPayUtils.extractStripeCardId(pData);
                        if (!TextUtils.isEmpty(newCardId)) {
                            cardId = newCardId;
                        }
                        // Outside the prescription flow the token is saved as the stored card and,
                        // once saved, the order is placed at once; in the prescription flow the
                        // user places it with the button.
                        if (!isFaceRx) {
                            StripeService.getInstance().updateCreditCard(androidPayStripeToken, new BasicUIHttpResponseHandler(getActivity(), handler) {
                                @Override
                                public void onSucceed(HttpResponseResult result, Object data) {
                                    checkOut();
                                }

                                @Override
                                public void onFailed(HttpResponseResult result, Object data) {
                                    TrusperUtils.showToast("failed.");
                                }
                            });
                        }
                    }
                }
            });
        } else {
            updateButton();
        }
    }

    private void showPaypalPopup() {
        // Several shops open the approval popup; a single shop opens its redirect link in the web
        // page, and an empty link just refreshes the buttons. The receiver registered in onCreate
        // records each approval result.
        if (paypalApprovalMap.size() > 1) {
            Intent intent = new Intent(this, PayPalAuthorizationPopupActivity.class);
            intent.putExtra("paypal", paypalApprovalMap);
            intent.putExtra("cartObject", cart);
            startActivityForResult(intent, 600);
        } else if (paypalApprovalMap.size() == 1) {
            Collection<PaymentApprovalVO> collection = paypalApprovalMap.values();
            Iterator<PaymentApprovalVO> iterator = collection.iterator();
            PaymentApprovalVO vo = iterator.next();
            String url = vo.getRedirectLink();
            if (!TextUtils.isEmpty(url)) {
                startActivity(new Intent(getContext(), WebActivity.class).putExtra("weburl", url));
            } else {
                updateButton();
            }
        }
    }

    private void checkOut() {
        // Incomplete orders show the collected list of missing fields instead of submitting.
        if (!checkInfoCompleted()) {
            TrusperUtils.showAlertDialog(getContext(), null, incompletedMsg.toString(), "OK", null);
        } else {
            TrusperUtils.showEmptyProgress(this);
            submitOrder();
        }
    }

    private boolean checkInfoCompleted() {
        // A null cart returns false without rewriting incompletedMsg, so checkOut shows whatever
        // text the buffer last held.
        if (cart == null) {
            return false;
        } else {
            incompletedMsg.delete(0, incompletedMsg.length());
            incompletedMsg.append("<b>Please fill out the following:</b>").append("<br/><br />");
            boolean result = true;
            if (emailView == null || TextUtils.isEmpty(cart.getCustomerOrderEmail())) {
                incompletedMsg.append("Email").append("<br/>");
                result = false;
            }
            if (address == null && !isEmailDelivery) {
                incompletedMsg.append("Shipping address").append("<br/>");
                result = false;
            }
            // PayPal needs every shop approved and wallet payment needs a token. The chain below
            // then checks the card or gateway token for the chosen type whenever the total is
            // positive. E.g. a non-prescription card checkout with total 30 and no stored payment
            // adds "Payment method".
            if (PAY_TYPE_PAYPAL.equals(paymentMethod) && !isPaypalReady()) {
                incompletedMsg.append("Payment method").append("<br/>");
                result = false;
            } else if (PAY_TYPE_ANDROID_PAY.equals(paymentMethod) && !isAndroidPayReady()) {
                incompletedMsg.append("Payment method").append("<br/>");
                result = false;
            }

            if (PAY_TYPE_STRIPE.equals(paymentMethod) && cart.getTotalPrice() > 0f
                    && ((isFaceRx && TextUtils.isEmpty(stripeToken)) || (!isFaceRx &&
                    (payment == null || Card.TokenizationMethod.APPLE_PAY == payment.getTokenizationMethod())))) {
                incompletedMsg.append("Payment method").append("<br/>");
                result = false;
            } else if (TextUtils.isEmpty(paymentMethod) && cart.getTotalPrice() > 0f) {
                incompletedMsg.append("Payment method").append("<br/>");
                result = false;
            } else if (isFaceRx && PAY_TYPE_STRIPE.equals(paymentMethod) && cart.getTotalPrice() > 0f && TextUtils.isEmpty(stripeToken)) {
                incompletedMsg.append("Payment method").append("<br/>");
                result = false;
            } else if (isFaceRx && PAY_TYPE_HEALNOW.equals(paymentMethod) && cart.getTotalPrice() > 0f && TextUtils.isEmpty(healNowToken)) {
                incompletedMsg.append("Payment method").append("<br/>");
                result = false;
            } else if (isFaceRx && PAY_TYPE_BRAINTREE.equals(paymentMethod) && cart.getTotalPrice() > 0f && TextUtils.isEmpty(braintreeToken)) {
                incompletedMsg.append("Payment method").append("<br/>");
                result = false;
            }

            // Reusing a prescription's payment overrides every check above, email and address
            // included, but not the product and card-brand checks that follow.
            if (nonePaymentMode) {
                result = true;
            }

            if (datas.size() == 0) {
                incompletedMsg.append("No Products").append("<br/>");
                result = false;
            }
            if (!isCardSupported) {
                incompletedMsg.append("Bank card not supported").append("<br/>");
                result = false;
            }
            return result;
        }
    }

    private synchronized void updateButton() {
        // Complete orders get the pink buttons, incomplete ones grey; reusing a prescription's
        // payment then shows only place order.
        if (checkInfoCompleted()) {
            placeOrderBtn.setBackgroundResource(R.drawable.round_3_face_pink_bg);
            topPlaceOrderBtn.setBackgroundResource(R.drawable.round_3_face_pink_bg);

            if (nonePaymentMode) {
                showAndroidPayButton(false);
                showPaypalButton(false);

                return;
            }
        } else {
            placeOrderBtn.setBackgroundResource(R.drawable.round_3_light_gray_bg);
            topPlaceOrderBtn.setBackgroundResource(R.drawable.round_3_light_gray_bg);
        }

        // PayPal that is not yet approved swaps place order for the PayPal button, a wallet
        // without a token swaps it for the wallet button, and any other method shows place order.
        if (PAY_TYPE_PAYPAL.equals(paymentMethod)) {
            if (!isPaypalReady()) {
                showPaypalButton(true);
            } else {
                showPaypalButton(false);
            }
        } else if (PAY_TYPE_ANDROID_PAY.equals(paymentMethod)) {
            if (!isAndroidPayReady()) {
                showAndroidPayButton(true);
            } else {
                showAndroidPayButton(false);
            }
        } else {
            showPaypalButton(false);
        }
    }

    private void showPaypalButton(boolean paypal) {
        // Passing true shows the PayPal buttons instead of place order; top buttons copy the
        // bottom ones and wallet buttons are hidden.
        checkoutPaypalBtn.setVisibility(paypal ? View.VISIBLE : View.GONE);
        topCheckoutPaypalBtn.setVisibility(checkoutPaypalBtn.getVisibility());

        placeOrderBtn.setVisibility(paypal ? View.GONE : View.VISIBLE);
        topPlaceOrderBtn.setVisibility(placeOrderBtn.getVisibility());

        topAndroidPayBtn.setVisibility(View.GONE);
        androidPayBtn.setVisibility(View.GONE);
    }

    private void showAndroidPayButton(boolean authorized) {
        // Passing true shows the wallet buttons instead of place order; PayPal buttons are hidden.
        androidPayBtn.setVisibility(authorized ? View.VISIBLE : View.GONE);
        topAndroidPayBtn.setVisibility(androidPayBtn.getVisibility());

        placeOrderBtn.setVisibility(authorized ? View.GONE : View.VISIBLE);
        topPlaceOrderBtn.setVisibility(placeOrderBtn.getVisibility());

        checkoutPaypalBtn.setVisibility(View.GONE);
        topCheckoutPaypalBtn.setVisibility(View.GONE);
    }

    private void onOrderFinish(Object data) {
        if (data instanceof ArrayList<?>) {
            // Stores the newest order update time, keeping the stored value when it is later.
            long timestamp = TaUserPreference.getInstance(getContext()).getLastBuyerOrderTimesamp();
            ArrayList<OrderVO> list = (ArrayList<OrderVO>) data;
            for (OrderVO vo : list) {
                timestamp = Math.max(timestamp, vo.getUpdatedAt());
            }
            TaUserPreference.getInstance(getContext()).setLastBuyerOrderTimesamp(timestamp);

            double taxTotal = 0;
            double shippingTotal = 0;
            double handlingTotal = 0;
            for (OrderVO vo : list) {
                List<String> productIds = new ArrayList<>();
                // Item and fee revenue counts only OPEN orders, but an order revenue event is sent
                // for every order, with no product ids when not OPEN. E.g. two OPEN orders with
                // tax 1.5 and 2.0 log tax 3.5 once.
                if ("OPEN".equalsIgnoreCase(vo.getStatus())) {
                    taxTotal += vo.getTaxFee();
                    shippingTotal += vo.getLogisticsFee();
                    handlingTotal += vo.getHandlingFee();

                    for (OrderItem item : vo.getOrderItems()) {
                        productIds.add(item.getProductId());

                        GlobalAnalytics.getInstance().logRevenue(item.getSkuId(), "product",
                                item.getAmount(), item.getPrice() - item.getOrderDiscountDist());
                    }
                }
                GlobalAnalytics.getInstance().logOrderRevenue(productIds, "product", vo.getPaidFee());
            }
            GlobalAnalytics.getInstance().logRevenue(null, "tax", 1, taxTotal);
            GlobalAnalytics.getInstance().logRevenue(null, "shipping", 1, shippingTotal);
            GlobalAnalytics.getInstance().logRevenue(null, "handling", 1, handlingTotal);
        }
    }

    private void logRevenue() {
        // Logs revenue from the cart itself, used after prescription orders whose response holds
        // prescriptions rather than orders.
        if (cart != null) {
            List<CartData> cartDatas = cart.getList();
            if (cartDatas != null && !cartDatas.isEmpty()) {
                for (CartData cd : cartDatas) {
                    List<String> productIds = new ArrayList<>();
                    for (CartItem item : cd.getCartItems()) {
                        productIds.add(item.getProductId());
                        GlobalAnalytics.getInstance().logRevenue(item.getSkuId(), "product",
                                item.getAmount(), item.getDiscountedPrice());
                    }
                    GlobalAnalytics.getInstance().logOrderRevenue(productIds, "product", cd.getGoodsFee());
                }
            }

            GlobalAnalytics.getInstance().logRevenue(null, "tax", 1, cart.getTaxFee());
            GlobalAnalytics.getInstance().logRevenue(null, "shipping", 1, cart.getShippingFee());
            GlobalAnalytics.getInstance().logRevenue(null, "handling", 1, cart.getHandlingFee());
        }
    }

    protected String getPaymentToken() {
        PayPalTokenBean[] paypalTokens = null;
        // Picks the token for the current method: the first PayPal token found (map order),
        // otherwise the wallet, HEALNOW, Braintree or card token, with the card token for any
        // other value.
        if (PAY_TYPE_PAYPAL.equals(paymentMethod)) {
            paypalTokens = getCartPayPalToken();
        }
        String token = "";
        if (PAY_TYPE_PAYPAL.equalsIgnoreCase(paymentMethod)) {
            if (paypalTokens != null && paypalTokens.length > 0) {
                PayPalTokenBean bean = paypalTokens[0];
                if (bean != null) {
                    token = bean.token;
                }
            }
        } else {
            token = PAY_TYPE_ANDROID_PAY.equalsIgnoreCase(paymentMethod)
                    ? androidPayStripeToken
                    : PAY_TYPE_HEALNOW.equalsIgnoreCase(paymentMethod)
                    ? healNowToken
                    : PAY_TYPE_BRAINTREE.equalsIgnoreCase(paymentMethod)
                    ? braintreeToken
                    : stripeToken;
        }
        return token;
    }

    private void submitOrder() {
        PayPalTokenBean[] paypalTokens = null;
        if (PAY_TYPE_PAYPAL.equals(paymentMethod)) {
            paypalTokens = getCartPayPalToken();
        }
        // After a failed attempt the held token is not resent: the dialog clears every token and
        // approval and returns to the payment step.
        if (tokenUsed && !TextUtils.isEmpty(getPaymentToken())) {
            TrusperUtils.dismissProgress();
            TrusperUtils.showExitAlertDialog(getActivity(), "", "Payment token expired, please try again.", "OK", which -> {
                paypalApprovalMap.clear();
                braintreeToken = "";
                stripeToken = "";
                healNowToken = "";
                androidPayStripeToken = "";
                stateProgress = 0.5f;
                updateCheckOutStateProgress();
            });

            return;
        }
        String[] ids = shoppingCartAdapter.getSkuIds();

        // Same item guard as paypal(); the address is required unless delivery is by email.
        if ((buyNow && buyNowSkuId != null && buyNowAmount > 0) || (ids != null && ids.length > 0)) {
            String addressId = address != null ? address.getId() : "";
            if (TextUtils.isEmpty(addressId) && !isEmailDelivery) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("facerx", isFaceRx);

                addEditAddress(getContext(), 100, bundle);
                return;
            }

            StringBuffer completeUrl = new StringBuffer();
            HashMap<String, String> paramsMap = new HashMap<String, String>();

            // Group buy sends JSON with card payment by default; a PayPal token replaces both the
            // source and the type.
            if (groupBuy) {
                JSONObject params = new JSONObject();
                try {
                    params.put("skuId", buyNowSkuId);
                    params.put("quantity", buyNowAmount);
                    params.put("addressId", addressId);
                    params.put("paymentType", PAY_TYPE_STRIPE);
                    params.put("paymentSource", cardId);

                    if (paypalTokens != null && paypalTokens.length > 0) {
                        String token = paypalTokens[0].token;
                        if (!TextUtils.isEmpty(token)) {
                            params.put("paymentSource", token);
                            params.put("paymentType", PAY_TYPE_PAYPAL);
                        }
                    }

                    if (!TextUtils.isEmpty(promotCode)) {
                        params.put("promoCode", promotCode);
                    }
                    if (trusperPoint > 0) {
                        params.put("coinsFee", trusperPoint);
                    }
                    params.put("cartTotalFee", cart.getTotalPrice());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = ApiServiceHelper.createJsonBody(params.toString());
                Map<String, String> logParamsMap;

                TrusperUtils.showEmptyProgress(getContext());
                logParamsMap = new HashMap<>();
                logParamsMap.put("Reward Point", String.valueOf(trusperPoint));
                logParamsMap.put("Promo Code", promotCode);
                logParamsMap.put("Subtotal", String.valueOf(cart.getOrderPrice()));
                logParamsMap.put("Tax", String.valueOf(cart.getTaxFee()));
                logParamsMap.put("Order Total", String.valueOf(cart.getTotalPrice()));
                logParamsMap.put("Payment Method", getPaymentMethodStr(paymentMethod));
                logParamsMap.put("Num of Items", String.valueOf(buyNowAmount));
                logParamsMap.put("SKU ID", "[" + buyNowSkuId + "]");

                if (TextUtils.isEmpty(groupBuyId)) { // host
                    GlobalAnalytics.getInstance().log("STARTED_A_BUY_TOGETHER", logParamsMap);

                    // Success stacks the group-buy list and detail pages, asks guest users to set
                    // a password and closes checkout.
                    ApiFactory.getTeashopApi(GroupBuyApiService.class).initiateGroupBuy(requestBody).enqueue(new HttpResultResponseCallback() {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object data) {
                            if (data instanceof GroupBuy) {
                                ArrayList<Intent> intentList = new ArrayList<>();
                                intentList.add(IntentManager.CommonFragment.generateFragmentIntent(getContext(), GroupBuyListFragment.class, null));


                                GroupBuy aData = (GroupBuy) data;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(Constants.INTENT_GROUP_BUY, aData);
                                bundle.putBoolean("init", true);
                                intentList.add(IntentManager.CommonFragment.generateFragmentIntent(getContext(), GroupBuyDetailFragment.class, bundle));

                                startActivities(intentList.toArray(new Intent[0]));
                                if (MuselyHelper.isGuestUser(getContext())) {
                                    startActivity(new Intent(getContext(), SetGuestUserPasswordPopupActivity.class).putExtra("type", "groupBuy"));
                                }

                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult response, Object data) {
                            TrusperUtils.dismissProgress();
                        }
                    });
                } else { // guest
                    logParamsMap.put("Buy Together ID", String.valueOf(groupBuyId));
                    GlobalAnalytics.getInstance().log("INVITEE_PLACE_ORDER", logParamsMap);

                    ApiFactory.getTeashopApi(GroupBuyApiService.class).joinGroupBuyInvite(groupBuyId, requestBody).enqueue(new HttpResultResponseCallback() {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object data) {
                            if (data instanceof GroupBuy) {
                                GroupBuy aData = (GroupBuy) data;
                                // An order in the response opens the order page; without one the
                                // group-buy detail opens instead.
                                OrderVO order = aData.getViewerOrder();
                                if (order != null) {
                                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                                    intent.putExtra("fromCheckout", true);
                                    ArrayList<OrderVO> orderList = new ArrayList<>();
                                    orderList.add(order);
                                    intent.putExtra(Constants.INTENT_ORDER_VO_LIST, orderList);
                                    onOrderFinish(data);
                                    intent.putExtra("succeed", true);
                                    intent.putExtra(Constants.INTENT_GROUP_BUY, aData);
                                    startActivity(intent);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Constants.INTENT_GROUP_BUY, aData);
                                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), GroupBuyDetailFragment.class, bundle, 0);
                                }

                                if (MuselyHelper.isGuestUser(getContext())) {
                                    startActivity(new Intent(getContext(), SetGuestUserPasswordPopupActivity.class).putExtra("type", "groupBuy"));
                                }
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseResult result, Object data) {
                            TrusperUtils.showAlertDialog(getErrorCodeStr(R.string.payment_failed_feedback_default), getContext());
                            LogUtils.w(TAG, "Place Order failed, server return: " + result);

                            // Marks the token as spent so the next attempt asks for a new one.
                            tokenUsed = true;
                        }

                        @Override
                        public void onFinish(HttpResponseResult response, Object data) {
                            TrusperUtils.dismissProgress();
                        }
                    });
                }

                return;
            } else if (isFaceRx) {
                String referChannel = TaUserPreference.getInstance(getContext()).getLocalTrafficSourceSurvey();

                JSONObject params = new JSONObject();
                String type = paymentMethod;

                try {
                    params.put("addressId", addressId);
                    params.put("promoCode", promotCode);

                    if (!TextUtils.isEmpty(prescriptionType)) {
                        params.put("type", prescriptionType);
                    }
                    if (trusperPoint > 0) {
                        params.put("trusperGiftCardFee", trusperPoint);
                    }

                    // Wallet payments are sent under the gateway the cart supports, BRAINTREE or
                    // STRIPE.
                    type = PAY_TYPE_ANDROID_PAY.equals(type) ? (supportBraintree ? PAY_TYPE_BRAINTREE : PAY_TYPE_STRIPE) : type;


                    String token = "";
                    if (PAY_TYPE_PAYPAL.equalsIgnoreCase(paymentMethod)) {
                        if (paypalTokens != null && paypalTokens.length > 0) {
                            PayPalTokenBean bean = paypalTokens[0];
                            if (bean != null) {
                                token = bean.token;
                            }
                        }
                    } else {
                        token = PAY_TYPE_ANDROID_PAY.equalsIgnoreCase(paymentMethod)
                                ? androidPayStripeToken
                                : PAY_TYPE_HEALNOW.equalsIgnoreCase(paymentMethod)
                                ? healNowToken
                                : PAY_TYPE_BRAINTREE.equalsIgnoreCase(paymentMethod)
                                ? braintreeToken
                                : stripeToken;
                    }

                    // Reusing an earlier prescription sends its id as paymentExtId instead of a
                    // new source and type.
                    if (nonePaymentMode && recentSucceedPrescription != null) {
                        params.put("paymentExtId", recentSucceedPrescription.getExternalId());
                    } else {
                        params.put("paymentSource", token);
                        params.put("paymentType", type);
                    }

                    JSONArray orderItems = new JSONArray();
                    List<String> buyNowSkuIds = getBuyNowSkuIds();

                    // Each per-SKU entry becomes an item whose visit id comes from SKU to service
                    // code to visit. E.g. sku s1 with code C and C mapped to v9 gives externalId
                    // v9; entries without a match are left out and logged.
                    if (isNewBuyNowSkusJSON()) {
                        for (int i = 0; i < buyNowSkusJSONArray.length(); i++) {
                            JSONObject item = buyNowSkusJSONArray.optJSONObject(i);
                            if (item != null) {
                                String skuId = item.optString("skuId");
                                MuselyHelper.getRxTypeByProduct(null, skuId);

                                JSONObject orderItem = new JSONObject();
                                orderItem.put("skuId", skuId);
                                orderItem.put("type", item.optString("prescriptionType", "RECURRENCE"));

                                String code;
                                if (!TextUtils.isEmpty(skuId) && !TextUtils.isEmpty((code = skuIdCodeMap.get(skuId))) && codeVisitIdMap != null && !TextUtils.isEmpty(codeVisitIdMap.get(code))) {
                                    orderItem.put("externalId", String.valueOf(codeVisitIdMap.get(code)));

                                    orderItems.put(orderItem);
                                } else {
                                    LogUtils.d(TAG, "Miss externalId for: " + skuId);
                                }
                            }
                        }
                    } else if (!buyNowSkuIds.isEmpty()) {
                        for (String skuId : buyNowSkuIds) {
                            JSONObject item = new JSONObject();
                            item.put("skuId", skuId);
                            item.put("type", prescriptionType);

                            // In the older format a visit id is attached only when exactly one SKU
                            // is ordered.
                            if (buyNowSkuIds.size() == 1 && !TextUtils.isEmpty(visitId)) {
                                item.put("externalId", String.valueOf(visitId));
                            }

                            orderItems.put(item);
                        }
                    }
                    params.put("items", orderItems);

                    if (!TextUtils.isEmpty(referChannel)) {
                        JSONObject trackingData = new JSONObject();
                        trackingData.put("referChannel", referChannel);

                        params.put("trackingData", trackingData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Map<String, String> logParamsMap = new HashMap<>();
                logParamsMap.put("Reward Point", String.valueOf(trusperPoint));
                logParamsMap.put("Subtotal", String.valueOf(cart.getOrderPrice()));
                logParamsMap.put("Tax", String.valueOf(cart.getTaxFee()));
                logParamsMap.put("Order Total", String.valueOf(cart.getTotalPrice()));
                logParamsMap.put("Payment Method", getPaymentMethodStr(paymentMethod));
                if (supportBraintree) {
                    logParamsMap.put("Payment Type", "Braintree");
                } else {
                    logParamsMap.put("Payment Type", "Stripe");
                }
                if (nonePaymentMode && recentSucceedPrescription != null) {
                    logParamsMap.put("Payment ExtId", recentSucceedPrescription.getExternalId());

                    PaymentMethod paymentMethod = recentSucceedPrescription.getPaymentMethod();
                    if (paymentMethod != null) {
                        logParamsMap.put("Payment Type", paymentMethod.getGateway());
                    }
                }
                logParamsMap.put("Promo Code", promotCode);
                // The total is read from the label drawn by updateCartData, so it is the last
                // quote shown.
                logParamsMap.put("FaceRx Total", twoMonthLabel.getValueView().getText().toString());
                logParamsMap.put("Is Renew", "0");
                logParamsMap.put("referChannel", referChannel);

                List<String> skuIds = new ArrayList<>();
                List<String> productIds = new ArrayList<>();
                List<String> storeIds = new ArrayList<>();
                List<String> storeNames = new ArrayList<>();

                List<CartData> cartDatas = cart.getList();
                if (cartDatas != null) {
                    for (CartData cd : cartDatas) {
                        List<CartItem> cartItems = cd.getCartItems();
                        Shop shop = cd.getShop();
                        if (shop != null) {
                            storeIds.add(shop.getId());
                            storeNames.add(shop.getName());
                        }

                        if (cartItems != null) {
                            for (CartItem cartItem : cartItems) {
                                skuIds.add(cartItem.getSkuId());
                                productIds.add(cartItem.getProductId());
                            }
                        }
                    }
                }
                logParamsMap.put("Num of Items", String.valueOf(cart.getCartItemsAmount()));
                logParamsMap.put("SKU ID", Arrays.toString(skuIds.toArray(new String[0])));
                logParamsMap.put("Products", Arrays.toString(productIds.toArray(new String[0])));
                logParamsMap.put("Store IDs", Arrays.toString(storeIds.toArray(new String[0])));
                logParamsMap.put("Store Names", Arrays.toString(storeNames.toArray(new String[0])));

                TrusperUtils.showEmptyProgress(getContext());

                RequestBody requestBody = ApiServiceHelper.createJsonBody(params.toString());
                ApiFactory.getTeashopApi(FaceRXApiService.class).submitMultiplePrescription(requestBody).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof List) {
                            List<Prescription> successPrescriptions = (List<Prescription>) data;

                            if (successPrescriptions.isEmpty()) {
                                return;
                            }

                            ArrayList<String> orderNos = new ArrayList<>();
                            // Each returned prescription is pushed to the shared list ViewModel
                            // and its order number collected; the first one is pushed again last
                            // and supplies the payment to keep.
                            Prescription maxPrescription = successPrescriptions.get(0);
                            for (Prescription pres : successPrescriptions) {
                                SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).setValue(pres);

                                OrderVO order = pres.getLastOrder();
                                if (order != null && !TextUtils.isEmpty(order.getOrderNo())) {
                                    orderNos.add(order.getOrderNo());
                                }
                            }
                            SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).setValue(maxPrescription);

                            logParamsMap.put("Succeed", "YES");
                            logParamsMap.put("OrderNos", Arrays.toString(orderNos.toArray(new String[0])));

                            prescriptionPayment = maxPrescription.getPaymentMethod();

                            logPlacedOrder(maxPrescription.getId());
                            logRevenue();

                            String referChannel = TaUserPreference.getInstance(getContext()).getLocalTrafficSourceSurvey();
                            if (!TextUtils.isEmpty(referChannel)) {
                                Map<String, String> surveyLogParams = new HashMap<>();
                                surveyLogParams.put("Source", referChannel);
                                surveyLogParams.put("implicit", "Order");
                                surveyLogParams.put("Type", TaUserPreference.getInstance(getContext()).isFirstTimeBuying() ? "First time" : "Returning");

                                GlobalAnalytics.getInstance().log("TRAFFIC_SOURCE_SURVEY", surveyLogParams);
                            }

                            // Continues to the visit check, which opens the next screens, then
                            // empties the in-feed prescription cart.
                            checkTeaDocPhotosUploadState(String.valueOf(visitId), orderNos);
                            FaceRxCartInFeedBottomSection.clearCart();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object o) {
                        TrusperUtils.dismissProgress();
                        String errorMsg = "";

                        Map<String, String> errorLogParams = new HashMap<>();
                        if (result instanceof MarketPlaceHttpResponseResult) {
                            MarketPlaceHttpResponseResult mpResult = (MarketPlaceHttpResponseResult) result;
                            int errorCode = mpResult.getErrorCode();
                            // The message comes from a string resource named "_" plus the code; a
                            // missing resource yields "" through getErrorCodeStr and falls back to
                            // the default text.
                            errorMsg = getErrorCodeStr(getResources().getIdentifier("_" + errorCode,
                                    "string", getPackageName()));
                            LogUtils.w(TAG, "Place Order failed, server return: " + mpResult);

                            logParamsMap.put("Error Code", String.valueOf(errorCode));

                            errorLogParams.put("Error", mpResult.getError());
                            errorLogParams.put("Error Code", String.valueOf(mpResult.getErrorCode()));
                            errorLogParams.put("More Info", mpResult.getMoreInfo());
                        }
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = getErrorCodeStr(R.string.payment_failed_feedback_default);
                        }

                        logParamsMap.put("Error Msg", errorMsg);
                        logParamsMap.put("Succeed", "NO");

                        GlobalAnalytics.getInstance().log("PLACE_ORDER_FAILED", errorLogParams);

                        TrusperUtils.showAlertDialog(errorMsg, getContext());
                        // Marks the token as spent so a retry asks for a new payment.
                        tokenUsed = true;
                    }

                    @Override
                    public void onFinish(HttpResponseResult response, Object data) {
                        super.onFinish(response, data);

                        // Logs PLACE_ORDER with the shared map, including whatever success or
                        // error entries the handlers added.
                        GlobalAnalytics.getInstance().log("PLACE_ORDER", logParamsMap);
                    }
                });
                return;
            } else {
                if (buyNowMulti) {
                    Set<Map.Entry<String, Integer>> entrySet = buyNowSkus.entrySet();
                    int index = 0;
                    for (Map.Entry<String, Integer> entry : entrySet) {
                        // Multi buy-now uses indexed keys, e.g. buyNowSkus[0].skuId=s1 and
                        // buyNowSkus[0].amount=2.
                        paramsMap.put(String.format("buyNowSkus[%d].skuId", index), entry.getKey());
                        paramsMap.put(String.format("buyNowSkus[%d].amount", index), String.valueOf(entry.getValue()));
                        index++;
                    }
                } else if (buyNow) {
                    paramsMap.put("buyNowSkuId", buyNowSkuId);
                    paramsMap.put("buyNowAmount", String.valueOf(buyNowAmount));
                    if (!TextUtils.isEmpty(tipAuthorId)) {
                        paramsMap.put("buyNowUnionId", tipAuthorId);
                    }

                    if (!TextUtils.isEmpty(subscribeInterval)) {
                        paramsMap.put("interval", subscribeInterval);
                    }
                    if (!TextUtils.isEmpty(subscriptionType)) {
                        paramsMap.put("subscriptionType", subscriptionType);
                    }

                    if (isEmailDelivery) {
                        paramsMap.put("buyNowExtra", getGiftExtraJSON().toString());
                    }
                } else {
                    // Cart checkout repeats skuIds pairs ahead of the other parameters, e.g.
                    // "skuIds=a&skuIds=b&".
                    for (int i = 0; i < ids.length; i++) {
                        completeUrl.append("skuIds=" + ids[i] + "&");
                    }
                    if (!TextUtils.isEmpty(tipAuthorId)) {
                        paramsMap.put("tipAuthorId", tipAuthorId);
                    }
                }
                if (!TextUtils.isEmpty(addressId)) {
                    paramsMap.put("addressId", addressId);
                }
                if (nonePaymentMode && !TextUtils.isEmpty(paymentRxExtId)) {
                    paramsMap.put("paymentRxExtId", paymentRxExtId);
                }
            }

            // The rest applies only to the plain order path, since the group-buy and prescription
            // branches return above.
            String type = paymentMethod;
            if (PAY_TYPE_ANDROID_PAY.equals(type)) {
                type = supportBraintree ? PAY_TYPE_BRAINTREE : PAY_TYPE_STRIPE;
            }
            paramsMap.put("payType", type);
            paramsMap.put("cartTotalFee", String.valueOf(cart.getTotalPrice()));
            if (!TextUtils.isEmpty(promotCode)) {
                paramsMap.put("promoCode", promotCode);
            }
            // Card saving follows the stored preference: "0" only when the app instance exists and
            // saving is off.
            if (ChajiApplication.getInstance() != null && !TaUserPreference.getInstance(ChajiApplication.getInstance()).isSaveCard()) {
                paramsMap.put("saveCC", "0");
            } else {
                paramsMap.put("saveCC", "1");
            }
            if (trusperPoint != 0) {
                paramsMap.put("trusperGiftCardFee", String.valueOf(trusperPoint));
            }
            // One indexed shop and token pair per approved shop.
            if (paypalTokens != null && paypalTokens.length > 0) {
                for (int i = 0; i < paypalTokens.length; i++) {
                    paramsMap.put("paypalTokens[" + i + "].shopId", paypalTokens[i].shopId);
                    paramsMap.put("paypalTokens[" + i + "].token", paypalTokens[i].token);
                }
            }
            String urlParams = completeUrl.toString() + TrusperUtils.generateUrlParamFromMap(paramsMap, null);

            OrderService.getInstance().placeOrderOrBuyNow(urlParams, new BasicUIHttpResponseHandler(getActivity(), handler) {
                // Set by the failure callback and read in onFinish, which does all failure
                // handling.
                private boolean failed = false;

                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    failed = false;

                    TrusperUtils.dismissProgress();
                    Map<String, String> logParamsMap = new HashMap<>();
                    logParamsMap.put("Reward Point", String.valueOf(trusperPoint));
                    logParamsMap.put("Promo Code", promotCode);
                    logParamsMap.put("Subtotal", String.valueOf(cart.getOrderPrice()));
                    logParamsMap.put("Tax", String.valueOf(cart.getTaxFee()));
                    logParamsMap.put("Order Total", String.valueOf(cart.getTotalPrice()));
                    logParamsMap.put("Payment Method", getPaymentMethodStr(paymentMethod));
                    if (buyNow) {
                        logParamsMap.put("Num of Items", "1");
                        logParamsMap.put("SKU ID", "[" + buyNowSkuId + "]");
                        if (!TextUtils.isEmpty(buyNowPromoterId)) {
                            logParamsMap.put("Promoters", "[" + buyNowPromoterId + "]");
                        }
                        if (!TextUtils.isEmpty(buyNowProductId)) {
                            logParamsMap.put("Products", "[" + buyNowProductId + "]");
                        }
                    } else {
                        logParamsMap.put("Num of Items", String.valueOf(ids.length));
                        logParamsMap.put("SKU ID", Arrays.toString(ids));
                        logParamsMap.put("Products", Arrays.toString(shoppingCartAdapter.getProductIds()));
                        logParamsMap.put("Promoters", Arrays.toString(shoppingCartAdapter.getPromoterIds()));
                    }

                    List<String> productNames = new ArrayList<>();
                    List<String> storeIds = new ArrayList<>();
                    List<String> storeNames = new ArrayList<>();
                    List<String> orderNos = new ArrayList<>();

                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("fromCheckout", true);
                    // Logs NEW_ORDER per returned order with its fees, products and subscription,
                    // and passes the list to the order page.
                    if (data instanceof ArrayList<?>) {
                        ArrayList<OrderVO> list = (ArrayList<OrderVO>) data;
                        intent.putExtra(Constants.INTENT_ORDER_VO_LIST, list);
                        onOrderFinish(data);

                        for (OrderVO vo : list) {
                            if (vo != null) {
                                orderNos.add(vo.getOrderNo());

                                storeIds.add(vo.getShopId());
                                storeNames.add(vo.getShopName());

                                Map<String, String> orderLogParamsMap = new HashMap<>();
                                orderLogParamsMap.put("Order Number", vo.getOrderNo());
                                orderLogParamsMap.put("Store IDs", vo.getShopId());
                                orderLogParamsMap.put("Store Names", vo.getShopName());
                                orderLogParamsMap.put("Tax", String.valueOf(vo.getTaxFee()));
                                orderLogParamsMap.put("Shipping", String.valueOf(vo.getLogisticsFee()));
                                orderLogParamsMap.put("Handling", String.valueOf(vo.getHandlingFee()));
                                orderLogParamsMap.put("Subtotal", String.valueOf(vo.getGoodsFee()));
                                orderLogParamsMap.put("Payment Method", getPaymentMethodStr(paymentMethod));

                                List<String> pids = new ArrayList<>();
                                List<String> pnames = new ArrayList<>();
                                int skuAmount = 0;
                                List<OrderItem> items = vo.getValidOrderItems();
                                if (items != null) {
                                    for (OrderItem item : items) {
                                        productNames.add(item.getProductName());
                                        skuAmount += item.getAmount();

                                        if (!pnames.contains(item.getProductName())) {
                                            pnames.add(item.getProductName());
                                        }
                                        if (!pids.contains(item.getProductId())) {
                                            pids.add(item.getProductId());
                                        }
                                    }
                                }
                                orderLogParamsMap.put("Product IDs", Arrays.toString(pids.toArray(new String[0])));
                                if (!isFaceRx) {
                                    orderLogParamsMap.put("Product Names", Arrays.toString(pnames.toArray(new String[0])));
                                }
                                orderLogParamsMap.put("Amount", String.valueOf(skuAmount));

                                String subId = vo.getSubscriptionId();
                                if (!TextUtils.isEmpty(subId)) {
                                    intent.putExtra("subscriptionId", subId);
                                }
                                Subscription sub = vo.getSubscription();
                                if (sub != null) {
                                    intent.putExtra("subscription", sub);
                                    orderLogParamsMap.put("Subscription Type", sub.getType());
                                    orderLogParamsMap.put("Interval", sub.getIntervalType());
                                    logParamsMap.put("Subscription Type", sub.getType());
                                    logParamsMap.put("Interval", sub.getIntervalType());
                                }
                                GlobalAnalytics.getInstance().log("NEW_ORDER", orderLogParamsMap);
                            }
                        }
                    }

                    if (!isFaceRx)
                        logParamsMap.put("Product Names", Arrays.toString(productNames.toArray(new String[0])));
                    logParamsMap.put("Store IDs", Arrays.toString(storeIds.toArray(new String[0])));
                    logParamsMap.put("Store Names", Arrays.toString(storeNames.toArray(new String[0])));
                    logParamsMap.put("Order Number", Arrays.toString(orderNos.toArray(new String[0])));
                    GlobalAnalytics.getInstance().log("PLACE_ORDER", logParamsMap);

                    // A placed order clears the OUT_OF_STOCK_DATA preferences.
                    SharedPreferences outOfStockPreferences = getContext().getSharedPreferences("OUT_OF_STOCK_DATA", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = outOfStockPreferences.edit();
                    edit.clear();
                    edit.commit();

                    String action = "order";
                    intent.putExtra("succeed", true);
                    intent.putExtra(Constants.INTENT_EMAIL, cart.getCustomerOrderEmail());

                    // An order carrying a subscription opens the subscription page instead and
                    // turns on its red dot.
                    if (intent.hasExtra("subscriptionId") || intent.hasExtra("subscription")) {
                        intent.setClass(getContext(), SubscriptionDetailActivity.class);
                        TaUserPreference.getInstance(getContext()).setEnabled("KEY_SHOW_SUBSCRIPTION_RED_DOT", true);

                        action = "subscription";
                    }
                    startActivity(intent);

                    // Guest users are asked to set a password, tagged with "order" or
                    // "subscription".
                    if (MuselyHelper.isGuestUser(getContext())) {
                        startActivity(new Intent(getContext(), SetGuestUserPasswordPopupActivity.class).putExtra("type", action));
                    }

                    getActivity().finish();
                }

                @Override
                public void onFailed(HttpResponseResult result) {
                    TrusperUtils.dismissProgress();

                    failed = true;
                    tokenUsed = true;
                }

                @Override
                public void onFinish(HttpResponseResult result, Object obj) {
                    if (!failed) {
                        return;
                    }

                    MarketPlaceHttpResponseResult mpResult = new MarketPlaceHttpResponseResult(result);
                    onOrderFinish(obj);

                    String subscriptionId = "";
                    boolean isOrdersData = (obj instanceof ArrayList<?>);
                    if (isOrdersData) {
                        ArrayList<OrderVO> orders = (ArrayList<OrderVO>) obj;
                        for (OrderVO vo : orders) {
                            if (vo != null && TextUtils.isEmpty(subscriptionId) && !TextUtils.isEmpty(vo.getSubscriptionId())) {
                                subscriptionId = vo.getSubscriptionId();
                            }
                        }
                    }

                    Subscription sub = null;
                    // A subscription is rebuilt from the first item of the first cart group; the
                    // null check means later items are not added.
                    if (datas.size() > 0 && datas.get(0).cartData != null && datas.get(0).cartData.getCartItems() != null) {
                        List<CartItem> cartItems = datas.get(0).cartData.getCartItems();
                        for (CartItem cartItem : cartItems) {
                            if (sub == null) {
                                sub = new Subscription();

                                Subscription.SubscriptionItem item = new Subscription.SubscriptionItem();
                                item.setProductId(cartItem.getProductId());
                                item.setAmount(cartItem.getAmount());
                                item.setProductName(cartItem.getProduct().getName());
                                item.setProductImg(cartItem.getProduct().getImg());
                                item.setShopId(cartItem.getShopId());
                                item.setShopName(cartItem.getShop() != null ? cartItem.getShop().getName() : "");

                                ArrayList<Subscription.SubscriptionItem> items = new ArrayList<>();
                                items.add(item);
                                sub.setItems(items);
                            }
                        }
                    }

                    int errorCode = mpResult.getErrorCode();
                    // Codes from 12000 up are routed by group below; lower codes get the default
                    // payment failure alert.
                    if (errorCode >= 12000) {
                        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                        intent.putExtra("fromCheckout", true);
                        intent.putExtra("buyNow", buyNow);
                        if (subscribeMode) {
                            intent.setClass(getContext(), SubscriptionDetailActivity.class);
                        }

                        switch (errorCode) {
                            case 12000:
                            // The returned orders open as failed on the order page, or the
                            // subscription page in subscription mode, with that mode's error text
                            // and subscription data.
                            case 12099: {
                                if (isOrdersData) {
                                    intent.putExtra(Constants.INTENT_ORDER_VO_LIST, (ArrayList<OrderVO>) obj);
                                }

                                if (subscribeMode) {
                                    intent.putExtra("errorStr", getErrorCodeStr(getResources().getIdentifier("more_payment_failed_" + errorCode,
                                            "string", getPackageName())));
                                    if (!TextUtils.isEmpty(subscriptionId)) {
                                        intent.putExtra("subscriptionId", subscriptionId);
                                    }
                                    if (sub != null) {
                                        intent.putExtra("subscription", sub);
                                    }
                                }

                                intent.putExtra("succeed", false);
                                intent.putExtra("errorCode", errorCode);
                                startActivity(intent);

                                finish();
                                break;
                            }
                            case 12100:
                            case 12103:
                            case 14016:
                            case 12106:
                            case 12107:
                            case 12108:
                            // These codes always open the subscription page with the code's
                            // message.
                            case 12109: {
                                intent = new Intent(getContext(), SubscriptionDetailActivity.class);
                                intent.putExtra("fromCheckout", true);
                                intent.putExtra("errorStr", getErrorCodeStr(getResources().getIdentifier("_" + errorCode, "string", getPackageName())));
                                if (!TextUtils.isEmpty(subscriptionId)) {
                                    intent.putExtra("subscriptionId", subscriptionId);
                                }
                                if (sub != null) {
                                    intent.putExtra("subscription", sub);
                                }

                                intent.putExtra("succeed", false);
                                intent.putExtra("errorCode", errorCode);
                                startActivity(intent);

                                finish();
                                break;
                            }
                            case 12001:
                            case 12024:
                            case 12025:
                            case 12027:
                            case 12028:
                            case 12029:
                            case 12030:
                            case 12031:
                            case 12032:
                            case 12033:
                            case 12034:
                            case 12035:
                                // These codes only show their message and keep the user on
                                // checkout.
                                TrusperUtils.showAlertDialog(getErrorCodeStr(getResources().getIdentifier("_" + errorCode, "string", getPackageName())), getContext());
                                break;
                            case 12002:
                            case 12003:
                            case 12010:
                            case 12022:
                            case 12023: {
                                // the server returned no order, so show one built from the cart.
                                List<OrderItem> orderItems = new ArrayList<>();
                                // Built from the first cart group only, so items in other groups
                                // do not appear.
                                for (CartItem cartItem : datas.get(0).cartData.getCartItems()) {
                                    OrderItem item = new OrderItem();
                                    item.setAmount(cartItem.getAmount());
                                    item.setProductImgUrl(cartItem.getProduct().getImg());
                                    item.setPrice(cartItem.getFinalPrice());
                                    item.setProductName(cartItem.getProduct().getName());

                                    orderItems.add(item);
                                }
                                OrderVO fakeOrder = new OrderVO();
                                fakeOrder.setOrderItems(orderItems);
                                fakeOrder.setShopName(datas.get(0).cartData.getShop() != null ? datas.get(0).cartData.getShop().getName() : "");
                                ArrayList<OrderVO> fakeList = new ArrayList<>();
                                fakeList.add(fakeOrder);

                                intent.putExtra(Constants.INTENT_ORDER_VO_LIST, fakeList);
                                intent.putExtra("succeed", false);
                                intent.putExtra("errorCode", errorCode);
                                if (subscribeMode) {
                                    intent.setClass(getContext(), SubscriptionDetailActivity.class);
                                    intent.putExtra("errorStr", getErrorCodeStr(getResources().getIdentifier("_" + errorCode, "string", getPackageName())));
                                    if (sub != null) {
                                        intent.putExtra("fake", true);
                                        intent.putExtra("subscription", sub);
                                    }
                                }
                                startActivity(intent);

                                finish();
                                break;
                            }
                            default:
                                // Any other code from 12000 up shows the default failure alert.
                                try {
                                    TrusperUtils.showAlertDialog(getErrorCodeStr(R.string.payment_failed_feedback_default), getContext());
                                } catch (Exception e) {
                                }
                                break;
                        }
                    } else {
                        TrusperUtils.showAlertDialog(getErrorCodeStr(R.string.payment_failed_feedback_default), getContext());
                    }
                    LogUtils.w(TAG, "Place Order failed, server return: " + mpResult);
                }
            });
        } else {
            TrusperUtils.dismissProgress();
        }
    }

    public static String getPaymentMethodStr(String paymentMethodKey) {
        String paymentMethodStr;
        // Maps a payment key to a display name: the three card gateways give "Credit Card", and an
        // unknown key is returned as is, e.g. "HEALNOW" gives "Credit Card".
        if (TextUtils.isEmpty(paymentMethodKey)) {
            paymentMethodStr = "";
        } else {
            switch (paymentMethodKey) {
                case PAY_TYPE_STRIPE:
                case PAY_TYPE_HEALNOW:
                case PAY_TYPE_BRAINTREE: {
                    paymentMethodStr = "Credit Card";

                    break;
                }
                case PAY_TYPE_ANDROID_PAY: {
                    paymentMethodStr = "Google Pay";
                    break;
                }
                case PAY_TYPE_PAYPAL: {
                    paymentMethodStr = "Paypal";
                    break;
                }
                default: {
                    paymentMethodStr = paymentMethodKey;
                    break;
                }
            }
        }
        return paymentMethodStr;
    }

    public String getErrorCodeStr(int errorCodeResId) {
        String errorCode;
        try {
            // A missing resource, including id 0 from a failed getIdentifier lookup, returns "".
            // In subscription mode each lowercase "order" becomes "subscription", so "orders"
            // becomes "subscriptions" while "Order" is left alone.
            errorCode = getResources().getString(errorCodeResId);
            if (subscribeMode && !TextUtils.isEmpty(errorCode)) {
                errorCode = errorCode.replace("order", "subscription");
            }
        } catch (Resources.NotFoundException e) {
            errorCode = "";
        }
        return errorCode;
    }

    private boolean hasOTC() {
        // Returns true at the first cart item whose SKU is flagged; a null cart or no items gives
        // false.
        if (cart != null) {
            List<CartData> cartDataList = cart.getList();
            if (cartDataList != null) {
                for (CartData cartData : cartDataList) {
                    List<CartItem> cartItems = cartData.getCartItems();
                    if (cartItems != null) {
                        for (CartItem item : cartItems) {
                            Sku sku = item.getSku();
                            if (sku != null && sku.hasOTC()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    protected void checkTeaDocPhotosUploadState(String visitId, ArrayList<String> orderNos) {
        ApiFactory.getTeaDoctorApi()
                .getVisit(visitId)
                .enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
                    checkTeaDocPhotosUploadState(visitId, orderNos);
                }) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof TeaDocVisitData) {
                            TeaDocVisitData visit = (TeaDocVisitData) data;
                            // A finished asset questionnaire resets the saved continue visit id to
                            // 0; then the main page opens, 5 is posted to the delayedUpdate live
                            // data, the all-set page opens with the visit and OTC flag, and
                            // checkout closes.
                            if (visit.isAssetQuestFinished()) {
                                MuselyHelper.saveContinueVisitId(0);
                            }
                            startActivity(IntentManager.MainPage.generateMainIntent(getContext()));

                            Bundle bundle = new Bundle();
                            bundle.putString("visitId", String.valueOf(visit.getI()));
                            bundle.putString("from", "checkout");
                            bundle.putBoolean("hasOTC", hasOTC());

                            SingleViewModelProviders.ofViewModel(DelayedUpdateViewModel.class).getLiveData("delayedUpdate").postValue(5);
                            if (codeVisitIdMap != null && !codeVisitIdMap.isEmpty()) {
                                bundle.putSerializable("codesVisitIds", codeVisitIdMap);
                            }
                            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxYouAreAllSetFragment.class, bundle, 0);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_to_left_set);
                            finish();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult response, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                }.setCancelable(false));
    }

    private void logPlacedOrder(String id) {
        if (cart != null) {
            Map<String, Object> logParams = new HashMap<>();
            logParams.put("$event_id", id);
            logParams.put("$value", cart.getTotalPrice());
            List<Object> logItems = new ArrayList<>();
            List<Object> productIdList = new ArrayList<>();
            List<CartData> cartDatas = cart.getList();
            if (cartDatas != null) {
                for (CartData cd : cartDatas) {
                    List<CartItem> cartItems = cd.getCartItems();
                    if (cartItems != null) {
                        for (CartItem item : cartItems) {
                            productIdList.add(item.getProductId());

                            Map<String, Object> itemMap = new HashMap<>();
                            itemMap.put("ProductID", item.getProductId());
                            itemMap.put("SKU", item.getSkuId());
                            itemMap.put("Quantity", item.getAmount());
                            itemMap.put("ItemPrice", item.getPrice());

                            // Per-SKU type is mapped to "One Time" only for ONE_TIME; any other
                            // value, including a SKU missing from the map, gives "Recurrence".
                            if (!skuPrescriptionTypes.isEmpty()) {
                                String prescriptionType = skuPrescriptionTypes.get(item.getSkuId());
                                itemMap.put("PrescriptionType", "ONE_TIME".equalsIgnoreCase(prescriptionType) ? "One Time" :
                                        "Recurrence");
                            }

                            logItems.add(itemMap);
                        }
                    }
                }
            }

            logParams.put("ProductId", productIdList);
            logParams.put("Items", logItems);

            // The overall type is added only when SKUs do not carry their own.
            if (!TextUtils.isEmpty(prescriptionType) && !isNewBuyNowSkusJSON()) {
                logParams.put("PrescriptionType", "ONE_TIME".equalsIgnoreCase(prescriptionType) ? "One Time" :
                        "Recurrence");
            }

            GlobalAnalytics.getInstance().log("PLACED_ORDER", logParams);
        }
    }

    private void updateCartData() {
        if (cart != null) {
            // The first loaded cart joins the address and payment answers in starting the step
            // selection.
            if (!firstCartBack) {
                firstCartBack = true;
                checkFirstAddressAndPaymentBack();
            }

            orderSummaryView.setData(cart);

            shoppingCartAdapter.setCartObject(cart);

            orderSummaryView.setVisibility(View.VISIBLE);
            normalListLayout.setVisibility(View.VISIBLE);
            faceRxSummaryLayout.setVisibility(View.GONE);


            // Braintree support is recomputed from each quote and only counts in the prescription
            // flow.
            supportBraintree = false;
            List<String> supportedPaymentTypes = cart.getSupportedPaymentTypes();
            if (supportedPaymentTypes != null && !supportedPaymentTypes.isEmpty() && isFaceRx && supportedPaymentTypes.contains(PAY_TYPE_BRAINTREE)) {
                supportBraintree = true;
            }

            if (isFaceRx) {
                guarantee60DaysLayout.setVisibility(View.VISIBLE);

                // The guarantee row is hidden when rx types are known and not all of them qualify.
                if (rxTypes != null && !RxHelper.isSupport60DayGuarantee(rxTypes)) {
                    guarantee60DaysLayout.setVisibility(View.GONE);
                }

                List<CartData> cartDatas = cart.getList();
                if (cartDatas != null && cartDatas.size() > 0) {
                    CartData firstCartData = cartDatas.get(0);
                    if (firstCartData != null) {
                        List<CartItem> cartItems = firstCartData.getCartItems();
                        if (cartItems != null && cartItems.size() > 0) {
                            // Redraws one product row per item of the first cart group and records
                            // each item's service code under its SKU.
                            faceRxProductsLayout.removeAllViews();
                            for (CartItem cartItem : cartItems) {
                                CheckoutRxProductItemViewHolder prodVH = new CheckoutRxProductItemViewHolder(getContext());
                                prodVH.setData(cartItem);
                                faceRxProductsLayout.addView(prodVH.rootView);

                                if (!TextUtils.isEmpty(cartItem.getSkuId())) {
                                    cartItem.getProduct();
                                    String serviceCode = cartItem.getRxServiceCategory();
                                    if (!TextUtils.isEmpty(serviceCode)) {
                                        skuIdCodeMap.put(cartItem.getSkuId(), serviceCode);
                                    }
                                }
                            }

                            CartItem firstItem = cartItems.get(0);
                            Product product = firstItem.getProduct();
                            PrescriptionInfo info = firstItem.getPrescriptionInfo();

                            // The prescription summary replaces the normal summary only when the
                            // first item is a prescription product.
                            if (Product.ProductType.PRESCRIPTION.equals(product.getProductType())) {
                                String rxType = MuselyHelper.getRxTypeByProduct(firstItem.getProductId(), firstItem.getSkuId());

                                double rxVisitFee = cart.getDoctorVisitFee();
                                double discountedVisitFee = cart.getDiscountedDoctorVisitFee();
                                // A lower, non-negative discounted fee shows the original struck
                                // out beside it, e.g. 30 and 15 show a struck "$30" then "$15";
                                // otherwise the plain fee is shown.
                                if (rxVisitFee > discountedVisitFee && discountedVisitFee >= 0) {
                                    oneTimeVisitLabel.setValueCharSequence(
                                            Html.fromHtml(String.format("<small><s><font color='#808080'>$%s</font></s></small> <b><font color='#E86989'>$%s</font></b>",
                                                    TrusperUtils.formatPrice3(rxVisitFee), TrusperUtils.formatPrice3(discountedVisitFee))));
                                } else {
                                    oneTimeVisitLabel.setValueCharSequence(
                                            Html.fromHtml(String.format("<font color='#404040'>$%s</font>",
                                                    TrusperUtils.formatPrice3(rxVisitFee))));
                                }

                                double consultFee = cart.getDoctorConsultFee();
                                // A positive consult fee shows its price, zero shows "Included",
                                // and a negative value hides the row.
                                if (consultFee > 0) {
                                    doctorConsultationLabel.setValue("$" + TrusperUtils.formatPrice3(consultFee));
                                    doctorConsultationLabel.setVisibility(View.VISIBLE);
                                } else if (consultFee == 0) {
                                    doctorConsultationLabel.setValue("Included");
                                    doctorConsultationLabel.setVisibility(View.VISIBLE);
                                } else {
                                    doctorConsultationLabel.setVisibility(View.GONE);
                                }

                                twoMonthLabel.setValue(String.format("$%s", TrusperUtils.formatPrice3(cart.getTotalPrice())));
                                double taxFee = cart.getTaxFee();
                                // Tax, and shipping plus handling, show "FREE" in green when not
                                // above 0.
                                if (taxFee > 0) {
                                    rxTaxLabel.setValue("$" + TrusperUtils.formatPrice3(taxFee));
                                } else {
                                    rxTaxLabel.setValue("FREE");
                                    rxTaxLabel.getValueView().setTextColor(Colors.INPUT_GREEN_COLOR);
                                }

                                double shippingAndHandling = cart.getShippingFee() + cart.getHandlingFee();
                                if (shippingAndHandling > 0) {
                                    rxShippingLabel.setValue("$" + TrusperUtils.formatPrice3(shippingAndHandling));
                                } else {
                                    rxShippingLabel.setValue("FREE");
                                    rxShippingLabel.getValueView().setTextColor(Colors.INPUT_GREEN_COLOR);
                                }

                                double staySaveReward = cart.getRxStaySaveDiscount();
                                rxStaySaveLabel.setVisibility(View.GONE);
                                rewardVH.setWillRewardFee(staySaveReward);
                                rewardVH.setRxType(rxType);

                                rxSubTotalLabel.setValue(String.format("$%s", TrusperUtils.formatPrice3(cart.getOrderPrice())));

                                orderSummaryView.setVisibility(View.GONE);
                                normalListLayout.setVisibility(View.GONE);
                                faceRxSummaryLayout.setVisibility(View.VISIBLE);

                                double discountFee = cart.getDiscountFee();
                                if (discountFee > 0) {
                                    rxDiscountLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(discountFee)));
                                    rxDiscountLabel.setLabel("Discount");
                                    rxDiscountLabel.setVisibility(View.VISIBLE);

                                    PromoCode promoCode = firstCartData.getPromoCode();
                                    CartItem.PromoInfo promoInfo = firstItem.getPromoInfo();
                                    // An item-level promo replaces the group promo; for a
                                    // first-try code on a recurring plan the label reads "First
                                    // Month Free" when the discount equals the monthly original
                                    // total, e.g. 40 and 40, and "First 2 Month Discount"
                                    // otherwise.
                                    if (promoInfo != null && promoInfo.getPromoCode() != null) {
                                        promoCode = promoInfo.getPromoCode();
                                    }
                                    if (promoCode != null && "PRESCRIPTION_FIRST_TRY".equalsIgnoreCase(promoCode.getSpecialPlatformCodeType())) {
                                        if (info != null && info.isRecurrenceType()) {
                                            if (discountFee == info.getMonthlyOriginalTotalFee()) {
                                                rxDiscountLabel.setLabel("First Month Free");
                                            } else {
                                                rxDiscountLabel.setLabel("First 2 Month Discount");
                                            }
                                        }
                                    }
                                } else {
                                    rxDiscountLabel.setVisibility(View.GONE);
                                }
                                double giftcardFee = cart.getAppliedTrusperGiftCardFee();
                                if (giftcardFee > 0) {
                                    rxGiftLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(giftcardFee)));
                                    rxGiftLabel.setVisibility(View.VISIBLE);
                                } else {
                                    rxGiftLabel.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
            faceRxPromoCodeVH.setCartData(cart);

            String email = cart.getCustomerOrderEmail();
            if (!TextUtils.isEmpty(email)) {
                emailView.setText(email);

                TaUserPreference.getInstance(getContext()).putOrderEmail(email);
            } else {
                emailView.setText("Add an email");
            }

            faceRxApplyRewardsCheckbox.setVisibility(View.GONE);
            // Minimum balance in currency, truncated to an int, e.g. a minimum of 500 seeds at
            // ratio 100 gives 5; the rewards checkbox appears only when the applicable balance
            // reaches it, the cart accepts gift cards and giftcardEnabled holds.
            int seedCurrencyMinimumSeeds = (int) (AppConfigHelper.getSeedsCurrencyMinimumSeeds() / AppConfigHelper.getSeedsCurrencyConvertRatio());

            if (cart.getApplicableTrusperGiftCardBalance() >= seedCurrencyMinimumSeeds && cart.isSupportGiftCard() && giftcardEnabled) {
                faceRxApplyRewardsCheckbox.setVisibility(View.VISIBLE);

                DecimalFormat df = new DecimalFormat("0.00");
                String aFee = "";
                maxApplyRewardBalance = cart.getApplicableTrusperGiftCardBalance();
                aFee = "$" + df.format(cart.getApplicableTrusperGiftCardBalance());

                faceRxApplyRewardsCheckbox.setText(Html.fromHtml(String.format("Apply my <b>%s</b> rewards", aFee)));
            }
            // The payment section is hidden when rewards cover the whole order price and the total
            // is 0.
            if (cart.getAppliedTrusperGiftCardFee() == cart.getOrderPrice() && cart.getOrderPrice() > 0
                    && cart.getTotalPrice() == 0) { // get free
                paymentMethodLayout.setVisibility(View.GONE);
            } else {
                paymentMethodLayout.setVisibility(View.VISIBLE);
            }

            // Picks up rewards the server applied on its own, so later requests keep sending them.
            if (trusperPoint <= 0 && cart.getAppliedTrusperGiftCardFee() > 0) {
                trusperPoint = cart.getAppliedTrusperGiftCardFee();
            }
            if (newTrusperPoint > -1) {
                Map<String, String> logParamsMap = new HashMap<>();
                logParamsMap.put("Amount", String.valueOf(trusperPoint));
                // Success means the server applied exactly the requested amount.
                logParamsMap.put("Success", String.valueOf(cart.getAppliedTrusperGiftCardFee() == newTrusperPoint));
                GlobalAnalytics.getInstance().log("APPLY_GIFT_CARD", logParamsMap);

                newTrusperPoint = -1;
            }

            updatePaymentMethod();
            // The CHECKOUT event goes out once, with rx types and prescription types in the
            // prescription flow.
            if (notYetLogged) {
                Map<String, String> logParamsMap = new HashMap<>();
                logParamsMap.put("From", getIntent().getStringExtra("from"));
                logParamsMap.put("Product ID", Arrays.toString(shoppingCartAdapter.getProductIds()));

                if (isFaceRx) {
                    if (rxTypes != null) {
                        List<String> types = new ArrayList<>();
                        for (String rxType : rxTypes) {
                            types.add(MuselyHelper.getRxTypeStr(rxType));
                        }
                        logParamsMap.put("Type", Arrays.toString(types.toArray(new String[0])));
                    }
                    if (!skuPrescriptionTypes.isEmpty()) {
                        logParamsMap.put("SKU ID", Arrays.toString(skuPrescriptionTypes.keySet().toArray(new String[0])));
                        logParamsMap.put("PrescriptionType", Arrays.toString(skuPrescriptionTypes.values().toArray(new String[0])));
                    } else if (!TextUtils.isEmpty(prescriptionType) && !isNewBuyNowSkusJSON()) {
                        logParamsMap.put("PrescriptionType", "ONE_TIME".equalsIgnoreCase(prescriptionType) ? "One Time" :
                                "Recurrence");
                    }
                }
                GlobalAnalytics.getInstance().log("CHECKOUT", logParamsMap);

                notYetLogged = false;
            }
        }
    }

    private void setBankCardData(Card card) {
        if (card != null) {
            // Shows brand and last four, e.g. brand B with 1234 gives "B ending in 1234".
            bankCard.setText(String.format("%s ending in %s", card.getBrand(), card.getLast4()));
            bankCard.setTextColor(getResources().getColor(R.color.black));

            CardType c = CardType.getCardTypeByName(card.getBrand());
            bankCard.setCompoundDrawablesWithIntrinsicBounds(c.frontResource, 0, 0, 0);

            errorIcon.setVisibility(View.GONE);
            // A brand missing from the cart's supported list turns the row red, shows the error
            // icon and blocks checkout; with no list the card counts as supported, and with no
            // cart the flag is left as it was.
            if (cart != null) {
                List<String> cards = cart.getSupportedPaymentMethods();
                if (cards != null && !cards.contains(card.getBrand())) {
                    bankCard.setTextColor(getResources().getColor(R.color.red));

                    errorIcon.setVisibility(View.VISIBLE);
                    isCardSupported = false;
                } else {
                    isCardSupported = true;
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void clearBankCard() {
        bankCard.setText("Add a New Card");
        bankCard.setTextColor(getResources().getColor(R.color.musely_coral));
        bankCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void clearCartData() {
        // With no rows left, checkInfoCompleted reports "No Products" and the buttons turn grey.
        datas.clear();
        orderSummaryView.clearData();
        shoppingCartAdapter.notifyDataSetChanged();

        TrusperUtils.dismissProgress();
        updateButton();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    if (data != null) {
                        address = (Address) data.getSerializableExtra(Constants.INTENT_ADDRESS);
                        setShippingAddress();
                        // An empty result reloads the default address through the usual handler.
                        if (address == null) {
                            AddressService.getInstance().getDefaultAddress(addressResponseHandler);
                        }
                        Serializable serializable = data.getSerializableExtra("teaDocDoctor");
                        if (serializable instanceof TeaDocUserData) {
                            TeaDocUserData drDto = (TeaDocUserData) serializable;
                            updateTeaDocDoctorInfo(drDto);
                        }
                    }
                    break;
                }
                case 300: {
                    refreshCartData();
                    break;
                }
                case 400: {
                    if (data != null) {
                        // A new payment choice brings a new token, so a previous failure no longer
                        // blocks submitting.
                        tokenUsed = false;
                        paymentMethod = data.getStringExtra(Constants.INTENT_PAYMENT_METHOD);
                        if (PAY_TYPE_PAYPAL.equals(paymentMethod)) {
                            paypalOptionView.setVisibility(View.VISIBLE);
                            cardOptionView.setVisibility(View.GONE);
                            androidPayOptionView.setVisibility(View.GONE);
                        } else if (PAY_TYPE_ANDROID_PAY.equals(paymentMethod)) {
                            androidPayOptionView.setVisibility(View.VISIBLE);
                            paypalOptionView.setVisibility(View.GONE);
                            cardOptionView.setVisibility(View.GONE);
                        } else if (PAY_TYPE_STRIPE.equals(paymentMethod) || PAY_TYPE_HEALNOW.equals(paymentMethod) || PAY_TYPE_BRAINTREE.equals(paymentMethod)) {
                            paypalOptionView.setVisibility(View.GONE);
                            androidPayOptionView.setVisibility(View.GONE);
                            cardOptionView.setVisibility(View.VISIBLE);

                            String token = data.getStringExtra("token");
                            // Prescription tokens are stored under the chosen gateway; other flows
                            // rely on the stored card.
                            if (isFaceRx && !TextUtils.isEmpty(token)) {
                                if (PAY_TYPE_STRIPE.equals(paymentMethod)) {
                                    stripeToken = token;
                                } else if (PAY_TYPE_HEALNOW.equals(paymentMethod)) {
                                    healNowToken = token;
                                } else if (PAY_TYPE_BRAINTREE.equals(paymentMethod)) {
                                    braintreeToken = token;
                                }
                            }

                            Card card = (Card) data.getSerializableExtra("card");
                            if (card != null) {
                                newCard = card;

                                updatePaymentMethod();

                                cardId = card.getId();
                                // Outside the prescription flow the stored card is fetched again
                                // after one second, so payment and cardId follow the server's
                                // copy.
                                if (!isFaceRx) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            TrusperUtils.showEmptyProgress(getContext());
                                            StripeService.getInstance().getRetrieve(stripeResponseHandler);
                                        }
                                    }, 1000);
                                }
                            }
                        } else if ("".equals(paymentMethod)) {
                            paypalOptionView.setVisibility(View.GONE);
                            androidPayOptionView.setVisibility(View.GONE);
                            cardOptionView.setVisibility(View.INVISIBLE);
                        }

                        double giftCardAmount = data.getDoubleExtra("willApplyGiftCardAmount", 0);
                        if (giftCardAmount > 0) {
                            trusperPoint = giftCardAmount;
                            newTrusperPoint = trusperPoint;
                            // setChecked fires the checkbox listener only when the box was
                            // unchecked; that listener then sets trusperPoint to
                            // maxApplyRewardBalance and refreshes the quote.
                            faceRxApplyRewardsCheckbox.setChecked(true);
                        }

                        // A method picked on the payment page ends reuse of the prescription
                        // payment.
                        if (nonePaymentMode) {
                            nonePaymentMode = false;
                        }
                        updateButton();
                    }
                    break;
                }
                case 9002: {
                    refreshCartData();
                    break;
                }
                case 800: {
                    if (data != null) {
                        String recipientEmail = data.getStringExtra("email");
                        if (!TextUtils.isEmpty(recipientEmail) && isEmailDelivery) {
                            // A gift pack cannot be sent to the buyer's own login email; the whole
                            // result is ignored in that case.
                            if (isGiftPack) {
                                String senderEmail = TrusperUtils.getUserInfo(getContext()).getLoginEmail();
                                if (!TextUtils.isEmpty(senderEmail) && senderEmail.equals(recipientEmail)) {
                                    TrusperUtils.showAlertDialog("The purchaser of eGift can not be the receiver.", getContext());
                                    return;
                                }
                            }

                            this.recipientEmail = recipientEmail;

                            recipientEmailTxt.setText(recipientEmail);
                            refreshCartData();
                            if (editItemsLiveData != null) {
                                // Setting the same value again re-runs the edit-mode observer.
                                editItemsLiveData.setValue(editItemsLiveData.getValue());
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    private PayPalTokenBean[] getCartPayPalToken() {
        // Only approvals that carry a token become entries.
        List<PayPalTokenBean> list = new ArrayList<PayPalTokenBean>();
        for (PaymentApprovalVO vo : paypalApprovalMap.values()) {
            if (!TextUtils.isEmpty(vo.getToken())) {
                list.add(new PayPalTokenBean(vo.getShopId(), vo.getToken()));
            }
        }
        return list.toArray(new PayPalTokenBean[0]);
    }

    private boolean isPaypalReady() {
        if (cart != null) {
            List<CartData> cartDatas = cart.getList();
            // Outside the prescription flow a zero total needs no approval.
            if (cart.getTotalPrice() <= 0 && !isFaceRx) {
                return true;
            }
            // Every cart group needs an approval for its shop, and an approval with a token needs
            // a positive result; an approval without a token passes. E.g. two shops with one
            // approval gives false.
            if (paypalApprovalMap.size() > cartDatas.size()) {
                return false;
            }
            for (CartData cartData : cartDatas) {
                String shopId = cartData.getShop().getId();
                PaymentApprovalVO vo = paypalApprovalMap.get(shopId);
                if (vo == null) {
                    return false;
                }
                if (!TextUtils.isEmpty(vo.getToken()) && !vo.result) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean isAndroidPayReady() {
        // Without a loaded cart, only a held token counts as ready.
        return !TextUtils.isEmpty(androidPayStripeToken) || (cart != null && cart.getTotalPrice() <= 0 && !isFaceRx);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Keeps the new intent as the current one, then re-reads it and reloads the data.
            setIntent(intent);
            getIntentData();
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void onQuantityChange(String cartItemId, String skuId, final int amount) {
        TrusperUtils.showEmptyProgress(getContext());
        // Multi buy-now edits the SKU map, a quantity of 0 removes the SKU, and an empty map
        // clears the page instead of requesting a quote.
        if (buyNowMulti) {
            if (amount > 0) {
                buyNowSkus.put(skuId, amount);
            } else {
                buyNowSkus.remove(skuId);
            }

            if (buyNowSkus.size() > 0) {
                refreshCartData();
            } else {
                clearCartData();
            }
        } else if (buyNow) {
            // Single buy-now quotes the new amount, which also becomes buyNowAmount; 0 clears the
            // page.
            if (amount > 0) {
                getCartData(skuId, amount, false);
            } else {
                clearCartData();
            }
        } else {
            if (amount > 0) {
                // The stored cart is changed with no response handler, so the quote is fetched
                // again after 500 ms rather than on completion.
                CartService.getInstance().updateCart(skuId, amount, promotCode, null);
            } else {
                CartService.getInstance().deleteFromCart(cartItemId, promotCode, null);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCartData(skuId, amount, false);
                }
            }, 500);
        }
    }

    @Override
    public void onChange(int amount, String interval) {
        // Only subscription mode reacts; the quote is refetched when the amount or interval really
        // changed, e.g. amount 2 and the same interval again do nothing.
        if (subscribeMode) {
            boolean needUpdate = false;
            if (amount > 0) {
                if (buyNowAmount != amount) {
                    needUpdate = true;
                }
                buyNowAmount = amount;
            }

            if (!TextUtils.isEmpty(interval)) {
                if (!interval.equals(subscribeInterval)) {
                    needUpdate = true;
                }
                subscribeInterval = interval;
            }

            if (needUpdate) {
                refreshCartData();
            }
        }
    }

    public void checkNeedPaypalAuthorizationAgain(final Runnable runnable) {
        // A PayPal approval or wallet token would be lost by the edit, so a confirm dialog asks
        // first; Confirm clears both and runs the action, any other button does nothing, and with
        // nothing to lose the action runs at once.
        if ((PAY_TYPE_PAYPAL.equals(paymentMethod) && isPaypalReady()) || (PAY_TYPE_ANDROID_PAY.equals(paymentMethod) && isAndroidPayReady())) {
            CommonAlertDialog dialog = new CommonAlertDialog(getContext());
            dialog.setDisplayTitle(false);
            dialog.setContent(getString(R.string.need_paypal_authorization_again,
                    PAY_TYPE_PAYPAL.equals(paymentMethod) ? "Paypal" : "Android Pay"));
            dialog.setDialogMode(2);
            dialog.setBtnYesText("Confirm");
            dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClickListener(int which) {
                    if (which == CommonAlertDialog.BUTTON_YES) {
                        paypalApprovalMap.clear();
                        androidPayStripeToken = "";
                        updateButton();

                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (runnable != null) {
            runnable.run();
        }
    }

    class PayPalAuthorizedResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the first approval whose token matches with the broadcast result, then
            // re-checks the buttons; an empty token is ignored.
            if ("PAYPAL_AUTHROIZED_RESULT".equals(intent.getAction())) {
                boolean result = intent.getBooleanExtra("result", false);
                String token = intent.getStringExtra("token");
                if (!TextUtils.isEmpty(token)) {
                    for (PaymentApprovalVO vo : paypalApprovalMap.values()) {
                        if (token.equals(vo.getToken())) {
                            vo.result = result;
                            break;
                        }
                    }
                    LogUtils.d(TAG, "PayPal Authorized Result: " + result);

                    updateButton();
                }
            }
        }
    }

    public void finish() {
        // The shared temporary card is cleared whenever checkout closes.
        PaymentMethodFragment.tempCreditCard = null;

        super.finish();
    }
}
