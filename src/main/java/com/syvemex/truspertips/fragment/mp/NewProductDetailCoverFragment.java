package com.syvemex.truspertips.fragment.mp;

import android.os.Bundle;

import com.syvemex.truspertips.model.marketplace.Sku;

/**
 * The cover page of the video product detail: ProductDetailCoverFragment for a page that has no
 * bottom button group of its own to update.
 */
public class NewProductDetailCoverFragment extends ProductDetailCoverFragment {

    public static NewProductDetailCoverFragment newInstance(Bundle bundle) {
        NewProductDetailCoverFragment fragment = new NewProductDetailCoverFragment();
        fragment.setArguments(bundle);
        fragment.setUpdateBottomButtonGroupListener(new UpdateBottomButtonGroupListener() {
            @Override
            public void updateBuyLayout(boolean enable) {
            }

            @Override
            public void updateChooseSku(Sku sku) {
            }

            @Override
            public void refreshSku(Sku sku) {
            }

            @Override
            public void afterAddToCart(int results) {
            }

            @Override
            public void giftCartPageUpdate(boolean isGiftCart) {
            }

            @Override
            public void updateSubscription(boolean isSubscribe) {
            }
        });
        return fragment;
    }
}
