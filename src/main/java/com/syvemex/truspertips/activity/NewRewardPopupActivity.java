/*
 * Reuses the reward popup's layout and button, but always shows the shared-tip text with the
 * "seeds" extra, which is 0 when absent.
 */
package com.syvemex.truspertips.activity;

import com.syvemex.truspertips.R;

/**
 * Shown after the user's first tip share: the coins ("seeds") it earned her, on the reward popup.
 */
public class NewRewardPopupActivity extends RewardPopupActivity {

    @Override
    protected void initData() {
        textView.setText(getString(R.string.reward_popup_shared, getIntent().getIntExtra("seeds", 0)));
    }
}
