/*
 * Shows the user's reward balance, explains how to earn rewards, lets the user toggle an auto-load
 * opt-in switch, and sends the user on to buy FaceRx or manage a recurring prescription. initView
 * binds the views and builds the popup once. initData shows a progress indicator and starts two
 * independent requests: the balance, and the opt-in status that sets the switch. setEvent wires
 * the taps. checkActivePrescription loads ACTIVE prescriptions, picks the first recurring one, and
 * either hands it to a caller's runnable or opens the prescription pages itself.
 * HowToEarnRewardPopup is a bottom-anchored sheet whose texts come from app config values.
 */
package com.syvemex.truspertips.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.ManagePrescriptionFragment;
import com.syvemex.truspertips.model.marketplace.GiftCardBalance;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.vh.RewardPointsViewHolder;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

import java.util.HashMap;
import java.util.List;

@DebugClassPage(old_version = MyRewardsFragment.class)
public class MyRewardsV3Fragment extends BasicFragment {
    /**
     * Wraps the rewards_vh view; getRewards writes the balance into it.
     */
    protected RewardPointsViewHolder rewardPointsViewHolder;

    protected TextView howToView;
    protected View buyFaceRxButton;
    @Deprecated
    protected View buyRefillButton;
    protected Switch optSwitch;

    protected long seeds;

    protected HowToEarnRewardPopup howToEarnRewardPopup;

    protected Handler mHandler = new Handler();

    @Override
    protected void initView() {
        rewardPointsViewHolder = new RewardPointsViewHolder(findViewById(R.id.rewards_vh));
        rewardPointsViewHolder.historyView.setVisibility(View.VISIBLE);
        howToView = findViewById(R.id.how_to_earn_points);
        // Underlines the whole label through its paint, so it reads as a link without span markup.
        howToView.getPaint().setUnderlineText(true);
        buyFaceRxButton = findViewById(R.id.buy_face_rx);
        buyRefillButton = findViewById(R.id.buy_refills);
        optSwitch = findViewById(R.id.opt_switch);

        // Built once per view setup and reused for every tap on howToView.
        howToEarnRewardPopup = new HowToEarnRewardPopup(getContext());
    }

    @Override
    protected void initData() {
        setTitle("My Rewards");
        setTitleBarBottomLineVisible(true);

        // Dismissed by getOptInOutStatus, in its onFinish or on its early return for a user
        // without an id.
        TrusperUtils.showEmptyProgress(getContext());
        // The balance request never touches the progress indicator, so the spinner can close
        // before the balance arrives.
        getRewards();
        getOptInOutStatus();
    }

    @Override
    protected void setEvent() {
        // Debug-only handlers: the title opens the older MyRewardsFragment with this page's
        // arguments, and the points label gets an empty handler tagged "Debug".
        if (DebugTools.shouldShowDebugTool()) {
            if (getTitleBar() != null) {
                DebugTools.setViewDebug(getTitleBar().title, v ->
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), MyRewardsFragment.class, getArguments(), 0), "Old reward page");
            }

