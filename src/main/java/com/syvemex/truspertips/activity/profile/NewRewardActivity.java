/*
 * Shows the signed-in user's reward coin balance, the pending amount and the dollar value, with
 * buttons to earn more, redeem, cash out or view history. initView picks one of two layouts from
 * the MP experiment flag: with MP enabled a fixed layout holds the balance views, otherwise a
 * pull-to-refresh list shows them in a header above the gift-card prizes. initData reads the
 * conversion settings and calls getData, which starts the status, pending-balance and, without MP,
 * prize-catalog requests together. The status and pending callbacks share mPointNum and
 * mPendingSeeds, and both write their sum to the same text view. A RESULT_OK from any started
 * activity runs getData again.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.MembershipHowItWorkPopupActivity;
import com.syvemex.truspertips.activity.RedeemGiftCardPopupActivity;
import com.syvemex.truspertips.activity.RewardCreatingPopupActivity;
import com.syvemex.truspertips.activity.RewardSharingPopupActivity;
import com.syvemex.truspertips.activity.mp.CashOutActivity;
import com.syvemex.truspertips.activity.profile.rewardpoints.MuselySeedsActivity;
import com.syvemex.truspertips.activity.share.ShareEarnActivity;
import com.syvemex.truspertips.adpater.profile.RewardItemAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.profile.PerkData;
import com.syvemex.truspertips.api.netbean.profile.PrizeData;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.profile.RewardService;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.model.Stub;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.popupWindows.SeedsPendingHelpPopup;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A single onClick handles every registered view and the help popup's history link, dispatching on
 * the view id.
 */
public class NewRewardActivity extends BasicActivity implements View.OnClickListener {
    private View titleBarParentView;
    private PullLoadMoreRecyclerView recyclerView;
    private TitleBarViewHolder titleBar;
    /**
     * The same handler is passed to every HTTP response handler in this activity.
     */
    private Handler mHandler = new Handler();
    private View mpLayout;
    private View mpSeedsLayout;
    private View noMpButton;
    private View noMpCreating;
    private View noMpShare;
    private View headerView;
    private RewardItemAdapter adapter;
    /**
     * Backs the adapter in non-MP mode and holds only gift-card prizes wrapped in Stub; it is
     * cleared and refilled in place, so the adapter keeps the same list.
     */
    private List<Stub> datas = new ArrayList<>();

    private RewardStatusData rewardStatusData;
    /**
     * Built once on the first status request and reused by later calls to getData.
     */
    private HttpResponseHandler rewardStatusHandler;

    private View seedsSection;
    private TextView seedsView;
    private TextView pending;
    private TextView seedsMoney;
    private View redeemNow;

    private View pendingLayout;

    /**
     * Both counts start at 0, so the first response to arrive shows a partial total until the
     * other one lands.
     */
    public int mPendingSeeds;
    public int mPointNum;

    /**
     * Read from the launching intent's "numDaysMissed" extra and defaults to 0 when the extra is
     * absent.
     */
    public int numDaysMissed;

    //MP Seeds ui begin
    private View creatingButton;
    private View sharingButton;
    private View reviewButton;
    private View helpImage;
    private SeedsPendingHelpPopup pendingPopupWindow;
    //MP Seeds ui end

    private long seedsCurrencyConvertRatio;

