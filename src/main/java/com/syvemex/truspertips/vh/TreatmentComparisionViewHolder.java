/*
 * Inflates its layout into the root when that is empty and shows two prices. One is the
 * treatment's price, formatted with a dollar sign. The other is a whole-number comparison price
 * picked from the treatment type and placed into a string resource. No state is kept between
 * calls; each setter rewrites only its own text view.
 */
package com.syvemex.truspertips.vh;

import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Compares the price of an Rx treatment with what the same care costs elsewhere (a dermatologist
 * visit and store products), by treatment type.
 */
public class TreatmentComparisionViewHolder extends CustomBaseViewHolder {

    public TextView treatmentPriceView;
    public TextView comparisonPriceView;

    public TreatmentComparisionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_treatment_comparision_vh);
        treatmentPriceView = (TextView) findViewById(R.id.treatment_price);
        comparisonPriceView = (TextView) findViewById(R.id.comparison_price);
    }

    public void setTreatmentPrice(double price) {
        treatmentPriceView.setText("$" + TrusperUtils.formatPrice(price));
    }

    public void setComparisonPriceByType(String treatmentType) {
        int price;
        // "spot-rx" and "spot-peel" give 300, "neck-rx" gives 400, and any other type gives 500,
        // including null, because equals is called on the literal.
        if ("spot-rx".equals(treatmentType) || "spot-peel".equals(treatmentType)) {
            price = 300;
        } else if ("neck-rx".equals(treatmentType)) {
            price = 400;
        } else {
            price = 500;
        }
        comparisonPriceView.setText(getContext().getString(R.string.vhd_comparison_price, price));
    }
}
