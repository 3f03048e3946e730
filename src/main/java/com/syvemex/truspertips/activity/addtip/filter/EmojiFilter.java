/*
 * Input filter that removes emoji-related characters from each inserted chunk.
 */
package com.syvemex.truspertips.activity.addtip.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji (surrogate pairs and symbol characters) from typed or pasted text.
 */
public class EmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            int type = Character.getType(c);
            // Each half of a surrogate pair is dropped on its own, so every character outside the
            // Basic Multilingual Plane goes. So do OTHER_SYMBOL characters, the zero-width joiner
            // and variation selector 16.
            if (Character.isSurrogate(c) || type == Character.OTHER_SYMBOL || c == '\u200D' || c == '\uFE0F') {
                changed = true;
            } else {
                builder.append(c);
            }
        }
        // Returns null when nothing was removed, so the input is kept as typed, with its spans.
        return changed ? builder.toString() : null;
    }
}
