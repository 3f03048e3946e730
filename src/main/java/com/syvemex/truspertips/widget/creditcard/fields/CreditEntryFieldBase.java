/*
 * Each field registers itself as its own TextWatcher. afterTextChanged resets the colour and calls
 * the subclass checkText, which sets valid and may report to the delegate. The ignoreChange flag
 * is raised around text set from code, so those changes skip the check. Watchers added by other
 * code are tracked so setTextWithoutChange can detach them for one update while the field's own
 * watcher stays.
 */
package com.syvemex.truspertips.widget.creditcard.fields;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Base of the card fields: a number field that checks its text after each change (checkText) and
 * keeps whether it is valid. Text set with setTextWithoutChange is not checked.
 */
public abstract class CreditEntryFieldBase extends AppCompatEditText implements TextWatcher {
    protected CreditCardFieldDelegate delegate;
    protected boolean valid;
    private boolean ignoreChange;
    /**
     * Replaced in init by the view's starting text colour; restored whenever the text changes or
     * the field is set valid or empty.
     */
    private int normalColor = Color.BLACK;
    // Watchers other code added; kept so setTextWithoutChange can detach them.
    private List<TextWatcher> addedWatchers;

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
        // An empty field is never shown red, even when set invalid.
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

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // The field's own watcher is left out of the list, so it is never detached; ignoreChange
        // silences it instead.
        if (watcher != this) {
            if (addedWatchers == null) {
                addedWatchers = new ArrayList<>();
            }
            addedWatchers.add(watcher);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        if (addedWatchers != null) {
            addedWatchers.remove(watcher);
        }
    }

    /** Sets text (e.g. a masked placeholder) without checking it or firing the added watchers. */
    public void setTextWithoutChange(CharSequence text) {
        // Works on a copy so the same watchers can be re-added afterwards; addedWatchers itself
        // keeps them throughout.
        List<TextWatcher> watchers = addedWatchers == null ? new ArrayList<>() : new ArrayList<>(addedWatchers);
        for (TextWatcher watcher : watchers) {
            super.removeTextChangedListener(watcher);
        }
        ignoreChange = true;
        setText(text);
        ignoreChange = false;
        for (TextWatcher watcher : watchers) {
            super.addTextChangedListener(watcher);
        }
    }

    /** Replaces the text while checking, without starting another check. */
    protected void replaceText(String text) {
        // Called from inside afterTextChanged; without the flag the nested setText would run
        // checkText again. Moving the cursor to the end lets typing continue after the reformatted
        // text.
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
        // Clears a red colour left by earlier bad input before the new text is checked.
        setTextColor(normalColor);
        checkText(s.toString());
    }
}
