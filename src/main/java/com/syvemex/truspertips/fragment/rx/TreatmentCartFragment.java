/*
 * Runs a shopping cart for prescription treatments. The fragment keeps the wanted items in
 * skuDatas, a map from rx type code to a JSON sku request. Each add or remove rewrites that map
 * and calls refreshCartData, which posts the map to the cart API. The returned CartObject drives
 * updateCart, which rebuilds the row views, rebuilds skuDatas from them, refreshes the candidate
 * list and totals, and mirrors the cart into the feed section's static state. Each row calls back
 * into the fragment through its obj field when the prescription type, add-on or opt-in changes.
 * Checkout runs three steps in order: the start button, a password check, then visit creation,
 * which leads to the questionnaire, photo upload or checkout page.
 */
package com.syvemex.truspertips.fragment.rx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.login.CreateEmailPasswordPopupActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.vhd.TreatmentCandidateVHD;
import com.syvemex.truspertips.api.netbean.user.CredentialsData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.AddCleanserAndDayCreamBundleV2Fragment;
import com.syvemex.truspertips.fragment.feed.FaceRXCart4NewFragment;
import com.syvemex.truspertips.fragment.feed5.FaceRxCartInFeedBottomSection;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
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
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.StaticHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.PromoCodeInputViewHolder;
import com.syvemex.truspertips.vm.FeedCartProductStatus;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its views in initView, reads arguments and loads the cart in initData, and wires
 * listeners in setEvent. Every cart change goes through the shared skuDatas map and a server round
 * trip; the UI is never edited directly.
 */
public class TreatmentCartFragment extends BasicFragment {

    protected LinearLayout titleBarContainer;
    protected View cartEmptyLayout;
    /**
     * Holds one row per item of the current cart. Its iteration order is the order of the type,
     * sku and JSON lists built for checkout.
     */
    protected ViewHolderContainerWrapper<PurchaseOptionViewHolder> cartContainer;
    protected TextView discountView;
    protected View separator;
    /**
     * Lists buyable products that can be added. Products whose type was passed in through
     * initTypes are taken out of it.
     */
    protected TreatmentCandidateVHD.TreatmentCandidateContainerViewHolder candidateContainer;
    protected AppBarLayout appBarLayout;
    protected TextView subtotalLabel;
    protected TextView subtotalFeeView;
    protected TextView oneTimeLabel;
    protected TextView oneTimeFeeView;
    protected View oneTimeQuestionView;
    protected TextView totalLabel;
    protected TextView startButton;

    protected PromoCodeInputViewHolder promoCodeVH;
    protected BasicPopup recommendSpotCreamPopup;

    /**
     * Set from the arguments. Used only to work out an rx type when no "rxTypes" list is passed.
     */
    protected String initProductId;
    protected String initSkuId;

    /**
     * Keyed by rx family code, each value shaped like {"skuId", "amount": 1, "prescriptionType"}.
     * Insertion order is kept, so the request body lists skus in the order they were added. The
     * map is cleared and refilled from the rows after every cart response.
     */
    protected LinkedHashMap<String, JSONObject> skuDatas = new LinkedHashMap<>();
    /**
     * Remembers the last sku id the cart held for each family code. Re-selecting a candidate then
     * brings back the sku the user had before. Nothing in this class clears it.
     */
    protected LinkedHashMap<String, String> preferSkus = new LinkedHashMap<>();

    /**
     * Holds the rx types the screen was opened with. Matching candidates are hidden, and removing
     * one of these types from the cart is remembered for reordering.
     */
    protected Set<String> initTypes = new LinkedHashSet<>();
    protected CartObject cart;
    protected String promoCode;

    /**
     * Cached once a password credential has been seen, so later checkouts skip the credentials
     * request.
     */
    protected boolean hasPassword = false;
    protected boolean codeApplyButtonPressed;
    /**
     * Ensures the spot cream suggestion pops up at most once per fragment instance.
     */
    protected boolean showedPopup;
    /**
     * Set by a row's remove button only when the removed type was one of initTypes. updateLayout
     * moves that candidate to the top of the list.
     */
    protected String tempLastRemovedFromCartType;
    /**
     * Filled by checkQuestionnaire with rx service category mapped to visit id as a string. It is
     * passed on to the questionnaire and checkout screens.
     */
    protected HashMap<String, String> codeVisitIds = new HashMap<>();
    /**
     * Holds the merged visit id string from the last visit creation. getCheckoutBundle adds it
     * when it is not empty.
     */
    protected String visitIds;

