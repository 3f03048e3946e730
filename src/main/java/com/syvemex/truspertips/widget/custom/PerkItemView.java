/*
 * Row for one perk: an icon, the name, the count held, and a button whose label depends on that
 * count. bindData fills the row from PerkData. A tap on the button hands the bound PerkData to the
 * Callback, which decides whether it means use or buy and use.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.profile.PerkData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * One perk: icon, name, how many the user has, and a "Use" (or "Buy & use" when none are left)
 * button reported to the Callback.
 */
public class PerkItemView extends BasicDataView<PerkData> {

    public interface Callback {
        void onUseOrBuyUseClick(PerkData perkData);
    }

    private ImageView iconView;
    private TextView nameView;
    private TextView countView;
    private TextView useButton;
    private Callback callback;

    public PerkItemView(Context context) {
        super(context);
        build(context);
    }

    public PerkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        nameView = new TextView(context);
        nameView.setTextSize(15);
        countView = new TextView(context);
        countView.setTextSize(12);
        texts.addView(nameView);
        texts.addView(countView);
        useButton = new TextView(context);
        useButton.setTextColor(0xffff6f61);
        useButton.setOnClickListener(v -> {
            // Taps are ignored until a callback is set and data has been bound.
            if (callback != null && mData != null) {
                callback.onUseOrBuyUseClick(mData);
            }
        });
        // The icon is a square three times the padding, 36 dp on each side.
        row.addView(iconView, new LayoutParams(pad * 3, pad * 3));
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(useButton);
        setRootView(row);
    }

    @Override
    protected void initView() {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void bindData(PerkData data) {
        // Null data leaves the row as it was.
        if (data == null) {
            return;
        }
        nameView.setText(data.getPerkName());
        // Example: a summary of 3 gives "You have 3" and the label "Use"; 0 gives "You have 0" and
        // "Buy & use".
        countView.setText(String.format("You have %d", data.getPerkSummary()));
        useButton.setText(data.getPerkSummary() > 0 ? "Use" : "Buy & use");
        // With no icon URL the loader is not called, and the image view keeps whatever it showed.
        if (!TextUtils.isEmpty(data.getPerkIconUrl())) {
            TaImageLoader.load(getContext(), data.getPerkIconUrl(), iconView, ImageView.ScaleType.FIT_CENTER);
        }
    }
}
