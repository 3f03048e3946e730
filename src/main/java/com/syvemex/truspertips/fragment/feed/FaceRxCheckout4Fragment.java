/*
 * Runs a three-step checkout for prescription products: shipping address (step 0), payment method
 * (step 1) and order review (step 2). Each step has its own view holder, and a single continue
 * button moves the user forward. The argument bundle supplies visit ids, prescription types and an
 * optional buy-now SKU list. getCartJSONParams turns the current state into a cart request,
 * getCartData posts it, and updateCartData spreads each returned CartObject into the view holders,
 * promo-code views and email views. The shared step field is moved by the view-holder listeners
 * and the back key through setStep, and the continue button reads it to pick its action. After a
 * successful order the prescriptions are published to a shared view model, analytics are logged,
 * and the visits' photo state decides whether the results page or a photo-upload screen follows
 * before the fragment closes.
 */
package com.syvemex.truspertips.fragment.feed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.EditEmailActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.AddressService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.FaceRxHowToHearUsFragment;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.CheckoutPaymentMethodViewHolder;
import com.syvemex.truspertips.vh.CheckoutReviewOrderViewHolder;
import com.syvemex.truspertips.vh.CheckoutShippingViewHolder;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.TeaDocDoctorInfoViewHolder;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.dialog.ApplyPromoCodeFailedDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are protected, so subclasses share this state. initData and setEvent both rely on
 * the view holders and views that initView creates.
 */
public class FaceRxCheckout4Fragment extends BasicFragment {

    /**
     * Visit ids joined with '+'. They come from the arguments, or initData merges them from the
     * three per-area ids. The value is passed to the shipping holder and to the photo-upload
     * screen.
     */
    protected String visitIdsStr;
    /**
     * Prescription types from the arguments. When no buy-now SKU list is supplied, initData turns
     * each type into one SKU entry.
     */
    protected ArrayList<String> rxTypes;
    protected HashMap<String, String> codeVisitIds;
    /**
     * Objects with skuId, amount and prescriptionType. The array is sent as buyNowSkus in every
     * cart request, and submitOrder converts it into order items.
     */
    protected JSONArray buyNowSkusJSONArray;
    /**
     * Maps each skuId to its prescription type and is rebuilt in initData. If a SKU appears twice,
     * the type of its last entry wins. logPlacedOrder uses this map to label items.
     */
    protected Map<String, String> skuPrescriptionTypes = new HashMap<>();

    /**
     * A null code is left out of cart requests, but an empty string is still sent as promoCode.
     * updateCartData replaces the value with the server's accepted code, or sets it to null when
     * the code is rejected.
     */
    protected String promoCode;
    /**
     * The latest cart returned by the cart service. It is null until the first getCartData
     * succeeds, and submitOrder does nothing while it is null.
     */
    protected CartObject cartObject;

    /**
     * Created in initView and handed to every response handler built here.
     */
    protected Handler mHandler;
    /**
     * Starts as the default address from getDefaultAddress and is replaced by whatever Address the
     * shipping holder reports as ready.
     */
    protected Address address;
    protected String paymentType;
    /**
     * Sent as paymentSource when the order is placed; paymentType and token are set together when
     * the payment holder reports ready.
     */
    protected String token;
    /**
     * Set after any submit response, success or failure, so a second Place Order with the same
     * token is refused locally. It is reset to false whenever a new token arrives.
     */
    private boolean tokenUsed;

    /**
     * Current checkout step: 0 shipping, 1 payment, 2 review. Change it through setStep so the
     * button text and folded panels match. The one exception is onBackPressed, which decrements
     * the field first.
     */
    protected int step = 0;

    protected CheckoutShippingViewHolder shippingViewHolder;
    protected CheckoutPaymentMethodViewHolder paymentMethodViewHolder;
    protected CheckoutReviewOrderViewHolder reviewOrderViewHolder;

    protected View leftLayout;

    protected View promoCodeLayout;
    protected TextView promoCodeLabel;
    protected View promoCodeInputLayout;
    protected EditText promoCodeEditText;
    protected View submitPromoCodeButton;
    protected View appliedPromoCodeLayout;
    protected TextView appliedPromoCodeView;
    protected View cancelPromoCodeButton;
    protected ApplyPromoCodeFailedDialog applyPromoCodeFailedDialog;

    /**
     * True only between pressing the submit-code button and the next updateCartData. This way
     * success and error dialogs appear only for a code the user has just entered, not on later
     * cart refreshes.
     */
    protected boolean codeApplyButtonPressed;

    protected View orderEmailLayout;
    protected TextView orderEmailView;// for display only
    protected TextView orderEmailEditView;

    /**
     * Gift-card amount the payment holder reports as used. It is sent as trusperGiftCardFee only
     * when it is above zero.
     */
    protected double rewardBalance;

    protected TeaDocDoctorInfoViewHolder teaDocDoctorInfoVH;

    protected View bottomLayout;
    protected TextView continueButton;

    /**
     * Per-area visit ids read from the arguments; 0 means no visit. They are still used to build
     * visitIdsStr when that string is missing, to set externalId on order items, and to list the
     * visits checked after ordering.
     */
    @Deprecated
    protected int skinVisitId;
    @Deprecated
    protected int spotVisitId;
    @Deprecated
    protected int neckVisitId;


