package com.syvemex.truspertips.fragment.mp;

import android.os.Bundle;
import android.view.View;

import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;

/**
 * The cover page of the video product detail: ProductDetailCoverFragment that drives the bottom
 * bars of its host product page (ProductDetailsActivity), as the page's header does in its normal
 * mode.
 */
public class NewProductDetailCoverFragment extends ProductDetailCoverFragment {

    public static NewProductDetailCoverFragment newInstance(Bundle bundle) {
        NewProductDetailCoverFragment fragment = new NewProductDetailCoverFragment();
        fragment.setArguments(bundle);
        fragment.setUpdateBottomButtonGroupListener(new UpdateBottomButtonGroupListener() {
            @Override
            public void updateBuyLayout(boolean enable) {
                ProductDetailsActivity host = fragment.host();
                if (host != null) {
                    host.addToCartView.setEnabled(enable);
                    host.buyNowView.setEnabled(enable);
                }
            }

            @Override
            public void updateChooseSku(Sku sku) {
            }

            @Override
            public void refreshSku(Sku sku) {
                ProductDetailsActivity host = fragment.host();
                Product product = host == null ? null : host.getProduct();
                if (product == null || sku == null) {
                    return;
                }
                // A pre-order product keeps its reserve bar; a regular one shows the buy bar, or
                // the wait list when the SKU is out of stock.
                boolean preOrder = product.isPreOrderEnabled();
                host.preOrderLayout.setVisibility(preOrder ? View.VISIBLE : View.GONE);
                host.waitListLayout.setVisibility(!preOrder && sku.getAmount() <= 0 ? View.VISIBLE : View.GONE);
                host.bottomBuyLayout.setVisibility(!preOrder && sku.getAmount() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterAddToCart(int results) {
            }

            @Override
            public void giftCartPageUpdate(boolean isGiftCart) {
            }

            @Override
            public void updateSubscription(boolean isSubscribe) {
                ProductDetailsActivity host = fragment.host();
                if (host != null) {
                    host.subscribeNowLayout.setVisibility(isSubscribe ? View.VISIBLE : View.GONE);
                }
            }
        });
        return fragment;
    }

    private ProductDetailsActivity host() {
        return getActivity() instanceof ProductDetailsActivity ? (ProductDetailsActivity) getActivity() : null;
    }
}
