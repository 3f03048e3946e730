/*
 * Shows a popup about the coins earned by sharing a tip. It fills the reward text from config,
 * highlighting the phrase and the amount. The button returns to the main page on tab 0, and "more"
 * opens the coins web page.
 */
package com.syvemex.truspertips.activity;

import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;

public class RewardSharingPopupActivity extends BasicPopupActivity {
    private TextView textView;
    private TextView button;
    private TextView more;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_reward_sharing_popup, null);
        contentLayout.addView(contentView);

        textView = (TextView) findViewById(R.id.text);
        button = (TextView) findViewById(R.id.button);
        more = (TextView) findViewById(R.id.more);

        more.getPaint().setUnderlineText(true);

        long rewardSharing = AppConfigHelper.getRewardSeedsForSharing();
        // The resource string is formatted with the configured sharing reward, e.g. 50.
        String str = getString(R.string.you_earn_up_to_seeds_when_your_share_a_tip, rewardSharing);
        // Two passes on one spannable: first "up to " in coin orange semi-bold, then the reward
        // number in the same style but at 20dp.
        SpannableString ss = TrusperUtils.highlightText(null, str, "up to ", getResources().getColor(R.color.coin_orange), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
        ss = TrusperUtils.highlightText(ss, str, String.valueOf(rewardSharing), getResources().getColor(R.color.coin_orange), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD), TrusperUtils.dip2px(getContext(), 20));
        textView.setText(ss);

        button.setOnClickListener(this);
        more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == button) {
            // Opens the main screen through IntentManager with the "tab" extra set to 0.
            startActivity(IntentManager.MainPage.generateMainIntent(getActivity()).putExtra("tab", 0));
        } else if (v == more) {
            startActivity(new Intent(getContext(), WebActivity.class).putExtra("weburl", BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/seeds").putExtra("title", "musely coins"));
        }
    }
}
