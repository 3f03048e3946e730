/*
 * Shows a payment card either as a compact summary of a saved card or as an entry form, together
 * with a billing-address section. bindData picks the mode. A non-null Card hides the add layout
 * and shows a summary with icon, last four digits and expiry; if last4 is present, it also fills
 * the form with a masked number and a masked security code. Null shows the add layout and the
 * form. Edits, focus loss and the form's valid-card callback all report to one
 * OnCardChangeListener, and clicking or typing in a field clears masked placeholder text so the
 * real value can be entered.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Card;
import com.syvemex.truspertips.vh.BillingAddressViewHolder;
import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.creditcard.CustomCreditCard;
import com.syvemex.truspertips.widget.creditcard.fields.CreditCardText;
import com.syvemex.truspertips.widget.creditcard.fields.ExpDateText;
import com.syvemex.truspertips.widget.creditcard.fields.SecurityCodeText;

import java.util.List;

public class CustomCreditCardLayout extends BasicDataView<Card> {
    public CustomCreditCard creditCardView;
    public BillingAddressViewHolder billingVH;
    private TextView label;
    private SupportedCreditCardsView supportedCardsView;
    private LinearLayout editLayout;
    private LinearLayout addLayout;
    private TextView editCardView;
    private TextView cardEndingView;
    private TextView cardExpiresView;

    private ImageView cardIconView;

    public CreditCardText creditCardText;
    public ExpDateText expDateText;
    public SecurityCodeText securityCodeText;

    public LinearLayout cardContainerLayout;


    private OnCardChangeListener onCardChangeListener;

    public void setOnCardChangeListener(OnCardChangeListener onCardChangeListener) {
        this.onCardChangeListener = onCardChangeListener;
    }

    public CustomCreditCardLayout(Context context) {
        this(context, null);
    }

    public CustomCreditCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateAndAttached(R.layout.layout_custom_credit_card_input, 1);
    }

    @Override
    protected void initView() {
        allowNull = true;
        addLayout = findViewById(R.id.add_layout);
        label = findViewById(R.id.label);
        supportedCardsView = findViewById(R.id.supported_cards_view);

        editLayout = findViewById(R.id.edit_layout);
        cardIconView = findViewById(R.id.card_icon);
        cardEndingView = findViewById(R.id.card_ending_view);
        cardExpiresView = findViewById(R.id.card_expires_view);
        editCardView = findViewById(R.id.edit_card);
        cardContainerLayout = findViewById(R.id.card_container_layout);

        creditCardView = findViewById(R.id.credit_card_form);
        creditCardText = creditCardView.getCreditCardText();
        expDateText = creditCardView.getExpDateText();
        securityCodeText = creditCardView.getSecurityCodeText();

        // Each click on the edit link toggles the form container between shown and hidden.
        editCardView.setOnClickListener(view -> {
            cardContainerLayout.setVisibility(cardContainerLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        });

        // When the form reports a card with a known type, the summary is rebuilt from the typed
        // number's last four digits; for example "4111111111111111" gives "1111". The listener is
        // notified even when the card or its type is null.
        creditCardView.setOnCardValidCallback(card -> {
            if(card != null && card.getCardType() != null){
                updateCardSummaryView(card.getCardType().frontResource, card.getCardNumber().substring(card.getCardNumber().length() - 4),
                        card.getExpMonthInt(), card.getExpYearInt());
            }
            notifyCardChanged();
        });

        // Losing focus in any of the three fields notifies the listener; gaining focus does
        // nothing.
        View.OnFocusChangeListener focusChangeListener = (view, b) -> {
            if(!b){
                notifyCardChanged();
            }
        };

        creditCardText.setOnFocusChangeListener(focusChangeListener);
        expDateText.setOnFocusChangeListener(focusChangeListener);
        securityCodeText.setOnFocusChangeListener(focusChangeListener);

        // Tapping the number or security code field removes masked placeholder text before typing
        // starts.
        View.OnClickListener onClickListener = view -> {
            clearDummyCardInfo();
        };

        creditCardText.setOnClickListener(onClickListener);
        expDateText.setOnClickListener(onClickListener);

        securityCodeText.setOnClickListener(onClickListener);

        // Each edit first drops the masked placeholders, then notifies. The setText("") inside
        // clearDummyCardInfo re-enters this watcher once; that pass finds no '*' and only
        // notifies, so one edit of a masked field can notify twice.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearDummyCardInfo();
                notifyCardChanged();
            }
        };
        creditCardText.addTextChangedListener(textWatcher);
        expDateText.addTextChangedListener(textWatcher);
        securityCodeText.addTextChangedListener(textWatcher);


        billingVH = new BillingAddressViewHolder(findViewById(R.id.braintree_billing_address));
        setRootViewClickable(false);
    }

    protected void notifyCardChanged(){
        if(onCardChangeListener != null){
            onCardChangeListener.onCardChanged();
        }
    }

    /**
     * A '*' marks the masked values set by bindData, such as "**** **** **** 4242" or "***". Such
     * text is cleared whole rather than edited, and the expiry field is left alone.
     */
    private void clearDummyCardInfo(){
        if(creditCardText.getText().toString().contains("*")){
            creditCardText.setText("");
        }
        if(securityCodeText.getText().toString().contains("*")){
            securityCodeText.setText("");
        }
    }

    @Override
    protected void bindData(Card data) {
        if(data != null){
            addLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            // The summary is filled from the saved card's brand, last four digits and expiry
            // whether or not the form below gets prefilled.
            updateCardSummaryView(CardType.getCardTypeByName(data.getBrand()).frontResource, data.getLast4(), data.getExpMonth(), data.getExpYear());
            // The form is prefilled only when last4 is present; without it, the form keeps
            // whatever it held.
            if(!TextUtils.isEmpty(data.getLast4())){
                creditCardView.setCardNumber("**** **** **** " + data.getLast4(), false);
                creditCardText.setValid(true);
                if(data.getExpMonth() > 0 && data.getExpYear() > 0){
                    // Expiry is written as MM/YY; for example, month 3 and year 1234 give "03/34",
                    // and month 11 stays "11".
                    creditCardView.setExpDate((data.getExpMonth() < 10 ? ("0" + data.getExpMonth()) : data.getExpMonth()) + "/" + data.getExpYear()%100, false);
                }else{
                    // A missing month or year clears the expiry field and marks the card number
                    // field invalid.
                    creditCardView.setExpDate("", false);
                    creditCardText.setValid(false);
                }
                CardType cardType = CardType.getCardTypeByName(data.getBrand());
                creditCardView.onCardTypeChange(cardType);
                securityCodeText.setType(cardType);
                // The masked security code is written after setType has applied the brand to the
                // field.
                securityCodeText.setTextWithoutChange("***");
            }
        }else{
            addLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            cardContainerLayout.setVisibility(View.VISIBLE);
        }
    }

    public TextView getLabel() {
        return label;
    }

    /**
     * A null or empty list hides the supported-cards strip. When a bound card's brand is not in
     * the list, the number field is limited by card type and reported as bad input through its
     * delegate.
     */
    public void setSupportedCreditCard(List<String> types){
        if(types != null && !types.isEmpty()){
            supportedCardsView.setData(types);
            supportedCardsView.setVisibility(View.VISIBLE);
            if(mData != null){
                if(!types.contains(mData.getBrand())){
                    creditCardText.setCardTypeLimited(true);
                    creditCardText.getDelegate().onBadInput(creditCardText);
                    creditCardView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 500);
                }
            }
        }else{
            supportedCardsView.setVisibility(View.GONE);
        }
    }

    /**
     * The expiry text is formatted as in the form; for example, month 7 and year 1234 give
     * "Expires 07/34". The text is always set, but it is shown only when both month and year are
     * positive.
     */
    private void updateCardSummaryView(int iconResId, String lastDigits, int expMonth, int expYear){
        cardIconView.setImageResource(iconResId);
        cardEndingView.setText(String.format("Ending in %s", lastDigits));
        cardExpiresView.setText(String.format("Expires %s", (expMonth < 10 ? ("0" + expMonth) : expMonth) + "/" + expYear%100));
        if(expMonth > 0 && expYear > 0){
            cardExpiresView.setVisibility(View.VISIBLE);
        }else{
            cardExpiresView.setVisibility(View.GONE);
        }
    }

    /**
     * Carries no data; it is called on text edits, on focus loss and from the form's valid-card
     * callback.
     */
    public interface OnCardChangeListener{
        void onCardChanged();
    }
}
