/*
 * Shows the rewards cashback page: the user's combined reward balance, a headline built from the
 * configured cashback percentage, and a switch for opting in or out. initData logs a page view,
 * shows a progress indicator and starts two independent requests. One request fetches the reward
 * balance; the other fetches the current opt-in status, sets the switch and dismisses the
 * progress. Only a user's press on the switch sends a change through PrescriptionLogicHelper, so
 * loading the status from the server does not send a change back.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.GiftCardBalance;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.vh.RewardPointsViewHolder;

import java.util.HashMap;

@DebugClassPage(old_version = LoyaltyFragment.class)
public class CashbackFragment extends BasicFragment {

    protected View topBack;
    protected TextView label2View;
    protected LinearLayout container;
    protected RewardPointsViewHolder rewardPointsViewHolder;
    protected Switch optSwitch;
    @Deprecated
    protected String type;
    /**
     * Read from the "bundle" argument in initData. It is true when arguments exist but lack the
     * key, and stays false when there are no arguments at all.
     */
    protected boolean bundle;
    protected Handler mHandler = new Handler();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_cashback;
    }

    @Override
    protected void initView() {
        setTitleBarVisible(false);
        topBack = findViewById(R.id.top_back);
        label2View = findViewById(R.id.label2);
        container = findViewById(R.id.container);
        rewardPointsViewHolder = new RewardPointsViewHolder(findViewById(R.id.rewards_vh));
        rewardPointsViewHolder.historyView.setVisibility(View.VISIBLE);
        optSwitch = findViewById(R.id.opt_switch);
    }

    @Override
    protected void initData() {
        HashMap<String, String> analyticsParams = new HashMap<>();
        analyticsParams.put("From", getFromText());
        Bundle args = getArguments();
        if (args != null) {
            // This local shadows the deprecated type field; only initDataAfterSetEvent writes that
            // field.
            String type = args.getString(Constants.TYPE);
            // "Type" is added only for a non-empty type, so otherwise the event carries just
            // "From".
            if (!TextUtils.isEmpty(type)) {
                analyticsParams.put("Type", MuselyHelper.getRxTypeStr(type));
            }
            bundle = args.getBoolean("bundle", true);
        }
        GlobalAnalytics.getInstance().log("VIEW_STAY_SAVE_PAGE", analyticsParams);
        // %% yields a literal percent sign, so a configured percentage of 5 renders "Earn 5%
        // cashback in Musely Rewards!*" with the amount and word in bold.
        TrusperUtils.setTextViewHtml(label2View, String.format("Earn <b>%d%% cashback</b> in\nMusely Rewards!*",
                AppConfigHelper.getMuselyCashbackPercentage()));
        // The progress shown here is dismissed by getOptInOutStatus, in its callback's onFinish or
        // on its early return when there is no doctor user id.
        TrusperUtils.showEmptyProgress(getContext());
        getRewards();
        getOptInOutStatus();
    }

    @Override
    protected void initDataAfterSetEvent() {
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString(Constants.TYPE);
        }


    }

    @Override
    protected void setEvent() {
        topBack.setOnClickListener(v -> {
            finishInstantly();
        });
        optSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed filters out programmatic changes such as setChecked in getOptInOutStatus,
            // so showing the saved status does not send an opt-in or opt-out request.
            if (buttonView.isPressed()) {
                optInOut(isChecked);
            }
        });

        // Debug hook on the back button that opens LoyaltyFragment with this fragment's arguments.
        DebugTools.setViewDebug(topBack, (v) -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), LoyaltyFragment.class, getArguments(), 0);
        }, "Old version");
    }

    protected void getRewards() {
        MuselyHelper.getRewards(getContext(), new LoginRunnable() {
            @Override
            public void run() {
                // super.run() runs before obj is read. The balance is applied only when the result
                // is a GiftCardBalance; any other result leaves the holder unchanged.
                super.run();
                if (obj instanceof GiftCardBalance) {
                    GiftCardBalance giftCardBalance = (GiftCardBalance) obj;
                    double rewards = giftCardBalance.getCombinedBalance();
                    rewardPointsViewHolder.setRewardBalance(rewards);
                }
            }
        });
    }

    protected void optInOut(boolean isChecked) {
        PrescriptionLogicHelper.setOptInOut(getActivity(), isChecked, optSwitch);
    }

    protected void getOptInOutStatus() {
        long doctorUserId = TaUserPreference.getInstance(getContext()).getTeaDoctorUserId();
        // A zero or negative id means there is no doctor user, so no request is made and the
        // switch keeps its current state.
        if (doctorUserId <= 0) {
            TrusperUtils.dismissProgress();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .getAutoLoadCoin(String.valueOf(doctorUserId), params)
                .enqueue(new BasicHttpResultResponseCallback(getContext()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // The switch changes only when the response data is a Boolean; any other
                        // data leaves it as it was.
                        if (data instanceof Boolean) {
                            optSwitch.setChecked((boolean) data);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

}
