/*
 * Fills the title-and-text layout of SimpleTextDataView with a "Member benefits" title. The text
 * is the amount saved so far, or a general perks line.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.syvemex.truspertips.model.MembershipModel;

/**
 * Muse member benefits: the savings so far and the perks.
 */
public class MembershipBenefitGridView extends SimpleTextDataView<MembershipModel> {
    public MembershipBenefitGridView(Context context) {
        super(context);
    }

    public MembershipBenefitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindData(MembershipModel data) {
        // Null data calls nothing, so whatever was shown before stays.
        if (data == null) {
            return;
        }
        // Savings of 12.5 print as "$12.50", while zero or less gives the generic line. The US
        // locale keeps the decimal separator a dot.
        show("Member benefits", data.getSavedAmount() > 0 ? String.format(java.util.Locale.US, "You have saved $%.2f as a member.", data.getSavedAmount()) : "Member prices, free shipping and more.");
    }
}
