/*
 * Price filter on BottomMenuBasicPopupWindow. Each preset item carries an int[]{min, max} value,
 * and the typed row's Go link parses both fields. Both paths end in choose, which orders the
 * bounds, stores them, closes the popup and then reports to the listener. min and max double as
 * the selection state that isNotSelected reads and reset clears.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Price range filter: preset ranges or a typed minimum and maximum. The choice is reported as
 * onChoicePrice(min, max) in whole dollars, -1 meaning no bound; reset clears it.
 */
public class PriceFilterPopupWindow extends BottomMenuBasicPopupWindow {

    public interface PriceChoiceListener {
        void onChoicePrice(int min, int max);
    }

    private PriceChoiceListener priceChoiceListener;
    /**
     * -1 means no bound on that side; both at -1 means nothing is chosen.
     */
    private int min = -1;
    private int max = -1;
    private final EditText minText;
    private final EditText maxText;

    public PriceFilterPopupWindow(Context context) {
        super(context);
        setTitleText("Price range");
        // Values line up with items by index, and -1 marks the open end, so "Under $25" is {-1,
        // 25}.
        setMenuItemsAndValues(new String[]{"Under $25", "$25 to $50", "$50 to $100", "$100 & above"},
                new Object[]{new int[]{-1, 25}, new int[]{25, 50}, new int[]{50, 100}, new int[]{100, -1}});
        setMenuClickListener(v -> {
            // The tag is the int[] given to setMenuItemsAndValues for that item.
            int[] range = (int[]) v.getTag();
            choose(range[0], range[1]);
        });
        LinearLayout custom = new LinearLayout(context);
        // Padding here is in raw pixels, not dp.
        custom.setPadding(40, 10, 40, 10);
        minText = priceField("Min");
        maxText = priceField("Max");
        TextView go = new TextView(context);
        go.setText("Go");
        go.setTextColor(0xff0082fa);
        go.setPadding(30, 20, 30, 20);
        go.setOnClickListener(v -> choose(parse(minText), parse(maxText)));
        custom.addView(minText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        custom.addView(maxText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        custom.addView(go);
        menuLayout.addView(custom);
    }

    private EditText priceField(String hint) {
        EditText e = new EditText(context);
        e.setHint(hint);
        // Digits only, so the fields accept no sign or decimal point.
        e.setInputType(InputType.TYPE_CLASS_NUMBER);
        return e;
    }

    /**
     * Empty text, or text that does not parse as an int (such as a number beyond
     * Integer.MAX_VALUE), counts as no bound (-1).
     */
    private static int parse(EditText e) {
        String s = e.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            return -1;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private void choose(int min, int max) {
        // Swaps only when both bounds are set. Typed 80 and 20 become min 20 and max 80, while 80
        // with an empty max stays 80 to -1.
        if (min >= 0 && max >= 0 && min > max) {
            int t = min;
            min = max;
            max = t;
        }
        this.min = min;
        this.max = max;
        // Dismisses before calling the listener, so the listener runs with the popup already
        // closed.
        dismiss();
        if (priceChoiceListener != null) {
            priceChoiceListener.onChoicePrice(min, max);
        }
    }

    public void setPriceChoiceListener(PriceChoiceListener listener) {
        this.priceChoiceListener = listener;
    }

    /** True while no range is chosen. */
    public boolean isNotSelected() {
        return min < 0 && max < 0;
    }

    /**
     * Clears the stored range and the typed fields without calling the listener.
     */
    public void reset() {
        min = -1;
        max = -1;
        minText.setText("");
        maxText.setText("");
    }
}