    private View cashOutNow;
    private View cashOutSection;
    private TextView redeemInfo;
    private TextView cashOutInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        numDaysMissed = getIntent().getIntExtra("numDaysMissed", 0);
        // The layout is set before the base class runs, so view lookups made during super.onCreate
        // find the inflated views.
        setContentView(R.layout.activity_reward_new);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleBarParentView = findViewById(R.id.title_bar);
        titleBar = new TitleBarViewHolder(titleBarParentView);
        recyclerView = findViewById(R.id.no_mp_seeds_layout);
        mpSeedsLayout = findViewById(R.id.mp_seeds_layout);
        // the seeds views live in the MP layout or in the list header
        View seedsContainer;
        // The MP layout holds the seeds views directly and the list is hidden. Otherwise the seeds
        // views come from a header inflated into the list.
        if (ExperimentAssignments.isMPEnabled()) {
            seedsContainer = mpSeedsLayout;
            recyclerView.setVisibility(View.GONE);
        } else {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_seeds_header, null);
            seedsContainer = headerView;
            mpSeedsLayout.setVisibility(View.GONE);
            adapter = new RewardItemAdapter(getContext(), datas);
            adapter.addHeaderView(headerView);
            recyclerView.setAdapter(adapter);
            recyclerView.setLinearLayout();
            // The whole catalog arrives in one response, so paging and pushing for more are turned
            // off.
            recyclerView.setPushRefreshEnable(false);
            recyclerView.setHasMore(false);
            RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 1), getResources().getColor(R.color.light_gray));
            decoration.setHideBoundarySpace(true);
            recyclerView.getRecyclerView().addItemDecoration(decoration);
            // With no item animator, notifyDataSetChanged redraws rows without change animations.
            recyclerView.getRecyclerView().setItemAnimator(null);
        }


        // These ids are looked up inside seedsContainer because they exist in whichever container
        // was chosen above.
        mpLayout = seedsContainer.findViewById(R.id.mp_layout);
        noMpButton = seedsContainer.findViewById(R.id.no_mp_button);
        noMpCreating = seedsContainer.findViewById(R.id.no_mp_creating);
        noMpShare = seedsContainer.findViewById(R.id.no_mp_sharing);

        seedsSection = seedsContainer.findViewById(R.id.seeds_section);
        seedsView = seedsContainer.findViewById(R.id.seeds);
        creatingButton = seedsContainer.findViewById(R.id.creating);
        sharingButton = seedsContainer.findViewById(R.id.sharing);
        reviewButton = seedsContainer.findViewById(R.id.review);
        helpImage = seedsContainer.findViewById(R.id.help_image);
        pendingLayout = seedsContainer.findViewById(R.id.pending_layout);
        pending = seedsContainer.findViewById(R.id.pending);
        seedsMoney = seedsContainer.findViewById(R.id.seeds_money);
        // Redeem, cash-out and their info texts are found in the activity layout, outside both
        // containers.
        redeemNow = findViewById(R.id.redeem_now);

        cashOutSection = findViewById(R.id.cash_out_section);
        cashOutNow = findViewById(R.id.cash_out_now);

        redeemInfo = findViewById(R.id.redeem_info);
        cashOutInfo = findViewById(R.id.cash_out_info);

        pendingPopupWindow = new SeedsPendingHelpPopup(getContext());

        if (ExperimentAssignments.isMPEnabled()) {
            mpLayout.setVisibility(View.VISIBLE);
            noMpButton.setVisibility(View.GONE);
        } else {
            mpLayout.setVisibility(View.GONE);
            noMpButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Anonymous users get no rewards screen, and the return stops the config reads and network
        // calls.
        if (MuselyHelper.isAnonymousUser()) {
            finish();
            return;
        }
        titleBarParentView.setBackgroundColor(getResources().getColor(R.color.reward_green_light));
        titleBar.title.setText(R.string.musely_rewards);

        seedsCurrencyConvertRatio = AppConfigHelper.getSeedsCurrencyConvertRatio();
        long minimumSeeds = AppConfigHelper.getSeedsCurrencyMinimumSeeds();
        // Integer division truncates the dollar figure. For example, 500 minimum coins at a ratio
        // of 100 gives "$5 (500 Coins)".
        String redeemInfoText = getString(R.string.minimum_of_5_required, "$"+(int)(minimumSeeds/seedsCurrencyConvertRatio) +" ("+ minimumSeeds+" Coins)");
        redeemInfo.setText(redeemInfoText);

        // Only the exact string "0" hides the section. Any other value, including null, leaves it
        // visible.
        if ("0".equals(AppConfigHelper.getShowCashoutSection())) {
            cashOutSection.setVisibility(View.GONE);
        }

        long minimumCashoutSeed = AppConfigHelper.getMinimumCashoutSeed();
        long cashoutFee = AppConfigHelper.getCashoutTransactionFeePercentage();
        // This is long division. For example, a minimum of 1050 coins at a ratio of 100 shows
        // "$10", and a fee of 3 shows "3%".
        String cashOutInfoText = getString(R.string.minimum_of_5_required_transaction_fee_may_apply, "$"+minimumCashoutSeed/seedsCurrencyConvertRatio, cashoutFee+"%");
        cashOutInfo.setText(cashOutInfoText);

        getData();
    }

    /**
     * The requests run concurrently and their responses may arrive in any order.
     */
    private void getData() {
        getRewardStatus();
        getPendingBalance();

        if (!ExperimentAssignments.isMPEnabled()) {
            getPrize();
        }
    }

    @Override
    protected void setEvent() {
        seedsSection.setOnClickListener(this);

        noMpShare.setOnClickListener(this);
        noMpCreating.setOnClickListener(this);
        sharingButton.setOnClickListener(this);
        creatingButton.setOnClickListener(this);
        reviewButton.setOnClickListener(this);
        helpImage.setOnClickListener(this);
        redeemNow.setOnClickListener(this);
        cashOutNow.setOnClickListener(this);
        // The popup's "see history" link sends its clicks to onClick, where it shares a case with
        // seeds_section.
        pendingPopupWindow.setSeeHistoryClickListener(this);
    }



    /**
     * Opens MyRewardsActivity and returns true, which marks a long click as consumed.
     */
    private boolean onMyRewardsLongClick(View view) {
        startActivity(new Intent(getContext(), MyRewardsActivity.class));
        return true;
    }


    private void getRewardStatus() {
        if (rewardStatusHandler == null) {
            rewardStatusHandler = new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof RewardStatusData) {
                        rewardStatusData = (RewardStatusData) data;

                        mPointNum = rewardStatusData.getRewardPointsNum();
                        // The confirmed and pending counts are added and formatted for the default
                        // locale. For example, 1200 + 300 shows "1,500)" in a US locale.
                        seedsView.setText(NumberFormat.getNumberInstance().format(mPointNum + mPendingSeeds) +")");
                        if (getContext() != null) {
                            // Only the confirmed points are stored. The pending coins are left
                            // out.
                            TaUserPreference.getInstance(getContext()).setLastSeeds(mPointNum);
                        }
                        updateRewardStatus();
                    }
                }
            };
        }
        StatusService.getInstance().getMyStatus(rewardStatusHandler);
    }



    private void updateRewardStatus() {
        // Float division keeps cents. For example, 250 coins at a ratio of 100 shows "$2.5".
        float amount = (float) rewardStatusData.getRewardPointsNum() / (float) seedsCurrencyConvertRatio;
        seedsMoney.setText("$"+amount);
    }


    private void getPendingBalance() {
        RewardService.getInstance().getSeedPendingBalance(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Integer) {
                    mPendingSeeds = (int)data;
                    // The raw count is written first and replaced by a dollar amount only when the
                    // ratio is positive. For example, 150 pending coins at a ratio of 100 show
                    // formatPrice3(1.5).
                    pending.setText(NumberFormat.getNumberInstance().format((int)data));
                    if (seedsCurrencyConvertRatio > 0) {
                        pending.setText("$"+ TrusperUtils.formatPrice3((mPendingSeeds*1.0)/seedsCurrencyConvertRatio));
                    }
                    // The pending row is shown only for a positive count, so zero or a negative
                    // value hides it.
                    pendingLayout.setVisibility(mPendingSeeds > 0 ? View.VISIBLE : View.GONE);
                    // This repeats the sum from the status callback, so whichever callback
                    // finishes second shows the full total.
                    seedsView.setText(NumberFormat.getNumberInstance().format(mPointNum + mPendingSeeds) +")");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_my_code:
                startActivity(new Intent(getContext(), ShareEarnActivity.class));
                break;
            case R.id.no_mp_creating:
            case R.id.creating:
                startActivity(new Intent(getContext(), RewardCreatingPopupActivity.class));
                break;

            case R.id.sharing:
            case R.id.no_mp_sharing:
                startActivity(new Intent(getContext(), RewardSharingPopupActivity.class));
                break;
            case R.id.review:
                startActivity(new Intent(getContext(), MembershipHowItWorkPopupActivity.class).putExtra("from",  Constants.HOW_IT_WORK_PRODUCT_REVIEW));
                break;
            case R.id.help_image:
                pendingPopupWindow.showDialog(helpImage);
                break;
            case R.id.seeds_section:
            case R.id.see_history:
                // The history view is logged before MuselySeedsActivity opens, for both the seeds
                // section and the popup link.
                GlobalAnalytics.getInstance().log("VIEW_REWARDS_HISTORY");
                startActivity(new Intent(this, MuselySeedsActivity.class));
                break;
            case R.id.review_it_now:
                startActivity(IntentManager.Page.getOrdersPage(getActivity(),0,null));
                break;

            case R.id.redeem_now:
                IntentManager.MainPage.shop(getContext());
                break;

            case R.id.cash_out_now:
                startActivity(new Intent(getContext(), CashOutActivity.class));
                break;

        }
    }


