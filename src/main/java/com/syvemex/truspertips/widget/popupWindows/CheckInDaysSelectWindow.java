/*
 * Fills a wheel from WheelVerticalBottomPopupWindow with the text labels 1 through 7; the done
 * listener set through the superclass handles the choice.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

/**
 * Picks how many missed check-in days to make up (1 to 7) on a wheel; Done goes to the done
 * listener.
 */
public class CheckInDaysSelectWindow extends WheelVerticalBottomPopupWindow {
    public CheckInDaysSelectWindow(Context context) {
        super(context);
        setAdapter(new antistatic.spinnerwheel.adapters.ArrayWheelAdapter<>(context,
                new String[]{"1", "2", "3", "4", "5", "6", "7"}));
    }

    @Override
    public void setDoneListener(View.OnClickListener listener) {
        super.setDoneListener(listener);
    }
}
