/*
 * Builds a popup anchored to the bottom of the screen, holding a Done bar over a five-row wheel.
 * It reads or sets the wheel's choice through the adapter given to setAdapter. showDialog
 * remembers the opening view and, when that view is a TextView, preselects the item matching its
 * text. It then shows the panel at the bottom of that view's window. The getters fall back to ""
 * when there is no adapter or the adapter is empty.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * Bottom wheel picker over a text adapter, with a Done button whose listener reads the choice
 * (getCurrentItem gives its text, getCurrentItemData its raw value) and dismisses. The view the
 * picker was opened from is kept as getParentView.
 */
public class WheelVerticalBottomPopupWindow extends PopupWindow {
    protected Context context;
    protected WheelVerticalView wheel;
    protected TextView doneButton;
    protected AbstractWheelTextAdapter adapter;
    protected View parentView;

    public WheelVerticalBottomPopupWindow(Context context) {
        super(context);
        this.context = context;
        // The sizes below are in dp and are turned into pixels by density, so the 44 dp Done bar
        // is 88 px at density 2.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        doneButton = new TextView(context);
        doneButton.setText("Done");
        doneButton.setTextColor(0xff0082fa);
        doneButton.setTextSize(16);
        doneButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        doneButton.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        // By default Done only dismisses the popup. setDoneListener replaces this, so a listener
        // given there must call dismiss itself to close the popup.
        doneButton.setOnClickListener(v -> dismiss());
        panel.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        wheel = new WheelVerticalView(context);
        wheel.setVisibleItems(5);
        panel.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * density)));
        setContentView(panel);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a background drawable set, lets a touch
        // outside the panel or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        wheel.setViewAdapter(adapter);
    }

    public void setDoneListener(View.OnClickListener listener) {
        doneButton.setOnClickListener(listener);
    }

    /** Text of the chosen item, or "" when there is none. */
    public String getCurrentItem() {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return "";
        }
        CharSequence text = adapter.getItemTextAt(wheel.getCurrentItem());
        return text == null ? "" : text.toString();
    }

    public int getCurrentIndex() {
        return wheel.getCurrentItem();
    }

    /** Raw value of the chosen item (the array element for an ArrayWheelAdapter). */
    public String getCurrentItemData() {
        // Only an ArrayWheelAdapter exposes its raw elements; any other adapter falls back to the
        // displayed text.
        if (adapter instanceof ArrayWheelAdapter && adapter.getItemsCount() > 0) {
            Object item = ((ArrayWheelAdapter) adapter).getItem(wheel.getCurrentItem());
            return item == null ? "" : item.toString();
        }
        return getCurrentItem();
    }

    /** Moves the wheel to the item whose text or value is the given one. */
    public void setCurrentItem(String item) {
        if (adapter == null || item == null) {
            return;
        }
        // The first match wins. A match is either the displayed text compared after trimming both
        // sides, or the raw element's toString compared exactly. For example, " 5 " selects an
        // item shown as "5". With no match the wheel stays where it was.
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            CharSequence text = adapter.getItemTextAt(i);
            Object value = adapter instanceof ArrayWheelAdapter ? ((ArrayWheelAdapter) adapter).getItem(i) : null;
            if ((text != null && TextUtils.equals(text.toString().trim(), item.trim()))
                    || (value != null && item.equals(value.toString()))) {
                wheel.setCurrentItem(i);
                return;
            }
        }
    }

    public void setCurrentItem(int index) {
        wheel.setCurrentItem(index);
    }

    public View getParentView() {
        return parentView;
    }

    public void showDialog(View parentView) {
        this.parentView = parentView;
        // Preselects the item whose text or value equals the opening view's current text, so a
        // field that shows the last choice opens at that choice.
        if (parentView instanceof TextView) {
            setCurrentItem(((TextView) parentView).getText().toString());
        }
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
}
