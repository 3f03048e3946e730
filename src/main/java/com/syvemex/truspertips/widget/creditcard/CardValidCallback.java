/*
 * CustomCreditCard may call it again each time a field re-reports valid.
 */
package com.syvemex.truspertips.widget.creditcard;

/**
 * Told when the card typed into CustomCreditCard becomes complete and valid.
 */
public interface CardValidCallback {
    void cardValid(CreditCard card);
}
