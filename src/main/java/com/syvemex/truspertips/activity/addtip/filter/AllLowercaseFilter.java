/*
 * Input filter that lowercases each inserted chunk before it reaches the field.
 */
package com.syvemex.truspertips.activity.addtip.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Turns typed text into lower case.
 */
public class AllLowercaseFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = source.subSequence(start, end).toString();
        String lower = text.toLowerCase();
        // Returns null when the text is already lowercase, which keeps the input unchanged; "Ab"
        // is replaced with "ab".
        return lower.equals(text) ? null : lower;
    }
}
