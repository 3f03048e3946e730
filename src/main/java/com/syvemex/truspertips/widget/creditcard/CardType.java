/*
 * Each constant pairs a display name with a prefix regex that must match the whole digit string,
 * its allowed lengths in ascending order and its security code length. Number lookup tries the
 * constants in declaration order and returns the first match, so earlier patterns win where
 * prefixes overlap. Name lookup ignores spaces, underscores and case. Every brand uses the same
 * generic front drawable.
 */
package com.syvemex.truspertips.widget.creditcard;

import com.syvemex.truspertips.R;

import java.util.regex.Pattern;

/**
 * Card brands: the brand name the payment server uses, the number prefixes, the number length
 * and the security code length, and the icon (frontResource). INVALID stands for an unknown
 * brand or number.
 */
public enum CardType {
    VISA("Visa", "^4\\d*", new int[]{13, 16, 19}, 3),
    MASTERCARD("MasterCard", "^(5[1-5]|2[2-7])\\d*", new int[]{16}, 3),
    AMEX("American Express", "^3[47]\\d*", new int[]{15}, 4),
    /**
     * Declared before UNIONPAY, so numbers starting 622 resolve to DISCOVER while other numbers
     * starting 62 fall through to UNIONPAY.
     */
    DISCOVER("Discover", "^(6011|65|64[4-9]|622)\\d*", new int[]{16, 19}, 3),
    JCB("JCB", "^35\\d*", new int[]{16, 19}, 3),
    DINERS("Diners Club", "^3(0[0-5]|[689])\\d*", new int[]{14, 16}, 3),
    UNIONPAY("UnionPay", "^62\\d*", new int[]{16, 17, 18, 19}, 3),
    INVALID("Unknown", "^$", new int[]{16}, 3);

    public final String name;
    public final Pattern prefixPattern;
    public final int[] lengths;
    public final int securityCodeLength;
    public final int frontResource;

    CardType(String name, String prefix, int[] lengths, int securityCodeLength) {
        this.name = name;
        this.prefixPattern = Pattern.compile(prefix);
        this.lengths = lengths;
        this.securityCodeLength = securityCodeLength;
        this.frontResource = R.drawable.widget_card_generic;
    }

    /**
     * Relies on lengths being ascending: VISA {13, 16, 19} gives 19.
     */
    public int getMaxLength() {
        return lengths[lengths.length - 1];
    }

    public boolean isValidLength(int length) {
        for (int l : lengths) {
            if (l == length) {
                return true;
            }
        }
        return false;
    }

    /**
     * The brand named (as the payment server names it, e.g. "Visa", "American Express", or as
     * the enum constant); INVALID when unknown or null, never null.
     */
    public static CardType getCardTypeByName(String brand) {
        if (brand == null) {
            return INVALID;
        }
        // Spaces and underscores are removed before a case-insensitive compare, so
        // "american_express" and "Master Card" become "americanexpress" and "MasterCard" and match
        // the spaceless display names.
        String b = brand.trim().replace(" ", "").replace("_", "");
        for (CardType type : values()) {
            if (type.name.replace(" ", "").equalsIgnoreCase(b) || type.name().equalsIgnoreCase(b)) {
                return type;
            }
        }
        if ("amex".equalsIgnoreCase(b)) {
            return AMEX;
        }
        if ("diners".equalsIgnoreCase(b) || "dinersclub".equalsIgnoreCase(b)) {
            return DINERS;
        }
        return INVALID;
    }

    /** The brand a card number (digits, spaces allowed) starts like; INVALID when none. */
    public static CardType getCardTypeByNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return INVALID;
        }
        for (CardType type : values()) {
            // The whole digit string must fit the pattern, so "4" is already VISA, while "5" stays
            // INVALID until "51" makes it MASTERCARD.
            if (type != INVALID && type.prefixPattern.matcher(digits).matches()) {
                return type;
            }
        }
        return INVALID;
    }
}
