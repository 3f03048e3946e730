/*
 * Unlike the other dialogs, it extends Dialog directly and holds only a white ListView. The caller
 * sets the adapter and the item click on getListView and opens the dialog through show(index,
 * view). In the click handler it reads getShowedFromView to know which field the pick belongs to;
 * that view stays stored until the next show.
 */
package com.syvemex.truspertips.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

/**
 * A list of numbers to pick a quantity from. The caller fills getListView() with an adapter and
 * handles the item click; show scrolls to the current value and remembers the view it was
 * opened from.
 */
public class PickNumberDialog extends Dialog {
    private final ListView listView;
    private View showedFromView;

    public PickNumberDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(0xffdddddd));
        listView.setDividerHeight(1);
        // Converts 260 dp to pixels, e.g. 520 px at density 2.0; the height follows the list.
        setContentView(listView, new ViewGroup.LayoutParams(
                (int) (260 * context.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touching outside cancels, so making a pick is optional.
        setCanceledOnTouchOutside(true);
    }

    public ListView getListView() {
        return listView;
    }

    /** The view passed to show, so a shared click handler knows which field to fill. */
    public View getShowedFromView() {
        return showedFromView;
    }

    public void show(int currentIndex, View fromView) {
        this.showedFromView = fromView;
        // A negative index, such as -1 for no current value, leaves the list scrolled where it
        // was.
        if (currentIndex >= 0) {
            listView.setSelection(currentIndex);
        }
        show();
    }
}
