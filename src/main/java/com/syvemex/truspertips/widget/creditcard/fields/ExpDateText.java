/*
 * checkText keeps at most four digits, pads a single digit above 1 with a zero and inserts the
 * slash after two digits. At four digits it stores the month and 2000 plus the year, then reports
 * the date as valid or bad.
 */
package com.syvemex.truspertips.widget.creditcard.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.syvemex.truspertips.widget.creditcard.CreditCardUtil;

/**
 * Expiry field "MM/YY": adds the slash after the month and checks, once complete, that the month has not
 * passed.
 */
public class ExpDateText extends CreditEntryFieldBase {
    private int month;
    private int year;

    public ExpDateText(Context context) {
        super(context);
        setHint("MM/YY");
    }

    public ExpDateText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMonth() {
        return month;
    }

    /** Four-digit year. */
    public int getYear() {
        return year;
    }

    @Override
    protected void checkText(String text) {
        String digits = CreditCardUtil.digitsOnly(text);
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        // A lone 2 to 9 can only be months 02 to 09, so "3" becomes "03"; a lone 0 or 1 waits for
        // a second digit.
        if (digits.length() == 1 && digits.charAt(0) > '1') {
            digits = "0" + digits;
        }
        // The digits "0731" are shown as "07/31" and give month 7, year 2031.
        String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!formatted.equals(text)) {
            replaceText(formatted);
        }
        valid = false;
        if (digits.length() == 4) {
            month = Integer.parseInt(digits.substring(0, 2));
            year = 2000 + Integer.parseInt(digits.substring(2));
            if (CreditCardUtil.isValidExpiry(month, year)) {
                valid = true;
                if (delegate != null) {
                    delegate.onExpirationDateValid(month, year);
                }
            } else {
                reportBadInput();
            }
        } else if (digits.length() >= 2 && (Integer.parseInt(digits.substring(0, 2)) < 1
                || Integer.parseInt(digits.substring(0, 2)) > 12)) {
            reportBadInput();
        }
    }

    /** Reads a set "MM/YY" (or "MM/YYYY") without checking its date. */
    public void readDate(String text) {
        // Text that does not parse leaves the previous month and year in place.
        int[] my = CreditCardUtil.parseExpDate(text);
        if (my != null) {
            month = my[0];
            year = my[1];
        }
    }
}
