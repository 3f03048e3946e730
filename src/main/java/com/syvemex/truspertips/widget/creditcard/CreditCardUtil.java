/*
 * Stateless static helpers shared by the card fields and CreditCard. They strip non-digits, check
 * a number's brand, length and Luhn sum, check and parse expiry dates, check the security code
 * length and group digits for display. Number and code strings pass through digitsOnly first, so
 * spaces never affect those checks.
 */
package com.syvemex.truspertips.widget.creditcard;

import java.util.Calendar;

/**
 * Card number and expiry checks: the Luhn checksum with the brand's length, and an expiry month
 * that has not passed.
 */
public final class CreditCardUtil {
    private CreditCardUtil() {
    }

    public static String digitsOnly(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** Luhn (mod 10) checksum of the digits. */
    public static boolean passesLuhn(String number) {
        String digits = digitsOnly(number);
        if (digits.isEmpty()) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // Walks from the last digit, doubling every second one and subtracting 9 from doubles
        // above 9: for "59", 9 + (10 - 9) = 10, which divides by 10, so it passes.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /** A known brand, the brand's length and a valid Luhn checksum. */
    public static boolean isValidNumber(String number) {
        String digits = digitsOnly(number);
        CardType type = CardType.getCardTypeByNumber(digits);
        return type != CardType.INVALID && type.isValidLength(digits.length()) && passesLuhn(digits);
    }

    /** Month 1 to 12 and a year (2 or 4 digits) whose month has not ended by now. */
    public static boolean isValidExpiry(int month, int year, Calendar now) {
        if (month < 1 || month > 12 || year < 0) {
            return false;
        }
        // A two-digit year is read as 2000 plus its value, so 27 becomes 2027.
        if (year < 100) {
            year += 2000;
        }
        int nowYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the + 1 to compare with the 1-based month.
        int nowMonth = now.get(Calendar.MONTH) + 1;
        // A year more than 20 past the current one is rejected.
        if (year > nowYear + 20) {
            return false;
        }
        // The current month itself still counts as not passed.
        return year > nowYear || (year == nowYear && month >= nowMonth);
    }

    public static boolean isValidExpiry(int month, int year) {
        return isValidExpiry(month, year, Calendar.getInstance());
    }

    /** [month, year] of "MM/YY" or "MM/YYYY"; null when it is not that form. */
    public static int[] parseExpDate(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split("/");
        if (parts.length != 2) {
            return null;
        }
        try {
            int month = Integer.parseInt(parts[0].trim());
            int year = Integer.parseInt(parts[1].trim());
            return new int[]{month, year < 100 ? year + 2000 : year};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isValidSecurityCode(String code, CardType type) {
        String digits = digitsOnly(code);
        int length = type == null || type == CardType.INVALID ? -1 : type.securityCodeLength;
        // An unknown or null brand accepts either 3 or 4 digits; a known brand needs exactly its
        // own length, e.g. 4 for AMEX.
        return length < 0 ? (digits.length() == 3 || digits.length() == 4) : digits.length() == length;
    }

    /** Digits grouped for display: 4-6-5 for American Express, groups of 4 otherwise. */
    public static String formatNumber(String number, CardType type) {
        String digits = digitsOnly(number);
        // The groups cap the output at 15 digits for AMEX and 19 otherwise, dropping any extra; a
        // short number ends in a partial group, so six digits give "4111 11".
        int[] groups = type == CardType.AMEX ? new int[]{4, 6, 5} : new int[]{4, 4, 4, 4, 3};
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (int g : groups) {
            if (index >= digits.length()) {
                break;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            int end = Math.min(digits.length(), index + g);
            sb.append(digits, index, end);
            index = end;
        }
        return sb.toString();
    }
}
