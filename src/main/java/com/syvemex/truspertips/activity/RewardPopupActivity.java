/*
 * Shows the coins the user earned in a popup whose text depends on the type extra.
 * NewRewardPopupActivity extends this class and replaces initData. initWidget inflates the layout
 * into the base popup's contentLayout and wires the button, initData then picks the text, and a
 * click on the button closes the popup.
 */
package com.syvemex.truspertips.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.api.netbean.base.BadgeCountData;
import com.syvemex.truspertips.utils.Constants;

/**
 * Tells the user the coins she just earned. Constants.TYPE says for what: 1 friends who joined
 * and 2 well-liked tips (counts and coins from the BadgeCountData in Constants.INTENT_DATA), 3 a
 * tip ("seeds" coins).
 */
public class RewardPopupActivity extends BasicPopupActivity {

    /**
     * This is protected so that subclasses can set their own text in initData.
     */
    protected TextView textView;
    private TextView button;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_reward_popup, null);
        contentLayout.addView(contentView);
        textView = (TextView) contentView.findViewById(R.id.text);
        button = (TextView) contentView.findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The type defaults to 3, so a missing type shows the seeds text.
        int type = getIntent().getIntExtra(Constants.TYPE, 3);
        Object data = getIntent().getSerializableExtra(Constants.INTENT_DATA);
        // Types 1 and 2 also need a BadgeCountData in the intent. With any other object, or none,
        // they fall through to the seeds text. For example, type 1 with no data shows the "seeds"
        // coins, or 0 when that extra is absent.
        if (type == 1 && data instanceof BadgeCountData) {
            BadgeCountData badge = (BadgeCountData) data;
            textView.setText(getString(R.string.reward_popup_joined, badge.getRecentJoinedNumber(), badge.getRecentJoinedPoints()));
        } else if (type == 2 && data instanceof BadgeCountData) {
            BadgeCountData badge = (BadgeCountData) data;
            textView.setText(getString(R.string.reward_popup_well_liked, badge.getRecentWellLikedTipsNumber(), badge.getRecentWellLikedTipsPoints()));
        } else {
            textView.setText(getString(R.string.reward_popup_seeds, getIntent().getIntExtra("seeds", 0)));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == button) {
            close();
        }
    }
}
