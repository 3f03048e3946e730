/*
 * Adds nothing to CashbackFragment and only hosts a reusable tab view holder. Each tab is built in
 * code as a vertical layout holding a padded title over a 2dp line. Selecting a tab turns the
 * title to the tab's colour and shows the line; deselecting it turns the title gray and hides the
 * line.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The loyalty page as first shipped; CashbackFragment, its successor, does its work. Its tab
 * holder (a title over a coloured line) is also used by other tabbed pages.
 */
public class LoyaltyFragment extends CashbackFragment {

    /**
     * A tab: its title over a line drawn in the tab's colour while the tab is selected.
     */
    public static class SimpleTabViewHolder extends BasicViewHolder<Object> {

        public TextView titleView;
        public View bottomLine;
        protected int color;

        public SimpleTabViewHolder(Context context, String title, int color) {
            // The title text and the deselected look are applied after super returns, which relies
            // on initView having already filled titleView and bottomLine from the created view.
            super(createTabView(context));
            this.color = color;
            titleView.setText(title);
            setSelected(false);
        }

        private static View createTabView(Context context) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            int padding = TrusperUtils.dip2px(context, 10);
            title.setPadding(padding, padding, padding, padding);
            layout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(new View(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    TrusperUtils.dip2px(context, 2)));
            return layout;
        }

        @Override
        public void initView(View view) {
            // Index 0 is the title and index 1 is the line, exactly as createTabView adds them, so
            // reordering the children in one place needs the same change here.
            titleView = (TextView) ((ViewGroup) view).getChildAt(0);
            bottomLine = ((ViewGroup) view).getChildAt(1);
        }

        public void setSelected(boolean selected) {
            itemView.setSelected(selected);
            titleView.setTextColor(selected ? color : Color.GRAY);
            bottomLine.setBackgroundColor(color);
            // INVISIBLE rather than GONE keeps the line's 2dp of height, so a tab does not change
            // height when it is selected.
            bottomLine.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
