/*
 * Builds the eNurse tab: a scrolling page with a paged banner, one card per journey checkup, a
 * tips-of-the-day block, a reminder summary and links to other screens. Resuming the page
 * refreshes the reminder text and requests the journey dashboard. A successful dashboard response
 * creates or reuses the checkup cards, then requests tips using the tip ids those cards expose. It
 * also moves the banner to its first page once any journey is finished or more than 30 days out.
 * Most click handlers pass through a login check before opening another screen, and initData shows
 * a progress indicator and asks the server to issue a first-purchase reward.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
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
import com.syvemex.truspertips.fragment.NewENurseFragment;
import com.syvemex.truspertips.fragment.RemindersFragment;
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
import com.syvemex.truspertips.widget.custom.StaticViewIndicatorPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ScrollToTopListener so a host can scroll this tab back to its top.
 */
public class ENurseTabFragment extends BasicFragment implements ScrollToTopListener {
    private StaticViewIndicatorPager bannerViewPager;
    private ScrollView scrollView;
    private LinearLayout treatmentLayout, getHelpLayout, museCodeLayout, staySaveLayout, communityLayout, reminderLayout, journeyLayout;
    private View learnMoreMuseCodeView;
    private TextView setReminderButton, reminderAlarmView, reminderDescView;
    private ImageView staySaveView;

    private TextView museCodeView;
    private View defaultCheckupLayout;
    private LinearLayout eNurseLayout;
    private RxTipsOfTheDayVHD.RxTipsOfTheDayViewHolder rxTipsViewHolder;
    /**
     * Holds one card per dashboard item, in response order. The list is kept across refreshes so
     * the cards can be rebound instead of inflated again, and getTipsOfTheDay reads its tip ids
     * from these cards.
     */
    private List<ENurseCheckupVHD.ENurseCheckupViewHolder> checkupViewHolders = new ArrayList<>();
    private TextView staySaveTextView;
    private View topMuseCodeLayout;
    private GridLayout itemsLayout;
    private LinearLayout eNurseBannerLayout;
    /**
     * Set to true by CheckJourneyCompletedDay30 when a journey qualifies; nothing in this class
     * sets it back to false.
     */
    private boolean completedDay30Checkup;


    /**
     * Holds the banner views declared in the layout after initView moves them into the pager as
     * its pages.
     */
    private List<View> bannerViewList = new ArrayList<>();
    /**
     * Holds the last dashboard response that parsed as JourneyDashboardData.
     */
    private JourneyDashboardData journeyDashboardData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page view is logged on each view creation, tagged with the source returned by
        // getFromText.
        Map<String, String> params = new HashMap<>();
        params.put("From", getFromText());
        GlobalAnalytics.getInstance().log("VIEW_ENURSE_PAGE", params);
        // Inflated without a parent; initView casts this root to ScrollView, so the layout's root
        // element must be a ScrollView.
        rootView = inflater.inflate(R.layout.fragment_e_nurse_tab_layout, null);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (ScrollView) rootView;

        eNurseBannerLayout = findViewById(R.id.banner_layout);
        topMuseCodeLayout = findViewById(R.id.muse_code_layout);
        learnMoreMuseCodeView = findViewById(R.id.learn_more_code);
        museCodeView = findViewById(R.id.code);
        staySaveView = findViewById(R.id.stay_save);
        staySaveTextView = findViewById(R.id.stay_save_text);
        // Html.fromHtml turns the bold, big and line-break tags into styled text.
        staySaveTextView.setText(Html.fromHtml("Every refill is <b><big>$4 less</big></b><br/>than the previous one"));

        bannerViewPager = new StaticViewIndicatorPager(getContext());
        bannerViewPager.getViewPager().setPadding(0, 0, 0, 0);
        // The children are copied out before removeAllViews because a view can have only one
        // parent; the pager then receives them as its pages.
        for (int i = 0; i < eNurseBannerLayout.getChildCount(); i++) {
            bannerViewList.add(eNurseBannerLayout.getChildAt(i));
        }
        eNurseBannerLayout.removeAllViews();

