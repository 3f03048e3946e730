/*
 * Turns the photo history list into a horizontal pager with one journey step per page. The
 * progress callback fills the shared data list with the earlier steps followed by the current one,
 * then scrolls to the last page. Each page's arrows scroll to the neighbouring step. When loading
 * finishes, the empty and content layouts swap based on the item count, and the compare button
 * shows only when at least two steps have photos.
 */
package com.syvemex.truspertips.fragment.enurse2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.enurse.JourneyPhotosCompareFragment;
import com.syvemex.truspertips.fragment.enurse.JourneyPhotosHistoryFragment;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vh.ENurseJourneyHistoryViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of an eNurse journey (Constants.INTENT_JOURNEY_ID, Constants.TYPE): each step of the journey, one a
 * page in ENurseJourneyHistoryViewHolder (its arrows page through the steps, its button starts the step's
 * check-up), and the compare button of JourneyPhotosHistoryFragment for the steps that have photos.
 */
public class ENurseJourneyHistoryFragment extends JourneyPhotosHistoryFragment {
    protected JourneyProgressData progressData;
    protected String type;

    @Override
    protected void initView() {
        super.initView();
        if (getArguments() != null) {
            // type is handed to every step page as its rxType in setData; it stays null when there
            // are no arguments or no Constants.TYPE key.
            type = getArguments().getString(Constants.TYPE);
        }
        adapter.register(JourneyStepProgressData.class, new SimpleVHDelegate() {
            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                return new StepViewHolder(parent.getContext());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The snap helper makes each fling settle with a single step centred, so every page shows
        // one whole step.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        // Assigning journeyProgressCallback here replaces whatever the base class set. A bean that
        // is not JourneyProgressData leaves the step list as it was.
        journeyProgressCallback = new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object bean) {
                super.onSucceed(result, bean);
                if (bean instanceof JourneyProgressData) {
                    progressData = (JourneyProgressData) bean;
                    // The list is rebuilt from scratch on every response, so a reload does not
                    // duplicate steps; the earlier steps keep the server's order and the current
                    // step goes last.
                    data.clear();
                    if (progressData.getPreviousProgressDataList() != null) {
                        data.addAll(progressData.getPreviousProgressDataList());
                    }
                    if (progressData.getCurrentStepProgressData() != null) {
                        data.add(progressData.getCurrentStepProgressData());
                    }
                    adapter.notifyDataSetChanged();
                    // opens on the latest step
                    recyclerView.scrollToPosition(Math.max(0, data.size() - 1));
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object bean) {
                TrusperUtils.dismissProgress();
                // This override does not call super, so it dismisses the progress indicator
                // itself; emptiness is judged by the adapter's item count.
                boolean empty = adapter.getItemCount() == 0;
                emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
                // With two or more steps that have photos the compare button shows; with one or
                // none there is nothing to compare, so it is hidden.
                createPhotoView.setVisibility(getPhotoSteps().size() <= 1 ? View.GONE : View.VISIBLE);
            }
        };
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        createPhotoView.setOnClickListener((v) -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", getPhotoSteps());
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), JourneyPhotosCompareFragment.class, bundle, 0);
        });
    }

    /** The steps that have photos, newest first, as the compare page takes them. */
    protected ArrayList<JourneyStepProgressData> getPhotoSteps() {
        ArrayList<JourneyStepProgressData> steps = new ArrayList<>();
        for (JourneyStepProgressData step : data) {
            if (step.getAllPhotos() != null && !step.getAllPhotos().isEmpty()) {
                // Inserting each match at index 0 reverses the data order: for steps A, B and C
                // that all have photos, the result is C, B, A.
                steps.add(0, step);
            }
        }
        return steps;
    }

    protected class StepViewHolder extends ENurseJourneyHistoryViewHolder {
        public StepViewHolder(Context context) {
            super(context);
        }

        @Override
        public void initView(View convertView) {
            super.initView(convertView);
            leftArrow.setOnClickListener(v -> recyclerView.smoothScrollToPosition(Math.max(0, getIndex() - 1)));
            // The clamps keep the target between 0 and size - 1. For example, at index 0 the left
            // target stays 0, and at the last of 4 steps the right target stays 3.
            rightArrow.setOnClickListener(v -> recyclerView.smoothScrollToPosition(Math.min(data.size() - 1, getIndex() + 1)));
        }

        @Override
        public void setData(JourneyStepProgressData step) {
            // These holder fields are set before super.setData, so the base holder already has the
            // current journey progress and type while it binds the step.
            journeyProgressData = progressData;
            rxType = type;
            super.setData(step);
            leftArrow.setVisibility(getIndex() > 0 ? View.VISIBLE : View.INVISIBLE);
            rightArrow.setVisibility(getIndex() < data.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
