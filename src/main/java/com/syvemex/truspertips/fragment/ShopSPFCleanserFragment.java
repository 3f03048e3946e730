/*
 * Presents a set of add-on products as checkable cards, lets the user keep one selected, sends the
 * chosen SKU to the cart as a buy-now request and then opens checkout with the returned cart.
 * initView builds the card holders either from the cards fixed in the layout or, when a remote
 * product list is available, from that list; initData fills the fixed cards and reads the
 * prescription payment arguments; setEvent wires the two buttons. The shared vhs list drives
 * everything after that: each checkbox change runs updateChoice and refreshButton, and buyNow and
 * proceedToCheckout read the selected SKUs from the same holders.
 */
package com.syvemex.truspertips.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSPFCleanserFragment extends BasicFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shop_spf, container, false);
        return rootView;
    }

    /**
     * Optional view; setEvent attaches the debug long-press only when it was found.
     */
    protected View essentialView;

    protected TextView addToTreatmentButton;
    protected TextView noThanksButton;

    protected LinearLayout contentLayout;

    /**
     * Holders that currently count for selection, the enabled state of the add button and the SKU
     * list; rebuilt by initView.
     */
    protected List<ProductViewHolder> vhs = new ArrayList<>();

    @Deprecated
    protected ProductViewHolder dayCreamVH;
    @Deprecated
    protected ProductViewHolder cleanserVH;
    @Deprecated
    protected ProductViewHolder cleanserDayCreamVH;
    @Deprecated
    protected ProductViewHolder dayCreamBundleVH;

    /**
     * Upper bound on counted selections; updateChoice unchecks other cards once more than this
     * many SKUs are selected.
     */
    protected static final int maxChoice = 1;

    /**
     * Both come from the fragment arguments and are forwarded unchanged to checkout; the debug
     * dialog in setEvent can overwrite paymentRxExtId.
     */
    protected String paymentRxExtId;
    protected PaymentMethod prescriptionPayment;

    @Override
    protected void initView() {
        essentialView = findViewById(R.id.essential);

        addToTreatmentButton = findViewById(R.id.add);
        noThanksButton = findViewById(R.id.no);
        noThanksButton.getPaint().setUnderlineText(true);

        contentLayout = findViewById(R.id.content_layout);

        // Clearing first keeps repeated initView calls from adding the same holders twice.
        vhs.clear();
        // The fixed holders are created in every case because initData fills them unconditionally;
        // when the product list replaces them, they are dropped from vhs and their views are
        // removed from contentLayout.
        dayCreamVH = new ProductViewHolder(findViewById(R.id.day_cream));
        cleanserVH = new ProductViewHolder(findViewById(R.id.cleanser));
        cleanserDayCreamVH = new ProductViewHolder(findViewById(R.id.cleanser_day_cream));
        dayCreamBundleVH = new ProductViewHolder(findViewById(R.id.day_cream_bundle));
        vhs.add(dayCreamVH);
        vhs.add(cleanserVH);
        vhs.add(cleanserDayCreamVH);
        vhs.add(dayCreamBundleVH);
        final List<SPFLandingFragment.OtcProduct> otcProducts = SPFLandingFragment.OtcProduct.getOtcDayCreamProducts();
        // A non-empty product list replaces the fixed cards entirely; a null or empty list leaves
        // the four fixed cards in place.
        if (otcProducts != null && !otcProducts.isEmpty()) {
            vhs.clear();
            contentLayout.removeAllViews();
            for (SPFLandingFragment.OtcProduct otcProduct : otcProducts) {
                final ProductViewHolder viewHolder = new ProductViewHolder(getContext());
                viewHolder.setData(otcProduct);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 20dp on each side, converted to pixels for the current screen density.
                lp.leftMargin = lp.rightMargin = TrusperUtils.dip2px(getContext(), 20);
                contentLayout.addView(viewHolder.itemView, lp);
                vhs.add(viewHolder);
            }
        }

        // Registered after vhs is final, so whichever set of cards won gets the single-choice
        // handling.
        for (ProductViewHolder viewHolder : vhs) {
            viewHolder.setCheckedChangeListener((holder, checked) -> updateChoice(holder, checked));
        }
        // Evens out card heights across contentLayout so the row lines up whichever card set is
        // shown.
        TrusperUtils.alignItemsHeight(contentLayout);

        // Sets the add button's enabled state from the current checks before the user touches
        // anything.
        refreshButton();
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);//hide the title
        // Requires initView to have created these holders first. setProductInfo writes "$23" from
        // the number, and the setPrice string on the next line then overwrites it with the range
        // text.
        dayCreamVH.setProductInfo(R.drawable.prod_daycream, "The Day Cream", "Mineral sunscreen.", 23);
        dayCreamVH.setPrice("$22 - $26");
        dayCreamVH.setProductId(AppConfigHelper.getDayCreamProductId(), AppConfigHelper.getDayCreamProductSkuId());

        cleanserVH.setProductInfo(R.drawable.rx_product_cleanser, "The Cleanser ", "Gentle facial cleanser.", 18);
        cleanserVH.setProductId(AppConfigHelper.getCleanserProductId(), AppConfigHelper.getCleanserProductSkuId());
        cleanserVH.setPrice("$14");

        cleanserDayCreamVH.setProductInfo(R.drawable.prod_cleanser_day_cream, Constants.CLEANSER_AND_DAY_CREAM_BUNDLE_NAME, "Mineral sunscreen and gentle cleanser.", 29);
        cleanserDayCreamVH.setProductId(AppConfigHelper.getCleanserAndDayCreamBundleProductId(), AppConfigHelper.getCleanserAndDayCreamBundleProductSkuId());
        cleanserDayCreamVH.setPrice("$28 - $30");

        dayCreamBundleVH.setProductInfo(R.drawable.prod_daycream_bundle, "The Day Cream Bundle", "Mineral sunscreen.", 32);
        // Shares the day cream product id and differs only by the bundle SKU, so both cards open
        // the same product details page.
        dayCreamBundleVH.setProductId(AppConfigHelper.getDayCreamProductId(), AppConfigHelper.getDayCreamProductBundleSkuId());
        dayCreamBundleVH.setPrice("$32 - $36");

        final Bundle arguments = getArguments();
        if (arguments != null) {
            paymentRxExtId = arguments.getString("paymentRxExtId");
            prescriptionPayment = (PaymentMethod) arguments.getSerializable("prescriptionPayment");
        }
    }

    @Override
    protected void setEvent() {
        addToTreatmentButton.setOnClickListener((v) -> buyNow());
        noThanksButton.setOnClickListener((v) -> finishInstantly());

        if (DebugTools.shouldShowDebugTool()) {
            if (essentialView != null) {
                essentialView.setOnLongClickListener((view) -> {
                    // Debug-only path: the entered visit id, once confirmed by the prescription
                    // check, becomes paymentRxExtId so checkout can proceed with that visit.
                    DebugTools.showInputDialog(getContext(), "Hack", "Input a visitId to emulate buying spf and don't have to input payment method", "", "", "Ok", "Cancel", new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            // Treats obj as the entered text only when it is a String; surrounding
                            // blanks are trimmed and an empty entry does nothing.
                            if (obj instanceof String) {
                                final String inputVisitId = ((String) obj).trim();
                                if (TextUtils.isEmpty(inputVisitId)) {
                                    return;
                                }
                                MuselyHelper.checkIfHasPrescription(getContext(), inputVisitId, new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        // The check finishes asynchronously, so a fragment that
                                        // has since detached is left untouched.
                                        if (getContext() == null) {
                                            return;
                                        }
                                        paymentRxExtId = inputVisitId;
                                        TrusperUtils.showDebugToast("Set succeed.");
                                    }
                                }, new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        if (getContext() == null) {
                                            return;
                                        }
                                        TrusperUtils.showAlertDialog("Invalid visit.", getContext());
                                    }
                                });
                            }
                        }
                    }, null);
                    // Consumes the long press so no regular click follows.
                    return true;
                });
            }
        }
    }

    /**
     * Enforces maxChoice. Example: card A is checked and the user checks B, so two SKUs are
     * selected; the loop meets A, which is checked, is not B and the count is still 2, so A is
     * unchecked; the count drops to 1 and no further card is unchecked. Each setChecked(false)
     * fires that holder's listener and re-enters this method with checked false, which only
     * refreshes the button. A checked card with an empty SKU is not counted, so it can stay
     * checked alongside another card.
     */
    protected void updateChoice(ProductViewHolder viewHolder, boolean checked) {
        //limit to maxChoice
        if (checked && getSelectedSkuIds().size() > maxChoice) {
            for (ProductViewHolder holder : vhs) {
                if (holder.isChecked() && holder != viewHolder && getSelectedSkuIds().size() > maxChoice) {
                    holder.setChecked(false);
                }
            }
        }

        refreshButton();
    }

    /**
     * Enables the add button when any card is checked, even one without a SKU; buyNow handles that
     * case with an alert.
     */
    protected void refreshButton() {
        boolean hasChecked = false;
        for (ProductViewHolder holder : vhs) {
            if (holder.isChecked()) {
                hasChecked = true;
                break;
            }
        }
        addToTreatmentButton.setEnabled(hasChecked);
    }

    /**
     * Builds the list from the current checkbox states in vhs order and skips holders whose SKU is
     * null or empty.
     */
    protected List<String> getSelectedSkuIds() {
        final List<String> skuIds = new ArrayList<>();
        for (ProductViewHolder holder : vhs) {
            if (holder.isChecked()) {
                if (!TextUtils.isEmpty(holder.getSkuId())) {
                    skuIds.add(holder.getSkuId());
                }
            }
        }
        return skuIds;
    }

    /**
     * One product card: it keeps the product and SKU ids for the details link and the cart
     * request, and reports check changes to a single listener.
     */
    public static class ProductViewHolder extends BasicViewHolder<SPFLandingFragment.OtcProduct> {
        protected String productId;
        protected String skuId;

        public View selectorView;
        public ImageView imageView;
        public TextView nameView;
        public TextView descView;
        public TextView priceView;
        public TextView detailsView;
        public CheckBox checkBox;

        /**
         * Binds to a card already present in the fragment layout.
         */
        public ProductViewHolder(View view) {
            super(view);
        }

        /**
         * Inflates a fresh card from the item layout; initView uses it for remotely listed
         * products.
         */
        public ProductViewHolder(Context context) {
            super(context, R.layout.layout_buy_spf_product_item);
        }

        /**
         * Read at event time inside the checkbox lambda, so a listener set after initView still
         * receives callbacks; null means changes are not reported.
         */
        protected OnCheckedChangeListener checkedChangeListener;

        @Override
        public void initView(View view) {
            selectorView = findViewById(R.id.selector);
            imageView = findViewById(R.id.image);
            nameView = findViewById(R.id.name);
            descView = findViewById(R.id.desc);
            priceView = findViewById(R.id.price);
            detailsView = findViewById(R.id.detail);
            detailsView.getPaint().setUnderlineText(true);
            checkBox = findViewById(R.id.check);

            // Without a product id there is nothing to open, so only a debug toast is shown; the
            // SKU is passed along only when present.
            detailsView.setOnClickListener((View v) -> {
                if (!TextUtils.isEmpty(productId)) {
                    final Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(skuId)) {
                        bundle.putString(Constants.INTENT_SKU_ID, skuId);
                    }
                    IntentManager.Product.openProductDetails(getContext(), 0, productId, bundle);
                } else {
                    TrusperUtils.showDebugToast("Product not exist.");
                }
            });

            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Highlights the selected card with a pink outline; resource 0 clears the
                // background when unchecked.
                selectorView.setBackgroundResource(isChecked ? R.drawable.round_10_trans_bg_pink_stroke : 0);
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(this, isChecked);
                }
            });

            // Tapping anywhere on the card toggles the checkbox, which in turn runs the checkbox
            // listener above.
            selectorView.setOnClickListener(v -> {
                checkBox.setChecked(!checkBox.isChecked());
            });
        }

        @Override
        public void setData(SPFLandingFragment.OtcProduct otcProduct) {
            super.setData(otcProduct);
            // A null product leaves the card's ids and texts as they were.
            if (otcProduct != null) {
                setProductId(otcProduct.productId, otcProduct.skuId);

                nameView.setText(otcProduct.title);
                descView.setText(otcProduct.description);
                setPrice(otcProduct.getPriceStr());

                // imgUrl may hold either a URL or a resource id, and the helper handles both.
                TrusperUtils.setImageViewByUrlOrId(imageView, otcProduct.imgUrl);
            }
        }

        /**
         * An empty string leaves the previous text and visibility unchanged, so a price is never
         * cleared here.
         */
        public void setPrice(String priceStr) {
            if (!TextUtils.isEmpty(priceStr)) {
                priceView.setText(priceStr);
                priceView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only positive prices are shown, prefixed with a dollar sign: 14 becomes "$14"; zero or
         * negative leaves the view unchanged, as does a missing price view.
         */
        public void setPrice(int price) {
            if (priceView != null) {
                if (price > 0) {
                    setPrice("$" + price);
                }
            }
        }

        @Deprecated
        public void setProductInfo(int imageResId, CharSequence name, String desc, int price) {
            imageView.setImageResource(imageResId);
            nameView.setText(name);
            descView.setText(desc);
            if (price > 0) {
                priceView.setText("$" + price);
            }
        }

        public void setProductId(String productId, String skuId) {
            this.productId = productId;
            this.skuId = skuId;
        }

        public String getSkuId() {
            return skuId;
        }

        public void setCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
            this.checkedChangeListener = checkedChangeListener;
        }

        public boolean isChecked() {
            return checkBox.isChecked();
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        public interface OnCheckedChangeListener {
            void onCheckedChanged(ProductViewHolder viewHolder, boolean checked);
        }
    }

    /**
     * Sends the selection as a buy-now cart request and continues to checkout only when the
     * response is a CartObject.
     */
    protected void buyNow() {
        final List<String> selectedSkuIds = getSelectedSkuIds();

        if (selectedSkuIds.isEmpty()) {
            // Reached when a card without a SKU is the only checked one, since refreshButton still
            // enables the button in that case.
            TrusperUtils.showAlertDialog("Please select one to buy.", getContext());
            return;
        }

        //add to cart and then go for checkout;
        TrusperUtils.showEmptyProgress(getContext());
        // Produces {"buyNowSkus":[{"skuId":"<sku>","amount":1}]}, one entry per selected SKU, each
        // with quantity 1.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < selectedSkuIds.size(); i++) {
                JSONObject jitem = new JSONObject();
                jitem.put("skuId", selectedSkuIds.get(i));
                jitem.put("amount", 1);
                jsonArray.put(jitem);
            }
            jsonObject.put("buyNowSkus", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final RequestBody json = ApiServiceHelper.createJsonBody(jsonObject.toString());
        // The progress shown above is closed in onFinish, so the success and failure paths don't
        // dismiss it themselves.
        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(json).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object object) {
                super.onSucceed(httpResponseResult, object);
                if (object instanceof CartObject) {
                    CartObject cartObject = (CartObject) object;
                    proceedToCheckout(cartObject);
                } else {
                    String hint = "";
                    TrusperUtils.showApiFailedDialog(getContext(), hint, httpResponseResult, null);
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResponseResult, Object object) {
                super.onFailed(httpResponseResult, object);
                String hint = "";
                if (httpResponseResult instanceof MarketPlaceHttpResponseResult) {
                    final int errorCode = ((MarketPlaceHttpResponseResult) httpResponseResult).getErrorCode();
                    // Maps a positive error code to a string resource named by it, e.g. code 3
                    // looks up product_can_not_buy_reason_3; codes of zero or below keep the empty
                    // hint.
                    if (errorCode > 0) {
                        hint = getErrorCodeStr(getResources().getIdentifier("product_can_not_buy_reason_" + errorCode, "string", getContext().getPackageName()));
                    }
                }
                TrusperUtils.showApiFailedDialog(getContext(), hint, httpResponseResult, null);
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object object) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * getIdentifier returns 0 for a name that does not exist, and getString then throws
     * NotFoundException, which is turned into an empty hint instead of a crash.
     */
    protected String getErrorCodeStr(int resId) {
        try {
            return getResources().getString(resId);
        } catch (Resources.NotFoundException exception) {
            return "";
        }
    }

    /**
     * Logs the cart contents to analytics and then starts CheckOutActivity with the cart and the
     * buy-now flags.
     */
    protected void proceedToCheckout(CartObject cartObject) {
        final Map<String, String> logParams = new HashMap<>();
        logParams.put("From", "Cleanser & SPF");
        // A null cart or a null list still logs both events, just with only the From entry.
        if (cartObject != null && cartObject.getList() != null) {
            List<String> productIds = new ArrayList<>();
            List<String> productNames = new ArrayList<>();
            for (CartData cartData : cartObject.getList()) {
                if (cartData.getCartItems() != null) {
                    for (CartItem cartItem : cartData.getCartItems()) {
                        productIds.add(cartItem.getProductId());
                        productNames.add(cartItem.getTitle());
                    }
                }
            }

            // Arrays.toString gives the bracketed form, e.g. "[id1, id2]".
            logParams.put("Product IDs", Arrays.toString(productIds.toArray(new String[]{})));
            logParams.put("Products", Arrays.toString(productIds.toArray(new String[]{})));
            logParams.put("Product Names", Arrays.toString(productNames.toArray(new String[]{})));
        }
        // Both events are logged with the same parameter map.
        GlobalAnalytics.getInstance().log("ADD_SPF_TO_TREATMENT", logParams);
        GlobalAnalytics.getInstance().log("PROCEED_TO_CHECKOUT", logParams);

        // Read again from the checkboxes at this point rather than reusing the list sent in
        // buyNow.
        final List<String> skuIds = getSelectedSkuIds();
        final Intent intent = new Intent(getContext(), CheckOutActivity.class);
        if (cartObject != null) {
            intent.putExtra("CartData", cartObject);
        }
        intent.putExtra("buyNow", true);
        intent.putExtra("buyNowMulti", true);
        intent.putExtra("buyNowSkus", skuIds.toArray(new String[]{}));
        intent.putExtra("from", "Cleanser & SPF");
        // Extras are added only when they hold a value, so checkout sees no key at all otherwise.
        if (!TextUtils.isEmpty(paymentRxExtId)) {
            intent.putExtra("paymentRxExtId", paymentRxExtId);
        }

        if (prescriptionPayment != null) {
            intent.putExtra("prescriptionPayment", prescriptionPayment);
        }

        startActivity(intent);
    }
}
