/*
 * Shows the rewards page: a coin balance on top and three tabs, Earn, History and Redeem, each
 * mapped to its own layout that is shown one at a time. The redeem minimum, cash-out minimum, fees
 * and earning-row texts are built from AppConfigHelper values. Coin amounts become dollars by
 * integer division by the conversion ratio. getCoins fires two independent requests: one for the
 * available balance, which is also saved to user preferences, and one for the pending balance.
 * Both feed the same SeedMoneyViewHolder. Anonymous users are sent away before any of this setup
 * runs.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.MembershipHowItWorkPopupActivity;
import com.syvemex.truspertips.activity.NewMusesPopupActivity;
import com.syvemex.truspertips.activity.RewardCreatingPopupActivity;
import com.syvemex.truspertips.activity.RewardInvitingPopupActivity;
import com.syvemex.truspertips.activity.RewardSharingPopupActivity;
import com.syvemex.truspertips.activity.RewardShoppingPopupActivity;
import com.syvemex.truspertips.activity.mp.CashOutActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.profile.RewardService;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.fragment.RewardHistoryChartFragment;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.MyRewardsEarnByViewHolder;
import com.syvemex.truspertips.widget.SeedMoneyViewHolder;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.custom.tablayout.TabLayout;

import java.text.NumberFormat;

public class MyRewardsActivity extends BasicActivity implements View.OnClickListener {

    TabLayout tabLayout;
    private TitleBarViewHolder titleBar;
    private SeedMoneyViewHolder coinMoneyViewHolder;
    private View earnLayout;
    private View redeemLayout;
    private View historyLayout;

    private TextView redeemInfo;
    private TextView redeemNow;

    private View cashOutSection;
    private TextView cashOutInfo;
    private TextView cashOutNow;
    @Deprecated
    private View cashOutExclusive;

    private MyRewardsEarnByViewHolder makePurchasesVH;
    private MyRewardsEarnByViewHolder createTipVH;
    private MyRewardsEarnByViewHolder referralBonusVH;
    private MyRewardsEarnByViewHolder reviewProductsVH;
    private MyRewardsEarnByViewHolder shareTipsVH;
    /**
     * Coins per dollar; dollar amounts are computed as coins divided by this value.
     */
    private long seedsCurrencyConvertRatio;
    /**
     * Last available balance received from StatusService.
     */
    private long availableSeeds;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_rewards);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));
        coinMoneyViewHolder = new SeedMoneyViewHolder(findViewById(R.id.my_rewards));
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        redeemLayout = findViewById(R.id.redeem_layout);
        earnLayout = findViewById(R.id.earn_layout);
        historyLayout = findViewById(R.id.history_layout);
        redeemInfo = (TextView) findViewById(R.id.redeem_info);
        redeemNow = (TextView) findViewById(R.id.redeem_now);
        cashOutSection = findViewById(R.id.cash_out_section);
        cashOutInfo = (TextView) findViewById(R.id.cash_out_info);
        cashOutNow = (TextView) findViewById(R.id.cash_out_now);
        cashOutExclusive = findViewById(R.id.cash_out_exclusive);
        makePurchasesVH = new MyRewardsEarnByViewHolder(findViewById(R.id.make_purchases));
        createTipVH = new MyRewardsEarnByViewHolder(findViewById(R.id.create_tip));
        referralBonusVH = new MyRewardsEarnByViewHolder(findViewById(R.id.referral_bonus));
        reviewProductsVH = new MyRewardsEarnByViewHolder(findViewById(R.id.review_products));
        shareTipsVH = new MyRewardsEarnByViewHolder(findViewById(R.id.share_tips));

        // The history chart is placed once into the history container and only shown or hidden by
        // tab changes afterwards.
        getSupportFragmentManager().beginTransaction().replace(R.id.history_layout, new RewardHistoryChartFragment()).commit();
    }

    @Override
    protected void initData() {
        // Closes the page for anonymous users and skips all setup, including the balance requests.
        if (MuselyHelper.isAnonymousUser()) {
            finish();
            return;
        }
        titleBar.title.setText("My Rewards");
        titleBar.titleBar.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        titleBar.title.setTextColor(this.getResources().getColor(R.color.white));
        titleBar.back.setImageResource(R.drawable.back_button_white);

        seedsCurrencyConvertRatio = AppConfigHelper.getSeedsCurrencyConvertRatio();
        int seedsCurrencyMinimumSeeds = AppConfigHelper.getSeedsCurrencyMinimumSeeds();
        // Integer division truncates. For example, a minimum of 550 coins at a ratio of 100 gives
        // "$5 (550 Coins)".
        String minimumText = getString(R.string.minimum_of_5_required, "$" + (int)(seedsCurrencyMinimumSeeds / seedsCurrencyConvertRatio) + " (" + seedsCurrencyMinimumSeeds + " Coins)");
        redeemInfo.setText(minimumText);

        // Only the exact string "0" hides the section; any other value, including null, leaves it
        // visible.
        if ("0".equals(AppConfigHelper.getShowCashoutSection())) {//cash out section
            cashOutSection.setVisibility(View.GONE);
        }

        long minimumCashoutSeed = AppConfigHelper.getMinimumCashoutSeed();
        long cashoutTransactionFeePercentage = AppConfigHelper.getCashoutTransactionFeePercentage();
        // The minimum is also truncated by long division, so 1000 coins at a ratio of 100 shows
        // "$10". A fee of 5 shows "5%".
        cashOutInfo.setText(getString(R.string.minimum_of_5_required_transaction_fee_may_apply, "$" + minimumCashoutSeed / seedsCurrencyConvertRatio, cashoutTransactionFeePercentage + "%"));
        createTipVH.iconView.setImageResource(R.drawable.earn_by_create_tip);
        createTipVH.titleView.setText("Create Tips");
        // NumberFormat groups digits by the default locale, so 1000 becomes "1,000" under a US
        // locale. Html.fromHtml renders the <b> tags as bold.
        createTipVH.descView.setText(Html.fromHtml(String.format("Earn up to <b>%s</b> coins when you create a tip", NumberFormat.getInstance().format(AppConfigHelper.getRewardSeedsForCreating()))));

        referralBonusVH.iconView.setImageResource(R.drawable.earn_by_referral);
        referralBonusVH.titleView.setText("Referral Bonus");
        referralBonusVH.descView.setText(Html.fromHtml(String.format("Get <b>%s</b> of sales in coins when people buy a product through your shared link", AppConfigHelper.getMembershipReferredFriendPercentage() + "%")));

        reviewProductsVH.iconView.setImageResource(R.drawable.earn_by_review);
        reviewProductsVH.titleView.setText("Write Reviews");
        reviewProductsVH.descView.setText(Html.fromHtml(String.format("Review recently purchased products and earn up to <b>%s</b> coins", AppConfigHelper.getRewardSeedsForReviewProduct())));

        shareTipsVH.iconView.setImageResource(R.drawable.earn_by_share);
        shareTipsVH.titleView.setText("Share Tips");
        shareTipsVH.descView.setText(Html.fromHtml(String.format("Get additional <b>%s</b> coins everyday by sharing tips to your friends", AppConfigHelper.getRewardSeedsForSharing())));

        makePurchasesVH.iconView.setImageResource(R.drawable.earn_by_purchase);
        makePurchasesVH.titleView.setText("Make Purchases");
        makePurchasesVH.descView.setText(Html.fromHtml(String.format("Get <b>%s</b> back in coins on every order", AppConfigHelper.getMembershipPurchaseBackPercentage() + "%")));
        // The order of these tabs fixes the positions used in onTabSelected: Earn is 0, History is
        // 1 and Redeem is 2.
        tabLayout.addTab(createNewTab("Earn"));
        tabLayout.addTab(createNewTab("History"));
        tabLayout.addTab(createNewTab("Redeem"));
        // Only the available-balance request dismisses this progress indicator; the
        // pending-balance request leaves it alone.
        TrusperUtils.showEmptyProgress(getContext());
        getCoins();
        TrusperUtils.getUserInfo(getContext()).getMuse();
        cashOutNow.setBackgroundResource(R.drawable.round_3_coral_bg);
    }

    public com.google.android.material.tabs.TabLayout.Tab createNewTab(String title) {
        return tabLayout.newTab().setText(title);
    }

    @Override
    protected void setEvent() {
        tabLayout.addOnTabSelectedListener(new com.google.android.material.tabs.TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Positions must match the order in which the tabs were added in initData.
                if (position == 2) {
                    showLayoutOnly(redeemLayout);
                } else if (position == 0) {
                    showLayoutOnly(earnLayout);
                } else if (position == 1) {
                    showLayoutOnly(historyLayout);
                }
            }

            @Override
            public void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {

            }
        });
        redeemNow.setOnClickListener(this);
        cashOutNow.setOnClickListener(this);
        // Each question icon opens a popup explaining how that earning method works.
        createTipVH.questionView.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), RewardCreatingPopupActivity.class));
        });
        referralBonusVH.questionView.setOnClickListener(v -> {
            // The popup receives true for the muse extra when the user's muse value is above zero.
            startActivity(new Intent(getContext(), RewardInvitingPopupActivity.class)
                    .putExtra("muse", TrusperUtils.getUserInfo(getContext()).getMuse() > 0));
        });
        reviewProductsVH.questionView.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), MembershipHowItWorkPopupActivity.class).putExtra("from", Constants.HOW_IT_WORK_PRODUCT_REVIEW));
        });
        shareTipsVH.questionView.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), RewardSharingPopupActivity.class));
        });
        makePurchasesVH.questionView.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), RewardShoppingPopupActivity.class));
        });
        TrusperUtils.delegateClick(createTipVH.rootView, createTipVH.questionView);
        TrusperUtils.delegateClick(referralBonusVH.rootView, referralBonusVH.questionView);
        TrusperUtils.delegateClick(reviewProductsVH.rootView, reviewProductsVH.questionView);
        TrusperUtils.delegateClick(shareTipsVH.rootView, shareTipsVH.questionView);
        TrusperUtils.delegateClick(makePurchasesVH.rootView, makePurchasesVH.questionView);
        // The TYPE extra selects the popup content: "cashout", "creating" or "commission".
        cashOutExclusive.setOnClickListener(v -> startActivity(new Intent(getContext(), NewMusesPopupActivity.class).putExtra(Constants
                .TYPE, "cashout")));
        createTipVH.exclusiveIcon.setOnClickListener(v -> startActivity(new Intent(getContext(), NewMusesPopupActivity.class)
                .putExtra(Constants.TYPE, "creating")));
        referralBonusVH.exclusiveIcon.setOnClickListener(v -> startActivity(new Intent(getContext(), NewMusesPopupActivity.class)
                .putExtra(Constants.TYPE, "commission")));
    }

    private boolean startNewRewardActivity(View view) {
        startActivity(new Intent(getContext(), NewRewardActivity.class));
        return true;
    }

    private void getCoins() {
        // The two requests are independent, and their callbacks may arrive in either order. Each
        // updates only its own value in the view holder.
        StatusService.getInstance().getMyStatus(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object body) {
                if (body instanceof RewardStatusData) {
                    RewardStatusData data = (RewardStatusData) body;
                    availableSeeds = data.getRewardPointsNum();
                    coinMoneyViewHolder.setSeeds(availableSeeds);
                    // The balance is stored in preferences so other screens can read the last
                    // known value.
                    TaUserPreference.getInstance(MyRewardsActivity.this.getContext()).setLastSeeds(availableSeeds);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object body) {
                TrusperUtils.dismissProgress();
            }
        });
        RewardService.getInstance().getSeedPendingBalance(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object body) {
                // The pending balance is applied only when the body is an Integer; other bodies
                // leave the previous value.
                if (body instanceof Integer) {
                    int ret = (int) body;
                    coinMoneyViewHolder.setPendingSeeds(ret);
                }
            }
        });
    }

    private void showLayoutOnly(View layout) {
        // All three layouts are hidden first, so at most one is visible afterwards; a null
        // argument leaves all three hidden.
        redeemLayout.setVisibility(View.GONE);
        earnLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        if (null != layout) {
            layout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.redeem_now:
                // Redeeming sends the user to the shop section of the main page rather than to a
                // redemption screen.
                IntentManager.MainPage.shop(getContext());
                break;
            case R.id.cash_out_now:
                startActivity(new Intent(getContext(), CashOutActivity.class));
                break;
        }
    }
}
