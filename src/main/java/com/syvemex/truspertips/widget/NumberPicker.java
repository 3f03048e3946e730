/*
 * Builds a stepper from an inflated layout that holds a decrement button, an editable field and an
 * increment button, and keeps one integer value clamped to the range set by the min and max
 * setters (0 to 1000 until changed). Button taps, the field losing focus, and the public setters
 * all end in setValueInternal. That method clamps and stores the value, rewrites the field text
 * through the formatter or the displayed-values array, and tells the value-change listener only
 * about user-driven changes. A text watcher separately enables or disables each button by parsing
 * whatever the field holds, so the buttons follow typed text before it is committed.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.Locale;

public class NumberPicker extends LinearLayout {
    private Context mContext;
    private final TextView incrementView;
    private final TextView decrementView;
    private final EditText mInputText;
    private int mMinValue = 0;
    private int mMaxValue = 1000;
    /**
     * Current value; setMinValue and setMaxValue pull it onto their new bound directly, without
     * notifying the value-change listener.
     */
    private int mValue;
    /**
     * When non-null, entry i is the label for value mMinValue + i, so the array needs at least
     * mMaxValue - mMinValue + 1 entries.
     */
    private String[] mDisplayedValues;

    private OnValueChangeListener mOnValueChangeListener;
    private OnNumberClickListener mOnNumberClickListener;
    // Formatter for displaying the current value.
    private Formatter mFormatter;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        View view = LayoutInflater.from(context).inflate(R.layout.number_picker, this);
        System.out.println("root.width = " + TrusperUtils.getViewHeight(view));
        // Only android:textSize is read from the XML attributes. With none set, 60 px is used
        // before TrusperUtils.px2dip converts it, and the result goes to setTextSize, which takes
        // scaled pixels.
        TypedArray textAppearance = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize});
        int size = textAppearance.getDimensionPixelSize(0, 60);
        int textSizeDip = TrusperUtils.px2dip(mContext, size);
        textAppearance.recycle();

        decrementView = (TextView) view.findViewById(R.id.decrement);
        incrementView = (TextView) view.findViewById(R.id.increment);
        mInputText = (EditText) view.findViewById(R.id.input);
        // The step buttons get a text size 3 units larger than the field's.
        decrementView.setTextSize(textSizeDip + 3);
        incrementView.setTextSize(textSizeDip + 3);
        mInputText.setTextSize(textSizeDip);


        setViewParams(decrementView);
        setViewParams(incrementView);

        setEvent();
    }

    /**
     * Makes the view square, with height from TrusperUtils.getViewHeight and width set equal to
     * it. The cast needs the button's parent in R.layout.number_picker to be a RelativeLayout, or
     * a ClassCastException is thrown.
     */
    private void setViewParams(View view) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.height = TrusperUtils.getViewHeight(view);
        lp.width = lp.height;
        System.out.println("lp.height = " + lp.height);
        System.out.println("lp.width = " + lp.width);
        view.setLayoutParams(lp);
    }

    private void setEvent() {
        decrementView.setOnClickListener(onClickListener);
        incrementView.setOnClickListener(onClickListener);
        mInputText.setOnClickListener(onClickListener);
        // Typed text is committed when the field loses focus, as the step buttons make it do
        // before they step.
        mInputText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateInputTextView(v);
                }
            }
        });

        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // getSelectedPos turns the raw text into a value and falls back to mMinValue for
                // unparsable text, so clearing the field or typing letters disables decrement.
                // Example with range 1 to 12: text "12" disables increment and enables decrement,
                // while "5" enables both.
                if (getSelectedPos(s.toString()) <= mMinValue) {
                    decrementView.setEnabled(false);
                } else {
                    decrementView.setEnabled(true);
                }

                if (getSelectedPos(s.toString()) >= mMaxValue) {
                    incrementView.setEnabled(false);
                } else {
                    incrementView.setEnabled(true);
                }
            }
        });
    }

    /**
     * Shared by both buttons and the field. Hiding the keyboard and clearing focus come first, so
     * the focus listener commits typed text before changeValueByOne steps from mValue. onIncrease
     * and onDecrease fire after the step, even when the value sat on its bound and did not move.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSoftInput();
            mInputText.clearFocus();
            if (v == incrementView) {
                changeValueByOne(true);

                if (mOnNumberClickListener != null) {
                    mOnNumberClickListener.onIncrease();
                }
            } else if (v == decrementView) {
                changeValueByOne(false);

                if (mOnNumberClickListener != null) {
                    mOnNumberClickListener.onDecrease();
                }
            } else if (v == mInputText) {
                if (mOnNumberClickListener != null) {
                    mOnNumberClickListener.onNumberClick(NumberPicker.this);
                }
            }
        }
    };


    public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
        mOnValueChangeListener = onValueChangedListener;
    }

    public OnValueChangeListener getOnValueChangeListener() {
        return mOnValueChangeListener;
    }

    public void setOnNumberClickListener(OnNumberClickListener onValueClickListener) {
        mOnNumberClickListener = onValueClickListener;
    }

    public OnNumberClickListener getOnNumberClickListener() {
        return mOnNumberClickListener;
    }

    /**
     * Hides the keyboard only when the input method manager reports the field as active;
     * getWindowToken is this picker's window, which the field shares.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(mInputText)) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * Steps by one from the stored value; setValueInternal clamps, so a step past a bound lands
     * back on it.
     */
    private void changeValueByOne(boolean increment) {
        if (increment) {
            setValueInternal(mValue + 1, true);
        } else {
            setValueInternal(mValue - 1, true);
        }
    }

    /**
     * Programmatic setter: the value is clamped and shown, but the value-change listener is not
     * called.
     */
    public void setValue(int current) {
        setValueInternal(current, false);
    }

    public int getValue() {
        return mValue;
    }


    public int getMinValue() {
        return mMinValue;
    }

    public void setMinValue(int minValue) {
        if (mMinValue == minValue) {
            return;
        }
        // Only negatives are rejected here, so callers must keep the minimum at or below mMaxValue
        // themselves.
        if (minValue < 0) {
            throw new IllegalArgumentException("minValue must be >= 0");
        }
        mMinValue = minValue;
        // Raising the minimum above the value moves the value up with no listener call.
        if (mMinValue > mValue) {
            mValue = mMinValue;
        }
        updateInputTextView();
        invalidate();
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        if (mMaxValue == maxValue) {
            return;
        }
        if (maxValue < 0) {
            throw new IllegalArgumentException("maxValue must be >= 0");
        }
        mMaxValue = maxValue;
        // Lowering the maximum below the value moves it down with no listener call.
        if (mMaxValue < mValue) {
            mValue = mMaxValue;
        }
        updateInputTextView();
        invalidate();
    }

    public String[] getDisplayedValues() {
        return mDisplayedValues;
    }

    public void setDisplayedValues(String[] displayedValues) {
        // Only a different array reference is applied; changing the same array and passing it
        // again has no effect until the next text update.
        if (mDisplayedValues == displayedValues) {
            return;
        }
        mDisplayedValues = displayedValues;
        if (mDisplayedValues != null) {
            // Allow text entry rather than strictly numeric entry.
            mInputText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
            // Without labels the keyboard goes back to numeric input.
            mInputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        updateInputTextView();
    }

    /**
     * Central path for every value change. The equality check runs before clamping, so a request
     * equal to the stored value is dropped, while an out-of-range request is clamped first. With
     * range 1 to 12 and value 7, a request of 15 stores 12, and with notifyChange the listener
     * receives 7 and 12.
     */
    private void setValueInternal(int current, boolean notifyChange) {
        if (mValue == current) {
            return;
        }
        // Clamp the value into the allowed range
        current = Math.min(Math.max(current, mMinValue), mMaxValue);
        int previous = mValue;
        mValue = current;
        updateInputTextView();
        if (notifyChange) {
            notifyChange(previous, current);
        }
        invalidate();
    }

    private void notifyChange(int previous, int current) {
        if (mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(this, previous, mValue);
        }
    }

    /**
     * Returns true only when the field text was replaced. With labels, value 3 and minimum 1 show
     * mDisplayedValues[2]. An empty string leaves the field unchanged, and skipping equal text
     * avoids firing the text watcher again.
     */
    private boolean updateInputTextView() {
        /*
         * If we don't have displayed values then use the current number else
         * find the correct value in the displayed values for the current
         * number.
         */
        String text = (mDisplayedValues == null) ? formatNumber(mValue) : mDisplayedValues[mValue - mMinValue];
        if (!TextUtils.isEmpty(text) && !text.equals(mInputText.getText().toString())) {
            mInputText.setText(text);
            return true;
        }

        return false;
    }

    /**
     * A custom formatter wins; otherwise the number is printed with %d in the default locale.
     */
    private String formatNumber(int value) {
        return (mFormatter != null) ? mFormatter.format(value) : formatNumberWithLocale(value);
    }

    /**
     * Runs when the field loses focus. Non-empty text is resolved by getSelectedPos, then clamped
     * and committed with a listener call, so unparsable text commits mMinValue.
     */
    private void validateInputTextView(View v) {
        String str = String.valueOf(((TextView) v).getText());
        if (TextUtils.isEmpty(str)) {
            // Restore to the old value as we don't allow empty values
            updateInputTextView();
        } else {
            // Check the new value and ensure it's in range
            int current = getSelectedPos(str.toString());
            setValueInternal(current, true);
        }
    }

    /**
     * Passing null brings back locale formatting; the field is refreshed right away.
     */
    public void setFormatter(Formatter formatter) {
        if (formatter == mFormatter) {
            return;
        }
        mFormatter = formatter;
        updateInputTextView();
    }

    /**
     * Maps field text to a value. Without labels it parses an integer. With labels it takes the
     * first label that starts with the typed text, ignoring case, and returns mMinValue plus that
     * label's index: labels Jan, Feb, Mar with minimum 1 map "fe" to 2. If no label matches, it
     * tries a plain integer. Anything else, including numbers too large for int, gives mMinValue.
     */
    private int getSelectedPos(String str) {
        if (mDisplayedValues == null) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                // Ignore as if it's not a number we don't care
            }
        } else {
            for (int i = 0; i < mDisplayedValues.length; i++) {
                // Don't force the user to type in jan when ja will do
                str = str.toLowerCase();
                if (mDisplayedValues[i].toLowerCase().startsWith(str)) {
                    return mMinValue + i;
                }
            }

            /*
             * The user might have typed in a number into the month field i.e.
             * 10 instead of OCT so support that too.
             */
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }

        }
        return mMinValue;
    }


    /**
     * Callback invoked when the value changes.
     */
    static public interface OnValueChangeListener {

        /**
         * Called when the picker's value is changed.
         *
         * @param picker   The picker.
         * @param oldVal   The old value of the picker.
         * @param newVal   The new value of the picker.
         */
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Callbacks for taps on the picker: onNumberClick for the field, and onIncrease and onDecrease
     * after the matching step has been applied.
     */
    public static interface OnNumberClickListener {

        /**
         * Called when the input text is clicked.
         *
         * @param picker The NumberPicker associated with this listener.
         */
        void onNumberClick(NumberPicker picker);


        /**
         * Called when the input text is increased.
         */
        void onIncrease();

        /**
         * Called when the input text is decreased.
         */
        void onDecrease();
    }

    /**
     * Formats the displayed value.
     */
    public static interface Formatter {

        /**
         * Formats a string representation of the current value.
         *
         * @param value The currently selected value.
         * @return A formatted string representation.
         */
        public String format(int value);
    }

    private static String formatNumberWithLocale(int value) {
        return String.format(Locale.getDefault(), "%d", value);
    }


    /**
     * Enables or disables only the text field; the step buttons keep their own state, which the
     * text watcher manages.
     */
    public void setNumberButtonEnabled(boolean enable) {
        mInputText.setEnabled(enable);
    }

}
