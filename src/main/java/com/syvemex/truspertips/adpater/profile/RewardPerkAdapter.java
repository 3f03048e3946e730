/*
 * Binds PerkData rows in the reward-item layout. setData fills the name, the icon and either the
 * number left or the price, and it picks the button label. The caller sets the noMissed flag,
 * which disables the button for the check-in perk. The click listener is set once per holder and
 * passes the row's current perk to the RewardPerkCallBack. Both setters take effect only on rows
 * bound after they run.
 */
package com.syvemex.truspertips.adpater.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.profile.PerkData;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The user's perks: icon, name, how many are left and a use/buy button reported through the
 * RewardPerkCallBack. With no missed check-in days the check-in make-up perk is not offered.
 */
public class RewardPerkAdapter extends BasicAdvancedAdapter<PerkData> {

    public interface RewardPerkCallBack {
        void onUseOrBuyUseClick(PerkData perkData);
    }

    /**
     * This is true when the user has no missed check-in days, and it is read only while rows bind.
     */
    protected boolean noMissed;
    protected RewardPerkCallBack callBack;

    public RewardPerkAdapter(List<PerkData> objects) {
        super(objects);
    }

    public void setNoMissed(boolean noMissed) {
        this.noMissed = noMissed;
    }

    public void setRewardStatusCallBack(RewardPerkCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reward_item, parent, false);
    }

    @Override
    protected BasicViewHolder<PerkData> onCreateBasicViewHolder(View view) {
        return new BasicViewHolder<PerkData>(view) {
            ImageView iconView;
            TextView titleView;
            TextView pointsView;
            TextView actionView;

            @Override
            public void initView(View itemView) {
                iconView = findViewById(R.id.icon);
                titleView = findViewById(R.id.title);
                pointsView = findViewById(R.id.points);
                actionView = findViewById(R.id.action);
                // The listener reads mData at click time, so a recycled holder reports the perk it
                // now shows.
                actionView.setOnClickListener(v -> {
                    if (callBack != null && mData != null) {
                        callBack.onUseOrBuyUseClick(mData);
                    }
                });
            }

            @Override
            public void setData(PerkData perk) {
                super.setData(perk);
                if (perk == null) {
                    return;
                }
                titleView.setText(perk.getPerkName());
                TaImageLoader.load2(mContext, perk.getPerkIconUrl(), iconView);
                // A perk still owned is used directly, so 3 left shows the count with Use. With 0
                // left, the row shows the points cost and offers to buy one and use it.
                if (perk.getAvailableNum() > 0) {
                    pointsView.setText(mContext.getString(R.string.vhd_perks_left, perk.getAvailableNum()));
                    actionView.setText(R.string.vhd_use);
                } else {
                    pointsView.setText(mContext.getString(R.string.vhd_points, TrusperUtils.formatRewards(perk.getPointsNum())));
                    actionView.setText(R.string.vhd_buy_and_use);
                }
                // The type matches ignoring case, so "CheckIn" counts too, while a null type is
                // not a check-in perk.
                boolean checkInPerk = "checkin".equalsIgnoreCase(perk.getPerkType());
                // The button is disabled only for the check-in perk when nothing was missed; every
                // other perk stays enabled.
                actionView.setEnabled(!(noMissed && checkInPerk));
            }
        };
    }
}
