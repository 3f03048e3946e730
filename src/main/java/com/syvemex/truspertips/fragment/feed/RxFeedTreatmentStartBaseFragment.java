/*
 * Runs a single-choice or multi-choice selection step: a subclass fills itemDtaList in setupData,
 * and initData builds one item view per entry into the flexbox, restores earlier choices from
 * lastSelectedList, and updates the continue button. Each holder keeps its own selected flag as a
 * tag on its section view. Item clicks toggle that flag; in radioMode they also clear every other
 * selection. The continue button is enabled only while at least one item is selected.
 */
package com.syvemex.truspertips.fragment.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RxFeedTreatmentStartBaseFragment extends BasicFragment {

    protected TextView label1;
    protected TextView label2;
    protected FlexboxLayout contentLayout;

    /**
     * Filled by a setupData override before initData builds the views; list order is display
     * order.
     */
    protected List<ItemData> itemDtaList = new ArrayList<>();

    /**
     * Parallel to itemDtaList and rebuilt on every initData call.
     */
    protected List<ItemViewHolder> itemVHList = new ArrayList<>();

    protected View.OnClickListener itemClickListener;

    /**
     * Matched against each item's text; null or empty leaves every item in its initial state.
     */
    protected List<String> lastSelectedList;

    /**
     * Must be set before initData, because each holder receives the mode while it is built.
     */
    protected boolean radioMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_treatment_start_base, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        label1 = findViewById(R.id.label1);
        label2 = findViewById(R.id.label2);
        contentLayout = findViewById(R.id.content_layout);

        // Finds the holder through the tag initData set on each item view. In radio mode, with A
        // selected, tapping B selects both, then the loop clears A. Tapping the only selected item
        // leaves none, which disables the button.
        itemClickListener = v -> {
            if (v.getTag() instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) v.getTag();
                itemViewHolder.setSelected(!itemViewHolder.isSelected());
                if (radioMode) {
                    List<ItemViewHolder> selectedItems = getSelectedChoiceViews();
                    if (selectedItems.size() > 1) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            ItemViewHolder itemVH = selectedItems.get(i);
                            if (itemVH != itemViewHolder) {
                                itemVH.setSelected(false);
                            }
                        }
                    }
                }
                refreshButton();
            }
        };
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);

        setTopProgress(15);

        setupData();

        // Clearing first keeps a repeated initData call from duplicating items.
        contentLayout.removeAllViews();
        itemVHList.clear();

        if (!itemDtaList.isEmpty()) {
            for (int i = 0; i < itemDtaList.size(); i++) {
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_treatment_concern_select_item, contentLayout, false);
                ItemViewHolder vh = new ItemViewHolder(itemView);

                vh.setData(itemDtaList.get(i), 0);
                vh.setRadioMode(radioMode);
                vh.itemView.setOnClickListener(itemClickListener);
                // The click listener depends on this tag to find the holder.
                vh.itemView.setTag(vh);

                itemVHList.add(vh);

                contentLayout.addView(itemView);
            }
        }

        // Runs after every holder exists so saved choices can be matched by text.
        initSelected();

        refreshButton();
        setBottomButtonLayoutVisible(true);
    }

    @Override
    protected void setEvent() {

    }

    protected void setupData() {

    }

    protected void refreshButton() {
        int count = getSelectedChoiceViews().size();
        TextView button = getBottomContinueButton();
        if (button != null) {
            // Enabled only for a nonzero count; the update is skipped when no continue button is
            // available.
            button.setEnabled(count != 0);
        }
    }

    protected List<ItemViewHolder> getSelectedChoiceViews() {
        List<ItemViewHolder> result = new ArrayList<>();
        for (final ItemViewHolder itemViewHolder : itemVHList) {
            if (itemViewHolder.isSelected()) {
                result.add(itemViewHolder);
            }
        }
        return result;
    }

    protected void initSelected() {
        if (lastSelectedList != null && !lastSelectedList.isEmpty()) {
            for (ItemViewHolder vh : itemVHList) {
                // Matching is by text, so duplicate texts select every item that carries them.
                if (lastSelectedList.contains(vh.getText())) {
                    vh.setSelected(true);
                } else {
                    vh.setSelected(false);
                }
            }
        }
    }

    public static class ItemData {

        public String text;
        public int iconRes;

        public ItemData(String text, int iconRes) {
            this.text = text;
            this.iconRes = iconRes;
        }

        /**
         * iconRes stays 0, which sends setData down the text-only branch.
         */
        public ItemData(String text) {
            this.text = text;
        }
    }

    public static class ItemViewHolder extends BasicViewHolder<ItemData> {

        public ImageView imageView;
        public TextView textView;
        public TextView label;
        public CheckBox checkBox;
        public View section;

        protected boolean radioMode;

        public ItemViewHolder(Context context) {
            super(context, R.layout.layout_treatment_concern_select_item);
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            section = findViewById(R.id.section);
            imageView = findViewById(R.id.image);
            textView = findViewById(R.id.text);
            label = findViewById(R.id.label);
            checkBox = findViewById(R.id.checkbox);
        }

        public void setRadioMode(boolean value) {
            radioMode = value;
            if (radioMode) {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);

                checkBox.setBackgroundResource(R.drawable.checkbox_concern_selector_single);
            } else {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);

                checkBox.setBackgroundResource(R.drawable.checkbox_concern_selector);
            }
        }

        @Override
        public void setData(ItemData data) {
            super.setData(data);
            if (data != null) {
                // With an icon, the text goes to the label beside the image; otherwise it goes to
                // the plain text view.
                if (data.iconRes > 0) {
                    imageView.setImageResource(data.iconRes);
                    label.setText(data.text);
                } else {
                    textView.setText(data.text);
                }

            }
        }

        public String getText() {
            if (null != mData) {
                return mData.text;
            }
            // Returns an empty string when there is no data, so such a holder can match only an
            // empty saved entry.
            return "";
        }

        public boolean isSelected() {
            // A missing or non-Boolean tag reads as unselected.
            Object selectTag = section.getTag(R.id.select);
            return selectTag instanceof Boolean && (boolean) selectTag;
        }

        public void setSelected(boolean selected) {
            if (selected) {
                section.setTag(R.id.select, true);
                if (radioMode) {
                    section.setBackgroundResource(R.drawable.shape_circle_transparent_stroke_pink);
                } else {
                    section.setBackgroundResource(R.drawable.shape_circle_white_stroke_pink);
                }
            } else {
                section.setTag(R.id.select, false);
                // Background resource 0 clears the highlight; the checkbox below mirrors the state
                // in both branches.
                section.setBackgroundResource(0);
            }
            checkBox.setChecked(selected);
        }
    }
}
