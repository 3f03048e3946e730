/*
 * Builds a feed row with a create-tip area and two lists of tip examples, one titled as trending
 * and one as recent. initView looks up the views, gives each list widget its title and a fixed
 * data type code, and registers the holder as the click listener. setData fills the row title from
 * the item's tag and shows each list only when its data field holds a List. onClick sends taps on
 * the exclusive icon to a popup activity, and taps on the create area to the host activity's
 * floating add-tip view.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.NewMainActivity;
import com.syvemex.truspertips.activity.NewMusesPopupActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.widget.custom.muse.MuseTipExamplesView;

import java.util.List;

/**
 * The view holder delegate for create tip & inspire section
 */
@Deprecated
public class CreateInspireVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_item_create_inspire_vhd;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        // The holder wraps the item view that the base class provides for this delegate, so the
        // layout id above decides which views initView can find.
        return new CreateInspireViewHolder(getItemView(parent));
    }

    public static class CreateInspireViewHolder extends BasicViewHolder<ItemData> {
        protected TextView textView, textView2;
        protected View itemTitleLayout, contentLayout, createTipLayout, addTipIconView;
        protected TextView itemTitleView;
        protected MuseTipExamplesView trendingTipsView, recentTipsView;
        protected View exclusiveIcon;
        public CreateInspireViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            trendingTipsView = findViewById(R.id.trending_tip);
            trendingTipsView.setTitle("Trending Tip Examples", null);
            // The two widgets get different data type codes, 17 here and 18 below, which are
            // passed to the widget as they are.
            trendingTipsView.setMusesDataType(17);

            recentTipsView = findViewById(R.id.recent_tip);
            recentTipsView.setTitle("My Recent Tips", null);
            recentTipsView.setMusesDataType(18);

            itemTitleLayout = findViewById(R.id.item_title_layout);
            itemTitleView = findViewById(R.id.item_title);
            contentLayout = findViewById(R.id.content_layout);
            createTipLayout = findViewById(R.id.create_tip_layout);
            addTipIconView = findViewById(R.id.add_tip_icon);
            // The holder itself is the listener, so onClick must compare the clicked view with the
            // stored fields to tell the targets apart.
            createTipLayout.setOnClickListener(this);

            textView = findViewById(R.id.text);
            textView2 = findViewById(R.id.text2);

            exclusiveIcon = findViewById(R.id.exclusive_icon);
            exclusiveIcon.setOnClickListener(this);
            // Widens the tappable area around the small icon, passing 150 to the helper.
            MuselyHelper.setTouchDelegate(exclusiveIcon, 150);
        }

        @Override
        public void setData(ItemData data) {
            super.setData(data);
            // Null data leaves every view as it was.
            if (data != null) {
                // With a null or empty tag, the title keeps whatever text it already shows.
                if (!TextUtils.isEmpty(data.tag)) {
                    itemTitleView.setText(data.tag);
                }

                // instanceof is false for null, so a missing list hides its section. The cast is
                // raw, so the element type is not checked here.
                if (data.data instanceof List) {
                    trendingTipsView.setData((List) data.data);
                    trendingTipsView.setVisibility(View.VISIBLE);
                } else {
                    trendingTipsView.setVisibility(View.GONE);
                }
                if (data.data1 instanceof List) {
                    recentTipsView.setData((List) data.data1);
                    recentTipsView.setVisibility(View.VISIBLE);
                } else {
                    recentTipsView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Base-class click handling runs first for every view, before the routing below.
            super.onClick(v);
            if (v == exclusiveIcon) {
                mContext.startActivity(new Intent(mContext, NewMusesPopupActivity.class)
                        .putExtra(Constants.TYPE, "creating"));
            } else if (v == createTipLayout) {
                View floatAddTipView = null;
                // Only a NewMainActivity context exposes the floating view. In any other context,
                // or when that field is null, the tap does nothing. Calling performClick reuses
                // that view's own handler, so both entry points behave the same.
                if (mContext instanceof NewMainActivity) {
                    floatAddTipView = ((NewMainActivity) mContext).floatAddTipView;
                }
                if (floatAddTipView != null) {
                    floatAddTipView.performClick();
                }
            }
        }
    }
}
