/*
 * Input filter that drops every character a hashtag cannot hold.
 */
package com.syvemex.truspertips.activity.addtip.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only the characters a hashtag may hold: letters, digits and underscores.
 */
public class HashTagFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Letters and digits of any script pass, as do underscores; "tip #1!" is inserted as
            // "tip1".
            if (Character.isLetterOrDigit(c) || c == '_') {
                builder.append(c);
            } else {
                changed = true;
            }
        }
        // Returns null when every character passed, which keeps the input unchanged.
        return changed ? builder.toString() : null;
    }
}
