/*
 * Shows a popup about the invite bonus. It writes the configured percentage into three views. Two
 * tabs switch between a refer-musely layout and a refer-product layout. The main button opens the
 * orders page through a login check, "see my code" opens ShareEarnActivity, and "more" opens the
 * coins web page.
 */
package com.syvemex.truspertips.activity;

import android.content.Intent;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.activity.share.ShareEarnActivity;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;

public class RewardInvitingPopupActivity extends BasicPopupActivity {
    private TextView textView;
    private TextView getPercentMuse;
    private TextView button;
    private TextView more;
    private TextView referMuselyTab;
    private TextView referProductTab;
    private View referMuselyLayout;
    private View referProductLayout;
    private View seeMyCode;
    private TextView rewardSeedsPercentageText;
    private boolean isMuse;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_reward_inviting_popup, null);
        contentLayout.addView(contentView);

        textView = (TextView) findViewById(R.id.get_percent);
        getPercentMuse = (TextView) findViewById(R.id.get_percent_muse);
        button = (TextView) findViewById(R.id.button);
        more = (TextView) findViewById(R.id.more);
        referMuselyTab = (TextView) findViewById(R.id.refer_musely_tab);
        referProductTab = (TextView) findViewById(R.id.refer_product_tab);
        referMuselyLayout = findViewById(R.id.refer_musely_layout);
        referProductLayout = findViewById(R.id.refer_product_layout);
        seeMyCode = findViewById(R.id.see_my_invite_code);
        rewardSeedsPercentageText = (TextView) findViewById(R.id.reward_seeds_percentage_text);
        more.getPaint().setUnderlineText(true);

        long reward = AppConfigHelper.getRewardSeedsPercentageForInviting();
        // Example: a configured value of 10 yields "You get 10% bonus\n", while the third view
        // shows just "10".
        textView.setText(String.format("You get %s bonus\n", reward + "%"));
        getPercentMuse.setText(String.format("You get %s bonus of the order", reward + "%"));
        rewardSeedsPercentageText.setText("" + reward);

        button.setOnClickListener(this);
        more.setOnClickListener(this);
        seeMyCode.setOnClickListener(this);
        referMuselyTab.setOnClickListener(this);
        referProductTab.setOnClickListener(this);

        // Read from the "muse" extra, defaulting to false when absent.
        isMuse = getIntent().getBooleanExtra("muse", false);
        // The invite-code link is made visible regardless of the extra read above.
        seeMyCode.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == button) {
            // The orders page (tab index 0) is not opened directly; it is wrapped in a Runnable
            // handed to MuselyHelper.loginIntercept together with the context.
            MuselyHelper.loginIntercept(getContext(), true, new Pair<Object, Runnable>(getContext(), new Runnable() {
                @Override
                public void run() {
                    startActivity(IntentManager.Page.getOrdersPage(getActivity(), 0, null));
                }
            }));
        } else if (v == more) {
            startActivity(new Intent(getContext(), WebActivity.class).putExtra("weburl", BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/seeds").putExtra("title", "musely coins"));
        } else if (v == referMuselyTab) {
            referProductTab.setTextColor(getResources().getColor(R.color.txt_black));
            referMuselyTab.setTextColor(getResources().getColor(R.color.txt_white));
            referMuselyTab.setBackgroundResource(R.drawable.black_right_radius_bg);
            referProductTab.setBackgroundResource(R.drawable.border_black_left_radius_bg);
            referProductLayout.setVisibility(View.GONE);
            referMuselyLayout.setVisibility(View.VISIBLE);
        } else if (v == referProductTab) {
            referMuselyTab.setTextColor(getResources().getColor(R.color.txt_black));
            referProductTab.setTextColor(getResources().getColor(R.color.txt_white));
            referProductTab.setBackgroundResource(R.drawable.black_left_radius_bg);
            referMuselyTab.setBackgroundResource(R.drawable.border_black_right_radius_bg);
            referProductLayout.setVisibility(View.VISIBLE);
            referMuselyLayout.setVisibility(View.GONE);
        } else if (v == seeMyCode) {
            startActivity(new Intent(getActivity(), ShareEarnActivity.class));
        }
    }
}
