/*
 * Shows a horizontal, vertically centred row of card-brand icons. setData rebuilds the row from
 * scratch on each call, mapping each brand string to a CardType for its icon.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvemex.truspertips.widget.creditcard.CardType;

import java.util.List;

/**
 * Icons of the card brands accepted (brand names as the payment server gives them).
 */
public class SupportedCreditCardsView extends LinearLayout {
    public SupportedCreditCardsView(Context context) {
        this(context, null);
    }

    public SupportedCreditCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setData(List<String> brands) {
        // Old icons are removed first, so a null list leaves the row empty.
        removeAllViews();
        if (brands == null) {
            return;
        }
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (String brand : brands) {
            CardType type = CardType.getCardTypeByName(brand);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(type.frontResource);
            // A brand that maps to CardType.INVALID gets the raw brand string as its accessibility
            // text instead of the type's name.
            icon.setContentDescription(type == CardType.INVALID ? brand : type.name);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 4 dp gap after each icon, the last one included.
            lp.rightMargin = margin;
            addView(icon, lp);
        }
    }
}
