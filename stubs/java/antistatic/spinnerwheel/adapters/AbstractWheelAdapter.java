// Stand-in for the antistatic spinnerwheel library (wheel pickers): keeps the data observers of an adapter.
package antistatic.spinnerwheel.adapters;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter that tells registered wheels when its items change.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    private final List<DataSetObserver> observers = new ArrayList<>();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /**
     * Tells every wheel showing this adapter to read its items again.
     */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }
}
