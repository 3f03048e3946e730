/*
 * Binds no data. The holder wires both buttons to itself in initView, and onClick picks the page
 * to open by comparing the tapped view with the two stored buttons.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * Row with two buttons: buy an e-gift card, or claim (redeem) one.
 */
public class BuyEGiftVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_buy_egift_vhd;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new BuyEGiftViewHolder(getItemView(parent));
    }

    public static class BuyEGiftViewHolder extends BasicViewHolder<Object> {
        protected View buyView;
        protected View claimView;

        public BuyEGiftViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            buyView = findViewById(R.id.buy);
            claimView = findViewById(R.id.claim);
            // The layout must contain both ids, because the listeners are set without a null
            // check. Both buttons share the holder's onClick.
            buyView.setOnClickListener(this);
            claimView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The base handling runs first, then the page for the tapped button opens; taps on any
            // other view open nothing here.
            super.onClick(v);
            if (v == buyView) {
                IntentManager.Page.go2EGiftCardPage(mContext, null);
            } else if (v == claimView) {
                // Opens the redeem screen with 0 and null as its further arguments.
                IntentManager.CommonFragment.redeemSeasonalEGift(mContext, 0, null);
            }
        }
    }
}
