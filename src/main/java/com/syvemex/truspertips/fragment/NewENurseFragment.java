/*
 * Drives the eNurse dashboard: checkup banners from the journey dashboard, tips of the day, the
 * user's code banner, the next reminder, and tiles that open treatments, help, referrals, the
 * community group and journeys. initData shows progress and asks the server to issue a
 * first-purchase reward, opening a thanks screen when points come back. onResume refreshes the
 * reminder card from local alarms and reloads the dashboard and code on every resume. A dashboard
 * response builds or reuses checkup view holders by index, then tip ids gathered from those
 * holders drive a second request for the tips. Most tiles call loginIntercept first and stop when
 * it returns true.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ThanksPurchasingFaceRxPopupActivity;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.adpater.delegate.vhd.ENurseCheckupVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.RxTipsOfTheDayVHD;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.FaceRxHelpListFragment;
import com.syvemex.truspertips.fragment.enurse.JourneyListSelectionFragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.model.marketplace.RewardPoint;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AlarmUtil;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ScrollToTopListener lets a host ask this page to scroll back to the top through scrollToTop.
 */
public class NewENurseFragment extends BasicFragment implements ScrollToTopListener {
    private ScrollView scrollView;

    private View topMuseCodeLayout;
    private View learnMoreMuseCodeView;
    private TextView museCodeView;
    private LinearLayout eNurseLayout;
    private View defaultBanner;
    private RxTipsOfTheDayVHD.RxTipsOfTheDayViewHolder rxTipsViewHolder;
    private GridLayout itemsLayout;
    private LinearLayout treatmentLayout;
    private LinearLayout getHelpLayout;
    private LinearLayout museCodeLayout;
    private LinearLayout communityLayout;
    private LinearLayout reminderLayout;
    private LinearLayout journeyLayout;

    private TextView reminderAlarmView;
    private TextView reminderDescView;
    private TextView setReminderButton;

    /**
     * Parallel to the dashboard item list by index, and kept across refreshes so the holders can
     * be reused.
     */
    private List<ENurseCheckupVHD.ENurseCheckupViewHolder> checkupViewHolders = new ArrayList<>();

    /**
     * Holds the most recent dashboard response; it is replaced on each successful load.
     */
    private JourneyDashboardData journeyDashboardData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view event is logged on every view creation, tagged with getFromText as "From".
            Map<String, String> params = new HashMap<>();
            params.put("From", getFromText());

            GlobalAnalytics.getInstance().log("VIEW_ENURSE_PAGE", params);

            // The layout root must be a ScrollView, because initView casts rootView to one.
            rootView = inflater.inflate(R.layout.fragment_e_nurse_layout_new, null);

