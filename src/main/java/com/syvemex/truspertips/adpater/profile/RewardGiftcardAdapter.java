/*
 * Lists gift cards. Each row is a group of PrizeData entries for one card and is drawn from the
 * group's first entry. The caller sets the user's point balance and the callback. setData decides
 * each row's redeem button from pointNum. The button's listener is set once per holder and hands
 * the whole group back through redeemClick.
 */
package com.syvemex.truspertips.adpater.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.profile.PrizeData;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.List;

/**
 * Gift cards to redeem with reward points, one row per card (a list of PrizeData of the same
 * card); the redeem button is enabled when the user has the points and reports through the
 * RewardGiftcardCallBack.
 */
public class RewardGiftcardAdapter extends BasicAdvancedAdapter<List<PrizeData>> {

    public interface RewardGiftcardCallBack {
        void redeemClick(List<PrizeData> list);
    }

    /**
     * This is the user's balance. Enabled states are worked out only when rows bind, so after
     * changing it the rows must be bound again to reflect it.
     */
    protected int pointNum;
    protected RewardGiftcardCallBack callBack;

    public RewardGiftcardAdapter(List<List<PrizeData>> objects) {
        super(objects);
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public void setRewardStatusCallBack(RewardGiftcardCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reward_item, parent, false);
    }

    @Override
    protected BasicViewHolder<List<PrizeData>> onCreateBasicViewHolder(View view) {
        return new BasicViewHolder<List<PrizeData>>(view) {
            TextView titleView;
            TextView pointsView;
            TextView actionView;

            @Override
            public void initView(View itemView) {
                titleView = findViewById(R.id.title);
                pointsView = findViewById(R.id.points);
                actionView = findViewById(R.id.action);
                actionView.setText(R.string.vhd_redeem);
                // The listener is set once and reads mData at click time, so a recycled holder
                // reports the group it shows now.
                actionView.setOnClickListener(v -> {
                    if (callBack != null && mData != null) {
                        callBack.redeemClick(mData);
                    }
                });
            }

            @Override
            public void setData(List<PrizeData> list) {
                super.setData(list);
                // An empty or null group has nothing to show and leaves the row's views as they
                // were.
                if (list == null || list.isEmpty()) {
                    return;
                }
                PrizeData prize = list.get(0);
                titleView.setText(prize.getTitle());
                pointsView.setText(mContext.getString(R.string.vhd_points, TrusperUtils.formatRewards(prize.getPoints())));
                // The button is enabled when the balance covers the card: a 500-point balance
                // enables a 500-point card, and 499 does not.
                actionView.setEnabled(pointNum >= prize.getPoints());
            }
        };
    }
}
