/*
 * Shows a user's membership, its billing history and the current payment method, and lets the user
 * cancel, renew, ask about a free membership or switch payment method. initData calls
 * initMembership, which renders from the model passed in the intent; if there is none,
 * getMembershipStatus fetches one and calls initMembership again. Rendering starts separate
 * requests for transactions and for the stored card; the card reply can switch the shown method to
 * Android Pay. A new method chosen in another screen comes back through onActivityResult and is
 * saved by savePaymentType, which then fetches the status and re-renders. Each successful change
 * sets membershipStatusChanged, so finish returns RESULT_OK to the caller.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BillingHistoryAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.user.MembershipService;
import com.syvemex.truspertips.business.user.StripeService;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.MembershipApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AndroidPayUtils;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.popupWindows.MembershipCancelPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.MembershipHelpPopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own views and for the cancel confirmation from
 * MembershipCancelPopupWindow, which arrives through cancel().
 */
@Deprecated
public class ManagerMembershipActivity extends BasicActivity implements View.OnClickListener,
        MembershipCancelPopupWindow.CancelMembershipListener {

    /**
     * Request code given to AndroidPayUtils; onActivityResult forwards every result to it, so that
     * helper can pick out its own.
     */
    private static final int ANDROID_PAY_REQUEST_CODE = 300;

    /**
     * Request code for the payment method chooser; onActivityResult acts on the chooser only when
     * this code comes back with RESULT_OK and data.
     */
    private static final int CHANGE_PAYMENT_REQUEST_CODE = 400;

    private TextView detailText;

    private TextView cancelMembership;

    private TextView getFreeMemberShip;

    /**
     * Passed to every response handler built in this activity.
     */
    private Handler mHandler = new Handler();

    /**
     * Rebuilt on each call of initMembership, so it always belongs to the latest render.
     */
    private HttpResponseHandler stripeResponseHandler;

    private RecyclerView recyclerView;

    private View billingAddressLayout;

    private TextView creditCardView;

    private TextView coinsView;

    private ImageView androidPayView;

    private TextView chargeDate;

    private TextView editCard;

    private TextView minorTitle;

    private View paymentMethodLayout;

    private View changePaymentMethod;

    /**
     * Comes from the "MembershipData" extra and may be null, which makes initMembership fetch it;
     * each successful status fetch replaces it.
     */
    private MembershipModel membershipModel;

    /**
     * Last stored card returned by the Stripe request; set back to null when that card was
     * tokenized by Android Pay. It is sent to the chooser as the "payment" extra.
     */
    private PaymentMethod payment;

    private String androidPayToken;

    /**
     * Holds "COINS", "STRIPE", "ANDROID_PAY" or whatever string the chooser returned; getPayType
     * maps it to the server pay type.
     */
    private String paymentMethod;

    private AndroidPayUtils androidPayUtils;

    /**
     * Set by any successful cancel, purchase or pay type update; finish reads it to choose the
     * result code.
     */
    private boolean membershipStatusChanged;

    private TitleBarViewHolder titleBar;

    private View titleBarParentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manager_membership);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

        androidPayUtils = new AndroidPayUtils(getActivity(), ANDROID_PAY_REQUEST_CODE);

        // May be null when the extra is absent; initMembership handles that case by fetching the
        // status.
        membershipModel = (MembershipModel) getIntent().getSerializableExtra("MembershipData");

        detailText = (TextView) findViewById(R.id.detail_txt);

        cancelMembership = (TextView) findViewById(R.id.cancel_membership);

        getFreeMemberShip = (TextView) findViewById(R.id.get_free_membership);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        billingAddressLayout = findViewById(R.id.billing_address_layout);

        creditCardView = (TextView) findViewById(R.id.credit_card);

        coinsView = (TextView) findViewById(R.id.coins);

        androidPayView = (ImageView) findViewById(R.id.android_pay);

        chargeDate = (TextView) findViewById(R.id.charge_date);

        editCard = (TextView) findViewById(R.id.edit_card);

        minorTitle = (TextView) findViewById(R.id.minor_title);

        paymentMethodLayout = findViewById(R.id.payment_method_layout);

        changePaymentMethod = findViewById(R.id.change_payment_method);

        titleBarParentView = findViewById(R.id.title_bar);

        titleBar = new TitleBarViewHolder(titleBarParentView);
        titleBar.title.setText("Manage Membership");

    }

    @Override
    protected void initData() {
        // Either renders straight away or, with no model, fetches one first.
        initMembership();
    }

    /**
     * Shows a progress indicator and asks for the current status. Only a MembershipModel reply
     * replaces the field and re-renders, so any other reply leaves the screen as it was. The
     * indicator is dismissed in onFinish, which runs after both success and failure.
     */
    private void getMembershipStatus() {
        TrusperUtils.showEmptyProgress(getContext());
        MembershipService.getInstance().getMembershipStatus(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object o) {
                if (o instanceof MembershipModel) {
                    membershipModel = (MembershipModel) o;
                    initMembership();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object o) {
                super.onFinish(result, o);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Renders the whole screen from membershipModel, or fetches it when it is null. The fetch
     * calls back here only with a non-null model, so the two methods don't loop.
     */
    protected void initMembership() {
        if (membershipModel != null) {
            MembershipModel.MembershipPayType payType = membershipModel.getPayType();

            // Any other pay type, including null, is shown as a card, because equals on the
            // constant returns false.
            if (MembershipModel.MembershipPayType.FULLY_GIFTCARD.equals(payType)) {
                showOnePaymentMethod(coinsView);
                paymentMethod = "COINS";
            } else {
                // set as stripe by default
                paymentMethod = "STRIPE";
                showOnePaymentMethod(creditCardView);
            }

            // The transaction and card requests below run in parallel and each updates its own
            // part of the screen.
            getMemberTransactions();

            updateCancelButton();

            if (!membershipModel.isAutoRenew()) {
                chargeDate.setVisibility(View.GONE);
            }

            // getStatus returns an int that is compared with enum ordinals. Only the two muse
            // statuses show an end date; every other status is shown as a trial.
            if (membershipModel.getStatus() == MembershipModel.MembershipStatus.FREE_MUSE.ordinal() || membershipModel.getStatus() == MembershipModel.MembershipStatus.NORMAL_MUSE.ordinal()) {
                detailText.setText("Your membership will be active until " + new SimpleDateFormat("MM/dd/yyyy").format(new Date(membershipModel.getExpireAt())));
            } else {
                // remaining whole days of the trial (one day = 86400000 ms)
                int free_days = (int) ((membershipModel.getExpireAt() - (new Date().getTime())) / 86400000L);
                // Integer division drops partial days: 2.5 days left is 216000000 ms, which gives
                // 2. A trial that has already expired gives a negative count, which is shown as 0.
                detailText.setText("You have " + (free_days <= 0 ? 0 : free_days) + " days left for free trial");
                // This runs after updateCancelButton, so for any status other than the two muse
                // ones it overrides the GONE set there.
                getFreeMemberShip.setVisibility(View.VISIBLE);
            }
            // Set whether or not the view is visible; it is hidden above when auto renew is off.
            chargeDate.setText(("Your next charge will be on " + new SimpleDateFormat("MM/dd/yyyy").format(new Date(membershipModel.getExpireAt()))));

            // Loads the stored card, shows its brand and last digits, and may switch the displayed
            // method. onFinish only dismisses the progress indicator.
            stripeResponseHandler = new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object o) {
                    if (o instanceof PaymentMethod) {
                        payment = (PaymentMethod) o;
                        Card card = payment.convertToCard();
                        setCardInfo(card);
                        // Only when the pay type isn't gift card and the stored card was tokenized
                        // by Android Pay does the display switch to the Android Pay icon. Clearing
                        // payment means the chooser gets no card.
                        if ("STRIPE".equals(paymentMethod) && Card.TokenizationMethod.ANDROID_PAY.equals(payment.getTokenizationMethod())) {
                            paymentMethod = "ANDROID_PAY";
                            showOnePaymentMethod(androidPayView);
                            payment = null;
                        }
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object o) {
                    super.onFailed(result, o);
                }

                @Override
                public void onFinish(HttpResponseResult result, Object o) {
                    TrusperUtils.dismissProgress();
                }
            };
            StripeService.getInstance().getRetrieve(stripeResponseHandler);
        } else {
            getMembershipStatus();
        }
    }

    /**
     * A trial offers cancellation and a fee reclaim link. Any other status offers turning auto
     * renew off or on, highlights "Muse" in red bold in the minor title and hides the reclaim
     * link.
     */
    private void updateCancelButton() {
        if (membershipModel.getStatus() == MembershipModel.MembershipStatus.FREE_TRAIL_MUSE.ordinal()) {
            cancelMembership.setText(getString(R.string.cancel_membership));
            getFreeMemberShip.setVisibility(View.VISIBLE);
            // The fee is joined as given: a fee of 5 produces "Reclaim $5 Fee".
            getFreeMemberShip.setText("Reclaim $" + AppConfigHelper.getMembershipFee() + " Fee");

        } else {
            if (membershipModel.isAutoRenew()) {
                cancelMembership.setText(getString(R.string.turn_auto_renew, "off"));
            } else {
                cancelMembership.setText(getString(R.string.turn_auto_renew, "on"));
            }
            Typeface bold = Typeface.defaultFromStyle(Typeface.BOLD);
            String string = getString(R.string.muse_member);
            SpannableString spannableString = new SpannableString(string);
            spannableString = TrusperUtils.highlightText(spannableString, string, "Muse", getContext().getResources().getColor(R.color.red), bold);
            minorTitle.setText(spannableString);
            getFreeMemberShip.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all three payment views and shows only the one passed in; null leaves all three
     * hidden. When the charge date is visible, it sits flush left next to the Android Pay icon and
     * 32 dp in (converted to pixels) otherwise. The cast expects chargeDate's parent to be a
     * LinearLayout.
     */
    private void showOnePaymentMethod(View payMethod) {
        creditCardView.setVisibility(View.GONE);
        coinsView.setVisibility(View.GONE);
        androidPayView.setVisibility(View.GONE);

        if (payMethod != null) {
            payMethod.setVisibility(View.VISIBLE);
        }

        if (chargeDate.getVisibility() == View.VISIBLE) {
            if (payMethod == androidPayView) {
                ((LinearLayout.LayoutParams) chargeDate.getLayoutParams()).leftMargin = 0;
            } else {
                ((LinearLayout.LayoutParams) chargeDate.getLayoutParams()).leftMargin = TrusperUtils.dip2px(getContext(), 32.0F);
            }
        }
    }

    /**
     * A null card leaves the current text. A brand of Visa with last4 1234 shows "Visa ending in
     * 1234", with the icon that CardType finds for that brand name.
     */
    private void setCardInfo(Card card) {

        if (card != null) {
            String cardType = card.getBrand();
            creditCardView.setText(String.format("%s ending in %s", cardType, card.getLast4()));
            creditCardView.setTextColor(getResources().getColor(R.color.black));
            creditCardView.setCompoundDrawablesWithIntrinsicBounds(CardType.getCardTypeByName(cardType).frontResource, 0, 0, 0);
        }
    }

    @Override
    protected void setEvent() {
        cancelMembership.setOnClickListener(this);
        getFreeMemberShip.setOnClickListener(this);
        changePaymentMethod.setOnClickListener(this);
    }

    /**
     * On success, marks the status as changed and closes the screen; on failure, shows a "Failed"
     * alert and stays open.
     */
    private void cancelMemberShip() {
        MembershipService.getInstance().cancelMembership(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object o) {
                membershipStatusChanged = true;
                ManagerMembershipActivity.this.finish();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object o) {
                super.onFailed(result, o);
                TrusperUtils.showAlertDialog("Failed", ManagerMembershipActivity.this.getContext());
            }
        });
    }

    /**
     * The billing history section is shown only for a non-empty list; an empty or non-list reply
     * leaves the layout's default visibility. Every re-render builds a new adapter and layout
     * manager.
     */
    private void getMemberTransactions() {
        MembershipService.getInstance().getMembershipTransactions(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object o) {
                if (o instanceof List) {
                    List data = (List) o;
                    if (data.size() > 0) {
                        billingAddressLayout.setVisibility(View.VISIBLE);
                        BillingHistoryAdapter adapter = new BillingHistoryAdapter(ManagerMembershipActivity.this.getContext(), data);
                        recyclerView.setLayoutManager(new LinearLayoutManager(ManagerMembershipActivity.this.getContext(), RecyclerView.VERTICAL, false));
                        recyclerView.setAdapter(adapter);
                    }
                }
            }
        });
    }

    /**
     * Buys the membership with the pay type mapped from paymentMethod and closes the screen on
     * success.
     */
    private void purchaseMuseMembership() {
        MembershipService.getInstance().purchaseMembership(getPayType(), new BasicHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object o) {
                membershipStatusChanged = true;
                ManagerMembershipActivity.this.finish();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object o) {
                String message;
                // Uses the server's more-info text when there is one, and otherwise a generic
                // message.
                if (result != null && !TextUtils.isEmpty((new MarketPlaceHttpResponseResult(result)).getMoreInfo())) {
                    message = (new MarketPlaceHttpResponseResult(result)).getMoreInfo();
                } else {
                    message = "Oops, something wrong.";
                }
                TrusperUtils.showAlertDialog(message, ManagerMembershipActivity.this.getContext());
            }
        });
    }

    /**
     * Both popups are built the first time they are needed and then reused, so their data is set
     * only from the model current at that moment.
     */
    private MembershipHelpPopupWindow membershipHelpPopupWindow;

    private MembershipCancelPopupWindow membershipCancelPopupWindow;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_membership:
                // a non-trial membership with auto renew off gets renewed instead of cancelled
                if (membershipModel.getStatus() != MembershipModel.MembershipStatus.FREE_TRAIL_MUSE.ordinal() && !membershipModel.isAutoRenew()) {
                    purchaseMuseMembership();
                } else {
                    // The confirm popup calls cancel() on this activity when the user confirms.
                    if (membershipCancelPopupWindow == null) {
                        membershipCancelPopupWindow = new MembershipCancelPopupWindow(getContext());
                        membershipCancelPopupWindow.setCancelMembershipListener(this);
                        membershipCancelPopupWindow.museCancel(membershipModel);
                    }
                    membershipCancelPopupWindow.showDialog(cancelMembership);
                }
                break;
            case R.id.get_free_membership:
                if (membershipHelpPopupWindow == null) {
                    membershipHelpPopupWindow = new MembershipHelpPopupWindow(getContext());
                    membershipHelpPopupWindow.setData(membershipModel);
                }
                membershipHelpPopupWindow.showDialog(getFreeMemberShip);
                break;
            // Opens the chooser with the current card and method, PayPal and save-card options
            // hidden and coins allowed; the choice returns under CHANGE_PAYMENT_REQUEST_CODE.
            case R.id.change_payment_method:
                Bundle bundle = new Bundle();
                bundle.putSerializable("payment", payment);
                bundle.putBoolean("hidePayPal", true);
                bundle.putBoolean("hideSaveCard", true);
                bundle.putString(Constants.INTENT_PAYMENT_METHOD, paymentMethod);
                bundle.putBoolean("coinsForMembership", true);
                IntentManager.CommonFragment.choosePaymentMethod(getContext(), CHANGE_PAYMENT_REQUEST_CODE, bundle);
                break;
        }
    }

    /**
     * Requests an Android Pay token for the membership fee. Only a non-empty token updates the
     * stored card, switches the display and saves the pay type; otherwise nothing is changed here.
     */
    private void androidPayMembership() {
        androidPayUtils.pay(AppConfigHelper.getMembershipFee(), (data, token) -> {
            if (!TextUtils.isEmpty(token)) {
                androidPayToken = token;
                StripeService.getInstance().updateCreditCard(androidPayToken, null);
                showOnePaymentMethod(androidPayView);
                savePaymentType();
            }
        });
    }

    /**
     * "COINS" maps to FULLY_GIFTCARD, and "STRIPE" and "ANDROID_PAY" both map to STRIPE; null or
     * any other value gives NONE.
     */
    private String getPayType() {
        String payType = MembershipModel.MembershipPayType.NONE.toString();
        if ("COINS".equals(paymentMethod)) {
            payType = MembershipModel.MembershipPayType.FULLY_GIFTCARD.toString();
        } else if ("STRIPE".equals(paymentMethod) || "ANDROID_PAY".equals(paymentMethod)) {
            payType = MembershipModel.MembershipPayType.STRIPE.toString();
        }
        return payType;
    }

    /**
     * Sends {"payType": <mapped type>} to the server. On success, marks the status as changed and
     * fetches it again, which re-renders the whole screen.
     */
    private void savePaymentType() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payType", getPayType());
        } catch (JSONException e) {
        }
        RequestBody requestBody = ApiServiceHelper.createJsonBody(jsonObject.toString());
        ApiFactory.getTeashopApi(MembershipApiService.class)
                .updateMembershipPayType(requestBody)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {

                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        membershipStatusChanged = true;
                        ManagerMembershipActivity.this.getMembershipStatus();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before the chooser check so that Android Pay results under ANDROID_PAY_REQUEST_CODE
        // reach the helper's callback.
        androidPayUtils.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == CHANGE_PAYMENT_REQUEST_CODE && data != null) {
            // Overwritten before the branches, so a value matching none of them keeps the display
            // as it was but still changes what getPayType returns later.
            paymentMethod = data.getStringExtra(Constants.INTENT_PAYMENT_METHOD);
            if ("ANDROID_PAY".equals(paymentMethod)) {
                androidPayMembership();
            } else if ("COINS".equals(paymentMethod)) {
                showOnePaymentMethod(coinsView);
                savePaymentType();
            } else if ("STRIPE".equals(paymentMethod)) {
                Card card = (Card) data.getSerializableExtra("card");
                // The chooser may return no card; the earlier card text then stays.
                if (card != null) {
                    setCardInfo(card);
                }
                savePaymentType();
                showOnePaymentMethod(creditCardView);
            }
        }
    }

    /**
     * Called by the cancel popup after the user confirms: logs the event, then sends the cancel
     * request.
     */
    @Override
    public void cancel() {
        GlobalAnalytics.getInstance().log("CANCEL_MUSE_MEMBERSHIP");
        cancelMemberShip();
    }

    /**
     * Returns RESULT_OK only after a successful change; otherwise the result is left as the
     * default.
     */
    @Override
    public void finish() {
        if (membershipStatusChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Used by the payment helper and by the response handlers built here.
     */
    @Override
    protected Activity getActivity() {
        return this;
    }

    /**
     * Used for dialogs, popups, progress indicators and resources in this activity.
     */
    @Override
    protected Context getContext() {
        return this;
    }
}
