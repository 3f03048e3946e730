/*
 * Turns a text view into a filter button that opens a bottom menu popup, stores the picked value
 * and restyles itself by whether a filter is set. Tapping the view hides the soft keyboard and
 * shows the popup. A String value picked from the menu becomes the filter value and the listener
 * is told; an empty string clears the filter instead. A View value is clicked, so a menu entry can
 * open a nested CustomFilterView. Nested filter views among the menu values are cleared with this
 * one, and checkChildFilters joins their values into this one's.
 */
package com.syvemex.truspertips.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.popupWindows.FilterBottomMenuPopupWindow;

import java.util.LinkedHashMap;

public class CustomFilterView extends BasicTextView {

    protected FilterBottomMenuPopupWindow bottomMenuPopupWindow;
    /**
     * Starts empty, so isFiltered is false until a menu pick or setFilterValue stores non-empty
     * text.
     */
    protected String filterValue = "";
    /**
     * Maps menu titles to values in insertion order. A repeated title overwrites its earlier value
     * here, but the popup still receives the full arrays.
     */
    protected LinkedHashMap<String, Object> menusValue = new LinkedHashMap<>();
    /**
     * Text restored by clearFilter. It is captured in initView and can be replaced through
     * setDefaultText.
     */
    protected String defaultText;
    protected Context mContext;

    private FilterChangeListener filterChangeListener;
    /**
     * Set to true in setMenuItemsAndValues when any value is a CustomFilterView; no shown code
     * sets it back to false.
     */
    private boolean hasChildFilter;

    public CustomFilterView(Context context) {
        this(context, null);
    }

    public CustomFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        mContext = getContext();
        // The super constructor has already applied the XML text by now, so that text becomes the
        // cleared-state label.
        defaultText = getText().toString();

        bottomMenuPopupWindow = new FilterBottomMenuPopupWindow(mContext);
        setOnClickListener(v -> {
            hideSoftKeyboard();

            bottomMenuPopupWindow.showDialog(self());
            // Highlighting matches the current text against menu titles. It is skipped once any
            // nested filter view has been supplied as a menu value.
            if (!hasChildFilter) {
                bottomMenuPopupWindow.highlightMenu(getText().toString());
            }
        });

        bottomMenuPopupWindow.setMenuClickListener(new FilterBottomMenuPopupWindow.MenuClickListener() {
            @Override
            public void onMenuClicked(String title, Object value, FilterBottomMenuPopupWindow filterBottomMenuPopupWindow) {
                if (filterBottomMenuPopupWindow != null) {
                    filterBottomMenuPopupWindow.dismiss();
                }
                // Values that are neither String nor View only close the popup. An empty string
                // goes through clearFilter, which also notifies the listener with "".
                if (value instanceof String) {
                    if (TextUtils.isEmpty((String) value)) {
                        clearFilter();
                    } else {
                        filterValue = (String) value;
                        setText(title);
                        notifyFilterChanged(filterValue);
                    }
                    updateFilterUI();
                } else if (value instanceof View) {
                    View v = (View) value;
                    // For a nested CustomFilterView, this runs that view's own click handler,
                    // which opens its own popup.
                    v.performClick();
                }
            }
        });