    /**
     * Stores the inflated checkout layout in rootView before returning it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_check_out_v4, container, false);
        return rootView;
    }

    /**
     * Creates the three section holders and numbers them 1. to 3. Payment and review start folded,
     * so only shipping is open at first.
     */
    @Override
    protected void initView() {
        mHandler = new Handler();

        shippingViewHolder = new CheckoutShippingViewHolder(findViewById(R.id.shipping));
        shippingViewHolder.setSeq("1.");

        paymentMethodViewHolder = new CheckoutPaymentMethodViewHolder(findViewById(R.id.payment));
        paymentMethodViewHolder.mActivity = getActivity();
        paymentMethodViewHolder.mFragment = this;
        paymentMethodViewHolder.setSeq("2.");
        paymentMethodViewHolder.fold(true);

        reviewOrderViewHolder = new CheckoutReviewOrderViewHolder(findViewById(R.id.review_order));
        reviewOrderViewHolder.setSeq("3.");
        reviewOrderViewHolder.fold(true);

        leftLayout = findViewById(R.id.left_layout);
        promoCodeLayout = findViewById(R.id.promo_code_layout);
        promoCodeLabel = (TextView) findViewById(R.id.promo_code_label);
        promoCodeInputLayout = findViewById(R.id.promo_code_input_layout);
        promoCodeEditText = (EditText) findViewById(R.id.promo_code_edit_text);
        submitPromoCodeButton = findViewById(R.id.submit_promo_code_button);
        appliedPromoCodeLayout = findViewById(R.id.applied_promo_code_layout);
        appliedPromoCodeView = (TextView) findViewById(R.id.applied_promo_code);
        cancelPromoCodeButton = findViewById(R.id.cancel_promo_code);
        applyPromoCodeFailedDialog = new ApplyPromoCodeFailedDialog(getContext());

        orderEmailLayout = findViewById(R.id.order_email_layout);
        orderEmailView = (TextView) findViewById(R.id.order_email);
        orderEmailEditView = (TextView) findViewById(R.id.email_edit);

        teaDocDoctorInfoVH = new TeaDocDoctorInfoViewHolder(findViewById(R.id.doctor_layout));
        teaDocDoctorInfoVH.showAddressLayout(true);
        teaDocDoctorInfoVH.showDoctorLabel();

        // Moves leftLayout from its parent into the review holder's otherLayout, so it shows
        // inside the review section. Android throws if a view that still has a parent is added
        // elsewhere, which is why it is removed first; the null check skips the move when there is
        // no parent.
        ViewGroup parent = (ViewGroup)leftLayout.getParent();
        if (parent != null) {
            parent.removeView(leftLayout);
            reviewOrderViewHolder.otherLayout.addView(leftLayout);
        }

        bottomLayout = findViewById(R.id.bottom_button_layout);
        continueButton = (TextView)findViewById(R.id.continue_button);
    }

