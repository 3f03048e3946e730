/*
 * Shows a header row whose single text view carries a title taken from the bound ItemData. The
 * holder finds the title view in initView and fills it in setWrapperData, then passes the data on
 * to the base class.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;

/**
 * Header row above the posts of followed users; shows the ItemData's tag as its title.
 */
public class InspireFollowingHeaderVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_inspire_following_header_vhd;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new InspireFollowingHeaderViewHolder(getItemView(parent));
    }

    public static class InspireFollowingHeaderViewHolder extends BasicViewHolder<Object> {
        protected TextView titleView;

        public InspireFollowingHeaderViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            titleView = findViewById(R.id.title);
        }

        @Override
        public void setWrapperData(Object data, int index) {
            if (data instanceof ItemData) {
                ItemData itemData = (ItemData) data;
                // A non-null title wins; otherwise the tag is shown, so an ItemData with only a
                // tag still gets a header. Data that is not an ItemData leaves the text as it was.
                titleView.setText(itemData.title != null ? itemData.title : itemData.tag);
            }
            // The base call runs after the title is set and is made for every kind of data, not
            // only ItemData.
            super.setWrapperData(data, index);
        }
    }
}
