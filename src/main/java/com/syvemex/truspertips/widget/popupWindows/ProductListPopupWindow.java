/*
 * Product menu on BottomMenuBasicPopupWindow. setDatas turns each ShopProfileSuperModel into an
 * item labelled with its product name and valued with the model itself. The click listener set in
 * the constructor reads that value back to open the product's page.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.model.marketplace.ShopProfileSuperModel;
import com.syvemex.truspertips.utils.IntentManager;

import java.util.List;

/**
 * Bottom list of products; a tap opens the product's page.
 */
public class ProductListPopupWindow extends BottomMenuBasicPopupWindow {

    public ProductListPopupWindow(Context context) {
        super(context);
        setTitleText("Products");
        setMenuClickListener(v -> {
            // Closes first, then opens the page only when the tag is a model that has a product.
            dismiss();
            Object tag = v.getTag();
            if (tag instanceof ShopProfileSuperModel && ((ShopProfileSuperModel) tag).product != null) {
                IntentManager.Product.openProductDetails(context, null, ((ShopProfileSuperModel) tag).product.getId(), null);
            }
        });
    }

    public void setDatas(List<ShopProfileSuperModel> models) {
        int n = models == null ? 0 : models.size();
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            ShopProfileSuperModel m = models.get(i);
            // A model without a product gets an empty label but keeps its slot, so labels and
            // values stay aligned by index.
            names[i] = m.product != null ? m.product.getName() : "";
        }
        // A null list gives an empty menu with no values.
        setMenuItemsAndValues(names, models == null ? null : models.toArray());
    }

    @Override
    public void showDialog(View anchor) {
        super.showDialog(anchor);
    }
}
