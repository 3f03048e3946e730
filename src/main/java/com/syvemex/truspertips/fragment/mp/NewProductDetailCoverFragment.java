/*
 * Links the cover fragment to its host product page in both directions. newInstance installs a
 * listener whose callbacks enable, show or hide the host's bottom bar views. setEvent points the
 * host's Add to cart, Buy Now and Subscribe Now buttons at this fragment's buyNow and addToCart.
 * Every access to the host goes through host(), which returns null in any other activity, and in
 * that case each callback does nothing.
 */
package com.syvemex.truspertips.fragment.mp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

/**
 * The cover page of the video product detail: ProductDetailCoverFragment that drives the bottom
 * bars of its host product page (ProductDetailsActivity), as the page's header does in its normal
 * mode. The host's Add to cart, Buy Now and Subscribe Now taps act on this cover's SKU and
 * quantity, as SlideProductDetailFragment sends them to its cover.
 */
public class NewProductDetailCoverFragment extends ProductDetailCoverFragment {

    public static NewProductDetailCoverFragment newInstance(Bundle bundle) {
        NewProductDetailCoverFragment fragment = new NewProductDetailCoverFragment();
        fragment.setArguments(bundle);
        fragment.setUpdateBottomButtonGroupListener(new UpdateBottomButtonGroupListener() {
            @Override
            public void updateBuyLayout(boolean enable) {
                // The listener is created before the fragment is attached, so the host is looked
                // up on every callback instead of being captured once.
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
                // For a known product and SKU, exactly one bar is visible. A pre-order product
                // shows only the reserve bar. Otherwise an amount of 0 or less shows the wait list
                // and an amount above 0 shows the buy bar; for example, amount 3 on a regular
                // product shows the buy bar.
                host.waitListLayout.setVisibility(!preOrder && sku.getAmount() <= 0 ? View.VISIBLE : View.GONE);
                host.bottomBuyLayout.setVisibility(!preOrder && sku.getAmount() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterAddToCart(int results) {
                // as the page's own Add to cart does: the cart opens through the cart icon
                ProductDetailsActivity host = fragment.host();
                if (host != null) {
                    host.findViewById(R.id.shopping_cart).callOnClick();
                }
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

    @Override
    protected void setEvent() {
        super.setEvent();
        // The activity must be present when setEvent runs; if the host is missing or is another
        // activity, the bar buttons keep whatever listeners they already had.
        ProductDetailsActivity host = host();
        if (host == null) {
            return;
        }
        View.OnClickListener barTaps = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product is read at tap time, so taps made before the product has loaded, or
                // while the host is finishing, do nothing.
                Product product = host.getProduct();
                if (product == null || host.isFinishing()) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.buy_now:
                        GlobalAnalytics.getInstance().log("CLICK_BUY_NOW", getLogMap(v.getId()));
                        buyNow();
                        break;
                    case R.id.subscribe_now_button:
                        GlobalAnalytics.getInstance().log("SUBSCRIBE_NOW_CLICKED", getLogMap(v.getId()));
                        buyNow(true);
                        break;
                    case R.id.add_to_cart:
                        GlobalAnalytics.getInstance().log("CLICK_ADD_TO_CART", getLogMap(v.getId()));
                        // Before the item is added to the cart, a product whose amount is at or
                        // below the configured low-stock number is stored as true under its id in
                        // the OUT_OF_STOCK_DATA preferences. commit writes the value
                        // synchronously.
                        SharedPreferences.Editor editor = host.getSharedPreferences("OUT_OF_STOCK_DATA", Context.MODE_PRIVATE).edit();
                        if (product.getAmount() <= AppConfigHelper.getProductLowOnStockNum()) {
                            editor.putBoolean(product.getId(), true);
                            editor.commit();
                        }
                        addToCart(true);
                        break;
                }
            }
        };
        host.addToCartView.setOnClickListener(barTaps);
        host.buyNowView.setOnClickListener(barTaps);
        host.subscribeNowButton.setOnClickListener(barTaps);
    }

    private ProductDetailsActivity host() {
        return getActivity() instanceof ProductDetailsActivity ? (ProductDetailsActivity) getActivity() : null;
    }
}
