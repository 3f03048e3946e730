/*
 * Builds a bottom-anchored filter menu popup with a title, a list of tappable name/value rows
 * built from two parallel arrays, a clear-filter row and a cancel button. Rows live in
 * menuContainer, which the highlight, visibility and show logic all walk. Tapping a row highlights
 * it and passes its name and value to the MenuClickListener. showDialog dims the host activity
 * window and dismiss restores it, so the two stay paired. When the popup is shown from a
 * CustomFilterView, the clear row and any rows whose value is a child CustomFilterView are synced
 * to that view's filter state.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.CustomFilterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterBottomMenuPopupWindow extends PopupWindow implements View.OnClickListener{
    protected Context context;
    protected MenuClickListener menuClickListener;
    protected View mMenuView;
    protected View popLayout;
    protected LinearLayout menuLayout;
    protected LinearLayout contentLayout;
    protected View titleLayout;
    protected TextView titleView;
    protected TextView cancelButton;

    protected View clearFilterLayout;
    protected TextView clearFilterButton;
    protected ColorStateList buttonTextColor;

    /**
     * One holder per row actually added, in array order; rows with empty names are absent, so
     * positions here need not match the arrays passed to setMenuItemsAndValues.
     */
    protected List<MenuViewHolder> menuContainer = new ArrayList<>();

    /**
     * When true, setClearFilterButtonVisible hides the clear row whatever it is asked.
     */
    protected boolean disableClearFilter;

    public FilterBottomMenuPopupWindow(Context context) {
        this(context, null);
    }

    public FilterBottomMenuPopupWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public void setMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Inflates the layout once per instance, and every showDialog call reuses the same view tree
     * as content; both buttons route to onClick on this object.
     */
    protected void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        mMenuView = inflater.inflate(R.layout.popupwindow_bottom_menu_filter, null);
        popLayout = mMenuView.findViewById(R.id.popLayout);
        menuLayout = (LinearLayout) mMenuView.findViewById(R.id.menu_layout);
        contentLayout = (LinearLayout) mMenuView.findViewById(R.id.content);

        titleLayout = mMenuView.findViewById(R.id.title_layout);
        titleView = (TextView) mMenuView.findViewById(R.id.title_view);
        cancelButton = (TextView) mMenuView.findViewById(R.id.cancel_button);

        clearFilterLayout = mMenuView.findViewById(R.id.clear_filter_layout);
        clearFilterButton = (TextView) mMenuView.findViewById(R.id.clear_filter);

        cancelButton.setOnClickListener(this);
        clearFilterButton.setOnClickListener(this);
    }

    /**
     * Rows built later pick this color up in setMenuItemsAndValues, but rows already built keep
     * their color until the next highlight pass repaints them.
     */
    public void setMenuDefaultTextColor(int colorDefault) {
        buttonTextColor = ColorStateList.valueOf(colorDefault);
        titleView.setTextColor(buttonTextColor);
        clearFilterButton.setTextColor(buttonTextColor);
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the whole title row.
        setTitleVisible(!TextUtils.isEmpty(title));
    }

    public void setTitleVisible(boolean visible) {
        titleLayout.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    public void setCancelButtonVisible(boolean visible) {
        cancelButton.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    public void setClearFilterButtonVisible(boolean visible) {
        if (!disableClearFilter) {
            clearFilterLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            clearFilterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the flag does not show the row again; a later setClearFilterButtonVisible(true) is
     * needed for that.
     */
    public void setDisableClearFilter(boolean disable) {
        this.disableClearFilter = disable;
        if (disableClearFilter) {
            setClearFilterButtonVisible(false);
        }
    }

    public void setClearFilterButtonText(CharSequence text) {
        clearFilterButton.setText(text);
    }

    public void setMenuItemsAndValues(String[] menList, Object[] values) {
        // Values must be at least as many as names, since values[i] is read for every name.
        // Otherwise nothing is rebuilt and the old rows stay.
        if (menList == null || values == null || menList.length > values.length) {
            return ;
        }
        // Old rows are dropped from both the layout and menuContainer so the two stay in step.
        menuLayout.removeAllViews();
        menuContainer.clear();
        for (int i =0;i<menList.length;++i) {
            String menu = menList[i];
            // Example: names {"A", "", "B"} with values {x, y, z} give two rows, A bound to x and
            // B bound to z; the empty name is skipped, but its value slot is still used up by
            // index.
            if (!TextUtils.isEmpty(menu)) {
                View menuItem = LayoutInflater.from(context).inflate(R.layout.popupwindow_bottom_menu_item, menuLayout, false);
                MenuViewHolder menuViewHolder = new MenuViewHolder(menuItem);
                menuViewHolder.setData(menu,values[i]);
                if (buttonTextColor != null) {
                    menuViewHolder.menuItem.setTextColor(buttonTextColor);
                }
                // Only the row at the final array index loses its separator line.
                if(i == menList.length - 1){
                    menuViewHolder.bottomLine.setVisibility(View.GONE);
                }
                menuItem.setOnClickListener(v -> onMenuClicked(menuViewHolder));
                menuLayout.addView(menuItem);
                menuContainer.add(menuViewHolder);
            }
        }
    }

    /**
     * The row is highlighted before the listener runs, so the listener can re-highlight or dismiss
     * afterwards.
     */
    protected void onMenuClicked(MenuViewHolder menuViewHolder) {
        highlightMenu(menuViewHolder.menu);
        if (menuClickListener != null) {
            menuClickListener.onMenuClicked(menuViewHolder.menu, menuViewHolder.value, this);
        }
    }

    /**
     * The name match ignores case and stops at the first match; an unknown or null key changes
     * nothing.
     */
    public void setMenuVisibility(String menuKey, int visibility) {
        if (menuKey != null) {
            for (MenuViewHolder menuViewHolder : menuContainer) {
                if (menuKey.equalsIgnoreCase(menuViewHolder.menu)) {
                    menuViewHolder.view.setVisibility(visibility);
                    break;
                }
            }
        }
    }

    /**
     * Uses the green color resource as the default highlight.
     */
    public void highlightMenu(String menuKey) {
        highlightMenu(menuKey, context.getResources().getColor(R.color.musely_green));
    }

    public void highlightMenu(String menuKey, int highlightColor) {
        highlightMenus(Arrays.asList(menuKey), highlightColor);
    }

    /**
     * Only visible rows are repainted, so hidden rows keep whatever color they had. Matching uses
     * List.contains on the exact row name, unlike setMenuVisibility, which ignores case. Rows that
     * don't match fall back to the default color, or to black if none was set.
     */
    public void highlightMenus(List<String> menuKeyList, int highlightColor) {
        for (MenuViewHolder menuViewHolder : menuContainer) {
            if (menuViewHolder.view.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (menuKeyList != null && menuKeyList.contains(menuViewHolder.menu)) {
                menuViewHolder.menuItem.setTextColor(highlightColor);
            } else {
                if (buttonTextColor != null) {
                    menuViewHolder.menuItem.setTextColor(buttonTextColor);
                } else {
                    menuViewHolder.menuItem.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
        }
    }

    /**
     * A list holding only null matches no row name, so every visible row returns to its default
     * color and the color 0 is never applied.
     */
    public void clearAnyHighlightMenu() {
        highlightMenu(null, 0);
    }

    /**
     * Content, size, focus and background are set again on every call before the popup is shown.
     */
    public void showDialog(View parentView) {
        this.setContentView(mMenuView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimFade);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.all_transparent)));
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // A touch released above the menu panel dismisses the popup
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = popLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view itself, not only
                // the touches that dismiss.
                return true;
            }
        });

        Activity activity = TrusperUtils.contextToActivity(context);
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Dims the whole activity behind the popup, and dismiss sets alpha back to 1.0; if the
            // context does not resolve to an activity, nothing is dimmed.
            params.alpha = 0.5f;
            window.setAttributes(params);
        }

        showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Syncing with the filter view happens after showAtLocation, so the clear row and row
        // colors are set on the popup that is already showing.
        if (parentView instanceof CustomFilterView) {
            CustomFilterView customFilterView = (CustomFilterView) parentView;
            setClearFilterButtonVisible(customFilterView.isFiltered());
            if (customFilterView.hasChildFilter()) {
                for (MenuViewHolder menuViewHolder : menuContainer) {
                    Object value = menuViewHolder.value;
                    // Rows whose value is not a CustomFilterView keep their current visibility and
                    // color.
                    if (value instanceof CustomFilterView) {
                        if (((CustomFilterView) value).getVisibility() == View.VISIBLE) {
                            menuViewHolder.view.setVisibility(View.VISIBLE);
                        } else {
                            menuViewHolder.view.setVisibility(View.GONE);
                        }
                        if (((CustomFilterView) value).isFiltered()) {
                            // A filtered child gets the green highlight; otherwise the row gets
                            // the default color or black, the same fallback highlightMenus uses.
                            menuViewHolder.menuItem.setTextColor(context.getResources().getColor(R.color.musely_green));
                        } else {
                            if (buttonTextColor != null) {
                                menuViewHolder.menuItem.setTextColor(buttonTextColor);
                            } else {
                                menuViewHolder.menuItem.setTextColor(context.getResources().getColor(R.color.black));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss path, including cancel and touches above the panel, restores full window
        // opacity.
        super.dismiss();
        Activity activity = TrusperUtils.contextToActivity(context);
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 1.0f;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            dismiss();
        } else if(v == clearFilterButton) {
            clearAnyHighlightMenu();
            if (menuClickListener != null) {
                // Reports the clear button's own text as the menu name, with an empty string as
                // the value, and leaves the popup open.
                menuClickListener.onMenuClicked(clearFilterButton.getText().toString(), "", this);
            }
        }
    }

    public interface MenuClickListener {
        void onMenuClicked(String menu, Object value, FilterBottomMenuPopupWindow windows);
    }

    public static class MenuViewHolder {
        public final View view;
        public final TextView menuItem;
        public final View bottomLine;
        public String menu;
        public Object value;

        public MenuViewHolder(View itemView) {
            this.view = itemView;
            menuItem = (TextView) view.findViewById(R.id.menu_button);
            bottomLine = itemView.findViewById(R.id.menu_separator_line);
        }

        /**
         * The value is also set as the tag of the text view.
         */
        public void setData(String menu, Object value) {
            this.menu = menu;
            this.value = value;
            menuItem.setText(menu);
            menuItem.setTag(value);
        }
    }
}
