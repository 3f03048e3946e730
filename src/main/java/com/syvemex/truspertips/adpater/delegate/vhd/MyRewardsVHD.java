/*
 * Renders the my-rewards row by reusing the generic row layout. The image is hidden, the name slot
 * carries a fixed title and the description slot carries the seed count. The bound Integer drives
 * only the description's text and visibility. A tap on the row opens the rewards page through
 * IntentManager.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * The user's reward seeds (an Integer; negative while unknown); a tap opens the rewards page.
 */
public class MyRewardsVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_row;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new MyRewardsViewHolder(getItemView(parent));
    }

    public static class MyRewardsViewHolder extends BasicViewHolder<Integer> {
        protected TextView titleView;
        protected TextView seedsView;

        public MyRewardsViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            // The generic row layout has an image this row does not use, so it is set to GONE and
            // takes no space.
            findViewById(R.id.image).setVisibility(View.GONE);
            titleView = findViewById(R.id.name);
            seedsView = findViewById(R.id.desc);
            titleView.setText(R.string.vhd_my_rewards);
            view.setOnClickListener(this);
        }

        @Override
        public void setData(Integer seeds) {
            super.setData(seeds);
            // Null or a negative value hides the count, while zero and up are shown; for example,
            // 0 formats the seeds string with 0.
            if (seeds != null && seeds >= 0) {
                seedsView.setText(mContext.getString(R.string.vhd_seeds, seeds));
                seedsView.setVisibility(View.VISIBLE);
            } else {
                seedsView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Any tap on the row opens the rewards page, whatever value is bound.
            if (v == itemView) {
                mContext.startActivity(IntentManager.Reward.getRewardPageIntent(mContext));
            }
        }
    }
}
