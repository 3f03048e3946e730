/*
 * Lays out the card number, expiry and security-code fields side by side and registers itself as
 * each field's delegate. The delegate methods move focus to the next field and then check the
 * whole form. Once all three fields are valid, the form passes a CreditCard to the registered
 * callback. Card-type changes from the number field are pushed into the security-code field, so
 * that field's rule follows the type. Values can also be set from code, either through the fields'
 * normal text handling or marked valid directly.
 */
package com.syvemex.truspertips.widget.creditcard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syvemex.truspertips.widget.creditcard.fields.CreditCardFieldDelegate;
import com.syvemex.truspertips.widget.creditcard.fields.CreditCardText;
import com.syvemex.truspertips.widget.creditcard.fields.ExpDateText;
import com.syvemex.truspertips.widget.creditcard.fields.SecurityCodeText;

/**
 * Card entry form: number, expiry and security code in one row. Focus moves on as each field
 * becomes valid; when all three are valid the CardValidCallback gets the card.
 */
public class CustomCreditCard extends LinearLayout implements CreditCardFieldDelegate {
    private CreditCardText creditCardText;
    private ExpDateText expDateText;
    private SecurityCodeText securityCodeText;
    private CardValidCallback cardValidCallback;
    /**
     * Stays INVALID until onCardTypeChange reports a type, and never becomes null because a null
     * type is mapped back to INVALID.
     */
    private CardType cardType = CardType.INVALID;

    public CustomCreditCard(Context context) {
        super(context);
        init(context);
    }

    public CustomCreditCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        creditCardText = new CreditCardText(context);
        expDateText = new ExpDateText(context);
        securityCodeText = new SecurityCodeText(context);
        // Delegates are set right after the fields are created, before any text can be entered, so
        // no delegate callback is missed.
        creditCardText.setDelegate(this);
        expDateText.setDelegate(this);
        securityCodeText.setDelegate(this);
        // With width 0 the row is split by weight alone: 3 : 1.3 : 1 out of 5.3. On a 530 px row
        // that gives the number 300 px, the expiry 130 px and the code 100 px.
        addView(creditCardText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        addView(expDateText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.3f));
        addView(securityCodeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public CreditCardText getCreditCardText() {
        return creditCardText;
    }

    public ExpDateText getExpDateText() {
        return expDateText;
    }

    public SecurityCodeText getSecurityCodeText() {
        return securityCodeText;
    }

    public void setOnCardValidCallback(CardValidCallback callback) {
        this.cardValidCallback = callback;
    }

    /** Puts a number (or a masked placeholder) in the field; checked only when validate is true. */
    public void setCardNumber(String number, boolean validate) {
        // With validate true the text goes through the field's own handling. Otherwise it bypasses
        // that handling and the field is forced valid, so a masked placeholder counts as a usable
        // number.
        if (validate) {
            creditCardText.setText(number);
        } else {
            creditCardText.setTextWithoutChange(number);
            creditCardText.setValid(true);
        }
    }

    /** Puts "MM/YY" in the field; checked only when validate is true. */
    public void setExpDate(String date, boolean validate) {
        if (validate) {
            expDateText.setText(date);
        } else {
            // Unlike the number, the date is not forced valid. Validity is recomputed here, so a
            // date that fails parsing (null) or fails isValidExpiry leaves the field invalid.
            expDateText.setTextWithoutChange(date);
            expDateText.readDate(date);
            int[] my = CreditCardUtil.parseExpDate(date);
            expDateText.setValid(my != null && CreditCardUtil.isValidExpiry(my[0], my[1]));
        }
    }

    @Override
    public void onCardTypeChange(CardType type) {
        // The code already typed is checked again because the new type's rule may accept or reject
        // it.
        this.cardType = type == null ? CardType.INVALID : type;
        securityCodeText.setType(this.cardType);
        securityCodeText.setValid(CreditCardUtil.isValidSecurityCode(securityCodeText.getText().toString(), this.cardType));
    }

    public CardType getCardType() {
        return cardType;
    }

    @Override
    public void onCreditCardNumberValid(String number) {
        // Focus moves on first; checkCard then fires the callback only if the other two fields are
        // already valid.
        expDateText.requestFocus();
        checkCard();
    }

    @Override
    public void onExpirationDateValid(int month, int year) {
        securityCodeText.requestFocus();
        checkCard();
    }

    @Override
    public void onSecurityCodeValid(String code) {
        checkCard();
    }

    @Override
    public void onBadInput(EditText field) {
        // The text is only recoloured with a fixed ARGB value; nothing in this class sets the
        // colour back.
        field.setTextColor(0xffd32f2f);
    }

    /** All three fields hold valid values (a masked stored card counts as valid). */
    public boolean isCreditCardValid() {
        return creditCardText.isValid() && expDateText.isValid() && securityCodeText.isValid();
    }

    /** The card as typed; null while the form is not valid. */
    public CreditCard getCreditCard() {
        if (!isCreditCardValid()) {
            return null;
        }
        // Built from the fields' current text and the last reported card type, so two calls can
        // return different cards if the user edits in between.
        return new CreditCard(creditCardText.getText().toString(), expDateText.getMonth(),
                expDateText.getYear(), securityCodeText.getText().toString(), cardType);
    }

    /**
     * Runs after every valid report from any field, so the callback can fire more than once, for
     * example each time the code is re-entered validly while the other two fields stay valid.
     */
    private void checkCard() {
        if (cardValidCallback != null && isCreditCardValid()) {
            cardValidCallback.cardValid(getCreditCard());
        }
    }
}
