/*
 * Shows one eNurse treatment journey: its title art, the current check-up step with start and
 * reset actions, the reminder status, and links to treatment, support, referral, savings,
 * community, reminders and history pages. On setup the fragment resolves the rx type from its
 * arguments, then asks the journey dashboard for the item of that type. An enrolled item leads to
 * a progress request, and the nested ENurseCheckupDetailViewHolder draws the result. The holder
 * keeps its own copy of the journey id, type and times, enrolls or resets the journey itself, and
 * calls back into the fragment's refresh after a reset. Both use one global progress indicator,
 * which the request paths dismiss when they end.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ENurseStartJourneyActivity;
import com.syvemex.truspertips.activity.ThanksPurchasingFaceRxPopupActivity;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.vhd.RxTipsOfTheDayVHD;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugENurseCheckupCalendarFragment;
import com.syvemex.truspertips.debug.DebugENurseCheckupHistoryFragment;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.RemindersFragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.model.marketplace.RewardPoint;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AlarmUtil;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.popupWindows.ResetENurseProgressAlertPopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Its type, journey id and enrolled flag decide which requests run. initData and onResume choose
 * between the dashboard request, which finds the journey for the type, and the progress request,
 * which needs a positive journey id and enrolled set.
 */
public class ENurseDetailsFragment extends BasicFragment implements ScrollToTopListener {
    /**
     * Last progress response from getJourneyProgress; the holder keeps its own copy for its start
     * button.
     */
    protected JourneyProgressData journeyProgressData;
    /**
     * Filled from the matching dashboard item; when enrolling, the holder takes the code from its
     * own bound item instead.
     */
    protected String eNurseCode;
    /**
     * Rx type this page is for, taken from the arguments or from the type stored for the journey
     * id; dashboard items are matched against it exactly.
     */
    protected String type;
    @Deprecated
    protected boolean isSpotRx;
    /**
     * Zero or less means no journey is known yet. The dashboard match or a progress response sets
     * it, and the journey link and the progress request test that it is positive.
     */
    protected int journeyId;
    /**
     * Chooses which request onResume repeats: the dashboard while false, the progress while true.
     */
    protected boolean enrolled;
    private ScrollView scrollView;
    private TitleBarViewHolder titleBar;
    /**
     * Draws the check-up card; it gets this fragment as its bind object so that a reset can call
     * refresh.
     */
    private ENurseCheckupDetailViewHolder checkupVH;
    @Deprecated
    private RxTipsOfTheDayVHD.RxTipsOfTheDayViewHolder rxTipsViewHolder;
    private ImageView topImageView;

    private GridLayout itemsLayout;
    private LinearLayout treatmentLayout;
    private LinearLayout faqLayout;
    private LinearLayout howToLayout;
    private LinearLayout staySaveLayout;
    private LinearLayout museCodeLayout;
    private LinearLayout communityLayout;
    private LinearLayout reminderLayout;
    private LinearLayout journeyLayout;

