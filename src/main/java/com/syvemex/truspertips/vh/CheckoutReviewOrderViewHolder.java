/*
 * Shows the review section of checkout. setData writes one fee line per charge into feesView and
 * puts the cart's total into totalView, both formatted from the cart. Views are looked up without
 * assuming they exist, so fold and setData do nothing when the layout lacks the content or fees
 * view. setSeq numbers the title the same way the other checkout sections do.
 */
package com.syvemex.truspertips.vh;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The review step of the Rx checkout: the order's fees and total; otherLayout takes extra views
 * of the page. Folded, only its title shows.
 */
public class CheckoutReviewOrderViewHolder extends CustomBaseViewHolder {

    public TextView labelView;
    public View contentLayout;
    public TextView feesView;
    public TextView totalView;
    public ViewGroup otherLayout;

    protected String label;

    public CheckoutReviewOrderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_checkout_review_order);
        labelView = (TextView) findViewById(R.id.label);
        // Kept as laid out, before setSeq adds a number, and null when the layout has no label
        // view.
        label = labelView != null ? labelView.getText().toString() : null;
        contentLayout = findViewById(R.id.content);
        feesView = (TextView) findViewById(R.id.fees);
        totalView = (TextView) findViewById(R.id.total);
        otherLayout = (ViewGroup) findViewById(R.id.other_layout);
    }

    public void setSeq(String seq) {
        // The text is built from the saved label, so a second call replaces the number instead of
        // stacking it.
        if (!TextUtils.isEmpty(label) && !label.contains(seq)) {
            labelView.setText(String.format("%s %s", seq, label));
        }
    }

    public void fold(boolean fold) {
        if (contentLayout == null) {
            return;
        }
        contentLayout.setVisibility(fold ? View.GONE : View.VISIBLE);
    }

    public void setData(CartObject cart) {
        if (cart == null || feesView == null) {
            return;
        }
        // Subtotal, shipping and tax lines always appear. The discount and gift card lines appear
        // only when positive, each with a leading minus. With neither, the text is three lines
        // joined by newlines.
        StringBuilder fees = new StringBuilder();
        fees.append(getContext().getString(R.string.vhd_fee_line, "Subtotal", TrusperUtils.formatPrice(cart.getOrderPrice())));
        if (cart.getDiscountFee() > 0) {
            fees.append('\n').append(getContext().getString(R.string.vhd_fee_line, "Discount", "-" + TrusperUtils.formatPrice(cart.getDiscountFee())));
        }
        fees.append('\n').append(getContext().getString(R.string.vhd_fee_line, "Shipping", TrusperUtils.formatPrice(cart.getShippingFee())));
        fees.append('\n').append(getContext().getString(R.string.vhd_fee_line, "Tax", TrusperUtils.formatPrice(cart.getTaxFee())));
        if (cart.getAppliedTrusperGiftCardFee() > 0) {
            fees.append('\n').append(getContext().getString(R.string.vhd_fee_line, "Gift card", "-" + TrusperUtils.formatPrice(cart.getAppliedTrusperGiftCardFee())));
        }
        feesView.setText(fees);
        // The total is taken from the cart as given, not summed from the lines above.
        totalView.setText("$" + TrusperUtils.formatPrice(cart.getTotalPrice()));
    }
}
