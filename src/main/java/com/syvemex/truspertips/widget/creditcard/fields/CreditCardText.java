/*
 * Every edit runs checkText. It clears the seller limit, updates the brand and tells the delegate
 * only on a change, cuts the digits to the brand's longest length, rewrites the text in grouped
 * form and then sets valid.
 */
package com.syvemex.truspertips.widget.creditcard.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.creditcard.CreditCardUtil;

/**
 * Card number field: groups the digits as typed, tells the brand, and checks the number (brand
 * length and Luhn) once it is complete. With setCardTypeLimited the brand is not accepted by this
 * seller, so the number stays invalid until a new one is typed.
 */
public class CreditCardText extends CreditEntryFieldBase {
    private CardType type = CardType.INVALID;
    private boolean cardTypeLimited;

    public CreditCardText(Context context) {
        super(context);
        setHint("Card number");
    }

    public CreditCardText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardType getType() {
        return type;
    }

    public void setCardTypeLimited(boolean limited) {
        this.cardTypeLimited = limited;
        if (limited) {
            // The limit lasts only until the next edit, because checkText clears it first.
            valid = false;
        }
    }

    @Override
    protected void checkText(String text) {
        cardTypeLimited = false;
        String digits = CreditCardUtil.digitsOnly(text);
        CardType newType = CardType.getCardTypeByNumber(digits);
        if (newType != type) {
            type = newType;
            if (delegate != null) {
                delegate.onCardTypeChange(type);
            }
        }
        int max = type.getMaxLength();
        if (digits.length() > max) {
            digits = digits.substring(0, max);
        }
        String formatted = CreditCardUtil.formatNumber(digits, type);
        if (!formatted.equals(text)) {
            replaceText(formatted);
        }
        // A Visa number can become valid at 16 digits although its maximum is 19, so typing more
        // re-checks it and can make it invalid again.
        if (CreditCardUtil.isValidNumber(digits)) {
            valid = true;
            if (delegate != null) {
                delegate.onCreditCardNumberValid(digits);
            }
        } else {
            valid = false;
            // Shown red only once the number can no longer be completed: at the brand's maximum
            // length, or at two or more digits with no known brand.
            if (digits.length() >= max || (type == CardType.INVALID && digits.length() >= 2)) {
                reportBadInput();
            }
        }
    }

    @Override
    public boolean isValid() {
        return valid && !cardTypeLimited;
    }
}
