/*
 * Both setters share one path that picks a fixed title and writes the amount as dollars with two
 * decimals. Zero or negative amounts hide the whole box and leave its texts untouched.
 */
package com.syvemex.truspertips.widget;

import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;

import java.util.Locale;

/**
 * "Stay and save" reward line of an order or checkout: the reward this order earned
 * (setRewardFee) or will earn (setWillRewardFee). The box hides while the amount is not positive.
 */
public class RewardStaySaveInOrderViewHolder {
    public View rootView;
    public TextView titleView;
    public TextView rewardFeeView;
    protected String rxType;

    public RewardStaySaveInOrderViewHolder(View rootView) {
        this.rootView = rootView;
        titleView = rootView.findViewById(R.id.title);
        rewardFeeView = rootView.findViewById(R.id.reward_fee);
    }

    public void setRxType(String rxType) {
        this.rxType = rxType;
    }

    public void setRewardFee(double fee) {
        show("Stay & Save reward earned", fee);
    }

    public void setWillRewardFee(double fee) {
        show("Stay & Save reward you will earn", fee);
    }

    private void show(String title, double fee) {
        // Hidden with GONE, so the box takes no space in the order layout.
        if (fee <= 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (rewardFeeView != null) {
            // Locale.US keeps the dot as the decimal separator on any device; for example, 3.456
            // shows as $3.46.
            rewardFeeView.setText(String.format(Locale.US, "$%.2f", fee));
        }
    }
}