        eNurseBannerLayout.addView(bannerViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bannerViewPager.setDatas(bannerViewList);
        // Opens on the second banner page; CheckJourneyCompletedDay30 switches to page 0 once a
        // journey passes day 30.
        bannerViewPager.setCurrentItem(1);

        eNurseLayout = findViewById(R.id.enurse);
        defaultCheckupLayout = findViewById(R.id.default_checkup);
        rxTipsViewHolder = new RxTipsOfTheDayVHD.RxTipsOfTheDayViewHolder(findViewById(R.id.rx_tips));

        itemsLayout = findViewById(R.id.items_layout);
        treatmentLayout = findViewById(R.id.treatment);
        getHelpLayout = findViewById(R.id.get_help);
        museCodeLayout = findViewById(R.id.muse_code);
        staySaveLayout = findViewById(R.id.stay_save_loyalty);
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
        // The progress shown here is dismissed in checkRewardCoins' onFinish, or by the needLogin
        // branch of getJourneyDashboard when that method returns before making a request.
        TrusperUtils.showEmptyProgress(getContext());
        checkRewardCoins();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so reminders changed in RemindersFragment appear when the user
        // comes back.
        Reminder reminder = AlarmUtil.getNextValidReminder();
        if (reminder != null && reminder.isEnabled()) {
            reminderAlarmView.setText(reminder.getTimeStr());
            reminderDescView.setText(String.format("Your %s Cream Reminder is at %s", reminder.getType(), reminder.getTimeStr()));
            setReminderButton.setVisibility(View.GONE);
        } else {
            reminderAlarmView.setText("--:--");
            reminderDescView.setText("You currently have no reminders set!");
            setReminderButton.setVisibility(View.VISIBLE);
        }

        // The dashboard is fetched again on every resume, which rebinds the checkup cards.
        getJourneyDashboard();
    }

