/*
 * Chooses between two delegates for tip items: NewExpertTipVHD for tips whose isVTip returns true,
 * and a nested section-style delegate for everything else. getVHDelegate unwraps an ItemData to
 * its data before deciding. The order passed to the super constructor fixes which array slot each
 * delegate occupies.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.VHDelegate;
import com.syvemex.truspertips.adpater.delegate.VHDelegateGroup;
import com.syvemex.truspertips.api.netbean.tip.MessageData;

import java.util.Collections;

/**
 * Tips in a feed: video tips get the playing card (NewExpertTipVHD), other tips a plain row.
 */
public class TipVHDGroup extends VHDelegateGroup {

    public TipVHDGroup() {
        // getVHDelegate indexes slot 0 and slot 1 directly, so this order must match it.
        super(new NewExpertTipVHD(), new SimpleTipVHD());
    }

    @Override
    public VHDelegate getVHDelegate(Object data) {
        if (data instanceof ItemData) {
            data = ((ItemData) data).data;
        }
        // Anything that is not a MessageData, including null, falls through to the plain delegate.
        if (data instanceof MessageData && ((MessageData) data).isVTip()) {
            return vhDelegates[0];
        }
        return vhDelegates[1];
    }

    public static class SimpleTipVHD extends SimpleVHDelegate {

        @Override
        protected int getItemViewLayoutId() {
            return R.layout.layout_vhd_section;
        }

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new BasicSectionViewHolder(getItemView(parent)) {
                @Override
                public void initView(View view) {
                    super.initView(view);
                    // The section title is hidden so the tip appears as a bare row.
                    titleView.setVisibility(View.GONE);
                }

                @Override
                public void setWrapperData(Object data, int index) {
                    if (data instanceof MessageData) {
                        // A single MessageData is wrapped in a one-element list so the list-based
                        // section code can bind it.
                        setData(Collections.singletonList(data), index);
                    } else {
                        super.setWrapperData(data, index);
                    }
                }

                @Override
                protected View createRow(ViewGroup parent, Object item, int position) {
                    // Tips become rows through inflateTipRow; other items yield null.
                    return item instanceof MessageData ? inflateTipRow(parent, R.layout.layout_vhd_row, (MessageData) item) : null;
                }
            };
        }
    }
}
