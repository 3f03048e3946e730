/*
 * Builds a horizontal section for sharing. The title comes from the ItemData's tag, the see-more
 * slot shows the user's referral code, and the cells are tips followed by products. setWrapperData
 * unpacks the ItemData, merges its two lists into one and binds that list. createRow then chooses
 * a tip cell or a product cell for each item.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.ReferralCode;
import com.syvemex.truspertips.model.marketplace.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Share & earn: the user's referral code (data2) above a strip of top selling tips (data) and
 * products (data1) to share.
 */
public class ShareEarnVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_horizontal_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ShareEarnViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class ShareEarnViewHolder extends BasicSectionViewHolder {

        public ShareEarnViewHolder(View view) {
            super(view);
        }

        @Override
        public void setWrapperData(Object data, int index) {
            if (data instanceof ItemData) {
                ItemData itemData = (ItemData) data;
                titleView.setText(itemData.tag);
                // data2 must be a ReferralCode; anything else counts as having no code.
                String code = itemData.data2 instanceof ReferralCode ? ((ReferralCode) itemData.data2).getCode() : null;
                seeMoreView.setText(TextUtils.isEmpty(code) ? "" : mContext.getString(R.string.vhd_referral_code, code));
                // The see-more view is reused as a label for the code and hidden when there is
                // none.
                seeMoreView.setVisibility(TextUtils.isEmpty(code) ? View.GONE : View.VISIBLE);
                // Tips from data come before products from data1, so 2 tips and 3 products give 5
                // cells in that order. A field that is not a List adds nothing.
                List items = new ArrayList();
                if (itemData.data instanceof List) {
                    items.addAll((List) itemData.data);
                }
                if (itemData.data1 instanceof List) {
                    items.addAll((List) itemData.data1);
                }
                // The merged list is bound through setData with the same index.
                setData(items, index);
            } else {
                // Data that is not an ItemData goes to the base class unchanged.
                super.setWrapperData(data, index);
            }
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            // The item's type picks the cell: a MessageData becomes a tip cell, a Product becomes
            // a product cell, and anything else gets null.
            if (item instanceof MessageData) {
                return inflateTipRow(parent, R.layout.layout_vhd_cell, (MessageData) item);
            }
            if (item instanceof Product) {
                return inflateProductRow(parent, R.layout.layout_vhd_cell, (Product) item);
            }
            return null;
        }
    }
}