        updateFilterUI();
    }

    public void setMenuClickListener(FilterBottomMenuPopupWindow.MenuClickListener listener) {
        bottomMenuPopupWindow.setMenuClickListener(listener);
    }

    public void setMenuItemsAndValues(String[] items, Object[] values) {
        // Both arrays must be non-null and the same length, because item i is paired with value i.
        if (items == null || values == null || items.length != values.length) {
            throw new IllegalArgumentException("setMenus params error.");
        }

        // 构建LinkedHashMap
        menusValue.clear();
        for (int i = 0; i < items.length; i++) {
            menusValue.put(items[i], values[i]);
            if (values[i] instanceof CustomFilterView) {
                hasChildFilter = true;
            }
        }

        bottomMenuPopupWindow.setMenuItemsAndValues(items, values);
    }

    /**
     * The value is stored and the view restyled before the listener runs, so the listener sees the
     * updated state.
     */
    public void notifyFilterChanged(final String filterValue) {
        setFilterValue(filterValue);
        if (filterChangeListener != null) {
            filterChangeListener.onFilterChanged(filterValue, self());
        }
    }

    public boolean isFiltered() {
        return !TextUtils.isEmpty(filterValue);
    }

    public void updateFilterUI() {
        setFiltered(isFiltered());
    }

    /**
     * Picks the icon slot from the drawables already present. If the left slot (index 0) is set it
     * gets the filter icon; otherwise the right slot (index 2) gets the arrow. With neither set,
     * no icon changes. The call replaces all four slots, so any top or bottom drawable is dropped.
     */
    public void setFiltered(boolean isFiltered) {
        // 得到 CompoundDrawables 左边和右边的 Drawable,即图标
        Drawable[] compoundDrawables = getCompoundDrawables();

        if (isFiltered) {
            this.setTextColor(mContext.getResources().getColor(R.color.musely_green));
            this.setBackgroundResource(R.drawable.round_3_white_bg_muse_green_stroke);
            if (compoundDrawables[0] != null) {
                this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_pink, 0, 0, 0);
            } else if (compoundDrawables[2] != null) {
                this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_pink, 0);
            }
        } else {
            this.setTextColor(mContext.getResources().getColor(R.color.black));
            this.setBackgroundResource(R.drawable.round_3_white_bg_gray_stroke);
            if (compoundDrawables[0] != null) {
                this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_symbol, 0, 0, 0);
            } else if (compoundDrawables[2] != null) {
                this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow_profile, 0);
            }
        }
    }

    /**
     * Resets this view first, then notifies, then recurses into each nested filter view. Each
     * nested view also fires its own listener with "".
     */
    public void clearFilter() {
        filterValue = "";
        setText(defaultText);
        if (bottomMenuPopupWindow != null) {
            bottomMenuPopupWindow.clearAnyHighlightMenu();
        }
        notifyFilterChanged("");
        for (Object value : menusValue.values()) {
            if (value instanceof CustomFilterView) {
                CustomFilterView customFilterView = (CustomFilterView) value;
                customFilterView.clearFilter();
            }
        }
    }

    /**
     * Concatenates the non-empty nested values in menu order with no separator. For example,
     * children "a", "" and "b" give "ab". If no child is filtered, the result is "", which marks
     * this view unfiltered. The listener is not called here.
     */
    public void checkChildFilters() {
        if (hasChildFilter) {
            StringBuffer sb = new StringBuffer();
            for (Object value : menusValue.values()) {
                if (value instanceof CustomFilterView) {
                    CustomFilterView customFilterView = (CustomFilterView) value;
                    String filter = customFilterView.getFilterValue();
                    if (!TextUtils.isEmpty(filter)) {
                        sb.append(filter);
                    }
                }
            }
            setFilterValue(sb.toString());
        }
    }

    public boolean hasChildFilter() {
        return hasChildFilter;
    }

    public void setFilterChangeListener(FilterChangeListener filterChangeListener) {
        this.filterChangeListener = filterChangeListener;
    }

    public FilterBottomMenuPopupWindow getBottomMenuPopupWindow() {
        return bottomMenuPopupWindow;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
        updateFilterUI();
    }

    /**
     * Acts only when the context is an Activity whose focused view has a window token; otherwise
     * it does nothing.
     */
    protected void hideSoftKeyboard() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            View v = activity.getCurrentFocus();
            if (v != null) {
                IBinder iBinder = v.getWindowToken();
                if (iBinder != null) {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    public void setBottomMenuTitle(CharSequence title) {
        if (bottomMenuPopupWindow != null) {
            bottomMenuPopupWindow.setTitleText(title);
        }
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * Returns this view, so the click lambda and the anonymous menu listener can pass the view
     * itself.
     */
    public CustomFilterView self() {
        return this;
    }


    public Object obj;

    /**
     * Receives the new filter value, or "" after a clear, together with the view that changed.
     */
    public interface FilterChangeListener {
        void onFilterChanged(String filter, CustomFilterView customFilterView);
    }
}
