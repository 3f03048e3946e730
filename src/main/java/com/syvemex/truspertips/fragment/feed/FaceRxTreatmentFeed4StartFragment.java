/*
 * Asks the user for an age group before the treatment feed and turns the chosen group into a skin
 * cell turnover day count. The six age items line up by position with argDays. The continue button
 * stores the choice in a static list that survives new instances, opens
 * FaceRxTreatmentFeed4Fragment with the matching "days" value, and logs two get-started events.
 */
package com.syvemex.truspertips.fragment.feed;

import android.os.Bundle;
import android.widget.TextView;

import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceRxTreatmentFeed4StartFragment extends RxFeedTreatmentStartBaseFragment {


    /**
     * Because the list is static it keeps the last choice across instances of this fragment for
     * the life of the process. setupData shares it with the inherited lastSelectedList.
     */
    private static List<String> staticLastSelectedList = new ArrayList<>();

    /**
     * Must keep the same length and order as the age items in setupData. For example, index 2
     * ("30-39") maps to 40 days and index 5 ("> 60") maps to 100.
     */
    protected int[] argDays = new int[]{
            20,
            28,
            40,
            55,
            75,
            100
    };

    @Override
    protected void setupData() {
        radioMode = true;
        label1.setText("Face - Aging");
        label2.setText("Skin cell turn over varies by age.\nSelect your age group:");
        itemDtaList.addAll(Arrays.asList(
                new ItemData("< 18"),
                new ItemData("18-29"),
                new ItemData("30-39"),
                new ItemData("40-49"),
                new ItemData("50-59"),
                new ItemData("> 60")
        ));

        // VIEW_RX_LANDING_PAGE
        Map<String, String> params = new HashMap<>();
        params.put("Name", "Skin Regeneration");
        params.put("Type", "Treatment Centric");
        params.put("id", AppConfigHelper.getFaceRxProductId());
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", params);
        // Points the inherited lastSelectedList at the static list, so both refer to the same list
        // that the continue handler rewrites.
        lastSelectedList = staticLastSelectedList;
    }

    @Override
    protected void setEvent() {
        // The base setup runs first; after that, any click listener already on the continue button
        // is replaced by the one below.
        super.setEvent();

        TextView continueButton = getBottomContinueButton();
        if (continueButton != null) {
            continueButton.setOnClickListener(v -> {
                List<ItemViewHolder> selectedItems = getSelectedChoiceViews();
                if (!selectedItems.isEmpty()) {
                    // Only the first selected item is used, which fits the single-choice radioMode
                    // set in setupData.
                    ItemViewHolder selectedItem = selectedItems.get(0);

                    staticLastSelectedList.clear();
                    staticLastSelectedList.add(selectedItem.getText());

                    // The day count is looked up by the item's position. An index of -1 or one
                    // past argDays launches nothing.
                    int index = itemVHList.indexOf(selectedItem);

                    if (index >= 0 && index < argDays.length) {
                        Integer days = argDays[index];

                        Bundle args = new Bundle();
                        args.putInt("days", days);

                        IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                                FaceRxTreatmentFeed4Fragment.class,
                                args, 0);
                    }
                }

                // These events are logged on every press, even when nothing is selected and no
                // page opens.
                Map<String, String> params = new HashMap<>();
                params.put("Type", "Skin-Rx");
                GlobalAnalytics.getInstance().log("CLICK_RX_GET_STARTED", params);
                GlobalAnalytics.getInstance().log("COMPLETE_RX_GET_STARTED", params);
            });
        }
    }
}
