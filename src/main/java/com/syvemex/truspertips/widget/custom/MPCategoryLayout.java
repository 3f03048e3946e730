/*
 * Horizontal scroll row of category names, rebuilt from scratch on each setData. Tapping a name
 * converts its MPCategory into an MPCategory2. It then opens that category's product page through
 * IntentManager, passing the origin set by setFromText.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.model.MPCategory;
import com.syvemex.truspertips.model.MPCategory2;
import com.syvemex.truspertips.utils.IntentManager;

import java.util.List;

/**
 * Row of shop categories to scroll through; a tap opens that category's product list.
 */
public class MPCategoryLayout extends HorizontalScrollView {
    /**
     * Single child of the scroll view; all category items go into this row.
     */
    private final LinearLayout row;
    /**
     * Read at click time, so setFromText may be called before or after setData.
     */
    private String fromText;

    public MPCategoryLayout(Context context) {
        this(context, null);
    }

    public MPCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row);
    }

    /** Where the row is shown, for analytics. */
    public void setFromText(String fromText) {
        this.fromText = fromText;
    }

    public void setData(List<?> categories) {
        // Clears the old items first, so a null list leaves the row empty.
        row.removeAllViews();
        if (categories == null) {
            return;
        }
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (Object o : categories) {
            // Items that aren't MPCategory are skipped, so a mixed list shows only its categories.
            if (!(o instanceof MPCategory)) {
                continue;
            }
            final MPCategory category = (MPCategory) o;
            TextView item = new TextView(getContext());
            item.setText(category.name);
            item.setPadding(pad, pad / 2, pad, pad / 2);
            item.setOnClickListener(v -> open(category));
            row.addView(item);
        }
    }

    private void open(MPCategory category) {
        MPCategory2 target = new MPCategory2();
        target.setName(category.name);
        try {
            // The id is text here and a number on MPCategory2. "42" becomes 42, while a
            // non-numeric or null id throws NumberFormatException and falls back to 0.
            target.setId(Integer.parseInt(category.id));
        } catch (NumberFormatException e) {
            target.setId(0);
        }
        android.os.Bundle bundle = new android.os.Bundle();
        // The "from" extra carries the origin for analytics; it is null if setFromText was never
        // called.
        bundle.putString("from", fromText);
        IntentManager.Page.goToCategoryProductsPage(getContext(), target, null, bundle);
    }
}
