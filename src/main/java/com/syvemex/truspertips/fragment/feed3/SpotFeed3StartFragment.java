/*
 * Landing page where the user picks one or more spot symptom tiles before moving on to
 * SpotFeed3Fragment. initData wraps each child of the flexbox in a SpotRxItemVH, assigns icons by
 * position and restores earlier picks from a static list. Tapping a tile toggles it, and
 * refreshButton keeps the start button enabled only while at least one tile is selected. The start
 * button writes the chosen labels back into the static list and passes them on under "selected".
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
import com.syvemex.truspertips.fragment.enurse.SpotFeedFragment;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpotFeed3StartFragment extends BasicFragment {

    /**
     * Being static, it keeps the picks across instances of this screen for the life of the
     * process. Entries are matched against tile label text, and the whole list is replaced on each
     * start button tap.
     */
    private static ArrayList<String> lastSelectedList = new ArrayList<>();

    protected CustomNestedScrollView scrollView;

    protected FlexboxLayout contentLayout;

    protected TextView startButton;

    protected List<SpotRxItemVH> spotRxItems = new ArrayList<>();

    /**
     * Reads the SpotRxItemVH stored in the tile's default tag; views without one are ignored.
     */
    protected View.OnClickListener itemClickListener;

    /**
     * Pairs of {unselected, selected} icons indexed by tile position: tile 0 is age spot, 1
     * melasma, 2 acne scars, 3 others. If the layout's children are reordered, these rows must be
     * reordered to match.
     */
    protected int[][] selectedIcons = {
            {R.drawable.age_spot_unselected, R.drawable.age_spot_selected},
            {R.drawable.melasma_unselected, R.drawable.melasma_selected},
            {R.drawable.acne_scars_unselected, R.drawable.acne_scars_selected},
            {R.drawable.others_unselected, R.drawable.others_selected},
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_spot_rx_feed_3_start, null);

        Map<String, Object> attrs = new HashMap<>();
        attrs.put("Name", "Spot Cream");
        attrs.put("Type", "Treatment Centric");
        attrs.put("id", AppConfigHelper.getSpotRxProductId());
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", attrs);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);

        contentLayout = (FlexboxLayout) findViewById(R.id.content_layout);

        startButton = (TextView) findViewById(R.id.start_button);

        itemClickListener = view -> {
            if (view.getTag() instanceof SpotRxItemVH) {
                SpotRxItemVH vh = (SpotRxItemVH) view.getTag();
                vh.setSelected(!vh.isSelected());
                refreshButton();
            }
        };
    }

    @Override
    protected void initData() {
        setTitle("Spot Removal Treatment");

        // Cleared so that running initData again does not keep holders for earlier views.
        spotRxItems.clear();
        for (int i = 0, len = contentLayout.getChildCount(); i < len; i++) {
            View child = contentLayout.getChildAt(i);
            SpotRxItemVH vh = new SpotRxItemVH(child);

            // Tiles beyond the fourth keep the holder's default two-slot icon array.
            if (i < selectedIcons.length) {
                vh.setSelectedIcons(selectedIcons[i]);
            }

            vh.view.setOnClickListener(itemClickListener);
            // The holder is stored in the view's default tag and the selection flag under the
            // R.id.select key, so the two do not overwrite each other.
            vh.view.setTag(vh);
            spotRxItems.add(vh);

            // Restore the choices from the previous visit
            if (lastSelectedList != null && lastSelectedList.contains(vh.getText())) {
                // Only previously chosen tiles get setSelected here. The rest keep their layout
                // appearance until they are first toggled.
                vh.setSelected(true);
            }
        }

        // Runs after the restore, so the button starts enabled when an earlier pick was restored
        // and disabled otherwise.
        refreshButton();
    }

    @Override
    protected void setEvent() {
        // A long press opens SpotFeedFragment only when the debug tool check passes.
        if (DebugTools.shouldShowDebugTool()) {
            startButton.setOnLongClickListener(v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), SpotFeedFragment.class, null, 0);
                return true;
            });
        }

        startButton.setOnClickListener(v -> {
            // Labels are collected in tile order. For example, picking the others tile and then
            // the melasma tile still sends the melasma label first.
            List<SpotRxItemVH> selectedItems = getSelectedChoiceViews();
            List<String> data = new ArrayList<>();
            if (!selectedItems.isEmpty()) {
                for (SpotRxItemVH vh : selectedItems) {
                    data.add(vh.getText());
                }
            }

            lastSelectedList.clear();
            lastSelectedList.addAll(data);

            Bundle bundle = new Bundle();
            // ArrayList is Serializable, which lets the list go into the Bundle. SpotFeed3Fragment
            // reads it back under the same "selected" key.
            bundle.putSerializable("selected", (ArrayList) data);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SpotFeed3Fragment.class, bundle, 0);

            Map<String, Object> attrs = new HashMap<>();
            attrs.put("Type", "Spot-Rx");
            // Both events carry the same attributes and are logged together, right after
            // navigation is requested.
            GlobalAnalytics.getInstance().log("CLICK_RX_GET_STARTED", attrs);
            GlobalAnalytics.getInstance().log("COMPLETE_RX_GET_STARTED", attrs);
        });
    }

    protected void refreshButton() {
        int selectedCount = getSelectedChoiceViews().size();
        startButton.setEnabled(selectedCount != 0);
    }

    protected List<SpotRxItemVH> getSelectedChoiceViews() {
        List<SpotRxItemVH> selectedList = new ArrayList<>();
        for (SpotRxItemVH vh : spotRxItems) {
            if (vh.isSelected()) {
                selectedList.add(vh);
            }
        }
        return selectedList;
    }

    /**
     * Wraps one tile. It must be a LinearLayout whose first child is an ImageView and whose second
     * child is a TextView. A non-LinearLayout throws UnsupportedOperationException, and wrong
     * child types fail on the casts.
     */
    public static class SpotRxItemVH {
        public LinearLayout view;
        public ImageView imageView;
        public TextView textView;

        private int[] selectedIcons = new int[2];

        public SpotRxItemVH(View view) {
            if (!(view instanceof LinearLayout)) {
                throw new UnsupportedOperationException("Not valid layout.");
            }

            this.view = (LinearLayout) view;
            imageView = (ImageView) this.view.getChildAt(0);
            textView = (TextView) this.view.getChildAt(1);
        }

        public void setSelectedIcons(int[] selectedIcons) {
            this.selectedIcons = selectedIcons;
        }

        public String getText() {
            return textView.getText().toString();
        }

        /**
         * A tile with no flag stored yet counts as unselected.
         */
        public boolean isSelected() {
            Object obj = view.getTag(R.id.select);
            return (obj instanceof Boolean) && (boolean) obj;
        }

        /**
         * Background, text color and icon change together. Selected uses the white background,
         * black text and icon slot 1; unselected uses the translucent white-stroked background,
         * white text and slot 0. The length checks skip the icon change when the array is null or
         * too short.
         */
        public void setSelected(boolean isSelected) {
            if (isSelected) {
                view.setTag(R.id.select, true);
                view.setBackgroundResource(R.drawable.round_3_white_bg);
                textView.setTextColor(Color.BLACK);

                if (selectedIcons != null) {
                    if (selectedIcons.length >= 2) {
                        imageView.setImageResource(selectedIcons[1]);
                    }
                }
            } else {
                view.setTag(R.id.select, false);
                view.setBackgroundResource(R.drawable.round_3_half_transparent_bg_white_stroke);
                textView.setTextColor(Color.WHITE);
                if (selectedIcons != null) {
                    if (selectedIcons.length >= 1) {
                        imageView.setImageResource(selectedIcons[0]);
                    }
                }
            }
        }
    }
}
