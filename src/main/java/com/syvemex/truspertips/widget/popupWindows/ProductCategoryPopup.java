/*
 * Category menu on BottomMenuBasicPopupWindow with its title hidden. setCategory fills it with a
 * single "All <name>" item whose value is the category itself. getCategoryByCategoryId is a static
 * lookup that callers use to find that category in a list first.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.model.MPCategory2;

import java.util.List;

/**
 * Category menu of the shop list page; each item's tag is its MPCategory2, and clicks go to the
 * menu click listener.
 */
public class ProductCategoryPopup extends BottomMenuBasicPopupWindow {

    public ProductCategoryPopup(Context context) {
        super(context);
        setTitleVisible(false);
    }

    /** The category with this id among the given ones, or null. */
    public static MPCategory2 getCategoryByCategoryId(int categoryId, List<MPCategory2> categories) {
        // A null list or no match gives null. Null entries are skipped, and the first match wins
        // if ids repeat.
        if (categories == null) {
            return null;
        }
        for (MPCategory2 category : categories) {
            if (category == null) {
                continue;
            }
            if (category.getId() == categoryId) {
                return category;
            }
        }
        return null;
    }

    /** Shows the chosen category as the list's one item; its tag is the category. */
    public void setCategory(MPCategory2 category) {
        // A null category empties the menu instead of leaving the previous item.
        if (category == null) {
            setMenuItemsAndValues(new String[0], null);
            return;
        }
        setMenuItemsAndValues(new String[]{"All " + category.getName()}, new Object[]{category});
    }

    @Override
    public void showDialog(View anchor) {
        // Only forwards to the parent.
        super.showDialog(anchor);
    }
}
