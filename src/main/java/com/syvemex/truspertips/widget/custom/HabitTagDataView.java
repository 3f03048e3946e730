/*
 * Shows a habit tag as a row with an icon on the left and a name and description on the right.
 * bindData fills the row from the tag and then calls notifyCheckedChange. notifyCheckedChange
 * compares the tag's id with the list given to setSelectedIds and marks the root view selected and
 * tinted. setSelectedIds does not refresh the row, so callers must call notifyCheckedChange or
 * rebind afterwards.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.base.HabitTagData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * One habit tag: icon, name and description; checked when its id is among the selected ids.
 */
public class HabitTagDataView extends BasicDataView<HabitTagData> {
    /**
     * These views are public so that callers can restyle the parts directly.
     */
    public ImageView iconView;
    public TextView textView;
    public TextView infoView;
    /**
     * The caller's list is kept and not copied, so later changes to it show at the next
     * notifyCheckedChange call.
     */
    private List<Integer> selectedIds;

    public HabitTagDataView(Context context) {
        super(context);
        build(context);
    }

    public HabitTagDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 10dp is used for padding, and 4 times it (40dp) for the icon size.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        textView = new TextView(context);
        textView.setTextSize(15);
        infoView = new TextView(context);
        infoView.setTextSize(12);
        texts.addView(textView);
        texts.addView(infoView);
        row.addView(iconView, new LayoutParams(pad * 4, pad * 4));
        row.addView(texts);
        setRootView(row);
    }

    @Override
    protected void initView() {
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /** Shows whether this tag is among the selected ids. */
    public void notifyCheckedChange() {
        // The row is unchecked when either the data or the selected list is missing.
        boolean checked = mData != null && selectedIds != null && selectedIds.contains(mData.getId());
        mRootView.setSelected(checked);
        // A checked row gets a tinted background, and an unchecked row gets color 0, which is
        // transparent.
        mRootView.setBackgroundColor(checked ? 0x22ff6f61 : 0);
    }

    @Override
    protected void bindData(HabitTagData data) {
        // Null data leaves the previous name, description and icon in place.
        if (data == null) {
            return;
        }
        textView.setText(data.getName());
        infoView.setText(data.getDescription());
        // The description line is collapsed when empty, so the name stays vertically centered.
        infoView.setVisibility(TextUtils.isEmpty(data.getDescription()) ? GONE : VISIBLE);
        // An empty image URL starts no load, and the icon keeps whatever it showed before.
        if (!TextUtils.isEmpty(data.getImageUrl())) {
            TaImageLoader.load(getContext(), data.getImageUrl(), iconView, ImageView.ScaleType.CENTER_CROP);
        }
        // Called last so that a recycled row takes the checked state of the new tag rather than
        // the old one.
        notifyCheckedChange();
    }
}
