/*
 * Builds a full-screen sheet from a layout and fills its item list with one 50dp TextView per menu
 * entry. Items come either as a batch or one at a time. setMenuItemsAndValues replaces the whole
 * list and tags each item with its value. addMenu adds a single item with an id and a listener
 * kept in a keyed tag. A click goes to the item's own listener when it has one, and otherwise to
 * the shared menu click listener. Lookups by id, index or text change items after they exist.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;

/**
 * Bottom sheet menu: an optional title, one row per menu item and a cancel row. A tap on an item
 * calls the menu click listener with that item's TextView (its tag holds the item's value when
 * set with setMenuItemsAndValues); the caller dismisses the popup.
 */
public class BottomMenuBasicPopupWindow extends PopupWindow {
    protected Context context;
    protected View rootView;
    protected TextView titleView;
    protected LinearLayout menuLayout;
    protected TextView cancelView;
    protected View.OnClickListener menuClickListener;
    /**
     * Kept so that items created later get the same color as items colored earlier.
     */
    protected int buttonTextColor = Color.BLACK;

    public BottomMenuBasicPopupWindow(Context context) {
        super(context);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_bottom_menu_popup, null);
        titleView = rootView.findViewById(R.id.bottom_menu_title);
        menuLayout = rootView.findViewById(R.id.bottom_menu_items);
        cancelView = rootView.findViewById(R.id.bottom_menu_cancel);
        cancelView.setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.bottom_menu_shade).setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.bottom_menu_panel).setOnClickListener(v -> {
        });
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Context getContext() {
        return context;
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonTextColor(int color) {
        buttonTextColor = color;
        cancelView.setTextColor(color);
        // Only items already in the list are recolored here; later items read buttonTextColor when
        // they are built.
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            View child = menuLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    public void setMenuItems(String[] items) {
        setMenuItemsAndValues(items, null);
    }

    /** values[i], when given, becomes the tag of item i. */
    public void setMenuItemsAndValues(String[] items, Object[] values) {
        // Removes every item, including ones added with addMenu, so ids set there no longer
        // resolve.
        menuLayout.removeAllViews();
        if (items == null) {
            return;
        }
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(buttonTextColor);
            // A values array shorter than items leaves the later items untagged; with three items
            // and two values, item 2 has no tag.
            if (values != null && i < values.length) {
                item.setTag(values[i]);
            }
            item.setOnClickListener(v -> {
                // With a shared listener set, the popup stays open for that listener to dismiss;
                // without one, a tap just dismisses it.
                if (menuClickListener != null) {
                    menuClickListener.onClick(v);
                } else {
                    dismiss();
                }
            });
            menuLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Adds one item with its own view id (so a shared click handler can switch on it) and its
     * own listener; a null listener sends the click to the menu click listener.
     */
    public TextView addMenu(int id, CharSequence text, View.OnClickListener listener) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        TextView item = new TextView(context);
        item.setId(id);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(buttonTextColor);
        item.setOnClickListener(v -> {
            // The listener is read from the keyed tag at click time, so setMenuListener can swap
            // it after the item is built. When neither this listener nor the shared one is set, a
            // tap does nothing and the sheet stays open.
            View.OnClickListener l = (View.OnClickListener) v.getTag(R.id.bottom_menu_items);
            if (l != null) {
                l.onClick(v);
            } else if (menuClickListener != null) {
                menuClickListener.onClick(v);
            }
        });
        // The keyed tag leaves the plain tag free; setMenuItemsAndValues uses the plain tag for
        // item values.
        item.setTag(R.id.bottom_menu_items, listener);
        menuLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return item;
    }

    /** Sets the listener of the item with this view id. */
    public void setMenuListener(int id, View.OnClickListener listener) {
        // An id that matches no item is ignored.
        View item = menuLayout.findViewById(id);
        if (item != null) {
            item.setTag(R.id.bottom_menu_items, listener);
        }
    }

    /** Shows or hides the item with this view id. */
    public void setMenuVisibility(int id, int visibility) {
        View item = menuLayout.findViewById(id);
        if (item != null) {
            item.setVisibility(visibility);
        }
    }

    /** The TextView of item i. */
    public TextView getMenuView(int index) {
        // Counts every child of the item list, hidden ones too; an index past the end returns
        // null.
        return (TextView) menuLayout.getChildAt(index);
    }

    public boolean hasMenus() {
        return menuLayout.getChildCount() > 0;
    }

    /** Shows or hides the item whose text is menuText. */
    public void setMenuVisibility(String menuText, int visibility) {
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            View child = menuLayout.getChildAt(i);
            // Compares the full text, so every item with exactly this text is changed, and a
            // partial match changes none.
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), menuText)) {
                child.setVisibility(visibility);
            }
        }
    }

    public void setMenuClickListener(View.OnClickListener listener) {
        this.menuClickListener = listener;
    }

    public void setAnimStyleBottom() {
        // Borrows the platform's input-method slide animation.
        setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    public void showDialog(View anchor) {
        // Dismissing first lets an open sheet be shown again.
        if (isShowing()) {
            dismiss();
        }
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