            DebugTools.setViewDebug(rewardPointsViewHolder.pointsView, v -> {}, "Debug");
        }

        howToView.setOnClickListener(v -> {
            if (howToEarnRewardPopup != null) {
                howToEarnRewardPopup.show(v);
            }
        });

        buyFaceRxButton.setOnClickListener(v -> MuselyHelper.openRxMainFeedPage(getContext()));

        // Passing null makes checkActivePrescription do its own navigation or show its own alert.
        buyRefillButton.setOnClickListener(v -> {
            checkActivePrescription(null);
        });

        // setChecked in getOptInOutStatus also fires this listener; the pressed check keeps that
        // programmatic update from being sent back to the server as a new opt-in or opt-out.
        optSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) { // Means user click
                optInOut(isChecked);
            }
        });
    }

    /**
     * Names this page as the source under the "from" key, using the current title.
     */
    protected Bundle getCommonExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("from", getTitle());
        return bundle;
    }

    /**
     * MuselyHelper hands the result to the runnable through its obj field. Only a GiftCardBalance
     * updates the view, using its combined balance; any other payload leaves the shown balance as
     * it was.
     */
    protected void getRewards() {
        MuselyHelper.getRewards(getContext(), new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                if (obj instanceof GiftCardBalance) {
                    double rewardBalance = ((GiftCardBalance)obj).getCombinedBalance();
                    rewardPointsViewHolder.setRewardBalance(rewardBalance);
                }
            }
        });
    }

    protected void optInOut(boolean opt_in) {
        PrescriptionLogicHelper.setOptInOut(getActivity(), opt_in, optSwitch);
    }

    protected void getOptInOutStatus() {
        // An id of zero or less means there is no account to query. The switch then keeps its
        // layout state, and the progress begun in initData is closed here.
        long teaDoctorUserId = TaUserPreference.getInstance(getContext()).getTeaDoctorUserId();
        if (teaDoctorUserId <= 0) {
            TrusperUtils.dismissProgress();
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        ApiFactory.<FaceRXApiService>getTeashopApi(FaceRXApiService.class).getAutoLoadCoin(String.valueOf(teaDoctorUserId), params).enqueue(
                new BasicHttpResultResponseCallback(getContext()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        // Only a Boolean payload moves the switch; any other payload leaves it
                        // untouched.
                        if (obj instanceof Boolean) {
                            optSwitch.setChecked((Boolean)obj);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        // Closes the progress started in initData once this request ends.
                        TrusperUtils.dismissProgress();
                    }
                }
        );
    }

    /**
     * Shows its own progress, which onFinish closes. The user id is read through the application
     * instance rather than the fragment context, and, unlike getOptInOutStatus, an id of zero or
     * less is not checked before the request is sent.
     */
    public void checkActivePrescription(final LoginRunnable loginRunnable){
        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String,String> map = new HashMap<>();
        map.put("status","ACTIVE");
        long userId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(userId),map)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        // The first recurring prescription wins. For example, the list [one-time,
                        // recurring A, recurring B] yields A. A payload that is not a List leaves
                        // this null.
                        Prescription recurrentPrescription = null;
                        if(obj instanceof List){
                            for(Prescription prescription:(List<Prescription>) obj){
                                if(prescription.isRecurrenceType()){
                                    recurrentPrescription = prescription;
                                    break;
                                }
                            }
                        }
                        // A caller-supplied runnable gets the result, null included, and no page
                        // is opened here.
                        if(loginRunnable != null){
                            loginRunnable.setObj(recurrentPrescription);
                            loginRunnable.run();
                        }else if (recurrentPrescription != null){
                            // Opens the prescription view, then immediately launches
                            // ManagePrescriptionFragment. That second page gets the prescription's
                            // external id as "visitId" and "bottom" set to true.
                            IntentManager.FaceRx.viewPrescriptionPage(MyRewardsV3Fragment.this.getContext(),recurrentPrescription,null,MyRewardsV3Fragment.this.getTitle());
                            Bundle bundle = new Bundle();
                            bundle.putString("visitId",recurrentPrescription.getExternalId());
                            bundle.putBoolean("bottom",true);
                            IntentManager.CommonFragment.launchFragmentIntent(MyRewardsV3Fragment.this.getContext(), ManagePrescriptionFragment.class,bundle,0);
                        }else {
                            TrusperUtils.showAlertDialog(
                                "Looks like you don't have an active prescription at this time, please come back later.",
                                       MyRewardsV3Fragment.this.getContext());
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        // Runs the base handling first, then closes the progress shown at the
                        // start of this method.
                        super.onFinish(result, obj);
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_my_rewards_v3;
    }


    public static class HowToEarnRewardPopup extends BasicPopup {
        public TextView cashBackDescView;
        public TextView cashBackLearnMoreView;
        public TextView referralDescView;
        public TextView referralLearnMoreView;

        public HowToEarnRewardPopup(Context context) {
            super(context);
        }

        @Override
        protected void selectRootView(int contentViewLayoutId) {
            // Ignores the given layout id and uses the bottom layout; the actual content is
            // inflated in initWidget.
            useBottomLayout();
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.layout_how_to_earn_reward_popup);
            cashBackDescView = findViewById(R.id.cash_back_desc);
            cashBackLearnMoreView = findViewById(R.id.learn_more_cash_back);

            referralDescView = findViewById(R.id.referral_desc);
            referralLearnMoreView = findViewById(R.id.learn_more_referral);

            cashBackLearnMoreView.getPaint().setUnderlineText(true);
            // Each learn-more link navigates first and then closes the popup.
            cashBackLearnMoreView.setOnClickListener(v -> {
                IntentManager.FaceRx.viewCashbackPage(context, null);
                close();
            });

            referralLearnMoreView.getPaint().setUnderlineText(true);
            referralLearnMoreView.setOnClickListener(v -> {
                IntentManager.Page.go2MuselyReferralsPage(context, null);
                close();
            });

            // The layout's own text stays when the configured percentage is zero or less. With 10,
            // the text reads "Receive 10% cash back…", because %% prints a literal percent sign.
            long cashBackPercentage = AppConfigHelper.getMuselyCashbackPercentage();
            if (cashBackPercentage > 0) {
                cashBackDescView.setText(String.format("Receive %d%% cash back in Rewards with each FaceRx treatment refill.", cashBackPercentage));
            }

            // The reward is a whole-dollar amount; it is shown both as-is, e.g. "$20", and
            // converted by dollar2Coins into points formatted by formatRewards. The text is set
            // only when the amount is positive.
            long referral_reward = AppConfigHelper.RxReferralVipCodeRewardPerReferral();
            if (referral_reward > 0) {
                long points = TrusperUtils.dollar2Coins(referral_reward);
                referralDescView.setText(String.format("Refer a friend to Musely and receive up to %s pts ($%d) in rewards.", TrusperUtils.formatRewards(points), referral_reward));
            }
        }
    }
}
