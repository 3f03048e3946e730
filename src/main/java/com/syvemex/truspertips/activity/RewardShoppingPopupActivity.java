/*
 * Shows a popup about the coins earned back on purchases. It writes the configured shopping
 * percentage as a bare number and inside a highlighted sentence. The button sends the user to the
 * shop, and "more" opens the coins web page.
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

public class RewardShoppingPopupActivity extends BasicPopupActivity {
    private TextView textView;
    private TextView desc;
    private TextView button;
    private TextView more;
    private TextView rewardSeedsPercentageText;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_reward_shopping_popup, null);
        contentLayout.addView(contentView);

        textView = (TextView) findViewById(R.id.text);
        desc = (TextView) findViewById(R.id.desc);
        button = (TextView) findViewById(R.id.button);
        more = (TextView) findViewById(R.id.more);

        more.getPaint().setUnderlineText(true);

        rewardSeedsPercentageText = (TextView) findViewById(R.id.reward_seeds_percentage_text);
        // Shows the bare percentage number, e.g. "5"; the config is read again below for the
        // sentence.
        rewardSeedsPercentageText.setText("" + AppConfigHelper.getRewardSeedsPercentageForShopping());

        // Example: a value of 5 becomes "5%", which is both inserted into the sentence and
        // highlighted in coin orange at 20dp.
        String percentageStr = AppConfigHelper.getRewardSeedsPercentageForShopping() + "%";
        String str = getString(R.string.you_get_percents_back_when_shop_on_musely, percentageStr);

        SpannableString ss = TrusperUtils.highlightText(null, str, percentageStr, getResources().getColor(R.color.coin_orange), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD), TrusperUtils.dip2px(getContext(), 20));
        textView.setText(ss);

        button.setOnClickListener(this);
        more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == button) {
            // IntentManager.MainPage.shop handles the navigation from this context.
            IntentManager.MainPage.shop(getContext());
        } else if (v == more) {
            startActivity(new Intent(getContext(), WebActivity.class).putExtra("weburl", BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/seeds").putExtra("title", "musely coins"));
        }
    }
}
