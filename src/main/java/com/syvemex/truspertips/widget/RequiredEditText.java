/*
 * Treats the field as filled only when its text contains some non-whitespace character; isReady
 * gives the same answer.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A form field that must be filled: isFilled tells.
 */
public class RequiredEditText extends AppCompatEditText {
    public RequiredEditText(Context context) {
        super(context);
    }

    public RequiredEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isFilled() {
        // Trimming means input made only of spaces counts as empty.
        return getText() != null && !TextUtils.isEmpty(getText().toString().trim());
    }

    /** Filled, so the form may go on. */
    public boolean isReady() {
        return isFilled();
    }
}
