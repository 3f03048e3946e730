package com.syvemex.truspertips.widget.basic;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.syvemex.truspertips.R;

/**
 * EditText in the app's content font. In XML it reads the BasicView attributes: bv_a_title as its
 * text and bv_d_textColor as its text colour.
 */
public class BasicEditText extends AppCompatEditText {
    public BasicEditText(Context context) {
        super(context);
        init(context, null);
    }

    public BasicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BasicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            BasicViews.applyDefaultTypeface(this);
        }
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BasicView);
            try {
                if (a.hasValue(R.styleable.BasicView_bv_a_title)) {
                    setText(a.getString(R.styleable.BasicView_bv_a_title));
                }
                if (a.hasValue(R.styleable.BasicView_bv_d_textColor)) {
                    setTextColor(a.getColorStateList(R.styleable.BasicView_bv_d_textColor));
                }
            } finally {
                a.recycle();
            }
        }
    }
}
