/*
 * Asks which dark-spot concerns the user wants to treat, then opens the treatment page with the
 * chosen labels. setupData fills the base screen's titles and four concern choices and logs the
 * landing view. The continue button collects the selected labels, records them in a static list,
 * and launches SpotRxTreatmentFeed4Fragment with them under "selected".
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

public class SpotRxTreatmentFeed4StartFragment extends RxFeedTreatmentStartBaseFragment {

    /**
     * Shared by every instance in the process, so the last selection survives leaving and
     * reopening this screen.
     */
    private static List<String> staticLastSelectedList = new ArrayList<>();

    @Override
    protected void setupData() {
        label1.setText("Face - Dark Spots");
        label2.setText("What skin concern(s)\ndo you want to treat?");
        // The next page matches these labels by substring. "Acne Scars", "Melasma" and "Age/Sun
        // Spots" each switch on a section there, while "Other" switches on none.
        itemDtaList.addAll(Arrays.asList(new ItemData("Melasma", R.drawable.concern_melasma)
                , new ItemData("Acne Scars", R.drawable.concern_acne_scars)
                , new ItemData("Age/Sun Spots", R.drawable.concern_age_sun_spots)
                , new ItemData("Other", R.drawable.concern_other)));

        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("Name", "Spot Cream");
        reportParams.put("Type", "Treatment Centric");
        reportParams.put("id", AppConfigHelper.getSpotRxProductId());
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", reportParams);

        // Hands the base class the same list object, not a copy, so the clear and addAll on
        // continue are what it sees the next time.
        lastSelectedList = staticLastSelectedList;
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        TextView bottomContinueButton = getBottomContinueButton();
        if (bottomContinueButton != null) {
            bottomContinueButton.setOnClickListener(view -> {
                List<ItemViewHolder> selectedChoiceViews = getSelectedChoiceViews();
                ArrayList<String> selectedSymptoms = new ArrayList<>();
                // An empty selection still launches the next page, with an empty list.
                if (!selectedChoiceViews.isEmpty()) {
                    for (ItemViewHolder item : selectedChoiceViews) {
                        selectedSymptoms.add(item.getText());
                    }
                }
                // The list is refilled in place so the reference held in lastSelectedList stays
                // current.
                staticLastSelectedList.clear();
                staticLastSelectedList.addAll(selectedSymptoms);

                Bundle bundle = new Bundle();
                bundle.putSerializable("selected", selectedSymptoms);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), SpotRxTreatmentFeed4Fragment.class, bundle, 0);

                Map<String, String> reportParams = new HashMap<>();
                reportParams.put("Type", "Spot-Rx");
                GlobalAnalytics.getInstance().log("CLICK_RX_GET_STARTED", reportParams);
                GlobalAnalytics.getInstance().log("COMPLETE_RX_GET_STARTED", reportParams);
            });
        }
    }
}
