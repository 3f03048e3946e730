/*
 * Starts the treatment-centric neck flow by letting the user choose between two neck concerns.
 * setupData fills the labels and choices, logs the landing view, and gives the base class a static
 * list of the last choices. On continue, the chosen texts replace that list's contents and are
 * passed to the treatment page under "selected", and two events are logged.
 */
package com.syvemex.truspertips.fragment.feed;

import android.os.Bundle;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeckRxTreatmentFeed4StartFragment extends RxFeedTreatmentStartBaseFragment {

    /**
     * Static, so the last selection outlives this fragment instance for as long as the process
     * runs.
     */
    private static List<String> staticLastSelectedList = new ArrayList<>();

    @Override
    protected void setupData() {
        label1.setText("Face - Skin & Spots");
        label2.setText("What skin concern(s)\ndo you want to treat?");

        // These labels are what the treatment page searches for the substrings "Age" and "Crepey",
        // so renaming them changes its layout.
        itemDtaList.addAll(Arrays.asList(
                new ItemData("Age/Sun Spots", R.drawable.concern_age_sun_spots_neck),
                new ItemData("Crepey Skin", R.drawable.concern_crepey_skin_neck)
        ));

        Map maps = new HashMap<String, String>();
        maps.put("Name", "Neck Cream");
        maps.put("Type", "Treatment Centric");
        maps.put("id", AppConfigHelper.getNeckRxProductId());
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", maps);

        // The base receives this same list object, not a copy.
        lastSelectedList = staticLastSelectedList;
    }

    @Override
    protected void setEvent() {
        // The base setup runs first; setOnClickListener below then replaces any click listener
        // already on the continue button.
        super.setEvent();
        TextView continueButton = getBottomContinueButton();
        if (continueButton != null) {
            continueButton.setOnClickListener((view) -> {
                List<ItemViewHolder> selectedItemViews = getSelectedChoiceViews();
                ArrayList<String> selectSymptoms = new ArrayList<>();
                // With nothing selected the list stays empty, and the treatment page then counts 0
                // concerns.
                if (!selectedItemViews.isEmpty()) {
                    for (ItemViewHolder itemVH : selectedItemViews) {
                        selectSymptoms.add(itemVH.getText());
                    }
                }

                // Clear and addAll keep the same list object, so the lastSelectedList reference
                // handed to the base still points at the current choices.
                staticLastSelectedList.clear();
                staticLastSelectedList.addAll(selectSymptoms);
                Bundle args = new Bundle();
                // ArrayList is Serializable, which lets the treatment page read it back with
                // getSerializable.
                args.putSerializable("selected", selectSymptoms);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), NeckRxTreatmentFeed4Fragment.class, args, 0);

                Map maps = new HashMap<String, String>();
                maps.put("Type", "Neck-Rx");
                // Both events are logged on the same click with the same map.
                GlobalAnalytics.getInstance().log("CLICK_RX_GET_STARTED", maps);
                GlobalAnalytics.getInstance().log("COMPLETE_RX_GET_STARTED", maps);
            });
        }
    }
}
