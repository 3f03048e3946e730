/*
 * Loads a journey's progress from the API and lists the steps that have photos, switching to an
 * empty state when there are none. The journey id comes from the arguments, or from stored
 * preferences when it is missing or not positive. getData sends the request, and the callback
 * appends matching steps to data, which the adapter also reads. onFinish then picks the layout and
 * shows the compare entry only when at least two steps have photos. That entry passes the same
 * list to JourneyPhotosCompareFragment, and the check-up button leads to the check-up flow.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.ENursePhotoHistoryVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.ENursePhotoStackVHD;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse2.ENurseJourneyHistoryFragment;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JourneyPhotosHistoryFragment extends BasicFragment {

    protected View contentLayout;
    protected View emptyLayout;
    protected View createPhotoView;
    protected TextView noPhotosView;

    protected TitleBarViewHolder titleBar;
    protected TextView topLabel;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;


    protected View startCheckUpButton;

    protected BasicCommonAdapter adapter;
    protected String sortKey;
    protected HttpResponseHandler tipsResponseHandler;
    protected Handler mHandler = new Handler();
    /**
     * The adapter reads this list, and the callback appends to it without clearing, so a second
     * successful load would add to the existing entries.
     */
    protected List<JourneyStepProgressData> data = new ArrayList<>();

    private int journeyId;
    private String rxType;
    private JourneyProgressData journeyProgressData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing id leaves journeyId at 0, which sends initData to the stored-preference
            // fallback.
            journeyId = arguments.getInt(Constants.INTENT_JOURNEY_ID);
            rxType = arguments.getString(Constants.TYPE);
        }
        HashMap<String, String> eventPar = new HashMap<>();
        // Logs a page-view event with the source and the type derived from the journey id and rx
        // type each time the view is created.
        eventPar.put("From", getFromText());
        eventPar.put("Type", MuselyHelper.getRxTypeStr(journeyId, rxType));
        GlobalAnalytics.getInstance().log("VIEW_JOURNEY_PAGE", eventPar);
        rootView = inflater.inflate(R.layout.fragment_journey_photos_history, null);
        return rootView;
    }

    @Override
    protected void initView() {

        contentLayout = findViewById(R.id.content_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        startCheckUpButton = findViewById(R.id.start_check_up);
        topLabel = (TextView) findViewById(R.id.top_label);
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        pullLoadMoreRecyclerView.getNoResultsView().setText("No photos yet.");
        pullLoadMoreRecyclerView.setPullRefreshEnable(false);
        pullLoadMoreRecyclerView.setHasMore(false);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        adapter = new BasicCommonAdapter(getContext(), data);
        adapter.register(JourneyStepProgressData.class, new ENursePhotoHistoryVHD());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        // In debug builds with a "debug" argument, the list scrolls horizontally and a stack
        // delegate is also registered for the same item type.
        if (DebugTools.shouldShowDebugTool() && getArguments().getBoolean("debug")) {
            adapter.register(JourneyStepProgressData.class, new ENursePhotoStackVHD());
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // The title bar is only available inside CommonFragmentActivity; elsewhere titleBar stays
        // null and setTitleText does nothing.
        if (getActivity() instanceof CommonFragmentActivity) {
            titleBar = ((CommonFragmentActivity) getActivity()).getTitleBar();
            setTitleText("Journey");
        }

        createPhotoView = findViewById(R.id.create_photo);
        noPhotosView = (TextView) findViewById(R.id.no_photos);
    }

    @Override
    protected void initData() {
        if (journeyId <= 0) {
            try {
                // If the stored id is not numeric, the exception is only printed and journeyId
                // stays at or below 0, so getData dismisses the progress without sending a
                // request.
                journeyId = Integer.parseInt(TaPersistentPreferences.getInstance(getContext()).getJourneyId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The progress shown here is dismissed either in getData's early exits or in the
        // callback's onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        pullLoadMoreRecyclerView.setRefreshing(true);
        getData();
    }

    @Override
    protected void setEvent() {
        setDebugTitleBarLongClick(v -> {
            // A debug long press on the title bar opens a second history screen with the same
            // arguments.
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), ENurseJourneyHistoryFragment.class, getArguments(), 0);
            return true;
        });

        startCheckUpButton.setOnClickListener((v) -> {
            Bundle bundle = new Bundle();
            // The "auto" = "checkup" extra is handed to the eNurse page, and this screen closes
            // right after.
            bundle.putString("auto", "checkup");
            IntentManager.Page.go2ENursePage(getContext(), rxType, bundle);
            this.finishInstantly();
        });

        createPhotoView.setOnClickListener((v) -> {
            Bundle bundle = new Bundle();
            // The cast holds because data is always created as an ArrayList.
            bundle.putSerializable("data", (ArrayList<JourneyStepProgressData>)data);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), JourneyPhotosCompareFragment.class, bundle, 0);
        });
    }

    protected void setTitleText(CharSequence text) {
        if (titleBar != null) {
            titleBar.title.setText(text);
        }
    }

    protected void getData() {
        // Anonymous users make no request. The progress shown in initData is then dismissed here,
        // since this callback never runs.
        if (MuselyHelper.isAnonymousUser()) {
            TrusperUtils.dismissProgress();
            return;
        }
        if (journeyId > 0) {
            HashMap<String, String> params = new HashMap<>();
            // Requests up to 1000 entries in the device's local time zone.
            params.put("nps", "1000");
            params.put("ltz", TrusperUtils.getLocalTimeZone());
            if (!TextUtils.isEmpty("")) {
                params.put("lts", "");
            }
            ApiFactory.getTeapotApi(JourneyApiService.class).getProgress(String.valueOf(journeyId), params).enqueue(journeyProgressCallback);
        } else {
            TrusperUtils.dismissProgress();
        }
    }

    /**
     * Built when the fragment object is created and passed getFragment() at that point.
     */
    protected BasicHttpResultResponseCallback journeyProgressCallback = new BasicHttpResultResponseCallback(getFragment()) {

        @Override
        public void onSucceed(HttpResponseResult result, Object bean) {
            super.onSucceed(result, bean);
            if (bean instanceof JourneyProgressData) {
                journeyProgressData = (JourneyProgressData) bean;
                // Puts the current step in front of the previous ones unless the list already
                // contains an equal entry, then keeps only steps with at least one photo. For
                // example, previous [B, C] and current A give [A, B, C]; if B has no photos, data
                // receives A and C.
                List<JourneyStepProgressData> p = journeyProgressData.getPreviousProgressDataList();
                if (p == null) {
                    p = new ArrayList<>();
                }
                JourneyStepProgressData currentSP = journeyProgressData.getCurrentStepProgressData();
                if (currentSP != null) {
                    if (!p.contains(currentSP)) {
                        p.add(0, journeyProgressData.getCurrentStepProgressData());
                    }
                }
                if (p != null&&p.size()>0) {
                    for (JourneyStepProgressData progressData : p) {
                        if (!progressData.getAllPhotos().isEmpty()) {
                            data.add(progressData);
                        }
                    }
                }

                // The whole list is refreshed, since entries were appended in one batch.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish(HttpResponseResult result, Object bean) {
            TrusperUtils.dismissProgress();
            // With no items, the empty layout replaces the content. When progress data did arrive,
            // its no-photos text is shown, and the check-up button is hidden once every step of
            // the journey is complete.
            if (adapter.getItemCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                if (journeyProgressData != null) {
                    noPhotosView.setText(R.string.no_taken_photos);
                    startCheckUpButton.setVisibility(journeyProgressData.isJourneyAllCompleted() ? View.GONE : View.VISIBLE);
                }
            } else {
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
            // Comparing needs two steps, so with one or zero steps the compare entry is hidden.
            createPhotoView.setVisibility(adapter.getItemCount() <= 1 ? View.GONE : View.VISIBLE);
        }
    };
}
