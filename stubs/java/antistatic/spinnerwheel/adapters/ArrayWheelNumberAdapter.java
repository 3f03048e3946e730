// Stand-in for the antistatic spinnerwheel library (wheel pickers): a wheel adapter over a range of whole numbers.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * Shows the numbers from the min value to the max value, both included (1 to 99 until set).
 */
public class ArrayWheelNumberAdapter extends AbstractWheelTextAdapter {
    public static final int DEFAULT_MIN_VALUE = 1;
    public static final int DEFAULT_MAX_VALUE = 99;

    private int minValue = DEFAULT_MIN_VALUE;
    private int maxValue = DEFAULT_MAX_VALUE;

    public ArrayWheelNumberAdapter(Context context) {
        super(context);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        notifyDataChangedEvent();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        notifyDataChangedEvent();
    }

    /**
     * The number at index, counting from the min value.
     */
    public int getItem(int index) {
        return minValue + index;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.valueOf(getItem(index));
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }
}
