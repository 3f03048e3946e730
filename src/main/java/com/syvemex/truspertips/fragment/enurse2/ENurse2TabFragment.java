/*
 * Runs a tab that shows a signed-in user's check-up calendar, prescriptions, a rewards section and
 * a group-posts section in one pull-to-refresh list. refresh starts three independent requests:
 * the journey dashboard, the group posts and the prescriptions. The prescriptions request in turn
 * fetches visits and prunes stored notations. Each callback writes into shared fields and ItemData
 * holders, then updates the adapter through addItem or by rebinding the check-up header directly.
 * Fields such as boughtRxTypes, journeyDashboardData and earliestStartTime are filled by one
 * callback and read by another, so checkPrescriptionsAndENurseDashboard is called from both the
 * prescriptions and the dashboard callbacks to join their results. Two static fields carry the
 * last check-up journey id and the hair-pill code between instances.
 */
package com.syvemex.truspertips.fragment.enurse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.VHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.ENurse2CheckUpVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ENursePrescriptionsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.InspirePostVHDGroup;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.api.netbean.journey.JourneyPeriodSummaryData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.ThreadDataList;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.GroupApiService;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.api.teapot.PostApiService;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.StaticHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.DelayedUpdateViewModel;
import com.syvemex.truspertips.vm.JourneyDashboardDataViewModel;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ScrollToTopListener so a host can jump this list back to its top; the BasicFragment
 * hooks initView, initData and setEvent wire up the views, and refresh depends on initView having
 * already built the adapter and the check-up view holder.
 */
public class ENurse2TabFragment extends BasicFragment implements ScrollToTopListener {
    /**
     * Runs the delayed visit-fetch retries; onDestroyView removes its pending callbacks so no
     * retry fires after the view is gone.
     */
    protected Handler mHandler = new Handler();

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected BasicCommonAdapter adapter;

    /**
     * Backing list shared with the adapter; it holds only section ItemData objects, since the
     * check-up section is the adapter header and is not part of this list; addItem keeps it sorted
     * by comparator.
     */
    protected List data = new ArrayList();

    @Deprecated
    protected JourneyPeriodSummaryData journeyPeriodSummaryData;
    /**
     * Set by the dashboard callback and cleared by resetData; checkPrescriptionsAndENurseDashboard
     * and checkNextCheckup do nothing useful while it is null.
     */
    protected JourneyDashboardData journeyDashboardData;

    /**
     * Each section ItemData is matched by identity in addItem and by its tag in the adapter
     * registrations; callbacks fill its data, data1 and data2 slots before rebinding.
     */
    @Deprecated
    protected ItemData checkupData = new ItemData("eNurse Check-up");
    @Deprecated
    protected ItemData prescriptionsData = new ItemData("My Prescriptions");
    protected ItemData rewardsData = new ItemData("Earn Rewards");
    protected ItemData faceRxGroupData = new ItemData("FaceRx Group");

    /**
     * Rx types of every prescription kept after filtering, as returned by fixRxType; rebuilt from
     * scratch on each prescriptions success. The same list object is placed in checkupData.data1,
     * so clearing it also empties what the header sees.
     */
    protected List<String> boughtRxTypes = new ArrayList<>();
    /**
     * Subset of boughtRxTypes whose prescription has shipped; checkNextCheckup only offers
     * journeys of these types.
     */
    protected List<String> canCheckUpRxTypes = new ArrayList<>();

    /**
     * Filtered and sorted prescriptions; this exact list object is put into
     * prescriptionsData.data, and checkPrescriptionsAndENurseDashboard re-sorts it in place.
     */
    protected List<Prescription> prescriptions = new ArrayList<>();
    /**
     * Counts waits for the doctor token in getVisitsDelayed; reset to 0 before each attempt chain
     * and set to 3 once the fetch starts, which stops further retries.
     */
    protected int triedDelayedTimes;

    protected ENurse2CheckUpVHD.ENurse2CheckUpCalendarViewHolder checkUpViewHolder;
    protected ENursePrescriptionsVHD.ENursePrescriptionsViewHolder prescriptionsViewHolder;

    /**
     * Earliest positive journey start time seen, with 0 meaning none yet; it becomes the lower
     * bound of the progress-details date range and only ever moves earlier.
     */
    protected long earliestStartTime = 0;
    /**
     * Recomputed on every refresh from config. When true, progress details are fetched from the
     * prescriptions/dashboard join; when false, they are fetched as soon as the dashboard request
     * finishes.
     */
    protected boolean mustBuyBeforeCheckUp = true;
    /**
     * Makes the first onResume force a full reload; later resumes use the staleness check instead.
     */
    protected boolean firstFetchData = true;
    /**
     * Time of the last full reload. It starts at 0, so the first non-forced refresh is always
     * older than 8 hours and reloads.
     */
    protected long apiLastTime;

    /**
     * A non-empty value arms checkNextCheckup and names the journey it must skip; it is set to
     * null once a popup has been shown, so each arming shows at most one popup.
     */
    public static String lastCheckUpJourneyId = "";
    /**
     * Set by getVisits from hair-pill visits, with the last one in the response winning, and
     * cleared by resetData; checkNextCheckup offers a hair-pill journey only when its eNurse code
     * equals this value.
     */
    public static String hairPillType;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across re-attaches: initView, which sets its adapter, runs once
        if (rootView != null) {
            return rootView;
        }
        // The list is built in code with no inflated layout; the pull widget wraps the
        // RecyclerView and becomes the root view.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        // No paging here, so onLoadMore stays empty and only pull-to-refresh is active.
        pullLoadMoreRecyclerView.setHasMore(false);

