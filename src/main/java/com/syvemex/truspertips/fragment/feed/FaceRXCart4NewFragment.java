/*
 * Drives a checkout cart screen. It turns launch arguments into a set of SKU ids, posts them with
 * any promo code to the cart service, and rebuilds the item rows, price summary and suggestion
 * grid from the returned cart. cartSkuIds and the row holders together form the request state:
 * holders supply the prescription option the user picked, and the set adds SKUs that have no row
 * yet. Every add, remove, option change or promo edit goes back through refreshCartData, and its
 * reply replaces the displayed cart in updateCart. Continue leads either to a zip-code purchase
 * page or, in questionnaire-first mode, through a credential check, a visit check and a
 * questionnaire check that route onward and close this screen.
 */
package com.syvemex.truspertips.fragment.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.login.CreateEmailPasswordPopupActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.user.CredentialsData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.FaceRxAlreadyBoughtPopupFragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxFeed2Fragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxPurchaseZipCodeFragment;
import com.syvemex.truspertips.fragment.enurse.LoyaltyFragment;
import com.syvemex.truspertips.fragment.enurse.NeckProductFeedFragment;
import com.syvemex.truspertips.fragment.enurse.PrivateCreamFeedFragment;
import com.syvemex.truspertips.fragment.enurse.SpotFeedFragment;
import com.syvemex.truspertips.fragment.enurse.SpotPeelFeedFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesBeforeFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.CodeBatchFactory;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.custom.CustomLabelTextView;
import com.syvemex.truspertips.widget.dialog.ApplyPromoCodeFailedDialog;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides BasicFragment's initView, initData and setEvent hooks to bind views, load the first
 * cart and wire listeners.
 */
