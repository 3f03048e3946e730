/*
 * Shows reward Stub rows in the reward-item layout. Every row first shows obj1 and object as text.
 * When object is a PrizeData, the row is refilled with the prize's title and points and its redeem
 * button is shown. A tap on that button reaches showRedeem only when the row's view context is a
 * NewRewardActivity, so the adapter needs no callback of its own.
 */
package com.syvemex.truspertips.adpater.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.NewRewardActivity;
import com.syvemex.truspertips.api.netbean.profile.PrizeData;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.Stub;

import java.util.List;

/**
 * The rewards list under the seeds header: one row per reward stub, its name (obj1) and value
 * (object); a prize row (object a PrizeData) shows its title and points and a Redeem action that
 * NewRewardActivity.showRedeem answers.
 */
public class RewardItemAdapter extends BasicAdvancedAdapter<Stub> {

    public RewardItemAdapter(Context context, List<Stub> objects) {
        super(context, objects);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reward_item, parent, false);
    }

    @Override
    protected BasicViewHolder<Stub> onCreateBasicViewHolder(View view) {
        return new BasicViewHolder<Stub>(view) {
            TextView titleView;
            TextView pointsView;
            TextView actionView;

            @Override
            public void initView(View itemView) {
                titleView = findViewById(R.id.title);
                pointsView = findViewById(R.id.points);
                actionView = findViewById(R.id.action);
                // The button stays hidden until setData finds a prize in the row.
                actionView.setVisibility(View.GONE);
            }

            @Override
            public void setData(Stub stub) {
                super.setData(stub);
                if (stub != null) {
                    // String.valueOf turns any value into text, so an object of 120 shows as
                    // "120"; a null field shows as empty text.
                    titleView.setText(stub.obj1 != null ? String.valueOf(stub.obj1) : "");
                    pointsView.setText(stub.object != null ? String.valueOf(stub.object) : "");
                }
                // Prize rows overwrite the generic text just set with the prize's own title and
                // points.
                if (stub != null && stub.object instanceof PrizeData) {
                    PrizeData prize = (PrizeData) stub.object;
                    titleView.setText(prize.getTitle());
                    pointsView.setText(String.valueOf(prize.getPoints()));
                    actionView.setText(R.string.gift_card_redeem);
                    actionView.setVisibility(View.VISIBLE);
                    // The listener is replaced on every bind and captures this row's stub.
                    actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing happens when the list sits in any other screen.
                            if (v.getContext() instanceof NewRewardActivity) {
                                ((NewRewardActivity) v.getContext()).showRedeem(stub);
                            }
                        }
                    });
                } else {
                    // A recycled row that showed a prize loses the button here.
                    actionView.setVisibility(View.GONE);
                }
            }
        };
    }
}
