// Stand-in for the antistatic spinnerwheel library (wheel pickers): a wheel adapter over an array.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * Shows the items of an array, each as its toString() text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    /**
     * The array element at index, or null when out of range.
     */
    public T getItem(int index) {
        if (items == null || index < 0 || index >= items.length) {
            return null;
        }
        return items[index];
    }

    @Override
    public CharSequence getItemText(int index) {
        T item = getItem(index);
        if (item == null) {
            return null;
        }
        if (item instanceof CharSequence) {
            return (CharSequence) item;
        }
        return item.toString();
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }
}
