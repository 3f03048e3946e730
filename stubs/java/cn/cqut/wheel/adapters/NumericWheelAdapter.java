// Stand-in for the cn.cqut wheel picker: a wheel adapter over a range of whole numbers, each shown with a format.
package cn.cqut.wheel.adapters;

import android.content.Context;

import java.util.Locale;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

/**
 * Items are min to max, both included; with format "%02d" 7 shows as "07".
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(Locale.US, format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }
}
