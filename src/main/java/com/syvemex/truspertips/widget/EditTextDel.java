/*
 * A TextWatcher shows the clear button only while the field holds text, then calls the listener.
 * onTouchEvent turns a lift over the button into clearing the field and raising isClean. The
 * button sits in the right compound-drawable slot, and only that slot is ever replaced, so the
 * other compound drawables stay.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Search field with a clear (x) button at its end while it holds text. isClean is true after the
 * button cleared it; TextChangerListener hears every text change.
 */
public class EditTextDel extends AppCompatEditText {

    public interface TextChangerListener {
        void onTextChanger();
    }

    /**
     * Set to true only by the clear button; reset and setIsClean set it back.
     */
    public boolean isClean = false;
    private Drawable clearDrawable;
    private TextChangerListener textChangerListener;

    public EditTextDel(Context context) {
        super(context);
        init(context);
    }

    public EditTextDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            int size = (int) (18 * context.getResources().getDisplayMetrics().density);
            // setCompoundDrawables uses the bounds as given, so they are set here to an 18dp
            // square.
            clearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClear(s.length() > 0);
                if (textChangerListener != null) {
                    textChangerListener.onTextChanger();
                }
            }
        });
        // Starts hidden because a new field is empty.
        showClear(false);
    }

    private void showClear(boolean show) {
        Drawable[] d = getCompoundDrawables();
        // Index 2 is the right slot; the left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    public void setTextChangeListner(TextChangerListener listener) {
        this.textChangerListener = listener;
    }

    public void setIsClean(boolean clean) {
        this.isClean = clean;
    }

    /** Clears the text and the clean flag. */
    public void reset() {
        // The watcher runs for this too, hiding the button and calling the listener.
        setText("");
        isClean = false;
    }

    public void setHintText(CharSequence hint) {
        setHint(hint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The lift counts only while the button shows and only to the right of the button's left
        // edge: at width 1000, right padding 30 and a 50px button, x must be above 920.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // The watcher and the listener run inside this call, before isClean becomes true, so a
            // listener that reads isClean then still sees the old value.
            setText("");
            isClean = true;
            // Consuming the lift keeps the field from acting on the tap itself.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