    @Override
    protected void setEvent() {

        // Adds a long-press shortcut to NewENurseFragment, shown only when debug tools are
        // enabled.
        if (DebugTools.shouldShowDebugTool()) {
            treatmentLayout.setOnLongClickListener(v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), NewENurseFragment.class, null, 0);
                return true;
            });
        }

        // The placeholder card reloads the dashboard, with a progress indicator, once the user is
        // logged in.
        defaultCheckupLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }
            TrusperUtils.showEmptyProgress(getContext());
            getJourneyDashboard();
        });
        treatmentLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }
            // The runnable reads obj as set by MuselyHelper and opens the treatment list only when
            // it holds a List.
            MuselyHelper.doWithBoughtFaceRx((BasicActivity) getActivity(), 0, new LoginRunnable() {
                @Override
                public void run() {
                    if (obj instanceof List) {
                        IntentManager.FaceRx.viewTreatmentListPage(getActivity(), (List) obj, null, "eNurse");
                    }
                }
            }, null);
        });

        // Unlike most sections, help and reminders open without the login check.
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
        staySaveLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }
            IntentManager.CommonFragment.launchFragmentIntent(getActivity(), LoyaltyFragment.class, null, 0);
        });
        communityLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }

            // Opens the configured group's profile with autoJoin set, then logs the click with
            // that group id.
            long groupId = AppConfigHelper.getFaceRxGroupId();
            Intent pro = new Intent(getActivity(), GroupProfileActivity.class);
            pro.putExtra(Constants.INTENT_GROUP_ID, groupId);
            pro.putExtra("autoJoin", true);
            getActivity().startActivity(pro);

            Map<String, String> params = new HashMap<>();
            params.put("groupId", String.valueOf(groupId));
            GlobalAnalytics.getInstance().log("CLICK_COMMUNITY_BUTTON", params);
        });
        reminderLayout.setOnClickListener(v ->
                IntentManager.CommonFragment.launchFragmentIntent(getActivity(), RemindersFragment.class, null, 0));
        journeyLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), JourneyListSelectionFragment.class, null, 0);
        });

        TrusperUtils.delegateClick(learnMoreMuseCodeView, museCodeLayout);
        TrusperUtils.delegateClick(staySaveView, staySaveLayout);
    }

    /**
     * Returns true when MuselyHelper stops the click for login; every caller then returns without
     * acting.
     */
    protected boolean loginIntercept(View view) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("promptAll", true);
        return MuselyHelper.loginInterceptWithENurseHints(getContext(), view, "");
    }

    @Override
    public void scrollToTop() {
        // The isAdded check skips scrolling when the fragment is not attached to an activity.
        if (isAdded()) {
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, 0);
            }
        }
    }


    /**
     * When login is needed, no request is sent. The placeholder card is shown, the checkups and
     * tips are hidden, and the progress is dismissed here directly.
     */
    protected void getJourneyDashboard() {
        if (MuselyHelper.needLogin(getContext())) {
            defaultCheckupLayout.setVisibility(View.VISIBLE);
            eNurseLayout.setVisibility(View.GONE);
            rxTipsViewHolder.rootView.setVisibility(View.GONE);
            TrusperUtils.dismissProgress();
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The local time zone is sent as ltz.
        params.put("ltz", TrusperUtils.getLocalTimeZone());
        ApiFactory.getTeapotApi(JourneyApiService.class).getDashboard(params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                super.onSucceed(result, obj);
                if (obj instanceof JourneyDashboardData) {
                    journeyDashboardData = (JourneyDashboardData) obj;
                    if (journeyDashboardData != null) {
                        List<JourneyDashboardItemData> journeyDashboardItemDatas = journeyDashboardData.getDashboardItemDataList();
                        // Cards are built before the day-30 check, and building them is what
                        // triggers the tips request.
                        createENurseCheckupBanner(journeyDashboardItemDatas);
                        CheckJourneyCompletedDay30(journeyDashboardItemDatas);
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                // A failure only shows a debug toast; the cards from the previous load stay on
                // screen.
                TrusperUtils.showDebugToast("failed.");
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                // Dismisses the progress shown by initData or by the placeholder click handler.
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Sets completedDay30Checkup and moves the banner to page 0 at the first journey that is fully
     * completed or whose next start is more than 30 days away. The loop stops at that journey.
     */
    private void CheckJourneyCompletedDay30(List<JourneyDashboardItemData> journeyDashboardItemDatas) {
        if (journeyDashboardItemDatas != null && !journeyDashboardItemDatas.isEmpty()) {
            for (int j = 0; j < journeyDashboardItemDatas.size(); j++) {
                JourneyDashboardItemData journeyDashboardItemData = journeyDashboardItemDatas.get(j);
                // The next-start duration in milliseconds, plus 1000 ms, is converted to days. For
                // example, exactly 2,592,000,000 ms (30 days) becomes 2,592,001,000 / 86,400,000 ≈
                // 30.00001, which passes the > 30 test. 2,591,999,000 ms becomes exactly 30 and
                // does not pass.
                float inputDays = (journeyDashboardItemData.getJourneyNextStartDuration() + 1000L) * 1.0f / (1000L * 60L * 60L * 24L);
                if (journeyDashboardItemData.isJourneyAllCompleted() || inputDays > 30) {
                    completedDay30Checkup = true;
                    bannerViewPager.setCurrentItem(0);
                    break;
                }
            }

        }
    }

    /**
     * A null or empty list returns before anything is touched. The placeholder or the previous
     * cards stay as they are, and no tips request is made.
     */
    protected void createENurseCheckupBanner(List<JourneyDashboardItemData> journeyDashboardItemDatas) {
        if (journeyDashboardItemDatas == null || journeyDashboardItemDatas.isEmpty()) {
            return;
        }

        // When the item count differs from the card count, all cards are discarded and rebuilt.
        // For example, 3 cards and 2 items leave 2 new cards. An equal count reuses the cards in
        // order and only rebinds them.
        if (checkupViewHolders.isEmpty() || checkupViewHolders.size() != journeyDashboardItemDatas.size()) {
            eNurseLayout.removeAllViews();
            checkupViewHolders.clear();
        }

        for (int i = 0, size = journeyDashboardItemDatas.size(); i < size; i++) {
            JourneyDashboardItemData journeyData = journeyDashboardItemDatas.get(i);
            ENurseCheckupVHD.ENurseCheckupViewHolder checkupViewHolder;
            if (i < checkupViewHolders.size()) {
                // reused
                checkupViewHolder = checkupViewHolders.get(i);
            } else {
                checkupViewHolder = new ENurseCheckupVHD.ENurseCheckupViewHolder(getContext());
                checkupViewHolders.add(checkupViewHolder);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Cards are separated by a 10 dp bottom margin.
                layoutParams.bottomMargin = TrusperUtils.dip2px(getContext(), 10);
                eNurseLayout.addView(checkupViewHolder.itemView, layoutParams);
            }

            checkupViewHolder.setData(journeyData);
            // hide checkups that are skipped
            checkupViewHolder.itemView.setVisibility(!journeyData.isSkipCheckup() ? View.VISIBLE : View.GONE);
        }

        defaultCheckupLayout.setVisibility(View.GONE);
        eNurseLayout.setVisibility(View.VISIBLE);
        // Tips are fetched only after the cards are bound, because the tip ids come from the
        // cards.
        getTipsOfTheDay();
    }

    private void getCode() {
        if (MuselyHelper.needLogin(getContext())) {
            eNurseBannerLayout.setVisibility(View.GONE);
            return;
        }
        ApiFactory.getTeashopApi(ProductApiService.class).getMuseCodeForPrescription().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof PromoCode) {
                    PromoCode promoCode = (PromoCode) obj;
                    museCodeView.setText(promoCode.getPromoCode());
                    eNurseBannerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void getTipsOfTheDay() {
        // Collects the positive tip ids as a comma list. For example, cards returning 12, 0 and 34
        // give "12,34,", and the trailing comma is cut to "12,34". With no positive id, the method
        // returns and the tips view is left unchanged.
        String tipIds = "";
        for (ENurseCheckupVHD.ENurseCheckupViewHolder holder : checkupViewHolders) {
            long tipId = holder.getTipOfTheDay();
            if (tipId > 0) {
                tipIds += (tipId + ",");
            }
        }
        if (TextUtils.isEmpty(tipIds)) {
            return;
        }
        tipIds = tipIds.substring(0, tipIds.length() - 1);
        ApiFactory.getTeapotApi(TipsApiService.class).getTipsByIds(tipIds).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                super.onSucceed(result, obj);
                if (obj instanceof List) {
                    List tipOfTheDays = (List) obj;
                    // The whole returned list goes to the tips view holder.
                    rxTipsViewHolder.setData(tipOfTheDays);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                super.onFinish(result, obj);
            }
        });
    }

    /**
     * Asks the shop API to issue the FRX_FIRST_PURCHASE reward. A response carrying more than zero
     * points opens the thank-you popup with the point count as the coins extra. Logged-out users
     * skip the request.
     */
    protected void checkRewardCoins() {
        if (MuselyHelper.needLogin(getContext())) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "FRX_FIRST_PURCHASE");
        // This callback is built with the activity rather than the fragment, and it opens the
        // popup through the callback's mActivity.
        ApiFactory.getTeashopApi(FaceRXApiService.class).issueReward(params).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof RewardPoint) {
                    RewardPoint reward = (RewardPoint) obj;
                    if (reward.rewardPoint > 0) {
                        mActivity.startActivity(new Intent(mActivity, ThanksPurchasingFaceRxPopupActivity.class).putExtra("coins", reward.rewardPoint));
                        return;
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                // Dismisses the progress shown in initData.
                TrusperUtils.dismissProgress();
            }
        });

    }
}
