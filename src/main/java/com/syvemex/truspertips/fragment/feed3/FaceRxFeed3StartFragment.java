/*
 * Lets the user pick one of several age options laid out in a flex container and opens the
 * treatment page with the matching day count. initData collects each CompoundButton child,
 * attaches a shared listener that keeps at most one checked, tags buttons with a day value and
 * restores the previous choice. refreshButton enables the start button only while something is
 * checked. The start click saves the choice and passes its days in the arguments.
 */
package com.syvemex.truspertips.fragment.feed3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.FaceRxFeed2Fragment;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceRxFeed3StartFragment extends BasicFragment {

    protected CustomNestedScrollView scrollView;

    protected FlexboxLayout contentLayout;

    protected TextView startButton;

    protected CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * Holds the choice buttons in their order in contentLayout; it is cleared at the start of
     * initData so repeated calls do not add duplicates.
     */
    protected List<CompoundButton> radioButtonList = new ArrayList<>();

    /**
     * Static, so the chosen index outlives each fragment instance for the life of the process; -1
     * means nothing has been chosen yet.
     */
    private static int lastSelected = -1;

    /**
     * Indexed by a child's position in contentLayout, not its position among the buttons: the
     * child at index 1 gets tag 28, and children past index 5 get no tag.
     */
    protected int[] argDays = {20, 28, 40, 55, 75, 100};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_feed_3_start, null);
        Map<String, String> map = new HashMap<>();
        map.put("Name", "Skin Regeneration");
        map.put("Type", "Treatment Centric");
        map.put("id", AppConfigHelper.getFaceRxProductId());
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", map);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);
        contentLayout = (FlexboxLayout) findViewById(R.id.content_layout);

        startButton = (TextView) findViewById(R.id.start_button);
        checkedChangeListener = (buttonView, isChecked) -> {
            if (isChecked) {
                // Others are cleared only when the new check leaves two or more checked; each
                // setChecked(false) re-enters this listener with isChecked false, which only
                // refreshes the button.
                if (getCheckedChoiceViews().size() > 1) {
                    for (CompoundButton other : radioButtonList) {
                        if (other == buttonView) {
                            continue;
                        }
                        other.setChecked(false);
                    }
                }
            }
            // Runs on both check and uncheck, so the start button follows whether any choice is
            // checked.
            refreshButton();
        };
    }

    @Override
    protected void initData() {
        setTitle("Skin Regeneration Treatment");
        radioButtonList.clear();
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i ++) {
            View child = contentLayout.getChildAt(i);
            if (child instanceof CompoundButton) {
                CompoundButton checkBox = (CompoundButton) child;
                checkBox.setOnCheckedChangeListener(checkedChangeListener);
                radioButtonList.add(checkBox);
                if (i < argDays.length) {
                    checkBox.setTag(argDays[i]);
                }
            }
        }

        // Restoring the check fires the listener, which also refreshes the button; an index
        // outside the current list is ignored.
        if (lastSelected >= 0 && lastSelected < radioButtonList.size()) {
            radioButtonList.get(lastSelected).setChecked(true);
        }

        refreshButton();
    }

    @Override
    protected void setEvent() {
        // The long-click shortcut to the other feed page is attached only when debug tools are
        // shown.
        if (DebugTools.shouldShowDebugTool()) {
            startButton.setOnLongClickListener(v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxFeed2Fragment.class, null, 0);
                return true;
            });
        }
        startButton.setOnClickListener(view -> {
            List<CompoundButton> checkedViewList = getCheckedChoiceViews();
            if (!checkedViewList.isEmpty()) {
                // The listener keeps at most one button checked, so the first checked one is the
                // selection.
                CompoundButton checkedView = checkedViewList.get(0);
                Object tag = checkedView.getTag();
                // The index is saved before the tag check, so a button without an Integer tag is
                // still remembered but opens nothing.
                lastSelected = radioButtonList.indexOf(checkedView);
                if (tag instanceof Integer) {
                    int days = (int) tag;
                    Bundle bundle = new Bundle();
                    bundle.putInt("days", days);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxFeed3Fragment.class, bundle, 0);
                }
            }

            // Both events are logged on every click, whether or not a screen was opened.
            Map<String, String> map = new HashMap<>();
            map.put("Type", "Skin-Rx");
            GlobalAnalytics.getInstance().log("CLICK_RX_GET_STARTED", map);
            GlobalAnalytics.getInstance().log("COMPLETE_RX_GET_STARTED", map);
        });
    }

    protected void refreshButton() {
        int size = getCheckedChoiceViews().size();
        startButton.setEnabled(size != 0);
    }

    /**
     * Builds a new list on each call by scanning radioButtonList in order; it is empty when
     * nothing is checked.
     */
    protected List<CompoundButton> getCheckedChoiceViews() {
        List<CompoundButton> checkedButtons = new ArrayList<>();
        for (CompoundButton button : radioButtonList) {
            if (button.isChecked()) {
                checkedButtons.add(button);
            }
        }
        return checkedButtons;
    }

}
