/*
 * Reuses the order confirmation page for a return. After the base confirmation is filled in, the
 * title and the tips line are changed to say that the return label goes to the buyer's email.
 */
package com.syvemex.truspertips.activity.mp;

import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.OrderRefundVO;

/**
 * Return label: the return's confirmation (the ConfirmationActivity extras "orderItems",
 * "shopName", "orderRefund"), telling that the return label goes to the buyer's email.
 */
public class ReturnLabelActivity extends ConfirmationActivity {

    @Override
    protected void initData() {
        // super.initData runs first so the lines below overwrite its title and tips text.
        super.initData();
        OrderRefundVO orderRefund = (OrderRefundVO) getIntent().getSerializableExtra("orderRefund");
        if (orderRefund == null) {
            // Without an "orderRefund" extra the page stays the plain confirmation.
            return;
        }
        title.setText(R.string.return_label_title);
        ((TextView) findViewById(R.id.confirm_tips)).setText(getString(R.string.return_label_sent, orderRefund.getBuyerEmail()));
    }
}
