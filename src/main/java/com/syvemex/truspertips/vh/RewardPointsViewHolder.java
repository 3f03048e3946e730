/*
 * Shows the reward balance as a dollar amount. When the layout has a history view, tapping it
 * opens the reward history page.
 */
package com.syvemex.truspertips.vh;

import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The user's reward balance, with a link (hidden until a page shows it) to the reward history.
 */
public class RewardPointsViewHolder extends CustomBaseViewHolder {

    public TextView pointsView;
    public View historyView;

    public RewardPointsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_reward_points_vh);
        pointsView = (TextView) findViewById(R.id.points);
        historyView = findViewById(R.id.history);
        // Layouts without a history view skip the click hookup, so nothing opens.
        if (historyView != null) {
            historyView.setOnClickListener(v -> IntentManager.Reward.viewRewardHistoryPage(getContext(), null, 0));
        }
    }

    public void setRewardBalance(double balance) {
        if (pointsView != null) {
            // The balance always gets a "$" prefix before formatPrice's text, and a zero balance
            // still shows.
            pointsView.setText("$" + TrusperUtils.formatPrice(balance));
        }
    }
}
