/*
 * Shows a popup that explains the coin rewards for creating tips. It fills the amounts from
 * AppConfigHelper and builds one engagement row per configured entry. Tapping the reward text
 * opens a hint popup built from a view already in the inflated layout. The main button opens tip
 * creation, and "more" opens the coins web page inside WebActivity.
 */
package com.syvemex.truspertips.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.model.RewardEngagementModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.widget.custom.RewardEngagementView;
import com.syvemex.truspertips.widget.popupWindows.PopupHints;

import java.util.List;

public class RewardCreatingPopupActivity extends BasicPopupActivity {
    private TextView textView;
    private TextView button;
    private TextView more;
    private TextView rewardSeedsPercentageText;
    private TextView rewardFeaturedNumberText;
    private LinearLayout rewardEngagementLayout;
    private PopupHints popup;
    /**
     * Part of the inflated layout, but moved into the PopupHints container when that popup builds
     * its widget.
     */
    private View popupView;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_reward_creating_popup, null);
        contentLayout.addView(contentView);

        textView = (TextView) findViewById(R.id.text);
        button = (TextView) findViewById(R.id.button);
        more = (TextView) findViewById(R.id.more);
        more.getPaint().setUnderlineText(true);
        rewardEngagementLayout = (LinearLayout) findViewById(R.id.reward_engagement_layout);
        popupView = findViewById(R.id.popup);
        rewardSeedsPercentageText = (TextView) findViewById(R.id.reward_seeds_percentage_text);
        rewardFeaturedNumberText = (TextView) findViewById(R.id.rewardFeaturedNumber);

        popup = new PopupHints(getContext()) {
            @Override
            protected void initWidget() {
                // A view can have only one parent, so it is detached from the layout first;
                // otherwise addView would throw an IllegalStateException.
                if (popupView.getParent() != null) {
                    ((ViewGroup) popupView.getParent()).removeView(popupView);
                }
                popupView.setVisibility(View.VISIBLE);

                containerLayout.addView(popupView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        };

        // The popup spans the screen width minus 40dp, as converted by dip2px.
        int popupWidth = this.getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 40);

        popup.setPopupWidth(popupWidth);

        long featuredValue = AppConfigHelper.getRewardFeaturedNumber();
        // The formatted string is highlighted only where it contains the exact text "<value>
        // Coins", for example "200 Coins" when the config returns 200.
        SpannableString ss = TrusperUtils.highlightText(null, getString(R.string.seeds_if_featured_by_musely_editors, featuredValue), String.valueOf(featuredValue) + " Coins", getResources().getColor(R.color.txt_black), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
        rewardFeaturedNumberText.setText(ss);

        long seedsCurrencyRatio = AppConfigHelper.getSeedsCurrencyConvertRatio();
        // Long division, then a cast to int, drops any remainder: a reward of 550 with a ratio of
        // 100 gives 5, and a ratio of 0 would throw ArithmeticException.
        int seeds = (int) (AppConfigHelper.getRewardSeedsForCreating() / seedsCurrencyRatio);

        rewardSeedsPercentageText.setText("" + seeds);

        String str = getString(R.string.up_to_for_creating_inspiring_tips, "" + seeds);
        // Highlights "$" followed by the seed count, e.g. "$5", in coin orange, semi-bold, at
        // 28dp.
        ss = TrusperUtils.highlightText(null, str, "$" + String.valueOf(seeds), getResources().getColor(R.color.coin_orange), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD), TrusperUtils.dip2px(getContext(), 28));
        Drawable drawable = getResources().getDrawable(R.drawable.green_question_symbol_large);
        drawable.setBounds(0, 0, TrusperUtils.dip2px(getContext(), 14), TrusperUtils.dip2px(getContext(), 14));
        // The last character of the formatted string is covered by a 14dp question-mark image, so
        // the string resource must end with a placeholder character.
        ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), str.length() - 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        button.setOnClickListener(this);
        more.setOnClickListener(this);
        // The whole text is the tap target for the hint popup, in addition to the movement method
        // set above.
        textView.setOnClickListener(this);

        createRewardEngagement();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == button) {
            IntentManager.Tip.add(getContext(), false);
        } else if (v == more) {
            startActivity(new Intent(getContext(), WebActivity.class).putExtra("weburl", BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/seeds").putExtra("title", "musely coins"));
        } else if (v == textView) {
            showPopup();
        }
    }

    private void createRewardEngagement() {
        // Reads the list from config, with a string resource as the default. Rows are added in
        // list order, and an empty list adds none.
        List<RewardEngagementModel> list = AppConfigHelper.getRewardEngagementList(getResources().getString(R.string.appconfig_defaultvalue_reward_engagement_array));
        RewardEngagementView engagementView;
        for (int i = 0; i < list.size(); i++) {
            engagementView = new RewardEngagementView(getContext());
            engagementView.setData(list.get(i));
            rewardEngagementLayout.addView(engagementView);
        }
    }

    protected void showPopup() {
        // Anchors the hint to textView; popup is assigned in initWidget, so the check matters only
        // if this is called before then.
        if (popup != null) {
            popup.showDialog(textView);
        }
    }
}