//getPrizeCatalog
    private void getPrize() {
        // The catalog is requested with an empty parameter map.
        HashMap<String, String> params = new HashMap<>();
        RewardService.getInstance().getPrizeCatalog(params, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // A response that is not a List leaves datas untouched, so the list keeps its
                // previous items. Only non-null prizes of type GiftCard are kept.
                if (data instanceof List) {
                    ArrayList<PrizeData> list = (ArrayList<PrizeData>) data;
                    datas.clear();
                    for (PrizeData prizeData: list) {
                        if (prizeData != null &&PrizeData.PrizeType.GiftCard.equals(prizeData.getType())) {
                            datas.add(new Stub(prizeData));
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Refreshes the adapter and ends the loading state, then turns pull refresh off
                // again.
                adapter.notifyDataSetChanged();
                recyclerView.setPullLoadMoreCompleted();
                recyclerView.setPullRefreshEnable(false);
            }
        });
    }

    /**
     * PerkData stubs go straight to redeem. Any other stub, including null, first needs the user
     * to confirm in a dialog whose Runnable calls redeem.
     */
    public void showRedeem(final Stub stub) {
        if (stub != null && stub.object instanceof PerkData) {
            redeem(stub);
        } else {
            TrusperUtils.getChooseDialog(getContext(), getString(R.string.confirm), getString(R.string.applyConfirmTips), "", "", null, new Runnable() {
                @Override
                public void run() {
                    redeem(stub);
                }
            }).show();
        }
    }

    public void redeem(Stub stub) {
        if (stub != null && stub.object instanceof PrizeData) {
            PrizeData data = (PrizeData) stub.object;
            // The result comes back to onActivityResult, which reloads on RESULT_OK without
            // checking request code 100.
            startActivityForResult(new Intent(getContext(), RedeemGiftCardPopupActivity.class).putExtra(Constants.INTENT_DATA, data),100);
        }
    }

    public void showWhatsThisPopup(Stub stub) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result reloads all the data, and the cached status handler is reused.
        if (resultCode == RESULT_OK) {
            getData();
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
}
