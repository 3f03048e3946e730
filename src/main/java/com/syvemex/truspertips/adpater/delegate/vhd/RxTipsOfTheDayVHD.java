/*
 * Builds a section holding one row per tip from a list of MessageData, titled with the Rx tips of
 * the day string. Each bind clears the content container, creates a fresh SimpleRxTipViewHolder
 * per tip and adds its item view at full width. The whole section is hidden when the list is null
 * or empty. The holder can wrap an existing view or inflate the section layout from a Context, and
 * the delegate uses the Context form.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.tip.MessageData;

import java.util.List;

/**
 * The block of Rx tips of the day (a list of MessageData), one row per tip; hidden while the list
 * is empty.
 */
public class RxTipsOfTheDayVHD extends SimpleVHDelegate {

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new RxTipsOfTheDayViewHolder(parent.getContext());
    }

    public static class RxTipsOfTheDayViewHolder extends BasicViewHolder<List<MessageData>> {
        public View rootView;
        protected TextView titleView;
        protected ViewGroup contentLayout;

        public RxTipsOfTheDayViewHolder(View itemView) {
            super(itemView);
        }

        public RxTipsOfTheDayViewHolder(Context context) {
            super(context, R.layout.layout_vhd_section);
        }

        @Override
        public void initView(View view) {
            fixFullWidth();
            rootView = view;
            titleView = findViewById(R.id.title);
            // The title and content views are looked up defensively, so a layout that lacks them
            // still binds.
            if (titleView != null) {
                titleView.setText(R.string.vhd_rx_tips_of_the_day);
            }
            contentLayout = findViewById(R.id.content);
            // Without a content child, the root view itself takes the rows, provided it is a
            // ViewGroup.
            if (contentLayout == null && view instanceof ViewGroup) {
                contentLayout = (ViewGroup) view;
            }
        }

        @Override
        public void setData(List<MessageData> list) {
            super.setData(list);
            if (contentLayout == null) {
                return;
            }
            // Rows from the previous bind are removed first; without this step, each rebind would
            // stack a duplicate set.
            contentLayout.removeAllViews();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // Row holders are never reused or kept, so a list of 5 tips inflates 5 new
                    // rows on every bind.
                    RxTipOfTheDayVHD.SimpleRxTipViewHolder vh = new RxTipOfTheDayVHD.SimpleRxTipViewHolder(mContext);
                    vh.setData(list.get(i), i);
                    contentLayout.addView(vh.itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            // Visibility is set even when the list is null, so an empty list leaves the cleared
            // section hidden.
            rootView.setVisibility(list != null && !list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
