/*
 * Wraps a rewards section layout. A tap on its container calls IntentManager.Reward.view with the
 * section's context and null arguments. setRewardSeeds decides whether the section shows and what
 * text it carries. Each call starts by hiding the section, which becomes visible only after a
 * positive seed count is formatted into the string resource with an optional dollar amount.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.text.NumberFormat;

public class RewardSeedsSectionViewHolder {

    public final View view;

    public final TextView rewardSeedsTextView;
    public final View seeReward;

    public RewardSeedsSectionViewHolder(View view) {
        // A null view is rejected with UnsupportedOperationException, since every field is looked
        // up from it.
        if (view == null) {
            throw new UnsupportedOperationException("View can not be null.");
        }
        this.view = view;
        rewardSeedsTextView = (TextView) view.findViewById(R.id.reward_seeds);
        seeReward = view.findViewById(R.id.reward_seeds_container);
        seeReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.Reward.view(view.getContext(), null, null);
            }
        });
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * Picks the seed count: expected by default, actual when the status is SHIPPED, ignoring case,
     * and actual is positive. Status "shipped" with expected 50 and actual 40 shows 40. Status
     * "OPEN" with expected 0 and actual 30 passes the first check but yields 0, so the section
     * stays hidden.
     */
    public void setRewardSeeds(String orderStatus, long seedsForExpectedQty, long seedsForActualQty) {
        // GONE at first.
        setVisibility(View.GONE);

        // If has no seeds to display, GONE.
        if (seedsForExpectedQty + seedsForActualQty <= 0) {
            return;
        }

        Context context = view.getContext();

        long displaySeeds = seedsForExpectedQty;

        if (seedsForActualQty > 0 && "SHIPPED".equalsIgnoreCase(orderStatus)) {
            displaySeeds = seedsForActualQty;
        } else if (seedsForExpectedQty > 0 && "OPEN".equalsIgnoreCase(orderStatus)) {
            displaySeeds = seedsForExpectedQty;
        }


        // If has no seeds to display, GONE.
        if (displaySeeds <= 0) {
            setVisibility(View.GONE);
            return;
        }


        // With a positive ratio the seeds become a dollar amount: 250 seeds at ratio 100 give 2.5,
        // passed to TrusperUtils.formatPrice3. Otherwise the currency part stays empty.
        long ratio = AppConfigHelper.getSeedsCurrencyConvertRatio();
        String currency = "";
        if (ratio > 0) {
            double currencyCount = displaySeeds * 1.0 / ratio;
            currency = "($" + TrusperUtils.formatPrice3(currencyCount) + ")";
        }

        // The count is grouped by the default locale's number format, and the finished string is
        // parsed as HTML before display.
        rewardSeedsTextView.setText(Html.fromHtml(context.getString(R.string.you_just_got_coins_as_muse_member, NumberFormat.getNumberInstance().format(displaySeeds), currency)));
        setVisibility(View.VISIBLE);
    }
}
