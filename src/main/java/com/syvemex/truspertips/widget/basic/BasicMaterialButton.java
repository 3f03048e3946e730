/*
 * Each constructor lets MaterialButton finish its own set-up first, then calls BasicViews.init to
 * apply the content font and the bv_a_title and bv_d_textColor attributes; created from code with
 * no attributes, it receives only the font.
 */
package com.syvemex.truspertips.widget.basic;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * Material button in the app's content font. In XML it reads the BasicView attributes: bv_a_title as its
 * text and bv_d_textColor as its text colour.
 */
public class BasicMaterialButton extends MaterialButton {
    public BasicMaterialButton(Context context) {
        super(context);
        BasicViews.init(this, context, null);
    }

    public BasicMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        BasicViews.init(this, context, attrs);
    }

    public BasicMaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BasicViews.init(this, context, attrs);
    }
}