public class FaceRXCart4NewFragment extends BasicFragment {
    private ScrollView scrollView;
    private LinearLayout cartLayout;
    private TextView emptyCartView;
    /**
     * Row holders for cart items. They are rebuilt from scratch on each cart reply and iterated to
     * read SKU ids, prescription options and service categories.
     */
    private ViewHolderContainerWrapper<PurchaseOptionViewHolder> cartContainer;
    private LinearLayout mayLikeLayout;
    private GridLayout mayLikeContainer;
    /**
     * Suggestion cards in the grid, rebuilt by updateBuyableProducts.
     */
    private ViewHolderContainerWrapper<YouMayLikeViewHolder> suggestContainer;
    private View bottomLayout;
    private View orderSummaryLayout;
    private CustomLabelTextView subtotalLabel;
    private CustomLabelTextView promoCodeLabel;
    private CustomLabelTextView shippingHandlingLabel;
    private CustomLabelTextView taxLabel;
    private CustomLabelTextView oneTimeVisitLabel;
    @Deprecated
    private CustomLabelTextView doctorConsultationLabel;
    private TextView totalPriceView;
    private View promoCodeLayout;
    private TextView promoCodeView;
    private ImageView promoCodeAddButton;
    /**
     * Visit ids come from the launch arguments, or checkQuestionnaire fills them while they are
     * still unset. A positive value adds that type's SKU at start and is forwarded in the checkout
     * bundle.
     */
    @Deprecated
    protected int skinVisitId;
    @Deprecated
    protected int spotVisitId;
    @Deprecated
    protected int neckVisitId;
    /**
     * SKU from the arguments, used only when rxTypes and the visit ids produced no SKU.
     */
    @Deprecated
    private String initSkuId;
    /**
     * Non-empty only while the first cart request built from launch arguments is pending. If that
     * request produced no cart, onFinish in refreshCartData clears it and retries with an empty
     * set, so the retry happens at most once.
     */
    @Deprecated
    private String initSkuIdsStr;
    private View bottomButtonLayout;
    private ImageView bottomBackButton;
    private TextView bottomContinueButton;
    private TextView chartDermatologistRxView;
    private TextView chartPharmacyRxView;
    private TextView chartTreatmentTotalRxView;
    private TextView wComparisonPriceView;
    private TextView wComparisonSumPriceView;
    private View questionLoadMoreButton;
    private View questionMoreLayout;
    private View suggestAnotherLayout;
    /**
     * Last cart returned by the service; null until one arrives.
     */
    private CartObject cart;
    /**
     * SKU ids to request, kept in insertion order without duplicates. updateCart replaces its
     * contents with the SKUs the server returned, so after each reply it mirrors the displayed
     * rows.
     */
    private Set<String> cartSkuIds = new LinkedHashSet<>();
    /**
     * Promo code sent with the next cart request. It is replaced by the server's code on success
     * and cleared on failure.
     */
    private String promoCode;
    /**
     * Set only by the popup's apply button. This makes the success or failure dialogs and the
     * apply analytics event fire for user-entered codes and not for routine refreshes; updateCart
     * resets it.
     */
    private boolean codeApplyButtonPressed;
    private InputPromoCodePopup inputPromoCodePopup;
    private ApplyPromoCodeFailedDialog applyPromoCodeFailedDialog;
    /**
     * Cached result of checkHasPassword; once true, later checks skip the network call.
     */
    protected boolean hasPassword = false;
    /**
     * Maps service category to visit id string. checkQuestionnaire refills it, and it is passed on
     * in checkout bundles.
     */
    protected HashMap<String, String> codeVisitIds = new HashMap<>();
    /**
     * Merged visit ids string from the first visit in the last checkQuestionnaire result,
     * forwarded by getCheckoutBundle when non-empty.
     */
    protected String visitIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_shopping_cart4_new, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scroll);
        emptyCartView = findViewById(R.id.empty_cart_view);
        cartLayout = findViewById(R.id.cart_layout);
        cartContainer = new ViewHolderContainerWrapper<>(cartLayout);
        mayLikeLayout = findViewById(R.id.may_like);
        suggestAnotherLayout = findViewById(R.id.suggest_another);
        mayLikeContainer = findViewById(R.id.may_like_container);
        suggestContainer = new ViewHolderContainerWrapper<>(mayLikeContainer);
        bottomLayout = findViewById(R.id.bottom_layout);
        // Hidden until the first updateBottomButton call, which reveals it one second later.
        bottomLayout.setVisibility(View.GONE);

        orderSummaryLayout = findViewById(R.id.order_summary_layout);
        subtotalLabel = findViewById(R.id.subtotal);
        promoCodeLabel = findViewById(R.id.promo_code_price);
        shippingHandlingLabel = findViewById(R.id.shipping);
        taxLabel = findViewById(R.id.tax);
        oneTimeVisitLabel = findViewById(R.id.one_time_visit);
        // The visit-fee label gets a question-mark icon, and a click on it shows a static
        // explainer popup.
        oneTimeVisitLabel.setLabelRightDrawable(R.drawable.question_mark_black);
        oneTimeVisitLabel.setOnClickListener(v -> TrusperUtils.showStaticPopup(v, R.layout.layout_one_time_doctor_visit_means));
        doctorConsultationLabel = findViewById(R.id.doctor_consultation);

        totalPriceView = findViewById(R.id.total);
        promoCodeLayout = findViewById(R.id.promo_code_layout);
        promoCodeAddButton = findViewById(R.id.promo_code_add);
        promoCodeView = findViewById(R.id.promo_code);

        bottomButtonLayout = findViewById(R.id.bottom_button_layout);
        bottomBackButton = findViewById(R.id.bottom_button_back);
        bottomContinueButton = findViewById(R.id.bottom_button_continue);
        chartDermatologistRxView = findViewById(R.id.line1_check);
        chartPharmacyRxView = findViewById(R.id.line2_check);
        chartTreatmentTotalRxView = findViewById(R.id.last_line_check);

        wComparisonPriceView = findViewById(R.id.line2_x);
        wComparisonSumPriceView = findViewById(R.id.last_line_x);

        questionLoadMoreButton = findViewById(R.id.question_load_more);
        questionMoreLayout = findViewById(R.id.questions_more);

        // The dialog and popup are created once here, and setEvent attaches a listener to the
        // popup's button, so setEvent depends on initView having run.
        applyPromoCodeFailedDialog = new ApplyPromoCodeFailedDialog(getContext());
        inputPromoCodePopup = new InputPromoCodePopup(getContext());
    }

    @Override
    protected void initData() {
        // Questionnaire-first mode shows the progress bar at 75 instead of the cart constant.
        int progress = AppConfigHelper.isQuestionnaireFirstMode() ? 75 : Constants.FACE_RX_TOP_PROGRESS_CART;
        setTopProgress(progress);
        setTitleBarVisible(false);

        // Records whether a refresh already happened inside the argument block, so initData calls
        // refreshCartData exactly once.
        int refreshCartCount = 0;
        Bundle bundle = getArguments();
        Map<String, String> params = new HashMap<>();
        if (bundle != null) {
            // Each listed type maps through RxHelper to a product SKU, and types that yield no SKU
            // are skipped.
            ArrayList<String> rxTypes = (ArrayList<String>) bundle.getSerializable("rxTypes");
            skinVisitId = bundle.getInt("skinVisitId");
            spotVisitId = bundle.getInt("spotVisitId");
            neckVisitId = bundle.getInt("neckVisitId");
            initSkuId = bundle.getString(Constants.INTENT_SKU_ID);
            cartSkuIds.clear();
            if (rxTypes != null && !rxTypes.isEmpty()) {
                for (String type : rxTypes) {
                    String skuId = RxHelper.getRxProductSkuId(type);
                    if (!TextUtils.isEmpty(skuId) && !cartSkuIds.contains(skuId)) {
                        cartSkuIds.add(skuId);
                    }
                }
                // Logged as bracketed text: the types face-rx and spot-rx become "[face-rx,
                // spot-rx]".
                params.put("rxTypes", Arrays.toString(rxTypes.toArray(new String[0])));
            }
            // A positive visit id adds that type's SKU even when rxTypes omitted it; the set drops
            // repeats.
            if (skinVisitId > 0) {
                cartSkuIds.add(RxHelper.getRxProductSkuId("face-rx"));
            }
            if (spotVisitId > 0) {
                cartSkuIds.add(RxHelper.getRxProductSkuId("spot-rx"));
            }
            if (neckVisitId > 0) {
                cartSkuIds.add(RxHelper.getRxProductSkuId("neck-rx"));
            }
            // initSkuId is only a fallback, used when nothing else produced a SKU.
            if (cartSkuIds.isEmpty() && !TextUtils.isEmpty(initSkuId) && !cartSkuIds.contains(initSkuId)) {
                cartSkuIds.add(initSkuId);
            }
            // initSkuIdsStr marks this first request as argument-based, which enables the one-time
            // retry in refreshCartData.
            if (!cartSkuIds.isEmpty()) {
                initSkuIdsStr = Arrays.toString(cartSkuIds.toArray());
                refreshCartData();
                refreshCartCount++;
            }
            params.put("From", getFromText());
        }
        GlobalAnalytics.getInstance().log("VIEW_FACE_RX_SHOPPING_CART", params);

        // With no arguments or no SKUs, refreshCartData still runs with an empty set. It then
        // takes its empty-cart path and loads suggestions instead.
        if (refreshCartCount == 0) {
            refreshCartData();
        }

        // Only the button text changes here; the routing for this mode is in the continue
        // listener.
        if (AppConfigHelper.isQuestionnaireFirstMode()) {
            bottomContinueButton.setText("Checkout");
        }
    }

    @Override
    protected void setEvent() {
        // Leaving asks for confirmation when at least one row has a service category; otherwise
        // the screen closes at once.
        bottomBackButton.setOnClickListener(v -> {
            if (!getSelectedRxTypes().isEmpty()) {
                TrusperUtils.getChooseDialog(getContext(), "", "Are you sure to leave?", "Yes", "Cancel",
                        () -> finishInstantly(), null).show();
            } else {
                finishInstantly();
            }
        });
        // When MuselyHelper.needLogin returns false in questionnaire-first mode, the chain is
        // checkHasPassword, then checkAvailableVisits, then checkQuestionnaire. In every other
        // case the zip-code purchase page opens directly.
        bottomContinueButton.setOnClickListener(v -> {
            CodeBatchFactory.logStartedCheckout(cart);
            if (AppConfigHelper.isQuestionnaireFirstMode() && !MuselyHelper.needLogin(getContext())) {
                checkHasPassword(() -> checkAvailableVisits());
            } else {
                startDoctorVisit(false);
            }
        });
        // Registers a debug action, labelled New version, that relaunches this fragment with the
        // same arguments.
        DebugTools.setViewDebug(bottomContinueButton, v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRXCart4NewFragment.class, getArguments(), 0);
        }, "New version");

        // promoCodeView's visibility tells which state the row is in. Hidden means no code, so the
        // input popup opens with its earlier text selected. Visible means a code is applied, so a
        // tap removes it.
        promoCodeLayout.setOnClickListener(v -> {
            if (promoCodeView.getVisibility() == View.GONE) {
                if (inputPromoCodePopup != null) {
                    inputPromoCodePopup.show(v);
                    inputPromoCodePopup.selectAll();
                }
            } else {
                Runnable cancelRunnable = () -> {
                    promoCode = null;
                    showPromoCode(null);
                    refreshCartData();
                };
                // updateCart stores the server's removal warning in this view's tag. When the
                // warning is present, the user must confirm before the code is dropped and the
                // cart is fetched again.
                Object tag = v.getTag();
                String removeTip = tag instanceof String ? (String) tag : "";
                if (!TextUtils.isEmpty(removeTip)) {
                    TrusperUtils.getChooseDialog(getContext(), "", removeTip, "OK", "Cancel", cancelRunnable, null).show();
                } else {
                    cancelRunnable.run();
                }
            }
        });
        // Blank input only dismisses the popup; the popup's text watcher also disables the button
        // while the text is blank.
        inputPromoCodePopup.button.setOnClickListener(v -> {
            String code = inputPromoCodePopup.getInput();
            if (!TextUtils.isEmpty(code)) {
                // The flag is set before the refresh so that updateCart treats this reply as the
                // answer to a user apply.
                codeApplyButtonPressed = true;
                this.promoCode = code;
                refreshCartData();
            }
            inputPromoCodePopup.dismiss();
        });

        // Reveals the extra questions once, and the button hides itself.
        questionLoadMoreButton.setOnClickListener(v -> {
            questionMoreLayout.setVisibility(View.VISIBLE);
            questionLoadMoreButton.setVisibility(View.GONE);
        });
    }

    @Override
    public boolean onBackPressed() {
        // Routes the system back key through the same confirmation as the on-screen back button.
        bottomBackButton.performClick();
        return false;
    }

    /**
     * Adds a SKU and fetches the cart again. The new SKU has no row yet, so getSelectedSkuDatas
     * sends it with default options.
     */
    protected void addSku(String skuId) {
        if (!TextUtils.isEmpty(skuId)) {
            cartSkuIds.add(skuId);
            refreshCartData();
        }
    }

    /**
     * getSelectedSkuDatas only sends rows whose SKU is still in the set, so removing the id here
     * drops that row from the next request.
     */
    protected void removeSku(String skuId) {
        if (!TextUtils.isEmpty(skuId)) {
            cartSkuIds.remove(skuId);
            refreshCartData();
        }
    }

    /**
     * Opens the feed page for a treatment type with select=true under request code 100. It then
     * registers a result callback for code 100 on the hosting BasicActivity that adds the chosen
     * SKU. An unrecognized type only shows a debug toast, but the callback is still registered.
     */
    protected void seeFeedDetail(String rxType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("select", true);
        if (MuselyHelper.isFaceRxType(rxType)) {
            IntentManager.CommonFragment.launchFragmentIntent(getActivity(), FaceRxFeed2Fragment.class, bundle, 100);
        } else if (MuselyHelper.isSpotRxType(rxType)) {
            IntentManager.CommonFragment.launchFragmentIntent(getActivity(), SpotFeedFragment.class, bundle, 100);
        } else if (MuselyHelper.isNeckRxType(rxType)) {
            IntentManager.CommonFragment.launchFragmentIntent(getActivity(), NeckProductFeedFragment.class, bundle, 100);
        } else if (MuselyHelper.isSpotPeelType(rxType)) {
            IntentManager.CommonFragment.launchFragmentIntent(getActivity(), SpotPeelFeedFragment.class, bundle, 100);
        } else if (MuselyHelper.isPrivateCreamType(rxType)) {
            IntentManager.CommonFragment.launchFragmentIntent(getActivity(), PrivateCreamFeedFragment.class, bundle, 100);
        } else {
            TrusperUtils.showDebugToast("tbd");
        }
        if (getActivity() instanceof BasicActivity) {
            BasicActivity activity = (BasicActivity) getActivity();
            // Replaces any earlier callback stored under 100. A selection adds the SKU only when
            // the result is OK, select is true and the sku id is non-empty.
            activity.resultCallbackSparseArray.put(100, (requestCode, resultCode, resultIntent) -> {
                if (resultCode == Activity.RESULT_OK && requestCode == 100) {
                    if (resultIntent != null) {
                        boolean select = resultIntent.getBooleanExtra("select", false);
                        if (select) {
                            String skuId = resultIntent.getStringExtra(Constants.INTENT_SKU_ID);
                            if (!TextUtils.isEmpty(skuId)) {
                                addSku(skuId);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the bottom bar after a one second delay the first time it is hidden. On every call it
     * keeps the empty-cart text and the continue button in step with the row count.
     */
    protected void updateBottomButton() {
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.postDelayed(() -> bottomLayout.setVisibility(View.VISIBLE), 1000);
        }
        int cartItemCount = cartContainer.size();
        emptyCartView.setVisibility(cartItemCount == 0 ? View.VISIBLE : View.GONE);
        bottomContinueButton.setEnabled(cartItemCount > 0);
    }

    /**
     * Rebuilds the screen from cart in this order: rows from the first CartData only, suggestions,
     * comparison chart, price summary, fee label, promo state, then the bottom bar. It returns
     * early when the buyable product list is null or empty, and then skips the summary and promo
     * handling.
     */
    protected void updateCart() {
        if (cart != null) {
            // The server reply is the source of truth. The set is cleared and refilled with the
            // SKUs of the returned items, so SKUs the server dropped are no longer requested.
            cartSkuIds.clear();

            // A non-empty order email from the cart is saved to user preferences.
            String email = cart.getCustomerOrderEmail();
            if (!TextUtils.isEmpty(email)) {
                TaUserPreference pref = TaUserPreference.getInstance(getContext());
                pref.putOrderEmail(email);
            }

            // 10 dp becomes each row's side and top margin, and 20 dp its bottom margin.
            int margin = TrusperUtils.dip2px(getContext(), 10);

            List<CartData> cartDataList = cart.getList();
            PromoCode cartPromoCode = null;
            cartContainer.clear();
            if (cartDataList != null && cartDataList.size() > 0) {
                // Only the first CartData entry is read. Its promo code object is kept for the
                // removal warning further down.
                CartData cartData = cartDataList.get(0);
                if (cartData != null) {
                    ArrayList<CartItem> cartItemList = cartData.getCartItems();
                    if (cartItemList != null && cartItemList.size() > 0) {
                        for (CartItem cartItem : cartItemList) {
                            String skuId = cartItem.getSkuId();
                            cartSkuIds.add(skuId);
                            PurchaseOptionViewHolder itemHolder = new PurchaseOptionViewHolder(getContext());
                            // The holder keeps this fragment so its delete and option clicks can
                            // call removeSku and refreshCartData.
                            itemHolder.obj = this;
                            itemHolder.setData(cartItem);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(margin, margin, margin, margin * 2);
                            itemHolder.itemView.setLayoutParams(layoutParams);
                            cartContainer.add(itemHolder);
                        }
                    }
                    cartPromoCode = cartData.getPromoCode();
                }
            }
            emptyCartView.setVisibility(cartContainer.isEmpty() ? View.VISIBLE : View.GONE);

            // updateBuyableProducts reads getSelectedRxTypes, so the rows must be rebuilt before
            // it is called.
            List<Product> buyableRxProductList = cart.getBuyableRxProducts();
            updateBuyableProducts(buyableRxProductList);
            if (buyableRxProductList == null || buyableRxProductList.isEmpty()) {
                return;
            }

            int cartCount = cartContainer.size();
            int rxProductPrice = 0;
            ArrayList<String> rxTypes = getSelectedRxTypes();
            // sum of the comparison prices of all selected treatments
            for (String rxType : rxTypes) {
                if (MuselyHelper.isFaceRxType(rxType)) {
                    rxProductPrice += 222;
                } else if (MuselyHelper.isSpotRxType(rxType)) {
                    rxProductPrice += 155;
                } else if (MuselyHelper.isNeckRxType(rxType)) {
                    rxProductPrice += 242;
                } else if (MuselyHelper.isSpotPeelType(rxType)) {
                    rxProductPrice += 500;
                } else if (MuselyHelper.isPrivateCreamType(rxType)) {
                    rxProductPrice += 155;
                } else {
                    rxProductPrice += 231;
                }
            }
            // For face-rx plus spot-rx the sum is 222 + 155 = 377. The first view shows "$377+"
            // and the second 377 + 270 as "$647+". A type that matches none of the checks adds
            // 231, and with no types both views keep their previous text.
            if (rxProductPrice > 0) {
                wComparisonPriceView.setText(String.format("$%d+", rxProductPrice));
                wComparisonSumPriceView.setText(String.format("$%d+", rxProductPrice + 270));
            }

            orderSummaryLayout.setVisibility(View.VISIBLE);

            double dermatologistFee = cart.getDoctorVisitFee();    //医生费用
            double discountedDoctorVisitFee = cart.getDiscountedDoctorVisitFee(); //折扣费用
            // Chart values use formatPriceToEqualInt, while the summary below uses formatPrice3.
            // The chart total is the order price plus the full doctor fee, not the discounted fee.
            chartDermatologistRxView.setText(String.format("$%s", TrusperUtils.formatPriceToEqualInt(dermatologistFee)));
            chartPharmacyRxView.setText(String.format("$%s", TrusperUtils.formatPriceToEqualInt(cart.getOrderPrice())));
            chartTreatmentTotalRxView.setText(String.format("$%s", TrusperUtils.formatPriceToEqualInt(cart.getOrderPrice() + dermatologistFee)));

            subtotalLabel.setValue(String.format("$%s", TrusperUtils.formatPrice3(cart.getOrderPrice())));
            totalPriceView.setText(String.format("$%s", TrusperUtils.formatPrice3(cart.getTotalPrice())));

            // Shipping and handling are shown as one sum, and a sum of zero or less shows FREE.
            double finalShippingFee = cart.getShippingFee();
            double finalHandingFee = cart.getHandlingFee();
            double shippingAndHandingFee = finalShippingFee + finalHandingFee;
            if (shippingAndHandingFee > 0) {
                shippingHandlingLabel.setValue("$" + TrusperUtils.formatPrice3(shippingAndHandingFee));
            } else {
                shippingHandlingLabel.setValue("FREE");
            }
            taxLabel.setValue("$" + TrusperUtils.formatPrice3(cart.getTaxFee()));
            // The discount row appears only for a positive discount, always labelled Discount.
            double discountFee = cart.getDiscountFee();
            if (discountFee > 0) {
                promoCodeLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(discountFee)));
                promoCodeLabel.setLabel("Discount");
                promoCodeLabel.setVisibility(View.VISIBLE);
            } else {
                promoCodeLabel.setVisibility(View.GONE);
            }

            // When the discounted fee is below the full fee and not negative, both are shown with
            // the full fee struck through; otherwise only the full fee is shown. For example, fee
            // 50 with discounted 0 shows both, since 0 passes the >= 0 test.
            if (dermatologistFee > discountedDoctorVisitFee && discountedDoctorVisitFee >= 0) {
                oneTimeVisitLabel.setValueCharSequence(Html.fromHtml(String.format("<small><s><font color='#808080'>$%s</font></s></small> <b><font color='#E86989'>$%s</font></b>",
                        TrusperUtils.formatPrice3(dermatologistFee), TrusperUtils.formatPrice3(discountedDoctorVisitFee))));  //折扣
            } else {
                oneTimeVisitLabel.setValueCharSequence(Html.fromHtml(String.format("<font color='#404040'>$%s</font>", TrusperUtils.formatPrice3(dermatologistFee))));
            }

            // Clearing the tag first keeps a removal warning from an earlier cart from surviving.
            promoCodeLayout.setTag(null);
            if (cart.isPromoApplyValid()) {
                // Adopts the code the server reports, which is then the one sent on later
                // refreshes.
                promoCode = cart.getPromoCode();
                showPromoCode(promoCode);
                if (codeApplyButtonPressed) {
                    TrusperUtils.showAlertDialog("Code applied successfully", getContext());
                }
                if (cartPromoCode != null && !TextUtils.isEmpty(cartPromoCode.getAlertMessageWhenRemoveCode())) {
                    promoCodeLayout.setTag(cartPromoCode.getAlertMessageWhenRemoveCode());
                }
            } else {
                // An invalid code is dropped locally so that later refreshes stop sending it.
                promoCode = null;
                showPromoCode(null);
                if (codeApplyButtonPressed && !TextUtils.isEmpty(cart.getPromoCode())) {
                    int promoCodeApplyErrorCode = cart.getPromoApplyErrorCode();
                    // For error codes 15014 through 15016, when at most one product is buyable, a
                    // contact-support dialog replaces the generic failure dialog.
                    if (promoCodeApplyErrorCode >= 15014 && promoCodeApplyErrorCode <= 15016 && (buyableRxProductList == null || buyableRxProductList.size() < 2)) {
                        GlobalAnalytics.getInstance().log("CONTACT_SUPPORT_FOR_FACE_RX_EGIFT_CARD");
                        TrusperUtils.getChooseDialog(getContext(), "", getString(R.string.promo_code_have_prescription), "Cancel", "Contact support", null,
                                () -> TrusperUtils.sendEmail(getContext(), "support@company.example", null)).show();
                    } else {
                        applyPromoCodeFailedDialog.showDialog(promoCodeApplyErrorCode, cart.getPromoCode(), cart.getPromocodeDescription(), cart.getPromoApplyErrorMsg());
                    }
                } else if (!TextUtils.isEmpty(cart.getPromoCode())) {
                    String error = cart.getPromoApplyErrorMsg();
                    if (!TextUtils.isEmpty(error))
                        TrusperUtils.showToast(error);
                }
            }
            // Logged only for user applies, with the server's code and its validity.
            if (codeApplyButtonPressed) {
                Map<String, String> logParams = new HashMap<>();
                logParams.put("Promo Code", cart.getPromoCode());
                logParams.put("Success", String.valueOf(cart.isPromoApplyValid()));
                GlobalAnalytics.getInstance().log("APPLY_PROMO_CODE", logParams);
            }
            codeApplyButtonPressed = false;
            // The promo row shows only when the cart reports promo codes as enabled.
            promoCodeLayout.setVisibility(cart.isPromoCodeEnabled() ? View.VISIBLE : View.GONE);
            updateBottomButton();
        }
    }

    /**
     * Switches the promo row between two states: a visible code with the cancel icon, or a hidden
     * code with the add icon. The listener in setEvent reads promoCodeView's visibility to tell
     * the two apart.
     */
    private void showPromoCode(String promoCode) {
        if (!TextUtils.isEmpty(promoCode)) {
            promoCodeView.setText(promoCode);
            promoCodeView.setVisibility(View.VISIBLE);
            promoCodeAddButton.setImageResource(R.drawable.promo_code_cancel);
        } else {
            promoCodeView.setVisibility(View.GONE);
            promoCodeAddButton.setImageResource(R.drawable.promo_code_add);
        }
    }

    /**
     * Collects each row's service category and skips empty ones, so rows without a product add
     * nothing.
     */
    private ArrayList<String> getSelectedRxTypes() {
        ArrayList<String> rxTypes = new ArrayList<>();
        for (PurchaseOptionViewHolder holder : cartContainer) {
            String rxType = holder.getRxServiceCategory();
            if (!TextUtils.isEmpty(rxType)) {
                rxTypes.add(rxType);
            }
        }
        return rxTypes;
    }

    /**
     * Returns one JSON object per row in display order, each with the row's current option; used
     * for checkout. Unlike getSelectedSkuDatas, it does not cover SKUs that have no row.
     */
    private JSONArray getCartSkuDatas() {
        JSONArray cartSkuArray = new JSONArray();
        for (PurchaseOptionViewHolder holder : cartContainer) {
            JSONObject skuObject = holder.getBuyingSkuData();
            cartSkuArray.put(skuObject);
        }
        return cartSkuArray;
    }

    /**
     * Builds the buyNowSkus array for the cart request in two passes. Rows whose SKU is still in
     * cartSkuIds add their own data, keeping the option the user picked. Then each SKU in the set
     * without a row gets amount 1 and RECURRENCE, or ONE_TIME for the spot-peel SKU when the
     * config prefers one-time. Example: with rows A (ONE_TIME) and B and the set {A, C}, the array
     * holds A as ONE_TIME and C as RECURRENCE, and B is left out.
     */
    private JSONArray getSelectedSkuDatas() {
        JSONArray skuArray = new JSONArray();
        List<String> selectedIds = new ArrayList<>();
        for (PurchaseOptionViewHolder holder : cartContainer) {
            if (cartSkuIds.contains(holder.getSkuId())) {
                selectedIds.add(holder.getSkuId());
                skuArray.put(holder.getBuyingSkuData());
            }
        }

        if (cartSkuIds != null && !cartSkuIds.isEmpty()) {
            for (String skuId : cartSkuIds) {
                if (!selectedIds.contains(skuId)) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("skuId", skuId);
                        object.put("amount", 1);
                        object.put("prescriptionType", "RECURRENCE");

                        if (AppConfigHelper.preferOneTimeForSpotPeel() && AppConfigHelper.getSpotPeelProductSkuId().equals(skuId)) {
                            object.put("prescriptionType", "ONE_TIME");
                        }
                        skuArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return skuArray;
    }

    /**
     * A null list leaves the grid untouched. An empty list means nothing can be bought, so an
     * already-bought popup opens and this screen closes. Otherwise the grid is rebuilt with
     * products whose rx type is not already a cart category and whose service family is in the
     * configured buyable family codes.
     */
    protected void updateBuyableProducts(List<Product> buyableRxProducts) {
        if (buyableRxProducts != null) {
            if (buyableRxProducts.isEmpty()) {
                Bundle alreadyBoughtBundle = new Bundle();
                IntentManager.CommonFragment.launchPopupFragmentIntent(getActivity(), FaceRxAlreadyBoughtPopupFragment.class, alreadyBoughtBundle, 0);
                finishInstantly();
                return;
            }
            suggestContainer.clear();
            ArrayList<String> userRxTypes = getSelectedRxTypes();

            for (Product product : buyableRxProducts) {
                if (userRxTypes.contains(product.getRxType())) {
                    continue;
                }
                if (!FaceRxProductConfig.getBuyableFamilyCodes().contains(product.getRxServiceFamily())) {
                    continue;
                }
                YouMayLikeViewHolder holder = new YouMayLikeViewHolder(getContext());
                holder.setData(product);

                // Zero width with weight 1 on both axes makes the cards share the grid width
                // evenly.
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                        GridLayout.spec(GridLayout.UNDEFINED, 1f));
                layoutParams.width = 0;
                holder.itemView.setLayoutParams(layoutParams);
                suggestContainer.add(holder);

                // Details opens the feed page, and a selection there comes back through the
                // callback from seeFeedDetail. Add puts the card's SKU into the cart at once.
                holder.detailsButton.setOnClickListener(v -> {
                    String rxType = product.getRxType();
                    seeFeedDetail(rxType);
                });
                holder.addButton.setOnClickListener(v -> {
                    // When no SKU has a positive amount the card returns an empty id, and addSku
                    // ignores it.
                    addSku(holder.getSkuId());
                });

                // Debug builds can add the product's second SKU instead.
                if (DebugTools.shouldShowDebugTool()) {
                    DebugTools.setViewDebug(holder.addButton, v -> {
                        Sku[] skuArray = product.getSkus();
                        if (skuArray != null && skuArray.length > 1) {
                            addSku(skuArray[1].getId());
                        }
                    }, "Add 2nd sku");
                }
            }

            // The section hides when every product was filtered out.
            mayLikeLayout.setVisibility(suggestContainer.isEmpty() ? View.GONE : View.VISIBLE);
            updateBottomButton();
        }
    }

    /**
     * Fetches buyable products with no filters and passes a list reply to updateBuyableProducts.
     * This serves the empty-cart path, where no cart reply carries the list; a non-list reply is
     * ignored.
     */
    protected void getBuyableRxProducts() {
        ProductApiService service = ApiFactory.getTeashopApi(ProductApiService.class);
        service.getBuyableRxProductList(Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponse, Object entity) {
                if (entity instanceof List) {
                    List<Product> buyableRxProducts = (List<Product>) entity;
                    updateBuyableProducts(buyableRxProducts);
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResponse, Object entity) {
                TrusperUtils.showToast("connect failed.");
            }

            @Override
            public void onFinish(HttpResponseResult httpResponse, Object entity) {
                // Dismisses the progress shown by refreshCartData.
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Every cart change ends here. The method shows progress and builds the SKU array, then either
     * takes the empty path or posts the SKUs with any promo code to addMultipleCart. A CartObject
     * reply is stored and rendered by updateCart.
     */
    protected void refreshCartData() {
        TrusperUtils.showEmptyProgress(getContext());

        JSONArray selectedSkuArray = getSelectedSkuDatas(); //当前购物车选中的数据
        // With nothing to request, the rows and summary are cleared and continue is disabled.
        // Buyable products are then loaded separately so suggestions still appear, and that call
        // dismisses the progress.
        if (selectedSkuArray.length() == 0) {
            emptyCartView.setVisibility(View.VISIBLE);
            cartContainer.clear();
            orderSummaryLayout.setVisibility(View.GONE);
            bottomContinueButton.setEnabled(false);

            getBuyableRxProducts();
            return;
        }

        JSONObject requestObject = new JSONObject();
        try {
            // promoCode is sent only when non-empty, and the server's reply decides whether it is
            // valid.
            if (!TextUtils.isEmpty(promoCode))
                requestObject.put("promoCode", promoCode);
            requestObject.put("buyNowSkus", selectedSkuArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = ApiServiceHelper.createJsonBody(requestObject.toString());

        CartApiService service = ApiFactory.getTeashopApi(CartApiService.class);
        service.addMultipleCart(body).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponse, Object entity) {
                super.onSucceed(httpResponse, entity);
                if (entity instanceof CartObject) {
                    cart = (CartObject) entity;
                    updateCart();
                } else {
                    // A success reply that is not a CartObject is handled like a failure.
                    TrusperUtils.showApiFailedDialog(FaceRXCart4NewFragment.this.getContext(), "", httpResponse, null);
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResponse, Object entity) {
                super.onFailed(httpResponse, entity);
                TrusperUtils.showApiFailedDialog(FaceRXCart4NewFragment.this.getContext(), "", httpResponse, null);
            }

            @Override
            public void onFinish(HttpResponseResult httpResponse, Object entity) {
                TrusperUtils.dismissProgress();

                // If the first argument-based request left no cart, the marker and the set are
                // cleared. The retry then goes down the empty-cart path and cannot repeat. Once
                // any cart has arrived, cart stays non-null and later failures never retry.
                if (cart == null && !TextUtils.isEmpty(initSkuIdsStr)) {
                    initSkuIdsStr = "";
                    cartSkuIds.clear();
                    refreshCartData();
                }
            }
        });
    }

    /**
     * Builds the extras for the checkout flow from the current rows: flags, promo code, service
     * categories, category-to-visit map, row SKU data as JSON text, row SKU ids, and merged visit
     * ids when present. Each deprecated visit id is included only when its type is among the
     * categories and the id is positive. An Intent is used here only to collect the extras into a
     * Bundle.
     */
    protected Bundle getCheckoutBundle() {
        Intent resultIntent = new Intent();
        if (!TextUtils.isEmpty(promoCode)) {
            resultIntent.putExtra("promoCode", promoCode);
        }
        resultIntent.putExtra("buyNow", true);
        resultIntent.putExtra("buyNowMulti", true);
        resultIntent.putExtra("facerx", true);
        ArrayList<String> rxTypes = getSelectedRxTypes();
        resultIntent.putExtra("rxTypes", rxTypes);
        resultIntent.putExtra("codesVisitIds", codeVisitIds);
        resultIntent.putExtra("buyNowSkusJSONArrStr", getCartSkuDatas().toString());
        resultIntent.putExtra("from", "FaceRx Shopping Cart");
        if (!TextUtils.isEmpty(visitIds)) {
            resultIntent.putExtra("visitIdsStr", visitIds);
        }

        ArrayList<String> skuIds = new ArrayList<>();
        for (PurchaseOptionViewHolder holder : cartContainer) {
            skuIds.add(holder.getSkuId());
        }
        resultIntent.putExtra("buyNowSkus", skuIds.toArray(new String[0]));
        if (rxTypes.contains("face-rx") && skinVisitId > 0) {
            resultIntent.putExtra("skinVisitId", skinVisitId);
        }
        if (rxTypes.contains("spot-rx") && spotVisitId > 0) {
            resultIntent.putExtra("spotVisitId", spotVisitId);
        }
        if (rxTypes.contains("neck-rx") && neckVisitId > 0) {
            resultIntent.putExtra("neckVisitId", neckVisitId);
        }

        return resultIntent.getExtras();
    }

    /**
     * Opens the zip-code purchase page with the checkout bundle nested under pending. Product and
     * SKU ids come from the first selected type only. forceCompleteInfo is set when
     * checkAvailableVisits finds user data missing a required value.
     */
    @Deprecated
    private void startDoctorVisit(boolean showCompleteInfoDialog) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "FaceRx Cart");
        Bundle pendingBundle = getCheckoutBundle();
        bundle.putBundle("pending", pendingBundle);
        ArrayList<String> rxTypes = getSelectedRxTypes();
        bundle.putSerializable("rxTypes", rxTypes);
        if (!rxTypes.isEmpty()) {
            Pair<String, String> ids = RxHelper.getRxProductAndSkuIds(rxTypes.get(0));
            if (ids != null) {
                bundle.putString(Constants.INTENT_PRODUCT_ID, ids.first);
                bundle.putString(Constants.INTENT_SKU_ID, ids.second);
            }
        }

        if (showCompleteInfoDialog)
            bundle.putBoolean("forceCompleteInfo", true);

        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeFragment.class, bundle, 0);
    }

    /**
     * Runs the given task once the account has a credential whose type equals p, ignoring case. A
     * cached true runs it at once; otherwise the credentials are fetched. If none match and the
     * host is a BasicActivity, a callback for request code 200 is registered and the
     * email-password popup opens, and an OK result repeats this check with the same task. A failed
     * fetch shows a toast, and the task does not run.
     */
    protected void checkHasPassword(Runnable hasPasswordRunnable) {
        if (hasPassword) {
            if (hasPasswordRunnable != null)
                hasPasswordRunnable.run();
            return;
        }

        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeapotApi(UserApiService.class).getCredentials().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponse, Object entity) {
                super.onSucceed(httpResponse, entity);
                if (entity instanceof List) {
                    List<CredentialsData> credentialsDatas = (List<CredentialsData>) entity;
                    for (CredentialsData data : credentialsDatas) {
                        if (data != null && "p".equalsIgnoreCase(data.getType())) {
                            hasPassword = true;
                            break;
                        }
                    }
                    if (!hasPassword) {
                        if (FaceRXCart4NewFragment.this.getActivity() instanceof BasicActivity) {
                            BasicActivity nextBasicActivity = (BasicActivity) FaceRXCart4NewFragment.this.getActivity();
                            nextBasicActivity.resultCallbackSparseArray.put(200, new ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
                                        checkHasPassword(hasPasswordRunnable);
                                    }
                                }
                            });
                            Intent intent = new Intent(nextBasicActivity, CreateEmailPasswordPopupActivity.class);
                            nextBasicActivity.startActivityForResult(intent, 200);

                            TrusperUtils.dismissProgress();
                        }
                        // Returns without running the task; only the popup's OK result restarts
                        // the check.
                        return;
                    }
                    if (hasPasswordRunnable != null)
                        hasPasswordRunnable.run();
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResponse, Object entity) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast("Connection failed, please try again later.");
            }
        });
    }

    /**
     * Shows progress and gets a valid doctor-service token through MuselyHelper before looking at
     * the returned user data. Empty getDob or getG values open the zip-code page with
     * forceCompleteInfo and close this screen. A getCov value of zero or less sends a giveConsent
     * request whose reply is not awaited. If obj is not TeaDocUserData, the method goes straight
     * to checkQuestionnaire.
     */
    protected void checkAvailableVisits() {
        TrusperUtils.showEmptyProgress(getContext(), true);

        MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, new LoginRunnable() {
            @Override
            public void run() {
                super.run();

                if (obj instanceof TeaDocUserData) {
                    TeaDocUserData userData = (TeaDocUserData) obj;
                    if (TextUtils.isEmpty(userData.getDob()) || TextUtils.isEmpty(userData.getG())) {
                        startDoctorVisit(true);
                        finishInstantly();
                        return;
                    }

                    if (userData.getCov() <= 0) {
                        ApiFactory.getTeaDoctorApi().giveConsent(ApiServiceHelper.createTextBody("1"))
                                .enqueue(new BasicHttpResultResponseCallback(FaceRXCart4NewFragment.this.getActivity()));
                    }
                }

                checkQuestionnaire(getSelectedRxTypes());
            }
        }, null);
    }

    /**
     * Creates or merges visits for the selected categories, then routes using the returned visits,
     * which arrive as obj. An empty list only dismisses progress and stays on this screen.
     * Otherwise each visit records its category and id in codeVisitIds and fills any unset
     * deprecated visit id. It also marks the first visit with an unfinished questionnaire and the
     * first with unfinished assets.
     */
    protected void checkQuestionnaire(List<String> rxTypes) {
        LoginRunnable loginRunnable = new LoginRunnable() {
            @Override
            public void run() {
                super.run();

                TrusperUtils.dismissProgress();
                if (obj instanceof List) {
                    List<TeaDocVisitData> visits = (List<TeaDocVisitData>) obj;
                    if (visits.isEmpty()) {
                        return;
                    }

                    // Zero means none found yet, and only a positive id counts as recorded, so the
                    // first incomplete visit wins.
                    boolean questFinished = true;
                    int firstIncompleteQuestionnaire = 0;
                    boolean assetFinished = true;
                    int firstIncompleteAsset = 0;
                    codeVisitIds.clear();
                    for (TeaDocVisitData visit : visits) {
                        int visitId = visit.getI();
                        codeVisitIds.put(visit.getRxServiceCategory(), String.valueOf(visitId));
                        // Deprecated ids keep their launch values when already positive; only the
                        // first matching visit fills an empty one.
                        if (visit.isFaceRx() && skinVisitId <= 0) {
                            skinVisitId = visitId;
                        } else if (visit.isSpotRx() && spotVisitId <= 0) {
                            spotVisitId = visitId;
                        } else if (visit.isNeckRx() && neckVisitId <= 0) {
                            neckVisitId = visitId;
                        }

                        if (!visit.isQuestionnaireQuestFinished()) {
                            questFinished = false;
                            if (firstIncompleteQuestionnaire <= 0) {
                                firstIncompleteQuestionnaire = visitId;
                            }
                        }

                        if (!visit.isAssetQuestFinished()) {
                            assetFinished = false;
                            if (firstIncompleteAsset <= 0) {
                                firstIncompleteAsset = visitId;
                            }
                        }
                    }

                    // Defaults to the first visit's id; the branches below may swap in the first
                    // incomplete one.
                    Bundle bundle = new Bundle();

                    bundle.putString("visitId", String.valueOf(visits.get(0).getI()));
                    bundle.putString("from", "Cart");
                    // The pending bundle captures the current rows, promo code and codeVisitIds
                    // for the later checkout page.
                    Bundle resultIntent = getCheckoutBundle();
                    bundle.putBundle("pending", resultIntent);
                    bundle.putSerializable("rxTypes", getSelectedRxTypes());
                    bundle.putSerializable("codesVisitIds", codeVisitIds);

                    visitIds = visits.get(0).getMergedVisitIdsStr();
                    if (!TextUtils.isEmpty(visitIds)) {
                        bundle.putString("visitIdsStr", visitIds);
                    }
                    bundle.putBoolean("photoFirst", true);
                    // Routing order is unfinished questionnaires first; then checkout, when
                    // photos-before-cart is configured or all assets are done; otherwise the photo
                    // upload for the first visit missing assets. Every route closes this screen.
                    if (!questFinished) {
                        if (firstIncompleteQuestionnaire > 0) {
                            bundle.putString("visitId", String.valueOf(firstIncompleteQuestionnaire));
                        }
                        // Both pages get the same bundle, and the before page is launched second.
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesFragment.class, bundle, 0);
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesBeforeFragment.class, bundle, 0);

                    } else if (AppConfigHelper.isPhotosBeforeCart() || assetFinished) {
                        IntentManager.FaceRx.openFaceRxCheckoutPage(getContext(), bundle, 0);
                    } else {
                        if (firstIncompleteAsset > 0) {
                            bundle.putString("visitId", String.valueOf(firstIncompleteAsset));
                        }
                        IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, true);
                    }
                    finishInstantly();
                }
            }
        };
        MuselyHelper.createBulkAndMergeVisits((BasicActivity) getActivity(), rxTypes, loginRunnable);
    }

    /**
     * Card in the suggestions grid for a buyable product; updateBuyableProducts wires its details
     * and add buttons.
     */
    private static class YouMayLikeViewHolder extends BasicViewHolder<Product> {
        public ImageView productImageView;
        public TextView productNameView;
        public TextView productPriceView;
        public TextView detailsButton;
        public TextView addButton;

        public YouMayLikeViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_cart_4_may_like_product_item);
        }

        public YouMayLikeViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            productNameView = findViewById(R.id.product_name);
            productPriceView = findViewById(R.id.product_price);
            productImageView = findViewById(R.id.product_image);
            detailsButton = findViewById(R.id.details);
            addButton = findViewById(R.id.add);
            TrusperUtils.addPlusIconInLeft(addButton);
        }

        /**
         * Sets a fixed image, a fixed name and a config price with a two-month suffix, without
         * reading mData.
         */
        @Deprecated
        public void fitForSkin() {
            productImageView.setImageResource(R.drawable.skin_regen_set_product_photo);
            productNameView.setText(Constants.FACE_RX_PRODUCT_NAME);
            productPriceView.setText(String.format("$%s/2 months", AppConfigHelper.getFaceRxPrice()));
        }

        @Deprecated
        public void fitForSpot() {
            productImageView.setImageResource(R.drawable.spot_cream_product);
            productNameView.setText("The Spot Cream");
            productPriceView.setText(String.format("$%s/2 months", AppConfigHelper.getSpotCreamPrice()));
        }

        @Deprecated
        public void fitForNeck() {
            productImageView.setImageResource(R.drawable.neck_cream_product);
            productNameView.setText("The Neck Cream");
            productPriceView.setText(String.format("$%s/2 months", AppConfigHelper.getNeckCreamPrice()));
        }

        @Override
        public void setData(Product data) {
            super.setData(data);
            if (data != null) {
                productNameView.setText(data.getName());
                double price = data.getPrice();
                double oneTimePrice = 0;
                String imageUrl = "";
                Sku firstSku = data.getFirstSkus();
                if (firstSku != null) {
                    String newName = firstSku.getSpec1();
                    if (!TextUtils.isEmpty(newName)) {
                        productNameView.setText(newName);
                    }
                    imageUrl = firstSku.getImg();
                    price = firstSku.getDiscountedPrice() > 0 ? firstSku.getDiscountedPrice() : price;
                    price = firstSku.getRecurrencePrescriptionPrice() > 0 ? firstSku.getRecurrencePrescriptionPrice() : price;
                    oneTimePrice = firstSku.getOneTimePrescriptionPrice();
                }
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = data.getImg();
                }
                productPriceView.setText(String.format("$%s/2 months", TrusperUtils.formatPriceToEqualInt(price)));
                if (MuselyHelper.isSpotPeelType(getRxType()) && AppConfigHelper.preferOneTimeForSpotPeel()) {
                    price = oneTimePrice > 0 ? oneTimePrice : price;
                    productPriceView.setText(String.format("$%s/1 Treatment", TrusperUtils.formatPriceToEqualInt(price)));

                }
                TaImageLoader.load3(getContext(), imageUrl, productImageView);
            }
        }

        /**
         * Returns an empty string before data is set, so callers can compare without null checks.
         */
        public String getRxType() {
            if (mData != null) {
                return mData.getRxType();
            }
            return "";
        }

        public String getRxServiceCategory() {
            if (mData != null) {
                return mData.getRxServiceCategory();
            }
            return "";
        }

        /**
         * SKU that the add button puts in the cart: the first SKU when its amount is positive,
         * else the first SKU in the array with a positive amount, else an empty string that addSku
         * ignores.
         */
        public String getSkuId() {
            if (mData != null) {
                Sku lowestPriceSku = mData.getFirstSkus();
                if (lowestPriceSku != null && lowestPriceSku.getAmount() > 0) {
                    return lowestPriceSku.getId();
                }

                Sku[] skuArray = mData.getSkus();
                if (skuArray != null && skuArray.length > 0) {
                    for (int index = 0; index < skuArray.length; index++) {
                        Sku sku = skuArray[index];
                        if (sku != null && sku.getAmount() > 0) {
                            return sku.getId();
                        }
                    }
                }
            }
            return "";
        }
    }

    /**
     * Cart row for one item. It shows name, rating, image and the one-time and recurrence options,
     * and reports the chosen option through getBuyingSkuData. obj holds the fragment, set by
     * updateCart, and the delete and option clicks call into it.
     */
    private static class PurchaseOptionViewHolder extends BasicViewHolder<CartItem> {
        public TextView productNameView;
        public View ratingLayout;
        public RatingBar ratingBar;
        public TextView reviewsLabel;
        public ImageView productImageView;
        public View deleteView;
        public View recurrenceLayout;
        public TextView recurrencePriceView;
        public TextView saveRefillsView;
        public TextView autoRefillLabel;
        public CheckBox recurrenceCheckbox;
        public View oneTimeLayout;
        public CheckBox oneTimeCheckbox;
        public TextView oneTimePriceView;
        @Deprecated
        public TextView ingredientsView;
        public TextView save15View;
        /**
         * Copied from the cart item in setData, and read by the clicks and by getBuyingSkuData.
         */
        protected String skuId;
        protected String productId;
        /**
         * Currently chosen option, ONE_TIME or RECURRENCE as sent to the server; option clicks
         * change it locally before the refresh.
         */
        protected String prescriptionType;

        public PurchaseOptionViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_cart_4_buying_option_item);
        }

        public PurchaseOptionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            productNameView = findViewById(R.id.product_name);
            deleteView = findViewById(R.id.delete);
            ratingLayout = findViewById(R.id.rating_layout);
            ratingBar = findViewById(R.id.rating_star);
            reviewsLabel = findViewById(R.id.product_reviews);
            reviewsLabel.getPaint().setUnderlineText(true);
            productImageView = findViewById(R.id.product_image);
            recurrenceLayout = findViewById(R.id.recurrence_layout);
            recurrencePriceView = findViewById(R.id.recurrence_price);
            recurrenceCheckbox = findViewById(R.id.recurrence_check);

            save15View = findViewById(R.id.save_15);
            saveRefillsView = findViewById(R.id.save_refills);
            autoRefillLabel = findViewById(R.id.auto_refill);
            // The clickable span opens the loyalty page for the type derived from productId and
            // skuId at click time, so it follows the latest setData. LinkMovementMethod lets the
            // span receive clicks.
            saveRefillsView.setText(TrusperUtils.highlightText(null, "Save on refills. Cancel anytime", "Save on refills.", new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.TYPE, MuselyHelper.getRxTypeByProduct(productId, skuId));
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), LoyaltyFragment.class, bundle, 0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                    ds.setColor(0xFF8D3249);
                }
            }));
            saveRefillsView.setMovementMethod(LinkMovementMethod.getInstance());

            oneTimeLayout = findViewById(R.id.one_time_layout);
            oneTimeCheckbox = findViewById(R.id.one_time_check);
            oneTimePriceView = findViewById(R.id.one_time_price);
            ingredientsView = findViewById(R.id.ingredients);
            ingredientsView.getPaint().setUnderlineText(true);

            ingredientsView.setOnClickListener(v -> {
            });
            ratingLayout.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(productId)) {
                    IntentManager.FaceRx.viewFaceRxProductReviewsByProductId(getContext(), productId, null, 0);
                }
            });
            productImageView.setOnClickListener(v -> {
            });

            // Option taps go through changePrescriptionType, which ignores a tap on the option
            // already chosen.
            oneTimeLayout.setOnClickListener(v -> changePrescriptionType("ONE_TIME"));
            recurrenceLayout.setOnClickListener(v -> changePrescriptionType("RECURRENCE"));

            // Deleting needs the fragment reference and a SKU id. After confirmation the row is
            // hidden at once, and removeSku fetches the cart again, whose reply rebuilds the rows.
            deleteView.setOnClickListener(v -> {
                if (obj instanceof FaceRXCart4NewFragment && !TextUtils.isEmpty(skuId)) {
                    FaceRXCart4NewFragment fragment = (FaceRXCart4NewFragment) obj;
                    TrusperUtils.getChooseDialog(getContext(), "Confirm", "Are you sure to remove this product from Cart?", "Yes", "Cancel",
                            () -> {
                                setVisilibity(View.GONE);
                                fragment.removeSku(skuId);
                            }, null).show();
                }
            });
        }

        /**
         * Spot-peel rows hide the refill-savings text.
         */
        public void fitForSpotPeel() {
            saveRefillsView.setVisibility(View.GONE);
        }

        @Override
        public void setData(CartItem data) {
            super.setData(data);

            if (data != null) {
                this.mData = data;
                String cartProductName = data.getTitle();
                productNameView.setText(cartProductName);
                productId = data.getProductId();
                skuId = data.getSkuId();
                Product product = data.getProduct();
                Sku sku = data.getSku();
                if (product != null) {
                    if (product.getProductScore() > 0 && product.getReviewsCount() > 0) {
                        ratingBar.setRating((float) product.getProductScore());
                        reviewsLabel.setText(String.format("%s reviews", TrusperUtils.formatNumber(product.getReviewsCount())));
                        ratingLayout.setVisibility(View.VISIBLE);
                    } else {
                        ratingLayout.setVisibility(View.INVISIBLE);
                    }
                    String imageUrl = product.getImg();
                    TaImageLoader.load2(productImageView.getContext(), imageUrl, productImageView, TaImageLoader.gettipTabOptions());
                }
                if (sku != null) {
                    String postFixName = sku.getSizeDesc();
                    if (!TextUtils.isEmpty(postFixName)) {
                        postFixName = String.format(" (%s)", postFixName);
                    }
                    String newName = sku.getSpec1();
                    String newNameLabel = cartProductName;
                    if (!TextUtils.isEmpty(newName)) {
                        newNameLabel = newName;
                        if (!TextUtils.isEmpty(sku.getImg())) {
                            TaImageLoader.load2(getContext(), sku.getImg(), productImageView);
                        }
                    }
                    productNameView.setText(newNameLabel + postFixName);
                    setPrescriptions(sku.getPrescriptionInfos());

                    // Savings percent starts at the config default. A positive recurrence discount
                    // rate replaces it with the rate times 100; otherwise a recurrence price below
                    // the one-time price replaces it with the price gap. Example: rate 0.2 gives
                    // 20; with no rate, one-time 100 and recurrence 85 give round(15 * 100 / 100)
                    // = 15, shown as "Save 15%". The label is only made visible here, never
                    // hidden.
                    int saveNumber = (int) AppConfigHelper.getPrescriptionSaveNumber();
                    if (sku.getRecurrencePrescriptionInfo() != null) {
                        if (sku.getRecurrencePrescriptionInfo().getRecurrenceDiscountRate() > 0) {
                            saveNumber = (int) (sku.getRecurrencePrescriptionInfo().getRecurrenceDiscountRate() * 100);
                        } else if (sku.getRecurrencePrescriptionPrice() > 0 && sku.getOneTimePrescriptionPrice() > 0
                                && sku.getRecurrencePrescriptionPrice() < sku.getOneTimePrescriptionPrice()) {
                            saveNumber = (int) Math.round((sku.getOneTimePrescriptionPrice() - sku.getRecurrencePrescriptionPrice()) * 100 / sku.getOneTimePrescriptionPrice());
                        }
                    }
                    if (saveNumber > 0) {
                        save15View.setText(String.format("Save %1$d%%", saveNumber));
                        save15View.setVisibility(View.VISIBLE);
                    }
                }

                // The item's chosen type decides the checked option. When the cart item's
                // discounted price is positive and below that type's SKU total fee, the matching
                // option shows the discounted price over the struck-through full fee, overriding
                // the text from setPrescriptions.
                PrescriptionInfo prescriptionInfo = data.getPrescriptionInfo();
                if (prescriptionInfo != null) {
                    updateSelectedByType(prescriptionInfo.getPrescriptionType());
                    // sku is null-checked here as well as above.
                    PrescriptionInfo skuPrescriptionInfo = sku != null ? sku.getPrescriptionInfo(prescriptionInfo.getPrescriptionType()) : null;
                    if (skuPrescriptionInfo != null) {
                        double price = skuPrescriptionInfo.getTotalFee();
                        double discountPrice = data.getDiscountedPrice();
                        if (discountPrice > 0 && price > discountPrice) {
                            TextView priceLabel = prescriptionInfo.isRecurrenceType() ? recurrencePriceView : oneTimePriceView;
                            priceLabel.setText(Html.fromHtml(String.format("<font color='#8d3249'><b>$%s</b></font><br/><font color='#b3b3b3'><s><small>$%s</small></s></font>",
                                    TrusperUtils.formatPriceToEqualInt(discountPrice), TrusperUtils.formatPriceToEqualInt(price))));
                        }
                    }
                }

                if (MuselyHelper.isSpotPeelType(getRxType())) {
                    fitForSpotPeel();
                }
            }
        }

        /**
         * Hides both options, then shows and tags each option the SKU offers with its total fee;
         * the recurrence option also shows its refill interval in months. Options not listed stay
         * hidden. mData is read here, so the item must already be set.
         */
        public void setPrescriptions(List<PrescriptionInfo> prescriptions) {
            oneTimeLayout.setVisibility(View.GONE);
            recurrenceLayout.setVisibility(View.GONE);
            if (prescriptions != null) {
                CartItem.PromoInfo promo = mData.getPromoInfo();
                if (promo != null && promo.getPromoCode() != null) {
                    promo.getPromoCode();
                }

                for (PrescriptionInfo info : prescriptions) {
                    info.getPrescriptionType();
                    if (info.isOneTimeType()) {
                        oneTimeLayout.setTag(info);
                        oneTimePriceView.setText("$" + TrusperUtils.formatPriceToEqualInt(info.getTotalFee()));
                        oneTimeLayout.setVisibility(View.VISIBLE);

                    } else if (info.isRecurrenceType()) {
                        recurrenceLayout.setTag(info);
                        recurrencePriceView.setText("$" + TrusperUtils.formatPriceToEqualInt(info.getTotalFee()));
                        recurrenceLayout.setVisibility(View.VISIBLE);
                        autoRefillLabel.setText(String.format("Auto-Refill\nEvery %d months", info.getRefillInterval()));
                    }
                }
            }
        }

        /**
         * Selected options get the stroked background and others the plain one.
         */
        protected void setOptionLayoutSelected(View optionLayout, boolean selected) {
            if (optionLayout != null) {
                if (selected) {
                    optionLayout.setBackgroundResource(R.drawable.round_10_white_bg_black_stroke);
                } else {
                    optionLayout.setBackgroundResource(R.drawable.round_10_gray_f2_bg);
                }
            }
        }

        public void setOneTimeLayoutSelected(boolean selected) {
            oneTimeCheckbox.setChecked(selected);
            setOptionLayoutSelected(oneTimeLayout, selected);
        }

        public void setRecurrenceLayoutSelected(boolean selected) {
            recurrenceCheckbox.setChecked(selected);
            setOptionLayoutSelected(recurrenceLayout, selected);
        }

        /**
         * Stores the type even when empty but only updates the checkboxes for a non-empty type.
         * Matching ignores case, so an unknown type unchecks both.
         */
        public void updateSelectedByType(String type) {
            prescriptionType = type;

            if (!TextUtils.isEmpty(type)) {
                setOneTimeLayoutSelected("ONE_TIME".equalsIgnoreCase(type));
                setRecurrenceLayoutSelected("RECURRENCE".equalsIgnoreCase(type));
            }
        }

        /**
         * The type is stored before the refresh so that getSelectedSkuDatas sends the new option;
         * the server reply then rebuilds this row.
         */
        protected void changePrescriptionType(String type) {
            if (!TextUtils.isEmpty(type) && !type.equals(prescriptionType)) {
                updateSelectedByType(type);
                if (obj instanceof FaceRXCart4NewFragment) {
                    ((FaceRXCart4NewFragment) obj).refreshCartData();
                }
            }
        }

        public String getSkuId() {
            return skuId;
        }

        /**
         * Amount is always 1. prescriptionType is null if the item had no prescription info, and
         * JSONObject.put then leaves the key out.
         */
        public JSONObject getBuyingSkuData() {
            JSONObject object = new JSONObject();
            try {
                object.put("skuId", skuId);
                object.put("amount", 1);
                object.put("prescriptionType", prescriptionType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        public Product getProduct() {
            if (mData != null) {
                return mData.getProduct();
            }
            return null;
        }

        /**
         * Returns an empty string when there is no data or no product.
         */
        public String getRxType() {
            Product product = getProduct();
            if (product != null) {
                return product.getRxType();
            }
            return "";
        }

        public String getRxServiceCategory() {
            Product product = getProduct();
            if (product != null) {
                return product.getRxServiceCategory();
            }
            return "";
        }

    }

    /**
     * Popup holding the promo input and the apply button; the fragment attaches the button's click
     * listener.
     */
    public static class InputPromoCodePopup extends BasicPopup {
        public EditText editText;
        public Button button;

        public InputPromoCodePopup(Context context) {
            this(context, null);
        }

        public InputPromoCodePopup(Context context, AttributeSet attrs) {
            super(context, attrs);
            useNewLayout();
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.layout_input_promo_code_popup);
            editText = rootView.findViewById(R.id.edit);
            button = rootView.findViewById(R.id.button);

            // Keeps the apply button enabled only while the trimmed text is non-empty.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    button.setEnabled(s.toString().trim().length() > 0);
                }
            });
        }

        public String getInput() {
            return editText.getText().toString().trim();
        }

        /**
         * Focuses and selects the earlier text so that a new code overwrites it; does nothing for
         * blank input.
         */
        public void selectAll() {
            if (!TextUtils.isEmpty(getInput())) {
                editText.requestFocus();
                editText.selectAll();
            }
        }
    }
}
