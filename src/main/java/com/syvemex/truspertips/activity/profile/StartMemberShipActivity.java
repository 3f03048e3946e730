/*
 * Runs the membership sign-up screen in one of three modes held in type: a free trial, a restart
 * that is paid, or a free one-year promotion. initData picks the mode from the intent and the
 * MembershipModel extra. In the trial and restart modes it fetches the saved payment method and
 * fills the form with a masked card. Text watchers, focus and check listeners all feed
 * refreshButton, which enables the single action button. That button either joins the one-year
 * promotion or calls save(), which tokenizes a new card through Stripe or updates the billing
 * address of the saved card, then starts the trial or purchase; isCardChanged decides which of the
 * two paths save takes.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.login.SetGuestUserPasswordPopupActivity;
import com.syvemex.truspertips.activity.setting.SettingWebBrowoseActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.user.MembershipService;
import com.syvemex.truspertips.business.user.StripeService;
import com.syvemex.truspertips.listener.SpanClickable;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.PaymentMethod;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.creditcard.CardValidCallback;
import com.syvemex.truspertips.widget.creditcard.CreditCard;
import com.syvemex.truspertips.widget.creditcard.CustomCreditCard;
import com.syvemex.truspertips.widget.creditcard.fields.CreditCardText;
import com.syvemex.truspertips.widget.creditcard.fields.ExpDateText;
import com.syvemex.truspertips.widget.creditcard.fields.SecurityCodeText;
import com.syvemex.truspertips.widget.custom.SupportedCreditCardsView;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class StartMemberShipActivity extends BasicActivity implements
        OnClickListener
{

    private View titleBarParentView;

    private TitleBarViewHolder titleBar;

    private SupportedCreditCardsView supportedCreditCardsView;

    private CheckBox agreeBox;

    private CustomCreditCard creditCardForm;

    private CreditCardText creditCardText;

    private ExpDateText expDateText;

    private SecurityCodeText securityCodeText;

    private RadioButton creditCardCheckBox;

    private TextView startMyMuseFreeTrail;

    /**
     * Row views around the card option; a click on cardLayout selects the card radio button.
     */
    private View cardLayout, cardLayoutLabel;

    private View paymentMethodLayout;

    private View billingInfoLayout;

    private TextView agreeTxt;

    private TextView freeTxt, freeTitle;

    /**
     * statesBtn and countryBtn are EditTexts used as pickers: clicks open the wheel popup, and the
     * chosen item is written back into the field.
     */
    private EditText nameView, streetAddressView, cityView, statesBtn,
            countryBtn, zipCodeView;

    /**
     * Loaded from the R.array.us resource in setEvent and attached to statesBtn as its tag, which
     * showWheelListener reads.
     */
    private String[] states;

    /**
     * One popup serves both the state and the country pickers; each time it is shown it is
     * anchored to the field that opened it.
     */
    private WheelVerticalBottomPopupWindow wheelVerticalPopup;

    private View benefitsLayout;

    private TextView text1, text2, text3;

    private View promoCodeLayout, promoCodeApply, cancelPromoCode, appliedPromoCodeLayout;

    private RadioButton promoCodeCheckBox;

    private EditText promoCodeText;

    private TextView appliedPromoCodeView;

    /**
     * Read from the "MembershipData" intent extra in initData; initBenefitLayout reads its status
     * to pick the date the fee is charged.
     */
    private MembershipModel membershipModel;

    /**
     * Passed to every BasicUIHttpResponseHandler created in this activity.
     */
    private Handler mHandler = new Handler();

    /**
     * The country picker offers this single entry, which is also put into the country field as its
     * default.
     */
    private String[] countries = { "US" };
    
    /**
     * Card brand names handed to the supported-cards strip in initView.
     */
    private String[] paymentMethods = {"Visa", "MasterCard", "American Express", "Discover","JCB","Diners Club"};

    /**
     * Last payment method returned by getData; card holds its converted form that updatePayment
     * uses to fill the form.
     */
    private PaymentMethod payment;

    private Card card;

    /**
     * True means the card fields hold what the user typed and save() must tokenize them. False
     * means the masked saved card is shown, so save() only updates the billing address. It starts
     * true, so if there is no saved card the new-card path is taken.
     */
    private boolean isCardChanged = true;

    /**
     * Holds one of the three constants below; it decides the agreement wording, how the agree box
     * drives the button, and what the button does.
     */
    private String type;

    private final String FREE_30 = "free_30";

    private final String FREE_ONE_YEAR = "free_one_year";

    private final String RESTART_MUSE_MEMBERSHIP = "restart_muse_membership";

    /**
     * Set only after the server accepts a code in validatePromoCode and cleared by the cancel
     * button; when non-empty in one-year mode, the button joins through this code.
     */
    private String promoCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Logs the page-entry event before the layout is set.
        GlobalAnalytics.getInstance().log("ENTER_MEMBERSHIP_SIGN_UP_PAGE");
        setContentView(R.layout.activity_start_membership);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView()
    {
        titleBarParentView = findViewById(R.id.title_bar);
        titleBar = new TitleBarViewHolder(titleBarParentView);
        // The title text is fixed here rather than taken from a resource.
        titleBar.title.setText("Muse Sign up");
        agreeBox = (CheckBox) findViewById(R.id.agree);
        startMyMuseFreeTrail = (TextView) findViewById(R.id.start_my_muse_free_trail);
        cardLayout = findViewById(R.id.card_option);
        cardLayoutLabel = findViewById(R.id.add_credit_card_label);
        creditCardCheckBox = (RadioButton) findViewById(R.id.rb_card);
        supportedCreditCardsView = (SupportedCreditCardsView) findViewById(R.id.supported_cards_view);
        // The strip lists every brand in paymentMethods, in array order.
        supportedCreditCardsView.setData(Arrays.asList(paymentMethods));
        
        creditCardForm = (CustomCreditCard) findViewById(R.id.credit_card_form);
        // The three card inputs come from the form itself, so the listeners added in setEvent
        // attach to the same views the form validates.
        creditCardText = creditCardForm.getCreditCardText();
        expDateText = creditCardForm.getExpDateText();
        securityCodeText = creditCardForm.getSecurityCodeText();
        paymentMethodLayout = findViewById(R.id.payment_method_layout);
        billingInfoLayout = findViewById(R.id.billing_info_layout);
        freeTxt = (TextView) findViewById(R.id.free_txt);
        freeTitle = (TextView) findViewById(R.id.free_title);
        agreeTxt = (TextView) findViewById(R.id.agree_txt);
        nameView = (EditText) findViewById(R.id.name);
        streetAddressView = (EditText) findViewById(R.id.street_address);
        cityView = (EditText) findViewById(R.id.city);
        zipCodeView = (EditText) findViewById(R.id.zip_code);
        statesBtn = (EditText) findViewById(R.id.state_province);
        countryBtn = (EditText) findViewById(R.id.country);
        // Fills the country field up front, so refreshButton's non-empty check passes for it
        // without any user input.
        countryBtn.setText(countries[0]);
        wheelVerticalPopup = new WheelVerticalBottomPopupWindow(getContext());

        benefitsLayout = findViewById(R.id.benefits_layout);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);

        promoCodeApply = findViewById(R.id.promo_code_apply);
        promoCodeCheckBox = (RadioButton)findViewById(R.id.rb_promo_code);
        promoCodeLayout = findViewById(R.id.promo_code_layout);
        promoCodeText = (EditText)findViewById(R.id.promo_code_text);
        appliedPromoCodeLayout = findViewById(R.id.applied_promo_code_layout);
        cancelPromoCode = findViewById(R.id.cancel_promo_code);
        appliedPromoCodeView = (TextView)findViewById(R.id.applied_promo_code);
    }

    @Override
    protected void initData()
    {
    	// The %d placeholder takes the configured trial length; with 14 days the title reads
    	// "Start Your 14-day" and then "Free Trial" on the next line. Both branches below can
    	// replace it.
    	freeTitle.setText(String.format("Start Your %d-day\n Free Trial",AppConfigHelper.getMembershipFreeTrialDays()));
        membershipModel = (MembershipModel) getIntent().getSerializableExtra(
                "MembershipData");
        // The RESTART extra takes priority over the promotion flag. The restart mode keeps the
        // payment form but never makes the trial line (text2) visible.
        if (getIntent().getBooleanExtra("RESTART",
                false))
        {
            // type is set before initBenefitLayout because that method reads type to decide
            // whether to show the trial line.
            type = RESTART_MUSE_MEMBERSHIP;
            freeTitle.setText(getString(R.string.restart_your_membership));
            startMyMuseFreeTrail.setText(getString(R.string.restart_muse_member));
            initBenefitLayout();
            getData();
        }
        else
        {
            // Once the free promotion has started, the page goes straight to one-year mode:
            // getData is not called and no card is fetched.
            if (membershipModel != null && membershipModel.isFreePromotionStarted())
            {
                changeToFreeOneYear();
            }
            else
            {
                type = FREE_30;
                initBenefitLayout();
                getData();
                // Promo code entry is offered only in trial mode; changeToFreeOneYear hides it
                // again.
                promoCodeLayout.setVisibility(View.VISIBLE);
            }
        }
        
        // Called after type is settled, because the wording depends on it; changeToFreeOneYear
        // calls it too, so in that path it runs twice.
        updateAgreementView();
    }

    /**
     * Switches the page to the one-year free mode, which needs neither payment nor address. It
     * hides the benefits, payment, promo and billing sections and shows the congratulation text.
     * It is called from initData and again after a promo code is accepted.
     */
    private void changeToFreeOneYear()
    {
        type = FREE_ONE_YEAR;
        benefitsLayout.setVisibility(View.GONE);
        paymentMethodLayout.setVisibility(View.GONE);
        promoCodeLayout.setVisibility(View.GONE);
        billingInfoLayout.setVisibility(View.GONE);


        freeTxt.setVisibility(View.VISIBLE);
        freeTitle.setText("Congratulations!");

        startMyMuseFreeTrail.setText(getString(R.string.start_my_one_year_free_membership));

        // Colours every match of "FREE" in the eligibility text with the app's green and a
        // semi-bold content typeface.
        String string = getContext().getString(
                R.string.you_are_eligible_for_a_sweet);
        SpannableString sp = new SpannableString(string);
        Typeface typeface = TypefaceFactory.get(getContext(),
                TypefaceFactory.Type.CONTENT,
                TypefaceFactory.Thickness.SEMI_BOLD,
                TypefaceFactory.Style.NORMAL);
        sp = TrusperUtils.highlightText(sp, string, "FREE", getContext().getResources()
                .getColor(R.color.musely_green),typeface);

        freeTxt.setText(sp);

        // The agreement wording depends on type, which changed above, so it is rebuilt here.
        updateAgreementView();
    }

    /**
     * Builds the agreement text with "Terms & Conditions" as a clickable span. A click on it opens
     * SettingWebBrowoseActivity with a fixed url and title.
     */
    private void updateAgreementView(){
        SpanClickable clickListener = new SpanClickable(getContext(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartMemberShipActivity.this, SettingWebBrowoseActivity.class);
                intent.putExtra("url", "https://www.membership-terms.example/terms");
                intent.putExtra("title", "Terms & Conditions");
                StartMemberShipActivity.this.startActivity(intent);
            }
        });
        // Without LinkMovementMethod the TextView would not pass touches to the clickable span.
        agreeTxt.setMovementMethod(LinkMovementMethod
                .getInstance());
        // The free one-year mode and the paid modes use different string resources; both take the
        // link text as their format argument.
        if (FREE_ONE_YEAR.equals(type))
        {
            agreeTxt.setText(TrusperUtils.highlightText(null,
                                                        getString(R.string.membership_i_agree_free_one_year,"Terms & Conditions"),
                                                        "Terms & Conditions", clickListener));
        }
        else
        {
            agreeTxt.setText(TrusperUtils.highlightText(null,
                                                        getString(R.string.membership_i_agree_not_free,"Terms & Conditions"),
                                                        "Terms & Conditions", clickListener));
        }
    }

    @Override
    protected void setEvent()
    {
        startMyMuseFreeTrail.setOnClickListener(this);
        promoCodeApply.setOnClickListener(this);
        // Every text field on the page; the hide-keyboard helper gets all of them, so a touch
        // outside these fields dismisses the keyboard.
        EditText[] editTexts = { nameView, streetAddressView, cityView,
                zipCodeView, countryBtn, statesBtn, creditCardText,
                expDateText, securityCodeText, promoCodeText };
        setupHideKeyboardOnTouchListener(
                getActivity().findViewById(android.R.id.content), editTexts);

        // Each field except the promo code text re-runs refreshButton after each edit; the promo
        // field has its own watcher below that only toggles the Apply button.
        for (EditText et : editTexts)
        {
            if (et != promoCodeText)
            {
                et.addTextChangedListener(txtWatcher);
            }
        }

        // State and country open the wheel picker on click; their tags hold the choices that
        // showWheelListener reads.
        statesBtn.setOnClickListener(showWheelListener);
        countryBtn.setOnClickListener(showWheelListener);

        states = getResources().getStringArray(R.array.us);
        statesBtn.setTag(states);

        countryBtn.setTag(countries);

        // On Done, the current wheel item is copied into the field that opened the popup (when
        // that field is a TextView), then the popup closes.
        wheelVerticalPopup.setDoneListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (wheelVerticalPopup.getParentView() instanceof TextView)
                {
                    TextView mParentView = (TextView) wheelVerticalPopup
                            .getParentView();
                    mParentView.setText(wheelVerticalPopup.getCurrentItem());
                }
                wheelVerticalPopup.dismiss();

            }
        });

        agreeBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked)
            {
                // In one-year mode no card or address is needed, so the agree box alone enables
                // the button; in other modes the full check in refreshButton applies.
                if (FREE_ONE_YEAR.equals(type))
                {
                    if (isChecked)
                    {
                        startMyMuseFreeTrail.setEnabled(true);
                    }
                    else
                    {
                        startMyMuseFreeTrail.setEnabled(false);
                    }
                }
                else
                {
                    refreshButton();
                }
            }
        });

        // Re-checks the button whenever the form reports the card as valid.
        creditCardForm.setOnCardValidCallback(new CardValidCallback()
        {

            @Override
            public void cardValid(CreditCard card)
            {
                refreshButton();
            }
        });

        // Tapping any card field drops the masked saved card, so the user starts from empty number
        // and security-code fields.
        OnClickListener clearCardListener = new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                clearAllCardDummyInfo();
            }
        };

        // Re-checks the button when the number or expiry field loses focus.
        OnFocusChangeListener focusListener = new OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    refreshButton();
                }
            }
        };

        creditCardText.setOnClickListener(clearCardListener);
        expDateText.setOnClickListener(clearCardListener);
        securityCodeText.setOnClickListener(clearCardListener);

        creditCardText.setOnFocusChangeListener(focusListener);
        expDateText.setOnFocusChangeListener(focusListener);

        // Typing into any card field also clears the masked card. clearAllWatcher runs in addition
        // to txtWatcher, which was added to the same fields above.
        creditCardText.addTextChangedListener(clearAllWatcher);
        expDateText.addTextChangedListener(clearAllWatcher);
        securityCodeText.addTextChangedListener(clearAllWatcher);

        // The two radio buttons sit in separate layouts, so this shared listener keeps them
        // exclusive by hand. Checking one unchecks the other and shows or hides the billing
        // section. The unchecking call comes back here with isChecked false and does nothing.
        mCheckedChangeListener = new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    if (buttonView == creditCardCheckBox)
                    {
                        promoCodeCheckBox.setChecked(false);
                        billingInfoLayout.setVisibility(View.VISIBLE);
                    }
                    else if (buttonView == promoCodeCheckBox)
                    {
                        creditCardCheckBox.setChecked(false);
                        billingInfoLayout.setVisibility(View.GONE);
                    }
                    refreshButton();
                }
            }
        };
        creditCardCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
        promoCodeCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

        // Tapping anywhere in a row selects its radio button.
        cardLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                creditCardCheckBox.setChecked(true);
            }
        });

        promoCodeLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                promoCodeCheckBox.setChecked(true);
            }
        });

        // Moving focus into the promo field selects the promo option, which also hides billing
        // info through mCheckedChangeListener.
        promoCodeText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (b)
                {
                    promoCodeCheckBox.setChecked(true);
                }
            }
        });

        promoCodeText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Apply is enabled only while the field holds at least one character; onClick also
                // skips empty text.
                promoCodeApply.setEnabled(editable.length() > 0);
            }
        });

        promoCodeApply.setOnClickListener(this);
        cancelPromoCode.setOnClickListener(this);
    }

    // Drops the masked details of the saved card once the user starts editing the card fields
    private void clearAllCardDummyInfo()
    {
        // Acts only while the masked saved card is shown and the number still contains "*".
        // isCardChanged is set first because the setText calls below fire clearAllWatcher again,
        // and the flag makes that nested call do nothing. The expiry date is kept.
        if (!isCardChanged
                && creditCardText.getText().toString().contains("*"))
        {
            isCardChanged = true;
            creditCardText.setText("");
            securityCodeText.setText("");
        }
    }
    /**
     * Assigned in setEvent and shared by both radio buttons, so a single callback sees every
     * change of selection.
     */
    private OnCheckedChangeListener mCheckedChangeListener;

    private TextWatcher txtWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Keeps the button state in step with each edit of the billing and card fields.
            refreshButton();
        }
    };

    private TextWatcher clearAllWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Clearing runs before refreshButton, so the refresh sees isCardChanged as true and
            // checks the typed card rather than the masked one.
            clearAllCardDummyInfo();
            refreshButton();
        }
    };

    /**
     * Sends the code to the server while a progress indicator is shown. On success it keeps the
     * code, clears the input and switches to one-year mode. It then shows the promo section again,
     * which changeToFreeOneYear had just hidden, so the applied code and its cancel button stay
     * visible.
     */
    private void validatePromoCode(final String code) {
        TrusperUtils.showEmptyProgress(getContext());
        MembershipService.getInstance().validatePromoCode(code, new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                promoCodeCheckBox.setChecked(true);
                promoCode = code;
                promoCodeText.setText("");
                appliedPromoCodeLayout.setVisibility(View.VISIBLE);
                changeToFreeOneYear();
                promoCodeLayout.setVisibility(View.VISIBLE);
                refreshButton();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                // Falls back to a fixed message unless the server response carries a non-empty
                // moreInfo text.
                String error = "Invalid Promo Code";
                if (result != null)
                {
                    MarketPlaceHttpResponseResult mResult = new MarketPlaceHttpResponseResult(
                            result);
                    if (!TextUtils.isEmpty(mResult.getMoreInfo()))
                    {
                        error = mResult.getMoreInfo();
                    }
                }
                TrusperUtils.showAlertDialog(error, getContext());
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Dismisses the progress indicator shown at the start of validatePromoCode.
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Joins the membership with an already accepted code. On success it may prompt a guest user to
     * set a password, returns RESULT_OK and closes the page.
     */
    private void joinMembershipByPromoCode(String code) {
        TrusperUtils.showEmptyProgress(getContext());
        MembershipService.getInstance().joinMembershipByPromoCode(code, new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // The password popup is started before finish(), so it opens on top of whatever
                // screen comes back into view.
                showSetGuestUserPasswordPopupAfterBecomeMuse();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                String error = "Oops, something wrong.";
                if (result != null) {
                    MarketPlaceHttpResponseResult mResult = new MarketPlaceHttpResponseResult(
                            result);
                    if (!TextUtils.isEmpty(mResult.getMoreInfo())) {
                        error = mResult.getMoreInfo();
                    }
                }
                TrusperUtils.showAlertDialog(error, getContext());
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Starts the free trial with a null argument. On success it prompts guest users for a
     * password, logs the trial event, returns RESULT_OK and closes; on failure it shows the
     * server's moreInfo or a default message.
     */
    private void freeTrial()
    {
        MembershipService.getInstance().freeTrailMembership(null,
                new BasicUIHttpResponseHandler(getActivity(), mHandler)
                {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data)
                    {
                        showSetGuestUserPasswordPopupAfterBecomeMuse();
                        GlobalAnalytics
                                .getInstance()
                                .log("BECOME_MUSE_FREE_TRIAL");
                        setResult(RESULT_OK);
                        finish();

                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data)
                    {
                        String error = "Oops, something wrong.";
                        if (result != null)
                        {
                            MarketPlaceHttpResponseResult mResult = new MarketPlaceHttpResponseResult(
                                    result);
                            if (!TextUtils.isEmpty(mResult.getMoreInfo()))
                            {
                                error = mResult.getMoreInfo();
                            }
                        }
                        TrusperUtils.showAlertDialog(error, getContext());
                    }
                });
    }

    /**
     * Buys the membership with a null argument. Unlike the free paths, success only returns
     * RESULT_OK and closes, without the guest password prompt.
     */
    private void purchaseMuseMembership(){
        MembershipService.getInstance().purchaseMembership(null,
                new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data)
                    {
                        setResult(RESULT_OK);
                        finish();

                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data)
                    {
                        String error = "Oops, something wrong.";
                        if (result != null)
                        {
                            MarketPlaceHttpResponseResult mResult = new MarketPlaceHttpResponseResult(
                                    result);
                            if (!TextUtils.isEmpty(mResult.getMoreInfo()))
                            {
                                error = mResult.getMoreInfo();
                            }
                        }
                        TrusperUtils.showAlertDialog(error, getContext());
                    }
                });
    }

    /**
     * Claims the free one-year promotion with no code, showing progress until the request
     * finishes.
     */
    private void getOneYearMembership() {
        TrusperUtils.showEmptyProgress(getContext());
        MembershipService.getInstance().freePromotionMembership(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data)
            {
                showSetGuestUserPasswordPopupAfterBecomeMuse();
                setResult(RESULT_OK);
                finish();

            }

            @Override
            public void onFailed(HttpResponseResult result, Object data)
            {
                String error = "Oops, something wrong.";
                if (result != null)
                {
                    MarketPlaceHttpResponseResult mResult = new MarketPlaceHttpResponseResult(
                            result);
                    if (!TextUtils.isEmpty(mResult.getMoreInfo()))
                    {
                        error = mResult.getMoreInfo();
                    }
                }
                TrusperUtils.showAlertDialog(error, getContext());
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data)
            {
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.promo_code_apply:
            {
                // An empty field is ignored, so no request is sent for it.
                if (!TextUtils.isEmpty(promoCodeText.getText()))
                {
                    validatePromoCode(promoCodeText.getText().toString());
                }
                break;
            }
            case R.id.cancel_promo_code:
            {
                // Only the code is dropped; type stays in one-year mode, so the next button press
                // takes the getOneYearMembership path.
                promoCode = null;
                promoCodeText.setText("");
                appliedPromoCodeLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.start_my_muse_free_trail:
            {
                if (FREE_ONE_YEAR.equals(type))
                {
                    // A code accepted by validatePromoCode takes priority; without one, the free
                    // promotion is requested instead.
                    if (!TextUtils.isEmpty(promoCode))
                    {
                        joinMembershipByPromoCode(promoCode);
                    }
                    else
                    {
                        getOneYearMembership();
                    }
                }
                else
                {
                    // The trial and restart modes both go through save(), which picks trial or
                    // purchase by type.
                    save();
                }
                break;
            }
        }
    }

    private void getData()
    {
        // Fetches the saved payment method. Only a PaymentMethod result is used; any other data
        // type leaves the form unchanged. onFinish is empty because no progress indicator was
        // shown for this call.
        StripeService.getInstance().getRetrieve(
                new BasicUIHttpResponseHandler(getActivity(), mHandler)
                {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data)
                    {
                        if (data instanceof PaymentMethod)
                        {
                            payment = (PaymentMethod) data;
                            updatePayment();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data)
                    {

                    }
                });
    }

    /**
     * Fills the form from the saved payment method. When a last-4 value exists, it shows a masked
     * number, the expiry date and a masked security code. It also fills the billing fields when
     * name, first address line and zip are all present, then re-checks the button.
     */
    private void updatePayment()
    {
        if (payment != null)
        {
            card = payment.convertToCard();
            if (!TextUtils.isEmpty(card.getLast4()))
            {
                // For example, last4 "4242" shows as "**** **** **** 4242".
                creditCardForm.setCardNumber("**** **** **** "
                        + card.getLast4(), false);
                // Marked valid by hand, because the masked number is not a real card number and
                // would fail the form's own check.
                creditCardText.setValid(true);
                // The month is zero-padded and the year cut to two digits, so month 3 and year
                // 2027 become "03/27".
                creditCardForm.setExpDate(
                        (card.getExpMonth() < 10 ? ("0" + card.getExpMonth())
                                : String.valueOf(card.getExpMonth()))
                                        + "/" + card.getExpYear() % 100,
                        false);

                // The brand name sets the form's card type and the expected security-code format.
                CardType currentCardType = CardType
                        .getCardTypeByName(card.getBrand());

                creditCardForm.onCardTypeChange(currentCardType);
                securityCodeText.setType(currentCardType);
                securityCodeText.setTextWithoutChange("***");
                // Set false only after the fields are filled, so watchers fired by the setters
                // above still see true and clearAllCardDummyInfo leaves the masked values in
                // place.
                isCardChanged = false;
            }

            // Only these three fields decide whether billing is filled; city, state and country
            // are copied even if they are empty.
            if (!TextUtils.isEmpty(card.getName())
                    && !TextUtils.isEmpty(card.getAddressLine1())
                    && !TextUtils.isEmpty(card.getAddressZip()))
            {
                nameView.setText(card.getName());
                streetAddressView.setText(card.getAddressLine1());
                cityView.setText(card.getAddressCity());
                statesBtn.setText(card.getAddressState());
                zipCodeView.setText(card.getAddressZip());
                countryBtn.setText(card.getAddressCountry());
            }

            refreshButton();
        }
    }

    private void refreshButton()
    {
        // The card counts as valid when the masked saved card is in use, or when the typed card
        // passes the form's own check.
        boolean isCreditCardValid = (isCardChanged && creditCardForm
                .isCreditCardValid()) || (!isCardChanged);
        TextView[] texts = { nameView, streetAddressView, cityView,
                statesBtn, countryBtn, zipCodeView };
        boolean flag = true;
        // All six address fields must be non-blank after trimming; one blank field, such as zip,
        // keeps the button disabled.
        for (TextView et : texts)
        {
            if (TextUtils.isEmpty(et.getText().toString().trim()))
            {
                flag = false;
                break;
            }
        }
        // Needs the agree box checked and the card radio checked, together with either a valid
        // card and full address or a non-empty promoCode; selecting the promo radio unchecks the
        // card radio, so that choice alone fails this test.
        if (agreeBox.isChecked() && ((creditCardCheckBox.isChecked() && isCreditCardValid && flag)
                || (creditCardCheckBox.isChecked() && !TextUtils.isEmpty(promoCode))))
        {
            startMyMuseFreeTrail.setEnabled(true);
        }
        else
        {
            startMyMuseFreeTrail.setEnabled(false);
        }
    }

    /**
     * Collects the billing fields into an Address, then takes one of two paths. With a typed card,
     * it builds a Stripe card, checks it locally and turns it into a token. With the saved card,
     * it posts the billing address only. Both paths end by starting the trial in FREE_30 mode, or
     * otherwise buying the membership.
     */
    private void save()
    {
        final Address address = new Address();
        address.setConsignee(nameView.getText().toString());
        address.setStreet(streetAddressView.getText().toString());
        address.setCity(cityView.getText().toString());
        address.setState(statesBtn.getText().toString());
        address.setZipcode(zipCodeView.getText().toString());
        address.setCountry(countryBtn.getText().toString());

        // Each branch below dismisses this progress indicator itself, when the call finishes or
        // fails.
        TrusperUtils.showEmptyProgress(getActivity());
        if (isCardChanged)
        {
            final CreditCard creditCard = creditCardForm.getCreditCard();

            // The Stripe card combines the form's number, expiry and security code with the
            // billing address taken from the Address built above.
            com.stripe.android.model.Card.Builder cardBuider = new com.stripe.android.model.Card.Builder(
                    creditCard.getCardNumber(),
                    creditCard.getExpMonth(),
                    creditCard.getExpYear(),
                    creditCard.getSecurityCode());

            cardBuider.addressCity(address.getCity())
                    .addressCountry(address.getCountry())
                    .addressLine1(address.getStreet())
                    .addressLine2(address.getStreet2())
                    .addressState(address.getState())
                    .addressZip(address.getZipcode())
                    .name(address.getFullName());

            com.stripe.android.model.Card card = cardBuider.build();

            // validateCard runs locally, so a bad card is reported without a network request.
            if (!card.validateCard())
            {
                TrusperUtils.dismissProgress();
                TrusperUtils.showAlertDialog("Invalid Credit Card",
                        getContext());
            }
            else
            {
                // The publishable key comes from the build environment manager, so the token is
                // created for the environment configured in this build.
                Stripe stripe = new Stripe(getContext(), BuildEnvironmentManager.getInstance().getStripeKey());
                stripe.createToken(card, new TokenCallback()
                {
                    @Override
                    public void onSuccess(Token token)
                    {
                        TrusperUtils.dismissProgress();
                        if (token != null)
                        {
                            // The token id goes to the server with a null handler, so its result
                            // is not waited for before the membership call below.
                            StripeService.getInstance().updateCreditCard(
                                    token.getId(), null);
                            // Only the trial mode calls freeTrial; the restart mode falls through
                            // to a purchase.
                            if (FREE_30.equals(type))
                            {
                                freeTrial();
                            }
                            else
                            {
                                purchaseMuseMembership();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception error)
                    {
                        TrusperUtils.dismissProgress();
                        // A token error is shown as a long toast with the exception's localized
                        // message.
                        Toast.makeText(getContext(),
                                error.getLocalizedMessage(), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
        }
        else
        {
            // The saved card keeps its token, so only the billing address is sent, as URL
            // parameters with "common" set to "0".
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", address.getFullName());
            map.put("city", address.getCity());
            map.put("common", "0");
            map.put("country", address.getCountry());
            map.put("zipcode", address.getZipcode());
            map.put("street", address.getStreet());
            map.put("state", address.getState());

            String params = TrusperUtils.generateUrlParamFromMap(map, null);
            StripeService.getInstance().updateBillingAddress(params,
                    new BasicUIHttpResponseHandler(getActivity(), mHandler)
                    {
                        @Override
                        public void onSucceed(HttpResponseResult result,
                                Object data)
                        {
                            if (FREE_30.equals(type))
                            {
                                freeTrial();
                            }
                            else
                            {
                                purchaseMuseMembership();
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseResult result)
                        {
                            TrusperUtils.showAlertDialog("Billing address failed", getContext());
                        }

                        @Override
                        public void onFinish(HttpResponseResult result, Object data)
                        {
                            TrusperUtils.dismissProgress();
                        }
                    });
        }
    }

    /**
     * Shows the fee summary. For example, a configured fee of 99 gives "$99 annual membership
     * fee". The "Free N-day trial" line appears only in trial mode. The last line names the charge
     * date in MM/dd/yyyy form.
     */
    private void initBenefitLayout()
    {
        benefitsLayout.setVisibility(View.VISIBLE);

        long fee = AppConfigHelper.getMembershipFee();
        text1.setText("$" + fee + " annual membership fee");
        if(FREE_30.equals(type))
        {
        	text2.setVisibility(View.VISIBLE);
        	long freeTrailDays = AppConfigHelper.getMembershipFreeTrialDays();
        	text2.setText("Free "+freeTrailDays+"-day trial");
        }
        Date date;
        // A returning normal user is charged today. Everyone else, including restart mode with
        // another status, is charged after the trial length; with 14 trial days that is two weeks
        // from today.
        if (membershipModel
                .getStatus() == MembershipModel.MembershipStatus.RETURNING_NORMAL_USER
                .ordinal())
        {
            date = new Date(System.currentTimeMillis());
        }
        else
        {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, (int) AppConfigHelper.getMembershipFreeTrialDays());
            date = cal.getTime();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        text3.setText("The $" + fee + " fee will be charged on "
                + sdf.format(date));
    }

    /**
     * Only guest users get the password popup, opened with type "muse" so it knows which flow
     * triggered it.
     */
    private void showSetGuestUserPasswordPopupAfterBecomeMuse()
    {
        if (MuselyHelper.isGuestUser(getContext()))
        {
            startActivity(new Intent(getActivity(),
                                     SetGuestUserPasswordPopupActivity.class)
                                  .putExtra("type", "muse"));
        }
    }

    /**
     * Opens the wheel picker for a field whose tag holds its choices. The tag must be an array,
     * and both tagged fields hold String arrays. The current field text is pre-selected in the
     * wheel after it is shown.
     */
    private OnClickListener showWheelListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null && v.getTag().getClass().isArray())
            {
                // The soft keyboard is hidden first so it does not cover the bottom popup.
                hideSoftKeyboard();
                String[] statesTag = (String[]) v.getTag();
                ArrayWheelAdapter<String> mBrandAdapter = new ArrayWheelAdapter<String>(
                        getActivity(), statesTag);
                wheelVerticalPopup.setAdapter(mBrandAdapter);
                wheelVerticalPopup.showDialog(v);
                wheelVerticalPopup.setCurrentItem(((TextView) v).getText()
                        .toString());
            }
        }
    };

    /**
     * Returns this activity for the base class helpers and for the response handlers built above.
     */
    @Override
    protected Activity getActivity()
    {
        return this;
    }

    /**
     * The activity itself serves as the Context for dialogs, toasts, strings and the Stripe
     * client.
     */
    @Override
    protected Context getContext()
    {
        return this;
    }
}
