package com.syvemex.truspertips.widget.creditcard.fields;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Base of the card fields: a number field that checks its text after each change (checkText) and
 * keeps whether it is valid. Text set with setTextWithoutChange is not checked.
 */
public abstract class CreditEntryFieldBase extends AppCompatEditText implements TextWatcher {
    protected CreditCardFieldDelegate delegate;
    protected boolean valid;
    private boolean ignoreChange;
    private int normalColor = Color.BLACK;

    public CreditEntryFieldBase(Context context) {
        super(context);
        init();
    }

    public CreditEntryFieldBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setSingleLine(true);
        normalColor = getCurrentTextColor();
        addTextChangedListener(this);
    }

    public void setDelegate(CreditCardFieldDelegate delegate) {
        this.delegate = delegate;
    }

    public CreditCardFieldDelegate getDelegate() {
        return delegate;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
        setTextColor(valid || length() == 0 ? normalColor : Color.RED);
    }

    /** Marks the field bad and tells the delegate. */
    protected void reportBadInput() {
        valid = false;
        setTextColor(Color.RED);
        if (delegate != null) {
            delegate.onBadInput(this);
        }
    }

    /** Sets text (e.g. a masked placeholder) without checking it. */
    public void setTextWithoutChange(CharSequence text) {
        ignoreChange = true;
        setText(text);
        ignoreChange = false;
    }

    /** Replaces the text while checking, without starting another check. */
    protected void replaceText(String text) {
        ignoreChange = true;
        setText(text);
        setSelection(length());
        ignoreChange = false;
    }

    protected abstract void checkText(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (ignoreChange) {
            return;
        }
        setTextColor(normalColor);
        checkText(s.toString());
    }
}
