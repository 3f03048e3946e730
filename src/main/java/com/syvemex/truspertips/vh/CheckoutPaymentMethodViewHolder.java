/*
 * Collects the card details for checkout payment and tells the page, as the user types, whether
 * all four card fields are filled. On save() it validates the card and asks Stripe for a token.
 * initView() binds the form and hooks every card field and the gift card box to
 * refreshSaveButton(), which feeds Listener.inputChanged. Callers must set the shipping address
 * before save(), because it becomes the billing address, and setData() decides whether the gift
 * card option shows. A successful token folds the form to a last-four summary and goes to
 * Listener.whenReady, and tapping edit reopens the form and calls whenEdit.
 */
package com.syvemex.truspertips.vh;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The payment step of the Rx checkout: a card form (billed to the shipping address), and the
 * option to apply the user's gift card balance. save() turns the card into a payment token with the
 * card processor and hands it to the Listener; nothing is charged here.
 */
public class CheckoutPaymentMethodViewHolder extends CustomBaseViewHolder {

    /**
     * Payment type passed to whenReady and returned by getPaymentType for every token this holder
     * makes.
     */
    public static final String PAY_TYPE_STRIPE = "STRIPE";

    /**
     * Callbacks to the page. inputChanged comes after each keystroke or gift card toggle, with
     * whether all card fields are non-blank. whenReady comes with the type and token after
     * tokenising. whenEdit comes when the user reopens the form.
     */
    public interface Listener {
        void inputChanged(boolean valid);

        void whenReady(String paymentType, String token);

        void whenEdit();
    }

    public Activity mActivity;
    public Fragment mFragment;

    public TextView labelView;
    public TextView editView;
    public TextView summaryView;
    public View editLayout;
    public EditText cardNumberView;
    public EditText expMonthView;
    public EditText expYearView;
    public EditText cvcView;
    public CheckBox giftCardView;

    /**
     * Title text as laid out, kept so setSeq always formats from the unnumbered label.
     */
    protected String label;
    protected Listener listener;
    protected Address shippingAddress;
    protected CartObject cartObject;
    /**
     * Local record of the last card that passed validation, built in save() before the token
     * request, so it is set even when tokenising later fails.
     */
    protected Card card;
    /**
     * Token id from the last successful save. A non-empty token is what makes fold() show the edit
     * link and the summary.
     */
    protected String token;
    /**
     * The four required card fields, held in one list so the watcher hookup and isInputReady check
     * the same set.
     */
    protected List<EditText> watchedViews;

    public CheckoutPaymentMethodViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        // Puts the payment layout into rootView through fillIfEmpty, so the lookups below can find
        // its views.
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_checkout_payment_method);
        labelView = (TextView) findViewById(R.id.label);
        // Read before setSeq can change the text, so the saved label never carries a number.
        label = labelView.getText().toString();
        editView = (TextView) findViewById(R.id.edit);
        summaryView = (TextView) findViewById(R.id.summary);
        editLayout = findViewById(R.id.edit_layout);
        cardNumberView = (EditText) findViewById(R.id.card_number);
        expMonthView = (EditText) findViewById(R.id.exp_month);
        expYearView = (EditText) findViewById(R.id.exp_year);
        cvcView = (EditText) findViewById(R.id.cvc);
        giftCardView = (CheckBox) findViewById(R.id.gift_card);
        watchedViews = Arrays.asList(cardNumberView, expMonthView, expYearView, cvcView);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSaveButton();
            }
        };
        for (EditText editText : watchedViews) {
            editText.addTextChangedListener(watcher);
        }
        // Toggling the gift card also refreshes the page's state, although isInputReady looks only
        // at the card fields.
        giftCardView.setOnCheckedChangeListener((buttonView, isChecked) -> refreshSaveButton());
        // Reopening the form only shows the fields again; the token stays until clearToken() or a
        // new save replaces it.
        editView.setOnClickListener(v -> {
            showEditLayout(true);
            if (listener != null) {
                listener.whenEdit();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSeq(String seq) {
        // The text is built from the label saved in initView, so a second call with another seq
        // replaces the number instead of stacking it, e.g. "3." on "Payment" gives "3. Payment".
        // The call is skipped when the saved label is empty or already contains seq.
        if (!TextUtils.isEmpty(label) && !label.contains(seq)) {
            labelView.setText(String.format("%s %s", seq, label));
        }
    }

    /**
     * A folded section shows only its title (and summary); an unfolded one its content.
     */
    public void fold(boolean fold) {
        // Only folding acts here, and fold(false) changes nothing. With no token only the title
        // remains; with one the edit link and the card summary show.
        if (fold) {
            editLayout.setVisibility(View.GONE);
            editView.setVisibility(TextUtils.isEmpty(token) ? View.GONE : View.VISIBLE);
            summaryView.setVisibility(TextUtils.isEmpty(token) ? View.GONE : View.VISIBLE);
        }
    }

    public void showEditLayout(boolean show) {
        // The form and the summary never show together: showing the form hides the edit link and
        // the summary, and hiding it shows them.
        editLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        editView.setVisibility(show ? View.GONE : View.VISIBLE);
        summaryView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void setShippingAddress(Address address) {
        this.shippingAddress = address;
    }

    public void setData(CartObject cartObject) {
        this.cartObject = cartObject;
        // The option shows only with a positive balance. Otherwise it is unchecked as well as
        // hidden, so getUsedGiftCardFee returns 0 for a cart without balance.
        if (cartObject != null && cartObject.getTrusperGiftCardBalance() > 0) {
            giftCardView.setText(getContext().getString(R.string.vhd_use_gift_card_balance,
                    TrusperUtils.formatPrice(cartObject.getTrusperGiftCardBalance())));
            giftCardView.setVisibility(View.VISIBLE);
        } else {
            giftCardView.setChecked(false);
            giftCardView.setVisibility(View.GONE);
        }
    }

    public boolean isInputReady() {
        // A field holding only spaces counts as empty. Format checks are left to save().
        for (EditText editText : watchedViews) {
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                return false;
            }
        }
        return true;
    }

    public void refreshSaveButton() {
        if (listener != null) {
            listener.inputChanged(isInputReady());
        }
    }

    /**
     * The gift card balance applied to this order, or 0 when the user does not use it.
     */
    public double getUsedGiftCardFee() {
        if (cartObject == null || !giftCardView.isChecked()) {
            return 0;
        }
        // Caps the applied amount at the order price: a balance of 30.00 on a 25.00 order applies
        // 25.00, while a balance of 10.00 applies 10.00.
        return Math.min(cartObject.getTrusperGiftCardBalance(), cartObject.getOrderPrice());
    }

    /**
     * Turns the card into a payment token; on success the listener gets it with the STRIPE type.
     */
    public void save(JSONObject cartParams) {
        // Checks run in order: all fields filled, month and year numeric, then the Stripe card's
        // own validation. Each failure shows an alert and returns before any token request.
        if (!isInputReady()) {
            TrusperUtils.showAlertDialog("Please fill in your card details", getContext());
            return;
        }
        int expMonth;
        int expYear;
        try {
            expMonth = Integer.parseInt(expMonthView.getText().toString().trim());
            expYear = Integer.parseInt(expYearView.getText().toString().trim());
        } catch (NumberFormatException e) {
            TrusperUtils.showAlertDialog("Invalid Credit Card", getContext());
            return;
        }
        // Spaces are stripped so a number typed in groups reaches Stripe as one run of digits. The
        // CVC is only trimmed.
        String number = cardNumberView.getText().toString().replace(" ", "");
        com.stripe.android.model.Card.Builder builder = new com.stripe.android.model.Card.Builder(
                number, expMonth, expYear, cvcView.getText().toString().trim());
        // Billing details are added only when a shipping address was set; without one the card
        // goes without address or name.
        Address billing = getBillingAddress();
        if (billing != null) {
            builder.addressCity(billing.getCity())
                    .addressCountry(billing.getCountry())
                    .addressLine1(billing.getStreet())
                    .addressLine2(billing.getStreet2())
                    .addressState(billing.getState())
                    .addressZip(billing.getZipcode())
                    .name(billing.getFullName());
        }
        com.stripe.android.model.Card stripeCard = builder.build();
        if (!stripeCard.validateCard()) {
            TrusperUtils.showAlertDialog("Invalid Credit Card", getContext());
            return;
        }
        // The local Card keeps only the last four digits, the expiry and the billing fields, never
        // the full number or the CVC.
        card = toCard(number, expMonth, expYear, billing);
        // The progress indicator stays up until one of the two callbacks dismisses it.
        TrusperUtils.showEmptyProgress(getContext());
        // The publishable key comes from the build environment. The result arrives later in a
        // callback, so the form keeps its current state until then.
        new Stripe(getContext(), BuildEnvironmentManager.getInstance().getStripeKey()).createToken(stripeCard, new TokenCallback() {
            @Override
            public void onSuccess(Token result) {
                TrusperUtils.dismissProgress();
                // A null result only dismisses the progress: no token is stored, the form stays
                // open and the listener is not told.
                if (result == null) {
                    return;
                }
                token = result.getId();
                // The summary uses the last four digits saved by toCard just before the request.
                summaryView.setText(getContext().getString(R.string.vhd_card_ending, card.getLast4()));
                showEditLayout(false);
                if (listener != null) {
                    listener.whenReady(PAY_TYPE_STRIPE, token);
                }
            }

            @Override
            public void onError(Exception error) {
                TrusperUtils.dismissProgress();
                LogUtils.e("CheckoutPaymentMethodViewHolder", "card token failed: " + error);
                // Shows the processor's own message when there is an error object, and the generic
                // text otherwise.
                TrusperUtils.showAlertDialog(error != null ? error.getMessage() : "Invalid Credit Card", getContext());
            }
        });
    }

    /**
     * Builds the app's Card model from JSON. last4 is the final four characters, or the whole
     * number when it has four or fewer. expMonthAndYear pads the month, e.g. 3 and 27 give
     * "03/27".
     */
    protected Card toCard(String number, int expMonth, int expYear, Address billing) {
        JSONObject json = new JSONObject();
        try {
            json.put("last4", number.length() > 4 ? number.substring(number.length() - 4) : number);
            json.put("expMonth", expMonth);
            json.put("expYear", expYear);
            json.put("expMonthAndYear", String.format("%02d/%d", expMonth, expYear));
            if (billing != null) {
                json.put("name", billing.getFullName());
                json.put("addressLine1", billing.getStreet());
                json.put("addressCity", billing.getCity());
                json.put("addressState", billing.getState());
                json.put("addressZip", billing.getZipcode());
                json.put("addressCountry", billing.getCountry());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Card(json);
    }

    /**
     * Forgets the payment token, so the card has to be entered and tokenised again.
     */
    public void clearToken() {
        // With the token gone, a later fold() hides the edit link and the summary again.
        token = null;
        showEditLayout(true);
    }

    /**
     * Google Pay is not offered by this form, so it never goes through Braintree.
     */
    public boolean useBraintreeForGooglePay() {
        return false;
    }

    /**
     * The billing address is always the one given to setShippingAddress, and null before that
     * call.
     */
    public Address getBillingAddress() {
        return shippingAddress;
    }

    public String getPaymentType() {
        return PAY_TYPE_STRIPE;
    }

    public Card getCard() {
        return card;
    }
}
