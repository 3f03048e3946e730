/*
 * Explains one of three Muse-exclusive rewards, building the text in initData from the type extra
 * and from amounts read from AppConfigHelper. OK closes the page. The layout is set before
 * super.onCreate, so it exists before the base class runs its setup.
 */
package com.syvemex.truspertips.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;

/**
 * What a Muse-exclusive reward is (the rewards page's exclusive marks; Constants.TYPE "cashout",
 * "creating" or "commission"), with the amounts of the app's settings. OK closes it.
 */
public class NewMusesPopupActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_muses_popup);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        String type = getIntent().getStringExtra(Constants.TYPE);
        String text;
        // The check is written as "creating".equals(type), so a null or unknown type falls through
        // to the cash-out text, which takes no amount.
        if ("creating".equals(type)) {
            // The reward amount gets a dollar sign in front of it here, while the commission
            // branch passes its percentage as it is.
            text = getString(R.string.community_muse_creating, "$" + AppConfigHelper.getRewardMoneyForCreating());
        } else if ("commission".equals(type)) {
            text = getString(R.string.community_muse_commission, AppConfigHelper.getMembershipReferredFriendPercentage());
        } else {
            text = getString(R.string.community_muse_cashout);
        }
        ((TextView) findViewById(R.id.muse_popup_text)).setText(text);
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.muse_popup_ok).setOnClickListener(v -> finish());
    }
}