        recyclerView.setBackgroundColor(Color.WHITE);
        rootView = pullLoadMoreRecyclerView;
        return rootView;
    }

    @Override
    protected void initView() {
        // Built once and used both as the adapter header and as the holder returned by the
        // check-up delegate, so every bind reaches this same instance.
        checkUpViewHolder = new ENurse2CheckUpVHD.ENurse2CheckUpCalendarViewHolder(getContext());
        checkUpViewHolder.obj = getFragment();
        // Another screen can post true under this key to close any calendar popups the header has
        // open; the fragment is the lifecycle owner.
        SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("closeCalendarPopup").observe(getFragment(), o -> {
            if (o) {
                checkUpViewHolder.calendarView.dismissAllPopup();
            }
        });

        prescriptionsViewHolder = new ENursePrescriptionsVHD.ENursePrescriptionsViewHolder(getContext());
        prescriptionsViewHolder.obj = getFragment();
        // The prescriptions holder is detached and nested inside the check-up header's container,
        // so prescriptions render within the header; addItem(prescriptionsData) only rebinds this
        // holder.
        prescriptionsViewHolder.deattach();
        checkUpViewHolder.prescriptionContainer.addView(prescriptionsViewHolder.itemView);
        // Both holders share one upkeep view holder, so updates made from the prescriptions side
        // land in the header's view.
        prescriptionsViewHolder.muselyUpKeepViewHolder = checkUpViewHolder.muselyUpKeepViewHolder;

        adapter = new BasicCommonAdapter(getContext(), data);
        // The delegate hands back the prebuilt header holder instead of inflating a view, which is
        // why the layout id is 0.
        adapter.register(checkupData.tag, new VHDelegate() {
            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                return checkUpViewHolder;
            }

            @Override
            protected int getItemViewLayoutId() {
                return 0;
            }
        });

        adapter.register(prescriptionsData.tag, new ENursePrescriptionsVHD().setObj(getFragment()));
        adapter.register(rewardsData.tag, new EarnRewardsVHD());
        adapter.register(faceRxGroupData.tag, new GroupPostsVHD());

        // The adapter counts this header as an item, so refresh treats a count of one or less as
        // nothing loaded below it.
        adapter.addHeaderView(checkUpViewHolder.itemView);

        // With no animator, the frequent notifyItemChanged and notifyDataSetChanged calls from
        // callbacks rebind in place without cross-fades.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        MutableLiveData<Boolean> eNurseLiveData = SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange");
        // LiveData hands its current value to a new observer, so resetting to false first keeps a
        // stale true in the shared model from triggering a refresh right away.
        eNurseLiveData.setValue(false);
        eNurseLiveData.observe(this, aBoolean -> {
            if (aBoolean != null && aBoolean) {
                refresh();
            }
        });
        MutableLiveData<Integer> update = SingleViewModelProviders.ofViewModel(DelayedUpdateViewModel.class).getLiveData("delayedUpdate");
        update.observe(this, integer -> {
            // A positive value is a delay in milliseconds: 2000 schedules a forced refresh two
            // seconds later. Resetting to 0 stops the same request from being scheduled again when
            // the observer is re-delivered the value.
            if (integer != null && integer > 0) {
                recyclerView.postDelayed(() -> refresh(), integer);
                update.setValue(0);
            }
        });
    }

    @Override
    protected void initData() {
        setTitle("FaceRx");
    }

    /**
     * On later resumes, refresh(false) may still turn into a reload. If it does, resetData has
     * already nulled journeyDashboardData and checkNextCheckup finds nothing to show.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstFetchData) {
            refresh(true);
            firstFetchData = false;
        } else {
            refresh(false);
            checkNextCheckup();
        }

        // The header holder and its top layout may not exist yet, so they are checked before
        // asking them to re-evaluate the visits state.
        if (checkUpViewHolder != null && checkUpViewHolder.topLayoutViewHolder != null) {
            checkUpViewHolder.topLayoutViewHolder.checkVisitsState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void setEvent() {
        // Debug long-press on the title bar adds the rewards and group sections regardless of
        // loaded data.
        setDebugTitleBarLongClick(v -> {
            addItem(rewardsData);
            addItem(faceRxGroupData);
            return true;
        });


        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always forces a full reload.
                refresh();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }


    @Override
    public void scrollToTop() {
        // Scrolling is skipped while the fragment is detached, when the view may not be attached
        // to a host.
        if (isAdded()) {
            pullLoadMoreRecyclerView.scrollToTop();
        }
    }

    @Override
    public void update(boolean becauseOfResume) {
        super.update(becauseOfResume);

        if (becauseOfResume) {
            refresh();
        }
    }

    protected void refresh() {
        refresh(true);
    }

    protected void refresh(boolean force) {
        // The calendar-for-all config is read again on each refresh and pushed into the header, so
        // a config change takes effect on the next refresh.
        mustBuyBeforeCheckUp = !AppConfigHelper.shouldShowENurseCalendarAll();
        if (checkUpViewHolder != null) {
            checkUpViewHolder.setMustBuyBeforeCheckUp(mustBuyBeforeCheckUp);
        }

        //未登陆
        if (MuselyHelper.needLogin(getContext())) {
            // Signed-out state: cached data is dropped, the list is emptied, any spinner stops and
            // pull-to-refresh is disabled, so only a later refresh after sign-in refills it.
            resetData();

            adapter.clear();
            adapter.notifyDataSetChanged();

            stopLoading();
            pullLoadMoreRecyclerView.setPullRefreshEnable(false);
            return;
        }

        // reload when the last request is older than 8 hours or from another day
        if (!force) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(apiLastTime);
            // For example, a last load at 09:00 checked at 18:00 on the same day is 9 hours old,
            // which exceeds 8 hours and forces a reload; a load at 23:50 checked at 00:10 is
            // recent, but the day differs, so it also reloads.
            if (System.currentTimeMillis() - apiLastTime > 8 * 60 * 60 * 1000L ||
                    calendar.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                force = true;
            }
        }

        //已经登陆
        if (force || adapter.getItemCount() <= 1) {
            // The spinner is dismissed by stopLoading from whichever request finishes first:
            // prescriptions, group posts or progress details.
            TrusperUtils.showEmptyProgress(getContext());
            resetData();

            // The calendar is told this is a first load before the new data is bound; the rewards
            // section is always present once signed in.
            checkUpViewHolder.calendarView.setFirstTime(true);
            addItem(rewardsData);

            // The timestamp is taken before the requests start, so a non-forced refresh during
            // loading counts as fresh and does not start a second round.
            apiLastTime = System.currentTimeMillis();
            getJourneyDashboard();
            getGroupPosts(AppConfigHelper.isAutoJoinFaceRxGroup());
            // A userId of 0 makes getPrescriptions use the stored doctor user id, or fetch the
            // profile if none is stored.
            getPrescriptions(0);
            pullLoadMoreRecyclerView.setPullRefreshEnable(true);
        }
    }

    /**
     * Clears only the journey data and the hair-pill code; prescriptions and the rx-type lists
     * stay until the next prescriptions success rebuilds them.
     */
    protected void resetData() {
        journeyPeriodSummaryData = null;
        journeyDashboardData = null;
        hairPillType = null;
    }

    public JourneyDashboardData getJourneyDashboardData() {
        return journeyDashboardData;
    }

    @Deprecated
    protected void addItem(ItemData adData) {
        if (adData == prescriptionsData) {
            prescriptionsViewHolder.setWrapperData(prescriptionsData, 0);
            return;
        }
        if (adData == checkupData) {// the check-up section is shown as the header view
            return;
        }
        if (adData != null) {
            if (!data.contains(adData)) {
                data.add(adData);
                Collections.sort(data, comparator);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemChanged(adData);
            }
        }
    }

    /**
     * Priority is the position in a fixed list: check-up 0, prescriptions 1, rewards 2, group 3.
     * An ItemData not in the list gets -1 and sorts first; a non-ItemData object gets 0.
     */
    private Comparator comparator = new Comparator() {
        List list = Arrays.asList(checkupData, prescriptionsData, rewardsData, faceRxGroupData);

        protected int getPriority(Object obj) {
            if (obj instanceof ItemData) {
                return list.indexOf(obj);
            }
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return getPriority(o1) - getPriority(o2);
        }
    };

    /**
     * The index is read before removal so the adapter is told the exact position that disappeared;
     * an absent section changes nothing.
     */
    protected void removeItem(ItemData adData) {
        if (adData != null) {
            int index = data.indexOf(adData);
            if (index >= 0 && data.remove(adData)) {
                adapter.notifyItemRemoved2(index);
            }
        }
    }

    /**
     * Ends both the global progress dialog and the pull-to-refresh indicator.
     */
    protected void stopLoading() {
        TrusperUtils.dismissProgress();

        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
    }

    protected void getPrescriptions(long userId) {
        // Resolves the user id in up to two steps: the stored doctor user id first; if that is
        // still not positive, the profile is fetched and this method is called again with the
        // returned id.
        if (MuselyHelper.needLogin(getContext())) {
            return;
        }

        if (userId <= 0) {
            userId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        }
        if (userId > 0) {
            Map<String, String> map = new HashMap<>();
            // Asks for the latest prescription per product, up to the app's maximum page size.
            map.put("size", Constants.MAX_PAGE_SIZE_STR);
            ApiFactory.getTeashopApi(FaceRXApiService.class).getLatestPrescriptionsPerProduct(String.valueOf(userId), map)
                    .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                        @Override
                        public void onSucceed(HttpResponseResult result, @Nullable Object data) {
                            if (data instanceof List) {
                                List<Prescription> prescriptions = (List<Prescription>) data;

                                // All three lists are cleared before rebuilding, so a response
                                // only adds to an empty state.
                                ENurse2TabFragment.this.prescriptions.clear();
                                boughtRxTypes.clear();
                                canCheckUpRxTypes.clear();

                                // With no prescriptions, the nested holder is bound with null
                                // data, the shared visit ids are cleared and the user is marked as
                                // buying for the first time.
                                if (prescriptions.isEmpty()) {
                                    prescriptionsData.data = null;
                                    addItem(prescriptionsData);
                                    StaticHelper.currentVisitIds = null;

                                    TaUserPreference.getInstance(ChajiApplication.getInstance()).setFirstTimeBuying(true);
                                } else {
                                    // The first-time flag is turned off when there are two or more
                                    // prescriptions, or when the first is not new. A single
                                    // prescription that is new leaves the stored flag as it was.
                                    if (!prescriptions.get(0).isNew() || prescriptions.size() >= 2) {
                                        TaUserPreference.getInstance(ChajiApplication.getInstance()).setFirstTimeBuying(false);
                                    }

                                    // A copy of the supported family codes, used both as the
                                    // filter and as the sort order below.
                                    final List<String> supportedFamilyCodes = new ArrayList<>(FaceRxProductConfig.getSupportedFamilyCodes());

                                    // A prescription is kept only when its family code is
                                    // supported and its service category is not in the hidden set.
                                    List<Prescription> filtered = new ArrayList<>();
                                    for (Prescription p : prescriptions) {
                                        if (supportedFamilyCodes.contains(p.getFamilyCode())) {
                                            if (!Constants.RX_CODES_HIDE.contains(p.getRxServiceCategory())) {
                                                filtered.add(p);
                                            }
                                        }
                                    }

                                    for (Prescription p : filtered) {
                                        if (p != null) {
                                            ENurse2TabFragment.this.prescriptions.add(p);

                                            String rxType = MuselyHelper.fixRxType(p.getRxType());
                                            boughtRxTypes.add(rxType);

                                            // Only shipped prescriptions make their rx type
                                            // eligible for the next-check-up popup.
                                            if (p.isDidShip()) {
                                                canCheckUpRxTypes.add(rxType);
                                            }
                                        }
                                    }

                                    MuselyHelper.setLatestRxPrescription(ENurse2TabFragment.this.prescriptions);
                                    // Sorted by the family code's position in the supported list:
                                    // with supported codes [A, B], prescriptions of families B
                                    // then A become A then B. The sort is stable, so equal
                                    // families keep their filtered order.
                                    Collections.sort(ENurse2TabFragment.this.prescriptions, (p1, p2) -> {
                                        return supportedFamilyCodes.indexOf(p1.getFamilyCode()) - supportedFamilyCodes.indexOf(p2.getFamilyCode());
                                    });
                                    prescriptionsData.data = ENurse2TabFragment.this.prescriptions;
                                    addItem(prescriptionsData);

                                    // The external ids are joined with commas into a shared
                                    // string, for example "v1,v2", built from the sorted order.
                                    List<String> visitIds = new ArrayList<>();
                                    for (Prescription p : ENurse2TabFragment.this.prescriptions) {
                                        visitIds.add(p.getExternalId());
                                    }
                                    StaticHelper.currentVisitIds = TextUtils.join(",", visitIds);

                                    // The retry counter is reset before starting a new wait for
                                    // the doctor token.
                                    triedDelayedTimes = 0;
                                    getVisitsDelayed(ENurse2TabFragment.this.prescriptions);

                                    checkExpiredVisitsNotations();
                                    // Runs the join with the dashboard. If the dashboard has not
                                    // arrived yet, this only updates the header and the dashboard
                                    // callback repeats the join later.
                                    checkPrescriptionsAndENurseDashboard();

                                    //reset spot rx formula
                                    SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).setSpotRx(null);
                                    StaticHelper.spotRxFormula = null;
                                }
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult result, @Nullable Object data) {
                            // Runs after success or failure, so the spinner and pull indicator
                            // always stop once this request ends.
                            stopLoading();
                        }
                    });
        } else {
            // No id is known yet, so the profile is fetched to obtain one.
            ApiFactory.getTeapotApi(UserApiService.class).getMyProfile().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                @Override
                public void onSucceed(HttpResponseResult result, @Nullable Object data) {
                    if (data instanceof UserData) {
                        UserData userData = (UserData) data;
                        if (userData != null) {
                            UserModel ui = TrusperUtils.getUserInfo(getContext());
                            // The id and muse value from the profile are written into the stored
                            // user info before the prescriptions request is retried with that id.
                            ui.setId(userData.getUserId());
                            ui.setMuse(userData.getMuse());
                            TrusperUtils.setUserInfo(getContext(), ui);

                            getPrescriptions(userData.getUserId());
                        }
                    }
                }
            });
        }
    }

    protected void getVisitsDelayed(final List<Prescription> prescriptions) {
        // Visits need the doctor token. Without it, this retries up to 3 times 1.5 seconds apart.
        // For example, if the token appears after 2 seconds, the 0 s and 1.5 s attempts wait and
        // the 3.0 s attempt fetches. If the token never appears, no visits are fetched.
        if (prescriptions != null && !prescriptions.isEmpty() && !MuselyHelper.needLogin(getContext())) {
            if (!TextUtils.isEmpty(TaUserPreference.getInstance(getContext()).getTeaDoctorToken())) {
                getVisits(prescriptions);
                triedDelayedTimes = 3;//success
            } else {
                if (triedDelayedTimes < 3) {
                    triedDelayedTimes++;
                    mHandler.postDelayed(() -> getVisitsDelayed(prescriptions), 1500);
                }
            }
        }
    }

    protected void getVisits(final List<Prescription> prescriptions) {
        // The query sends the visit ids as one comma-joined value under "i", plus the fixed "idt"
        // value.
        if (prescriptions != null && !prescriptions.isEmpty()) {
            List<String> visitIds = new ArrayList<>();
            for (Prescription p : prescriptions) {
                visitIds.add(p.getExternalId());
            }
            Map<String, String> map = new HashMap<>();
            map.put("idt", "1");
            map.put("i", TextUtils.join(",", visitIds));

            // The callback gets a lambda that repeats this same request, for the callback class to
            // invoke; the host activity is cast to BasicActivity.
            ApiFactory.getTeaDoctorApi().getMyVisitList(map).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
                getVisits(prescriptions);
            }) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof TeaDocVisitDataList) {
                        List<TeaDocVisitData> tvds = ((TeaDocVisitDataList) data).getList();

                        TeaDocVisitListViewModel teaDocVisitListViewModel = SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class);
                        if (tvds != null && !tvds.isEmpty()) {
                            for (TeaDocVisitData d : tvds) {
                                // Each visit is posted to a live data keyed by its id as a string,
                                // so views observing that visit id update; postValue delivers on
                                // the main thread.
                                teaDocVisitListViewModel.getLiveData(String.valueOf(d.getI())).postValue(d);

                                if (d.isSpotRx()) {
                                    // The summary dosage is preferred and the requested dosage is
                                    // the fallback when it is empty; if several spot-rx visits
                                    // arrive, the last one in the list wins.
                                    String _spotRx = d.getSummaryDosage();
                                    if (TextUtils.isEmpty(_spotRx)) {
                                        _spotRx = d.getRequestedDosage();
                                    }
                                    StaticHelper.spotRxFormula = _spotRx;
                                }
                                //get hair pill code
                                if (d.isHairPillType()) {//set the latest one
                                    hairPillType = MuselyHelper.getENurseHairPillCode(d);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, @Nullable Object data) {
                    // The progress dialog is closed before the default failure handling runs.
                    TrusperUtils.dismissProgress();
                    super.onFailed(result, data);
                }
            });
        }
    }

    @Deprecated
    private Prescription getFirstNonClosedPrescription(List<Prescription> prescriptions, String rxType) {
        Prescription prescription = null;
        if (prescriptions != null && !prescriptions.isEmpty() && !TextUtils.isEmpty(rxType)) {
            for (Prescription p : prescriptions) {
                if (rxType.equals(p.getRxType())) {
                    if (prescription == null || !p.isClosed()) {
                        if (!p.isClosed()) {
                            return p;
                        }
                        prescription = p;
                    }
                }
            }
        }
        return prescription;
    }


    protected void getGroupPosts(boolean autoJoin) {
        if (MuselyHelper.needLogin(getContext())) {
            return;
        }

        // Requests up to 10 public posts of the configured group, with the sort key chosen by
        // isDefaultFaceRxGroupSortingNew.
        long groupId = AppConfigHelper.getFaceRxGroupId();
        Map<String, String> map = new HashMap<>();
        map.put("gid", String.valueOf(groupId));
        if (AppConfigHelper.isDefaultFaceRxGroupSortingNew()) {
            map.put("k", "u");
        } else {
            map.put("k", "trpg");
        }
        map.put("n", "10");
        map.put("interest", "Public");

        ApiFactory.getTeapotApi(PostApiService.class).getPosts(map)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, @Nullable Object data) {
                        super.onSucceed(result, data);
                        if (data instanceof ThreadDataList) {
                            ThreadDataList tl = (ThreadDataList) data;
                            List<ThreadData> faceRx = tl.getThreadDataList();

                            // An empty or missing post list removes the section. When autoJoin is
                            // set, group membership is checked and the user may be joined.
                            if (faceRx == null || faceRx.isEmpty()) {
                                removeItem(faceRxGroupData);

                                if (autoJoin) {
                                    getGroupInfo(groupId);
                                }
                            } else {
                                // Posts go into the section's data slot and addItem inserts or
                                // rebinds it; GroupPostsViewHolder shows at most MAX_COUNTS of
                                // them.
                                faceRxGroupData.data = faceRx;
                                addItem(faceRxGroupData);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, @Nullable Object data) {
                        super.onFinish(result, data);
                        // Stops loading after success or failure, so this request alone can
                        // dismiss the shared spinner.
                        stopLoading();
                    }
                });
    }

    /**
     * Sends a join request only when the user is neither a member nor pending approval.
     */
    public void getGroupInfo(long gid) {
        Map<String, String> map = new HashMap<>();
        ApiFactory.getTeapotApi(GroupApiService.class).getGroupProfile(gid, map).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, @Nullable Object data) {
                if (data instanceof GroupData) {
                    GroupData groupData = (GroupData) data;
                    if (!groupData.isMember() && !groupData.isMemberPending()) {
                        requestToJoinGroup(gid);
                    }
                }
            }
        });
    }

    /**
     * After joining, posts are reloaded with autoJoin false, so an empty group leads to at most
     * one join attempt per chain.
     */
    public void requestToJoinGroup(long gid) {
        ApiFactory.getTeapotApi(GroupApiService.class).joinGroup(gid).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, @Nullable Object data) {
                getGroupPosts(false);
            }
        });
    }

    public void getJourneyProgressDetails(boolean andGoalsProgress) {
        // Builds the date range from the current time. On the 15th of a month, ed is the 1st of
        // the same month twelve months ahead, and the floor is the 1st of that month a year back.
        // sd is earliestStartTime when it is earlier than the floor, otherwise the floor itself.
        if (MuselyHelper.needLogin(getContext())) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("ltz", TrusperUtils.getLocalTimeZone());

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 12);
        map.put("ed", String.valueOf(calendar.getTimeInMillis()));

        calendar.add(Calendar.YEAR, -2);
        if (earliestStartTime <= 0 || earliestStartTime > calendar.getTimeInMillis()) {
            // This also overwrites the earliestStartTime field, so later calls start from the
            // clamped value.
            earliestStartTime = calendar.getTimeInMillis();
        }
        map.put("sd", String.valueOf(earliestStartTime));

        String lts = "";
        if (!TextUtils.isEmpty(lts)) {
            map.put("lts", lts);
        }

        ApiFactory.getTeapotApi(JourneyApiService.class).getJourneyDailySummary(map)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, @Nullable Object data) {
                        super.onSucceed(result, data);
                        if (data instanceof JourneyPeriodSummaryData) {
                            // The summary and the bought rx types go into the check-up item, and
                            // the header is rebound directly because it is not part of the data
                            // list.
                            journeyPeriodSummaryData = (JourneyPeriodSummaryData) data;

                            checkupData.data1 = boughtRxTypes;
                            checkupData.data = journeyPeriodSummaryData;

                            checkUpViewHolder.setWrapperData(checkupData, 0);
                            List<Integer> journeyIds = journeyPeriodSummaryData.getJourneyIds();
                            if (journeyIds != null && !journeyIds.isEmpty()) {
                                if (mustBuyBeforeCheckUp) {
                                    if (boughtRxTypes != null && journeyDashboardData != null) {
                                        List<JourneyDashboardItemData> dashboardItemDataList = journeyDashboardData.getDashboardItemDataList();
                                        if (dashboardItemDataList != null && !dashboardItemDataList.isEmpty()) {

                                            List<Integer> showJourneyIds = new ArrayList<>();
                                            for (JourneyDashboardItemData jdid : dashboardItemDataList) {
                                                int jid = jdid.getId();
                                                String rxType = jdid.getRxType();
                                                if (boughtRxTypes.contains(rxType) && journeyIds.contains(jid)) {
                                                    showJourneyIds.add(jid);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            addItem(checkupData);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, @Nullable Object data) {
                        super.onFailed(result, data);
                        // Failures here also show an error dialog, unlike the other requests in
                        // this fragment.
                        TrusperUtils.showApiFailedDialog(getContext(), null, result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, @Nullable Object data) {
                        stopLoading();
                    }
                });
    }

    /**
     * Removes the notations of current visits from the stored notation map; any notation that
     * remains is deleted both locally and on the server. For example, with stored keys for v1 and
     * v9 and a current visit v1, only v9's notation is deleted.
     */
    protected void checkExpiredVisitsNotations() {
        if (prescriptions != null && !prescriptions.isEmpty()) {
            Map<String, Object> expiredVisitsNotations = TaUserPreference.getInstance(getContext()).getExpiredVisitsNotations();
            if (expiredVisitsNotations != null && !expiredVisitsNotations.isEmpty()) {
                List<String> visitIds = new ArrayList<>();

                for (Prescription p : prescriptions) {
                    visitIds.add(p.getExternalId());
                }

                for (String visitId : visitIds) {
                    String visitExpireNotationKey = TaUserPreference.getVisitExpireNotationKey(visitId);
                    if (expiredVisitsNotations.containsKey(visitExpireNotationKey)) {
                        expiredVisitsNotations.remove(visitExpireNotationKey);
                    }
                }

                // the remaining notations belong to visits that are no longer in the prescriptions
                if (!expiredVisitsNotations.isEmpty()) {
                    for (String key : expiredVisitsNotations.keySet()) {
                        TaUserPreference.getInstance(getContext()).deleteLocalUserNotation(key);
                        ApiFactory.getTeapotApi(UserApiService.class).deleteNotation(key).enqueue(new BasicHttpResultResponseCallback(getFragment()));
                    }
                }
            }
        }
    }

    protected void checkPrescriptionsAndENurseDashboard() {
        // Join point called from both the prescriptions and dashboard callbacks; it only does full
        // work once both are present. Otherwise it just updates the header.
        if (prescriptions == null || prescriptions.isEmpty() ||
                journeyDashboardData == null) {
            checkUpViewHolder.update();
            return;
        }
        List<JourneyDashboardItemData> list = journeyDashboardData.getDashboardItemDataList();
        // An empty dashboard item list returns without updating the header.
        if (list == null || list.isEmpty()) {
            return;
        }
        // When buying comes first, progress details are fetched here, where both the bought types
        // and the dashboard are known.
        if (mustBuyBeforeCheckUp) {
            getJourneyProgressDetails(false);
        }

        final List<String> unEnrolledTypes = new ArrayList<>();
        // Types are collected in dashboard order, and that order decides the ranking among
        // unenrolled types.
        for (JourneyDashboardItemData d : list) {
            if (!d.isEnrolled()) {
                unEnrolledTypes.add(d.getRxType());
            }
        }

        if (!unEnrolledTypes.isEmpty()) {//排序
            // Lower priority sorts first. With unenrolled types [A, B]: shipped A scores 100,
            // shipped B 101, unshipped A 110 and an enrolled C 1000, giving the order shipped A,
            // shipped B, unshipped A, C.
            Collections.sort(prescriptions, new Comparator<Prescription>() {

                int getPriority(Prescription p1) {
                    int index = unEnrolledTypes.indexOf(p1.getRxType());
                    if (index < 0) {
                        // already enrolled
                        index = 1000;
                    } else {
                        // not enrolled yet
                        index += 100;
                        if (!p1.isDidShip()) {
                            // not shipped yet
                            index += 10;
                        }
                    }
                    return index;
                }

                @Override
                public int compare(Prescription p1, Prescription p2) {
                    return getPriority(p1) - getPriority(p2);
                }
            });

            // The re-sorted list is handed back to the section so its next bind shows the new
            // order.
            prescriptionsData.data = prescriptions;
            adapter.notifyItemChanged(prescriptionsData);
        }
    }

    /**
     * Fetches the dashboard for the local time zone, stores it, and attaches it to the check-up
     * item (data2) and the prescriptions item (data1) before rebinding the header.
     */
    protected void getJourneyDashboard() {
        if (MuselyHelper.needLogin(getContext())) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("ltz", TrusperUtils.getLocalTimeZone());

        ApiFactory.getTeapotApi(JourneyApiService.class).getDashboard(map)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, @Nullable Object data) {
                        super.onSucceed(result, data);
                        if (data instanceof JourneyDashboardData) {
                            journeyDashboardData = (JourneyDashboardData) data;

                            checkupData.data2 = journeyDashboardData;
                            prescriptionsData.data1 = journeyDashboardData;

                            checkUpViewHolder.setWrapperData(checkupData, 0);

                            if (journeyDashboardData == null) {
                                return;
                            }
                            List<JourneyDashboardItemData> list = journeyDashboardData.getDashboardItemDataList();
                            if (list != null && !list.isEmpty()) {
                                for (int i = 0; i < list.size(); i++) {
                                    JourneyDashboardItemData itemData = list.get(i);

                                    int id = itemData.getId();
                                    // Caches each item's rx type, S1 value and enroll name, keyed
                                    // by the journey id, through MuselyHelper.
                                    MuselyHelper.saveJourneyTypeStr(id, itemData.getRxType());
                                    MuselyHelper.saveENurseTypeStr(id, itemData.getS1());
                                    MuselyHelper.saveJourneyENurseCode(id, itemData.getEnrollName());

                                    long journeyStartTime = itemData.getJourneyStartTime();
                                    // Tracks the earliest positive start time. With earliest 0, an
                                    // item starting at T sets it to T, and a later item starting
                                    // before T lowers it; a zero start time is ignored.
                                    if (journeyStartTime > 0 && (earliestStartTime == 0 || earliestStartTime > journeyStartTime)) {
                                        earliestStartTime = journeyStartTime;
                                    }
                                }
                            }

                            // Published to the shared view model so other screens observing the
                            // dashboard get the same object.
                            SingleViewModelProviders.ofViewModel(JourneyDashboardDataViewModel.class).getLiveData().setValue(journeyDashboardData);

                            checkPrescriptionsAndENurseDashboard();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, @Nullable Object data) {
                        // When buying is not required, progress details are fetched once this
                        // request ends, after earliestStartTime has taken in the dashboard start
                        // times.
                        super.onFinish(result, data);

                        if (!mustBuyBeforeCheckUp) {
                            getJourneyProgressDetails(false);
                        }
                    }
                });
    }

    /**
     * Shows at most one next-check-up popup, for the first eligible dashboard item, and only while
     * lastCheckUpJourneyId is non-empty.
     */
    protected void checkNextCheckup() {
        if (!TextUtils.isEmpty(lastCheckUpJourneyId)) {
            if (journeyDashboardData != null) {
                List<JourneyDashboardItemData> list = journeyDashboardData.getDashboardItemDataList();
                if (list != null && !list.isEmpty()) {
                    for (JourneyDashboardItemData d : list) {
                        String rxType = d.getRxType();
                        String eNurseCode = d.getENurseCode();
                        // An item without an eNurse code ends the scan, so items after it are not
                        // considered.
                        if (TextUtils.isEmpty(eNurseCode)) {
                            break;
                        }

                        if (lastCheckUpJourneyId.equals(String.valueOf(d.getId()))) {
                            continue;
                        }
                        if (canCheckUpRxTypes.contains(rxType)) {
                            // Because && binds tighter than ||, an item qualifies when it needs a
                            // check-up, or when it is not enrolled and its type was bought.
                            if (d.needCheckup() ||
                                    !d.isEnrolled() && (boughtRxTypes.contains(rxType))) {
                                // Hair-pill journeys are skipped unless their eNurse code equals
                                // the code taken from the visits.
                                if (MuselyHelper.isHairPillType(rxType)) {
                                    if (TextUtils.isEmpty(hairPillType) || !hairPillType.equals(eNurseCode)) {
                                        continue;
                                    }
                                }

                                // The result callback is registered under the same request code
                                // passed to show. A successful result carrying an identifier
                                // starts the check-up for that identifier.
                                if (getActivity() instanceof BasicActivity) {
                                    ((BasicActivity) getActivity()).addOnActivityResultCallback(1000, new ActivityResultCallback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            if (resultCode == Activity.RESULT_OK && data != null) {
                                                String identifier = data.getStringExtra("identifier");
                                                if (!TextUtils.isEmpty(identifier)) {
                                                    MuselyHelper.eNurseCheckup(getContext(), identifier, null, null, "Next CheckUp");
                                                }
                                            }
                                        }
                                    });
                                }
                                ENurse2NextCheckUpPopupFragment.show(getContext(), d.getId(), eNurseCode, d, null, 1000);
                                // Clearing the id disarms the check, so the next resume does not
                                // show the popup again.
                                lastCheckUpJourneyId = null;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending visit-retry runnables so none run against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }


    //-----------------------View Holders---------------------------
    public static class GroupPostsVHD extends SimpleVHDelegate {
        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new GroupPostsViewHolder(parent.getContext());
        }

        /**
         * Shows the first MAX_COUNTS posts of the group section in its own nested list, with a
         * see-all link to the group profile.
         */
        public static class GroupPostsViewHolder extends BasicViewHolder<List<ThreadData>> {
            /**
             * Limit on how many posts are shown; a change applies on the next setData.
             */
            public int MAX_COUNTS = 10;
            protected RecyclerView recyclerView;
            protected TextView seeAllView;

            protected List<ThreadData> posts;
            protected BasicCommonAdapter adapter;

            public GroupPostsViewHolder(Context context) {
                super(context, R.layout.layout_enurse_2_tab_group_section);
            }

            public GroupPostsViewHolder(View itemView) {
                super(itemView);
            }

            public void setMaxCounts(int counts) {
                MAX_COUNTS = counts;
            }

            @Override
            public void initView(View view) {
                // The section is made full width before its views are looked up.
                fixFullWidth();

                recyclerView = (RecyclerView) findViewById(R.id.recycler);
                seeAllView = (TextView) findViewById(R.id.see_all);
                // loginIntercept returning true stops the click. Otherwise the group profile opens
                // with auto-join requested, and two analytics events carrying the group id are
                // logged.
                seeAllView.setOnClickListener(v -> {
                    if (MuselyHelper.loginIntercept(getContext(), v)) {
                        return;
                    }
                    long groupId = AppConfigHelper.getFaceRxGroupId();

                    Intent intent = new Intent(getContext(), GroupProfileActivity.class);
                    intent.putExtra(Constants.INTENT_GROUP_ID, groupId);
                    intent.putExtra("autoJoin", true);
                    getContext().startActivity(intent);

                    Map<String, String> extra = new HashMap<>();
                    extra.put("groupId", String.valueOf(groupId));
                    GlobalAnalytics.getInstance().log("CLICKED_SEE_MORE_IN_FACE_RX_GROUP", extra);
                    GlobalAnalytics.getInstance().log("CLICK_COMMUNITY_BUTTON", extra);
                });

                // The adapter is built over this posts list, so setData refreshes it by mutating
                // the list and notifying.
                posts = new ArrayList<>();
                adapter = new BasicCommonAdapter(mContext, posts);
                adapter.bindTag = "eNurse";

                initRecyclerView(recyclerView);

                recyclerView.setAdapter(adapter);
                adapter.register(ThreadData.class, new InspirePostVHDGroup());
                adapter.setOnItemClickLitener((v, position) -> {
                    onItemClick(v, position);
                });
            }

            /**
             * Vertical list with a 10dp inset on the left, right and bottom of items; every
             * position returns the same four-colour separator array.
             */
            protected void initRecyclerView(RecyclerView recyclerView) {
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

                int itemLineDecor = TrusperUtils.dip2px(getContext(), 10);
                final int[] itemLineColors = new int[]{Color.WHITE, Color.WHITE, Color.WHITE, Colors.PAGE_BACKGROUND_COLOR};
                recyclerView.addItemDecoration(new RecyclerViewItemDecoration(new Rect(itemLineDecor, 0,
                        itemLineDecor, itemLineDecor), Color.WHITE) {
                    @Override
                    public int[] getItemSeparatorLineColor(int itemPosition, int layoutDirection, RecyclerView parent) {//position从0开始
                        return itemLineColors;
                    }
                });
            }

            protected void onItemClick(View view, int position) {
                // The position is bounds-checked against posts, and the click is ignored when the
                // post has no message data.
                if (posts != null && position < posts.size()) {
                    ThreadData item = posts.get(position);
                    if (item != null && item.getMessageData() != null) {
                        mContext.startActivity(new Intent(mContext, PostDetailActivity.class).putExtra(Constants.HELPOUTID, posts.get(position).getMessageData().getMessageID()));
                    }
                }
            }

            @Override
            public void setWrapperData(Object object, int update) {
                if (object instanceof ItemData) {
                    Object data = ((ItemData) object).data;
                    if (data instanceof ThreadDataList) {
                        setData(((ThreadDataList) data).getThreadDataList(), update);
                    } else if (data instanceof List) {
                        setData((List<ThreadData>) data, update);
                    } else {
                        super.setWrapperData(object, update);
                    }
                } else {
                    super.setWrapperData(object, update);
                }
            }

            @Override
            public void setData(List<ThreadData> data) {
                if (data != null) {
                    posts.clear();
                    for (int i = 0; i < data.size() && i < MAX_COUNTS; i++) {
                        posts.add(data.get(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public static class EarnRewardsVHD extends SimpleVHDelegate {
        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new EarnRewardsViewHolder(parent.getContext());
        }

        /**
         * Two tappable entries; each checks sign-in first, logs its own event, then opens its
         * page.
         */
        public static class EarnRewardsViewHolder extends BasicViewHolder<Object> {
            public View loveReferView;
            public View staySaveView;

            public EarnRewardsViewHolder(Context context) {
                super(context, R.layout.layout_enurse_2_tab_earn_rewards_section);
            }

            @Override
            public void initView(View view) {
                fixFullWidth();

                loveReferView = findViewById(R.id.love_it_refer_it);
                staySaveView = findViewById(R.id.stay_save);

                // The referral page is opened with "from" set to "eNurse" in its bundle.
                loveReferView.setOnClickListener(v -> {
                    if (MuselyHelper.loginIntercept(getContext(), v)) {
                        return;
                    }

                    Map<String, String> extra = new HashMap<>();
                    GlobalAnalytics.getInstance().log("VIEW_LOVE_IT_REFER_IT", extra);

                    Bundle bundle = new Bundle();
                    bundle.putString("from", "eNurse");
                    IntentManager.Page.go2MuselyReferralsPage(getContext(), bundle);
                });

                staySaveView.setOnClickListener(v -> {
                    if (MuselyHelper.loginIntercept(getContext(), v)) {
                        return;
                    }

                    Map<String, String> extra = new HashMap<>();
                    GlobalAnalytics.getInstance().log("VIEW_STAY_SAVE", extra);

                    Bundle bundle = new Bundle();
                    bundle.putString("from", "eNurse");
                    // Opens the cashback page with a null argument.
                    IntentManager.FaceRx.viewCashbackPage(getContext(), null);
                });
            }
        }
    }

    public static class NotYetLoginVHD extends SimpleVHDelegate {
        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new NotYetLoginViewHolder(parent.getContext());
        }

        /**
         * Holds the signed-out prompt with separate log-in and sign-up buttons, each handing off
         * to MuselyHelper.
         */
        public static class NotYetLoginViewHolder extends BasicViewHolder<Object> {
            public View notLoggedInLayout;
            public TextView loginButton;
            public TextView signupButton;

            public NotYetLoginViewHolder(Context context) {
                super(context, R.layout.layout_enurse_2_tab_not_login);
            }

            public NotYetLoginViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void initView(View view) {
                fixFullWidth();

                notLoggedInLayout = findViewById(R.id.not_logged_in_layout);

                loginButton = (TextView) findViewById(R.id.log_in);
                signupButton = (TextView) findViewById(R.id.sign_up);

                // Log-in goes through loginIntercept, while sign-up goes through isAnonymousUser
                // with the tapped view.
                loginButton.setOnClickListener(v -> MuselyHelper.loginIntercept(getContext(), true, null));
                signupButton.setOnClickListener(v -> MuselyHelper.isAnonymousUser(getContext(), v, ""));
            }
        }
    }
}
