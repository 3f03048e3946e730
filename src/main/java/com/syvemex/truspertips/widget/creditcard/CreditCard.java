/*
 * Immutable value built by CustomCreditCard from its fields; the number is reduced to digits on
 * construction, and isValid re-runs the CreditCardUtil checks on the stored values.
 */
package com.syvemex.truspertips.widget.creditcard;

/**
 * A card as typed into CustomCreditCard: number, expiry month and year, security code and brand.
 */
public class CreditCard {
    private final String cardNumber;
    private final int expMonth;
    private final int expYear;
    private final String securityCode;
    private final CardType cardType;

    public CreditCard(String cardNumber, int expMonth, int expYear, String securityCode, CardType cardType) {
        this.cardNumber = CreditCardUtil.digitsOnly(cardNumber);
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.securityCode = securityCode;
        this.cardType = cardType;
    }

    /** Digits only. */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Boxed copy of the int month; getExpMonthInt returns the same value unboxed.
     */
    public Integer getExpMonth() {
        return expMonth;
    }

    /** Four-digit year. */
    public Integer getExpYear() {
        return expYear;
    }

    public int getExpMonthInt() {
        return expMonth;
    }

    public int getExpYearInt() {
        return expYear;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public CardType getCardType() {
        return cardType;
    }

    /** Number (brand, length, Luhn), expiry not passed, and a code of the brand's length. */
    public boolean isValid() {
        // The code is checked against the brand passed in, not one derived from the number; a null
        // or INVALID brand accepts 3 or 4 digits.
        return CreditCardUtil.isValidNumber(cardNumber)
                && CreditCardUtil.isValidExpiry(expMonth, expYear)
                && CreditCardUtil.isValidSecurityCode(securityCode, cardType);
    }
}
