/*
 * Product menu on BottomMenuBasicPopupWindow. setData copies the given products into its own list,
 * shows their names as items and tags each item view with its Product. The click listener set in
 * the constructor reads that tag to open the product's page.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.IntentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom list of the products a tip mentions; a tap on one opens its product page.
 */
public class ProductsMentionedPopupWindow extends BottomMenuBasicPopupWindow {
    /**
     * This list is refilled on each setData, so later changes to the caller's list do not shift
     * the tags.
     */
    private final List<Product> products = new ArrayList<>();

    public ProductsMentionedPopupWindow(Context context) {
        super(context);
        setTitleText("Products mentioned");
        setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read before dismissing, and only a Product tag opens a page.
                Object tag = v.getTag();
                dismiss();
                if (tag instanceof Product) {
                    IntentManager.Product.openProductDetails(getContext(), null, ((Product) tag).getId(), null);
                }
            }
        });
    }

    public void setData(List<Product> productList) {
        products.clear();
        // A null list gives an empty menu.
        if (productList != null) {
            products.addAll(productList);
        }
        String[] names = new String[products.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = products.get(i).getName();
        }
        setMenuItems(names);
        // Tags must be set after setMenuItems, which creates the item views that getMenuView
        // returns by index.
        for (int i = 0; i < names.length; i++) {
            getMenuView(i).setTag(products.get(i));
        }
    }
}