    @Deprecated
    private TextView supportButton;
    @Deprecated
    private TextView setReminderButton;
    /**
     * Filled in onResume from the next reminder that AlarmUtil returns.
     */
    private TextView reminderAlarmView;
    private TextView reminderDescView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_e_nurse_details, null);
        return rootView;
    }

    @Override
    protected void initView() {
        // The inflated root is the ScrollView itself, which scrollToTop scrolls.
        scrollView = (ScrollView) rootView;

        checkupVH = new ENurseCheckupDetailViewHolder(findViewById(R.id.enurse));
        checkupVH.setBindObject(this);

        // getJourneyDashboard and getJourneyProgress hide this card when they stop early;
        // getTipsOfTheDay fills it.
        rxTipsViewHolder = new RxTipsOfTheDayVHD.RxTipsOfTheDayViewHolder(findViewById(R.id.rx_tips));

        topImageView = findViewById(R.id.top_image);

        titleBar = new TitleBarViewHolder(findViewById(R.id.title));
        // From here on, the title bar's right icon stands in for the card's own reset button, and
        // setResetButtonVisible shows or hides that icon.
        checkupVH.bindResetButton(titleBar.right);

        itemsLayout = findViewById(R.id.items_layout);
        treatmentLayout = findViewById(R.id.treatment);
        faqLayout = findViewById(R.id.faq);
        howToLayout = findViewById(R.id.how_to);
        museCodeLayout = findViewById(R.id.muse_code);
        staySaveLayout = findViewById(R.id.stay_save_loyalty);
        communityLayout = findViewById(R.id.community);
        reminderLayout = findViewById(R.id.reminder);
        journeyLayout = findViewById(R.id.journey);

        supportButton = findViewById(R.id.support);
        reminderAlarmView = findViewById(R.id.reminder_alarm);
        reminderDescView = findViewById(R.id.reminder_desc);
        setReminderButton = findViewById(R.id.set_reminder);
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);

        titleBar.right.setImageResource(R.drawable.reset);
        // Stays hidden until the card reaches a reset state through setResetButtonVisible.
        titleBar.right.setVisibility(View.GONE);

        String dayStr = "";

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString(Constants.TYPE);
            journeyId = bundle.getInt(Constants.INTENT_JOURNEY_ID);
            dayStr = bundle.getString("dayStr");
        }

        // Without a type in the arguments, the type last saved for this journey id is used, so a
        // launch with only an id can still match dashboard items.
        if (TextUtils.isEmpty(type) && journeyId > 0) {
            type = TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getJourneyTypeStr(journeyId);
        }

        // The card needs a type to enroll; with none, it later takes the type from a progress
        // response.
        if (!TextUtils.isEmpty(type)) {
            checkupVH.setRxType(type);
        }

        isSpotRx = "spot-rx".equals(type);
        // Known creams get a fixed title, image and background color; any other type takes its
        // title from MuselyHelper.
        if (MuselyHelper.isSpotRxType(type)) {
            titleBar.title.setText("The Spot Cream");
            topImageView.setImageResource(R.drawable.spot_green);
            topImageView.setBackgroundColor(0xFFD9E3DA);
        } else if (MuselyHelper.isFaceRxType(type)) {
            titleBar.title.setText(Constants.FACE_RX_PRODUCT_NAME);
            topImageView.setImageResource(R.drawable.skin_pink);
            topImageView.setBackgroundColor(0xFFF8E0E6);
        } else if (MuselyHelper.isNeckRxType(type)) {
            titleBar.title.setText("The Neck Cream");
            topImageView.setImageResource(R.drawable.neck_purple);
            topImageView.setBackgroundColor(0xFFE5E1F1);
        } else {
            titleBar.title.setText(MuselyHelper.getENurseRxTypeTitle(getContext(), type));
        }

        // The page view is logged with the caller's source and a type string built from the id and
        // the type.
        Map<String, String> params = new HashMap<>();
        params.put("From", getFromText());
        params.put(Constants.TYPE, MuselyHelper.getENurseTypeStr(journeyId, type));
        GlobalAnalytics.getInstance().log("VIEW_ENURSE_PAGE", params);

        titleBar.titleBar.setBackgroundColor(Color.TRANSPARENT);

        // A day label from the arguments shows on the card until a response replaces it.
        if (!TextUtils.isEmpty(dayStr)) {
            checkupVH.titleView.setText(dayStr);
        }

        // This progress indicator is dismissed by whichever request path ends. That is the
        // dashboard failure, the dashboard handing off to progress, the not-enrolled branch, an
        // empty dashboard or one with no item of this type, the login early exit, or the progress
        // onFinish.
        TrusperUtils.showEmptyProgress(getContext());

        // Debug launches with a positive id skip the dashboard and the reward check. enrolled is
        // forced true so that getJourneyProgress passes its guard and loads the given id straight
        // away.
        if (DebugTools.shouldShowDebugTool()
                && bundle != null
                && bundle.getBoolean("debug")
                && journeyId > 0) {
            enrolled = true;
            getJourneyProgress(String.valueOf(journeyId));
            return;
        }

        // The reward check and the dashboard request start one after the other, and neither uses
        // the other's result.
        checkRewardCoins();
        getJourneyDashboard();
    }

    protected void setTitle(String title) {
        titleBar.title.setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A reminder that exists but is disabled shows the same placeholder as no reminder. An
        // enabled one sets the alarm chip, with its stroked background, and a sentence naming the
        // reminder type and time.
        Reminder reminder = AlarmUtil.getNextValidReminder();
        if (reminder != null && reminder.isEnabled()) {
            reminderAlarmView.setText(reminder.getTimeStr());
            reminderAlarmView.setBackgroundResource(R.drawable.round_5_white_bg_black_stroke_1);
            reminderDescView.setText(String.format("Your %s Cream Reminder is at %s", reminder.getType(), reminder.getTimeStr()));
        } else {
            reminderAlarmView.setText("--:--");
            reminderAlarmView.setBackgroundResource(0);
            reminderDescView.setText("Customize reminders for your routine");
        }

        // Logged-in users get fresh data on each resume. An unenrolled page looks for its journey
        // again, while an enrolled one only reloads progress.
        if (!MuselyHelper.needLogin(getContext())) {
            if (!enrolled) {
                getJourneyDashboard();
            } else {
                getJourneyProgress(null);
            }
        }
    }

    @Override
    protected void setEvent() {
        if (DebugTools.shouldShowDebugTool()) {
            // Debug builds add shortcuts: a long press on treatment opens the tab fragment, and
            // the title opens the check-up calendar for the current id.
            treatmentLayout.setOnLongClickListener(v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), ENurseTabFragment.class, null, 0);
                return true;
            });
            DebugTools.setViewDebug(titleBar.title, v -> {
                Bundle jBundle = new Bundle();
                jBundle.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), DebugENurseCheckupCalendarFragment.class, jBundle, 0);
            }, "Calendar");
        }

        // Opens the treatment page for this type's prescription after three steps in order: the
        // login check, a valid HeyDoctor token, and a purchase check.
        treatmentLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }

            // The type passed to the purchase check is first normalized by fixRxType.
            String fixedType = MuselyHelper.fixRxType(type);

            TrusperUtils.showEmptyProgress(getContext());

            // The purchase check starts only once a valid token is in hand; the inner call shows
            // the progress indicator again, with the extra flag, before that check.
            MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, () -> {
                TrusperUtils.showEmptyProgress(getContext(), true);
                MuselyHelper.checkHaveBoughtRxProduct((BasicActivity) getActivity(), fixedType, new LoginRunnable() {
                    @Override
                    public void run() {
                        // Only a Prescription result leads anywhere; it opens the treatment page
                        // with its external id.
                        if (obj0 instanceof Prescription) {
                            IntentManager.launchIntent(getContext(), IntentManager.FaceRx.viewTreatmentPage(getContext(),
                                    ((Prescription) obj0).getExternalId(), null, getTitle()), getFragment(), 0);
                        }
                    }
                }, null);
            }, null);
        });
        faqLayout.setOnClickListener(v -> {
            TrusperUtils.go2Support(getContext());
        });
        // The how-to page opens without a login check and is logged with the same type string as
        // the page view.
        howToLayout.setOnClickListener(v -> {
            IntentManager.Page.go2ENurseHowToPage(getContext(), type, null);

            Map<String, String> params = new HashMap<>();
            params.put("Type", MuselyHelper.getENurseTypeStr(journeyId, type));
            GlobalAnalytics.getInstance().log("VIEW_ENURSE_HOW_TO", params);
        });
        // Each handler here that calls loginIntercept stops when it returns true.
        museCodeLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("from", getTitle());
            IntentManager.Page.go2MuselyReferralsPage(getContext(), bundle);
        });
        staySaveLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString(Constants.TYPE, type);
            bundle.putString("from", getTitle());
            IntentManager.FaceRx.viewStaySavePage(getActivity(), "", bundle, getTitle());
        });
        // Opens the configured community group with autoJoin set, then logs the group id and the
        // type.
        communityLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }
            long faceRxGroupId = AppConfigHelper.getFaceRxGroupId();
            Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
            intent.putExtra(Constants.INTENT_GROUP_ID, faceRxGroupId);
            intent.putExtra("autoJoin", true);
            getActivity().startActivity(intent);

            Map<String, String> params = new HashMap<>();
            params.put("groupId", String.valueOf(faceRxGroupId));
            params.put(Constants.TYPE, MuselyHelper.getENurseTypeStr(journeyId, type));
            GlobalAnalytics.getInstance().log("CLICK_COMMUNITY_BUTTON", params);
        });

        // Reminders open without a login check and receive the type and this page's title.
        reminderLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.TYPE, type);
            bundle.putString("from", getTitle());

            IntentManager.CommonFragment.launchFragmentIntent(getActivity(), RemindersFragment.class, bundle, 0);
        });

        journeyLayout.setOnClickListener(v -> {
            if (loginIntercept(v)) {
                return;
            }

            // With a known journey its history opens; with none, the user picks a journey from the
            // selection list.
            if (journeyId > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
                bundle.putString(Constants.TYPE, type);
                bundle.putString("from", getTitle());
                IntentManager.Page.go2ENurseHistory(getContext(), journeyId, type, bundle);
            } else {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), JourneyListSelectionFragment.class, null, 0);
            }
        });
    }

    /**
     * Returns true when MuselyHelper intercepted the click for login; callers then do nothing
     * more.
     */
    protected boolean loginIntercept(View v) {
        Bundle loginBundle = new Bundle();
        loginBundle.putBoolean("promptAll", true);
        return MuselyHelper.loginInterceptWithENurseHints(getContext(), v, "");
    }

    @Override
    public void scrollToTop() {
        // Guards against calls made before the view exists or after the fragment is detached.
        if (isAdded() && scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Looks up this type's journey on the dashboard. The first item whose rx type equals type
     * supplies journeyId, eNurseCode and the title. Its enrolled flag picks the next step: either
     * loading progress, or drawing the not-enrolled card from the item itself.
     */
    protected void getJourneyDashboard() {
        // When logged out, no request is made, the tips card is hidden and the progress indicator
        // shown by initData is dismissed.
        if (MuselyHelper.needLogin(getContext())) {
            rxTipsViewHolder.rootView.setVisibility(View.GONE);
            TrusperUtils.dismissProgress();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Sends the device's local time zone under ltz.
        params.put("ltz", TrusperUtils.getLocalTimeZone());

        ApiFactory.getTeapotApi(JourneyApiService.class).getDashboard(params)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        super.onSucceed(result, obj);
                        if (obj instanceof JourneyDashboardData) {
                            JourneyDashboardData journeyDashboardData = (JourneyDashboardData) obj;
                            if (journeyDashboardData != null) {
                                List<JourneyDashboardItemData> dashboardItemDataList = journeyDashboardData.getDashboardItemDataList();
                                // An empty dashboard starts no further request, so the progress
                                // indicator is dismissed here.
                                if (dashboardItemDataList == null || dashboardItemDataList.isEmpty()) {
                                    TrusperUtils.dismissProgress();
                                    return;
                                }

                                for (int i = 0; i < dashboardItemDataList.size(); i++) {
                                    JourneyDashboardItemData dashboardItemData = dashboardItemDataList.get(i);
                                    String rxType = dashboardItemData.getRxType();

                                    // Each item visited, up to and including the match, has its
                                    // type saved under its id; initData reads these back when
                                    // started with only an id.
                                    MuselyHelper.saveJourneyTypeStr(dashboardItemData.getId(), rxType);

                                    // Type matching is exact and case-sensitive. If nothing
                                    // matches, journeyId and the title are left unchanged, and the
                                    // last item dismisses the progress indicator.
                                    if (TextUtils.isEmpty(rxType) || !rxType.equals(type)) {
                                        if (i == dashboardItemDataList.size() - 1) {
                                            TrusperUtils.dismissProgress();
                                        }
                                        continue;
                                    }

                                    // Example: a matching item with id 42 sets journeyId to 42 and
                                    // the title to its getS1 text followed by " 42".
                                    journeyId = dashboardItemData.getId();
                                    eNurseCode = dashboardItemData.getENurseCode();

                                    setTitle(dashboardItemData.getS1() + " " + journeyId);

                                    checkupVH.getTipOfTheDay();

                                    // The enrolled branch leaves the indicator to
                                    // getJourneyProgress's onFinish. The unenrolled branch starts
                                    // no further request and so dismisses it here.
                                    enrolled = dashboardItemData.isEnrolled();
                                    if (enrolled) {
                                        getJourneyProgress(null);
                                    } else {
                                        checkupVH.setData(dashboardItemData);
                                        TrusperUtils.dismissProgress();
                                    }
                                    // Stops at the first match, so later items of the same type
                                    // are ignored.
                                    break;
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object obj) {
                        // A failed dashboard request only shows a debug toast and dismisses the
                        // indicator; the page keeps its previous content.
                        TrusperUtils.showDebugToast("failed.");
                        TrusperUtils.dismissProgress();
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {

                    }
                });
    }

    /**
     * Loads step progress for the journey and hands it to the card. A non-empty argument overrides
     * the id sent; an empty one falls back to the fragment's journeyId.
     */
    protected void getJourneyProgress(String journeyId) {

        // Needs a logged-in user, enrolled set and a positive journeyId; otherwise it only hides
        // the tips card.
        if (MuselyHelper.needLogin(getContext())
                || !enrolled
                || this.journeyId <= 0) {
            rxTipsViewHolder.rootView.setVisibility(View.GONE);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Sends nps as 1000 plus the local time zone, the same as getJourneyProgressDetails in the
        // card.
        params.put("nps", "1000");
        params.put("ltz", TrusperUtils.getLocalTimeZone());

        // Past the guard, this.journeyId is positive, so an empty argument becomes that id as a
        // string.
        if (TextUtils.isEmpty(journeyId)) {
            journeyId = this.journeyId > 0 ? String.valueOf(this.journeyId) : type;
        }

        ApiFactory.getTeapotApi(JourneyApiService.class).getProgress(journeyId, params)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        super.onSucceed(result, obj);
                        if (obj instanceof JourneyProgressData) {
                            journeyProgressData = (JourneyProgressData) obj;
                            // The response's id replaces the field, so later resumes and the
                            // journey link use the server's id.
                            ENurseDetailsFragment.this.journeyId = journeyProgressData.getJourneyId();

                            checkupVH.setData(journeyProgressData);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object obj) {
                        // A 404 is ignored without a toast; other failures show a debug toast.
                        // onFinish dismisses the indicator in both cases.
                        if (result != null && result.resultCode == 404) {
                            return;
                        }
                        TrusperUtils.showDebugToast("network error.");
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Fetches tips for the given id string and shows them in the tips card; an empty string makes
     * no request.
     */
    protected void getTipsOfTheDay(String tipsOfTheDay) {
        if (TextUtils.isEmpty(tipsOfTheDay)) {
            return;
        }

        ApiFactory.getTeapotApi(TipsApiService.class).getTipsByIds(tipsOfTheDay)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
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
                });
    }

    /**
     * Asks the shop API to issue the first-purchase reward. When the response grants a positive
     * number of points, a thank-you popup opens with that count; when logged out, nothing is sent.
     */
    protected void checkRewardCoins() {
        if (MuselyHelper.needLogin(getContext())) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "FRX_FIRST_PURCHASE");

        ApiFactory.getTeashopApi(FaceRXApiService.class).issueReward(params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {

                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        if (obj instanceof RewardPoint) {
                            RewardPoint rp = (RewardPoint) obj;
                            // Zero or negative points open nothing.
                            long coins = rp.rewardPoint;
                            if (coins > 0) {
                                startActivity(new Intent(getContext(), ThanksPurchasingFaceRxPopupActivity.class)
                                        .putExtra("coins", coins));
                            }
                        }
                    }

                    // No progress handling here; the dashboard and progress requests own the
                    // indicator.
                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {

                    }
                });
    }

    /**
     * Reloads from the dashboard, which also decides enrolled again; the card calls this after a
     * reset.
     */
    public void refresh() {
        getJourneyDashboard();
    }

    @Override
    public String getTitle() {
        // Passed as the "from" value to the pages opened from here.
        return "Enurse Details";
    }

    /**
     * Check-up card for one journey. It can be filled from a dashboard item for a journey not yet
     * started, or from a progress response, and both end in setData for the current step. It keeps
     * the journey id, rx type and times from the last fill, and its start and reset buttons
     * enroll, fetch progress or open pages on their own.
     */
    public static class ENurseCheckupDetailViewHolder extends BasicViewHolder<JourneyDashboardItemData> {
        public TextView titleView;
        public TextView descView;
        public View completedIcon;
        public View resetButton;
        /**
         * When not null, this outside view takes resetButton's place for visibility.
         */
        public View bindResetButton;

        public View startLayout;
        public TextView startView;
        public ImageView startArrow;
        public TextView startButton;

        public TextView lastCheckupView;
        public TextView nextCheckupView;
        /**
         * Set by each fill; when true, the all-done state is drawn instead of the step.
         */
        private boolean allCompleted;
        /**
         * Current step; startJourney checks its completed flag to choose the history over a new
         * check-up.
         */
        private JourneyStepProgressData currentProgress;

        private boolean isEnrolled;
        private String rxType;
        @Deprecated
        private boolean isSpotRx;
        private int journeyId;
        /**
         * Progress last fetched; the start button clears it so that startJourney fetches fresh
         * progress.
         */
        private JourneyProgressData journeyProgressData;
        /**
         * Zero means unknown. It is set from a progress response, or from the step's completed
         * time while still zero; a dashboard fill leaves it as it was.
         */
        private long lastCheckupTime;
        /**
         * Time the next step opens; zero or less shows the placeholder date.
         */
        private long nextStartTime;
        private long journeyStartTime;
        private long nextStartDuration;
        /**
         * Set from the current step's data in setData.
         */
        private long tipOfTheDay;
        /**
         * When this is an ENurseDetailsFragment, the reset action calls its refresh.
         */
        private Object bindObject;

        /**
         * Inflates the card's own layout; the other constructor wraps a view already inside a
         * page.
         */
        public ENurseCheckupDetailViewHolder(Context context) {
            super(context, R.layout.layout_enurse_check_up_detail_item);
        }

        public ENurseCheckupDetailViewHolder(View view) {
            super(view);
        }

        /**
         * Hands resetButton to delegateClick, so the card's views must already be looked up. Once
         * a view is bound, setResetButtonVisible changes that view and keeps resetButton hidden.
         */
        public void bindResetButton(View view) {
            this.bindResetButton = view;
            if (view != null) {
                TrusperUtils.delegateClick(view, resetButton);
            }
        }

        /**
         * Example: with the title bar icon bound, setResetButtonVisible(true) shows the icon and
         * hides resetButton; with nothing bound, resetButton itself is shown.
         */
        public void setResetButtonVisible(boolean visible) {
            if (bindResetButton != null) {
                bindResetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                resetButton.setVisibility(View.GONE);
            } else {
                resetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public void setBindObject(Object bindObject) {
            this.bindObject = bindObject;
        }

        /**
         * Looks up the card's views and wires the start and reset actions, plus a debug long press
         * on the title that opens the check-up history for journeyId.
         */
        @Override
        public void initView(View itemView) {
            titleView = findViewById(R.id.title);
            descView = findViewById(R.id.desc);
            completedIcon = findViewById(R.id.completed);
            resetButton = findViewById(R.id.reset);
            startLayout = findViewById(R.id.start_layout);
            startView = findViewById(R.id.start);
            startArrow = findViewById(R.id.start_arrow);
            startButton = findViewById(R.id.start_button);

            lastCheckupView = findViewById(R.id.last_checkup);
            nextCheckupView = findViewById(R.id.next_checkup);

            // Start action: login check, then enrollment if needed, then startJourney.
            startButton.setOnClickListener(v -> {
                if (loginIntercept(v)) {
                    return;
                }
                if (getContext() == null) {
                    return;
                }

                // When not enrolled, the first-eNurse popup is shown with a callback that enrolls
                // the journey and then clicks the button again. Enrolling fills the card from the
                // progress response, which sets isEnrolled, so the second click goes on to
                // startJourney.
                if (!isEnrolled) {
                    MuselyHelper.showFirstENursePopup(getContext(), v, () -> {
                        enrollJourney(false, () -> v.performClick());
                    });
                    return;
                }
                // Clearing the cached progress makes startJourney fetch fresh progress before
                // opening the check-up.
                journeyProgressData = null;
                startJourney();
            });

            TrusperUtils.delegateClick(startLayout, startButton);

            // Reset action: shows a confirmation popup for the tapped view. Confirming enrolls
            // again with the reset flag, then refreshes the owning fragment.
            resetButton.setOnClickListener(v -> {
                if (getContext() == null) {
                    return;
                }
                ResetENurseProgressAlertPopup popup = new ResetENurseProgressAlertPopup(getContext());
                popup.button.setOnClickListener(v2 -> {
                    // enrollJourney's onFinish dismisses the indicator shown here.
                    TrusperUtils.showEmptyProgress(getContext());
                    enrollJourney(true, () -> {
                        if (bindObject instanceof ENurseDetailsFragment) {
                            ((ENurseDetailsFragment) bindObject).refresh();
                        }
                    });
                    // The popup closes at once, without waiting for the request.
                    popup.dismiss();
                    GlobalAnalytics.getInstance().log("RESTART_ENURSE");
                });
                popup.show(v);
            });

            if (DebugTools.shouldShowDebugTool()) {
                titleView.setOnLongClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
                    IntentManager.CommonFragment.launchFragmentIntent(mContext, DebugENurseCheckupHistoryFragment.class, bundle, 0);
                    return true;
                });
            }
        }

        /**
         * The fragment sets this before any fill; a progress response only fills it while it is
         * still empty.
         */
        public void setRxType(String rxType) {
            this.rxType = rxType;
        }

        /**
         * Fills the card from a dashboard item. Enrolled items go on to the step rendering; others
         * show the Day 1 intro with the start button.
         */
        @Override
        @Deprecated
        public void setData(JourneyDashboardItemData data) {
            super.setData(data);

            if (data == null) {
                return;
            }

            journeyId = data.getId();
            isEnrolled = data.isEnrolled();
            // The item's values replace whatever id and type the card held before.
            rxType = data.getRxType();
            isSpotRx = data.isSpotRxType();
            titleView.setText(data.getLongText());
            // Saves the item's short text as this journey's type under its id.
            MuselyHelper.saveJourneyTypeStr(journeyId, data.getShortText());

            journeyStartTime = data.getJourneyStartTime();
            nextStartTime = data.getNextStartTime();
            nextStartDuration = data.getJourneyNextStartDuration();

            // All action views are hidden first, so each branch only shows what it needs.
            resetAllButtons();

            currentProgress = data.getCurrentProgress();
            allCompleted = data.isJourneyAllCompleted();
            if (data.isEnrolled()) {
                setData(currentProgress);
            } else {
                startLayout.setVisibility(View.VISIBLE);
                titleView.setText("Day 1");
                descView.setText(String.format("Intro to %s", getRxName(rxType)));
                startButton.setText(String.format("Start Day 1 Check-Up"));
                startButton.setVisibility(View.VISIBLE);
                startLayout.setVisibility(View.GONE);

            }
        }

        protected String getRxName(String rxType) {
            return RxHelper.getRxTypeNameForENurse(rxType);
        }

        /**
         * Hides the reset button, the start area, the completed mark and the start button.
         */
        private void resetAllButtons() {
            setResetButtonVisible(false);
            startLayout.setVisibility(View.GONE);
            completedIcon.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
        }

        /**
         * Draws the step state from the fields set by the last fill. There are three cases: all
         * steps done, a current step, or no step; in the last case only the last check-up line is
         * updated.
         */
        protected void setData(JourneyStepProgressData stepProgressData) {
            // A stored last-day label for this journey, if any, titles the all-done state and
            // marks the final check-up.
            String faceRxLastDay = TaPersistentPreferences.getInstance(getContext()).getENurseLastDayStr(journeyId);
            // All done: the start area reads See my journey, and startJourney opens the history in
            // this state. Reset and the completed mark show, the next date is blanked, and the
            // user is marked as no longer new to eNurse.
            if (allCompleted) {
                titleView.setText(R.string.all_check_ups_done);
                if (!TextUtils.isEmpty(faceRxLastDay)) {
                    titleView.setText(faceRxLastDay);
                }

                descView.setText("Check-up completed!");
                startView.setText("See my journey");
                startLayout.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
                setResetButtonVisible(true);

                completedIcon.setVisibility(View.VISIBLE);

                nextCheckupView.setText("Next check-up: --/--/--");

                TaUserPreference.getInstance(mContext).markNotFirstTime("KEY_NEW_TO_ENURSE");
            } else if (stepProgressData != null) {
                JourneyStepData stepData = stepProgressData.getStepData();
                tipOfTheDay = stepData.getTipOfTheDay();

                String dayStr = stepData.getDayStr();
                titleView.setText(dayStr);
                descView.setText(stepData.getDescription());
                startButton.setText(String.format("Start %s Check-Up", dayStr));

                // Reset is offered only for an enrolled journey while a step is open; a completed
                // step shows it in any case.
                setResetButtonVisible(isEnrolled);

                stepData.getDurationUnit();

                // Open step: shows the start button with an intro text on Day 1 and a check-in
                // question otherwise. The question becomes the final check-up text when the day
                // matches the stored last day or the step is the last one.
                if (!stepProgressData.isCompleted()) {
                    startView.setText("Start check-up");
                    startLayout.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                    startLayout.setVisibility(View.GONE);
                    if ("Day 1".equals(dayStr)) {
                        descView.setText(String.format("Intro to %s", getRxName(rxType)));
                    } else {
                        descView.setText("How is your skin doing?");
                        if ((!TextUtils.isEmpty(faceRxLastDay) && faceRxLastDay.equals(dayStr))
                                || stepData.isLastStep()) {
                            descView.setText("Your final eNurse check-up!");
                        }
                    }
                } else {
                    // Completed step: shows the completed mark and reset, and records that the
                    // user is no longer new to eNurse.
                    descView.setText("Check-up completed.");
                    setResetButtonVisible(true);

                    completedIcon.setVisibility(View.VISIBLE);

                    TaUserPreference.getInstance(mContext).markNotFirstTime("KEY_NEW_TO_ENURSE");

                    // Keeps a last check-up time that is already set; only a zero value takes the
                    // step's completed time.
                    if (lastCheckupTime == 0) {
                        lastCheckupTime = stepProgressData.getCompletedTime();
                    }
                    long currentTime = System.currentTimeMillis();
                    // Worked case: last check-up yesterday, next step opening tomorrow, now today.
                    // All four checks pass, so the title becomes the label from
                    // getNextENurseDayStr for the time since journeyStartTime, with the
                    // no-check-up-today text and no completed mark. A check-up done earlier today
                    // keeps the completed view.
                    boolean changeToToday = lastCheckupTime > 0
                            && nextStartTime > 0
                            && currentTime < nextStartTime
                            && !TrusperUtils.isSameDay(lastCheckupTime, currentTime);
                    if (changeToToday) {
                        long onJourneyTime = currentTime - journeyStartTime;
                        titleView.setText(TrusperUtils.getNextENurseDayStr(onJourneyTime, false));

                        descView.setText(R.string.no_check_up_today);
                        completedIcon.setVisibility(View.GONE);
                    }
                }

                // The date shown is the later of nextStartTime and now, so a next start that has
                // already passed reads as today.
                if (nextStartTime > 0) {
                    nextCheckupView.setText(String.format("Next check-up: %s", new SimpleDateFormat("MM/dd/yy").format(new Date(Math.max(nextStartTime, System.currentTimeMillis())))));
                } else {
                    nextCheckupView.setText("Next check-up: --/--/--");
                }

                // Any FaceRx in the final description, whether from the server or the texts above,
                // is replaced by the product name constant.
                String desc = descView.getText().toString();
                if (desc.contains("FaceRx")) {
                    desc = desc.replace("FaceRx", Constants.FACE_RX_PRODUCT_NAME);
                    descView.setText(desc);
                }
            }

            // Runs in all three cases; zero or less shows the placeholder.
            if (lastCheckupTime > 0) {
                lastCheckupView.setText(String.format("Last check-up: %s", new SimpleDateFormat("MM/dd/yy").format(new Date(lastCheckupTime))));
            } else {
                lastCheckupView.setText("Last check-up: --/--/--");
            }
        }

        /**
         * Fills the card from a progress response and renders its current step. A null response
         * only clears the cached progress and leaves the card as it was.
         */
        public void setData(JourneyProgressData data) {
            journeyProgressData = data;
            if (data == null) {
                return;
            }

            // A progress response means the journey is enrolled, which the start button relies on
            // after enrolling.
            isEnrolled = true;

            journeyId = data.getJourneyId();
            journeyStartTime = data.getJourneyStartTime();
            nextStartTime = data.getJourneyNextStartTime();
            nextStartDuration = data.getJourneyNextStartDuration();
            lastCheckupTime = data.getLastCheckupTime();

            // A type the fragment already set takes precedence over the response's type.
            if (TextUtils.isEmpty(rxType)) {
                rxType = data.getJourneyRxType();
            }

            resetAllButtons();

            currentProgress = data.getCurrentStepProgressData();
            allCompleted = data.isJourneyAllCompleted();
            setData(currentProgress);

        }

        /**
         * Enrolls the journey for rxType, or restarts it when reset is true. On a progress
         * response it fills the card and then runs the callback; without rxType nothing is sent
         * and the callback never runs.
         */
        protected void enrollJourney(boolean reset, final Runnable runnable) {
            if (TextUtils.isEmpty(rxType)) {
                TrusperUtils.showDebugToast("Missed rx type.");
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("ltz", TrusperUtils.getLocalTimeZone());
            String lastDay = "";
            if (!TextUtils.isEmpty(lastDay)) {
                params.put("lts", lastDay);
            }
            // Reset is sent as rs=1; a plain enroll leaves the key out.
            if (reset) {
                params.put("rs", "1");
            }

            // The code sent is MuselyHelper's code for rxType, unless the bound dashboard item
            // carries a non-empty code of its own.
            String eNurseCode = MuselyHelper.getENurseCode(rxType, "");
            JourneyDashboardItemData data = getData();
            if (data != null) {
                String itemCode = data.getENurseCode();
                if (!TextUtils.isEmpty(itemCode)) {
                    eNurseCode = itemCode;
                }
            }

            // The code is sent as the raw request body with no media type.
            ApiFactory.getTeapotApi(JourneyApiService.class).enrollJourney(params, RequestBody.create(null, eNurseCode))
                    .enqueue(new BasicHttpResultResponseCallback(TrusperUtils.contextToActivity(getContext())) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object obj) {
                            if (obj instanceof JourneyProgressData) {
                                JourneyProgressData journeyProgressData = (JourneyProgressData) obj;

                                // The card is filled before the callback runs, so a repeated start
                                // click sees isEnrolled as true.
                                setData(journeyProgressData);

                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult result, Object obj) {
                            // Dismisses the indicator, which the reset confirmation or another
                            // caller showed, when the request ends.
                            TrusperUtils.dismissProgress();
                        }
                    });
        }


        /**
         * Shows the progress indicator, fetches progress for the given id with the same parameters
         * as the fragment's request, fills the card and runs the callback; onFinish dismisses the
         * indicator.
         */
        protected void getJourneyProgressDetails(int journeyId, Runnable runnable) {
            TrusperUtils.showEmptyProgress(getContext());

            HashMap<String, String> params = new HashMap<>();
            params.put("nps", "1000");
            params.put("ltz", TrusperUtils.getLocalTimeZone());
            String lastDay = "";
            if (!TextUtils.isEmpty(lastDay)) {
                params.put("lts", lastDay);
            }
            ApiFactory.getTeapotApi(JourneyApiService.class).getProgress(String.valueOf(journeyId), params)
                    .enqueue(new BasicHttpResultResponseCallback(TrusperUtils.contextToActivity(getContext())) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object obj) {
                            super.onSucceed(result, obj);
                            if (obj instanceof JourneyProgressData) {
                                journeyProgressData = (JourneyProgressData) obj;

                                setData(journeyProgressData);

                                // The callback runs only after journeyProgressData is set, so
                                // startJourney's second pass opens the check-up or the history
                                // instead of fetching again.
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult result, Object obj) {
                            super.onFinish(result, obj);
                            TrusperUtils.dismissProgress();
                        }
                    });
        }

        /**
         * Same login check as the fragment's, used by the start button.
         */
        protected boolean loginIntercept(View v) {
            Bundle loginBundle = new Bundle();
            loginBundle.putBoolean("promptAll", true);
            return MuselyHelper.loginInterceptWithENurseHints(getContext(), v, "");
        }

        /**
         * Tip id taken from the current step; zero until a step has been drawn.
         */
        public long getTipOfTheDay() {
            return tipOfTheDay;
        }

        /**
         * Opens the history when the journey or the current step is done. Otherwise it opens the
         * check-up with the cached progress, or fetches progress and calls itself again.
         */
        protected void startJourney() {
            if (allCompleted || (currentProgress != null && currentProgress.isCompleted())) {
                // view step list history.
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
                bundle.putString(Constants.TYPE, rxType);
                bundle.putString("from", "eNurse");
                IntentManager.Page.go2ENurseHistory(getContext(), journeyId, rxType, bundle);
                return;
            }

            // Logs the click, then passes the rx type, the done check-up count under ppl and the
            // whole progress object to the check-up screen.
            if (journeyProgressData != null) {
                HashMap<String, String> param = new HashMap<>();
                param.put("Type", MuselyHelper.getRxTypeStr(journeyId, rxType));
                GlobalAnalytics.getInstance().log("CLICK_ENURSE_START_BUTTON", param);

                getContext().startActivity(new Intent(getContext(), ENurseStartJourneyActivity.class)
                        .putExtra(Constants.TYPE, rxType)
                        .putExtra("ppl", journeyProgressData.getCheckupDoneCount())
                        .putExtra(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA, journeyProgressData));
            } else {
                // On the second pass, journeyProgressData is set, or the current step turned out
                // completed, so no further fetch happens.
                getJourneyProgressDetails(journeyId, () -> {
                    startJourney();
                });
            }
        }
    }
}