    /**
     * Caches products fetched by id through getProductDetails, so opt-in lookups can reuse them.
     */
    protected HashMap<String, Product> extraProducts = new HashMap<>();
    /**
     * Holds the latest non-empty buyable product list, used by getProductByProductId to attach
     * full product data to rows.
     */
    protected List<Product> products = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. rootView is kept because the suggestion
        // popup is anchored on it.
        this.rootView = inflater.inflate(R.layout.fragment_treatment_cart_layout, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        titleBarContainer = (LinearLayout) findViewById(R.id.title_bar_container);
        cartEmptyLayout = findViewById(R.id.cart_empty_layout);
        // Wraps the cart layout so rows can be added, removed and iterated as view holders.
        cartContainer = new ViewHolderContainerWrapper<>((ViewGroup) findViewById(R.id.cart_layout));
        separator = findViewById(R.id.separator);
        candidateContainer = new TreatmentCandidateVHD.TreatmentCandidateContainerViewHolder(findViewById(R.id.treatment_candidate_container));

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        subtotalLabel = (TextView) findViewById(R.id.subtotal_label);
        subtotalFeeView = (TextView) findViewById(R.id.subtotal_fee);

        subtotalLabel = (TextView) findViewById(R.id.subtotal_label);
        subtotalFeeView = (TextView) findViewById(R.id.subtotal_fee);

        oneTimeLabel = (TextView) findViewById(R.id.one_time_label);
        oneTimeFeeView = (TextView) findViewById(R.id.one_time_fee);
        oneTimeQuestionView = findViewById(R.id.one_time_question);
        discountView = (TextView) findViewById(R.id.discount_label);

        totalLabel = (TextView) findViewById(R.id.total_label);
        startButton = (TextView) findViewById(R.id.start_button);

        promoCodeVH = new PromoCodeInputViewHolder(findViewById(R.id.promo_code_layout));
        // Shows the promo code input unfolded, using the cart's fold icon, with no background of
        // its own.
        promoCodeVH.setFoldIconForCart();
        promoCodeVH.showPromoCodeUnFoldLayout(true);
        promoCodeVH.rootView.setBackgroundResource(0);

        // Move the title bar into this fragment's own container
        TitleBarViewHolder titleBar = getTitleBar();
        // The parent check below stops a repeated initView from removing the bar from, and
        // re-adding it to, the same container.
        if (titleBar != null && titleBar.titleBar != null) {
            ViewGroup parentViewGroup = (ViewGroup) titleBar.titleBar.getParent();
            if (parentViewGroup != null && parentViewGroup != titleBarContainer) {
                parentViewGroup.removeView(titleBar.titleBar);
                titleBarContainer.addView(titleBar.titleBar);
            }
        }

        // Suggests adding the spot cream when a peel is in the cart. "Add" puts the spot-rx sku
        // from config into skuDatas, which refreshes the cart, then closes. The other button only
        // closes.
        recommendSpotCreamPopup = new BasicPopup(getContext()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                inflateContentView(R.layout.popupwindows_recommend_spot_cream_for_peel);
                TextView confirmTextView = (TextView) rootView.findViewById(R.id.no);
                {
                    // Underlines the decline text by setting the flag on the view's own paint.
                    TextPaint paint = confirmTextView.getPaint();
                    paint.setUnderlineText(true);
                }
                confirmTextView.setOnClickListener(v -> {
                    dismiss();
                });
                rootView.findViewById(R.id.add).setOnClickListener(v -> {
                    addSku("spot-rx", AppConfigHelper.getSpotRxProductSkuId());
                    dismiss();
                });
            }
        };
        recommendSpotCreamPopup.useNewLayout();
    }

    /**
     * Compares against the product rx types of the rows now in the cart, not against skuDatas, so
     * the answer reflects the last server response.
     */
    protected boolean isSectionSelected(String rxType) {
        return getSelectedRxTypes().contains(rxType);
    }

    @Override
    protected void initData() {
        // Sets the title before any count is known; updateLayout later rewrites it with the item
        // count.
        setTitle("Treatments in Cart");

        Map<String, String> params = new HashMap<>();
        Bundle args = getArguments();
        // Without arguments no cart request is made here. Only the rosacea opt-in prefetch below
        // runs.
        if (args != null) {
            ArrayList<String> types = (ArrayList<String>) args.getSerializable("rxTypes");
            initProductId = args.getString(Constants.INTENT_PRODUCT_ID, "");
            initSkuId = args.getString(Constants.INTENT_SKU_ID, "");
            // The "bundle" flag falls back to the shared static setting. It decides which face and
            // spot rx skus are used and whether a passed promo code is honoured.
            boolean bundle = args.getBoolean("bundle", StaticHelper.buyCleanserAndDayCreamTogether);
            String argPromoCode = args.getString("promoCode");

            initTypes.clear();
            skuDatas.clear();

            String protypeBySkuType = MuselyHelper.getRxTypeByProduct(initProductId, initSkuId);
            // An explicit type list wins over the type derived from product and sku. When both are
            // empty, initTypes stays empty and refreshCartData takes its empty-cart path.
            if (types != null && !types.isEmpty()) {
                initTypes.addAll(types);
            } else if (!TextUtils.isEmpty(protypeBySkuType)) {
                initTypes.add(protypeBySkuType);
            }
            // Each type gets a default sku from the product config; face and spot rx types get
            // theirs from RxHelper with the bundle flag instead. A type with no sku id stays in
            // initTypes but is left out of skuDatas.
            for (String code : initTypes) {
                String recommendSkuId = FaceRxProductConfig.getProductSkuIdByCode(code);
                if (MuselyHelper.isFaceRxType(code) || MuselyHelper.isSpotRxType(code)) {
                    recommendSkuId = RxHelper.getRxProductSkuId(code, bundle);
                }
                if (!TextUtils.isEmpty(recommendSkuId)) {
                    // With no prescription type given, createBuyingSkuData picks RECURRENCE, or
                    // ONE_TIME for the spot peel sku when the config prefers it.
                    skuDatas.put(code, createBuyingSkuData(recommendSkuId, null));
                }
            }
            // Logs the requested types as a bracketed list, for example "[spot-peel, spot-rx]".
            params.put("rxTypes", Arrays.toString(initTypes.toArray(new String[]{})));
            params.put("From", getFromText());
            GlobalAnalytics.getInstance().log("VIEW_FACE_RX_SHOPPING_CART", params);
            // A passed promo code is used only together with the bundle flag.
            if (bundle && !TextUtils.isEmpty(argPromoCode)) {
                promoCode = argPromoCode;
            }
            // When the feed section is enabled and already holds a non-empty cart, that saved cart
            // replaces everything built from the arguments. Its OTC promo code is adopted only if
            // no code was set above.
            if (FaceRxCartInFeedBottomSection.enabled) {
                LinkedHashMap<String, JSONObject> datas = FaceRxCartInFeedBottomSection.skuDatas;
                if (datas != null && !datas.isEmpty()) {
                    skuDatas.clear();
                    skuDatas.putAll(datas);
                    if (TextUtils.isEmpty(promoCode) && FaceRxCartInFeedBottomSection.cartObject != null) {
                        String _promoCode = FaceRxCartInFeedBottomSection.cartObject.getOtcPromoCode();
                        if (!TextUtils.isEmpty(_promoCode)) {
                            promoCode = _promoCode;
                        }
                    }
                }
            }

            // Runs inside the arguments block, so the first cart request is made only when
            // arguments exist.
            refreshCartData();
        }

        // Prefetches the rosacea opt-in product into extraProducts. A later getExtraProduct call
        // for the same id can then answer from the cache without waiting.
        FaceRxProductConfig rosceaConfig = FaceRxProductConfig.getRxProductConfigByCode("rosacea-rx");
        if (rosceaConfig != null) {
            String productId = rosceaConfig.optInProductId;
            if (!TextUtils.isEmpty(productId)) {
                getProductDetails(productId, null);
            }
        }
    }

    /**
     * Builds one buyNowSkus entry with amount fixed at 1. For example ("A", null) gives
     * {"skuId":"A","amount":1,"prescriptionType":"RECURRENCE"}. An explicit prescription type is
     * always kept as given. The ONE_TIME override applies only when none was given, the config
     * flag is on and the id equals the spot peel sku. Callers in this class pass non-empty ids,
     * which matters because the id is compared with equals.
     */
    public static JSONObject createBuyingSkuData(String skuId, String prescriptionType) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("skuId", skuId);
            jo.put("amount", 1);
            if (!TextUtils.isEmpty(prescriptionType)) {
                jo.put("prescriptionType", prescriptionType);
            } else {
                jo.put("prescriptionType", "RECURRENCE");
            }
            if (AppConfigHelper.preferOneTimeForSpotPeel()) {
                if (TextUtils.isEmpty(prescriptionType)) {
                    if (skuId.equals(AppConfigHelper.getSpotPeelProductSkuId())) {
                        jo.put("prescriptionType", "ONE_TIME");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    protected void setEvent() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            }
        });
        // Opens a static popup that explains what the one-time visit fee means.
        oneTimeQuestionView.setOnClickListener(v -> {
            TrusperUtils.showStaticPopup(v, R.layout.layout_one_time_doctor_visit_means);
        });

        // The applied code replaces promoCode; an empty code clears it. The cart is then
        // re-requested so the server re-prices it with or without the code.
        promoCodeVH.setPromoCodeListener(new PromoCodeInputViewHolder.PromoCodeListener() {
            @Override
            public void applyPromoCode(String p) {
                promoCode = p;
                if (!TextUtils.isEmpty(promoCode)) {
                    hideSoftKeyboard();
                }
                refreshCartData();
            }
        });

        // Logs checkout start with the current cart. Visits are created only after a password is
        // known to exist, because checkQuestionnaire runs inside the password check's callback.
        startButton.setOnClickListener(v -> {
            CodeBatchFactory.logStartedCheckout(cart);
            checkHasPassword(() -> {
                // 看都有哪些Rx
                checkQuestionnaire(getSelectedSkuRxTypes());
            });
        });

        // A debug hook that opens the older cart fragment with the same arguments.
        DebugTools.setViewDebug(startButton, (v) -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                    FaceRXCart4NewFragment.class,
                    getArguments(),
                    0);
        }, "Old version");

    }

    /**
     * Shows the suggestion only when every check passes. It must not have been shown before, the
     * cart must have rows, a spot peel must be in the cart, spot-rx must be offered as a
     * candidate, and spot-rx must not already be in the cart.
     */
    protected void checkAndShowRecommendSpotCreamPopup() {
        if (showedPopup) {
            return;
        }
        if (recommendSpotCreamPopup == null) {
            return;
        }
        if (cartContainer.isEmpty()) {
            return;
        }
        if (isSectionSelected("spot-peel") && isCandidate("spot-rx")) {
            if (!isSectionSelected("spot-rx")) {
                showedPopup = true;
                recommendSpotCreamPopup.show(rootView);
            }
        }
    }

    /**
     * Does nothing unless the feed section is enabled. It copies skuDatas into the section's
     * static map, persists it, shares the cart object and notifies listeners so the feed's cart
     * view matches this screen.
     */
    public void saveCartToLocal() {
        if (this.skuDatas != null && FaceRxCartInFeedBottomSection.enabled) {
            FaceRxCartInFeedBottomSection.skuDatas.clear();
            FaceRxCartInFeedBottomSection.skuDatas.putAll(this.skuDatas);
            TaUserPreference.getInstance(getContext()).saveCartSkuToLocal(this.skuDatas);
            // An emptied cart (null) clears the shared cart object too, so the feed section hides it.
            FaceRxCartInFeedBottomSection.cartObject = cart;
            FaceRxCartInFeedBottomSection.notifyAllCartChanged();
        }
    }

    /**
     * Sends skuDatas to the server and lets the response drive the screen. A progress dialog stays
     * up until the request finishes.
     */
    protected void refreshCartData() {
        TrusperUtils.showEmptyProgress(getContext());
        JSONArray skuArr = new JSONArray();
        if (!skuDatas.isEmpty()) {
            // Null values in skuDatas are skipped, so they never reach the request body.
            for (JSONObject data : skuDatas.values()) {
                if (data != null) {
                    skuArr.put(data);
                }
            }
            LogUtils.d(TAG, "CartItems types: " + Arrays.toString(skuDatas.keySet().toArray(new String[]{})));
            LogUtils.d(TAG, "CartItems body: " + skuArr.toString());
        }

        // With nothing to send, the cart is reset locally without a request. The empty layout
        // shows, the shared state is cleared, and the buyable products are loaded so candidates
        // can still be picked.
        if (skuArr.length() == 0) {
            cart = null;
            cartEmptyLayout.setVisibility(View.VISIBLE);
            cartContainer.clear();
            saveCartToLocal();
            getBuyableRxProducts();
            return;
        }

        // The body looks like {"promoCode": "...", "buyNowSkus": [...]}. promoCode is left out
        // when it is empty.
        JSONObject body = new JSONObject();
        try {
            if (!TextUtils.isEmpty(promoCode)) {
                body.put("promoCode", promoCode);
            }
            body.put("buyNowSkus", skuArr);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        RequestBody rb = ApiServiceHelper.createJsonBody(body.toString());
        ApiFactory.getTeashopApi(CartApiService.class)
                .addMultipleCart(rb)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object t) {
                        super.onSucceed(result, t);
                        // A successful response with any payload other than a CartObject is
                        // reported like a failure, and the cart is left as it was.
                        if (t instanceof CartObject) {
                            cart = ((CartObject) t);
                            updateCart();
                        } else {
                            TrusperUtils.showApiFailedDialog(getContext(), "", result, null);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object t) {
                        super.onFailed(result, t);
                        TrusperUtils.showApiFailedDialog(getContext(), "", result, null);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object t) {
                        // The progress dialog is dismissed after both success and failure.
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Rebuilds the whole cart UI from the server's cart. Only the first CartData of the list is
     * read. skuDatas is cleared and refilled from the new rows, so the server's chosen skus and
     * prescription types become the input of the next request.
     */
    protected void updateCart() {
        if (cart != null) {
            cartContainer.clear();
            skuDatas.clear();
            {
                String orderEmail = cart.getCustomerOrderEmail();
                if (!TextUtils.isEmpty(orderEmail)) {
                    TaUserPreference.getInstance(getContext()).putOrderEmail(orderEmail);
                }
                // Products are updated before the rows are built, so getProductByProductId can
                // find each row's product.
                updateProducts(cart.getBuyableRxProducts());
            }
            // These track the rosacea set row and the pill row, so the pill can be folded into the
            // set row after the loop.
            PurchaseOptionViewHolder rosaceaSetRowVH = null;
            PurchaseOptionViewHolder rosaceaPillRowVH = null;
            CartItem rosascePillRowVHCartItem = null;

            int margin = TrusperUtils.dip2px(getContext(), 10);
            List<CartData> datas = cart.getList();
            if (datas != null && datas.size() > 0) {
                CartData cartData = datas.get(0);
                if (null != cartData) {
                    ArrayList<CartItem> cartItems = cartData.getCartItems();
                    if (cartItems != null && cartItems.size() > 0) {
                        for (CartItem cartItem : cartItems) {
                            // The server's sku per family code is saved, so a later re-add of that
                            // family uses it.
                            preferSkus.put(MuselyHelper.getFamilyCode(cartItem.getRxServiceCategory()), cartItem.getSkuId());
                            PurchaseOptionViewHolder itemVH = new PurchaseOptionViewHolder(getContext());
                            if (MuselyHelper.isRedSetType(cartItem.getRxServiceCategory())) {
                                rosaceaSetRowVH = itemVH;
                                Sku sku = cartItem.getSku();
                                // For a set sku with an opt-in product, the product is fetched
                                // only to fill extraProducts; the empty runnable does nothing with
                                // it.
                                if (sku != null && sku.hasOptIn() && !TextUtils.isEmpty(sku.getOptInProductId())) {
                                    getExtraProduct(sku.getOptInProductId(), new LoginRunnable());
                                }
                            }
                            // This may be null when the product is not in the buyable list.
                            // setData then falls back to the product carried by the cart item.
                            itemVH.product = getProductByProductId(cartItem.getProductId());
                            // obj lets the row call addSku and removeSku on this fragment.
                            itemVH.obj = this;
                            itemVH.setData(cartItem);
                            {
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                itemVH.itemView.setLayoutParams(lp);
                            }
                            // Only a removed type that the screen was opened with is remembered,
                            // so its candidate can be moved to the top.
                            itemVH.removeView.setOnClickListener(v -> {
                                String rxType = itemVH.getRxType();
                                if (initTypes.contains(rxType)) {
                                    tempLastRemovedFromCartType = rxType;
                                } else {
                                    tempLastRemovedFromCartType = null;
                                }
                                removeSku(rxType);
                            });

                            // Keyed by the product rx type, so two rows with the same type leave
                            // only the later one in skuDatas.
                            skuDatas.put(itemVH.getRxType(), itemVH.getBuyingSkuData());
                            cartContainer.add(itemVH);
                            if (MuselyHelper.isRosaceaPillType(cartItem.getRxServiceCategory())) {
                                rosaceaPillRowVH = itemVH;
                                rosascePillRowVHCartItem = cartItem;
                            }
                        }
                    }
                }
            }

            // The buyable list comes with the cart response, so candidates refresh on every cart
            // update.
            updateBuyableProducts(cart.getBuyableRxProducts());

            // When both a set and a pill are present, the pill shows as the set row's checked
            // opt-in and its own row is dropped from the container. Its skuDatas entry, put above,
            // stays in place.
            if (rosaceaSetRowVH != null) {
                rosaceaSetRowVH.setOptInData(rosascePillRowVHCartItem);
                if (rosaceaPillRowVH != null) {
                    cartContainer.remove(rosaceaPillRowVH);
                }
            } else if (rosascePillRowVHCartItem != null) {
                boolean boo = false;
                if (rosaceaSetRowVH == null) {
                    if (FeedCartProductStatus.canBuyProduct("rosacea-rx")) {
                        boo = true;
                    }
                }
                String latestRosaceaPrescriptionStatus = FaceRxProductConfig.getLatestRosaceaPrescriptionStatus();
                if (!TextUtils.isEmpty(latestRosaceaPrescriptionStatus)) {
                    if (!"ACTIVE".equalsIgnoreCase(latestRosaceaPrescriptionStatus)) {
                        boo = true;
                    }
                }
                if (boo) {
                    removeSku("rosacea-pill");
                }
            }
            // Refreshes promo code state, totals and candidate buttons. It then re-checks the spot
            // cream suggestion and shares the cart with the feed section.
            promoCodeVH.setCartData(cart);
            updateLayout();

            // 再显示一次
            checkAndShowRecommendSpotCreamPopup();
            saveCartToLocal();
        }
    }

    /**
     * Used when the cart is empty and no cart response carries the buyable list. The list is
     * requested with no parameters.
     */
    protected void getBuyableRxProducts() {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(ProductApiService.class)
                .getBuyableRxProductList(Collections.EMPTY_MAP)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult rHttpResult, Object t) {
                        if (t instanceof List) {
                            List<Product> dataList = (List<Product>) t;
                            // The list fills both the product lookup list and the candidate rows.
                            updateProducts(dataList);
                            updateBuyableProducts(dataList);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object t) {
                        super.onFailed(result, t);
                        TrusperUtils.showApiFailedDialog(getContext(), "Please check your network.", result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object t) {
                        super.onFinish(result, t);
                        TrusperUtils.dismissProgress();
                        // updateLayout runs whether the request succeeded or not; with cart null
                        // it shows zero totals and hides the promo code input.
                        updateLayout();
                    }
                });
    }

    /**
     * Returns the cached product or null. When a runnable is given, it runs at once with the
     * cached product in obj. On a cache miss it runs after the product is fetched, and in that
     * case the return value is null even though a fetch has started.
     */
    public Product getExtraProduct(String productId, LoginRunnable loginRunnable) {
        if (!TextUtils.isEmpty(productId)) {
            Product product = extraProducts.get(productId);
            if (loginRunnable != null) {
                if (product != null) {
                    loginRunnable.setObj(product);
                    loginRunnable.run();
                } else {
                    getProductDetails(productId, loginRunnable);
                }
            }
            return product;
        }
        return null;
    }

    /**
     * Fetches one product and caches it by its own id. The runnable runs only when the response is
     * a Product, so on failure it is never called.
     */
    public void getProductDetails(String productId, LoginRunnable loginRunnable) {
        ApiFactory.getTeashopApi(ProductApiService.class)
                .getProductDetail(productId, null)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult rHttpResult, Object t) {
                        if (t instanceof Product) {
                            Product product = (Product) t;
                            extraProducts.put(product.getId(), product);
                            if (loginRunnable != null) {
                                loginRunnable.setObj(product);
                                loginRunnable.run();
                            }
                        }
                    }
                });
    }

    /**
     * Returns true when any candidate row has the given product family type. It is false for an
     * empty type or a container not yet set.
     */
    protected boolean isCandidate(String rxType) {
        if (!TextUtils.isEmpty(rxType) && candidateContainer.container != null) {
            for (TreatmentCandidateVHD.TreatmentCandidateViewHolder vh : candidateContainer.container) {
                if (rxType.equals(vh.getRxProductFamilyType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches the buyable product list one by one and returns null when no id matches.
     */
    public Product getProductByProductId(String productId) {
        for (Product product : products) {
            if (product.getId().equals(productId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * A null or empty list leaves the previous products in place.
     */
    protected void updateProducts(List<Product> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            products.clear();
            products.addAll(dataList);
        }
    }

    /**
     * Rebuilds the candidate rows from the list and wires their buttons. It refreshes the OTC sku
     * ids on the cart rows and hides candidates for the initial types. Visibility is set even for
     * an empty list, based on whatever candidates already exist.
     */
    protected void updateBuyableProducts(List<Product> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            candidateContainer.setData(dataList);
            for (TreatmentCandidateVHD.TreatmentCandidateViewHolder vh : candidateContainer.container) {
                // Selection is read live from the cart rows each time the candidate asks.
                vh.setSelectedCheckListener(viewHolder -> getSelectedRxTypes()
                        .contains(viewHolder.getRxProductFamilyType()));
                vh.productNameView.setOnClickListener(v -> {
                    seeDetails(vh.getRxProductFamilyType());
                });
                // The button state flips at once, before the server answers; updateLayout later
                // sets it again from the rows. Deselecting removes the type. Selecting adds the
                // sku the cart last held for that family, or else the candidate's preferred sku.
                vh.button.setOnClickListener(v -> {
                    boolean selected = vh.isSelected();
                    String preferSkuId = vh.getPreferSkuId();
                    vh.setButtonSelected(!selected);
                    String rxType = vh.getRxProductFamilyType();
                    if (selected) {
                        removeSku(rxType);
                    } else {
                        String currentSkuId = preferSkus.get(rxType);
                        if (!TextUtils.isEmpty(currentSkuId)) {
                            addSku(rxType, currentSkuId);
                        } else {
                            addSku(rxType, preferSkuId);
                        }
                    }
                });
                // A debug hook that lists the product's skus as "index.spec1" lines when there are
                // at least two. Entering "1" with three skus adds skus[1] under the candidate's
                // type. Text that is not a number, or an index out of range, is ignored.
                DebugTools.setViewDebug(vh.button, v -> {
                    Product product = vh.getData();
                    if (product != null) {
                        Sku[] skus = product.getSkus();
                        if (skus != null && skus.length > 1) {
                            String msg = "";
                            for (int i = 0; i < skus.length; i++) {
                                Sku sku = skus[i];

                                msg += String.format("%d.%s\n", i, sku.getSpec1());
                            }
                            DebugTools.showInputDialog(getContext(), "Change Sku?", msg, "sku Index",
                                    "0",
                                    "Yes", "Cancel", new LoginRunnable() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            if (obj instanceof String) {
                                                String res = ((String) obj).trim();
                                                try {
                                                    int id = Integer.parseInt(res);
                                                    if (id >= 0 && id < skus.length) {
                                                        addSku(vh.getRxProductFamilyType(), skus[id].getId());
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }, null).show();
                        }
                    }
                }, "Choose sku");
            }

            if (cartContainer != null) {
                // Each cart row takes OTC sku ids from the first product whose rx type matches.
                for (PurchaseOptionViewHolder vh : cartContainer) {
                    for (Product product : dataList) {
                        if (MuselyHelper.isSameRxType(vh.getRxType(), product.getRxType())) {
                            vh.updateOTCSkuId(product.getSkus());
                            break;
                        }
                    }
                }
            }
            // Iterator.remove deletes candidates during the loop without a
            // ConcurrentModificationException.
            if (!initTypes.isEmpty()) {
                Iterator<TreatmentCandidateVHD.TreatmentCandidateViewHolder> iterator = candidateContainer.container.iterator();
                while (iterator.hasNext()) {
                    TreatmentCandidateVHD.TreatmentCandidateViewHolder vh = iterator.next();
                    if (initTypes.contains(vh.getRxProductFamilyType())) {
                        iterator.remove();
                    }
                }
            }
        }
        candidateContainer.setVisilibity(candidateContainer.container.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the product rx types of the cart rows in order, skipping empty ones. Duplicates are
     * kept.
     */
    private ArrayList<String> getSelectedRxTypes() {
        ArrayList<String> list = new ArrayList<>();
        for (PurchaseOptionViewHolder vh : cartContainer) {
            String code = vh.getRxType();
            if (!TextUtils.isEmpty(code)) {
                list.add(code);
            }
        }
        return list;
    }

    private ArrayList<String> getSelectedProductIds() {
        ArrayList<String> list = new ArrayList<>();
        for (PurchaseOptionViewHolder vh : cartContainer) {
            String productId = vh.productId;
            if (!TextUtils.isEmpty(productId)) {
                list.add(productId);
            }
        }
        return list;
    }

    /**
     * Returns each row's service category and, when a row's opt-in is checked, the opt-in type as
     * well. For a set row with a checked pill opt-in it gives the set's category followed by the
     * pill's category, or "rosacea-pill" when the pill's category is unknown. These codes are used
     * for visit creation and checkout.
     */
    private ArrayList<String> getSelectedSkuRxTypes() {
        ArrayList<String> list = new ArrayList<>();
        for (PurchaseOptionViewHolder vh : cartContainer) {
            String skuType = vh.getSkuRxType();
            if (!TextUtils.isEmpty(skuType)) {
                list.add(skuType);
            }
            if (vh.isOptInSelected()) {
                list.add(vh.optInSkuType());
            }
        }
        return list;
    }

    /**
     * Builds the checkout sku list from the rows' current choices, adding an opt-in entry after
     * its row when checked. It may differ from skuDatas when a row was merged or changed locally.
     */
    private JSONArray getCartSkuDatas() {
        JSONArray array = new JSONArray();
        for (PurchaseOptionViewHolder vh : cartContainer) {
            array.put(vh.getBuyingSkuData());
            if (vh.isOptInSelected()) {
                JSONObject object = vh.getOptInBuyingData();
                if (object != null) {
                    array.put(object);
                }
            }
        }
        return array;
    }

    /**
     * Recomputes totals, the discount line, the visit fee and candidate button states from the
     * current cart. With no cart every amount is zero.
     */
    protected void updateLayout() {
        int count = 0;
        double subtotal = 0;
        double visitFee = 0;
        double discountVisitFee = 0;
        double total = 0;
        double discount = 0;

        if (cart != null) {
            count = cart.getCartItemsAmount();
            subtotal = cart.getOrderPrice();
            visitFee = cart.getDoctorVisitFee();
            discountVisitFee = cart.getDiscountedDoctorVisitFee();

            total = cart.getTotalPrice();

            discount = cart.getDiscountFee();
            // The discount line shows only for a positive discount, as a negative amount.
            if (discount > 0) {
                discountView.setText(Html.fromHtml(String.format("Discount: <b><font color='#8d3249'>-$%s</font></b>",
                        TrusperUtils.formatPrice3(discount))));
                discountView.setVisibility(View.VISIBLE);
            } else {
                discountView.setVisibility(View.GONE);
            }
            // The visit fee is shown struck through with the discounted fee beside it only when
            // the discounted fee is lower and not negative. For example, a fee of 30 with a
            // discounted fee of 0 shows both. Otherwise only the full fee is shown.
            if (visitFee > discountVisitFee && discountVisitFee >= 0) {
                oneTimeFeeView.setText(Html.fromHtml(String.format("<small><s><font color='#808080'>$%s</font></s></small> <b><font color='#8d3249'>$%s</font></b>",
                        TrusperUtils.formatPrice3(visitFee),
                        TrusperUtils.formatPrice3(discountVisitFee))));
            } else {
                oneTimeFeeView.setText(Html.fromHtml(String.format("<font color='#8d3249'>$%s</font>",
                        TrusperUtils.formatPrice3(visitFee))));
            }
        } else {
            // With no cart the promo code input is hidden as well.
            oneTimeFeeView.setText("$0");
            discountView.setVisibility(View.GONE);
            promoCodeVH.setVisibility(View.GONE);
        }
        // Each candidate's button is synced to whether its type is in the cart. The candidate for
        // the last removed initial type is picked out for moving.
        TreatmentCandidateVHD.TreatmentCandidateViewHolder tmpVH = null;
        for (TreatmentCandidateVHD.TreatmentCandidateViewHolder vh : candidateContainer.container) {
            if (!TextUtils.isEmpty(tempLastRemovedFromCartType) && tempLastRemovedFromCartType.equals(vh.getRxProductFamilyType())) {
                tmpVH = vh;
            }
            vh.setButtonSelected(getSelectedRxTypes().contains(vh.getRxProductFamilyType()));
        }
        if (tmpVH != null && tmpVH != candidateContainer.container.get(0)) { // 不是第一个
            candidateContainer.container.remove(tmpVH);
            candidateContainer.container.add(0, tmpVH);
        }

        // The count is the cart's item amount, not the number of rows, so a merged opt-in can make
        // the two differ.
        setTitle(String.format("Treatments in Cart(%d)", count));

        {
            subtotalLabel.setText(String.format("Subtotal (%d):", count));
            subtotalFeeView.setText("$" + TrusperUtils.formatPriceToEqualInt(subtotal));
        }
        totalLabel.setText(Html.fromHtml(String.format("Cart Total (%d): <font color='#8d3249'>$%s</font></b>",
                count,
                TrusperUtils.formatPriceToEqualInt(total))));

        // An empty cart shows the empty layout and disables checkout.
        cartEmptyLayout.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
        startButton.setEnabled(count > 0);

        // Expands the app bar so the updated totals are visible.
        appBarLayout.setExpanded(true);
    }

    /**
     * Uses the default prescription type and refreshes the cart right away.
     */
    protected void addSku(String rxCode, String skuId) {
        addSku(rxCode, skuId, null);
    }

    protected void addSku(String rxCode, String skuId, String prescriptionType) {
        addSku(rxCode, skuId, prescriptionType, true);
    }

    /**
     * An empty code or sku id is ignored. An existing entry for the same code is replaced. Passing
     * save as false lets callers batch several changes before a single refreshCartData.
     */
    protected void addSku(String rxCode, String skuId, String prescriptionType, boolean save) {
        if (!TextUtils.isEmpty(rxCode) && !TextUtils.isEmpty(skuId)) {
            skuDatas.put(rxCode, createBuyingSkuData(skuId, prescriptionType));
            if (save) {
                refreshCartData();
            }
        }
    }

    /**
     * Removing any rosacea type also drops "rosacea-pill", so a pill never stays without its set.
     * The type also leaves initTypes, so it can show as a candidate again. An empty code does
     * nothing; any other code always triggers a refresh.
     */
    protected void removeSku(String rxCode) {
        if (!TextUtils.isEmpty(rxCode)) {
            skuDatas.remove(rxCode);
            if (MuselyHelper.isRosaceaType(rxCode)) {
                skuDatas.remove("rosacea-pill");
            }
            initTypes.remove(rxCode);
            refreshCartData();
        }
    }

    /**
     * Opens the product feed page for a result with request code 100, telling it whether this type
     * is already in the cart. The callback is kept in the activity under the same code.
     */
    protected void seeDetails(String rxCode) {
        if (TextUtils.isEmpty(rxCode)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("select", true);
        bundle.putBoolean(rxCode, getSelectedRxTypes().contains(rxCode));
        MuselyHelper.openRxProductFeedPageForResults(getActivity(), rxCode, bundle, 100, false);
        if (getActivity() instanceof BasicActivity) {
            BasicActivity activity = (BasicActivity) getActivity();
            activity.resultCallbackSparseArray.put(100, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // On an OK result with "select" true, each returned sub code is mapped to its
                    // sku and added under its family code without refreshing. One refresh then
                    // sends them all.
                    if (resultCode == Activity.RESULT_OK && requestCode == 100) {
                        if (data != null && data.getBooleanExtra("select", false)) {
                            {
                                ArrayList<String> subCodes = (ArrayList<String>) data.getSerializableExtra("codes");
                                if (subCodes != null && !subCodes.isEmpty()) {
                                    for (String subCode : subCodes) {
                                        String skuId = RxHelper.getRxProductSkuId(subCode);
                                        if (!TextUtils.isEmpty(skuId)) {
                                            addSku(MuselyHelper.getFamilyCode(subCode), skuId, null, false);
                                        }
                                    }

                                    refreshCartData();
                                }
                            }
                        }
                    }
                }
            });
        }
        // Applies the slide-up transition to the page just started.
        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_change);
    }

    /**
     * Collects the checkout extras into a Bundle. promoCode is taken from the input's valid code,
     * which also overwrites the field. "buyNowSkus" lists each row's cart sku id, while the JSON
     * string carries the current selections with opt-ins.
     */
    protected Bundle getCheckoutBundle() {
        Intent intent = new Intent();
        promoCode = promoCodeVH.getValidPromoCode();
        if (!TextUtils.isEmpty(promoCode)) {
            intent.putExtra("promoCode", promoCode);
        }
        intent.putExtra("buyNow", true);
        intent.putExtra("buyNowMulti", true);
        intent.putExtra("facerx", true);

        intent.putExtra("rxTypes", getSelectedSkuRxTypes());
        intent.putExtra("codesVisitIds", codeVisitIds);
        intent.putExtra("buyNowSkusJSONArrStr", getCartSkuDatas().toString());

        intent.putExtra("from", "FaceRx Shopping Cart");
        if (!TextUtils.isEmpty(visitIds)) {
            intent.putExtra("visitIdsStr", visitIds);
        }
        ArrayList<String> skuIds = new ArrayList<>();
        for (PurchaseOptionViewHolder vh : cartContainer) {
            skuIds.add(vh.getSkuId());
        }
        intent.putExtra("buyNowSkus", skuIds.toArray(new String[]{}));
        return intent.getExtras();
    }

    /**
     * Runs the runnable once the account has a password credential. The progress dialog shown here
     * is left for the runnable to dismiss; checkQuestionnaire's callback does so.
     */
    protected void checkHasPassword(Runnable runnable) {
        TrusperUtils.showEmptyProgress(getContext());
        if (hasPassword) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeapotApi(UserApiService.class).getCredentials()
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object t) {
                        super.onSucceed(result, t);
                        if (t instanceof List) {
                            for (CredentialsData data : (List<CredentialsData>) t) {
                                if (data != null) {
                                    // A credential of type "p", compared ignoring case, counts as
                                    // a password.
                                    if ("p".equalsIgnoreCase(data.getType())) {
                                        hasPassword = true;
                                        break;
                                    }
                                }
                            }
                            // Without a password, the create-password screen opens with request
                            // code 200. An OK result runs the whole check again, including a new
                            // credentials request. If the host is not a BasicActivity nothing
                            // happens.
                            if (!hasPassword) {
                                if (getActivity() instanceof BasicActivity) {
                                    BasicActivity activity = (BasicActivity) getActivity();
                                    activity.resultCallbackSparseArray.put(200, new ActivityResultCallback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
                                                checkHasPassword(runnable);
                                            }
                                        }
                                    });
                                    activity.startActivityForResult(new Intent(activity, CreateEmailPasswordPopupActivity.class), 200);
                                    TrusperUtils.dismissProgress();
                                }
                            } else if (runnable != null) {
                                runnable.run();
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult rHttpResult, Object t) {
                        TrusperUtils.dismissProgress();
                        TrusperUtils.showToast("Connection failed, please try again later.");
                    }
                });
    }

    /**
     * Creates or merges visits for the given codes, then decides where checkout goes next.
     * Unfinished questionnaires come first, then unfinished photos when photos are not required
     * before the cart. Otherwise it opens the checkout page. An empty visit list only dismisses
     * the progress dialog.
     */
    protected void checkQuestionnaire(List<String> codes) {
        LoginRunnable runnable = new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                TrusperUtils.dismissProgress();
                if (obj instanceof List) {
                    List<TeaDocVisitData> datas = (List<TeaDocVisitData>) obj;
                    if (!datas.isEmpty()) {
                        // The map is rebuilt from this response so it never keeps ids from earlier
                        // runs.
                        codeVisitIds.clear();
                        boolean allQuestionnaireFinished = true;
                        boolean allPhotosFinished = true;
                        int notFinishAssetVisitId = 0;
                        int notFinishQuestionnaireVisitId = 0;
                        for (TeaDocVisitData data : datas) {
                            int visitId = data.getI();
                            codeVisitIds.put(data.getRxServiceCategory(), String.valueOf(visitId));
                            if (!data.isQuestionnaireQuestFinished()) {
                                // Keeps the first unfinished visit. For example, visits 11 (done),
                                // 12 and 13 (both unfinished) give 12.
                                if (notFinishQuestionnaireVisitId <= 0) {
                                    notFinishQuestionnaireVisitId = visitId;
                                }
                                allQuestionnaireFinished = false;
                            }
                            if (!data.isAssetQuestFinished()) {
                                if (notFinishAssetVisitId <= 0) {
                                    notFinishAssetVisitId = visitId;
                                }
                                allPhotosFinished = false;
                            }
                        }

                        // Defaults to the first visit; the unfinished visit found above replaces
                        // it for the questionnaire or photo screen.
                        Bundle params = new Bundle();
                        params.putString("visitId", String.valueOf(datas.get(0).getI()));
                        params.putString("from", "Cart");
                        // Passes the checkout extras along, so checkout can continue after the
                        // questionnaire or photos.
                        params.putBundle("pending", getCheckoutBundle());
                        params.putSerializable("rxTypes", getSelectedSkuRxTypes());
                        params.putSerializable("codesVisitIds", codeVisitIds);
                        {
                            // visitIds is set after the pending bundle is built, so that bundle
                            // carries whatever value an earlier run left.
                            visitIds = datas.get(0).getMergedVisitIdsStr();
                            if (!TextUtils.isEmpty(visitIds)) {
                                params.putString("visitIdsStr", visitIds);
                            }
                        }
                        params.putBoolean("photoFirst", true);
                        if (!allQuestionnaireFinished) {
                            if (notFinishQuestionnaireVisitId > 0) {
                                params.putString("visitId", String.valueOf(notFinishQuestionnaireVisitId));
                            }
                            // The questionnaire opens only when the user taps the popup's button;
                            // the cart then closes.
                            new NeedCompleteNewQuestionnairePopup(getContext(), () -> {
                                IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                                        TeaDocQuestionnairesFragment.class,
                                        params,
                                        0);
                                finishInstantly();
                            }).show(startButton);
                        } else {
                            // The photo step is offered here only when the config does not put
                            // photos before the cart.
                            if (!AppConfigHelper.isPhotosBeforeCart() && !allPhotosFinished) {
                                if (notFinishAssetVisitId > 0) {
                                    params.putString("visitId", String.valueOf(notFinishAssetVisitId));
                                }
                                IntentManager.FaceRx.uploadFaceRxPhotos(getContext(),
                                        params,
                                        0, true);
                            } else {
                                IntentManager.FaceRx.openFaceRxCheckoutPage(getContext(), params, 0);
                            }
                            // The cart closes after the photo or checkout screen is started.
                            finishInstantly();
                        }
                    }
                }
            }
        };
        // The host activity is cast, so this flow expects to run inside a BasicActivity.
        MuselyHelper.createBulkAndMergeVisits((BasicActivity) getActivity(),
                codes,
                runnable);
    }

    /**
     * Tells the user a new questionnaire is needed. Its button runs the given action, then closes
     * the popup.
     */
    private static class NeedCompleteNewQuestionnairePopup extends BasicPopup {

        protected Runnable runnable;

        public NeedCompleteNewQuestionnairePopup(Context context, Runnable runnable) {
            super(context, true);
            this.runnable = runnable;
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.layout_need_complete_new_questionnaire);
            TextView button = (TextView) contentLayout.findViewById(R.id.button);
            button.setOnClickListener(view -> {
                if (runnable != null) {
                    runnable.run();
                }
                dismiss();
            });
        }
    }

    /**
     * Shows one cart item with its price, the one-time and recurring options, an optional OTC
     * add-on and an optional opt-in product. Every user change is sent back to the fragment in obj
     * as addSku or removeSku, which re-requests the cart.
     */
    private static class PurchaseOptionViewHolder extends BasicViewHolder<CartItem> {
        public TextView productNameView;
        public ImageView productImageView;
        public RatingBar ratingBar;
        public TextView reviewsLabel;
        public View ratingLayout;
        public TextView removeView;

        public View separator;
        public View recurrenceLayout;
        public TextView recurrencePriceView;
        public TextView save15View;
        public CheckBox recurrenceCheckbox;
        public TextView autoRefillLabel;
        public TextView refillView;
        public View oneTimeLayout;
        public CheckBox oneTimeCheckbox;
        public TextView oneTimePriceView;

        public View addOnLayout;
        public CheckBox addOnCheckBox;
        public TextView addOnNameView;
        public TextView addOnPriceView;
        public AddCleanserAndDayCreamBundleV2Fragment.Cleanser2DayCreamViewHolder cleanserDayCreamVH;

        public View optInLayout;
        public CheckBox optInCheckBox;
        public TextView optInNameView;
        public TextView optInPriceView;
        public TextView optInFillView;

        /**
         * Holds the opt-in's service category; optInSkuType falls back to "rosacea-pill" when it
         * is empty.
         */
        public String optInSkuCode;
        protected String optInSkuId;
        /**
         * Set by the fragment before setData, which fills it from the cart item only when it is
         * still null. It supplies the variants for the add-on.
         */
        public Product product;
        protected Sku sku;
        protected String productId;
        protected String skuId;
        /**
         * Filled by updateOTCSkuId and used by selectedSkuId as fallbacks when no variant is
         * picked.
         */
        @Deprecated
        protected String skuIdNoOTC;
        @Deprecated
        protected String skuIdHasOTC;

        /**
         * Taken from the sku's OTC add-on, and copied into the fragment's promo code only when the
         * fragment has none.
         */
        protected String otcPromoCode;
        protected PaintDrawable unselectDrawable;
        /**
         * Holds the current choice, "ONE_TIME" or "RECURRENCE". It is sent with this row's and its
         * opt-in's sku requests.
         */
        protected String prescriptionType;
        public TextView promotionFlag;

        public PurchaseOptionViewHolder(Context context) {
            super(context, R.layout.layout_treatment_cart_buying_option_item);
        }

        public PurchaseOptionViewHolder(View v) {
            super(v);
        }

        @Override
        public void initView(View itemView) {
            productNameView = (TextView) findViewById(R.id.product_name);
            removeView = (TextView) findViewById(R.id.remove);
            removeView.getPaint().setUnderlineText(true);

            ratingLayout = findViewById(R.id.rating_layout);
            ratingBar = (RatingBar) findViewById(R.id.rating_star);
            reviewsLabel = (TextView) findViewById(R.id.product_reviews);
            productImageView = (ImageView) findViewById(R.id.product_image);

            separator = findViewById(R.id.separator);
            recurrenceLayout = findViewById(R.id.recurrence_layout);
            recurrencePriceView = (TextView) findViewById(R.id.recurrence_price);
            recurrenceCheckbox = (CheckBox) findViewById(R.id.recurrence_check);
            save15View = (TextView) findViewById(R.id.save_15);

            autoRefillLabel = (TextView) findViewById(R.id.auto_refill);
            refillView = (TextView) findViewById(R.id.refill);
            oneTimeLayout = findViewById(R.id.one_time_layout);
            oneTimeCheckbox = (CheckBox) findViewById(R.id.one_time_check);
            oneTimePriceView = (TextView) findViewById(R.id.one_time_price);

            addOnLayout = findViewById(R.id.add_on_layout);
            addOnCheckBox = (CheckBox) findViewById(R.id.add_on_check);
            addOnNameView = (TextView) findViewById(R.id.add_on_name);
            addOnPriceView = (TextView) findViewById(R.id.add_on_price);
            promotionFlag = (TextView) findViewById(R.id.promotion_flag);
            cleanserDayCreamVH = new AddCleanserAndDayCreamBundleV2Fragment.Cleanser2DayCreamViewHolder(findViewById(R.id.cleanser_day_cream_layout));

            optInLayout = findViewById(R.id.opt_in_layout);
            optInCheckBox = (CheckBox) findViewById(R.id.opt_in_check);
            optInNameView = (TextView) findViewById(R.id.opt_in_name);
            optInPriceView = (TextView) findViewById(R.id.opt_in_price);
            optInFillView = (TextView) findViewById(R.id.opt_in_fill);

            // Tapping an option switches the prescription type; changePrescriptionType ignores a
            // tap on the option already chosen.
            oneTimeLayout.setOnClickListener(v -> {
                changePrescriptionType("ONE_TIME");
            });
            recurrenceLayout.setOnClickListener(v -> {
                changePrescriptionType("RECURRENCE");
            });
            ((ViewGroup) addOnCheckBox.getParent()).setOnClickListener(v -> {
                if (addOnLayout.getVisibility() == View.GONE) {
                    return;
                }
                addOnCheckBox.setChecked(!addOnCheckBox.isChecked());
                refreshOtcSku();
            });
            addOnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Changes made in code, such as setChecked in setAddOn, are not pressed, so
                    // they do not re-send the cart.
                    if (!compoundButton.isPressed()) {
                        return;
                    }
                    refreshOtcSku();
                }
            });
            unselectDrawable = new PaintDrawable(0xfff9f9f9);

            optInCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!compoundButton.isPressed()) {
                        return;
                    }
                    // Checking the opt-in adds its sku with this row's prescription type, and
                    // unchecking removes it. Either way the cart is refreshed.
                    if (obj instanceof TreatmentCartFragment) {
                        TreatmentCartFragment fragment = (TreatmentCartFragment) obj;
                        if (b) {
                            fragment.addSku(optInSkuType(), optInSkuId, prescriptionType);
                        } else {
                            fragment.removeSku(optInSkuType());
                        }
                    }
                }
            });
        }

        /**
         * Re-adds this row's type with the sku that fits the add-on choice, which replaces its
         * skuDatas entry and refreshes the cart. The add-on's promo code is applied first if the
         * cart has none.
         */
        protected void refreshOtcSku() {
            if (obj instanceof TreatmentCartFragment) {
                TreatmentCartFragment fragment = (TreatmentCartFragment) obj;
                if (!TextUtils.isEmpty(otcPromoCode) && TextUtils.isEmpty(fragment.promoCode)) {
                    fragment.promoCode = otcPromoCode;
                }
                fragment.addSku(getRxType(), selectedSkuId(), prescriptionType);
            }
        }

        @Override
        public void setData(CartItem item) {
            super.setData(item);
            if (item == null) {
                return;
            }

            // Name and image come from the cart item first. The product and then the sku override
            // them when present.
            this.mData = item;
            String name = item.getProductName();
            String img = null;

            productId = item.getProductId();
            skuId = item.getSkuId();
            {
                Product _product = item.getProduct();
                // A product set by the fragment, from the buyable list, wins over the cart item's
                // product.
                if (this.product == null) {
                    this.product = _product;
                }
                sku = item.getSku();
                if (_product != null) {
                    name = _product.getName();
                    productNameView.setText(name);
                    img = _product.getImg();

                    TaImageLoader.load2(getContext(), img, productImageView);

                    // Rating shows only when both rating and review count are positive; INVISIBLE
                    // keeps the row height steady.
                    if (_product.getRating() > 0.0f && _product.getReviewsCount() > 0) {
                        ratingBar.setRating((float) _product.getRating());
                        reviewsLabel.setText(String.format("%s reviews",
                                TrusperUtils.formatNumber(_product.getReviewsCount())));
                        ratingLayout.setVisibility(View.VISIBLE);
                    } else {
                        ratingLayout.setVisibility(View.INVISIBLE);
                    }
                }
                if (sku != null) {
                    // add means the sku offers an OTC add-on, and selected means this sku already
                    // includes it.
                    boolean add = sku.getOtc() != null;
                    boolean selected = sku.hasOTC();
                    String skuSubTitle = sku.getSizeDesc();
                    // A size description of "30 ml" gives the suffix " (30 ml)". The suffix is
                    // dropped when the add-on is included.
                    if (!TextUtils.isEmpty(skuSubTitle)) {
                        skuSubTitle = String.format(" (%s)", skuSubTitle);
                    }
                    if (add && selected) {
                        skuSubTitle = "";
                    }

                    if (!TextUtils.isEmpty(sku.getSpec1())) {
                        name = sku.getSpec1();
                    }
                    if (!TextUtils.isEmpty(sku.getImg())) {
                        TaImageLoader.load2(getContext(), sku.getImg(), productImageView);
                    }
                    productNameView.setText(name + skuSubTitle);

                    setPrescriptions(sku.getPrescriptionInfos());
                    {
                        // Starts from the config's save number. A recurrence discount rate of 0.15
                        // makes it 15. Without a rate, prices of 40 one-time and 30 recurring give
                        // round(10 * 100 / 40) = 25, so "Save 25%". It shows only when positive.
                        int saveRate = (int) AppConfigHelper.getPrescriptionSaveNumber();
                        if (sku.getRecurrencePrescriptionInfo() != null) {
                            double rate = sku.getRecurrencePrescriptionInfo().getRecurrenceDiscountRate();
                            if (rate > 0) {
                                saveRate = (int) (rate * 100);
                            } else {
                                if (sku.getRecurrencePrescriptionPrice() > 0 && sku.getOneTimePrescriptionPrice() > 0 && sku.getRecurrencePrescriptionPrice() < sku.getOneTimePrescriptionPrice()) {
                                    saveRate = (int) Math.round((sku.getOneTimePrescriptionPrice() - sku.getRecurrencePrescriptionPrice()) * 100 / sku.getOneTimePrescriptionPrice());
                                }
                            }
                        }
                        if (saveRate > 0) {
                            save15View.setText(String.format("Save %1$d%%", saveRate));
                            save15View.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The cart item's prescription info decides which option is checked and stored.
                PrescriptionInfo prescriptionInfo = item.getPrescriptionInfo();
                if (prescriptionInfo != null) {
                    updateSelectedByType(prescriptionInfo.getPrescriptionType());
                }
                setAddOn(sku, prescriptionInfo);
                // Opt-in row is shown only for red set items that have an opt-in product
                if (MuselyHelper.isRedSetType(item.getRxServiceCategory())
                        && !TextUtils.isEmpty(sku.getOptInProductIdSafely())) {
                    optInLayout.setVisibility(View.VISIBLE);
                } else {
                    optInLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows the opt-in's total fee. A recurring prescription with a refill interval of 3 adds
         * "· 1 refill every 3 months"; otherwise the refill text is hidden.
         */
        protected void setOptInPrescription(PrescriptionInfo prescriptionInfo) {
            if (prescriptionInfo != null) {
                optInPriceView.setText(("$" + TrusperUtils.formatPriceToEqualInt(prescriptionInfo.getTotalFee())));
                if (prescriptionInfo.isRecurrenceType() && prescriptionInfo.getRefillInterval() > 0) {
                    optInFillView.setText(String.format("· 1 refill every %d months", prescriptionInfo.getRefillInterval()));
                    optInFillView.setVisibility(View.VISIBLE);
                } else {
                    optInFillView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * With the pill's cart item, the opt-in takes its category, sku, name and price and starts
         * checked. Without it, the opt-in product is fetched from the cache or the network. Its
         * first sku is then shown, priced by this row's prescription type.
         */
        public void setOptInData(CartItem rosaceaPillRowVHCartItem) {
            if (rosaceaPillRowVHCartItem != null) {
                optInSkuCode = rosaceaPillRowVHCartItem.getRxServiceCategory();
                optInSkuId = rosaceaPillRowVHCartItem.getSkuId();
                optInNameView.setText(rosaceaPillRowVHCartItem.getProductName());
                setOptInPrescription(rosaceaPillRowVHCartItem.getPrescriptionInfo());
                optInCheckBox.setChecked(true);
            } else {
                if (sku != null && obj instanceof TreatmentCartFragment) {
                    TreatmentCartFragment fragment = (TreatmentCartFragment) obj;
                    fragment.getExtraProduct(sku.getOptInProductIdSafely(), new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            if (obj instanceof Product) {
                                Product product = (Product) obj;
                                Sku firstSku = product.getFirstSkus();
                                if (firstSku != null) {
                                    optInSkuCode = firstSku.getRxServiceCategory();
                                    optInSkuId = firstSku.getId();
                                    optInNameView.setText(product.getName());
                                    setOptInPrescription("ONE_TIME".equalsIgnoreCase(prescriptionType)
                                            ? firstSku.getOneTimePrescriptionInfo() :
                                            firstSku.getRecurrencePrescriptionInfo());
                                }
                            }
                        }
                    });
                }
                // Unchecked at once, while a network fetch may still be filling in the name and
                // price.
                optInCheckBox.setChecked(false);
            }
        }

        @Deprecated
        protected boolean isSelectedAddOn() {
            return sku != null && sku.getOtc() != null && sku.hasOTC();
        }

        /**
         * Hides both options and the separator, then shows one per info. Each shows the larger of
         * total fee and extra original fee; for example 30 and 45 shows $45. The separator shows
         * only when more than one info exists.
         */
        public void setPrescriptions(List<PrescriptionInfo> prescriptionInfos) {
            oneTimeLayout.setVisibility(View.GONE);
            recurrenceLayout.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            if (prescriptionInfos != null && !prescriptionInfos.isEmpty()) {
                for (PrescriptionInfo info : prescriptionInfos) {
                    double otcPrice = info.getOtcPrice();
                    double originTotalFee = info.getTotalFee();
                    double backupPrice = info.getExtraOriginalTotalFee();
                    if (backupPrice > originTotalFee) {
                        originTotalFee = backupPrice;
                    }

                    if (info.isOneTimeType()) {
                        oneTimeLayout.setTag(info);
                        oneTimePriceView.setText("$" + TrusperUtils.formatPriceToEqualInt(originTotalFee));
                        oneTimeLayout.setVisibility(View.VISIBLE);
                    } else if (info.isRecurrenceType()) {
                        recurrenceLayout.setTag(info);
                        recurrencePriceView.setText("$" + TrusperUtils.formatPriceToEqualInt(originTotalFee));
                        recurrenceLayout.setVisibility(View.VISIBLE);

                        // Only recurring options show a refill interval, for example "· 1 refill
                        // every 2 months".
                        refillView.setText(String.format("· 1 refill every %d months", info.getRefillInterval()));
                    }
                }
                if (prescriptionInfos.size() > 1) {
                    separator.setVisibility(View.VISIBLE);
                }
            }
        }

        @Deprecated
        public void updateOTCSkuId(Sku[] skus) {
            if (skus != null) {
                String withOtId = null;
                String noOtcId = null;
                for (Sku sku : skus) {
                    String skuId = sku.getId();
                    if (sku.hasOTC()) {
                        if (TextUtils.isEmpty(withOtId)) {
                            withOtId = skuId;
                        }
                    } else {
                        if (TextUtils.isEmpty(noOtcId)) {
                            noOtcId = skuId;
                        }
                    }
                }
                if (!TextUtils.isEmpty(withOtId)) {
                    skuIdHasOTC = withOtId;
                }
                if (!TextUtils.isEmpty(noOtcId)) {
                    skuIdNoOTC = noOtcId;
                }
            }
        }

        protected void setOptionLayoutSelected(View layout, boolean selected) {
            if (layout != null) {
                if (selected) {
                    layout.setBackgroundColor(0xffffffff);
                } else {
                    layout.setBackgroundColor(0xfff9f9f9);
                }
            }
        }

        /**
         * A selected option loses its background. An unselected one gets the shared drawable with
         * top corners rounded, since the radii run top-left, top-right, bottom-right, bottom-left
         * as x,y pairs.
         */
        public void setOneTimeLayoutSelected(boolean selected) {
            oneTimeCheckbox.setChecked(selected);
            if (selected) {
                oneTimeLayout.setBackgroundResource(0);
            } else {
                int corner = TrusperUtils.dip2px(getContext(), 10);

                unselectDrawable.setCornerRadii(new float[]{corner, corner, corner,
                        corner, 0, 0, 0, 0});
                oneTimeLayout.setBackground(unselectDrawable);
            }
        }

        /**
         * Same as the one-time option, but rounding the bottom corners.
         */
        public void setRecurrenceLayoutSelected(boolean selected) {
            recurrenceCheckbox.setChecked(selected);
            if (selected) {
                recurrenceLayout.setBackgroundResource(0);
            } else {
                int corner = TrusperUtils.dip2px(getContext(), 10);
                unselectDrawable.setCornerRadii(new float[]{0, 0, 0, 0, corner,
                        corner, corner, corner});
                recurrenceLayout.setBackground(unselectDrawable);
            }
        }

        /**
         * The type is stored even when empty, but the checkboxes change only for a non-empty type.
         * An unknown type clears both.
         */
        public void updateSelectedByType(String prescriptionType) {
            this.prescriptionType = prescriptionType;
            if (!TextUtils.isEmpty(prescriptionType)) {
                setOneTimeLayoutSelected("ONE_TIME".equalsIgnoreCase(prescriptionType));
                setRecurrenceLayoutSelected("RECURRENCE".equalsIgnoreCase(prescriptionType));
            }
        }

        /**
         * Re-adds the opt-in without a refresh, then re-adds this row with a refresh, so one cart
         * request carries both with the new type.
         */
        protected void changePrescriptionType(String prescriptionType) {
            if (!TextUtils.isEmpty(prescriptionType) && !prescriptionType.equals(this.prescriptionType)) {
                updateSelectedByType(prescriptionType);
                if (obj instanceof TreatmentCartFragment) {
                    if (isOptInSelected()) {
                        ((TreatmentCartFragment) obj).addSku(optInSkuType(), optInSkuId, prescriptionType, false);
                    }
                    ((TreatmentCartFragment) obj).addSku(getRxType(), selectedSkuId(), prescriptionType);
                }
            }
        }

        public String getSkuId() {
            return skuId;
        }

        /**
         * Only when the sku offers an OTC add-on and the add-on row is visible: a checked add-on
         * returns the picked variant, else skuIdHasOTC; an unchecked one returns skuIdNoOTC.
         * Otherwise, or when the fallback is empty, the cart item's sku id is returned.
         */
        public String selectedSkuId() {
            if (sku != null && sku.getOtc() != null && addOnLayout.getVisibility() == View.VISIBLE) {
                if (addOnCheckBox.isChecked()) {
                    Sku selectedSku = cleanserDayCreamVH.getSelectedSku();
                    if (selectedSku != null) {
                        return selectedSku.getId();
                    }
                    if (!TextUtils.isEmpty(skuIdHasOTC)) {
                        return skuIdHasOTC;
                    }
                } else {
                    if (!TextUtils.isEmpty(skuIdNoOTC)) {
                        return skuIdNoOTC;
                    }
                }
            }
            return skuId;
        }

        /**
         * Same shape as createBuyingSkuData, but the prescription type is used as stored. A null
         * value makes org.json leave the key out.
         */
        public JSONObject getBuyingSkuData() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("skuId", selectedSkuId());
                jo.put("amount", 1);
                jo.put("prescriptionType", prescriptionType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
        }

        /**
         * Returns null unless the opt-in is visible and checked; it uses this row's prescription
         * type.
         */
        public JSONObject getOptInBuyingData() {
            if (isOptInSelected()) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("skuId", optInSkuId);
                    jo.put("amount", 1);
                    jo.put("prescriptionType", prescriptionType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jo;
            }
            return null;
        }

        /**
         * Reads the product carried by the cart item, not the product field the fragment sets.
         */
        public Product getProduct() {
            if (mData != null) {
                return mData.getProduct();
            }
            return null;
        }

        /**
         * Returns an empty string when the cart item has no product. Callers use this value as the
         * skuDatas key and for type comparisons.
         */
        @Deprecated
        public String getRxType() {
            Product product = getProduct();
            if (product != null) {
                return product.getRxType();
            }
            return "";
        }

        /**
         * Returns the item's service category, falling back to the product rx type when there is
         * no item.
         */
        public String getSkuRxType() {
            if (mData != null) {
                return mData.getRxServiceCategory();
            }
            return getRxType();
        }

        /**
         * A checked box alone is not enough; the opt-in row must also be shown.
         */
        public boolean isOptInSelected() {
            return optInLayout.getVisibility() == View.VISIBLE && optInCheckBox.isChecked();
        }

        /**
         * The "rosacea-pill" fallback matches the key removeSku clears with any rosacea type.
         */
        public String optInSkuType() {
            if (!TextUtils.isEmpty(optInSkuCode)) {
                return optInSkuCode;
            }
            return "rosacea-pill";
        }

        /**
         * Shows the add-on only when the sku has OTC data. The add-on's prices come from the OTC
         * data unless the prescription info gives a positive OTC price, in which case all four
         * values come from there. A missing original price falls back to the balance price.
         */
        protected void setAddOn(Sku mSku, PrescriptionInfo prescriptionInfo) {
            if (mSku == null) {
                return;
            }
            addOnLayout.setVisibility(View.GONE);
            promotionFlag.setVisibility(View.GONE);

            boolean isSelected = mSku.hasOTC();
            Sku.Otc okInOtc = mSku.getOtc();
            if (okInOtc != null) {
                List<Sku> skuList = new ArrayList<>();
                if (product != null) {
                    skuList = product.getSkuListByOTC(true);
                    cleanserDayCreamVH.setData(product);
                    // An included add-on selects this sku's variant; otherwise the first variant
                    // is selected.
                    if (isSelected) {
                        cleanserDayCreamVH.updateSku(mSku);
                    } else {
                        cleanserDayCreamVH.setSelected(0);
                    }
                    // Picking a variant checks the add-on and re-sends the cart with that
                    // variant's sku.
                    cleanserDayCreamVH.onCheckedChangeListener = ((buttonView, isChecked) -> {
                        if (isChecked) {
                            addOnCheckBox.setChecked(true);
                            refreshOtcSku();
                        }
                    });
                }
                otcPromoCode = okInOtc.promoCode;

                addOnLayout.setVisibility(View.VISIBLE);
                addOnCheckBox.setChecked(isSelected);
                if (!TextUtils.isEmpty(okInOtc.title)) {
                    addOnNameView.setText(okInOtc.title);
                }

                double originPrice = okInOtc.originPrice;
                double balancePrice = okInOtc.price;
                double discountedPrice = okInOtc.price;
                int discountPercent = okInOtc.getDiscountPercent();
                if (prescriptionInfo != null && prescriptionInfo.getOtcPrice() > 0) {
                    balancePrice = prescriptionInfo.getOtcPrice();
                    originPrice = prescriptionInfo.getOtcOriginPrice();
                    discountedPrice = prescriptionInfo.getExtraOtcDiscountedPrice();
                    discountPercent = prescriptionInfo.getOtcDiscountPercent();
                }
                if (originPrice <= 0) {
                    originPrice = balancePrice;
                }

                addOnPriceView.setText("$" + TrusperUtils.formatPriceToEqualInt(originPrice));
                // When the add-on is not included, an original of 40 with a discounted 28 shows
                // $40 struck through before $28. When it is included, the price is hidden.
                if (!isSelected) {
                    if (originPrice > discountedPrice && discountedPrice > 0) {
                        addOnPriceView.setText(Html.fromHtml(String.format("<font color='#b3b3b3'><s><small>$%s</small></s></font> <font color='#E86989'><b>$%s</b></font><br/>",
                                TrusperUtils.formatPriceToEqualInt(originPrice),
                                TrusperUtils.formatPriceToEqualInt(discountedPrice))));
                    }
                    addOnPriceView.setVisibility(View.VISIBLE);
                } else {
                    addOnPriceView.setVisibility(View.GONE);
                }
                // The first order discount badge needs a positive percent, the show flag and a
                // promo code, for example "20% OFF FIRST ORDER".
                if (discountPercent > 0 && okInOtc.showDiscount && !TextUtils.isEmpty(otcPromoCode)) {
                    promotionFlag.setText(String.format("%d%% OFF FIRST ORDER", discountPercent));
                    promotionFlag.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
