// Stand-in for the antistatic spinnerwheel library (wheel pickers): an adapter whose items are texts.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items are texts from {@link #getItemText(int)}; views come from the item layout when one is set,
 * else a centred TextView.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
    public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
    public static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;
    private int itemResourceId;
    private int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * The text shown for the item at index, or null when the index is out of range.
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * Public reader of {@link #getItemText(int)}, used by the wheel to draw its rows.
     */
    public CharSequence getItemTextAt(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return getItemText(index);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        notifyDataChangedEvent();
    }

    /**
     * Text size in sp.
     */
    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        notifyDataChangedEvent();
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            if (itemResourceId != 0) {
                view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            } else {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(textColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                view = textView;
            }
        }
        TextView textView = null;
        if (itemTextResourceId != 0) {
            textView = view.findViewById(itemTextResourceId);
        } else if (view instanceof TextView) {
            textView = (TextView) view;
        }
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
        }
        return view;
    }
}