    /**
     * Reads the arguments, fills in defaults, and logs the checkout event. It then starts two
     * independent requests: the default address, whose completion sets step 0, and the cart. Their
     * callbacks may arrive in either order.
     */
    @Override
    protected void initData() {

        setTopProgress(Constants.FACE_RX_TOP_PROGRESS_CHECKOUT_ADDRESS);

        setTitleBarVisible(false);

        Bundle b = getArguments();
        if (b != null) {
            // Entries from a nested "pending" bundle are merged into the arguments first, so they
            // override top-level values under the same keys.
            final Bundle pendingTaskBundle = b.getBundle("pending");
            if (pendingTaskBundle != null && !pendingTaskBundle.isEmpty()) {
                b.putAll(pendingTaskBundle);
            }
            skinVisitId = b.getInt("skinVisitId", 0);
            spotVisitId = b.getInt("spotVisitId", 0);
            neckVisitId = b.getInt("neckVisitId", 0);
            visitIdsStr = b.getString("visitIdsStr");
            // These casts assume the caller stored an ArrayList and a HashMap. Any other
            // Serializable type throws ClassCastException here.
            rxTypes = (ArrayList<String>) b.getSerializable("rxTypes");
            codeVisitIds = (HashMap<String, String>) b.getSerializable("codesVisitIds");

            promoCode = b.getString("promoCode");
            String buyNowSkusJsonStr = b.getString("buyNowSkusJSONArrStr");
            // A malformed SKU string is only logged. buyNowSkusJSONArray then stays null, and the
            // rxTypes fallback below builds it instead.
            if (!TextUtils.isEmpty(buyNowSkusJsonStr)) {
                try {
                    buyNowSkusJSONArray = new JSONArray(buyNowSkusJsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            boolean buyNowMulti = b.getBoolean("buyNowMulti", false);
            boolean facerx = b.getBoolean("facerx", false);
            String[] buyNowSkus = b.getStringArray("buyNowSkus");
        }


        // When no joined id string was given, it is built from the three per-area visit ids with
        // '+' as the separator.
        if (TextUtils.isEmpty(visitIdsStr)) {
            visitIdsStr = MuselyHelper.getMergedVisitIds("+", skinVisitId, spotVisitId, neckVisitId);
        }

        // Fallback when the SKU list is absent or empty: one entry per rxType. For example, two
        // rxTypes give two items, each with amount 1 and type RECURRENCE. With no rxTypes the
        // array ends up empty but not null, so later code can read it safely.
        if (buyNowSkusJSONArray == null || buyNowSkusJSONArray.length() == 0) {
            buyNowSkusJSONArray = new JSONArray();
            if (rxTypes != null && !rxTypes.isEmpty()) {
                for (String rxType : rxTypes) {
                        try {
                            JSONObject item = new JSONObject();
                            item.put("skuId", RxHelper.getRxProductSkuId(rxType));
                            item.put("amount", 1);
                            item.put("prescriptionType", "RECURRENCE");
                            buyNowSkusJSONArray.put(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Clearing first drops SKUs left over from an earlier initData run. Entries missing either
        // skuId or prescriptionType are skipped.
        skuPrescriptionTypes.clear();
        if (buyNowSkusJSONArray != null && buyNowSkusJSONArray.length() > 0) {
            for (int i = 0; i < buyNowSkusJSONArray.length(); i++) {
                JSONObject item = buyNowSkusJSONArray.optJSONObject(i);
                String skuId = item.optString("skuId");
                String type = item.optString("prescriptionType");
                if (!TextUtils.isEmpty(skuId) && !TextUtils.isEmpty(type)) {
                    skuPrescriptionTypes.put(skuId, type);
                }
            }
        }

        shippingViewHolder.setRxTypes(rxTypes);
        shippingViewHolder.setVisitIdsStr(visitIdsStr);

        // Logs CHECKOUT with From, the readable types, and the SKU ids and prescription types as
        // bracketed lists such as "[a, b]". Keys and values come from the same HashMap, so the two
        // lists line up with each other, though not necessarily with the input order.
        Map<String, String> fromToArg = new HashMap<>();
        fromToArg.put("From", getFromText());
        if (rxTypes != null) {
            List<String> rxTypeList = new ArrayList<>();
            for (String rxType: rxTypes) {
                rxTypeList.add(MuselyHelper.getRxTypeStr(rxType));
            }
            fromToArg.put("Type", Arrays.toString(rxTypeList.toArray(new String[]{})));
        }
        fromToArg.put("SKU ID", Arrays.toString(skuPrescriptionTypes.keySet().toArray(new String[] {})));
        fromToArg.put("PrescriptionType", Arrays.toString(skuPrescriptionTypes.values().toArray(new String[] {})));
        GlobalAnalytics.getInstance().log("CHECKOUT", fromToArg);

        getDefaultAddress();

        getCartData();
    }

    @Override
    protected void setEvent() {
        // Only when debug tools are on: a long press on continue opens the results page without
        // placing an order.
        if (DebugTools.shouldShowDebugTool()) {
            continueButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    go2CheckoutResultsPage();
                    return true;
                }
            });
        }

        // Input validity toggles the button only while on step 0. A saved Address moves to step 1,
        // and editing returns to step 0.
        shippingViewHolder.setListener(new CheckoutShippingViewHolder.Listener() {
            @Override
            public void inputChanged(boolean valid) {
                if (step == 0) {
                    continueButton.setEnabled(valid);
                }
            }

            @Override
            public void whenReady(Object object) {
                // Objects that are not an Address are ignored and the step stays the same.
                if (object instanceof Address) {
                    address = (Address)object;
                    setStep(1);
                }
            }

            @Override
            public void whenEdit() {
                setStep(0);
            }
        });

        paymentMethodViewHolder.setListener(new CheckoutPaymentMethodViewHolder.Listener() {
            @Override
            public void inputChanged(boolean valid) {
                if (step == 1) {
                    continueButton.setEnabled(valid);
                }

                // The used gift-card amount is captured on each valid change, so the next cart
                // request and the order carry it.
                if (valid) {
                    rewardBalance = paymentMethodViewHolder.getUsedGiftCardFee();
                }
            }

            @Override
            public void whenReady(String paymentType, String token) {
                setStep(2);
                FaceRxCheckout4Fragment.this.paymentType = paymentType;
                FaceRxCheckout4Fragment.this.token = token;
                tokenUsed = false;

                // If the gift-card amount differs from what the cart last applied, the cart is
                // reloaded so the review totals match. The two doubles are compared for exact
                // equality.
                if (cartObject != null && cartObject.getAppliedTrusperGiftCardFee() != rewardBalance) {
                    getCartData();
                }
            }

            @Override
            public void whenEdit() {
                setStep(1);
            }
        });

        // The action depends on the current step. Step 0 asks the shipping holder to save, and its
        // whenReady then advances the step. Step 1 saves payment using the current cart
        // parameters. Step 2 places the order.
        continueButton.setOnClickListener(v-> {
            final int step = FaceRxCheckout4Fragment.this.step;
            if (step == 0) {
                shippingViewHolder.save();
            } else if (step == 1) {
                paymentMethodViewHolder.save(getCartJSONParams());
            } else if (step == 2) {
                // place order
                submitOrder();
            }
        });

        // The callback is registered under request code 300 before the activity starts. On
        // RESULT_OK the cart is reloaded so the new order email comes back from the server.
        orderEmailEditView.setOnClickListener(v -> {
            addOnActivityResultCallback(300,
                    new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        getCartData();
                    }
                }
            });
            startBasicActivityForResult(new Intent(getContext(), EditEmailActivity.class), 300);
        });

        promoCodeLabel.setOnClickListener(v -> {
            // Expands the input when it is hidden and collapses it otherwise.
            showExpandedPromoCodeLayout(promoCodeInputLayout.getVisibility() == View.GONE);
        });

        promoCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text enables the submit button and gives it the outlined background.
                // Clearing the text only disables the button; the background is not reset.
                if (s.length() > 0) {
                    submitPromoCodeButton.setEnabled(true);
                    submitPromoCodeButton.setBackgroundResource(R.drawable.round_3_white_bg_black_stroke_1);
                }
                else {
                    submitPromoCodeButton.setEnabled(false);
                }
            }
        });

