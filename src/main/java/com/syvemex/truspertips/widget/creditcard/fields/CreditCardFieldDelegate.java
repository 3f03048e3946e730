/*
 * CustomCreditCard implements it; each field calls the matching method from its text check, and
 * only when a delegate has been set.
 */
package com.syvemex.truspertips.widget.creditcard.fields;

import android.widget.EditText;

import com.syvemex.truspertips.widget.creditcard.CardType;

/**
 * What the card fields report to their form.
 */
public interface CreditCardFieldDelegate {
    void onCardTypeChange(CardType type);

    void onCreditCardNumberValid(String number);

    void onExpirationDateValid(int month, int year);

    void onSecurityCodeValid(String code);

    /** The field holds input that cannot be valid; it is shown in the error colour. */
    void onBadInput(EditText field);
}
