/*
 * Runs the neck treatment landing screen: each child of the FlexboxLayout becomes a toggleable
 * item wrapped in NeckRxItemVH, which keeps its selected state in a keyed view tag. The start
 * button is enabled only while at least one item is selected. Tapping it saves the chosen texts in
 * a static list and opens NeckTreatmentFeed3Fragment with them under "selected". Because the list
 * is static, items chosen at the last start are reselected the next time this screen is built in
 * the same process.
 */
package com.syvemex.truspertips.fragment.feed3;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.NeckProductFeedFragment;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeckTreatmentFeed3StartFragment extends BasicFragment {
    protected CustomNestedScrollView scrollView;
    protected FlexboxLayout contentLayout;
    protected TextView startButton;
    /**
     * One listener serves every item; it finds the item's holder through the view's plain tag, set
     * in initData.
     */
    protected View.OnClickListener itemClickListener;

    /**
     * Shared by all instances for the life of the process; it is replaced only when the start
     * button is tapped, not on each toggle.
     */
    private static ArrayList<String> lastSelectedList = new ArrayList<>();
    protected List<NeckRxItemVH> spotRxItems = new ArrayList<>();
    /**
     * Row i gives the icons for the i-th child: index 0 is the unselected icon, index 1 the
     * selected one. Children past the second keep the holder's default two-element array of zeros.
     */
    protected int[][] selectedIcons = new int[][]{
            new int[] {R.drawable.age_spot_unselected, R.drawable.age_spot_selected},
            new int[] {R.drawable.crepey_neck_unselected, R.drawable.crepey_neck_selected},
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_neck_rx_feed_3_start, null);

        Map<String, Object> params = new HashMap<>();
        params.put("Name","Neck Cream");
        params.put("Type", "Treatment Centric");
        params.put("id", AppConfigHelper.getNeckRxProductId());
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", params);

        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);

        contentLayout = (FlexboxLayout) findViewById(R.id.content_layout);
        startButton = (TextView) findViewById(R.id.start_button);

        itemClickListener = v -> {
            if (v.getTag() instanceof NeckRxItemVH) {
                NeckRxItemVH choiceViewHolder = (NeckRxItemVH) v.getTag();
                // Flips the item's state, then refreshButton recounts the selected items to enable
                // or disable the start button.
                boolean old = choiceViewHolder.isSelected();
                choiceViewHolder.setSelected(!old);
                refreshButton();
            }
        };
    }

    @Override
    protected void initData() {
        setTitle("Neck Cream Treatment");

        // Cleared first so that running initData again does not add duplicate holders for the same
        // children.
        spotRxItems.clear();
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentLayout.getChildAt(i);
            // The constructor throws if a child is not a LinearLayout, so every child of
            // content_layout must be one, with its image at index 0 and its text at index 1.
            NeckRxItemVH itemVH = new NeckRxItemVH(child);
            if (i < selectedIcons.length) {
                itemVH.setSelectedIcons(selectedIcons[i]);
            }
            itemVH.view.setOnClickListener(itemClickListener);
            // The plain tag holds the holder, while the selection flag is stored under the
            // R.id.select key, so the two tags do not overwrite each other.
            itemVH.view.setTag(itemVH);
            spotRxItems.add(itemVH);

            if (lastSelectedList != null) {
                // Earlier choices are matched by their displayed text; the button state is updated
                // once, after the loop.
                if (lastSelectedList.contains(itemVH.getText())) {
                    itemVH.setSelected(true);
                }
            }
        }
        refreshButton();
    }

    @Override
    protected void setEvent() {
        // The long-press shortcut to NeckProductFeedFragment is set only when DebugTools allows
        // debug tools.
        if (DebugTools.shouldShowDebugTool()) {
            startButton.setOnLongClickListener(v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), NeckProductFeedFragment.class, null, 0);
                return true;
            });
        }

        startButton.setOnClickListener(v -> {
            List<NeckRxItemVH> selected = getSelectedChoiceViews();
            ArrayList<String> selectedChoices = new ArrayList<>();
            if (!selected.isEmpty()) {
                for (NeckRxItemVH choiceVH : selected) {
                    selectedChoices.add(choiceVH.getText());
                }
            }

            lastSelectedList.clear();
            lastSelectedList.addAll(selectedChoices);

            Bundle bundle = new Bundle();
            // Sent as a Serializable ArrayList; the receiving fragment casts it back to
            // ArrayList<String>.
            bundle.putSerializable("selected", selectedChoices);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), NeckTreatmentFeed3Fragment.class, bundle, 0);

            Map<String, Object> params = new HashMap<>();
            params.put("Type", "Neck-Rx");
            GlobalAnalytics.getInstance().log("CLICK_RX_GET_STARTED", params);
            // Both events are logged at once with the same params.
            GlobalAnalytics.getInstance().log("COMPLETE_RX_GET_STARTED", params);
        });
    }


    protected void refreshButton() {
        int size = getSelectedChoiceViews().size();
        // With zero items selected the button is disabled; one or more enables it.
        startButton.setEnabled(size != 0);
    }

    protected List<NeckRxItemVH> getSelectedChoiceViews() {
        List<NeckRxItemVH> list = new ArrayList<>();
        for (NeckRxItemVH views : spotRxItems) {
            if (views.isSelected()) {
                list.add(views);
            }
        }
        return list;
    }

    /**
     * Wraps one LinearLayout item; the selected state lives in the view's R.id.select tag, not in
     * a field.
     */
    public static class NeckRxItemVH {
        public LinearLayout view;
        public ImageView imageView;
        public TextView textView;
        private int[] selectedIcons = new int[2];

        public NeckRxItemVH(View root) {
            if (root instanceof  LinearLayout) {
                view = (LinearLayout) root;
                imageView = (ImageView) view.getChildAt(0);
                textView = (TextView) view.getChildAt(1);
            } else {
                throw new UnsupportedOperationException("Not valid layout.");
            }
        }

        public void setSelectedIcons(int[] selectedIcons) {
            this.selectedIcons = selectedIcons;
        }

        public String getText() {
            return textView.getText().toString();
        }

        public boolean isSelected() {
            // A missing or non-Boolean tag reads as unselected, so a new item counts as not
            // selected until setSelected is called.
            Object tag = view.getTag(R.id.select);
            if (tag instanceof Boolean) {
                return (boolean) tag;
            } else {
                return false;
            }
        }

        public void setSelected(boolean flag) {
            if (flag) {
                view.setTag(R.id.select, true);
                view.setBackgroundResource(R.drawable.round_3_white_bg);
                textView.setTextColor(Color.BLACK);
                // The length checks guard against a short or null icon array passed to
                // setSelectedIcons.
                if (selectedIcons != null && selectedIcons.length >= 2) {
                    imageView.setImageResource(selectedIcons[1]);
                }
            } else {
                view.setTag(R.id.select, false);
                view.setBackgroundResource(R.drawable.round_3_half_transparent_bg_white_stroke);
                textView.setTextColor(Color.WHITE);
                if (selectedIcons != null && selectedIcons.length >= 1) {
                    imageView.setImageResource(selectedIcons[0]);
                }
            }
        }
    }
}
