/*
 * Shows the user's journey dashboard items and sends a tapped item to one of four destinations,
 * chosen by the "target" argument: how-to page, reset popup, reminders, or history. initData gates
 * the fetch behind login, then sets mode flags from target. The fetch filters items by supported
 * family codes and hidden rx codes. In history mode it keeps only enrolled items, and otherwise it
 * keeps one hair-pill item. A "type" argument opens the first matching item once after loading. In
 * debug builds a long press on the title toggles an unfiltered list.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.ENurseJourneyListVHD;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.RemindersFragment;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.popupWindows.ResetENurseProgressAlertPopup;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JourneyListSelectionFragment extends BasicFragment {
    protected RecyclerView recyclerView;

    protected TextView label;

    protected JourneyDashboardData journeyDashboardData;

    /**
     * Shared with the adapter. It is cleared and refilled in place on each successful fetch.
     */
    protected List<JourneyDashboardItemData> data = new ArrayList<>();

    protected BasicCommonAdapter adapter;

    protected View contentLayout;

    protected View emptyLayout;

    protected View startCheckUpButton;

    protected boolean isHistory;

    /**
     * Mode string from the arguments. Null, empty or "photo" means history, and "howTo", "reset"
     * and "reminder" pick the other modes, ignoring letter case.
     */
    protected String target;

    protected boolean isHowTo;

    protected boolean isReset;

    protected boolean isReminder;

    /**
     * When true, the fetch shows every dashboard item without filtering. It is changed only by the
     * debug long press.
     */
    private boolean debugMode;

    /**
     * Rx type to open automatically after the first matching load. It is set to null after any
     * non-empty load.
     */
    protected String type;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        this.rootView = inflater.inflate(R.layout.layout_enurse_journey_list, null);
        return rootView;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10))
                .setHideBoundarySpace(true));
        adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(JourneyDashboardItemData.class, new ENurseJourneyListVHD());
        recyclerView.setAdapter(adapter);
        label = (TextView) findViewById(R.id.label);
        contentLayout = findViewById(R.id.content_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        startCheckUpButton = findViewById(R.id.start_check_up);
    }

    @Override
    protected void initData() {
        setTitle("My Journey");
        Bundle bundle = getArguments();
        if (bundle != null) {
            target = bundle.getString("target");
            type = bundle.getString("type");
        }
        // The fetch and its progress spinner run only through the login intercept's runnable, so
        // nothing loads until the user is logged in.
        MuselyHelper.loginIntercept(getContext(), true,
                new Pair<Object, Runnable>(getContext(), () -> {
                    TrusperUtils.showEmptyProgress(getContext());
                    getJourneyDashboard();
                }));
        // Example: target null or "PHOTO" gives history. "reset" is not history, so reset mode
        // shows the non-history list.
        isHistory = TextUtils.isEmpty(target) || "photo".equalsIgnoreCase(target);
        isHowTo = "howTo".equalsIgnoreCase(target);
        if (isHowTo) {
            setTitle("How To Use");
        }
        isReset = "reset".equalsIgnoreCase(target);
        if (isReset) {
            setTitle("eNurse Reset");
            label.setText("Select one to reset:");
        }
        isReminder = "reminder".equalsIgnoreCase(target);
        if (isReminder) {
            setTitle("Reminders");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setEvent() {
        adapter.setOnItemClickLitener((v, pos) -> {
            // The position is checked against data before use, so a stale click outside the list
            // does nothing.
            if (pos >= 0 && pos < data.size()) {
                JourneyDashboardItemData item = data.get(pos);
                jump(item);
            }
        });
        // Opens the eNurse page with auto=checkup and closes this screen at once.
        startCheckUpButton.setOnClickListener((View.OnClickListener) v -> {
            Bundle bundle = new Bundle();
            bundle.putString("auto", "checkup");
            IntentManager.Page.go2ENursePage(getContext(), null, bundle);
            finishInstantly();
        });
        if (DebugTools.shouldShowDebugTool()) {
            setDebugTitleBarLongClick((View.OnLongClickListener) (v) -> {
                // Each toggle refetches so the list switches between filtered and unfiltered.
                debugMode = !debugMode;
                getJourneyDashboard();
                return true;
            }, "debug mode");
        }
    }

    protected void jump(JourneyDashboardItemData item) {
        if (item == null) {
            return;
        }
        String eNurseCode = item.getENurseCode();
        // The flags are tested in order: how-to, then reset, then reminder, and anything else
        // opens history with the journey id and rx type.
        if (isHowTo) {
            // The how-to page gets the journey type stored locally for this item id, and the same
            // type feeds the analytics "Type" value.
            String eNurseType = TaPersistentPreferences.getInstance(getContext()).getJourneyTypeStr(item.getId());
            IntentManager.Page.go2ENurseHowToPage(getContext(),
                    eNurseType, null);
            Map<String, Object> params = new HashMap<>();
            String typeStr = MuselyHelper.getENurseTypeStr(item.getId(), eNurseType);
            params.put("Type", typeStr);
            GlobalAnalytics.getInstance().log("VIEW_ENURSE_HOW_TO", params);
        } else if (isReset) {
            resetENurse(eNurseCode);
        } else if (isReminder) {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.TYPE, item.getRxType());
            bundle.putString("from", "eNurse");
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), RemindersFragment.class, bundle, 0);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.INTENT_JOURNEY_ID, item.getId());
            bundle.putString(Constants.TYPE, item.getRxType());
            bundle.putString("from", "Journey List");
            IntentManager.Page.go2ENurseHistory(getContext(), item.getId(), item.getRxType(), bundle);
        }
    }

    protected void getJourneyDashboard() {
        // Without a login no request is made, so onFinish never runs and the empty and content
        // layouts stay as they were.
        if (MuselyHelper.needLogin(getContext())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ltz", TrusperUtils.getLocalTimeZone());
        ApiFactory.getTeapotApi(JourneyApiService.class).getDashboard(params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object object) {
                super.onSucceed(responseResult, object);
                if (object instanceof JourneyDashboardData) {
                    journeyDashboardData = (JourneyDashboardData) object;
                    List<JourneyDashboardItemData> itemDataList = journeyDashboardData.getDashboardItemDataList();
                    // Cleared before refilling, so a refetch such as a debug toggle replaces the
                    // list instead of appending to it.
                    data.clear();
                    if (itemDataList != null && !itemDataList.isEmpty()) {
                        List<String> codes = new ArrayList<>(FaceRxProductConfig.getSupportedFamilyCodes());
                        if (debugMode) {
                            data.addAll(itemDataList);
                        } else {
                            Iterator<JourneyDashboardItemData> iterator = itemDataList.iterator();
                            List<JourneyDashboardItemData> hairPillItems = new ArrayList<>();
                            while (iterator.hasNext()) {
                                JourneyDashboardItemData itemData = iterator.next();
                                String rxType = itemData.getRxType();
                                // An item stays only if its rx type's family code is supported and
                                // the rx type is not in the hidden set. Others are removed from
                                // the server list itself, so the branches below see only kept
                                // items.
                                if (codes.contains(MuselyHelper.getFamilyCode(rxType))
                                        && !Constants.RX_CODES_HIDE.contains(rxType)
                                ) {
                                    if (MuselyHelper.isHairPillType(itemData.getENurseCode())) {
                                        hairPillItems.add(itemData);
                                    }
                                } else {
                                    iterator.remove();
                                }
                            }
                            if (!isHistory) {
                                data.addAll(itemDataList);
                                // Example: hair-pill items A (not enrolled), B (enrolled) and C. B
                                // leaves the removal list, and A and C are removed from data,
                                // leaving B. With none enrolled, A is kept.
                                if (hairPillItems.size() > 1) { // keep a single hair pill item, preferring the enrolled one
                                    JourneyDashboardItemData enrolledItem = null;
                                    for (JourneyDashboardItemData item : hairPillItems) {
                                        if (item.isEnrolled()) {
                                            enrolledItem = item;
                                            break;
                                        }
                                    }
                                    hairPillItems.remove(enrolledItem == null ? hairPillItems.get(0) : enrolledItem);
                                    data.removeAll(hairPillItems);
                                }
                            } else {
                                // History mode shows only enrolled items, and the hair-pill
                                // de-duplication is not applied.
                                for (JourneyDashboardItemData itemData : itemDataList) {
                                    if (itemData.isEnrolled()) {
                                        data.add(itemData);
                                    }
                                }
                            }
                        }

                    }
                    adapter.notifyDataSetChanged();
                    // Opens only the first item whose rx type matches. Type is cleared whether or
                    // not a match was found, so later fetches never jump again.
                    if (!TextUtils.isEmpty(type) && !data.isEmpty()) {
                        Iterator<JourneyDashboardItemData> iterator = data.iterator();
                        while (iterator.hasNext()) {
                            JourneyDashboardItemData item = iterator.next();
                            if (MuselyHelper.isSameRxType(item.getENurseCode(), type)) {
                                jump(item);
                                type = null;
                                break;
                            }
                        }
                        type = null;
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object result) {
                TrusperUtils.dismissProgress();
                // Runs after success or failure alike and chooses between the empty and content
                // layouts from the adapter's item count.
                if (adapter.getItemCount() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * An empty code does nothing. The popup's button starts enrollJourney with the reset flag and
     * dismisses the popup straight away, without waiting for the result. Success closes this
     * screen, and failure shows a retry alert.
     */
    protected void resetENurse(final String eNurseCode) {
        if (TextUtils.isEmpty(eNurseCode)) {
            return;
        }
        final ResetENurseProgressAlertPopup popup = new ResetENurseProgressAlertPopup(getContext());
        popup.setTitle("Heads up!\n" + MuselyHelper.getENurseRxTypeTitle(getContext(), eNurseCode));
        popup.button.setOnClickListener(v -> {
            TrusperUtils.showEmptyProgress(getContext());
            MuselyHelper.enrollJourney(getContext(), eNurseCode,
                    true,
                    new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            finishInstantly();
                        }
                    },
                    new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            TrusperUtils.showAlertDialog("Reset failed. Please try again later."
                                    , getContext());
                        }
                    });
            popup.dismiss();
        });
        popup.show(contentLayout);
    }
}