        submitPromoCodeButton.setOnClickListener(v -> {
            hideSoftKeyboard();
            // The code is trimmed, so whitespace-only input is ignored and the flag stays false.
            promoCode = promoCodeEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(promoCode)) {
                codeApplyButtonPressed = true;
                getCartData();
            }
        });

        cancelPromoCodeButton.setOnClickListener(v-> {
            // The tag holds the removal warning set by updateCartData. If one exists, the user
            // must confirm with OK before the code is dropped; otherwise it is dropped at once.
            // The empty promoCode is still sent in the following cart request.
            final String message = v.getTag() instanceof String ? (String)v.getTag() : "";
            Runnable r = () -> {
                appliedPromoCodeLayout.setVisibility(View.GONE);
                promoCode = "";
                promoCodeEditText.setText("");
                promoCodeEditText.setEnabled(true);
                getCartData();
            };
            if (!TextUtils.isEmpty(message)) {
                TrusperUtils.getChooseDialog(getContext(), "",
                        message, "OK", "Cancel", r, null).show();
            } else {
                r.run();
            }
        });
    }

    /**
     * true shows the input and the whole promo section with the cancel icon. false hides only the
     * input and shows the add icon, leaving promoCodeLayout visible.
     */
    private void showExpandedPromoCodeLayout(boolean b) {
        if (b) {
            promoCodeInputLayout.setVisibility(View.VISIBLE);
            promoCodeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.promo_code_cancel, 0);
            promoCodeLayout.setVisibility(View.VISIBLE);
        } else {
            promoCodeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.promo_code_add, 0);
            promoCodeInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Values outside 0..2 are ignored and nothing changes. Each step sets the button text and the
     * top progress, and folds the sections after it; earlier sections are not refolded here.
     */
    protected void setStep(int step) {
        if (step < 0 || step >= 3) {
            return;
        }

        this.step = step;
        if (step == 0) {
            continueButton.setText("Continue to Payment");
            shippingViewHolder.refreshSaveButton();
            paymentMethodViewHolder.fold(true);
            reviewOrderViewHolder.fold(true);
            setTopProgress(Constants.FACE_RX_TOP_PROGRESS_CHECKOUT_ADDRESS);
        } else if (step == 1) {
            continueButton.setText("Continue to Review Order");
            // The payment holder receives the shipping address only when one is known.
            if (address != null) {
                paymentMethodViewHolder.setShippingAddress(address);
            }
            paymentMethodViewHolder.showEditLayout(true);
            paymentMethodViewHolder.fold(false);
            paymentMethodViewHolder.refreshSaveButton();
            reviewOrderViewHolder.fold(true);
            setTopProgress(Constants.FACE_RX_TOP_PROGRESS_CHECKOUT_PAYMENT);
        } else if (step == 2) {
            continueButton.setText("Place Order");
            // On review the button is enabled without any input check; the order email is checked
            // later in submitOrder.
            continueButton.setEnabled(true);
            // Doctor info comes from the shipping holder and is shown only when present.
            if (shippingViewHolder.getTeaDocDoctorInfo() != null) {
                teaDocDoctorInfoVH.setData(shippingViewHolder.getTeaDocDoctorInfo());
            }
            reviewOrderViewHolder.fold(false);
            setTopProgress(Constants.FACE_RX_TOP_PROGRESS_CHECKOUT_REVIEW);
        }
    }

    /**
     * onSucceed fills the shipping holder when an Address comes back. onFinish then sets step 0,
     * so the button text and panels are prepared even when no address is returned.
     */
    protected void getDefaultAddress() {
        AddressService.getInstance().getDefaultAddress(new BasicUIHttpResponseHandler(getActivity(), mHandler){

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Address) {
                    address = (Address)data;

                    shippingViewHolder.setData(address);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                setStep(0);
            }
        });
    }

    /**
     * Builds the cart request body from current state, leaving out each key whose value is absent.
     * addressId needs an address, promoCode is skipped only when null, trusperGiftCardFee only
     * when above zero, and buyNowSkus when the array is not null. For example, an address with no
     * code and a balance of 5.0 gives addressId, trusperGiftCardFee 5.0 and buyNowSkus.
     */
    public JSONObject getCartJSONParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (address != null) {
                jsonObject.put("addressId", address.getId());
            }
            if (promoCode != null) {
                jsonObject.put("promoCode", promoCode);
            }
            if (rewardBalance > 0) {
                jsonObject.put("trusperGiftCardFee", rewardBalance);
            }
            if (buyNowSkusJSONArray != null) {
                jsonObject.put("buyNowSkus", buyNowSkusJSONArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Shows a blocking progress and posts the parameters to addMultipleCart. When a CartObject
     * comes back it is stored and the views are refreshed; the progress is dismissed in onFinish.
     * It is called by the promo submit and cancel buttons, the email edit, gift-card changes and
     * updateCartData itself.
     */
    public void getCartData() {
        TrusperUtils.showEmptyProgress(getContext());
        RequestBody body = ApiServiceHelper.createJsonBody(getCartJSONParams().toString());
        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(body).enqueue(new BasicHttpResultResponseCallback(new BasicUIHttpResponseHandler(getFragment(), mHandler) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof CartObject) {
                    cartObject = (CartObject)data;
                    updateCartData();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        }));
    }

    /**
     * Pushes the cart into the payment and review holders, then syncs the email and promo views
     * with the server's result.
     */
    protected void updateCartData() {
        if (cartObject == null) {
            return;
        }

        paymentMethodViewHolder.setData(cartObject);
        reviewOrderViewHolder.setData(cartObject);

        // A non-empty email is shown and also saved in user preferences. Otherwise a prompt to add
        // one is shown.
        String orderEmail = cartObject.getCustomerOrderEmail();
        if (!TextUtils.isEmpty(orderEmail)) {
            orderEmailView.setText(orderEmail);

            TaUserPreference.getInstance(getContext()).putOrderEmail(orderEmail);
        }
        else {
            orderEmailView.setText("Add an email");
        }


        // Accepted code: the server's code replaces promoCode, the input is locked and the applied
        // chip is shown.
        if (cartObject.isPromoApplyValid()) {
            promoCode = cartObject.getPromoCode();
            appliedPromoCodeView.setText(promoCode);
            appliedPromoCodeLayout.setVisibility(View.VISIBLE);
            promoCodeEditText.setEnabled(false);
            promoCodeEditText.setHint("");
            showExpandedPromoCodeLayout(true);

            // The first promo code's removal warning is stored on the cancel button's tag for its
            // confirm dialog. A null tag lets the code be removed without asking.
            PromoCode pCode = cartObject.getFirstPromoCode();
            if (pCode != null && pCode.getAlertMessageWhenRemoveCode() != null) {
                cancelPromoCodeButton.setTag(pCode.getAlertMessageWhenRemoveCode());
            } else {
                cancelPromoCodeButton.setTag(null);
            }

            if (codeApplyButtonPressed) {
                TrusperUtils.showAlertDialog("Code applied successfully", getContext());
            }
        }
        else {
            // Rejected or missing code: promoCode becomes null, so later cart requests leave it
            // out.
            promoCode = null;
            appliedPromoCodeLayout.setVisibility(View.GONE);
            promoCodeEditText.setEnabled(true);
            promoCodeEditText.setHint("Enter code here");
            // Dialogs appear only for a code just submitted, and the error code picks one of three
            // branches. 15011 offers a yes/no dialog that links the code through linkAReferrer.
            // 15014 to 15016 with fewer than two buyable products offers a support email. Any
            // other code shows the generic failure dialog with the server's code, description and
            // message.
            if (codeApplyButtonPressed) {
                // show error dialog
                final int errorCode = cartObject.getPromoApplyErrorCode();
                if (15011 == errorCode) {
                    // ask whether to link the entered code as a referrer
                    TrusperUtils.getChooseDialog(getContext(),
                            null,
                            getContext().getString(R.string.enter_promo_code_was_referral_code, String.valueOf(AppConfigHelper.getRewardSeedsPercentageForShopping()) + "%"),
                            "No",
                            "Yes",
                            null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    TrusperUtils.showEmptyProgress(getContext());
                                    // Uses the code as echoed in the cart response. Success
                                    // reloads the cart, failure shows an alert, and the progress
                                    // is dismissed in both cases.
                                    UserSafetyService.getInstance().linkAReferrer(cartObject.getPromoCode(), new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                                        @Override
                                        public void onSucceed(HttpResponseResult result, Object data) {
                                            getCartData();
                                        }

                                        @Override
                                        public void onFailed(HttpResponseResult result, Object data) {
                                            TrusperUtils.showAlertDialog("invalid code", getContext());
                                        }

                                        @Override
                                        public void onFinish(HttpResponseResult result, Object data) {
                                            TrusperUtils.dismissProgress();
                                        }
                                    });
                                }
                            }
                    ).show();
                } else if (errorCode >= 15014 && errorCode <= 15016
                        && (cartObject.getBuyableRxProducts() == null || cartObject.getBuyableRxProducts().size() < 2)) {
                    GlobalAnalytics.getInstance().log("CONTACT_SUPPORT_FOR_FACE_RX_EGIFT_CARD");
                    TrusperUtils.getChooseDialog(getContext(), "", getString(R.string.promo_code_have_prescription),
                            "Cancel", "Contact support", null,
                            () -> TrusperUtils.sendEmail(getContext(), "support@storefront.example", null)).show();
                } else {
                    applyPromoCodeFailedDialog.showDialog(cartObject.getPromoApplyErrorCode(), cartObject.getPromoCode(), cartObject.getPromocodeDescription(), cartObject.getPromoApplyErrorMsg());
                }
            }
        }

        // Logs the attempt with its success flag and clears the input on success. The flag is then
        // reset on every call, so later refreshes stay silent.
        if (codeApplyButtonPressed) {
            Map<String, String> fromToArg = new HashMap<>();
            fromToArg.put("Promo Code", cartObject.getPromoCode());
            fromToArg.put("Success", String.valueOf(cartObject.isPromoApplyValid()));
            GlobalAnalytics.getInstance().log("APPLY_PROMO_CODE", fromToArg);
            if (cartObject.isPromoApplyValid()) {
                promoCodeEditText.setText("");
            }
        }
        codeApplyButtonPressed = false;

        // When the server disables promo codes, the section is hidden. If a non-empty code is
        // still held, it is emptied and the cart is reloaded.
        if (cartObject.isPromoCodeEnabled()) {
            promoCodeLayout.setVisibility(View.VISIBLE);
        } else {
            promoCodeLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(promoCode)) {
                promoCode = "";
                getCartData();
            }
        }
    }

    /**
     * Validates the cart, email and token, then builds the order JSON separately from the cart
     * parameters. It prepares analytics and posts the order to submitMultiplePrescription.
     */
    private void submitOrder() {
        if (cartObject == null) {
            return;
        }
        // The email is checked on the cart as the server last returned it, so an email edit only
        // counts once getCartData has reloaded.
        if (TextUtils.isEmpty(cartObject.getCustomerOrderEmail())) {
            TrusperUtils.showAlertDialog("Please fill the Order Email", getContext());
            return;
        }
        // A token already sent once is refused locally. The dialog clears it in the payment holder
        // and returns to step 1 so a new one can be obtained.
        if (tokenUsed && !TextUtils.isEmpty(token)) {
            TrusperUtils.dismissProgress();
            TrusperUtils.showExitAlertDialog(getActivity(), "", "Payment token expired, please try again.", "OK", which -> {
                paymentMethodViewHolder.clearToken();
                setStep(1);
            });
            return;
        }

        // Local copy, so the Google Pay mapping below changes only what is sent and what the
        // analytics below read; the field itself keeps its value.
        String paymentType = this.paymentType;
        JSONObject jsonObject = new JSONObject();
        try {
            if (address != null) {
                jsonObject.put("addressId", address.getId());
            }
            // Unlike the cart parameters, an empty code is left out of the order.
            if (!TextUtils.isEmpty(promoCode)) {
                jsonObject.put("promoCode", promoCode);
            }
            if (rewardBalance > 0) {
                jsonObject.put("trusperGiftCardFee", rewardBalance);
            }
            if ("ANDROID_PAY".equals(paymentType)) {
                if (paymentMethodViewHolder.useBraintreeForGooglePay()) {
                    paymentType = "BRAINTREE";
                } else {
                    paymentType = "STRIPE";
                }
            }
            jsonObject.put("paymentType", paymentType);
            jsonObject.put("paymentSource", token);

            // Each buy-now SKU becomes an item with its prescription type (RECURRENCE if missing)
            // and its area's visit id as externalId. Face is tried first, then spot, then neck. A
            // SKU whose area has visit id 0 is left out; for example, a face SKU with skinVisitId
            // 0 is dropped even if spotVisitId is set.
            JSONArray itemsJsonArr = new JSONArray();
            if (buyNowSkusJSONArray != null && buyNowSkusJSONArray.length() > 0) {
                for (int i = 0; i < buyNowSkusJSONArray.length(); i++) {
                    JSONObject buyNowSkuObject = buyNowSkusJSONArray.optJSONObject(i);
                    if (buyNowSkuObject == null) {
                        continue;
                    }

                    String skuId = buyNowSkuObject.optString("skuId");
                    String rxType = MuselyHelper.getRxTypeByProduct(null, skuId);
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("skuId", skuId);
                    itemJson.put("type", buyNowSkuObject.optString("prescriptionType", "RECURRENCE"));
                    if (MuselyHelper.isFaceRxType(rxType) && skinVisitId > 0) {
                        itemJson.put("externalId", String.valueOf(skinVisitId));
                        itemsJsonArr.put(itemJson);
                    } else if (MuselyHelper.isSpotRxType(rxType) && spotVisitId > 0) {
                        itemJson.put("externalId", String.valueOf(spotVisitId));
                        itemsJsonArr.put(itemJson);
                    } else if (MuselyHelper.isNeckRxType(rxType) && neckVisitId > 0) {
                        itemJson.put("externalId", String.valueOf(neckVisitId));
                        itemsJsonArr.put(itemJson);
                    }
                }
            }
            jsonObject.put("items", itemsJsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // fromToArg is filled further inside the callbacks with success or error fields and logged
        // once in onFinish.
        Map<String, String> fromToArg = new HashMap<>();
        fromToArg.put("Reward Point", String.valueOf(rewardBalance));
        fromToArg.put("Subtotal", String.valueOf(cartObject.getOrderPrice()));
        fromToArg.put("Tax", String.valueOf(cartObject.getTaxFee()));
        fromToArg.put("Order Total", String.valueOf(cartObject.getTotalPrice()));
        fromToArg.put("Payment Method", "PAYPAL".equals(paymentType) ? "Paypal" :
                ("ANDROID_PAY".equals(paymentType) ? "Android Pay": "Credit Card"));
        fromToArg.put("Promo Code", promoCode);
        fromToArg.put("FaceRx Total", String.valueOf(cartObject.getOrderPrice()));
        fromToArg.put("Is Renew", "0");
        List<String> skuIdList = new ArrayList<>();
        List<String> productIdlist = new ArrayList<>();
        List<String> shopIdList = new ArrayList<>();
        List<String> shopNameList = new ArrayList<>();
        // Gathers shop and item ids across all cart groups. A group without a shop or items adds
        // nothing to those lists.
        List<CartData> list = cartObject.getList();
        if (list != null) {
            for (CartData cartData: list) {
                ArrayList<CartItem> cartItems = cartData.getCartItems();
                Shop shop = cartData.getShop();
                if (shop != null) {
                    shopIdList.add(shop.getId());
                    shopNameList.add(shop.getName());
                }
                if (cartItems != null) {
                    for (CartItem cartItem : cartItems) {
                        skuIdList.add(cartItem.getSkuId());
                        productIdlist.add(cartItem.getProductId());
                    }
                }
            }
        }
        fromToArg.put("Num of Items", String.valueOf(cartObject.getCartItemsAmount()));
        fromToArg.put("SKU ID", Arrays.toString(skuIdList.toArray(new String[] {})));
        fromToArg.put("Products", Arrays.toString(productIdlist.toArray(new String[] {})));
        fromToArg.put("Store IDs", Arrays.toString(shopIdList.toArray(new String[] {})));
        fromToArg.put("Store Names", Arrays.toString(shopNameList.toArray(new String[] {})));

        TrusperUtils.showEmptyProgress(getContext());
        RequestBody body = ApiServiceHelper.createJsonBody(jsonObject.toString());
        ApiFactory.getTeashopApi(FaceRXApiService.class).submitMultiplePrescription(body).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Marked used before the data is inspected, so even an empty prescription list
                // blocks resubmitting this token.
                tokenUsed = true;
                if (data instanceof List) {
                    List<Prescription> prescriptionList = (List<Prescription>) data;
                    if (prescriptionList.isEmpty()) {
                        return;
                    }
                    // The first prescription in the list is the one posted last to the view model,
                    // and its id becomes the order event id.
                    Prescription recentlyCreatedPrescription = prescriptionList.get(0);
                    for (Prescription prescription: prescriptionList) {
                        SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).setValue(prescription);
                    }
                    // post the first prescription again so it is the last value set
                    SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).setValue(recentlyCreatedPrescription);
                    fromToArg.put("Succeed", "YES");

                    logPlacedOrder(recentlyCreatedPrescription.getId());
                    logRevenue();

                    // Only areas with a positive visit id are passed on for the photo check.
                    List<String> visitIdList = new ArrayList<>();
                    if (skinVisitId > 0) {
                        visitIdList.add(String.valueOf(skinVisitId));
                    }
                    if (spotVisitId > 0) {
                        visitIdList.add(String.valueOf(spotVisitId));
                    }
                    if (neckVisitId > 0) {
                        visitIdList.add(String.valueOf(neckVisitId));
                    }
                    FaceRxCheckout4Fragment.this.checkAllPhotosState(visitIdList);
                }
            }

            // The error text comes from a string resource named "_" followed by the error code;
            // for example, code 1234 looks up a string named _1234. If that resource does not
            // exist, getIdentifier returns 0, getErrorCodeStr returns empty text, and the default
            // payment-failed message is used.
            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                int errorCode = 0;
                String errorTipText = "";
                Map<String, String> customErrorMap = new HashMap<>();
                if (result instanceof MarketPlaceHttpResponseResult) {
                    MarketPlaceHttpResponseResult marketPlaceHttpResponseResult = (MarketPlaceHttpResponseResult)result;
                    errorCode = marketPlaceHttpResponseResult.getErrorCode();

                    // map the error code to a user-readable string resource; the default message is used below if none exists
                    int errorResId = getResources().getIdentifier("_" + errorCode, "string", getContext().getPackageName());
                    errorTipText = getErrorCodeStr(errorResId);

                    LogUtils.w(TAG, "Place Order failed, server return: " + marketPlaceHttpResponseResult);

                    fromToArg.put("Error Code", String.valueOf(errorCode));
                    customErrorMap.put("Error", marketPlaceHttpResponseResult.getError());
                    customErrorMap.put("Error Code", String.valueOf(marketPlaceHttpResponseResult.getErrorCode()));
                    customErrorMap.put("More Info", marketPlaceHttpResponseResult.getMoreInfo());
                }
                if (TextUtils.isEmpty(errorTipText)) {
                    errorTipText = getErrorCodeStr(R.string.payment_failed_feedback_default);
                }
                fromToArg.put("Error Msg", errorTipText);
                fromToArg.put("Succeed", "NO");

                GlobalAnalytics.getInstance().log("PLACE_ORDER_FAILED", customErrorMap);

                TrusperUtils.showAlertDialog(errorTipText, getContext());
                // The token is also marked used on failure, so a retry needs a new one.
                tokenUsed = true;
            }

            // Logs PLACE_ORDER after either outcome, carrying whatever success or error fields the
            // callbacks added.
            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                super.onFinish(result, data);
                GlobalAnalytics.getInstance().log("PLACE_ORDER", fromToArg);
            }
        });
    }

    /**
     * Fetches a single visit; the lambda given to the callback calls this method again with the
     * same id. On success the main page starts first. A visit with finished asset questions then
     * opens the results and how-did-you-hear screens; an unfinished one opens photo upload with
     * the visit ids and checkout bundle. The fragment finishes afterwards.
     */
    protected void checkTeaDocPhotosUploadState(String visitId) {
        ApiFactory.getTeaDoctorApi().getVisit(visitId).enqueue(new BasicHeyDoctorHttpResultResponseCallback(
                ((BasicActivity)getActivity()), () -> {
                    checkTeaDocPhotosUploadState(visitId);
                }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof TeaDocVisitData) {
                    TeaDocVisitData visitData = (TeaDocVisitData)data;

                    startActivity(IntentManager.MainPage.generateMainIntent(getContext()));

                    Bundle bundle = new Bundle();
                    bundle.putString("visitId", String.valueOf(visitData.getI()));
                    bundle.putString("from", "checkout");
                    if (visitData.isAssetQuestFinished()) {
                        FaceRxCheckout4Fragment.this.go2CheckoutResultsPage();

                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxHowToHearUsFragment.class, bundle, 0);
                    } else {
                        if (!TextUtils.isEmpty(visitIdsStr)) {
                            bundle.putString("visitIdsStr", visitIdsStr);

                            TaUserPreference.getInstance(getContext()).saveBothVisitIds(visitIdsStr);
                        }
                        bundle.putBundle("checkout", getCheckoutResultsBundle());
                        IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, true);
                    }

                    FaceRxCheckout4Fragment.this.finishInstantly();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        }.setCancelable(false));
    }

    /**
     * checkVisits returns the visit list, and the order counts as complete only when every visit
     * has finished its asset questions. An empty list counts as complete. The id of the last
     * unfinished visit goes to the upload screen; for example, with 10 done and 11 and 12 not
     * done, visitId becomes 12.
     */
    protected void checkAllPhotosState(final List<String> visitIdList) {
        MuselyHelper.checkVisits((BasicActivity) getActivity(), visitIdList, new LoginRunnable() {
            @Override
            public void run() {
                super.run();

                if (obj instanceof List) {
                    boolean isComplete = true;
                    int visitId = 0;
                    List<TeaDocVisitData> list = (List<TeaDocVisitData>)obj;
                    for (TeaDocVisitData visitData : list) {
                        if (!visitData.isAssetQuestFinished()) {
                            isComplete = false;
                            visitId = visitData.getI();
                        }
                    }

                    // Both branches start the main page before the follow-up screen and finish
                    // this fragment after it.
                    startActivity(IntentManager.MainPage.generateMainIntent(getContext()));

                    Bundle bundle = new Bundle();
                    bundle.putString("from", "checkout");
                    if (isComplete) {
                        FaceRxCheckout4Fragment.this.go2CheckoutResultsPage();

                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxHowToHearUsFragment.class, bundle, 0);
                    } else {
                        if (!TextUtils.isEmpty(visitIdsStr)) {
                            bundle.putString("visitIdsStr", visitIdsStr);

                            TaUserPreference.getInstance(getContext()).saveBothVisitIds(visitIdsStr);
                        }
                        bundle.putString("visitId", String.valueOf(visitId));
                        bundle.putBundle("checkout", getCheckoutResultsBundle());
                        IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, true);
                    }

                    FaceRxCheckout4Fragment.this.finishInstantly();
                }
            }
        });
    }

    /**
     * Returns empty text instead of throwing when the id has no string, including the id 0
     * returned by a failed getIdentifier.
     */
    public String getErrorCodeStr(int code) {
        try {
            return getResources().getString(code);
        } catch (Resources.NotFoundException ex) {
            return "";
        }
    }


    /**
     * Logs PLACED_ORDER with the order id, total and details for each item. Any item whose SKU is
     * not mapped to ONE_TIME is labeled Recurrence, including SKUs missing from the map, because
     * equalsIgnoreCase(null) is false.
     */
    private void logPlacedOrder(String orderId) {
        if (cartObject != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("$event_id", orderId);
            param.put("$value", cartObject.getTotalPrice());

            List<Map<String, Object>> itemMapList = new ArrayList<>();
            List<String> productIdList = new ArrayList<>();
            List<CartData> list = cartObject.getList();
            if (list != null) {
                for (CartData cartData: list) {
                    ArrayList<CartItem> cartItems = cartData.getCartItems();
                    if (cartItems != null) {
                        for(CartItem cartItem : cartItems) {
                            productIdList.add(cartItem.getProductId());

                            Map<String, Object> itemMap = new HashMap<>();
                            itemMap.put("ProductID", cartItem.getProductId());
                            itemMap.put("SKU", cartItem.getSkuId());
                            itemMap.put("Quantity", cartItem.getAmount());
                            itemMap.put("ItemPrice", cartItem.getPrice());
                            itemMap.put("PrescriptionType", "ONE_TIME".equalsIgnoreCase(skuPrescriptionTypes.get(cartItem.getSkuId())) ? "One Time" : "Recurrence");
                            itemMapList.add(itemMap);
                        }
                    }
                }
            }

            param.put("ProductId", productIdList);
            param.put("Items", itemMapList);

            GlobalAnalytics.getInstance().log("PLACED_ORDER", param);
        }
    }

    /**
     * Logs revenue for each item at its discounted price and for each cart group with its goods
     * fee and product ids. It then logs tax, shipping and handling as separate entries with
     * quantity 1.
     */
    private void logRevenue() {
        if (cartObject != null) {
            List<CartData> list = cartObject.getList();
            if (list != null && !list.isEmpty()) {
                for (CartData cartData: list) {
                    List<String> productIdList = new ArrayList<>();
                    ArrayList<CartItem> cartItems = cartData.getCartItems();
                    for (CartItem cartItem: cartItems) {
                        productIdList.add(cartItem.getProductId());
                        GlobalAnalytics.getInstance().logRevenue(cartItem.getSkuId(), "product", cartItem.getAmount(), cartItem.getDiscountedPrice());
                    }
                    // log order revenue
                    GlobalAnalytics.getInstance().logOrderRevenue(productIdList,
                            "product", cartData.getGoodsFee());
                }
            }
            GlobalAnalytics.getInstance().logRevenue(null,
                    "tax", 1, cartObject.getTaxFee());
            GlobalAnalytics.getInstance().logRevenue(null,
                    "shipping", 1, cartObject.getShippingFee());
            GlobalAnalytics.getInstance().logRevenue(null,
                    "handling", 1, cartObject.getHandlingFee());
        }
    }

    /**
     * Moves back one step; at step 0 the value drops to -1 and the fragment finishes. For example,
     * from step 2 the review section folds and step 1 shows again. Both paths return false.
     */
    @Override
    public boolean onBackPressed() {
        step--;
        if (step < 0) {
            finishInstantly();
            return false;
        }

        setStep(step);
        return false;
    }

    /**
     * Collects what the results page and photo-upload flow need. The payment type is read from the
     * payment holder, not from the paymentType field.
     */
    protected Bundle getCheckoutResultsBundle() {
        Bundle bundle = new Bundle();

        bundle.putSerializable("cartObject", cartObject);
        bundle.putSerializable("shipping", address);
        bundle.putSerializable("billing", paymentMethodViewHolder.getBillingAddress());
        bundle.putString("paymentType", paymentMethodViewHolder.getPaymentType());
        bundle.putSerializable("card", paymentMethodViewHolder.getCard());
        bundle.putSerializable("rxTypes", rxTypes);

        return bundle;
    }

    /**
     * Opens the results fragment with the checkout bundle; this fragment is not finished here.
     */
    protected void go2CheckoutResultsPage() {
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxCheckout4ResultsFragment.class,
                getCheckoutResultsBundle(), 0);
    }
}
