/*
 * Implements a card security-code input whose maximum length follows the card brand. setType sets
 * a length filter that caps typing, and checkText stores the result of
 * CreditCardUtil.isValidSecurityCode in valid. When the code is valid and a delegate is set,
 * checkText reports it to the delegate. Both constructors start the field as CardType.INVALID, so
 * input is capped before any brand is known.
 */
package com.syvemex.truspertips.widget.creditcard.fields;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.syvemex.truspertips.widget.creditcard.CardType;
import com.syvemex.truspertips.widget.creditcard.CreditCardUtil;

/**
 * Security code field; its length follows the card brand (4 for American Express, else 3).
 */
public class SecurityCodeText extends CreditEntryFieldBase {
    /**
     * Never null after construction, because setType maps null to INVALID.
     */
    private CardType type = CardType.INVALID;

    public SecurityCodeText(Context context) {
        super(context);
        setHint("CVV");
        setType(CardType.INVALID);
    }

    public SecurityCodeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(CardType.INVALID);
    }

    public void setType(CardType type) {
        this.type = type == null ? CardType.INVALID : type;
        // INVALID allows 4 digits so that any brand's code can be typed before the brand is known.
        // A known brand uses its own length, for example a 3-digit brand caps input at 3. The new
        // filter array replaces any earlier filters.
        int max = this.type == CardType.INVALID ? 4 : this.type.securityCodeLength;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public CardType getType() {
        return type;
    }

    @Override
    protected void checkText(String text) {
        // A valid code is sent to the delegate on every check, so an unchanged valid text can be
        // reported more than once.
        valid = CreditCardUtil.isValidSecurityCode(text, type);
        if (valid && delegate != null) {
            delegate.onSecurityCodeValid(text);
        }
    }
}