        return rootView;
    }


    @Override
    protected void initView() {
        scrollView = (ScrollView) rootView;
        topMuseCodeLayout = findViewById(R.id.muse_code_layout);
        learnMoreMuseCodeView = findViewById(R.id.learn_more_code);
        museCodeView = findViewById(R.id.code);

        eNurseLayout = findViewById(R.id.enurse);
        defaultBanner = findViewById(R.id.default_banner);
        rxTipsViewHolder = new RxTipsOfTheDayVHD.RxTipsOfTheDayViewHolder(findViewById(R.id.rx_tips));

        itemsLayout = findViewById(R.id.items_layout);
        treatmentLayout = findViewById(R.id.treatment);
        getHelpLayout = findViewById(R.id.get_help);
        museCodeLayout = findViewById(R.id.muse_code);
        communityLayout = findViewById(R.id.community);
        reminderLayout = findViewById(R.id.reminder);
        journeyLayout = findViewById(R.id.journey);

        reminderAlarmView = findViewById(R.id.reminder_alarm);
        reminderDescView = findViewById(R.id.reminder_desc);
        setReminderButton = findViewById(R.id.set_reminder);
    }

    @Override
    protected void initData() {
        setTitle("eNurse");
        // Closed by checkRewardCoins' onFinish or by getJourneyDashboard. When the user is logged
        // out, checkRewardCoins sends nothing, and the needLogin branch of getJourneyDashboard,
        // reached from onResume, closes it instead.
        TrusperUtils.showEmptyProgress(getContext());

        checkRewardCoins();
    }

    @Override
    public void onResume() {
        super.onResume();
        Reminder nextReminder = AlarmUtil.getNextValidReminder();
        // A missing or disabled reminder shows the placeholder and offers the set button.
        // Otherwise the text reads like "Your Night Cream Reminder is at 9:00 PM", using the
        // reminder's type and time.
        if (nextReminder == null || !nextReminder.isEnabled()) {
            reminderAlarmView.setText("--:--");

            reminderDescView.setText("You currently have no reminders set!");

            setReminderButton.setVisibility(View.VISIBLE);
        } else {
            reminderAlarmView.setText(nextReminder.getTimeStr());
            reminderDescView.setText(String.format("Your %s Cream Reminder is at %s", nextReminder.getType(), nextReminder.getTimeStr()));

            setReminderButton.setVisibility(View.GONE);
        }
        // Runs on every resume without a progress indicator of its own, so the banners refresh
        // quietly when the user returns from another page.
        getJourneyDashboard();

        getCode();
    }

    @Override
    protected void setEvent() {
        if (DebugTools.shouldShowDebugTool()) {
            // Debug-only long press opens the older ENurseFragment; returning true consumes the
            // event.
            treatmentLayout.setOnLongClickListener(v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), ENurseFragment.class, null, 0);
                return true;
            });
        }

        // Tapping the default banner reloads the dashboard under a progress indicator.
        defaultBanner.setOnClickListener(v -> {
            if (loginIntercept(v))
                return;

            TrusperUtils.showEmptyProgress(getContext());
            getJourneyDashboard();
        });

        treatmentLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }

            // The runnable acts only when the helper supplies a List in obj, which is passed to
            // the treatment list page tagged "eNurse".
            MuselyHelper.doWithBoughtFaceRx((BasicActivity) getActivity(), 0, new LoginRunnable() {
                @Override
                public void run() {
                    if (obj instanceof List) {
                        IntentManager.FaceRx.viewTreatmentListPage(NewENurseFragment.this.getActivity(), (List) obj, null, "eNurse");
                    }
                }
            }, null);
        });

        getHelpLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("from", "eNurse");
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxHelpListFragment.class, bundle, 0);
        });

        museCodeLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("from", "eNurse");
            IntentManager.Page.go2MuselyReferralsPage(getContext(), bundle);
        });

        communityLayout.setOnClickListener(v -> {
            if (loginIntercept(v))
                return;

            // The group id comes from app config. autoJoin is set to true, and the click is logged
            // after the activity starts.
            long groupId = AppConfigHelper.getFaceRxGroupId();

            Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
            intent.putExtra(Constants.INTENT_GROUP_ID, groupId);
            intent.putExtra("autoJoin", true);

            getActivity().startActivity(intent);

            Map<String, String> params = new HashMap<>();
            params.put("groupId", String.valueOf(groupId));

            GlobalAnalytics.getInstance().log("CLICK_COMMUNITY_BUTTON", params);
        });

        reminderLayout.setOnClickListener(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getActivity(), RemindersFragment.class, null, 0);
        });

        journeyLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }

            IntentManager.CommonFragment.launchFragmentIntent(getContext(), JourneyListSelectionFragment.class, null, 0);
        });

        TrusperUtils.delegateClick(learnMoreMuseCodeView, museCodeLayout);
    }

    /**
     * True means the helper took over the tap, so callers return without navigating. The hint
     * passed along is an empty string.
     */
    protected boolean loginIntercept(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("promptAll", true);
        return MuselyHelper.loginInterceptWithENurseHints(getContext(), v, "");
    }

    @Override
    public void scrollToTop() {
        // Guards against calls made while detached or before initView has bound the view.
        if (!isAdded() || scrollView == null) {
            return ;
        }

        scrollView.smoothScrollTo(0, 0);
    }

    protected void getJourneyDashboard() {
        // When login is needed, no request is sent and existing banners stay; the progress is
        // still closed so it never hangs.
        if (MuselyHelper.needLogin(getContext())) {
            TrusperUtils.dismissProgress();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("ltz",TrusperUtils.getLocalTimeZone());
        ApiFactory.<JourneyApiService>getTeapotApi(JourneyApiService.class).getDashboard(params).enqueue(
                new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        super.onSucceed(result, obj);
                        if(obj instanceof JourneyDashboardData){
                            journeyDashboardData = (JourneyDashboardData) obj;
                            if(journeyDashboardData != null){
                                List<JourneyDashboardItemData> journeyDashboardItemDataList = journeyDashboardData.getDashboardItemDataList();
                                createENurseCheckupBanner(journeyDashboardItemDataList);
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        // Failure only shows a debug toast; banners and tips from earlier loads
                        // remain.
                        TrusperUtils.showDebugToast("failed.");
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        TrusperUtils.dismissProgress();
                    }
                }
        );
    }

    protected void createENurseCheckupBanner(List<JourneyDashboardItemData> dataList) {
        // An empty or null list keeps the current banners and skips the tips request.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        // The views are rebuilt only when the counts differ. With 3 holders and 4 items,
        // everything is cleared and 4 fresh holders are added. With 3 and 3, each holder is
        // rebound in place.
        if (checkupViewHolders.isEmpty() || checkupViewHolders.size() != dataList.size()) {
            eNurseLayout.removeAllViews();
            checkupViewHolders.clear();
        }

        for (int i = 0; i < dataList.size(); i++) {
            JourneyDashboardItemData data = dataList.get(i);

            ENurseCheckupVHD.ENurseCheckupViewHolder viewHolder;
            // After a clear, checkupViewHolders is empty, so every index falls through to creating
            // a holder.
            if (i < checkupViewHolders.size()) {
                viewHolder = checkupViewHolders.get(i);
            } else {
                viewHolder = new ENurseCheckupVHD.ENurseCheckupViewHolder(getContext());
                checkupViewHolders.add(viewHolder);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 10 dp gap is converted to pixels for the current screen density.
                params.bottomMargin = TrusperUtils.dip2px(getContext(), 10);

                eNurseLayout.addView(viewHolder.itemView, params);
            }
            viewHolder.setData(data);
            // Skipped checkups are hidden rather than removed, so holder indices stay aligned with
            // dataList.
            viewHolder.itemView.setVisibility(data.isSkipCheckup() ? View.GONE : View.VISIBLE);
        }

        // Tips depend on the holders' tip ids, so they are fetched only after the banners are
        // bound.
        getTipsOfTheDay();
    }

    private void getCode() {
        if (MuselyHelper.needLogin(getContext())) {
            // Logged-out users never see the code banner.
            topMuseCodeLayout.setVisibility(View.GONE);
            return;
        }
        ApiFactory.<ProductApiService>getTeashopApi(ProductApiService.class).getMuseCodeForPrescription()
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        // A payload that is not a PromoCode leaves the banner's visibility
                        // unchanged.
                        if (obj instanceof PromoCode) {
                            PromoCode promoCode = (PromoCode) obj;

                            museCodeView.setText(promoCode.getPromoCode());
                            topMuseCodeLayout.setVisibility(View.VISIBLE);
                        }
                    }

                });
    }

    protected void getTipsOfTheDay() {
        // Builds a comma list of positive tip ids from every holder, hidden ones included. Tips
        // 12, 0 and 34 give "12,34," before trimming, and "12,34" after.
        String ids = "";
        for (ENurseCheckupVHD.ENurseCheckupViewHolder viewHolder : checkupViewHolders) {
            long tipOfTheDay = viewHolder.getTipOfTheDay();
            if (tipOfTheDay > 0) {
                ids = ids + tipOfTheDay + ",";
            }
        }

        // With no positive ids, no request is made and the tips view keeps its previous data.
        if (!TextUtils.isEmpty(ids)) {
            // Drop the trailing comma
            ids = ids.substring(0, ids.length() - 1);
            ApiFactory.<TipsApiService>getTeapotApi(TipsApiService.class).getTipsByIds(ids).enqueue(
                    new BasicHttpResultResponseCallback(getFragment()) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object obj) {
                            super.onSucceed(result, obj);
                            if (obj instanceof List) {
                                List tips = (List) obj;
                                rxTipsViewHolder.setData(tips);
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult result, Object obj) {
                            super.onFinish(result, obj);
                        }
                    }
            );
        }
    }

    protected void checkRewardCoins() {
        // Nothing is requested for logged-out users; the progress is then left for
        // getJourneyDashboard to close.
        if (!MuselyHelper.needLogin(getContext())) {

            HashMap<String, String> params = new HashMap<>();
            // Asks the server to issue the reward of type FRX_FIRST_PURCHASE.
            params.put("type", "FRX_FIRST_PURCHASE");

            ApiFactory.<FaceRXApiService>getTeashopApi(FaceRXApiService.class).issueReward(params).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    if (obj instanceof RewardPoint) {
                        RewardPoint rewardPoint = (RewardPoint) obj;
                        // The thanks screen opens only for a positive amount, which it receives as
                        // the "coins" extra.
                        if (rewardPoint.rewardPoint > 0)
                            NewENurseFragment.this.startActivity(new Intent(NewENurseFragment.this.getContext(), ThanksPurchasingFaceRxPopupActivity.class).putExtra("coins", rewardPoint.rewardPoint));
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object obj) {
                    // Closes the progress shown in initData, whatever the response was.
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }
}
