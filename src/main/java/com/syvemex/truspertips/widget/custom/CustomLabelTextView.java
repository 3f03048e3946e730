/*
 * Builds a vertical container holding an inflated label/value row with a full-width separator line
 * under it. Styled attributes can set the label and value text and colours, whether the line is
 * shown, and the line's drawable. Without a drawable, a shown line gets a translucent black fill.
 * Getters expose the inner views. setLabelRightDrawable changes the row so the label wraps its
 * content with an icon on its right, and the value fills the remaining width.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.basic.BasicTextView;

public class CustomLabelTextView extends LinearLayout {

    protected TextView labelView;
    protected TextView valueView;
    protected View bottomSeparatorLine;
    public View delimiter;

    public CustomLabelTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomLabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

        setOrientation(VERTICAL);
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        CharSequence label = null;
        CharSequence value = null;
        boolean hasLine = false;
        @ColorInt int labelColor = 0;
        @ColorInt int valueColor = 0;
        Drawable drawable = null;

        // Inflating with a null parent drops the root's XML layout params, so addView below
        // supplies width, height and weight.
        View contentView = layoutInflater.inflate(R.layout.layout_label_text_view, null);
        labelView = contentView.findViewById(R.id.label_view);
        valueView = contentView.findViewById(R.id.value_view);
        delimiter = contentView.findViewById(R.id.delimiter);
        if (attrs != null) {
            // Attributes are read by styleable index. Index 0 is the line drawable, 1 the label, 2
            // the label colour, 3 the line flag, 4 the value and 5 the value colour.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView);
            label = ta.getText(1);
            labelView.setText(label == null ? "" : label);

            value = ta.getText(4);
            valueView.setText(value == null ? "" : value);

            hasLine = ta.getBoolean(3, false);
            drawable = ta.getDrawable(0);

            labelColor = ta.getColor(2, 0);
            // A colour of 0 counts as unset, so a fully transparent colour from XML leaves the
            // default text colour.
            if (labelColor != 0) {
                labelView.setTextColor(labelColor);
            }
            valueColor = ta.getColor(5, 0);
            if (valueColor != 0) {
                valueView.setTextColor(valueColor);
            }

            // The TypedArray must be recycled after use, so no attribute can be read past this
            // point.
            ta.recycle();
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        addView(contentView, layoutParams);

        setClipToPadding(false);
        setClipChildren(false);
        bottomSeparatorLine = new View(context);
        LayoutParams separatorLayoutPrams;
        // The layout preview draws an 80px line; at runtime the line is 0.8dp thick.
        if (isInEditMode()) {
            separatorLayoutPrams = new LayoutParams(LayoutParams.MATCH_PARENT, 80);
        } else {
            separatorLayoutPrams = new LayoutParams(LayoutParams.MATCH_PARENT, TrusperUtils.dip2px(context, 0.8f));
        }

        // Negative margins equal to the padding let the line span the padding area, and disabling
        // clipping lets it be drawn there. The padding is read once, so later padding changes do
        // not move the line.
        separatorLayoutPrams.leftMargin = -getPaddingLeft();
        separatorLayoutPrams.rightMargin =  -getPaddingRight();
        addView(bottomSeparatorLine, separatorLayoutPrams);
        if (hasLine) {
            if (drawable != null) {
                bottomSeparatorLine.setBackground(drawable);
            } else {
                bottomSeparatorLine.setBackgroundColor(0x55000000);
            }
            bottomSeparatorLine.setVisibility(VISIBLE);
        } else {
            bottomSeparatorLine.setVisibility(GONE);
        }
    }

    public TextView getLabelView() {
        return labelView;
    }

    public TextView getValueView() {
        return valueView;
    }

    public View getBottomSeparatorLine() {
        return bottomSeparatorLine;
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setValueCharSequence(CharSequence value) {
        valueView.setText(value);
    }

    public void setBottomLineVisibility(int visibility) {
        bottomSeparatorLine.setVisibility(visibility);
    }

    public void setBottomLineBackground(Drawable background){
        bottomSeparatorLine.setBackgroundDrawable(background);
    }

    /**
     * Both the label and value views must have LinearLayout.LayoutParams, or these casts throw.
     * The label stops taking weight and wraps its text plus the icon.
     */
    public void setLabelRightDrawable(int resId){
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)labelView.getLayoutParams();
        layoutParams.weight=0;
        layoutParams.width= LayoutParams.WRAP_CONTENT;

        // Only BasicTextView labels get setFitDrawable(true) before the icon is set.
        if(labelView instanceof BasicTextView){
            ((BasicTextView) labelView).setFitDrawable(true);
        }

        labelView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, resId, 0);
        labelView.setCompoundDrawablePadding(TrusperUtils.dip2px(getContext(),5));

        ((LinearLayout.LayoutParams)valueView.getLayoutParams()).weight=1;
    }
}
