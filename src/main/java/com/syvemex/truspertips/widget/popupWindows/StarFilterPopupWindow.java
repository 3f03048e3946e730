/*
 * Rating filter on BottomMenuBasicPopupWindow. Each item carries a resource id and an Integer tag,
 * so a caller can either pass one listener that reads the tag or pass one listener per rating and
 * rely on the ids. The clear item starts hidden and is shown through setClearFilterButtonVisible.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.R;

/**
 * Filters reviews by star rating: "4 stars & up" down to "1 star & up" (ids four_star ...
 * one_star, tags the Integer rating) and "Clear filter" (tag 0), shown when a filter is set.
 */
public class StarFilterPopupWindow extends BottomMenuBasicPopupWindow {
    private final View clearItem;

    public StarFilterPopupWindow(Context context) {
        super(context);
        setTitleText("Filter by rating");
        addMenu(R.id.four_star, "★★★★ & up", null).setTag(4);
        addMenu(R.id.three_star, "★★★ & up", null).setTag(3);
        addMenu(R.id.two_star, "★★ & up", null).setTag(2);
        addMenu(R.id.one_star, "★ & up", null).setTag(1);
        // Gets a generated id, since neither showDialog overload looks this item up by id.
        clearItem = addMenu(View.generateViewId(), "Clear filter", null);
        // Tag 0 lets a shared listener tell clear apart from a rating of 1 to 4.
        clearItem.setTag(0);
        // Hidden until a filter is in force.
        setClearFilterButtonVisible(false);
    }

    public void setClearFilterButtonVisible(boolean visible) {
        clearItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** One listener for every choice, which reads the rating from the tag. */
    public void showDialog(View anchor, View.OnClickListener listener) {
        setMenuClickListener(listener);
        showDialog(anchor);
    }

    /** Listeners for 1 to 4 stars, which tell the choices apart by id. */
    public void showDialog(View anchor, View.OnClickListener oneStar, View.OnClickListener twoStars,
                           View.OnClickListener threeStars, View.OnClickListener fourStars) {
        // This overload sets no listener on the clear item.
        setMenuListener(R.id.one_star, oneStar);
        setMenuListener(R.id.two_star, twoStars);
        setMenuListener(R.id.three_star, threeStars);
        setMenuListener(R.id.four_star, fourStars);
        showDialog(anchor);
    }
}
