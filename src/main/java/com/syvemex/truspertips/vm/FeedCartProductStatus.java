/*
 * Publishes a purchase status string for each product family code. The statuses live in the single
 * FeedCartProductStatus instance that SingleViewModelProviders caches per class.
 * updateProductsStatus derives each status from a product list and posts it. getStatus,
 * canBuyProduct and getMonitor read or observe the same per-code live data. The cart membership
 * checks instead read the static cart object held by FaceRxCartInFeedBottomSection.
 */
package com.syvemex.truspertips.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.syvemex.truspertips.fragment.feed5.FaceRxCartInFeedBottomSection;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.MuselyHelper;

import java.util.List;

public class FeedCartProductStatus extends ShareListViewModel<String> {

    /**
     * Posts rather than sets, so it may be called off the main thread, but getStatus sees the
     * value only after the main thread dispatches it; empty codes are ignored.
     */
    public static void setStatus(String familyCode, String status) {
        if (!TextUtils.isEmpty(familyCode)) {
            FeedCartProductStatus feedCartProductStatus = SingleViewModelProviders.ofViewModel(FeedCartProductStatus.class);
            MutableLiveData<String> liveData = feedCartProductStatus.getLiveData(familyCode);
            liveData.postValue(status);
        }
    }

    /**
     * Returns null for an empty code; otherwise an unknown code creates an empty entry and yields
     * null.
     */
    public static String getStatus(String familyCode) {
        if (!TextUtils.isEmpty(familyCode)) {
            FeedCartProductStatus feedCartProductStatus = SingleViewModelProviders.ofViewModel(FeedCartProductStatus.class);
            MutableLiveData<String> liveData = feedCartProductStatus.getLiveData(familyCode);
            return liveData.getValue();
        }
        return null;
    }

    /**
     * There is no empty check here, so a null code maps to the shared "null" tag entry.
     */
    public static MutableLiveData<String> getMonitor(String familyCode) {
        FeedCartProductStatus feedCartProductStatus = SingleViewModelProviders.ofViewModel(FeedCartProductStatus.class);
        return feedCartProductStatus.getLiveData(familyCode);
    }

    public static MutableLiveData<Boolean> getCartMonitor() {
        UpdateListViewModel updateListViewModelProvider = SingleViewModelProviders.ofViewModel(UpdateListViewModel.class);
        return updateListViewModelProvider.getLiveData("botttomCart");
    }

    /**
     * False whenever the cart or its family code list is absent.
     */
    public static boolean isProductInCart(String familyCode) {
        CartObject cartObject = FaceRxCartInFeedBottomSection.cartObject;
        if (cartObject != null) {
            List<String> cartFamilyCodes = cartObject.getCartFamilyCodes();
            if (cartFamilyCodes != null) {
                return cartFamilyCodes.contains(familyCode);
            }
        }
        return false;
    }

    public static boolean isSkuInCart(String sku) {
        CartObject cartObject = FaceRxCartInFeedBottomSection.cartObject;
        if (cartObject != null) {
            List<String> cartCodes = cartObject.getCartCodes(false);
            if (cartCodes != null) {
                return cartCodes.contains(sku);
            }
        }
        return false;
    }

    /**
     * Status precedence: an available product gives "true" even if already bought; otherwise a
     * bought product gives "bought", else "false". Products without a family code are skipped.
     */
    public static void updateProductsStatus(List<Product> products) {
        if (products != null && !products.isEmpty()) {
            for (Product product : products) {
                String familyCode = product.getRxServiceFamily();
                if (!TextUtils.isEmpty(familyCode)) {
                    String value;
                    if (product.isAvailableForPurchase()) {
                        value = "true";
                    } else {
                        if (product.haveBought()) {
                            value = "bought";
                        } else {
                            value = "false";
                        }
                    }

                    FeedCartProductStatus.setStatus(familyCode, value);
                }
            }
        }
    }

    /**
     * Only "true", in any letter case, allows buying; a null, "bought" or "false" status gives
     * false, for example for an unavailable product that was bought.
     */
    public static boolean canBuyProduct(String familyCode) {
        String status = FeedCartProductStatus.getStatus(MuselyHelper.getFamilyCode(familyCode));
        return "true".equalsIgnoreCase(status);
    }

}
